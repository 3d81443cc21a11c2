/*
 * Type-safe enumeration of six logging choices, from LOG_MOST_SEVERE_ONLY to LOG_ALL, whose text
 * is the same as the constant name. Each constant has an int code from 0 to 5 in declaration
 * order, readable through getType for switch statements. A static table, filled once when the
 * class loads, maps each text to its constant so valueOf can resolve configured text, and toString
 * gives the text back.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class LoglevelTypes implements java.io.Serializable {
    public static final int LOG_MOST_SEVERE_ONLY_TYPE = 0;

    public static final LoglevelTypes LOG_MOST_SEVERE_ONLY = new LoglevelTypes(LOG_MOST_SEVERE_ONLY_TYPE, "LOG_MOST_SEVERE_ONLY");

    public static final int LOG_FATAL_ERROR_TYPE = 1;

    public static final LoglevelTypes LOG_FATAL_ERROR = new LoglevelTypes(LOG_FATAL_ERROR_TYPE, "LOG_FATAL_ERROR");

    public static final int LOG_ERROR_TYPE = 2;

    public static final LoglevelTypes LOG_ERROR = new LoglevelTypes(LOG_ERROR_TYPE, "LOG_ERROR");

    public static final int LOG_WARNING_TYPE = 3;

    public static final LoglevelTypes LOG_WARNING = new LoglevelTypes(LOG_WARNING_TYPE, "LOG_WARNING");

    public static final int LOG_INFO_TYPE = 4;

    public static final LoglevelTypes LOG_INFO = new LoglevelTypes(LOG_INFO_TYPE, "LOG_INFO");

    public static final int LOG_ALL_TYPE = 5;

    public static final LoglevelTypes LOG_ALL = new LoglevelTypes(LOG_ALL_TYPE, "LOG_ALL");

    /**
     * Initialised after all six constants, since init() stores them and Hashtable refuses null
     * values.
     */
    private static java.util.Hashtable _memberTable = init();

    private int type = -1;
    private java.lang.String stringValue = null;

    private LoglevelTypes(final int type, final java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * Returns the table's values; Hashtable does not keep insertion order, so the elements need
     * not come out in code order.
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    public int getType() {
        return this.type;
    }

    private static java.util.Hashtable init() {
        final Hashtable members = new java.util.Hashtable();
        members.put("LOG_MOST_SEVERE_ONLY", LOG_MOST_SEVERE_ONLY);
        members.put("LOG_FATAL_ERROR", LOG_FATAL_ERROR);
        members.put("LOG_ERROR", LOG_ERROR);
        members.put("LOG_WARNING", LOG_WARNING);
        members.put("LOG_INFO", LOG_INFO);
        members.put("LOG_ALL", LOG_ALL);
        return members;
    }

    public java.lang.String toString() {
        return this.stringValue;
    }

    public static LoglevelTypes valueOf(final java.lang.String string) {
        Object obj = null;

        // Exact, case-sensitive key match: "LOG_INFO" gives the constant with code 4, while
        // "log_info" or null ends in IllegalArgumentException.
        if (string != null) obj = _memberTable.get(string);

        if (obj == null) {
            final String err = "'" + string + "' is not a valid LoglevelTypes";
            throw new IllegalArgumentException(err);
        }

        return ((LoglevelTypes) obj);
    }
}
