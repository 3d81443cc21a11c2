package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class ValueTriggerEnumStringType.
 */
public class ValueTriggerEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The above type: values at or above the trigger value trigger a run
     */
    public static final int ABOVE_TYPE = 0;

    /**
     * The instance of the above type
     */
    public static final ValueTriggerEnumStringType ABOVE = new ValueTriggerEnumStringType(ABOVE_TYPE, "above");

    /**
     * The below type: values at or below the trigger value trigger a run
     */
    public static final int BELOW_TYPE = 1;

    /**
     * The instance of the below type
     */
    public static final ValueTriggerEnumStringType BELOW = new ValueTriggerEnumStringType(BELOW_TYPE, "below");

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

    private ValueTriggerEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of ValueTriggerEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * ValueTriggerEnumStringType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this ValueTriggerEnumStringType
     * 
     * @return the type of this ValueTriggerEnumStringType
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
        members.put("above", ABOVE);
        members.put("below", BELOW);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * ValueTriggerEnumStringType
     * 
     * @return the String representation of this ValueTriggerEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new ValueTriggerEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the ValueTriggerEnumStringType value of parameter 'string'
     */
    public static ValueTriggerEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid ValueTriggerEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ValueTriggerEnumStringType) obj;
    }

}
