package com.ti.dvt.ccstudioideadapter;

import com.ti.debug.engine.BreakpointManager;
import com.ti.debug.engine.IBreakpointLocationProperty;
import com.ti.debug.engine.IBreakpointManager;
import com.ti.dvt.ideadapter.IDECPU;

/** Stand-in for the IDE's adapter of one CPU: its debug task with the CPU's breakpoint manager. */
public class CCStudioIDECPUAdapter {
    private final DspTask m_task;

    public CCStudioIDECPUAdapter(IDECPU cpu) {
        m_task = new DspTask(new BreakpointManager(cpu.toString()));
    }

    public DspTask getDspTask() {
        return m_task;
    }

    /** Sets a location property from its text: an address, "file.c:line" or a symbol. */
    public void setBpLocationProperty(IBreakpointLocationProperty property, String value) {
        property.setValue(new IBreakpointLocationProperty.Location(value));
    }

    /** Stand-in for the CPU's debug session task. */
    public static class DspTask {
        private final IBreakpointManager m_manager;

        DspTask(IBreakpointManager manager) {
            m_manager = manager;
        }

        public IBreakpointManager getBreakpointManager() {
            return m_manager;
        }
    }
}
