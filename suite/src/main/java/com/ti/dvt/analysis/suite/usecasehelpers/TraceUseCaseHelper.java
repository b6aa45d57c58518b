/*
 * Builds and manages hardware trace breakpoint jobs for one use case. findJobs reads a mapping XML
 * from the usecases/emu folder and picks receiver and trigger job files for a CPU. applyTraceJobs
 * creates breakpoints from those files through the core's breakpoint manager, and enableTrace,
 * jobsEnable and remove then add, enable, disable or remove them on the target in a set order of
 * receivers and triggers. State is kept per core in maps keyed by cpu.toString(): a job-name map
 * before an Advanced round trip and a flat list after it. Outside the Initial state, edits go to
 * copy_of_structs, which createCopyOfJobs fills and commitJobsOnApply pushes back to the target.
 * UI actions parsed from the mapping file's ConfigUI section drive property edits, and save and
 * restore move breakpoint serializations through Job_<n>_Receiver.xml and Job_<n>_Trigger.xml
 * files.
 */
package com.ti.dvt.analysis.suite.usecasehelpers;

import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.IBreakpointBooleanProperty;
import com.ti.debug.engine.IBreakpointFileProperty;
import com.ti.debug.engine.IBreakpointIntegerProperty;
import com.ti.debug.engine.IBreakpointLocationProperty;
import com.ti.debug.engine.IBreakpointManager;
import com.ti.debug.engine.IBreakpointProperties;
import com.ti.debug.engine.IBreakpointProperty;
import com.ti.debug.engine.IBreakpointStringProperty;
import com.ti.dvt.analysis.traceviewer.activity.TraceViewerActivity;
import com.ti.dvt.ccstudioideadapter.CCStudioIDECPUAdapter;
import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.datamodel.core.XMLParser;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.util.install.Install;
import com.ti.xds560trace.JTraceException;
import com.ti.xds560trace.TraceJNI;
import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.Statement;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * GUI-independent class using 'Trace' to perform the tasks for a Use Case.
 *
 * Tracks the trace breakpoints of a use case per core, keyed by the core name (cpu.toString()). A
 * core is in normal mode, where core_to_job2bkptsmap_map holds one TraceInfo per job file, or in
 * advanced mode, where core_to_bkptlist_map holds the list. core_to_beenToAdvanced_map says which
 * of the two is current.
 *
 * Keeps per-core trace job state in two shapes: a job-name map used until a core has come back
 * from Advance, and a flat breakpoint list used after that. A core whose UI state is "Initial" is
 * read and written through the per-core maps; any other state goes through copy_of_structs, which
 * must then be non-null.
 *
 * Keeps the trace trigger and receiver jobs of each core, keyed by cpu.toString(). Jobs sit in a
 * list or in a job-file map depending on that core's beenToAdvanced flag.
 */
public class TraceUseCaseHelper {

	/**
	 * Snapshot of one core's jobs, built by createCopyOfJobs from cloneWithBreakpoint copies. Only
	 * the container chosen by beenToAdvanced is filled; the other stays empty. While a core is
	 * past the Initial state, the getters and editors read and change these copies, and
	 * commitJobsOnApply later recreates breakpoints from them.
	 */
	class CopyOfStructs{
		/**
		 * Copied from the core's flag when the snapshot is made; propertiesChangedThroughAdvanced
		 * sets it to true when an Advanced result is stored in the copy.
		 */
		private boolean beenToAdvanced;
		/**
		 * List-mode container, used when beenToAdvanced is true; order is kept, and
		 * propertiesChangedThroughAdvanced replaces it as a whole.
		 */
		private ArrayList<TraceInfo> bkptlist = new ArrayList<TraceInfo>();
		/**
		 * Map-mode container, keyed by job file name, used when beenToAdvanced is false.
		 */
		private HashMap<String, TraceInfo> job2bkptsmap = new HashMap<String, TraceInfo>();
	}

	/**
	 * Parsed ConfigUI job groups. Either passed in through initialize or filled lazily by
	 * jobsInfos() from the mapping document. The persistence delegate writes this field as an
	 * initialize argument, so it survives encoding.
	 */
	public ArrayList<JobsInfo> jobsInfos = new ArrayList<JobsInfo>();

	/**
	 * One <jobs> element of the mapping file's ConfigUI section: the job file names it applies to
	 * and the UI actions that edit them. The bean-style accessors let XMLEncoder write it when
	 * jobsInfos is encoded.
	 */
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

	// Set in initialize()
	IDECPU[] cpus;

	// Details of what UCs are supported
	String uc_type;
	/**
	 * The values compared against uc_type. System trace works on cpus[0]. Core trace works on
	 * every cpu while in the Initial state and on coreName after that. Any other value makes the
	 * dispatch methods return false or "".
	 */
	private static final String UC_TYPE_CORE_TRACE   = "Core";
	private static final String UC_TYPE_SYSTEM_TRACE = "System";
	private static final String UC_TYPE_OPENFILE = "File";
	
    /**
     * Parsed mapping file. It is set by findJobs for the file it is reading and re-parsed by
     * restore; jobsInfos() reads the ConfigUI section from it.
     */
    private Document ucmapping_file_document;
    /**
     * Path of the mapping file. save stores it in TUCHSaveRestore, and restore reads it back.
     */
    private String ucmapping_file_location;
	
	// Trace level
	enum TraceLevel {
		/**
		 * The ordinals act as numeric log levels: traceMsg prints when a message's ordinal is at
		 * or below trace_upto_level. For example, a level of DEFAULT (2) prints FUNCTION_ENTRY (1)
		 * and DEFAULT messages but not DETAIL_3 (3).
		 */
		QUIET,
		// In each function call message.
		FUNCTION_ENTRY,
		DEFAULT,
		DETAIL_3,
		DETAIL_4,
		DETAIL_5,
		VERY_DETAILED
	}

	/**
	 * Map-mode storage per core: job file name to TraceInfo. HashMap iteration order is
	 * unspecified, so "first active receiver" lookups over this map have no fixed order when
	 * several receivers are active.
	 */
	private HashMap<String, HashMap<String, TraceInfo>> core_to_job2bkptsmap_map = new HashMap<String, HashMap<String, TraceInfo>>();

	/**
	 * List-mode storage per core, used once core_to_beenToAdvanced_map holds true. Its order
	 * decides the index in saved trigger file names.
	 */
	private HashMap<String, ArrayList<TraceInfo>> core_to_bkptlist_map = new HashMap<String, ArrayList<TraceInfo>>();
	
	/**
	 * A missing key is read as false by the containsKey checks used throughout. applyTraceJobs
	 * puts false, and propertiesChangedThroughAdvanced or propertiesCommitedOnApply put true.
	 */
	private HashMap<String, Boolean> core_to_beenToAdvanced_map = new HashMap<String, Boolean>();
	
	// Used to keep track of the phase for the particular PE we are interested in.
	private HashMap<String, String> core_to_ucState_map = new HashMap<String, String>();
	
	/**
	 * Receiver job file names per core, as split and trimmed from <RcvrJobs> by findJobs or set by
	 * restoreReceiverInfo. saveReceiverInfo uses an entry's position in this array as the saved
	 * file number.
	 */
	private HashMap<String, String[]> core_to_receiverJobFiles_map = new HashMap<String, String[]>();
	/**
	 * Trigger job file names per core. When a target has no trigger jobs this holds a single empty
	 * string, which applyTraceJobs reads as "no triggers".
	 */
	private HashMap<String, String[]> core_to_triggerJobFiles_map = new HashMap<String, String[]>();
	
	/**
	 * "true"/"false" strings parallel to the job file arrays: entry j is the active flag for file
	 * j. For receivers, findJobs marks only the first entry true.
	 */
	private HashMap<String, String[]> core_to_receiverJobActives_map = new HashMap<String, String[]>();
	private HashMap<String, String[]> core_to_triggerJobActives_map = new HashMap<String, String[]>();

	// Template Receiver breakpoints - used to create copies
	private IBreakpoint templateReceiverBkpt = null;

	// Template Trigger breakpoints - used to create copies
	private IBreakpoint templateTriggerBkpt = null;
	
	/**
	 * Breakpoint manager per core, stored by applyTraceJobs and restore. The methods that touch
	 * the target look it up here, so the core must have gone through one of those first.
	 */
	private HashMap<String, IBreakpointManager> core_to_bpmanager_map = new HashMap<String, IBreakpointManager>();
	
	
	/**
	 * Root of the analysis install. Mapping files sit in usecases/emu, and job files sit in its
	 * receivers and triggers subfolders.
	 */
	private String analysis_base_dir = Install.getBaseDirectory() + "common" + File.separatorChar + "analysis" + File.separatorChar;

	/**
	 * Prefix that selects mapping files in findJobs, prefix of the factory property keys, and the
	 * label printed by traceMsg.
	 */
	private String uc_name;
	
	// Phases of the UC
	private static final String UC_STATE_INITIAL  = "Initial";
	/**
	 * A core starts in Initial (applyTraceJobs, restore), moves to Running after enableTrace or
	 * jobsEnable(true), and to Disabled after jobsEnable(false). Any state other than Initial
	 * routes reads and edits through copy_of_structs.
	 */
	private static final String UC_STATE_RUNNING = "Running";
	private static final String UC_STATE_DISABLED = "Disabled";
	
	// Property values
	private static final String JOB_RECEIVER_STR   = "Receiver";
	/**
	 * job_type values accepted by applyTraceJobs; any other job_type makes it return false.
	 */
	private static final String JOB_TRIGGER_STR   = "Trigger";
	/**
	 * ConfigUI action ID that setJobProperty handles as a receiver switch instead of a plain
	 * property edit.
	 */
	private static final String RECEIVER_PROPERTY_ID = "Receiver";
	/**
	 * Option ID that setJobProperty maps to RECEIVER_ETB_VALUE before calling changeReceiver,
	 * because the option ID and the receiver property value differ.
	 */
	private static final String ETB_REMOTE_RECEIVER_JOB_ID = "ETB Remote-Memory";
	private static final String RECEIVER_ETB_VALUE = "ETB";
	/**
	 * Dotted property path. isReceiverBkpt treats a breakpoint as a receiver when this path gives
	 * a non-empty value, and the value is the receiver type compared by changeReceiver and
	 * getReceiverType.
	 */
	private static final String RECEIVER_PROPERTY_TREE = "Hardware Configuration.Receiver Settings.Receiver";

	/**
	 * Device pair that matched a Core target's <run_for_devices>; "" means the target set no
	 * device limit. getSubFolderForDevice and save read it.
	 */
	private String core_trace_for_deviceId = "";
	private String core_trace_for_deviceIdMask = "";
	/**
	 * Set when a Core target matches family and subfamily but none of its device pairs. findJobs
	 * still accepts that target and returns true, so callers read this flag through
	 * wasCoreTraceRestrictedByDevice.
	 */
	boolean a_core_trace_fails_only_the_device_criteria = false;

	// For each receiver, map each pin (or "X pin" for all) to the gel functions that run for it.
	private HashMap<String, HashMap<String, String>> receiver_to_pin2gelfuncsmap_map = new HashMap<String, HashMap<String, String>>();
	
	/**
	 * Set by parseGelTag and cleared when a target is rejected or no device pair of a <gel>
	 * section matches. runGelFunctions does nothing while it is false.
	 */
	private boolean run_gel_functions;
	/**
	 * "any" means that runGelFunctions skips the device check; otherwise it holds the deviceId
	 * text that matched in parseGelTag.
	 */
	private String run_gel_for_deviceId;
	private String run_gel_for_deviceIdMask;
	
	/**
	 * Device pair matched by a System <device> entry; getSubFolderForDevice joins the two with
	 * "_".
	 */
	private String device_Id;
	private String device_Id_Mask;
	
	/**
	 * Null until createCopyOfJobs runs. Every non-Initial branch dereferences it, so a core must
	 * be copied before it leaves the Initial state and is edited.
	 */
	private CopyOfStructs copy_of_structs = null;
	
	/**
	 * The core used by Core trace after the Initial state, and by save, getPropertyPermittedValues
	 * and getPropertyValues.
	 */
	private String coreName;
	/**
	 * True after initialize or save. restore does its work only when this is true and then clears
	 * it, so a second restore call returns true without doing anything.
	 */
	private boolean saved = false;
	
	/**
	 * Results of the last determineChangesInAdvanced call, read through
	 * hasReceiverChangedInAdvance and haveTriggersChangedInAdvance.
	 */
	private boolean receiver_changed_in_advanced;
	private boolean triggers_changed_in_advanced;
	/**
	 * Replaced by save, supplied by initialize, and read by restore, saveFactoryInfo and
	 * testForFactoryChange.
	 */
	private TUCHSaveRestore save_restore_data;
	/**
	 * Scratch output of findAndSetProperty: the path of a location property it set.
	 * modifyTraceJobProperty clears it before the call and reads it afterwards.
	 */
	private String location_property;

	/**
	 * Boolean.valueOf gives true only for the text "true" in any letter case; an absent property
	 * gives false.
	 */
	private static boolean scripting = Boolean.valueOf(System.getProperty("scripting"));
	
	/**
	 * Cores marked by cacheJobs. For these, applyTraceJobs returns true without reading job files
	 * again.
	 */
	private HashMap<String, Boolean> core_to_cached_map = new HashMap<String, Boolean>();

	/**
	 * Number wrapper over either a long or a BigInteger. Exactly one field is non-null, depending
	 * on the constructor used, and each accessor reads whichever is set. It is used to print
	 * breakpoint addresses in hex.
	 */
	public static class BigNumber extends Number {
	    private static final long serialVersionUID = -3338515195025377916L;

	    private Long m_long;
	    private BigInteger m_bigInteger;

	    public BigNumber(long bigNumber) {
	        m_long = bigNumber;
	    }

	    public BigNumber(BigInteger bigNumber) {
	        m_bigInteger = bigNumber;
	    }

	    @Override
	    public double doubleValue() {
	    	if (m_long != null) return m_long.doubleValue();
	    	else return m_bigInteger.doubleValue();
	    }

	    @Override
	    public float floatValue() {
	    	if (m_long != null) return m_long.floatValue();
	    	else return m_bigInteger.floatValue();
	    }

	    @Override
	    public int intValue() {
	    	if (m_long != null) return m_long.intValue();
	    	else return m_bigInteger.intValue();
	    }

	    @Override
	    public long longValue() {
	    	if (m_long != null) return m_long;
	    	else return m_bigInteger.longValue();
	    }

	    /**
	     * The two forms differ for negative values: Long.toHexString(-1) gives "ffffffffffffffff"
	     * as unsigned two's complement, while BigInteger.valueOf(-1).toString(16) gives "-1".
	     * Callers upper-case the result and prefix "0x".
	     */
	    public String toHexString() {
	    	if (m_long != null) return Long.toHexString(m_long);
	    	else return m_bigInteger.toString(16);
	    }
	}
	
	private static final String FACTORY_RECEIVER_INFO = ".FactoryReceiverInfo";
	private static final String FACTORY_TRIGGER_INFO = ".FactoryTriggerInfo";
	private static final String FACTORY_GELTORUN_INFO = ".FactoryGelToRunInfo";
	
	/**
	 * A logged message and its type text; only the text is read back, by getErrorMsg.
	 */
	private class Message {
		String type;
		String msg;

		Message(String type, String msg) {
			this.type = type;
			this.msg = msg;
		}
	}
	
	/**
	 * Accumulates messages from failures throughout the class until getErrorMsg drains it.
	 */
	private ArrayList<Message> msg_list = new ArrayList<Message>();

	/**
	 * Shorthand that logs with type "ERROR".
	 */
	public void addMsg(String msg) {
		addMsg("ERROR", msg);
	}

	public void addMsg(String type, String msg) {
		msg_list.add(new Message(type, msg));
		// The message is also traced at DEFAULT level, so it prints when tracing is on.
		traceMsg("Message = " + msg, TraceLevel.DEFAULT.ordinal());
	}

	/**
	 * Returns only the newest message and discards the rest. For example, after addMsg("a") and
	 * addMsg("b") the result is "b", and the next call returns "".
	 */
	public String getErrorMsg() {
		traceMsg("getErrorMsg()", TraceLevel.FUNCTION_ENTRY.ordinal());
		if (msg_list.isEmpty())
			return "";
		else {
			String error = msg_list.get(msg_list.size() - 1).msg;
			msg_list.clear();
			return error;
		}
	}

	/**
	 * Does no setup. initialize or the setters must supply uc_type, uc_name, cpus and coreName
	 * before other methods are used.
	 */
	public TraceUseCaseHelper() {
		traceMsg("TraceUseCaseHelper()", TraceLevel.VERY_DETAILED.ordinal());
	}
	
	/**
	 * Forwards to the six-argument form; ucmapping_file_location keeps its current value.
	 */
	public void initialize(TUCHSaveRestore save_restore_data, String uc_type, String uc_name, ArrayList<JobsInfo> jobsInfos, String coreName, IDECPU[] cpus, String ucmapping_file_location) {
        initialize(save_restore_data,  uc_type,  uc_name, jobsInfos,  coreName, cpus);
    }

	/**
	 * The persistence delegate records a call to this method, so decoding a saved helper runs it.
	 * Setting saved to true is what lets a later restore proceed.
	 */
	public void initialize(TUCHSaveRestore save_restore_data, String uc_type, String uc_name, ArrayList<JobsInfo> jobsInfos, String coreName, IDECPU[] cpus) {
		saved = true;
		this.save_restore_data = save_restore_data;
		this.uc_name = uc_name;
		this.uc_type = uc_type;
		this.jobsInfos = jobsInfos;
		this.coreName = coreName;
		this.cpus = cpus;
	}
	

	/*
	<gel>
		<always gel_funcs="a,b,c"/>
		<with_receiver receiver="abc" pins="..." gel_funcs="a,b,c"/>
		<run_for_devices>
			<deviceId>0x1,0x2</deviceId>
			<deviceIdMask>0xF,0xF</deviceIdMask>
		</run_for_devices>
	</gel>
	 */
	private String parseGelTag(String trace_type, Node node) throws JTraceException {
		// Parses one <gel> element into receiver_to_pin2gelfuncsmap_map and the run_gel_* fields.
		// The returned text lists the settings it saw; findJobs overwrites it with the
		// run_gel_functions flag.
		String deviceIds_supported = ""; String deviceIdMasks_supported = "";
		String gel_input_for_checksum = "";
		// Child nodes are walked in document order; text and comment nodes match none of the names
		// and are passed over.
		Node gel_sub_node = node.getFirstChild();
		
		while (gel_sub_node != null) {
			String node_name = gel_sub_node.getNodeName();
			// "always" functions are stored under receiver key "always" with pin key "X pin",
			// which runGelFunctions includes whatever the receiver and pins. Spaces are removed,
			// so "a, b" becomes "a,b".
			if (node_name.equals("always")) {
				run_gel_functions = true;
				String gel_funcs = ((Element)gel_sub_node).getAttribute("gel_funcs");
				gel_funcs = gel_funcs.replaceAll(" ", "");		
				HashMap<String, String> pin2gelfuncs_map = new HashMap<String, String>();
				pin2gelfuncs_map.put("X pin", gel_funcs);
				receiver_to_pin2gelfuncsmap_map.put("always", pin2gelfuncs_map);
				traceMsg("Always run gel function(s) "+gel_funcs, TraceLevel.DEFAULT.ordinal());
				gel_input_for_checksum += "always" + gel_funcs;
	    	} else if (node_name.equals("with_receiver")) {
				run_gel_functions = true;
				String with_receiver = ((Element)gel_sub_node).getAttribute("receiver");
				with_receiver = with_receiver.trim();
				String pins = ((Element)gel_sub_node).getAttribute("pins");
				pins = pins.trim();
				if (pins.equals("")) pins = "X pin";
				String gel_funcs = ((Element)gel_sub_node).getAttribute("gel_funcs");
				gel_funcs = gel_funcs.replaceAll(" ", "");
				if (receiver_to_pin2gelfuncsmap_map.containsKey(with_receiver)) {
					HashMap<String, String> pin2gelfuncs_map = receiver_to_pin2gelfuncsmap_map.get(with_receiver);
					pin2gelfuncs_map.put(pins, gel_funcs);
				} else {
					HashMap<String, String> pin2gelfuncs_map = new HashMap<String, String>();
					pin2gelfuncs_map.put(pins, gel_funcs);
					receiver_to_pin2gelfuncsmap_map.put(with_receiver, pin2gelfuncs_map);
				}
				String msg = "For receiver "+with_receiver+(pins.equals("X pin")?"":"("+pins+")")+" run gel function(s) "+gel_funcs;
				traceMsg(msg, TraceLevel.DEFAULT.ordinal());
				gel_input_for_checksum += msg;
			} else if (node_name.equals("run_for_devices")) {
				traceMsg("run gel for device(s)", TraceLevel.DEFAULT.ordinal());
				// <run_for_devices XXXX>
				Node run_for_devices_sub_node = gel_sub_node.getFirstChild();
				while (run_for_devices_sub_node != null) {
					node_name = run_for_devices_sub_node.getNodeName();
					if (node_name.equals("deviceId")) {
						deviceIds_supported = run_for_devices_sub_node.getTextContent();
						traceMsg(deviceIds_supported, TraceLevel.DEFAULT.ordinal());
					} else if (node_name.equals("deviceIdMask")) {
						deviceIdMasks_supported = run_for_devices_sub_node.getTextContent();
						traceMsg(deviceIdMasks_supported, TraceLevel.DEFAULT.ordinal());
					}
					run_for_devices_sub_node = run_for_devices_sub_node.getNextSibling();
				}
				// If deviceId and deviceIdMask have been supplied,
				// then check for the device
				String[] deviceId = deviceIds_supported.split(",");
				String[] deviceIdMask = deviceIdMasks_supported.split(",");
				if (deviceId.length != deviceIdMask.length) {
					// Mismatched lists: skip this node
					gel_sub_node = gel_sub_node.getNextSibling();
					continue;
				}
				// Look for the first deviceId/deviceIdMask pair that matches this device
				int f;
				// Long.decode accepts "0x"/"#" hex, leading-zero octal and decimal. intValue keeps
				// the low 32 bits, so "0x80000000" decodes to 2147483648 and is passed as
				// -2147483648.
				for (f = 0; f < deviceId.length; f++) {
					boolean match = false;
					// When matching cannot be determined, no pair matches, and the gel settings
					// are dropped below.
					if (canDetermineDeviceMatch()) {
						match = isDeviceMatch(Long.decode(deviceId[f]).intValue(),Long.decode(deviceIdMask[f]).intValue());
					}
					if (!match) {
						String msg = "Could not match device for deviceId = " + deviceId[f] + " deviceIdMask = " + deviceIdMask[f];
						traceMsg(msg, TraceLevel.DEFAULT.ordinal());
						gel_input_for_checksum += msg;
					} else {
						run_gel_functions = true;
						run_gel_for_deviceId = deviceId[f];
						run_gel_for_deviceIdMask = deviceIdMask[f];
						String msg = "Matched device for deviceId = " + deviceId[f] + " deviceIdMask = " + deviceIdMask[f];
						traceMsg(msg, TraceLevel.DEFAULT.ordinal());
						gel_input_for_checksum += msg;
						break;
					}
				}
				// No device matched: run no GEL functions and stop parsing
				if (f == deviceId.length) {
					run_gel_functions = false;
					receiver_to_pin2gelfuncsmap_map.clear();
					return gel_input_for_checksum;
				}
				if (deviceId.length == 0) {
					return gel_input_for_checksum;
				}
			}			
	    	gel_sub_node = gel_sub_node.getNextSibling();
		}
		return gel_input_for_checksum;
	}
	
	/**
	 * Recursively traces a property tree at DEFAULT level, indented by "---" per depth, with a
	 * type tag (B, F, I, L or S) and the value. File properties show an empty value.
	 */
	private void browseProperties(int level, IBreakpointProperties props) {
		traceMsg("browseProperties()", TraceLevel.FUNCTION_ENTRY.ordinal());
		for (int i = 0; i < props.getCount(); i++) {
			IBreakpointProperty prop = props.getItem(i);
			String s = prop.getName();
			String indent = "";
			for (int c = 0; c < level; c++) {
				indent += "---";
			}
			String type = "";
			String value = "";
			if (IBreakpointBooleanProperty.class
					.isAssignableFrom(prop.getClass())) {
				type = "(B)";
				value = ((IBreakpointBooleanProperty) prop).getValue() ? "true"
						: "false";
			} else if (IBreakpointFileProperty.class.isAssignableFrom(prop
					.getClass())) {
				type = "(F)";
			} else if (IBreakpointIntegerProperty.class.isAssignableFrom(prop
					.getClass())) {
				type = "(I)";
				value = String
						.valueOf(((IBreakpointIntegerProperty) prop).getValue());
			} else if (IBreakpointLocationProperty.class.isAssignableFrom(prop
					.getClass())) {
				type = "(L)";
				// Address-based locations print as upper-case hex, e.g. address 4096 prints as
				// "0x1000".
				if (((IBreakpointLocationProperty) prop).getValue()
						.isAddressBased())
					value = "0x" + 
							new BigNumber(((IBreakpointLocationProperty) prop).getValue()
									.getAddressLocation2(0L).getAddress()).toHexString().toUpperCase();
				else if (((IBreakpointLocationProperty) prop).getValue()
						.isSourceBased()) {
					// Null arrays are passed to getSourceLocation, and only its return value is
					// printed.
					int[] lines = null;
					String[] files = null;
					value = String
							.valueOf(((IBreakpointLocationProperty) prop)
									.getValue().getSourceLocation(lines, files));
				}
				// This is a separate if, not an else, so for a location that is also symbolic the
				// symbolic text replaces the value set above.
				if (((IBreakpointLocationProperty) prop).getValue()
						.isSymbolicBased())
					value = String
							.valueOf(((IBreakpointLocationProperty) prop)
									.getValue().getSymbolicLocation(0L));
			} else if (IBreakpointStringProperty.class.isAssignableFrom(prop
					.getClass())) {
				type = "(S)";
				value = ((IBreakpointStringProperty) prop).getValue();
			}
			traceMsg(indent + type + "  [" + value + "]  "
					+ s, TraceLevel.DEFAULT.ordinal());
			browseProperties(level + 1, prop.getSubProperties());
		}
	}

	/**
	 * Walks the property tree by dotted path: the names are joined with "." and compared with
	 * property_name. It descends only into nodes whose path is a prefix of the target and stops at
	 * the first node set. Changes are made on props; the caller must pass them back with
	 * setProperties. Boolean properties accept only exact "true" or "false", and integer text goes
	 * through Integer.valueOf.
	 */
	private boolean findAndSetProperty(IBreakpointProperties props, String property_name, String value, String nested_name) {

		for (int i = 0; i < props.getCount(); i++) {
			IBreakpointProperty prop = props.getItem(i);
			String s = prop.getName();
			String new_nested_name;
			if (!nested_name.equals(""))
				new_nested_name = nested_name + "." + s;
			else
				new_nested_name = s;
			
			if (new_nested_name.equals(property_name)) {
				try {
					// Set property
					if (IBreakpointBooleanProperty.class.isAssignableFrom(prop.getClass())) {
						if (value.equals("true")) {
							((IBreakpointBooleanProperty) prop).setValue(true);
						} else if (value.equals("false")) {
							((IBreakpointBooleanProperty) prop).setValue(false);
						} else {
							return false;
						}
					} else if (IBreakpointFileProperty.class
							.isAssignableFrom(prop.getClass())) {
						// File properties are reported as set but are not changed.
						return true;
					} else if (IBreakpointIntegerProperty.class
							.isAssignableFrom(prop.getClass())) {
						((IBreakpointIntegerProperty) prop).setValue(Integer.valueOf(value));
					} else if (IBreakpointLocationProperty.class.isAssignableFrom(prop.getClass())) {
						((CCStudioIDECPUAdapter)cpus[0].getIDECPUAdapter()).setBpLocationProperty((IBreakpointLocationProperty)prop, value);
						// Records which location path changed, so modifyTraceJobProperty can keep
						// it on the TraceInfo and propertiesCommitedOnApply can set it again on a
						// recreated breakpoint.
						location_property = property_name;
					} else if (IBreakpointStringProperty.class
							.isAssignableFrom(prop.getClass())) {
						((IBreakpointStringProperty) prop).setValue(value);
					}
					return true;
				} catch (Exception e) {
					TraceViewerActivity.stopTraceProgressMonitor();
					addMsg(e.getMessage());
					return false;
				}
			} else if (property_name.startsWith(new_nested_name)) {
				if (findAndSetProperty(prop.getSubProperties(), property_name, value, new_nested_name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same dotted-path walk as findAndSetProperty, but read-only. "" is returned when the path is
	 * missing, for file properties, and for a location of none of the three kinds. An empty string
	 * value therefore looks the same as a missing property.
	 */
	private synchronized String getPropertyValue(IBreakpointProperties props, String property_name, String nested_name) {
		for (int i = 0; i < props.getCount(); i++) {
			IBreakpointProperty prop = props.getItem(i);
			String s = prop.getName();
			String new_nested_name;
			if (!nested_name.equals(""))
				new_nested_name = nested_name + "." + s;
			else
				new_nested_name = s;
			
			if (new_nested_name.equals(property_name)) {
				// Get property
				if (IBreakpointBooleanProperty.class.isAssignableFrom(prop.getClass())) {
						return ((IBreakpointBooleanProperty) prop).getValue() ? "true" : "false";
				} else if (IBreakpointFileProperty.class
							.isAssignableFrom(prop.getClass())) {
						return "";
					} else if (IBreakpointIntegerProperty.class
							.isAssignableFrom(prop.getClass())) {
						return String.valueOf(((IBreakpointIntegerProperty) prop).getValue());
					} else if (IBreakpointLocationProperty.class.isAssignableFrom(prop.getClass())) {
						if (((IBreakpointLocationProperty) prop).getValue().isAddressBased()) {
							// Address-based locations read back as upper-case hex, e.g. 4096 as
							// "0x1000". modifyTraceJobProperty compares set values against this
							// form.
							return "0x" + 
								new BigNumber(((IBreakpointLocationProperty) prop).getValue()
									.getAddressLocation2(0L).getAddress()).toHexString().toUpperCase();
						} else if (((IBreakpointLocationProperty) prop).getValue().isSourceBased()) {
							int[] lines = null;
							String[] files = null;
							return String.valueOf(((IBreakpointLocationProperty) prop).getValue().getSourceLocation(lines, files));
						} else if (((IBreakpointLocationProperty) prop).getValue().isSymbolicBased()) {
							return String.valueOf(((IBreakpointLocationProperty) prop).getValue().getSymbolicLocation(0L));
						}
					} else if (IBreakpointStringProperty.class
							.isAssignableFrom(prop.getClass())) {
							return ((IBreakpointStringProperty) prop).getValue();
					}
				return "";
			} else if (property_name.startsWith(new_nested_name)) {
				String value = getPropertyValue(prop.getSubProperties(), property_name, new_nested_name);
				// An empty result from one subtree does not end the search; later siblings with a
				// matching prefix are still tried.
				if (!value.equals("")) return value;
			}
		}
		return "";
	}

	/**
	 * Reads a whole text file, ending each line with the platform line separator, and closes the
	 * reader even when reading fails. IOExceptions go to the caller.
	 */
	private String readFile(String file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader (file));
		String         line = null;
		StringBuilder  stringBuilder = new StringBuilder();
		String         ls = System.getProperty("line.separator");

		try {
			while( ( line = reader.readLine() ) != null ) {
			       stringBuilder.append( line );
			       stringBuilder.append( ls );
			}
		} finally {
			reader.close();
		}

		return stringBuilder.toString();
	}
	
	/**
	 * Receiver and trigger jobs are told apart by content, not by job type or file folder: only
	 * receivers carry a non-empty value at RECEIVER_PROPERTY_TREE.
	 */
	private boolean isReceiverBkpt(IBreakpoint bkpt) {
		// Check the job breakpoints file contains the following string:
		// Hardware Configuration.Receiver Settings.Receiver
		String receiver_type = getPropertyValue(bkpt.getProperties(), RECEIVER_PROPERTY_TREE, "");
		if (receiver_type.equals("")) return false;
		else  return true;
	}

	/**
	 * Chooses the cores to edit. System edits cpus[0]. Core edits every cpu while cpus[0] is
	 * Initial and stops at the first core that fails, leaving earlier cores changed; after Initial
	 * it edits coreName. Other uc_type values return false.
	 */
	private boolean modifyTraceJobProperty(String job_name, Boolean unconditional, String property_name, String value) {
		if (uc_type.equals(UC_TYPE_SYSTEM_TRACE)) {
			return modifyTraceJobProperty(cpus[0].toString(), unconditional, job_name, property_name, value);
	    } else if (uc_type.equals(UC_TYPE_CORE_TRACE)) {
	    	if (core_to_ucState_map.get(cpus[0].toString()).equals(UC_STATE_INITIAL)) {
	    		for (int i = 0; i < cpus.length; i++) {
		    		boolean status = modifyTraceJobProperty(cpus[i].toString(), unconditional, job_name, property_name, value);
		    		if (!status) return false;
		    	}
		    	return true;
	    	} else {
	    		return modifyTraceJobProperty(coreName, unconditional, job_name, property_name, value);
	    	}
	    }
		return false;
	}

	/**
	 * Linear search by job file name; null when none matches. Triggers rebuilt by restore in list
	 * mode carry "" as their job file name, so an empty job_name can match them.
	 */
	private TraceInfo findTraceInfoForJobInCoreToBkptlist(ArrayList<TraceInfo> trace_info_list, String job_name) {
		traceMsg("findTraceInfoForJobInCoreToBkptlist()", TraceLevel.FUNCTION_ENTRY.ordinal());
		for (int i = 0; i < trace_info_list.size(); i++) {
			if (trace_info_list.get(i).getJobFileName().equals(job_name)) {
				return trace_info_list.get(i);
			}
		}
		return null;
	}

    /*
     * The trace info which is getting changed and has a copy inside advanced
     */
    private ArrayList<TraceInfo> trace_info_list_sent_to_advance;

    /**
     * This method modifies a single Trace property.
     *
     * @param core_name
     * @param unconditional
     * @param job_name - Name of job
     * @param property_name
     * @param value - The new value to which the property has to be set to
     * @return The status of the property set operation
     */
    private boolean modifyTraceJobProperty(String core_name,
                                                Boolean unconditional,
                                                String job_name,
                                                String property_name,
                                                String value)
    {
        // Resolves the job, then applies one property. The TraceInfo comes from the per-core maps
        // in the Initial state and from copy_of_structs otherwise. In list mode only receivers are
        // editable; in map mode the job is looked up by file name. "enable" toggles the active
        // flag; other names are set on the breakpoint and read back to confirm.
        IBreakpointProperties bkpt_props = null;
        TraceInfo trace_info = null;
        IBreakpoint bkpt = null;
        boolean foundAndSet = false;

        // core_to_ucState_map must already hold core_name; applyTraceJobs and restore put it
        // there.
        if(core_to_ucState_map.get(core_name).equals(UC_STATE_INITIAL)) {
            /*
             * this is being modified before entering Advance
             */
              if(core_to_beenToAdvanced_map.containsKey(core_name) &&
                      core_to_beenToAdvanced_map.get(core_name)) {
                  /*
                   * search in list
                   */
                  trace_info = findTraceInfoForJobInCoreToBkptlist(core_to_bkptlist_map.get(core_name), job_name);
                  if(trace_info==null){
                      String msg = ("<" + getNameForDisplay(core_name) + ">"+ "  " +
                                "Could not find job name " + job_name + " in list maintained for after going into advance successfully");
                      traceMsg(msg, TraceLevel.DEFAULT.ordinal());
                      return false;
                  }
                  /*
                   * if a trigger is found, exit
                   */
                  if(!isReceiverBkpt(trace_info.getIBreakpoint())){
                      String msg = ("<" + getNameForDisplay(core_name) + ">"+ "  " +
                      		"Cannot perform Abstract UI modifcations to Trigger Jobs after returning successfully from Advance");
                      traceMsg(msg, TraceLevel.DEFAULT.ordinal());
                      return false;
                  }
              } else {
                  // has not entered Advance() successfully before
                  if(!core_to_job2bkptsmap_map.get(core_name).containsKey(job_name)) {
                      return false;
                  }
                  trace_info = core_to_job2bkptsmap_map.get(core_name).get(job_name);
              }
        } else {
            /*
             * came back from Advance()
             */
            if(copy_of_structs.beenToAdvanced) {
                /*
                 * search in list
                 */
                trace_info = findTraceInfoForJobInCoreToBkptlist(copy_of_structs.bkptlist, job_name);
                if(trace_info==null){
                    String msg = ("<" + getNameForDisplay(core_name) + ">"+ "  " +
                                "Could not find job name " + job_name + " in list maintained for after going into advance successfully");
                    traceMsg(msg, TraceLevel.DEFAULT.ordinal());
                    return false;
                }
                /*
                 * if a trigger is found, exit
                 */
                if(!isReceiverBkpt(trace_info.getIBreakpoint())) {
                    String msg = ("<" + getNameForDisplay(core_name) + ">"+ "  " +
                    		"Cannot perform Abstract UI modifcations to Trigger Jobs after returning successfully from Advance");
                    traceMsg(msg, TraceLevel.DEFAULT.ordinal());
                    return false;
                }
            } else {
                // has not entered Advance() successfully before
                if(!copy_of_structs.job2bkptsmap.containsKey(job_name)) {
                    return false;
                }
                trace_info = copy_of_structs.job2bkptsmap.get(job_name);
            }
        }
        bkpt = trace_info.getIBreakpoint();
        // in all cases now, trace_info has the pointer to the breakpoint
        String msg = ("<" + getNameForDisplay(core_name) + ">" + "  " + trace_info.getName() + "(" + job_name + ")" + " : " + property_name + " --> " + value);
        // "enable" changes only the TraceInfo active flag, not the breakpoint. The effect shows
        // later, because enableTrace, jobsEnable, remove and propertiesCommitedOnApply skip
        // inactive jobs. Values other than "true" or "false" are refused.
        if(property_name.equals("enable")) {
            if(value.equals("true")) {
                trace_info.setActive(true);
                traceMsg(msg + " {Applied Successfully}",TraceLevel.DEFAULT.ordinal());
                return true;
            } else if(value.equals("false")) {
                trace_info.setActive(false);
                traceMsg(msg + " {Applied Successfully}",TraceLevel.DEFAULT.ordinal());
                return true;
            }
            traceMsg(msg + " {Not Applied}",TraceLevel.DEFAULT.ordinal());
            return false;
        }
        // Conditional actions skip inactive jobs and report false. For example, with receivers A
        // active and B inactive, a conditional edit sent to both changes only A.
        if(!unconditional) {
            if(!trace_info.isActive()) {
                // do not attempt to restore value on Conditional && inActive bkpt
                String msg2 = ("<" + getNameForDisplay(core_name) + ">"+ "  " +
                        "Not Attempted on Conditional && inActive bkpt " + trace_info.getName() + "(" + job_name + ")" + " : " +
                        property_name + " --> " + value);
                traceMsg(msg2, TraceLevel.DEFAULT.ordinal());
                return false;
            }
        }

        bkpt_props = bkpt.getProperties();
        // Cleared before the call, so a path left over from an earlier edit is not attached to
        // this job.
        location_property = "";
        foundAndSet = findAndSetProperty(bkpt_props, property_name, value,"");
        if(!location_property.equals("")) {
            // we found a location property which has been changed
            // just attach it to the TraceInfo
            trace_info.addToLocationPropertyList(location_property);
        }
        if(!foundAndSet) {
            traceMsg(msg + " {Not Applied}",TraceLevel.DEFAULT.ordinal());
            return false;
        }

        traceMsg(msg + " {Applied Successfully}",TraceLevel.DEFAULT.ordinal());

        // So we found the property
        if(bkpt.isAdded()) {
            if(bkpt.isEnabled()) {
            }
        }
        // Pushes the edited properties back to the breakpoint, then reads the value again to
        // confirm it. The comparison is textual: setting an integer to "010" stores 10, which
        // reads back as "10", so the call returns false even though the value was written.
        bkpt.setProperties(bkpt_props);

        bkpt_props = bkpt.getProperties();
        String newvalue = getPropertyValue(bkpt_props,property_name,"");
        if(!newvalue.equals(value)) {
            foundAndSet = false;
        }
        return foundAndSet;
    }

    /*
     * determines whether the receiver or the trigger breakpoints were changed in Advance
     */
    private void determineChangesInAdvanced(ArrayList<TraceInfo> trace_info_list_gotback_from_advance) {
        // Sets the two change flags by comparing the list from getBkptList with the list returned
        // from Advanced. Receivers count as changed only through isChanged. Triggers count as
        // changed through isChanged, a different number of entries, or a different set of
        // breakpoint identifiers.
        traceMsg("determineChangesInAdvanced()", TraceLevel.FUNCTION_ENTRY.ordinal());
        /*
         * trace_info here can be
         * 1. ignored
         * 2. its properties changed
         * 3. added as a new Trigger breakpoint
         * 4. its properties/character have changed to be that of a receiver
         */
        receiver_changed_in_advanced = false;
        triggers_changed_in_advanced = false;

        // The array has a slot for every entry; slots left by receivers stay 0 and sort to the
        // front, so they line up in both arrays when the entry counts are equal.
        int[] sent_trigger_ids = new int[trace_info_list_sent_to_advance.size()];
        int index = 0;
        traceMsg("Breakpoints Advanced Properties started working with",TraceLevel.VERY_DETAILED.ordinal());

        for(int i = 0; i < trace_info_list_sent_to_advance.size(); i++) {
            TraceInfo trace_info = trace_info_list_sent_to_advance.get(i);
            String msg = trace_info.getName() + " " + trace_info.getIBreakpoint().getIdentifier() + " " +
                    (trace_info.isChanged()?"*":"");
            traceMsg(msg,TraceLevel.VERY_DETAILED.ordinal());
            // Identifiers are collected only for triggers, packed from the front of the array.
            if(!isReceiverBkpt(trace_info.getIBreakpoint())) {
                sent_trigger_ids[index] = trace_info.getIBreakpoint().getIdentifier();
                index++;
            }
        }

        int[] got_trigger_ids = new int[trace_info_list_gotback_from_advance.size()];
        index = 0;
        traceMsg("Breakpoints Advanced Properties finished with",TraceLevel.VERY_DETAILED.ordinal());

        for(int i = 0; i < trace_info_list_gotback_from_advance.size(); i++) {
            TraceInfo trace_info = trace_info_list_gotback_from_advance.get(i);
            String msg = trace_info.getName() + " " + trace_info.getIBreakpoint().getIdentifier() + " " +
            		 (trace_info.isChanged()?"*":"");
            traceMsg(msg,TraceLevel.VERY_DETAILED.ordinal());
            // Receiver or trigger is judged on the returned breakpoint, so a trigger turned into a
            // receiver in Advanced drops out of the identifier set and counts as a trigger change.
            if(isReceiverBkpt(trace_info.getIBreakpoint())) {
                if(trace_info.isChanged()) {
                    receiver_changed_in_advanced = true;
                }
            } else {
                if(trace_info.isChanged()){
                    triggers_changed_in_advanced = true;
                }
                got_trigger_ids[index] = trace_info.getIBreakpoint().getIdentifier();
                index++;
            }
        }
        // The arrays are sized by total entries, so adding or dropping a receiver alone also flags
        // a trigger change. For example, 3 entries sent and 4 returned set the flag.
        if(sent_trigger_ids.length != got_trigger_ids.length) {
            triggers_changed_in_advanced = true;
        } else {
            // there is an approximate change if there is a bkpt id which is in one and not in the other
            int temp;

            // Exchange sort into ascending order, so both arrays can be compared position by
            // position. For example, one receiver and triggers 9 and 4 give [9,4,0], which sorts
            // to [0,4,9].
            for(int i = 0; i < sent_trigger_ids.length - 1; i++) {
                for(int j = i + 1; j < sent_trigger_ids.length; j++) {
                    if(sent_trigger_ids[i] > sent_trigger_ids[j]){
                        temp = sent_trigger_ids[i];
                        sent_trigger_ids[i] = sent_trigger_ids[j];
                        sent_trigger_ids[j] = temp;
                    }
                }
            }

            for(int i = 0; i < got_trigger_ids.length - 1; i++) {
                for(int j = i + 1; j < got_trigger_ids.length; j++) {
                    if(got_trigger_ids[i] > got_trigger_ids[j]){
                        temp = got_trigger_ids[i];
                        got_trigger_ids[i] = got_trigger_ids[j];
                        got_trigger_ids[j] = temp;
                    }
                }
            }

            // Equal sorted arrays mean the same trigger identifiers came back. [0,4,9] against
            // [0,4,10] differs in the last slot and sets the flag.
            for(int i = 0; i < got_trigger_ids.length; i++){
                if(sent_trigger_ids[i] != got_trigger_ids[i]){
                    triggers_changed_in_advanced = true;
                    break;
                }
            }
        }
    }

    /**
     * Stores the list returned from Advanced as the core's job list and switches the core to list
     * mode. The target location is the per-core maps in the Initial state and copy_of_structs
     * otherwise. The state argument is passed in by setJobs and createJobs.
     */
    private boolean propertiesChangedThroughAdvanced(String core_name,
            ArrayList<TraceInfo> trace_info_list,
            String state, boolean need_to_create_jobs)
    {
       boolean been_to_advanced;
        traceMsg("propertiesChangedThroughAdvanced()", TraceLevel.FUNCTION_ENTRY.ordinal());
        determineChangesInAdvanced(trace_info_list);

        // Read only when need_to_create_jobs is true; the core must have a manager from
        // applyTraceJobs or restore.
        IBreakpointManager bpManager = core_to_bpmanager_map.get(core_name);
        if(core_to_ucState_map.get(core_name).equals(UC_STATE_INITIAL)){
            been_to_advanced = core_to_beenToAdvanced_map.containsKey(core_name) && core_to_beenToAdvanced_map.get(core_name);
        } else {
            been_to_advanced = copy_of_structs.beenToAdvanced;
        }

        // The container for the current mode is dropped before the new list is built. If
        // breakpoint creation then fails, the core is left without that container and without the
        // new list.
        if(been_to_advanced){

            if(core_to_ucState_map.get(core_name).equals(UC_STATE_INITIAL)) {
                core_to_bkptlist_map.remove(core_name);
            } else {
                copy_of_structs.bkptlist.clear();
            }
        }else {
            if(core_to_ucState_map.get(core_name).equals(UC_STATE_INITIAL)) {
                core_to_job2bkptsmap_map.remove(core_name);
            } else {
                copy_of_structs.job2bkptsmap.clear();
            }
        }

        ArrayList<TraceInfo> advanced_bkpt_list = new ArrayList<TraceInfo>();

        IBreakpointProperties bkpt_props = null;

        for (int i = 0; i < trace_info_list.size(); i++) {
            IBreakpoint bkpt = null;
            TraceInfo trace_info;
            // createJobs path: each entry gets a fresh breakpoint rebuilt from its serialization,
            // marked as a system breakpoint, and wrapped in a clone of its TraceInfo.
            if(need_to_create_jobs) {
                try {
                    String msg = ("<" + getNameForDisplay(core_name) + ">" + "  " +
                            "Create "+trace_info_list.get(i).getName());
                    traceMsg(msg,TraceLevel.DEFAULT.ordinal());

                    bkpt = bpManager.createBreakpointFromString(trace_info_list.get(i).getIBreakpoint().getSerializationData());
                    trace_info = trace_info_list.get(i).cloneWithBreakpoint(bkpt);
                    hideBreakpointsInBPManager(bkpt);
                } catch (IBreakpointManager.BreakpointException e) {
                    addMsg(e.getMessage());
                    return false;
                }
            }
            else {
                // reuse a clone of the existing trace_info with the same breakpoint
                trace_info = trace_info_list.get(i).clone();
                bkpt = trace_info.getIBreakpoint(); // need same job ids
            }
            bkpt_props = bkpt.getProperties();

            // useless setProperties, just to check them back
            bkpt.setProperties(bkpt_props);
            advanced_bkpt_list.add(trace_info);
        }

        // From here the core is in list mode, and later lookups for it go to the list.
        if(core_to_ucState_map.get(core_name).equals(UC_STATE_INITIAL)) {
            core_to_bkptlist_map.put(core_name, advanced_bkpt_list);
            core_to_beenToAdvanced_map.put(core_name,true);
        } else {
            copy_of_structs.bkptlist = advanced_bkpt_list;
            copy_of_structs.beenToAdvanced = true;
        }
        return true;
    }

    /**
     * This method gets pins to be configured according to the receiver version.
     * @param core_name
     * @return String s(pins)
     */
    private String getReceiverPins(String core_name){
            // Reports the pin setting of the first active receiver, using "Port width" and falling
            // back to "Pins". It reads only the per-core structures, whatever the UC state; it
            // returns "" when no active receiver is found. runGelFunctions uses the result as the
            // pin key for its lookup.
            traceMsg("getReceiverPins()", TraceLevel.FUNCTION_ENTRY.ordinal());
            if(core_to_beenToAdvanced_map.containsKey(core_name)&&
                    core_to_beenToAdvanced_map.get(core_name)){
                for(int i = 0; i < core_to_bkptlist_map.get(core_name).size(); i++) {
                    TraceInfo trace_info = core_to_bkptlist_map.get(core_name).get(i);
                    if(trace_info.isActive()) {
                        IBreakpoint bkpt = trace_info.getIBreakpoint();
                        if(isReceiverBkpt(bkpt)) {
                            String receiver_pins = "";
                            receiver_pins = getPropertyValue(bkpt.getProperties(),
                                                                "Hardware Configuration.Receiver Settings.Receiver.Port width", "");
                            if(receiver_pins.equals("")){
                                receiver_pins = getPropertyValue(bkpt.getProperties(),
                                                         "Hardware Configuration.Receiver Settings.Receiver.Pins", "");
                            }
                            return receiver_pins;
                        }
                    }
                }
                return "";
            } else {

                Iterator it = core_to_job2bkptsmap_map.get(core_name).keySet().iterator();
                while(it.hasNext()){
                    Object key_job_name = it.next();
                    TraceInfo trace_info = core_to_job2bkptsmap_map.get(core_name).get(key_job_name);
                    if(trace_info.isActive()) {
                        IBreakpoint bkpt = trace_info.getIBreakpoint();
                        if(isReceiverBkpt(bkpt)) {
                            String receiver_pins = "";
                            receiver_pins = getPropertyValue(bkpt.getProperties(),
                                                                "Hardware Configuration.Receiver Settings.Receiver.Port width", "");
                            if(receiver_pins.equals("")){
                                receiver_pins = getPropertyValue(bkpt.getProperties(),
                                                         "Hardware Configuration.Receiver Settings.Receiver.Pins", "");
                            }
                            return receiver_pins;
                        }
                    }
                }
                return "";
            }
    }

    /*
     * returns the active receiver job file name of the given core
     */
    private String getReceiverJobFileName(String core_name) {
        // Returns "" when no active receiver exists, and setJobProperty then passes "" to
        // modifyTraceJobProperty.
        traceMsg("getReceiverJobFileName()", TraceLevel.FUNCTION_ENTRY.ordinal());
        // Uses the same lookup order as getReceiverPins: the list after Advance, the job map
        // before it, and the first active receiver found. Outside the Initial state the change
        // is made in the copy, as getReceiverType reads it.
        boolean in_copy = !core_to_ucState_map.get(core_name).equals(UC_STATE_INITIAL);
        ArrayList<TraceInfo> bkptlist = in_copy ? copy_of_structs.bkptlist : core_to_bkptlist_map.get(core_name);
        HashMap<String, TraceInfo> job2bkptsmap = in_copy ? copy_of_structs.job2bkptsmap : core_to_job2bkptsmap_map.get(core_name);
        if(in_copy ? copy_of_structs.beenToAdvanced : (core_to_beenToAdvanced_map.containsKey(core_name)&&
                core_to_beenToAdvanced_map.get(core_name))){
            for(int i = 0; i < bkptlist.size(); i++) {
                TraceInfo trace_info = bkptlist.get(i);
                if(trace_info.isActive()) {
                    IBreakpoint bkpt = trace_info.getIBreakpoint();
                    if(isReceiverBkpt(bkpt)) {
                        return (trace_info.getJobFileName());
                    }
                }
            }
            return "";
        } else {
            Iterator it = job2bkptsmap.keySet().iterator();
            while(it.hasNext()){
                Object key_job_name = it.next();
                TraceInfo trace_info = job2bkptsmap.get(key_job_name);
                if(trace_info.isActive()) {
                    IBreakpoint bkpt = trace_info.getIBreakpoint();
                    if(isReceiverBkpt(bkpt)) {
                        return (trace_info.getJobFileName());
                    }
                }
            }
            return "";
        }
    }

    /*
     *  returns the active receiver job file name for the current use case type
     */
    private String getReceiverJobFileName(){
        // Picks the core the way modifyTraceJobProperty does: cpus[0] for System trace and for
        // Core trace in the Initial state, coreName afterwards. Unknown types give "".
        traceMsg("getReceiverJobFileName()", TraceLevel.FUNCTION_ENTRY.ordinal());
        if(uc_type.equals(UC_TYPE_SYSTEM_TRACE)) {
            return getReceiverJobFileName(cpus[0].toString());
        } else if(uc_type.equals(UC_TYPE_CORE_TRACE)) {
            if(core_to_ucState_map.get(cpus[0].toString()).equals(UC_STATE_INITIAL)) {
                return getReceiverJobFileName(cpus[0].toString());
            } else {
                return getReceiverJobFileName(coreName);
            }
        }
        // unknown type
        return "";
    }

    /**
     * This method switches the active Trace receiver of a core to new_type
     * @param core_name
     * @param new_type
     */
    private boolean changeReceiver( String core_name, String new_type) {
        // Switches receivers by active flags: receivers of the current type are turned off and
        // receivers of new_type are turned on; other receiver types are left alone. Success needs
        // both a deactivation and an activation. For example, with A active and B and C present,
        // switching to B turns A off and B on and returns true. Switching to a missing D turns A
        // off, turns nothing on, and returns false with A left inactive.
        traceMsg("changeReceiver()", TraceLevel.FUNCTION_ENTRY.ordinal());
        String current_type = getReceiverType(core_name);
        // Switching to the type already active is a no-op success.
        if(current_type.equals(new_type)) {
            return true;
        }
        boolean activated = false;
        boolean deactivated = false;
        if(core_to_ucState_map.get(core_name).equals(UC_STATE_INITIAL)) {
            if(core_to_beenToAdvanced_map.containsKey(core_name) && core_to_beenToAdvanced_map.get(core_name)) {
                for(int i = 0; i < core_to_bkptlist_map.get(core_name).size(); i++) {
                    TraceInfo trace_info = core_to_bkptlist_map.get(core_name).get(i);
                    IBreakpoint bkpt = trace_info.getIBreakpoint();
                    if(isReceiverBkpt(bkpt)) {
                        String receiver_type = getPropertyValue(bkpt.getProperties(),
                                RECEIVER_PROPERTY_TREE, "");
                        if(receiver_type.equals(current_type)){
                            trace_info.setActive(false);
                            deactivated = true;
                        } else if(receiver_type.equals(new_type)){
                            trace_info.setActive(true);
                            activated = true;
                        }
                    }
                }
            } else {
                Iterator it = core_to_job2bkptsmap_map.get(core_name).keySet().iterator();
                while(it.hasNext()) {
                    Object key_job_name = it.next();
                    TraceInfo trace_info = core_to_job2bkptsmap_map.get(core_name).get(key_job_name);
                    IBreakpoint bkpt = trace_info.getIBreakpoint();
                    if(isReceiverBkpt(bkpt)) {
                        String receiver_type = getPropertyValue(bkpt.getProperties(),
                                RECEIVER_PROPERTY_TREE, "");
                        if(receiver_type.equals(current_type)){
                            trace_info.setActive(false);
                            deactivated = true;
                        } else if(receiver_type.equals(new_type)){
                            trace_info.setActive(true);
                            activated = true;
                        }
                    }
                }
            }
        } else{
            if(copy_of_structs.beenToAdvanced) {
                for(int i = 0; i < copy_of_structs.bkptlist.size(); i++) {
                    TraceInfo trace_info = copy_of_structs.bkptlist.get(i);
                    IBreakpoint bkpt = trace_info.getIBreakpoint();
                    if(isReceiverBkpt(bkpt)) {
                        String receiver_type = getPropertyValue(bkpt.getProperties(),
                                RECEIVER_PROPERTY_TREE, "");
                        if(receiver_type.equals(current_type)){
                            trace_info.setActive(false);
                            deactivated = true;
                        } else if(receiver_type.equals(new_type)){
                            trace_info.setActive(true);
                            activated = true;
                        }
                    }
                }
            } else {
                Iterator it = copy_of_structs.job2bkptsmap.keySet().iterator();
                while(it.hasNext()) {
                    Object key_job_name = it.next();
                    TraceInfo trace_info = copy_of_structs.job2bkptsmap.get(key_job_name);
                    IBreakpoint bkpt = trace_info.getIBreakpoint();
                    if(isReceiverBkpt(bkpt)){
                        String receiver_type = getPropertyValue(bkpt.getProperties(),
                                RECEIVER_PROPERTY_TREE, "");
                        if(receiver_type.equals(current_type)){
                            trace_info.setActive(false);
                            deactivated = true;
                        } else if(receiver_type.equals(new_type)){
                            trace_info.setActive(true);
                            activated = true;
                        }
                    }
                }
            }
        }
        // Non-short-circuit &, but both flags are plain booleans, so the result is simply that
        // both were set.
        if(activated & deactivated) {
            String msg = "Changing receiver from  " + current_type + " to " + new_type;
            traceMsg(msg,TraceLevel.DEFAULT.ordinal());
            return true;
        } else {
            String msg = "Could not Change receiver from  " + current_type + " to " + new_type;
            traceMsg(msg,TraceLevel.DEFAULT.ordinal());
            return false;
        }
    }

    /**
     * This method switches the active Trace receiver for the current use case type
     * @param type - type
     */
    private boolean changeReceiver(String type){
        // In the Initial state of Core trace every cpu is switched. & keeps the loop going after a
        // failure, so each core is attempted, and the result is false if any core failed.
        traceMsg("changeReceiver()", TraceLevel.FUNCTION_ENTRY.ordinal());
        if(uc_type.equals(UC_TYPE_SYSTEM_TRACE)) {
            return changeReceiver(cpus[0].toString(),type);
        } else if(uc_type.equals(UC_TYPE_CORE_TRACE)) {
            if(core_to_ucState_map.get(cpus[0].toString()).equals(UC_STATE_INITIAL)) {
                // has to be applied for all the cores
                boolean status = true;
                for(int i = 0; i < cpus.length; i++) {
                    status= (status & changeReceiver(cpus[i].toString(),type));
                }
                return status;
            } else {
                return changeReceiver(coreName,type);
            }
        }
        // unknown type
        return false;
    }


    

    /**
     * Requires coreName to be set and this core's list or map to be filled. The first
     * serialization or write failure returns false, and files already written stay on disk.
     */
    private boolean saveReceiverInfo(TUCHSaveRestore save_restore_data) 
    {
        traceMsg("saveReceiverInfo()", TraceLevel.FUNCTION_ENTRY.ordinal());
        String filename;
        TraceInfo trace_info;
        // == true unboxes the Boolean; containsKey first keeps a missing key from being unboxed.
        if (core_to_beenToAdvanced_map.containsKey(coreName) && core_to_beenToAdvanced_map.get(coreName) == true)
        {
            
            // The file is named by the job's index in the receiver job files, as below. When
            // several receivers are active, the last one sets the receiver type.
            for(int i=0;i<core_to_bkptlist_map.get(coreName).size();i++) 
            {
                trace_info=core_to_bkptlist_map.get(coreName).get(i);
                IBreakpoint bkpt = trace_info.getIBreakpoint();
                if (isReceiverBkpt(bkpt)) 
                {
                    if (trace_info.isActive()) 
                    {
                        String receiver_type = getPropertyValue(bkpt.getProperties(),RECEIVER_PROPERTY_TREE,"");
                        save_restore_data.setReceiverType(receiver_type);
                    }
                    // The file number is the job's position in the saved receiver job files. A job
                    // not in that array gives -1, and so the name "Job_-1_Receiver.xml".
                    int job = Arrays.asList(save_restore_data.getReceiverJobFiles()).indexOf(trace_info.getJobFileName());
                    filename = save_restore_data.save_dir+File.separatorChar+"Job_"+String.valueOf(job)+"_Receiver"+".xml";
                    try {
                        if (!writeToFile(filename,bkpt.getSerializationData())) return false;
                    } catch (IBreakpointManager.BreakpointException e) {
                        addMsg(e.getMessage());
                        return false;
                    }
                }
            }
        } 
        else 
        {
            
            Iterator it;
            String receiver_type; 
            // In map mode the files are walked in array order and job i is written as
            // Job_i_Receiver.xml. Names without a map entry write nothing, and the inner break
            // stops after the single matching key.
            for(int i=0; i<save_restore_data.getReceiverJobFiles().length; i++) 
            {
                it = core_to_job2bkptsmap_map.get(coreName).keySet().iterator();
                while (it.hasNext()) 
                {
                    Object key_job_name = it.next();
                    trace_info = core_to_job2bkptsmap_map.get(coreName).get(key_job_name);
                    if (key_job_name.equals(save_restore_data.getReceiverJobFiles()[i]))
                    {
                        IBreakpoint bkpt = trace_info.getIBreakpoint();
                        if (trace_info.isActive()) 
                        {
                            receiver_type = getPropertyValue(bkpt.getProperties(),RECEIVER_PROPERTY_TREE,"");
                            save_restore_data.setReceiverType(receiver_type);
                        }
                        String location = save_restore_data.save_dir+File.separatorChar;
                        filename = new String("Job_"+String.valueOf(i)+"_Receiver"+".xml");
                        try {
                            if (!writeToFile(location+filename,bkpt.getSerializationData())) return false;
                        } catch (IBreakpointManager.BreakpointException e) {
                            addMsg(e.getMessage());
                            return false;
                        }
                        break;
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Records the factory state that testForFactoryChange compares later: CRC32 checksums of the
     * receiver and trigger job files, in the array order of the file names, and the factory
     * property strings set by findJobs. The values go to the save_restore_data field. A failing
     * checksum logs the message and returns false before anything is stored.
     */
    boolean saveFactoryInfo(
            String dir, 
            String uc_name, 
            String ucmapping_file_location,
            String [] receiver_files,
            String [] trigger_files)
    {
        traceMsg("saveFactoryCheckSumInfo()", TraceLevel.FUNCTION_ENTRY.ordinal());
        long [] factory_receiverJobFilesChecksum; 
        String receiver_path = analysis_base_dir+"usecases"+File.separatorChar+"emu"+File.separatorChar+"receivers"+File.separatorChar;
        factory_receiverJobFilesChecksum = new long[receiver_files.length];
        for(int i=0; i<receiver_files.length; i++) {
            try {
                factory_receiverJobFilesChecksum[i] = 
                    getChecksumForFile(receiver_path+receiver_files[i]);
            } catch (Exception e) {
                addMsg(e.getMessage());
                return false;
            }
        }
        /* Done with Receiver */
        long [] factory_triggerJobFilesChecksum;
        String trigger_path = analysis_base_dir+"usecases"+File.separatorChar+"emu"+File.separatorChar+"triggers"+File.separatorChar;
        factory_triggerJobFilesChecksum = new long[trigger_files.length];
        for(int i=0; i<trigger_files.length; i++) {
            // Empty trigger names are skipped and keep a checksum of 0; testForFactoryChange skips
            // the same empty names, so positions still line up.
            if (trigger_files[i].equals("")) continue;
            try {
                factory_triggerJobFilesChecksum[i] = 
                    getChecksumForFile(trigger_path+trigger_files[i]);
            } catch (Exception e) {
                addMsg(e.getMessage());
                return false;
            }
        }
        /* Done with the Trigger */
        save_restore_data.setFactoryReceiverJobFiles(getProperty(uc_name+FACTORY_RECEIVER_INFO));
        save_restore_data.setFactoryTriggerJobFiles(getProperty(uc_name+FACTORY_TRIGGER_INFO));
        save_restore_data.setFactoryGelToRunInfo(getProperty(uc_name+FACTORY_GELTORUN_INFO));
        save_restore_data.setFactoryReceiverJobFilesChecksum(factory_receiverJobFilesChecksum);
        save_restore_data.setFactoryTriggerJobFilesChecksum(factory_triggerJobFilesChecksum);
        return true;
    }
    
    
    /**
     * Forgets one core's breakpoint bookkeeping. Job file arrays, templates and copy_of_structs
     * are kept.
     */
    private void cleanupStructsForCore(String core_name) 
    {
        traceMsg("cleanupStructsForCore()", TraceLevel.FUNCTION_ENTRY.ordinal());
        core_to_bpmanager_map.remove(core_name);
        core_to_beenToAdvanced_map.remove(core_name);
        core_to_bkptlist_map.remove(core_name);
        core_to_job2bkptsmap_map.remove(core_name);
        core_to_ucState_map.remove(core_name);
        core_to_cached_map.remove(core_name);
    }
    private void hideBreakpointsInBPManager(IBreakpoint bkpt) 
    {
        // Marks the breakpoint through setSystem(true); applyTraceJobs, restore and the recreate
        // paths call this for each breakpoint they build.
        bkpt.setSystem(true);
    }
    
    /**
     * Reads a file as one string with line breaks removed, so "a\nb" becomes "ab". Errors log a
     * message and give "". Because the return in finally replaces the earlier result, a failing
     * close also gives "" after a full read.
     */
    private String readFromFile(String filename) 
    {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(filename));
            String line = null;
            String contents = new String("");
            while ((line = bufferedReader.readLine()) != null)
                contents += line;
            return contents;
        } catch (FileNotFoundException e) {
            addMsg(e.getMessage());
            return "";
        } catch (IOException e) {
            addMsg(e.getMessage());
            return "";
        } finally {
            try {
                if (bufferedReader != null) bufferedReader.close();
            } catch (IOException e) {
                addMsg(e.getMessage());
                return "";
            }
        }
    }
    /**
     * Writes contents to a file, replacing it, then flushes and closes in finally. An open or
     * write failure logs and returns false. A failing flush or close also returns false, because
     * the return in finally replaces the normal result.
     */
    private boolean writeToFile(String filename, String contents) 
    {
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(filename));
            bufferedWriter.write(contents);
        } catch (FileNotFoundException e) {
            addMsg(e.getMessage());
            return false;
        } catch (IOException e) {
            addMsg(e.getMessage());
            return false;
        } finally {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.flush();
                    bufferedWriter.close();
                }
            } catch (IOException e) {
                addMsg(e.getMessage());
                return false;
            }
        }
        return true;
    }    
    
    
    // Method to check the sumcheck of a file
    // has to throw a file exception
    private long getChecksumForFile(
    			String fileName) throws Exception
    {
        // Computes a CRC32 over the whole file by reading it through a CheckedInputStream. A
        // missing file is traced and rethrown; other IOExceptions print a stack trace and are
        // rethrown. An empty file gives 0, the CRC32 of no bytes.
        try
        {
            CheckedInputStream cis = null;
            int fileSize = 0;
            
            // Computer CRC32 checksum
            try
            {
                cis = new CheckedInputStream(
                                      new FileInputStream(fileName), new CRC32());
                
                fileSize = (int)(new File(fileName)).length();
            }
            catch (FileNotFoundException e)
            {
                traceMsg("File not found", TraceLevel.DEFAULT.ordinal());
                throw e;
            }

            // at least one byte, so that reading an empty file reaches end of stream
            byte[] buf = new byte[Math.max(fileSize, 1)];
            // Reads until end of stream, reported as -1. Because the buffer has at least one byte,
            // read cannot return 0 here.
            while(cis.read(buf) >= 0) {}
            
            long checksum = cis.getChecksum().getValue();
            cis.close();
            traceMsg(fileName+"["+checksum+"]", TraceLevel.DEFAULT.ordinal());
            
            return checksum;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * With the default QUIET (0) nothing in this class prints, since each traceMsg call here uses
     * a higher level. setTraceMsgLevel raises it.
     */
    int trace_upto_level = TraceLevel.QUIET.ordinal();
	public void traceMsg(String msg) 
	{
		// Logs at DEFAULT level.
		traceMsg(msg,TraceLevel.DEFAULT.ordinal());
	}
	public void traceMsg(String msg, int level) 
	{
	    // The timestamp is milliseconds mod 100000, a short counter that wraps; for example,
	    // 123456789 ms prints as 56789.
	    if  (level <=  trace_upto_level)
	    	System.out.println("UC["+" "+uc_name+"]: { "+(System.currentTimeMillis()%100000)+" } "+msg); 
	}
	public void setTraceMsgLevel(int level) 
    {
	    trace_upto_level = level;
	}
	public void stub(String str) 
	{
		// Only traces the text at FUNCTION_ENTRY level.
		traceMsg("stub() "+str, TraceLevel.FUNCTION_ENTRY.ordinal());
	}
	public void stub(IDECPU cpu) 
	{
		traceMsg("stub()", TraceLevel.FUNCTION_ENTRY.ordinal());
		// The string result is discarded; the method only traces.
		cpu.toString();
	}
    public void setUCName(String uc_name) 
	{
		this.uc_name = uc_name;
		traceMsg("setUCName()", TraceLevel.FUNCTION_ENTRY.ordinal());
	}

    public void setUCType(String type) 
	{
		this.uc_type = type;
		traceMsg("setUCType()", TraceLevel.FUNCTION_ENTRY.ordinal());
	}

	public void setCPUs(IDECPU [] cpus) 
	{
		traceMsg("setCPUs()", TraceLevel.FUNCTION_ENTRY.ordinal());
		this.cpus = cpus;
	}
	public void setCoreName(String coreName) 
	{
		traceMsg("setCoreName()", TraceLevel.FUNCTION_ENTRY.ordinal());
		this.coreName = coreName;
	}
	/**
	 * Value from the last determineChangesInAdvanced call; false before any call.
	 */
	public boolean hasReceiverChangedInAdvance() {
		traceMsg("hasReceiverChangedInAdvance()", TraceLevel.FUNCTION_ENTRY.ordinal());
		return receiver_changed_in_advanced;
	}
	/**
	 * Value from the last determineChangesInAdvanced call; false before any call.
	 */
	public boolean haveTriggersChangedInAdvance() 
	{
		traceMsg("haveTriggersChangedInAdvance()", TraceLevel.FUNCTION_ENTRY.ordinal());
		return triggers_changed_in_advanced;
	}
	/**
	 * Reads the flag set by the Core branch of findJobs for the last <targets> element it read.
	 */
	public boolean wasCoreTraceRestrictedByDevice() {
		return a_core_trace_fails_only_the_device_criteria;
	}
	
	/* Use cases with a priority of 1000 or above are treated as custom */
	public boolean isCustomUC(int priority) 
	{
		// Same threshold as isCustomSavedUC: a priority of 1000 or more counts as custom.
		if (priority >= 1000)
			return true;
		return false;
	}
	
	public IDECPU[] formIDECPUList(String cpuname) {
		IDECPU [] cpus = new IDECPU[1];
		// Builds a one-element array from the current IDE's CPU of that name.
		cpus[0] = IDEAdapterManager.getCurrentIDE().getCPUByName(cpuname);
		return cpus;
	}

	public boolean isSimulator(IDECPU cpu) 
	{
	    // Decided by name only: true when the CPU's string form contains "Simulator".
	    if (cpu.toString().contains("Simulator"))
	        return true;
	    return false;
	}

	/** This function is used to get a name that's cpu neutral */
	public String getSubFolderForDevice() 
	{
		// Builds a folder name from the matched device pairs. System: device_Id + "_" + mask, e.g.
		// "0x1_0xF". Core: the gel device pair, then "__" and the core-trace pair when that pair
		// differs. For example, gel 0x1/0xF with core-trace 0x2/0xF gives "0x1_0xF__0x2_0xF", and
		// the same pair for both gives "0x1_0xF". With no gel device but core-trace 0x2/0xF the
		// result is "__0x2_0xF", and with neither it is "generic".
		traceMsg("getSubFolderForDevice()", TraceLevel.FUNCTION_ENTRY.ordinal());
		String subfolder = "";
		if (uc_type.equals(UC_TYPE_SYSTEM_TRACE))
		    return device_Id+"_"+device_Id_Mask;
		if (uc_type.equals(UC_TYPE_CORE_TRACE))
		{
		    // run_gel_functions is tested first, so run_gel_for_deviceId is not read while no gel
		    // functions are set.
		    if (run_gel_functions && !run_gel_for_deviceId.equals("any"))
		        subfolder = run_gel_for_deviceId+"_"+run_gel_for_deviceIdMask;

		    if (!(core_trace_for_deviceId.equals("")))
		    {
		        if (!subfolder.equals(core_trace_for_deviceId+"_"+core_trace_for_deviceIdMask))
		        {
		            subfolder += "__"+core_trace_for_deviceId+"_"+core_trace_for_deviceIdMask;
		        }
		    }
		    else if (subfolder.equals(""))
		    	subfolder = "generic";
		    return subfolder;
		}
		else return "generic";
	}
	public boolean canDetermineDeviceMatch() 
	{
		traceMsg("canDetermineDeviceMatch()", TraceLevel.FUNCTION_ENTRY.ordinal());
        // Delegates to TraceViewerActivity; when this is false, the device checks in parseGelTag,
        // findJobs and runGelFunctions count as no match.
        return TraceViewerActivity.deviceMatchAvailable();
	}
	
	public boolean isDeviceMatch(int id, int mask) 
	{
        try {
        	// A JTraceException from the device query counts as no match.
        	return TraceViewerActivity.isDeviceMatch2(id, mask);
		} catch (JTraceException e) {
			return false;
		}
	}
	public IDECPU[] getSystemNodes(int family, int sub_family) 
	{
		// Returns a one-element array holding the first CPU with the given family and subfamily,
		// or null when none matches.
		traceMsg("getSystemNodes()", TraceLevel.FUNCTION_ENTRY.ordinal());
		IDECPU[] return_cpu_list = new IDECPU[1];
		IDECPU[] cpus = IDEAdapterManager.getCurrentIDE().getCPUList();
		for(int i=0; i<cpus.length; i++) 
        {
			if ((family == cpus[i].getCPUFamily()) && 
			    (sub_family == cpus[i].getCPUSubFamily()))
			{
				return_cpu_list[0] = cpus[i];
				return return_cpu_list;
			}
		}
		return null;
	}
	public boolean isSystemTraceConnected(int family, int sub_family) 
	{
		// Only the first CPU with a matching family and subfamily is checked.
		traceMsg("isSystemTraceConnected()", TraceLevel.FUNCTION_ENTRY.ordinal());
		IDECPU [] nodes = IDEAdapterManager.getCurrentIDE().getCPUList();
		for(int i=0; i<nodes.length; i++) 
		{
			if ((family == nodes[i].getCPUFamily()) && 
			    (sub_family == nodes[i].getCPUSubFamily()))
			{
				return isTargetConnected(nodes[i]);
			}
		}
		return false;
	}
	
	// When set, Core nodes are only connected if their IcePick device was recorded by connectSystemTrace
	private boolean multi_device_support = true;
	private boolean multiDeviceSupport() {
	    return multi_device_support;
	}
	/**
	 * Climbs getParent() from the node itself until a node whose name contains "IcePick" is found,
	 * returning null when the chain ends first. The node itself is returned when its own name
	 * matches.
	 */
	private IDECPU findIcePick(IDECPU node) 
	{
        traceMsg("findIcePick()", TraceLevel.FUNCTION_ENTRY.ordinal());
        IDECPU ic = node;
        while(!( ic == null ||
                ic.toString().contains("IcePick"))) {
            ic = ic.getParent();
        }
        return ic;
	}

	public IDECPU [] connectSystemTrace(int f, int sf) 
	{
		traceMsg("connectSystemTrace()", TraceLevel.FUNCTION_ENTRY.ordinal());
		// Wraps the single family and subfamily as one-pair arrays for connectNodes.
		int [] family = {f};
		int [] sub_family = {sf};
		IDECPU [] cpus = IDEAdapterManager.getCurrentIDE().getCPUList();
        if (multiDeviceSupport()) {
            // Only CPUs of the requested family and subfamily are recorded. The first of them
            // without an IcePick ancestor stops the scan and turns multi-device support off,
            // leaving the map partly filled. Only the keys are used.
            icepick_map.clear();
            for(int i=0; i<cpus.length; i++) 
            {
                // CPUs of other families are neither recorded nor allowed to switch multi-device
                // support off.
                if (cpus[i].getCPUFamily() != f || cpus[i].getCPUSubFamily() != sf) continue;
                IDECPU ic = findIcePick(cpus[i]);
                if (ic == null) {
                    multi_device_support = false;
                    break;
                }
                icepick_map.put(ic.toString(), null);
                traceMsg("Appropriate nodes of device "+getNameForDisplay(ic.toString())+" to be connected", TraceLevel.DETAIL_5.ordinal());
            }
        }
        return connectNodes(cpus, family, sub_family);
	}
	public IDECPU [] connectCSETB() 
	{
		traceMsg("connectCSETB()", TraceLevel.FUNCTION_ENTRY.ordinal());
		// Connects CPUs matching either of the two family/subfamily pairs; the pairs are matched
		// by index.
		int [] family = {470, 470};
		int [] sub_family = {37, 4};
		IDECPU [] cpus = IDEAdapterManager.getCurrentIDE().getCPUList();
		return connectNodes(cpus, family, sub_family);
	}
	public IDECPU [] connectEVEs() 
	{
		traceMsg("connectEVEs()", TraceLevel.FUNCTION_ENTRY.ordinal());
		// Same as connectCSETB with a different pair of family/subfamily pairs.
		int [] family = {700, 700};
		int [] sub_family = {64, 65};
		IDECPU [] cpus = IDEAdapterManager.getCurrentIDE().getCPUList();
		return connectNodes(cpus, family, sub_family);
	}
	/**
	 * Device nodes recorded by connectSystemTrace; only the keys are read, by connectNodes, and
	 * the values are null.
	 */
	HashMap<String,Boolean> icepick_map = new HashMap<String,Boolean>();
	/**
	 * Connects every CPU whose (family[k], sub_family[k]) pair matches and returns them in list
	 * order. Unequal array lengths or no matching CPU give null. For Core trace with multi-device
	 * support, a CPU is skipped unless its device node was recorded by connectSystemTrace; a CPU
	 * with no such ancestor switches the support off for the rest of the scan.
	 */
	public IDECPU [] connectNodes(IDECPU []cpus, int [] family, int [] sub_family) 
	{
		ArrayList<IDECPU> connections_list = new ArrayList<IDECPU>();
		traceMsg("connectNodes()", TraceLevel.FUNCTION_ENTRY.ordinal());
		if (family.length != sub_family.length) return null;
        for(int i=0; i<cpus.length; i++) 
        {
            boolean match = false;
            for (int k =0; k<family.length; k++)
            	if ((family[k] == cpus[i].getCPUFamily()) && 
                    (sub_family[k] == cpus[i].getCPUSubFamily()))
            	{
            		match = true;
            		break;
            	}
            if (match) {
                if (multiDeviceSupport()) {
                    if (uc_type.equals(UC_TYPE_CORE_TRACE)) {
                        IDECPU ic = findIcePick(cpus[i]);
                        if (ic == null) 
                            multi_device_support = false;
                        else if (icepick_map.containsKey(ic.toString())) {
                            // Device recorded: fall through to connect this CPU.
                            ;
                        } else {
                            traceMsg("Device "+getNameForDisplay(ic.toString())+" Nodes not to be connected", TraceLevel.DETAIL_5.ordinal());
                            continue;
                        }
                    } else if (uc_type.equals(UC_TYPE_SYSTEM_TRACE)) {
                        // System trace connects every matching CPU without the device filter.
                        ;
                    }
                }
                long start_time = System.currentTimeMillis();
                boolean timedout = false;
                cpus[i].targetConnect();
                traceMsg("Connecting "+cpus[i].toString(), TraceLevel.DEFAULT.ordinal());
                // Busy-waits without sleeping until the target is connected or connecting and the
                // channel server is up, giving up after 60000 ms.
                while (!(isTargetConnected(cpus[i]) && TraceViewerActivity.isChannelServerConnected())) 
                {
                     if ((System.currentTimeMillis() - start_time) > 60000) 
                     {
                         timedout = true;
                        break;
                     }
                }
                if (timedout) {
                    traceMsg("Could not connect to " + cpus[i].toString(),
                        TraceLevel.DEFAULT.ordinal());
                    // A timeout returns null even though earlier CPUs in this call are already
                    // connected; they are not disconnected.
                    return null;
                } else connections_list.add(cpus[i]);
            }
        }
        if (connections_list.size() == 0)
        	return null;
        IDECPU [] return_cpu_list = new IDECPU[connections_list.size()];
        for (int i=0; i<connections_list.size(); i++)
            return_cpu_list[i] = connections_list.get(i);
        return return_cpu_list;
	}

	public boolean isTargetConnected(IDECPU node) 
    {
	    // A target still connecting counts as connected.
	    if ( !node.isTargetConnected() &&
                !node.isTargetConnecting())
            return false;
        else
            return true;
    }



	
	public String getReceiverType(String core_name) {
		// Returns the RECEIVER_PROPERTY_TREE value of the first active receiver, or "" when none
		// is active. The source is copy_of_structs outside the Initial state and the per-core
		// structures inside it, each in list or map mode.
		traceMsg("getReceiverType()", TraceLevel.FUNCTION_ENTRY.ordinal());
		
		if(!core_to_ucState_map.get(core_name).equals(UC_STATE_INITIAL))
		{
			if(copy_of_structs.beenToAdvanced)
			{
				for (int i = 0; i < copy_of_structs.bkptlist.size(); i++)
				{
					TraceInfo trace_info = copy_of_structs.bkptlist.get(i);
					if (!trace_info.isActive())
						continue;
					IBreakpoint bkpt = trace_info.getIBreakpoint();
					if(isReceiverBkpt(bkpt))
					{
						String receiver_type = getPropertyValue(bkpt.getProperties(), RECEIVER_PROPERTY_TREE, "");
						return receiver_type;
					}
				}
				return "";
			}
			else
			{
				Iterator it = copy_of_structs.job2bkptsmap.keySet().iterator();
				while(it.hasNext())
				{
					Object key_job_name = it.next();
					TraceInfo trace_info = copy_of_structs.job2bkptsmap.get(key_job_name);
					if (!trace_info.isActive())
						continue;
		
					IBreakpoint bkpt = trace_info.getIBreakpoint();
					if(isReceiverBkpt(bkpt))
					{
						String receiver_type = getPropertyValue(bkpt.getProperties(), RECEIVER_PROPERTY_TREE, "");
						return receiver_type;
					}	
				}
				return "";
			}
		}
		else
		{
			if(core_to_beenToAdvanced_map.containsKey(core_name) && core_to_beenToAdvanced_map.get(core_name))
			{
				for (int i = 0; i < core_to_bkptlist_map.get(core_name).size(); i++)
				{
					TraceInfo trace_info = core_to_bkptlist_map.get(core_name).get(i);
					if (!trace_info.isActive())
						continue;
					IBreakpoint bkpt = trace_info.getIBreakpoint();
					if(isReceiverBkpt(bkpt))
					{
						String receiver_type = getPropertyValue(bkpt.getProperties(), RECEIVER_PROPERTY_TREE, "");
						return receiver_type;
					}
				}
				return "";
			}
			else
			{
				Iterator it = core_to_job2bkptsmap_map.get(core_name).keySet().iterator();
				while(it.hasNext())
				{
					Object key_job_name = it.next();
					TraceInfo trace_info = core_to_job2bkptsmap_map.get(core_name).get(key_job_name);
					if (!trace_info.isActive())
						continue;
		
					IBreakpoint bkpt = trace_info.getIBreakpoint();
					if(isReceiverBkpt(bkpt))
					{
						String receiver_type = getPropertyValue(bkpt.getProperties(), RECEIVER_PROPERTY_TREE, "");
						return receiver_type;
					}
				}
				return "";
			}
		}
	}

	
	/**
	 * 
	 * @param props breakpoint properties
	 * @param property_name name of property to return permitted values for
	 * @param nested_name (should be "" when called from outside this function, used recursively)
	 * @return permitted values of named property
	 */
	public String[] getPropertyPermittedValues( IBreakpointProperties props, String property_name, String nested_name )
	{
		// Returns the choices for one property, found by the same dotted-path walk:
		// {"true","false"} for booleans; the allowed integers as decimal text, or null when none
		// are listed; the current value alone for a non-editable string; the allowed values for an
		// editable string. File and location properties give null. A null from a subtree lets the
		// search go on to later siblings.
		for( int i = 0; i < props.getCount(); i++)
		{
			IBreakpointProperty prop = props.getItem( i );
			String s = prop.getName();
			String new_nested_name;
			if( !nested_name.equals("") )
			{
				new_nested_name = nested_name + "." + s;
			}
			else
			{
				new_nested_name = s;
			}
			
			if( new_nested_name.equals( property_name ) )
			{
				if( IBreakpointBooleanProperty.class.isAssignableFrom( prop.getClass() ) )
				{
					String[] permitted = {"true", "false"};
					return permitted;
				}
				else if( IBreakpointFileProperty.class.isAssignableFrom( prop.getClass() ) )
				{
					return null;
				}
				else if( IBreakpointIntegerProperty.class.isAssignableFrom( prop.getClass() ) )
				{
					String[] permitted = null;
					long[] numeric_values = ((IBreakpointIntegerProperty)prop).getAllowedValues();
					if( numeric_values != null )
					{
						permitted = new String[numeric_values.length];
						for( int n = 0; n < numeric_values.length; n++ )
							permitted[n] = String.valueOf( numeric_values[n] );
					}

					return permitted;
				}
				else if( IBreakpointLocationProperty.class.isAssignableFrom( prop.getClass() ) )
				{
					return null;
				}
				else if( IBreakpointStringProperty.class.isAssignableFrom( prop.getClass() ) )
				{
					if( !prop.editable() )
					{
						String[] value = {((IBreakpointStringProperty)prop).getValue()};
						return value;
					}
					else
					{
						String[] allowed = ((IBreakpointStringProperty)prop).getAllowedValues();
						return allowed;
					}
				}
				return null;
			}
			else if( property_name.startsWith( new_nested_name ) )
			{
				 String[] value = getPropertyPermittedValues( prop.getSubProperties(), property_name, new_nested_name );
				 if( value != null )
				 {
					 return value;
				 }
			}
		}
		return null;
	}
	
	
	
	public String[] getTriggerJobs( IDECPU cpu )
	{
		traceMsg("getTriggerJobs()", TraceLevel.FUNCTION_ENTRY.ordinal());

		// The job arrays stored by findJobs or restore for this CPU; null for a CPU that has none.
		// The three getters below read their maps the same way.
		return core_to_triggerJobFiles_map.get( cpu.toString() );
	}

	public String[] getReceiverJobs( IDECPU cpu )
	{
		traceMsg("getReceiverJobs()", TraceLevel.FUNCTION_ENTRY.ordinal());

		return core_to_receiverJobFiles_map.get( cpu.toString() );
	}


	public String[] getTriggerEnables( IDECPU cpu )
	{
		traceMsg("getTriggerEnables()", TraceLevel.FUNCTION_ENTRY.ordinal());

		return core_to_triggerJobActives_map.get( cpu.toString() );
	}


	public String[] getReceiverEnables( IDECPU cpu )
	{
		traceMsg("getReceiverEnables()", TraceLevel.FUNCTION_ENTRY.ordinal());

		return core_to_receiverJobActives_map.get( cpu.toString() );
	}



	public String getFactoryReciverJobsInfo()
	{
		// Reads the static property map, so the value is shared by every helper with the same
		// uc_name. Its form is "file:active," per job, e.g. "r1.xml:true,r2.xml:false,".
		traceMsg("getFactoryReciverJobsInfo()", TraceLevel.FUNCTION_ENTRY.ordinal());

		return getProperty( uc_name + FACTORY_RECEIVER_INFO );
	}


	public String getFactoryTriggerJobsInfo()
	{
		traceMsg("getFactoryTriggerJobsInfo()", TraceLevel.FUNCTION_ENTRY.ordinal());

		return getProperty( uc_name + FACTORY_TRIGGER_INFO );
	}

	public String getFactoryGelToRunInfo()
	{
		traceMsg("getFactoryGelToRunInfo()", TraceLevel.FUNCTION_ENTRY.ordinal());

		return getProperty( uc_name + FACTORY_GELTORUN_INFO );
	}


    public boolean findJobs(String trace_type, IDECPU cpu) {

        // Finds the receiver and trigger jobs for one CPU from the mapping files. The first
        // <target> (Core) or <device> (System) that matches the CPU is used: its job arrays are
        // stored per CPU, the factory property strings are set, and the method returns true. No
        // match, an unreadable folder or a parse error returns false.
        traceMsg("findJobs()", TraceLevel.FUNCTION_ENTRY.ordinal());

        try {
            // uc_type is replaced by the trace type requested here.
            uc_type = trace_type;

            // Get the list of files for /usecases/emu folder
            long last_time = System.currentTimeMillis();
            // A null list means the folder is missing or unreadable.
            String[] filename_array = new File(analysis_base_dir + "usecases" + File.separatorChar + "emu" + File.separatorChar).list();

            //Verify that files were found
            if (filename_array == null) {
                traceMsg("could not find usecases" + File.separatorChar + "emu folder", TraceLevel.DEFAULT.ordinal());
                return false;
            }

            for (int i = 0; i < filename_array.length; i++) {
                // Every file whose name starts with uc_name and ends with ".xml" is a candidate.
                // File.list order is unspecified, so with several candidates the one tried first
                // is not fixed.
                if (filename_array[i].startsWith(uc_name) && filename_array[i].endsWith(".xml")) {
                    ucmapping_file_location = analysis_base_dir + "usecases" + File.separatorChar + "emu" + File.separatorChar + filename_array[i];
                    ucmapping_file_document = XMLParser.getDocument(ucmapping_file_location);

                    if (ucmapping_file_document != null) {
                        Element node = ucmapping_file_document.getDocumentElement();

                        if (node.getTagName().equals("UCdeviceinfo")) {
                            traceMsg("----------------Mapping XML--------------: " + filename_array[i], TraceLevel.DEFAULT.ordinal());

                            //Run through all targets within Mapping file
                            Node targets_node = node.getFirstChild();

                            while (targets_node != null) {
                                String node_name = targets_node.getNodeName();

                                // The first <targets> element decides the file: the Core and
                                // System branches break out of this loop and move on to the next
                                // file, and any other trace type returns false.
                                if (node_name.equals("targets")) {
                                    a_core_trace_fails_only_the_device_criteria = false;

                                    //for Core Trace
                                    if (trace_type.equals(UC_TYPE_CORE_TRACE)) {
                                        // get the Core Target in this Mapping File
                                        Node processor_node = targets_node.getFirstChild();

                                        while (processor_node != null) {
                                            node_name = processor_node.getNodeName();

                                            // Parse each <target> element. "*", the default of
                                            // a missing entry, matches any family or subfamily.
                                            String types_supported = "*";
                                            String familyIds_supported = "*";
                                            String subfamilyIds_supported = "*";
                                            String revisions_supported = "*";
                                            String receiver_filenames = "";
                                            String trigger_filenames = "";
                                            String trigger_actives = ""; // parallel to trigger_filenames for Native Trace

                                            if (node_name.equals("target")) {
                                                // These are reset for each <target>, so a rejected
                                                // target's device match does not carry over to the
                                                // next one.
                                                core_trace_for_deviceId = ""; // must reset for (dis)qualification check
                                                core_trace_for_deviceIdMask = "";
                                                String deviceIds_supported = "";
                                                String deviceIdMasks_supported = "";
                                                String factory_gelToRunInfo = "";  // create the new entry
                                                // The gel state is reset for each target; a <gel>
                                                // child fills it in again.
                                                run_gel_functions = false;
                                                run_gel_for_deviceId = "any";

                                                receiver_to_pin2gelfuncsmap_map.clear();

                                                Node processor_sub_node = processor_node.getFirstChild();

                                                while (processor_sub_node != null) {
                                                    node_name = processor_sub_node.getNodeName();

                                                    if (node_name.equals("type")) {
                                                        types_supported = processor_sub_node.getTextContent();
                                                        traceMsg(types_supported, TraceLevel.DEFAULT.ordinal());
                                                    } else if (node_name.equals("familyId")) {
                                                        familyIds_supported = processor_sub_node.getTextContent();
                                                        traceMsg(familyIds_supported, TraceLevel.DEFAULT.ordinal());
                                                    } else if (node_name.equals("subfamilyId")) {
                                                        subfamilyIds_supported = processor_sub_node.getTextContent();
                                                        traceMsg(subfamilyIds_supported, TraceLevel.DEFAULT.ordinal());
                                                    } else if (node_name.equals("revision")) {
                                                        revisions_supported = processor_sub_node.getTextContent();
                                                        traceMsg(revisions_supported, TraceLevel.DEFAULT.ordinal());
                                                    } else if (node_name.equals("run_for_devices")) {
                                                        //Collect the device IDs and masks this target may run on
                                                        Node run_for_devices_sub_node = processor_sub_node.getFirstChild();
                                                        while (run_for_devices_sub_node != null) {
                                                            node_name = run_for_devices_sub_node.getNodeName();
                                                            if (node_name.equals("deviceId")) {
                                                                deviceIds_supported = run_for_devices_sub_node.getTextContent();
                                                                traceMsg(deviceIds_supported, TraceLevel.DEFAULT.ordinal());
                                                            } else if (node_name.equals("deviceIdMask")) {
                                                                deviceIdMasks_supported = run_for_devices_sub_node.getTextContent();
                                                                traceMsg(deviceIdMasks_supported, TraceLevel.DEFAULT.ordinal());
                                                            }

                                                            run_for_devices_sub_node = run_for_devices_sub_node.getNextSibling();
                                                        }
                                                    } else if (node_name.equals("RcvrJobs")) {
                                                        receiver_filenames = processor_sub_node.getTextContent();

                                                        traceMsg(receiver_filenames, TraceLevel.DEFAULT.ordinal());
                                                    } else if (node_name.equals("Trigger_Jobs")) // get the 1st job
                                                    {
                                                        Node trigger_job_node = processor_sub_node.getFirstChild();
                                                        trigger_filenames = "";
                                                        trigger_actives = "";

                                                        while (trigger_job_node != null) {
                                                            node_name = trigger_job_node.getNodeName();

                                                            if (node_name.equals("job")) {
                                                                String trigger_name = ((Element) trigger_job_node).getAttribute("name");
                                                                String trigger_activated = ((Element) trigger_job_node).getAttribute("active");
                                                                trigger_filenames += trigger_name + ",";
                                                                trigger_actives += trigger_activated + ",";
                                                                traceMsg("Trigger: " + trigger_name + "(" + trigger_activated + ")", TraceLevel.DEFAULT.ordinal());
                                                            }

                                                            trigger_job_node = trigger_job_node.getNextSibling();
                                                        }
                                                    } else if (node_name.equals("gel")) {
                                                        // Only the flag survives: the stored factory gel
                                                        // info is "true" or "false".
                                                        factory_gelToRunInfo = parseGelTag(trace_type, processor_sub_node);
                                                        factory_gelToRunInfo = Boolean.valueOf(run_gel_functions).toString();
                                                    }

                                                    processor_sub_node = processor_sub_node.getNextSibling();
                                                }

                                                // Families are compared as decimal text against
                                                // getCPUFamily(), e.g. "12" matches family 12, and
                                                // "*" matches anything.
                                                String[] family = familyIds_supported.split(",");
                                                int f;

                                                for (f = 0; f < family.length; f++) {

                                                    if (family[f].equals("*") || family[f].equals(String.valueOf(cpu.getCPUFamily())))
                                                        break;
                                                }

                                                // A rejected target also drops the gel functions it
                                                // set, so they cannot apply to the next target.
                                                if (f == family.length || family.length == 0) {
                                                    traceMsg("Could not match any proc ID for <target> section", TraceLevel.DEFAULT.ordinal());

                                                    if (run_gel_functions) {
                                                        run_gel_functions = false;
                                                        receiver_to_pin2gelfuncsmap_map.clear();
                                                    }

                                                    processor_node = processor_node.getNextSibling();
                                                    continue; // try next <target>
                                                }

                                                String[] subfamily = subfamilyIds_supported.split(",");
                                                int sf;
                                                for (sf = 0; sf < subfamily.length; sf++) {

                                                    if (subfamily[sf].equals("*")) break;
                                                    // Subfamilies are parsed as hex through the "#"
                                                    // prefix, so "1A" means 26. Text that is not hex
                                                    // throws NumberFormatException, which ends findJobs
                                                    // through its catch.
                                                    int supported_subfamily = Integer.decode("#" + subfamily[sf]);

                                                    if (supported_subfamily == (cpu.getCPUSubFamily()))
                                                        break;
                                                }

                                                if (sf == subfamily.length || subfamily.length == 0) {
                                                    traceMsg("Could not match any proc ID for <target> section", TraceLevel.DEFAULT.ordinal());

                                                    if (run_gel_functions) {
                                                        run_gel_functions = false;
                                                        receiver_to_pin2gelfuncsmap_map.clear();
                                                    }

                                                    processor_node = processor_node.getNextSibling();
                                                    continue; // try next <target>
                                                }

                                                //Check device ID, if not blank
                                                if (!deviceIds_supported.equals("")) {
                                                    String[] deviceId = deviceIds_supported.split(",");
                                                    String[] deviceIdMask = deviceIdMasks_supported.split(",");

                                                    if (deviceId.length != deviceIdMask.length) { //Every deviceId needs a matching deviceIdMask
                                                        processor_node = processor_node.getNextSibling();
                                                        continue;
                                                    }


                                                    //Try to see if there is option which matches the connected device
                                                    int fd;
                                                    for (fd = 0; fd < deviceId.length; fd++) {
                                                        //Try to match all device Ids
                                                        boolean match = false; //false by default
                                                        if (canDetermineDeviceMatch()) {
                                                            match = isDeviceMatch(Long.decode(deviceId[fd]).intValue(), Long.decode(deviceIdMask[fd]).intValue());
                                                        }
                                                        if (!match) {
                                                            String msg = "Cannot run Core Trace on this device: deviceId = " + deviceId[fd] + " deviceIdMask = " + deviceIdMask[fd];
                                                            traceMsg(msg, TraceLevel.DEFAULT.ordinal());
                                                        } else {
                                                            core_trace_for_deviceId = deviceId[fd];
                                                            core_trace_for_deviceIdMask = deviceIdMask[fd];
                                                            String msg = "Run Core Trace on device: deviceId = " + deviceId[fd] + " deviceIdMask = " + deviceIdMask[fd];
                                                            traceMsg(msg, TraceLevel.DEFAULT.ordinal());

                                                            break;
                                                        }
                                                    }

                                                    if (fd == deviceId.length || deviceId.length == 0) {
                                                        String msg = "Cannot run Core Trace on specified devices";
                                                        traceMsg(msg, TraceLevel.DEFAULT.ordinal());
                                                        a_core_trace_fails_only_the_device_criteria = true;
                                                    }
                                                }
                                                //End - Check device ID

                                                String rJobs[] = receiver_filenames.split(",");
                                                String tJobs[] = trigger_filenames.split(",");

                                                String rJobActives[] = new String[rJobs.length]; //Native Trace
                                                String tJobActives[] = new String[tJobs.length]; //Native Trace

                                                //Initialize Receiver Factory settings
                                                String factory_receiverJobFiles = "";

                                                for (int j = 0; j < rJobs.length; j++) {
                                                    rJobs[j] = rJobs[j].trim();
                                                    rJobActives[j] = (j == 0 ? "true" : "false");

                                                    factory_receiverJobFiles += rJobs[j] + ":" + rJobActives[j] + ",";
                                                }

                                                setProperty(uc_name + FACTORY_RECEIVER_INFO, factory_receiverJobFiles);
                                                //End - Initialize Receiver Factory settings


                                                //Initialize Trigger Factory settings
                                                String factory_triggerJobFiles = "";

                                                // Trigger actives come from the job attributes. With
                                                // no <Trigger_Jobs> element, tJobs is one empty name
                                                // marked "true", stored as ":true,", which
                                                // applyTraceJobs reads as no triggers.
                                                for (int j = 0; j < tJobs.length; j++) {
                                                    tJobs[j] = tJobs[j].trim();

                                                    if (!trigger_actives.equals("")) {
                                                        //'trigger_actives' is parallel to 'trigger_filenames'
                                                        if (trigger_actives.split(",")[j].equals("true")) {
                                                            tJobActives[j] = "true";
                                                        } else if (trigger_actives.split(",")[j].equals("false")) {
                                                            tJobActives[j] = "false";
                                                        } else
                                                            return false;
                                                    } else {
                                                        tJobActives[j] = "true"; // default
                                                    }

                                                    factory_triggerJobFiles += tJobs[j] + ":" + tJobActives[j] + ",";
                                                }

                                                setProperty(uc_name + FACTORY_TRIGGER_INFO, factory_triggerJobFiles);
                                                setProperty(uc_name + FACTORY_GELTORUN_INFO, factory_gelToRunInfo);
                                                //End - Initialize Trigger Factory settings

                                                core_to_receiverJobFiles_map.put(cpu.toString(), rJobs);    // Multiple Receivers
                                                core_to_triggerJobFiles_map.put(cpu.toString(), tJobs);   // Multiple Trigger Files
                                                core_to_receiverJobActives_map.put(cpu.toString(), rJobActives);    // Multiple Receivers - NativeTrace
                                                core_to_triggerJobActives_map.put(cpu.toString(), tJobActives);   // Multiple Trigger Files - NativeTrace

                                                traceMsg("Time 1:" + String.valueOf(System.currentTimeMillis() - last_time), TraceLevel.DETAIL_3.ordinal());
                                                last_time = System.currentTimeMillis();

                                                return true;
                                            }
                                            else // go to next <target>
                                                processor_node = processor_node.getNextSibling();
                                        }

                                        break;
                                    } // if (trace_type.equals("Core")) {
                                    else if (trace_type.equals(UC_TYPE_SYSTEM_TRACE)) {

                                        // System trace reads <device> elements, and here a device
                                        // match is required.
                                        Node device_node = targets_node.getFirstChild();
                                        while (device_node != null) {
                                            node_name = device_node.getNodeName();

                                            //Initialize all variables
                                            String deviceIds_supported = "";
                                            String deviceIdMasks_supported = "";
                                            String receiver_filenames = "";
                                            String trigger_filenames = "";
                                            String trigger_actives = ""; // parallel to trigger_filenames for Native Trace
                                            // System trace has no core-trace device limit, so
                                            // these are cleared for each element.
                                            core_trace_for_deviceId = "";
                                            core_trace_for_deviceIdMask = "";

                                            if (node_name.equals("device")) {
                                                String factory_gelToRunInfo = "";  // create the new entry
                                                run_gel_functions = false;
                                                run_gel_for_deviceId = "any";
                                                receiver_to_pin2gelfuncsmap_map.clear();

                                                Node device_sub_node = device_node.getFirstChild();
                                                while (device_sub_node != null) {
                                                    node_name = device_sub_node.getNodeName();

                                                    if (node_name.equals("deviceId")) {
                                                        deviceIds_supported = device_sub_node.getTextContent();
                                                        traceMsg(deviceIds_supported, TraceLevel.DEFAULT.ordinal());
                                                    } else if (node_name.equals("deviceIdMask")) {
                                                        deviceIdMasks_supported = device_sub_node.getTextContent();
                                                        traceMsg(deviceIdMasks_supported, TraceLevel.DEFAULT.ordinal());
                                                    } else if (node_name.equals("RcvrJobs")) {
                                                        receiver_filenames = device_sub_node.getTextContent();
                                                        traceMsg(receiver_filenames, TraceLevel.DEFAULT.ordinal());
                                                    } else if (node_name.equals("Trigger_Jobs")) // get the 1st job
                                                    {
                                                        Node trigger_job_node = device_sub_node.getFirstChild();
                                                        trigger_filenames = "";
                                                        trigger_actives = "";

                                                        while (trigger_job_node != null) {
                                                            node_name = trigger_job_node.getNodeName();

                                                            if (node_name.equals("job")) {
                                                                String trigger_name = ((Element) trigger_job_node).getAttribute("name");
                                                                String trigger_activated = ((Element) trigger_job_node).getAttribute("active");
                                                                trigger_filenames += trigger_name + ",";
                                                                trigger_actives += trigger_activated + ",";
                                                                traceMsg("Trigger: " + trigger_name + "(" + trigger_activated + ")", TraceLevel.DEFAULT.ordinal());
                                                            }

                                                            trigger_job_node = trigger_job_node.getNextSibling();
                                                        }
                                                    } else if (node_name.equals("gel")) {
                                                        factory_gelToRunInfo = parseGelTag(trace_type, device_sub_node);
                                                        factory_gelToRunInfo = Boolean.valueOf(run_gel_functions).toString();
                                                    }

                                                    device_sub_node = device_sub_node.getNextSibling();
                                                }

                                                //Now, split the deviceIds and masks
                                                String[] deviceId = deviceIds_supported.split(",");
                                                String[] deviceIdMask = deviceIdMasks_supported.split(",");

                                                // A count mismatch skips this <device>; matching
                                                // then moves on to the next one.
                                                if (deviceId.length != deviceIdMask.length) { //Never should be the case
                                                    device_node = device_node.getNextSibling();
                                                    continue;
                                                }


                                                int f;

                                                for (f = 0; f < deviceId.length; f++) {
                                                    //Try to match one of the deviceIds
                                                    boolean match = false;
                                                    if (canDetermineDeviceMatch()) {
                                                        match = isDeviceMatch(Long.decode(deviceId[f]).intValue(), Long.decode(deviceIdMask[f]).intValue());
                                                    }

                                                    if (match) {
                                                        //We have a winner
                                                        device_Id = deviceId[f];
                                                        device_Id_Mask = deviceIdMask[f];

                                                        traceMsg("Matched device for deviceId = " + deviceId[f] + " deviceIdMask = " + deviceIdMask[f], TraceLevel.DEFAULT.ordinal());
                                                        break;
                                                    } else {
                                                        traceMsg("Could not match device for deviceId = " + deviceId[f] + " deviceIdMask = " + deviceIdMask[f], TraceLevel.DEFAULT.ordinal());
                                                    }
                                                }


                                                // No matching pair, or matching unavailable, rejects
                                                // the device and drops its gel functions.
                                                if (f == deviceId.length || deviceId.length == 0) {
                                                    traceMsg("Could not match any device for <target> section", TraceLevel.DEFAULT.ordinal());

                                                    if (run_gel_functions) {
                                                        run_gel_functions = false;
                                                        receiver_to_pin2gelfuncsmap_map.clear();
                                                    }

                                                    device_node = device_node.getNextSibling();
                                                    continue; // try next <device>
                                                }

                                                String rJobs[] = receiver_filenames.split(",");
                                                String tJobs[] = trigger_filenames.split(",");

                                                String rJobActives[] = new String[rJobs.length]; //Native Trace
                                                String tJobActives[] = new String[tJobs.length]; //Native Trace

                                                //Initialize Receiver Factory settings
                                                String factory_receiverJobFiles = "";

                                                for (int j = 0; j < rJobs.length; j++) {
                                                    rJobs[j] = rJobs[j].trim();
                                                    rJobActives[j] = (j == 0 ? "true" : "false");

                                                    factory_receiverJobFiles += rJobs[j] + ":" + rJobActives[j] + ",";
                                                }

                                                setProperty(uc_name + FACTORY_RECEIVER_INFO, factory_receiverJobFiles);
                                                //End - Initialize Receiver Factory settings


                                                //Initialize Trigger Factory settings
                                                String factory_triggerJobFiles = "";

                                                for (int j = 0; j < tJobs.length; j++) {
                                                    tJobs[j] = tJobs[j].trim();

                                                    if (!trigger_actives.equals("")) {
                                                        //'trigger_actives' is parallel to 'trigger_filenames'
                                                        if (trigger_actives.split(",")[j].equals("true")) {
                                                            tJobActives[j] = "true";
                                                        } else if (trigger_actives.split(",")[j].equals("false")) {
                                                            tJobActives[j] = "false";
                                                        } else
                                                            return false;
                                                    } else {
                                                        tJobActives[j] = "true"; // default
                                                    }

                                                    factory_triggerJobFiles += tJobs[j] + ":" + tJobActives[j] + ",";
                                                }

                                                setProperty(uc_name + FACTORY_TRIGGER_INFO, factory_triggerJobFiles);
                                                setProperty(uc_name + FACTORY_GELTORUN_INFO, factory_gelToRunInfo);

                                                //End - Initialize Trigger Factory settings
                                                core_to_receiverJobFiles_map.put(cpu.toString(), rJobs);    // Multiple Receivers
                                                core_to_triggerJobFiles_map.put(cpu.toString(), tJobs);   // Multiple Trigger Files
                                                core_to_receiverJobActives_map.put(cpu.toString(), rJobActives);    // Multiple Receivers - NativeTrace
                                                core_to_triggerJobActives_map.put(cpu.toString(), tJobActives);   // Multiple Trigger Files - NativeTrace

                                                traceMsg("Time 1:" + String.valueOf(System.currentTimeMillis() - last_time), TraceLevel.DETAIL_3.ordinal());
                                                last_time = System.currentTimeMillis();

                                                return true;

                                            } // if (node_name.equals("device"))
                                            else {
                                                //go to next <device>
                                                device_node = device_node.getNextSibling();

                                            }
                                        }
                                        break;
                                    }

                                    return false;

                                } // if (node_name.equals("targets")) {
                                targets_node = targets_node.getNextSibling();

                            }
                        }  // if (node.getTagName().equals("UCdeviceinfo")) {
                    } // XML Document != null
                } // File in Mapping Directory
            } // for each file in Mapping Directory

            return false;

        } // try {
        catch (Exception e) {
            addMsg(e.getMessage());
            return false;
        }

    } // findJobs()


    /**
     * Parses the core name and returns a shortened version of it for display.
     * @param core_name: long version of the core name
     * @return: short version of the core name
     */
    public String getNameForDisplay(String core_name) {
        // Take only the first word following a '/'
        Pattern pattern = Pattern.compile("/(\\w+)");
        Matcher matcher = pattern.matcher(core_name);

        if(!matcher.find())  {
            return core_name; // Give up!
        }
        // We found it! Return that
        String short_name = matcher.group(1);
        return short_name;
    }

    /*
     * Build a list of copies of the breakpoint information for the specified core
     * 
     * @param  core_name
     * @return A list of breakpoint information objects  
     */	
    public ArrayList<TraceInfo> getBkptList(String core_name)
    {
        // Builds clones of the core's jobs to hand to Advanced and keeps the same list object as
        // the baseline for determineChangesInAdvanced. This must be called before setJobs or
        // createJobs, and changes a caller makes to the returned list also change that baseline.
        trace_info_list_sent_to_advance = new ArrayList<TraceInfo>();
        if (core_to_ucState_map.get(core_name).equals(UC_STATE_INITIAL)) {
            if (core_to_beenToAdvanced_map.containsKey(core_name) && core_to_beenToAdvanced_map.get(core_name)) {
                for (int i = 0; i < core_to_bkptlist_map.get(core_name).size(); i++) {
                    TraceInfo trace_info = core_to_bkptlist_map.get(core_name).get(i);

                    trace_info_list_sent_to_advance.add(trace_info.clone());
                }
            }
            else { // beenToAdvanced is false
                Set<String> keySet = core_to_job2bkptsmap_map.get(core_name).keySet();
                Iterator<String> it = keySet.iterator();
                String key_job_name = null;

                while (it.hasNext()) {
                    key_job_name = it.next();

                    TraceInfo trace_info = core_to_job2bkptsmap_map.get(core_name).get(key_job_name).clone();

                    trace_info_list_sent_to_advance.add(trace_info);
                }
            }
        }
        else { // Use the copy stored away from the previous use case
            // Outside the Initial state the copy is read, so copy_of_structs must exist.
            if (copy_of_structs.beenToAdvanced) {
                for (int i = 0; i < copy_of_structs.bkptlist.size(); i++) {
                    TraceInfo trace_info = copy_of_structs.bkptlist.get(i);

                    trace_info_list_sent_to_advance.add(trace_info.clone());
                }
            }
            else { // beenToAdvanced is false
                Iterator it = copy_of_structs.job2bkptsmap.keySet().iterator();
                Object key_job_name = null;

                while (it.hasNext()) {
                    key_job_name = it.next();

                    TraceInfo trace_info = copy_of_structs.job2bkptsmap.get(key_job_name);

                    trace_info_list_sent_to_advance.add(trace_info.clone());
                }
            }
        }
        return trace_info_list_sent_to_advance;
    }
    
	
    /*
     * Create a new Trigger Breakpoint job from a known template/default
     * 
     * @param  null
     * @return A breakpoint job
     */	
	public IBreakpoint getNewBkptJob()
	{
        traceMsg("getNewBkptJob()", TraceLevel.FUNCTION_ENTRY.ordinal());
        // templateTriggerBkpt must already be set; applyTraceJobs or restore sets it from the
        // first trigger created, with its name cleared.
        return templateTriggerBkpt.getClone();
	}
	

    /*
     * Create a new Trace Receiver Breakpoint job from a known template/default
     * 
     * @param  null
     * @return A breakpoint job
     */	
	public IBreakpoint getNewReceiverJob()
	{
        traceMsg("getNewReceiverJob()", TraceLevel.FUNCTION_ENTRY.ordinal());
        // templateReceiverBkpt must already be set; it comes from the first receiver created by
        // applyTraceJobs or restoreReceiverInfo.
        return templateReceiverBkpt.getClone();        
	}

	
    /*
     * Sets the trigger breakpoint's name
     * 
     * @param  IBreakpoint bkpt
     * @param  String name  The new name
     */	
	public void setTriggerName(IBreakpoint bkpt, String name)
	{
	    traceMsg("setTriggerName()", TraceLevel.FUNCTION_ENTRY.ordinal());
	    
        // The name is written through findAndSetProperty, whose result is not checked, then pushed
        // back with setProperties.
        IBreakpointProperties bkpt_props = bkpt.getProperties();
        
        findAndSetProperty (bkpt_props, "Miscellaneous.Name", name, "");
        
        bkpt.setProperties(bkpt_props);
	}
	
	
    /*
     * Gets the trigger breakpoint's name
     * 
     * @param  IBreakpoint bkpt  the breakpoint
     * @return The trigger name
     */	
	public String getTriggerName(IBreakpoint bkpt)
	{
	    traceMsg("getTriggerName()", TraceLevel.FUNCTION_ENTRY.ordinal());
	    	    
	    // Returns "" when the breakpoint has no Miscellaneous.Name property.
	    return getPropertyValue (bkpt.getProperties(), "Miscellaneous.Name", "");
	}
	
	
    /*
     * Apply the specified trace job settings for the core
     * 
     * @param  core_name  The specified core
     * @param  trace_info_list List of smartjobs / breakpoint settings
     * @param  state "Running" or "Disabled"
     * @return Success/Failure boolean
     */		
    public boolean setJobs (String core_name, ArrayList<TraceInfo> trace_info_list, String state) 
    {
        traceMsg("setJobs()", TraceLevel.FUNCTION_ENTRY.ordinal());
        
        // Keeps the breakpoint objects returned from Advanced; only the TraceInfo wrappers are
        // cloned.
        return propertiesChangedThroughAdvanced (core_name, trace_info_list, state, false);        
    }

    
    /*
     * Create the specified trace jobs in the breakpoint manager
     * 
     * @param  core_name  The specified core
     * @param  trace_info_list List of smartjobs / breakpoint settings
     * @param  state "Running" or "Disabled"
     * @return Success/Failure boolean
     */		
    public boolean createJobs (String core_name, ArrayList<TraceInfo> trace_info_list, String state) 
    {
        traceMsg("createJobs()", TraceLevel.FUNCTION_ENTRY.ordinal());
                
        // Rebuilds every returned job as a new breakpoint from its serialization.
        return propertiesChangedThroughAdvanced (core_name, trace_info_list, state, true);        
    }
	
    
    /*
     * Initialize trigger and/or receiver jobs for the specified core/cpu from their job files.
     * 
     * @param  trace_type     canonical trace type name
     * @param  job_type       "Trigger" or "Receiver"
     * @param  cpu            Core/CPU
     * @param  job_file_names job file names
     * @param  enables        "true" if the matching job is active
     * @return Success/Failure boolean
     */	
    public boolean applyTraceJobs (String trace_type, String job_type, IDECPU cpu, String[] job_file_names, String[] enables)
    {
        // Creates breakpoints from job files for one core and stores them in the core's map or
        // list. The loop runs over enables, so job_file_names must be at least as long. An empty
        // trigger name returns true at once and skips later entries. The first breakpoint of each
        // type is cloned as a template for getNewBkptJob or getNewReceiverJob.
        traceMsg("applyTraceJobs(" + cpu.toString() + ")", TraceLevel.FUNCTION_ENTRY.ordinal());
        
        long last_time = System.currentTimeMillis();
        String core_name = cpu.toString();
        
        /*
         * Gets the Breakpoint Manager from the DSP task and stores it for the specified core. 
         */
        IBreakpointManager bpManager = ((CCStudioIDECPUAdapter) cpu.getIDECPUAdapter()).getDspTask().getBreakpointManager();           
        // The manager is stored before the cache check, so even a cached core gets its current
        // manager.
        core_to_bpmanager_map.put(core_name, bpManager);
        
        /*
         * Initialize various flags/structures.
         */
        if (!core_to_ucState_map.containsKey(core_name)) {
            core_to_ucState_map.put (core_name, UC_STATE_INITIAL);
        }
        if (!core_to_beenToAdvanced_map.containsKey(core_name)) {
            core_to_beenToAdvanced_map.put (core_name, false);
        }

        // A cached core keeps its existing jobs, and no job file is read.
        if (core_to_cached_map.containsKey(core_name)) {
            String msg = "<" + getNameForDisplay(core_name) + "> Using Cached information";
            traceMsg(msg, TraceLevel.DEFAULT.ordinal());
            return true;
        }

        String bkpt_file_contents = "";
        String msg = "";
        
        for (int nj = 0; nj < enables.length; nj++) {
            try {
                msg = "<" + getNameForDisplay(core_name) + ">  Time A:" + String.valueOf(System.currentTimeMillis() - last_time);
                traceMsg(msg, TraceLevel.DETAIL_3.ordinal());
                last_time = System.currentTimeMillis();

                /*
                 * Read the job file contents for the given job type.
                 */
                if (job_type.equals(JOB_TRIGGER_STR)) {
                    // findJobs stores a single empty name when the target has no triggers.
                    if (job_file_names[nj].equals("")) {
                        msg = "<" + getNameForDisplay(core_name) + ">  use case has no trigger files ";
                        traceMsg(msg, TraceLevel.DEFAULT.ordinal());
                        return true;
                    }
                    bkpt_file_contents = this.readFile(analysis_base_dir + "usecases" + File.separatorChar + "emu" + File.separatorChar + "triggers" + File.separatorChar + job_file_names[nj]);
                }
                else if (job_type.equals(JOB_RECEIVER_STR)) {
                    bkpt_file_contents = this.readFile(analysis_base_dir + "usecases" + File.separatorChar + "emu" + File.separatorChar + "receivers" + File.separatorChar + job_file_names[nj]);
                }
                else { // Unknown job_type
                    return false;
                }

                msg = "<" + getNameForDisplay(core_name) + ">  Time B:" + String.valueOf(System.currentTimeMillis() - last_time);
                traceMsg(msg, TraceLevel.DETAIL_3.ordinal());
                last_time = System.currentTimeMillis();
            }
            catch (IOException e) {
                this.addMsg(e.getMessage());
                return false;
            }
            catch (Exception e) {
                this.addMsg(e.getMessage());
                return false;
            }

            try {
                msg = "<" + getNameForDisplay(core_name) + ">  Create " + job_file_names[nj];
                traceMsg(msg, TraceLevel.DEFAULT.ordinal());
                
                // The breakpoint is built from the job file text and marked as a system breakpoint
                // before it is used.
                IBreakpoint bkpt = bpManager.createBreakpointFromString(bkpt_file_contents);
                hideBreakpointsInBPManager(bkpt);
                
                msg = "<" + getNameForDisplay(core_name) + ">  Time C:" + String.valueOf(System.currentTimeMillis() - last_time);
                traceMsg(msg, TraceLevel.DETAIL_3.ordinal());
                last_time = System.currentTimeMillis();

                /*
                 * Set up a template breakpoint from the first job of each type.  It is cloned when
                 * a new trigger or receiver job is created.
                 */
                if (job_type.equals(JOB_TRIGGER_STR)) {
                    // The trigger template has its name cleared, so clones start unnamed; the
                    // receiver template keeps its name.
                    if (templateTriggerBkpt == null) {
                        templateTriggerBkpt = bkpt.getClone();
                        IBreakpointProperties bkpt_props = templateTriggerBkpt.getProperties();
                        findAndSetProperty (bkpt_props, "Miscellaneous.Name", "", "");
                        templateTriggerBkpt.setProperties(bkpt_props);
                    }
                }
                else if (job_type.equals(JOB_RECEIVER_STR)) {
                    if (templateReceiverBkpt == null) {
                        templateReceiverBkpt = bkpt.getClone();
                    }
                }
                
                msg = "<" + getNameForDisplay(core_name) + ">  Time D:" + String.valueOf(System.currentTimeMillis() - last_time);
                traceMsg(msg, TraceLevel.DETAIL_3.ordinal());
                last_time = System.currentTimeMillis();

                /*
                 * Get the breakpoint properties so we can apply them back to the breakpoint.
                 */
                IBreakpointProperties bkpt_props = bkpt.getProperties();

                msg = "<" + getNameForDisplay(core_name) + ">  Time E:" + String.valueOf(System.currentTimeMillis() - last_time);
                traceMsg(msg, TraceLevel.DETAIL_3.ordinal());
                last_time = System.currentTimeMillis();

                // A breakpoint that comes back already added and enabled stops the whole call with
                // false.
                if (bkpt.isAdded() && bkpt.isEnabled()) {
                    return false;
                }
                
                msg = "<" + getNameForDisplay(core_name) + ">  Time F:" + String.valueOf(System.currentTimeMillis() - last_time);
                traceMsg(msg, TraceLevel.DETAIL_3.ordinal());
                last_time = System.currentTimeMillis();

                bkpt.setProperties(bkpt_props);

                msg = "<" + getNameForDisplay(core_name) + ">  Time G:" + String.valueOf(System.currentTimeMillis() - last_time);
                traceMsg(msg, TraceLevel.DETAIL_3.ordinal());
                last_time = System.currentTimeMillis();

                /*
                 * Create our own internal structure holding the job file name, the name and the IBreakpoint,
                 * and add it to our core's storage area.
                 */
                String name = getPropertyValue (bkpt.getProperties(), "Miscellaneous.Name", "");
                // The type follows the breakpoint's content, and the job is active only when its
                // enable text is exactly "true".
                TraceInfo trace_info = new TraceInfo (job_file_names[nj], name, bkpt, isReceiverBkpt(bkpt) ? TraceInfo.Type.Receiver : TraceInfo.Type.Trace, enables[nj].equals("true")); 
                                
                // This state check runs after the breakpoint is created, so on failure that
                // breakpoint is not stored.
                if (!core_to_ucState_map.get(core_name).equals(UC_STATE_INITIAL)) {
                    msg = "<" + getNameForDisplay(core_name) + ">  Use Case expected to be in Initial state";
                    traceMsg(msg, TraceLevel.DEFAULT.ordinal());
                    return false;
                }

                // In list mode the job is appended; in map mode it is keyed by file name, so the
                // same name twice keeps only the later job.
                if (core_to_beenToAdvanced_map.containsKey(core_name) && core_to_beenToAdvanced_map.get(core_name)) {
                    if (core_to_bkptlist_map.containsKey(core_name)) {
                        core_to_bkptlist_map.get(core_name).add(trace_info);
                    }
                    else {
                        ArrayList<TraceInfo> trace_info_list = new ArrayList<TraceInfo>();
                        trace_info_list.add(trace_info);
                        core_to_bkptlist_map.put(core_name, trace_info_list);
                    }
                }
                else { // beenToAdvanced is false
                    if (core_to_job2bkptsmap_map.containsKey(core_name)) {
                        core_to_job2bkptsmap_map.get(core_name).put(job_file_names[nj], trace_info);
                    }
                    else {
                        HashMap<String, TraceInfo> job_to_bkptobject_map = new HashMap<String, TraceInfo>();
                        job_to_bkptobject_map.put(job_file_names[nj], trace_info);
                        core_to_job2bkptsmap_map.put (core_name, job_to_bkptobject_map);
                    }
                }
            }
            catch (IBreakpointManager.BreakpointException e) {
                this.addMsg(e.getMessage());
                return false;
            } catch (Exception e) {
                this.addMsg(e.getMessage());
                return false;
            }
            
            msg = "<" + getNameForDisplay(core_name) + "> Time H:" + String.valueOf(System.currentTimeMillis() - last_time);
            traceMsg(msg, TraceLevel.DEFAULT.ordinal());
            last_time = System.currentTimeMillis();
        }        
        
        return true;
    }

    
    /**
     * Add a breakpoint and ensure it is enabled.
     * @param cpu  CPU identifier
     * @param bpManager breakpoint manager
     * @param bkpt breakpoint object
     *
     * @exception BreakpointException
     */
    private void addAndEnableBreakpoint (IDECPU cpu, IBreakpointManager bpManager, IBreakpoint bkpt) throws IBreakpointManager.BreakpointExpectedException, IBreakpointManager.BreakpointException {
        // Adds the breakpoint, evaluates the expression "0" on the CPU (its output arrays and
        // status are not read), then enables it. Manager errors propagate to the caller.
        this.traceMsg("addAndEnableBreakpoint()", TraceLevel.FUNCTION_ENTRY.ordinal());
        bpManager.add(bkpt);
        cpu.evaluate("0", new long[2], new StringBuffer());
        bpManager.enable(bkpt);
    }
    
    
    /**
     * enable trace breakpoints for this core (so that they are actually used)
     * 
     * @param cpu the CPU to enable trace with
     *
     * @return success/failure
     */
    public boolean enableTrace (IDECPU cpu)
    {
        // Adds and enables the core's active jobs: receivers first, then triggers. Inactive jobs
        // are skipped. An exception stops the progress monitor and returns false, leaving jobs
        // added so far on the target. Success marks the core Running.
        this.traceMsg("enableTrace()", TraceLevel.FUNCTION_ENTRY.ordinal());
        
        String core_name = cpu.toString();
        TraceViewerActivity.preStartTraceProgressMonitor();
        
        /*
         * Add the receiver breakpoints first, then the trigger breakpoints.
         */
        try {
            /*
             * Loop twice over the same code, once for each breakpoint type (receiver or trigger)
             */
            IBreakpointManager bpManager = core_to_bpmanager_map.get(core_name);

            for (int t = 0; t < 2; t++) {
                if (core_to_beenToAdvanced_map.containsKey(core_name) && core_to_beenToAdvanced_map.get(core_name)) {
                    for (int i = 0; i < core_to_bkptlist_map.get(core_name).size(); i++) {
                        TraceInfo trace_info = core_to_bkptlist_map.get(core_name).get(i);

                        if (!trace_info.isActive()) {
                            continue;
                        }

                        IBreakpoint bkpt = trace_info.getIBreakpoint();

                        // Two-pass filter: !(isReceiver ^ (t == 0)) holds when isReceiver equals
                        // (t == 0), so pass 0 takes receivers and pass 1 triggers. For example, a
                        // trigger on pass 1: false ^ false is false, negated true.
                        if (!(isReceiverBkpt(bkpt) ^ (t == 0))) {
                            String msg = "<" + getNameForDisplay(core_name) + ">  Add and Enable " + trace_info.getName();
                            this.traceMsg(msg, TraceLevel.DEFAULT.ordinal());

                            addAndEnableBreakpoint (cpu, bpManager, bkpt);
                        }
                    }
                }
                else { // beenToAdvanced is false
                    HashMap<String, TraceInfo> job_to_bkptobject_map = core_to_job2bkptsmap_map.get(core_name);
                    Set<String> keySet = job_to_bkptobject_map.keySet();
                    Iterator<String> it = keySet.iterator();
                    Object key_job_name;

                    while (it.hasNext()) {
                        key_job_name = it.next();

                        TraceInfo trace_info = job_to_bkptobject_map.get(key_job_name.toString());

                        if (!trace_info.isActive()) {
                            continue;
                        }

                        IBreakpoint bkpt = trace_info.getIBreakpoint();

                        if (!(isReceiverBkpt(bkpt) ^ (t == 0))) {
                            String msg = "<" + getNameForDisplay(core_name) + ">  Add and Enable " + trace_info.getName();
                            this.traceMsg(msg, TraceLevel.DEFAULT.ordinal());

                            addAndEnableBreakpoint (cpu, bpManager, bkpt);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            TraceViewerActivity.stopTraceProgressMonitor();
            this.addMsg(e.getMessage());
            return false;
        }

        core_to_ucState_map.put (core_name, UC_STATE_RUNNING);
        return true;
    }
    
    
    /**
     * This is a public call to Enable or Disable jobs at an arbitrary time.
     * @param  cpu CPU identifier using to debug this job.
     * @param  enable Whether to enable job(s) or not.
     * @return True or False, whether it succeeded or not.
     */	
    public boolean jobsEnable (IDECPU cpu, boolean enable)
    {
        // Enables or disables the core's active jobs and sets its state to Running or Disabled.
        // Enabling goes receivers first and adds jobs not yet on the target; disabling goes
        // triggers first and touches only enabled breakpoints. The first exception stops the
        // monitor and returns false with the state unchanged.
        this.traceMsg("jobsEnable()", TraceLevel.FUNCTION_ENTRY.ordinal());
        
        String core_name = cpu.toString();
        
        IBreakpointManager bpManager = core_to_bpmanager_map.get(core_name);
        TraceViewerActivity.preStartTraceProgressMonitor();
        
        /*
         * When enabling, receiver breakpoints go first, then trigger breakpoints;
         * when disabling, trigger breakpoints go first, then receiver breakpoints.
         * Loop twice over the same code, once for each breakpoint type.
         */
        for (int t = 0; t < 2; t++) {
            if (core_to_beenToAdvanced_map.containsKey(core_name) && core_to_beenToAdvanced_map.get(core_name)) {
                for (int i = 0; i < core_to_bkptlist_map.get(core_name).size(); i++) {
                    try {
                        TraceInfo trace_info = core_to_bkptlist_map.get(core_name).get(i);

                        if (!trace_info.isActive()) {
                            continue;
                        }

                        IBreakpoint bkpt = trace_info.getIBreakpoint();

                        if (enable) {
                            if (!(isReceiverBkpt(bkpt) ^ (t == 0))) {
                                if (bkpt.isAdded()) {
                                    String msg = "<" + getNameForDisplay(core_name) + ">  Enable " + trace_info.getName();
                                    this.traceMsg(msg, TraceLevel.DEFAULT.ordinal());
                                    bpManager.enable(bkpt);
                                }
                                else {
                                    String msg = "<" + getNameForDisplay(core_name) + ">  Add and Enable " + trace_info.getName();
                                    this.traceMsg(msg, TraceLevel.DEFAULT.ordinal());
                                    addAndEnableBreakpoint (cpu, bpManager, bkpt);
                                }
                            }
                        }
                        else {
                            // Without the negation the filter flips: pass 0 takes triggers and
                            // pass 1 receivers.
                            if (isReceiverBkpt(bkpt) ^ (t == 0)) {
                                if (bkpt.isEnabled()) {
                                    String msg = "<" + getNameForDisplay(core_name) + ">  Disable " + trace_info.getName();
                                    this.traceMsg(msg, TraceLevel.DEFAULT.ordinal());
                                    bpManager.disable(bkpt);
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        TraceViewerActivity.stopTraceProgressMonitor();
                        this.addMsg(e.getMessage());
                        return false;
                    }
                }
            }
            else { // beenToAdvanced is false
                Set<String> keySet = core_to_job2bkptsmap_map.get(core_name).keySet();
                Iterator<String> it = keySet.iterator();
                Object key_job_name;

                while (it.hasNext()) {
                    key_job_name = it.next();

                    try {
                        TraceInfo trace_info = core_to_job2bkptsmap_map.get(core_name).get(key_job_name);

                        if (!trace_info.isActive()) {
                            continue;
                        }

                        IBreakpoint bkpt = trace_info.getIBreakpoint();

                        if (enable) {
                            if (!(isReceiverBkpt(bkpt) ^ (t == 0))) {
                                if (bkpt.isAdded()) {
                                    String msg = "<" + getNameForDisplay(core_name) + ">  Enable " + trace_info.getName();
                                    this.traceMsg(msg, TraceLevel.DEFAULT.ordinal());
                                    bpManager.enable(bkpt);
                                }
                                else {
                                    String msg = "<" + getNameForDisplay(core_name) + ">  Add and Enable " + trace_info.getName();
                                    this.traceMsg(msg, TraceLevel.DEFAULT.ordinal());
                                    addAndEnableBreakpoint (cpu, bpManager, bkpt);
                                }
                            }
                        }
                        else {
                            if (isReceiverBkpt(bkpt) ^ (t == 0)) {
                                if (bkpt.isEnabled()) {
                                    String msg = "<" + getNameForDisplay(core_name) + ">  Disable " + trace_info.getName();
                                    this.traceMsg(msg, TraceLevel.DEFAULT.ordinal());
                                    bpManager.disable(bkpt);
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        TraceViewerActivity.stopTraceProgressMonitor();
                        this.addMsg(e.getMessage());
                        return false;
                    }
                }
            }
        }

        if (enable) {
            core_to_ucState_map.put (core_name, UC_STATE_RUNNING);
        }
        else {
            core_to_ucState_map.put (core_name, UC_STATE_DISABLED);
        }
        return true;
    }

    /**
     * Disables and removes the core's active jobs, triggers first, then forgets the core's
     * bookkeeping. The cleanup also runs when an exception ends the loop, and the method then
     * returns false.
     */
    public boolean remove(String core_name) {
        traceMsg("remove()", TraceLevel.FUNCTION_ENTRY.ordinal()) ;

        IBreakpointManager bpManager = core_to_bpmanager_map.get(core_name);

        // t == 0 ==> Trigger breakpoints are removed
        // t == 1 ==> Receiver breakpoints are removed
        for (int t = 0; t < 2; t++) {
            if (core_to_beenToAdvanced_map.containsKey(core_name) && core_to_beenToAdvanced_map.get(core_name)) {
                for (int i = 0; i < core_to_bkptlist_map.get(core_name).size(); i++) {
                    try {
                        TraceInfo trace_info = core_to_bkptlist_map.get(core_name).get(i) ;

                        if (trace_info.isActive()) {
                            IBreakpoint bkpt = trace_info.getIBreakpoint() ;
                            if (isReceiverBkpt(bkpt) ^ (t == 0)) {
                                if (bkpt.isEnabled()) {
                                    String msg = "<" + getNameForDisplay(core_name) + ">  Disable " + trace_info.getName() ;
                                    traceMsg(msg, TraceLevel.DEFAULT.ordinal()) ;
                                    bpManager.disable(bkpt);
                                }
                                if (bkpt.isAdded()) {
                                    String msg = "<" + getNameForDisplay(core_name) + ">  Remove " + trace_info.getName() ;
                                    traceMsg(msg, TraceLevel.DEFAULT.ordinal()) ;
                                    bpManager.remove(bkpt);
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        cleanupStructsForCore(core_name) ;
                        return false ;
                    }
                }
            }
            else { // Has not beenToAdvanced
                Iterator it = core_to_job2bkptsmap_map.get(core_name).keySet().iterator();

                while (it.hasNext()) {
                    Object key_job_name = it.next(); // Job Name
                    try {
                        TraceInfo trace_info = core_to_job2bkptsmap_map.get(core_name).get(key_job_name) ;
                        if (!trace_info.isActive()) {
                            continue;
                        }
                        IBreakpoint bkpt = trace_info.getIBreakpoint() ;
                        if (isReceiverBkpt(bkpt) ^ (t == 0)) {
                            if (bkpt.isEnabled()) {
                                String msg = "<" + getNameForDisplay(core_name) + ">  Disable " + trace_info.getName() ;
                                traceMsg(msg, TraceLevel.DEFAULT.ordinal()) ;
                                bpManager.disable(bkpt);
                            }
                            if (bkpt.isAdded()) {
                                String msg = "<" + getNameForDisplay(core_name) + ">  Remove " + trace_info.getName() ;
                                traceMsg(msg, TraceLevel.DEFAULT.ordinal()) ;
                                bpManager.remove(bkpt);
                            }
                        }
                    }
                    catch (Exception e) {
                        cleanupStructsForCore(core_name) ;
                        return false ;
                    }
                }
            }
        }

        cleanupStructsForCore(core_name) ;
        return true ;
    }

    /**
     * Only the internal data structures w.r.t. breakpoints are
     * cleared; nothing is changed in the debugger.
     */
    public void cleanupOnCancel() {
        // Forgets all per-core bookkeeping without touching the target. Job file arrays, templates
        // and copy_of_structs remain.
        traceMsg("cleanupOnCancel()", TraceLevel.FUNCTION_ENTRY.ordinal()) ;

        core_to_bpmanager_map.clear() ;
        core_to_beenToAdvanced_map.clear() ;
        core_to_bkptlist_map.clear() ;
        core_to_job2bkptsmap_map.clear() ;
        core_to_ucState_map.clear() ;
        core_to_cached_map.clear() ;
    }


    /**
     * @return Name of the gel function that failed. "" if everything is successful
     */
    public String runGelFunctions(IDECPU cpu) {
        // Runs the gel functions chosen by parseGelTag for the core's receiver and pins. Each
        // function is tried on the IDE's CPUs in order until one evaluates with status 0. The
        // first function that no CPU accepts is returned, and functions run before it are not
        // undone. A failed device check returns "" after logging.
        traceMsg("runGelFunctions()", TraceLevel.FUNCTION_ENTRY.ordinal()) ;

        if (!run_gel_functions) {
            traceMsg("No need to run any gel functions", TraceLevel.DEFAULT.ordinal()) ;
            return "";
        }

        // Device-limited gel functions are checked again against the connected device before
        // running.
        if (!run_gel_for_deviceId.equals("any")) {
            try {
                boolean match = false;
                if (canDetermineDeviceMatch()) {
                    // Long.decode parses the hex or decimal text; the cast to int keeps the low 32
                    // bits.
                    match = isDeviceMatch( (int)(Long.decode(run_gel_for_deviceId)).longValue(),
                                   (int)(Long.decode(run_gel_for_deviceIdMask)).longValue()) ;
                }

                if (!match) {
                    traceMsg("Gel functions to be run are NOT for this device", TraceLevel.DEFAULT.ordinal()) ;
                    return "";
                }
                traceMsg("Gel functions to be run are for this device", TraceLevel.DEFAULT.ordinal()) ;
            }
            catch(Exception e) {
                addMsg(e.getMessage()) ;
                return "";
            }
        }

        // Pins are read from the per-core structures; getReceiverPins returns "" when no active
        // receiver exists.
        String pins = getReceiverPins(cpu.toString()) ;

        Iterator it = receiver_to_pin2gelfuncsmap_map.keySet().iterator();
        while (it.hasNext()) {
            Object receiver = it.next();
            // The "always" entries apply whatever the receiver; other entries apply when their key
            // equals the core's active receiver type.
            if (receiver.equals("always") ||
                getReceiverType(cpu.toString()).equals(receiver)) {
                // Scripts need to be run for this receiver_type
                HashMap<String, String> pin2gelfuncs_map = receiver_to_pin2gelfuncsmap_map.get(receiver) ;
                String gel_funcs = "";
                // The "X pin" functions come first, then the pin-specific ones. With {"X
                // pin":"a,b","8":"c"}, pins "8" give "a,b,c", and pins "16" give "a,b,", whose
                // trailing empty field split drops.
                if (pin2gelfuncs_map.containsKey("X pin")) {
                    gel_funcs = gel_funcs + pin2gelfuncs_map.get("X pin") + "," ;
                }
                if (pin2gelfuncs_map.containsKey(pins)) {
                    gel_funcs = gel_funcs + pin2gelfuncs_map.get(pins) ;
                }
                for (int i = 0; i < gel_funcs.split(",").length; i++) {
                    String function = gel_funcs.split(",")[i];
                    if (!function.equals("")) {
                        IDECPU cpus[] = IDEAdapterManager.getCurrentIDE().getCPUList();
                        int c;
                        for (c = 0; c < cpus.length; c++) {
                            // Run the gel script function
                            int status = cpus[c].evaluate(function, new long[100], new StringBuffer());
                            if (status == 0) {
                                String msg = "Successfully ran gel script function " + function + " on CPU " + cpus[c].toString() ;
                                traceMsg(msg, TraceLevel.DEFAULT.ordinal()) ;
                                break;
                            }
                        }
                        if (c == cpus.length) {
                            traceMsg("Could not find gel function " + function, TraceLevel.DEFAULT.ordinal()) ;
                            return function;
                        }
                    }
                }
            }
        }
        return "";
    }

    // Makes a copy of the existing jobs for the given core.
    public void createCopyOfJobs(String core_name) {
        // Snapshots the core's jobs into copy_of_structs, replacing any earlier snapshot. This
        // must run before the core leaves the Initial state and is edited, because the non-Initial
        // branches read the copy.
        traceMsg("createCopyOfJobs()", TraceLevel.FUNCTION_ENTRY.ordinal()) ;

        copy_of_structs = new CopyOfStructs();

        copy_of_structs.beenToAdvanced = core_to_beenToAdvanced_map.containsKey(core_name) && core_to_beenToAdvanced_map.get(core_name) ;
        if (copy_of_structs.beenToAdvanced) { // Advanced Mode
            copy_of_structs.bkptlist = cloneBkptlist(core_name) ;
        }
        else { // Normal Mode
            copy_of_structs.job2bkptsmap = cloneJob2Bkptsmap(core_name) ;
        }
    }

    // Returns a bool to say if the commit was successful or not
    public boolean commitJobsOnApply(IDECPU cpu) {
        // Clones each entry of the copy and hands the list to propertiesCommitedOnApply, which
        // replaces the breakpoints on the target. copy_of_structs must exist.
        traceMsg("commitJobsOnApply()", TraceLevel.FUNCTION_ENTRY.ordinal()) ;

        ArrayList<TraceInfo> trace_info_list = new ArrayList<TraceInfo>();
        if (copy_of_structs.beenToAdvanced) {
            for (int i = 0; i < copy_of_structs.bkptlist.size(); i++) {
               TraceInfo trace_info = copy_of_structs.bkptlist.get(i);
               trace_info_list.add(trace_info.clone());
            }
        }
        else { // Normal Mode
            Iterator it = copy_of_structs.job2bkptsmap.keySet().iterator();
            while (it.hasNext()) {
                Object key_job_name = it.next();

                TraceInfo trace_info = copy_of_structs.job2bkptsmap.get(key_job_name) ;
                trace_info_list.add(trace_info.clone());
            }
        }

        return propertiesCommitedOnApply(cpu, trace_info_list) ;
    }

    //Copy of Bkptlist, (There are breakpoints associated with these, so extra care needed here!)
    private ArrayList<TraceInfo> cloneBkptlist(String core_name) {
        // Copies the core's list with cloneWithBreakpoint, in list order.
        traceMsg("cloneBkptlist()", TraceLevel.FUNCTION_ENTRY.ordinal()) ;

        ArrayList<TraceInfo> new_list = new ArrayList<TraceInfo>();
        for (int i = 0; i < core_to_bkptlist_map.get(core_name).size(); i++) {
            TraceInfo trace_info = core_to_bkptlist_map.get(core_name).get(i).cloneWithBreakpoint();
            new_list.add(trace_info);
        }
        return new_list;
    }

    //Copy of Job2Bkptsmap, nothing fancy here
    private HashMap<String, TraceInfo> cloneJob2Bkptsmap(String core_name) {
        // Copies the core's map with cloneWithBreakpoint, keeping the job file names as keys.
        traceMsg("cloneJob2Bkptsmap()", TraceLevel.FUNCTION_ENTRY.ordinal()) ;
        HashMap<String, TraceInfo> new_map = new HashMap<String, TraceInfo>();
        Iterator it = core_to_job2bkptsmap_map.get(core_name).keySet().iterator();
        while (it.hasNext()) {
            Object key_job_name = it.next();

            TraceInfo trace_info = core_to_job2bkptsmap_map.get(core_name).get(key_job_name).cloneWithBreakpoint();
            new_map.put(key_job_name.toString(), trace_info);
        }
        return new_map;
    }

    /**
     * Applies the copied jobs to the target. The core's current active jobs are disabled and
     * removed, triggers first. New breakpoints are built from the copies' serializations,
     * receivers first, and active ones are added and enabled unless the core is Disabled. In map
     * mode the map entries are replaced by file name; in list mode the core's list is replaced.
     * Any exception stops the monitor and returns false, part-way through.
     */
    private boolean propertiesCommitedOnApply(IDECPU cpu, ArrayList<TraceInfo> trace_info_list) {
        traceMsg("propertiesCommitedOnApply()", TraceLevel.FUNCTION_ENTRY.ordinal()) ;

        String core_name = cpu.toString() ;

        TraceViewerActivity.preStartTraceProgressMonitor();

        IBreakpointManager bpManager = core_to_bpmanager_map.get(core_name) ;

        //Remove the old breakpoints
        // t == 0 ==> Trigger breakpoints are removed
        // t == 1 ==> Receiver breakpoints are removed
        if (core_to_beenToAdvanced_map.containsKey(core_name) && core_to_beenToAdvanced_map.get(core_name)) { //has been to advanced
            for (int t = 0; t < 2; t++) {
                for (int i = 0; i < core_to_bkptlist_map.get(core_name).size(); i++) {
                    TraceInfo trace_info = core_to_bkptlist_map.get(core_name).get(i);
                    if (trace_info.isActive()) {
                        IBreakpoint bkpt = trace_info.getIBreakpoint();
                        try {
                            if (isReceiverBkpt(bkpt) ^ (t == 0)) {
                                if (bkpt.isEnabled()) {
                                    String msg = "<" + getNameForDisplay(core_name) + ">  Disable " + trace_info.getName() ;
                                    traceMsg(msg, TraceLevel.DEFAULT.ordinal()) ;
                                    bpManager.disable(bkpt);
                                }
                                if (bkpt.isAdded()) {
                                    String msg = "<" + getNameForDisplay(core_name) + ">  Remove " + trace_info.getName() ;
                                    traceMsg(msg, TraceLevel.DEFAULT.ordinal()) ;
                                    bpManager.remove(bkpt);
                                }
                            }
                        } catch (IBreakpointManager.BreakpointExpectedException e) {
                            TraceViewerActivity.stopTraceProgressMonitor();
                            addMsg(e.getMessage());
                            return false;
                        } catch (IBreakpointManager.BreakpointException e) {
                            TraceViewerActivity.stopTraceProgressMonitor();
                            addMsg(e.getMessage());
                            return false;
                        } catch (Exception e) {
                            TraceViewerActivity.stopTraceProgressMonitor();
                            addMsg(e.getMessage());
                            return false;
                        }
                    }
                }
            }
        }
        else { // Has not beenToAdvanced
            for (int t = 0; t < 2; t++) {
                Iterator it = core_to_job2bkptsmap_map.get(core_name).keySet().iterator();
                while (it.hasNext()) {
                    Object key_job_name = it.next(); // Job Name
                    TraceInfo trace_info = core_to_job2bkptsmap_map.get(core_name).get(key_job_name) ;
                    if (!trace_info.isActive()) {
                        continue;
                    }
                    IBreakpoint bkpt = trace_info.getIBreakpoint();

                    try {
                        if (isReceiverBkpt(bkpt) ^ (t == 0)) {
                            if (bkpt.isEnabled()) {
                                String msg = "<" + getNameForDisplay(core_name) + ">  Disable " + trace_info.getName() ;
                                traceMsg(msg, TraceLevel.DEFAULT.ordinal()) ;
                                bpManager.disable(bkpt);
                            }
                            if (bkpt.isAdded()) {
                                String msg = "<" + getNameForDisplay(core_name) + ">  Remove " + trace_info.getName() ;
                                traceMsg(msg, TraceLevel.DEFAULT.ordinal()) ;
                                bpManager.remove(bkpt);
                            }
                        }
                    } catch (IBreakpointManager.BreakpointExpectedException e) {
                        TraceViewerActivity.stopTraceProgressMonitor();
                        addMsg(e.getMessage());
                        return false;
                    } catch (IBreakpointManager.BreakpointException e) {
                        TraceViewerActivity.stopTraceProgressMonitor();
                        addMsg(e.getMessage());
                        return false;
                    } catch (Exception e) {
                        TraceViewerActivity.stopTraceProgressMonitor();
                        addMsg(e.getMessage());
                        return false;
                    }
                }
            }
        }

        //To signify that the user has visited advanced mode
        if (copy_of_structs.beenToAdvanced) {
            core_to_beenToAdvanced_map.put(core_name, true);
        }

        //Now create the new breakpoints
        ArrayList<TraceInfo> advanced_bkpt_list = new ArrayList<TraceInfo>();
        // t == 0 ==> Receiver breakpoints are created
        // t == 1 ==> Trigger breakpoints are created
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < trace_info_list.size(); i++) {
                IBreakpoint bkpt = null ;

                // Same two-pass filter as enableTrace: receivers are created on pass 0 and
                // triggers on pass 1.
                if (!(isReceiverBkpt(trace_info_list.get(i).getIBreakpoint()) ^ (t == 0))) {
                    try {
                        String msg = "<" + getNameForDisplay(core_name) + ">  Create " + trace_info_list.get(i).getName() ;
                        traceMsg(msg, TraceLevel.DEFAULT.ordinal()) ;
                        bkpt = bpManager.createBreakpointFromString(trace_info_list.get(i).getIBreakpoint().getSerializationData());
                        hideBreakpointsInBPManager(bkpt);
                    } catch (IBreakpointManager.BreakpointException e) {
                        TraceViewerActivity.stopTraceProgressMonitor();
                        addMsg(e.getMessage());
                        return false;
                    }

                    //Update the trace_info_list
                    TraceInfo trace_info = trace_info_list.get(i).cloneWithBreakpoint(bkpt);
                    advanced_bkpt_list.add(trace_info);

                    //Set the properties before the breakpoint is added to the bkpt manager
                    IBreakpointProperties bkpt_props = bkpt.getProperties();
                    bkpt.setProperties(bkpt_props);

                    //ADD AND ENABLE BREAKPOINT!
                    try {
                        String msg ;
                        if (trace_info.isActive()) {
                            if (!core_to_ucState_map.get(core_name).equals(UC_STATE_DISABLED)) {
                                msg = "<" + getNameForDisplay(core_name) + ">  Add and Enable " + trace_info.getName() ;
                                traceMsg(msg, TraceLevel.DEFAULT.ordinal()) ;

                                //get breakpoint properties...
                                bkpt_props = bkpt.getProperties();
                                // Location paths edited earlier are read from the new breakpoint
                                // and set again through findAndSetProperty, which routes locations
                                // through the cpus[0] adapter; the list is then cleared.
                                ArrayList<String> location_property_list = trace_info.getLocationPropertyList() ;
                                for(int l=0; l<location_property_list.size(); l++)
                                {
                                    String value = getPropertyValue(bkpt_props, location_property_list.get(l),"");
                                    //set this value into the new bkpt
                                    findAndSetProperty(bkpt_props, location_property_list.get(l), value,"");
                                }
                                //clear location_propery_list
                                trace_info.clearLocationPropertyList();
                                //IMPORTANT TO call setProperties again!
                                bkpt.setProperties(bkpt_props);
                                addAndEnableBreakpoint(cpu, bpManager, bkpt);
                            }
                            else {
                                msg = "<" + getNameForDisplay(core_name) + ">  UC in disabled state, not adding and enabling  " + trace_info.getName() + " for now" ;
                                traceMsg(msg, TraceLevel.DEFAULT.ordinal()) ;
                            }
                        }
                    } catch (IBreakpointManager.BreakpointExpectedException e) {
                        //Do not process any more breakpoints after an error
                        TraceViewerActivity.stopTraceProgressMonitor();
                        addMsg(e.getMessage());
                        return false;
                    } catch (IBreakpointManager.BreakpointException e) {
                        //Do not process any more breakpoints after an error
                        TraceViewerActivity.stopTraceProgressMonitor();
                        addMsg(e.getMessage());
                        return false;
                    } catch (Exception e) {
                        //Do not process any more breakpoints after an error
                        TraceViewerActivity.stopTraceProgressMonitor();
                        addMsg(e.getMessage());
                        return false;
                    }

                    // Map mode only: the new TraceInfo replaces the old entry under the same job
                    // file name.
                    if (!core_to_beenToAdvanced_map.containsKey(core_name) || !core_to_beenToAdvanced_map.get(core_name)) {
                        //job2bkptsmap is only updated in normal mode
                        String jobfilename = trace_info.getJobFileName();
                        core_to_job2bkptsmap_map.get(core_name).put(jobfilename, trace_info);
                    }
                }
            }
        }

        if (core_to_beenToAdvanced_map.containsKey(core_name) && core_to_beenToAdvanced_map.get(core_name)) { //If this use case was re-saved in advanced mode
            core_to_bkptlist_map.put(core_name, advanced_bkpt_list);
        }

        return true;
    }

    public String getSaveDir() {
        // Directory from the last save, initialize or restore.
        return save_restore_data.save_dir;
    }

    // Returns false if a receiver or trigger job could not be written
    public boolean save(String dir) {
        // Saves the use case into dir. A fresh TUCHSaveRestore is filled with the current
        // settings, old Job* files are deleted, receivers are written, and in list mode active
        // triggers are written too. In map mode no trigger file is written; restore rebuilds
        // triggers from the trigger job file names instead.
        traceMsg("save()", TraceLevel.FUNCTION_ENTRY.ordinal()) ;
        saved = true;

        save_restore_data = new TUCHSaveRestore() ;

        save_restore_data.uc_type = uc_type ;
        save_restore_data.uc_name = uc_name;
        save_restore_data.jobsInfos = jobsInfos ;
        save_restore_data.coreName = coreName ;

        save_restore_data.setCoreTraceForDeviceId(core_trace_for_deviceId) ;
        save_restore_data.setCoreTraceForDeviceIdMask(core_trace_for_deviceIdMask) ;

        save_restore_data.setRunGelFunctionsFlag(run_gel_functions) ;
        save_restore_data.setRunGelForDeviceId(run_gel_for_deviceId) ;
        save_restore_data.setRunGelForDeviceIdMask(run_gel_for_deviceIdMask) ;
        save_restore_data.setReceiverToPin2GelfuncsMap(receiver_to_pin2gelfuncsmap_map) ;

        save_restore_data.beenToAdvanced = core_to_beenToAdvanced_map.containsKey(coreName) && core_to_beenToAdvanced_map.get(coreName) ;
        save_restore_data.setReceiverJobFiles(core_to_receiverJobFiles_map.get(coreName)) ;
        save_restore_data.setTriggerJobFiles(core_to_triggerJobFiles_map.get(coreName)) ;
        save_restore_data.setReceiverJobActives(core_to_receiverJobActives_map.get(coreName)) ;
        save_restore_data.setTriggerJobActives(core_to_triggerJobActives_map.get(coreName)) ;
        save_restore_data.save_dir = dir ;

        save_restore_data.setUCMappingFile(ucmapping_file_location) ;

        // Delete all the previous Job files in the save_restore_data.save_dir
        String saved_files[] = (new File(save_restore_data.save_dir)).list();
        if (saved_files != null) {
            System.gc();
            for (int i = 0; i < saved_files.length; i++) {
                // Any file whose name starts with "Job" is deleted, not only files this helper
                // wrote.
                if (saved_files[i].startsWith("Job")) {
                    File f = new File(save_restore_data.save_dir + File.separatorChar + saved_files[i]);
                    f.delete();
                }
            }
        }

        // A receiver write failure stops the save before triggers and factory info.
        if (!saveReceiverInfo(save_restore_data)) return false;
        if (save_restore_data.beenToAdvanced) {
            for (int i = 0; i < core_to_bkptlist_map.get(coreName).size(); i++) { // Save only triggers...
                TraceInfo trace_info = core_to_bkptlist_map.get(coreName).get(i);
                if (trace_info.isActive()) {
                    IBreakpoint bkpt = trace_info.getIBreakpoint();
                    if (!isReceiverBkpt(bkpt)) { //Save only trigger info
                        // The number is the position in the whole list, receivers included, so a
                        // list [R, T, T] gives Job_1_Trigger.xml and Job_2_Trigger.xml. restore
                        // reads every Job*Trigger.xml, whatever the number.
                        String filename = dir + File.separatorChar + "Job_" + String.valueOf(i) + "_Trigger.xml";
                        try {
                            if (!writeToFile(filename, bkpt.getSerializationData())) return false;
                        } catch (IBreakpointManager.BreakpointException e) {
                            addMsg(e.getMessage());
                            return false;
                        }
                    }
                }
            }
        }

        // Factory checksums and strings go into save_restore_data for testForFactoryChange.
        saveFactoryInfo(dir, uc_name, ucmapping_file_location, core_to_receiverJobFiles_map.get(coreName), core_to_triggerJobFiles_map.get(coreName)) ;
        return true;
    }

	
	
	//restore receiver configuration related functions
	private String restoreReceiverInfo(IDECPU[] cpus, TUCHSaveRestore save_restore_data) {
		// Rebuilds receivers for each cpu from the saved Job_<n>_Receiver.xml files. A receiver is
		// active when its type equals the saved receiver type. Receivers go to the core's map or
		// list according to the saved mode. The saved receiver type is returned, or "" when a
		// breakpoint cannot be created.
		traceMsg("restoreReceiverInfo()", TraceLevel.FUNCTION_ENTRY.ordinal());
		String[] receiver_jobs		= save_restore_data.getReceiverJobFiles();
		// Allocated once for all cores, so every core's map entry holds this same array, and the
		// last core's flags win.
		String[] receiver_enables = new String[receiver_jobs.length];
		this.core_to_receiverJobActives_map.clear();
		this.core_to_receiverJobFiles_map.clear();
		
		String[] saved_files = new File(save_restore_data.save_dir).list();
		IBreakpoint bkpt = null;
		String filename, serailization_data;
		IBreakpointManager bpManager;
		
		//for each core
		for (int c=0; c < cpus.length; c++) {
			String core_name = cpus[c].toString();
			ArrayList<TraceInfo> advanced_bkpt_list = new ArrayList<TraceInfo>();

			// restore each saved receiver job for this core
			for (int i=0; i < saved_files.length; i++) {
				if (!saved_files[i].startsWith("Job") || !saved_files[i].endsWith("Receiver.xml"))
					continue;
				// Job_<n>_Receiver.xml holds the job of receiver_jobs[n].
				int rcount = Integer.parseInt(saved_files[i].substring(4, saved_files[i].indexOf("_Receiver")));
				filename = save_restore_data.save_dir + File.separatorChar + saved_files[i];
				serailization_data = readFromFile(filename);
			
				// The manager is looked up and stored for each file, which also gives restore its
				// per-core manager.
				bpManager = ((CCStudioIDECPUAdapter)cpus[c].getIDECPUAdapter()).getDspTask().getBreakpointManager();
				core_to_bpmanager_map.put(core_name, bpManager);
				try {
					bkpt = bpManager.createBreakpointFromString(serailization_data);
					hideBreakpointsInBPManager(bkpt);
					if (templateReceiverBkpt == null) {
						templateReceiverBkpt = bkpt.getClone();
					}
					
					// Read the name and receiver type of the job
					String name = getPropertyValue(bkpt.getProperties(), "Miscellaneous.Name", "");
					String receiver_type = getPropertyValue(bkpt.getProperties(), RECEIVER_PROPERTY_TREE, "");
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
					this.addMsg(e.getMessage());
					return "";
				}
			}
			this.core_to_receiverJobFiles_map.put(core_name, receiver_jobs);
			this.core_to_receiverJobActives_map.put(core_name, receiver_enables);
			
			// In list mode the trigger job file names are also recorded for the core here; map
			// mode records them in restore.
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
		// Returns true and logs a message when factory defaults differ from those saved. The
		// property strings are compared first. Only if they match are the job file checksums
		// compared, by position. For example, receiver and trigger changes give "Receiver,
		// Trigger,Default Settings information has changed", since the last character is cut
		// before the suffix.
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
			factory_mismatch_str = factory_mismatch_str.substring(0, factory_mismatch_str.length()-1);
			factory_mismatch_str += "Default Settings information has changed";
		} else {
			String receiver_path = analysis_base_dir + "usecases" + File.separatorChar + "emu" + File.separatorChar + "receivers" + File.separatorChar;
			String trigger_path = analysis_base_dir + "usecases" + File.separatorChar + "emu" + File.separatorChar + "triggers" + File.separatorChar;
			factory_mismatch_str = "The following Job files have changed : ";
			try {
				// "r1.xml:true,r2.xml:false," splits into pairs whose file part info[0] is checked
				// against checksum i. Changed names are appended with no separator.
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
					// Empty trigger names, stored as ":true,", have no file and are skipped,
					// matching saveFactoryInfo.
					if (info[0].equals("")) continue;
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
		if (factory_mismatch)
			addMsg(factory_mismatch_str);
		return factory_mismatch;
	}
	// restore trace information that was previously saved to dvt_save_basedir
	// for the selected CPUs: receiver jobs, then trigger jobs
	// returns true/false
	public boolean restore(String dvt_save_basedir, IDECPU[] selected_cpus) {
		// Rebuilds the saved use case on selected_cpus. It clears per-core state, reloads the
		// device and gel settings and the mapping document, restores receivers, marks each core
		// Initial, and then restores triggers: from Job*Trigger.xml files in list mode, or through
		// applyTraceJobs on the saved trigger files in map mode. It returns false when the
		// receiver type is "" or trigger restore fails.
		traceMsg("restore()", TraceLevel.FUNCTION_ENTRY.ordinal());
		
		// Nothing to restore unless saved is set by initialize or save; saved is then cleared, so
		// restore runs once per save.
		if (!saved || dvt_save_basedir == null)
			return true;
		this.core_to_cached_map.clear();
		saved = false;
		save_restore_data.save_dir = dvt_save_basedir;
		cpus = selected_cpus;
		coreName = cpus[0].toString();
		
		// The mode is read before cleanupOnCancel clears the per-core flag map.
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

		String receiver_type = restoreReceiverInfo(cpus, save_restore_data);
		
		// States and modes are set after restoreReceiverInfo, which does not read them;
		// applyTraceJobs below then finds them present.
		for (int c=0; c < cpus.length; c++) {
			core_to_ucState_map.put(cpus[c].toString(), UC_STATE_INITIAL);
			core_to_beenToAdvanced_map.put(cpus[c].toString(), been_to_advanced);
		}
		
		IBreakpoint bkpt = null;
		//set each bkpt according to the map: file-name --- bpkt object
		if (been_to_advanced) {
			String[] saved_files = new File(save_restore_data.save_dir).list();
			for (int c=0; c < cpus.length; c++) {
				ArrayList<TraceInfo> advanced_bkpt_list;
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
					
					// Restored triggers carry no job file name and are active.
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
				// Because restore cleared core_to_cached_map, applyTraceJobs reads the trigger
				// files again for each cpu.
				boolean applied = applyTraceJobs(uc_type, JOB_TRIGGER_STR, cpus[i], trigger_jobs, trigger_enables);
				if (!applied)
					return false;
			}
		}
		
		// A missing receiver type reports failure even when triggers were restored.
		return receiver_type.equals("") ? false : true;
	}
	
	// Mark the trace jobs of the given cpu as cached
	public boolean cacheJobs(IDECPU cpu) {
		// Marks the CPU so applyTraceJobs reuses its existing jobs; flushCachedJobs and restore
		// clear the marks.
		this.core_to_cached_map.put(cpu.toString(), true);
		return true;
	}

	public boolean flushCachedJobs() {
		this.core_to_cached_map.clear();
		return true;
	}

	// peeks into a map to determine if there was once a page
	// in the advanced state for the given cpu
	public boolean beenToAdvanced(IDECPU cpu) {
		traceMsg("beenToAdvanced()", TraceLevel.FUNCTION_ENTRY.ordinal());
		// Reads the per-core mode flag, unboxing it.
		return this.core_to_beenToAdvanced_map.get(cpu.toString());
	}
	
	// returns true when running under scripting
	public boolean isScriptingEnvironment() {
		// Fixed when the class loads, from the "scripting" system property.
		return scripting;
	}

	// any UC selection with priority >= 1000 is considered a custom saved uc
	public boolean isCustomSavedUC(int priority) {
		if (priority >= 1000)
			return true;
		return false;
	}

	/**
	 * One <jobProperty>: name is the dotted property path, value the text to set (null lets
	 * callers supply one), unset the text unsetJobProperty writes, and id an optional lookup key
	 * for getJobProperty and jobPropertyExists.
	 */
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
		public void setUnset(String unset) {
			this.unset = unset;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
	}

	// Checks if the property is an action id or the id of a
	// job property inside any action of the jobs
	public boolean jobPropertyExists(String propertyID) {
		// jobsInfos() may parse the mapping document on first use.
		if (jobsInfos().size() == 0) {
			traceMsg("jobPropertyExists( " + propertyID + " ) --> EMPTY",  TraceLevel.VERY_DETAILED.ordinal());
			return false;
		}

		for (JobsInfo jobsInfo : jobsInfos()) {
			for (ConfigUIAction configUIAction : jobsInfo.configUIActions) {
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
		// Collects the distinct current values, in first-seen order, for a property ID. When the
		// ID names an action, the values of every property in its groups are gathered; otherwise
		// only properties whose own id matches count. ReentrantLock lets getOptions call this
		// while already holding the lock.
		try {
			lock.lock();
			ArrayList<String> result = new ArrayList<String>();
			if (jobsInfos().size() == 0) {
				traceMsg("getJobProperty( " + propertyID + " ) --> EMPTY",  TraceLevel.VERY_DETAILED.ordinal());
				return result;
			}

			for (JobsInfo jobsInfo : jobsInfos()) {
				for (ConfigUIAction configUIAction : jobsInfo.configUIActions) {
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
			if (jobsInfos().size() == 0)
				return;
	
			for (JobsInfo jobsInfo : jobsInfos()) {
				for (ConfigUIAction configUIAction : jobsInfo.configUIActions) {

					if (!configUIAction.id.equals(propertyID))
						continue;
	
					if (secondaryPropertyID != null && configUIAction.jobGroupMap.containsKey(secondaryPropertyID)) {

						if (propertyID.equals(RECEIVER_PROPERTY_ID)) {
							// The remote-memory option ID is translated to the receiver property
							// value before switching.
							changeReceiver(secondaryPropertyID.equals(ETB_REMOTE_RECEIVER_JOB_ID) ? RECEIVER_ETB_VALUE : secondaryPropertyID);

							for (JobProperty jobProperty : configUIAction.jobGroupMap.get(secondaryPropertyID)) {
								// The receiver path itself is skipped, since changeReceiver
								// already switched it by active flags.
								if (jobProperty.name.equals(RECEIVER_PROPERTY_TREE))
									continue;
								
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

						if (propertyID.equals(RECEIVER_PROPERTY_ID)) {
							// For the receiver action with the default group, only the receiver
							// switch is made.
							changeReceiver(secondaryPropertyID.equals(ETB_REMOTE_RECEIVER_JOB_ID) ? RECEIVER_ETB_VALUE : secondaryPropertyID);
						} else {
							for (String bkptFileName : jobsInfo.bkptFileNames) {
								for (JobProperty jobProperty : configUIAction.jobGroupMap.get(TraceUseCaseHelper.DefaultGroupName)) {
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
	 * Serializes the ConfigUI readers and writers that take it. applyDefaults and getDescription
	 * do not take it.
	 */
	private ReentrantLock lock = new ReentrantLock();
	

	

	

	
	/**
	 * Static, so the factory strings set by findJobs are shared by every helper instance in the
	 * JVM. getProperty returns null for a name never set.
	 */
	private static HashMap<String, String> property_to_value_map = new HashMap<String, String>() ;
	
	public void setProperty(String name, String value) { property_to_value_map.put(name, value); }
	public String getProperty(String name)
	{
		return property_to_value_map.get(name);
	}
	

	
	/**
	 * Group name given to a <job> with no ID attribute in parseJobsNode.
	 */
	private static String DefaultGroupName = "DefaultJob";
	
	/**
	 * Writes each property's unset text for the chosen option's group, or for the default group
	 * when optionID is null or unknown. Actions with neither group are left alone.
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

	
	public ArrayList<String> getOptions(String property_id) {
		try {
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

					// An action with no values attribute offers only its current value, before the
					// "EOL" marker.
					if (configUIAction.values == null) {
						if (values.size() > 0) result.add(values.get(0));
						continue;						
					}

					for (String value: configUIAction.values) {

						if (value.startsWith("@")) {

							String target_property_name = value.substring(1);

							ArrayList<String> target_values = getPropertyPermittedValues(target_property_name);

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
	 * Resolves and applies an action's default values. "#name" takes the first current value of
	 * that property and is skipped when there is none. A default naming a job group writes that
	 * group; otherwise the DefaultJob group is written. Returns the resolved list, or null when
	 * there are no jobs or a matching action has no defaults.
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

						if (value.startsWith("#")) {

							String target_property_name = value.substring(1);

							ArrayList<String> target_values = getPropertyValues(jobsInfo.bkptFileNames, target_property_name);

							if (target_values.size() <= 0) continue;

							value = target_values.get(0);
							traceMsg(value, TraceLevel.VERY_DETAILED.ordinal());

						}

						resolvedDefaults.add(value);

						// A default that names a job group writes that group's own values. Any
						// other default goes to the DefaultJob group, when the action has one.
						if (configUIAction.jobGroupMap.containsKey(value)) {

							ArrayList<JobProperty> jobProperties = configUIAction.jobGroupMap.get(value);
							for (String bkptFileName: jobsInfo.bkptFileNames) {
								for (JobProperty jobProperty: jobProperties) {
									modifyTraceJobProperty(bkptFileName, configUIAction.unconditional, jobProperty.name, jobProperty.value);
								}
							}
						}

						else if (configUIAction.jobGroupMap.containsKey(DefaultGroupName)) {

							ArrayList<JobProperty> jobProperties = configUIAction.jobGroupMap.get(DefaultGroupName);

							for (String bkptFileName: jobsInfo.bkptFileNames) {
								for (JobProperty jobProperty: jobProperties) {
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
	 * Returns the description of the first action with this ID, or null.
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
	

	/**
	 * One <configUIactions> element. unconditional false makes edits skip inactive jobs. values
	 * and defaultValues stay null when their attribute is absent, and jobGroupMap maps a group
	 * name, or DefaultJob, to its properties.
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

	
	/**
	 * Parses the ConfigUI section on first use and keeps the result in jobsInfos. When nothing is
	 * found (no document, another root tag or no <jobs>), the list stays empty and the next call
	 * tries again.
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
	 * Gathers the permitted values of one property over coreName's active jobs, from the per-core
	 * structures in the Initial state or from copy_of_structs otherwise. Duplicates are kept and
	 * empty entries dropped. An exception logs its message and returns what was gathered so far.
	 */
	public ArrayList<String> getPropertyPermittedValues(String property_name)
	{
		ArrayList<String> result = new ArrayList<String>();
		
		try
		{
			if (core_to_ucState_map.get(coreName).equals(UC_STATE_INITIAL))
			{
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
						TraceInfo trace_info = copy_of_structs.bkptlist.get(i);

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
					for (String key_job_name: core_to_job2bkptsmap_map.get(coreName).keySet())
					{

						TraceInfo trace_info = copy_of_structs.job2bkptsmap.get(key_job_name);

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
	 * Gathers current values of one property over coreName's active jobs, keeping duplicates; for
	 * example two jobs both "true" give ["true","true"]. In map mode only jobs named in
	 * bkptFileNames count, and list mode does not filter by name.
	 */
	public ArrayList<String> getPropertyValues(ArrayList<String> bkptFileNames, String property_name)
	{
		ArrayList<String> result = new ArrayList<String>();

		if (core_to_ucState_map.get(coreName).equals(UC_STATE_INITIAL))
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
					TraceInfo trace_info = copy_of_structs.bkptlist.get(i);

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

					TraceInfo trace_info = copy_of_structs.job2bkptsmap.get(key_job_name);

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

	/**
	 * Builds a JobsInfo from one <jobs> element. <names> gives the comma-separated, trimmed job
	 * file names. StringTokenizer drops empty fields, so "a,,b" gives a and b. Each
	 * <configUIactions> child becomes an action, and each of its <job> children becomes a group
	 * keyed by its ID or DefaultJob, with a later group of the same name replacing an earlier one.
	 */
	private JobsInfo parseJobsNode(Node jobsNode) {

		NodeList jobsChildren = jobsNode.getChildNodes();

		JobsInfo jobInfo = new JobsInfo();

		for (int i=0; i<jobsChildren.getLength(); i++) {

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
					// Only the exact text "true" makes the action unconditional.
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

						configUIAction.jobGroupMap.put(groupName, groupJobs);

					}

				}

				jobInfo.configUIActions.add(configUIAction);

			}

		}

		return jobInfo;

	}
	
	/**
	 * Copies the name, value, unset and ID attributes; absent attributes leave the fields null.
	 */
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
	 * It sits on the class's bean descriptor, where every XMLEncoder looks for it.
	 */
	static 
	{
		// A failed registration is reported through ControlEngine, and class loading goes on.
		try {
			Introspector.getBeanInfo(TraceUseCaseHelper.class).getBeanDescriptor().setValue("persistenceDelegate", new TraceUseCaseHelperPersistenceDelegate());
		} catch (IntrospectionException e) {
			ControlEngine.handleException("Error registering the trace use case persistence delegate", e);
		}
	}
	
	/**
	 * Encodes a helper as construction followed by an initialize call with six saved fields, so
	 * decoding runs initialize and sets saved. Per-core maps and breakpoints are not part of the
	 * encoding.
	 */
	protected static class TraceUseCaseHelperPersistenceDelegate extends DefaultPersistenceDelegate
	{
		protected void initialize(Class<?> type, Object oldInstance, Object newInstance, Encoder out)
		{       
			TraceUseCaseHelper trace_uc_helper = (TraceUseCaseHelper) oldInstance;
	
			try{
				out.writeStatement(new Statement(oldInstance, "initialize", new Object[]{trace_uc_helper.save_restore_data,
																						trace_uc_helper.uc_type, trace_uc_helper.uc_name, trace_uc_helper.jobsInfos,
																						trace_uc_helper.coreName, trace_uc_helper.cpus}));
			}catch(Exception e){
				ControlEngine.handleException("Error saving activity.", e);
			}
		}
	}

	public void registerTrace() {

		// Calls TraceJNI.register().
		traceMsg("registerTrace()", TraceLevel.FUNCTION_ENTRY.ordinal());

		TraceJNI.register();

	}


}
