/*
 * Checks UseCaseActivity against single scripts written to a temporary folder. It covers script
 * globals exposed as properties, function calls with an argument, include, copies with their own
 * engine, and swapping the script file. It also checks how dvt.enable changes which lifecycle
 * functions run when the session is set and cleared.
 */
package com.ti.dvt.analysis.suite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.control.engine.activities.IActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UseCaseActivityTest {
	@TempDir
	Path dir;

	/**
	 * The file name without .control.js becomes the activity name.
	 */
	private UseCaseActivity useCase(String name, String script) throws Exception {
		File file = dir.resolve(name + ".control.js").toFile();
		Files.writeString(file.toPath(), script);
		return new UseCaseActivity(file);
	}

	@Test
	void scriptGlobalsAreThePropertiesAndFunctionsAreCalledWithTheirValue() throws Exception {
		UseCaseActivity useCase = useCase("Demo", "dvt_activity_priority = 7; var mode = 'a';\n"
				+ "function twice() { return dvt_twice + dvt_twice; }");
		assertEquals("Demo", useCase.getName());
		assertEquals(7, useCase.getPriority());
		assertEquals("a", useCase.getProperty("mode"));
		useCase.setProperty("dvt.cpu.names", "C66xx_0");
		// Dots in a property name become underscores in the script, so dvt.cpu.names is the global
		// dvt_cpu_names.
		assertEquals("C66xx_0", useCase.getProperty("dvt_cpu_names"));
		// The argument is stored as dvt.twice before the call, so twice() sees dvt_twice = 'ab'
		// and returns 'abab'.
		assertEquals("abab", useCase.callMethod("twice", "ab"));
		assertEquals("ab", useCase.getProperty("dvt.twice"));
		assertNull(useCase.callMethod("missing", null));
	}

	@Test
	void includeResolvesAgainstTheScriptFolder() throws Exception {
		Files.writeString(dir.resolve("lib.js"), "function fromLib() { return 'lib'; }");
		UseCaseActivity useCase = useCase("Includer", "");
		// A relative path resolves against the folder that holds the script.
		useCase.include(new File("lib.js"));
		assertEquals("lib", useCase.callMethod("fromLib", null));
	}

	@Test
	void aCopyHasItsOwnEngineAndKeepsTheSetProperties() throws Exception {
		UseCaseActivity useCase = useCase("Original", "var mode = 'a'; var loads = (typeof loads == 'number') ? loads + 1 : 1;");
		useCase.setProperty("dvt.cpu.names", "C66xx_1");
		IActivity copy = useCase.copy();
		assertNotSame(useCase.getProperty("js.engine"), copy.getProperty("js.engine"));
		assertEquals("C66xx_1", copy.getProperty("dvt.cpu.names"));
		// loads reaching 2 shows that the copy runs the script again on top of the carried-over
		// values.
		assertEquals(2, ((Number) copy.getProperty("loads")).intValue());
		copy.setProperty("mode", "b");
		assertEquals("a", useCase.getProperty("mode"));

		// Swapping the file drops the old script's globals, and a copy is then built from the new
		// script.
		useCase.setFile(useCase("Other", "var other = 1;").getFile());
		assertNull(useCase.getProperty("mode"));
		assertEquals(1, ((Number) useCase.copy().getProperty("other")).intValue());
	}

	@Test
	void dvtEnableDecidesWhetherJoiningAndLeavingRunTheLifecycleSteps() throws Exception {
		UseCaseActivity useCase = useCase("Steps", "var enables = 0, disables = 0;\n"
				+ "function enable() { enables++; } function disable() { disables++; }");
		AnalysisSession session = new AnalysisSession("test");
		useCase.setSession(session);
		useCase.setSession(null);
		// Without dvt.enable, joining a session calls enable() and leaving skips disable(). With
		// dvt.enable set to true, the counts show the opposite.
		assertEquals(1, ((Number) useCase.getProperty("enables")).intValue());
		assertEquals(0, ((Number) useCase.getProperty("disables")).intValue());
		useCase.setProperty("dvt.enable", true);
		useCase.setSession(session);
		useCase.setSession(null);
		assertEquals(1, ((Number) useCase.getProperty("enables")).intValue());
		assertEquals(1, ((Number) useCase.getProperty("disables")).intValue());
		assertEquals("Steps", useCase.getName());
	}

	@Test
	void withoutAnEngineForItsExtensionTheActivityKeepsItsProperties() throws Exception {
		File file = dir.resolve("Other.control.none").toFile();
		Files.writeString(file.toPath(), "");
		// No script engine matches the .none extension, yet plain properties are still stored and
		// read back.
		UseCaseActivity useCase = new UseCaseActivity(file);
		useCase.setProperty("dvt.cpu.names", "C66xx_0");
		assertEquals("C66xx_0", useCase.getProperty("dvt.cpu.names"));
	}
}
