package com.ti.dvt.analysis.suite.usecasehelpers;

import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.IBreakpointManager;
import com.ti.debug.engine.IBreakpointProperties;
import com.ti.dvt.ideadapter.IDECPU;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps per-core trace job state in two shapes: a job-name map used until a core has come back
 * from Advance, and a flat breakpoint list used after that. A core whose UI state is "Initial" is
 * read and written through the per-core maps; any other state goes through copy_of_structs, which
 * must then be non-null.
 */
public class TraceUseCaseHelper {

    IDECPU[] cpus;
    String uc_type;

    private CopyOfStructs copy_of_structs = null;

    /**
     * Only the ordinals are passed to traceMsg as levels, so reordering or inserting constants
     * changes the level of every existing message.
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

    /*
     *  map of core name to map of <job_name,traceinfo> which are last committed by Apply or are
     *  obtained after coming back from Advance()
     */
    private HashMap<String, HashMap<String,TraceInfo>> core_to_job2bkptsmap_map =
            new HashMap<String,HashMap<String,TraceInfo>>();
    /*
     *  map of core name to a list of breakpoints which are last committed by Apply UI operations
     *  are obtained if came out successfully coming out of advance. Encompassess both
     *   Trigger breakpoints and Receiver breakpoint. Do not have any information
     *   on the UI state of the breakpoints
     */
    private HashMap<String,ArrayList<TraceInfo>> core_to_bkptlist_map =
            new HashMap<String,ArrayList<TraceInfo>>();
    /*
     * this is a map of core to boolean indicating if the core has been to Advanced
     */
    private HashMap<String,Boolean> core_to_beenToAdvanced_map = new HashMap<String, Boolean>();
    /*
     * this is a map of core to String Data which holds on what UI State the
     * breakpoints were last saved
     */
    private HashMap<String,String> core_to_ucState_map = new HashMap<String, String>();
    /*
     * this is a map of core to breakpoint manager
     */
    private HashMap<String,IBreakpointManager> core_to_bpmanager_map =
        new HashMap<String,IBreakpointManager>();

    /**
     * Used instead of cpus[0] when the use case type is "Core" and the first core is no longer in
     * the "Initial" state.
     */
    private String coreName;
    /**
     * Both flags are reset and recomputed on each call to determineChangesInAdvanced.
     */
    private boolean receiver_changed_in_advanced;
    private boolean triggers_changed_in_advanced;
    /*
     *  Captures a location property changed during the modifyTraceJobProperty sequences
     */
    private String location_property;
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
        IBreakpointProperties bkpt_props = null;
        TraceInfo trace_info = null;
        IBreakpoint bkpt = null;
        boolean foundAndSet = false;

        // The core must have an entry in core_to_ucState_map, or this throws a
        // NullPointerException.
        if(core_to_ucState_map.get(core_name).equals("Initial")) {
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
                trace_info = (TraceInfo) copy_of_structs.job2bkptsmap.get(job_name);
            }
        }
        // Every branch above either returns or leaves trace_info non-null.
        bkpt = trace_info.getIBreakpoint();
        // in all cases now, trace_info has the pointer to the breakpoint
        String msg = ("<" + getNameForDisplay(core_name) + ">" + "  " + trace_info.getName() + "(" + job_name + ")" + " : " + property_name + " --> " + value);
        // "enable" only flips the TraceInfo active flag and never touches the breakpoint. The
        // match is exact and case-sensitive, so a value such as "TRUE" is not applied.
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
        // A conditional request is skipped for an inactive job, and false is returned without
        // touching the breakpoint.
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
        // Cleared so that only a location property recorded during this call is attached below.
        location_property = "";
        foundAndSet = findAndSetProperty(bkpt_props, property_name, value,"");
        // The location property is attached even when the property itself was not found or set.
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
        // The properties are written back and then read again. A value the breakpoint does not
        // keep exactly as given makes the call return false, even though the success message was
        // already logged above.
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
        // The comparison below relies on the list sent to Advance having been stored in
        // trace_info_list_sent_to_advance before this call.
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

        // The array holds one slot fewer than there are entries, so each list must contain at
        // least one receiver. For example, four entries with one receiver give three slots for
        // three trigger ids.
        int[] sent_trigger_ids = new int[trace_info_list_sent_to_advance.size() - 1];
        int index = 0;
        traceMsg("Breakpoints Advanced Properties started working with",TraceLevel.VERY_DETAILED.ordinal());

        for(int i = 0; i < trace_info_list_sent_to_advance.size(); i++) {
            TraceInfo trace_info = trace_info_list_sent_to_advance.get(i);
            String msg = trace_info.getName() + " " + trace_info.getIBreakpoint().getIdentifier() + " " +
                    (trace_info.isChanged()?"*":"");
            traceMsg(msg,TraceLevel.VERY_DETAILED.ordinal());
            // Only trigger ids are collected, so the receiver entries are left out of the
            // comparison.
            if(!isReceiverBkpt(trace_info.getIBreakpoint())) {
                sent_trigger_ids[index] = trace_info.getIBreakpoint().getIdentifier();
                index++;
            }
        }

        // This array is sized the same way as the sent one, from the size of the returned list.
        int[] got_trigger_ids = new int[trace_info_list_gotback_from_advance.size() - 1];
        index = 0;
        traceMsg("Breakpoints Advanced Properties finished with",TraceLevel.VERY_DETAILED.ordinal());

        for(int i = 0; i < trace_info_list_gotback_from_advance.size(); i++) {
            TraceInfo trace_info = trace_info_list_gotback_from_advance.get(i);
            String msg = trace_info.getName() + " " + trace_info.getIBreakpoint().getIdentifier() + " " +
            		 (trace_info.isChanged()?"*":"");
            traceMsg(msg,TraceLevel.VERY_DETAILED.ordinal());
            if(isReceiverBkpt(trace_info.getIBreakpoint())) {
                // A receiver marked as changed sets only the receiver flag; trigger ids are still
                // compared separately.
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
        // The array lengths follow the list sizes, so a different number of entries counts as a
        // trigger change whatever the ids are.
        if(sent_trigger_ids.length != got_trigger_ids.length) {
            triggers_changed_in_advanced = true;
        } else {
            // there is an approximate change if there is a bkpt id which is in one and not in the other
            int temp;

            // Both id arrays are sorted ascending so that they can be compared position by
            // position regardless of order. For example, sent {7,3,5} and returned {5,7,3} both
            // become {3,5,7} and count as unchanged.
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

            // The lengths are equal in this branch, so indexing into sent_trigger_ids stays in
            // range.
            for(int i = 0; i < got_trigger_ids.length; i++){
                if(sent_trigger_ids[i] != got_trigger_ids[i]){
                    triggers_changed_in_advanced = true;
                    break;
                }
            }
        }
    }

    /**
     * Replaces the core's stored jobs with the list returned from Advance and marks the core as
     * having been to Advance. It returns false only if creating a breakpoint fails.
     */
    private boolean propertiesChangedThroughAdvanced(String core_name,
            ArrayList<TraceInfo> trace_info_list,
            String state, boolean need_to_create_jobs)
    {
       boolean been_to_advanced;
        traceMsg("propertiesChangedThroughAdvanced()", TraceLevel.FUNCTION_ENTRY.ordinal());
        // The change flags are computed from the returned list before any stored structure is
        // discarded.
        determineChangesInAdvanced(trace_info_list);

        IBreakpointManager bpManager = core_to_bpmanager_map.get(core_name);
        if(core_to_ucState_map.get(core_name).equals("Initial")){
            been_to_advanced = core_to_beenToAdvanced_map.containsKey(core_name) && core_to_beenToAdvanced_map.get(core_name);
        } else {
            been_to_advanced = copy_of_structs.beenToAdvanced;
        }

        // Whichever structure was in use for this core is discarded. In the "Initial" state the
        // map entry is removed; otherwise the copy is cleared.
        if(been_to_advanced){

            if(core_to_ucState_map.get(core_name).equals("Initial")) {
                core_to_bkptlist_map.remove(core_name);
            } else {
                copy_of_structs.bkptlist.clear();
            }
        }else {
            if(core_to_ucState_map.get(core_name).equals("Initial")) {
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
            // With need_to_create_jobs, new breakpoints are built from the serialization data of
            // the returned ones. Otherwise each entry is cloned around the same breakpoint, so job
            // ids are kept.
            if(need_to_create_jobs) {
                try {
                    String msg = ("<" + getNameForDisplay(core_name) + ">" + "  " +
                            "Create "+trace_info_list.get(i).getName());
                    traceMsg(msg,TraceLevel.DEFAULT.ordinal());

                    bkpt = bpManager.createBreakpointFromString(trace_info_list.get(i).getIBreakpoint().getSerializationData());
                    trace_info = trace_info_list.get(i).cloneWithBreakpoint(bkpt);
                    // Each breakpoint created here is hidden in the breakpoint manager.
                    hideBreakpointsInBPManager(bkpt);
                } catch (IBreakpointManager.BreakpointException e) {
                    // At this point the old structure has already been removed or cleared, and
                    // nothing new has been stored for the core.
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

        // Storing the list and setting the flag makes later lookups for this core use the list
        // instead of the job map.
        if(core_to_ucState_map.get(core_name).equals("Initial")) {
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
            traceMsg("getReceiverPins()", TraceLevel.FUNCTION_ENTRY.ordinal());
            // Only the per-core maps are read here, whatever the core's UI state. The first active
            // receiver found wins. "Port width" is preferred, and "Pins" is used only when that is
            // empty. An empty string means no active receiver was found.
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

                // HashMap iteration order is unspecified, so if several receivers are active,
                // which one is returned is not fixed.
                Iterator it = core_to_job2bkptsmap_map.get(core_name).keySet().iterator();
                while(it.hasNext()){
                    Object key_job_name = (Object)it.next();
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
        traceMsg("getReceiverJobFileName()", TraceLevel.FUNCTION_ENTRY.ordinal());
        // Uses the same lookup order as getReceiverPins: the list after Advance, the job map
        // before it, and the first active receiver found.
        if(core_to_beenToAdvanced_map.containsKey(core_name)&&
                core_to_beenToAdvanced_map.get(core_name)){
            for(int i = 0; i < core_to_bkptlist_map.get(core_name).size(); i++) {
                TraceInfo trace_info = core_to_bkptlist_map.get(core_name).get(i);
                if(trace_info.isActive()) {
                    IBreakpoint bkpt = trace_info.getIBreakpoint();
                    if(isReceiverBkpt(bkpt)) {
                        return (trace_info.getJobFileName());
                    }
                }
            }
            return "";
        } else {
            Iterator it = core_to_job2bkptsmap_map.get(core_name).keySet().iterator();
            while(it.hasNext()){
                Object key_job_name = (Object)it.next();
                TraceInfo trace_info = core_to_job2bkptsmap_map.get(core_name).get(key_job_name);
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
        traceMsg("getReceiverJobFileName()", TraceLevel.FUNCTION_ENTRY.ordinal());
        // A "System" use case is answered from cpus[0] alone. A "Core" use case uses cpus[0] only
        // while that core is still in the "Initial" state, and uses coreName otherwise. uc_type
        // must be non-null.
        if(uc_type.equals("System")) {
            return getReceiverJobFileName(cpus[0].toString());
        } else if(uc_type.equals("Core")) {
            if(core_to_ucState_map.get(cpus[0].toString()).equals("Initial")) {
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
        traceMsg("changeReceiver()", TraceLevel.FUNCTION_ENTRY.ordinal());
        String current_type = getReceiverType(core_name);
        // If the core already has the requested receiver type, it returns true without changing
        // any flags.
        if(current_type.equals(new_type)) {
            return true;
        }
        boolean activated = false;
        boolean deactivated = false;
        // Every receiver of the current type is deactivated and every receiver of the new type is
        // activated. Receivers of any other type are left as they are.
        if(core_to_ucState_map.get(core_name).equals("Initial")) {
            if(core_to_beenToAdvanced_map.containsKey(core_name) && core_to_beenToAdvanced_map.get(core_name)) {
                for(int i = 0; i < core_to_bkptlist_map.get(core_name).size(); i++) {
                    TraceInfo trace_info = core_to_bkptlist_map.get(core_name).get(i);
                    IBreakpoint bkpt = trace_info.getIBreakpoint();
                    if(isReceiverBkpt(bkpt)) {
                        String receiver_type = getPropertyValue(bkpt.getProperties(),
                                "Hardware Configuration.Receiver Settings.Receiver", "");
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
                    Object key_job_name = (Object)it.next();
                    TraceInfo trace_info = core_to_job2bkptsmap_map.get(core_name).get(key_job_name);
                    IBreakpoint bkpt = trace_info.getIBreakpoint();
                    if(isReceiverBkpt(bkpt)) {
                        String receiver_type = getPropertyValue(bkpt.getProperties(),
                                "Hardware Configuration.Receiver Settings.Receiver", "");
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
                    TraceInfo trace_info = (TraceInfo) copy_of_structs.bkptlist.get(i);
                    IBreakpoint bkpt = trace_info.getIBreakpoint();
                    if(isReceiverBkpt(bkpt)) {
                        String receiver_type = getPropertyValue(bkpt.getProperties(),
                                "Hardware Configuration.Receiver Settings.Receiver", "");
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
                    Object key_job_name = (Object)it.next();
                    TraceInfo trace_info = (TraceInfo) copy_of_structs.job2bkptsmap.get(key_job_name);
                    IBreakpoint bkpt = trace_info.getIBreakpoint();
                    if(isReceiverBkpt(bkpt)){
                        String receiver_type = getPropertyValue(bkpt.getProperties(),
                                "Hardware Configuration.Receiver Settings.Receiver", "");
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
        // Success needs both a deactivation and an activation. The flags set above are not rolled
        // back on failure, so a core with no receiver of the new type is left with its old
        // receiver inactive.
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
        traceMsg("changeReceiver()", TraceLevel.FUNCTION_ENTRY.ordinal());
        if(uc_type.equals("System")) {
            return changeReceiver(cpus[0].toString(),type);
        } else if(uc_type.equals("Core")) {
            // In the "Initial" state, the change is made on every core.
            if(core_to_ucState_map.get(cpus[0].toString()).equals("Initial")) {
                // has to be applied for all the cores
                boolean status = true;
                for(int i = 0; i < cpus.length; i++) {
                    // The non-short-circuit & still calls changeReceiver on the remaining cores
                    // after one of them fails. The result is true only if all of them succeed.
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

} // TraceUseCaseHelper
