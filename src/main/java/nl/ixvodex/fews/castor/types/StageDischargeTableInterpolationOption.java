package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class StageDischargeTableInterpolationOption.
 */
public class StageDischargeTableInterpolationOption implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The logarithmic type
     */
    public static final int LOGARITHMIC_TYPE = 0;

    /**
     * The instance of the logarithmic type
     */
    public static final StageDischargeTableInterpolationOption LOGARITHMIC = new StageDischargeTableInterpolationOption(LOGARITHMIC_TYPE, "logarithmic");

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

    private StageDischargeTableInterpolationOption(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of StageDischargeTableInterpolationOption
     * 
     * @return an Enumeration over all possible instances of
     * StageDischargeTableInterpolationOption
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
        members.put("logarithmic", LOGARITHMIC);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * StageDischargeTableInterpolationOption
     * 
     * @return the String representation of this StageDischargeTableInterpolationOption
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new StageDischargeTableInterpolationOption based on the
     * given String value.
     * 
     * @param string
     * @return the StageDischargeTableInterpolationOption value of parameter 'string'
     */
    public static StageDischargeTableInterpolationOption valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid StageDischargeTableInterpolationOption";
            throw new IllegalArgumentException(err);
        }
        return (StageDischargeTableInterpolationOption) obj;
    }

}
