package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class StepValueTriggerEnumStringType.
 */
public class StepValueTriggerEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The max type: the time of the largest value of each step triggers a run
     */
    public static final int MAX_TYPE = 0;

    /**
     * The instance of the max type
     */
    public static final StepValueTriggerEnumStringType MAX = new StepValueTriggerEnumStringType(MAX_TYPE, "max");

    /**
     * The min type: the time of the smallest value of each step triggers a run
     */
    public static final int MIN_TYPE = 1;

    /**
     * The instance of the min type
     */
    public static final StepValueTriggerEnumStringType MIN = new StepValueTriggerEnumStringType(MIN_TYPE, "min");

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

    private StepValueTriggerEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of StepValueTriggerEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * StepValueTriggerEnumStringType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this StepValueTriggerEnumStringType
     * 
     * @return the type of this StepValueTriggerEnumStringType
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
        members.put("max", MAX);
        members.put("min", MIN);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * StepValueTriggerEnumStringType
     * 
     * @return the String representation of this StepValueTriggerEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new StepValueTriggerEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the StepValueTriggerEnumStringType value of parameter 'string'
     */
    public static StepValueTriggerEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid StepValueTriggerEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (StepValueTriggerEnumStringType) obj;
    }

}
