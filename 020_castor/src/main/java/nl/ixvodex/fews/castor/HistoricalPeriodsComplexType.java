package nl.ixvodex.fews.castor;

/**
 * Class HistoricalPeriodsComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class HistoricalPeriodsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _historicalPeriodList.
     */
    private java.util.ArrayList _historicalPeriodList;


      //----------------/
     //- Constructors -/
    //----------------/

    public HistoricalPeriodsComplexType() {
        super();
        this._historicalPeriodList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getHistoricalPeriod(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._historicalPeriodList.size()) {
            throw new IndexOutOfBoundsException("getHistoricalPeriod: Index value '" + index + "' not in range [0.." + (this._historicalPeriodList.size() - 1) + "]");
        }
        return (java.lang.Object) _historicalPeriodList.get(index);
    }

    public int getHistoricalPeriodCount() {
        return this._historicalPeriodList.size();
    }

}
