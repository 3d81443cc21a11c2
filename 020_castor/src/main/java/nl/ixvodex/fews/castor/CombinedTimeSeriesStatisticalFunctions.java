package nl.ixvodex.fews.castor;

/**
 * Class CombinedTimeSeriesStatisticalFunctions.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class CombinedTimeSeriesStatisticalFunctions implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _combinedTimeSeriesStatisticalFunctionList.
     */
    private java.util.ArrayList _combinedTimeSeriesStatisticalFunctionList;


      //----------------/
     //- Constructors -/
    //----------------/

    public CombinedTimeSeriesStatisticalFunctions() {
        super();
        this._combinedTimeSeriesStatisticalFunctionList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.CombinedTimeSeriesStatisticalFunctionComplexType getCombinedTimeSeriesStatisticalFunction(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._combinedTimeSeriesStatisticalFunctionList.size()) {
            throw new IndexOutOfBoundsException("getCombinedTimeSeriesStatisticalFunction: Index value '" + index + "' not in range [0.." + (this._combinedTimeSeriesStatisticalFunctionList.size() - 1) + "]");
        }
        return (nl.ixvodex.fews.castor.CombinedTimeSeriesStatisticalFunctionComplexType) _combinedTimeSeriesStatisticalFunctionList.get(index);
    }

    public int getCombinedTimeSeriesStatisticalFunctionCount() {
        return this._combinedTimeSeriesStatisticalFunctionList.size();
    }

}
