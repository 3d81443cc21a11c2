package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class InterpolationOptionMergeMeanSimpleType.
 */
public class InterpolationOptionMergeMeanSimpleType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _memberTable.
     */
    // the options MergeMeanFunction tells apart by type (0 block, 1 linear), created before the member table
    public static final InterpolationOptionMergeMeanSimpleType BLOCK = new InterpolationOptionMergeMeanSimpleType(0, "block");
    public static final InterpolationOptionMergeMeanSimpleType LINEAR = new InterpolationOptionMergeMeanSimpleType(1, "linear");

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

    private InterpolationOptionMergeMeanSimpleType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of InterpolationOptionMergeMeanSimpleType
     * 
     * @return an Enumeration over all possible instances of
     * InterpolationOptionMergeMeanSimpleType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this InterpolationOptionMergeMeanSimpleType
     * 
     * @return the type of this InterpolationOptionMergeMeanSimpleType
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
        members.put("block", BLOCK);
        members.put("linear", LINEAR);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * InterpolationOptionMergeMeanSimpleType
     * 
     * @return the String representation of this InterpolationOptionMergeMeanSimpleType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new InterpolationOptionMergeMeanSimpleType based on the
     * given String value.
     * 
     * @param string
     * @return the InterpolationOptionMergeMeanSimpleType value of parameter 'string'
     */
    public static InterpolationOptionMergeMeanSimpleType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid InterpolationOptionMergeMeanSimpleType";
            throw new IllegalArgumentException(err);
        }
        return (InterpolationOptionMergeMeanSimpleType) obj;
    }

}
