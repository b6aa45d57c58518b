package com.ti.dvt.control.engine.activities;

import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.control.engine.types.IAction;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Stand-in for the host's activity manager: the registered providers and the current session, a
 * tree of activities under one session root.
 */
public class ActivityManager {
    private static final ActivityManager MANAGER = new ActivityManager();
    private final AnalysisSession m_session = new AnalysisSession("Session");
    private final EmptyActivity m_sessionRoot = new EmptyActivity(m_session.getName());
    private final ArrayList<ActivityProvider> m_providers = new ArrayList<ActivityProvider>();

    public static ActivityManager get() {
        return MANAGER;
    }

    public synchronized void addActivityProvider(ActivityProvider provider) {
        m_providers.add(provider);
    }

    private synchronized ArrayList<ActivityProvider> getActivityProviders() {
        return new ArrayList<ActivityProvider>(m_providers);
    }

    public TreeSet<IActivity> getSessionActivities() {
        TreeSet<IActivity> sessions = new TreeSet<IActivity>();
        sessions.add(m_sessionRoot);
        return sessions;
    }

    /** Adds the activity under the parent (the session root when null) and lets it join. */
    public IActivity addActivityToSession(IActivity activity, IActivity parent) {
        ((Activity) (parent != null ? parent : m_sessionRoot)).addChild(activity);
        join(activity, m_session);
        return activity;
    }

    void removeActivityFromSession(Activity activity) {
        if (activity.getParent() != null) {
            ((Activity) activity.getParent()).removeChild(activity);
        }
        join(activity, null);
    }

    private void join(IActivity activity, AnalysisSession session) {
        ((Activity) activity).setSession(session);
        for (IActivity child : activity.getChildren()) {
            join(child, session);
        }
    }

    /** The first activity of that name in the providers' trees, else in the session. */
    public IActivity findActivity(String name) {
        for (ActivityProvider provider : getActivityProviders()) {
            IActivity found = find(provider.getActivities(), name);
            if (found != null) {
                return found;
            }
        }
        return find(getSessionActivities(), name);
    }

    public IAction findAction(String name) {
        return (IAction) findActivity(name);
    }

    private IActivity find(Iterable<IActivity> activities, String name) {
        for (IActivity activity : activities) {
            if (name.equals(activity.getName())) {
                return activity;
            }
            IActivity found = find(activity.getChildren(), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
