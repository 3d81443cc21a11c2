package nl.ixvodex.fews.castor.types;

/**
 * Class ForecastPriorityStringType.
 */
public class ForecastPriorityStringType implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The Low type
     */
    public static final int LOW_TYPE = 0;

    /**
     * The instance of the Low type
     */
    public static final ForecastPriorityStringType LOW = new ForecastPriorityStringType(LOW_TYPE, "Low");

    /**
     * The Normal type
     */
    public static final int NORMAL_TYPE = 1;

    /**
     * The instance of the Normal type
     */
    public static final ForecastPriorityStringType NORMAL = new ForecastPriorityStringType(NORMAL_TYPE, "Normal");

    /**
     * The High type
     */
    public static final int HIGH_TYPE = 2;

    /**
     * The instance of the High type
     */
    public static final ForecastPriorityStringType HIGH = new ForecastPriorityStringType(HIGH_TYPE, "High");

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
     * Method init.
     * 
     * @return the initialized Hashtable for the member table
     */
    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("Low", LOW);
        members.put("Normal", NORMAL);
        members.put("High", HIGH);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * ForecastPriorityStringType
     * 
     * @return the String representation of this
     * ForecastPriorityStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new ForecastPriorityStringType
     * based on the given String value.
     * 
     * @param string
     * @return the ForecastPriorityStringType value of parameter
     * 'string'
     */
    public static nl.ixvodex.fews.castor.types.ForecastPriorityStringType valueOf(final java.lang.String string) {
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
