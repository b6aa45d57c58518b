/*
 * Exercises the panels of the Features analyzers that UseCaseActivityProvider puts in the session.
 * Each panel is flattened to text, and its buttons are pressed with answers fed through System.in
 * while System.out is captured. The tests cover grouped and disabled use cases, adding a copy on
 * press, and opening the dashboard. They also cover restoring saved settings, falling back when a
 * save is corrupt, and exporting, deleting and importing user configurations.
 */
package com.ti.dvt.analysis.suite;

import static com.ti.dvt.analysis.suite.UseCaseActivityProviderTest.names;
import static com.ti.dvt.analysis.suite.UseCaseActivityProviderTest.provider;
import static com.ti.dvt.analysis.suite.UseCaseActivityProviderTest.session;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.types.ConfigWidget;
import com.ti.dvt.control.engine.types.ConfigWidgetRun;
import com.ti.dvt.control.engine.types.Configure;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UseCaseAnalyzerActivityTest {
	@TempDir
	Path install;
	private final InputStream in = System.in;
	private final PrintStream out = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@AfterEach
	void restore() {
		System.setIn(in);
		System.setOut(out);
		new UseCaseActivityProviderTest().clearSession();
	}

	/**
	 * Finds an analyzer by its session name, Features/ plus the root folder, and fails with the
	 * root as the message when none matches.
	 */
	private static IActivity analyzer(String root) {
		for (IActivity activity : session().getChildren()) {
			if (activity.getName().equals("Features/" + root)) {
				return activity;
			}
		}
		throw new AssertionError(root);
	}

	/** The panel as text, and its buttons in order. */
	private static String panel(IActivity analyzer, List<ConfigWidgetRun> buttons) {
		// Configures come first and statuses after, which is the order the expected strings spell
		// out.
		StringBuilder text = new StringBuilder();
		for (Configure configure : ((Activity) analyzer).getConfigures()) {
			show(configure, text, buttons);
		}
		for (Configure status : ((Activity) analyzer).getStatuses()) {
			show(status, text, buttons);
		}
		return text.toString().trim();
	}

	private static void show(ConfigWidget widget, StringBuilder text, List<ConfigWidgetRun> buttons) {
		// A null widget is a separator and a Configure is a group. For example, a group Sub
		// holding the disabled button Off with comment 'not yet' prints as 'Sub: Off - not yet
		// (disabled), ; '.
		if (widget == null) {
			text.append("---- ");
		} else if (widget instanceof Configure) {
			text.append(widget.getText() == null ? "" : widget.getText() + ": ");
			for (ConfigWidget child : ((Configure) widget).getWidgets()) {
				show(child, text, buttons);
			}
			text.append(widget.getText() == null ? "" : "; ");
		} else {
			buttons.add((ConfigWidgetRun) widget);
			text.append(widget.getText()).append(widget.getEnabled() ? "" : " (disabled)").append(", ");
		}
	}

	private void press(IActivity analyzer, String button, String answers) {
		System.setIn(new ByteArrayInputStream(answers.getBytes()));
		System.setOut(new PrintStream(printed, true));
		List<ConfigWidgetRun> buttons = new ArrayList<ConfigWidgetRun>();
		panel(analyzer, buttons);
		for (ConfigWidgetRun widget : buttons) {
			// Buttons match by prefix, and every matching button runs, not only the first.
			if (widget.getText().startsWith(button)) {
				widget.run();
			}
		}
		// Standard input keeps the answers until restore runs after the test.
		System.setOut(out);
	}

	@Test
	void thePanelGroupsTheUseCasesAndPressingOneAddsACopyToTheSession() throws Exception {
		Files.writeString(install.resolve("Greeter.java"), "public class Greeter {}");
		// The compiled Greeter class goes into the use-case folder, where the Pressed script's
		// Java.type call loads it.
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", install.resolve("common/analysis/usecases").toString(),
				install.resolve("Greeter.java").toString());
		provider(install, "Use Cases/Pressed.control.js", "var enables = 0; function enable() { enables++; }\n"
				+ "var greeter = new (Java.type('Greeter'))();",
				"Use Cases/Sub/Off.control.js", "dvt_activity_disabled = true; dvt_activity_comment = 'not yet';",
				"Mine.control.js", "dvt_activity_priority = 1000;");
		IActivity useCases = analyzer("Use Cases");
		assertEquals("Sub: Off - not yet (disabled), ; Pressed, User Configurations: Import Configuration..., ;",
				panel(useCases, new ArrayList<ConfigWidgetRun>()));
		// The priority-1000 script Mine is listed under User Configurations of the Hardware Trace
		// Analyzer, followed by a separator and the configuration buttons.
		assertEquals("Analysis Dashboard, User Configurations: Mine, ---- Import Configuration..., Export Configuration..., "
				+ "Delete Configuration..., ;", panel(analyzer("Hardware Trace Analyzer"), new ArrayList<ConfigWidgetRun>()));

		press(useCases, "Pressed", "");
		IActivity copy = useCases.getChildren().get(0);
		assertEquals("Pressed", copy.getName());
		// The copy's own enable() ran once when it joined the session.
		assertEquals(1, ((Number) copy.getProperty("enables")).intValue());
		press(analyzer("Hardware Trace Analyzer"), "Analysis Dashboard", "");
		assertTrue(printed.toString().contains("show view com.ti.dvt.analysis.suite.UseCaseDashboard"));
	}

	@Test
	void savedSettingsAreRestoredAndACorruptSaveFallsBackToTheFactory() throws Exception {
		UseCaseActivityProvider provider = provider(install, "Use Cases/Restored.control.js", "var mode = 'factory';");
		IActivity useCases = analyzer("Use Cases");
		press(useCases, "Restored", "");
		IActivity first = useCases.getChildren().get(0);
		first.setProperty("mode", "user");
		// The changed value is written to properties.xml under the copy's save path before the
		// copy leaves the session.
		first.save();
		first.removeFromSession();
		Path saved = Path.of(((Activity) first).getSavePath(com.ti.dvt.util.install.Install.getWorkspaceDVTDirectory(),
				"Restored"), "properties.xml");
		Files.copy(saved, install.resolve("beside.xml"));

		press(useCases, "Restored", "");
		assertEquals("user", useCases.getChildren().get(0).getProperty("mode"));

		Files.writeString(saved, "<java><object class=\"no.such.Class\"/></java>");
		press(useCases, "Restored", "");
		assertTrue(printed.toString().contains("Error reading previously saved settings; using factory instead"));
		// The index is 1 because the copy restored by the second press is still child 0.
		assertEquals("factory", useCases.getChildren().get(1).getProperty("mode"));
		assertFalse(Files.exists(saved));

		// A properties.xml placed in the use case's own folder is restored too, while the
		// provider's original keeps the factory value.
		Files.copy(install.resolve("beside.xml"), install.resolve("common/analysis/usecases/Use Cases/properties.xml"));
		press(useCases, "Restored", "");
		assertEquals("user", useCases.getChildren().get(2).getProperty("mode"));
		assertEquals("factory", provider.getUseCaseActivities().first().getProperty("mode"));
	}

	@Test
	void userConfigurationsCanBeExportedDeletedAndImported() throws Exception {
		Path saved = Path.of(IActivity.SAVED_ANALYSIS_PATH);
		Files.createDirectories(saved);
		// The relative saved-configurations folder is filled before the provider scans, and the
		// finally block removes the file however the test ends.
		Files.writeString(saved.resolve("Kept Config.control.js"), "dvt_activity_priority = 1000;");
		try {
			UseCaseActivityProvider provider = provider(install);
			IActivity trace = analyzer("Hardware Trace Analyzer");
			Path exported = install.resolve("exported");

			press(trace, "Export Configuration...", "1\n" + exported + "\n");
			// The export leaves the script in the folder given as the second answer.
			assertTrue(Files.exists(exported.resolve("Kept Config.control.js")));
			// An empty answer deletes nothing, while naming the configuration removes it from the
			// provider's list.
			press(trace, "Delete Configuration...", "\n");
			assertEquals(List.of("Kept Config"), names(provider.getUseCaseActivities()));
			press(trace, "Delete Configuration...", "Kept Config\n");
			assertEquals(List.of(), names(provider.getUseCaseActivities()));
			press(trace, "Import Configuration...", exported + "\n");
			// The test refreshes the provider before checking that the imported script is listed
			// again.
			provider.refreshActivities();
			assertEquals(List.of("Kept Config"), names(provider.getUseCaseActivities()));
		} finally {
			Files.deleteIfExists(saved.resolve("Kept Config.control.js"));
		}
	}
}
