package com.ti.dvt.control.engine.clone;

import java.util.Map;

/** Stand-in for the host's cloner: how to copy objects of one class when an activity is copied. */
public interface Cloner {
    Object deepClone(Object original, Map<Object, Object> cache) throws Exception;

    Object shallowClone(Object original) throws Exception;
}
