/*
 * Describes one program: its name, its image name, whether it is a project, the names of its cores
 * and a map of instrumentations keyed by name. getCores and getInstrumentationMap return the held
 * objects themselves, so a caller's edits change this program.
 */
package com.ti.dvt.analysis.suite.resources;

import java.util.ArrayList;
import java.util.HashMap;

public class ResourceProgram
{
    private String                                  name;
    private String                                  image_name;
    private boolean                                 multicore_synch_required;
    private boolean                                 is_project = true;
    private ArrayList<String>                       cores =  new ArrayList<String>();
    private HashMap<String, ResourceInstrumentation> instrumentation_map = new HashMap<String, ResourceInstrumentation>();
    
    public ResourceProgram( String name, String image_name)
    {
        this.name = name;
        this.image_name = image_name;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getImageName()
    {
        return image_name;
    }
    
    public void setIsProject( boolean is_project)
    {
        this.is_project = is_project;
    }

    public boolean isProject()
    {
        return is_project;
    }
    
    /**
     * Duplicate core names are kept. The list has the same type as the program_cores_list argument
     * of ResourceInstrumentation.buildAcrossFeatureRequirement.
     */
    public void addCore( String name)
    {
        cores.add( name);
    }
    
    public ArrayList<String> getCores()
    {
        return cores;
    }
    
    /**
     * Stores the caller's map itself, not a copy, and replaces the empty default map.
     */
    public void setInstrumentationMap( HashMap<String, ResourceInstrumentation> instrumentation_map)
    {
         this.instrumentation_map = instrumentation_map;
    }
    
    public HashMap<String, ResourceInstrumentation> getInstrumentationMap()
    {
        return instrumentation_map;
    }
}
