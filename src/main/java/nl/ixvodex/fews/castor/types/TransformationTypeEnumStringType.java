/*
 * Fixed set of three transformation kinds, each a shared instance pairing a code from 0 to 2 with
 * its text. The constants are built first, init() then indexes them by text, and valueOf uses that
 * index to turn text into an instance that toString and getType map back.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class TransformationTypeEnumStringType implements java.io.Serializable {

    private int type = -1;
    private java.lang.String stringValue = null;
    public static final int EQUAL_TYPE = 0;
    public static final nl.ixvodex.fews.castor.types.TransformationTypeEnumStringType
        EQUAL = new TransformationTypeEnumStringType(EQUAL_TYPE, "equal");
    /**
     * Names are single lowercase words with no separators; the match is case-sensitive, so
     * valueOf("linearWithStartValueAndIncrement") is rejected, while the all-lowercase form
     * returns the constant with code 2.
     */
    public static final int LINEARWITHSTARTVALUEANDENDVALUE_TYPE = 1;
    public static final nl.ixvodex.fews.castor.types.TransformationTypeEnumStringType
        LINEARWITHSTARTVALUEANDENDVALUE = new TransformationTypeEnumStringType(
            LINEARWITHSTARTVALUEANDENDVALUE_TYPE, "linearwithstartvalueandendvalue");
    public static final int LINEARWITHSTARTVALUEANDINCREMENT_TYPE = 2;
    public static final nl.ixvodex.fews.castor.types.TransformationTypeEnumStringType
        LINEARWITHSTARTVALUEANDINCREMENT = new TransformationTypeEnumStringType(
            LINEARWITHSTARTVALUEANDINCREMENT_TYPE, "linearwithstartvalueandincrement");
    /**
     * Declared after the constants so init() reads them already set; Hashtable would throw
     * NullPointerException on a null value.
     */
    private static java.util.Hashtable _memberTable                          = init();

    private TransformationTypeEnumStringType(
            final int type,
            final java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    } //-- nl.ixvodex.fews.castor.types.TransformationTypeEnumStringType(int, java.lang.String)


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
        members.put("equal", EQUAL);
        members.put("linearwithstartvalueandendvalue", LINEARWITHSTARTVALUEANDENDVALUE);
        members.put("linearwithstartvalueandincrement", LINEARWITHSTARTVALUEANDINCREMENT);
        return members;
    } //-- java.util.Hashtable init() 

    public java.lang.String toString(
    ) {
        return this.stringValue;
    } //-- java.lang.String toString() 

    public static nl.ixvodex.fews.castor.types.TransformationTypeEnumStringType valueOf(
            final java.lang.String string) {
        java.lang.Object obj = null;
        // The null check avoids Hashtable's NullPointerException, so null input is reported by the
        // IllegalArgumentException below.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string
                + "' is not a valid TransformationTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (TransformationTypeEnumStringType) obj;
    } //-- nl.ixvodex.fews.castor.types.TransformationTypeEnumStringType valueOf(java.lang.String) 

}
