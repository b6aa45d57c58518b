package com.ti.xds560trace;

/** Stand-in for the trace library's exception. */
public class JTraceException extends Exception {
    private static final long serialVersionUID = 1L;

    public JTraceException(String message) {
        super(message);
    }
}
