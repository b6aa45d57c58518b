package com.ti.debug.engine;

import java.io.File;

/** Stand-in for the debugger's file breakpoint property. */
public interface IBreakpointFileProperty extends IBreakpointProperty {
    File getValue();
}
