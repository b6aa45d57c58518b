package com.ti.dvt.analysis.suite;

import com.ti.dvt.control.engine.activities.EmptyActivity;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.activities.controlxml.ControlFileActivity;
import com.ti.dvt.control.engine.activities.controlxml.ControlXMLActivityProvider;
import com.ti.dvt.control.engine.types.ConfigProgress;
import com.ti.dvt.control.engine.types.IRun;
import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.util.install.Install;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;

/**
 * This activity provider sinks {@link ControlFileActivity}s.
 */
public class UseCaseActivityProvider extends ControlXMLActivityProvider implements IDE.IIDEEventListener, IRun {
	/**
	 * Top-level category name for Use Cases.
	 */
	private static final String USE_CASES = "Use Cases"; //$NON-NLS-1$

	/**
	 * Top-level category name for the RTOS Analyzer.
	 */
	private static final String RTOS_ANALYZER = "RTOS Analyzer"; //$NON-NLS-1$

	/**
	 * Top-level category name for the System Analyzer.
	 */
	private static final String SYSTEM_ANALYZER = "System Analyzer"; //$NON-NLS-1$

	/**
	 * Top-level category name for the Hardware Analyzer.
	 */
	private static final String HARDWARE_TRACE_ANALYZER = "Hardware Trace Analyzer"; //$NON-NLS-1$

	/**
	 * .jar
	 */
	private static final String JAR_EXTENSION = ".jar"; //$NON-NLS-1$

	/**
	 * called on a UseCase when the IDE has a new connection
	 */
	private static final String IDEEVENT_CONNECTED = "onIDEEvent_CONNECTED"; //$NON-NLS-1$

	/**
	 * called on a UseCase when the IDE is disconnected
	 */
	private static final String IDEEVENT_DISCONNECTED = "onIDEEvent_DISCONNECTED"; //$NON-NLS-1$

	/**
	 * called on a UseCase when the IDE has changed board file
	 */
	private static final String IDEEVENT_BOARD_CHANGE = "onIDEEvent_BOARD_CHANGE"; //$NON-NLS-1$

	/**
	 * called on a UseCase when the IDE has changed the selected CPU
	 */
	private static final String IDEEVENT_CPU_CHANGE = "onIDEEvent_CPU_CHANGE"; //$NON-NLS-1$

	/**
	 * called on a UseCase when the IDE has a new CPU added
	 */
	private static final String IDEEVENT_CPU_ADDED = "onIDEEvent_CPU_ADDED"; //$NON-NLS-1$

	/**
	 * called on a UseCase when the IDE has a CPU removed
	 */
	private static final String IDEEVENT_CPU_REMOVED = "onIDEEvent_CPU_REMOVED"; //$NON-NLS-1$

	/**
	 * Flag that is set after local initialization is complete.
	 */
	private boolean m_bInitialized = false;
	/**
	 * The thread that is initializing the activity provider at startup.
	 */
	private Thread m_initializing;

	/**
	 * The set of directories where to look for control and script files
	 */
	private String m_path;

	/**
	 * The class that updates the menubar with a progress bar
	 */
	private ConfigProgress m_configProgress;

	/**
	 * Tracks the root Use Case Activities.
	 */
	private HashMap<String, IActivity> m_rootUseCaseActivities = new HashMap<String, IActivity>();

	/**
	 * Constructor.
	 */
	public UseCaseActivityProvider() {
		// register for IDE events
		IDE ide = IDEAdapterManager.getCurrentIDE();
		if (ide != null) {
			ide.addEventListener(this);
		}

		// Example: this yields ".../common/analysis/usecases" followed by ':' (';' on Windows) and
		// the saved-analysis path. initialize() splits on that same separator.
		m_path = Install.getBaseDirectory() + "common" + File.separatorChar + "analysis" + File.separatorChar + "usecases"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
		m_path = m_path + File.pathSeparatorChar + IActivity.SAVED_ANALYSIS_PATH;

		// create a hierarchy by adding empty activities to act as folders
		EmptyActivity veryRoot = new EmptyActivity(USE_CASES);
		addActivity(veryRoot);

		m_rootUseCaseActivities.put(USE_CASES, new UseCaseAnalyzerActivity(this, veryRoot).addToCurrentSession());

		// create a system category
		veryRoot = new EmptyActivity(RTOS_ANALYZER);
		addActivity(veryRoot);

		m_rootUseCaseActivities.put(RTOS_ANALYZER, new UseCaseAnalyzerActivity(this, veryRoot).addToCurrentSession());

		// create a system category
		veryRoot = new EmptyActivity(SYSTEM_ANALYZER);
		addActivity(veryRoot);
		m_rootUseCaseActivities.put(SYSTEM_ANALYZER, new UseCaseAnalyzerActivity(this, veryRoot).addToCurrentSession());

		// create a system category
		veryRoot = new EmptyActivity(HARDWARE_TRACE_ANALYZER);
		addActivity(veryRoot);
		UseCaseAnalyzerActivity hwTrace = new UseCaseAnalyzerActivity(this, veryRoot);
		// The dashboard is enabled before the activity joins the session. The cast is needed
		// because addToCurrentSession returns the stored activity as an IActivity.
		hwTrace.setEnableDashboard(true);
		hwTrace = (UseCaseAnalyzerActivity) hwTrace.addToCurrentSession();
		m_rootUseCaseActivities.put(HARDWARE_TRACE_ANALYZER, hwTrace);

		// kick off the thread to complete UseCaseProvider initialization (which may be slow)
		m_initializing = Run.run(this);
	}

	/**
	 * This is true from the Run.run call in the constructor until run() clears m_initializing.
	 */
	public boolean isInitializing() {
		if (m_initializing != null)
			return true;
		return false;
	}

	/**
	 * Find all the jar files in a directory and its subdirectories
	 * 
	 * @param abstractPath
	 *            The path to be scanned
	 * @return the URLs of the jars found
	 */
	protected ArrayList<URL> getJARurls(File abstractPath) {
		ArrayList<URL> urls = new ArrayList();
		File[] directories = abstractPath.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				if (pathname.isDirectory())
					return true;
				return false;
			}
		});
		File[] jarFiles = abstractPath.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name.endsWith(JAR_EXTENSION))
					return true;
				return false;
			}
		});
		// Jars in this directory come before jars in subdirectories. The name match is
		// case-sensitive, so ".JAR" files are left out.
		for (File jarFile : jarFiles) {
			try {
				urls.add(jarFile.toURI().toURL());
			} catch (MalformedURLException e) {
			} // swallow error
		}
		for (File directory : directories) {
			urls.addAll(getJARurls(directory));
		}
		return urls;
	}

	/**
	 * Initializes the use case activity provider and registers the control file suffixes of the available script
	 * engines found in the use case paths.
	 */
	protected synchronized void initialize() {

		if (!m_bInitialized) {
			String paths[] = m_path.split(File.pathSeparator);

			ArrayList<URL> urls = new ArrayList<URL>();
			for (String path : paths) {
				File file = new File(path);
				// Paths that do not exist, or cannot be made canonical, are skipped. The directory
				// itself becomes a classpath root, and the jars beneath it are added after it.
				if (file.exists()) {
					try {
						file = file.getCanonicalFile();
					} catch (IOException e) {
						continue;
					}
					try {
						urls.add(file.toURI().toURL());
					} catch (MalformedURLException e) {
						continue;
					} // swallow error
					urls.addAll(getJARurls(file));
				}
			}

			// The parent is this class's loader, so classes from this plugin stay visible to the
			// script jars. The context loader must be set before the no-argument
			// ScriptEngineManager is created, because that constructor finds engine factories
			// through the thread context class loader.
			URLClassLoader sysloader = new URLClassLoader(urls.toArray(new URL[0]), getClass().getClassLoader());

			// Set our Context ClassLoader to the urls
			Thread.currentThread().setContextClassLoader(sysloader);
			UseCaseActivity.s_classLoader = sysloader;

			// walk thru all the scripting engines that have been added to the context classloader add add them to the
			// list of file suffix to use for sinking Control File Activities
			ScriptEngineManager sem = new ScriptEngineManager();
			List<ScriptEngineFactory> ListOfFactories = sem.getEngineFactories();
			HashMap<String, Class<?>> searchSuffix = new HashMap<String, Class<?>>();
			for (ScriptEngineFactory factory : ListOfFactories) {
				ScriptEngine engine = factory.getScriptEngine();
				// Only Invocable engines register a suffix. For example, extension "js" gives
				// ".control.js". If two factories share an extension, they write the same key with
				// the same class.
				if (engine instanceof Invocable)
					for (String extension : factory.getExtensions())
						searchSuffix.put(".control." + extension, UseCaseActivity.class);
			}

			setSearchSuffix(searchSuffix);

			// The flag is set only after setSearchSuffix. Because the method is synchronized, a
			// second call waits and then skips the rescan.
			m_bInitialized = true;
		}
	}

	private Thread initThread = null;

	public void run() {
		initThread = Thread.currentThread();
		// The progress bar steps 7, 5, 0 through initialization and path setup.
		if (m_configProgress != null)
			m_configProgress.setProgress(7);
		// initialize us (assume this may be slow on first pass)
		initialize();
		if (m_configProgress != null)
			m_configProgress.setProgress(5);
		// set the path for our searcher (do not perform a refresh since this may
		// interrupt the connection IF it can not find the target)
		setPath(m_path);
		if (m_configProgress != null)
			m_configProgress.setProgress(0);
		m_configProgress = null;
		// m_initializing is cleared before initThread, so waiting callers stop waiting before
		// initThread is cleared.
		m_initializing = null;
		initThread = null;
	}

	protected void cleanUpActivity(IActivity activity) {
		if (activity.getParent() == null) {
			String name = activity.getName();
			// A root that is not yet known gets its own analyzer activity. A known root that still
			// has children falls through to the superclass.
			if (m_rootUseCaseActivities.containsKey(name)) {
				if (activity.getChildren().size() == 0) {
					// an empty root category is removed from the session and from the provider
					((UseCaseAnalyzerActivity) m_rootUseCaseActivities.get(name)).forceRemoveFromSession();
					m_rootUseCaseActivities.remove(name);
					removeActivity(activity);
					return;
				}
			} else {
				m_rootUseCaseActivities.put(name, new UseCaseAnalyzerActivity(this, activity).addToCurrentSession());
			}

		}
		super.cleanUpActivity(activity);
	}

	public TreeSet<IActivity> getUseCaseActivities() {
		// Entries are ordered and deduplicated by the activities' natural ordering.
		TreeSet<IActivity> useCaseActivities = new TreeSet<IActivity>();
		for (IActivity activity : getActivities()) {
			useCaseActivities.addAll(getUseCaseActivities(activity));
		}
		return useCaseActivities;
	}

	/**
	 * The recursive helper method to gather the use case activities found in the provider
	 * 
	 * @param parent
	 *            the activity to traverse
	 * @return the list of use case activities found
	 */
	protected TreeSet<IActivity> getUseCaseActivities(IActivity parent) {
		// This refresh runs again at every recursion level.
		refreshActivities();
		TreeSet<IActivity> useCaseActivities = new TreeSet<IActivity>();
		for (IActivity activity : parent.getActivityChildren()) {
			// next line processes the file as ControlXML or script file
			if (!(activity instanceof EmptyActivity) && ControlFileActivity.class.isAssignableFrom(activity.getClass())) {
				// Activities that fail validation are left out, but their children are still
				// searched.
				if (activity.validate())
					useCaseActivities.add(activity);
			}
			// recurse and include items in subdirs
			useCaseActivities.addAll(getUseCaseActivities(activity));
		}
		return useCaseActivities;
	}

	/**
	 * Supply activity to get added. An activity without a parent is placed under a root category chosen by its
	 * priority.
	 */
	@Override
	public void addActivity(IActivity activity) {
		if (activity.getParent() == null && !(activity instanceof EmptyActivity)) {
			EmptyActivity parent;
			// Priority below 1000 goes under "Use Cases", and 1000 and above goes under "Hardware
			// Trace Analyzer". A fresh EmptyActivity is created for each activity added this way.
			if (activity.getPriority() < 1000)
				parent = new EmptyActivity(USE_CASES);
			else
				parent = new EmptyActivity(HARDWARE_TRACE_ANALYZER);
			parent.addChild(activity);
		}
		// defer to superclass which adds Activity recursively
		super.addActivity(activity);
	}

	/**
	 * Recursively iterate over the supplied activity and all of it's children, removing the activities with a
	 * cpu_names property containing the supplied cpu name from the session.
	 * 
	 * @param activity
	 *            The parent activity for recursive processing
	 * @param sessionName
	 *            The cpu name used for matching in cpu_names
	 */
	protected void disconnectChildren(IActivity activity, String sessionName) {
		// recurse into the children first
		for (IActivity child : activity.getActivityChildren()) {
			disconnectChildren(child, sessionName);
		}
		// there is only one property but it may be a comma-separated list
		Object cpu_names = activity.getProperty("dvt.cpu.names"); //$NON-NLS-1$
		if ((cpu_names != null) && (cpu_names instanceof String)) {
			// The split does not trim. "cpu0, cpu1" matches "cpu0" but not "cpu1", because the
			// second entry is " cpu1".
			String[] cpuNames = ((String) cpu_names).split(",");
			for (String cpuName : cpuNames) {
				if (sessionName.equals(cpuName)) {
					activity.removeFromSession();
					// No need to keep looking there can only be one
					return;
				}
			}
		} else
			return; // did not even have a cpu_name property just return
		return;
	}

	public void onIDEEvent(int event, String data) {
		/*
		 * This jumps through a few hoops to try to handle a case where the event handler is instantiated and activated
		 * but may not have completed initialization. If it IS still initializing then we spawn off a thread to wait for
		 * it to finish. Otherwise, it may be called immediately...
		 */
		switch (event) {
		// Matching activities leave the session before onIDEEvent_CPU_REMOVED is dispatched below.
		// Only children that have a parent provider are scanned.
		case 7: // CPU removed
			for (IActivity rootActivity : m_rootUseCaseActivities.values()) {
				for (IActivity activity : rootActivity.getActivityChildren()) {
					if (activity.getParentActivityProvider() != null) {
						disconnectChildren(activity, data);
					}
				}
			}
			break;
		default:
			break;
		}
		UseCaseOnIDEEvent useCaseOnIDEEvent = new UseCaseOnIDEEvent(event);
		// While initializing, dispatch moves to another thread so the IDE's event thread does not
		// block on getActivities.
		if (!isInitializing()) {
			useCaseOnIDEEvent.run();
		} else
			IRun.Run.run(useCaseOnIDEEvent);

	}

	protected class UseCaseOnIDEEvent implements IRun {
		private int m_event;

		public UseCaseOnIDEEvent(int event) {
			m_event = event;
		}

		public void run() {
			// Only direct children of top-level activities receive the call. Event codes not
			// listed below, such as 3 and 4, call nothing.
			for (IActivity parent : getActivities()) {
				for (IActivity activity : parent.getActivityChildren()) {
					if (activity instanceof ControlFileActivity) {
						ControlFileActivity useCase = (ControlFileActivity) activity;
						switch (m_event) {
						case 0:
							useCase.callMethod(IDEEVENT_CONNECTED);
							break;
						case 1:
							useCase.callMethod(IDEEVENT_DISCONNECTED);
							break;
						case 2:
							useCase.callMethod(IDEEVENT_BOARD_CHANGE);
							break;
						case 5:
							useCase.callMethod(IDEEVENT_CPU_CHANGE);
							break;
						case 6:
							useCase.callMethod(IDEEVENT_CPU_ADDED);
							break;
						case 7:
							useCase.callMethod(IDEEVENT_CPU_REMOVED);
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public TreeSet<IActivity> getActivities() {
		// This jumps through a few hoops to try to handle a case where there
		// may be a different thread executing...
		// IF it IS still initializing then we wait for it
		// to finish or time-out.
		// Otherwise, it may be called immediately...
		if (initThread != null && initThread != Thread.currentThread()) {
			// The loop gives up after 12 sleeps of 200 ms (about 2.4 s), when loops goes from 11
			// to 12. The assert fails only when assertions are enabled; otherwise the superclass
			// list is returned even if it is incomplete.
			int loops = 0;
			while (isInitializing()) {
				try {
					Thread.sleep(200); // sleep for a 5th of a second until initialization is done or the thead is
										// interrupted
					if (loops++ > 10) {
						assert (false);
						break;
					}
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		return super. getActivities();
	}

}
