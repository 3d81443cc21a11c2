package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class EventSelectionTypeType.
 */
public class EventSelectionTypeType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The travelTime type
     */
    public static final int TRAVELTIME_TYPE = 0;

    /**
     * The instance of the travelTime type
     */
    public static final EventSelectionTypeType TRAVELTIME = new EventSelectionTypeType(TRAVELTIME_TYPE, "travelTime");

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

    private EventSelectionTypeType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of EventSelectionTypeType
     * 
     * @return an Enumeration over all possible instances of
     * EventSelectionTypeType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this EventSelectionTypeType
     * 
     * @return the type of this EventSelectionTypeType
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
        members.put("travelTime", TRAVELTIME);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * EventSelectionTypeType
     * 
     * @return the String representation of this EventSelectionTypeType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new EventSelectionTypeType based on the
     * given String value.
     * 
     * @param string
     * @return the EventSelectionTypeType value of parameter 'string'
     */
    public static EventSelectionTypeType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid EventSelectionTypeType";
            throw new IllegalArgumentException(err);
        }
        return (EventSelectionTypeType) obj;
    }

}
