package nl.ixvodex.fews.castor;

/**
 * Class OptionModifierComplexTypeChoiceItem.
 */
public class OptionModifierComplexTypeChoiceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesFilterComplexType _booleanTimeSeries;

    private nl.ixvodex.fews.castor.TimeSeriesFilterComplexType _timeValueTimeSeries;


      //----------------/
     //- Constructors -/
    //----------------/

    public OptionModifierComplexTypeChoiceItem() {
        super();
    } //-- nl.ixvodex.fews.castor.OptionModifierComplexTypeChoiceItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'booleanTimeSeries'.
     * 
     * @return the value of field 'BooleanTimeSeries'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType getBooleanTimeSeries(
    ) {
        return this._booleanTimeSeries;
    }

    /**
     * Returns the value of field 'timeValueTimeSeries'.
     * 
     * @return the value of field 'TimeValueTimeSeries'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType getTimeValueTimeSeries(
    ) {
        return this._timeValueTimeSeries;
    }

    /**
     * Sets the value of field 'booleanTimeSeries'.
     * 
     * @param booleanTimeSeries the value of field 'booleanTimeSeries'.
     */
    public void setBooleanTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType booleanTimeSeries) {
        this._booleanTimeSeries = booleanTimeSeries;
    }

    /**
     * Sets the value of field 'timeValueTimeSeries'.
     * 
     * @param timeValueTimeSeries the value of field 'timeValueTimeSeries'.
     */
    public void setTimeValueTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType timeValueTimeSeries) {
        this._timeValueTimeSeries = timeValueTimeSeries;
    }

}
