package com.ti.dvt.analysis.suite.usecasehelpers;

import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.IBreakpointManager;
import com.ti.debug.engine.IBreakpointProperties;
import com.ti.dvt.analysis.traceviewer.activity.TraceViewerActivity;
import com.ti.dvt.ccstudioideadapter.CCStudioIDECPUAdapter;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.util.install.Install;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Keeps the trace trigger and receiver jobs of each core, keyed by cpu.toString(). Jobs sit in a
 * list or in a job-file map depending on that core's beenToAdvanced flag.
 */
public class TraceUseCaseHelper 
{
    /**
     * Callers pass ordinal() as the trace level, so the declaration order is the level scale.
     * Inserting or reordering constants changes the level of every existing message.
     */
    enum TraceLevel { QUIET, FUNCTION_ENTRY, DEFAULT, DETAIL_3, DETAIL_4, DETAIL_5, VERY_DETAILED }; 
    
    /*
     * Store structures to keep track of trace breakpoint information per core
     */
    private HashMap<String, HashMap<String, TraceInfo>> core_to_job2bkptsmap_map = new HashMap<String, HashMap<String, TraceInfo>>();
    private HashMap<String, ArrayList<TraceInfo>> core_to_bkptlist_map = new HashMap<String, ArrayList<TraceInfo>>();
    private HashMap<String, Boolean> core_to_beenToAdvanced_map = new HashMap<String, Boolean>();
    private HashMap<String, String> core_to_ucState_map = new HashMap<String, String>();

    /*
     * Template breakpoints cloned when new trigger or receiver jobs are created
     */    
    private IBreakpoint templateReceiverBkpt = null;
    private IBreakpoint templateTriggerBkpt = null;
        
    private HashMap<String, IBreakpointManager> core_to_bpmanager_map = new HashMap<String, IBreakpointManager>();

    /**
     * The path ends with a separator so that file names can be appended directly.
     */
    private String analysis_base_dir = Install.getBaseDirectory() + "common" + File.separatorChar + "analysis" + File.separatorChar;

    
    /*
     * Saved copy of the structures, used when the use case is not in its Initial state
     */
    private CopyOfStructs copy_of_structs = null;

    
    /*
     * Cores whose trace jobs have already been cached
     */
    private HashMap<String, Boolean> core_to_cached_map = new HashMap<String, Boolean>();


    /*
     * Build a list of copies of the breakpoint information for the specified core
     * 
     * @param  core_name
     * @return A list of breakpoint information objects  
     */	
    private ArrayList<TraceInfo> trace_info_list_sent_to_advance;
    public ArrayList<TraceInfo> getBkptList(String core_name)
    {
        // The field is replaced on every call. The returned list holds clone() results, so adding
        // or removing entries never changes the stored list or map.
        trace_info_list_sent_to_advance = new ArrayList<TraceInfo>();
        // The state is null until applyTraceJobs() has run for this core. In that case get()
        // returns null and equals() throws.
        if (core_to_ucState_map.get(core_name).equals("Initial")) {
            if (core_to_beenToAdvanced_map.containsKey(core_name) && core_to_beenToAdvanced_map.get(core_name)) {
                for (int i = 0; i < core_to_bkptlist_map.get(core_name).size(); i++) {
                    TraceInfo trace_info = core_to_bkptlist_map.get(core_name).get(i);

                    trace_info_list_sent_to_advance.add(trace_info.clone());
                }
            }
            else { // beenToAdvanced is false
                // HashMap iteration order is unspecified, so in this mode the returned order need
                // not match the job file order.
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
            // This branch reads copy_of_structs, which starts as null, and uses its own
            // beenToAdvanced rather than the per-core flag.
            if (copy_of_structs.beenToAdvanced) {
                for (int i = 0; i < copy_of_structs.bkptlist.size(); i++) {
                    TraceInfo trace_info = (TraceInfo) copy_of_structs.bkptlist.get(i);

                    trace_info_list_sent_to_advance.add(trace_info.clone());
                }
            }
            else { // beenToAdvanced is false
                Iterator it = copy_of_structs.job2bkptsmap.keySet().iterator();
                Object key_job_name = null;

                while (it.hasNext()) {
                    key_job_name = it.next();

                    TraceInfo trace_info = (TraceInfo) copy_of_structs.job2bkptsmap.get(key_job_name);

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
        // This stays null until applyTraceJobs() has loaded at least one trigger job.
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
        // This stays null until applyTraceJobs() has loaded at least one receiver job.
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
        
        // This differs from createJobs() only in the final false argument passed to
        // propertiesChangedThroughAdvanced().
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
                
        // This differs from setJobs() only in the final true argument passed to
        // propertiesChangedThroughAdvanced().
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
        traceMsg("applyTraceJobs(" + cpu.toString() + ")", TraceLevel.FUNCTION_ENTRY.ordinal());
        
        // last_time is reset after each timing message, so Time A to H report the interval since
        // the previous mark, not the time since entry.
        long last_time = System.currentTimeMillis();
        String core_name = cpu.toString();
        
        /*
         * Gets the Breakpoint Manager from the DSP task and stores it for the specified core. 
         */
        IBreakpointManager bpManager = ((CCStudioIDECPUAdapter) (Object) cpu.getIDECPUAdapter()).getDspTask().getBreakpointManager();           
        // The manager is stored before the cache check so that enableTrace() and jobsEnable() can
        // find it even when this call returns on cached information.
        core_to_bpmanager_map.put(core_name, bpManager);
        
        /*
         * Initialize various flags/structures.
         */
        if (!core_to_ucState_map.containsKey(core_name)) {
            core_to_ucState_map.put (core_name, "Initial");
        }
        if (!core_to_beenToAdvanced_map.containsKey(core_name)) {
            core_to_beenToAdvanced_map.put (core_name, false);
        }

        // A core listed here gets no file reads and no breakpoint creation. Only the manager and
        // the flags above are refreshed.
        if (core_to_cached_map.containsKey(core_name)) {
            String msg = "<" + getNameForDisplay(core_name) + "> Using Cached information";
            traceMsg(msg, TraceLevel.DEFAULT.ordinal());
            return true;
        }

        String bkpt_file_contents = "";
        String msg = "";
        
        // The loop length comes from enables. If job_file_names is shorter, the index fails inside
        // the try, and the call adds the exception message and returns false. An empty enables
        // array returns true without checking job_type.
        for (int nj = 0; nj < enables.length; nj++) {
            try {
                msg = "<" + getNameForDisplay(core_name) + ">  Time A:" + String.valueOf(System.currentTimeMillis() - last_time);
                traceMsg(msg, TraceLevel.DETAIL_3.ordinal());
                last_time = System.currentTimeMillis();

                /*
                 * Read the job file contents for the given job type.
                 */
                if (job_type.equals("Trigger")) {
                    // An empty trigger file name ends the whole call with true. Later entries are
                    // skipped, and jobs created in earlier iterations are kept.
                    if (job_file_names[nj].equals("")) {
                        msg = "<" + getNameForDisplay(core_name) + ">  use case has no trigger files ";
                        traceMsg(msg, TraceLevel.DEFAULT.ordinal());
                        return true;
                    }
                    bkpt_file_contents = this.readFile(analysis_base_dir + "usecases" + File.separatorChar + "emu" + File.separatorChar + "triggers" + File.separatorChar + job_file_names[nj]);
                }
                else if (job_type.equals("Receiver")) {
                    bkpt_file_contents = this.readFile(analysis_base_dir + "usecases" + File.separatorChar + "emu" + File.separatorChar + "receivers" + File.separatorChar + job_file_names[nj]);
                }
                else { // Unknown job_type
                    // An unknown job_type fails on the first iteration, before any breakpoint is
                    // created.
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
                
                // The breakpoint is created from the job file text and hidden straight away,
                // before any check below can fail.
                IBreakpoint bkpt = bpManager.createBreakpointFromString(bkpt_file_contents);
                hideBreakpointsInBPManager(bkpt);
                
                msg = "<" + getNameForDisplay(core_name) + ">  Time C:" + String.valueOf(System.currentTimeMillis() - last_time);
                traceMsg(msg, TraceLevel.DETAIL_3.ordinal());
                last_time = System.currentTimeMillis();

                /*
                 * Set up a template breakpoint from the first job of each type.  It is cloned when
                 * a new trigger or receiver job is created.
                 */
                if (job_type.equals("Trigger")) {
                    // The template fields are shared by every core, not kept per core. Only the
                    // first trigger job loaded in this helper's lifetime becomes the template. Its
                    // name is cleared so that getNewBkptJob() hands out unnamed jobs. The receiver
                    // template keeps the name from its job file.
                    if (templateTriggerBkpt == null) {
                        templateTriggerBkpt = bkpt.getClone();
                        IBreakpointProperties bkpt_props = templateTriggerBkpt.getProperties();
                        findAndSetProperty (bkpt_props, "Miscellaneous.Name", "", "");
                        templateTriggerBkpt.setProperties(bkpt_props);
                    }
                }
                else if (job_type.equals("Receiver")) {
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

                // An already added and enabled breakpoint aborts the whole call with false. Jobs
                // stored by earlier iterations stay stored, and the template may already have been
                // taken from this breakpoint.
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
                // The TraceInfo type comes from isReceiverBkpt(), not from job_type. A job is
                // active only when its enables entry is exactly "true", compared case-sensitively.
                TraceInfo trace_info = new TraceInfo (job_file_names[nj], name, bkpt, isReceiverBkpt(bkpt) ? TraceInfo.Type.Receiver : TraceInfo.Type.Trace, enables[nj].equals("true")); 
                                
                // This state check runs after the breakpoint has already been created and hidden.
                // On failure that breakpoint is stored nowhere in this helper.
                if (!core_to_ucState_map.get(core_name).equals("Initial")) {
                    msg = "<" + getNameForDisplay(core_name) + ">  Use Case expected to be in Initial state";
                    traceMsg(msg, TraceLevel.DEFAULT.ordinal());
                    return false;
                }

                // The storage depends on the core's beenToAdvanced flag. The list keeps load order
                // and accepts repeated file names. The map is keyed by job file name, so a
                // repeated file name replaces the earlier entry.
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
        this.traceMsg("addAndEnableBreakpoint()", TraceLevel.FUNCTION_ENTRY.ordinal());
        bpManager.add(bkpt);
        // The evaluation of "0" on the CPU sits between add and enable. Keep the order add,
        // evaluate, enable.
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
        this.traceMsg("enableTrace()", TraceLevel.FUNCTION_ENTRY.ordinal());
        
        String core_name = cpu.toString();
        // The progress monitor is stopped here only on failure. On success it is left running.
        TraceViewerActivity.preStartTraceProgressMonitor();
        
        /*
         * Add the receiver breakpoints first, then the trigger breakpoints.
         */
        try {
            /*
             * Loop twice over the same code, once for each breakpoint type (receiver or trigger)
             */
            IBreakpointManager bpManager = core_to_bpmanager_map.get(core_name);

            // Both passes walk the same collection. Only the receiver or trigger filter changes.
            for (int t = 0; t < 2; t++) {
                // Core keys are cpu.toString(). With no stored jobs for the core, get() returns
                // null and the exception is caught below, so the call returns false.
                if (core_to_beenToAdvanced_map.containsKey(core_name) && core_to_beenToAdvanced_map.get(core_name)) {
                    for (int i = 0; i < core_to_bkptlist_map.get(core_name).size(); i++) {
                        TraceInfo trace_info = core_to_bkptlist_map.get(core_name).get(i);

                        // Inactive jobs are never added or enabled, and in jobsEnable() they are
                        // never disabled either.
                        if (!trace_info.isActive()) {
                            continue;
                        }

                        IBreakpoint bkpt = trace_info.getIBreakpoint();

                        // The XOR picks one kind of breakpoint per pass. Pass t == 0 takes only
                        // receivers and pass t == 1 takes only triggers, so every receiver is
                        // added and enabled before any trigger.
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

        // The state becomes "Running" only after every active job has been added and enabled. A
        // failure part way leaves the previous state.
        core_to_ucState_map.put (core_name, "Running");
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
            // The list or map for the core must already exist. These lookups sit outside the
            // per-job try, so a null from get() throws out of the method instead of returning
            // false.
            if (core_to_beenToAdvanced_map.containsKey(core_name) && core_to_beenToAdvanced_map.get(core_name)) {
                for (int i = 0; i < core_to_bkptlist_map.get(core_name).size(); i++) {
                    try {
                        TraceInfo trace_info = core_to_bkptlist_map.get(core_name).get(i);

                        if (!trace_info.isActive()) {
                            continue;
                        }

                        IBreakpoint bkpt = trace_info.getIBreakpoint();

                        // When enabling, a job that is already added is only enabled. Otherwise it
                        // is added first through addAndEnableBreakpoint().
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
                            // This test is the reverse of the enable test. Pass t == 0 disables
                            // triggers and pass t == 1 disables receivers, so triggers stop before
                            // the receivers that collect their output.
                            if (isReceiverBkpt(bkpt) ^ (t == 0)) {
                                // Disabling skips jobs that are not enabled and never removes a
                                // breakpoint from the manager.
                                if (bkpt.isEnabled()) {
                                    String msg = "<" + getNameForDisplay(core_name) + ">  Disable " + trace_info.getName();
                                    this.traceMsg(msg, TraceLevel.DEFAULT.ordinal());
                                    bpManager.disable(bkpt);
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        // The first failing job stops the loop. Jobs already switched stay
                        // switched and the state is left unchanged.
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

        // The state is recorded only after both passes finish without error.
        if (enable) {
            core_to_ucState_map.put (core_name, "Running");
        }
        else {
            core_to_ucState_map.put (core_name, "Disabled");
        }
        return true;
    }
}
