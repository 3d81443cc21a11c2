package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType.
 */
public class AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    public final static int RATIO_TYPE = 0;

    public final static AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType RATIO = new AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType(0, "ratio");

    public final static int DIFFERENCE_TYPE = 1;

    public final static AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType DIFFERENCE = new AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType(1, "difference");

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

    private AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType
     * 
     * @return the type of this AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType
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
        members.put("ratio", RATIO);
        members.put("difference", DIFFERENCE);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType
     * 
     * @return the String representation of this AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType value of parameter 'string'
     */
    public static AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType) obj;
    }

}
