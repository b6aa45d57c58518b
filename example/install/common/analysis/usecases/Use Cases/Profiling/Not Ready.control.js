// A use case that is shown but cannot be started yet.
dvt_activity_priority = 20;
dvt_activity_disabled = true;
dvt_activity_comment = "needs a connected target";
