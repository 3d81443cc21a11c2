package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class EditorDeploymentStringType.
 */
public class EditorDeploymentStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The viamanualforecast type
     */
    public static final int VIAMANUALFORECAST_TYPE = 0;

    /**
     * The instance of the viamanualforecast type
     */
    public static final EditorDeploymentStringType VIAMANUALFORECAST = new EditorDeploymentStringType(VIAMANUALFORECAST_TYPE, "viamanualforecast");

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

    private EditorDeploymentStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of EditorDeploymentStringType
     * 
     * @return an Enumeration over all possible instances of
     * EditorDeploymentStringType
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
        members.put("viamanualforecast", VIAMANUALFORECAST);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * EditorDeploymentStringType
     * 
     * @return the String representation of this EditorDeploymentStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new EditorDeploymentStringType based on the
     * given String value.
     * 
     * @param string
     * @return the EditorDeploymentStringType value of parameter 'string'
     */
    public static EditorDeploymentStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid EditorDeploymentStringType";
            throw new IllegalArgumentException(err);
        }
        return (EditorDeploymentStringType) obj;
    }

}
