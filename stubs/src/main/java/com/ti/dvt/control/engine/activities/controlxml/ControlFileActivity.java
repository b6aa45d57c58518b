package com.ti.dvt.control.engine.activities.controlxml;

import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.types.IRun;
import com.ti.dvt.util.install.Install;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.Expression;
import java.beans.Statement;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptEngine;

/**
 * Stand-in for the host's control-file activity: an activity read from a file. Its lifecycle
 * steps (enable, disable, save, restore) each call the method of the same name through the
 * protected callMethod(), when the activity has that method (a property of that name).
 */
public class ControlFileActivity extends ControlXMLActivity {
    protected String m_filePath;
    private File m_file;

    public ControlFileActivity() {
    }

    public ControlFileActivity(File file) throws InvocationTargetException {
        setFile(file);
    }

    public File getFile() {
        return m_file;
    }

    public void setFile(File file) {
        if (!file.isAbsolute() && ControlFile.s_path != null) {
            file = new File(ControlFile.s_path, file.getPath());
        }
        m_file = file;
        m_filePath = file.getAbsoluteFile().getParent() + File.separator;
        init();
    }

    /** The activity is named after its file, up to ".control.". */
    protected void init() {
        if (m_file != null && dvt_activity_name == null) {
            String name = m_file.getName();
            dvt_activity_name = name.contains(".control.") ? name.substring(0, name.indexOf(".control.")) : name;
        }
    }

    public boolean validate() {
        return super.validate() && (m_file == null || m_file.exists());
    }

    private boolean hasStep(String name) {
        return getProperty(name) != null;
    }

    public boolean enable() {
        if (hasStep("enable")) {
            callMethod();
        }
        return true;
    }

    public boolean disable() {
        if (hasStep("disable")) {
            callMethod();
        }
        return true;
    }

    public boolean save() {
        setProperty("dvt.save.basedir", getSavePath(Install.getWorkspaceDVTDirectory(), getName()));
        new File(getProperty("dvt.save.basedir").toString()).mkdirs();
        if (hasStep("save")) {
            callMethod();
        }
        boolean saved = super.save();
        setProperty("dvt.save.basedir", null);
        return saved;
    }

    public boolean restore() {
        if (!super.restore()) {
            return false;
        }
        return !hasStep("restore") || !Boolean.FALSE.equals(callMethod());
    }

    /** Exports the file beside the saved settings. */
    protected void exportSave(File folder) {
        super.exportSave(folder);
        copy(m_file, new File(folder, m_file.getName()));
    }

    /** A configuration that lies among the saved ones goes with its settings. */
    public void deleteSave() {
        super.deleteSave();
        if (m_file.getAbsoluteFile().getParentFile().equals(new File(IActivity.SAVED_ANALYSIS_PATH).getAbsoluteFile())) {
            delete(m_file);
        }
    }

    public static class ControlFile {
        private static String s_path;

        /** The folder that relative control file names resolve against while settings are read. */
        public static void setPath(String path) {
            s_path = path;
        }
    }

    /**
     * Writes a control-file activity as its constructor on the file, then one setProperty for
     * each property that is plain data or a bean (script functions, engines and work are left out).
     */
    protected static class ControlFileActivityPersistenceDelegate extends DefaultPersistenceDelegate {
        public ControlFileActivityPersistenceDelegate() {
        }

        protected Expression instantiate(Object oldInstance, Encoder out) {
            return new Expression(oldInstance, oldInstance.getClass(), "new",
                    new Object[] { ((ControlFileActivity) oldInstance).getFile() });
        }

        protected void initialize(Class<?> type, Object oldInstance, Object newInstance, Encoder out) {
            for (Map.Entry<String, Object> property : ((ControlFileActivity) oldInstance).getProperties()) {
                Object value = property.getValue();
                if (value == null || value instanceof ScriptEngine || value instanceof Bindings || value instanceof IRun
                        || value.getClass().getName().startsWith("jdk.")) {
                    continue;
                }
                out.writeStatement(new Statement(oldInstance, "setProperty", new Object[] { property.getKey(), value }));
            }
        }
    }
}
