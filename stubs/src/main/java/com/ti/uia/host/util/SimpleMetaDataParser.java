package com.ti.uia.host.util;

import com.ti.uia.host.core.EndpointMetaModel;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * Stand-in for the UIA host's metadata parser. A program's UIA metadata lies beside its image as
 * IMAGE.meta, a properties file; its lines LoggingSetup.NAME=value (NAME_Caption for the text)
 * are the LoggingSetup section, the instrumentation found in the program.
 */
public class SimpleMetaDataParser {
    private static final String LOGGING_SETUP = "LoggingSetup.";
    private String m_uiaFileName;

    /** "UIA" maps to the metadata file of the image, when there is one. */
    public static Properties getMetaFiles(String imageName) {
        Properties files = new Properties();
        File metadata = new File(imageName + ".meta");
        if (metadata.isFile()) {
            files.setProperty("UIA", metadata.getPath());
        }
        return files;
    }

    /** Only the UIA file is read here; the RTA file name is not used. */
    public void setFileName(String rtaFileName, String uiaFileName) {
        m_uiaFileName = uiaFileName;
    }

    public void parse(EndpointMetaModel model) {
        Properties metadata = new Properties();
        try (Reader reader = new FileReader(m_uiaFileName)) {
            metadata.load(reader);
        } catch (IOException e) {
            System.out.println("Cannot read metadata " + m_uiaFileName + ": " + e.getMessage());
            return;
        }
        EndpointMetaModel.LoggingSetupConfig config = null;
        for (String key : metadata.stringPropertyNames()) {
            if (key.startsWith(LOGGING_SETUP)) {
                if (config == null) {
                    config = new EndpointMetaModel.LoggingSetupConfig();
                }
                config.systemAnalyzerEventSources.setProperty(key.substring(LOGGING_SETUP.length()), metadata.getProperty(key));
            }
        }
        model.setLoggingSetupConfig(config);
    }
}
