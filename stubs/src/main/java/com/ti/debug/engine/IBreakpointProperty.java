package com.ti.debug.engine;

/** Stand-in for the debugger's breakpoint property: a named node of a breakpoint's property tree. */
public interface IBreakpointProperty {
    String getName();

    IBreakpointProperties getSubProperties();

    boolean editable();
}
