package com.ti.dvt.control.engine.clone;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's clone registry: a value whose class (or a supertype) has a registered
 * cloner is copied through it when an activity is copied; any other value is shared.
 */
public class CloneUtilities {
    private static final Map<Class<?>, Cloner> s_cloners = new HashMap<Class<?>, Cloner>();

    public static synchronized void registerCloner(Class<?> type, Cloner cloner) {
        s_cloners.put(type, cloner);
    }

    public static synchronized Object deepClone(Object original, Map<Object, Object> cache) throws Exception {
        if (original == null) {
            return null;
        }
        if (cache.containsKey(original)) {
            return cache.get(original);
        }
        for (Map.Entry<Class<?>, Cloner> entry : s_cloners.entrySet()) {
            if (entry.getKey().isInstance(original)) {
                return entry.getValue().deepClone(original, cache);
            }
        }
        return original;
    }
}
