package nl.ixvodex.fews.castor;

/**
 * Class CombinedTimeSeriesStatisticalFunctions.
 */
public class CombinedTimeSeriesStatisticalFunctions implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _combinedTimeSeriesStatisticalFunctionList;


      //----------------/
     //- Constructors -/
    //----------------/

    public CombinedTimeSeriesStatisticalFunctions() {
        super();
        this._combinedTimeSeriesStatisticalFunctionList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.CombinedTimeSeriesStatisticalFunctions()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addCombinedTimeSeriesStatisticalFunction.
     * 
     * @param vCombinedTimeSeriesStatisticalFunction
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addCombinedTimeSeriesStatisticalFunction(
            final nl.ixvodex.fews.castor.CombinedTimeSeriesStatisticalFunctionComplexType vCombinedTimeSeriesStatisticalFunction)
    throws java.lang.IndexOutOfBoundsException {
        this._combinedTimeSeriesStatisticalFunctionList.add(vCombinedTimeSeriesStatisticalFunction);
    }

    /**
     * Method getCombinedTimeSeriesStatisticalFunction.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.CombinedTimeSeriesStatisticalFunctionComplexType at the given index
     */
    public nl.ixvodex.fews.castor.CombinedTimeSeriesStatisticalFunctionComplexType getCombinedTimeSeriesStatisticalFunction(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._combinedTimeSeriesStatisticalFunctionList.size()) {
            throw new IndexOutOfBoundsException("getCombinedTimeSeriesStatisticalFunction: Index value '" + index + "' not in range [0.." + (this._combinedTimeSeriesStatisticalFunctionList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.CombinedTimeSeriesStatisticalFunctionComplexType) _combinedTimeSeriesStatisticalFunctionList.get(index);
    }

    /**
     * Method getCombinedTimeSeriesStatisticalFunction.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.CombinedTimeSeriesStatisticalFunctionComplexType[] getCombinedTimeSeriesStatisticalFunction(
    ) {
        nl.ixvodex.fews.castor.CombinedTimeSeriesStatisticalFunctionComplexType[] array = new nl.ixvodex.fews.castor.CombinedTimeSeriesStatisticalFunctionComplexType[0];
        return (nl.ixvodex.fews.castor.CombinedTimeSeriesStatisticalFunctionComplexType[]) this._combinedTimeSeriesStatisticalFunctionList.toArray(array);
    }

    /**
     * Method getCombinedTimeSeriesStatisticalFunctionCount.
     * 
     * @return the size of this collection
     */
    public int getCombinedTimeSeriesStatisticalFunctionCount(
    ) {
        return this._combinedTimeSeriesStatisticalFunctionList.size();
    }

}
