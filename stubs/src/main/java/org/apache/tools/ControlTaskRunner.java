package org.apache.tools;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.PropertyHelper;

/**
 * Stand-in for the host's Ant runner helpers: removes a property or a reference from a real Ant
 * project. Ant keeps properties in its PropertyHelper, whose tables are reached by reflection.
 */
public class ControlTaskRunner {
    public static void removeProperty(Project project, String name) {
        PropertyHelper helper = PropertyHelper.getPropertyHelper(project);
        for (String table : new String[] { "getInternalProperties", "getInternalUserProperties",
                "getInternalInheritedProperties" }) {
            try {
                Method method = PropertyHelper.class.getDeclaredMethod(table);
                method.setAccessible(true);
                ((Hashtable<?, ?>) method.invoke(helper)).remove(name);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void removeReference(Project project, String name) {
        ((Hashtable<String, Object>) project.getReferences()).remove(name);
    }
}
