package com.ti.dvt.control.engine.types;

/** Stand-in for the host control engine's executable widget type. */
public interface IExecute {
    void execute() throws Exception;
}
