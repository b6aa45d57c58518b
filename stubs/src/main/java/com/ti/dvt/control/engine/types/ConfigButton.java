package com.ti.dvt.control.engine.types;

/** Stand-in for the host's push button; the console start presses it by number. */
public class ConfigButton extends ConfigWidgetRun {
    private String m_icon;

    public ConfigButton() {
    }

    public ConfigButton(String text, String icon) {
        super(text);
        m_icon = icon;
    }

    public void setIcon(String icon) {
        m_icon = icon;
    }
}
