package com.ti.uia.host.core;

import java.util.Properties;

/**
 * Stand-in for the UIA host's model of an endpoint's metadata. It holds what the metadata parser
 * found of the LoggingSetup configuration: the System Analyzer event sources and their captions.
 */
public class EndpointMetaModel {
    private LoggingSetupConfig m_loggingSetupConfig;

    /** null when the metadata has no LoggingSetup section (metadata of an older UIA). */
    public LoggingSetupConfig getLoggingSetupConfig() {
        return m_loggingSetupConfig;
    }

    public void setLoggingSetupConfig(LoggingSetupConfig loggingSetupConfig) {
        m_loggingSetupConfig = loggingSetupConfig;
    }

    public static class LoggingSetupConfig {
        /** Event source name to "true"/"false", and NAME_Caption to the text that tells how to enable it. */
        public final Properties systemAnalyzerEventSources = new Properties();
    }
}
