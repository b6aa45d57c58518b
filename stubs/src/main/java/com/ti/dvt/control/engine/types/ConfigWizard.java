package com.ti.dvt.control.engine.types;

import com.ti.dvt.control.engine.core.ControlEngine;

import java.util.ArrayList;

/**
 * Stand-in for the host's wizard dialog, on the console: it prints its title, pages and widgets
 * and reads one answer for each combo from standard input. An empty line or the end of input
 * cancels, and getFinished() then stays false.
 */
public class ConfigWizard {
    private final String m_title;
    private final ArrayList<ConfigWizardPage> m_pages = new ArrayList<ConfigWizardPage>();
    private String m_applyText = "Finish";
    private boolean m_finished = false;

    public ConfigWizard(String title) {
        m_title = title;
    }

    public void addPage(ConfigWizardPage page) {
        m_pages.add(page);
    }

    public void setApplyText(String applyText) {
        m_applyText = applyText;
    }

    public boolean getFinished() {
        return m_finished;
    }

    public void execute() throws Exception {
        m_finished = false;
        System.out.println("== " + m_title + " ==");
        for (ConfigWizardPage page : m_pages) {
            System.out.println("-- " + page.getText());
            for (ConfigWidget widget : page.getWidgets()) {
                if (!(widget instanceof ConfigCombo)) {
                    System.out.println(widget.getText());
                    continue;
                }
                ConfigCombo combo = (ConfigCombo) widget;
                for (int i = 0; i < combo.getItems().size(); i++) {
                    System.out.println("  " + (i + 1) + ") " + combo.getItems().get(i).getText());
                }
                String answer;
                do {
                    answer = ControlEngine.readAnswer("answer (" + m_applyText + " with a value, empty cancels)");
                    if (answer == null || answer.isEmpty()) {
                        System.out.println("cancelled");
                        return;
                    }
                } while (!combo.answer(answer));
            }
        }
        m_finished = true;
    }
}
