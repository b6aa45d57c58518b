package com.ti.debug.engine;

/** Stand-in for the debugger's breakpoint manager of one CPU. */
public interface IBreakpointManager {
    /** Parses a trace job file (see BreakpointProperty for its lines). */
    IBreakpoint createBreakpointFromString(String text) throws BreakpointException;

    void add(IBreakpoint bkpt) throws BreakpointException;

    void remove(IBreakpoint bkpt) throws BreakpointException;

    void enable(IBreakpoint bkpt) throws BreakpointException;

    void disable(IBreakpoint bkpt) throws BreakpointException;

    class BreakpointException extends Exception {
        private static final long serialVersionUID = 1L;

        public BreakpointException(String message) {
            super(message);
        }
    }

    /** The breakpoint is not in the state the request expects (e.g. enable before add). */
    class BreakpointExpectedException extends BreakpointException {
        private static final long serialVersionUID = 1L;

        public BreakpointExpectedException(String message) {
            super(message);
        }
    }
}
