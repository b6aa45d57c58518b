package com.ti.dvt.control.engine.types;

/** Stand-in for a page of the host's wizard: a titled group of widgets. */
public class ConfigWizardPage extends Configure {
    private int m_numColumns = 1;

    public ConfigWizardPage(String title) {
        super(title);
    }

    public void setNumColumns(int numColumns) {
        m_numColumns = numColumns;
    }
}
