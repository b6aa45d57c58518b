/*
 * Runs an interactive console over the session's activity tree. main registers the use-case and
 * example activity providers and waits for the use-case provider to finish initialising, then
 * hands each input line to command. Commands that name an activity find it with inSession, which
 * searches the tree below the first session activity. "panels" prints each root's configure and
 * status widgets and numbers their run buttons into m_buttons, and "press N" runs a button by that
 * number. "ant" runs a target of a real Ant project with the named use case bound as the reference
 * dvt.activity.
 */
package com.ti.dvt.analysis.example;

import com.ti.dvt.analysis.suite.Duration;
import com.ti.dvt.analysis.suite.ExampleActivityProvider;
import com.ti.dvt.analysis.suite.UseCaseActivityProvider;
import com.ti.dvt.analysis.tasks.Configaf;
import com.ti.dvt.analysis.tasks.Import;
import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.EmptyActivity;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.activities.controlxml.ControlFileActivity;
import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.types.ConfigWidget;
import com.ti.dvt.control.engine.types.ConfigWidgetRun;
import com.ti.dvt.control.engine.types.Configure;
import com.ti.dvt.ideadapter.IDEAdapterManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * The host's part on the console: registers the use-case provider (and the example provider)
 * with the activity manager, waits for its initialisation and then reads commands.
 */
public class Start {
    private static final String HELP = "commands: panels; press N; session; call USECASE | FUNCTION [| value]; save USECASE;"
            + " event CODE [data]; duration [USECASE]; ant FILE | USECASE | TARGET; quit";
    /**
     * Holds run buttons in the order show numbered them, so button N is entry N-1. It is cleared
     * and refilled only by "panels", so a press uses the most recent listing.
     */
    private final ArrayList<ConfigWidgetRun> m_buttons = new ArrayList<ConfigWidgetRun>();

    public static void main(String[] args) throws Exception {
        UseCaseActivityProvider provider = new UseCaseActivityProvider();
        ActivityManager.get().addActivityProvider(provider);
        ActivityManager.get().addActivityProvider(new ExampleActivityProvider());
        // Polls every 50 ms, so no command is read while the use-case provider still reports it is
        // initialising.
        while (provider.isInitializing()) {
            Thread.sleep(50);
        }
        System.out.println(HELP);
        Start start = new Start();
        String line;
        // Stops at end of input (null) or on the exact line "quit". An exception from one command
        // is printed, and the loop goes on.
        while ((line = ControlEngine.readAnswer("")) != null && !line.equals("quit")) {
            try {
                start.command(line);
            } catch (Exception e) {
                System.out.println("ERROR: " + e);
            }
        }
    }

    private void command(String line) throws Exception {
        // The limit of 2 keeps the rest of the line whole, inner blanks included. For example,
        // "call A | f | 1" gives "call" and "A | f | 1". A line starting with a blank gives an
        // empty first word, which falls to the help text.
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
        case "panels":
            m_buttons.clear();
            for (IActivity root : sessionRoot().getChildren()) {
                System.out.println("[" + root.getName() + "]");
                for (Configure configure : ((Activity) root).getConfigures()) {
                    show(configure, "  ");
                }
                for (Configure status : ((Activity) root).getStatuses()) {
                    show(status, "  ");
                }
            }
            break;
        case "press":
            // If nothing has been listed yet, press first runs "panels", which also prints the
            // panels.
            if (m_buttons.isEmpty()) {
                command("panels");
            }
            // Numbers are 1-based as printed, so "press 2" takes index 1. A number outside the
            // list throws, and main prints that as an ERROR line.
            ConfigWidgetRun button = m_buttons.get(Integer.parseInt(rest.trim()) - 1);
            if (button.getEnabled()) {
                button.run();
            } else {
                System.out.println("disabled: " + button.getText());
            }
            break;
        case "session":
            tree(sessionRoot(), "");
            break;
        case "call":
            call(rest);
            break;
        case "save":
            System.out.println("saved: " + inSession(rest).save());
            break;
        case "event":
            String[] event = rest.split("\\s+", 2);
            // CODE is parsed as a decimal int. The data is the rest of the line, or null when none
            // is given.
            IDEAdapterManager.getCurrentIDE().fireEvent(Integer.parseInt(event[0]), event.length > 1 ? event[1] : null);
            break;
        case "duration":
            IActivity parent = null;
            // With a use-case name, Duration goes below two new empty activities, "UIA" and then
            // "Analysis Features", under that use case. Without a name, parent stays null.
            if (!rest.isEmpty()) {
                parent = ActivityManager.get().addActivityToSession(new EmptyActivity("UIA"), inSession(rest));
                parent = ActivityManager.get().addActivityToSession(new EmptyActivity("Analysis Features"), parent);
            }
            ActivityManager.get().addActivityToSession(new Duration(), parent);
            break;
        case "ant":
            ant(rest);
            break;
        default:
            System.out.println(HELP);
        }
    }

    /** call USECASE | FUNCTION [| value]: the value goes to the script as dvt_FUNCTION. */
    private void call(String rest) {
        // Splits on '|' and drops the blanks around it. For example, "A | f | 5" gives ["A", "f",
        // "5"]. Parts after the third are ignored.
        String[] parts = rest.split("\\s*\\|\\s*");
        if (parts.length < 2) {
            System.out.println("call USECASE | FUNCTION [| value]");
            return;
        }
        // The named activity must be a ControlFileActivity; any other kind fails the cast, and
        // main reports the error.
        ControlFileActivity useCase = (ControlFileActivity) inSession(parts[0]);
        System.out.println("=> " + useCase.callMethod(parts[1], parts.length > 2 ? parts[2] : null));
    }

    /** Configures a real Ant project from the file with dvt.activity set, and runs the target. */
    private void ant(String rest) {
        // Expects FILE | USECASE | TARGET. With fewer parts, indexing parts[1] or parts[2] throws.
        String[] parts = rest.split("\\s*\\|\\s*");
        IActivity useCase = inSession(parts[1]);
        Project project = new Project();
        DefaultLogger logger = new DefaultLogger();
        logger.setOutputPrintStream(System.out);
        logger.setErrorPrintStream(System.out);
        logger.setMessageOutputLevel(Project.MSG_INFO);
        project.addBuildListener(logger);
        // init comes first, and the two task definitions and the dvt.activity reference are
        // registered before configureProject parses the file, so the build file can use them.
        project.init();
        project.addTaskDefinition("import", Import.class);
        project.addTaskDefinition("configaf", Configaf.class);
        project.addReference("dvt.activity", useCase);
        ProjectHelper.configureProject(project, new File(parts[0]));
        project.executeTarget(parts[2]);
        // After the target, every use-case property whose value is a Configaf is printed with its
        // label, options and value.
        for (Map.Entry<String, Object> property : ((Activity) useCase).getProperties()) {
            if (property.getValue() instanceof Configaf) {
                Configaf config = (Configaf) property.getValue();
                System.out.println(config.getLabel() + ": options " + config.getOptions() + ", value " + config.getValue(null));
            }
        }
    }

    /**
     * Recurses through the widget tree, adding two spaces of indent per level. A null widget
     * prints a separator line. Run buttons are numbered by the new size of m_buttons, so numbering
     * runs on across all roots and their configures and statuses within one listing.
     */
    private void show(ConfigWidget widget, String indent) {
        if (widget == null) {
            System.out.println(indent + "----");
        } else if (widget instanceof Configure) {
            if (widget.getText() != null) {
                System.out.println(indent + widget.getText() + ":");
            }
            for (ConfigWidget child : ((Configure) widget).getWidgets()) {
                show(child, indent + "  ");
            }
        } else if (widget instanceof ConfigWidgetRun) {
            m_buttons.add((ConfigWidgetRun) widget);
            System.out.println(indent + m_buttons.size() + ") " + widget.getText() + (widget.getEnabled() ? "" : " (disabled)"));
        } else {
            System.out.println(indent + widget.getText());
        }
    }

    private static IActivity sessionRoot() {
        // The session root is the first element of the session activities; every lookup and the
        // "session" tree start here.
        return ActivityManager.get().getSessionActivities().first();
    }

    private static void tree(IActivity activity, String indent) {
        System.out.println(indent + activity.getName());
        for (IActivity child : activity.getChildren()) {
            tree(child, indent + "  ");
        }
    }

    /** The session's activity of that name. */
    private static IActivity inSession(String name) {
        // The name is trimmed before the search. An unknown name throws IllegalArgumentException
        // rather than returning null.
        IActivity found = find(sessionRoot(), name.trim());
        if (found == null) {
            throw new IllegalArgumentException("not in the session: " + name);
        }
        return found;
    }

    /**
     * Searches depth-first in pre-order, testing the node before its children, so the root itself
     * can match. With duplicate names, the first one met in that order wins.
     */
    private static IActivity find(IActivity activity, String name) {
        if (name.equals(activity.getName())) {
            return activity;
        }
        for (IActivity child : activity.getChildren()) {
            IActivity found = find(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
