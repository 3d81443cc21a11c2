package nl.ixvodex.fews.castor.types;

public class FontStyleEnumStringType implements java.io.Serializable {

    /** The value of the FontStyleEnumStringType member type. */
    private int type = -1;

    /** The value of the FontStyleEnumStringType member stringValue. */
    private java.lang.String stringValue = null;

    /** The type of an enumerated regular member. */
    public static final int VALUE_0_TYPE = 0;

    /**
     * regular FontStyleEnumStringType.
     */
    public static final FontStyleEnumStringType VALUE_0 =
    new FontStyleEnumStringType(VALUE_0_TYPE, "regular");

    /** The type of an enumerated italic member. */
    public static final int VALUE_1_TYPE = 1;

    /**
     * italic FontStyleEnumStringType.
     */
    public static final FontStyleEnumStringType VALUE_1 =
    new FontStyleEnumStringType(VALUE_1_TYPE, "italic");

    /** The type of an enumerated bold member. */
    public static final int VALUE_2_TYPE = 2;

    /**
     * bold FontStyleEnumStringType.
     */
    public static final FontStyleEnumStringType VALUE_2 =
    new FontStyleEnumStringType(VALUE_2_TYPE, "bold");

    /** The type of an enumerated bold italic member. */
    public static final int VALUE_3_TYPE = 3;

    /**
     * bold italic FontStyleEnumStringType.
     */
    public static final FontStyleEnumStringType VALUE_3 =
    new FontStyleEnumStringType(VALUE_3_TYPE, "bold italic");

    /**
     * The member table.
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Our private constructor.
     * 
     * @param type
     * @param stringValue
     */
    private FontStyleEnumStringType(final int type,
    final java.lang.String stringValue) {
        this.type = type;
        this.stringValue = stringValue;
    }

    /**
     * Method enumerate.Returns an enumeration of all possible instances of
     * FontStyleEnumStringType
     * 
     * @return Enumeration
     */
    public static java.util.Enumeration enumerate() {
        // Hash order, not regular, italic, bold, bold italic.
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this FontStyleEnumStringType
     * 
     * @return int
     */
    public int getType() {
        // Returns 0 to 3 in declaration order; for example, "bold italic" gives 3.
        return this.type;
    }

    /**
     * Method init.
     * 
     * @return Hashtable
     */
    private static java.util.Hashtable init() {
        // Needs the four constants to be assigned before it runs. That holds only while
        // _memberTable stays declared below them, because Hashtable.put throws on a null value.
        final java.util.Hashtable members = new java.util.Hashtable();

        members.put("regular", VALUE_0);
        members.put("italic", VALUE_1);
        members.put("bold", VALUE_2);
        // "bold italic" is its own member, with one space between the words. It is not built from
        // the bold and italic members, and valueOf rejects "italic bold".
        members.put("bold italic", VALUE_3);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * FontStyleEnumStringType
     * 
     * @return String
     */
    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns the FontStyleEnumStringType for the given
     * String value.
     * 
     * @param value
     * @return FontStyleEnumStringType
     */
    public static FontStyleEnumStringType valueOf(
    final java.lang.String value) {
        Object enumValue = null;
        // Null and unknown names both end in IllegalArgumentException. Hashtable.get would throw
        // NullPointerException on a null key instead, so null is never passed to it.
        if (value != null) {
            enumValue = _memberTable.get(value);
        }
        if (enumValue == null) {
            final String err = "'" + value
            + "' is not a valid FontStyleEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (FontStyleEnumStringType) enumValue;
    }
}
