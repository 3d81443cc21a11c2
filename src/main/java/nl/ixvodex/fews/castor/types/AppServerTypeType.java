package nl.ixvodex.fews.castor.types;

/**
 * Supported application server types.
 */
@SuppressWarnings("serial")
public class AppServerTypeType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * jboss
     */
    public static final int JBOSS_TYPE = 0;

    /**
     * The instance type for the JBOSS enum instance.
     */
    public static final AppServerTypeType JBOSS = new AppServerTypeType(JBOSS_TYPE, "jboss");

    /**
     * jboss4
     */
    public static final int JBOSS4_TYPE = 1;

    /**
     * The instance type for the JBOSS4 enum instance.
     */
    public static final AppServerTypeType JBOSS4 = new AppServerTypeType(JBOSS4_TYPE, "jboss4");

    /**
     * jboss5
     */
    public static final int JBOSS5_TYPE = 2;

    /**
     * The instance type for the JBOSS5 enum instance.
     */
    public static final AppServerTypeType JBOSS5 = new AppServerTypeType(JBOSS5_TYPE, "jboss5");

    /**
     * jboss7
     */
    public static final int JBOSS7_TYPE = 3;

    /**
     * The instance type for the JBOSS7 enum instance.
     */
    public static final AppServerTypeType JBOSS7 = new AppServerTypeType(JBOSS7_TYPE, "jboss7");

    /**
     * weblogic
     */
    public static final int WEBLOGIC_TYPE = 4;

    /**
     * The instance type for the WEBLOGIC enum instance.
     */
    public static final AppServerTypeType WEBLOGIC = new AppServerTypeType(WEBLOGIC_TYPE, "weblogic");

    /**
     * activemq
     */
    public static final int ACTIVEMQ_TYPE = 5;

    /**
     * The instance type for the ACTIVEMQ enum instance.
     */
    public static final AppServerTypeType ACTIVEMQ = new AppServerTypeType(ACTIVEMQ_TYPE, "activemq");

    /**
     * Has to follow the six constants: static initializers run top to bottom, and earlier the
     * constants would still be null when init() stores them.
     */
    private static java.util.Hashtable<String, AppServerTypeType> _memberTable = init();

    /**
     * The -1 is always overwritten by the private constructor; instances carry codes 0 (jboss) to
     * 5 (activemq).
     */
    private int type = -1;

    private String stringValue = null;


      //----------------/
     //- Constructors -/
    //----------------/

    private AppServerTypeType(int type, String value) {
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
        // Elements come back in Hashtable order, not in code order.
        return _memberTable.elements();
    }


    /**
     * Method getType.
     * 
     * @return the type of this AppServerTypeType
     */
    public int getType() {
        return this.type;
    }


    /**
     * Method init.
     * 
     * @return the initialized Hashtable for the member table
     */
    private static java.util.Hashtable<String, AppServerTypeType> init() {
        java.util.Hashtable<String, AppServerTypeType> members = new java.util.Hashtable<String, AppServerTypeType>();
        // Keys are whole names: "jboss" and "jboss4" are separate entries, and no prefix or
        // version matching is done.
        members.put("jboss", JBOSS);
        members.put("jboss4", JBOSS4);
        members.put("jboss5", JBOSS5);
        members.put("jboss7", JBOSS7);
        members.put("weblogic", WEBLOGIC);
        members.put("activemq", ACTIVEMQ);
        return members;
    }


    /**
     * Method toString.Returns the String representation of this
     * AppServerTypeType
     * 
     * @return the String representation of this
     * AppServerTypeType
     */
    public String toString() {
        return this.stringValue;
    }


    /**
     * Method valueOf.
     * 
     * @param string
     * @return the AppServerTypeType corresponding to the given
     * String value
     */
    public static AppServerTypeType valueOf(String string) {
        java.lang.Object obj = null;
        // The null check keeps Hashtable.get from throwing; a null name is reported like any
        // unknown one.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            // For example valueOf("JBoss") or valueOf("jboss6") both end here with
            // IllegalArgumentException.
            String err = "'" + string + "' is not a valid AppServerTypeType";
            throw new IllegalArgumentException(err);
        }
        return (AppServerTypeType) obj;
    }


}
