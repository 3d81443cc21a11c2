/*
 * Defines a closed set of seven named string values, each a singleton pairing an int code from 0
 * to 6 with its text, all created once when the class loads. After every constant exists, init
 * builds a Hashtable from text to instance. valueOf looks text up in that table and toString gives
 * the text back. readResolve sends deserialized objects through the same lookup, so each value
 * stays one shared object.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class SpecialValuePropertyColumnTypeEnumStringType implements java.io.Serializable {

    /**
     * Each code equals the value's position in declaration order. Because it is a compile-time
     * constant, it can serve as a switch case label matched against getType().
     */
    public static final  int INCLUDE_TYPE =                   0;
    public static final  SpecialValuePropertyColumnTypeEnumStringType INCLUDE =
                 new SpecialValuePropertyColumnTypeEnumStringType(INCLUDE_TYPE,                   "include");

    public static final  int REMOVE_TYPE =                    1;
    public static final  SpecialValuePropertyColumnTypeEnumStringType REMOVE =
                 new SpecialValuePropertyColumnTypeEnumStringType(REMOVE_TYPE,                    "remove");

    public static final  int PHASE_TYPE =                     2;
    public static final  SpecialValuePropertyColumnTypeEnumStringType PHASE =
                 new SpecialValuePropertyColumnTypeEnumStringType(PHASE_TYPE,                     "phase");

    public static final  int SEVERITY_TYPE =                  3;
    public static final  SpecialValuePropertyColumnTypeEnumStringType SEVERITY =
                 new SpecialValuePropertyColumnTypeEnumStringType(SEVERITY_TYPE,                  "severity");

    public static final  int WARNINGCURRENT_TYPE =            4;
    public static final  SpecialValuePropertyColumnTypeEnumStringType WARNINGCURRENT =
                 new SpecialValuePropertyColumnTypeEnumStringType(WARNINGCURRENT_TYPE,            "warningCurrent");

    public static final  int FLOODINGNOTEXPECTED_TYPE =       5;
    public static final  SpecialValuePropertyColumnTypeEnumStringType FLOODINGNOTEXPECTED =
                 new SpecialValuePropertyColumnTypeEnumStringType(FLOODINGNOTEXPECTED_TYPE,       "floodingNotExpected");

    public static final  int DEFAULTTEXT_TYPE =               6;
    public static final  SpecialValuePropertyColumnTypeEnumStringType DEFAULTTEXT =
                 new SpecialValuePropertyColumnTypeEnumStringType(DEFAULTTEXT_TYPE,               "defaultText");

    /**
     * Must stay below all the constants, because static fields initialize in textual order. Run
     * earlier, init would see every constant still null, and Hashtable.put rejects null values
     * with NullPointerException, so class loading would fail.
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Both defaults are replaced by the constructor for the constants above. A deserialized object
     * takes its values from the stream instead.
     */
    private int    type        = -1;
    private String stringValue = null;

    private SpecialValuePropertyColumnTypeEnumStringType(int type, String value) {
        this.type = type;
        stringValue = value;
    }

    /**
     * The order of the returned elements comes from the Hashtable's hashing, not from the
     * declarations above, so callers cannot rely on code order 0 to 6.
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    public int getType() {
        return this.type;
    } //-- int getType() 

    private static java.util.Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("include", INCLUDE);
        members.put("remove", REMOVE);
        members.put("phase", PHASE);
        members.put("severity", SEVERITY);
        members.put("warningCurrent", WARNINGCURRENT);
        members.put("floodingNotExpected", FLOODINGNOTEXPECTED);
        members.put("defaultText", DEFAULTTEXT);
        return members;
    } //-- java.util.Hashtable init() 

    public String toString() {
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Deserialization creates a fresh object. Returning the table's instance for the same text
     * keeps == comparisons against the constants valid. Text missing from the table makes valueOf
     * throw IllegalArgumentException, which ends the read.
     */
    private java.lang.Object readResolve() throws java.io.ObjectStreamException {
        return valueOf(this.stringValue);
    } //-- java.lang.Object readResolve() 

    /**
     * The match is exact and case-sensitive: valueOf("phase") returns PHASE with getType() 2,
     * while "Phase", an empty string or null end in IllegalArgumentException. The null check skips
     * Hashtable.get, which would throw NullPointerException on a null key, so null reaches the
     * same error, whose message reads 'null'.
     */
    public static SpecialValuePropertyColumnTypeEnumStringType valueOf(String string) {
        java.lang.Object obj = null;
        if (string != null) 
            obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid SpecialValuePropertyColumnTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (SpecialValuePropertyColumnTypeEnumStringType) obj;
    } //-- SpecialValuePropertyColumnTypeEnumStringType valueOf(java.lang.String) 

}
