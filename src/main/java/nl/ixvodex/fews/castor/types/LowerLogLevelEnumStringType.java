/*
 * Type-safe enumeration restricted to DEBUG, INFO and WARN, each with an upper-case text and a
 * code from 0 to 2. A static table, filled after the constants when the class loads, maps text to
 * constant for valueOf, and toString returns the same text.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class LowerLogLevelEnumStringType implements java.io.Serializable {
    /**
     * Codes match those of the same three levels in LogLevelEnumStringType, but the classes are
     * separate types, so a constant of one is never equal to one of the other.
     */
    public static final int DEBUG_TYPE = 0;

    public static final LowerLogLevelEnumStringType DEBUG = new LowerLogLevelEnumStringType(DEBUG_TYPE, "DEBUG");

    public static final int INFO_TYPE = 1;

    public static final LowerLogLevelEnumStringType INFO = new LowerLogLevelEnumStringType(INFO_TYPE, "INFO");

    public static final int WARN_TYPE = 2;

    public static final LowerLogLevelEnumStringType WARN = new LowerLogLevelEnumStringType(WARN_TYPE, "WARN");

    private static java.util.Hashtable _memberTable = init();

    private int type = -1;
    private java.lang.String stringValue = null;

    private LowerLogLevelEnumStringType(final int type, final java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    public int getType() {
        return this.type;
    }

    private static java.util.Hashtable init() {
        final Hashtable members = new java.util.Hashtable();
        members.put("DEBUG", DEBUG);
        members.put("INFO", INFO);
        members.put("WARN", WARN);
        return members;
    }

    public java.lang.String toString() {
        return this.stringValue;
    }

    public static LowerLogLevelEnumStringType valueOf(final java.lang.String string) {
        Object obj = null;

        // Text such as "ERROR" is not a key here and ends in IllegalArgumentException, as does
        // null.
        if (string != null) obj = _memberTable.get(string);

        if (obj == null) {
            final String err = "'" + string + "' is not a valid LowerLogLevelEnumStringType";
            throw new IllegalArgumentException(err);
        }

        return ((LowerLogLevelEnumStringType) obj);
    }
}
