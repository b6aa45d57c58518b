package com.ti.dvt.control.engine.activities;

import java.util.TreeSet;

/**
 * Stand-in for the host's activity provider: a set of root activities, each the top of a tree.
 * A root added under the name of one it has joins that one.
 */
public class ActivityProvider {
    private final TreeSet<IActivity> m_activities = new TreeSet<IActivity>();

    public synchronized TreeSet<IActivity> getActivities() {
        return new TreeSet<IActivity>(m_activities);
    }

    public synchronized void addActivity(IActivity activity) {
        IActivity root = activity;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        IActivity existing = m_activities.contains(root) ? m_activities.subSet(root, true, root, true).first() : null;
        if (existing == null) {
            m_activities.add(root);
        } else if (existing != root) {
            merge(existing, root);
        }
        own(existing != null ? existing : root);
    }

    private void merge(IActivity into, IActivity from) {
        for (IActivity child : from.getChildren()) {
            IActivity same = null;
            for (IActivity old : into.getChildren()) {
                if (old instanceof EmptyActivity && child instanceof EmptyActivity && old.compareTo(child) == 0) {
                    same = old;
                }
            }
            if (same != null) {
                merge(same, child);
            } else {
                ((Activity) into).addChild(child);
            }
        }
    }

    private void own(IActivity activity) {
        ((Activity) activity).m_parentActivityProvider = this;
        for (IActivity child : activity.getChildren()) {
            own(child);
        }
    }

    public synchronized void removeActivity(IActivity activity) {
        if (activity.getParent() == null) {
            m_activities.remove(activity);
        } else {
            ((Activity) activity.getParent()).removeChild(activity);
        }
    }

    /** Drops the empty folders below the activity. */
    protected void cleanUpActivity(IActivity activity) {
        for (IActivity child : activity.getChildren()) {
            if (child instanceof EmptyActivity) {
                cleanUpActivity(child);
                if (child.getChildren().isEmpty()) {
                    removeActivity(child);
                }
            }
        }
    }

    /** Tidies every root; a provider that finds its activities somewhere rescans first. */
    public void refreshActivities() {
        for (IActivity root : getActivities()) {
            cleanUpActivity(root);
        }
    }
}
