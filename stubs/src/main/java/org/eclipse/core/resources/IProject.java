package org.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;

/** Stand-in for a workspace project: a name and the folder it lies in. */
public interface IProject {
    String getName();

    IPath getLocation();
}
