package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class InterpolationType.
 */
public class InterpolationType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The Difference type
     */
    public static final int DIFFERENCE_TYPE = 0;

    /**
     * The instance of the Difference type
     */
    public static final InterpolationType DIFFERENCE = new InterpolationType(DIFFERENCE_TYPE, "Difference");

    /**
     * The Ratio type
     */
    public static final int RATIO_TYPE = 1;

    /**
     * The instance of the Ratio type
     */
    public static final InterpolationType RATIO = new InterpolationType(RATIO_TYPE, "Ratio");

    /**
     * The Undefined type
     */
    public static final int UNDEFINED_TYPE = 2;

    /**
     * The instance of the Undefined type
     */
    public static final InterpolationType UNDEFINED = new InterpolationType(UNDEFINED_TYPE, "Undefined");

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

    private InterpolationType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of InterpolationType
     * 
     * @return an Enumeration over all possible instances of
     * InterpolationType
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
        members.put("Difference", DIFFERENCE);
        members.put("Ratio", RATIO);
        members.put("Undefined", UNDEFINED);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * InterpolationType
     * 
     * @return the String representation of this InterpolationType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new InterpolationType based on the
     * given String value.
     * 
     * @param string
     * @return the InterpolationType value of parameter 'string'
     */
    public static InterpolationType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid InterpolationType";
            throw new IllegalArgumentException(err);
        }
        return (InterpolationType) obj;
    }

}
