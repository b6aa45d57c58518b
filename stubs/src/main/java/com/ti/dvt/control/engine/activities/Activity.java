package com.ti.dvt.control.engine.activities;

import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.control.engine.clone.CloneUtilities;
import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.types.Configure;
import com.ti.dvt.control.engine.types.IAction;
import com.ti.dvt.control.engine.types.IRun;
import com.ti.dvt.control.engine.types.Status;
import com.ti.dvt.util.install.Install;

import java.beans.DefaultPersistenceDelegate;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.script.ScriptEngine;

/**
 * Stand-in for the host's activity: an in-memory node with a name, properties, a parent and
 * children, statuses and configures, that joins and leaves the current session and keeps its
 * settings as properties.xml (XMLEncoder) under getSavePath(workspace DVT directory, name).
 */
public class Activity implements IActivity, IAction, Cloneable {
    protected String dvt_activity_name;
    protected String dvt_activity_description;
    protected String dvt_activity_icon;
    protected AnalysisSession m_session;
    /** The factory values, taken by create(); restoreDefault() puts them back. */
    protected HashMap<String, Object> m_defaultProperties = new HashMap<String, Object>();
    protected ActivityProvider m_parentActivityProvider;
    private HashMap<String, Object> m_properties = new HashMap<String, Object>();
    private IActivity m_parent;
    private ArrayList<IActivity> m_children = new ArrayList<IActivity>();
    private ArrayList<Status> m_statuses = new ArrayList<Status>();
    private ArrayList<Configure> m_configures = new ArrayList<Configure>();

    public Activity() {
    }

    protected void create() {
        m_defaultProperties.putAll(m_properties);
    }

    public String getName() {
        Object name = getProperty("dvt.activity.name");
        return name != null ? name.toString() : dvt_activity_name;
    }

    public void setName(String name) {
        dvt_activity_name = name;
    }

    public String getIcon() {
        return dvt_activity_icon;
    }

    public int getPriority() {
        Object priority = getProperty("dvt.activity.priority");
        if (priority instanceof Number) {
            return ((Number) priority).intValue();
        }
        return priority != null ? Integer.parseInt(priority.toString().trim()) : 0;
    }

    public boolean validate() {
        return getName() != null;
    }

    public int compareTo(IActivity other) {
        return String.valueOf(getName()).compareTo(String.valueOf(other.getName()));
    }

    public IActivity getActivity() {
        return this;
    }

    public IActivity getParent() {
        return m_parent;
    }

    public ArrayList<IActivity> getChildren() {
        return new ArrayList<IActivity>(m_children);
    }

    public ArrayList<IActivity> getActivityChildren() {
        return getChildren();
    }

    public void addChild(IActivity child) {
        Activity activity = (Activity) child;
        if (activity.m_parent != null) {
            ((Activity) activity.m_parent).removeChild(child);
        }
        activity.m_parent = this;
        m_children.add(child);
    }

    public void removeChild(IActivity child) {
        if (m_children.remove(child)) {
            ((Activity) child).m_parent = null;
        }
    }

    public ActivityProvider getParentActivityProvider() {
        return m_parentActivityProvider;
    }

    public Object getProperty(String name) {
        return m_properties.get(name);
    }

    public void setProperty(String name, Object value) {
        if (value == null) {
            m_properties.remove(name);
        } else {
            m_properties.put(name, value);
        }
    }

    public Iterable<Map.Entry<String, Object>> getProperties() {
        return PropertyIterator.get(m_properties.entrySet());
    }

    /** The text to evaluate, with ${name} replaced by the value. */
    protected Object eval(String name, Object value, String evaluate) {
        return evaluate.replace("${" + name + "}", String.valueOf(value));
    }

    public ArrayList<Status> getStatuses() {
        return m_statuses;
    }

    public void addStatus(Status status) {
        m_statuses.add(status);
    }

    public ArrayList<Configure> getConfigures() {
        return m_configures;
    }

    public void addConfigure(Configure configure) {
        m_configures.add(configure);
    }

    /** Lifecycle step when the activity joins a session. */
    public boolean enable() {
        return true;
    }

    /** Lifecycle step when the activity leaves the session. */
    public boolean disable() {
        return true;
    }

    public void setSession(AnalysisSession session) {
        if (session == m_session) {
            return;
        }
        if (session != null) {
            m_session = session;
            enable();
        } else {
            disable();
            m_session = null;
        }
    }

    /** Running an activity adds it to the current session. */
    public void run() {
        addToCurrentSession();
    }

    public IActivity addToCurrentSession() {
        return ActivityManager.get().addActivityToSession(this, null);
    }

    public void removeFromSession() {
        ActivityManager.get().removeActivityFromSession(this);
    }

    public IActivity copy() {
        return (IActivity) clone();
    }

    /** A copy without parent or session; property values go through the registered cloners. */
    public Object clone() {
        try {
            Activity activity = (Activity) super.clone();
            Map<Object, Object> cache = new IdentityHashMap<Object, Object>();
            activity.m_parent = null;
            activity.m_session = null;
            activity.m_properties = new HashMap<String, Object>();
            for (Map.Entry<String, Object> property : m_properties.entrySet()) {
                activity.m_properties.put(property.getKey(), CloneUtilities.deepClone(property.getValue(), cache));
            }
            activity.m_defaultProperties = new HashMap<String, Object>(m_defaultProperties);
            activity.m_statuses = new ArrayList<Status>();
            activity.m_configures = new ArrayList<Configure>();
            activity.m_children = new ArrayList<IActivity>();
            for (IActivity child : m_children) {
                activity.addChild(child.copy());
            }
            return activity;
        } catch (Exception e) {
            ControlEngine.handleException("Error copying activity " + getName(), e);
            return null;
        }
    }

    public String getSavePath(String baseDirectory, String name) {
        return baseDirectory + "saved" + File.separator + name;
    }

    private File getSaveDirectory() {
        return new File(getSavePath(Install.getWorkspaceDVTDirectory(), getName()));
    }

    /** Writes this activity as properties.xml into its save directory. */
    public boolean save() {
        File directory = getSaveDirectory();
        directory.mkdirs();
        try (XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(
                new FileOutputStream(new File(directory, "properties.xml"))))) {
            encoder.setPersistenceDelegate(File.class, new DefaultPersistenceDelegate(new String[] { "path" }));
            encoder.setExceptionListener(e -> System.out.println("not saved: " + e));
            encoder.writeObject(this);
            return true;
        } catch (IOException e) {
            ControlEngine.handleException("Error saving " + getName(), e);
            return false;
        }
    }

    /**
     * Applies the properties saved in properties.xml of the dvt.save.basedir folder, if any (the
     * saved activity's own script engine stays with it).
     */
    public boolean restore() {
        Object directory = getProperty("dvt.save.basedir");
        File file = new File(String.valueOf(directory), "properties.xml");
        if (directory == null || !file.exists()) {
            return true;
        }
        final boolean[] failed = { false };
        try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)))) {
            decoder.setExceptionListener(e -> failed[0] = true);
            Object saved = decoder.readObject();
            if (failed[0] || !(saved instanceof Activity)) {
                return !failed[0];
            }
            for (Map.Entry<String, Object> property : ((Activity) saved).m_properties.entrySet()) {
                if (!(property.getValue() instanceof ScriptEngine)) {
                    setProperty(property.getKey(), property.getValue());
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Drops the saved settings, puts the factory values back and runs the dvt.reset work again,
     * which then starts from the factory settings.
     */
    public void restoreDefault() {
        new File(getSaveDirectory(), "properties.xml").delete();
        for (Map.Entry<String, Object> property : m_defaultProperties.entrySet()) {
            setProperty(property.getKey(), property.getValue());
        }
        Object reset = getProperty("dvt.reset");
        if (reset instanceof IRun) {
            ((IRun) reset).run();
        }
    }

    /** Asks for a folder and copies the saved configuration into it. */
    public void exportSave() {
        File folder = askFolder("Folder to export " + getName() + " to");
        if (folder != null) {
            exportSave(folder);
        }
    }

    protected void exportSave(File folder) {
        copy(getSaveDirectory(), new File(folder, getSaveDirectory().getName()));
    }

    public void deleteSave() {
        delete(getSaveDirectory());
    }

    /** Asks for a folder of exported configurations and copies them to the saved configurations. */
    public static void importSave() {
        File folder = askFolder("Folder to import from");
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            copy(file, new File(SAVED_ANALYSIS_PATH, file.getName()));
        }
    }

    private static File askFolder(String prompt) {
        try {
            String answer = ControlEngine.readAnswer(prompt + " (empty cancels)");
            return answer == null || answer.isEmpty() ? null : new File(answer);
        } catch (IOException e) {
            return null;
        }
    }

    protected static void copy(File from, File to) {
        if (!from.exists()) {
            return;
        }
        Path source = from.toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            ControlEngine.handleException("Error copying " + from, e);
        }
    }

    protected static void delete(File file) {
        if (!file.exists()) {
            return;
        }
        try (Stream<Path> paths = Files.walk(file.toPath())) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException e) {
            ControlEngine.handleException("Error deleting " + file, e);
        }
    }

    public String toString() {
        return getName();
    }

    /** A snapshot of a property set, so the properties may change while it is walked. */
    public static class PropertyIterator {
        public static Iterable<Map.Entry<String, Object>> get(Set<Map.Entry<String, Object>> properties) {
            ArrayList<Map.Entry<String, Object>> entries = new ArrayList<Map.Entry<String, Object>>();
            for (Map.Entry<String, Object> entry : properties) {
                entries.add(new java.util.AbstractMap.SimpleEntry<String, Object>(entry));
            }
            return entries;
        }
    }
}
