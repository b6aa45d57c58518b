package com.ti.dvt.analysis.suite.usecasehelpers;

import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.IBreakpointManager;
import com.ti.debug.engine.IBreakpointProperties;
import com.ti.dvt.analysis.traceviewer.activity.TraceViewerActivity;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Tracks the trace breakpoints of a use case per core, keyed by the core name (cpu.toString()). A
 * core is in normal mode, where core_to_job2bkptsmap_map holds one TraceInfo per job file, or in
 * advanced mode, where core_to_bkptlist_map holds the list. core_to_beenToAdvanced_map says which
 * of the two is current.
 */
public class TraceUseCaseHelper {
    /**
     * traceMsg takes the ordinal, so reordering or inserting constants changes the numeric level
     * of every message.
     */
    enum TraceLevel
    { QUIET, FUNCTION_ENTRY, DEFAULT, DETAIL_3, DETAIL_4, DETAIL_5, VERY_DETAILED } ;

    IDECPU[] cpus; // array of cpus that the use case is for.
    String uc_type;
    private String ucmapping_file_location;

    // core_name -> job file name -> bkpt
    private HashMap<String, HashMap<String, TraceInfo>> core_to_job2bkptsmap_map = new HashMap<String, HashMap<String, TraceInfo>>();
    //<core name> -> list of trace_info objects
    private HashMap<String, ArrayList<TraceInfo>> core_to_bkptlist_map = new HashMap<String, ArrayList<TraceInfo>>();
    // <core name> -> has been to advanced mode or not
    private HashMap<String, Boolean> core_to_beenToAdvanced_map = new HashMap<String, Boolean>();
    // <core name> -> use case state
    private HashMap<String, String> core_to_ucState_map = new HashMap<String, String>();

    private HashMap<String, String[]> core_to_receiverJobFiles_map = new HashMap<String, String[]>();
    private HashMap<String,String[]> core_to_triggerJobFiles_map = new HashMap<String,String[]>();

    private HashMap<String,String[]> core_to_receiverJobActives_map = new HashMap<String,String[]>();
    private HashMap<String,String[]> core_to_triggerJobActives_map = new HashMap<String,String[]>();

    private HashMap<String, IBreakpointManager> core_to_bpmanager_map = new HashMap<String, IBreakpointManager>();

    private String uc_name;

    private String core_trace_for_deviceId = "", core_trace_for_deviceIdMask = "";
    private HashMap<String, HashMap<String,String>> receiver_to_pin2gelfuncsmap_map = new HashMap<String, HashMap<String,String>>();
    private boolean run_gel_functions;
    private String run_gel_for_deviceId;
    private String run_gel_for_deviceIdMask;

    private CopyOfStructs copy_of_structs = null;

    private String coreName;

    private boolean saved = false;
    private TUCHSaveRestore save_restore_data;

    private HashMap<String, Boolean> core_to_cached_map = new HashMap<String, Boolean>();

    class CopyOfStructs {
        private boolean beenToAdvanced;
        private ArrayList<TraceInfo> bkptlist = new ArrayList<TraceInfo>();
        private HashMap<String, TraceInfo> job2bkptsmap = new HashMap<String, TraceInfo>();
    }

    public ArrayList<JobsInfo> jobsInfos = new ArrayList<JobsInfo>();

    public boolean remove(String core_name) {
        traceMsg("remove()", TraceLevel.FUNCTION_ENTRY.ordinal()) ;

        IBreakpointManager bpManager = core_to_bpmanager_map.get(core_name);

        // t == 0 ==> Trigger breakpoints are removed
        // t == 1 ==> Receiver breakpoints are removed
        for (int t = 0; t < 2; t++) {
            // containsKey guards the Boolean unboxing; a core without an entry is treated as
            // normal mode.
            if (core_to_beenToAdvanced_map.containsKey(core_name) && core_to_beenToAdvanced_map.get(core_name)) {
                for (int i = 0; i < core_to_bkptlist_map.get(core_name).size(); i++) {
                    try {
                        TraceInfo trace_info = core_to_bkptlist_map.get(core_name).get(i) ;

                        if (trace_info.isActive()) {
                            IBreakpoint bkpt = trace_info.getIBreakpoint() ;
                            // XOR picks triggers when t == 0 and receivers when t == 1, so all
                            // triggers are disabled and removed before any receiver. Each
                            // breakpoint is disabled before it is removed.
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
                        // On any failure the structures for the core are cleared anyway, so
                        // breakpoints not yet reached stay in the debugger but are no longer
                        // tracked.
                        cleanupStructsForCore(core_name) ;
                        return false ;
                    }
                }
            }
            else { // Has not beenToAdvanced
                // Normal mode needs a job map entry for core_name; this lookup is outside the try,
                // so a missing entry throws instead of returning false.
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
        traceMsg("cleanupOnCancel()", TraceLevel.FUNCTION_ENTRY.ordinal()) ;

        // Only breakpoint state is cleared. The job file arrays, the actives arrays and the gel
        // function map are kept.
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
        traceMsg("runGelFunctions()", TraceLevel.FUNCTION_ENTRY.ordinal()) ;

        if (!run_gel_functions) {
            traceMsg("No need to run any gel functions", TraceLevel.DEFAULT.ordinal()) ;
            return "";
        }

        // "any" skips the device check. Otherwise run_gel_for_deviceId and its mask must be
        // non-null.
        if (!run_gel_for_deviceId.equals("any")) {
            try {
                boolean match = false;
                if (canDetermineDeviceMatch()) {
                    // Long.decode accepts "0x" hex and decimal; the int cast keeps the low 32
                    // bits, e.g. "0xFFFFFFFF" decodes to 4294967295 and becomes -1.
                    match = isDeviceMatch( (int)(Long.decode(run_gel_for_deviceId)).longValue(),
                                   (int)(Long.decode(run_gel_for_deviceIdMask)).longValue()) ;
                }

                // When the match cannot be determined, match stays false and no function runs.
                if (!match) {
                    traceMsg("Gel functions to be run are NOT for this device", TraceLevel.DEFAULT.ordinal()) ;
                    return "";
                }
                traceMsg("Gel functions to be run are for this device", TraceLevel.DEFAULT.ordinal()) ;
            }
            catch(Exception e) {
                // A bad id or mask string is only reported; the "" return looks the same as
                // success to the caller.
                addMsg(e.getMessage()) ;
                return "";
            }
        }

        String pins = getReceiverPins(cpu.toString()) ;

        Iterator it = receiver_to_pin2gelfuncsmap_map.keySet().iterator();
        while (it.hasNext()) {
            Object receiver = it.next();
            // Entries under "always" run for every receiver type. HashMap iteration order is not
            // defined, so the order between receivers is not fixed.
            if (receiver.equals("always") ||
                getReceiverType(cpu.toString()).equals(receiver)) {
                // Scripts need to be run for this receiver_type
                HashMap<String, String> pin2gelfuncs_map = receiver_to_pin2gelfuncsmap_map.get(receiver) ;
                String gel_funcs = "";
                if (pin2gelfuncs_map.containsKey("X pin")) {
                    // The "X pin" list runs for any pin setting and comes before the pin-specific
                    // list. The trailing comma keeps the two lists apart, e.g. "a,b" and "c" give
                    // "a,b,c". With no pin-specific entry, "a,b," splits to [a,b].
                    gel_funcs = gel_funcs + pin2gelfuncs_map.get("X pin") + "," ;
                }
                if (pin2gelfuncs_map.containsKey(pins)) {
                    gel_funcs = gel_funcs + pin2gelfuncs_map.get(pins) ;
                }
                for (int i = 0; i < gel_funcs.split(",").length; i++) {
                    String function = gel_funcs.split(",")[i];
                    // Empty names from doubled commas are skipped.
                    if (!function.equals("")) {
                        IDECPU cpus[] = IDEAdapterManager.getCurrentIDE().getCPUList();
                        int c;
                        // Each function is tried on each CPU in turn; the first CPU returning
                        // status 0 counts as success. The evaluate result buffers are discarded.
                        for (c = 0; c < cpus.length; c++) {
                            // Run the gel script function
                            int status = cpus[c].evaluate(function, new long[100], new StringBuffer());
                            if (status == 0) {
                                String msg = "Successfully ran gel script function " + function + " on CPU " + cpus[c].toString() ;
                                traceMsg(msg, TraceLevel.DEFAULT.ordinal()) ;
                                break;
                            }
                        }
                        // No CPU succeeded. The function name is returned and later functions are
                        // not tried.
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
        traceMsg("createCopyOfJobs()", TraceLevel.FUNCTION_ENTRY.ordinal()) ;

        // One snapshot is shared for all cores; a second call replaces the first. Only the
        // collection for the current mode is filled; the other stays empty.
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
        // createCopyOfJobs must run first, else copy_of_structs is null.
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
        traceMsg("cloneBkptlist()", TraceLevel.FUNCTION_ENTRY.ordinal()) ;

        ArrayList<TraceInfo> new_list = new ArrayList<TraceInfo>();
        for (int i = 0; i < core_to_bkptlist_map.get(core_name).size(); i++) {
            // cloneWithBreakpoint is used here rather than clone, so the copy keeps its
            // breakpoint.
            TraceInfo trace_info = core_to_bkptlist_map.get(core_name).get(i).cloneWithBreakpoint();
            new_list.add(trace_info);
        }
        return new_list;
    }

    //Copy of Job2Bkptsmap, nothing fancy here
    private HashMap<String, TraceInfo> cloneJob2Bkptsmap(String core_name) {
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

    private boolean propertiesCommitedOnApply(IDECPU cpu, ArrayList<TraceInfo> trace_info_list) {
        traceMsg("propertiesCommitedOnApply()", TraceLevel.FUNCTION_ENTRY.ordinal()) ;

        String core_name = cpu.toString() ;

        // Every failure return below stops this progress monitor.
        TraceViewerActivity.preStartTraceProgressMonitor();

        IBreakpointManager bpManager = core_to_bpmanager_map.get(core_name) ;

        //Remove the old breakpoints
        // t == 0 ==> Trigger breakpoints are removed
        // t == 1 ==> Receiver breakpoints are removed
        if (core_to_beenToAdvanced_map.containsKey(core_name) && core_to_beenToAdvanced_map.get(core_name)) { //has been to advanced
            // Old breakpoints are removed from the structure of the current mode, triggers first.
            // The mode flag is only updated after this removal, so it still names the structure
            // that holds them.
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
            // Once true, the flag is never reset to false here, so a core that has been to
            // advanced mode stays in it.
            core_to_beenToAdvanced_map.put(core_name, true);
        }

        //Now create the new breakpoints
        ArrayList<TraceInfo> advanced_bkpt_list = new ArrayList<TraceInfo>();
        // t == 0 ==> Receiver breakpoints are created
        // t == 1 ==> Trigger breakpoints are created
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < trace_info_list.size(); i++) {
                IBreakpoint bkpt = null ;

                if (!(isReceiverBkpt(trace_info_list.get(i).getIBreakpoint()) ^ (t == 0))) {
                    try {
                        String msg = "<" + getNameForDisplay(core_name) + ">  Create " + trace_info_list.get(i).getName() ;
                        traceMsg(msg, TraceLevel.DEFAULT.ordinal()) ;
                        // The new breakpoint is built from the serialization data of the copied
                        // one, then hidden in the breakpoint manager.
                        bkpt = bpManager.createBreakpointFromString(trace_info_list.get(i).getIBreakpoint().getSerializationData());
                        hideBreakpointsInBPManager(bkpt);
                    } catch (IBreakpointManager.BreakpointException e) {
                        TraceViewerActivity.stopTraceProgressMonitor();
                        addMsg(e.getMessage());
                        return false;
                    }

                    //Update the trace_info_list
                    TraceInfo trace_info = trace_info_list.get(i).cloneWithBreakpoint(bkpt);
                    // Every created breakpoint is kept, including inactive ones and those skipped
                    // in the disabled state.
                    advanced_bkpt_list.add(trace_info);

                    //Set the properties before the breakpoint is added to the bkpt manager
                    IBreakpointProperties bkpt_props = bkpt.getProperties();
                    bkpt.setProperties(bkpt_props);

                    //ADD AND ENABLE BREAKPOINT!
                    try {
                        String msg ;
                        if (trace_info.isActive()) {
                            // core_to_ucState_map needs an entry for the core. In the "Disabled"
                            // state the breakpoint is created but not added or enabled.
                            if (!core_to_ucState_map.get(core_name).equals("Disabled")) {
                                msg = "<" + getNameForDisplay(core_name) + ">  Add and Enable " + trace_info.getName() ;
                                traceMsg(msg, TraceLevel.DEFAULT.ordinal()) ;

                                //get breakpoint properties...
                                bkpt_props = bkpt.getProperties();
                                // Each listed location property is read and written back into the
                                // same property set. The list is then cleared, so this runs once
                                // per TraceInfo.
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

                    // This reads the flag after it may have been set above, so a commit from
                    // advanced mode never touches the job map. An entry with the same job file
                    // name is overwritten.
                    if (!core_to_beenToAdvanced_map.containsKey(core_name) || !core_to_beenToAdvanced_map.get(core_name)) {
                        //job2bkptsmap is only updated in normal mode
                        String jobfilename = trace_info.getJobFileName();
                        core_to_job2bkptsmap_map.get(core_name).put(jobfilename, trace_info);
                    }
                }
            }
        }

        if (core_to_beenToAdvanced_map.containsKey(core_name) && core_to_beenToAdvanced_map.get(core_name)) { //If this use case was re-saved in advanced mode
            // In advanced mode the whole list is replaced by the breakpoints just created.
            core_to_bkptlist_map.put(core_name, advanced_bkpt_list);
        }

        return true;
    }

    public String getSaveDir() {
        return save_restore_data.save_dir;
    }

    // Returns false if a trigger could not be written
    public boolean save(String dir) {
        traceMsg("save()", TraceLevel.FUNCTION_ENTRY.ordinal()) ;
        // Set before any work, so it stays true even when saving fails.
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

        // coreName needs an entry here; a missing Boolean throws NullPointerException once
        // unboxed.
        save_restore_data.beenToAdvanced = core_to_beenToAdvanced_map.get(coreName) ;
        save_restore_data.setReceiverJobFiles(core_to_receiverJobFiles_map.get(coreName)) ;
        save_restore_data.setTriggerJobFiles(core_to_triggerJobFiles_map.get(coreName)) ;
        save_restore_data.setReceiverJobActives(core_to_receiverJobActives_map.get(coreName)) ;
        save_restore_data.setTriggerJobActives(core_to_triggerJobActives_map.get(coreName)) ;
        save_restore_data.save_dir = dir ;

        save_restore_data.setUCMappingFile(ucmapping_file_location) ;

        // Delete all the previous Job files in the save_restore_data.save_dir
        String saved_files[] = (new File(save_restore_data.save_dir)).list();
        if (saved_files != null) {
            // File handles held by unreachable streams are only released when those streams are
            // finalized.
            System.gc();
            for (int i = 0; i < saved_files.length; i++) {
                if (saved_files[i].startsWith("Job")) {
                    File f = new File(save_restore_data.save_dir + File.separatorChar + saved_files[i]);
                    f.delete();
                }
            }
        }

        saveReceiverInfo(save_restore_data) ;
        // Only advanced mode writes trigger files here.
        if (save_restore_data.beenToAdvanced) {
            for (int i = 0; i < core_to_bkptlist_map.get(coreName).size(); i++) { // Save only triggers...
                TraceInfo trace_info = core_to_bkptlist_map.get(coreName).get(i);
                if (trace_info.isActive()) {
                    IBreakpoint bkpt = trace_info.getIBreakpoint();
                    if (!isReceiverBkpt(bkpt)) { //Save only trigger info
                        // The index counts every list entry, including receivers and inactive
                        // ones, so numbers can skip. For example, [receiver, trigger, trigger]
                        // gives Job_1_Trigger.xml and Job_2_Trigger.xml.
                        String filename = dir + File.separatorChar + "Job_" + String.valueOf(i) + "_Trigger.xml";
                        try {
                            writeToFile(filename, bkpt.getSerializationData());
                        } catch (IBreakpointManager.BreakpointException e) {
                            addMsg(e.getMessage());
                            return false;
                        }
                    }
                }
            }
        }

        saveFactoryInfo(dir, uc_name, ucmapping_file_location, core_to_receiverJobFiles_map.get(coreName), core_to_triggerJobFiles_map.get(coreName)) ;
        return true;
    }

}
