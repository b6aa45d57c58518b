package com.ti.dvt.datamodel.ui;

/** Stand-in for the host's error log: prints the message and the cause. */
public class Logger {
    public static void error(String message, Throwable e) {
        System.out.println("ERROR: " + message + (e == null ? "" : " (" + e + ")"));
    }
}
