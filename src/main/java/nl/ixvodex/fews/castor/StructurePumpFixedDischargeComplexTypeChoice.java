/*
 * Holds one of two ways to give a fixed-capacity pump its coefficients: coefficient sets embedded
 * in the configuration, added one by one through addCoefficientSet, or a coefficient reference
 * group. Its descriptor declares the two as a choice, but this class does not stop both from being
 * filled.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpFixedDischargeComplexTypeChoice.
 * 
 * Holds the coefficient alternatives of the fixed discharge pump: a list of coefficient
 * sets or a coefficient reference group.
 */
public class StructurePumpFixedDischargeComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    @SuppressWarnings("rawtypes")
    private java.util.ArrayList _coefficientSetList = new java.util.ArrayList();

    private nl.ixvodex.fews.castor.CoefficientReferenceGroup _coefficientReferenceGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public StructurePumpFixedDischargeComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addCoefficientSet(final nl.ixvodex.fews.castor.StructurePumpFixedDischargeCoefficientSetComplexType vCoefficientSet) {
        // Appends in call order with no check, so duplicates and null entries are kept; the class
        // has no method to remove or replace an entry.
        this._coefficientSetList.add(vCoefficientSet);
    } //-- void addCoefficientSet(nl.ixvodex.fews.castor.StructurePumpFixedDischargeCoefficientSetComplexType) 

    public nl.ixvodex.fews.castor.CoefficientReferenceGroup getCoefficientReferenceGroup() {
        return this._coefficientReferenceGroup;
    } //-- nl.ixvodex.fews.castor.CoefficientReferenceGroup getCoefficientReferenceGroup() 

    public nl.ixvodex.fews.castor.StructurePumpFixedDischargeCoefficientSetComplexType[] getCoefficientSet() {
        // Passing a zero-length typed array lets toArray allocate one of the right size and
        // element type, so an empty list gives an empty array, never null. The cast is needed
        // because the list is raw.
        final nl.ixvodex.fews.castor.StructurePumpFixedDischargeCoefficientSetComplexType[] array = new nl.ixvodex.fews.castor.StructurePumpFixedDischargeCoefficientSetComplexType[0];
        return (nl.ixvodex.fews.castor.StructurePumpFixedDischargeCoefficientSetComplexType[]) this._coefficientSetList.toArray(array);
    } //-- nl.ixvodex.fews.castor.StructurePumpFixedDischargeCoefficientSetComplexType[] getCoefficientSet() 

    public void setCoefficientReferenceGroup(final nl.ixvodex.fews.castor.CoefficientReferenceGroup coefficientReferenceGroup) {
        this._coefficientReferenceGroup = coefficientReferenceGroup;
    } //-- void setCoefficientReferenceGroup(nl.ixvodex.fews.castor.CoefficientReferenceGroup) 

}
