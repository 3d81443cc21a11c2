/*
 * Holds five named string values with int codes 0 to 4 as fixed singletons created when the class
 * loads. Once the constants exist, init fills a Hashtable keyed by each value's text, which
 * valueOf searches to turn text back into the shared instance. toString returns that same text, so
 * valueOf(x.toString()) gives x for every constant.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class SpecialValuePropertyTypeEnumStringType implements java.io.Serializable {

    /**
     * Codes match declaration order and are compile-time constants, usable as switch labels
     * against getType().
     */
    public static final  int STATUS_TYPE =           0;
    public static final  SpecialValuePropertyTypeEnumStringType STATUS =
                 new SpecialValuePropertyTypeEnumStringType(STATUS_TYPE,           "status");

    public static final  int SEQUENCE_TYPE =         1;
    public static final  SpecialValuePropertyTypeEnumStringType SEQUENCE =
                 new SpecialValuePropertyTypeEnumStringType(SEQUENCE_TYPE,         "sequence");

    public static final  int NEXTISSUETIME_TYPE =    2;
    public static final  SpecialValuePropertyTypeEnumStringType NEXTISSUETIME =
                 new SpecialValuePropertyTypeEnumStringType(NEXTISSUETIME_TYPE,    "nextIssueTime");

    public static final  int COLUMNCOLLECTION_TYPE = 3;
    public static final  SpecialValuePropertyTypeEnumStringType COLUMNCOLLECTION =
                 new SpecialValuePropertyTypeEnumStringType(COLUMNCOLLECTION_TYPE, "columnCollection");

    public static final  int REISSUECOMMENT_TYPE =   4;
    public static final  SpecialValuePropertyTypeEnumStringType REISSUECOMMENT =
                 new SpecialValuePropertyTypeEnumStringType(REISSUECOMMENT_TYPE,   "reissueComment");

    /**
     * Placed after the constants because static initializers run top to bottom. A Hashtable
     * refuses null values, so moving this line up would make class loading fail with
     * NullPointerException.
     */
    private static java.util.Hashtable _memberTable = init();

    private int    type        = -1;
    private String stringValue = null;

    private SpecialValuePropertyTypeEnumStringType(int type, String value) {
        this.type = type;
        stringValue = value;
    }

    /**
     * Element order is set by the Hashtable's hashing, not by the declarations here.
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    public int getType() {
        return this.type;
    } //-- int getType() 

    private static java.util.Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("status", STATUS);
        members.put("sequence", SEQUENCE);
        members.put("nextIssueTime", NEXTISSUETIME);
        members.put("columnCollection", COLUMNCOLLECTION);
        members.put("reissueComment", REISSUECOMMENT);
        return members;
    } //-- java.util.Hashtable init() 

    public String toString() {
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Exact, case-sensitive match: "nextIssueTime" yields NEXTISSUETIME with code 2, while
     * "nextissuetime", empty text or null throw IllegalArgumentException. The null check keeps
     * Hashtable.get from throwing NullPointerException instead.
     */
    public static SpecialValuePropertyTypeEnumStringType valueOf(String string) {
        java.lang.Object obj = null;
        if (string != null) 
            obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid SpecialValuePropertyTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (SpecialValuePropertyTypeEnumStringType) obj;
    } //-- SpecialValuePropertyTypeEnumStringType valueOf(java.lang.String) 

}
