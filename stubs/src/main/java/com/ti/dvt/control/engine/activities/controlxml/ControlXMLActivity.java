package com.ti.dvt.control.engine.activities.controlxml;

import com.ti.dvt.control.engine.activities.Activity;

/**
 * Stand-in for the host's control-XML activity: an activity whose steps are named methods. Here
 * a method call only hands its value on as the property dvt.&lt;name&gt;; a subclass runs it.
 */
public class ControlXMLActivity extends Activity {

    public Object callMethod(String methodName) {
        return callMethod(methodName, null);
    }

    public Object callMethod(String methodName, Object initValue) {
        setProperty("dvt." + methodName, initValue);
        return null;
    }

    /** Calls the method named after the Java method that called this one. */
    protected Object callMethod() {
        return callMethod(Thread.currentThread().getStackTrace()[2].getMethodName(), null);
    }
}
