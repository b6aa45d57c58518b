/*
 * Tests configaf entries in a use case project: option lists and values read from a feature found
 * in the activity session or through the use case's data providers, values written back to that
 * feature, and jobs that set feature properties for a chosen value. featureInSession builds an
 * activity tree under the first session activity, and clearSession removes it after each test.
 * Projects are run through ImportTest's useCase and run helpers, and each configaf is read back
 * from the use case's properties by its ID.
 */
package com.ti.dvt.analysis.tasks;

import static com.ti.dvt.analysis.tasks.ImportTest.run;
import static com.ti.dvt.analysis.tasks.ImportTest.useCase;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ti.dvt.analysis.suite.UseCaseActivity;
import com.ti.dvt.analysis.traceviewer.activity.TraceViewerActivity;
import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.ActivityProvider;
import com.ti.dvt.control.engine.activities.EmptyActivity;
import com.ti.dvt.control.engine.activities.IActivity;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigafTest {
	@TempDir
	Path dir;
	/**
	 * The analyzer node added to the session, kept so it can be removed after each test.
	 */
	private IActivity analyzer;

	/** A use case in the session with the feature "Load" under its data provider "UIA". */
	private Activity featureInSession(UseCaseActivity useCase) {
		// Builds Features/Use Cases, then the use case, the UIA provider, a Features node and the
		// Load feature, giving the UIA.Load path the configaf entries name.
		IActivity session = ActivityManager.get().getSessionActivities().first();
		analyzer = ActivityManager.get().addActivityToSession(new EmptyActivity("Features/Use Cases"), session);
		ActivityManager.get().addActivityToSession(useCase, analyzer);
		IActivity provider = ActivityManager.get().addActivityToSession(new EmptyActivity("UIA"), useCase);
		IActivity features = ActivityManager.get().addActivityToSession(new EmptyActivity("Features"), provider);
		Activity load = new EmptyActivity("Load");
		load.setProperty("cores", "C0,C1");
		load.setProperty("threshold", "5");
		ActivityManager.get().addActivityToSession(load, features);
		return load;
	}

	@AfterEach
	void clearSession() {
		// Null when a test never built the session tree.
		if (analyzer != null) {
			analyzer.removeFromSession();
		}
	}

	private static Configaf config(UseCaseActivity useCase, String id) {
		// Each configaf is stored on the use case under dvt.config. plus its ID.
		return (Configaf) useCase.getProperty("dvt.config." + id);
	}

	@Test
	void optionsAndValuesComeFromTheFeatureInTheSession() throws Exception {
		UseCaseActivity useCase = useCase(dir, "");
		Activity load = featureInSession(useCase);
		// An @ prefix splits a property's value into options, so cores expands to ALL, C0, C1,
		// while a plain dotted path reads a single value.
		run(dir, useCase, "<project>"
				+ "<configaf ID='cores' label='Core' values='ALL,@UIA.Load.cores'/>"
				+ "<configaf ID='threshold' label='Threshold' values='UIA.Load.threshold' defaultValue='UIA.Load.cores'/>"
				+ "<configaf ID='literal' label='Literal' values='UIA.Load.threshold' defaultValue='7'/>"
				+ "<configaf ID='mode' label='Mode' values='fast,slow'/>"
				+ "</project>", null);
		assertEquals(List.of("ALL", "C0", "C1"), config(useCase, "cores").getOptions());
		Configaf threshold = config(useCase, "threshold");
		// Without an argument getValue reads the values path, 5; with null it resolves this
		// entry's defaultValue path, C0,C1; with another configaf that one's default, 7.
		assertEquals("5", threshold.getValue());
		assertEquals("C0,C1", threshold.getValue(null));
		assertEquals("7", threshold.getValue(config(useCase, "literal")));
		assertEquals("x", threshold.getValue("x"));
		// Strings that are no feature path come back unchanged, including 1.5 despite its dot.
		assertEquals("plain", threshold.eval("plain"));
		assertEquals("1.5", threshold.eval("1.5"));
		// A configaf without a defaultValue is returned itself.
		assertSame(config(useCase, "cores"), threshold.getValue(config(useCase, "cores")));
		// a list is no path: nothing to read or write
		assertNull(config(useCase, "mode").getValue(null));
		// Setting the list-valued entry writes nothing, while setting a path-valued one writes to
		// the Load feature.
		config(useCase, "mode").setValue("fast");
		threshold.setValue("9");
		assertEquals("9", load.getProperty("threshold"));
	}

	@Test
	void jobsSetTheirOwnPropertiesForTheChosenValue() throws Exception {
		UseCaseActivity useCase = useCase(dir, "");
		Activity load = featureInSession(useCase);
		// Choosing slow applies the slow job's value, and the job without an ID, whose property
		// has no value, receives the chosen value itself.
		run(dir, useCase, "<project><configaf ID='mode' label='Mode' values='fast,slow'>"
				+ "<job ID='fast'><jobProperty name='UIA.Load.threshold' value='1'/></job>"
				+ "<job ID='slow'><jobProperty name='UIA.Load.threshold' value='100'/></job>"
				+ "<job><jobProperty name='UIA.Load.mode'/></job>"
				+ "</configaf></project>", null);
		config(useCase, "mode").setValue("slow");
		assertEquals("100", load.getProperty("threshold"));
		assertEquals("slow", load.getProperty("mode"));
	}

	@Test
	void aFeatureOutsideTheSessionIsFoundThroughTheUseCasesDataProviders() throws Exception {
		// Load is not in the session; it is reachable only through a provider registered with the
		// manager beside a viewer named Viewers/Trace, which dp0 names and whose analyzer list
		// includes Load.
		TraceViewerActivity viewer = new TraceViewerActivity();
		viewer.setProperty("dvt.activity.name", "Viewers/Trace");
		EmptyActivity load = new EmptyActivity("Load");
		load.setProperty("cores", "C2");
		ActivityProvider provider = new ActivityProvider();
		provider.addActivity(viewer);
		provider.addActivity(load);
		ActivityManager.get().addActivityProvider(provider);
		UseCaseActivity useCase = useCase(dir, "dataproviders = 'dp0'; dp0_name = 'Trace'; dp0_analyzer = 'Other,Load';");
		run(dir, useCase, "<project><configaf ID='cores' label='Core' values='@Trace.Load.cores'/></project>", null);
		assertEquals(List.of("C2"), config(useCase, "cores").getOptions());
	}

	@Test
	void aDataProviderWithoutARegisteredViewerIsSkipped() throws Exception {
		// No viewer is registered as Absent, so the @ path yields nothing and only ALL remains.
		UseCaseActivity useCase = useCase(dir, "dataproviders = 'dp0'; dp0_name = 'Absent'; dp0_analyzer = 'Load';");
		run(dir, useCase, "<project><configaf ID='cores' label='Core' values='ALL,@Absent.Load.cores'/></project>", null);
		assertEquals(List.of("ALL"), config(useCase, "cores").getOptions());
	}

	@Test
	void aFeatureNotInTheSessionOfAUseCaseWithoutDataProvidersIsNotFound() throws Exception {
		UseCaseActivity useCase = useCase(dir, "");
		// With no session tree and no data providers, the @ path adds no options.
		run(dir, useCase, "<project><configaf ID='cores' label='Core' values='ALL,@UIA.Load.cores'/></project>", null);
		assertEquals(List.of("ALL"), config(useCase, "cores").getOptions());
	}
}
