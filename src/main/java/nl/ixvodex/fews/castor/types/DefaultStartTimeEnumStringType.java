package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class DefaultStartTimeEnumStringType.
 * 
 * Values as in DefaultEndTimeEnumStringType: VALUE_0 takes the period start, VALUE_1 time zero.
 */
public class DefaultStartTimeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The start run type
     */
    public static final int VALUE_0_TYPE = 0;

    /**
     * The instance of the start run type
     */
    public static final DefaultStartTimeEnumStringType VALUE_0 = new DefaultStartTimeEnumStringType(VALUE_0_TYPE, "start run");

    /**
     * The time zero type
     */
    public static final int VALUE_1_TYPE = 1;

    /**
     * The instance of the time zero type
     */
    public static final DefaultStartTimeEnumStringType VALUE_1 = new DefaultStartTimeEnumStringType(VALUE_1_TYPE, "time zero");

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

    private DefaultStartTimeEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of DefaultStartTimeEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * DefaultStartTimeEnumStringType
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
        members.put("start run", VALUE_0);
        members.put("time zero", VALUE_1);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * DefaultStartTimeEnumStringType
     * 
     * @return the String representation of this DefaultStartTimeEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new DefaultStartTimeEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the DefaultStartTimeEnumStringType value of parameter 'string'
     */
    public static DefaultStartTimeEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid DefaultStartTimeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (DefaultStartTimeEnumStringType) obj;
    }

}
