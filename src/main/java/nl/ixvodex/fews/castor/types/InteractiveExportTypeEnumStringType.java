/*
 * Maps each of sixteen fixed export-format strings to one shared instance carrying an int code
 * from 0 to 15, and back. The public constants are built first, init then files each under its
 * exact string in _memberTable, and valueOf, toString, getType and enumerate read from that
 * instance or table. Because _memberTable is declared after the constants, static initialization
 * in textual order creates the constants before init runs. Hashtable rejects null values, so
 * moving the table above them would make class loading fail.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * The private constructor keeps other classes from creating instances with new, so the constants
 * are the values this class makes. The int code and the string of each are set at construction and
 * not changed by any code in this class.
 */
public class InteractiveExportTypeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * pi-xml
     */
    public static final int VALUE_0_TYPE = 0;

    /**
     * pi-xml
     */
    public static final InteractiveExportTypeEnumStringType VALUE_0 = new InteractiveExportTypeEnumStringType(VALUE_0_TYPE, "pi-xml");

    /**
     * gin-xml
     */
    public static final int VALUE_1_TYPE = 1;

    /**
     * gin-xml
     */
    public static final InteractiveExportTypeEnumStringType VALUE_1 = new InteractiveExportTypeEnumStringType(VALUE_1_TYPE, "gin-xml");

    /**
     * csv
     */
    public static final int VALUE_2_TYPE = 2;

    /**
     * csv
     */
    public static final InteractiveExportTypeEnumStringType VALUE_2 = new InteractiveExportTypeEnumStringType(VALUE_2_TYPE, "csv");

    /**
     * dutch-csv
     */
    public static final int VALUE_3_TYPE = 3;

    /**
     * dutch-csv
     */
    public static final InteractiveExportTypeEnumStringType VALUE_3 = new InteractiveExportTypeEnumStringType(VALUE_3_TYPE, "dutch-csv");

    /**
     * csvdutch
     */
    public static final int VALUE_4_TYPE = 4;

    /**
     * csvdutch
     */
    public static final InteractiveExportTypeEnumStringType VALUE_4 = new InteractiveExportTypeEnumStringType(VALUE_4_TYPE, "csvdutch");

    /**
     * csvwithquality
     */
    public static final int VALUE_5_TYPE = 5;

    /**
     * csvwithquality
     */
    public static final InteractiveExportTypeEnumStringType VALUE_5 = new InteractiveExportTypeEnumStringType(VALUE_5_TYPE, "csvwithquality");

    /**
     * csvdutchwithquality
     */
    public static final int VALUE_6_TYPE = 6;

    /**
     * csvdutchwithquality
     */
    public static final InteractiveExportTypeEnumStringType VALUE_6 = new InteractiveExportTypeEnumStringType(VALUE_6_TYPE, "csvdutchwithquality");

    /**
     * generalCsv
     */
    public static final int VALUE_7_TYPE = 7;

    /**
     * generalCsv
     */
    public static final InteractiveExportTypeEnumStringType VALUE_7 = new InteractiveExportTypeEnumStringType(VALUE_7_TYPE, "generalCsv");

    /**
     * iBever
     */
    public static final int VALUE_8_TYPE = 8;

    /**
     * iBever
     */
    public static final InteractiveExportTypeEnumStringType VALUE_8 = new InteractiveExportTypeEnumStringType(VALUE_8_TYPE, "iBever");

    /**
     * kwaliteit-csv
     */
    public static final int VALUE_9_TYPE = 9;

    /**
     * kwaliteit-csv
     */
    public static final InteractiveExportTypeEnumStringType VALUE_9 = new InteractiveExportTypeEnumStringType(VALUE_9_TYPE, "kwaliteit-csv");

    /**
     * Hymos 4.03
     */
    public static final int VALUE_10_TYPE = 10;

    /**
     * Hymos 4.03
     */
    public static final InteractiveExportTypeEnumStringType VALUE_10 = new InteractiveExportTypeEnumStringType(VALUE_10_TYPE, "Hymos 4.03");

    /**
     * Hymos 4.5
     */
    public static final int VALUE_11_TYPE = 11;

    /**
     * Hymos 4.5
     */
    public static final InteractiveExportTypeEnumStringType VALUE_11 = new InteractiveExportTypeEnumStringType(VALUE_11_TYPE, "Hymos 4.5");

    /**
     * Menyanthes
     */
    public static final int VALUE_12_TYPE = 12;

    /**
     * Menyanthes
     */
    public static final InteractiveExportTypeEnumStringType VALUE_12 = new InteractiveExportTypeEnumStringType(VALUE_12_TYPE, "Menyanthes");

    /**
     * UM-Aquo
     */
    public static final int VALUE_13_TYPE = 13;

    /**
     * UM-Aquo
     */
    public static final InteractiveExportTypeEnumStringType VALUE_13 = new InteractiveExportTypeEnumStringType(VALUE_13_TYPE, "UM-Aquo");

    /**
     * UM-Aquo-2009
     */
    public static final int VALUE_14_TYPE = 14;

    /**
     * UM-Aquo-2009
     */
    public static final InteractiveExportTypeEnumStringType VALUE_14 = new InteractiveExportTypeEnumStringType(VALUE_14_TYPE, "UM-Aquo-2009");

    /**
     * dino-tuf
     */
    public static final int VALUE_15_TYPE = 15;

    /**
     * dino-tuf
     */
    public static final InteractiveExportTypeEnumStringType VALUE_15 = new InteractiveExportTypeEnumStringType(VALUE_15_TYPE, "dino-tuf");

    //------------------------------/
    //- Constructors -/
    //------------------------------/

    private InteractiveExportTypeEnumStringType(int type, String value) {
        // Field initializers for type (-1) and stringValue (null) run right after this super call,
        // so the assignments below overwrite them and a constructed instance never keeps those
        // defaults.
        super();
        this.type = type;
        this.stringValue = value;
    } //-- InteractiveExportTypeEnumStringType(int, String)


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method enumerate
     * 
     * 
     * 
     * @return an Enumeration over all possible elements of this
     * enumeration
     */
    public static java.util.Enumeration enumerate(
    ) {
        // The enumeration walks the table's values in hash order, not in code order, so callers
        // should not expect VALUE_0 first.
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Method getType
     * 
     * 
     * 
     * @return the type of this InteractiveExportTypeEnumStringType
     */
    public int getType(
    ) {
        // Returns the code passed at construction, for example 10 for the instance whose string is
        // "Hymos 4.03", so callers can switch on the VALUE_n_TYPE constants instead of comparing
        // strings.
        return this.type;
    } //-- int getType() 

    /**
     * Method init
     * 
     * 
     * 
     */
    private static java.util.Hashtable init(
    ) {
        // Keys must equal the strings given to the constructors, since toString returns that
        // string and valueOf looks it up here; a mismatch would break valueOf(x.toString())
        // returning x.
        Hashtable members = new Hashtable();
        members.put("pi-xml", VALUE_0);
        members.put("gin-xml", VALUE_1);
        members.put("csv", VALUE_2);
        // "dutch-csv" and "csvdutch" are separate keys with separate codes 3 and 4, so lookup
        // treats them as two distinct values.
        members.put("dutch-csv", VALUE_3);
        members.put("csvdutch", VALUE_4);
        members.put("csvwithquality", VALUE_5);
        members.put("csvdutchwithquality", VALUE_6);
        members.put("generalCsv", VALUE_7);
        members.put("iBever", VALUE_8);
        members.put("kwaliteit-csv", VALUE_9);
        // Keys may contain spaces and dots, and matching is exact, so "Hymos 4.03" resolves to
        // VALUE_10 while "hymos 4.03" does not.
        members.put("Hymos 4.03", VALUE_10);
        members.put("Hymos 4.5", VALUE_11);
        members.put("Menyanthes", VALUE_12);
        members.put("UM-Aquo", VALUE_13);
        members.put("UM-Aquo-2009", VALUE_14);
        members.put("dino-tuf", VALUE_15);
        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Method toString
     * 
     * 
     * 
     * @return the String representation of this
     * InteractiveExportTypeEnumStringType
     */
    @Override
    public String toString(
    ) {
        // Returns the exact lookup key, for example "csv" for VALUE_2, so the value can be written
        // out and read back through valueOf.
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Method valueOf
     * 
     * @param string
     */
    public static nl.ixvodex.fews.castor.types.InteractiveExportTypeEnumStringType valueOf(
            java.lang.String string) {
        // Null input skips the lookup because Hashtable.get throws NullPointerException on a null
        // key, and then falls through to the same IllegalArgumentException as an unknown string.
        InteractiveExportTypeEnumStringType enumStringType = null;
        if (string != null) {
            // Lookup is case-sensitive and exact: "csv" returns VALUE_2 with code 2, while "CSV"
            // or " csv" get null from the table.
            enumStringType = (InteractiveExportTypeEnumStringType) _memberTable.get(string);
        }
        if (enumStringType == null) {
            // For null input the message reads 'null' is not a valid ..., because string
            // concatenation renders a null reference as the text null.
            String err = "'" + string + "' is not a valid InteractiveExportTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return enumStringType;
    } //-- nl.ixvodex.fews.castor.types.InteractiveExportTypeEnumStringType valueOf(java.lang.String) 


      //-----------/
     //- Members -/
    //-----------/

    /**
     * Field _memberTable
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Field type
     */
    private int type = -1;

    /**
     * Field stringValue
     */
    private java.lang.String stringValue = null;


}
