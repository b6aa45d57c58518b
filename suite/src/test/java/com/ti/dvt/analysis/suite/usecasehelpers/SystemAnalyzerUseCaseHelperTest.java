/*
 * Tests SystemAnalyzerUseCaseHelper, which rates whether the programs in a UIA configuration carry
 * the instrumentation each feature of a named use case needs. Each test points the install,
 * workspace DVT and workspace directories at a temporary folder. It writes a configuration of
 * CORE=image lines and .meta files with LoggingSetup flags, sometimes with project
 * build.properties, then reads status and feedback as features are selected per core. Other tests
 * cover data-loss figures from a UIAActivity, saving with XML round trips and comparison to the
 * saved configuration, and the example install's script driving the helper.
 */
package com.ti.dvt.analysis.suite.usecasehelpers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.dvt.analysis.suite.UseCaseActivity;
import com.ti.dvt.control.engine.activities.DataProviderActivity;
import com.ti.dvt.uia.activities.UIAActivity;
import com.ti.dvt.util.install.Install;
import com.ti.uia.host.core.Session;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SystemAnalyzerUseCaseHelperTest {
	/**
	 * Feedback text separates its lines with CRLF.
	 */
	private static final String CR = "\r\n";
	@TempDir
	Path dir;

	@BeforeEach
	void installInTempDir() {
		// Set before each test so that the helper resolves every path inside the temporary folder.
		System.setProperty("install.dir", dir.toString());
		System.setProperty("workspace.dvt.dir", dir.resolve("dvt").toString());
		System.setProperty("workspace.dir", dir.resolve("workspace").toString());
	}

	/** A UIA configuration with these CORE=image lines (images relative to the temp dir). */
	private Session.Config config(String... endpoints) throws Exception {
		// Every call overwrites the same session.cfg, so only the newest configuration is on disk.
		Path file = dir.resolve("session.cfg");
		Files.write(file, List.of(endpoints));
		return new Session.Config(file.toString());
	}

	private void metadata(String image, String... lines) throws Exception {
		// Metadata sits next to the image as image.meta, and folders are created for nested image
		// paths.
		Path file = dir.resolve(image + ".meta");
		Files.createDirectories(file.getParent());
		Files.write(file, List.of(lines));
	}

	/** app.out has RTOS execution analysis but not RTOS load analysis. */
	private void appMetadata() throws Exception {
		metadata("app.out", "LoggingSetup.RTOS_Execution_Analysis=true", "LoggingSetup.RTOS_Load_Analysis=false",
				"LoggingSetup.RTOS_Load_Analysis_Caption=Enable load logging.");
	}

	private SystemAnalyzerUseCaseHelper helper(String features) {
		SystemAnalyzerUseCaseHelper helper = new SystemAnalyzerUseCaseHelper();
		helper.setUCName("Check");
		// Features are comma separated: Name:true is needed, Name:false is optional and a bare
		// Name is plain.
		helper.addToUsecaseDB(features);
		helper.enable();
		return helper;
	}

	/**
	 * Round-trips the helper through java.beans XML encoding, which carries only bean properties.
	 * The tests call restore on the result afterwards.
	 */
	private SystemAnalyzerUseCaseHelper writeAndRead(SystemAnalyzerUseCaseHelper helper) {
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		try (XMLEncoder encoder = new XMLEncoder(xml)) {
			encoder.writeObject(helper);
		}
		try (XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xml.toByteArray()))) {
			return (SystemAnalyzerUseCaseHelper) decoder.readObject();
		}
	}

	@Test
	void useCaseDatabaseKeepsNeededOptionalAndPlainFeaturesWithTheirTips() throws Exception {
		SystemAnalyzerUseCaseHelper helper = new SystemAnalyzerUseCaseHelper();
		helper.setUCName("Check");
		// The returned names lose their spaces and the true/false suffix, and keep the given
		// order.
		assertArrayEquals(new String[] { "ExecutionGraph", "CPULoad", "Concurrency" },
				helper.addToUsecaseDB("Execution Graph:true, CPU Load:false,Concurrency"));
		// Index 1 is the second entry, CPU Load, so the tip attaches there and Concurrency has
		// none.
		helper.addUsecaseTip(1, "Needs load logging.");
		assertEquals("Needs load logging.", helper.getTip("CPU Load"));
		assertNull(helper.getTip("Concurrency"));
		// a helper made by name finds the entry that another helper added
		assertEquals("Needs load logging.", new SystemAnalyzerUseCaseHelper("Check").getTip("CPU Load"));
		// The helper is enabled before the configuration is set, the same order the helper()
		// method uses.
		helper.enable();
		appMetadata();
		helper.setUIACfg(config("C66xx_0=app.out"));
		// the needed and the plain feature are on; the optional one, whose instrumentation is off, is not
		assertEquals("Good", helper.getInstrumentationStatus("Execution Graph"));
		assertEquals("Good", helper.getInstrumentationStatus("Concurrency"));
		assertEquals("Good", helper.getInstrumentationStatus());
	}

	@Test
	void uiaConfigurationSetsStatusAndFeedbackAndTheSelectionChangesThem() throws Exception {
		SystemAnalyzerUseCaseHelper helper = helper("Execution Graph:true,CPU Load:false");
		// A null configuration, or one with no CORE=image lines, is not valid.
		assertFalse(helper.isValidUIACfg(null));
		assertFalse(helper.isValidUIACfg(config("# no endpoints")));
		appMetadata();
		Session.Config config = config("C66xx_0=app.out", "C66xx_1=app.out", "C66xx_2=boot.out");
		assertTrue(helper.isValidUIACfg(config));
		helper.setUIACfg(config);
		// boot.out has no metadata
		assertEquals("Cannot Determine", helper.getInstrumentationStatus("Execution Graph"));
		// The feedback names the program, then gives a REQUIRED line of 'caption: message' for
		// each setting whose state is unknown.
		assertTrue(helper.getFeatureFeedback("Execution Graph").endsWith(CR + CR + "boot.out" + CR + CR
				+ "REQUIRED:" + CR + "  - RTOS Execution Analysis: Can only determine instrumentation status if using UIA 2.0 or newer." + CR + CR));
		// Narrowing Execution Graph to C66xx_1 leaves only app.out, which has the analysis on, so
		// the status is Good and the feedback is empty.
		helper.setConfigSelection("Execution Graph", true, "C66xx_1");
		assertEquals("Good", helper.getInstrumentationStatus("Execution Graph"));
		assertEquals("", helper.getFeatureFeedback("Execution Graph"));
		helper.setConfigSelection("CPU Load", true, "C66xx_0");
		// CPU Load on C66xx_0 needs load analysis that app.out turns off, which makes the whole
		// use case Inadequate. The feedback line is the caption from the metadata.
		assertEquals("Inadequate", helper.getInstrumentationStatus());
		assertTrue(helper.getFeatureFeedback("CPU Load").contains(CR + CR + "app.out" + CR + CR + "REQUIRED:" + CR + "  - Enable load logging." + CR));
		helper.setConfigSelection("CPU Load", true, "C66xx_9");
		// A core missing from the configuration gives Filtered.
		assertEquals("Filtered", helper.getInstrumentationStatus("CPU Load"));
		helper.setConfigSelection("CPU Load", false, "ALL");
		// Turning CPU Load off takes it out of the overall status.
		assertEquals("Good", helper.getInstrumentationStatus());
	}

	@Test
	void onlyExactTrueOrFalseInLoggingSetupMetadataGiveAKnownStatus() throws Exception {
		// Only an exact lowercase true or false counts: TRUE is unknown, b.out has no flag at all,
		// and c.out is off.
		metadata("a.out", "LoggingSetup.RTOS_Execution_Analysis=TRUE");
		metadata("b.out", "# metadata without a LoggingSetup section");
		metadata("c.out", "LoggingSetup.RTOS_Execution_Analysis=false");
		SystemAnalyzerUseCaseHelper helper = helper("Execution Graph:true");
		helper.setUIACfg(config("C0=a.out", "C1=b.out", "C2=c.out"));
		// an unknown status outranks a missing instrumentation
		assertEquals("Cannot Determine", helper.getInstrumentationStatus());
		helper.setConfigSelection("Execution Graph", true, "C1");
		assertEquals("Cannot Determine", helper.getInstrumentationStatus());
		helper.setConfigSelection("Execution Graph", true, "C2");
		// c.out alone has the analysis off, which gives Inadequate rather than Cannot Determine.
		assertEquals("Inadequate", helper.getInstrumentationStatus());
		// no caption in the metadata: an empty line for the missing instrumentation
		assertTrue(helper.getFeatureFeedback("Execution Graph").endsWith("c.out" + CR + CR + "REQUIRED:" + CR + "  - " + CR + CR));
	}

	@Test
	void compilerHooksAreReadFromTheProjectThatBuildsTheImage() throws Exception {
		// The full set is the WithAddr entry and exit hooks with address parameters, while the old
		// project has only a plain entry hook.
		String hooks = "--entry_hook=functionEntryHookWithAddr --entry_parm=address --exit_hook=functionExitHookWithAddr --exit_parm=address";
		Files.createDirectories(dir.resolve("workspace/app"));
		// The image path equals the project folder plus its artifact, and the flags belong to the
		// active Debug configuration.
		Files.write(dir.resolve("workspace/app/build.properties"), List.of("artifact=Debug/app.out", "activeConfiguration=Debug", "Debug.compiler=-O2 " + hooks));
		Files.createDirectories(dir.resolve("workspace/old"));
		Files.write(dir.resolve("workspace/old/build.properties"), List.of("artifact=old.out", "activeConfiguration=Debug", "Debug.compiler=--entry_hook=functionEntryHook"));
		for (String image : new String[] { "workspace/app/Debug/app.out", "workspace/old/old.out", "loose.out" }) {
			metadata(image, "LoggingSetup.Context_Aware_Function_Profiler=true");
		}
		SystemAnalyzerUseCaseHelper helper = helper("Context Aware Profile:true");
		helper.setUIACfg(config("C0=workspace/app/Debug/app.out", "C1=workspace/old/old.out", "C2=loose.out"));
		helper.setConfigSelection("Context Aware Profile", true, "C0");
		// The app project has every hook, so the status is Good.
		assertEquals("Good", helper.getInstrumentationStatus());
		helper.setConfigSelection("Context Aware Profile", true, "C1");
		// Missing hooks are optional, so the status is Partial and the feedback names the project,
		// old, under OPTIONAL.
		assertEquals("Partial", helper.getInstrumentationStatus());
		assertTrue(helper.getFeatureFeedback("Context Aware Profile").endsWith(CR + "old" + CR + CR
				+ "OPTIONAL:" + CR + "  - Enable compiler entry and exit hook functions." + CR + CR));
		helper.setConfigSelection("Context Aware Profile", true, "C2");
		// loose.out belongs to no project, so hook presence cannot be determined.
		assertEquals("Cannot Determine", helper.getInstrumentationStatus());
		assertTrue(helper.getFeatureFeedback("Context Aware Profile").contains(
				"  - Hook Functions: No project to determine if compiler entry and exit hook functions are present or not."));
	}

	@Test
	void dataLossIsReadFromTheUpdatedSessionSummaryOfTheUiaActivity() {
		SystemAnalyzerUseCaseHelper helper = helper("Execution Graph:true,CPU Load:false");
		// With no activity provider set, the data-loss text is empty.
		assertEquals("", helper.getDataLossInfo());
		UIAActivity uia = new UIAActivity();
		helper.setActivityProvider(uia);
		uia.addRecords(990, 10);
		// 10 lost out of 990 + 10 = 1000 records gives 1.00%.
		assertEquals("Records received: 990, lost: 10 (1.00%)", helper.getDataLossInfo());
		assertEquals("1.00%", helper.getAbsoluteDataLoss());
		uia.addRecords(0, 1000);
		// Records accumulate: 990 received and 1010 lost give 1010 / 2000 = 50.50%.
		assertEquals("Records received: 990, lost: 1010 (50.50%)", helper.getDataLossInfo());
		assertEquals("50.50%", helper.getAbsoluteDataLoss());
		// Only a UIAActivity is accepted; any other provider type fails with a ClassCastException.
		assertThrows(ClassCastException.class, () -> helper.setActivityProvider(new DataProviderActivity()));
	}

	@Test
	void aSavedHelperComesBackThroughXmlAndComparesItsConfiguration() throws Exception {
		appMetadata();
		Session.Config config = config("C66xx_0=app.out", "C66xx_1=app.out");
		SystemAnalyzerUseCaseHelper helper = helper("Execution Graph:true,CPU Load:false");
		helper.setUIACfg(config);
		UIAActivity uia = new UIAActivity();
		uia.addRecords(990, 10);
		helper.setActivityProvider(uia);
		// save writes to the given folder and reports success, and restore on the decoded copy
		// reads it back.
		assertTrue(helper.save(dir.toString()));
		SystemAnalyzerUseCaseHelper restored = writeAndRead(helper);
		assertTrue(restored.restore(dir.toString()));
		assertEquals("Check", restored.getName());
		// The data-loss figures come through the save, the XML round trip and the restore.
		assertEquals("Records received: 990, lost: 10 (1.00%)", restored.getDataLossDetails());
		assertEquals("1.00%", restored.getAbsoluteDataLoss());
		// Before a configuration is set, the restored helper does not match its save.
		assertFalse(restored.saveConfigEqualsCurrentConfig());
		restored.setUIACfg(config);
		// setting the config again does not add its cores again
		restored.setUIACfg(config);
		assertTrue(restored.saveConfigEqualsCurrentConfig());
		assertEquals("Good", restored.getInstrumentationStatus());
		// the same cores in another order are another configuration
		SystemAnalyzerUseCaseHelper other = writeAndRead(helper);
		other.restore(dir.toString());
		other.setUIACfg(config("C66xx_1=app.out", "C66xx_0=app.out"));
		assertFalse(other.saveConfigEqualsCurrentConfig());
		// a saved program that the current configuration lacks makes another configuration
		SystemAnalyzerUseCaseHelper two = helper("Execution Graph:true,CPU Load:false");
		two.setUIACfg(config("C66xx_0=app.out", "C66xx_1=app.out", "C66xx_2=lib.out"));
		// This save goes into the same folder the first helper used.
		two.save(dir.toString());
		SystemAnalyzerUseCaseHelper fewer = writeAndRead(two);
		fewer.restore(dir.toString());
		// The current configuration lacks the saved lib.out, so the comparison fails.
		fewer.setUIACfg(config);
		assertFalse(fewer.saveConfigEqualsCurrentConfig());
	}

	@Test
	void theExampleUseCaseDrivesTheHelperAndIsRestoredFromItsSave() throws Exception {
		// The example install is found relative to the working directory, and workspace.dir is
		// cleared for this run.
		Path install = Path.of("..", "example", "install").toAbsolutePath().normalize();
		System.setProperty("install.dir", install.toString());
		System.clearProperty("workspace.dir");
		UseCaseActivity useCase = new UseCaseActivity(
				install.resolve("common/analysis/usecases/System Analyzer/Instrumentation Check.control.js").toFile());
		// Each example-script function returns text built from the helper, so each call checks one
		// helper feature end to end.
		assertEquals("status Cannot Determine, same as saved: false", useCase.callMethod("enable", null));
		// The configuration name resolves under the base directory's uia folder.
		assertEquals("no endpoints in " + Install.getBaseDirectory() + "uia/empty.cfg", useCase.callMethod("config", "empty.cfg"));
		assertEquals("Good", useCase.callMethod("select", "Execution Graph,on,C66xx_0"));
		assertEquals("Inadequate", useCase.callMethod("select", "CPU Load,on,C66xx_1"));
		assertTrue(useCase.callMethod("feedback", "CPU Load").toString().contains("  - Enable RTOS load analysis in LoggingSetup." + CR));
		assertEquals("CPU Load needs RTOS load analysis in LoggingSetup.", useCase.callMethod("tip", "CPU Load"));
		// 990 received and 10 lost give 1.00%, the same as in the data-loss test.
		assertEquals("Records received: 990, lost: 10 (1.00%); absolute 1.00%", useCase.callMethod("dataloss", "990,10"));
		// The project call reports the app project's entry hook and its compiler flags.
		assertEquals("app: --entry_hook functionEntryHookWithAddr, flags -O2 --entry_hook=functionEntryHookWithAddr --entry_parm=address"
				+ " --exit_hook=functionExitHookWithAddr --exit_parm=address", useCase.callMethod("project", "workspace/app/Debug/app.out"));
		assertTrue(useCase.save());
		// as the analyzer panel restores a saved use case
		File saved = new File(useCase.getSavePath(Install.getWorkspaceDVTDirectory(), "Instrumentation Check"));
		UseCaseActivity restored;
		try (XMLDecoder decoder = new XMLDecoder(new FileInputStream(new File(saved, "properties.xml")))) {
			restored = (UseCaseActivity) decoder.readObject();
		}
		// dvt.save.basedir points restore at the saved folder.
		restored.setProperty("dvt.save.basedir", saved.getPath());
		assertTrue(restored.restore());
		// After the restore, the helper's saved configuration matches the current one.
		assertEquals("status Cannot Determine, same as saved: true", restored.callMethod("enable", null));
	}
}
