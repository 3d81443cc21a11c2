package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class RatingCurveAxisChoice.
 */
public class RatingCurveAxisChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The dischargeStage type
     */
    public static final int DISCHARGESTAGE_TYPE = 0;

    /**
     * The instance of the dischargeStage type
     */
    public static final RatingCurveAxisChoice DISCHARGESTAGE = new RatingCurveAxisChoice(DISCHARGESTAGE_TYPE, "dischargeStage");

    /**
     * The stageDischarge type
     */
    public static final int STAGEDISCHARGE_TYPE = 1;

    /**
     * The instance of the stageDischarge type
     */
    public static final RatingCurveAxisChoice STAGEDISCHARGE = new RatingCurveAxisChoice(STAGEDISCHARGE_TYPE, "stageDischarge");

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

    private RatingCurveAxisChoice(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of RatingCurveAxisChoice
     * 
     * @return an Enumeration over all possible instances of
     * RatingCurveAxisChoice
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
        members.put("dischargeStage", DISCHARGESTAGE);
        members.put("stageDischarge", STAGEDISCHARGE);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * RatingCurveAxisChoice
     * 
     * @return the String representation of this RatingCurveAxisChoice
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new RatingCurveAxisChoice based on the
     * given String value.
     * 
     * @param string
     * @return the RatingCurveAxisChoice value of parameter 'string'
     */
    public static RatingCurveAxisChoice valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid RatingCurveAxisChoice";
            throw new IllegalArgumentException(err);
        }
        return (RatingCurveAxisChoice) obj;
    }

}
