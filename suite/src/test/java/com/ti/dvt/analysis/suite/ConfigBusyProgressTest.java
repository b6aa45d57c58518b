/*
 * Checks that a ConfigBusyProgress runs the work added with addRun during execute, finishes within
 * five seconds and reports done afterwards.
 */
package com.ti.dvt.analysis.suite;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class ConfigBusyProgressTest {
	@Test
	void theEngineRunsTheWorkAndTheProgressEndsWithoutDone() {
		ConfigBusyProgress busy = new ConfigBusyProgress("Connecting");
		// A one-element array is used because the lambda can only capture effectively final
		// locals.
		boolean[] ran = { false };
		busy.addRun(() -> ran[0] = true);
		assertTimeoutPreemptively(Duration.ofSeconds(5), busy::execute);
		assertTrue(ran[0]);
		assertTrue(busy.getDone());
	}
}
