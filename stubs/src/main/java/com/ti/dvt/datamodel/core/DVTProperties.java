package com.ti.dvt.datamodel.core;

/** Stand-in for the host's property sheet of a data processor: sets a property and prints it. */
public class DVTProperties {
    private final IDataProcessor m_dataProcessor;

    public DVTProperties(IDataProcessor dataProcessor) {
        m_dataProcessor = dataProcessor;
    }

    public void setPropertyValueByDisplay(String name, String value) {
        m_dataProcessor.getProperties().put(name, value);
        System.out.println(m_dataProcessor.getName() + "." + name + " = " + value);
    }
}
