/*
 * Keeps a growing list of coefficient sets and a single coefficient reference group, and nothing
 * here stops both from being filled. Sets can only be appended, never removed, and come back as a
 * fresh array. The group is a plain settable reference that starts null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AltitudeZeroDegreeAltitudeComplexTypeChoice.
 * 
 * Holds the coefficient alternatives of the zero degree altitude (minimum and maximum altitude): a list of coefficient
 * sets or a coefficient reference group.
 */
public class AltitudeZeroDegreeAltitudeComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    @SuppressWarnings("rawtypes")
    private java.util.ArrayList _coefficientSetList = new java.util.ArrayList();

    private nl.ixvodex.fews.castor.CoefficientReferenceGroup _coefficientReferenceGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public AltitudeZeroDegreeAltitudeComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addCoefficientSet(final nl.ixvodex.fews.castor.AltitudeZeroDegreeAltitudeCoefficientSetComplexType vCoefficientSet) {
        // Appends to the end of the list; null and the same object twice are both accepted, since
        // ArrayList checks neither.
        this._coefficientSetList.add(vCoefficientSet);
    } //-- void addCoefficientSet(nl.ixvodex.fews.castor.AltitudeZeroDegreeAltitudeCoefficientSetComplexType) 

    public nl.ixvodex.fews.castor.CoefficientReferenceGroup getCoefficientReferenceGroup() {
        return this._coefficientReferenceGroup;
    } //-- nl.ixvodex.fews.castor.CoefficientReferenceGroup getCoefficientReferenceGroup() 

    public nl.ixvodex.fews.castor.AltitudeZeroDegreeAltitudeCoefficientSetComplexType[] getCoefficientSet() {
        // The zero-length array only fixes the element type: toArray allocates a new array of the
        // list's size. Callers therefore get a copy in insertion order, and an empty list gives an
        // empty array, never null.
        final nl.ixvodex.fews.castor.AltitudeZeroDegreeAltitudeCoefficientSetComplexType[] array = new nl.ixvodex.fews.castor.AltitudeZeroDegreeAltitudeCoefficientSetComplexType[0];
        return (nl.ixvodex.fews.castor.AltitudeZeroDegreeAltitudeCoefficientSetComplexType[]) this._coefficientSetList.toArray(array);
    } //-- nl.ixvodex.fews.castor.AltitudeZeroDegreeAltitudeCoefficientSetComplexType[] getCoefficientSet() 

    public void setCoefficientReferenceGroup(final nl.ixvodex.fews.castor.CoefficientReferenceGroup coefficientReferenceGroup) {
        this._coefficientReferenceGroup = coefficientReferenceGroup;
    } //-- void setCoefficientReferenceGroup(nl.ixvodex.fews.castor.CoefficientReferenceGroup) 

}
