package com.ti.debug.engine;

/** Stand-in for the debugger's integer breakpoint property. */
public interface IBreakpointIntegerProperty extends IBreakpointProperty {
    long getValue();

    void setValue(long value);

    /** The permitted values, or null when any value is allowed. */
    long[] getAllowedValues();
}
