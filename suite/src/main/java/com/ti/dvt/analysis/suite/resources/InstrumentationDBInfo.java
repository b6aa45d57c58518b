/*
 * Describes one instrumentation entry: a name and an InstrumentationKind fixed at construction,
 * plus an optional configuration module and property, an optional runtime-control property and a
 * UIA metadata property. Each of the optional values stays null until its setter runs.
 */
package com.ti.dvt.analysis.suite.resources;

public class InstrumentationDBInfo implements IUCResourceEnums
{
    private String      name;
    private String      module;
    private String      property;
    private String      runtimecontrolproperty;
    private boolean     has_runtime_property;
    private InstrumentationKind kind;
    private String uiametadataproperty;

    public InstrumentationDBInfo( String name, InstrumentationKind kind)
    {
        this.name = name;
        this.kind = kind;
    }

    public String getName()
    {
        return name;
    }
    
    public void setUiaMetaDataProperty(String property_name)
    {
        uiametadataproperty = property_name;
    }

    public String getUiaMetaDataProperty()
    {
        return uiametadataproperty;
    }
    
    /**
     * This overload clears the runtime flag but keeps any earlier runtimecontrolproperty.
     * getRuntimeControlProperty can therefore still return a value, so check
     * hasRuntimeControlProperty first.
     */
    public void setCfgProperty( String module, String property)
    {
        this.module = module;
        this.property = property;
        has_runtime_property = false;
    }
    
    /**
     * Setting all three values marks the runtime property as present. Calling either overload
     * again overwrites module and property.
     */
    public void setCfgProperty( String module, String property, String runtimecontrolproperty)
    {
        this.module = module;
        this.property = property;
        this.runtimecontrolproperty = runtimecontrolproperty;
        has_runtime_property = true;
    }

    public String getModule()
    {
        return module;
    }
    
    public String getProperty()
    {
        return property;
    }
    
    public String getRuntimeControlProperty()
    {
        return runtimecontrolproperty;
    }

    public boolean hasRuntimeControlProperty()
    {
        return has_runtime_property;
    }

    public InstrumentationKind getKind()
    {
        return kind;
    }
}
