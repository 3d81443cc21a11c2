/*
 * Holds the coefficient sets of a stage-discharge power function in an ordered list. castor fills
 * the list through addCoefficientSet and reads it back as an array through getCoefficientSet.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StageDischargePowerComplexTypeChoice.
 */
public class StageDischargePowerComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType> _coefficientSetList = new java.util.ArrayList<nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType>();


      //----------------/
     //- Constructors -/
    //----------------/

    public StageDischargePowerComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addCoefficientSet(final nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType vCoefficientSet) {
        // Appends in call order; null entries and repeated entries are kept as given.
        this._coefficientSetList.add(vCoefficientSet);
    }

    /**
     * Method getCoefficientSet.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType[] getCoefficientSet() {
        // Passing a zero-length array makes toArray return an array of exactly the list's size.
        // For example, three sets give a length-3 array and an empty list gives length 0. Writing
        // into the returned array leaves the list unchanged.
        return this._coefficientSetList.toArray(new nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType[0]);
    }

}
