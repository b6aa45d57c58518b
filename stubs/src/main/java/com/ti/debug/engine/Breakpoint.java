package com.ti.debug.engine;

/** Stand-in for a debugger breakpoint of one CPU's manager: an id and a property tree. */
class Breakpoint implements IBreakpoint {
    private final BreakpointManager m_manager;
    private final int m_id;
    private BreakpointProperty m_properties;
    private boolean m_system = false;

    Breakpoint(BreakpointManager manager, int id, BreakpointProperty properties) {
        m_manager = manager;
        m_id = id;
        m_properties = properties;
    }

    public int getIdentifier() { return m_id; }
    public IBreakpointProperties getProperties() { return m_properties.copy(); }
    public void setProperties(IBreakpointProperties properties) { m_properties = ((BreakpointProperty) properties).copy(); }
    public IBreakpoint getClone() { return m_manager.newBreakpoint(m_properties.copy()); }
    public boolean isAdded() { return m_manager.isAdded(this); }
    public boolean isEnabled() { return m_manager.isEnabled(this); }
    public void setSystem(boolean system) { m_system = system; }

    public String getSerializationData() {
        StringBuilder out = new StringBuilder();
        m_properties.serialize("", out);
        return out.toString();
    }

    public String toString() {
        return (m_system ? "system breakpoint " : "breakpoint ") + m_id;
    }
}
