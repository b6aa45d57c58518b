/*
 * Tests the trace use-case helper against a copy of the example install tree in a temporary
 * directory, with the install.dir system property pointed at that copy for the whole class and put
 * back afterwards. Setup copies the files, appends a second device to board.txt and resolves two
 * A8 CPUs. The helper factory sets use case, type Core, CPUs and core name, and applied() then
 * finds and applies the receiver and trigger jobs on each CPU, asserting every step. Several tests
 * write extra mapping XML files into the shared emu folder, so those files stay visible to later
 * tests.
 */
package com.ti.dvt.analysis.suite.usecasehelpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.debug.engine.IBreakpoint;
import com.ti.dvt.analysis.suite.UseCaseActivity;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The trace use-case helper on a copy of the example install tree (board, emu/ mapping and job files). */
class TraceUseCaseHelperTest {
	/**
	 * Static, so JUnit creates one directory shared by every test in the class, and files written
	 * into it by one test stay for the rest.
	 */
	@TempDir
	static Path install;
	/**
	 * The value install.dir had before the tests, so restoreInstallDir can put it back.
	 */
	private static String installDir;
	/**
	 * The emu folder of the copied tree, where tests add mapping files such as Other Device.xml
	 * and Pin Count.xml.
	 */
	static Path emu;
	static IDECPU a8_0, a8_1;

	@BeforeAll
	static void copyTheExampleInstall() throws Exception {
		// Read before the property is replaced, so it can be restored after all tests.
		installDir = System.getProperty("install.dir");
		// A relative path, so the example tree is looked up from the process working directory.
		Path example = Paths.get("../example/install");
		try (Stream<Path> files = Files.walk(example)) {
			// The cast lets the stream's iterator drive a for-each loop, so Files.copy can throw
			// its checked exceptions without wrapping them in a lambda.
			for (Path file : (Iterable<Path>) files::iterator) {
				// Directories themselves are skipped and each file's parent folders are created on
				// demand, so empty source folders are not copied.
				if (!Files.isDirectory(file)) {
					Files.createDirectories(install.resolve(example.relativize(file)).getParent());
					Files.copy(file, install.resolve(example.relativize(file)));
				}
			}
		}
		// a second device, whose core is not to be connected with the first device's
		Files.writeString(install.resolve("board.txt"), "IcePick_E|0|0|0x0B95102F||\nCortex_A8_2|470|9|0x0B95102F|IcePick_E||\n",
				StandardOpenOption.APPEND);
		// Switched only after the copy and the board.txt append are done, so code reading
		// install.dir sees the finished temporary tree.
		System.setProperty("install.dir", install.toString());
		emu = install.resolve("common/analysis/usecases/emu");
		// Looked up only after install.dir points at the copy.
		a8_0 = cpu("Cortex_A8_0");
		a8_1 = cpu("Cortex_A8_1");
	}

	@AfterAll
	static void restoreInstallDir() {
		System.setProperty("install.dir", installDir);
	}

	static IDECPU cpu(String name) {
		return IDEAdapterManager.getCurrentIDE().getCPUByName(name);
	}

	/**
	 * Builds a helper that has not found or applied jobs yet; the first CPU supplies the core
	 * name, so at least one CPU must be passed or cpus[0] throws.
	 */
	static TraceUseCaseHelper helper(String useCase, IDECPU... cpus) {
		TraceUseCaseHelper helper = new TraceUseCaseHelper();
		helper.setUCName(useCase);
		helper.setUCType("Core");
		helper.setCPUs(cpus);
		helper.setCoreName(cpus[0].toString());
		return helper;
	}

	/** A "Trace Demo" helper whose jobs are found and created on the CPUs. */
	static TraceUseCaseHelper applied(IDECPU... cpus) {
		return applied("Trace Demo", cpus);
	}

	/**
	 * For each CPU, finds the mapped jobs, then applies receivers before triggers, using the job
	 * names and enable flags findJobs stored for that CPU; any failing step fails the calling
	 * test.
	 */
	static TraceUseCaseHelper applied(String useCase, IDECPU... cpus) {
		TraceUseCaseHelper helper = helper(useCase, cpus);
		for (IDECPU cpu : cpus) {
			assertTrue(helper.findJobs("Core", cpu));
			assertTrue(helper.applyTraceJobs("Core", "Receiver", cpu, helper.getReceiverJobs(cpu), helper.getReceiverEnables(cpu)));
			assertTrue(helper.applyTraceJobs("Core", "Trigger", cpu, helper.getTriggerJobs(cpu), helper.getTriggerEnables(cpu)));
		}
		return helper;
	}

	/** The core's jobs by job file name (the copies share the breakpoints). */
	static HashMap<String, TraceInfo> jobs(TraceUseCaseHelper helper, IDECPU cpu) {
		// If two jobs shared a job file name, the later one in the list would replace the earlier.
		HashMap<String, TraceInfo> jobs = new HashMap<String, TraceInfo>();
		for (TraceInfo job : helper.getBkptList(cpu.toString())) {
			jobs.put(job.getJobFileName(), job);
		}
		return jobs;
	}

	/**
	 * Condenses a job to active/added/enabled; for example true/true/false is an active job whose
	 * breakpoint is added but disabled.
	 */
	static String state(TraceInfo job) {
		IBreakpoint bkpt = job.getIBreakpoint();
		return job.isActive() + "/" + bkpt.isAdded() + "/" + bkpt.isEnabled();
	}

	/**
	 * Trace Demo maps A8_0 to two receivers, ETB enabled and Pins disabled, one enabled trigger,
	 * and a device subfolder; the same helper fails for a simulator CPU and for the File type.
	 */
	@Test
	void findJobsReadsTheMappingOfTheUseCaseAndCpu() {
		TraceUseCaseHelper helper = helper("Trace Demo", a8_0);
		assertTrue(helper.findJobs("Core", a8_0));
		assertEquals(List.of("ETB.job", "Pins.job"), Arrays.asList(helper.getReceiverJobs(a8_0)));
		assertEquals(List.of("true", "false"), Arrays.asList(helper.getReceiverEnables(a8_0)));
		assertEquals(List.of("PC Trace.job"), Arrays.asList(helper.getTriggerJobs(a8_0)));
		assertEquals(List.of("true"), Arrays.asList(helper.getTriggerEnables(a8_0)));
		// Factory info lists name:enable pairs in mapping order, each followed by a comma.
		assertEquals("ETB.job:true,Pins.job:false,", helper.getFactoryReciverJobsInfo());
		assertEquals("PC Trace.job:true,", helper.getFactoryTriggerJobsInfo());
		assertEquals("true", helper.getFactoryGelToRunInfo());
		assertEquals("0x0B98102F_0x0FFFFFFF", helper.getSubFolderForDevice());
		assertFalse(helper.wasCoreTraceRestrictedByDevice());
		assertFalse(helper.findJobs("Core", cpu("C66xx_Simulator")));
		assertFalse(helper.findJobs("File", a8_0));

		// Calling findJobs again with the System type replaces the receiver list for the CPU, here
		// with ETB.job alone.
		assertTrue(helper.findJobs("System", a8_0));
		assertEquals(List.of("ETB.job"), Arrays.asList(helper.getReceiverJobs(a8_0)));
		assertEquals("0x0B98102F_0x0FFFFFFF", helper.getSubFolderForDevice());

		// Without mapped jobs findJobs fails, leaves the receiver list null and records no error
		// message.
		TraceUseCaseHelper none = helper("No Mapping Trace", a8_0);
		assertFalse(none.findJobs("Core", a8_0));
		assertNull(none.getReceiverJobs(a8_0));
		assertEquals("", none.getErrorMsg());
	}

	@Test
	void aDeviceMismatchOnlyFlagsCoreTraceAndABadMappingFails() throws Exception {
		// One mapping names device ID 0x0B97102F in both its run_for_devices and device entries;
		// the next has a subfamily ID that is not a number.
		Files.writeString(emu.resolve("Other Device.xml"), "<UCdeviceinfo><targets><target><familyId>470</familyId>"
				+ "<subfamilyId>9</subfamilyId><run_for_devices><deviceId>0x0B97102F</deviceId>"
				+ "<deviceIdMask>0x0FFFFFFF</deviceIdMask></run_for_devices><RcvrJobs>ETB.job</RcvrJobs></target>"
				+ "<device><deviceId>0x0B97102F</deviceId><deviceIdMask>0x0FFFFFFF</deviceIdMask></device></targets></UCdeviceinfo>");
		Files.writeString(emu.resolve("Bad Mapping.xml"), "<UCdeviceinfo><targets><target><familyId>470</familyId>"
				+ "<subfamilyId>zz</subfamilyId></target></targets></UCdeviceinfo>");
		TraceUseCaseHelper other = helper("Other Device", a8_0);
		// The device mismatch still lets the Core type find jobs but flags the restriction and
		// falls back to the generic subfolder; A8_1 and the System type both fail for this use
		// case.
		assertTrue(other.findJobs("Core", a8_0));
		assertTrue(other.wasCoreTraceRestrictedByDevice());
		assertEquals("generic", other.getSubFolderForDevice());
		assertFalse(other.findJobs("Core", a8_1));
		assertFalse(other.findJobs("System", a8_0));
		TraceUseCaseHelper bad = helper("Bad Mapping", a8_0);
		// The unparsable subfamily makes findJobs fail, and the bad value appears in the error
		// message.
		assertFalse(bad.findJobs("Core", a8_0));
		assertTrue(bad.getErrorMsg().contains("zz"));
	}

	@Test
	void jobsAreCreatedEnabledDisabledAndRemovedPerCore() {
		// Both A8 cores get Trace Demo applied, so the per-core effects of enableTrace, jobsEnable
		// and remove can be compared.
		TraceUseCaseHelper helper = applied(a8_0, a8_1);
		HashMap<String, TraceInfo> jobs = jobs(helper, a8_0);
		assertEquals("[ETB Receiver, PC Trace, Pins Receiver]", Stream.of("ETB.job", "PC Trace.job", "Pins.job")
				.map(name -> jobs.get(name).getName()).toList().toString());
		assertEquals(TraceInfo.Type.Receiver, jobs.get("Pins.job").getType());
		assertEquals(TraceInfo.Type.Trace, jobs.get("PC Trace.job").getType());
		// enableTrace on A8_0 adds and enables its enabled jobs, leaves the disabled Pins receiver
		// inactive, and leaves A8_1's jobs active but not added.
		assertTrue(helper.enableTrace(a8_0));
		assertEquals("true/true/true", state(jobs.get("ETB.job")));
		assertEquals("true/true/true", state(jobs.get("PC Trace.job")));
		assertEquals("false/false/false", state(jobs.get("Pins.job")));
		assertEquals("true/false/false", state(jobs(helper, a8_1).get("ETB.job")));
		// jobsEnable changes only the breakpoints' enabled flag; the jobs stay added.
		assertTrue(helper.jobsEnable(a8_0, false));
		assertEquals("true/true/false", state(jobs.get("PC Trace.job")));
		assertTrue(helper.jobsEnable(a8_0, true));
		assertEquals("true/true/true", state(jobs.get("ETB.job")));
		// remove takes the core's breakpoints off while the jobs stay active, and enableTrace on
		// that core then fails with a message.
		assertTrue(helper.remove("Cortex_A8_0"));
		assertEquals("true/false/false", state(jobs.get("ETB.job")));
		assertFalse(helper.enableTrace(a8_0));
		assertNotEquals("", helper.getErrorMsg());

		// applyTraceJobs fails for an unknown job file, naming it in the error, and for a kind
		// other than Receiver or Trigger; an empty job name passes.
		assertFalse(helper.applyTraceJobs("Core", "Trigger", a8_1, new String[] { "Missing.job" }, new String[] { "true" }));
		assertTrue(helper.getErrorMsg().contains("Missing.job"));
		assertFalse(helper.applyTraceJobs("Core", "Other", a8_1, new String[] { "ETB.job" }, new String[] { "true" }));
		assertTrue(helper.applyTraceJobs("Core", "Trigger", a8_1, new String[] { "" }, new String[] { "true" }));
	}

	@Test
	void gelFunctionsRunForTheActiveReceiverOnTheMatchedDevice() {
		TraceUseCaseHelper helper = applied(a8_0, a8_1);
		// With ETB as receiver, A8_1 runs no gel function; once Pins is chosen, A8_0 reports the
		// one it ran.
		assertEquals("", helper.runGelFunctions(a8_1));
		helper.setJobProperty("Receiver", "Pins");
		assertEquals("Enable_Pins4", helper.runGelFunctions(a8_0));
		TraceUseCaseHelper system = helper("Trace Demo", a8_0);
		// The result of findJobs is not checked here; only the empty gel result for the System
		// type is.
		system.findJobs("System", a8_0);
		assertEquals("", system.runGelFunctions(a8_0));
	}

	@Test
	void gelFunctionsForAnotherDeviceAndAUseCaseWithoutTriggers(@TempDir Path dir) throws Exception {
		// A mapping with no trigger jobs whose only gel function is restricted by run_for_devices
		// to device ID 0x0B96102F.
		Files.writeString(emu.resolve("No Trigger.xml"), "<UCdeviceinfo><targets><target><familyId>470</familyId>"
				+ "<subfamilyId>9</subfamilyId><RcvrJobs>ETB.job</RcvrJobs><gel><always gel_funcs=\"Not_On_Board\"/>"
				+ "<run_for_devices><deviceId>0x0B96102F</deviceId><deviceIdMask>0x0FFFFFFF</deviceIdMask></run_for_devices>"
				+ "</gel></target></targets></UCdeviceinfo>");
		TraceUseCaseHelper helper = helper("No Trigger", a8_0);
		assertTrue(helper.findJobs("Core", a8_0));
		assertTrue(helper.applyTraceJobs("Core", "Receiver", a8_0, helper.getReceiverJobs(a8_0), helper.getReceiverEnables(a8_0)));
		// Applying triggers succeeds even though the mapping lists none.
		assertTrue(helper.applyTraceJobs("Core", "Trigger", a8_0, helper.getTriggerJobs(a8_0), helper.getTriggerEnables(a8_0)));
		assertEquals("", helper.runGelFunctions(a8_0));
		assertTrue(helper.save(dir.toString()));
		// After save, the helper's own factory info shows no change; the error message is the
		// assertion message, so a failure shows what was reported.
		assertFalse(helper.testForFactoryChange(helper.getFactoryReciverJobsInfo(), helper.getFactoryTriggerJobsInfo(),
				helper.getFactoryGelToRunInfo()), helper.getErrorMsg());
	}

	@Test
	void theReceiverChangesOnEveryCoreWithItsGroupsProperties() {
		// Setting the Receiver property switches the receiver on every applied core at once and
		// deactivates A8_1's ETB job.
		TraceUseCaseHelper helper = applied(a8_0, a8_1);
		assertEquals("ETB", helper.getReceiverType("Cortex_A8_1"));
		helper.setJobProperty("Receiver", "Pins");
		assertEquals("Pins", helper.getReceiverType("Cortex_A8_0"));
		assertEquals("Pins", helper.getReceiverType("Cortex_A8_1"));
		assertFalse(jobs(helper, a8_1).get("ETB.job").isActive());
		helper.setJobProperty("Receiver", "ETB");
		assertEquals("ETB", helper.getReceiverType("Cortex_A8_1"));
		assertEquals(List.of("8192"), helper.getPropertyValues(new ArrayList<String>(List.of("ETB.job")),
				"Hardware Configuration.Receiver Settings.Buffer size"));

		// while trace runs, the switch is made in a copy and its options go to the new receiver
		TraceUseCaseHelper running = applied(a8_0);
		assertTrue(running.enableTrace(a8_0));
		// Switching to Pins and back to ETB, each through its own copy committed on apply, must
		// end with ETB's buffer size 8192 as the Receiver property's value.
		for (String receiver : new String[] { "Pins", "ETB" }) {
			running.createCopyOfJobs("Cortex_A8_0");
			running.setJobProperty("Receiver", receiver);
			assertTrue(running.commitJobsOnApply(a8_0));
		}
		assertEquals(List.of("8192"), running.getJobProperty("Receiver"));
	}

	@Test
	void jobPropertiesFollowTheConfigUIActions() throws Exception {
		// Properties resolve by label or by ID, as Trace End and end show; each option list holds
		// the choices, then EOL, then one more value, which for Trace Type is the current one.
		TraceUseCaseHelper helper = applied(a8_0, a8_1);
		assertTrue(helper.jobPropertyExists("Trace End"));
		assertTrue(helper.jobPropertyExists("end"));
		assertFalse(helper.jobPropertyExists("nope"));
		assertEquals("What is traced", helper.getDescription("Trace Type"));
		assertNull(helper.getDescription("end"));
		assertEquals(List.of("PC", "Data", "PC+Data", "EOL", "PC"), helper.getOptions("Trace Type"));
		assertEquals(List.of("0x2000", "EOL", "0x2000"), helper.getOptions("Trace End"));
		assertEquals(List.of("ETB", "Pins", "EOL", "4096"), helper.getOptions("Receiver"));

		// Setting Trace End reaches the trigger jobs on both cores: A8_1's PC Trace job records
		// End Address among its changed locations.
		helper.setJobProperty("Trace End", "0x3000");
		assertEquals(List.of("0x3000"), helper.getJobProperty("end"));
		assertTrue(jobs(helper, a8_1).get("PC Trace.job").getLocationPropertyList().contains("Trace Settings.End Address"));
		// Unsetting with null arguments restores the mapping's value 0x2000.
		helper.unsetJobProperty("Trace End", null, null);
		assertEquals(List.of("0x2000"), helper.getJobProperty("Trace End"));
		// A value not among the options is refused: the property keeps PC and the error names the
		// rejected value.
		helper.setJobProperty("Trace Type", "Bogus");
		assertEquals(List.of("PC"), helper.getJobProperty("type"));
		assertTrue(helper.getErrorMsg().contains("Bogus"));
		// applyDefaults returns the default and sets it, undoing the Data choice.
		helper.setJobProperty("Trace Type", "Data");
		assertEquals(List.of("PC"), helper.applyDefaults("Trace Type"));
		assertEquals(List.of("PC"), helper.getJobProperty("type"));
		assertEquals(List.of("0x2000"), helper.applyDefaults("Trace End"));

		// an action without values whose property has no value now, and whose jobs all name a group
		Files.writeString(emu.resolve("Pin Count.xml"), Files.readString(emu.resolve("Trace Demo.xml")).replace("</ConfigUI>",
				"<jobs><names>Pins.job</names><configUIactions ID=\"Pins\" default=\"8\"><job ID=\"Two\"><jobProperty"
				+ " name=\"Hardware Configuration.Receiver Settings.Receiver.Pins\" value=\"2\"/></job></configUIactions></jobs></ConfigUI>"));
		TraceUseCaseHelper pins = applied("Pin Count", a8_0);
		// With no choices the option list is just EOL, and applyDefaults gives the action's
		// default attribute, 8.
		assertEquals(List.of("EOL"), pins.getOptions("Pins"));
		assertEquals(List.of("8"), pins.applyDefaults("Pins"));

		// With no mapped jobs every lookup comes back empty: lists are empty, while defaults and
		// descriptions are null.
		TraceUseCaseHelper none = helper("No Mapping Trace", a8_0);
		assertFalse(none.jobPropertyExists("Trace End"));
		assertEquals(List.of(), none.getJobProperty("Trace End"));
		assertEquals(List.of(), none.getOptions("Trace End"));
		assertNull(none.applyDefaults("Trace End"));
		assertNull(none.getDescription("Trace End"));
	}

	@Test
	void permittedValuesFollowThePropertyType() {
		// Buffer size lists two sizes, Timestamp true and false, and Unit a single value, while
		// Start Address and Output list none; ETB.job has no Timestamp value at all.
		TraceUseCaseHelper helper = applied(a8_0);
		assertEquals(List.of("4096", "8192"), helper.getPropertyPermittedValues("Hardware Configuration.Receiver Settings.Buffer size"));
		assertEquals(List.of("true", "false"), helper.getPropertyPermittedValues("Trace Settings.Timestamp"));
		assertEquals(List.of("Core"), helper.getPropertyPermittedValues("Trace Settings.Unit"));
		assertEquals(List.of(), helper.getPropertyPermittedValues("Trace Settings.Start Address"));
		assertEquals(List.of(), helper.getPropertyPermittedValues("Trace Settings.Output"));
		assertEquals(List.of("true"), helper.getPropertyValues(new ArrayList<String>(List.of("PC Trace.job")), "Trace Settings.Timestamp"));
		assertEquals(List.of(), helper.getPropertyValues(new ArrayList<String>(List.of("ETB.job")), "Trace Settings.Timestamp"));
	}

	@Test
	void advancedEditingReplacesTheJobsAndCommitsACopy(@TempDir Path dir) throws Exception {
		// Walks the Advanced path: a new trigger is added to the job list, createJobs and setJobs
		// replace the core's jobs and set the change flags, then a copy is committed, saved,
		// restored and cancelled.
		TraceUseCaseHelper helper = applied(a8_0);
		ArrayList<TraceInfo> list = new ArrayList<TraceInfo>(helper.getBkptList("Cortex_A8_0"));
		// A fresh breakpoint starts with an empty trigger name; its name is set and read through
		// the helper.
		IBreakpoint added = helper.getNewBkptJob();
		assertEquals("", helper.getTriggerName(added));
		helper.setTriggerName(added, "Trigger 2");
		list.add(new TraceInfo("", helper.getTriggerName(added), added, TraceInfo.Type.Trace, true));
		// createJobs builds new jobs from the list: four result, the three applied plus the added
		// trigger, and none keeps the added breakpoint object.
		assertTrue(helper.createJobs("Cortex_A8_0", list, "Initial"));
		assertTrue(helper.haveTriggersChangedInAdvance());
		assertFalse(helper.hasReceiverChangedInAdvance());
		assertTrue(helper.beenToAdvanced(a8_0));
		List<TraceInfo> created = helper.getBkptList("Cortex_A8_0");
		assertEquals(4, created.size());
		assertFalse(created.stream().anyMatch(job -> job.getIBreakpoint() == added));

		// Marking the ETB receiver changed and passing the jobs to setJobs reverses the flags:
		// receiver changed, triggers not.
		created.stream().filter(job -> job.getName().equals("ETB Receiver")).findFirst().get().setChanged(true);
		assertTrue(helper.setJobs("Cortex_A8_0", new ArrayList<TraceInfo>(created), "Initial"));
		assertTrue(helper.hasReceiverChangedInAdvance());
		assertFalse(helper.haveTriggersChangedInAdvance());

		assertTrue(helper.enableTrace(a8_0));
		// Three of the four jobs end up enabled.
		assertEquals(3, created.stream().filter(job -> job.getIBreakpoint().isEnabled()).count());
		helper.createCopyOfJobs("Cortex_A8_0");
		// after Advanced, triggers are no longer changed through the use case's properties
		helper.setJobProperty("Trace End", "0x3000");
		helper.setJobProperty("Receiver", "Pins");
		// Commit takes every earlier breakpoint off the target and makes Pins the receiver.
		assertTrue(helper.commitJobsOnApply(a8_0));
		assertTrue(created.stream().noneMatch(job -> job.getIBreakpoint().isAdded()));
		assertEquals("Pins", helper.getReceiverType("Cortex_A8_0"));
		assertTrue(helper.save(dir.toString()));
		// restored, each receiver comes back with its own job file
		assertTrue(helper.restore(dir.toString(), new IDECPU[] { a8_0 }));
		for (TraceInfo job : helper.getBkptList("Cortex_A8_0")) {
			if (job.getType() == TraceInfo.Type.Receiver) {
				assertEquals(job.getJobFileName().replace(".job", " Receiver"), job.getName());
			}
		}
		// Saved triggers are collected from every file ending in _Trigger.xml; both trigger names
		// must appear and the 0x3000 set after Advanced must not.
		String triggers = "";
		for (String trigger : dir.toFile().list((folder, name) -> name.endsWith("_Trigger.xml"))) {
			triggers += Files.readString(dir.resolve(trigger));
		}
		assertTrue(triggers.contains("Miscellaneous.Name=Trigger 2;") && triggers.contains("Miscellaneous.Name=PC Trace;"), triggers);
		assertFalse(triggers.contains("0x3000"));
		// After cleanupOnCancel the per-core job lists are gone, so getBkptList throws.
		helper.cleanupOnCancel();
		assertThrows(NullPointerException.class, () -> helper.getBkptList("Cortex_A8_0"));
	}

	@Test
	void aReceiverJobThatCannotBeWrittenFailsTheSave(@TempDir Path dir) throws Exception {
		// A non-empty directory at the receiver job's file path blocks that file from being
		// written, and its name appears in the error.
		Files.createDirectories(dir.resolve("Job_0_Receiver.xml/kept"));
		TraceUseCaseHelper helper = applied(a8_0);
		assertFalse(helper.save(dir.toString()));
		assertTrue(helper.getErrorMsg().contains("Job_0_Receiver.xml"));
	}

	@Test
	void aSavedHelperRestoresThroughItsPersistenceDelegate(@TempDir Path dir) throws Exception {
		// The helper is saved after choosing Pins and a Trace End, then round-tripped through
		// XMLEncoder and XMLDecoder; the restored one keeps Pins but reads Trace End back as
		// 0x2000.
		TraceUseCaseHelper helper = applied(a8_0, a8_1);
		helper.setJobProperty("Receiver", "Pins");
		helper.setJobProperty("Trace End", "0x3000");
		assertTrue(helper.save(dir.toString()));
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		ArrayList<Exception> errors = new ArrayList<Exception>();
		try (XMLEncoder encoder = new XMLEncoder(xml)) {
			// XMLEncoder reports problems to this listener instead of throwing, so they are
			// collected and must be empty.
			encoder.setExceptionListener(errors::add);
			encoder.writeObject(helper);
		}
		assertEquals(List.of(), errors);
		TraceUseCaseHelper restored = (TraceUseCaseHelper) new XMLDecoder(new ByteArrayInputStream(xml.toByteArray())).readObject();
		assertTrue(restored.restore(dir.toString(), new IDECPU[] { a8_0, a8_1 }));
		assertNotNull(restored.getNewReceiverJob());
		assertEquals("Pins", restored.getReceiverType("Cortex_A8_1"));
		assertEquals(List.of("false", "true"), Arrays.asList(restored.getReceiverEnables(a8_0)));
		assertEquals("Pins Receiver", jobs(restored, a8_0).get("Pins.job").getName());
		assertEquals(List.of("0x2000"), restored.getJobProperty("end"));
		restored.setJobProperty("Trace End", "0x3000");
		restored.unsetJobProperty("Trace End", null, null);
		assertEquals(List.of("0x2000"), restored.getJobProperty("end"));
		// Restoring again with one CPU, or into a newly constructed helper, also succeeds.
		assertTrue(restored.restore(dir.toString(), new IDECPU[] { a8_0 }));
		assertTrue(new TraceUseCaseHelper().restore(dir.toString(), new IDECPU[] { a8_0 }));

		String receivers = helper.getFactoryReciverJobsInfo();
		// The matching receiver info finds no change; a different receiver list and gel flag are
		// reported together with default settings in one message.
		assertFalse(restored.testForFactoryChange(receivers, helper.getFactoryTriggerJobsInfo(), "true"));
		assertTrue(restored.testForFactoryChange("ETB.job:true,", helper.getFactoryTriggerJobsInfo(), "false"));
		assertEquals("Receiver, Gel,Default Settings information has changed", restored.getErrorMsg());
		// Appending a line to the factory ETB job file is reported by file name; the file is put
		// back in finally because the emu folder is shared by all tests.
		File etb = emu.resolve("receivers/ETB.job").toFile();
		String factory = Files.readString(etb.toPath());
		Files.writeString(etb.toPath(), factory + "Miscellaneous.Owner=me;\n");
		try {
			assertTrue(restored.testForFactoryChange(receivers, helper.getFactoryTriggerJobsInfo(), "true"));
			assertEquals("The following Job files have changed : ETB.job", restored.getErrorMsg());
		} finally {
			Files.writeString(etb.toPath(), factory);
		}
	}

	@Test
	void devicesNodesAndConnections() {
		TraceUseCaseHelper helper = helper("Trace Demo", a8_0);
		assertTrue(helper.canDetermineDeviceMatch());
		// The ID that fails against the full mask matches under the wider mask in the next call.
		assertTrue(helper.isDeviceMatch(0x0B98102F, 0x0FFFFFFF));
		assertFalse(helper.isDeviceMatch(0x0B97102F, 0x0FFFFFFF));
		assertTrue(helper.isDeviceMatch(0x0B97102F, 0x0F00FFFF));
		assertEquals("CSETB_0", helper.getSystemNodes(470, 37)[0].toString());
		// An unknown family and subfamily give null, not an empty array.
		assertNull(helper.getSystemNodes(1, 1));
		assertTrue(helper.isSimulator(cpu("C66xx_Simulator")));
		assertFalse(helper.isSimulator(a8_0));
		assertFalse(helper.isTargetConnected(cpu("C66xx_Simulator")));
		assertEquals("[CSETB_0]", Arrays.toString(helper.connectSystemTrace(470, 37)));
		assertTrue(helper.isSystemTraceConnected(470, 37));
		assertEquals("[CSETB_0]", Arrays.toString(helper.connectCSETB()));
		assertNull(helper.connectEVEs());
		IDECPU[] all = IDEAdapterManager.getCurrentIDE().getCPUList();
		// With one family for two subfamilies connectNodes returns null; with matching pairs both
		// A8 cores connect.
		assertNull(helper.connectNodes(all, new int[] { 470 }, new int[] { 9, 10 }));
		assertEquals("[Cortex_A8_0, Cortex_A8_1]", Arrays.toString(helper.connectNodes(all, new int[] { 470, 470 }, new int[] { 9, 10 })));
		assertTrue(helper.isTargetConnected(a8_1));

		// Called only to show that it runs without throwing.
		helper.registerTrace();

		// getErrorMsg returns only the latest message and clears it, so the second read is empty.
		helper.addMsg("first");
		helper.addMsg("WARNING", "second");
		assertEquals("second", helper.getErrorMsg());
		assertEquals("", helper.getErrorMsg());
		// System.out is captured and restored in finally; at the starting level nothing prints, at
		// level 2 the message prints, and a message given level 3 is suppressed.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			helper.traceMsg("hidden");
			helper.setTraceMsgLevel(2);
			helper.traceMsg("shown");
			helper.traceMsg("too detailed", 3);
		} finally {
			System.setOut(out);
		}
		// The printed line carries the use case name and a number in braces before the text.
		assertTrue(printed.toString().matches("UC\\[ Trace Demo\\]: \\{ \\d+ \\} shown\\R"), printed.toString());
	}

	@Test
	void theExampleUseCaseScriptsDriveTheHelper(@TempDir Path workspace) throws Exception {
		// Saved so the temporary workspace can be swapped out in finally.
		String workspaceDir = System.getProperty("workspace.dvt.dir");
		System.setProperty("workspace.dvt.dir", workspace.toString());
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			Path scripts = install.resolve("common/analysis/usecases/Hardware Trace Analyzer");
			// The example control script is driven through a UseCaseActivity, and its methods
			// return formatted summaries of the helper's state.
			UseCaseActivity useCase = new UseCaseActivity(scripts.resolve("Trace Demo.control.js").toFile());
			useCase.callMethod("trace", "0");
			useCase.callMethod("enable", null);
			assertTrue(useCase.callMethod("jobs", null).toString().endsWith(
					"Cortex_A8_1: receivers ETB.job,Pins.job true,false, triggers PC Trace.job true, receiver ETB"));
			assertEquals("Cortex_A8_0: true, Cortex_A8_1: true ", useCase.callMethod("run", "true"));
			assertTrue(useCase.callMethod("receiver", "Pins").toString().contains("PC Trace.job true, receiver Pins"));
			assertEquals("Trace Type (What is traced): [Data], options [PC, Data, PC+Data, EOL, Data] ",
					useCase.callMethod("property", "Trace Type=Data"));
			assertTrue(useCase.callMethod("devices", null).toString().startsWith("device 0x0B98102F true, 0x0B97102F false"));
			assertTrue(useCase.save());

			// The saved properties.xml is decoded into a new activity, which needs the save folder
			// as dvt.save.basedir before restore.
			File saved = workspace.resolve("saved/Trace Demo").toFile();
			UseCaseActivity restored = (UseCaseActivity) new XMLDecoder(
					new ByteArrayInputStream(Files.readAllBytes(saved.toPath().resolve("properties.xml")))).readObject();
			restored.setProperty("dvt.save.basedir", saved.getPath());
			assertTrue(restored.restore());
			// The restored activity reports Pins as receiver, with the receiver enables now
			// false,true.
			assertTrue(restored.callMethod("jobs", null).toString().startsWith(
					"Cortex_A8_0: receivers ETB.job,Pins.job false,true, triggers PC Trace.job true, receiver Pins"));
			assertEquals("false ", restored.callMethod("factory", null));
			restored.callMethod("disable", null);

			// Only the No Mapping run is captured, so the final check sees just its notice that
			// A8_0 has no trace jobs.
			System.setOut(new PrintStream(printed));
			UseCaseActivity noMapping = new UseCaseActivity(scripts.resolve("No Mapping Trace.control.js").toFile());
			noMapping.callMethod("trace", "0");
			noMapping.callMethod("enable", null);
		} finally {
			System.setOut(out);
			System.setProperty("workspace.dvt.dir", workspaceDir);
		}
		assertTrue(printed.toString().contains("\nno trace jobs for Cortex_A8_0 \n"), printed.toString());
	}
}
