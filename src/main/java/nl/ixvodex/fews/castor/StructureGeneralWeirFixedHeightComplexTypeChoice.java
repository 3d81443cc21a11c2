/*
 * Carries the coefficient content of the fixed-height weir as one of two alternatives: a list of
 * coefficient sets kept in insertion order, or a single coefficient reference group. The choice
 * descriptor adds list entries one at a time through addCoefficientSet and reads them back as an
 * array through getCoefficientSet.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureGeneralWeirFixedHeightComplexTypeChoice.
 * 
 * Holds the coefficient alternatives of the general weir with a fixed crest height: a list of coefficient
 * sets or a coefficient reference group.
 */
public class StructureGeneralWeirFixedHeightComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    @SuppressWarnings("rawtypes")
    private java.util.ArrayList _coefficientSetList = new java.util.ArrayList();

    private nl.ixvodex.fews.castor.CoefficientReferenceGroup _coefficientReferenceGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureGeneralWeirFixedHeightComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addCoefficientSet(final nl.ixvodex.fews.castor.StructureGeneralWeirFixedHeightCoefficientSetComplexType vCoefficientSet) {
        // Appends without checks, so duplicates and null are kept as given. Unmarshalling calls
        // this once per coefficientSet element, which preserves document order.
        this._coefficientSetList.add(vCoefficientSet);
    } //-- void addCoefficientSet(nl.ixvodex.fews.castor.StructureGeneralWeirFixedHeightCoefficientSetComplexType) 

    public nl.ixvodex.fews.castor.CoefficientReferenceGroup getCoefficientReferenceGroup() {
        return this._coefficientReferenceGroup;
    } //-- nl.ixvodex.fews.castor.CoefficientReferenceGroup getCoefficientReferenceGroup() 

    public nl.ixvodex.fews.castor.StructureGeneralWeirFixedHeightCoefficientSetComplexType[] getCoefficientSet() {
        // The zero-length array only fixes the element type; toArray allocates a new array of the
        // exact size. An empty list therefore yields an empty array, never null, and writing into
        // the result does not change the list.
        final nl.ixvodex.fews.castor.StructureGeneralWeirFixedHeightCoefficientSetComplexType[] array = new nl.ixvodex.fews.castor.StructureGeneralWeirFixedHeightCoefficientSetComplexType[0];
        return (nl.ixvodex.fews.castor.StructureGeneralWeirFixedHeightCoefficientSetComplexType[]) this._coefficientSetList.toArray(array);
    } //-- nl.ixvodex.fews.castor.StructureGeneralWeirFixedHeightCoefficientSetComplexType[] getCoefficientSet() 

    public void setCoefficientReferenceGroup(final nl.ixvodex.fews.castor.CoefficientReferenceGroup coefficientReferenceGroup) {
        this._coefficientReferenceGroup = coefficientReferenceGroup;
    } //-- void setCoefficientReferenceGroup(nl.ixvodex.fews.castor.CoefficientReferenceGroup) 

}
