/*
 * Holds one of two coefficient alternatives for the flat V weir functions: any number of
 * coefficient sets kept in insertion order, or a single coefficient reference group. The matching
 * descriptor fills it during unmarshalling by calling addCoefficientSet once per coefficientSet
 * element or by calling setCoefficientReferenceGroup. It writes the object back out through the
 * two getters.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureFlatVWeirBackwaterComplexTypeChoice.
 * 
 * Holds the coefficient alternatives of the flat-V backwater function: a list of coefficient
 * sets or a coefficient reference group.
 */
public class StructureFlatVWeirBackwaterComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    @SuppressWarnings("rawtypes")
    private java.util.ArrayList _coefficientSetList = new java.util.ArrayList();

    /**
     * Stays null until a reference group is set, while the list above starts empty rather than
     * null.
     */
    private nl.ixvodex.fews.castor.CoefficientReferenceGroup _coefficientReferenceGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureFlatVWeirBackwaterComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addCoefficientSet(final nl.ixvodex.fews.castor.StructureFlatVWeirCoefficientSetComplexType vCoefficientSet) {
        this._coefficientSetList.add(vCoefficientSet);
    } //-- void addCoefficientSet(nl.ixvodex.fews.castor.StructureFlatVWeirCoefficientSetComplexType) 

    public nl.ixvodex.fews.castor.CoefficientReferenceGroup getCoefficientReferenceGroup() {
        return this._coefficientReferenceGroup;
    } //-- nl.ixvodex.fews.castor.CoefficientReferenceGroup getCoefficientReferenceGroup() 

    public nl.ixvodex.fews.castor.StructureFlatVWeirCoefficientSetComplexType[] getCoefficientSet() {
        final nl.ixvodex.fews.castor.StructureFlatVWeirCoefficientSetComplexType[] array = new nl.ixvodex.fews.castor.StructureFlatVWeirCoefficientSetComplexType[0];
        // Copies the list into a new array of exactly its size, in insertion order. For example,
        // after two adds it returns a two-element array, and with no sets it returns an empty
        // array rather than null.
        return (nl.ixvodex.fews.castor.StructureFlatVWeirCoefficientSetComplexType[]) this._coefficientSetList.toArray(array);
    } //-- nl.ixvodex.fews.castor.StructureFlatVWeirCoefficientSetComplexType[] getCoefficientSet() 

    public void setCoefficientReferenceGroup(final nl.ixvodex.fews.castor.CoefficientReferenceGroup coefficientReferenceGroup) {
        this._coefficientReferenceGroup = coefficientReferenceGroup;
    } //-- void setCoefficientReferenceGroup(nl.ixvodex.fews.castor.CoefficientReferenceGroup) 

}
