/*
 * Enumeration of four lower-case log levels, fatal, error, warn and info, backed by a
 * text-to-constant table used by valueOf. The private constructor means the four constants are the
 * only instances, so they can be compared with ==.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class LogLevelStringType implements java.io.Serializable {
    /**
     * Codes here fall with severity: FATAL is 0 and INFO is 3, the reverse of
     * LogLevelEnumStringType, so codes from the two classes cannot be compared or swapped.
     */
    public static final int FATAL_TYPE = 0;

    public static final LogLevelStringType FATAL = new LogLevelStringType(FATAL_TYPE, "fatal");

    public static final int ERROR_TYPE = 1;

    public static final LogLevelStringType ERROR = new LogLevelStringType(ERROR_TYPE, "error");

    public static final int WARN_TYPE = 2;

    public static final LogLevelStringType WARN = new LogLevelStringType(WARN_TYPE, "warn");

    public static final int INFO_TYPE = 3;

    public static final LogLevelStringType INFO = new LogLevelStringType(INFO_TYPE, "info");

    private static java.util.Hashtable _memberTable = init();

    private int type = -1;
    private java.lang.String stringValue = null;

    private LogLevelStringType(final int type, final java.lang.String value) {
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
        members.put("fatal", FATAL);
        members.put("error", ERROR);
        members.put("warn", WARN);
        members.put("info", INFO);
        return members;
    }

    public java.lang.String toString() {
        return this.stringValue;
    }

    public static LogLevelStringType valueOf(final java.lang.String string) {
        Object obj = null;

        if (string != null) obj = _memberTable.get(string);

        // Unknown or null text throws IllegalArgumentException; for example valueOf("WARN") fails
        // because only "warn" is a key.
        if (obj == null) {
            final String err = "'" + string + "' is not a valid LogLevelStringType";
            throw new IllegalArgumentException(err);
        }

        return ((LogLevelStringType) obj);
    }
}
