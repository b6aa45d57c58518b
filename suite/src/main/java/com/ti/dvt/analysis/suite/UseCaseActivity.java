/*
 * Runs a script-backed use case. It picks the first javax.script engine whose extensions include
 * the file's extension, evaluates the file in it, and mirrors activity properties into the
 * engine's bindings so scripts and Java see the same values. getProperty and setProperty both turn
 * dots into underscores. callMethod invokes a script function by name after storing its argument
 * in a dvt_ property. setFile clears the engine so the next init reloads it, and clone builds a
 * fresh engine and copies the bindings into it.
 */
package com.ti.dvt.analysis.suite;

import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.control.engine.activities.controlxml.ControlFileActivity;
import com.ti.dvt.control.engine.core.ControlEngine;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map.Entry;

import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class UseCaseActivity extends ControlFileActivity
{

    private static final long serialVersionUID = -4211081950817611326L;
    /**
     * The bean descriptor's "persistenceDelegate" value tells java.beans encoders which delegate
     * to use for this class. A failure is reported rather than thrown, so the class still loads.
     */
    static
    {
      try {
        Introspector.getBeanInfo(UseCaseActivity.class).getBeanDescriptor().setValue("persistenceDelegate",
          new ControlFileActivityPersistenceDelegate());
      } catch (IntrospectionException e) {
        ControlEngine.handleException("Error registering the use case persistence delegate", e);
      }
    }
    
    private ScriptEngineFactory m_factory;
    private ScriptEngine m_runner;
    private String m_extension;
    /** The use-case folders and their jars; the provider sets it, and engines are made with it. */
    static ClassLoader s_classLoader = UseCaseActivity.class.getClassLoader();
    
    public UseCaseActivity(File file) throws InvocationTargetException {
        super(file);
    }

    public UseCaseActivity(String extension, String filePath)
    {
        // Ending the path with a separator lets include append relative file names directly.
        m_filePath = filePath + File.separatorChar;
        m_extension = extension;
        init();
    }
    
    protected void init() {
      
      File file = getFile();
      // The extension is the text after the last dot: "trace.js" gives "js". A name with no dot
      // gives the whole name, since lastIndexOf returns -1.
      if(file != null) m_extension = 
        file.getName().substring(file.getName().lastIndexOf(".")+1);
      
      // With neither a file nor an extension, init stops before super.init.
      if(m_extension == null) return;
      
      if(m_runner == null) {
        // If our factory is not loaded, check to see if it is available
        if(m_factory == null)
        {
            // The manager finds factories visible through s_classLoader, not only through this
            // class's loader.
            ScriptEngineManager sem = new ScriptEngineManager(s_classLoader);
            List <ScriptEngineFactory> ListOfFactories = sem.getEngineFactories();
            for(ScriptEngineFactory factory : ListOfFactories)
            {
                // The first factory that lists the extension wins, and the search stops there.
                if(factory.getExtensions().contains(m_extension)) {
                    m_factory = factory;
                    break;
                }
            }
        }
        // no engine for this extension
        if(m_factory == null) return;
        
        // Only built when missing, so repeated init calls reuse the same engine and its bindings.
        m_runner = getScriptEngine();
      }
      
      // Stored under a normalized name, so "js.engine" becomes "js_engine".
      setProperty(m_extension + ".engine", m_runner);
      
      super.init();
      
      // attempt to load file
      if(file != null)
      {
          // Errors reading or evaluating the file, including a missing file, go to handleException
          // and do not abort init.
          try (FileReader reader = new FileReader(file)) {
          m_runner.eval(reader);
        } catch (Exception e) {
          ControlEngine.handleException("Error during Use Case initialization: " + e.getMessage(), e);
        }
      }
    }
    
    /**
     * Clearing these three fields makes the next init choose the engine from the new file's
     * extension and evaluate the file in a fresh engine.
     */
    public void setFile(File file)
    {
        // force reload
        m_extension = null;
        m_factory = null;
        m_runner = null;
        super.setFile(file);
    }

    /** An engine of m_factory whose scripts find classes through s_classLoader. */
    private ScriptEngine getScriptEngine()
    {
        // The thread's context loader is swapped for the engine's creation and restored in
        // finally, even if creation throws, so other code on this thread keeps its loader.
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        thread.setContextClassLoader(s_classLoader);
        try {
          return m_factory.getScriptEngine();
        } finally {
          thread.setContextClassLoader(loader);
        }
    }
    
    public Object clone()
    {
        // The clone gets its own engine. This engine's bindings are copied into it through
        // setProperty, which also stores them in the activity, and then init evaluates the file
        // into it again.
        UseCaseActivity activity = (UseCaseActivity) super.clone();
        
        // reload use case
        if(activity.m_runner != null)
        {
          activity.m_runner = getScriptEngine();
          for (Entry<String, Object> property : getProperties())
          {
              activity.setProperty(property.getKey(), property.getValue());
          }
          activity.init();
        }
        
        return activity;
    }
    
    // Get all entries from the script engine scope
    public Iterable<Entry<String,Object>> getProperties() {
    	// Needs a non-null m_runner. The keys come back in their underscore form.
    	return Activity.PropertyIterator.get(m_runner.getBindings(ScriptContext.ENGINE_SCOPE).entrySet());
    }
    
    public Object getProperty(String name) {
      // normalize name for serializing back and forth to javascript
      name = name.replaceAll("\\.", "_");
      // Without an engine the properties stay in the activity alone.
      Object object = m_runner == null ? super.getProperty(name) : m_runner.get(name); 
	  // Wrapped Java objects whose class name ends in NativeJavaObject are unwrapped by calling
	  // their unwrap method reflectively. If that fails, the error is printed and the wrapper
	  // itself is returned.
	  if(object != null && object.getClass().getName().endsWith("NativeJavaObject"))
	  { 
		  // support object unwrapping
		  try {
			Method method = object.getClass().getMethod("unwrap");
			object = method.invoke(object); 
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
      return object;
	  }
    
    public void setProperty(String name, Object value)
    {
      // normalize name for serializing back and forth to javascript
      name = name.replaceAll("\\.", "_");
      super.setProperty(name, value);
      // get default value
      if(value == null) value = m_defaultProperties.get(name);
      if(m_runner != null) m_runner.put(name, value);
    }

    protected Object eval(String name, Object value, String evaluate)
    {
      // The result of super.eval is turned into a string and run as script. On a ScriptException
      // the error is printed and null is returned. Needs a non-null m_runner.
      evaluate = super.eval(name, value, evaluate).toString();
      try {
          return m_runner.eval(evaluate);
        } catch (ScriptException e) {
          e.printStackTrace();
        }
        return null;
    }
    
    public void include(File file) {
      // A relative name is joined to m_filePath: with "/uc/" and "lib.js" this gives "/uc/lib.js".
      String filePath = file.isAbsolute() ? file.getAbsolutePath() : m_filePath + file;
      try (FileReader reader = new FileReader(filePath)) {
        m_runner.eval(reader);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (ScriptException e) {
        e.printStackTrace();
      }
    }
    
    /**
     * For example, callMethod("start", x) stores x as dvt_start and then calls the script function
     * start with no arguments. It returns null when there is no engine or the call fails.
     */
    public Object callMethod(String methodName, Object initValue) {
      if(m_runner != null) {
        try {
          // basic support for passing a single property
          setProperty("dvt." + methodName, initValue);
          return ((Invocable)m_runner).invokeFunction(methodName);
        } catch (ScriptException e) {
          ControlEngine.handleException("Error calling " + methodName + " in " + getFile().getAbsolutePath(), e);
        } catch (NoSuchMethodException e) {
          ControlEngine.handleException("Error calling " + methodName + " in " + getFile().getAbsolutePath(), e);
        }
      }
      return null;
    }
    
    protected Object callMethod() {
      return callMethod((Object)null);
    }
    
    protected Object callMethod(Object initValue) {
      // Frame 2 is normally the method that called this one. When that frame is the no-argument
      // callMethod overload, frame 3 is used instead. So a Java method start() that calls
      // callMethod() invokes the script function "start".
      String methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
      if(methodName.equals("callMethod")) methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
      return callMethod(methodName, initValue);
    }
    
    /**
     * Reads dvt.enable from the engine and expects a Boolean or null. The session is set directly,
     * bypassing super, in two cases: attaching to a session when enable is true, or detaching when
     * enable is false or absent. The other two cases go to super.setSession.
     */
    public void setSession(AnalysisSession session) {
    	final String enableProperty = "dvt.enable";
    	Boolean bEnable = null;
    	if (m_runner != null) {
    		// if dvt.enable property exists. value will be set to bEnable, otherwise null
    		bEnable = (Boolean)getProperty(enableProperty);
    	}
    	// if parameter session is not null 
    	if (((session != null) && (bEnable != null) && (bEnable == true)) ||
    		// or parameter session is null       
    		((session == null) && 
    		// and (bEnable != null and bEnable == false) or bEnable == null    
    		 (((bEnable != null) && (bEnable == false)) || (bEnable == null)) )){
            // Setting the session it already has changes nothing.
            if(m_session == session) return;
            String name = null;
            if(session != null)
            {
              name = getName();
              // The name is cleared before the new session is set and restored afterwards, so
              // setName runs with the new session in place.
              setName(null);
            }
            m_session = session;
            if(session != null)
            {
              setName(name);
            }
        } else {
        	super.setSession(session);
        }
    }
}
