// A plain use case: no helper, just the lifecycle steps and the IDE events.
dvt_activity_priority = 10;
var enabled = 0;

function enable() {
	enabled++;
	print("Plain Demo: enabled " + enabled + " time(s)");
}

function disable() {
	print("Plain Demo: disabled");
}

function onIDEEvent_CONNECTED() {
	print("Plain Demo: target connected");
}

function onIDEEvent_CPU_REMOVED() {
	print("Plain Demo: CPU removed");
}

function greet() {
	return "hello " + dvt_greet;
}
