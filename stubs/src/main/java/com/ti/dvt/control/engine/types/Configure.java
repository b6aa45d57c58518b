package com.ti.dvt.control.engine.types;

import java.util.ArrayList;

/** Stand-in for the host's widget group (a tab or section); a null widget is a separator. */
public class Configure extends ConfigWidget {
    private final ArrayList<ConfigWidget> m_widgets = new ArrayList<ConfigWidget>();

    public Configure() {
    }

    public Configure(String text) {
        super(text);
    }

    public void addWidget(ConfigWidget widget) {
        m_widgets.add(widget);
    }

    public ArrayList<ConfigWidget> getWidgets() {
        return m_widgets;
    }
}
