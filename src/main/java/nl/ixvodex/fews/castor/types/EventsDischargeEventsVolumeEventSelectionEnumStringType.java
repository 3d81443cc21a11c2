package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class EventsDischargeEventsVolumeEventSelectionEnumStringType.
 */
public class EventsDischargeEventsVolumeEventSelectionEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The largest_volume_event type
     */
    public static final int LARGEST_VOLUME_EVENT_TYPE = 0;

    /**
     * The instance of the largest_volume_event type
     */
    public static final EventsDischargeEventsVolumeEventSelectionEnumStringType LARGEST_VOLUME_EVENT = new EventsDischargeEventsVolumeEventSelectionEnumStringType(LARGEST_VOLUME_EVENT_TYPE, "largest_volume_event");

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

    private EventsDischargeEventsVolumeEventSelectionEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of EventsDischargeEventsVolumeEventSelectionEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * EventsDischargeEventsVolumeEventSelectionEnumStringType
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
        members.put("largest_volume_event", LARGEST_VOLUME_EVENT);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * EventsDischargeEventsVolumeEventSelectionEnumStringType
     * 
     * @return the String representation of this EventsDischargeEventsVolumeEventSelectionEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new EventsDischargeEventsVolumeEventSelectionEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the EventsDischargeEventsVolumeEventSelectionEnumStringType value of parameter 'string'
     */
    public static EventsDischargeEventsVolumeEventSelectionEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid EventsDischargeEventsVolumeEventSelectionEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (EventsDischargeEventsVolumeEventSelectionEnumStringType) obj;
    }

}
