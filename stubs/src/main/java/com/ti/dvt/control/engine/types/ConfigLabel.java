package com.ti.dvt.control.engine.types;

/** Stand-in for the host's text label. */
public class ConfigLabel extends ConfigWidget {
    public ConfigLabel(String text) {
        super(text);
    }
}
