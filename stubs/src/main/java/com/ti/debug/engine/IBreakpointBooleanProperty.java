package com.ti.debug.engine;

/** Stand-in for the debugger's boolean breakpoint property. */
public interface IBreakpointBooleanProperty extends IBreakpointProperty {
    boolean getValue();

    void setValue(boolean value);
}
