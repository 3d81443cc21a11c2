package nl.ixvodex.fews.castor;

/**
 * Class FloodPeriodThresholdCrossingsComplexType.
 */
public class FloodPeriodThresholdCrossingsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _thresholdValuesSetsCrossingsList;

    private java.util.ArrayList _importedThresholdCrossingsList;


      //----------------/
     //- Constructors -/
    //----------------/

    public FloodPeriodThresholdCrossingsComplexType() {
        super();
        this._thresholdValuesSetsCrossingsList = new java.util.ArrayList();
        this._importedThresholdCrossingsList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.FloodPeriodThresholdCrossingsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addImportedThresholdCrossings.
     * 
     * @param vImportedThresholdCrossings
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addImportedThresholdCrossings(
            final nl.ixvodex.fews.castor.ImportedThresholdCrossingsComplexType vImportedThresholdCrossings)
    throws java.lang.IndexOutOfBoundsException {
        this._importedThresholdCrossingsList.add(vImportedThresholdCrossings);
    }

    /**
     * Method addThresholdValuesSetsCrossings.
     * 
     * @param vThresholdValuesSetsCrossings
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addThresholdValuesSetsCrossings(
            final nl.ixvodex.fews.castor.ThresholdValuesSetsCrossingsComplexType vThresholdValuesSetsCrossings)
    throws java.lang.IndexOutOfBoundsException {
        this._thresholdValuesSetsCrossingsList.add(vThresholdValuesSetsCrossings);
    }

    /**
     * Method getImportedThresholdCrossings.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ImportedThresholdCrossingsComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ImportedThresholdCrossingsComplexType getImportedThresholdCrossings(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._importedThresholdCrossingsList.size()) {
            throw new IndexOutOfBoundsException("getImportedThresholdCrossings: Index value '" + index + "' not in range [0.." + (this._importedThresholdCrossingsList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.ImportedThresholdCrossingsComplexType) _importedThresholdCrossingsList.get(index);
    }

    /**
     * Method getImportedThresholdCrossings.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ImportedThresholdCrossingsComplexType[] getImportedThresholdCrossings(
    ) {
        nl.ixvodex.fews.castor.ImportedThresholdCrossingsComplexType[] array = new nl.ixvodex.fews.castor.ImportedThresholdCrossingsComplexType[0];
        return (nl.ixvodex.fews.castor.ImportedThresholdCrossingsComplexType[]) this._importedThresholdCrossingsList.toArray(array);
    }

    /**
     * Method getImportedThresholdCrossingsCount.
     * 
     * @return the size of this collection
     */
    public int getImportedThresholdCrossingsCount(
    ) {
        return this._importedThresholdCrossingsList.size();
    }

    /**
     * Method getThresholdValuesSetsCrossings.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ThresholdValuesSetsCrossingsComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ThresholdValuesSetsCrossingsComplexType getThresholdValuesSetsCrossings(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._thresholdValuesSetsCrossingsList.size()) {
            throw new IndexOutOfBoundsException("getThresholdValuesSetsCrossings: Index value '" + index + "' not in range [0.." + (this._thresholdValuesSetsCrossingsList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.ThresholdValuesSetsCrossingsComplexType) _thresholdValuesSetsCrossingsList.get(index);
    }

    /**
     * Method getThresholdValuesSetsCrossings.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ThresholdValuesSetsCrossingsComplexType[] getThresholdValuesSetsCrossings(
    ) {
        nl.ixvodex.fews.castor.ThresholdValuesSetsCrossingsComplexType[] array = new nl.ixvodex.fews.castor.ThresholdValuesSetsCrossingsComplexType[0];
        return (nl.ixvodex.fews.castor.ThresholdValuesSetsCrossingsComplexType[]) this._thresholdValuesSetsCrossingsList.toArray(array);
    }

    /**
     * Method getThresholdValuesSetsCrossingsCount.
     * 
     * @return the size of this collection
     */
    public int getThresholdValuesSetsCrossingsCount(
    ) {
        return this._thresholdValuesSetsCrossingsList.size();
    }

}
