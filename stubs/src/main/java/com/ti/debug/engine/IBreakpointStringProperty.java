package com.ti.debug.engine;

/** Stand-in for the debugger's string breakpoint property. */
public interface IBreakpointStringProperty extends IBreakpointProperty {
    String getValue();

    void setValue(String value);

    /** The permitted values, or null when any value is allowed. */
    String[] getAllowedValues();
}
