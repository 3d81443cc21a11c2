/*
 * Fixed set of six validation labels, each a shared instance pairing a code from 0 to 5 with its
 * text. The constants are built first, init() then indexes them by text in a static table, and
 * valueOf uses that table to turn text into an instance that toString and getType map back.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class ValidationLabelEnumStringType implements java.io.Serializable {

    private int type = -1;
    private java.lang.String stringValue = null;
    public static final int VALUE_0_TYPE = 0;
    public static final nl.ixvodex.fews.castor.types.ValidationLabelEnumStringType
        VALUE_0 = new ValidationLabelEnumStringType(VALUE_0_TYPE, "dried");
    public static final int VALUE_1_TYPE = 1;
    public static final nl.ixvodex.fews.castor.types.ValidationLabelEnumStringType
        VALUE_1 = new ValidationLabelEnumStringType(VALUE_1_TYPE, "inundated");
    public static final int VALUE_2_TYPE = 2;
    public static final nl.ixvodex.fews.castor.types.ValidationLabelEnumStringType
        VALUE_2 = new ValidationLabelEnumStringType(VALUE_2_TYPE, "ice");
    public static final int VALUE_3_TYPE = 3;
    /**
     * Some labels contain spaces and matching is on the whole string, so "above detection range"
     * returns VALUE_3 with code 3, while "above detection" or "Above detection range" is rejected.
     */
    public static final nl.ixvodex.fews.castor.types.ValidationLabelEnumStringType
        VALUE_3 = new ValidationLabelEnumStringType(VALUE_3_TYPE, "above detection range");
    public static final int VALUE_4_TYPE = 4;
    public static final nl.ixvodex.fews.castor.types.ValidationLabelEnumStringType
        VALUE_4 = new ValidationLabelEnumStringType(VALUE_4_TYPE, "below detection range");
    public static final int VALUE_5_TYPE = 5;
    public static final nl.ixvodex.fews.castor.types.ValidationLabelEnumStringType
        VALUE_5 = new ValidationLabelEnumStringType(VALUE_5_TYPE, "varying");
    /**
     * Declared after the constants so init() reads them already set; Hashtable would throw
     * NullPointerException on a null value.
     */
    private static java.util.Hashtable _memberTable                          = init();

    private ValidationLabelEnumStringType(
            final int type,
            final java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    } //-- nl.ixvodex.fews.castor.types.ValidationLabelEnumStringType(int, java.lang.String)


    public static java.util.Enumeration enumerate(
    ) {
        // Order of the returned values follows the Hashtable, not declaration order.
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    public int getType(
    ) {
        return this.type;
    } //-- int getType() 

    private static java.util.Hashtable init(
    ) {
        Hashtable members = new Hashtable();
        // Keys repeat the constructor strings exactly, so valueOf(VALUE_1.toString()) returns
        // VALUE_1, whose getType() is 1.
        members.put("dried", VALUE_0);
        members.put("inundated", VALUE_1);
        members.put("ice", VALUE_2);
        members.put("above detection range", VALUE_3);
        members.put("below detection range", VALUE_4);
        members.put("varying", VALUE_5);
        return members;
    } //-- java.util.Hashtable init() 

    public java.lang.String toString(
    ) {
        return this.stringValue;
    } //-- java.lang.String toString() 

    public static nl.ixvodex.fews.castor.types.ValidationLabelEnumStringType valueOf(
            final java.lang.String string) {
        java.lang.Object obj = null;
        // The null check avoids Hashtable's NullPointerException, so null input is reported by the
        // IllegalArgumentException below.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string
                + "' is not a valid ValidationLabelEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ValidationLabelEnumStringType) obj;
    } //-- nl.ixvodex.fews.castor.types.ValidationLabelEnumStringType valueOf(java.lang.String) 

}
