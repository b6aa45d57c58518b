package com.ti.xds560trace;

/** Stand-in for the native trace library's Java side: registration is recorded. */
public class TraceJNI {
    private static int s_registrations = 0;

    public static synchronized void register() {
        s_registrations++;
        System.out.println("TraceJNI registered (" + s_registrations + ")");
    }
}
