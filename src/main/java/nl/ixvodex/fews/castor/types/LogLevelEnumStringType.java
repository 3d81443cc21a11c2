/*
 * Type-safe enumeration of five log levels, DEBUG, INFO, WARN, ERROR and FATAL, each with an
 * upper-case text and an int code from 0 to 4 that rises in that order. Static initialisation
 * builds the constants first and then the lookup table, which valueOf uses to map text to the
 * shared instance. toString returns the same text, so valueOf(level.toString()) gives back level.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class LogLevelEnumStringType implements java.io.Serializable {
    public static final int DEBUG_TYPE = 0;

    public static final LogLevelEnumStringType DEBUG = new LogLevelEnumStringType(DEBUG_TYPE, "DEBUG");

    public static final int INFO_TYPE = 1;

    public static final LogLevelEnumStringType INFO = new LogLevelEnumStringType(INFO_TYPE, "INFO");

    public static final int WARN_TYPE = 2;

    public static final LogLevelEnumStringType WARN = new LogLevelEnumStringType(WARN_TYPE, "WARN");

    public static final int ERROR_TYPE = 3;

    public static final LogLevelEnumStringType ERROR = new LogLevelEnumStringType(ERROR_TYPE, "ERROR");

    public static final int FATAL_TYPE = 4;

    public static final LogLevelEnumStringType FATAL = new LogLevelEnumStringType(FATAL_TYPE, "FATAL");

    /**
     * Must follow the constant declarations: init() reads them while the class loads, and a null
     * entry would make Hashtable.put throw.
     */
    private static java.util.Hashtable _memberTable = init();

    private int type = -1;
    private java.lang.String stringValue = null;

    private LogLevelEnumStringType(final int type, final java.lang.String value) {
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
        members.put("ERROR", ERROR);
        members.put("FATAL", FATAL);
        return members;
    }

    public java.lang.String toString() {
        return this.stringValue;
    }

    public static LogLevelEnumStringType valueOf(final java.lang.String string) {
        Object obj = null;

        // The lookup is case-sensitive, so "debug" is rejected; the null check avoids
        // Hashtable.get(null), which would throw NullPointerException, and reports the error below
        // instead.
        if (string != null) obj = _memberTable.get(string);

        if (obj == null) {
            String err = "'" + string + "' is not a valid LogLevelEnumStringType";
            throw new IllegalArgumentException(err);
        }

        return ((LogLevelEnumStringType) obj);
    }
}
