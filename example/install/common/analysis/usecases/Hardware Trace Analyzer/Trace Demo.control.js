// Hardware Trace use case: sets up trace jobs on its CPUs (dvt_cpu_names) from the mapping
// emu/<use case name>.xml through the trace use-case helper. While trace runs, a change goes to
// a copy of the first CPU's jobs and is applied at the end, as in the host's dialog.
dvt_activity_name = "Trace Demo";
dvt_activity_priority = 20;
dvt_cpu_names = "Cortex_A8_0,Cortex_A8_1";
var Helper = Java.type("com.ti.dvt.analysis.suite.usecasehelpers.TraceUseCaseHelper");
var TraceInfo = Java.type("com.ti.dvt.analysis.suite.usecasehelpers.TraceInfo");
var ConfigProperty = Java.type("com.ti.dvt.analysis.suite.ConfigProperty");
var IDEAdapterManager = Java.type("com.ti.dvt.ideadapter.IDEAdapterManager");
var tuch = null;
var running = false;
var traceLevel = 0;

function cpus() {
	return dvt_cpu_names.split(",").map(function(name) { return IDEAdapterManager.getCurrentIDE().getCPUByName(name); });
}

function cpuArray() {
	return Java.to(cpus(), "com.ti.dvt.ideadapter.IDECPU[]");
}

// Finds and creates the jobs of each CPU; a restored use case already has them.
function enable() {
	if (tuch == null) {
		tuch = new Helper();
		tuch.setUCName(dvt_activity_name);
		tuch.setTraceMsgLevel(traceLevel);
		tuch.setUCType("Core");
		tuch.setCPUs(cpuArray());
		tuch.setCoreName(cpus()[0].toString());
		tuch.registerTrace();
		for each (var cpu in cpus()) {
			if (!tuch.findJobs("Core", cpu)) return print("no trace jobs for " + cpu + " " + tuch.getErrorMsg());
			if (!tuch.applyTraceJobs("Core", "Receiver", cpu, tuch.getReceiverJobs(cpu), tuch.getReceiverEnables(cpu))
					|| !tuch.applyTraceJobs("Core", "Trigger", cpu, tuch.getTriggerJobs(cpu), tuch.getTriggerEnables(cpu)))
				return print("jobs not created: " + tuch.getErrorMsg());
		}
	}
	print(jobs());
}

function jobs() {
	return cpus().map(function(cpu) {
		return cpu + ": receivers " + Java.from(tuch.getReceiverJobs(cpu)) + " " + Java.from(tuch.getReceiverEnables(cpu))
			+ ", triggers " + Java.from(tuch.getTriggerJobs(cpu)) + " " + Java.from(tuch.getTriggerEnables(cpu))
			+ ", receiver " + tuch.getReceiverType(cpu.toString());
	}).join("; ");
}

// dvt_trace: the level of the helper's messages (0 none, 1 calls, 2 default ... 6).
function trace() {
	traceLevel = parseInt(dvt_trace);
	if (tuch != null) tuch.setTraceMsgLevel(traceLevel);
}

// dvt_run: true starts trace (GEL functions first), false stops it.
function run() {
	var started = false;
	var result = cpus().map(function(cpu) {
		if (dvt_run == "true" && !running) {
			var failed = tuch.runGelFunctions(cpu);
			if (failed != "") return cpu + ": GEL function " + failed + " failed";
			var enabled = tuch.enableTrace(cpu);
			started = started || enabled;
			return cpu + ": " + enabled;
		}
		return cpu + ": " + tuch.jobsEnable(cpu, dvt_run == "true");
	});
	running = running || started;
	return result.join(", ") + " " + tuch.getErrorMsg();
}

function change(work) {
	var cpu = cpus()[0];
	if (running) tuch.createCopyOfJobs(cpu.toString());
	var result = work();
	if (result == null) return "cancelled";
	if (running && !tuch.commitJobsOnApply(cpu)) return "not applied: " + tuch.getErrorMsg();
	return result + " " + tuch.getErrorMsg();
}

// dvt_receiver: ETB or Pins.
function receiver() {
	return change(function() { tuch.setJobProperty("Receiver", dvt_receiver); return jobs(); });
}

// dvt_property: "ID" shows it, "ID=option" sets it, "ID=" unsets it, "ID=*" applies its defaults.
function property() {
	var p = dvt_property.split("=");
	if (!tuch.jobPropertyExists(p[0])) return "no property " + p[0];
	return change(function() {
		if (p[1] == "*") tuch.applyDefaults(p[0]);
		else if (p[1] == "") tuch.unsetJobProperty(p[0], null, null);
		else if (p[1] != null) tuch.setJobProperty(p[0], p[1]);
		return p[0] + " (" + tuch.getDescription(p[0]) + "): " + tuch.getJobProperty(p[0]) + ", options " + tuch.getOptions(p[0]);
	});
}

// Edits the first CPU's jobs in the property dialog; dvt_advanced "new" adds a trigger job first.
function advanced() {
	var core = cpus()[0].toString();
	return change(function() {
		var list = new java.util.ArrayList(tuch.getBkptList(core));
		if (dvt_advanced == "new") {
			var bkpt = tuch.getNewBkptJob();
			tuch.setTriggerName(bkpt, "Trigger " + list.size());
			list.add(new TraceInfo("", tuch.getTriggerName(bkpt), bkpt, TraceInfo.Type.Trace, true));
		}
		var dialog = new ConfigProperty("Advanced: trace jobs of " + core);
		dialog.setTraceInfos(list);
		dialog.execute();
		if (dialog.getFinished()) return null;
		if (!(running ? tuch.setJobs(core, list, "Running") : tuch.createJobs(core, list, "Initial"))) return "not changed";
		return "receiver changed " + tuch.hasReceiverChangedInAdvance() + ", triggers changed " + tuch.haveTriggersChangedInAdvance();
	});
}

function devices() {
	var cpu = cpus()[0];
	return "device 0x0B98102F " + tuch.isDeviceMatch(0x0B98102F, 0x0FFFFFFF) + ", 0x0B97102F " + tuch.isDeviceMatch(0x0B97102F, 0x0FFFFFFF)
		+ ", system nodes " + tuch.getSystemNodes(470, 37)[0] + ", connected " + tuch.isTargetConnected(cpu)
		+ ", system trace " + Java.from(tuch.connectSystemTrace(470, 37)) + ", CSETB " + Java.from(tuch.connectCSETB())
		+ ", EVEs " + tuch.connectEVEs() + ", cores " + Java.from(tuch.connectNodes(cpuArray(), [470], [9]))
		+ ", connected " + tuch.isTargetConnected(cpu) + ", simulator " + tuch.isSimulator(cpu) + ", folder " + tuch.getSubFolderForDevice();
}

// Whether the factory jobs changed since the save.
function factory() {
	var fresh = new Helper();
	fresh.setUCName(dvt_activity_name);
	fresh.findJobs("Core", cpus()[0]);
	return tuch.testForFactoryChange(fresh.getFactoryReciverJobsInfo(), fresh.getFactoryTriggerJobsInfo(), fresh.getFactoryGelToRunInfo())
		+ " " + tuch.getErrorMsg();
}

function save() {
	tuch.save(dvt_save_basedir);
}

function restore() {
	running = false;
	tuch.setTraceMsgLevel(traceLevel);
	if (!tuch.restore(dvt_save_basedir, cpuArray())) print("not restored: " + tuch.getErrorMsg());
	return true;
}

function disable() {
	for each (var cpu in cpus()) {
		if (running) tuch.jobsEnable(cpu, false);
		tuch.remove(cpu.toString());
	}
}
