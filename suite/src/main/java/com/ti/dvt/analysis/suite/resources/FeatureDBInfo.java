/*
 * Records a named feature and, for each resource name, the ResourceRequestType that describes how
 * the feature depends on that resource. Entries are added one at a time and can be read back
 * singly or as the whole map.
 */
package com.ti.dvt.analysis.suite.resources;

import java.util.HashMap;

public class FeatureDBInfo implements IUCResourceEnums
{
    private HashMap<String, ResourceRequestType>    resource_dependency_map  = new HashMap<String, ResourceRequestType>();
    private String name;
    
    public FeatureDBInfo( String name)
    {
        this.name = name;
    }
    
    public String getName()
    {
        return name;
    }

    public HashMap<String, ResourceRequestType> getResourceDependencyMap()
    {
        return resource_dependency_map;
    }

    /**
     * A second call with the same resource name replaces the earlier request type.
     */
    public void addResourceDependencyInfo( String resource_name, ResourceRequestType request_type)
    {
        resource_dependency_map.put( resource_name, request_type);
    }

    public ResourceRequestType getResourceDependencyInfo(String resource_name)
    {
        return resource_dependency_map.get(resource_name);
    }
}
