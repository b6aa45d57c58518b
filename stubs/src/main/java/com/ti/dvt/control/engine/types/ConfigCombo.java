package com.ti.dvt.control.engine.types;

import java.util.ArrayList;

/**
 * Stand-in for the host's combo box. The console wizard answers it with an item's number or
 * text; an editable combo also takes any other text.
 */
public class ConfigCombo extends ConfigWidget {
    private final ArrayList<ConfigComboItem> m_items = new ArrayList<ConfigComboItem>();
    private boolean m_edit = false;
    private int m_selection = -1;

    public ConfigCombo() {
    }

    public ConfigCombo(String text) {
        super(text);
    }

    public void add(ConfigComboItem item) {
        m_items.add(item);
    }

    public void setEdit(boolean edit) {
        m_edit = edit;
    }

    public int getSelection() {
        return m_selection;
    }

    /** Takes a console answer; false when it names no item of a combo that is not editable. */
    boolean answer(String answer) {
        for (int i = 0; i < m_items.size(); i++) {
            if (answer.equals(String.valueOf(i + 1)) || answer.equals(m_items.get(i).getText())) {
                m_selection = i;
                setText(m_items.get(i).getText());
                return true;
            }
        }
        if (!m_edit) {
            return false;
        }
        m_selection = -1;
        setText(answer);
        return true;
    }

    ArrayList<ConfigComboItem> getItems() {
        return m_items;
    }

    public static class ConfigComboItem {
        private final String m_text;

        public ConfigComboItem(String text) {
            m_text = text;
        }

        public String getText() {
            return m_text;
        }
    }
}
