package nl.ixvodex.fews.castor.pi.types;

/**
 * Class VersionString.
 */
public class VersionString implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field VALUE_0_TYPE.
     */
    public static final int VALUE_0_TYPE = 0;

    /**
     * Field VALUE_0.
     */
    public static final VersionString VALUE_0 = new VersionString(VALUE_0_TYPE, "1.2");

    /**
     * Field VALUE_1_TYPE.
     */
    public static final int VALUE_1_TYPE = 1;

    /**
     * Field VALUE_1.
     */
    public static final VersionString VALUE_1 = new VersionString(VALUE_1_TYPE, "1.3");

    /**
     * Field VALUE_2_TYPE.
     */
    public static final int VALUE_2_TYPE = 2;

    /**
     * Field VALUE_2.
     */
    public static final VersionString VALUE_2 = new VersionString(VALUE_2_TYPE, "1.4");

    /**
     * Field VALUE_3_TYPE.
     */
    public static final int VALUE_3_TYPE = 3;

    /**
     * Field VALUE_3.
     */
    public static final VersionString VALUE_3 = new VersionString(VALUE_3_TYPE, "1.5");

    /**
     * Field VALUE_4_TYPE.
     */
    public static final int VALUE_4_TYPE = 4;

    /**
     * Field VALUE_4.
     */
    public static final VersionString VALUE_4 = new VersionString(VALUE_4_TYPE, "1.6");

    /**
     * Field VALUE_5_TYPE.
     */
    public static final int VALUE_5_TYPE = 5;

    /**
     * Field VALUE_5.
     */
    public static final VersionString VALUE_5 = new VersionString(VALUE_5_TYPE, "1.7");

    /**
     * Field VALUE_6_TYPE.
     */
    public static final int VALUE_6_TYPE = 6;

    /**
     * Field VALUE_6.
     */
    public static final VersionString VALUE_6 = new VersionString(VALUE_6_TYPE, "1.8");

    /**
     * Field VALUE_7_TYPE.
     */
    public static final int VALUE_7_TYPE = 7;

    /**
     * Field VALUE_7.
     */
    public static final VersionString VALUE_7 = new VersionString(VALUE_7_TYPE, "1.9");

    /**
     * Field VALUE_8_TYPE.
     */
    public static final int VALUE_8_TYPE = 8;

    /**
     * Field VALUE_8.
     */
    public static final VersionString VALUE_8 = new VersionString(VALUE_8_TYPE, "1.10");

    /**
     * Field VALUE_9_TYPE.
     */
    public static final int VALUE_9_TYPE = 9;

    /**
     * Field VALUE_9.
     */
    public static final VersionString VALUE_9 = new VersionString(VALUE_9_TYPE, "1.11");

    /**
     * Field VALUE_10_TYPE.
     */
    public static final int VALUE_10_TYPE = 10;

    /**
     * Field VALUE_10.
     */
    public static final VersionString VALUE_10 = new VersionString(VALUE_10_TYPE, "1.12");

    /**
     * Field VALUE_11_TYPE.
     */
    public static final int VALUE_11_TYPE = 11;

    /**
     * Field VALUE_11.
     */
    public static final VersionString VALUE_11 = new VersionString(VALUE_11_TYPE, "1.13");

    /**
     * Field VALUE_12_TYPE.
     */
    public static final int VALUE_12_TYPE = 12;

    /**
     * Field VALUE_12.
     */
    public static final VersionString VALUE_12 = new VersionString(VALUE_12_TYPE, "1.14");

    /**
     * Field VALUE_13_TYPE.
     */
    public static final int VALUE_13_TYPE = 13;

    /**
     * Field VALUE_13.
     */
    public static final VersionString VALUE_13 = new VersionString(VALUE_13_TYPE, "1.15");

    /**
     * Field VALUE_14_TYPE.
     */
    public static final int VALUE_14_TYPE = 14;

    /**
     * Field VALUE_14.
     */
    public static final VersionString VALUE_14 = new VersionString(VALUE_14_TYPE, "1.16");

    /**
     * Field VALUE_15_TYPE.
     */
    public static final int VALUE_15_TYPE = 15;

    /**
     * Field VALUE_15.
     */
    public static final VersionString VALUE_15 = new VersionString(VALUE_15_TYPE, "1.17");

    /**
     * Field VALUE_16_TYPE.
     */
    public static final int VALUE_16_TYPE = 16;

    /**
     * Field VALUE_16.
     */
    public static final VersionString VALUE_16 = new VersionString(VALUE_16_TYPE, "1.18");

    /**
     * Field VALUE_17_TYPE.
     */
    public static final int VALUE_17_TYPE = 17;

    /**
     * Field VALUE_17.
     */
    public static final VersionString VALUE_17 = new VersionString(VALUE_17_TYPE, "1.19");

    /**
     * Field VALUE_18_TYPE.
     */
    public static final int VALUE_18_TYPE = 18;

    /**
     * Field VALUE_18.
     */
    public static final VersionString VALUE_18 = new VersionString(VALUE_18_TYPE, "1.20");

    /**
     * Field VALUE_19_TYPE.
     */
    public static final int VALUE_19_TYPE = 19;

    /**
     * Field VALUE_19.
     */
    public static final VersionString VALUE_19 = new VersionString(VALUE_19_TYPE, "1.21");

    /**
     * Field VALUE_20_TYPE.
     */
    public static final int VALUE_20_TYPE = 20;

    /**
     * Field VALUE_20.
     */
    public static final VersionString VALUE_20 = new VersionString(VALUE_20_TYPE, "1.22");

    /**
     * Field VALUE_21_TYPE.
     */
    public static final int VALUE_21_TYPE = 21;

    /**
     * Field VALUE_21.
     */
    public static final VersionString VALUE_21 = new VersionString(VALUE_21_TYPE, "1.23");

    /**
     * Field VALUE_22_TYPE.
     */
    public static final int VALUE_22_TYPE = 22;

    /**
     * Field VALUE_22.
     */
    public static final VersionString VALUE_22 = new VersionString(VALUE_22_TYPE, "1.24");

    /**
     * Field VALUE_23_TYPE.
     */
    public static final int VALUE_23_TYPE = 23;

    /**
     * Field VALUE_23.
     */
    public static final VersionString VALUE_23 = new VersionString(VALUE_23_TYPE, "1.25");

    /**
     * Field VALUE_24_TYPE.
     */
    public static final int VALUE_24_TYPE = 24;

    /**
     * Field VALUE_24.
     */
    public static final VersionString VALUE_24 = new VersionString(VALUE_24_TYPE, "1.26");

    /**
     * Field VALUE_25_TYPE.
     */
    public static final int VALUE_25_TYPE = 25;

    /**
     * Field VALUE_25.
     */
    public static final VersionString VALUE_25 = new VersionString(VALUE_25_TYPE, "1.27");

    /**
     * Field VALUE_26_TYPE.
     */
    public static final int VALUE_26_TYPE = 26;

    /**
     * Field VALUE_26.
     */
    public static final VersionString VALUE_26 = new VersionString(VALUE_26_TYPE, "1.28");

    /**
     * Field VALUE_27_TYPE.
     */
    public static final int VALUE_27_TYPE = 27;

    /**
     * Field VALUE_27.
     */
    public static final VersionString VALUE_27 = new VersionString(VALUE_27_TYPE, "1.29");

    /**
     * Field VALUE_28_TYPE.
     */
    public static final int VALUE_28_TYPE = 28;

    /**
     * Field VALUE_28.
     */
    public static final VersionString VALUE_28 = new VersionString(VALUE_28_TYPE, "1.31");

    /**
     * Field _memberTable.
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Field type.
     */
    private int type = -1;

    /**
     * Field stringValue.
     */
    private java.lang.String stringValue = null;


      //----------------/
     //- Constructors -/
    //----------------/

    private VersionString(int type, java.lang.String value) {
        // The constructor is private, so the 29 VALUE_ constants are the only instances made here.
        // The class has no readResolve, so a deserialized copy is a different object from its
        // constant. Compare by getType or toString rather than ==.
        super();
        this.type = type;
        this.stringValue = value;
    } //-- nl.ixvodex.fews.castor.pi.types.VersionString(int, java.lang.String)


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.
     * 
     * @return the enumerated values
     */
    public static java.util.Enumeration enumerate(
    ) {
        // Hashtable enumeration order is unspecified, so values do not come back in type order.
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Returns the type of this VersionString
     * 
     * @return the type of this VersionString
     */
    public int getType(
    ) {
        // Type codes run from 0 to 28. Up to 27, type n stands for version "1.(n+2)", for example
        // type 8 is "1.10". Type 28 is "1.31", and there is no "1.30" constant.
        return this.type;
    } //-- int getType() 

    /**
     * Method init.
     * 
     * @return the initialized Hashtable for the member table
     */
    private static java.util.Hashtable init(
    ) {
        // _memberTable is declared after every VALUE_ constant, so static initialization has
        // created them all before this runs. If the declaration moved above them, these puts would
        // get null values and Hashtable would throw a NullPointerException during class loading.
        java.util.Hashtable members = new java.util.Hashtable();
        // Keys must match each constant's string exactly, because valueOf looks values up by this
        // text.
        members.put("1.2", VALUE_0);
        members.put("1.3", VALUE_1);
        members.put("1.4", VALUE_2);
        members.put("1.5", VALUE_3);
        members.put("1.6", VALUE_4);
        members.put("1.7", VALUE_5);
        members.put("1.8", VALUE_6);
        members.put("1.9", VALUE_7);
        members.put("1.10", VALUE_8);
        members.put("1.11", VALUE_9);
        members.put("1.12", VALUE_10);
        members.put("1.13", VALUE_11);
        members.put("1.14", VALUE_12);
        members.put("1.15", VALUE_13);
        members.put("1.16", VALUE_14);
        members.put("1.17", VALUE_15);
        members.put("1.18", VALUE_16);
        members.put("1.19", VALUE_17);
        members.put("1.20", VALUE_18);
        members.put("1.21", VALUE_19);
        members.put("1.22", VALUE_20);
        members.put("1.23", VALUE_21);
        members.put("1.24", VALUE_22);
        members.put("1.25", VALUE_23);
        members.put("1.26", VALUE_24);
        members.put("1.27", VALUE_25);
        members.put("1.28", VALUE_26);
        members.put("1.29", VALUE_27);
        members.put("1.31", VALUE_28);
        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Method toString.
     * 
     * @return the String representation of this VersionString
     */
    public java.lang.String toString(
    ) {
        // The returned text is the key used in the member table, so valueOf(v.toString()) returns
        // v itself.
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Method valueOf.
     * 
     * @param string
     * @return the VersionString corresponding to the given string
     */
    public static nl.ixvodex.fews.castor.pi.types.VersionString valueOf(
            java.lang.String string) {
        java.lang.Object obj = null;
        // The lookup is an exact string match, so " 1.2" or "1.02" is not found. Null is checked
        // first because Hashtable.get throws on a null key.
        if (string != null) obj = _memberTable.get(string);
        // Null and unknown strings both end up here. For null the message reads "'null' is not a
        // valid VersionString".
        if (obj == null) {
            String err = "'" + string + "' is not a valid VersionString";
            throw new IllegalArgumentException(err);
        }
        // The member table holds only VersionString values, so this cast does not fail.
        return (VersionString) obj;
    } //-- nl.ixvodex.fews.castor.pi.types.VersionString valueOf(java.lang.String) 

}
