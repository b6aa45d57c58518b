package com.ti.dvt.control.engine.types;

import com.ti.dvt.control.engine.activities.IActivity;

/** Stand-in for the host's action type: an action that belongs to an activity. */
public interface IAction {
    IActivity getActivity();
}
