package com.ti.dvt.control.engine.types;

/** Stand-in for the host's menu-bar progress indicator; it prints the step it is set to. */
public class ConfigProgress {
    public void setProgress(int progress) {
        System.out.println("progress " + progress);
    }
}
