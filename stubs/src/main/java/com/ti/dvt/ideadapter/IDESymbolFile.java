package com.ti.dvt.ideadapter;

/** Stand-in for a program (symbol file) loaded on a CPU. */
public class IDESymbolFile {
    private final String m_fileName;

    public IDESymbolFile(String fileName) {
        m_fileName = fileName;
    }

    public String getFileName() {
        return m_fileName;
    }
}
