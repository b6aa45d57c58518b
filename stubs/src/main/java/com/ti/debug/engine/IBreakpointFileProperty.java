package com.ti.debug.engine;

/** Stand-in for the debugger's file breakpoint property (the helper only tells it by its type). */
public interface IBreakpointFileProperty extends IBreakpointProperty {
}
