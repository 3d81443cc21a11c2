package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class MenuEnumStringType.
 */
public class MenuEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The tools type
     */
    public static final int TOOLS_TYPE = 0;

    /**
     * The instance of the tools type
     */
    public static final MenuEnumStringType TOOLS = new MenuEnumStringType(TOOLS_TYPE, "tools");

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

    private MenuEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of MenuEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * MenuEnumStringType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this MenuEnumStringType
     * 
     * @return the type of this MenuEnumStringType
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
        members.put("tools", TOOLS);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * MenuEnumStringType
     * 
     * @return the String representation of this MenuEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new MenuEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the MenuEnumStringType value of parameter 'string'
     */
    public static MenuEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid MenuEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (MenuEnumStringType) obj;
    }

}
