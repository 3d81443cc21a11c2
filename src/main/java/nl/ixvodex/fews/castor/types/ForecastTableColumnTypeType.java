package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class ForecastTableColumnTypeType.
 */
public class ForecastTableColumnTypeType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The integer type
     */
    public static final int INTEGER_TYPE = 0;

    /**
     * The instance of the integer type
     */
    public static final ForecastTableColumnTypeType INTEGER = new ForecastTableColumnTypeType(INTEGER_TYPE, "integer");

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

    private ForecastTableColumnTypeType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of ForecastTableColumnTypeType
     * 
     * @return an Enumeration over all possible instances of
     * ForecastTableColumnTypeType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this ForecastTableColumnTypeType
     * 
     * @return the type of this ForecastTableColumnTypeType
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
        members.put("integer", INTEGER);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * ForecastTableColumnTypeType
     * 
     * @return the String representation of this ForecastTableColumnTypeType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new ForecastTableColumnTypeType based on the
     * given String value.
     * 
     * @param string
     * @return the ForecastTableColumnTypeType value of parameter 'string'
     */
    public static ForecastTableColumnTypeType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid ForecastTableColumnTypeType";
            throw new IllegalArgumentException(err);
        }
        return (ForecastTableColumnTypeType) obj;
    }

}
