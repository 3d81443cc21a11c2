package nl.ixvodex.fews.castor;

/**
 * Class DisplayComplexTypeChoice2.
 */
public class DisplayComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _nrOfRecentForecasts;

    /**
     * keeps track of state for field: _nrOfRecentForecasts
     */
    private boolean _hasNrOfRecentForecasts;

    private java.util.ArrayList _forecastSearchPeriodList;

    private nl.ixvodex.fews.castor.DisplayComplexTypeChoice2Item _displayComplexTypeChoice2Item;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayComplexTypeChoice2() {
        super();
        this._forecastSearchPeriodList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.DisplayComplexTypeChoice2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'displayComplexTypeChoice2Item'.
     * 
     * @return the value of field 'DisplayComplexTypeChoice2Item'.
     */
    public nl.ixvodex.fews.castor.DisplayComplexTypeChoice2Item getDisplayComplexTypeChoice2Item(
    ) {
        return this._displayComplexTypeChoice2Item;
    }

    /**
     * Method getForecastSearchPeriod.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * java.lang.String at the given index
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getForecastSearchPeriod(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._forecastSearchPeriodList.size()) {
            throw new IndexOutOfBoundsException("getForecastSearchPeriod: Index value '" + index + "' not in range [0.." + (this._forecastSearchPeriodList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.RelativePeriodComplexType) _forecastSearchPeriodList.get(index);
    }

    /**
     * Method getForecastSearchPeriodCount.
     * 
     * @return the size of this collection
     */
    public int getForecastSearchPeriodCount(
    ) {
        return this._forecastSearchPeriodList.size();
    }

    /**
     * Returns the value of field 'nrOfRecentForecasts'.
     * 
     * @return the value of field 'NrOfRecentForecasts'.
     */
    public int getNrOfRecentForecasts(
    ) {
        return this._nrOfRecentForecasts;
    }

    /**
     * Method hasNrOfRecentForecasts.
     * 
     * @return true if at least one NrOfRecentForecasts has been added
     */
    public boolean hasNrOfRecentForecasts(
    ) {
        return this._hasNrOfRecentForecasts;
    }

}
