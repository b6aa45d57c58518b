/*
 * Loads a file named relative to the build file that holds the task. XML files go to Ant's own
 * import; any other extension is evaluated by a script engine kept as the project reference
 * "<ext>.engine". Project properties and references are then copied into the engine with dots
 * turned into underscores, and the engine's bindings are copied back with underscores turned into
 * dots. Script functions become ImportTarget targets that call the function by name. Both copy
 * directions lock on the "dvt.activity" reference when it exists, otherwise on the task.
 */
package com.ti.dvt.analysis.tasks;

import com.ti.dvt.analysis.suite.UseCaseActivity;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.activities.controlxml.ControlXMLActivity;
import com.ti.dvt.control.engine.core.ControlEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import javax.script.Bindings;
import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.apache.tools.ControlTaskRunner;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Location;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.ImportTask;
import org.apache.tools.ant.util.FileUtils;

public class Import extends Task {

	private String m_file;
	private ScriptEngine m_engine;

	public void setFile(String file) {
		m_file = file;
	}

	public void execute() throws BuildException {

		// The path is resolved against the build file's directory, and m_file becomes the absolute
		// path so that later ImportTarget error messages name the full file.
		File buildFile = new File(getLocation().getFileName());
		File buildFileParent = new File(buildFile.getParent());
		File importedFile = FileUtils.getFileUtils().resolveFile(buildFileParent, m_file);
		m_file = importedFile.getAbsolutePath();

		// A missing file is skipped without any message.
		if (!importedFile.exists()) {
			return;
		}

		// The extension is the text after the last dot, for example "lib.js" gives "js"; a name
		// with no dot gives the whole name, because -1 + 1 is 0.
		String extension = importedFile.getName().substring(importedFile.getName().lastIndexOf(".") + 1);

		if (extension.equals("xml")) {
			ImportTask importTask = new ImportTask();
			importTask.setProject(getProject());
			importTask.setOwningTarget(getOwningTarget());
			importTask.setLocation(new Location(buildFile.getAbsolutePath()));
			importTask.setFile(importedFile.getAbsolutePath());

			importTask.execute();

			return;
		}

		// Imports with the same extension share one engine, so their definitions build up in it;
		// the engine is created only the first time, through a UseCaseActivity for that extension
		// and directory.
		if ((m_engine = (ScriptEngine) getProject().getReference(extension + ".engine")) == null) {
			UseCaseActivity importActivity = new UseCaseActivity(extension, buildFile.getParent());
			m_engine = (ScriptEngine) importActivity.getProperty(extension + ".engine");
			getProject().addReference(extension + ".engine", m_engine);
		}

		String filePath = importedFile.isAbsolute() ? importedFile.getAbsolutePath() : buildFile.getParent() + importedFile;
		// Read and script errors are only reported, so the property copying below still runs
		// afterwards.
		try (FileReader reader = new FileReader(filePath)) {
			m_engine.eval(reader);
		} catch (FileNotFoundException e) {
			ControlEngine.handleException("File not found importing: " + filePath + " - " + e.getMessage(), e);
		} catch (ScriptException e) {
			ControlEngine.handleException("Error importing script: " + filePath + " - " + e.getMessage(), e);
		} catch (IOException e) {
			ControlEngine.handleException("Error importing script: " + filePath + " - " + e.getMessage(), e);
		}

		// Project values go into the engine first; then every binding, including those the script
		// just defined, is pushed back, and functions are registered as targets (true).
		setEngineProperties();
		setProjectProperties(true);
	}

	protected void setEngineProperties() {
		Object sync = getProject().getReference("dvt.activity");
		if (sync == null) {
			sync = this;
		}
		synchronized (sync) {
			// System properties, command-line properties and "ant." keys are left out; for example
			// "dvt.save.basedir" would be put into the engine as "dvt_save_basedir".
			Set<Map.Entry<String, Object>> set = getProject().getProperties().entrySet();
			Set<Object> systemProperties = System.getProperties().keySet();
			Set<String> commandLineProperties = getProject().getUserProperties().keySet();
			for (Map.Entry<String, Object> entry : set) {
				if (!systemProperties.contains(entry.getKey()) && !commandLineProperties.contains(entry.getKey())
						&& !entry.getKey().startsWith("ant.")) {
					String name = entry.getKey().replaceAll("\\.", "_");
					m_engine.put(name, entry.getValue());
				}
			}
			// References are filtered by key and by value class, so engines, script objects, Ant
			// internals and function objects are never rebound into the engine.
			set = getProject().getReferences().entrySet();
			for (Map.Entry<String, Object> entry : set) {
				if (entry.getKey().startsWith("ant.")
						|| entry.getKey().startsWith("osgi.")
						|| entry.getKey().startsWith("org.")
						|| entry.getKey().startsWith("java.")
						|| entry.getKey().startsWith("sun.")
						|| entry.getKey().startsWith("eclipse.")
						|| entry.getKey().endsWith(".engine")
						|| entry.getValue().getClass().getName().startsWith("javax.script")
						|| entry.getValue().getClass().getName().startsWith("org.apache")
						|| entry.getValue().getClass().getName().endsWith("Function")) {
					continue;
				}
				String name = entry.getKey().replaceAll("\\.", "_");
				m_engine.put(name, entry.getValue());
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected void setProjectProperties(boolean bSetFunctions) {
		Object sync = getProject().getReference("dvt.activity");
		if (sync == null) {
			sync = this;
		}
		synchronized (sync) {
			for (int scope : m_engine.getContext().getScopes()) {
				Bindings bindings = m_engine.getContext().getBindings(scope);
				if (bindings != null) {
					for (Map.Entry<String, Object> entry : bindings.entrySet()) {
						// This reverses the mapping, so "my_var" becomes "my.var"; any underscore
						// in a script name turns into a dot.
						String name = entry.getKey().replaceAll("_", "\\.");
						// Skipped because ImportTarget sets and clears this binding around each
						// function call.
						if (name.equals("dvt.save.basedir")) continue;
						Object value = entry.getValue();
						// Wrapped Java objects are unwrapped by reflection; if that fails, the
						// stack trace is printed and the wrapper itself is kept.
						if (value != null && value.getClass().getName().endsWith("NativeJavaObject")) {
							try {
								Method method = value.getClass().getMethod("unwrap");
								value = method.invoke(value);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							}
						}
						// A null binding removes both the project property and the reference of
						// that name.
						if (value == null) {
							ControlTaskRunner.removeProperty(getProject(), name);
							ControlTaskRunner.removeReference(getProject(), name);
						} else if (value.getClass().getName().endsWith("NativeJavaClass")) {
							continue;
						} else if (value.getClass().getName().endsWith("Function")
								|| value.getClass().getName().endsWith("ScriptObjectMirror")) {
							// The target takes the binding key with its underscores kept; only
							// execute passes true, so calls from ImportTarget never register
							// targets.
							if (bSetFunctions) {
								ImportTarget enableTarget = new ImportTarget();
								enableTarget.setName(entry.getKey());
								getProject().addOrReplaceTarget(enableTarget);
							}
						} else {
							// Other values go to a ControlXMLActivity when there is one; otherwise
							// strings become Ant properties and any other value becomes a
							// reference.
							IActivity activity = (IActivity) getProject().getReference("dvt.activity");
							if (activity != null && activity instanceof ControlXMLActivity) {
								activity.setProperty(name, value);
							} else {
								if (value instanceof String) {
									ControlTaskRunner.removeProperty(getProject(), name);
									getProject().setProperty(name, (String) value);
								} else {
									ControlTaskRunner.removeProperty(getProject(), name);
									getProject().addReference(name, value);
								}
							}
						}
					}
				}
			}
		}
	}

	protected class ImportTarget extends Target {

		@Override
		public void execute() throws BuildException {
			// A true flag means this function is being called from inside another script call; the
			// current bindings are copied to the project first, and "dvt.<name>" is restored
			// across that copy.
			Object bExecuting = m_engine.get("dvt.import.executing");
			if (bExecuting != null && bExecuting instanceof Boolean && ((Boolean) bExecuting).booleanValue()) {
				String initValue = getProject().getProperty("dvt." + getName());
				setProjectProperties(false);
				if (initValue != null) {
					getProject().setProperty("dvt." + getName(), initValue);
				}
			} else {
				// Outside a nested call, false is what gets restored once the call ends.
				bExecuting = false;
			}
			setEngineProperties();
			try {
				m_engine.put("dvt.save.basedir".replaceAll("\\.", "_"), getProject().getProperty("dvt.save.basedir"));
				// The flag is true during the call and set back to its earlier value afterwards,
				// also on each error path.
				m_engine.put("dvt.import.executing", true);
				Object result = ((Invocable) m_engine).invokeFunction(getName());
				m_engine.put("dvt.import.executing", bExecuting);
				m_engine.put("dvt.save.basedir".replaceAll("\\.", "_"), null);
				// Changes the function made to the bindings are copied back into the project.
				setProjectProperties(false);
				// A non-null result is stored on dvt.activity as "dvt.<name>", when there is one.
				IActivity activity = (IActivity) getProject().getReference("dvt.activity");
				if (result != null && activity != null) {
					activity.setProperty("dvt." + getName(), result);
				}
			} catch (ScriptException e) {
				m_engine.put("dvt.import.executing", bExecuting);
				ControlEngine.handleException(
						"Error calling " + getName() + " in " + m_file + " at line number: " + e.getLineNumber() + ":\n"
								+ e.getMessage(),
						e);
			} catch (NoSuchMethodException e) {
				m_engine.put("dvt.import.executing", bExecuting);
				ControlEngine.handleException("Error calling " + getName() + " in " + m_file, e);
			}
		}
	}
}
