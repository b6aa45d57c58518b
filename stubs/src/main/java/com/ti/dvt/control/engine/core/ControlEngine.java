package com.ti.dvt.control.engine.core;

import com.ti.dvt.control.engine.types.ConfigWidgetRun;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Stand-in for the host's control engine, on the console: errors are printed, and a dialog is
 * named by the widget class it shows. All console answers come from one reader of standard
 * input (made anew when System.in is replaced), which the start shares.
 */
public class ControlEngine {
    private static final ControlEngine ENGINE = new ControlEngine();
    private static BufferedReader s_console;
    private static InputStream s_in;

    public static ControlEngine get() {
        return ENGINE;
    }

    public static void handleException(String message, Throwable e) {
        System.out.println("ERROR: " + message);
    }

    public static void handleError(String message) {
        System.out.println("ERROR: " + message);
    }

    public Object getConfigDialog(String widgetClassName) {
        return widgetClassName;
    }

    /**
     * Shows the widget in its dialog. A widget that runs work (a busy progress) runs it and
     * closes; true when the dialog closed normally.
     */
    public static boolean execute(Object dialog, Object widget) throws Exception {
        System.out.println("[" + dialog + "] " + ((com.ti.dvt.control.engine.types.ConfigWidget) widget).getText());
        if (widget instanceof ConfigWidgetRun) {
            ((ConfigWidgetRun) widget).run();
        }
        return true;
    }

    /** Prints the prompt and reads one line of standard input; null at its end. */
    public static synchronized String readAnswer(String prompt) throws IOException {
        if (s_console == null || s_in != System.in) {
            s_in = System.in;
            s_console = new BufferedReader(new InputStreamReader(s_in));
        }
        System.out.print(prompt + "> ");
        System.out.flush();
        String line = s_console.readLine();
        return line == null ? null : line.trim();
    }
}
