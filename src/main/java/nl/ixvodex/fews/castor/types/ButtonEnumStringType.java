package nl.ixvodex.fews.castor.types;

/**
 * Four fixed values, each with a code and the string used in XML; the private constructor means
 * the constants below are the only instances this class builds.
 */
@SuppressWarnings("serial")
public class ButtonEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * initial
     */
    public static final int INITIAL_TYPE = 0;

    /**
     * The instance type for the INITIAL enum instance.
     */
    public static final ButtonEnumStringType INITIAL = new ButtonEnumStringType(INITIAL_TYPE, "initial");

    /**
     * update
     */
    public static final int UPDATE_TYPE = 1;

    /**
     * The instance type for the UPDATE enum instance.
     */
    public static final ButtonEnumStringType UPDATE = new ButtonEnumStringType(UPDATE_TYPE, "update");

    /**
     * reportDraft
     */
    public static final int REPORTDRAFT_TYPE = 2;

    /**
     * The instance type for the REPORTDRAFT enum instance.
     */
    public static final ButtonEnumStringType REPORTDRAFT = new ButtonEnumStringType(REPORTDRAFT_TYPE, "reportDraft");

    /**
     * reportFinal
     */
    public static final int REPORTFINAL_TYPE = 3;

    /**
     * The instance type for the REPORTFINAL enum instance.
     */
    public static final ButtonEnumStringType REPORTFINAL = new ButtonEnumStringType(REPORTFINAL_TYPE, "reportFinal");

    /**
     * Must follow the constants, which init() reads; earlier they would be null and Hashtable.put
     * would throw.
     */
    private static java.util.Hashtable<String, ButtonEnumStringType> _memberTable = init();

    private int type = -1;

    private String stringValue = null;


      //----------------/
     //- Constructors -/
    //----------------/

    private ButtonEnumStringType(int type, String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @return an Enumeration over all possible elements of this
     * enumerated type
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }


    /**
     * Method getType.
     * 
     * @return the type of this ButtonEnumStringType
     */
    public int getType() {
        // Codes 0 to 3 match the *_TYPE constants and suit a switch.
        return this.type;
    }


    /**
     * Method init.
     * 
     * @return the initialized Hashtable for the member table
     */
    private static java.util.Hashtable<String, ButtonEnumStringType> init() {
        java.util.Hashtable<String, ButtonEnumStringType> members = new java.util.Hashtable<String, ButtonEnumStringType>();
        members.put("initial", INITIAL);
        members.put("update", UPDATE);
        // Camel case is part of the key: "reportdraft" or "report_draft" is not found.
        members.put("reportDraft", REPORTDRAFT);
        members.put("reportFinal", REPORTFINAL);
        return members;
    }


    /**
     * Method toString.Returns the String representation of this
     * ButtonEnumStringType
     * 
     * @return the String representation of this
     * ButtonEnumStringType
     */
    public String toString() {
        return this.stringValue;
    }


    /**
     * Method valueOf.
     * 
     * @param string
     * @return the ButtonEnumStringType corresponding to the
     * given String value
     */
    public static ButtonEnumStringType valueOf(String string) {
        java.lang.Object obj = null;
        // Null is kept away from Hashtable.get, which would throw NullPointerException, and
        // reported as invalid instead.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid ButtonEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ButtonEnumStringType) obj;
    }


}
