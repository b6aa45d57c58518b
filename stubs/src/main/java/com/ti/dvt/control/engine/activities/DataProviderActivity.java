package com.ti.dvt.control.engine.activities;

/** Stand-in for the host's data provider activity (a source of trace or log data). */
public class DataProviderActivity extends Activity {
}
