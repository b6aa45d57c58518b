package org.eclipse.core.resources;

/** Stand-in for the IDE's workspace: it has a root holding the projects. */
public interface IWorkspace {
    IWorkspaceRoot getRoot();
}
