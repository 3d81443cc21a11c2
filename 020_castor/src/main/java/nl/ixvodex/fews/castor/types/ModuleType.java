package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class ModuleType.
 */
public class ModuleType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The flow type
     */
    public static final int FLOW_TYPE = 0;

    /**
     * The instance of the flow type
     */
    public static final ModuleType FLOW = new ModuleType(FLOW_TYPE, "flow");

    /**
     * The flow_fm type
     */
    public static final int FLOW_FM_TYPE = 1;

    /**
     * The instance of the flow_fm type
     */
    public static final ModuleType FLOW_FM = new ModuleType(FLOW_FM_TYPE, "flow_fm");

    /**
     * The PART type
     */
    public static final int PART_TYPE = 2;

    /**
     * The instance of the PART type
     */
    public static final ModuleType PART = new ModuleType(PART_TYPE, "PART");

    /**
     * The WAQ type
     */
    public static final int WAQ_TYPE = 3;

    /**
     * The instance of the WAQ type
     */
    public static final ModuleType WAQ = new ModuleType(WAQ_TYPE, "WAQ");

    /**
     * The WAVE type
     */
    public static final int WAVE_TYPE = 4;

    /**
     * The instance of the WAVE type
     */
    public static final ModuleType WAVE = new ModuleType(WAVE_TYPE, "WAVE");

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

    private ModuleType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of ModuleType
     * 
     * @return an Enumeration over all possible instances of
     * ModuleType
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
        members.put("flow", FLOW);
        members.put("flow_fm", FLOW_FM);
        members.put("PART", PART);
        members.put("WAQ", WAQ);
        members.put("WAVE", WAVE);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * ModuleType
     * 
     * @return the String representation of this ModuleType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new ModuleType based on the
     * given String value.
     * 
     * @param string
     * @return the ModuleType value of parameter 'string'
     */
    public static ModuleType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid ModuleType";
            throw new IllegalArgumentException(err);
        }
        return (ModuleType) obj;
    }

}
