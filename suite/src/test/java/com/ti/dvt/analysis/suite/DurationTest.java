/*
 * Drives the Duration feature's wizard by feeding typed answers through System.in. It then checks
 * the Tap.5 data processor's Filter, the plugin's data context, the stored wizard answer and
 * whether the feature started. The tests cover a single core, ALL, reconfiguring after removal,
 * and a cancelled wizard, and each test restores System.in and empties the shared session
 * afterwards.
 */
package com.ti.dvt.analysis.suite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.dvt.analysis.framework.AnalysisPlugin;
import com.ti.dvt.control.engine.activities.ActivityManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DurationTest {
	/**
	 * Captured at construction so that restore can put the real standard input back after tests
	 * replace it with answers.
	 */
	private final InputStream in = System.in;

	@AfterEach
	void restore() {
		System.setIn(in);
		// The session is shared between test classes, so leftover features are removed through the
		// provider test's cleanup.
		new UseCaseActivityProviderTest().clearSession();
	}

	/** Adds a Duration feature to the session, answering its wizard. */
	private static Duration add(String answer) {
		// The answers must be in place before the activity joins the session, because joining is
		// when the wizard reads them.
		System.setIn(new ByteArrayInputStream(answer.getBytes()));
		Duration duration = new Duration();
		ActivityManager.get().addActivityToSession(duration, null);
		return duration;
	}

	@Test
	void aSingleCoreFiltersTheDataAndBecomesTheDataContext() {
		Duration duration = add("C66xx_0\n");
		assertEquals("(Master == \"C66xx_0\")",
				duration.getAnalysisFeature().getDataProcessor("Tap.5").getProperties().get("Filter"));
		assertEquals("C66xx_0", AnalysisPlugin.getDefault().getDataContext(duration.getAnalysisFeature()));
		assertEquals("C66xx_0", duration.getProperty("wizard.page1.masterlist.text"));
		assertTrue(AnalysisPlugin.getDefault().isStarted(duration.getAnalysisFeature()));

		// configured again with ALL, the single core no longer holds
		duration.removeFromSession();
		System.setIn(new ByteArrayInputStream("ALL\n".getBytes()));
		// Re-adding after removeFromSession runs the wizard again, this time with the ALL answer.
		ActivityManager.get().addActivityToSession(duration, null);
		assertEquals("ALL", AnalysisPlugin.getDefault().getDataContext(duration.getAnalysisFeature()));
		assertNotEquals("(Master == \"ALL\")", duration.getAnalysisFeature().getDataProcessor("Tap.5").getProperties().get("Filter"));
	}

	@Test
	void allKeepsEveryCoreAndACancelledWizardTakesTheFeatureOut() {
		Duration all = add("1\n");
		assertNull(all.getAnalysisFeature().getDataProcessor("Tap.5").getProperties().get("Filter"));
		assertEquals("ALL", AnalysisPlugin.getDefault().getDataContext(all.getAnalysisFeature()));

		// An empty answer cancels the wizard, so the feature stays out of the session and
		// unstarted while the earlier one remains.
		Duration cancelled = add("\n");
		assertFalse(UseCaseActivityProviderTest.session().getChildren().contains(cancelled));
		assertFalse(AnalysisPlugin.getDefault().isStarted(cancelled.getAnalysisFeature()));
		assertTrue(UseCaseActivityProviderTest.session().getChildren().contains(all));
	}
}
