package org.eclipse.cdt.managedbuilder.core;

/** Stand-in for a build configuration's tool chain: its tools. */
public interface IToolChain {
    ITool[] getTools();
}
