package org.eclipse.cdt.managedbuilder.core;

/** Stand-in for the IDE build model's exception: a tool's settings cannot be read. */
public class BuildException extends Exception {
    private static final long serialVersionUID = 1L;

    public BuildException(String message) {
        super(message);
    }
}
