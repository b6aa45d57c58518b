/*
 * Lists the features a use case involves, each marked needed (true) or optional (false). An
 * optional tip per feature is kept in a separate map.
 */
package com.ti.dvt.analysis.suite.resources;

import java.util.HashMap;

public class UseCaseDBInfo implements IUCResourceEnums
{
    private String                      name;
    private HashMap<String, Boolean>    feature_enable_map = new HashMap<String, Boolean>();
    private HashMap<String, String>     feature_tip_map = new HashMap<String, String>();
    
    public UseCaseDBInfo( String name)
    {
        this.name = name;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void addNeededFeature( String name)
    {
        feature_enable_map.put( name, true);
    }
    
    /**
     * Adding the same name again overwrites the entry, so the last add decides whether the feature
     * is needed or optional.
     */
    public void addOptionalFeature( String name)
    {
        feature_enable_map.put( name, false);
    }
    
    public HashMap<String, Boolean> getFeatureEnableMap()
    {
        return feature_enable_map;
    }
    
    /**
     * isFeatureEnabled and isFeatureNeeded both return the stored flag. For a name never added,
     * unboxing the null lookup throws NullPointerException, so check hasFeature first.
     */
    public boolean isFeatureEnabled( String name)
    {
        return feature_enable_map.get( name);
    }
    
    public boolean hasFeature( String name)
    {
        return feature_enable_map.containsKey( name);
    }
    
    public boolean isFeatureNeeded( String name)
    {
        return feature_enable_map.get( name);
    }

    public void assignFeatureTip( String feature_name, String tip_msg)
    {
        feature_tip_map.put( feature_name, tip_msg);
    }
    
    /**
     * Returns null when no tip was assigned.
     */
    public String getFeatureTip( String name)
    {
        return feature_tip_map.get( name);
    }
}
