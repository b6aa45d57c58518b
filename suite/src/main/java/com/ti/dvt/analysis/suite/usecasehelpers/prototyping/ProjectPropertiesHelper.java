/*
 * Reads compiler settings from workspace build projects. One method finds which project owns a
 * built file, and the other two read the compiler command-line flags for a named project's active
 * configuration and pick out one flag's value.
 */
package com.ti.dvt.analysis.suite.usecasehelpers.prototyping;

import com.ti.ccstudio.project.core.util.ProjectCoreUtils;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ProjectPropertiesHelper {

	public ProjectPropertiesHelper() {

	}

	public String getProjectFromBuildArtifact(String buildartifact_path) {

		IPath buildartifact_ipath = new Path(buildartifact_path);

		String project_name = "";
		// Any exception, including one from a null owner, yields "" instead of a project name.
		try {
			project_name = ProjectCoreUtils.findBuildArtifactOwner(buildartifact_ipath).toString();
		} catch (Exception e) {
			return "";
		}

		return project_name;
	}

	public String[] readProjectProperties(String project_name) {

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(project_name);

		// Get the active configuration object.
		IConfiguration cfg = ProjectCoreUtils.getActiveBuildConfiguration(project);

		// Safety check. Make sure the configuration has been set.
		if (cfg == null) {
			return null;
		}

		// Now, get the compiler tool from the toolchain of the configuration.
		ITool compileTool = ProjectCoreUtils.getCompilerTool(cfg.getToolChain());

		if (compileTool == null) {
			// no compiler, bail out
			return null;
		}

		String[] flags = null;
		try {
			// Both paths are null, so the flags are read without any input or output file.
			flags = compileTool.getToolCommandFlags(null, null);

		} catch (BuildException e) {
			e.printStackTrace();
			return null;
		}

		return flags;

	}

	public String readProjectProperty(String project_name, String name) {

		String[] flags_array = readProjectProperties(project_name);

		if (flags_array == null)
			return null;

		for (int i = 0; i < flags_array.length; i++) {

			// Returns the text after the first flag that starts with name, skipping one separator
			// character: for name "--opt" and flag "--opt=2" it returns "2". No match gives "",
			// and unreadable flags give null.
			if (flags_array[i].startsWith(name)) {

				return flags_array[i].substring(name.length() + 1);
			}
		}

		return "";

	}

	public void setProjectProperties(String project_name) {

	}

}
