package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class OperatorForDateTimeType.
 */
public class OperatorForDateTimeType implements java.io.Serializable {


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

    private OperatorForDateTimeType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of OperatorForDateTimeType
     * 
     * @return an Enumeration over all possible instances of
     * OperatorForDateTimeType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this OperatorForDateTimeType
     * 
     * @return the type of this OperatorForDateTimeType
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
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * OperatorForDateTimeType
     * 
     * @return the String representation of this OperatorForDateTimeType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new OperatorForDateTimeType based on the
     * given String value.
     * 
     * @param string
     * @return the OperatorForDateTimeType value of parameter 'string'
     */
    public static OperatorForDateTimeType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid OperatorForDateTimeType";
            throw new IllegalArgumentException(err);
        }
        return (OperatorForDateTimeType) obj;
    }

}
