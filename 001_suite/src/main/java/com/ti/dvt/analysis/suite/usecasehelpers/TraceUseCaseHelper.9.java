package com.ti.dvt.analysis.suite.usecasehelpers;

import com.ti.debug.engine.IBreakpoint;
import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.xds560trace.TraceJNI;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.Statement;
import java.beans.XMLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.concurrent.locks.ReentrantLock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TraceUseCaseHelper
{
	// Save/restore elements
	private TUCHSaveRestore save_restore_data;
	IDECPU[] cpus;
	
	/**
	 * Boolean.valueOf gives false when the system property is missing; any case of "true" gives
	 * true.
	 */
	private static boolean scripting = Boolean.valueOf(System.getProperty("scripting"));

	/**
	 * Also the key for the core_to_* maps and the save/restore data.
	 */
	private String coreName; // This is used when doing savestate
	
	private CopyOfStructs copy_of_structs = null;

	private Document ucmapping_file_document;
	
	/**
	 * Trace levels are passed as ordinals, so reordering these constants changes which messages
	 * appear.
	 */
	enum TraceLevel
	{
		QUIET,
		FUNCTION_ENTRY,
		DEFAULT,
		DETAIL_3,
		DETAIL_4,
		DETAIL_5,
		VERY_DETAILED,
	}

	
	/**
	 * Static, so every instance shares these properties.
	 */
	private static HashMap<String, String> property_to_value_map = new HashMap<String, String>() ;
	
	public void setProperty(String name, String value) { property_to_value_map.put(name, value); }
	public String getProperty(String name)
	{
		return property_to_value_map.get(name);
	}
	
	private HashMap<String, HashMap<String,TraceInfo>>  core_to_job2bkptsmap_map = new HashMap<String, HashMap<String,TraceInfo>>();
	private HashMap<String, ArrayList<TraceInfo>> core_to_bkptlist_map = new HashMap<String,  ArrayList<TraceInfo>>();
	private HashMap<String, Boolean> core_to_beenToAdvanced_map = new HashMap<String, Boolean>();
	private HashMap<String, String> core_to_ucState_map = new HashMap<String, String>();

	private String uc_name;
	String uc_type;
	
	private static String DefaultGroupName = "DefaultJob";
	
	/**
	 * Writes the "unset" value of every job property in the chosen option group to each breakpoint
	 * file of the job. A null or unknown optionID falls back to the DefaultJob group. If that
	 * group is absent, nothing is changed.
	 */
	public void unsetJobProperty(String propertyID, String optionID,String value) {
		traceMsg("unsetJobProperty()", TraceLevel.FUNCTION_ENTRY.ordinal());
		try {
			lock.lock();

			if (jobsInfos().size() == 0) return;

			for (JobsInfo jobsInfo: jobsInfos()) {

				for (ConfigUIAction configUIAction: jobsInfo.configUIActions) {

					if (!configUIAction.id.equals(propertyID)) continue;

					if (optionID != null && configUIAction.jobGroupMap.containsKey(optionID)) {
						for (String bkptFileName: jobsInfo.bkptFileNames) {
							for (JobProperty jobProperty: configUIAction.jobGroupMap.get(optionID)) {								
								modifyTraceJobProperty(bkptFileName, configUIAction.unconditional, jobProperty.name, jobProperty.unset);
							}
						}
					}
					else {
						if (configUIAction.jobGroupMap.containsKey(DefaultGroupName)) {
							for (String bkptFileName: jobsInfo.bkptFileNames) {
								for (JobProperty jobProperty: configUIAction.jobGroupMap.get(DefaultGroupName)) {								
									modifyTraceJobProperty(bkptFileName, configUIAction.unconditional, jobProperty.name, jobProperty.unset);
								}
							}
						}
					}
				}

			}

			return;
		}
		finally {
			lock.unlock();
		}
	}

	
	private ReentrantLock lock = new ReentrantLock();
	
	/**
	 * Builds the option list for one property: the permitted options, then the marker "EOL", then
	 * the current value if there is one. Callers split on "EOL", so nothing may be added to the
	 * list after the current value.
	 */
	public ArrayList<String> getOptions(String property_id) {
		try {
			// The lock is reentrant, so helpers reached from here can take it again. The early
			// returns still release it through finally.
			lock.lock();

			ArrayList<String> result = new ArrayList<String>();

			if (jobsInfos().size() == 0) {
				traceMsg("getOptions( " + property_id + " ) --> EMPTY", TraceLevel.VERY_DETAILED.ordinal());
				return result;
			}

			ArrayList<String> values = getJobProperty(property_id);

			for (JobsInfo jobsInfo: jobsInfos()) {

				for (ConfigUIAction configUIAction: jobsInfo.configUIActions) {

					if (!configUIAction.id.equals(property_id)) continue;

					if (configUIAction.values == null) {
						result.add(values.get(0));
						continue;						
					}

					for (String value: configUIAction.values) {

						// "@name" stands for the permitted values of another property, taken from
						// every active breakpoint of the core.
						if (value.startsWith("@")) {

							String target_property_name = value.substring(1);

							ArrayList<String> target_values = getPropertyPermittedValues(target_property_name);

							// Several jobs can offer the same option, so each value is added only
							// once.
							for (String target_value: target_values) {
								if(!result.contains(target_value)){
									result.add(target_value);
								}								
							}

						}

						else if (value.startsWith("#")) {

							String target_property_name = value.substring(1);

							ArrayList<String> target_values = getPropertyValues(jobsInfo.bkptFileNames, target_property_name);

							for (String target_value: target_values) {
								if (!result.contains(target_value)) {
									result.add(target_value);
								}
							}

						}

						else
							if(!result.contains(value)){
								result.add(value);
							}

					}

				}

			}

			result.add("EOL");

			// Append the current state
			if (values.size() > 0)
				result.add(values.get(0));

			String msg = "getOptions( " + property_id + " ) --> ";

			for (int i=0; i<result.size(); i++) {
				msg += result.get(i) + ",";
			}

			traceMsg(msg, TraceLevel.VERY_DETAILED.ordinal());

			return result;

		}
		finally {
			lock.unlock();
		}
	}
	
	/**
	 * Applies the default values of a property to the breakpoint files and returns the defaults
	 * after resolution. Returns null when there are no jobs or when a matching action has no
	 * defaults.
	 */
	public ArrayList<String> applyDefaults(String property_id) {

		ArrayList<String> defaults = null;

		if (jobsInfos().size() == 0) return null;

		ArrayList<String> resolvedDefaults = new ArrayList<String>();

		for (JobsInfo jobsInfo: jobsInfos()) {

			for (ConfigUIAction configUIAction: jobsInfo.configUIActions) {

				if (configUIAction.id.equals(property_id)) {

					defaults = configUIAction.defaultValues;

					if (defaults == null) return null;

					for (String value: defaults) {

						// A "#name" default takes the first current value of that property. If it
						// has no value, the default is skipped and nothing is written for it.
						if (value.startsWith("#")) {

							String target_property_name = value.substring(1);

							ArrayList<String> target_values = getPropertyValues(jobsInfo.bkptFileNames, target_property_name);

							if (target_values.size() <= 0) continue;

							value = target_values.get(0);
							traceMsg(value, TraceLevel.VERY_DETAILED.ordinal());

						}

						resolvedDefaults.add(value);

						// A default that names a job group writes that group's own values. Any
						// other default goes to the DefaultJob group.
						if (configUIAction.jobGroupMap.containsKey(value)) {

							ArrayList<JobProperty> jobProperties = configUIAction.jobGroupMap.get(value);
							for (String bkptFileName: jobsInfo.bkptFileNames) {
								for (JobProperty jobProperty: jobProperties) {
									modifyTraceJobProperty(bkptFileName, configUIAction.unconditional, jobProperty.name, jobProperty.value);
								}
							}
						}

						else {

							ArrayList<JobProperty> jobProperties = configUIAction.jobGroupMap.get(DefaultGroupName);

							for (String bkptFileName: jobsInfo.bkptFileNames) {
								for (JobProperty jobProperty: jobProperties) {
									// A DefaultJob property with no value attribute is given the
									// default itself, so a free-form default such as "4096" is
									// written as "4096".
									if (jobProperty.value != null) {
										modifyTraceJobProperty(bkptFileName, configUIAction.unconditional, jobProperty.name, jobProperty.value);
									} else {
										modifyTraceJobProperty(bkptFileName, configUIAction.unconditional, jobProperty.name, value);
									}
								}
							}
						}

					}

				}

			}

		}

		return resolvedDefaults;

	}
	
	/**
	 * The first action with a matching ID wins, even if later jobs also define it.
	 */
	public String getDescription(String propertyID) {

		if (jobsInfos().size() == 0) return null;

		for (JobsInfo jobsInfo: jobsInfos()) {

			for (ConfigUIAction configUIAction: jobsInfo.configUIActions) {

				if (configUIAction.id.equals(propertyID)) {

					return configUIAction.description;

				}

			}

		}

		return null;

	}
	
	public ArrayList<JobsInfo> jobsInfos = new ArrayList<JobsInfo>();

	/**
	 * jobGroupMap is keyed by the ID of each job element, or by DefaultJob when the element has no
	 * ID.
	 */
	public static class ConfigUIAction {

		String id;
		Boolean unconditional = false;
		String name;
		String description;
		ArrayList<String> values;
		ArrayList<String> defaultValues = null;
		HashMap<String, ArrayList<JobProperty>> jobGroupMap = new HashMap<String, ArrayList<JobProperty>>();

        public String getId() {return id;}
	    public void setId(String id) {this.id = id;}

	    public Boolean getUnconditional() {return unconditional;}
	    public void setUnconditional(Boolean unconditional) {this.unconditional = unconditional;}

	    public String getName() {return name;}
	    public void setName(String name) {this.name = name;}

	    public String getDescription() {return description;}
	    public void setDescription(String description) {this.description = description;}

	    public ArrayList<String> getValues() {return values;}
	    public void setValues(ArrayList<String> values) {this.values = values;}

	    public ArrayList<String> getDefaultValues() {return defaultValues;}
	    public void setDefaultValues(ArrayList<String> defaultValues) {this.defaultValues = defaultValues;}

	    public HashMap<String, ArrayList<JobProperty>> getJobGroupMap() {return jobGroupMap;}
	    public void setJobGroupMap(HashMap<String, ArrayList<JobProperty>> jobGroupMap) {this.jobGroupMap = jobGroupMap;}

	}

	
	public static class JobProperty {

		String name;
		String value;
		String id;
		String unset;

        public String getName() {return name;}
        public void setName(String name) {this.name = name;}

        public String getValue() {return value;}
        public void setValue(String value) {this.value = value;}
     
        public String getUnset() {return unset;}
        public void setUnSet(String unset) {this.unset = unset;}
       
        public String getId() {return id;}
        public void setId(String id) {this.id = id;}

	}
	
	public static class JobsInfo {

		ArrayList<String> bkptFileNames = new ArrayList<String>();
		ArrayList<ConfigUIAction> configUIActions = new ArrayList<ConfigUIAction>();

        public ArrayList<String> getBkptFileNames() {return bkptFileNames;}
        public void setBkptFileNames(ArrayList<String> bkptFileNames) {this.bkptFileNames = bkptFileNames;}

        public ArrayList<ConfigUIAction> getConfigUIActions() {return configUIActions;}
        public void setConfigUIActions(ArrayList<ConfigUIAction> configUIActions) {this.configUIActions = configUIActions;}
	}
	
	/**
	 * Parses the ConfigUI section of the use-case mapping document on first use and caches the
	 * result. An empty result is not cached, so a missing document, a root other than UCdeviceinfo
	 * or a file with no jobs elements makes every call try again.
	 */
	private ArrayList<JobsInfo> jobsInfos()
	{
		if (jobsInfos.size() > 0) return jobsInfos;

		if (ucmapping_file_document == null) return jobsInfos;

		Element root = ucmapping_file_document.getDocumentElement();

		if (!root.getTagName().equals("UCdeviceinfo")) return jobsInfos;

		NodeList children = root.getChildNodes();

		for (int i=0; i<children.getLength(); i++) {

			if (children.item(i).getNodeName().equals("ConfigUI")) {

				NodeList jobNodes = children.item(i).getChildNodes();

				for (int j=0; j<jobNodes.getLength(); j++) {

					if (jobNodes.item(j).getNodeName().equals("jobs")) {

						jobsInfos.add(parseJobsNode(jobNodes.item(j)));

					}

				}

			}

		}

		return jobsInfos;

	}

	/**
	 * Collects permitted values from active breakpoints only; null and empty values are dropped
	 * and duplicates are kept. In the "Initial" state the live per-core maps are read, otherwise
	 * the copy_of_structs snapshot. Any exception is reported through addMsg, and the values
	 * gathered so far are returned.
	 */
	public ArrayList<String> getPropertyPermittedValues(String property_name)
	{
		ArrayList<String> result = new ArrayList<String>();
		
		try
		{
			if (core_to_ucState_map.get(coreName).equals("Initial"))
			{
				// After the advanced view has been visited, the breakpoint list is used instead of
				// the job-to-breakpoint map.
				if( core_to_beenToAdvanced_map.containsKey(coreName) && core_to_beenToAdvanced_map.get(coreName) == true){

					for (int i=0; i<core_to_bkptlist_map.get(coreName).size(); i++)
					{
						TraceInfo trace_info = core_to_bkptlist_map.get(coreName).get(i);

						if (!trace_info.isActive()) continue;

						IBreakpoint bkpt = trace_info.getIBreakpoint();

						String[] values = getPropertyPermittedValues(bkpt.getProperties(), property_name, "");

						if (values != null){
								for (String value: values)
								{
									if (value != null && value.length() != 0) {
										result.add(value);
									}
								}
						}
					}

				} else {

					for (String key_job_name: core_to_job2bkptsmap_map.get(coreName).keySet())
					{

						TraceInfo trace_info = core_to_job2bkptsmap_map.get(coreName).get(key_job_name);

						if (!trace_info.isActive()) continue;

						IBreakpoint bkpt = trace_info.getIBreakpoint();

						String[] values = getPropertyPermittedValues(bkpt.getProperties(), property_name, "");

						if (values != null){
							for (String value: values)
							{
								if (value != null && value.length() != 0) {
									result.add(value);
								}
							}
						}

					}

				}

			}
			else
			{
				if (copy_of_structs.beenToAdvanced)
				{
					for (int i=0; i<copy_of_structs.bkptlist.size(); i++)
					{
						TraceInfo trace_info = (TraceInfo)copy_of_structs.bkptlist.get(i);

						if (!trace_info.isActive()) continue;

						IBreakpoint bkpt = trace_info.getIBreakpoint();

						String[] values = getPropertyPermittedValues(bkpt.getProperties(), property_name, "");

						if (values != null){
							for (String value: values)
							{
								if (value != null && value.length() != 0) {
									result.add(value);
								}
							}
						}


					}



				}
				else
				{
					// The job names come from the live map for this core, but the TraceInfo is
					// looked up in the snapshot, so both must hold the same job names.
					for (String key_job_name: core_to_job2bkptsmap_map.get(coreName).keySet())
					{

						TraceInfo trace_info = (TraceInfo) copy_of_structs.job2bkptsmap.get(key_job_name);

						if (!trace_info.isActive()) continue;

						IBreakpoint bkpt = trace_info.getIBreakpoint();

						String[] values = getPropertyPermittedValues(bkpt.getProperties(), property_name, "");

						if (values != null){
							for (String value: values)
							{
								if (value != null && value.length() != 0) {
									result.add(value);
								}
							}
						}

					}

				}

			}
		}
		catch (Exception e)
		{
			addMsg(e.getMessage());
		}
			
		return result;

	}
	
	/**
	 * Like getPropertyPermittedValues, but it returns current values, and in the job-map branches
	 * it keeps only jobs named in bkptFileNames. The breakpoint-list branches ignore
	 * bkptFileNames. Unlike the permitted-values lookup, exceptions here reach the caller.
	 */
	public ArrayList<String> getPropertyValues(ArrayList<String> bkptFileNames, String property_name)
	{
		ArrayList<String> result = new ArrayList<String>();

		if (core_to_ucState_map.get(coreName).equals("Initial"))
		{
			if( core_to_beenToAdvanced_map.containsKey(coreName) && core_to_beenToAdvanced_map.get(coreName) == true){

				for (int i=0; i<core_to_bkptlist_map.get(coreName).size(); i++)
				{
					TraceInfo trace_info = core_to_bkptlist_map.get(coreName).get(i);

					if (!trace_info.isActive()) continue;

					IBreakpoint bkpt = trace_info.getIBreakpoint();

					String value = getPropertyValue(bkpt.getProperties(), property_name, "");

					if (value != null && value.length() != 0) {
						result.add(value);
					}


				}

			}else{

				for (String key_job_name: core_to_job2bkptsmap_map.get(coreName).keySet())
				{
					boolean match = false;

					for (int i=0; i<bkptFileNames.size(); i++)
						if (key_job_name.equals(bkptFileNames.get(i)))
							match = true;

					if (!match) continue;

					TraceInfo trace_info = core_to_job2bkptsmap_map.get(coreName).get(key_job_name);

					if (!trace_info.isActive()) continue;

					IBreakpoint bkpt = trace_info.getIBreakpoint();

					String value = getPropertyValue(bkpt.getProperties(), property_name, "");

					if (value != null && value.length() != 0) {
						result.add(value);
					}


				}

			}

		}
		else
		{

			if (copy_of_structs.beenToAdvanced)
			{
				for (int i=0; i<copy_of_structs.bkptlist.size(); i++)
				{
					TraceInfo trace_info = (TraceInfo) copy_of_structs.bkptlist.get(i);

					if (!trace_info.isActive()) continue;

					IBreakpoint bkpt = trace_info.getIBreakpoint();

					String value = getPropertyValue(bkpt.getProperties(), property_name, "");

					if (value != null && value.length() != 0) {
						result.add(value);
					}


				}
			}
			else
			{
				for (String key_job_name: core_to_job2bkptsmap_map.get(coreName).keySet())
				{
					boolean match = false;

					for (int i=0; i<bkptFileNames.size(); i++)
						if (key_job_name.equals(bkptFileNames.get(i)))
							match = true;

					if (!match) continue;

					TraceInfo trace_info = (TraceInfo) copy_of_structs.job2bkptsmap.get(key_job_name);

					if (!trace_info.isActive()) continue;

					IBreakpoint bkpt = trace_info.getIBreakpoint();

					String value = getPropertyValue(bkpt.getProperties(), property_name, "");

					if (value != null && value.length() != 0) {
						result.add(value);
					}


				}
			}
		}
		return result;
	}

	private JobsInfo parseJobsNode(Node jobsNode) {

		NodeList jobsChildren = jobsNode.getChildNodes();

		JobsInfo jobInfo = new JobsInfo();

		for (int i=0; i<jobsChildren.getLength(); i++) {

			// Names are comma separated and trimmed; StringTokenizer drops empty tokens, so "a,,b"
			// yields a and b. Several names elements add to the same list.
			if (jobsChildren.item(i).getNodeName().equals("names")) {
				String names = jobsChildren.item(i).getTextContent().trim();
				StringTokenizer st = new StringTokenizer(names, ",");
				while (st.hasMoreTokens()) {
					jobInfo.bkptFileNames.add(st.nextToken().trim());
				}
				continue;
			}

			else if (jobsChildren.item(i).getNodeName().equals("configUIactions")) {

				ConfigUIAction configUIAction = new ConfigUIAction();

				NamedNodeMap attributes = jobsChildren.item(i).getAttributes();

				Node id = attributes.getNamedItem("ID");
				if (id != null) {
					configUIAction.id = id.getTextContent();
				}

				Node unconditional = attributes.getNamedItem("unconditional");
				if (unconditional != null) {
					// Only the exact text "true" turns this on; any other text turns it off.
					configUIAction.unconditional = unconditional.getTextContent().equals("true");
				}

				Node description = attributes.getNamedItem("description");
				if (description != null) {
					configUIAction.description = description.getTextContent();
				}

				Node values = attributes.getNamedItem("values");
				if (values != null) {
					String v = values.getTextContent();
					StringTokenizer st = new StringTokenizer(v, ",");
					configUIAction.values = new ArrayList<String>();
					while (st.hasMoreTokens()) {
						configUIAction.values.add(st.nextToken().trim());
					}
				}

				Node defaultValues = attributes.getNamedItem("default");
				if (defaultValues != null) {
					String v = defaultValues.getTextContent();
					StringTokenizer st = new StringTokenizer(v, ",");
					configUIAction.defaultValues = new ArrayList<String>();
					while (st.hasMoreTokens()) {
						configUIAction.defaultValues.add(st.nextToken().trim());
					}
				}

				// Get the job nodes
				NodeList configUIActionsChildren = jobsChildren.item(i).getChildNodes();

				for (int j=0; j<configUIActionsChildren.getLength(); j++) {

					Node node = configUIActionsChildren.item(j);

					if (node.getNodeName().equals("job")) {

						Node optionId = node.getAttributes().getNamedItem("ID");

						String groupName = (optionId == null) ? DefaultGroupName : optionId.getTextContent();

						NodeList jobPropertyNodes = node.getChildNodes();

						ArrayList<JobProperty> groupJobs = new ArrayList<JobProperty>();

						for (int k=0; k<jobPropertyNodes.getLength(); k++) {

							if (jobPropertyNodes.item(k).getNodeName().equals("jobProperty")) {
								JobProperty jobProperty = parseJobProperty(jobPropertyNodes.item(k));
								groupJobs.add(jobProperty);
							}

						}

						// A later job with the same ID replaces the earlier group.
						configUIAction.jobGroupMap.put(groupName, groupJobs);

					}

				}

				jobInfo.configUIActions.add(configUIAction);

			}

		}

		return jobInfo;

	}
	
	private JobProperty parseJobProperty(Node node) {

		JobProperty jobProperty = new JobProperty();

		NamedNodeMap attributes = node.getAttributes();

		Node name = attributes.getNamedItem("name");
		if (name != null) {
			jobProperty.name = name.getTextContent();
		}

		Node value = attributes.getNamedItem("value");
		if (value != null) {
			jobProperty.value = value.getTextContent();
		}

		Node unset = attributes.getNamedItem("unset");
		if (unset != null) {
			jobProperty.unset = unset.getTextContent();
		}
		
		Node id = attributes.getNamedItem("ID");
		if (id != null) {
			jobProperty.id = id.getTextContent();
		}

		return jobProperty;

	}

	/**
	 * Registers the persistence delegate used when a TraceUseCaseHelper is saved with XMLEncoder.
	 * The encoder made here is never written to or kept.
	 */
	static 
	{
		XMLEncoder xmlEncoder = new XMLEncoder(System.out);
		xmlEncoder.setPersistenceDelegate(TraceUseCaseHelper.class, new TraceUseCaseHelperPersistenceDelegate());
	}
	
	protected static class TraceUseCaseHelperPersistenceDelegate extends DefaultPersistenceDelegate
	{
		protected void initialize(Class<?> type, Object oldInstance, Object newInstance, Encoder out)
		{       
			TraceUseCaseHelper trace_uc_helper = (TraceUseCaseHelper) oldInstance;
	
			try{
				// The state is saved as a single call to initialize with six arguments. Their
				// order must match the parameters of initialize, or a restore will fail or fill
				// the wrong fields.
				out.writeStatement(new Statement(oldInstance, "initialize", new Object[]{trace_uc_helper.save_restore_data,
																						trace_uc_helper.uc_type, trace_uc_helper.uc_name, trace_uc_helper.jobsInfos,
																						trace_uc_helper.coreName, trace_uc_helper.cpus}));
			}catch(Exception e){
				// Save errors are reported here and not rethrown, so the encoder goes on with the
				// rest of the output.
				ControlEngine.handleException("Error saving activity.", e);
			}
		}
	}

	public void registerTrace() {

		traceMsg("registerTrace()", TraceLevel.FUNCTION_ENTRY.ordinal());

		TraceJNI.register();

	}


}
