package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Indicates which reference elevation should be used: none, input or output.
**/
public class ElevationLapseCoefficientsComplexTypeUseReferenceElevationType implements java.io.Serializable {


    // ----------------/
    // - Constants -----/
    // ----------------/
    public static final int NONE_TYPE = 0;
    /**
     * Three members: none is 0, input is 1 and output is 2. These lower-case strings are the only
     * spellings valueOf accepts.
     */
    public static final nl.ixvodex.fews.castor.types.ElevationLapseCoefficientsComplexTypeUseReferenceElevationType NONE = new ElevationLapseCoefficientsComplexTypeUseReferenceElevationType(NONE_TYPE, "none");

    public static final int INPUT_TYPE = 1;
    public static final nl.ixvodex.fews.castor.types.ElevationLapseCoefficientsComplexTypeUseReferenceElevationType INPUT = new ElevationLapseCoefficientsComplexTypeUseReferenceElevationType(INPUT_TYPE, "input");

    public static final int OUTPUT_TYPE = 2;
    public static final nl.ixvodex.fews.castor.types.ElevationLapseCoefficientsComplexTypeUseReferenceElevationType OUTPUT = new ElevationLapseCoefficientsComplexTypeUseReferenceElevationType(OUTPUT_TYPE, "output");


    /**
     * Field _memberTable.
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Field type.
     */
    private int type = -1;

    /**
     * Field stringValue.
     */
    private java.lang.String stringValue = null;


      //----------------/
     //- Constructors -/
    //----------------/

    private ElevationLapseCoefficientsComplexTypeUseReferenceElevationType(int type, java.lang.String value) {
        // Private, so none, input and output are the only instances created here.
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.
     * 
     * @return an Enumeration over all possible elements of this
     * enumerated type
     */
    public static java.util.Enumeration enumerate(
    ) {
        // Yields the three members in hashtable order, which need not be none, input, output.
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this
     * ElevationLapseCoefficientsComplexTypeUseReferenceElevationType
     * 
     * @return the type of this
     * ElevationLapseCoefficientsComplexTypeUseReferenceElevationType
     */
    public int getType(
    ) {
        return this.type;
    }

    /**
     * Method init.
     * 
     * @return the initialized Hashtable for the member table
     */
    private static java.util.Hashtable init(
    ) {
        // Runs after the three constants are assigned, because they are declared before
        // _memberTable. If that order were reversed, Hashtable.put would get null and throw
        // NullPointerException while loading the class.
        Hashtable members = new Hashtable();
        members.put("none", NONE);
        members.put("input", INPUT);
        members.put("output", OUTPUT);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * ElevationLapseCoefficientsComplexTypeUseReferenceElevationType
     * 
     * @return the String representation of this
     * ElevationLapseCoefficientsComplexTypeUseReferenceElevationType
     */
    public java.lang.String toString(
    ) {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns the
     * ElevationLapseCoefficientsComplexTypeUseReferenceElevationType
     * matching the given String value.
     * 
     * @param string the String representation to look up
     * @return the
     * ElevationLapseCoefficientsComplexTypeUseReferenceElevationType
     * value of parameter 'string'
     */
    public static nl.ixvodex.fews.castor.types.ElevationLapseCoefficientsComplexTypeUseReferenceElevationType valueOf(
            java.lang.String string) {
        java.lang.Object obj = null;
        // A null argument bypasses the lookup and ends in the same IllegalArgumentException as an
        // unknown value such as "Input". Callers get either a member or an exception, never null.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid ElevationLapseCoefficientsComplexTypeUseReferenceElevationType";
            throw new IllegalArgumentException(err);
        }
        return (ElevationLapseCoefficientsComplexTypeUseReferenceElevationType) obj;
    }

}
