/*
 * Activity provider that supplies no activities. getActivities returns an empty set that nothing
 * here fills, and getUseCaseActivities returns null, so callers must handle null. init only sets a
 * flag once, under the object's lock.
 */
package com.ti.dvt.analysis.suite;

import com.ti.dvt.control.engine.activities.ActivityProvider;
import com.ti.dvt.control.engine.activities.IActivity;

import java.util.TreeSet;

public class ExampleActivityProvider extends ActivityProvider
{
    /**
     * Each call returns this same instance, not a copy.
     */
    private TreeSet<IActivity> m_emptyActivities = new TreeSet<IActivity>();
    private boolean          m_bInitialized    = false;
    
    public ExampleActivityProvider()
    {
        super();
    }

    public synchronized void init()
    {
        if (m_bInitialized == false)
        {
            m_bInitialized = true;
        }
    }
    
    public TreeSet<IActivity> getActivities()
    {
        init();
        return m_emptyActivities;
    }

    public TreeSet<IActivity> getUseCaseActivities()
    {
        return null;
    }
}
