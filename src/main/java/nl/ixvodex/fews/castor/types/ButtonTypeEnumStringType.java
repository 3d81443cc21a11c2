package nl.ixvodex.fews.castor.types;

/**
 * Two values, icon (0) and text (1), matched by exact lowercase string.
 */
@SuppressWarnings("serial")
public class ButtonTypeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * icon
     */
    public static final int ICON_TYPE = 0;

    /**
     * The instance type for the ICON enum instance.
     */
    public static final ButtonTypeEnumStringType ICON = new ButtonTypeEnumStringType(ICON_TYPE, "icon");

    /**
     * text
     */
    public static final int TEXT_TYPE = 1;

    /**
     * The instance type for the TEXT enum instance.
     */
    public static final ButtonTypeEnumStringType TEXT = new ButtonTypeEnumStringType(TEXT_TYPE, "text");

    /**
     * Has to sit after ICON and TEXT, or init() would store nulls and fail.
     */
    private static java.util.Hashtable<String, ButtonTypeEnumStringType> _memberTable = init();

    private int type = -1;

    private String stringValue = null;


      //----------------/
     //- Constructors -/
    //----------------/

    private ButtonTypeEnumStringType(int type, String value) {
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
        // Both elements are returned, in Hashtable order.
        return _memberTable.elements();
    }


    /**
     * Method getType.
     * 
     * @return the type of this ButtonTypeEnumStringType
     */
    public int getType() {
        return this.type;
    }


    /**
     * Method init.
     * 
     * @return the initialized Hashtable for the member table
     */
    private static java.util.Hashtable<String, ButtonTypeEnumStringType> init() {
        java.util.Hashtable<String, ButtonTypeEnumStringType> members = new java.util.Hashtable<String, ButtonTypeEnumStringType>();
        members.put("icon", ICON);
        members.put("text", TEXT);
        return members;
    }


    /**
     * Method toString.Returns the String representation of this
     * ButtonTypeEnumStringType
     * 
     * @return the String representation of this
     * ButtonTypeEnumStringType
     */
    public String toString() {
        return this.stringValue;
    }


    /**
     * Method valueOf.
     * 
     * @param string
     * @return the ButtonTypeEnumStringType corresponding to the
     * given String value
     */
    public static ButtonTypeEnumStringType valueOf(String string) {
        java.lang.Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        // An unknown name such as "Icon", or a null input, throws IllegalArgumentException with
        // the input quoted.
        if (obj == null) {
            String err = "'" + string + "' is not a valid ButtonTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ButtonTypeEnumStringType) obj;
    }


}
