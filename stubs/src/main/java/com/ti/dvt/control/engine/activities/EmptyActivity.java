package com.ti.dvt.control.engine.activities;

/** Stand-in for the host's folder activity: a name that groups child activities. */
public class EmptyActivity extends Activity {
    public EmptyActivity(String name) {
        dvt_activity_name = name;
    }
}
