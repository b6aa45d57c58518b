package com.ti.dvt.analysis.framework;

import com.ti.dvt.datamodel.core.IDataProcessor;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's running analysis feature: a name and its data processors, each made on
 * first request and kept.
 */
public class AnalysisFeature {
    private final String m_name;
    private final Map<String, IDataProcessor> m_dataProcessors = new HashMap<String, IDataProcessor>();

    public AnalysisFeature(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public IDataProcessor getDataProcessor(final String name) {
        return m_dataProcessors.computeIfAbsent(name, n -> new IDataProcessor() {
            private final Map<String, String> m_properties = new HashMap<String, String>();

            public String getName() {
                return n;
            }

            public Map<String, String> getProperties() {
                return m_properties;
            }
        });
    }
}
