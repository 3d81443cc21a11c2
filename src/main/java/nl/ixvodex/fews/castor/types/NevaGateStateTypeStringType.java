package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class NevaGateStateTypeStringType.
 */
public class NevaGateStateTypeStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The closed type
     */
    public static final int CLOSED_TYPE = 0;

    /**
     * The instance of the closed type
     */
    public static final NevaGateStateTypeStringType CLOSED = new NevaGateStateTypeStringType(CLOSED_TYPE, "closed");

    /**
     * The open type
     */
    public static final int OPEN_TYPE = 1;

    /**
     * The instance of the open type
     */
    public static final NevaGateStateTypeStringType OPEN = new NevaGateStateTypeStringType(OPEN_TYPE, "open");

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

    private NevaGateStateTypeStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of NevaGateStateTypeStringType
     * 
     * @return an Enumeration over all possible instances of
     * NevaGateStateTypeStringType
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
        members.put("closed", CLOSED);
        members.put("open", OPEN);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * NevaGateStateTypeStringType
     * 
     * @return the String representation of this NevaGateStateTypeStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new NevaGateStateTypeStringType based on the
     * given String value.
     * 
     * @param string
     * @return the NevaGateStateTypeStringType value of parameter 'string'
     */
    public static NevaGateStateTypeStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid NevaGateStateTypeStringType";
            throw new IllegalArgumentException(err);
        }
        return (NevaGateStateTypeStringType) obj;
    }

}
