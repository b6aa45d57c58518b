package com.ti.dvt.analysis.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's analysis plug-in: records each feature's data context and which
 * features were started, prints both and answers from that record.
 */
public class AnalysisPlugin {
    private static final AnalysisPlugin PLUGIN = new AnalysisPlugin();
    private final Map<AnalysisFeature, String> m_dataContexts = new HashMap<AnalysisFeature, String>();
    private final Map<AnalysisFeature, Boolean> m_started = new HashMap<AnalysisFeature, Boolean>();

    public static AnalysisPlugin getDefault() {
        return PLUGIN;
    }

    public void setDataContext(AnalysisFeature feature, String context) {
        m_dataContexts.put(feature, context);
        System.out.println("data context of " + feature.getName() + ": " + context);
    }

    public String getDataContext(AnalysisFeature feature) {
        return m_dataContexts.get(feature);
    }

    public void startAnalysisFeature(AnalysisFeature feature, Object monitor) {
        m_started.put(feature, Boolean.TRUE);
        System.out.println("started " + feature.getName());
    }

    public boolean isStarted(AnalysisFeature feature) {
        return m_started.containsKey(feature);
    }
}
