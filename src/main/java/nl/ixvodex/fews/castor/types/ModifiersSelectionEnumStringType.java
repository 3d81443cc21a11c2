package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class ModifiersSelectionEnumStringType.
 */
public class ModifiersSelectionEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The filters type
     */
    public static final int FILTERS_TYPE = 0;

    /**
     * The instance of the filters type
     */
    public static final ModifiersSelectionEnumStringType FILTERS = new ModifiersSelectionEnumStringType(FILTERS_TYPE, "filters");

    /**
     * The topology type
     */
    public static final int TOPOLOGY_TYPE = 1;

    /**
     * The instance of the topology type
     */
    public static final ModifiersSelectionEnumStringType TOPOLOGY = new ModifiersSelectionEnumStringType(TOPOLOGY_TYPE, "topology");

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

    private ModifiersSelectionEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of ModifiersSelectionEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * ModifiersSelectionEnumStringType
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
        members.put("filters", FILTERS);
        members.put("topology", TOPOLOGY);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * ModifiersSelectionEnumStringType
     * 
     * @return the String representation of this ModifiersSelectionEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new ModifiersSelectionEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the ModifiersSelectionEnumStringType value of parameter 'string'
     */
    public static ModifiersSelectionEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid ModifiersSelectionEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ModifiersSelectionEnumStringType) obj;
    }

}
