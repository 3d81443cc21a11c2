/*
 * Keeps a low-pass filter's coefficient data in two independent slots: an ordered list of
 * coefficient sets and a single reference group. Castor feeds repeated coefficientSet elements one
 * at a time through addCoefficientSet, and getCoefficientSet hands them back as an array in
 * insertion order. The class itself lets both slots hold values; the one-or-the-other rule comes
 * from the choice compositor in its descriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class FilterLowPassComplexTypeChoice.
 * 
 * Holds the coefficient alternatives of the low pass filter: a list of coefficient
 * sets or a coefficient reference group.
 */
public class FilterLowPassComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    @SuppressWarnings("rawtypes")
    private java.util.ArrayList _coefficientSetList = new java.util.ArrayList();

    private nl.ixvodex.fews.castor.CoefficientReferenceGroup _coefficientReferenceGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public FilterLowPassComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addCoefficientSet(final nl.ixvodex.fews.castor.FilterLowPassCoefficientSetComplexType vCoefficientSet) {
        // There is no null or duplicate check: each call appends, so the list keeps the order in
        // which the coefficientSet elements were read.
        this._coefficientSetList.add(vCoefficientSet);
    } //-- void addCoefficientSet(nl.ixvodex.fews.castor.FilterLowPassCoefficientSetComplexType) 

    public nl.ixvodex.fews.castor.CoefficientReferenceGroup getCoefficientReferenceGroup() {
        return this._coefficientReferenceGroup;
    } //-- nl.ixvodex.fews.castor.CoefficientReferenceGroup getCoefficientReferenceGroup() 

    public nl.ixvodex.fews.castor.FilterLowPassCoefficientSetComplexType[] getCoefficientSet() {
        // The zero-length array only tells toArray the element type; three stored sets give a new
        // length-3 array, and an empty list gives an empty array, never null, so changes to the
        // array do not reach the list.
        final nl.ixvodex.fews.castor.FilterLowPassCoefficientSetComplexType[] array = new nl.ixvodex.fews.castor.FilterLowPassCoefficientSetComplexType[0];
        return (nl.ixvodex.fews.castor.FilterLowPassCoefficientSetComplexType[]) this._coefficientSetList.toArray(array);
    } //-- nl.ixvodex.fews.castor.FilterLowPassCoefficientSetComplexType[] getCoefficientSet() 

    public void setCoefficientReferenceGroup(final nl.ixvodex.fews.castor.CoefficientReferenceGroup coefficientReferenceGroup) {
        this._coefficientReferenceGroup = coefficientReferenceGroup;
    } //-- void setCoefficientReferenceGroup(nl.ixvodex.fews.castor.CoefficientReferenceGroup) 

}
