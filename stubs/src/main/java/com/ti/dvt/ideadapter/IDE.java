package com.ti.dvt.ideadapter;

import java.util.ArrayList;

/**
 * Stand-in for the host IDE as the analysis suite sees it: the CPUs of the current board and the
 * listeners of IDE events (0 connected, 1 disconnected, 2 board changed, 5 CPU changed,
 * 6 CPU added, 7 CPU removed).
 */
public class IDE {
    private final ArrayList<IDECPU> m_cpus;
    private final ArrayList<IIDEEventListener> m_listeners = new ArrayList<IIDEEventListener>();

    public interface IIDEEventListener {
        void onIDEEvent(int event, String data);
    }

    IDE(ArrayList<IDECPU> cpus) {
        m_cpus = cpus;
    }

    public synchronized void addEventListener(IIDEEventListener listener) {
        m_listeners.add(listener);
    }

    /** Calls every listener, as the IDE does when the event happens. */
    public void fireEvent(int event, String data) {
        for (IIDEEventListener listener : new ArrayList<IIDEEventListener>(m_listeners)) {
            listener.onIDEEvent(event, data);
        }
    }

    public IDECPU[] getCPUList() {
        return m_cpus.toArray(new IDECPU[0]);
    }

    /** The CPU of that name, or null. */
    public IDECPU getCPUByName(String name) {
        for (IDECPU cpu : m_cpus) {
            if (cpu.toString().equals(name)) {
                return cpu;
            }
        }
        return null;
    }
}
