package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class ForecastPriorityStringType.
 */
public class ForecastPriorityStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The Normal type
     */
    public static final int NORMAL_TYPE = 0;

    /**
     * The instance of the Normal type
     */
    public static final ForecastPriorityStringType NORMAL = new ForecastPriorityStringType(NORMAL_TYPE, "Normal");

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

    private ForecastPriorityStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of ForecastPriorityStringType
     * 
     * @return an Enumeration over all possible instances of
     * ForecastPriorityStringType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this ForecastPriorityStringType
     * 
     * @return the type of this ForecastPriorityStringType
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
        members.put("Normal", NORMAL);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * ForecastPriorityStringType
     * 
     * @return the String representation of this ForecastPriorityStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new ForecastPriorityStringType based on the
     * given String value.
     * 
     * @param string
     * @return the ForecastPriorityStringType value of parameter 'string'
     */
    public static ForecastPriorityStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid ForecastPriorityStringType";
            throw new IllegalArgumentException(err);
        }
        return (ForecastPriorityStringType) obj;
    }

}
