/*
 * Holds a feature's enabled switch, its core filter and the feedback gathered about it, keyed per
 * entry: an int of ORed flags, a message and an unknown-reason message. The getters return
 * NO_INFO_FLAG or "" for keys never written, so callers need no containment check.
 * ResourceInstrumentation reads the enabled state and the core filter to decide whether this
 * feature counts toward its combined requirement.
 */
package com.ti.dvt.analysis.suite.resources;

import java.util.HashMap;

public class ResourceFeature implements IUCResourceEnums
{
    // feedback maps are keyed by a single key or by the concatenation of two keys
    private String                      name;              
    private boolean                     enable               = false;
    /**
     * Starts as "ALL", which lets the feature count for any program core. Any other value must
     * equal one of the core names passed to ResourceInstrumentation.buildAcrossFeatureRequirement.
     */
    private String                      core_filter          = CORE_ALL_FILTER;
    private HashMap<String, Integer>    key_to_feedbackinfo_map   = new HashMap<String, Integer>();
    private HashMap<String, String>     key_to_feedbackmsg_map    = new HashMap<String, String>();
    private HashMap<String, String>     key_to_unknownreasonmsg_map    = new HashMap<String, String>();

    /**
     * This is a static final constant, so core_filter still gets "ALL" even though its initializer
     * appears above this declaration.
     */
    public static final String CORE_ALL_FILTER = "ALL";

    public ResourceFeature( String name)
    {
        this.name = name;
    }
    
    public ResourceFeature( String name, boolean enabled)
    {
        this.name = name;
        this.enable = enabled;
    }
    
    public String getName()
    {
        return name;
    }

    public boolean getEnabled()
    {
        return enable;
    }
    
    public void setEnabled( boolean enable)
    {
         this.enable = enable;
    }
    
    public String getCoreFilter()
    {
        return core_filter;
    }
    
    public void setCoreFilter( String coreFilter)
    {
         this.core_filter = coreFilter;
    }
    
    /**
     * The comparison is exact and case-sensitive. If setCoreFilter stored null, this call throws
     * NullPointerException.
     */
    public boolean isCoreFilterAll()
    {
        return this.core_filter.equals( CORE_ALL_FILTER);
    }
    
    /**
     * The unknown-reason messages are not cleared here and survive this call.
     */
    public void clearFeedback()
    {
        this.key_to_feedbackinfo_map.clear();
        this.key_to_feedbackmsg_map.clear();
    }
    
    public int getFeedbackInfo( String program_instr_use_key)
    {
        if( key_to_feedbackinfo_map.containsKey( program_instr_use_key))
            return key_to_feedbackinfo_map.get( program_instr_use_key);
        return NO_INFO_FLAG;
    }
    
    /**
     * Feedback accumulates because the existing bits are ORed with the new ones; for example,
     * REQUIRED_FLAG (2) followed by ACCURACY_FLAG (4) leaves 6. Only clearFeedback removes bits.
     */
    public void addFeedbackInfo( String program_instr_use_key, int new_feedback_info)
    {
        if( key_to_feedbackinfo_map.containsKey( program_instr_use_key))
        {
            int old_feedback_info = key_to_feedbackinfo_map.get( program_instr_use_key);
            key_to_feedbackinfo_map.put( program_instr_use_key, old_feedback_info|new_feedback_info);
        }
        else
        {
            key_to_feedbackinfo_map.put( program_instr_use_key, new_feedback_info);
        }
    }
    
    /**
     * The key is the two strings joined with no separator, so ("AB","C") and ("A","BC") share the
     * entry "ABC".
     */
    public int getFeedbackInfo( String program_name, String resource_instr_flag_name)
    {
        return getFeedbackInfo( program_name+resource_instr_flag_name);
    }

    public void addFeedbackInfo( String program_name, String resource_instr_flag_name, int new_feedback_info)
    {
        addFeedbackInfo( program_name+resource_instr_flag_name, new_feedback_info);
    }
    
    public String getFeedbackMsg( String program_instr_use_key)
    {
        if( key_to_feedbackmsg_map.containsKey( program_instr_use_key))
            return key_to_feedbackmsg_map.get( program_instr_use_key);
        return "";
    }
    
    /**
     * Unlike feedback info, a message replaces the old one rather than combining with it, so the
     * latest message for a key wins.
     */
    public void addFeedbackMsg( String program_instr_use_key, String new_feedback_msg)
    {
        key_to_feedbackmsg_map.put( program_instr_use_key, new_feedback_msg);
    }

    public String getFeedbackMsg( String program_name, String resource_instr_flag_name)
    {
        return getFeedbackMsg( program_name+resource_instr_flag_name);
    }

    public void addFeedbackMsg( String program_name, String resource_instr_flag_name, String new_feedback_msg)
    {
        addFeedbackMsg( program_name+resource_instr_flag_name, new_feedback_msg);
    }

    public String getUnknownReasonMsg( String program_instr_use_key)
    {
        if( key_to_unknownreasonmsg_map.containsKey( program_instr_use_key))
            return key_to_unknownreasonmsg_map.get( program_instr_use_key);
        return "";
    }
    
    public void addUnknownReasonMsg( String program_instr_use_key, String new_unknown_msg)
    {
        key_to_unknownreasonmsg_map.put( program_instr_use_key, new_unknown_msg);
    }

    public String getUnknownReasonMsg( String program_name, String resource_instr_flag_name)
    {
        return getUnknownReasonMsg( program_name+resource_instr_flag_name);
    }

    public void addUnknownReasonMsg( String program_name, String resource_instr_flag_name, String new_unknown_msg)
    {
        addUnknownReasonMsg( program_name+resource_instr_flag_name, new_unknown_msg);
    }

}
