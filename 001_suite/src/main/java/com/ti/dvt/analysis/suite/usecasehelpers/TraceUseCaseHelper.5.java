package com.ti.dvt.analysis.suite.usecasehelpers;

import com.ti.dvt.datamodel.core.XMLParser;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.util.install.Install;
import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * GUI-independent class using 'Trace' to perform the tasks for a Use Case.
 */
public class TraceUseCaseHelper {

    String uc_type;

    //Resource files that provide the data
    private String         analysis_base_dir = new StringBuilder(String.valueOf(Install.getBaseDirectory())).append("common").append(File.separatorChar).append("analysis").append(File.separatorChar).toString();
    private String         ucmapping_file_location;
    private Document       ucmapping_file_document;
    private String         uc_name;
    /**
     * Both maps are keyed by cpu.toString(). Each value array lines up by index with the matching
     * actives array.
     */
    private HashMap<String, String[]> core_to_receiverJobFiles_map = new HashMap<String, String[]>();
    private HashMap<String, String[]> core_to_triggerJobFiles_map = new HashMap<String, String[]>();
    private HashMap<String, String[]> core_to_receiverJobActives_map = new HashMap<String, String[]>(); // Native Trace
    private HashMap<String, String[]> core_to_triggerJobActives_map = new HashMap<String, String[]>();  // Native Trace

    private String core_trace_for_deviceId = "";
    private String core_trace_for_deviceIdMask = "";
    /**
     * Set only when a Core target passed the family and subfamily checks but failed the device
     * check.
     */
    boolean a_core_trace_fails_only_the_device_criteria = false;
    /**
     * Cleared at the start of every target or device and again when one is rejected.
     */
    private HashMap<String, HashMap<String, String>> receiver_to_pin2gelfuncsmap_map = new HashMap<String, HashMap<String, String>>();
    private boolean run_gel_functions;
    private String run_gel_for_deviceId;
    private String device_Id;
    private String device_Id_Mask;

    // Trace verbosity levels; the ordinal is passed to traceMsg()
    enum TraceLevel {
        /**
         * The ordinal is the level number passed to traceMsg, so inserting or reordering constants
         * changes every level.
         */
        QUIET,
        FUNCTION_ENTRY,
        DEFAULT,
        DETAIL_3,
        DETAIL_4,
        DETAIL_5,
        VERY_DETAILED
    }

    /**
     * Searches the use-case mapping files for the first entry that fits this CPU. trace_type
     * "Core" matches <target> elements and "System" matches <device> elements. On a match it
     * stores the receiver and trigger job lists under cpu.toString(), writes the factory
     * properties and returns true. Any other outcome, including any exception, returns false.
     */
    public boolean findJobs(String trace_type, IDECPU cpu) {

        traceMsg("findJobs()", TraceLevel.FUNCTION_ENTRY.ordinal());

        try {
            uc_type = trace_type;

            // Get the list of files for /usecases/emu folder
            long last_time = System.currentTimeMillis();
            // File.list returns null when the path is not a readable directory.
            String[] filename_array = new File(new StringBuilder(String.valueOf(analysis_base_dir)).append("usecases").append(File.separatorChar).append("emu").append(File.separatorChar).toString()).list();

            //Verify that files were found
            if (filename_array == null) {
                traceMsg(new StringBuilder("could not find usecases").append(File.separatorChar).append("emu folder").toString(), TraceLevel.DEFAULT.ordinal());
                return false;
            }

            // File.list gives no guaranteed order, so when several files match, which one is read
            // first is not fixed.
            for (int i = 0; i < filename_array.length; i++) {
                // This is a prefix match, so a uc_name of "Foo" also selects "FooBar.xml".
                if (filename_array[i].startsWith(uc_name) && filename_array[i].endsWith(".xml")) {
                    ucmapping_file_location = new StringBuilder(String.valueOf(analysis_base_dir)).append("usecases").append(File.separatorChar).append("emu").append(File.separatorChar).append(filename_array[i]).toString();
                    ucmapping_file_document = XMLParser.getDocument(ucmapping_file_location);

                    // A file that cannot be parsed is skipped, and the search moves on to the next
                    // file.
                    if (ucmapping_file_document != null) {
                        Element node = ucmapping_file_document.getDocumentElement();

                        // Files whose root is not UCdeviceinfo are skipped.
                        if (node.getTagName().equals("UCdeviceinfo")) {
                            traceMsg(new StringBuilder("----------------Mapping XML--------------: ").append(filename_array[i]).toString(), TraceLevel.DEFAULT.ordinal());

                            //Run through all targets within Mapping file
                            Node targets_node = node.getFirstChild();

                            while (targets_node != null) {
                                String node_name = targets_node.getNodeName();

                                // Text and comment children have names like "#text", so the name
                                // checks pass over them.
                                if (node_name.equals("targets")) {
                                    // Reset for each <targets> element, so the flag only ever
                                    // describes the target that was last accepted.
                                    a_core_trace_fails_only_the_device_criteria = false;

                                    //for Core Trace
                                    if (trace_type.equals("Core")) {
                                        // get the Core Target in this Mapping File
                                        Node processor_node = targets_node.getFirstChild();

                                        while (processor_node != null) {
                                            node_name = processor_node.getNodeName();

                                            // Parse each <target> element.
                                            String types_supported = "*";
                                            // Only the subfamily default is ever used as is.
                                            // Family and subfamily values are compared and decoded
                                            // as shown below.
                                            String familyIds_supported = "*";
                                            String subfamilyIds_supported = "*";
                                            String revisions_supported = "*";
                                            String receiver_filenames = "";
                                            String trigger_filenames = "";
                                            String trigger_actives = ""; // parallel to trigger_filenames for Native Trace

                                            if (node_name.equals("target")) {
                                                // Cleared before parsing so an id from an earlier
                                                // target cannot carry over into this target's device
                                                // check.
                                                core_trace_for_deviceId = ""; // must reset for (dis)qualification check
                                                core_trace_for_deviceIdMask = "";
                                                String deviceIds_supported = "";
                                                String deviceIdMasks_supported = "";
                                                String factory_gelToRunInfo = "";  // create the new entry
                                                run_gel_functions = false;
                                                run_gel_for_deviceId = "any";

                                                receiver_to_pin2gelfuncsmap_map.clear();

                                                Node processor_sub_node = processor_node.getFirstChild();

                                                while (processor_sub_node != null) {
                                                    node_name = processor_sub_node.getNodeName();

                                                    if (node_name.equals("type")) {
                                                        types_supported = ((Element) processor_sub_node).getTextContent();
                                                        traceMsg(types_supported, TraceLevel.DEFAULT.ordinal());
                                                    } else if (node_name.equals("familyId")) {
                                                        familyIds_supported = ((Element) processor_sub_node).getTextContent();
                                                        traceMsg(familyIds_supported, TraceLevel.DEFAULT.ordinal());
                                                    } else if (node_name.equals("subfamilyId")) {
                                                        subfamilyIds_supported = ((Element) processor_sub_node).getTextContent();
                                                        traceMsg(subfamilyIds_supported, TraceLevel.DEFAULT.ordinal());
                                                    } else if (node_name.equals("revision")) {
                                                        revisions_supported = ((Element) processor_sub_node).getTextContent();
                                                        traceMsg(revisions_supported, TraceLevel.DEFAULT.ordinal());
                                                    } else if (node_name.equals("run_for_devices")) {
                                                        //Collect the device IDs and masks this target may run on
                                                        Node run_for_devices_sub_node = ((Element) processor_sub_node).getFirstChild();
                                                        while (run_for_devices_sub_node != null) {
                                                            node_name = run_for_devices_sub_node.getNodeName();
                                                            if (node_name.equals("deviceId")) {
                                                                // If deviceId appears more than once, the last one
                                                                // wins. The same holds for deviceIdMask.
                                                                deviceIds_supported = ((Element) run_for_devices_sub_node).getTextContent();
                                                                traceMsg(deviceIds_supported, TraceLevel.DEFAULT.ordinal());
                                                            } else if (node_name.equals("deviceIdMask")) {
                                                                deviceIdMasks_supported = ((Element) run_for_devices_sub_node).getTextContent();
                                                                traceMsg(deviceIdMasks_supported, TraceLevel.DEFAULT.ordinal());
                                                            }

                                                            run_for_devices_sub_node = run_for_devices_sub_node.getNextSibling();
                                                        }
                                                    } else if (node_name.equals("RcvrJobs")) {
                                                        // Text content keeps surrounding whitespace. Each
                                                        // name is trimmed after the split.
                                                        receiver_filenames = ((Element) processor_sub_node).getTextContent();

                                                        traceMsg(receiver_filenames, TraceLevel.DEFAULT.ordinal());
                                                    } else if (node_name.equals("Trigger_Jobs")) // get the 1st job
                                                    {
                                                        Node trigger_job_node = processor_sub_node.getFirstChild();
                                                        // A second Trigger_Jobs element replaces the first
                                                        // rather than adding to it.
                                                        trigger_filenames = "";
                                                        trigger_actives = "";

                                                        while (trigger_job_node != null) {
                                                            node_name = trigger_job_node.getNodeName();

                                                            if (node_name.equals("job")) {
                                                                String trigger_name = ((Element) trigger_job_node).getAttribute("name");
                                                                String trigger_activated = ((Element) trigger_job_node).getAttribute("active");
                                                                // Names are joined with commas and split again
                                                                // later, so a name containing a comma shifts the
                                                                // pairing with the active flags.
                                                                trigger_filenames += trigger_name + ",";
                                                                trigger_actives += trigger_activated + ",";
                                                                traceMsg(new StringBuilder("Trigger: ").append(trigger_name).append("(").append(trigger_activated).append(")").toString(), TraceLevel.DEFAULT.ordinal());
                                                            }

                                                            trigger_job_node = trigger_job_node.getNextSibling();
                                                        }
                                                    } else if (node_name.equals("gel")) {
                                                        factory_gelToRunInfo = parseGelTag(trace_type, processor_sub_node);
                                                        // The stored property is "true" or "false", taken
                                                        // from run_gel_functions after parseGelTag. The
                                                        // string parseGelTag returns is not kept.
                                                        factory_gelToRunInfo = Boolean.valueOf(run_gel_functions).toString();
                                                    }

                                                    processor_sub_node = processor_sub_node.getNextSibling();
                                                }

                                                String[] family = familyIds_supported.split(",");
                                                int f;

                                                for (f = 0; f < family.length; f++) {

                                                    // This is an exact text compare against the decimal
                                                    // family number. Entries are not trimmed, so in "5,
                                                    // 6" the entry " 6" never matches.
                                                    if (family[f].equals(String.valueOf(cpu.getCPUFamily())))
                                                        break;
                                                }

                                                if (f == family.length || family.length == 0) {
                                                    traceMsg("Could not match any proc ID for <target> section", TraceLevel.DEFAULT.ordinal());

                                                    // Drops GEL state gathered from a rejected target,
                                                    // so that none of it remains if no later target
                                                    // matches.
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

                                                    // The "#" prefix makes decode read each entry as
                                                    // hex, so "1A" becomes 26 before the compare.
                                                    // Entries must be bare hex digits. Anything else
                                                    // throws, which the catch at the end turns into
                                                    // false.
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

                                                    // IDs and masks pair by position. A count mismatch
                                                    // skips this target. An empty mask list still counts
                                                    // as one entry.
                                                    if (deviceId.length != deviceIdMask.length) { //Every deviceId needs a matching deviceIdMask
                                                        processor_node = processor_node.getNextSibling();
                                                        continue;
                                                    }


                                                    //Try to see if there is option which matches the connected device
                                                    int fd;
                                                    for (fd = 0; fd < deviceId.length; fd++) {
                                                        //Try to match all device Ids
                                                        boolean match = false; //false by default
                                                        // When the device cannot be determined, every ID
                                                        // counts as not matching.
                                                        if (canDetermineDeviceMatch()) {
                                                            // Long.decode accepts "0x", "#" or a leading 0.
                                                            // intValue then keeps the low 32 bits, so
                                                            // "0xFFFFFFFF" decodes to 4294967295 and is passed
                                                            // as -1.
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

                                                    // For Core trace a device mismatch does not reject
                                                    // the target. The flag records it, and the jobs are
                                                    // still stored and true is returned.
                                                    if (fd == deviceId.length || deviceId.length == 0) {
                                                        String msg = "Cannot run Core Trace on specified devices";
                                                        traceMsg(msg, TraceLevel.DEFAULT.ordinal());
                                                        a_core_trace_fails_only_the_device_criteria = true;
                                                    }
                                                }
                                                //End - Check device ID

                                                String rJobs[] = receiver_filenames.split(",");
                                                // The trailing comma added per job is dropped by
                                                // split, so "a,b," gives [a, b]. With no jobs, ""
                                                // gives one empty name, which is stored as ":true,".
                                                String tJobs[] = trigger_filenames.split(",");

                                                String rJobActives[] = new String[rJobs.length]; //Native Trace
                                                String tJobActives[] = new String[tJobs.length]; //Native Trace

                                                //Initialize Receiver Factory settings
                                                String factory_receiverJobFiles = "";

                                                for (int j = 0; j < rJobs.length; j++) {
                                                    rJobs[j] = rJobs[j].trim();
                                                    // Only the first receiver starts active. "x, y"
                                                    // gives "x:true,y:false,".
                                                    rJobActives[j] = (j == 0 ? "true" : "false");

                                                    factory_receiverJobFiles += rJobs[j] + ":" + rJobActives[j] + ",";
                                                }

                                                // Written before the trigger loop. A later return
                                                // false from that loop leaves this property already
                                                // updated.
                                                setProperty(uc_name + ".FactoryReceiverInfo", factory_receiverJobFiles);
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

                                                setProperty(uc_name + ".FactoryTriggerInfo", factory_triggerJobFiles);
                                                setProperty(uc_name + ".FactoryGelToRunInfo", factory_gelToRunInfo);
                                                //End - Initialize Trigger Factory settings

                                                core_to_receiverJobFiles_map.put(cpu.toString(), rJobs);    // Multiple Receivers
                                                core_to_triggerJobFiles_map.put(cpu.toString(), tJobs);   // Multiple Trigger Files
                                                core_to_receiverJobActives_map.put(cpu.toString(), rJobActives);    // Multiple Receivers - NativeTrace
                                                core_to_triggerJobActives_map.put(cpu.toString(), tJobActives);   // Multiple Trigger Files - NativeTrace

                                                // Measures time since the search started, because
                                                // last_time is only set once before the loop.
                                                traceMsg(new StringBuilder("Time 1:").append(String.valueOf(System.currentTimeMillis() - last_time)).toString(), TraceLevel.DETAIL_3.ordinal());
                                                last_time = System.currentTimeMillis();

                                                // The first qualifying target wins. Later targets
                                                // and later mapping files are not examined.
                                                return true;
                                            }
                                            else // go to next <target>
                                                processor_node = processor_node.getNextSibling();
                                        }

                                        // Leaves the <targets> loop once the targets are exhausted
                                        // without a match, so any further <targets> in this file
                                        // are ignored and the next file is tried.
                                        break;
                                    } // if (trace_type.equals("Core")) {
                                    else if (trace_type.equals("System")) {

                                        Node device_node = targets_node.getFirstChild();
                                        while (device_node != null) {
                                            node_name = device_node.getNodeName();

                                            //Initialize all variables
                                            String deviceIds_supported = "";
                                            String deviceIdMasks_supported = "";
                                            String receiver_filenames = "";
                                            String trigger_filenames = "";
                                            String trigger_actives = ""; // parallel to trigger_filenames for Native Trace
                                            // Reset for every child node, including ones that are
                                            // not <device>.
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
                                                        deviceIds_supported = ((Element) device_sub_node).getTextContent();
                                                        traceMsg(deviceIds_supported, TraceLevel.DEFAULT.ordinal());
                                                    } else if (node_name.equals("deviceIdMask")) {
                                                        deviceIdMasks_supported = ((Element) device_sub_node).getTextContent();
                                                        traceMsg(deviceIdMasks_supported, TraceLevel.DEFAULT.ordinal());
                                                    } else if (node_name.equals("RcvrJobs")) {
                                                        receiver_filenames = ((Element) device_sub_node).getTextContent();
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
                                                                traceMsg(new StringBuilder("Trigger: ").append(trigger_name).append("(").append(trigger_activated).append(")").toString(), TraceLevel.DEFAULT.ordinal());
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

                                                // Same pairing rule as Core. A mismatched count
                                                // skips this device.
                                                if (deviceId.length != deviceIdMask.length) { //Never should be the case
                                                    device_node = device_node.getNextSibling();
                                                    continue;
                                                }


                                                int f;

                                                // Unlike Core, System trace requires a device ID
                                                // match. With no match the device is skipped at the
                                                // check below.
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


                                                // An empty or absent deviceId list splits to one
                                                // empty entry. decode throws on it, so such a device
                                                // ends the search with false.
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

                                                setProperty(uc_name + ".FactoryReceiverInfo", factory_receiverJobFiles);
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

                                                setProperty(uc_name + ".FactoryTriggerInfo", factory_triggerJobFiles);
                                                setProperty(uc_name + ".FactoryGelToRunInfo", factory_gelToRunInfo);

                                                //End - Initialize Trigger Factory settings
                                                core_to_receiverJobFiles_map.put(cpu.toString(), rJobs);    // Multiple Receivers
                                                core_to_triggerJobFiles_map.put(cpu.toString(), tJobs);   // Multiple Trigger Files
                                                core_to_receiverJobActives_map.put(cpu.toString(), rJobActives);    // Multiple Receivers - NativeTrace
                                                core_to_triggerJobActives_map.put(cpu.toString(), tJobActives);   // Multiple Trigger Files - NativeTrace

                                                traceMsg(new StringBuilder("Time 1:").append(String.valueOf(System.currentTimeMillis() - last_time)).toString(), TraceLevel.DETAIL_3.ordinal());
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

                                    // For a trace type other than Core or System, the first
                                    // <targets> element ends the search with false.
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
            // This catches decode, cast and index errors from malformed mapping files as well.
            // getMessage may be null.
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
        // Finds the first "/" followed by word characters. "emu/core_0" gives "core_0" and "a/b-c"
        // gives "b".
        Matcher matcher = pattern.matcher(core_name);

        // A name with no "/" followed by a word character is returned unchanged.
        if(!matcher.find())  {
            return core_name; // Give up!
        }
        // We found it! Return that
        String short_name = matcher.group(1);
        return short_name;
    }
}
