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
        // The XML values of valueOption are not known in this build (the callers only use type 0
        // for "at or above the trigger value" and type 1 for "at or below"), so, as for
        // StepValueTriggerEnumStringType, every value is refused by valueOf.
        Hashtable members = new Hashtable();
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
