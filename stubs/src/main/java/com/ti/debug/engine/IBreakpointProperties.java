package com.ti.debug.engine;

/** Stand-in for the debugger's list of breakpoint properties (one level of the tree). */
public interface IBreakpointProperties {
    int getCount();

    IBreakpointProperty getItem(int index);
}
