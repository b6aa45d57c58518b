package com.ti.dvt.control.engine.core;

import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.IBreakpointBooleanProperty;
import com.ti.debug.engine.IBreakpointIntegerProperty;
import com.ti.debug.engine.IBreakpointLocationProperty;
import com.ti.debug.engine.IBreakpointProperties;
import com.ti.debug.engine.IBreakpointProperty;
import com.ti.debug.engine.IBreakpointStringProperty;
import com.ti.dvt.control.engine.types.ConfigWidgetRun;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
     * closes; true when the dialog closed normally. The property dialog lists the widget's trace
     * jobs (getTraceInfos) with their properties and takes "N:Path=value" edits of job N until an
     * empty line; the end of input cancels it (false).
     */
    public static boolean execute(Object dialog, Object widget) throws Exception {
        System.out.println("[" + dialog + "] " + ((com.ti.dvt.control.engine.types.ConfigWidget) widget).getText());
        if (widget instanceof ConfigWidgetRun) {
            ((ConfigWidgetRun) widget).run();
        }
        if (!String.valueOf(dialog).endsWith(".ConfigProperty")) {
            return true;
        }
        List<?> jobs = (List<?>) widget.getClass().getMethod("getTraceInfos").invoke(widget);
        for (int i = 0; i < jobs.size(); i++) {
            Object job = jobs.get(i);
            IBreakpoint bkpt = (IBreakpoint) job.getClass().getMethod("getIBreakpoint").invoke(job);
            System.out.println((i + 1) + ") " + job.getClass().getMethod("getName").invoke(job) + "\n   "
                    + bkpt.getSerializationData().trim().replace("\n", "\n   "));
        }
        String edit;
        while ((edit = readAnswer("N:Path=value")) != null && !edit.isEmpty()) {
            Matcher m = Pattern.compile("(\\d+):([^=]+)=(.*)").matcher(edit);
            try {
                Object job = jobs.get(m.matches() ? Integer.parseInt(m.group(1)) - 1 : -1);
                IBreakpoint bkpt = (IBreakpoint) job.getClass().getMethod("getIBreakpoint").invoke(job);
                IBreakpointProperties props = bkpt.getProperties();
                IBreakpointProperties level = props;
                IBreakpointProperty prop = null;
                for (String name : m.group(2).trim().split("\\.")) {
                    prop = null;
                    for (int i = 0; level != null && i < level.getCount(); i++) {
                        prop = level.getItem(i).getName().equals(name) ? level.getItem(i) : prop;
                    }
                    level = prop == null ? null : prop.getSubProperties();
                }
                String value = m.group(3).trim();
                if (prop instanceof IBreakpointBooleanProperty) ((IBreakpointBooleanProperty) prop).setValue(Boolean.parseBoolean(value));
                else if (prop instanceof IBreakpointIntegerProperty) ((IBreakpointIntegerProperty) prop).setValue(Long.decode(value));
                else if (prop instanceof IBreakpointStringProperty) ((IBreakpointStringProperty) prop).setValue(value);
                else if (prop instanceof IBreakpointLocationProperty) ((IBreakpointLocationProperty) prop).setValue(new IBreakpointLocationProperty.Location(value));
                else {
                    System.out.println("no property " + m.group(2));
                    continue;
                }
                bkpt.setProperties(props);
                job.getClass().getMethod("setChanged", boolean.class).invoke(job, true);
            } catch (Exception e) {
                System.out.println("ERROR: not applied: " + edit + " (" + e + ")");
            }
        }
        return edit != null;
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
