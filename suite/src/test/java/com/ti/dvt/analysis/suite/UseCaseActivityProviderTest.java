/*
 * Builds trees of .control.js scripts in a temporary install directory and checks what
 * UseCaseActivityProvider makes of them. It covers the flat use-case list, the root activities,
 * the Features analyzers placed in the shared session, and how file deletions show up. It also
 * checks how IDE events reach script handlers and remove copies from the session. The other suite
 * tests reuse the static helpers provider, names and session, and clearSession empties the session
 * after each test.
 */
package com.ti.dvt.analysis.suite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UseCaseActivityProviderTest {
	@TempDir
	Path install;

	/** A provider on a use-case tree made of the given files (relative path, script). */
	static UseCaseActivityProvider provider(Path install, String... files) throws Exception {
		Path usecases = install.resolve("common/analysis/usecases");
		// Arguments come in pairs of relative path and script text, so an odd count fails on
		// files[i + 1].
		for (int i = 0; i < files.length; i += 2) {
			Files.createDirectories(usecases.resolve(files[i]).getParent());
			Files.writeString(usecases.resolve(files[i]), files[i + 1]);
		}
		String installDir = System.getProperty("install.dir");
		// install.dir points at the temporary tree only until initialization ends, and the finally
		// block puts the previous value back.
		System.setProperty("install.dir", install.toString());
		try {
			UseCaseActivityProvider provider = new UseCaseActivityProvider();
			// Polling every 20 ms until initialization finishes means the test reads a complete
			// tree.
			while (provider.isInitializing()) {
				Thread.sleep(20);
			}
			return provider;
		} finally {
			System.setProperty("install.dir", installDir);
		}
	}

	static List<String> names(Iterable<IActivity> activities) {
		List<String> names = new ArrayList<String>();
		for (IActivity activity : activities) {
			names.add(activity.getName());
		}
		return names;
	}

	static IActivity session() {
		return ActivityManager.get().getSessionActivities().first();
	}

	@AfterEach
	void clearSession() {
		for (IActivity activity : session().getChildren()) {
			((Activity) session()).removeChild(activity);
		}
	}

	@Test
	void findsTheUseCasesUnderTheirRootsAndDropsEmptyRoots() throws Exception {
		UseCaseActivityProvider provider = provider(install,
				"Use Cases/Folder/A.control.js", "",
				"Top.control.js", "dvt_activity_priority = 5;",
				"Saved.control.js", "dvt_activity_priority = 1000;",
				"Custom/C.control.js", "",
				"Use Cases/notes.txt", "not a use case");
		// Use cases come back in name order, and notes.txt is left out because it lacks the
		// .control.js suffix.
		assertEquals(List.of("A", "C", "Saved", "Top"), names(provider.getUseCaseActivities()));
		assertEquals(List.of("Custom", "Hardware Trace Analyzer", "Use Cases"), names(provider.getActivities()));
		// Each root becomes a Features analyzer in the session, and there the order differs from
		// the provider's name order.
		assertEquals(List.of("Features/Use Cases", "Features/Hardware Trace Analyzer", "Features/Custom"),
				names(session().getChildren()));
		IActivity useCases = provider.getActivities().last();
		// Top, a top-level script with priority 5, lands under Use Cases next to the Folder group,
		// while Saved, with priority 1000, does not.
		assertEquals(List.of("Folder", "Top"), names(useCases.getChildren()));

		// Deleting the only script under Custom shows up without a refresh call, and the now empty
		// root leaves the session.
		Files.delete(install.resolve("common/analysis/usecases/Custom/C.control.js"));
		assertEquals(List.of("A", "Saved", "Top"), names(provider.getUseCaseActivities()));
		assertFalse(names(session().getChildren()).contains("Features/Custom"));
	}

	@Test
	void ideEventsCallTheScriptsAndARemovedCpuTakesItsUseCasesOutOfTheSession() throws Exception {
		UseCaseActivityProvider provider = provider(install, "Use Cases/Events.control.js",
				"var events = '';\n"
						+ "function onIDEEvent_CONNECTED() { events += 'connected '; }\n"
						+ "function onIDEEvent_CPU_REMOVED() { events += 'removed '; }");
		IActivity useCase = provider.getUseCaseActivities().first();
		// As the events text shows, only the CONNECTED handler runs for these two codes.
		provider.onIDEEvent(0, null);
		provider.onIDEEvent(3, null);
		assertEquals("connected ", useCase.getProperty("events"));

		IActivity analyzer = session().getChildren().get(0);
		IActivity onCpu0 = useCase.copy();
		onCpu0.setProperty("dvt.cpu.names", "C66xx_0,C66xx_1");
		ActivityManager.get().addActivityToSession(onCpu0, analyzer);
		// A removed CPU takes a session copy out only when the CPU appears in the copy's
		// dvt.cpu.names list. Both code-7 events still reach the provider's CPU_REMOVED handler.
		provider.onIDEEvent(7, "C66xx_2");
		assertTrue(analyzer.getChildren().contains(onCpu0));
		provider.onIDEEvent(7, "C66xx_1");
		assertFalse(analyzer.getChildren().contains(onCpu0));
		assertEquals("connected removed removed ", useCase.getProperty("events"));
	}

	@Test
	void theExampleProviderOffersNoActivities() {
		ExampleActivityProvider provider = new ExampleActivityProvider();
		ActivityManager.get().addActivityProvider(provider);
		assertTrue(provider.getActivities().isEmpty());
	}
}
