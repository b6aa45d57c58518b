package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.IPath;

/** Stand-in for a build tool (compiler, linker, ...) of a tool chain, with its command flags. */
public interface ITool {
    String getName();

    /** The flags as set in the project; input and output file locations may be null. */
    String[] getToolCommandFlags(IPath inputFileLocation, IPath outputFileLocation) throws BuildException;
}
