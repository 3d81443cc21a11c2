package nl.ixvodex.fews.castor;

/**
 * Class AstronomicalNumberSelection.
 */
public class AstronomicalNumberSelection implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesFilterComplexType _timeSeriesFilter;

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _relativePeriod;

    private int _maximumNumberOfEvents;

    /**
     * keeps track of state for field: _maximumNumberOfEvents
     */
    private boolean _hasMaximumNumberOfEvents;


      //----------------/
     //- Constructors -/
    //----------------/

    public AstronomicalNumberSelection() {
        super();
    } //-- nl.ixvodex.fews.castor.AstronomicalNumberSelection()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteMaximumNumberOfEvents(
    ) {
        this._hasMaximumNumberOfEvents= false;
    }

    /**
     * Returns the value of field 'maximumNumberOfEvents'.
     * 
     * @return the value of field 'MaximumNumberOfEvents'.
     */
    public int getMaximumNumberOfEvents(
    ) {
        return this._maximumNumberOfEvents;
    }

    /**
     * Returns the value of field 'relativePeriod'.
     * 
     * @return the value of field 'RelativePeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativePeriod(
    ) {
        return this._relativePeriod;
    }

    /**
     * Returns the value of field 'timeSeriesFilter'.
     * 
     * @return the value of field 'TimeSeriesFilter'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType getTimeSeriesFilter(
    ) {
        return this._timeSeriesFilter;
    }

    /**
     * Method hasMaximumNumberOfEvents.
     * 
     * @return true if at least one MaximumNumberOfEvents has been added
     */
    public boolean hasMaximumNumberOfEvents(
    ) {
        return this._hasMaximumNumberOfEvents;
    }

    /**
     * Sets the value of field 'maximumNumberOfEvents'.
     * 
     * @param maximumNumberOfEvents the value of field 'maximumNumberOfEvents'.
     */
    public void setMaximumNumberOfEvents(
            final int maximumNumberOfEvents) {
        this._maximumNumberOfEvents = maximumNumberOfEvents;
        this._hasMaximumNumberOfEvents = true;
    }

    /**
     * Sets the value of field 'relativePeriod'.
     * 
     * @param relativePeriod the value of field 'relativePeriod'.
     */
    public void setRelativePeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType relativePeriod) {
        this._relativePeriod = relativePeriod;
    }

    /**
     * Sets the value of field 'timeSeriesFilter'.
     * 
     * @param timeSeriesFilter the value of field 'timeSeriesFilter'.
     */
    public void setTimeSeriesFilter(
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType timeSeriesFilter) {
        this._timeSeriesFilter = timeSeriesFilter;
    }

}
