package com.ti.dvt.analysis.framework;

/** Stand-in for the host's analysis session: a named session that activities join. */
public class AnalysisSession {
    private final String m_name;

    public AnalysisSession(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }
}
