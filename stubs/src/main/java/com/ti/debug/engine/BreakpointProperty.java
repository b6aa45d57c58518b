package com.ti.debug.engine;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the debugger's breakpoint property tree: a node is one property and also the list
 * of its sub-properties. A trace job file gives one leaf a line, "Dotted.Property.Path=value;",
 * the value optionally followed by its permitted values " {a,b,c}"; a leading '!' makes it
 * read-only. Entries end at ';' or at the line end. The value's form gives the type: true/false
 * Boolean, a decimal or 0x number Integer, "file:..." File, "loc:..." Location, else String.
 */
abstract class BreakpointProperty implements IBreakpointProperty, IBreakpointProperties {
    private final String m_name;
    private final ArrayList<BreakpointProperty> m_children = new ArrayList<BreakpointProperty>();
    protected String[] m_allowed;
    private boolean m_editable = true;

    BreakpointProperty(String name) {
        m_name = name;
    }

    public String getName() { return m_name; }
    public IBreakpointProperties getSubProperties() { return this; }
    public boolean editable() { return m_editable; }
    public int getCount() { return m_children.size(); }
    public IBreakpointProperty getItem(int index) { return m_children.get(index); }

    /** The value as the job file writes it; null for a group. */
    abstract String text();

    abstract BreakpointProperty create(String name, String text);

    /** A deep copy of this node and its subtree. */
    BreakpointProperty copy() {
        BreakpointProperty copy = create(m_name, text());
        copy.m_allowed = m_allowed;
        copy.m_editable = m_editable;
        for (BreakpointProperty child : m_children) {
            copy.m_children.add(child.copy());
        }
        return copy;
    }

    /** Parses a job file into a tree whose root has an empty name. */
    static BreakpointProperty parse(String text) throws IBreakpointManager.BreakpointException {
        BreakpointProperty root = new Group("");
        for (String line : text.split("[;\\r\\n]")) {
            line = line.trim();
            if (line.isEmpty()) continue;
            boolean readOnly = line.startsWith("!");
            int eq = line.indexOf('=');
            if (eq < 1) throw new IBreakpointManager.BreakpointException("not a Path=value line: " + line);
            String value = line.substring(eq + 1).trim();
            String[] allowed = null;
            if (value.endsWith("}") && value.contains("{")) {
                allowed = value.substring(value.lastIndexOf('{') + 1, value.length() - 1).split("\\s*,\\s*");
                value = value.substring(0, value.lastIndexOf('{')).trim();
            }
            String[] path = line.substring(readOnly ? 1 : 0, eq).trim().split("\\.");
            BreakpointProperty node = root;
            for (int i = 0; i < path.length - 1; i++) {
                node = node.child(path[i], null);
            }
            BreakpointProperty leaf = node.child(path[path.length - 1], value);
            leaf.m_allowed = allowed;
            leaf.m_editable = !readOnly;
        }
        return root;
    }

    /** The child of that name, added (as a group when value is null) if missing. */
    private BreakpointProperty child(String name, String value) {
        int index = 0;
        while (index < m_children.size() && !m_children.get(index).m_name.equals(name)) index++;
        BreakpointProperty old = index < m_children.size() ? m_children.get(index) : null;
        if (old != null && (value == null || old.text() != null)) return old;
        BreakpointProperty child = value == null ? new Group(name)
                : value.matches("true|false") ? new Bool(name, value)
                : value.matches("-?[0-9]+|0[xX][0-9a-fA-F]+") ? new Int(name, value)
                : value.startsWith("file:") ? new FileProp(name, value)
                : value.startsWith("loc:") ? new Loc(name, value)
                : new Str(name, value);
        if (old != null) child.m_children.addAll(old.m_children);
        m_children.add(index, child);
        if (old != null) m_children.remove(index + 1);
        return child;
    }

    /** Writes the leaves of this subtree back as job file lines. */
    void serialize(String prefix, StringBuilder out) {
        for (BreakpointProperty child : m_children) {
            String path = prefix.isEmpty() ? child.m_name : prefix + "." + child.m_name;
            if (child.text() != null) {
                out.append(child.m_editable ? "" : "!").append(path).append('=').append(child.text());
                if (child.m_allowed != null) out.append(" {").append(String.join(",", child.m_allowed)).append('}');
                out.append(";\n");
            }
            child.serialize(path, out);
        }
    }

    void checkAllowed(String value) {
        if (!m_editable) throw new IllegalArgumentException(m_name + " is read-only");
        if (m_allowed != null && !Arrays.asList(m_allowed).contains(value)) {
            throw new IllegalArgumentException(value + " is not a permitted value of " + m_name);
        }
    }

    static class Group extends BreakpointProperty {
        Group(String name) { super(name); }
        String text() { return null; }
        BreakpointProperty create(String name, String text) { return new Group(name); }
    }

    static class Bool extends BreakpointProperty implements IBreakpointBooleanProperty {
        private boolean m_value;
        Bool(String name, String text) { super(name); m_value = Boolean.parseBoolean(text); }
        String text() { return String.valueOf(m_value); }
        BreakpointProperty create(String name, String text) { return new Bool(name, text); }
        public boolean getValue() { return m_value; }
        public void setValue(boolean value) { checkAllowed(String.valueOf(value)); m_value = value; }
    }

    static class Int extends BreakpointProperty implements IBreakpointIntegerProperty {
        private long m_value;
        Int(String name, String text) { super(name); m_value = Long.decode(text); }
        String text() { return String.valueOf(m_value); }
        BreakpointProperty create(String name, String text) { return new Int(name, text); }
        public long getValue() { return m_value; }
        public void setValue(long value) { checkAllowed(String.valueOf(value)); m_value = value; }
        public long[] getAllowedValues() {
            return m_allowed == null ? null : Arrays.stream(m_allowed).mapToLong(Long::decode).toArray();
        }
    }

    static class Str extends BreakpointProperty implements IBreakpointStringProperty {
        private String m_value;
        Str(String name, String text) { super(name); m_value = text; }
        String text() { return m_value; }
        BreakpointProperty create(String name, String text) { return new Str(name, text); }
        public String getValue() { return m_value; }
        public void setValue(String value) { checkAllowed(value); m_value = value; }
        public String[] getAllowedValues() { return m_allowed; }
    }

    static class FileProp extends BreakpointProperty implements IBreakpointFileProperty {
        private final String m_value;
        FileProp(String name, String text) { super(name); m_value = text; }
        String text() { return m_value; }
        BreakpointProperty create(String name, String text) { return new FileProp(name, text); }
    }

    static class Loc extends BreakpointProperty implements IBreakpointLocationProperty {
        private Location m_value;
        Loc(String name, String text) { super(name); m_value = new Location(text.substring("loc:".length())); }
        String text() { return "loc:" + m_value; }
        BreakpointProperty create(String name, String text) { return new Loc(name, text); }
        public Location getValue() { return m_value; }
        public void setValue(Location value) { checkAllowed(value.toString()); m_value = value; }
    }
}
