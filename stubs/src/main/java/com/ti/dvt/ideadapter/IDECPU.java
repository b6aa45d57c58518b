package com.ti.dvt.ideadapter;

import com.ti.dvt.ccstudioideadapter.CCStudioIDECPUAdapter;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PersistenceDelegate;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a CPU of the host IDE's debugger, read from one board line:
 * name|family|subfamily|device id|parent node|GEL functions (comma list)|program file.
 * It connects when asked; evaluate() of a GEL function that the line lists succeeds (0), of any
 * other fails (-1). Saved with XMLEncoder, a CPU is written as the current IDE's CPU of its name.
 */
public class IDECPU {
    static {
        try {
            Introspector.getBeanInfo(IDE.class).getBeanDescriptor().setValue("persistenceDelegate", new PersistenceDelegate() {
                protected Expression instantiate(Object ide, Encoder out) {
                    return new Expression(ide, IDEAdapterManager.class, "getCurrentIDE", new Object[0]);
                }
            });
            Introspector.getBeanInfo(IDECPU.class).getBeanDescriptor().setValue("persistenceDelegate", new PersistenceDelegate() {
                protected Expression instantiate(Object cpu, Encoder out) {
                    return new Expression(cpu, IDEAdapterManager.getCurrentIDE(), "getCPUByName", new Object[] { cpu.toString() });
                }
            });
        } catch (IntrospectionException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final String m_name;
    private final int m_family;
    private final int m_subFamily;
    private final String m_deviceId;
    private final String m_parentNode;
    private final List<String> m_gelFunctions;
    private final String m_program;
    private boolean m_connected = false;
    private CCStudioIDECPUAdapter m_adapter;

    IDECPU(String[] fields) {
        m_name = fields[0].trim();
        m_family = Integer.decode(field(fields, 1, "0"));
        m_subFamily = Integer.decode(field(fields, 2, "0"));
        m_deviceId = field(fields, 3, "");
        m_parentNode = field(fields, 4, "");
        m_gelFunctions = Arrays.asList(field(fields, 5, "").split("\\s*,\\s*"));
        m_program = field(fields, 6, "");
    }

    private static String field(String[] fields, int index, String empty) {
        return index < fields.length && !fields[index].trim().isEmpty() ? fields[index].trim() : empty;
    }

    public String toString() {
        return m_name;
    }

    public int getCPUFamily() {
        return m_family;
    }

    public int getCPUSubFamily() {
        return m_subFamily;
    }

    public String getDeviceId() {
        return m_deviceId;
    }

    /** The parent node (e.g. the IcePick router) when the board lists it, else null. */
    public IDECPU getParent() {
        return IDEAdapterManager.getCurrentIDE().getCPUByName(m_parentNode);
    }

    public IDESymbolFile[] getSymbolFileList() {
        return m_program.isEmpty() ? new IDESymbolFile[0] : new IDESymbolFile[] { new IDESymbolFile(m_program) };
    }

    public synchronized void targetConnect() {
        m_connected = true;
    }

    public synchronized boolean isTargetConnected() {
        return m_connected;
    }

    public boolean isTargetConnecting() {
        return false;
    }

    /** Runs a GEL expression such as "Setup_Trace()"; 0 when the CPU knows the function. */
    public int evaluate(String expression, long[] result, StringBuffer output) {
        String function = expression.replaceAll("\\(.*", "").trim();
        boolean known = m_gelFunctions.contains(function);
        output.append(known ? function + " done" : "unknown GEL function " + function);
        return known ? 0 : -1;
    }

    public synchronized Object getIDECPUAdapter() {
        if (m_adapter == null) {
            m_adapter = new CCStudioIDECPUAdapter(this);
        }
        return m_adapter;
    }
}
