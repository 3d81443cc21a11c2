package nl.ixvodex.fews.castor;

/**
 * Class HistoricalPeriodsComplexType.
 */
public class HistoricalPeriodsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _historicalPeriodList;


      //----------------/
     //- Constructors -/
    //----------------/

    public HistoricalPeriodsComplexType() {
        super();
        this._historicalPeriodList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.HistoricalPeriodsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addHistoricalPeriod.
     * 
     * @param vHistoricalPeriod
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addHistoricalPeriod(
            final java.lang.String vHistoricalPeriod)
    throws java.lang.IndexOutOfBoundsException {
        this._historicalPeriodList.add(vHistoricalPeriod);
    }

    /**
     * Method getHistoricalPeriod.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * java.lang.String at the given index
     */
    public java.lang.String getHistoricalPeriod(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._historicalPeriodList.size()) {
            throw new IndexOutOfBoundsException("getHistoricalPeriod: Index value '" + index + "' not in range [0.." + (this._historicalPeriodList.size() - 1) + "]");
        }

        return (java.lang.String) _historicalPeriodList.get(index);
    }

    /**
     * Method getHistoricalPeriod.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getHistoricalPeriod(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._historicalPeriodList.toArray(array);
    }

    /**
     * Method getHistoricalPeriodCount.
     * 
     * @return the size of this collection
     */
    public int getHistoricalPeriodCount(
    ) {
        return this._historicalPeriodList.size();
    }

}
