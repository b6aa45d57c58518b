package com.ti.ccstudio.project.core.util;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the IDE's project utilities. A project keeps its build settings in the file
 * build.properties of its folder, name=value lines: artifact (the build artifact, relative to the
 * project folder), activeConfiguration, and for each tool of a configuration CONFIG.TOOL=flags
 * (separated by blanks); the tool named compiler is the compiler.
 */
public class ProjectCoreUtils {
    private static final String SETTINGS = "build.properties";

    /** The project whose build artifact is that file, or null. */
    public static IProject findBuildArtifactOwner(IPath artifact) {
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            String own = settingsOrEmpty(project).getProperty("artifact");
            if (own != null && normal(project.getLocation().append(own)).equals(normal(artifact))) {
                return project;
            }
        }
        return null;
    }

    /** null when the project names no active configuration (or has no settings). */
    public static IConfiguration getActiveBuildConfiguration(IProject project) {
        Properties settings = settingsOrEmpty(project);
        String active = settings.getProperty("activeConfiguration");
        if (active == null) {
            return null;
        }
        ArrayList<ITool> tools = new ArrayList<ITool>();
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith(active + ".")) {
                tools.add(new Tool(project, key, key.substring(active.length() + 1)));
            }
        }
        ITool[] chain = tools.toArray(new ITool[0]);
        IToolChain toolChain = () -> chain;
        return () -> toolChain;
    }

    /** null when the tool chain has no compiler. */
    public static ITool getCompilerTool(IToolChain toolChain) {
        for (ITool tool : toolChain.getTools()) {
            if (tool.getName().equals("compiler")) {
                return tool;
            }
        }
        return null;
    }

    private static Properties settings(IProject project) throws IOException {
        Properties settings = new Properties();
        try (Reader reader = new FileReader(project.getLocation().append(SETTINGS).toFile())) {
            settings.load(reader);
        }
        return settings;
    }

    private static Properties settingsOrEmpty(IProject project) {
        try {
            return settings(project);
        } catch (IOException e) {
            return new Properties();
        }
    }

    private static java.nio.file.Path normal(IPath path) {
        return path.toFile().getAbsoluteFile().toPath().normalize();
    }

    /** A tool of the active configuration; its flags are read from the settings when asked for. */
    private static class Tool implements ITool {
        private final IProject m_project;
        private final String m_key;
        private final String m_name;

        Tool(IProject project, String key, String name) {
            m_project = project;
            m_key = key;
            m_name = name;
        }

        public String getName() {
            return m_name;
        }

        public String[] getToolCommandFlags(IPath inputFileLocation, IPath outputFileLocation) throws BuildException {
            String flags;
            try {
                flags = settings(m_project).getProperty(m_key);
            } catch (IOException e) {
                throw new BuildException("Cannot read the settings of " + m_project.getName() + ": " + e.getMessage());
            }
            if (flags == null) {
                throw new BuildException(m_project.getName() + " has no tool " + m_key);
            }
            return flags.trim().isEmpty() ? new String[0] : flags.trim().split("\\s+");
        }
    }
}
