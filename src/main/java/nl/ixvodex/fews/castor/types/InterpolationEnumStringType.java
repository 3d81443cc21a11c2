package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class InterpolationEnumStringType.
 */
public class InterpolationEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The seriesfilling type
     */
    public static final int SERIESFILLING_TYPE = 0;

    /**
     * The instance of the seriesfilling type
     */
    public static final InterpolationEnumStringType SERIESFILLING = new InterpolationEnumStringType(SERIESFILLING_TYPE, "seriesfilling");

    /**
     * The seriesgeneration type
     */
    public static final int SERIESGENERATION_TYPE = 1;

    /**
     * The instance of the seriesgeneration type
     */
    public static final InterpolationEnumStringType SERIESGENERATION = new InterpolationEnumStringType(SERIESGENERATION_TYPE, "seriesgeneration");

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

    private InterpolationEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of InterpolationEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * InterpolationEnumStringType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this InterpolationEnumStringType
     * 
     * @return the type of this InterpolationEnumStringType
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
        members.put("seriesfilling", SERIESFILLING);
        members.put("seriesgeneration", SERIESGENERATION);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * InterpolationEnumStringType
     * 
     * @return the String representation of this InterpolationEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new InterpolationEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the InterpolationEnumStringType value of parameter 'string'
     */
    public static InterpolationEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid InterpolationEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (InterpolationEnumStringType) obj;
    }

}
