/*
 * Tracks one instrumentation's status, its messages and the features that request it. Each
 * addRequestingFeature stores the feature and its ResourceRequestType under the feature name in
 * two parallel maps. buildAcrossFeatureRequirement then ORs the required and accuracy bits of
 * every enabled feature that applies to one of the program's cores. getAcrossFeatureRequirement
 * returns null until a build has run, and its result reflects the state at the last build only.
 */
package com.ti.dvt.analysis.suite.resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ResourceInstrumentation implements IUCResourceEnums
{
    private String              name;
    private StatusType          status = StatusType.ENABLED;
    private String              feedback_msg;
    private String              unknown_reason_msg;
    private HashMap<String, ResourceRequestType>    featurename_to_requesttype_map = new HashMap<String, ResourceRequestType>();
    /**
     * Kept in step with featurename_to_requesttype_map: both are written together and keyed by
     * feature name, so a later feature with the same name replaces both entries.
     */
    private HashMap<String, ResourceFeature>        requesting_feature_map = new HashMap<String, ResourceFeature>();
    
    ResourceRequestType all_featurerequests_requirement;
    
    public ResourceInstrumentation( String name)
    {
        this.name = name;
    }
    
    public String getName()
    {
        return name;
    }
    
    public StatusType getStatus()
    {
        return status;
    }
    
    public void setStatus( StatusType status)
    {
        this.status = status;
    }
    
    public String getUnknownReasonMsg()
    {
        return unknown_reason_msg;
    }
    
    public void setUnknownReasonMsg( String msg)
    {
        this.unknown_reason_msg = msg;
    }

    public String getFeedbackMsg()
    {
        return feedback_msg;
    }
    
    public void setFeedbackMsg( String feedback_msg)
    {
        this.feedback_msg = feedback_msg;
    }
    
    /**
     * With NO_INFO_FLAG the request decodes to required and accuracy both false.
     */
    public void addRequestingFeature( ResourceFeature requesting_feature)
    {
        addRequestingFeature( requesting_feature, new ResourceRequestType( NO_INFO_FLAG));
    }

    @Deprecated //required/accuracy should be set in ResourceRequestType object constructed for this purpose
    public void addRequestingFeature( ResourceFeature requesting_feature, boolean required, boolean accuracy)
    {
        this.featurename_to_requesttype_map.put( requesting_feature.getName(), new ResourceRequestType( required, accuracy));
        this.requesting_feature_map.put( requesting_feature.getName(), requesting_feature);
    }
    
    public void addRequestingFeature( ResourceFeature requesting_feature, ResourceRequestType request_type)
    {
        this.featurename_to_requesttype_map.put( requesting_feature.getName(), request_type);
        this.requesting_feature_map.put( requesting_feature.getName(), requesting_feature);
    }
    
    public ResourceRequestType getFeatureRequest( String feature_name)
    {
        return featurename_to_requesttype_map.get( feature_name);
    }
    
    public ResourceRequestType getAcrossFeatureRequirement()
    {
        return all_featurerequests_requirement;
    }
    
    /**
     * Rebuilt from false/false on every call. For example, a feature with filter "C1" counts when
     * the cores are ["C0","C1"]. With an empty core list, only features whose filter is "ALL"
     * count.
     */
    public void buildAcrossFeatureRequirement( ArrayList<String> program_cores_list)
    {
        ResourceFeature requesting_feature;
        
        Iterator it = this.featurename_to_requesttype_map.keySet().iterator();
        
        all_featurerequests_requirement = new ResourceRequestType ( false, false);
        while( it.hasNext())
        {
            // Each key from the request map is used to look up the feature in the parallel map. A
            // disabled feature is skipped before its core filter is checked.
            Object feature_name = it.next();
            requesting_feature = this.requesting_feature_map.get( feature_name);
            if( !requesting_feature.getEnabled())
                continue;
            
            //Does this feature require this instrumentation from requested core ?
            boolean feature_available_on_program_core = false;
            if( !requesting_feature.isCoreFilterAll())
            {
                // The loop keeps scanning after a match; one equal core name is enough.
                for( int i = 0; i < program_cores_list.size(); ++i)
                    if( requesting_feature.getCoreFilter().equals( program_cores_list.get( i)))
                        feature_available_on_program_core = true;
            }
            else
            {
                feature_available_on_program_core = true;
            }

            if( !feature_available_on_program_core)
                continue;
            
            ResourceRequestType type = featurename_to_requesttype_map.get( feature_name.toString());
            // Because of the OR, a single requiring feature makes the combined value required, and
            // neither flag is cleared again within a build.
            all_featurerequests_requirement.required |= type.required;
            all_featurerequests_requirement.accuracy |= type.accuracy;
        }
    }
}
