package com.ti.dvt.analysis.traceviewer.activity;

import com.ti.dvt.control.engine.activities.DataProviderActivity;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.xds560trace.JTraceException;

/**
 * Stand-in for the host's trace viewer data provider. The device match is computed from the
 * device ids of the board's CPUs; the channel server counts as connected once a CPU is.
 */
public class TraceViewerActivity extends DataProviderActivity {
    private boolean m_openAction = true;
    private static boolean s_progressMonitor = false;

    public void disableOpenAction() {
        m_openAction = false;
    }

    public static boolean deviceMatchAvailable() {
        for (IDECPU cpu : IDEAdapterManager.getCurrentIDE().getCPUList()) {
            if (!cpu.getDeviceId().isEmpty()) return true;
        }
        return false;
    }

    /** True when a board CPU's device id equals id in the bits of mask. */
    public static boolean isDeviceMatch2(int id, int mask) throws JTraceException {
        if (!deviceMatchAvailable()) throw new JTraceException("no device id on the board");
        for (IDECPU cpu : IDEAdapterManager.getCurrentIDE().getCPUList()) {
            if (!cpu.getDeviceId().isEmpty() && ((Long.decode(cpu.getDeviceId()).intValue() ^ id) & mask) == 0) return true;
        }
        return false;
    }

    public static boolean isChannelServerConnected() {
        for (IDECPU cpu : IDEAdapterManager.getCurrentIDE().getCPUList()) {
            if (cpu.isTargetConnected()) return true;
        }
        return false;
    }

    public static synchronized void preStartTraceProgressMonitor() {
        s_progressMonitor = true;
    }

    public static synchronized void stopTraceProgressMonitor() {
        if (s_progressMonitor) System.out.println("Trace progress monitor stopped");
        s_progressMonitor = false;
    }
}
