package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class DataSetPeriodStringType.
 */
public class DataSetPeriodStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The day type
     */
    public static final int DAY_TYPE = 0;

    /**
     * The instance of the day type
     */
    public static final DataSetPeriodStringType DAY = new DataSetPeriodStringType(DAY_TYPE, "day");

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

    private DataSetPeriodStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of DataSetPeriodStringType
     * 
     * @return an Enumeration over all possible instances of
     * DataSetPeriodStringType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method init.
     * 
     * @return the initialized Hashtable for the member table
     */
    private static java.util.Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("day", DAY);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * DataSetPeriodStringType
     * 
     * @return the String representation of this DataSetPeriodStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new DataSetPeriodStringType based on the
     * given String value.
     * 
     * @param string
     * @return the DataSetPeriodStringType value of parameter 'string'
     */
    public static DataSetPeriodStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid DataSetPeriodStringType";
            throw new IllegalArgumentException(err);
        }
        return (DataSetPeriodStringType) obj;
    }

}
