/*
 * Defines thirteen line-style values as shared instances, each pairing an int code from 0 to 12
 * with a text form such as "dashed" or "dotted;thick". Class loading builds the constants in
 * declaration order and then fills a private text-to-instance table from them. valueOf reads that
 * table to turn text into an instance and throws on anything else, while toString and getType give
 * back the text and the code.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
* Class ChartLineStyleEnumStringType.
*/
public class ChartLineStyleEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field VALUE_0_TYPE
     */
    public static final int VALUE_0_TYPE = 0;

    /**
     * Field VALUE_0
     */
    public static final ChartLineStyleEnumStringType VALUE_0 = new ChartLineStyleEnumStringType(VALUE_0_TYPE, "none");

    /**
     * Field VALUE_1_TYPE
     */
    public static final int VALUE_1_TYPE = 1;

    /**
     * Field VALUE_1
     */
    public static final ChartLineStyleEnumStringType VALUE_1 = new ChartLineStyleEnumStringType(VALUE_1_TYPE, "solid");

    /**
     * Field VALUE_2_TYPE
     */
    public static final int VALUE_2_TYPE = 2;

    /**
     * Field VALUE_2
     */
    public static final ChartLineStyleEnumStringType VALUE_2 = new ChartLineStyleEnumStringType(VALUE_2_TYPE, "solid;thick");

    /**
     * Field VALUE_3_TYPE
     */
    public static final int VALUE_3_TYPE = 3;

    /**
     * Field VALUE_3
     */
    public static final ChartLineStyleEnumStringType VALUE_3 = new ChartLineStyleEnumStringType(VALUE_3_TYPE, "dashed");

    /**
     * Field VALUE_4_TYPE
     */
    public static final int VALUE_4_TYPE = 4;

    /**
     * Field VALUE_4
     */
    public static final ChartLineStyleEnumStringType VALUE_4 = new ChartLineStyleEnumStringType(VALUE_4_TYPE, "dashed;thick");

    /**
     * Field VALUE_5_TYPE
     */
    public static final int VALUE_5_TYPE = 5;

    /**
     * Field VALUE_5
     */
    public static final ChartLineStyleEnumStringType VALUE_5 = new ChartLineStyleEnumStringType(VALUE_5_TYPE, "dotted");

    /**
     * Field VALUE_6_TYPE
     */
    public static final int VALUE_6_TYPE = 6;

    /**
     * Field VALUE_6
     */
    public static final ChartLineStyleEnumStringType VALUE_6 = new ChartLineStyleEnumStringType(VALUE_6_TYPE, "dotted;thick");

    /**
     * Field VALUE_7_TYPE
     */
    public static final int VALUE_7_TYPE = 7;

    /**
     * Field VALUE_7
     */
    public static final ChartLineStyleEnumStringType VALUE_7 = new ChartLineStyleEnumStringType(VALUE_7_TYPE, "dashdot");

    /**
     * Field VALUE_8_TYPE
     */
    public static final int VALUE_8_TYPE = 8;

    /**
     * Field VALUE_8
     */
    public static final ChartLineStyleEnumStringType VALUE_8 = new ChartLineStyleEnumStringType(VALUE_8_TYPE, "dashdot;thick");

    /**
     * Field VALUE_9_TYPE
     */
    public static final int VALUE_9_TYPE = 9;

    /**
     * Field VALUE_9
     */
    public static final ChartLineStyleEnumStringType VALUE_9 = new ChartLineStyleEnumStringType(VALUE_9_TYPE, "bar");

    /**
     * Field VALUE_10_TYPE
     */
    public static final int VALUE_10_TYPE = 10;

    /**
     * Field VALUE_10
     */
    public static final ChartLineStyleEnumStringType VALUE_10 = new ChartLineStyleEnumStringType(VALUE_10_TYPE, "area");

    /**
     * Field VALUE_11_TYPE
     */
    public static final int VALUE_11_TYPE = 11;

    /**
     * Field VALUE_11
     */
    public static final ChartLineStyleEnumStringType VALUE_11 = new ChartLineStyleEnumStringType(VALUE_11_TYPE, "constant");

    /**
     * Field VALUE_12_TYPE
     */
    public static final int VALUE_12_TYPE = 12;

    /**
     * Field VALUE_12
     */
    public static final ChartLineStyleEnumStringType VALUE_12 = new ChartLineStyleEnumStringType(VALUE_12_TYPE, "verticalLine");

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


      //----------------/
     //- Constructors -/
    //----------------/

    private ChartLineStyleEnumStringType(int type, java.lang.String value) {
        super();
        // Replaces the -1 default; each VALUE_n constant passes n, so VALUE_7.getType() is 7 and
        // the code matches the suffix of the field name.
        this.type = type;
        this.stringValue = value;
    } //-- nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType(int, java.lang.String)


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate
     * 
     * 
     * 
     * @return Enumeration
     */
    public static java.util.Enumeration enumerate()
    {
        // Returns the thirteen table values; the order comes from Hashtable hashing, not from the
        // VALUE_n numbering.
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Method getType
     * 
     * 
     * 
     * @return int
     */
    public int getType()
    {
        // The code is a compile-time *_TYPE constant, so callers can switch on it, e.g. case
        // VALUE_4_TYPE matches the "dashed;thick" instance.
        return this.type;
    } //-- int getType() 

    /**
     * Method init
     * 
     * 
     * 
     * @return Hashtable
     */
    private static java.util.Hashtable init()
    {
        // Called only by the _memberTable initializer, which is declared after every constant, so
        // all thirteen fields are set when these puts run; Hashtable rejects null values, so
        // reordering the declarations would make class loading fail with NullPointerException.
        Hashtable members = new Hashtable();
        members.put("none", VALUE_0);
        members.put("solid", VALUE_1);
        // The thick variants are separate keys, not a style plus a parsed modifier: "solid;thick"
        // maps straight to VALUE_2, while "solid; thick" or "thick;solid" match nothing.
        members.put("solid;thick", VALUE_2);
        members.put("dashed", VALUE_3);
        members.put("dashed;thick", VALUE_4);
        members.put("dotted", VALUE_5);
        members.put("dotted;thick", VALUE_6);
        members.put("dashdot", VALUE_7);
        members.put("dashdot;thick", VALUE_8);
        members.put("bar", VALUE_9);
        members.put("area", VALUE_10);
        members.put("constant", VALUE_11);
        // Keys are case-sensitive, so the camel-case "verticalLine" must be matched exactly;
        // "verticalline" makes valueOf throw.
        members.put("verticalLine", VALUE_12);
        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Method toString
     * 
     * 
     * 
     * @return String
     */
    @Override
    public java.lang.String toString()
    {
        // Returns the same text that init used as the key, so valueOf(VALUE_9.toString()) returns
        // VALUE_9 itself.
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Method valueOf
     * 
     * @param string
     */
    public static nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType valueOf(java.lang.String string)
    {
        java.lang.Object obj = null;
        // A null argument skips the lookup, leaving obj null so it falls into the same error path
        // as an unknown string.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            // The bad input is quoted as given; for null the message reads 'null' is not a valid
            // ChartLineStyleEnumStringType.
            String err = "'" + string + "' is not a valid ChartLineStyleEnumStringType";
            throw new IllegalArgumentException(err);
        }
        // The cast always succeeds because init stores only instances of this class in the private
        // table.
        return (ChartLineStyleEnumStringType) obj;
    } //-- nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType valueOf(java.lang.String) 

}
