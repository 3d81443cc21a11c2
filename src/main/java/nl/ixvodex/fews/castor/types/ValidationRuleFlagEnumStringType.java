/*
 * Fixed set of three validation flags, each a shared instance pairing a code from 0 to 2 with its
 * text. The constants are built first, init() then indexes them by text, and valueOf uses that
 * index to turn text into an instance that toString and getType map back.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class ValidationRuleFlagEnumStringType implements java.io.Serializable {

    private int type = -1;
    private java.lang.String stringValue = null;
    /**
     * Codes 0, 1 and 2 go to missing, doubtful and reliable in that order; getType() on
     * valueOf("doubtful") gives 1, while "Doubtful" is rejected because matching is
     * case-sensitive.
     */
    public static final int MISSING_TYPE = 0;
    public static final nl.ixvodex.fews.castor.types.ValidationRuleFlagEnumStringType
        MISSING = new ValidationRuleFlagEnumStringType(MISSING_TYPE, "missing");
    public static final int DOUBTFUL_TYPE = 1;
    public static final nl.ixvodex.fews.castor.types.ValidationRuleFlagEnumStringType
        DOUBTFUL = new ValidationRuleFlagEnumStringType(DOUBTFUL_TYPE, "doubtful");
    public static final int RELIABLE_TYPE = 2;
    public static final nl.ixvodex.fews.castor.types.ValidationRuleFlagEnumStringType
        RELIABLE = new ValidationRuleFlagEnumStringType(RELIABLE_TYPE, "reliable");
    /**
     * Declared after the constants so init() reads them already set; Hashtable would throw
     * NullPointerException on a null value.
     */
    private static java.util.Hashtable _memberTable                          = init();

    private ValidationRuleFlagEnumStringType(
            final int type,
            final java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    } //-- nl.ixvodex.fews.castor.types.ValidationRuleFlagEnumStringType(int, java.lang.String)


    public static java.util.Enumeration enumerate(
    ) {
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    public int getType(
    ) {
        return this.type;
    } //-- int getType() 

    private static java.util.Hashtable init(
    ) {
        Hashtable members = new Hashtable();
        members.put("missing", MISSING);
        members.put("doubtful", DOUBTFUL);
        members.put("reliable", RELIABLE);
        return members;
    } //-- java.util.Hashtable init() 

    public java.lang.String toString(
    ) {
        return this.stringValue;
    } //-- java.lang.String toString() 

    public static nl.ixvodex.fews.castor.types.ValidationRuleFlagEnumStringType valueOf(
            final java.lang.String string) {
        java.lang.Object obj = null;
        // The null check avoids Hashtable's NullPointerException, so null input is reported by the
        // IllegalArgumentException below.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string
                + "' is not a valid ValidationRuleFlagEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ValidationRuleFlagEnumStringType) obj;
    } //-- nl.ixvodex.fews.castor.types.ValidationRuleFlagEnumStringType valueOf(java.lang.String) 

}
