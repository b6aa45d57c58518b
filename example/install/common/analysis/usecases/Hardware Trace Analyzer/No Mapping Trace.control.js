// The trace use case of Trace Demo under a name that emu/ has no mapping for: enable() reports
// that it finds no trace jobs.
load(Java.type("com.ti.dvt.util.install.Install").getBaseDirectory()
	+ "common/analysis/usecases/Hardware Trace Analyzer/Trace Demo.control.js");
dvt_activity_name = "No Mapping Trace";
