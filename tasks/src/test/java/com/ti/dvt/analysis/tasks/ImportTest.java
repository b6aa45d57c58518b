/*
 * Tests the import task, which treats a .js file as a script and an .xml file as a normal Ant
 * import; each test writes files into a fresh temporary directory, builds an Ant project and
 * checks the targets, properties and references the import leaves behind.
 */
package com.ti.dvt.analysis.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.dvt.analysis.suite.UseCaseActivity;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportTest {
	@TempDir
	Path dir;

	/** Runs a control file for a use case as the host does: tasks declared, dvt.activity set. */
	static Project run(Path dir, UseCaseActivity useCase, String controlFile, String target) throws Exception {
		// The control file sits in the temporary directory, so relative import paths in it resolve
		// against the same directory as the test's other files.
		Path file = dir.resolve("control.xml");
		Files.writeString(file, controlFile);
		Project project = new Project();
		project.init();
		project.addTaskDefinition("import", Import.class);
		project.addTaskDefinition("configaf", Configaf.class);
		// The reference is added before parsing because top-level imports run while
		// configureProject parses the file.
		project.addReference("dvt.activity", useCase);
		ProjectHelper.configureProject(project, file.toFile());
		// With a null target only the top-level tasks run during parsing.
		if (target != null) {
			project.executeTarget(target);
		}
		return project;
	}

	static UseCaseActivity useCase(Path dir, String script) throws Exception {
		Path file = dir.resolve("Demo.control.js");
		Files.writeString(file, script);
		return new UseCaseActivity(file.toFile());
	}

	@Test
	void scriptFunctionsBecomeTargetsAndValuesGoOntoTheUseCase() throws Exception {
		Files.writeString(dir.resolve("functions.js"), "var level = 'high';\n"
				+ "function report() { return dvt_mode + ' ' + level; }");
		UseCaseActivity useCase = useCase(dir, "");
		// Importing missing.js must not make the run fail.
		Project project = run(dir, useCase, "<project><property name='dvt.mode' value='fast'/>"
				+ "<import file='functions.js'/><import file='missing.js'/></project>", "report");
		assertTrue(project.getTargets().containsKey("report"));
		assertEquals("high", useCase.getProperty("level"));
		// Trace: dvt.mode=fast is read in the script as dvt_mode, report() returns "fast high",
		// and that result is stored under dvt.report.
		assertEquals("fast high", useCase.getProperty("dvt.report"));
		assertTrue(project.getReference("js.engine") != null);
	}

	@Test
	void anXmlFileIsImportedAsAntDoes() throws Exception {
		Files.writeString(dir.resolve("common.xml"),
				"<project><target name='shared'><property name='from.shared' value='yes'/></target></project>");
		Project project = run(dir, useCase(dir, ""), "<project><import file='common.xml'/></project>", "shared");
		assertEquals("yes", project.getProperty("from.shared"));
	}

	@Test
	void withoutAUseCaseScriptValuesBecomePropertiesAndNullsAreRemoved() throws Exception {
		// list holds a Java List rather than a string, so it is checked as a reference instead of
		// a property.
		Files.writeString(dir.resolve("values.js"), "var answer = '42'; var mode = 'slow'; var list = java.util.List.of(1);\n"
				+ "function clear() { answer = null; return 'cleared'; }");
		Path file = dir.resolve("plain.xml");
		Files.writeString(file, "<project><property name='mode' value='fast'/><import file='values.js'/></project>");
		Project project = new Project();
		project.init();
		project.addTaskDefinition("import", Import.class);
		ProjectHelper.configureProject(project, file.toFile());
		assertEquals("42", project.getProperty("answer"));
		// The Ant property set before the import keeps "fast" even though the script assigns
		// 'slow' to mode.
		assertEquals("fast", project.getProperty("mode"));
		assertEquals(java.util.List.of(1), project.getReference("list"));
		project.executeTarget("clear");
		// clear() sets answer to null, so after that target runs the answer property is gone.
		assertNull(project.getProperty("answer"));
	}
}
