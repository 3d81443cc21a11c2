/*
 * Carries the coefficient content of the variable-height weir as one of two alternatives. The
 * first is a list of StructureGeneralWeirVariableHeightCoefficientSetComplexType sets in insertion
 * order; the second is one coefficient reference group. Its descriptor adds list entries one at a
 * time through addCoefficientSet and reads them back as an array through getCoefficientSet.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureGeneralWeirVariableHeightComplexTypeChoice.
 * 
 * Holds the coefficient alternatives of the general weir with a variable crest height: a list of coefficient
 * sets or a coefficient reference group.
 */
public class StructureGeneralWeirVariableHeightComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    @SuppressWarnings("rawtypes")
    private java.util.ArrayList _coefficientSetList = new java.util.ArrayList();

    private nl.ixvodex.fews.castor.CoefficientReferenceGroup _coefficientReferenceGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureGeneralWeirVariableHeightComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addCoefficientSet(final nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightCoefficientSetComplexType vCoefficientSet) {
        // No checks: duplicates and null are appended as given. Unmarshalling calls this once per
        // coefficientSet element, so the list keeps document order.
        this._coefficientSetList.add(vCoefficientSet);
    } //-- void addCoefficientSet(nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightCoefficientSetComplexType) 

    public nl.ixvodex.fews.castor.CoefficientReferenceGroup getCoefficientReferenceGroup() {
        return this._coefficientReferenceGroup;
    } //-- nl.ixvodex.fews.castor.CoefficientReferenceGroup getCoefficientReferenceGroup() 

    public nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightCoefficientSetComplexType[] getCoefficientSet() {
        // The zero-length array only fixes the element type; toArray returns a new array sized to
        // the list. An empty list therefore gives an empty array, not null, and edits to the
        // result leave the list unchanged.
        final nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightCoefficientSetComplexType[] array = new nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightCoefficientSetComplexType[0];
        return (nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightCoefficientSetComplexType[]) this._coefficientSetList.toArray(array);
    } //-- nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightCoefficientSetComplexType[] getCoefficientSet() 

    public void setCoefficientReferenceGroup(final nl.ixvodex.fews.castor.CoefficientReferenceGroup coefficientReferenceGroup) {
        this._coefficientReferenceGroup = coefficientReferenceGroup;
    } //-- void setCoefficientReferenceGroup(nl.ixvodex.fews.castor.CoefficientReferenceGroup) 

}
