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
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.util.install.Install;
import com.ti.xds560trace.JTraceException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TraceUseCaseHelper {

	class CopyOfStructs{
		private boolean beenToAdvanced;
		private ArrayList<TraceInfo> bkptlist = new ArrayList<TraceInfo>();
		private HashMap<String, TraceInfo> job2bkptsmap = new HashMap<String, TraceInfo>();
	}

	public ArrayList<JobsInfo> jobsInfos = new ArrayList<JobsInfo>();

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
	private static final String UC_TYPE_CORE_TRACE   = "Core";
	private static final String UC_TYPE_SYSTEM_TRACE = "System";
	private static final String UC_TYPE_OPENFILE = "File";
	
    private Document ucmapping_file_document;
    private String ucmapping_file_location;
	
	// Trace level
	enum TraceLevel {
		QUIET,
		// In each function call message.
		FUNCTION_ENTRY,
		DEFAULT,
		DETAIL_3,
		DETAIL_4,
		DETAIL_5,
		VERY_DETAILED
	}

	private HashMap<String, HashMap<String, TraceInfo>> core_to_job2bkptsmap_map = new HashMap<String, HashMap<String, TraceInfo>>();

	private HashMap<String, ArrayList<TraceInfo>> core_to_bkptlist_map = new HashMap<String, ArrayList<TraceInfo>>();
	
	private HashMap<String, Boolean> core_to_beenToAdvanced_map = new HashMap<String, Boolean>();
	
	// Used to keep track of the phase for the particular PE we are interested in.
	private HashMap<String, String> core_to_ucState_map = new HashMap<String, String>();
	
	private HashMap<String, String[]> core_to_receiverJobFiles_map = new HashMap<String, String[]>();
	private HashMap<String, String[]> core_to_triggerJobFiles_map = new HashMap<String, String[]>();
	
	private HashMap<String, String[]> core_to_receiverJobActives_map = new HashMap<String, String[]>();
	private HashMap<String, String[]> core_to_triggerJobActives_map = new HashMap<String, String[]>();

	// Template Receiver breakpoints - used to create copies
	private IBreakpoint templateReceiverBkpt = null;

	// Template Trigger breakpoints - used to create copies
	private IBreakpoint templateTriggerBkpt = null;
	
	private HashMap<String, IBreakpointManager> core_to_bpmanager_map = new HashMap<String, IBreakpointManager>();
	
	
	/**
	 * The path ends with a separator so file names can be appended directly.
	 */
	private String analysis_base_dir = Install.getBaseDirectory() + "common" + File.separatorChar + "analysis" + File.separatorChar;

	private String uc_name;
	
	// Phases of the UC
	private static final String UC_STATE_INITIAL  = "Initial";
	private static final String UC_STATE_RUNNING = "Running";
	private static final String UC_STATE_DISABLED = "Disabled";
	
	// Property values
	private static final String JOB_RECEIVER_STR   = "Receiver";
	private static final String JOB_TRIGGER_STR   = "Trigger";
	private static final String RECEIVER_PROPERTY_ID = "Receiver";
	private static final String ETB_REMOTE_RECEIVER_JOB_ID = "ETB Remote-Memory";
	private static final String RECEIVER_ETB_VALUE = "ETB";
	private static final String RECEIVER_PROPERTY_TREE = "Hardware Configuration.Receiver Settings.Receiver";

	private String core_trace_for_deviceId = "";
	private String core_trace_for_deviceIdMask = "";
	boolean a_core_trace_fails_only_the_device_criteria = false;

	// For each receiver, map each pin (or "X pin" for all) to the gel functions that run for it.
	private HashMap<String, HashMap<String, String>> receiver_to_pin2gelfuncsmap_map = new HashMap<String, HashMap<String, String>>();
	
	private boolean run_gel_functions;
	private String run_gel_for_deviceId;
	private String run_gel_for_deviceIdMask;
	
	private String device_Id;
	private String device_Id_Mask;
	
	private CopyOfStructs copy_of_structs = null;
	
	private String coreName;
	private boolean saved = false;
	
	private boolean receiver_changed_in_advanced;
	private boolean triggers_changed_in_advanced;
	private TUCHSaveRestore save_restore_data;
	private String location_property;

	private static boolean scripting;
	
	private HashMap<String, Boolean> core_to_cached_map = new HashMap<String, Boolean>();

	/**
	 * Exactly one of m_long and m_bigInteger is set, chosen by the constructor, and every accessor
	 * relies on that.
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
	    	// Narrowing keeps only the low bits in both cases, the same as a primitive cast.
	    	if (m_long != null) return m_long.intValue();
	    	else return m_bigInteger.intValue();
	    }

	    @Override
	    public long longValue() {
	    	if (m_long != null) return m_long;
	    	else return m_bigInteger.longValue();
	    }

	    /**
	     * A negative long prints in two's complement ("ffffffffffffffff" for -1), while a negative
	     * BigInteger prints with a sign ("-1").
	     */
	    public String toHexString() {
	    	if (m_long != null) return Long.toHexString(m_long);
	    	else return m_bigInteger.toString(16);
	    }
	}
	
	private static final String FACTORY_RECEIVER_INFO = ".FactoryReceiverInfo";
	private static final String FACTORY_TRIGGER_INFO = ".FactoryTriggerInfo";
	private static final String FACTORY_GELTORUN_INFO = ".FactoryGelToRunInfo";
	
	private class Message {
		String type;
		String msg;

		Message(String type, String msg) {
			this.type = type;
			this.msg = msg;
		}
	}
	
	private ArrayList<Message> msg_list = new ArrayList<Message>();

	public void addMsg(String msg) {
		// Messages added without a type are recorded as "ERROR".
		addMsg("ERROR", msg);
	}

	public void addMsg(String type, String msg) {
		msg_list.add(new Message(type, msg));
		traceMsg("Message = " + msg, TraceLevel.DEFAULT.ordinal());
	}

	/**
	 * Returns only the most recent message and then clears the whole list, so earlier messages are
	 * dropped; with no messages it returns an empty string.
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

	public TraceUseCaseHelper() {
		traceMsg("TraceUseCaseHelper()", TraceLevel.VERY_DETAILED.ordinal());
	}
	
	public void initialize(TUCHSaveRestore save_restore_data, String uc_type, String uc_name, ArrayList<JobsInfo> jobsInfos, String coreName, IDECPU[] cpus, String ucmapping_file_location) {
        initialize(save_restore_data,  uc_type,  uc_name, jobsInfos,  coreName, cpus);
    }

	/**
	 * Stores the arguments as given; the lists and array are not copied.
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
		String deviceIds_supported = ""; String deviceIdMasks_supported = "";
		// The returned string is built from the trace message texts, so changing their wording
		// changes what callers receive.
		String gel_input_for_checksum = "";
		Node gel_sub_node = node.getFirstChild();
		
		while (gel_sub_node != null) {
			String node_name = gel_sub_node.getNodeName();
			if (node_name.equals("always")) {
				run_gel_functions = true;
				String gel_funcs = ((Element)gel_sub_node).getAttribute("gel_funcs");
				// Only spaces are removed, so "a, b,c" becomes "a,b,c"; tabs and newlines stay.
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
				// An empty pins attribute maps to "X pin", the same key "always" uses for all
				// pins.
				if (pins.equals("")) pins = "X pin";
				String gel_funcs = ((Element)gel_sub_node).getAttribute("gel_funcs");
				gel_funcs = gel_funcs.replaceAll(" ", "");
				// A later tag with the same receiver and pins replaces the earlier gel function
				// list.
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
						deviceIds_supported = ((Element)run_for_devices_sub_node).getTextContent();
						traceMsg(deviceIds_supported, TraceLevel.DEFAULT.ordinal());
					} else if (node_name.equals("deviceIdMask")) {
						deviceIdMasks_supported = ((Element)run_for_devices_sub_node).getTextContent();
						traceMsg(deviceIdMasks_supported, TraceLevel.DEFAULT.ordinal());
					}
					run_for_devices_sub_node = run_for_devices_sub_node.getNextSibling();
				}
				// If deviceId and deviceIdMask have been supplied,
				// then check for the device
				String[] deviceId = deviceIds_supported.split(",");
				String[] deviceIdMask = deviceIdMasks_supported.split(",");
				// Ids and masks are paired by position, so both lists must have the same number of
				// comma-separated entries; otherwise this node is ignored.
				if (deviceId.length != deviceIdMask.length) {
					// Mismatched lists: skip this node
					gel_sub_node = gel_sub_node.getNextSibling();
					continue;
				}
				// Look for the first deviceId/deviceIdMask pair that matches this device
				int f;
				for (f = 0; f < deviceId.length; f++) {
					boolean match = false;
					if (canDetermineDeviceMatch()) {
						// Long.decode accepts "0x" hex, and intValue keeps only the low 32 bits,
						// so "0x1FFFFFFFF" compares as 0xFFFFFFFF.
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
				// No device matched: stop parsing
				if (f == deviceId.length) {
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
	
	private void browseProperties(int level, IBreakpointProperties props) {
		traceMsg("browseProperties()", TraceLevel.FUNCTION_ENTRY.ordinal());
		for (int i = 0; i < props.getCount(); i++) {
			IBreakpointProperty prop = props.getItem(i);
			String s = prop.getName();
			String indent = "";
			// Each nesting level adds "---", so level 2 prints "------".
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
				if (((IBreakpointLocationProperty) prop).getValue()
						.isAddressBased())
					value = "0x" + 
							new BigNumber(((IBreakpointLocationProperty) prop).getValue()
									.getAddressLocation2(0L).getAddress()).toHexString().toUpperCase();
				else if (((IBreakpointLocationProperty) prop).getValue()
						.isSourceBased()) {
					int[] lines = null;
					String[] files = null;
					value = String
							.valueOf(((IBreakpointLocationProperty) prop)
									.getValue().getSourceLocation(lines, files));
				}
				// This is a separate check rather than an else-if, so a symbolic value replaces
				// any address or source value set above.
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
			// Recurses through every sub-property, so the whole tree is printed.
			browseProperties(level + 1, prop.getSubProperties());
		}
	}

	private boolean findAndSetProperty(IBreakpointProperties props, String property_name, String value, String nested_name) {

		for (int i = 0; i < props.getCount(); i++) {
			IBreakpointProperty prop = props.getItem(i);
			String s = prop.getName();
			String new_nested_name;
			if (!nested_name.equals(""))
				new_nested_name = nested_name + "." + s;
			else
				new_nested_name = s;
			
			// Properties are addressed by dotted path, e.g. "Hardware Configuration.Receiver
			// Settings.Receiver"; recursion only enters children whose path is a prefix of the
			// target.
			if (new_nested_name.equals(property_name)) {
				try {
					// Set property
					if (IBreakpointBooleanProperty.class.isAssignableFrom(prop.getClass())) {
						// Only the exact strings "true" and "false" are accepted for a boolean
						// property; anything else reports failure.
						if (value.equals("true")) {
							((IBreakpointBooleanProperty) prop).setValue(true);
						} else if (value.equals("false")) {
							((IBreakpointBooleanProperty) prop).setValue(false);
						} else {
							return false;
						}
					} else if (IBreakpointFileProperty.class
							.isAssignableFrom(prop.getClass())) {
						// File properties are left unchanged but still report success.
						return true;
					} else if (IBreakpointIntegerProperty.class
							.isAssignableFrom(prop.getClass())) {
						((IBreakpointIntegerProperty) prop).setValue(Integer.valueOf(value));
					} else if (IBreakpointLocationProperty.class.isAssignableFrom(prop.getClass())) {
						((CCStudioIDECPUAdapter)cpus[0].getIDECPUAdapter()).setBpLocationProperty((IBreakpointLocationProperty)prop, value);
						// Records which property held the location so it can be referred to later.
						location_property = property_name;
					} else if (IBreakpointStringProperty.class
							.isAssignableFrom(prop.getClass())) {
						((IBreakpointStringProperty) prop).setValue(value);
					}
					// Property types not matched above are left unchanged and still report
					// success.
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
		// False means no property with this exact path exists under props.
		return false;
	}

	/**
	 * An empty string means not found, a file property, or an empty value, and these cases cannot
	 * be told apart.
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
				// An empty result from one subtree does not end the search, so sibling properties
				// are still tried.
				if (!value.equals("")) return value;
			}
		}
		return "";
	}

	private String readFile(String file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader (file));
		String         line = null;
		StringBuilder  stringBuilder = new StringBuilder();
		String         ls = System.getProperty("line.separator");

		try {
			// Each line is followed by the platform line separator, including the last one, so the
			// file's own line endings are not kept.
			while( ( line = reader.readLine() ) != null ) {
			       stringBuilder.append( line );
			       stringBuilder.append( ls );
			}
		} finally {
			// The reader is closed even when reading fails.
			reader.close();
		}

		return stringBuilder.toString();
	}
	
	private boolean isReceiverBkpt(IBreakpoint bkpt) {
		// Check the job breakpoints file contains the following string:
		// Hardware Configuration.Receiver Settings.Receiver
		String receiver_type = getPropertyValue(bkpt.getProperties(), "Hardware Configuration.Receiver Settings.Receiver", "");
		// Any non-empty receiver value marks a receiver breakpoint; the value itself is not
		// checked.
		if (receiver_type.equals("")) return false;
		else  return true;
	}

	private boolean modifyTraceJobProperty(String job_name, Boolean unconditional, String property_name, String value) {
		if (uc_type.equals(UC_TYPE_SYSTEM_TRACE)) {
			// System trace applies the change through cpus[0] only; any uc_type other than Core or
			// System returns false.
			return modifyTraceJobProperty(cpus[0].toString(), unconditional, job_name, property_name, value);
	    } else if (uc_type.equals(UC_TYPE_CORE_TRACE)) {
	    	// The state lookup uses cpus[0], so that core must already have an entry in
	    	// core_to_ucState_map or this throws.
	    	if (core_to_ucState_map.get(cpus[0].toString()).equals(UC_STATE_INITIAL)) {
	    		// In the initial phase every core gets the change, and the loop stops at the first
	    		// failure, leaving the earlier cores already modified.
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

	private TraceInfo findTraceInfoForJobInCoreToBkptlist(ArrayList<TraceInfo> trace_info_list, String job_name) {
		traceMsg("findTraceInfoForJobInCoreToBkptlist()", TraceLevel.FUNCTION_ENTRY.ordinal());
		for (int i = 0; i < trace_info_list.size(); i++) {
			// Returns the first entry whose job file name equals job_name, or null when none does.
			if (trace_info_list.get(i).getJobFileName().equals(job_name)) {
				return trace_info_list.get(i);
			}
		}
		return null;
	}
}
