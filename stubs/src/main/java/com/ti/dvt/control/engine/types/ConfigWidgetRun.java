package com.ti.dvt.control.engine.types;

import java.util.ArrayList;

/** Stand-in for the host's widget that runs its IRuns when it is used. */
public class ConfigWidgetRun extends ConfigWidget implements IRun {
    private final ArrayList<IRun> m_runs = new ArrayList<IRun>();

    public ConfigWidgetRun() {
    }

    public ConfigWidgetRun(String text) {
        super(text);
    }

    public void addRun(IRun run) {
        m_runs.add(run);
    }

    public void run() {
        for (IRun run : new ArrayList<IRun>(m_runs)) {
            run.run();
        }
    }
}
