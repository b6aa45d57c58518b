package org.eclipse.core.resources;

/** Stand-in for the workspace root: the projects, by name. */
public interface IWorkspaceRoot {
    IProject getProject(String name);

    IProject[] getProjects();
}
