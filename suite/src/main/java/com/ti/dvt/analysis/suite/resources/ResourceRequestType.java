/*
 * Two booleans, required and accuracy, that say how strongly something is requested; they can be
 * set directly or decoded from a flag word. ResourceInstrumentation reads the package-private
 * fields directly.
 */
package com.ti.dvt.analysis.suite.resources;

public class ResourceRequestType implements IUCResourceEnums
{
    boolean required = false;
    boolean accuracy = false;
    
    public ResourceRequestType( boolean required, boolean accuracy)
    {
        this.setRequired( required);
        this.setAccuracy( accuracy);
    }
    /**
     * Only REQUIRED_FLAG (2) and ACCURACY_FLAG (4) are tested. A flag of 6 sets both, while
     * OPTIONAL_FLAG (1) or NO_INFO_FLAG (0) leaves both false.
     */
    public ResourceRequestType( long request_flag)
    {
        if( (request_flag&(REQUIRED_FLAG)) != 0)
            this.setRequired(true);
        if( (request_flag&(ACCURACY_FLAG)) != 0)
            this.setAccuracy( true);
    }
                
    public boolean isCompulsory()
    {
        return required;
    }

    public void setRequired( boolean required)
    {
        this.required = required;
    }

    public boolean isAccuracy()
    {
        return accuracy;
    }

    public void setAccuracy( boolean accuracy)
    {
        this.accuracy = accuracy;
    }
}
