package com.ti.dvt.util.install;

import java.io.File;

/**
 * Stand-in for the host's install locations: the base directory comes from the system property
 * install.dir, the workspace DVT directory from workspace.dvt.dir or else the base directory's
 * workspace folder. Both end with a separator.
 */
public class Install {
    public static String getBaseDirectory() {
        return withSeparator(System.getProperty("install.dir", "."));
    }

    public static String getWorkspaceDVTDirectory() {
        String dir = System.getProperty("workspace.dvt.dir");
        return dir != null ? withSeparator(dir) : getBaseDirectory() + "workspace" + File.separator;
    }

    private static String withSeparator(String dir) {
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }
}
