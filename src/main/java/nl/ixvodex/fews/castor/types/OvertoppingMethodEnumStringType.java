package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class OvertoppingMethodEnumStringType.
 */
public class OvertoppingMethodEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The type of the instance OWEN: overtopping rate from Owen's formula
     * A * Tm * g * Hs * exp(-B * freeboard), the one the module computes.
     */
    public static final int OWEN_TYPE = 0;

    /**
     * The instance of the OWEN type
     */
    public static final OvertoppingMethodEnumStringType OWEN = new OvertoppingMethodEnumStringType(OWEN_TYPE, "owen");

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

    private OvertoppingMethodEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of OvertoppingMethodEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * OvertoppingMethodEnumStringType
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
        members.put("owen", OWEN);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * OvertoppingMethodEnumStringType
     * 
     * @return the String representation of this OvertoppingMethodEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new OvertoppingMethodEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the OvertoppingMethodEnumStringType value of parameter 'string'
     */
    public static OvertoppingMethodEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid OvertoppingMethodEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (OvertoppingMethodEnumStringType) obj;
    }

}
