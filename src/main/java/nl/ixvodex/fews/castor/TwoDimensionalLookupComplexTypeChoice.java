/*
 * Keeps the coefficient sets of a two-dimensional lookup in an ordered list that Castor fills one
 * at a time through addCoefficientSet and reads back as an array.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TwoDimensionalLookupComplexTypeChoice.
 * 
 * The coefficient sets of twoDimensionalLookup.
 */
public class TwoDimensionalLookupComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType> _coefficientSetList = new java.util.ArrayList<nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType>();


      //----------------/
     //- Constructors -/
    //----------------/

    public TwoDimensionalLookupComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addCoefficientSet(final nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType vCoefficientSet) {
        // Appends at the end, so sets keep their document order; null and duplicate entries are
        // accepted as ArrayList allows.
        this._coefficientSetList.add(vCoefficientSet);
    }

    /**
     * Method getCoefficientSet.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType[] getCoefficientSet() {
        // Returns a new array of exact length, empty when no set was added; writing to it does not
        // change the list.
        return this._coefficientSetList.toArray(new nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType[0]);
    }

}
