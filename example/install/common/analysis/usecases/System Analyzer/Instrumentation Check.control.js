// System Analyzer use case: checks the instrumentation that two features need in the programs of
// a UIA session configuration (install.dir/uia/), reports data loss, and saves/restores its helper.
var Helper = Java.type("com.ti.dvt.analysis.suite.usecasehelpers.SystemAnalyzerUseCaseHelper");
var Config = Java.type("com.ti.uia.host.core.Session$Config");
var Install = Java.type("com.ti.dvt.util.install.Install");
var features = "Execution Graph:true,CPU Load:false";
var loadTip = "CPU Load needs RTOS load analysis in LoggingSetup.";
var uia = {};
var helper = null;

// A restored use case keeps the helper that restore() brought back.
function enable() {
	if (helper == null) {
		helper = new Helper();
		helper.setUCName("Instrumentation Check");
		helper.addToUsecaseDB(features);
		helper.addUsecaseTip(1, loadTip);
		helper.enable();
	}
	var result = configure("session.cfg");
	print("Instrumentation Check: " + result);
	return result;
}

// dvt_config: a configuration file in uia/.
function config() {
	return configure(dvt_config);
}

function configure(name) {
	var file = Install.getBaseDirectory() + "uia/" + name;
	var cfg = new Config(file);
	if (!helper.isValidUIACfg(cfg)) {
		return "no endpoints in " + file;
	}
	helper.setUIACfg(cfg);
	return "status " + helper.getInstrumentationStatus() + ", same as saved: " + helper.saveConfigEqualsCurrentConfig();
}

// dvt_status: an enabled feature, or nothing for the status across the enabled features.
function status() {
	return dvt_status ? helper.getInstrumentationStatus(dvt_status) : helper.getInstrumentationStatus();
}

function feedback() {
	return helper.getFeatureFeedback(dvt_feedback);
}

function tip() {
	return helper.getTip(dvt_tip);
}

// dvt_select: "feature,on|off,core filter", e.g. "CPU Load,on,ALL".
function select() {
	var s = dvt_select.split(",");
	helper.setConfigSelection(s[0], s[1] == "on", s[2]);
	return s[1] == "on" ? helper.getInstrumentationStatus(s[0]) : helper.getInstrumentationStatus();
}

// dvt_dataloss: "received,lost" records that the UIA data provider got.
function dataloss() {
	if (!uia.activity) {
		uia.activity = new (Java.type("com.ti.dvt.uia.activities.UIAActivity"))();
		helper.setActivityProvider(uia.activity);
	}
	var n = dvt_dataloss.split(",");
	uia.activity.addRecords(Number(n[0]), Number(n[1]));
	return helper.getDataLossInfo() + "; absolute " + helper.getAbsoluteDataLoss();
}

// dvt_project: a build artifact, relative to the install directory.
function project() {
	var properties = new (Java.type("com.ti.dvt.analysis.suite.usecasehelpers.prototyping.ProjectPropertiesHelper"))();
	var owner = properties.getProjectFromBuildArtifact(Install.getBaseDirectory() + dvt_project);
	if (owner == "") {
		return "no project builds " + dvt_project;
	}
	var name = owner.split("/")[1];
	var flags = properties.readProjectProperties(name);
	return name + ": --entry_hook " + properties.readProjectProperty(name, "--entry_hook")
		+ ", flags " + (flags == null ? "none" : Java.from(flags).join(" "));
}

function save() {
	return helper.save(dvt_save_basedir);
}

function restore() {
	helper.restore(dvt_save_basedir);
	helper.addUsecaseTip(1, loadTip);
	print("Instrumentation Check: restored " + helper.getName() + ", data loss " + helper.getAbsoluteDataLoss());
	return true;
}
