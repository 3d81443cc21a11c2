/*
 * Maps five column separator characters (semicolon, comma, pipe, space and tab) to shared
 * constants with int codes 0 to 4, in the type-safe enumeration style. The constants are built
 * first, then init() stores each one in _memberTable under its exact separator string. valueOf
 * uses that table to turn parsed text into a constant, and toString turns a constant back into the
 * same text. getType gives the int code for switch statements.
 */
package nl.ixvodex.fews.castor.types;

public class ColumnSeparatorEnumStringType implements java.io.Serializable {
    public final static int VALUE_0_TYPE = 0;

    public final static ColumnSeparatorEnumStringType VALUE_0
        = new ColumnSeparatorEnumStringType(VALUE_0_TYPE, ";");

    public final static int VALUE_1_TYPE = 1;

    public final static ColumnSeparatorEnumStringType VALUE_1
        = new ColumnSeparatorEnumStringType(VALUE_1_TYPE, ",");

    public final static int VALUE_2_TYPE = 2;

    public final static ColumnSeparatorEnumStringType VALUE_2
        = new ColumnSeparatorEnumStringType(VALUE_2_TYPE, "|");

    public final static int VALUE_3_TYPE = 3;

    public final static ColumnSeparatorEnumStringType VALUE_3
        = new ColumnSeparatorEnumStringType(VALUE_3_TYPE, " ");

    public final static int VALUE_4_TYPE = 4;

    public final static ColumnSeparatorEnumStringType VALUE_4
        = new ColumnSeparatorEnumStringType(VALUE_4_TYPE, "\t");

    private int type = -1;

    private java.lang.String stringValue = null;

    /**
     * This must stay declared after every constant. Static fields initialize in textual order, and
     * a constant that is still null here would make Hashtable.put throw NullPointerException.
     */
    private static java.util.Hashtable _memberTable = init();

    private ColumnSeparatorEnumStringType(int type, java.lang.String value) {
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
        java.util.Hashtable members = new java.util.Hashtable();
        members.put(";", VALUE_0);
        members.put(",", VALUE_1);
        members.put("|", VALUE_2);
        members.put(" ", VALUE_3);
        members.put("\t", VALUE_4);
        return members;
    }

    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * The lookup is exact, with no trimming. "\t" returns VALUE_4, but two spaces or the word
     * "tab" throw IllegalArgumentException. A null argument also throws, with 'null' in the
     * message.
     */
    public static ColumnSeparatorEnumStringType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            java.lang.String err = "'" + string + "' is not a valid ColumnSeparatorEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ColumnSeparatorEnumStringType) obj;
    }
}
