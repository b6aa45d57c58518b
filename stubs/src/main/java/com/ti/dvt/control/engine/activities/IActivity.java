package com.ti.dvt.control.engine.activities;

import com.ti.dvt.util.install.Install;

import java.util.ArrayList;

/** Stand-in for the host's activity: a named node of a provider's tree or of the session. */
public interface IActivity extends Comparable<IActivity> {
    /** The folder of saved user configurations; getSavePath places each save under it. */
    String SAVED_ANALYSIS_PATH = Install.getWorkspaceDVTDirectory() + "saved";

    String getName();

    String getIcon();

    int getPriority();

    boolean validate();

    IActivity getParent();

    ArrayList<IActivity> getChildren();

    ArrayList<IActivity> getActivityChildren();

    ActivityProvider getParentActivityProvider();

    Object getProperty(String name);

    void setProperty(String name, Object value);

    IActivity copy();

    IActivity addToCurrentSession();

    void removeFromSession();

    boolean save();

    boolean restore();

    void exportSave();

    void deleteSave();
}
