package com.ti.dvt.control.engine.types;

/** Stand-in for the host's status panel of an activity: a group of widgets. */
public class Status extends Configure {
}
