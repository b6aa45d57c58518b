package com.ti.debug.engine;

/** Stand-in for the debugger's location breakpoint property (address, source line or symbol). */
public interface IBreakpointLocationProperty extends IBreakpointProperty {
    Location getValue();

    void setValue(Location value);

    /** A location: "0x1F00" (address), "main.c:12" (source line) or a symbol name. */
    final class Location {
        private final String m_text;

        public Location(String text) {
            m_text = text.trim();
        }

        public boolean isAddressBased() {
            return m_text.matches("(0[xX][0-9a-fA-F]+|[0-9]+)");
        }

        public boolean isSourceBased() {
            return m_text.matches(".+:[0-9]+");
        }

        public boolean isSymbolicBased() {
            return !isAddressBased() && !isSourceBased();
        }

        /** The address form of this location (it must be address based). */
        public Location getAddressLocation2(long context) {
            return this;
        }

        public long getAddress() {
            return Long.decode(m_text);
        }

        public String getSourceLocation(int[] lines, String[] files) {
            return m_text;
        }

        public String getSymbolicLocation(long context) {
            return m_text;
        }

        public String toString() {
            return m_text;
        }
    }
}
