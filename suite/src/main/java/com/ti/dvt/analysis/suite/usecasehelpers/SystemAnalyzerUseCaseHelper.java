/*
 * Works out, for one named use case, which analysis features it offers and whether the target
 * programs carry the instrumentation each feature depends on, and reports the result as status
 * words and readable feedback. Two fixed tables map each feature to the instrumentation it
 * requires or can use, and each instrumentation to its cfg and UIA metadata property.
 * addToUsecaseDB() parses a feature list into a use case entry in a map shared by all instances,
 * and enable() or restore() turns that entry into live features. setUIACfg() groups the session's
 * endpoints into programs, reads each program's instrumentation status from project properties or
 * UIA metadata, and fills per-feature, per-program feedback flags that getInstrumentationStatus()
 * and getFeatureFeedback() read. Calls therefore go addToUsecaseDB() for the name, then enable()
 * (or the named constructor), then setUIACfg(), then the queries; save() and restore() carry the
 * use case and program layout through SAUCHSaveRestore.
 */
package com.ti.dvt.analysis.suite.usecasehelpers;

import com.ti.dvt.analysis.suite.resources.FeatureDBInfo;
import com.ti.dvt.analysis.suite.resources.IUCResourceEnums;
import com.ti.dvt.analysis.suite.resources.InstrumentationDBInfo;
import com.ti.dvt.analysis.suite.resources.ResourceFeature;
import com.ti.dvt.analysis.suite.resources.ResourceInstrumentation;
import com.ti.dvt.analysis.suite.resources.ResourceProgram;
import com.ti.dvt.analysis.suite.resources.ResourceRequestType;
import com.ti.dvt.analysis.suite.resources.UseCaseDBInfo;
import com.ti.dvt.analysis.suite.usecasehelpers.prototyping.ProjectPropertiesHelper;
import com.ti.dvt.control.engine.activities.DataProviderActivity;
import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IDESymbolFile;
import com.ti.dvt.uia.activities.UIAActivity;
import com.ti.dvt.util.install.Install;
import com.ti.uia.host.core.EndpointMetaModel;
import com.ti.uia.host.core.Session;
import com.ti.uia.host.util.SimpleMetaDataParser;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.Statement;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

/**
 * The flag constants (REQUIRED_FLAG, FILTERED_FLAG and the rest), InstrumentationKind, StatusType
 * and status_name are used unqualified and declared nowhere in this class, so they come from the
 * IUCResourceEnums interface.
 */
public class SystemAnalyzerUseCaseHelper implements IUCResourceEnums {

	/** Trace levels used by traceMsg(). */
	enum TraceLevel {
    	/** Do not show any trace information. */
		QUIET,
    	/** Function entry messages. */
		FUNCTION_ENTRY,
    	/** Default tracing. */
		DEFAULT,
		/**
		 * DETAIL_3 to DETAIL_5 hold ordinals 3 to 5; setTraceMsgLevel() takes a raw int, so any of
		 * these ordinals prints every message at or below it.
		 */
		DETAIL_3,
		DETAIL_4,
		DETAIL_5,
		/** Details: data in more detail. */
		VERY_DETAILED
	};

	/**
	 * Keeps the instrumentation names in insertion order, because HashMap iteration order is
	 * unspecified; the debug tables use it for stable column order.
	 */
	private ArrayList<String> instrumentation_set_list = new ArrayList<String>();
	/**
	 * Feature names in the order readFeatureDB() added them; DEBUGwriteUseCaseDB() uses it for its
	 * column order.
	 */
	private ArrayList<String> feature_set_list = new ArrayList<String>();
	/**
	 * Shared by every helper. Stays null until addToUsecaseDB() first runs; the methods that read
	 * the use case entry require that call first, on this helper or another.
	 */
	private static HashMap<String, UseCaseDBInfo> ucinfo_DB_map;
	/**
	 * Feature name to its resource dependencies, filled once per instance by readFeatureDB(). A
	 * use case feature whose name is missing here gives a null lookup in
	 * configureBasedOnEnvironment() and the status methods, so use case names must match these
	 * keys exactly, spaces included.
	 */
	private HashMap<String, FeatureDBInfo> featureinfo_DB_map = new HashMap<String, FeatureDBInfo>();
	/**
	 * Instrumentation name to its kind and cfg and metadata properties, filled by
	 * readInstrumentationDB(); every resource name in the feature table must appear here.
	 */
	private HashMap<String, InstrumentationDBInfo> instrumentationinfo_DB_map = new HashMap<String, InstrumentationDBInfo>();
	/**
	 * Live features of this helper's use case, keyed by name and rebuilt by configureBasedOnUC();
	 * the ResourceFeature objects carry the enable state, the core filter and the feedback flags.
	 */
	private HashMap<String, ResourceFeature> feature_map = new HashMap<String, ResourceFeature>();
	/**
	 * Program name to ResourceProgram, cleared and rebuilt by each setUIACfg(); endpoints whose
	 * images resolve to the same program name share one entry holding several cores.
	 */
	private HashMap<String, ResourceProgram> program_map = new HashMap<String, ResourceProgram>();
	/**
	 * Created only when not scripting; every use of it in this class is guarded by the same
	 * scripting check.
	 */
	private ProjectPropertiesHelper project_helper;
	private static String debugWriteFilePath;
	private static boolean scripting;
	/**
	 * Trimmed feature names from the latest addToUsecaseDB(), in input order, so addUsecaseTip()
	 * can address a feature by index.
	 */
	String[] uc_feature;
	private String uc_name;
	/**
	 * Raw feature string as passed to addToUsecaseDB(), kept so save() can store it and restore()
	 * can parse it again.
	 */
	private String uc_features;
	
	
	/**
	 * The name is set before enable(), because enable() looks up this name in the shared use case
	 * map. That map must already hold the entry from an earlier addToUsecaseDB() run under the
	 * same name; otherwise the lookup dereferences null.
	 */
	public SystemAnalyzerUseCaseHelper(String name) {
		traceMsg("SystemAnalyzerUseCaseHelper()", TraceLevel.DEFAULT.ordinal());
  		uc_name = name;
  		initializeHelper();
  		enable();
  	}
	
	/**
	 * Leaves uc_name null and feature_map empty; the caller must then call setUCName(),
	 * addToUsecaseDB() and enable(), or decode saved data and call restore().
	 */
	public SystemAnalyzerUseCaseHelper() {
		traceMsg("SystemAnalyzerUseCaseHelper()", TraceLevel.DEFAULT.ordinal());
		initializeHelper();
	}
	
	/**
	 * Only emits a trace at FUNCTION_ENTRY level, which the default QUIET level suppresses.
	 */
	public void stub(String message) {
		traceMsg("stub() "+message, TraceLevel.FUNCTION_ENTRY.ordinal());
	}

	/**
	 * Creates the features of the current use case together with
	 * their enable states.
	 */
	public void enable() {
		// Each call replaces every feature with a fresh ResourceFeature. Any enable state, core
		// filter or feedback set through setConfigSelection() is lost, and setUIACfg() has to run
		// again for new feedback.
		configureBasedOnUC();
	}

	/**
	 * setFeatureEnable() and setFeatureCoreFilter() each rebuild this feature's feedback, and the
	 * third rebuild runs once both values are in place. feature_name must be a key of feature_map.
	 */
	public void setConfigSelection(String feature_name, boolean enable, String core_filter) {
	   	setFeatureEnable(feature_name, enable);
	   	setFeatureCoreFilter(feature_name, core_filter);
	   	buildFeatureFeedback(feature_name);
	   	display();
	}
	
	/**
	 * Return a high level instrumentation status across all enabled features.
	 * This status may be one of the following:
	 * <ul>
	 *    <li>Good</li>
	 *    <li>Partial</li>
	 *    <li>Cannot Determine</li>
	 *    <li>Inadequate</li>
	 * </ul>
	 * @return instrumentation status
	 */
	public String getInstrumentationStatus() {
		// Merges the per-feature statuses by rank. The first status other than Good or Filtered
		// replaces Good; a Partial is replaced only by Inadequate; and once the status is
		// Inadequate or Cannot Determine nothing changes it. Example: Good, then Partial, then
		// Cannot Determine (ignored because the status is Partial), then Inadequate gives
		// Inadequate. With no enabled features the result stays Good.
		String status = "Good";
		Iterator itf = feature_map.keySet().iterator();
	    while (itf.hasNext()) {
	      String feature_name = itf.next().toString();
	      // Disabled features are skipped, which also keeps the per-feature overload away from
	      // features whose only flag is the ACROSS_PROGRAMS one.
	      if (feature_map.get(feature_name).getEnabled()) {
	      	String temp_status = getInstrumentationStatus(feature_name);
	      	if (temp_status.equals("Filtered")) {
	      		// filtered features do not change the status
	      	} else	if (status.equals("Good")) {
	      		status = temp_status;
	      	} else if (status.equals("Partial")) {
	      		if (temp_status.equals("Inadequate"))
	      		status = temp_status;
	      	}
	      }
	    }
		return status;
	}

	/**
	 * Return a high level instrumentation status across the specified enabled feature.
	 * This status may be one of the following:
	 * <ul>
	 *    <li>Good</li>
	 *    <li>Partial</li>
	 *    <li>Filtered</li>
	 *    <li>Cannot Determine</li>
	 *    <li>Inadequate</li>
	 * </ul>
	 * 
	 * @param feature_name The feature for which the instrumentation status is
	 *                     requested.
	 * @return instrumentation status
	 */
	public String getInstrumentationStatus(String feature_name) {
		// feature_name must be in both maps, or one of the lookups is null. The assert only runs
		// when assertions are enabled, so a disabled feature passes through and is judged by
		// whatever flags it has.
		FeatureDBInfo feature_info = featureinfo_DB_map.get(feature_name);
		ResourceFeature feature = feature_map.get(feature_name);
		assert(feature.getEnabled());
		boolean any_feedback = false;
		// Starts true so that an empty program_map, before any setUIACfg(), ends as Filtered; the
		// aggregate method then ignores that feature.
		boolean all_programs_filtered = true;
		boolean any_program_inadequate = false;
		boolean some_program_unknown_instr = false;
		Iterator itp = program_map.keySet().iterator();
        while (itp.hasNext()) {
        	String program_name = itp.next().toString();
        	// Combines the program-level flag with the flag of every resource the feature depends
        	// on, so one int shows every kind of shortfall on that program.
        	int info_flag = feature.getFeedbackInfo(program_name);
        	HashMap<String, ResourceRequestType> resource_dependency_map = feature_info.getResourceDependencyMap();
        	Iterator itr = resource_dependency_map.keySet().iterator();
            while (itr.hasNext()) {
                String resource_name = itr.next().toString();
                info_flag |= feature.getFeedbackInfo(program_name, resource_name);
            }
            // program filtered out by the core filter
            if (info_flag != FILTERED_FLAG) {
            	// buildFeatureFeedback() records no resource flags for a filtered program. Its
            	// combined flag is therefore exactly FILTERED_FLAG, and any other value means the program
            	// counts.
            	all_programs_filtered = false;
                // A combined value of NO_INFO_FLAG means no shortfall was recorded for this
                // program; the program still counts as unfiltered but adds no feedback.
                if (info_flag != NO_INFO_FLAG) {
                	any_feedback = true;
                    // REQUIRED_FLAG marks a required resource that is known to be disabled.
                    if ((info_flag & REQUIRED_FLAG) != 0)
                    	any_program_inadequate = true;
                    // status could not be determined (required, optional or accuracy)
                    if (((info_flag & (OPTIONAL_BUT_UNKNOWN_FLAG | REQUIRED_BUT_UNKNOWN_FLAG | ACCURACY_BUT_UNKNOWN_FLAG)) != 0))
                    	some_program_unknown_instr = true;
                } // end if()
                
            }
        } // end while()
        // Cannot Determine outranks Inadequate, which outranks Partial. Example: one program with
        // REQUIRED_FLAG and another with OPTIONAL_BUT_UNKNOWN_FLAG gives Cannot Determine. Flags
        // carrying only OPTIONAL_FLAG or ACCURACY_FLAG give Partial.
        if (any_feedback) {
        	if (some_program_unknown_instr) return("Cannot Determine");
        	if (any_program_inadequate) return("Inadequate");
        	return("Partial");
        }
        // Reached only when no program had feedback: either every program was filtered out or
        // there are no programs.
        if (all_programs_filtered) {
        	return("Filtered");
        }
        return("Good");
	}

	/**
	 * Return details about the instrumentation status for the specified
	 * feature of requesting masters.<p>
	 * 
	 * If there is no missing instrumentation to identify, an empty string will
	 * be returned.
	 * 
	 * @param feature_name The feature for which the instrumentation status is
     *                     requested.
	 * @return String containing details about the instrumentation status.
	 */
	public String getFeatureFeedback(String feature_name) {
		// Uses the same flag combination as getInstrumentationStatus(String) to decide which
		// programs to list, so the text and the status agree on which programs have shortfalls.
		// Both maps must contain feature_name.
		FeatureDBInfo feature_info = featureinfo_DB_map.get(feature_name);
	    String CR = "\r\n";
	    ResourceFeature feature = feature_map.get(feature_name);
	    assert(feature.getEnabled());
	    // get list of programs which have feedback, initially it is empty
	    HashSet<String> non_filtered_programs_with_feedback_set = new HashSet<String>();
	    Iterator itp = program_map.keySet().iterator();
        while (itp.hasNext()) {
        	String program_name = itp.next().toString();
        	int info_flag = feature.getFeedbackInfo(program_name);
        	HashMap<String, ResourceRequestType> resource_dependency_map = feature_info.getResourceDependencyMap();
        	Iterator itr = resource_dependency_map.keySet().iterator();
            while (itr.hasNext()) {
                String resource_name = itr.next().toString();
                info_flag |= feature.getFeedbackInfo(program_name, resource_name);
            }
            if (info_flag != FILTERED_FLAG) {
            	if (info_flag != NO_INFO_FLAG) {
            		non_filtered_programs_with_feedback_set.add(program_name);
            	} // end if()
            } // end if()
        } // end while()
        // Only unfiltered programs with at least one flag get a section; the legend header appears
        // once, ahead of them all.
        if (non_filtered_programs_with_feedback_set.size() > 0) {
	    	String feedback = "The application may not be sufficiently instrumented for the requested analysis:"+CR;
	    	feedback += "  - \"Inadequate\"           : Required instrumentation is not enabled."+CR;
	    	feedback += "  - \"Partial\"                   : Optional instrumentation not enabled. This may not be a problem."+CR;
	    	feedback += "  - \"Cannot Determine\": This may not be a problem. Instrumentation status cannot be validated if using UIA version older than 2.0."+CR;
	    	feedback += ""+CR;
	    	feedback += "See list below for Required/Optional instrumentation that are missing or could not be verified. Use LoggingSetup (from the project cfg file) to modify instrumentation accordingly."+CR;
	    	feedback += ""+CR;
	    	itp = non_filtered_programs_with_feedback_set.iterator();
	        while (itp.hasNext()) {
	        	String program_name = itp.next().toString();
                // Program names are printed as section headers only when there is more than one
                // program; with a single program the lists follow the legend directly.
                if (program_map.size()>1) {
                    feedback += ""+CR+CR+program_name+CR+CR;
                } // end if()
                // The three lists are built per program while walking the resources, then emitted
                // in the fixed order REQUIRED, OPTIONAL, ACCURACY; a list left empty produces no
                // heading.
                String required_msg = "";
                String optional_msg = "";
                String accuracy_msg = "";
            	HashMap<String, ResourceRequestType> resource_dependency_map = feature_info.getResourceDependencyMap();
            	Iterator itr = resource_dependency_map.keySet().iterator();
                while (itr.hasNext()) {
                    String resource_name = itr.next().toString();
                    // Only the per-resource flag is read here; the program-level flag was used
                    // above only to select the program.
                    int info_flag = feature.getFeedbackInfo(program_name, resource_name);
                    // A known shortfall prints the stored feedback message (a metadata caption or
                    // the compiler hint), while an unknown one prints the resource name and the
                    // reason the status could not be read.
                    String resource_feedback_msg = feature.getFeedbackMsg(program_name, resource_name);
                    String resource_unknown_reason_msg = feature.getUnknownReasonMsg(program_name, resource_name);
                    boolean instr_for_resource_good = true;
                    if ((info_flag & REQUIRED_FLAG) != 0) {
                        required_msg += "  - "+resource_feedback_msg+CR;
                        instr_for_resource_good = false;
                    }
                    if (((info_flag & REQUIRED_BUT_UNKNOWN_FLAG) != 0)) {
                        required_msg += "  - "+resource_name+": "+resource_unknown_reason_msg+CR;
                        instr_for_resource_good = false;
                    }
                    // Accuracy flags are only ever set for BIS and UWS resources by
                    // buildFeatureFeedback(), so compiler resources never reach the ACCURACY list.
                    if ((info_flag & ACCURACY_FLAG) != 0) {
                        accuracy_msg += "  - "+resource_feedback_msg+CR;
                        instr_for_resource_good = false;
                    }
                    if (((info_flag & ACCURACY_BUT_UNKNOWN_FLAG) != 0)) {
                        accuracy_msg += "  - "+resource_name+": "+resource_unknown_reason_msg+CR;
                        instr_for_resource_good = false;
                    }
                    if ((info_flag & OPTIONAL_FLAG) != 0) {
                        optional_msg += "  - "+resource_feedback_msg+CR;
                        instr_for_resource_good = false;
                    }
                    if (((info_flag & OPTIONAL_BUT_UNKNOWN_FLAG) != 0)) {
                        optional_msg += "  - "+resource_name+": "+resource_unknown_reason_msg+CR;
                        instr_for_resource_good = false;
                    }
                } // end while()
                if (!required_msg.equals("")) {
                    feedback += "REQUIRED:"+CR+required_msg+CR;
                }
                if (!optional_msg.equals("")) {
                    feedback += "OPTIONAL:"+CR+optional_msg+CR;
                }
                if (!accuracy_msg.equals("")) {
                    feedback += "ACCURACY:"+CR+accuracy_msg+CR;
                }
	        } // end while()
	        // Returned only when at least one program was listed; it ends with the last non-empty
	        // section.
	        return feedback;
        } // end if()
        // Empty when every program is filtered or clean, and also when program_map is empty.
        return "";
	}
	
	/**
	 * Add a use case to the use case helper data
	 * @param uc_features Use Case Features
	 * @return Feature names with spaces removed
	 */
	public String[] addToUsecaseDB(String uc_features) {
		// Parses a comma-separated list of "name" or "name:needed" items. Example: "Execution
		// Graph:true, CPU Load:false, Duration" makes Execution Graph and Duration needed, makes
		// CPU Load optional, and returns {"ExecutionGraph", "CPULoad", "Duration"}. Any flag other
		// than true, compared case-insensitively, marks the feature optional.
		traceMsg("addToUsecaseDB()", TraceLevel.FUNCTION_ENTRY.ordinal());
		this.uc_features = uc_features;
		// The map is static and created on first use, so entries added through one helper are
		// visible to all others.
		if (ucinfo_DB_map == null)
		  ucinfo_DB_map = new HashMap<String, UseCaseDBInfo>();
		// The entry is keyed by the current uc_name, so setUCName() (or the named constructor)
		// must come first.
		UseCaseDBInfo uc_info = new UseCaseDBInfo(uc_name);
		String[] feature = uc_features.split(",");
		String[] formated_feature_str = new String[feature.length];
		uc_feature = new String[feature.length];
		for (int i=0;i < feature.length; i++) {
			String name;
			// Only the text before the first colon and the one part after it are used; any further
			// colon-separated parts are ignored.
			if (feature[i].split(":").length > 1) {
				name = feature[i].split(":")[0].trim();
				boolean needed = feature[i].split(":")[1].trim().equalsIgnoreCase("true");
				if (needed)
					uc_info.addNeededFeature(name);
		  	else
				  uc_info.addOptionalFeature(name);
			} else {
				// A bare name, with no colon, counts as needed. An empty input string splits into
				// one empty item, which becomes a needed feature named the empty string.
				name = feature[i].trim();
				uc_info.addNeededFeature(feature[i].trim());
			}
			// The returned names drop every space, while uc_feature and the use case entry keep
			// the trimmed name with its inner spaces, which is the form the feature table uses.
			formated_feature_str[i] = name.replace(" ", "");
			uc_feature[i] = name;
		}
	  // Replaces any earlier entry of the same name for every helper sharing the map.
	  ucinfo_DB_map.put(uc_name, uc_info);
	  DEBUGwriteUseCaseDB();
	  return formated_feature_str;
	}
	
	/**
	 * Add a use case tip to the use case helper data
	 * @param feature_index Index of the feature as given to addToUsecaseDB()
	 * @param tip Use Case Tip
	 */
	public void addUsecaseTip(int feature_index, String tip) {
		
		// The index refers to uc_feature as built by the last addToUsecaseDB() on this helper. An
		// index outside that array throws, and a use case name missing from the shared map makes
		// the lookup return null.
		ucinfo_DB_map.get(uc_name).assignFeatureTip(uc_feature[feature_index], tip);
		
	}

	/**
	 * Reads the tip from the shared entry for the current uc_name, so a tip added by any helper
	 * using that name is returned here.
	 */
	public String getTip(String feature_name) {
		UseCaseDBInfo uc_info = ucinfo_DB_map.get(uc_name);
		return uc_info.getFeatureTip(feature_name);
	}
	
	/**
	 * The two tables are filled before the debug dumps that print them. The dumps write nothing
	 * while debug_write_to_files is false.
	 */
	private void initializeHelper() {
		
		// In scripting mode no project helper exists, so project-based detection of compiler hooks
		// falls back to UNKNOWN later.
		if(!scripting){
			project_helper = new ProjectPropertiesHelper();
		}
		readFeatureDB();
		readInstrumentationDB();
		DEBUGwriteFeatureDB();
		DEBUGwriteInstrumentationDB();
	}
	
	/**
	 * Returns the same request type stored in the feature's dependency map; a feature missing from
	 * the table gives a null lookup.
	 */
	private ResourceRequestType getResourceRequestTypeFromFeatureDB(String feature_name, String resource_name) {
		return featureinfo_DB_map.get(feature_name).getResourceDependencyInfo(resource_name);
	}
	
	/**
	 * Fills the instrumentation table. Each entry gives a kind, the cfg module and property that
	 * enable it, and, for BIS and UWS, the key that configureBasedOnEnvironment() looks up in the
	 * UIA metadata, with "_Caption" appended for its message.
	 */
	private void readInstrumentationDB() {
		// Instrumentation Info 
		// Compiler Options
		String instrumentation_name = "Hook Functions";
		// The only COMPILER entry. It gets no metadata property, because its status comes from
		// four project build properties instead.
		InstrumentationDBInfo instrumentation_info = new InstrumentationDBInfo(instrumentation_name, InstrumentationKind.COMPILER);
		instrumentation_info.setCfgProperty("Compiler Options", "--entry_hook,--entry_parm,--exit_hook,--exit_param");
		instrumentationinfo_DB_map.put(instrumentation_name, instrumentation_info);
		// Every entry is also appended to instrumentation_set_list so the debug tables keep this
		// order.
		instrumentation_set_list.add(instrumentation_name);
		
		// BIS
		// ti.uia.sysbios.LoggingSetup
		instrumentation_name = "RTOS Execution Analysis";
		// BIS entries are all switched through ti.uia.sysbios.LoggingSetup; each gets its own
		// metadata key.
		instrumentation_info = new InstrumentationDBInfo(instrumentation_name, InstrumentationKind.BIS);
		instrumentation_info.setCfgProperty("ti.uia.sysbios.LoggingSetup", "rtosExecutionAnalysis");
		instrumentation_info.setUiaMetaDataProperty("RTOS_Execution_Analysis");
		instrumentationinfo_DB_map.put(instrumentation_name, instrumentation_info);
		instrumentation_set_list.add(instrumentation_name);
		
		instrumentation_name = "RTOS Load Analysis";
		instrumentation_info = new InstrumentationDBInfo(instrumentation_name, InstrumentationKind.BIS);
		instrumentation_info.setCfgProperty("ti.uia.sysbios.LoggingSetup", "rtosLoadAnalysis");
		instrumentation_info.setUiaMetaDataProperty("RTOS_Load_Analysis");
		instrumentationinfo_DB_map.put(instrumentation_name, instrumentation_info);
		instrumentation_set_list.add(instrumentation_name);
		
		instrumentation_name = "Task Load";
		instrumentation_info = new InstrumentationDBInfo(instrumentation_name, InstrumentationKind.BIS);
		instrumentation_info.setCfgProperty("ti.uia.sysbios.LoggingSetup", "loadTaskLogging");
		instrumentation_info.setUiaMetaDataProperty("Task_Load");
		instrumentationinfo_DB_map.put(instrumentation_name, instrumentation_info);
		instrumentation_set_list.add(instrumentation_name);
		
		instrumentation_name = "HWI Load";
		instrumentation_info = new InstrumentationDBInfo(instrumentation_name, InstrumentationKind.BIS);
		instrumentation_info.setCfgProperty("ti.uia.sysbios.LoggingSetup", "loadHwiLogging");
		instrumentation_info.setUiaMetaDataProperty("HWI_Load");
		instrumentationinfo_DB_map.put(instrumentation_name, instrumentation_info);
		instrumentation_set_list.add(instrumentation_name);
		
		instrumentation_name = "SWI Load";
		instrumentation_info = new InstrumentationDBInfo(instrumentation_name, InstrumentationKind.BIS);
		instrumentation_info.setCfgProperty("ti.uia.sysbios.LoggingSetup", "loadSwiLogging");
		instrumentation_info.setUiaMetaDataProperty("SWI_Load");
		instrumentationinfo_DB_map.put(instrumentation_name, instrumentation_info);
		instrumentation_set_list.add(instrumentation_name);
		
		instrumentation_name = "Context Aware Function Profiler";
		instrumentation_info = new InstrumentationDBInfo(instrumentation_name, InstrumentationKind.BIS);
		instrumentation_info.setCfgProperty("ti.uia.sysbios.LoggingSetup", "contextAwareFunctionProfiler");
		instrumentation_info.setUiaMetaDataProperty("Context_Aware_Function_Profiler");
		instrumentationinfo_DB_map.put(instrumentation_name, instrumentation_info);
		instrumentation_set_list.add(instrumentation_name);
		
		instrumentation_name = "Task Profiler";
		instrumentation_info = new InstrumentationDBInfo(instrumentation_name, InstrumentationKind.BIS);
		instrumentation_info.setCfgProperty("ti.uia.sysbios.LoggingSetup", "taskProfiler");
		instrumentation_info.setUiaMetaDataProperty("Task_Profiler");
		instrumentationinfo_DB_map.put(instrumentation_name, instrumentation_info);
		instrumentation_set_list.add(instrumentation_name);
		
		// UWS
		// ti.uia.sysbios.LoggingSetup
		instrumentation_name = "Error, Warning, Info and Print Events";
		// UWS entries use the same LoggingSetup module but a different kind.
		// buildFeatureFeedback() handles BIS and UWS alike.
		instrumentation_info = new InstrumentationDBInfo(instrumentation_name, InstrumentationKind.UWS);
		instrumentation_info.setCfgProperty("ti.uia.sysbios.LoggingSetup", "ewipEvents");
		instrumentation_info.setUiaMetaDataProperty("EWIP_Events");
		instrumentationinfo_DB_map.put(instrumentation_name, instrumentation_info);
		instrumentation_set_list.add(instrumentation_name);
		
		instrumentation_name = "Benchmarking";
		instrumentation_info = new InstrumentationDBInfo(instrumentation_name, InstrumentationKind.UWS);
		instrumentation_info.setCfgProperty("ti.uia.sysbios.LoggingSetup", "benchmarking");
		instrumentation_info.setUiaMetaDataProperty("Benchmarking");
		instrumentationinfo_DB_map.put(instrumentation_name, instrumentation_info);
		instrumentation_set_list.add(instrumentation_name);
		
		instrumentation_name = "Counting and Graphing";
		instrumentation_info = new InstrumentationDBInfo(instrumentation_name, InstrumentationKind.UWS);
		instrumentation_info.setCfgProperty("ti.uia.sysbios.LoggingSetup", "countingAndGraphing");
		instrumentation_info.setUiaMetaDataProperty("Counting_and_Graphing");
		instrumentationinfo_DB_map.put(instrumentation_name, instrumentation_info);
		instrumentation_set_list.add(instrumentation_name);
	}
	
	/**
	 * Fills the feature table. Each dependency name must be a key of the instrumentation table,
	 * because configureBasedOnEnvironment() and buildFeatureFeedback() look it up there without a
	 * null check. No dependency here is built from an accuracy flag.
	 */
	private void readFeatureDB() {
		String feature_name = "Execution Graph";
		FeatureDBInfo feature_info = new FeatureDBInfo(feature_name);
		// Execution Graph and Concurrency both require the same resource, so
		// configureBasedOnEnvironment() registers both features on one shared
		// ResourceInstrumentation per program.
		feature_info.addResourceDependencyInfo("RTOS Execution Analysis", new ResourceRequestType(REQUIRED_FLAG));
		
		featureinfo_DB_map.put(feature_name, feature_info);
		feature_set_list.add(feature_name);
		
		feature_name = "Concurrency";
		feature_info = new FeatureDBInfo(feature_name);
		feature_info.addResourceDependencyInfo("RTOS Execution Analysis", new ResourceRequestType(REQUIRED_FLAG));
		
		featureinfo_DB_map.put(feature_name, feature_info);
		feature_set_list.add(feature_name);
		
		feature_name = "Context Aware Profile";
		feature_info = new FeatureDBInfo(feature_name);
		feature_info.addResourceDependencyInfo("Context Aware Function Profiler", new ResourceRequestType(REQUIRED_FLAG));
		// The optional compiler hooks make this the only feature whose feedback can include a
		// compiler hint.
		feature_info.addResourceDependencyInfo("Hook Functions", new ResourceRequestType(OPTIONAL_FLAG));
		
		featureinfo_DB_map.put(feature_name, feature_info);
		feature_set_list.add(feature_name);
		
		feature_name = "Duration";
		feature_info = new FeatureDBInfo(feature_name);
		feature_info.addResourceDependencyInfo("Benchmarking", new ResourceRequestType(REQUIRED_FLAG));
		
		featureinfo_DB_map.put(feature_name, feature_info);
		feature_set_list.add(feature_name);
		
		feature_name = "Task Profiler";
		feature_info = new FeatureDBInfo(feature_name);
		feature_info.addResourceDependencyInfo("Task Profiler", new ResourceRequestType(REQUIRED_FLAG));
		
		featureinfo_DB_map.put(feature_name, feature_info);
		feature_set_list.add(feature_name);
		
		feature_name = "CPU Load";
		feature_info = new FeatureDBInfo(feature_name);
		feature_info.addResourceDependencyInfo("RTOS Load Analysis", new ResourceRequestType(REQUIRED_FLAG));
		
		featureinfo_DB_map.put(feature_name, feature_info);
		feature_set_list.add(feature_name);
		
		feature_name = "Task Load";
		feature_info = new FeatureDBInfo(feature_name);
		feature_info.addResourceDependencyInfo("Task Load", new ResourceRequestType(REQUIRED_FLAG));
		// Task Load requires its own logging but only optionally the HWI and SWI load logging, so
		// missing HWI or SWI logging yields Partial rather than Inadequate.
		feature_info.addResourceDependencyInfo("HWI Load", new ResourceRequestType(OPTIONAL_FLAG));
		feature_info.addResourceDependencyInfo("SWI Load", new ResourceRequestType(OPTIONAL_FLAG));
		
		featureinfo_DB_map.put(feature_name, feature_info);
		feature_set_list.add(feature_name);
		
		feature_name = "Count Analysis";
		feature_info = new FeatureDBInfo(feature_name);
		feature_info.addResourceDependencyInfo("Counting and Graphing", new ResourceRequestType(REQUIRED_FLAG));
		
		featureinfo_DB_map.put(feature_name, feature_info);
		feature_set_list.add(feature_name);
		
		feature_name = "Printf Logs";
		feature_info = new FeatureDBInfo(feature_name);
		feature_info.addResourceDependencyInfo("Error, Warning, Info and Print Events", new ResourceRequestType(REQUIRED_FLAG));
		
		featureinfo_DB_map.put(feature_name, feature_info);
		feature_set_list.add(feature_name);
	}

	public void breakPoint() {
		// Prints at DEFAULT level, so it shows once the trace level is DEFAULT or higher.
		traceMsg("Break:Point");
	}
	
	public void traceMsg(String msg) {
		traceMsg(msg, TraceLevel.DEFAULT.ordinal());
	}
	
	/**
	 * Prints when the message level is at most trace_upto_level. The timestamp is the clock in
	 * milliseconds modulo 100000, e.g. a clock ending in ...12345 prints 12345, so it wraps every
	 * 100 seconds and serves only for relative timing.
	 */
	public void traceMsg(String msg, int level) {
		if (level <= trace_upto_level){
			System.out.println("UC["+" "+uc_name+"]: { "+(System.currentTimeMillis() % 100000)+" } "+msg);
		}
	}
	
	/**
	 * Defaults to QUIET (ordinal 0), so FUNCTION_ENTRY (1) and DEFAULT (2) messages stay silent
	 * until the level is raised. Example: setTraceMsgLevel(TraceLevel.DEFAULT.ordinal()) passes 2
	 * and prints both.
	 */
	int trace_upto_level = TraceLevel.QUIET.ordinal();
	public void setTraceMsgLevel(int trace_upto_level) {
		this.trace_upto_level = trace_upto_level;
	}
	
	/**
	 * Changes only which shared entry later calls read; feature_map keeps the features of the
	 * previous name until enable() runs again.
	 */
	public void setUCName(String uc_name){
		this.uc_name = uc_name;
		traceMsg("setUCName()", TraceLevel.FUNCTION_ENTRY.ordinal());
  	}
	
	public String getName(){
			return uc_name;
	}
	
	UIAActivity uiaActivity;
	/**
	 * The cast throws ClassCastException for any provider that is not a UIAActivity.
	 */
	public void setActivityProvider (DataProviderActivity activity){
		uiaActivity = (UIAActivity) activity;
	}
	
	/**
	 * Set only by restore(), from the saved data; the getter turns null into "".
	 */
	String dataloss_details;
	public String getDataLossDetails(){
		return ((dataloss_details==null)?"":dataloss_details);
	}
	
	/**
	 * Set by getDataLossInfo() when an activity is attached, and by restore().
	 */
	String absolute_dataloss;
	public String  getAbsoluteDataLoss(){
		return ((absolute_dataloss==null)?"":absolute_dataloss);
	}
	/**
	 * Refreshes the session summary before reading it, and as a side effect stores the loss
	 * percentage for getAbsoluteDataLoss(). Without an activity it returns "" and leaves the
	 * stored values unchanged.
	 */
	public String getDataLossInfo() {
		String feedback = "";
		if ( uiaActivity != null) {
			uiaActivity.getSessionSummaryReport().update();
			feedback = uiaActivity.getSessionSummaryReport().getInfoString();
			absolute_dataloss = uiaActivity.getSessionSummaryReport().getLossPercentString(); 
		}
		return feedback;
	}
	
	/**
	 * When an XMLEncoder writes a helper, this delegate records a single
	 * initialize(save_restore_data) call. Decoding therefore builds a helper through the
	 * no-argument constructor and hands it only the save data; restore() rebuilds the rest.
	 */
	protected static class SystemAnalyzerUseCaseHelperPersistenceDelegate extends
    DefaultPersistenceDelegate {
		protected void initialize(Class<?> type, Object oldInstance,
				Object newInstance, Encoder out) {
			SystemAnalyzerUseCaseHelper sa_uc_helper = (SystemAnalyzerUseCaseHelper) oldInstance;
			try {
        // save_restore_data is whatever the last save() built, so save() must run before the
        // helper is encoded for the output to carry data.
        Statement statement = new Statement(oldInstance, "initialize", new Object[] { sa_uc_helper.save_restore_data});
        out.writeStatement(statement);
			} catch (Exception e) {
				ControlEngine.handleException(
						"Error saving activity.",
						e);
			}
		}
	}

	/**
	 * Set by save() and by initialize(), and cleared by restore(); restore() does nothing unless
	 * it is set.
	 */
	private boolean saved = false;
	private SAUCHSaveRestore save_restore_data;
	static {
		// Registers the delegate on the class's bean descriptor, where every encoder finds it.
		try {
			Introspector.getBeanInfo(SystemAnalyzerUseCaseHelper.class).getBeanDescriptor().setValue("persistenceDelegate",
					new SystemAnalyzerUseCaseHelperPersistenceDelegate());
		} catch (IntrospectionException e) {
			ControlEngine.handleException("Error registering persistence delegate.", e);
		}
	}
	
	// java bean init
	public void initialize(SAUCHSaveRestore save_restore_data) {
		saved = true;
		this.save_restore_data = save_restore_data;
	}
	
	/**
	 * Assuming the helper has been called with a restore.  Compare the configuration
	 * of the save data with the current (valid) UIA configuration.  This is a strong
	 * comparison requiring the filenames of the programs and all the cores to be 
	 * equal.
	 * 
	 * @return true if same, else false
	 */
	public boolean saveConfigEqualsCurrentConfig() {
		// Requires the same number of programs, the same program names, the same image per
		// program, and the same cores in the same order. Example: saved cores [C66xx_0, C66xx_1]
		// against current [C66xx_1, C66xx_0] gives false.
		boolean saved_config_identical = true;
		// False before any save or initialize, and also while program_map is empty, for example
		// before setUIACfg() has run.
		if ((save_restore_data == null) || (program_map.size() == 0))
			return false;
		if (save_restore_data.getProgramToimageMap().size() != program_map.size())
			return false;
		Iterator itp = program_map.keySet().iterator();
		while (itp.hasNext()) {
			String program_name = itp.next().toString();
			ResourceProgram program = program_map.get(program_name);
  		// The size check above and this containment check together make the two name sets
  		// identical.
  		if (save_restore_data.getProgramToimageMap().containsKey(program_name) == false) {
  			saved_config_identical = false;
  			break;
  		}
  		if (!save_restore_data.getProgramToimageMap().get(program_name).equals(program.getImageName())) {
  			saved_config_identical = false;
  			break;
  		}
  		ArrayList<String> saved_cores = save_restore_data.getProgramToCoresMap().get(program_name);
  		if (saved_cores.size() != program.getCores().size()) {
  			saved_config_identical = false;
  			break;
  		}
  		boolean cores_match = true;
  		// Cores are compared by position, so the order in which endpoints were added to each
  		// program matters.
  		for (int i=0; i<saved_cores.size(); i++) {
  			if (!saved_cores.get(i).equals(program.getCores().get(i))) {
  				cores_match = false;
  				break;
  			}
  		}
  		if (!cores_match) {
  			saved_config_identical = false;
  			break;
  		}
		} // end while()
		return saved_config_identical;
	}
		
	
	/**
	 * Builds a fresh snapshot on every call, replacing any data a decoder supplied, and returns
	 * true.
	 */
	public boolean save(String dir) {
			traceMsg("save()", TraceLevel.FUNCTION_ENTRY.ordinal());
			
			// assume everything valid
	    saved = true;
	    // build the save structure
	    save_restore_data = new SAUCHSaveRestore();
	    save_restore_data.setUCName(uc_name);
      save_restore_data.setUCFeatures(uc_features);
      HashMap<String, String> program_to_image_map = new HashMap<>();
      HashMap<String, Boolean> program_to_isproject_map = new HashMap<>();
      HashMap<String, ArrayList<String>> program_to_cores_map = new HashMap<String, ArrayList<String>>();
			// Records image, project flag and core list per program name, which are exactly the
			// fields saveConfigEqualsCurrentConfig() compares later.
			Iterator itp = program_map.keySet().iterator();
			while (itp.hasNext()) {
				String program_name = itp.next().toString();
				ResourceProgram program = program_map.get(program_name);
				program_to_image_map.put(program_name, program.getImageName());
				program_to_isproject_map.put(program_name, program.isProject());
				program_to_cores_map.put(program_name, program.getCores());
			} // end while()
      save_restore_data.setProgramToimageMap(program_to_image_map);
      save_restore_data.setProgramToIsprojectMap(program_to_isproject_map);
      save_restore_data.setProgramToCoresMap(program_to_cores_map);
			
      boolean save_dataloss = true;
			if (save_dataloss) {
				// getDataLossInfo() must run first, because it refreshes the value that
				// getAbsoluteDataLoss() then returns.
				save_restore_data.setDataLossDetails(getDataLossInfo());
				save_restore_data.setAbsoluteDataLoss(getAbsoluteDataLoss());		
			}
			return saved;
	}
	
	
	
	Session.Config uia_config;
	
	/**
	 * A null config is ignored and the previous programs and feedback stay. The order matters:
	 * programs and their instrumentation status come first, then the combined requirements are
	 * computed from them, and the feedback uses both. feature_map must be filled by enable()
	 * beforehand, or no instrumentation is collected.
	 */
	public void setUIACfg(Session.Config config) {
		if (config == null)  {
			return;
		}
		uia_config = config;
		configureBasedOnEnvironment();
		buildRequestersRequirement();
		buildFeatureFeedback();

		display();
	}
	
	// Checks whether the config has any endpoints
	public boolean isValidUIACfg(Session.Config config) {
		if (config == null)  {
			return false;
		}
		else{
			// A config with an empty endpoint list counts as invalid, just like null.
			if (config.getEndpoints().size() == 0) {
				return false;
			}
			else 
			return true;
		}
	}
	
	/**
	 * The use case entry for uc_name must exist in the shared map. Each feature starts enabled or
	 * disabled according to isFeatureEnabled(), and put() replaces any feature of the same name.
	 */
	private void configureBasedOnUC() {
		UseCaseDBInfo uc_info = ucinfo_DB_map.get(uc_name);
	 	Iterator it = uc_info.getFeatureEnableMap().keySet().iterator();
		while(it.hasNext()){
  		String feature_name = it.next().toString();
  		ResourceFeature feature = new ResourceFeature(feature_name, uc_info.isFeatureEnabled(feature_name));
   		feature_map.put(feature_name, feature);
			
		}

	}
	
	private void configureBasedOnEnvironment() {
		// The programs are rebuilt from the new config.
		program_map.clear();
		// The endpoint branch below is the one taken.
		boolean configuration = true;
		if(configuration == false){ 
			IDECPU cpus[] = IDEAdapterManager.getCurrentIDE().getCPUList();
			for(int i=0;i<cpus.length;i++){
				IDESymbolFile[] img_list = cpus[i].getSymbolFileList();
				if (img_list != null && img_list.length > 0) {
          String image_name = img_list[0].getFileName();
          String project_name;
          if( scripting == false )
          	project_name = project_helper.getProjectFromBuildArtifact(image_name);
          else
          	project_name = "";
          String program_name;
          ResourceProgram resource_program;
          if (project_name.equals("")) {
          	int index = image_name.lastIndexOf(File.separator);
            program_name = image_name.substring(index + 1);
            resource_program = new ResourceProgram(program_name, image_name);
            resource_program.setIsProject(false);
          } else {
          	project_name = project_name.split("/")[1];
            program_name = project_name;
            resource_program = new ResourceProgram(project_name, image_name);
            resource_program.setIsProject(true);
          }
          if (program_map.containsKey(program_name)) {
          	resource_program = program_map.get(program_name);
          } else {
          	program_map.put(program_name, resource_program);
          }
          resource_program.addCore(cpus[i].toString().split("/")[1]);
				}
			}
		}
		else{
			
			// Read UIA config, store image to endpoint mapping.
			for (Session.Config.Endpoint endpoint : uia_config.getEndpoints()) {
    		// Each endpoint contributes its out-file as the image and its name as the core.
    		String image_name = endpoint.getOutFile();
    		String core_name = endpoint.getName();
    		traceMsg("Endpoint: "+endpoint.getName()+" "+"Outfile: "+image_name, TraceLevel.DEFAULT.ordinal());
    		String project_name;
    		if( scripting == false ){
    			project_name = project_helper.getProjectFromBuildArtifact(image_name);
    		}
    		else
    			project_name ="";
    		
    		String program_name;
    		ResourceProgram resource_program;
    		// Without a project, the program is named after the image file name after the last
    		// File.separator, e.g. a path ending in "build" + File.separator + "app.out" gives
    		// "app.out"; with no separator lastIndexOf returns -1 and the whole string is used.
    		if (project_name.equals("")) {
      		int index = image_name.lastIndexOf(File.separator);
      		program_name = image_name.substring(index+1);
      		resource_program = new ResourceProgram(program_name, image_name);
      		resource_program.setIsProject(false);
      	} else {
      		// With a project, the name is the element at index 1 of the project path split on "/",
      		// e.g. "/app" gives "app".
      		project_name = project_name.split("/")[1];
      		program_name = project_name;
      		resource_program = new ResourceProgram(project_name, image_name);
	  			resource_program.setIsProject(true);
	  		}
  			// A second endpoint on the same program reuses the first ResourceProgram and only
  			// appends its core. Example: endpoints C66xx_0 and C66xx_1 both loading app.out become
  			// one program with cores [C66xx_0, C66xx_1].
  			if (program_map.containsKey(program_name)) { 
  				resource_program = program_map.get(program_name);
  			} else {
  				program_map.put(program_name, resource_program);
  			}
  			resource_program.addCore(core_name);
			}
			
		}
		// Second pass: for each program, builds one ResourceInstrumentation per resource that any
		// feature needs, and sets its status.
		Iterator it = program_map.keySet().iterator();
		while(it.hasNext()){
  		String program_name = it.next().toString();
  		ResourceProgram program = program_map.get(program_name);
  		
  		HashMap<String, ResourceInstrumentation> program_instrumentation_map = new HashMap<String, ResourceInstrumentation>();
  		
              String rta_xml_file = "";
  		// Read the UIA metadata file of the build artifact.
  		String uia_xml_file = "";
  		EndpointMetaModel metaModel = null;
  		String image_name = program.getImageName();
		  // The metadata file list comes from the image itself. A missing or empty "UIA" entry
		  // leaves metaModel null, which makes every BIS and UWS resource on this program UNKNOWN.
		  Properties props_file = SimpleMetaDataParser.getMetaFiles(image_name);
			uia_xml_file = props_file.getProperty("UIA");
	  	if (uia_xml_file != null && !uia_xml_file.equals("")) {
	    	metaModel = new EndpointMetaModel();
	    	SimpleMetaDataParser metaDataParser = new SimpleMetaDataParser();
	    	metaDataParser.setFileName(rta_xml_file, uia_xml_file);
	    	metaDataParser.parse(metaModel);
	  	}
  		
			Iterator itf = feature_map.keySet().iterator();
		  while (itf.hasNext()) {
       	String feature_name = itf.next().toString();
       	HashMap<String, ResourceRequestType> resource_requirement_map = featureinfo_DB_map.get(feature_name).getResourceDependencyMap();
       	Iterator itr = resource_requirement_map.keySet().iterator();
       	while (itr.hasNext()) {
       		String resource_name = itr.next().toString();
       		ResourceInstrumentation ip;
       		// Features that need the same resource share one ResourceInstrumentation per program,
       		// and each feature registers itself on it with its own request type.
       		if (program_instrumentation_map.containsKey(resource_name)) {
       			ip = program_instrumentation_map.get(resource_name);
       		} else {
       			ip = new ResourceInstrumentation(resource_name);
       		}
       		ResourceRequestType requesttype = getResourceRequestTypeFromFeatureDB(feature_name, resource_name);
       		ip.addRequestingFeature(feature_map.get(feature_name), requesttype);
       		// Features that the use case lists as optional are switched off here, and this runs on
       		// every setUIACfg(), so an optional feature enabled through setConfigSelection() is
       		// off again after the next config.
       		if( ucinfo_DB_map.get(uc_name).isFeatureNeeded(feature_name) == false)
       			feature_map.get(feature_name).setEnabled(false);
          InstrumentationDBInfo i_info = instrumentationinfo_DB_map.get(resource_name);
          // Compiler hooks count as enabled only when all four project properties hold exactly the
          // shown values; any other value makes the hooks DISABLED, with a hint. Without a
          // project, or in scripting mode, the status is UNKNOWN with a reason.
          if (i_info.getKind()==InstrumentationKind.COMPILER) {
          	if (!scripting && program.isProject()) {
          		if ((project_helper.readProjectProperty(program.getName(), "--entry_parm").equals("address"))  &&
          				(project_helper.readProjectProperty(program.getName(), "--entry_hook").equals("functionEntryHookWithAddr"))  &&
          				(project_helper.readProjectProperty(program.getName(), "--exit_parm").equals("address"))  &&
          				(project_helper.readProjectProperty(program.getName(), "--exit_hook").equals("functionExitHookWithAddr"))
          				) {
	          		ip.setStatus(StatusType.ENABLED);
             	ip.setFeedbackMsg("");
	          	} else {
             	ip.setStatus(StatusType.DISABLED);
              ip.setFeedbackMsg("Enable compiler entry and exit hook functions.");
	          	}
          	} else {
	          	ip.setStatus(StatusType.UNKNOWN);
	            ip.setFeedbackMsg("Enable compiler entry and exit hook functions.");
	            ip.setUnknownReasonMsg("No project to determine if compiler entry and exit hook functions are present or not.");
          	}
         		traceMsg("Compiler Hook Functions :  Feedback [ "+ip.getFeedbackMsg()+" ]");
          } else {
          	if (uia_xml_file == null || uia_xml_file.equals("") || metaModel == null) {
          		ip.setStatus(StatusType.UNKNOWN);
            	ip.setUnknownReasonMsg("Can only determine instrumentation status if using UIA 2.0 or newer.");
           	} else {
           		Properties props = null;
          		try {
          			// If the metadata has no readable LoggingSetup section, the resource is stored
          			// as UNKNOWN and the loop moves on. The continue skips the common put at the
          			// bottom, so the put is done here.
          			props = metaModel.getLoggingSetupConfig().systemAnalyzerEventSources;
                } catch (Exception e) {
                	traceMsg("Could not read metadata from "+uia_xml_file);
                    ip.setStatus(StatusType.UNKNOWN);
                    ip.setUnknownReasonMsg("Can only determine instrumentation status if using UIA 2.0 or newer.");
                    program_instrumentation_map.put(resource_name, ip);
                    continue;
                } // end try()
                String static_value = null;
                // Looks for the key equal to this resource's metadata property. Example:
                // "Task_Load" = "true" gives ENABLED, and its message comes from
                // "Task_Load_Caption". A missing caption key makes toString() fail on null, which
                // is caught and turns into an empty message.
                Iterator itx = props.keySet().iterator();
		            while (itx.hasNext()) {
		              String metadata_property = itx.next().toString();
		              if (metadata_property.equals(i_info.getUiaMetaDataProperty())) {
		                static_value = props.get(metadata_property).toString();
		                String caption;
		                try {
		                    caption = props.get(metadata_property+"_Caption").toString().trim();
		                } catch (Exception e) {
		                    caption = "";
		                }
		                ip.setFeedbackMsg(caption);
		                traceMsg(metadata_property+" = "+static_value+":  Feedback [ "+caption+" ]");
		                break;
		              }
		            } // end while()
                // Only the exact strings "true" and "false" map to ENABLED and DISABLED. An absent
                // key or any other value gives UNKNOWN without setting a reason message on this
                // path.
                if (static_value == null) {
                	ip.setStatus(StatusType.UNKNOWN);
                } else if (static_value.equals("true")) {
                	ip.setStatus(StatusType.ENABLED);
                } else if (static_value.equals("false")){
                	ip.setStatus(StatusType.DISABLED);
                } else {
                	ip.setStatus(StatusType.UNKNOWN);
                }
              } // end if()
            }
        		program_instrumentation_map.put(resource_name, ip);
          }
        }
		
  		// Replaces the program's instrumentation map as a whole, which
  		// buildRequestersRequirement() and buildFeatureFeedback() then read.
  		program.setInstrumentationMap(program_instrumentation_map);
	  }
	}
	
	
	
	/**
	 * While false, writeToFile() returns true without touching the disk, so every DEBUG HTML dump
	 * is skipped.
	 */
	boolean debug_write_to_files = false;
	
	static {
		// Static blocks run in textual order, so this runs after the delegate block above.
		debugWriteFilePath = Install.getWorkspaceDVTDirectory()+"SystemAnalyzer"+File.separator;
		// Boolean.valueOf() yields true only for "true" in any case, and false when the property
		// is unset; since it is read once at class load, setting the property later has no effect.
		scripting = Boolean.valueOf(System.getProperty("scripting"));
	}
	
	/**
	 * Returns true when debug writing is off, true after a successful write, and false on any
	 * write error. A failure while flushing or closing also returns false, taking precedence over
	 * the result of the write.
	 */
	private boolean writeToFile(String data, String filename) {
		if (debug_write_to_files==false)
			return true;
		BufferedWriter bufferedWriter = null;
		boolean written = false;
    try {
      bufferedWriter = new BufferedWriter(new FileWriter(filename));
      bufferedWriter.write(data);
      written = true;
    } catch (FileNotFoundException e) {
    	// reported through the return value
   	} catch (IOException e) {
   		// reported through the return value
    } finally {
    	try {
    		if (bufferedWriter != null) {
    			bufferedWriter.flush();
    			bufferedWriter.close();
    		}
      } catch (IOException ex) {
      	return false;
      }
    }
    return written;
	}


	/**
	 * Requirements are rebuilt before feedback, because enabling or disabling a feature changes
	 * what its shared instrumentations are asked for. Only this feature's feedback is rebuilt.
	 */
	private void setFeatureEnable(String name, boolean value) {
		feature_map.get(name).setEnabled(value);
		buildRequestersRequirement();
		buildFeatureFeedback(name);
	}

	/**
	 * The filter is matched against core names in buildFeatureFeedback(); the rebuild here applies
	 * the new filter right away.
	 */
	private void setFeatureCoreFilter(String name, String filter) {
		feature_map.get(name).setCoreFilter(filter);
		buildFeatureFeedback(name);
	}

	// DEBUG
	private void setInstrumentationStatusOnProgram(String instrumentation_name, String program_name, StatusType status) {
		// The program and instrumentation must exist in the maps. Every feature is rebuilt,
		// because one instrumentation can serve several features.
		program_map.get(program_name).getInstrumentationMap().get(instrumentation_name).setStatus(status);
		buildFeatureFeedback();
	}
	
	/**
	 * Rebuilds the feedback of every feature, disabled ones included, which then receive their
	 * single ACROSS_PROGRAMS entry.
	 */
	private void buildFeatureFeedback() {
		// Iterate through all features
		Iterator it = feature_map.keySet().iterator();
  	while (it.hasNext()) {
  		String feature_name = it.next().toString();
    	buildFeatureFeedback(feature_name);
  	}
	}
	
	private void buildFeatureFeedback(String feature_name) {
		ResourceFeature feature = feature_map.get(feature_name);
		// Clearing first keeps flags from an earlier config, filter or enable state from mixing
		// with the new ones.
		feature.clearFeedback();
  	// A disabled feature gets one program-independent flag, NOTENABLED_FLAG, and no per-program entries.
  	if (!feature.getEnabled()) {
  		feature.addFeedbackInfo("ACROSS_PROGRAMS", NOTENABLED_FLAG);
  		feature.addFeedbackMsg("ACROSS_PROGRAMS", "Feature Not Enabled");
  		return;
  	}
  	Iterator itp = program_map.keySet().iterator();
  	while (itp.hasNext()) {
  		String program_name = itp.next().toString();
  		ResourceProgram program = program_map.get(program_name);
  		boolean feature_available_on_program_core = false;
  		// The feature applies to a program when the filter is ALL or equals any of its cores.
  		// Otherwise the program gets only FILTERED_FLAG and the message "Filtered".
  		if (!feature.isCoreFilterAll()) {
  			// Any core of the program can match; for example, filter C66xx_1 against cores
  			// [C66xx_0, C66xx_1] keeps the program.
  			for (int i=0; i<program.getCores().size(); i++) {
  				if (feature.getCoreFilter().equals(program.getCores().get(i))) {
  					feature_available_on_program_core = true;
  				}
  			}
  		} else {
  			feature_available_on_program_core = true;
  		}
  		if (feature_available_on_program_core) {
  			// Each dependency of the feature must have an entry in this map. That holds when
  			// setUIACfg() ran after enable(), because the map was built from every feature in
  			// feature_map at that time.
  			HashMap<String, ResourceInstrumentation> program_instrumentation_map = program.getInstrumentationMap();
  			FeatureDBInfo feature_info = featureinfo_DB_map.get(feature_name);
  			HashMap<String, ResourceRequestType> resource_dependency_map = feature_info.getResourceDependencyMap();
  			Iterator itr = resource_dependency_map.keySet().iterator();
  			while (itr.hasNext()) {
  				String resource_name = itr.next().toString();
  				StatusType status = program_instrumentation_map.get(resource_name).getStatus();
  				String resource_feedback_msg = program_instrumentation_map.get(resource_name).getFeedbackMsg();
  				String resource_unknown_reason_msg = program_instrumentation_map.get(resource_name).getUnknownReasonMsg();
  				ResourceRequestType requesttype = resource_dependency_map.get(resource_name);
  				// An ENABLED resource adds no flag. DISABLED adds the plain flag and UNKNOWN adds
  				// the BUT_UNKNOWN flag, chosen by whether the request is compulsory. Example: on a
  				// program with Task Load DISABLED and HWI Load UNKNOWN, the Task Load feature gets
  				// REQUIRED_FLAG and OPTIONAL_BUT_UNKNOWN_FLAG, which getInstrumentationStatus()
  				// reports as Cannot Determine.
  				if (instrumentationinfo_DB_map.get(resource_name).getKind()==InstrumentationKind.COMPILER) {
  					if (resource_feedback_msg != null) {feature.addFeedbackMsg(program_name, resource_name, resource_feedback_msg);}
  					if (resource_unknown_reason_msg != null) {feature.addUnknownReasonMsg(program_name, resource_name, resource_unknown_reason_msg);}
  					if (requesttype.isCompulsory()) {
  						if (status != StatusType.ENABLED) {
  							if (status == StatusType.DISABLED) {
  								feature.addFeedbackInfo(program_name, resource_name, REQUIRED_FLAG);
  							} else if (status == StatusType.UNKNOWN) {
  								feature.addFeedbackInfo(program_name, resource_name, REQUIRED_BUT_UNKNOWN_FLAG);
  							}
  						} 	
  					} else {
  						if (status != StatusType.ENABLED) {
  							if (status == StatusType.DISABLED) {
  								feature.addFeedbackInfo(program_name, resource_name, OPTIONAL_FLAG);
  							} else if (status == StatusType.UNKNOWN) {
  								feature.addFeedbackInfo(program_name, resource_name, OPTIONAL_BUT_UNKNOWN_FLAG);
  							}
  						} 	
  					}
  				} else if (instrumentationinfo_DB_map.get(resource_name).getKind()==InstrumentationKind.BIS || instrumentationinfo_DB_map.get(resource_name).getKind()==InstrumentationKind.UWS) {
  					if (resource_feedback_msg != null) {feature.addFeedbackMsg(program_name, resource_name, resource_feedback_msg);}
  					if (resource_unknown_reason_msg != null) {feature.addUnknownReasonMsg(program_name, resource_name, resource_unknown_reason_msg);}
  					if (requesttype.isCompulsory()) {
  						if (status != StatusType.ENABLED) {
  							if (status == StatusType.DISABLED) {
  								feature.addFeedbackInfo(program_name, resource_name, REQUIRED_FLAG);
  							} else if (status == StatusType.UNKNOWN) {
  								feature.addFeedbackInfo(program_name, resource_name, REQUIRED_BUT_UNKNOWN_FLAG);
  							}
  						} 	
  					} else {
  						if (status != StatusType.ENABLED) {
  							if (status == StatusType.DISABLED) {
  								feature.addFeedbackInfo(program_name, resource_name, OPTIONAL_FLAG);
  							} else if (status == StatusType.UNKNOWN) {
  								feature.addFeedbackInfo(program_name, resource_name, OPTIONAL_BUT_UNKNOWN_FLAG);
  							}
  						} 	
  					}
  					// A resource can receive a second addFeedbackInfo() call here, next to its
  					// compulsory or optional flag, when its request also asks for accuracy.
  					if (requesttype.isAccuracy()) {
  						if (status != StatusType.ENABLED) {
  							if (status == StatusType.DISABLED) {
  								feature.addFeedbackInfo(program_name, resource_name, ACCURACY_FLAG);
  							} else if (status == StatusType.UNKNOWN) {
  								feature.addFeedbackInfo(program_name, resource_name, ACCURACY_BUT_UNKNOWN_FLAG);
  							}
  						}
  					}
  				}
  			}
  		} else {
  			// A filtered program gets only this program-level flag and message, which the status
  			// and feedback methods recognise by exact equality with FILTERED_FLAG.
  			feature.addFeedbackInfo(program_name, FILTERED_FLAG);
  			feature.addFeedbackMsg(program_name, "Filtered");
  		}
  	}	
	}

	/**
	 * Has each ResourceInstrumentation recompute its combined requirement from the features
	 * registered on it in configureBasedOnEnvironment(), passing the program's cores. The result
	 * is only shown by the requester dumps.
	 */
	private void buildRequestersRequirement() {
		Iterator it = program_map.keySet().iterator();
  	while (it.hasNext()) {
  		Object name = it.next();
  		ResourceProgram program = program_map.get(name.toString());
  		Iterator iti = program.getInstrumentationMap().keySet().iterator();
  		while (iti.hasNext()) {
  			Object instrumentation_name = iti.next();
  			ResourceInstrumentation instrumentation = program.getInstrumentationMap().get(instrumentation_name.toString());
  			instrumentation.buildAcrossFeatureRequirement(program.getCores());
  		}
  	}
	}

	// DEBUG
	private void testUserInputsToFeatureSection() {
		// Exercises enable and filter changes on fixed feature names; each must be a key of
		// feature_map, or the lookup is null.
		setFeatureEnable("Execution Graph",true);
		setFeatureCoreFilter("Execution Graph","C66xx_1");
		display();
		setFeatureCoreFilter("Execution Graph","ALL");
		display();
		setFeatureCoreFilter("Execution Graph","C66xx_0");
		display();
		setFeatureEnable("Execution Graph",false);
		display();
		setFeatureCoreFilter("Execution Graph","C66xx_0");
		display();
		setFeatureCoreFilter("Execution Graph","ALL");
		display();
		setFeatureCoreFilter("Execution Graph","C66xx_1");
		display();
		setFeatureEnable("Execution Graph",true);
		display();
		setFeatureEnable("Task Load",true);
		display();
		setFeatureEnable("Duration",true);
		display();
		setFeatureEnable("Context Aware Profile",true);
		display();
	}

	// DEBUG
	private void testUserInputsToInstrumentationSection() {
		// Expects a program named "master" with these instrumentations in its map, or the chained
		// lookup is null.
		setInstrumentationStatusOnProgram("Benchmarking", "master", StatusType.ENABLED);
		display();
		setInstrumentationStatusOnProgram("Hook Functions", "master", StatusType.ENABLED);
		display();
		setInstrumentationStatusOnProgram("Benchmarking", "master", StatusType.DISABLED);
		display();
	}

  /**
   * Rebuilds the debug page, which reaches the disk only while debug_write_to_files is true.
   */
  private void display() {
  		generateHtml();
  }

	/**
	 * Shared buffer for every HTML dump. Each top-level DEBUG writer resets it first, and the
	 * generate helpers append to it in call order.
	 */
	String html;

  // DEBUG
	private void DEBUGwriteUseCaseDB() {
    // One row per use case in the shared map and one column per known feature. A checked box marks
    // a needed feature, an unchecked box an optional one, and a grey cell a feature the use case
    // lacks.
    html = "";
		html += "UseCase Database";
		html += "<table border=\"1\">";
    html += "<tr>";
    html += "<th>UseCase</th>";
    for(int i=0;i<feature_set_list.size();i++){
    	html += "<th>"+feature_set_list.get(i)+"</th>";
    }
    html += "</tr>";
    
    Iterator it = ucinfo_DB_map.keySet().iterator();
  	while (it.hasNext()) {
  		html += "<tr>";
  		String uc_name = it.next().toString();
  		UseCaseDBInfo uc_info = ucinfo_DB_map.get(uc_name);
  		html += "<td>"+uc_name+"</td>";
  		for(int i=0;i<feature_set_list.size();i++){
  			String feature_name = feature_set_list.get(i);
  			if (uc_info.hasFeature(feature_name)) {
  				if (uc_info.isFeatureNeeded(feature_name)) {
  					html += "<td><input type=\"checkbox\" name=\"Needed\" value=\"Yes\" checked=\"checked\"></td>";
  				} else {
  					html += "<td><input type=\"checkbox\" name=\"Needed\" value=\"Yes\" ></td>";
  				}
  			} else {
  				html += "<td bgcolor=\"#808080\"></td>";
  			}
  		}
  		html += "</tr>";
  	}
    html += "</table>";
    writeToFile(html, debugWriteFilePath+"usecaseDB.html");
	}

  // DEBUG
	private void DEBUGwriteFeatureDB() {
    // Header cells are coloured by instrumentation kind. Cells read CA for compulsory with
    // accuracy, C for compulsory, A for accuracy only and O for optional, with grey where the
    // feature has no dependency.
    html = "";
		html += "Feature Database";
		html += "<table border=\"1\">";
    html += "<tr>";
    html += "<th>Feature</th>";
    for(int i=0;i<instrumentation_set_list.size();i++){
    	String instrumentation_name = instrumentation_set_list.get(i);
    	if (instrumentationinfo_DB_map.get(instrumentation_name).getKind()==InstrumentationKind.COMPILER) {
    		html += "<th bgcolor=\"#FF8080\">"+instrumentation_name+"</th>";
    	} else if (instrumentationinfo_DB_map.get(instrumentation_name).getKind()==InstrumentationKind.BIS) {
    		html += "<th bgcolor=\"#FF8000\">"+instrumentation_name+"</th>";
    	} else if (instrumentationinfo_DB_map.get(instrumentation_name).getKind()==InstrumentationKind.UWS) {
    		html += "<th bgcolor=\"#0080FF\">"+instrumentation_name+"</th>";
    	} else {
    		html += "<th>"+instrumentation_name+"</th>";
    	}
    }
    html += "</tr>";
    
    Iterator it = featureinfo_DB_map.keySet().iterator();
  	while (it.hasNext()) {
  		html += "<tr>";
  		String feature_name = it.next().toString();
  		FeatureDBInfo feature_info = featureinfo_DB_map.get(feature_name);
  		HashMap<String, ResourceRequestType> resource_dependency_map = feature_info.getResourceDependencyMap();
  		html += "<td>"+feature_name+"</td>";
  		for(int i=0;i<instrumentation_set_list.size();i++){
  			if (resource_dependency_map.containsKey(instrumentation_set_list.get(i))) {
  				ResourceRequestType requesttype = resource_dependency_map.get(instrumentation_set_list.get(i));
  				if (requesttype.isCompulsory()) {
  					if (requesttype.isAccuracy()) {
  						html += "<td bgcolor=\"#FFFF00\">CA</td>";
  					} else {
  						html += "<td bgcolor=\"#FF0000\">C</td>";
  					}
  				} else {
  					if (requesttype.isAccuracy()) {
  						if (requesttype.isCompulsory()) {
  							html += "<td bgcolor=\"#FFFF00\">CA</td>";
  						} else {
  							html += "<td bgcolor=\"#00FF00\">A</td>";
  						}
  					} else {
  						html += "<td>O</td>";
  					}
  				}
  			} else {
  				html += "<td bgcolor=\"#808080\"></td>";
  			}
  		}
  		html += "</tr>";
  	}
    html += "</table>";
    writeToFile(html, debugWriteFilePath+"featureDB.html");
	}
	
	
	
	// DEBUG
	private void DEBUGwriteInstrumentationDB() {
    // One row per instrumentation in table order, showing its module, cfg property and metadata
    // property.
    html = "";
		html += "Instrumentation Database";
		html += "<table border=\"1\">";
    html += "<tr>";
    html += "<th>Instrumentation</th>";
    html += "<th>Module</th>";
    html += "<th>Cfg property</th>";
    html += "<th>Metadata property</th>";
    html += "</tr>";
    for(int i=0;i<instrumentation_set_list.size();i++){	
  		html += "<tr>";
  		String instrumentation_name = instrumentation_set_list.get(i);
  		InstrumentationDBInfo i_info = instrumentationinfo_DB_map.get(instrumentation_name);
  		if (instrumentationinfo_DB_map.get(instrumentation_name).getKind()==InstrumentationKind.COMPILER) {
    		html += "<td bgcolor=\"#FF8080\">"+instrumentation_name+"</td>";
    	} else if (instrumentationinfo_DB_map.get(instrumentation_name).getKind()==InstrumentationKind.BIS) {
    		html += "<td bgcolor=\"#FF8000\">"+instrumentation_name+"</td>";
    	} else if (instrumentationinfo_DB_map.get(instrumentation_name).getKind()==InstrumentationKind.UWS) {
    		html += "<td bgcolor=\"#0080FF\">"+instrumentation_name+"</td>";
    	} else {
    		html += "<td>"+instrumentation_name+"</td>";
    	}
  		html += "<td>"+i_info.getModule()+"</td>";
  		html += "<td>"+i_info.getProperty()+"</td>";
  		html += "<td>"+i_info.getUiaMetaDataProperty()+"</td>";
  		html += "</tr>";
  	}
    html += "</table>";
    writeToFile(html, debugWriteFilePath+"instrumentaitonDB.html");
	}

 

	// DEBUG
	private void generateHtml() {
    // Resets the buffer; the four sections then append in this order to make one page.
    html = "";
    html += "<head>";
    html += "<style>";
    html += "th{ background-color: grey; color: white; text-align: center; vertical-align: center; height: 50px; padding-bottom: 3px; padding-left: 5px; padding-right: 5px;}";
    html += "</style>";
    html += "</head>";
    html += "<h2>"+uc_name+"</h2>";
    generateProgramInfo();
    generateFeatureInfo();
    generateInstrumentationInfo();
    generateRequestersRequirement();
    writeToFile(html, debugWriteFilePath+"page.html");
	}

	// DEBUG
  private void generateProgramInfo() {
		// One row per program, with its project flag as a read-only checkbox and its cores joined
		// by spaces.
		html += "Program info";
		html += "<table border=\"1\">";
    html += "<tr>";
    html += "<th>Program</th>";
    html += "<th>isProject</th>";
    html += "<th>Cores</th>";
    html += "</tr>";
    
    Iterator it = program_map.keySet().iterator();
  	while (it.hasNext()) {
  		Object name = it.next();
  		ResourceProgram program = program_map.get(name.toString());
  		html += "<tr>";
  		html += "<td>"+program.getName()+"</td>";
  		html += "<td>"+"<input disabled type=\"checkbox\" name=\"isProject\" value=\"Yes\" "+(program.isProject()?"checked=\"checked\" ":"")+">"+"</td>";
  		html += "<td>";
      ArrayList<String> cores = program.getCores();
  		for (int j=0; j<cores.size(); j++) {
  			html += cores.get(j)+" ";
  	  }
  		html += "</td>";
  		html += "</tr>";
  	}
    html += "</table><br>";
  }
  
  // DEBUG
  private void displayInstrumentationInfo() {
  	// Prints each program's cores and the status of each instrumentation, naming the status
  	// through status_name indexed by the status ordinal, so that array must follow StatusType's
  	// order.
  	traceMsg("Instrumentation status for a Particular Program");
    Iterator itp = program_map.keySet().iterator();
  	while (itp.hasNext()) {
  		Object name = itp.next();
  		ResourceProgram program = program_map.get(name.toString());
  		traceMsg(program.getName()+" : ");
  		for (int j=0; j<program.getCores().size(); j++) {
  			traceMsg(program.getCores().get(j)+" ");
  	  }
  		traceMsg("");
    	Iterator iti = program.getInstrumentationMap().keySet().iterator();
  		while (iti.hasNext()) {
  			Object instrumentation_name = iti.next();
  			ResourceInstrumentation instrumentation = program.getInstrumentationMap().get(instrumentation_name.toString());
  			traceMsg("\t\t{"+instrumentation.getName()+":"+status_name[instrumentation.getStatus().ordinal()]+"} ");
    	}
  		traceMsg("");
  	}
  }
  
  /**
   * The program name is printed only on its first instrumentation row and blanked for the rest; an
   * empty or null feedback message gets a grey cell.
   */
  private void generateInstrumentationInfo() {
		html += "Instrumentation status for a Particular Program";
		html += "<table border=\"1\">";
    html += "<tr>";
    html += "<th>Program</th>";
    html += "<th><div class=\"verticalText\">Instrumentation</div></th>";
    html += "<th>Status</th>";
    html += "<th>Feedback</th>";
    html += "</tr>";

    Iterator itp = program_map.keySet().iterator();
  	while (itp.hasNext()) {
  		Object name = itp.next();
  		ResourceProgram program = program_map.get(name.toString());
  		Iterator iti = program.getInstrumentationMap().keySet().iterator();
  		String temp_program = program.getName();
  		while (iti.hasNext()) {
  			html += "<tr>";
  			html += "<td>"+temp_program+"</td>";
  			temp_program = "";
  			Object instrumentation_name = iti.next();
  			ResourceInstrumentation instrumentation = program.getInstrumentationMap().get(instrumentation_name.toString());
  			html += "<td>"+instrumentation.getName()+"</td>";
  			html += "<td>"+status_name[instrumentation.getStatus().ordinal()]+"</td>";
  			if (instrumentation.getFeedbackMsg() != null && !instrumentation.getFeedbackMsg().equals("")) {
  				html += "<td>"+instrumentation.getFeedbackMsg()+"</td>";
  			} else {
  				html += "<td bgcolor=\"#808080\"></td>";
  			}
  			html += "</tr>";
    	}
  	}
    html += "</table><br>";
  }

  // DEBUG
  private void displayFeatureInfo() {
  	// Prints each feature with X when enabled, followed by its core filter.
  	traceMsg("Features in UC and their properties");
    Iterator it = feature_map.keySet().iterator();
  	while (it.hasNext()) {
  		Object name = it.next();
  		ResourceFeature feature = feature_map.get(name.toString());
  		traceMsg(feature.getName()+"[" + (feature.getEnabled()?"X":"") + "]  ");
  		traceMsg("("+ feature.getCoreFilter() +")");
  		traceMsg("");
  	}
  }
  
  /**
   * The Feedback header spans one column per program. The per-program header row and every feature
   * row walk program_map in its iteration order, which stays the same because the map is not
   * modified in between.
   */
  private void generateFeatureInfo() {
		html += "Features in UC and their properties";
		html += "<table border=\"1\">";
    html += "<tr>";
    html += "<th rowspan=\"2\">Feature</th>";
    html += "<th rowspan=\"2\">Core</th>";
    html += "<th rowspan=\"2\">Views</th>";
    html += "<th colspan=\""+program_map.size()+"\">Feedback</th>";
    html += "</tr>";
    html += "<tr>";
    Iterator itp = program_map.keySet().iterator();
  	while (itp.hasNext()) {
  		String program_name = itp.next().toString();
      html += "<th>"+program_name+"</th>";
  	}
    html += "</tr>";

    // First pass lists the main use case features, second pass the other features.
    for (int r=0; r<2; r++) {
      Iterator it = feature_map.keySet().iterator();
      while (it.hasNext()) {
        String feature_name = it.next().toString();
        // Here "main" means marked enabled in the use case entry, not the feature's current state,
        // so a main feature switched off still sorts into the first pass.
        boolean main_uc_feature = ucinfo_DB_map.get(uc_name).isFeatureEnabled(feature_name);
        if (r==0 && !main_uc_feature) {
      		continue;
        }
        if (r==1 && main_uc_feature) {
      		continue;
        }
        ResourceFeature feature = feature_map.get(feature_name);
    		html += "<tr>";
        if (feature.getEnabled()) {
          if (main_uc_feature) {
            html += "<td><input type=\"checkbox\" name=\"Enabled\" value=\"Yes\" checked=\"checked\" ><b>"+feature.getName()+"</b></td>";
          } else {
            html += "<td><input type=\"checkbox\" name=\"Enabled\" value=\"Yes\" checked=\"checked\" >"+feature.getName()+"</td>";
          }
        } else {
          if (main_uc_feature) {
            html += "<td bgcolor=\"#808080\"><input type=\"checkbox\" name=\"Enabled\" value=\"Yes\" ><b>"+feature.getName()+"</b></td>";
          } else {
            html += "<td bgcolor=\"#808080\"><input type=\"checkbox\" name=\"Enabled\" value=\"Yes\" >"+feature.getName()+"</td>";
          }
        }
        if (feature.isCoreFilterAll()) {
          html += "<td bgcolor=\"#FFFFFF\"> ALL </td>";
        } else {
          html += "<td bgcolor=\"#0080FF\">"+ feature.getCoreFilter() +"</td>";
        }
        html += "<td><button type=\"button\">...</button></td>";
        if (feature.getEnabled()) {
        	FeatureDBInfo feature_info = featureinfo_DB_map.get(feature_name);
  				itp = program_map.keySet().iterator();
  		    while (itp.hasNext()) {
  		      String program_name = itp.next().toString();
            int feedback_info = feature.getFeedbackInfo(program_name);
            // A filtered program shows its "Filtered" message in a blue cell; otherwise the cell
            // lists each resource's feedback message followed by a comma, and a resource without a
            // message appears as the text "null".
            if (feedback_info == FILTERED_FLAG) {
              String feedback = feature.getFeedbackMsg(program_name);
              html += "<td align=\"center\" bgcolor=\"#0080FF\">"+feedback+"</td>";
            } else {
              String feedback = "";
            	HashMap<String, ResourceRequestType> resource_dependency_map = feature_info.getResourceDependencyMap();
            	Iterator itr = resource_dependency_map.keySet().iterator();
            	while (itr.hasNext()) {
            		String resource_name = itr.next().toString();
            		feedback += feature.getFeedbackMsg(program_name, resource_name)+",";
            	}
              html += "<td>"+feedback+"</td>";
            }
  		    }
        } else {
          // A disabled feature has no per-program entries, so one grey cell spans every program
          // column and shows its ACROSS_PROGRAMS message.
          html += "<td align=\"center\" bgcolor=\"#808080\" colspan=\""+program_map.size()+"\">"+feature.getFeedbackMsg("ACROSS_PROGRAMS")+"</td>";
        }
    		html += "</tr>";
      }
  	}
    html += "</table><br>";
  }

  // DEBUG
  private void displayRequestersRequirement() {
  	// Prints, per program and instrumentation, the compulsory and accuracy values computed by
  	// buildRequestersRequirement().
  	traceMsg("Instrumentation current need for a Particular Program across all requesting masters and their properties");
    Iterator it = program_map.keySet().iterator();
  	while (it.hasNext()) {
  		Object name = it.next();
  		ResourceProgram program = program_map.get(name.toString());
  		traceMsg(program.getName()+" : ");
  		for (int j=0; j<program.getCores().size(); j++) {
  			traceMsg(program.getCores().get(j)+" ");
  	  }
  		traceMsg("");
    	Iterator iti = program.getInstrumentationMap().keySet().iterator();
  		while (iti.hasNext()) {
  			Object instrumentation_name = iti.next();
  			ResourceInstrumentation instrumentation = program.getInstrumentationMap().get(instrumentation_name.toString());
  			traceMsg("\t\t{"+instrumentation.getName()+": Compulsory = "+instrumentation.getAcrossFeatureRequirement().isCompulsory()+": Accuracy = "+instrumentation.getAcrossFeatureRequirement().isAccuracy()+"} ");
    	}
  		traceMsg("");
  	}
  }


  /**
   * Same content as displayRequestersRequirement() as a table, with the program name printed only
   * on its first row.
   */
  private void generateRequestersRequirement() {
		html += "Instrumentation current need for a Particular Program across all requesting masters and their properties";
		html += "<table border=\"1\">";
    html += "<tr>";
    html += "<th>Program</th>";
    html += "<th>Instrumenation</th>";
    html += "<th>Compulsory</th>";
    html += "<th>Accuracy</th>";
    html += "</tr>";

		Iterator it = program_map.keySet().iterator();
  	while (it.hasNext()) {
  		Object name = it.next();
  		ResourceProgram program = program_map.get(name.toString());
  		String temp_program = program.getName();
  		Iterator iti = program.getInstrumentationMap().keySet().iterator();
  		while (iti.hasNext()) {
      	html += "<tr>";
      	html += "<td>"+temp_program+"</td>";
    		temp_program = "";
  			Object instrumentation_name = iti.next();
  			ResourceInstrumentation instrumentation = program.getInstrumentationMap().get(instrumentation_name.toString());
  			html += "<td>"+instrumentation.getName()+"</td>";
        html += "<td><input type=\"checkbox\" name=\"Compulsory\" value=\"Yes\" "+(instrumentation.getAcrossFeatureRequirement().isCompulsory()?"checked=\"checked\" ":"")+">"+"</td>";
        html += "<td><input type=\"checkbox\" name=\"Accuracy\" value=\"Yes\" "+(instrumentation.getAcrossFeatureRequirement().isAccuracy()?"checked=\"checked\" ":"")+">"+"</td>";
      	html += "</tr>";
    	}
  	}
    html += "</table><br>";
  }
  
	/**
	 * Always returns true. It does nothing when no saved data is pending or the directory is null,
	 * and clearing saved makes a second call a no-op until the next save() or initialize().
	 */
	public boolean restore(String dvt_save_basedir) {
		traceMsg("restore()", TraceLevel.FUNCTION_ENTRY.ordinal());
		if (saved == false || dvt_save_basedir == null) {
			return true;
		}
		// disable saved flag until the data is saved or initialized again
		saved = false;
		// forward the save directory path to the save restore data structure
		save_restore_data.setSaveDir(dvt_save_basedir);
		
		// uc_name must be set first, because addToUsecaseDB() keys the re-parsed entry by it,
		// overwriting any shared entry with that name.
		uc_name = save_restore_data.getUCName();
		uc_features = save_restore_data.getUCFeatures();
		addToUsecaseDB(uc_features);
		// Rebuilds feature_map from the restored entry. Programs and feedback are not restored
		// here, so setUIACfg() must still run before saveConfigEqualsCurrentConfig() or the status
		// methods give meaningful results.
		configureBasedOnUC();
		// The stored data loss texts become what getDataLossDetails() and getAbsoluteDataLoss()
		// return until an attached activity refreshes them.
		dataloss_details = save_restore_data.getDataLossDetails();
		absolute_dataloss = save_restore_data.getAbsoluteDataLoss();
		traceMsg("Restored Feedback: "+dataloss_details);
		
		return true;
	}
	
}
