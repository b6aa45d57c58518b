package com.ti.uia.host.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UIA host's session. Only its configuration is used: the endpoints (cores) and
 * the program each one runs, read from a plain file with one endpoint a line, CORE=image ('#'
 * starts a comment); an image path that is not absolute is taken from the file's folder.
 */
public class Session {

    public static class Config {
        private final ArrayList<Endpoint> m_endpoints = new ArrayList<Endpoint>();

        public Config(String fileName) throws IOException {
            File file = new File(fileName);
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                for (int number = 1; (line = reader.readLine()) != null; number++) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    int equals = line.indexOf('=');
                    if (equals < 1) {
                        throw new IOException(fileName + ":" + number + ": expected CORE=image");
                    }
                    File image = new File(line.substring(equals + 1).trim());
                    if (!image.isAbsolute()) {
                        image = new File(file.getAbsoluteFile().getParentFile(), image.getPath());
                    }
                    m_endpoints.add(new Endpoint(line.substring(0, equals).trim(), image.toPath().normalize().toString()));
                }
            }
        }

        /** In file order. */
        public List<Endpoint> getEndpoints() {
            return m_endpoints;
        }

        public static class Endpoint {
            private final String m_name;
            private final String m_outFile;

            Endpoint(String name, String outFile) {
                m_name = name;
                m_outFile = outFile;
            }

            public String getName() {
                return m_name;
            }

            /** The program (image) that the endpoint runs. */
            public String getOutFile() {
                return m_outFile;
            }
        }
    }
}
