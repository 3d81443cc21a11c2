/*
 * Type-safe enumeration with a single member, XLSX, whose text is "xlsx" and whose code is 0. The
 * private constructor keeps the static constant the only instance. The static table maps each text
 * to its constant, so valueOf can turn parsed text back into that shared instance.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class LogContentFormatStringType implements java.io.Serializable {
    public static final int XLSX_TYPE = 0;

    public static final LogContentFormatStringType XLSX = new LogContentFormatStringType(XLSX_TYPE, "xlsx");

    /**
     * Declared after XLSX so that init() runs once the constant exists; Hashtable rejects null
     * values, so moving this above the constant would make class loading fail.
     */
    private static java.util.Hashtable _memberTable = init();

    private int type = -1;
    private java.lang.String stringValue = null;

    private LogContentFormatStringType(final int type, final java.lang.String value) {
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
        members.put("xlsx", XLSX);
        return members;
    }

    public java.lang.String toString() {
        return this.stringValue;
    }

    public static LogContentFormatStringType valueOf(final java.lang.String string) {
        Object obj = null;

        if (string != null) obj = _memberTable.get(string);

        if (obj == null) {
            final String err = "'" + string + "' is not a valid LogContentFormatStringType";
            throw new IllegalArgumentException(err);
        }

        return ((LogContentFormatStringType) obj);
    }
}
