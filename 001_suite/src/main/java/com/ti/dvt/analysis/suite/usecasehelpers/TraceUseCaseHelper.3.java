package com.ti.dvt.analysis.suite.usecasehelpers;

import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.IBreakpointManager;
import com.ti.dvt.analysis.traceviewer.activity.TraceViewerActivity;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.util.install.Install;
import com.ti.xds560trace.JTraceException;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class TraceUseCaseHelper {

    /**
     * Order matters, because traceMsg compares ordinals. A constant inserted here shifts every
     * later level.
     */
    enum TraceLevel {
        QUIET,
        FUNCTION_ENTRY,
        DEFAULT,
        DETAIL_3,
        DETAIL_4,
        DETAIL_5,
        VERY_DETAILED
    }
    
    
    /**
     * All maps below are keyed by core name and are removed together in cleanupStructsForCore.
     */
    private HashMap<String, HashMap<String, TraceInfo>> core_to_job2bkptsmap_map = new HashMap<String, HashMap<String, TraceInfo>>(); 
    private HashMap<String, ArrayList<TraceInfo>> core_to_bkptlist_map = new HashMap<String, ArrayList<TraceInfo>>(); 
    private HashMap<String, Boolean> core_to_beenToAdvanced_map = new HashMap<String, Boolean>();
    private HashMap<String,String> core_to_ucState_map = new HashMap<String, String>(); 
    
    private HashMap<String, IBreakpointManager> core_to_bpmanager_map = new HashMap<String, IBreakpointManager>();

    private String analysis_base_dir = Install.getBaseDirectory() + "common" + File.separatorChar + "analysis"+File.separatorChar;

    private String uc_name;
    private String core_trace_for_deviceId = "";
    private String core_trace_for_deviceIdMask = ""; 
    boolean a_core_trace_fails_only_the_device_criteria = false;
    private boolean run_gel_functions;
    private String run_gel_for_deviceId;
    private String run_gel_for_deviceIdMask;
    private String device_Id;
    private String device_Id_Mask;
    private String coreName;
    private boolean receiver_changed_in_advanced;
    private boolean triggers_changed_in_advanced;
    private TUCHSaveRestore save_restore_data;
    private HashMap<String, Boolean> core_to_cached_map = new HashMap<String, Boolean>();
    

    /**
     * Requires coreName to be set and this core's list or map to be filled. The first
     * serialization failure returns false, and files already written stay on disk.
     */
    private boolean saveReceiverInfo(TUCHSaveRestore save_restore_data) 
    {
        traceMsg("saveReceiverInfo()", TraceLevel.FUNCTION_ENTRY.ordinal());
        String filename;
        TraceInfo trace_info;
        if (core_to_beenToAdvanced_map.containsKey(coreName) && core_to_beenToAdvanced_map.get(coreName) == true)
        {
            
            // i is the position in the full breakpoint list, not a count of receivers, so the
            // Job_<i> numbers can skip. When several receivers are active, the last one sets the
            // receiver type.
            for(int i=0;i<core_to_bkptlist_map.get(coreName).size();i++) 
            {
                trace_info=(TraceInfo)core_to_bkptlist_map.get(coreName).get(i);
                IBreakpoint bkpt = trace_info.getIBreakpoint();
                if (isReceiverBkpt(bkpt)) 
                {
                    if (trace_info.isActive()) 
                    {
                        String receiver_type = getPropertyValue(bkpt.getProperties(),"Hardware Configuration.Receiver Settings.Receiver","");
                        save_restore_data.setReceiverType(receiver_type);
                    }
                    filename = save_restore_data.save_dir+File.separatorChar+"Job_"+String.valueOf(i)+"_Receiver"+".xml";
                    try {
                        writeToFile(filename,bkpt.getSerializationData());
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
            // Here i is the position in the saved receiver job file names. Only the first job with
            // that exact name is written, and names with no job write nothing.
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
                            receiver_type = getPropertyValue(bkpt.getProperties(),"Hardware Configuration.Receiver Settings.Receiver","");
                            save_restore_data.setReceiverType(receiver_type);
                        }
                        String location = save_restore_data.save_dir+File.separatorChar;
                        filename = new String("Job_"+String.valueOf(i)+"_Receiver"+".xml");
                        try {
                            writeToFile(location+filename,bkpt.getSerializationData());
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
     * The checksum arrays line up with receiver_files and trigger_files by index. Any unreadable
     * factory file returns false before save_restore_data is changed. The property keys use the
     * uc_name parameter, not the field.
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
            try {
                factory_triggerJobFilesChecksum[i] = 
                    getChecksumForFile(trigger_path+trigger_files[i]);
            } catch (Exception e) {
                addMsg(e.getMessage());
                return false;
            }
        }
        /* Done with the Trigger */
        save_restore_data.setFactoryReceiverJobFiles(getProperty(uc_name+".FactoryReceiverInfo"));
        save_restore_data.setFactoryTriggerJobFiles(getProperty(uc_name+".FactoryTriggerInfo"));
        save_restore_data.setFactoryGelToRunInfo(getProperty(uc_name+".FactoryGelToRunInfo"));
        save_restore_data.setFactoryReceiverJobFilesChecksum(factory_receiverJobFilesChecksum);
        save_restore_data.setFactoryTriggerJobFilesChecksum(factory_triggerJobFilesChecksum);
        return true;
    }
    
    
    /**
     * Every per-core map must be cleared here. icepick_map is not per-core and is kept.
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
        bkpt.setSystem(true);
    }
    
    private String readFromFile(String filename) 
    {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(filename));
            String line = null;
            String contents = new String("");
            // readLine drops line terminators, so "a\nb" comes back as "ab". Read errors also
            // return "", the same as an empty file.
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
    private boolean writeToFile(String filename, String contents) 
    {
        BufferedWriter bufferedWriter = null;
        try {
            // FileWriter replaces any existing file. A failure in flush or close also makes the
            // call return false.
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
            // read returns -1 only at end of stream, so the CRC covers every byte of the file.
            while(cis.read(buf) >= 0) {}
            
            // CRC32 gives an unsigned 32-bit value, 0 to 4294967295, held in a long.
            long checksum = cis.getChecksum().getValue();
            traceMsg(fileName+"["+checksum+"]", TraceLevel.DEFAULT.ordinal());
            
            return checksum;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    int trace_upto_level = TraceLevel.QUIET.ordinal();
	public void traceMsg(String msg) 
	{
		traceMsg(msg,TraceLevel.DEFAULT.ordinal());
	}
	public void traceMsg(String msg, int level) 
	{
	    // Levels are compared by ordinal. At the default QUIET (0), FUNCTION_ENTRY (1) and higher
	    // messages are dropped.
	    if  (level <=  trace_upto_level)
	    	System.out.println("UC["+" "+uc_name+"]: { "+(System.currentTimeMillis()%100000)+" } "+msg); 
	}
	public void setTraceMsgLevel(int level) 
    {
	    trace_upto_level = level;
	}
	public void stub(String str) 
	{
		traceMsg("stub() "+str, TraceLevel.FUNCTION_ENTRY.ordinal());
	}
	public void stub(IDECPU cpu) 
	{
		traceMsg("stub()", TraceLevel.FUNCTION_ENTRY.ordinal());
		cpu.toString();
	}
    public void setUCName(String uc_name) 
	{
		// The name is stored before tracing so the message carries the new name.
		this.uc_name = uc_name;
		traceMsg("setUCName()", TraceLevel.FUNCTION_ENTRY.ordinal());
	}

    String uc_type;
    public void setUCType(String type) 
	{
		this.uc_type = type;
		traceMsg("setUCType()", TraceLevel.FUNCTION_ENTRY.ordinal());
	}

    IDECPU[] cpus;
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
	public boolean hasReceiverChangedInAdvance() {
		traceMsg("hasReceiverChangedInAdvance()", TraceLevel.FUNCTION_ENTRY.ordinal());
		return receiver_changed_in_advanced;
	}
	public boolean haveTriggersChangedInAdvance() 
	{
		traceMsg("haveTriggersChangedInAdvance()", TraceLevel.FUNCTION_ENTRY.ordinal());
		return triggers_changed_in_advanced;
	}
	public boolean wasCoreTraceRestrictedByDevice() {
		return a_core_trace_fails_only_the_device_criteria;
	}
	
	/* Use cases with a priority of 1000 or above are treated as custom */
	public boolean isCustomUC(int priority) 
	{
		if (priority >= 1000)
			return true;
		return false;
	}
	
	public IDECPU[] formIDECPUList(String cpuname) {
		IDECPU [] cpus = new IDECPU[1];
		cpus[0] = IDEAdapterManager.getCurrentIDE().getCPUByName(cpuname);
		return cpus;
	}

	public boolean isSimulator(IDECPU cpu) 
	{
	    // The check relies only on the node's display name containing "Simulator".
	    if (cpu.toString().contains("Simulator"))
	        return true;
	    return false;
	}

	/** This function is used to get a name that's cpu neutral */
	public String getSubFolderForDevice() 
	{
		traceMsg("getSubFolderForDevice()", TraceLevel.FUNCTION_ENTRY.ordinal());
		String subfolder = "";
		if (uc_type.equals("System"))
		    return device_Id+"_"+device_Id_Mask;
		if (uc_type.equals("Core"))
		{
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
        return TraceViewerActivity.deviceMatchAvailable();
	}
	
	/**
	 * A JTraceException is reported as no match.
	 */
	public boolean isDeviceMatch(int id, int mask) 
	{
        try {
        	return TraceViewerActivity.isDeviceMatch2(id, mask);
		} catch (JTraceException e) {
			return false;
		}
	}
	/**
	 * Only the first CPU with the given family and sub-family is returned, as a one-element array.
	 * The result is null when none matches.
	 */
	public IDECPU[] getSystemNodes(int family, int sub_family) 
	{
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
		traceMsg("isSystemTraceConnected()", TraceLevel.FUNCTION_ENTRY.ordinal());
		IDECPU [] nodes = IDEAdapterManager.getCurrentIDE().getCPUList();
		for(int i=0; i<nodes.length; i++) 
		{
			// Only the first matching node is checked. Later nodes of the same family are ignored.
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
	private IDECPU findIcePick(IDECPU node) 
	{
        traceMsg("findIcePick()", TraceLevel.FUNCTION_ENTRY.ordinal());
        IDECPU ic = node;
        // The node itself is tested before its parents. The result is null once the walk passes
        // the root without a name containing "IcePick".
        while(!( ic == null ||
                ic.toString().contains("IcePick"))) {
            ic = ic.getParent();
        }
        return ic;
	}

	public IDECPU [] connectSystemTrace(int f, int sf) 
	{
		traceMsg("connectSystemTrace()", TraceLevel.FUNCTION_ENTRY.ordinal());
		int [] family = {f};
		int [] sub_family = {sf};
		IDECPU [] cpus = IDEAdapterManager.getCurrentIDE().getCPUList();
        if (multiDeviceSupport()) {
            // Every CPU in the list is recorded, not only those of the requested family. The first
            // CPU without an IcePick ancestor stops the scan and turns multi-device support off,
            // leaving the map partly filled. Only the keys are used.
            icepick_map.clear();
            for(int i=0; i<cpus.length; i++) 
            {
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
		// Entries pair up by index: (470, 37) and (470, 4).
		int [] family = {470, 470};
		int [] sub_family = {37, 4};
		IDECPU [] cpus = IDEAdapterManager.getCurrentIDE().getCPUList();
		return connectNodes(cpus, family, sub_family);
	}
	public IDECPU [] connectEVEs() 
	{
		traceMsg("connectEVEs()", TraceLevel.FUNCTION_ENTRY.ordinal());
		int [] family = {700, 700};
		int [] sub_family = {64, 65};
		IDECPU [] cpus = IDEAdapterManager.getCurrentIDE().getCPUList();
		return connectNodes(cpus, family, sub_family);
	}
	HashMap<String,Boolean> icepick_map = new HashMap<String,Boolean>();
	public IDECPU [] connectNodes(IDECPU []cpus, int [] family, int [] sub_family) 
	{
		ArrayList<IDECPU> connections_list = new ArrayList<IDECPU>();
		traceMsg("connectNodes()", TraceLevel.FUNCTION_ENTRY.ordinal());
		// family and sub_family are parallel arrays. Node i matches when some pair k has family[k]
		// and sub_family[k] both equal to its values, so unequal lengths are rejected.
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
                // For a Core use case, a matched node is connected only if its IcePick ancestor
                // was recorded by connectSystemTrace. A node with no IcePick ancestor is still
                // connected, but it turns multi-device support off for every later node and call,
                // because nothing shown sets the flag back to true.
                if (multiDeviceSupport()) {
                    if (uc_type.equals("Core")) {
                        IDECPU ic = findIcePick(cpus[i]);
                        if (ic == null) 
                            multi_device_support = false;
                        else if (icepick_map.containsKey(ic.toString())) {
                            ;
                        } else {
                            traceMsg("Device "+getNameForDisplay(ic.toString())+" Nodes not to be connected", TraceLevel.DETAIL_5.ordinal());
                            continue;
                        }
                    } else if (uc_type.equals("System")) {
                        ;
                    }
                }
                long start_time = System.currentTimeMillis();
                boolean timedout = false;
                cpus[i].targetConnect();
                traceMsg("Connecting "+cpus[i].toString(), TraceLevel.DEFAULT.ordinal());
                // isTargetConnected also counts a node that is still connecting, so this loop only
                // waits until the node is connected or connecting and the channel server is
                // connected. It polls without sleeping and gives up after 60000 ms.
                while (!(isTargetConnected(cpus[i]) && TraceViewerActivity.isChannelServerConnected())) 
                {
                     if ((System.currentTimeMillis() - start_time) > 60000) 
                     {
                         timedout = true;
                        break;
                     }
                }
                // A timeout on any node ends the whole call with null, so nodes already added to
                // connections_list are not returned.
                if (timedout) {
                    traceMsg("Could not connect to " + cpus[i].toString(),
                        TraceLevel.DEFAULT.ordinal());
                    return null;
                } else connections_list.add(cpus[i]);
            }
        }
        // The result is never an empty array. No match, or every match skipped, gives null.
        if (connections_list.size() == 0)
        	return null;
        IDECPU [] return_cpu_list = new IDECPU[connections_list.size()];
        for (int i=0; i<connections_list.size(); i++)
            return_cpu_list[i] = connections_list.get(i);
        return return_cpu_list;
	}

	public boolean isTargetConnected(IDECPU node) 
    {
	    if ( !node.isTargetConnected() &&
                !node.isTargetConnecting())
            return false;
        else
            return true;
    }

    private ArrayList<TraceInfo> trace_info_list_sent_to_advance;
}
