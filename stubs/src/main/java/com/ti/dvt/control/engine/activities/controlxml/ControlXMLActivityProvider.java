package com.ti.dvt.control.engine.activities.controlxml;

import com.ti.dvt.control.engine.activities.ActivityProvider;
import com.ti.dvt.control.engine.activities.EmptyActivity;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.core.ControlEngine;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's control-file provider: scans its folders recursively; each file whose
 * name ends with a registered suffix becomes an activity of the mapped class (its File
 * constructor), under folder activities that follow the subfolders. A rescan adds new files and
 * drops the activities of files that are gone.
 */
public class ControlXMLActivityProvider extends ActivityProvider {
    private HashMap<String, Class<?>> m_searchSuffix = new HashMap<String, Class<?>>();
    private String[] m_paths = new String[0];
    private final Map<File, IActivity> m_found = new HashMap<File, IActivity>();

    public void setSearchSuffix(HashMap<String, Class<?>> searchSuffix) {
        m_searchSuffix = searchSuffix;
    }

    /** The folders, separated by the path separator; they are scanned at once. */
    public void setPath(String path) {
        m_paths = path.split(File.pathSeparator);
        refreshActivities();
    }

    public synchronized void refreshActivities() {
        for (File file : m_found.keySet().toArray(new File[0])) {
            if (!file.exists()) {
                removeActivity(m_found.remove(file));
            }
        }
        for (String path : m_paths) {
            scan(new File(path), null);
        }
        super.refreshActivities();
    }

    private void scan(File folder, EmptyActivity parent) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, folderActivity(parent, file.getName()));
                continue;
            }
            for (Map.Entry<String, Class<?>> suffix : m_searchSuffix.entrySet()) {
                if (file.getName().endsWith(suffix.getKey()) && !m_found.containsKey(file)) {
                    try {
                        IActivity activity = (IActivity) suffix.getValue().getConstructor(File.class).newInstance(file);
                        m_found.put(file, activity);
                        if (parent != null) {
                            parent.addChild(activity);
                        }
                        addActivity(activity);
                    } catch (Exception e) {
                        ControlEngine.handleException("Error reading " + file + ": " + e, e);
                    }
                }
            }
        }
    }

    /** A fresh folder activity under the parent folder; addActivity merges it into one of the same name. */
    private EmptyActivity folderActivity(EmptyActivity parent, String name) {
        EmptyActivity folder = new EmptyActivity(name);
        if (parent != null) {
            parent.addChild(folder);
        }
        return folder;
    }
}
