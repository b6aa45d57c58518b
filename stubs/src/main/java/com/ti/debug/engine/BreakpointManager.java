package com.ti.debug.engine;

import java.util.ArrayList;
import java.util.HashSet;

/** Stand-in for the breakpoint manager of one CPU: it creates, adds, enables and removes breakpoints. */
public class BreakpointManager implements IBreakpointManager {
    private final String m_cpuName;
    private final ArrayList<Breakpoint> m_added = new ArrayList<Breakpoint>();
    private final HashSet<Breakpoint> m_enabled = new HashSet<Breakpoint>();
    private int m_nextId = 1;

    public BreakpointManager(String cpuName) {
        m_cpuName = cpuName;
    }

    public IBreakpoint createBreakpointFromString(String text) throws BreakpointException {
        return newBreakpoint(BreakpointProperty.parse(text));
    }

    synchronized Breakpoint newBreakpoint(BreakpointProperty properties) {
        return new Breakpoint(this, m_nextId++, properties);
    }

    public synchronized void add(IBreakpoint bkpt) throws BreakpointException {
        if (!(bkpt instanceof Breakpoint) || m_added.contains(bkpt)) {
            throw new BreakpointException(m_cpuName + ": cannot add " + bkpt);
        }
        m_added.add((Breakpoint) bkpt);
    }

    public synchronized void remove(IBreakpoint bkpt) throws BreakpointException {
        expectAdded(bkpt);
        m_enabled.remove(bkpt);
        m_added.remove(bkpt);
    }

    public synchronized void enable(IBreakpoint bkpt) throws BreakpointException {
        expectAdded(bkpt);
        m_enabled.add((Breakpoint) bkpt);
    }

    public synchronized void disable(IBreakpoint bkpt) throws BreakpointException {
        expectAdded(bkpt);
        m_enabled.remove(bkpt);
    }

    private void expectAdded(IBreakpoint bkpt) throws BreakpointExpectedException {
        if (!m_added.contains(bkpt)) {
            throw new BreakpointExpectedException(m_cpuName + ": " + bkpt + " is not added");
        }
    }

    synchronized boolean isAdded(Breakpoint bkpt) {
        return m_added.contains(bkpt);
    }

    synchronized boolean isEnabled(Breakpoint bkpt) {
        return m_enabled.contains(bkpt);
    }

}
