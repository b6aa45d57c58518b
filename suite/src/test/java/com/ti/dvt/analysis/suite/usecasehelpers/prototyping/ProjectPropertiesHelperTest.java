/*
 * Tests how the project properties helper reads per-project build.properties files in a workspace
 * folder named by the workspace.dir property. It maps a build artifact back to its project and
 * reads the compiler flags of the active configuration, with empty or null results for missing
 * pieces.
 */
package com.ti.dvt.analysis.suite.usecasehelpers.prototyping;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectPropertiesHelperTest {
	@TempDir
	Path workspace;

	@BeforeEach
	void workspaceInTempDir() {
		// Set before each test because each test gets its own temporary directory.
		System.setProperty("workspace.dir", workspace.toString());
	}

	/**
	 * Writes each setting as one line of the project's build.properties.
	 */
	private void project(String name, String... settings) throws Exception {
		Files.createDirectories(workspace.resolve(name));
		Files.write(workspace.resolve(name).resolve("build.properties"), List.of(settings));
	}

	@Test
	void projectOfABuildArtifactAndTheCompilerFlagsOfItsActiveConfiguration() throws Exception {
		project("app", "artifact=Debug/app.out", "activeConfiguration=Debug", "Debug.compiler=-O2 --entry_hook=hook",
				"Debug.linker=-m app.map", "Release.compiler=-O3");
		ProjectPropertiesHelper helper = new ProjectPropertiesHelper();
		// Only the artifact named in build.properties maps to the project, given with a leading
		// slash; another path in the same folder gives an empty string.
		assertEquals("/app", helper.getProjectFromBuildArtifact(workspace.resolve("app/Debug/app.out").toString()));
		assertEquals("", helper.getProjectFromBuildArtifact(workspace.resolve("app/Release/app.out").toString()));
		// Flags come split on spaces from the active configuration's compiler entry, and a single
		// flag reads as the part after its equals sign; an absent flag gives an empty string.
		assertArrayEquals(new String[] { "-O2", "--entry_hook=hook" }, helper.readProjectProperties("app"));
		assertEquals("hook", helper.readProjectProperty("app", "--entry_hook"));
		assertEquals("", helper.readProjectProperty("app", "--exit_hook"));
	}

	@Test
	void withoutActiveConfigurationOrCompilerThePropertiesCannotBeRead() throws Exception {
		project("none", "artifact=none.out");
		project("linkonly", "activeConfiguration=Debug", "Debug.linker=-m app.map");
		ProjectPropertiesHelper helper = new ProjectPropertiesHelper();
		// No active configuration, a configuration without a compiler entry, or a missing project
		// all give null.
		assertNull(helper.readProjectProperties("none"));
		assertNull(helper.readProjectProperty("linkonly", "--entry_hook"));
		assertNull(helper.readProjectProperties("missing"));
	}
}
