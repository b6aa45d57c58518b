package org.eclipse.cdt.managedbuilder.core;

/** Stand-in for a build configuration of a project (Debug, Release, ...): it has a tool chain. */
public interface IConfiguration {
    IToolChain getToolChain();
}
