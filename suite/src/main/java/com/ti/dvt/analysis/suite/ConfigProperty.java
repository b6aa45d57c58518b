/*
 * Carries trace points, a CPU name and a helper object to a property dialog, and records whether
 * that dialog finished. execute looks the dialog up by this class's name once, caches it, and
 * passes itself to ControlEngine.execute. A false result marks the widget finished. The trace list
 * and the deprecated untyped properties share one field, so each setter replaces what the other
 * stored.
 */
package com.ti.dvt.analysis.suite;

import com.ti.dvt.analysis.suite.usecasehelpers.TraceInfo;
import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.types.ConfigWidget;
import com.ti.dvt.control.engine.types.IExecute;

import java.util.ArrayList;

public class ConfigProperty
    extends ConfigWidget
    implements IExecute
{
    /** Configuration dialog */
    private Object m_configProperty;
    /**
     * Holds whatever setProperties or setTraceInfos stored last.
     */
    private Object m_properties;
    private boolean m_bFinished = false;
    private Object helperInstance;
    
    public Object getHelperInstance()
    {
        return helperInstance;
    }
    
    public void setHelperInstance(Object helperInstance)
    {
        this.helperInstance = helperInstance;
    }
    
    public ConfigProperty()
    {
        super();
    }
    
    public ConfigProperty(String text)
    {
        super(text);
    }

    @Deprecated
    public void setProperties(Object properties)
    {
        m_properties = properties;
    }
    
    @Deprecated
    public Object getProperties()
    {
        return m_properties;
    }
    
    public void setTraceInfos(ArrayList<TraceInfo> tracePoints)
    {
        m_properties = tracePoints;
    }

    
    public ArrayList<TraceInfo> getTraceInfos()
    {
        // Unchecked cast: returns null if nothing was stored, and throws ClassCastException if
        // setProperties stored something that is not an ArrayList.
        return (ArrayList<TraceInfo>)m_properties;
    }
    
    String cpuName;
    public void setCPUName(String cpuName)
    {
    	this.cpuName = cpuName;
    }
    
    public String getCPUName()
    {
    	return cpuName;
    }
    
    public void setFinished(boolean bFinished)
    {
        m_bFinished = bFinished;
    }
    
    public boolean getFinished()
    {
        return m_bFinished;
    }
    
    public void execute()
        throws Exception
    {
        if (m_configProperty == null)
        {
            // Get the Configure Property Dialog
            m_configProperty = ControlEngine.get().getConfigDialog(ConfigProperty.class.getName());
        }
        // m_bFinished is set here only when execute returns false. A true result leaves it as it
        // was, to be changed through setFinished.
        if (!ControlEngine.execute(m_configProperty, this))
        {
            m_bFinished = true;
        }
    }
}
