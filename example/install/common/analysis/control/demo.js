// Imported by demo.xml: its values go onto the use case, its functions become targets.
var level = "high";

function report() {
	var view = dvt_activity.getProperty("dvt.config.view");
	print("report: options " + view.getOptions() + ", value " + view.getValue(null));
	return "reported";
}

function choose() {
	dvt_activity.getProperty("dvt.config.view").setValue("Detail");
}
