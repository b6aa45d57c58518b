package com.ti.dvt.analysis.suite.usecasehelpers;

import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.IBreakpointManager;
import com.ti.debug.engine.IBreakpointProperties;
import com.ti.dvt.ccstudioideadapter.CCStudioIDECPUAdapter;
import com.ti.dvt.datamodel.core.XMLParser;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.util.install.Install;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.w3c.dom.Document;

public class TraceUseCaseHelper {
	
	IDECPU[] cpus;
	String uc_type;

	//SaveRestore Information objects
	private TUCHSaveRestore save_restore_data;				// save restore information
	private Document ucmapping_file_document;				// the uc mapping file object
	private String ucmapping_file_location;					// the uc mapping file location

	// trace message verbosity levels
	enum TraceLevel {
		QUIET,
		FUNCTION_ENTRY,
		DEFAULT,
		DETAIL_3,
		DETAIL_4,
		DETAIL_5,
		VERY_DETAILED
	}

	// These maps are keyed using the core name
	private HashMap<String, HashMap<String, TraceInfo>> core_to_job2bkptsmap_map	= new HashMap<String, HashMap<String, TraceInfo>>();
	private HashMap<String, ArrayList<TraceInfo>> core_to_bkptlist_map				= new HashMap<String, ArrayList<TraceInfo>>();
	private HashMap<String, Boolean> core_to_beenToAdvanced_map						= new HashMap<String, Boolean>();
	private HashMap<String, String> core_to_ucState_map								= new HashMap<String, String>();
	private HashMap<String, String[]> core_to_receiverJobFiles_map					= new HashMap<String, String[]>();
	private HashMap<String, String[]> core_to_triggerJobFiles_map					= new HashMap<String, String[]>();
	private HashMap<String, String[]> core_to_receiverJobActives_map				= new HashMap<String, String[]>();
	private HashMap<String, String[]> core_to_triggerJobActives_map					= new HashMap<String, String[]>();

	private IBreakpoint templateTriggerBkpt = null;
	private HashMap<String, IBreakpointManager> core_to_bpmanager_map    = new HashMap<String, IBreakpointManager>();
		
	//other variables
	private String analysis_base_dir		= Install.getBaseDirectory() + "common" + File.separatorChar + "analysis" + File.separatorChar; 
	private String core_trace_for_deviceId  = "";
	private String core_trace_for_deviceIdMask  = "";
	private HashMap<String, HashMap<String,String>> receiver_to_pin2gelfuncsmap_map 	= new HashMap<String, HashMap<String,String>>();
	private boolean run_gel_functions;
	private String run_gel_for_deviceId;
	private String run_gel_for_deviceIdMask;
	private String coreName;
	private boolean saved = false;
	private static boolean scripting;
	
	//restore receiver configuration related functions
	private String restoreReceiverInfo(IDECPU[] cpus, TUCHSaveRestore save_restore_data) {
		traceMsg("restoreReceiverInfo()", TraceLevel.FUNCTION_ENTRY.ordinal());
		String[] receiver_jobs		= save_restore_data.getReceiverJobFiles();
		// Allocated once for all cores, so every core's map entry holds this same array. rcount
		// restarts per core, so the last core's flags win.
		String[] receiver_enables = new String[receiver_jobs.length];
		this.core_to_receiverJobActives_map.clear();
		this.core_to_receiverJobFiles_map.clear();
		
		// File.list() returns bare names in no guaranteed order, and null when save_dir is not a
		// readable directory. Trigger jobs are listed again from the same directory in restore().
		String[] saved_files = new File(save_restore_data.save_dir).list();
		IBreakpoint bkpt = null;
		String filename, serailization_data;
		IBreakpointManager bpManager;
		
		//for each core
		for (int c=0; c < cpus.length; c++) {
			String core_name = cpus[c].toString();
			ArrayList<TraceInfo> advanced_bkpt_list = new ArrayList<TraceInfo>();

			// restore each saved receiver job for this core
			int rcount = 0;
			// rcount counts only files named "Job...Receiver.xml", so the n-th such file is paired
			// with receiver_jobs[n]. There must be no more matching files than receiver job
			// entries.
			for (int i=0; i < saved_files.length; i++) {
				if (!saved_files[i].startsWith("Job") || !saved_files[i].endsWith("Receiver.xml"))
					continue;
				filename = save_restore_data.save_dir + File.separatorChar + saved_files[i];
				serailization_data = readFromFile(filename);
			
				bpManager = ((CCStudioIDECPUAdapter)cpus[c].getIDECPUAdapter()).getDspTask().getBreakpointManager();
				core_to_bpmanager_map.put(core_name, bpManager);
				try {
					bkpt = bpManager.createBreakpointFromString(serailization_data);
					hideBreakpointsInBPManager(bkpt);
					
					// Read the name and receiver type of the job
					String name = getPropertyValue(bkpt.getProperties(), "Miscellaneous.Name", "");
					String receiver_type = getPropertyValue(bkpt.getProperties(), "Hardware Configuration.Receiver Settings.Receiver", "");
					// A job counts as active only when its own receiver setting equals the saved
					// receiver type. The flag is stored as the string "true" or "false".
					receiver_enables[rcount] = save_restore_data.getReceiverType().equals(receiver_type) ? "true" : "false";
			
					TraceInfo trace_info = new TraceInfo(receiver_jobs[rcount], name, bkpt, TraceInfo.Type.Receiver, receiver_enables[rcount].equals("true"));
					String msg = "<" + getNameForDisplay(core_name) + ">  Created on restore " + name + "(" + save_restore_data.getReceiverJobFiles()[rcount] + ")" + "[" + trace_info.isActive() + "]"; 
						traceMsg(msg, TraceLevel.DEFAULT.ordinal());
					
					// advanced mode keeps a plain list, otherwise the job file name maps to the bkpt
					if (save_restore_data.beenToAdvanced)
						advanced_bkpt_list.add(trace_info);
					else {
						HashMap<String, TraceInfo> job_to_bkptobject_map;
						if (this.core_to_job2bkptsmap_map.containsKey(core_name))
							job_to_bkptobject_map = this.core_to_job2bkptsmap_map.get(core_name);
						else {
							job_to_bkptobject_map = new HashMap<String, TraceInfo>();
							this.core_to_job2bkptsmap_map.put(core_name, job_to_bkptobject_map);
						}
						
						job_to_bkptobject_map.put(save_restore_data.getReceiverJobFiles()[rcount], trace_info);
					}

				} catch (IBreakpointManager.BreakpointException e) {
					// The empty string tells restore() that the receiver restore failed. Maps
					// filled for earlier cores stay filled.
					this.addMsg(e.getMessage());
					return "";
				}

				rcount++;
			}
			this.core_to_receiverJobFiles_map.put(core_name, receiver_jobs);
			this.core_to_receiverJobActives_map.put(core_name, receiver_enables);
			
			// In advanced mode the trigger file list is stored here. Otherwise restore() stores it
			// after this returns.
			if (save_restore_data.beenToAdvanced) {
				this.core_to_bkptlist_map.put(core_name, advanced_bkpt_list);
				this.core_to_triggerJobFiles_map.put(core_name, save_restore_data.getTriggerJobFiles());
			}
		}
		return save_restore_data.getReceiverType();
	}

	// determine if the factory defaults have been modified between the time the result was collected
	// and it is being viewed
	public boolean testForFactoryChange(String factory_receiverJobFiles, String factory_triggerJobFiles, String factory_gelToRunInfo) {
		traceMsg("testForFactoryChange()", TraceLevel.FUNCTION_ENTRY.ordinal());
		boolean factory_mismatch = false;
		String factory_mismatch_str = "";
		if (!factory_receiverJobFiles.equals(save_restore_data.getFactoryReceiverJobFiles())) {
			factory_mismatch = true;
			factory_mismatch_str += "Receiver, ";
		}
		if (!factory_triggerJobFiles.equals(save_restore_data.getFactoryTriggerJobFiles())) {
			factory_mismatch = true;
			factory_mismatch_str += "Trigger, ";
		}
		if (!factory_gelToRunInfo.equals(save_restore_data.getFactoryGelToRunInfo())) {
			factory_mismatch_str += "Gel, ";
			factory_mismatch = true;
		}
		if (factory_mismatch) {
			// Drops only the trailing space. "Receiver, Trigger, " becomes "Receiver,
			// Trigger,Default Settings information has changed".
			factory_mismatch_str = factory_mismatch_str.substring(0, factory_mismatch_str.length()-1);
			factory_mismatch_str += "Default Settings information has changed";
		} else {
			// Checksums are compared only when the saved and current job lists are equal strings.
			String receiver_path = analysis_base_dir + "usecases" + File.separatorChar + "emu" + File.separatorChar + "receivers" + File.separatorChar;
			String trigger_path = analysis_base_dir + "usecases" + File.separatorChar + "emu" + File.separatorChar + "triggers" + File.separatorChar;
			factory_mismatch_str = "The following Job files have changed : ";
			try {
				// Entries look like "file:active". The i-th entry is checked against the i-th
				// saved checksum, so both lists must be in the same order.
				String[] job_active_pairs = factory_receiverJobFiles.split(",");
				for (int i=0; i < job_active_pairs.length; i++) {
					String[] info = job_active_pairs[i].split(":");
					if (getChecksumForFile(receiver_path + info[0]) != save_restore_data.getFactoryReceiverJobFilesChecksum()[i]) {
						factory_mismatch = true;
						factory_mismatch_str += info[0];
					}
				}
				job_active_pairs = factory_triggerJobFiles.split(",");
				for (int i=0; i < job_active_pairs.length; i++) {
					String[] info = job_active_pairs[i].split(":");
					if (getChecksumForFile(trigger_path + info[0]) != save_restore_data.getFactoryTriggerJobFilesChecksum()[i]) {
						factory_mismatch = true;
						factory_mismatch_str += info[0];
					}
				}
			} catch (Exception e) {
				factory_mismatch_str = "Problem in determining Default Settings mismatch between saved and current";
				factory_mismatch = true;
			}
		}
		// With no mismatch, the prepared "following Job files" text is discarded and no message is
		// added.
		if (factory_mismatch)
			addMsg(factory_mismatch_str);
		return factory_mismatch;
	}
	// restore trace information that was previously saved to dvt_save_basedir
	// for the selected CPUs: receiver jobs, then trigger jobs
	// returns true/false
	public boolean restore(String dvt_save_basedir, IDECPU[] selected_cpus) {
		traceMsg("restore()", TraceLevel.FUNCTION_ENTRY.ordinal());
		
		// Nothing saved, or no directory, counts as a successful restore.
		if (!saved || dvt_save_basedir == null)
			return true;
		this.core_to_cached_map.clear();
		// Cleared before any work, so a repeated call returns early even if this restore fails
		// part way.
		saved = false;
		save_restore_data.save_dir = dvt_save_basedir;
		cpus = selected_cpus;
		// selected_cpus must hold at least one cpu.
		coreName = cpus[0].toString();
		
		boolean been_to_advanced = save_restore_data.beenToAdvanced;
		cleanupOnCancel();
		ucmapping_file_location = save_restore_data.getUCMappingFile();
		ucmapping_file_document = XMLParser.getDocument(ucmapping_file_location);
		
		core_trace_for_deviceId  = save_restore_data.getCoreTraceForDeviceId();
		core_trace_for_deviceIdMask = save_restore_data.getCoreTraceForDeviceIdMask();
		run_gel_functions = save_restore_data.getRunGelFunctionsFlag();
		run_gel_for_deviceId = save_restore_data.getRunGelForDeviceId();
		run_gel_for_deviceIdMask = save_restore_data.getRunGelForDeviceIdMask();
		receiver_to_pin2gelfuncsmap_map = save_restore_data.getReceiverToPin2GelfuncsMap();

		// Receivers are restored before triggers. A receiver failure surfaces only in the final
		// return value, so triggers are still applied.
		String receiver_type = restoreReceiverInfo(cpus, save_restore_data);
		
		for (int c=0; c < cpus.length; c++) {
			core_to_ucState_map.put(cpus[c].toString(), "Initial");
			core_to_beenToAdvanced_map.put(cpus[c].toString(), been_to_advanced);
		}
		
		IBreakpoint bkpt = null;
		//set each bkpt according to the map: file-name --- bpkt object
		if (been_to_advanced) {
			String[] saved_files = new File(save_restore_data.save_dir).list();
			for (int c=0; c < cpus.length; c++) {
				ArrayList<TraceInfo> advanced_bkpt_list;
				// Appends to the list restoreReceiverInfo built, so each core's receiver and
				// trigger entries share one list.
				if (core_to_bkptlist_map.containsKey(cpus[c].toString()))
					advanced_bkpt_list = core_to_bkptlist_map.get(cpus[c].toString());
				else
					advanced_bkpt_list = new ArrayList<TraceInfo>();
			
			
			String filename, serailization_data;
			IBreakpointManager bpManager;

			for (int i=0; i < saved_files.length; i++) {
				if (!saved_files[i].startsWith("Job") || !saved_files[i].endsWith("Trigger.xml"))
					continue;
				filename = save_restore_data.save_dir + File.separatorChar + saved_files[i];
				serailization_data = readFromFile(filename);
			
				bpManager = ((CCStudioIDECPUAdapter)cpus[c].getIDECPUAdapter()).getDspTask().getBreakpointManager();
				core_to_bpmanager_map.put(cpus[c].toString(), bpManager);
				try {
					bkpt = bpManager.createBreakpointFromString(serailization_data);
					hideBreakpointsInBPManager(bkpt);

					// Read the name of the job
					String name = getPropertyValue(bkpt.getProperties(), "Miscellaneous.Name", "");
					
					// Restored trigger jobs have no job file name and are always active.
					TraceInfo trace_info = new TraceInfo("", name, bkpt, TraceInfo.Type.Trace, true);
					String msg = "<" + getNameForDisplay(cpus[c].toString()) + ">  Created " + name;
						traceMsg(msg, TraceLevel.DEFAULT.ordinal());
					
					advanced_bkpt_list.add(trace_info);

				} catch (IBreakpointManager.BreakpointException e) {
					this.addMsg(e.getMessage());
					return false;
				}
				
				// Keep a clone of the first trigger bkpt found as a template
				if (this.templateTriggerBkpt == null) {
					templateTriggerBkpt = bkpt.getClone();

					// set the template to have no name!!
					IBreakpointProperties bkpt_props = templateTriggerBkpt.getProperties();
					// The clone gets an empty name, so copies made from it start unnamed.
					findAndSetProperty(bkpt_props, "Miscellaneous.Name", "", "");
					templateTriggerBkpt.setProperties(bkpt_props);
				}
			}

			core_to_bkptlist_map.put(cpus[c].toString(), advanced_bkpt_list);
			}
		} else {
			// Apply the saved trigger job files to every cpu
			String[] trigger_jobs = save_restore_data.getTriggerJobFiles();
			String[] trigger_enables = save_restore_data.getTriggerJobActives();
			
			this.core_to_triggerJobActives_map.clear();
			this.core_to_triggerJobFiles_map.clear();
			for (int i=0; i < cpus.length; i++) {
				this.core_to_triggerJobFiles_map.put(cpus[i].toString(), trigger_jobs);
				this.core_to_triggerJobActives_map.put(cpus[i].toString(), trigger_enables);
			}
			for (int i=0; i < cpus.length; i++) {
				// Stops at the first cpu that fails. Cpus already processed keep their applied
				// jobs.
				boolean applied = applyTraceJobs(uc_type, "Trigger", cpus[i], trigger_jobs, trigger_enables);
				if (!applied)
					return false;
			}
		}
		
		// Succeeds only when the receiver restore returned a non-empty receiver type.
		return receiver_type.equals("") ? false : true;
	}
	
	// Mark the trace jobs of the given cpu as cached
	public boolean cacheJobs(IDECPU cpu) {
		this.core_to_cached_map.put(cpu.toString(), true);
		return true;
	}

	public boolean flushCachedJobs() {
		this.core_to_cached_map.clear();
		return true;
	}

	/**
	 * Cleared by restore() and flushCachedJobs(); cacheJobs() sets an entry per cpu name.
	 */
	private HashMap<String, Boolean> core_to_cached_map	= new HashMap<String, Boolean>();
	
	// peeks into a map to determine if there was once a page
	// in the advanced state for the given cpu
	public boolean beenToAdvanced(IDECPU cpu) {
		traceMsg("beenToAdvanced()", TraceLevel.FUNCTION_ENTRY.ordinal());
		// Unboxing throws NullPointerException for a cpu that restore() has not registered.
		return this.core_to_beenToAdvanced_map.get(cpu.toString());
	}
	
	// returns true when running under scripting
	public boolean isScriptingEnvironment() {
		return scripting;
	}

	// any UC selection with priority >= 1000 is considered a custom saved uc
	public boolean isCustomSavedUC(int priority) {
		if (priority >= 1000)
			return true;
		return false;
	}

	public static class JobProperty {
		String name;
		String value;
		String id;
		String unset;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}

		public String getUnset() {
			return unset;
		}
		public void setUnSet(String unset) {
			this.unset = unset;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
	}
	
	public static class JobsInfo {
		ArrayList<String> bkptFileNames = new ArrayList<String>();
		ArrayList<ConfigUIAction> configUIActions = new ArrayList<ConfigUIAction>();
		public ArrayList<String> getBkptFileNames() {
			return bkptFileNames;
		}
		public void setBkptFileNames(ArrayList<String> bkptFileNames) {
			this.bkptFileNames = bkptFileNames;
		}
		public ArrayList<ConfigUIAction> getConfigUIActions() {
			return configUIActions;
		}
		public void setConfigUIActions(ArrayList<ConfigUIAction> configUIActions) {
			this.configUIActions = configUIActions;
		}

	}

	private static String DefaultGroupName;
	
	public ArrayList<JobsInfo> jobsInfos = new ArrayList<JobsInfo>();

	// Checks if the property is an action id or the id of a
	// job property inside any action of the jobs
	public boolean jobPropertyExists(String propertyID) {
		if (jobsInfos().size() == 0) {
			traceMsg("jobPropertyExists( " + propertyID + " ) --> EMPTY",  TraceLevel.VERY_DETAILED.ordinal());
			return false;
		}

		for (JobsInfo jobsInfo : jobsInfos()) {
			for (ConfigUIAction configUIAction : jobsInfo.configUIActions) {
				// An action id match is checked before the ids of the job properties inside it.
				// Properties with a null id are skipped.
				if (configUIAction.id.equals(propertyID)) {
					traceMsg("jobPropertyExists( " + propertyID + " ) --> exists",  TraceLevel.VERY_DETAILED.ordinal());
					return true;
				}
				
				for (String jobGroupName : configUIAction.jobGroupMap.keySet()) {
					ArrayList<JobProperty> jobProps = configUIAction.jobGroupMap.get(jobGroupName);
					for (JobProperty jobProperty : jobProps) {
						if (jobProperty.id != null && jobProperty.id.equals(propertyID)) {
							traceMsg("jobPropertyExists( " + propertyID + " ) --> exists",  TraceLevel.VERY_DETAILED.ordinal());
							return true;
						}
					}
				}
			}
		}

		traceMsg("jobPropertyExists( " + propertyID + " ) --> does not exist",  TraceLevel.VERY_DETAILED.ordinal());
		return false;
	}
	
	// Retrieves the current set of distinct property values
	// and returns them as a list of strings
	public  ArrayList<String> getJobProperty(String propertyID) {
		try {
			lock.lock();
			// Values keep their first-seen order and are added only once.
			ArrayList<String> result = new ArrayList<String>();
			if (jobsInfos().size() == 0) {
				traceMsg("getJobProperty( " + propertyID + " ) --> EMPTY",  TraceLevel.VERY_DETAILED.ordinal());
				return result;
			}

			for (JobsInfo jobsInfo : jobsInfos()) {
				for (ConfigUIAction configUIAction : jobsInfo.configUIActions) {
					// A matching action contributes every property of every group. The continue
					// skips the per-property id check for this action.
					if (configUIAction.id.equals(propertyID)) {
						for (String jobGroupName : configUIAction.jobGroupMap.keySet()) {
							ArrayList<JobProperty> jobProps = configUIAction.jobGroupMap.get(jobGroupName);
							for (JobProperty jobProperty : jobProps) {
								for (String value : getPropertyValues(jobsInfo.bkptFileNames, jobProperty.name)) {
									if (!result.contains(value))
										result.add(value);
								}
							}
						}
						continue;
					}
	
					// Otherwise collect the values of job properties whose id matches
					for (String jobGroupName : configUIAction.jobGroupMap.keySet()) {
						ArrayList<JobProperty> jobProps = configUIAction.jobGroupMap.get(jobGroupName);
						for (JobProperty jobProperty : jobProps) {
							if (jobProperty.id != null && jobProperty.id.equals(propertyID))
								for (String value : getPropertyValues(jobsInfo.bkptFileNames, jobProperty.name)) {
									if (!result.contains(value))
										result.add(value);
								}
						}
					}
				}
			}
	
			String msg = "getJobProperty( " + propertyID + " ) --> ";
			// The traced list ends with a trailing comma.
			for (int i=0; i < result.size(); i++)
				msg += result.get(i) + ",";
			traceMsg(msg,  TraceLevel.VERY_DETAILED.ordinal());
			return result;
		} finally {
			lock.unlock();
		}
	}
	

	
	// Applies the job properties of the action matching propertyID,
	// using the group named by secondaryPropertyID or else the default group
	public void setJobProperty(String propertyID, String secondaryPropertyID) {
		traceMsg("setJobProperty()",  TraceLevel.FUNCTION_ENTRY.ordinal());
		try {
			lock.lock();
			// Returning inside the try still releases the lock in the finally block.
			if (jobsInfos().size() == 0)
				return;
	
			for (JobsInfo jobsInfo : jobsInfos()) {
				for (ConfigUIAction configUIAction : jobsInfo.configUIActions) {

					if (!configUIAction.id.equals(propertyID))
						continue;
	
					// A named group, when present, is used instead of the default group. The
					// continue below keeps the default group from being applied as well.
					if (secondaryPropertyID != null && configUIAction.jobGroupMap.containsKey(secondaryPropertyID)) {

						if (propertyID.equals("Receiver")) {
							// "ETB Remote-Memory" selects the "ETB" receiver. Any other name is
							// passed unchanged.
							changeReceiver(secondaryPropertyID.equals("ETB Remote-Memory") ? "ETB" : secondaryPropertyID);

							for (JobProperty jobProperty : configUIAction.jobGroupMap.get(secondaryPropertyID)) {
								// Skipped because changeReceiver has already set the receiver.
								if (jobProperty.name.equals("Hardware Configuration.Receiver Settings.Receiver"))
									continue;
								
								// Receiver settings go to the receiver job file only, not to the
								// action's bkptFileNames.
								modifyTraceJobProperty(getReceiverJobFileName(), configUIAction.unconditional, jobProperty.name, jobProperty.value);
							}
						} else {
							for (String bkptFileName : jobsInfo.bkptFileNames) {
								for (JobProperty jobProperty : configUIAction.jobGroupMap.get(secondaryPropertyID)) {
									modifyTraceJobProperty(bkptFileName, configUIAction.unconditional, jobProperty.name, jobProperty.value);
								}
							}
						}
						continue;
					}
	
					// Use the default group; properties without a value
					// get the secondaryPropertyID as value
					if (configUIAction.jobGroupMap.containsKey(TraceUseCaseHelper.DefaultGroupName)) {

						if (propertyID.equals("Receiver")) {
							// secondaryPropertyID must be non-null here. With the default group, a
							// receiver change applies no further properties.
							changeReceiver(secondaryPropertyID.equals("ETB Remote-Memory") ? "ETB" : secondaryPropertyID);
						} else {
							for (String bkptFileName : jobsInfo.bkptFileNames) {
								for (JobProperty jobProperty : configUIAction.jobGroupMap.get(TraceUseCaseHelper.DefaultGroupName)) {
									// A property with no fixed value takes the selected
									// secondaryPropertyID as its value.
									modifyTraceJobProperty(bkptFileName, configUIAction.unconditional, jobProperty.name,
											(jobProperty.value == null ? secondaryPropertyID : jobProperty.value));
								}
							}
						}
					}
				}
			}
		} finally {
			lock.unlock();
		}
	}
	/**
	 * Guards getJobProperty and setJobProperty. Being reentrant, it lets the same thread take it
	 * again while already holding it.
	 */
	private ReentrantLock lock = new ReentrantLock();
}
