package com.ti.dvt.datamodel.core;

import java.util.Map;

/** Stand-in for the host's data processor: a named node of a feature's data chain with properties. */
public interface IDataProcessor {
    String getName();

    Map<String, String> getProperties();
}
