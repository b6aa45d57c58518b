package com.ti.dvt.control.engine.types;

/** Stand-in for the host's dialog widget: a text and an enabled state, shown on the console. */
public class ConfigWidget {
    private String m_text;
    private boolean m_enabled = true;

    public ConfigWidget() {
    }

    public ConfigWidget(String text) {
        m_text = text;
    }

    public String getText() {
        return m_text;
    }

    public void setText(String text) {
        m_text = text;
    }

    public boolean getEnabled() {
        return m_enabled;
    }

    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
    }
}
