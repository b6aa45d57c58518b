package org.eclipse.core.resources;

import com.ti.dvt.util.install.Install;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Stand-in for the IDE's resources plug-in. The workspace is a folder, named by the system
 * property workspace.dir or else the install directory's workspace folder; each of its
 * subfolders is a project.
 */
public class ResourcesPlugin {

    public static IWorkspace getWorkspace() {
        Root root = new Root(new File(System.getProperty("workspace.dir", Install.getBaseDirectory() + "workspace")));
        return () -> root;
    }

    private static class Root implements IWorkspaceRoot {
        private final File m_folder;

        Root(File folder) {
            m_folder = folder.getAbsoluteFile();
        }

        public IProject getProject(String name) {
            return new Project(name, new Path(new File(m_folder, name).getPath()));
        }

        public IProject[] getProjects() {
            ArrayList<IProject> projects = new ArrayList<IProject>();
            File[] folders = m_folder.listFiles(File::isDirectory);
            for (File folder : folders == null ? new File[0] : folders) {
                projects.add(getProject(folder.getName()));
            }
            return projects.toArray(new IProject[0]);
        }
    }

    private static class Project implements IProject {
        private final String m_name;
        private final IPath m_location;

        Project(String name, IPath location) {
            m_name = name;
            m_location = location;
        }

        public String getName() {
            return m_name;
        }

        public IPath getLocation() {
            return m_location;
        }

        /** The project's path in the workspace, as "/name". */
        public String toString() {
            return "/" + m_name;
        }
    }
}
