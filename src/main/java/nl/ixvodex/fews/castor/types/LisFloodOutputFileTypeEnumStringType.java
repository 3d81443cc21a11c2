package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class LisFloodOutputFileTypeEnumStringType.
 */
public class LisFloodOutputFileTypeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The pcrastermapstack type
     */
    public static final int PCRASTERMAPSTACK_TYPE = 0;

    /**
     * The instance of the pcrastermapstack type
     */
    public static final LisFloodOutputFileTypeEnumStringType PCRASTERMAPSTACK = new LisFloodOutputFileTypeEnumStringType(PCRASTERMAPSTACK_TYPE, "pcrastermapstack");

    /**
     * The pcrastertimeseries type
     */
    public static final int PCRASTERTIMESERIES_TYPE = 1;

    /**
     * The instance of the pcrastertimeseries type
     */
    public static final LisFloodOutputFileTypeEnumStringType PCRASTERTIMESERIES = new LisFloodOutputFileTypeEnumStringType(PCRASTERTIMESERIES_TYPE, "pcrastertimeseries");

    /**
     * Field _memberTable.
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Field type.
     */
    private final int type;

    /**
     * Field stringValue.
     */
    private java.lang.String stringValue = null;


      //----------------/
     //- Constructors -/
    //----------------/

    private LisFloodOutputFileTypeEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of LisFloodOutputFileTypeEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * LisFloodOutputFileTypeEnumStringType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this LisFloodOutputFileTypeEnumStringType
     * 
     * @return the type of this LisFloodOutputFileTypeEnumStringType
     */
    public int getType() {
        return this.type;
    }

    /**
     * Method init.
     * 
     * @return the initialized Hashtable for the member table
     */
    private static java.util.Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("pcrastermapstack", PCRASTERMAPSTACK);
        members.put("pcrastertimeseries", PCRASTERTIMESERIES);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * LisFloodOutputFileTypeEnumStringType
     * 
     * @return the String representation of this LisFloodOutputFileTypeEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new LisFloodOutputFileTypeEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the LisFloodOutputFileTypeEnumStringType value of parameter 'string'
     */
    public static LisFloodOutputFileTypeEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid LisFloodOutputFileTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (LisFloodOutputFileTypeEnumStringType) obj;
    }

}
