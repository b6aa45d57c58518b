package com.ti.dvt.analysis.tasks;

import com.ti.dvt.analysis.suite.UseCaseActivity;
import com.ti.dvt.analysis.traceviewer.activity.TraceViewerActivity;
import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.activities.controlxml.ControlXMLActivity;
import com.ti.dvt.control.engine.types.IAction;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.DataType;

/**
 * Ant task that binds one configuration entry to analysis-feature properties. Dotted paths have
 * the form "provider.feature.property".
 */
public class Configaf extends Task {

	private String ID;

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getID() {
		return ID;
	}

	private String label;

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	private String tooltip;

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public String getTooltip() {
		return tooltip;
	}

	private String values;

	public void setValues(String values) {
		this.values = values;
	}

	public String getValues() {
		return values;
	}

	private class AnalysisFeatureProperty {
		public String dataProviderName;
		public String analysisFeatureName;
		public String propertyName;
		
		/**
		 * Splits at the first two dots, and the property part keeps any further dots. For example
		 * "dp.cpu.load.max" gives provider "dp", feature "cpu" and property "load.max". The text
		 * must contain at least two dots, or substring throws.
		 */
		public AnalysisFeatureProperty(String dotPropertyName) {
			int firstDot = dotPropertyName.indexOf('.');
			dataProviderName = dotPropertyName.substring(0, firstDot);
			int secondDot = dotPropertyName.indexOf('.', firstDot+1);
			analysisFeatureName = dotPropertyName.substring(firstDot+1, secondDot);
			propertyName = dotPropertyName.substring(secondDot+1);
		}
	}
	
	public String defaultValue;
	
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	
	private ArrayList<Job> jobs = new ArrayList<Job>();
	public Job createJob() {
		Job job = new Job();
		jobs.add(job);
		return job;
	}
	public ArrayList<Job> getJobs() {
		return jobs;
	}

	public static class Job extends DataType {
		
		private String ID;

		public void setID(String ID) {
			this.ID = ID;
		}

		public String getID() {
			return ID;
		}

		private ArrayList<JobProperty> jobProperties = new ArrayList<JobProperty>();
		
		public DataType createJobProperty() {
			JobProperty jobProperty = new JobProperty();
			jobProperties.add(jobProperty);
			return jobProperty;
		}
		public ArrayList<JobProperty> getJobProperties(){
			return jobProperties;
		}
	}
	
	public static class JobProperty extends DataType {
		private String name;

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		private String value;

		public void setValue(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public void execute() throws BuildException {
		// The "dvt.activity" reference must be a UseCaseActivity. The task stores itself under
		// "dvt.config." + ID so that later lookups get this object.
		Object activity = getProject().getReference("dvt.activity");
		((UseCaseActivity) activity).setProperty("dvt.config." + this.ID, this);
	}

	public ArrayList<String> getOptions() {

		ArrayList<String> result = new ArrayList<String>();

		if (values == null) {
			return result;
		}
		StringTokenizer st = new StringTokenizer(values, ",");
		while (st.hasMoreTokens()) {
			String option = st.nextToken();
			if (option.startsWith("@")) { //$NON-NLS-1$
				AnalysisFeatureProperty analysisFeatureProperty = new AnalysisFeatureProperty(option.substring(1));
				
				// Every lookup overwrites af, so it holds the last feature found.
				af = findAF(analysisFeatureProperty);
				if (af != null) {
					Object propertyValue = af.getProperty(analysisFeatureProperty.propertyName);
					if (propertyValue == null || !(propertyValue instanceof String)) continue;
					String valueString = (String) propertyValue;
					StringTokenizer valueStringTokenizer = new StringTokenizer(valueString, ",");
					while (valueStringTokenizer.hasMoreTokens()) {
						result.add(valueStringTokenizer.nextToken());
					}
				}
			} else {
				result.add(option);
			}
		}

		return result;
	}

	private IActivity af;

	public Object getValue() {
		if (values == null || values.indexOf('.') == values.lastIndexOf('.')) {
			return null;
		}
		// Here the whole of values is one dotted path, not a list; text with fewer than two dots
		// is no path and gives null.
		AnalysisFeatureProperty analysisFeatureProperty = new AnalysisFeatureProperty(values);
		
		af = findAF(analysisFeatureProperty);
		if (af != null) {
			return af.getProperty(analysisFeatureProperty.propertyName);
		}
		return null;
	}
	
	/**
	 * A Configaf argument with a default of its own yields that default, evaluated. Any other
	 * non-null argument is returned unchanged. A null argument falls back to this default, then to
	 * getValue().
	 */
	public Object getValue(Object dValue) {
		if (dValue != null) {
			if (dValue instanceof Configaf && ((Configaf)dValue).getDefaultValue() != null) {
				return eval(((Configaf)dValue).getDefaultValue());
			} else {
				return dValue;
			}
		} else {
			if (this.getDefaultValue() != null) {
				return eval(this.getDefaultValue());
			} else {
				return getValue();
			}
		}
	}
	public Object eval(String valueName) {
		// Text with fewer than two dots is a literal. If a dotted name's feature is not found, the
		// text itself is returned.
		if (valueName.indexOf('.') == valueName.lastIndexOf('.')) return valueName;

		AnalysisFeatureProperty analysisFeatureProperty = new AnalysisFeatureProperty(valueName);
		
		af = findAF(analysisFeatureProperty);
		if (af != null) {
			return af.getProperty(analysisFeatureProperty.propertyName);
		}
		return valueName;

	}

	@SuppressWarnings("unchecked")
	private IActivity findAF(AnalysisFeatureProperty analysisFeatureProperty) {

		TreeSet<IActivity> sessionActivities = ActivityManager.get().getSessionActivities();
		Object dvt_activity = getProject().getReference("dvt.activity"); //$NON-NLS-1$
		if (dvt_activity == null) return null;

		for (IActivity sessionActivity : sessionActivities) {
			for (IActivity c : sessionActivity.getChildren()) {
				for (IActivity cc : c.getChildren()) {
					if (!cc.getName().equals(((ControlXMLActivity) dvt_activity).getName())) continue;
					for (IActivity ccc : cc.getChildren()) {
						if (!ccc.getName().equals(analysisFeatureProperty.dataProviderName)) continue;
						for (IActivity cccc : ccc.getChildren()) {
							for (IActivity ccccc : cccc.getChildren()) {
								if (!ccccc.getName().equals(analysisFeatureProperty.analysisFeatureName)) continue;
								af = ccccc;
								return af;
							}
						}
					}
				}
			}
		}
		// "dataproviders" lists ids. Each id gives "<id>.name", the viewer under "Viewers/", and
		// "<id>.analyzer", the comma list of action names. A use case without it has none.
		if (((ControlXMLActivity)dvt_activity).getProperty("dataproviders") == null) return null;
		String dataProvidersString = ((ControlXMLActivity)dvt_activity).getProperty("dataproviders").toString();
		String[] dataProviders = dataProvidersString.split(",");
		for (int dp = 0; dp < dataProviders.length; dp++) {
			String dataProviderName = ((ControlXMLActivity)dvt_activity).getProperty(dataProviders[dp]+".name").toString();
			IActivity viewerActivity = ActivityManager.get().findActivity("Viewers/"+dataProviderName);
			IActivity dataproviderActivity = viewerActivity != null ? viewerActivity.copy() : null;
			if (dataproviderActivity != null) {
				if (dataproviderActivity instanceof TraceViewerActivity) {
					((TraceViewerActivity)dataproviderActivity).disableOpenAction();
				}
				String analysisfeaturesString = ((ControlXMLActivity)dvt_activity).getProperty(dataProviders[dp]+".analyzer").toString();
				String[] analysisfeatures = analysisfeaturesString.split(",");
				for (String afs : analysisfeatures) {
					IAction analysisFeatureTemplate = ActivityManager.get().findAction(afs);
					if (analysisFeatureTemplate != null) {
						// Only an action whose name equals the feature name is used. Its activity
						// becomes af.
						if (afs.equals(analysisFeatureProperty.analysisFeatureName)) {
							af = analysisFeatureTemplate.getActivity();
							return af;
						}
					}
				}
			}
		}
		
		return null;
	}

	public void setValue(Object newValue) {
		// With no jobs, newValue is written to the path in values, if values is one. With one
		// job, its properties apply whatever its ID is. With several jobs, every job whose ID
		// equals newValue, and every job without an ID, is applied in list order.
		if (jobs.size() == 0) {
			if (values == null || values.indexOf('.') == values.lastIndexOf('.')) {
				return;
			}
			AnalysisFeatureProperty analysisFeatureProperty = new AnalysisFeatureProperty(values);
			
			af = findAF(analysisFeatureProperty);
			if (af != null) {
				af.setProperty(analysisFeatureProperty.propertyName, newValue);
			}
		} else if (jobs.size() == 1) {
			applyJobProperties(jobs.get(0).getJobProperties(), newValue);
		} else { //A Job Task has been used. Find the job that matches the "Id" attribute.
			for (Job job : jobs) {
				if (newValue.equals(job.ID)) {
					applyJobProperties(job.getJobProperties(), newValue);
				}
				else if (job.ID == null) {//If "Id" attribute not set 
					applyJobProperties(job.getJobProperties(), newValue);
				}
			}

		}
	}
	private void applyJobProperties(
			ArrayList<JobProperty> jobProperties, Object newValue) {
		for (JobProperty jobProperty : jobProperties) {
			// Each name is a dotted path, and features that are not found are skipped.
			AnalysisFeatureProperty analysisFeatureProperty =  new AnalysisFeatureProperty(jobProperty.name);
			af = findAF(analysisFeatureProperty);
			if (af != null) {
				//Use the job property's own value if given, otherwise the new value
				if (jobProperty.value != null) {
					af.setProperty(analysisFeatureProperty.propertyName, jobProperty.value);
				}
				else {
					af.setProperty(analysisFeatureProperty.propertyName, newValue);
				}
			}
		}
	}
}
