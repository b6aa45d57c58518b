package com.ti.debug.engine;

/** Stand-in for a debugger breakpoint (a trace job): an id and a property tree. */
public interface IBreakpoint {
    int getIdentifier();

    /** A copy of the property tree; changes take effect through setProperties. */
    IBreakpointProperties getProperties();

    void setProperties(IBreakpointProperties properties);

    /** The job file text that recreates this breakpoint. */
    String getSerializationData() throws IBreakpointManager.BreakpointException;

    /** A copy with a new id, not added to any manager. */
    IBreakpoint getClone();

    boolean isAdded();

    boolean isEnabled();

    /** A system breakpoint is hidden from the user's breakpoint view. */
    void setSystem(boolean system);
}
