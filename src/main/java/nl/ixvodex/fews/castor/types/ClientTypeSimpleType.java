package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class ClientTypeSimpleType.
 * 
 * The XML values are the client type names: "Stand alone" and "Operator Client" as written in clientConfig.xml files; VALUE_0 is the forecasting shell (FSS) and VALUE_3 the config manager (CF) type.
 */
public class ClientTypeSimpleType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The Forecasting Shell type
     */
    public static final int VALUE_0_TYPE = 0;

    /**
     * The instance of the Forecasting Shell type
     */
    public static final ClientTypeSimpleType VALUE_0 = new ClientTypeSimpleType(VALUE_0_TYPE, "Forecasting Shell");

    /**
     * The Operator Client type
     */
    public static final int VALUE_1_TYPE = 1;

    /**
     * The instance of the Operator Client type
     */
    public static final ClientTypeSimpleType VALUE_1 = new ClientTypeSimpleType(VALUE_1_TYPE, "Operator Client");

    /**
     * The Stand alone type
     */
    public static final int VALUE_2_TYPE = 2;

    /**
     * The instance of the Stand alone type
     */
    public static final ClientTypeSimpleType VALUE_2 = new ClientTypeSimpleType(VALUE_2_TYPE, "Stand alone");

    /**
     * The Config Manager type
     */
    public static final int VALUE_3_TYPE = 3;

    /**
     * The instance of the Config Manager type
     */
    public static final ClientTypeSimpleType VALUE_3 = new ClientTypeSimpleType(VALUE_3_TYPE, "Config Manager");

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

    private ClientTypeSimpleType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of ClientTypeSimpleType
     * 
     * @return an Enumeration over all possible instances of
     * ClientTypeSimpleType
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
        members.put("Forecasting Shell", VALUE_0);
        members.put("Operator Client", VALUE_1);
        members.put("Stand alone", VALUE_2);
        members.put("Config Manager", VALUE_3);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * ClientTypeSimpleType
     * 
     * @return the String representation of this ClientTypeSimpleType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new ClientTypeSimpleType based on the
     * given String value.
     * 
     * @param string
     * @return the ClientTypeSimpleType value of parameter 'string'
     */
    public static ClientTypeSimpleType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid ClientTypeSimpleType";
            throw new IllegalArgumentException(err);
        }
        return (ClientTypeSimpleType) obj;
    }

}
