/*
 * Builds a "Features/<root name>" activity whose status panel offers one button per use-case
 * activity supplied by a UseCaseActivityProvider. getStatuses rebuilds that panel only when the
 * provider's set changes by name or disabled flag. Factory use cases are nested under tabs that
 * follow their parent chain, and priority 1000+ ones go to a "User Configurations" tab with
 * import, export and delete actions. Pressing a use-case button runs UseCaseRun, which restores a
 * saved properties.xml when one exists and then adds the result, or a copy of the factory
 * activity, to the session under this activity. ChooseConfiguration reads m_customUseCases, which
 * only getStatuses fills, so the panel must be built before export or delete can list anything.
 */
package com.ti.dvt.analysis.suite;

import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.EmptyActivity;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.activities.controlxml.ControlFileActivity;
import com.ti.dvt.control.engine.clone.ClassUtilities;
import com.ti.dvt.control.engine.clone.CloneUtilities;
import com.ti.dvt.control.engine.clone.Cloner;
import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.types.ConfigButton;
import com.ti.dvt.control.engine.types.ConfigCombo;
import com.ti.dvt.control.engine.types.ConfigLabel;
import com.ti.dvt.control.engine.types.ConfigWidget;
import com.ti.dvt.control.engine.types.ConfigWidgetRun;
import com.ti.dvt.control.engine.types.ConfigWizard;
import com.ti.dvt.control.engine.types.ConfigWizardPage;
import com.ti.dvt.control.engine.types.Configure;
import com.ti.dvt.control.engine.types.IRun;
import com.ti.dvt.control.engine.types.Status;
import com.ti.dvt.control.engine.types.ViewShow;
import com.ti.dvt.util.install.Install;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public class UseCaseAnalyzerActivity extends Activity implements IRun {

	/**
	 * Recursion in addUseCaseWidget stops at this activity; its direct children are attached
	 * straight to m_status.
	 */
	private IActivity m_rootActivity;
	private UseCaseActivityProvider m_provider;
	/**
	 * Snapshot of the last built set, holding EmptyActivity copies with only name and disabled
	 * property, so getStatuses compares against the state at build time.
	 */
	private TreeSet<IActivity> m_useCaseActivities = new TreeSet<IActivity>();
	/**
	 * Saved configurations in the same order as their buttons; ChooseConfiguration indexes this
	 * list by combo selection, so both must be filled in one pass.
	 */
	private ArrayList<IActivity> m_customUseCases = new ArrayList<IActivity>();
	/**
	 * Read only by enable(), so it must be set before enable() runs to get the dashboard button.
	 */
	private boolean m_bDashboard = false;
	/**
	 * Recreated on each rebuild and must be assigned before addUseCaseWidget runs, since top-level
	 * widgets are attached to it.
	 */
	private Status m_status;

	static {
		// Deep cloning a UseCaseRun returns the same instance, so cloned buttons still run against
		// the original activity.
		CloneUtilities.registerCloner(UseCaseRun.class, new UseCaseRunCloner());
	}
	
	public UseCaseAnalyzerActivity(UseCaseActivityProvider provider,IActivity rootActivity) {
		super();
		
		m_provider = provider;
		
		String name = rootActivity.getName();
		dvt_activity_name  = "Features/"+name;
		dvt_activity_description = name;
		dvt_activity_icon  = "platform:/plugin/com.ti.dvt.ui/icons/views/open_views.gif";
		m_rootActivity = rootActivity;
		// create() runs last, after the provider, root and display fields are set.
		create();
	}
	
	public void setEnableDashboard(boolean bDashboard) {
		m_bDashboard = bDashboard;
	}
	
	@Override
	public boolean enable() {
		// Adds a Configure with one "Analysis Dashboard" button only when the flag is set; returns
		// true in both cases.
		if (m_bDashboard) {
	        Configure configure = new Configure();
	        ConfigButton useCaseDashboard = new ConfigButton();
	        useCaseDashboard.setText("Analysis Dashboard");
	        useCaseDashboard.setIcon("platform:/plugin/com.ti.dvt.analysis.suite.gui/icons/view.gif");
	        useCaseDashboard.addRun(new UseCaseDashboard(this));
	        configure.addWidget(useCaseDashboard);
	        addConfigure(configure);
		}
		return true;
	}
	
	@Override
	public void removeFromSession() {
		// intentionally stays in the session; see forceRemoveFromSession()
	}

	protected void forceRemoveFromSession() {
		super.removeFromSession();
	}
	
	/**
	 * Walks up the parent chain recursively: each ancestor below the root becomes a Configure
	 * named after it. Example: C under B under root puts C's button in Configure "B" on m_status;
	 * a second child of B finds that "B" and reuses it. Returns the widget actually in the tree.
	 * The chain must reach m_rootActivity.
	 */
	protected ConfigWidget addUseCaseWidget(IActivity activity, ConfigWidget cw) {
		IActivity parentActivity = activity.getParent();
		ConfigWidget parent = null;
		if (parentActivity == m_rootActivity)
			parent = m_status;
		else
			parent = addUseCaseWidget(parentActivity, new Configure(parentActivity.getName()));
		
		boolean bFound = false;
		// Only Configure containers are merged by text; buttons are always added, so two use cases
		// with one name both appear.
		if (cw instanceof Configure) {
			Iterator<ConfigWidget> iter = ((Configure)parent).getWidgets().iterator();
			while (iter.hasNext()) {
				ConfigWidget widget = iter.next();
				if (widget instanceof Configure && widget.getText().equals(cw.getText())) {
					bFound = true;
					cw = widget;
					break;
				}
			}
		}
		if (!bFound) {
			((Configure)parent).addWidget(cw);
		}
		return cw;
	}
	
	@Override
	public ArrayList<Status> getStatuses() {

		// are all of the use cases the same? is so then no need to
		// recreate this list

		TreeSet<IActivity> newUseCaseActivities = m_provider.getUseCaseActivities(m_rootActivity);
		// Refresh when there is no snapshot, the sizes differ, or some new activity has no old
		// entry with the same name and matching disabled value.
		boolean bRefresh = false;
		if (m_useCaseActivities == null
			|| newUseCaseActivities.size() != m_useCaseActivities.size()) {
			bRefresh = true;
		}
		else {
			Iterator<IActivity> iterator = newUseCaseActivities.iterator();
			while (iterator.hasNext()) {
				IActivity activity = iterator.next();
				boolean bFound = false;
				Iterator<IActivity> iter = m_useCaseActivities.iterator();
				while (iter.hasNext()) {
					IActivity oldUseCaseActivity = iter.next();
					if (oldUseCaseActivity == null)
						continue;
					if (oldUseCaseActivity.getName().equals(activity.getName())) {
						Object disabled = activity.getProperty("dvt.activity.disabled");
						Object oldDisabled = oldUseCaseActivity.getProperty("dvt.activity.disabled");
						if (disabled == oldDisabled &&
							(disabled == null || oldDisabled == null || disabled.equals(oldDisabled)))
							bFound = true;
						// The first name match ends the search; if its disabled value differs,
						// bFound stays false and forces a refresh.
						break;
					}
				}
				if (!bFound) {
					bRefresh = true;
					break;
				}
			}
		}
		// Nothing changed, so the statuses built last time are returned as they are.
		if (!bRefresh)
			return super.getStatuses();

		m_useCaseActivities.clear();
		Iterator<IActivity> iterator = newUseCaseActivities.iterator();
		while (iterator.hasNext()) {
			IActivity activity = iterator.next();
			EmptyActivity newActivity = new EmptyActivity(activity.getName());
			newActivity.setProperty("dvt.activity.disabled", activity.getProperty("dvt.activity.disabled"));
			m_useCaseActivities.add(newActivity);
		}
		
		// Clearing the inherited list before adding the new m_status leaves exactly one Status
		// after each rebuild.
		super.getStatuses().clear();
		
		m_status = new Status();		
		
		// create one tab for user saved configurations
		Configure savedAnalysis = new Configure("User Configurations");
		m_customUseCases.clear();
		
		// add use cases based on priority

		iterator = newUseCaseActivities.iterator();
		while (iterator.hasNext()) {
			IActivity activity = iterator.next();
			ConfigWidgetRun activityWidget = new ConfigButton(activity.getName(), activity.getIcon());
			IRun run = new UseCaseRun(this, activity);
			activityWidget.addRun(run);
			Object bDisabled = activity.getProperty("dvt.activity.disabled");
			// A String counts as disabled only if it equals "true"; other values that are neither
			// String nor Boolean leave the button as created. Example: name "Cache", disabled
			// "true", comment "no trace" gives a disabled button labelled "Cache - no trace".
			if (bDisabled != null) {
				if (bDisabled instanceof String) {
					bDisabled = Boolean.TRUE.toString().equals(bDisabled);
				}
				if (bDisabled instanceof Boolean) {
					activityWidget.setEnabled(((Boolean)bDisabled).booleanValue() == false);
					Object reason = activity.getProperty("dvt.activity.comment");
					if (reason != null && reason instanceof String && reason.toString().length() > 0) {
						activityWidget.setText(activity.getName()+" - "+reason);
					}
					else {
					    activityWidget.setText(activity.getName());
				    }
				}
			}
			
			// Below 1000 the button goes into the factory tab tree; 1000 or more marks a saved
			// user configuration.
			if (activity.getPriority() < 1000)
				addUseCaseWidget(activity, activityWidget);
			else {
				m_customUseCases.add(activity);
				savedAnalysis.addWidget(activityWidget);
			}
		}

		// A null entry is added between the saved buttons and the import button only when saved
		// ones exist.
		if (m_customUseCases.size() > 0) {
			savedAnalysis.addWidget(null);
		}

		ConfigButton importUseCase = new ConfigButton();
		importUseCase.setText("Import Configuration...");
		importUseCase.setIcon("platform:/plugin/com.ti.dvt.analysis.suite.gui/icons/folder.gif");
		// Import is offered even when no saved configuration exists.
		IRun run = new IRun() {

			@Override
			public void run() {
				Activity.importSave();
			}
		};
		importUseCase.addRun(run);
		savedAnalysis.addWidget(importUseCase);
		
		
		// Export and delete appear only when there is something to choose in ChooseConfiguration's
		// combo.
		if (m_customUseCases.size() > 0) {
			// add export and delete options
			
			ConfigButton exportUseCase = new ConfigButton();
			exportUseCase.setText("Export Configuration...");
			exportUseCase.setIcon("platform:/plugin/com.ti.dvt.analysis.suite.gui/icons/solution_saveas.gif");
			run = new ChooseConfiguration("export") {

				@Override
				void execute() {
					m_activity.exportSave();
				}
			};
			exportUseCase.addRun(run);
			savedAnalysis.addWidget(exportUseCase);

			ConfigButton deleteUseCase = new ConfigButton();
			deleteUseCase.setText("Delete Configuration...");
			deleteUseCase.setIcon("platform:/plugin/com.ti.dvt.control.gui/icons/delete_config.gif");
			run = new ChooseConfiguration("delete") {

				@Override
				void execute() {
					m_activity.deleteSave();
				}
			};
			deleteUseCase.addRun(run);
			savedAnalysis.addWidget(deleteUseCase);
		}

		// The user tab is added after every factory tab that addUseCaseWidget attached to
		// m_status.
		m_status.addWidget(savedAnalysis);
		addStatus(m_status);
		
		return super.getStatuses();
	}
	
	protected static class UseCaseRunCloner implements Cloner {
		
		public Object deepClone(Object original, Map<Object, Object> cache)
				throws Exception {
			return original;
		}
		public Object shallowClone(Object original) throws Exception {
			return null;
		}
	}

	protected static class UseCaseRun implements IRun
	{
		IActivity m_parent;
		IActivity m_activity;
		/**
		 * Shared by all UseCaseRun instances; cleared at the start of each run and set by the
		 * decoder's listener.
		 */
		protected static boolean bRestoreFailed = false;
		protected static Exception restoreException = null;
		
		public UseCaseRun(IActivity parent, IActivity activity)
		{
			m_parent = parent;
			m_activity = activity;
		}

		public void run() {
			// With the "scripting" system property set to true, saved configurations are ignored.
			boolean scripting = Boolean.valueOf(System.getProperty("scripting"));
			// choose whether we are creating an empty activity
			// or restoring a saved configuration
			
			IActivity newActivity = null;
			bRestoreFailed = false;
			restoreException = null;
			Activity activity = (Activity)m_activity;
			// A properties.xml in this activity's workspace save folder marks a saved
			// configuration.
			String sPath = activity.getSavePath(Install.getWorkspaceDVTDirectory(), m_activity.getName());
			File useCaseFile = new File(sPath+File.separatorChar+"properties.xml");
			if (!scripting && useCaseFile.exists()) {
				Object obj = null;
				try {
					// The control file path points at the save folder while decoding; the failure
					// branch resets it to null.
					ControlFileActivity.ControlFile.setPath(sPath);
					XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(useCaseFile)));
					// XMLDecoder reports recoverable errors through this listener instead of
					// throwing, so any report makes the check below treat the restore as failed.
					d.setExceptionListener(new ExceptionListener() {
						public void exceptionThrown(Exception e) {
							bRestoreFailed = true;
							restoreException = e;
							e.printStackTrace();
						}
					});
					try {
						obj = d.readObject();
					} finally {
						d.close();
					}
					if (bRestoreFailed || restoreException != null || obj == null || !(obj instanceof IActivity))
						bRestoreFailed = true;
					else {
						newActivity = (IActivity)obj;
						// A decoded activity without a parent gets a fresh "Use Cases" parent, so
						// the reflective change on getParent() below has a target.
						if (newActivity.getParent() == null) {
							EmptyActivity parent = new EmptyActivity("Use Cases");
							parent.addChild(newActivity);
						}
						// Both the restored activity and its parent take the factory activity's
						// provider, set by reflection on the named field.
						ClassUtilities.changeValue(newActivity, "m_parentActivityProvider",m_activity.getParentActivityProvider());
						ClassUtilities.changeValue(newActivity.getParent(), "m_parentActivityProvider",m_activity.getParentActivityProvider());
						// These properties are copied from the factory activity; enable is turned
						// off and the save folder set before restore() runs.
						Object cpuNames = activity.getProperty("dvt.cpu.names");
						newActivity.setProperty("dvt.cpu.names",cpuNames);
						newActivity.setProperty("dvt.activity.instances",m_activity.getProperty("dvt.activity.instances"));
						newActivity.setProperty("dvt.activity.names",m_activity.getProperty("dvt.activity.names"));
						newActivity.setProperty("dvt.activity.resources",m_activity.getProperty("dvt.activity.resources"));
						newActivity.setProperty("dvt.enable", false);
						newActivity.setProperty("dvt.save.basedir",sPath);
						// If restore() fails, the factory activity is reset to defaults with this
						// run as dvt.reset and nothing is added to the session.
						if (!newActivity.restore()) {
							activity.setProperty("dvt.reset", this);
							activity.restoreDefault();
							return;
						}
						// From here on the restored instance is used, and its save folder is
						// cleared once restore is done.
						activity = (Activity)newActivity;
						newActivity.setProperty("dvt.save.basedir", null);
					}
				} catch (Exception e) {
					bRestoreFailed = true;
					restoreException = e;
				}
				// Example: an exception with message "bad token" yields "...using factory instead:
				// bad token"; without an exception the text ends with ".". The factory defaults
				// are then restored and nothing is added.
				if (bRestoreFailed) {
					String errorMessage = "Error reading previously saved settings; using factory instead";
					errorMessage += (
							restoreException != null
							? ": " + restoreException.getMessage()
							: ".");
					
					if (restoreException != null)
						ControlEngine.handleException(errorMessage, restoreException);
					else
						ControlEngine.handleError(errorMessage);
					ControlFileActivity.ControlFile.setPath(null);
					activity.setProperty("dvt.reset", this);
					activity.restoreDefault();
					return;
				}
			}
			else
			{
			    // If custom properties.xml exists next to the control file
			    // restore it into a copy, so the factory activity stays factory
			    if (activity instanceof ControlFileActivity) {
			        ControlFileActivity controlFileActivity = (ControlFileActivity)activity;
			        // A properties.xml in the control file's own folder is restored into a copy
			        // pointing at that folder.
			        File savedConfig = new File(controlFileActivity.getFile().getParent()+File.separatorChar+"properties.xml");
			        if (savedConfig.exists()) {
			            activity = (Activity)activity.copy();
	                    activity.setProperty("dvt.save.basedir", savedConfig.getParent());
			            activity.restore();
			            activity.setProperty("dvt.save.basedir", null);
			        }
			    }
			}
			// dvt.reset marks this run on the added activity; if activity is still the factory
			// m_activity, a copy is added so the factory instance stays unchanged.
			activity.setProperty("dvt.reset", this);
			// add the activity (a copy if it was not restored) to the session
			// under the parent
	        ActivityManager.get().addActivityToSession(m_activity == activity ? activity.copy() : activity, m_parent);
		}

	}
	
	/**
	 * Shows the dashboard view bound to the given activity; any failure is reported through
	 * ControlEngine.
	 */
	protected class UseCaseDashboard implements IRun {
        private static final String ID = "com.ti.dvt.analysis.suite.UseCaseDashboard";
		private IActivity m_activity;

		public UseCaseDashboard(IActivity activity) {
			m_activity = activity;
		}

        public void run() {
            ViewShow viewShow = new ViewShow();
            viewShow.setActivity(m_activity);
            viewShow.setView(ID);
            try {
                viewShow.execute();
            } catch (Exception e) {
                ControlEngine.handleException("Could not show Use Case Dashboard", e);
            }
        }
	}

	/**
	 * m_text must be non-empty, since its first letter is capitalised. Example: "export" gives
	 * title "Configuration Export" and apply text "Export". Combo items follow m_customUseCases
	 * order, so the selected index picks the matching activity.
	 */
	protected abstract class ChooseConfiguration implements IRun
	{
		private String m_text;
		protected IActivity m_activity;
		
		public ChooseConfiguration(String text) {
			m_text = text;
		}
		
		public void run() {
			String capText = m_text.substring(0,1).toUpperCase()
				+ m_text.substring(1);
			ConfigWizard wizard = new ConfigWizard("Configuration "+capText);
			ConfigWizardPage page = new ConfigWizardPage("Choose configuration to "+m_text+":");
			page.setNumColumns(2);
			ConfigLabel label = new ConfigLabel("Configuration:");
			ConfigCombo combo = new ConfigCombo();
			Iterator<IActivity> iterator = m_customUseCases.iterator();
			while (iterator.hasNext()) {
				combo.add(new ConfigCombo.ConfigComboItem(iterator.next().getName()));
			}
			page.addWidget(label);
			page.addWidget(combo);
			wizard.addPage(page);
			wizard.setApplyText(capText);
			try {
				wizard.execute();
			    if (wizard.getFinished())
				{
			        // An exception from the wizard or this lookup is caught below and reported
			        // with the action word.
			        m_activity = m_customUseCases.get((combo.getSelection()));
					if (m_activity != null) {
						execute();
					}
				}
			}
			catch(Exception e) {
				ControlEngine.handleException("Could not " + m_text + " the configuration", e);
			}
		}
		
		/**
		 * Called only after a finished wizard left a non-null m_activity.
		 */
		abstract void execute();
		
	}

}
