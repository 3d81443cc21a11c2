package nl.ixvodex.fews.castor;

/**
 * Class ThresholdExceedanceMatchingComplexType.
 */
public class ThresholdExceedanceMatchingComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ValuePropertyComplexType _endSequenceValueProperty;

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _forecastSearchPeriod;

    private java.util.List<nl.ixvodex.fews.castor.ValuePropertyComplexType> _forecastSelectValuePropertyList;

    private nl.ixvodex.fews.castor.ValuePropertyComplexType _startSequenceValueProperty;

    private java.util.List<nl.ixvodex.fews.castor.ThresholdCrossingAttributesComplexType> _thresholdCrossingList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdExceedanceMatchingComplexType() {
        super();
        this._forecastSelectValuePropertyList = new java.util.ArrayList<nl.ixvodex.fews.castor.ValuePropertyComplexType>();
        this._thresholdCrossingList = new java.util.ArrayList<nl.ixvodex.fews.castor.ThresholdCrossingAttributesComplexType>();
    } //-- nl.ixvodex.fews.castor.ThresholdExceedanceMatchingComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'endSequenceValueProperty'.
     * 
     * @return the value of field 'EndSequenceValueProperty'.
     */
    public nl.ixvodex.fews.castor.ValuePropertyComplexType getEndSequenceValueProperty(
    ) {
        return this._endSequenceValueProperty;
    }

    /**
     * Returns the value of field 'forecastSearchPeriod'.
     * 
     * @return the value of field 'ForecastSearchPeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getForecastSearchPeriod(
    ) {
        return this._forecastSearchPeriod;
    }

    /**
     * Method getForecastSelectValueProperty.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ValuePropertyComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ValuePropertyComplexType getForecastSelectValueProperty(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._forecastSelectValuePropertyList.size()) {
            throw new IndexOutOfBoundsException("getForecastSelectValueProperty: Index value '" + index + "' not in range [0.." + (this._forecastSelectValuePropertyList.size() - 1) + "]");
        }

        return this._forecastSelectValuePropertyList.get(index);
    }

    /**
     * Method getForecastSelectValuePropertyCount.
     * 
     * @return the size of this collection
     */
    public int getForecastSelectValuePropertyCount(
    ) {
        return this._forecastSelectValuePropertyList.size();
    }

    /**
     * Returns the value of field 'startSequenceValueProperty'.
     * 
     * @return the value of field 'StartSequenceValueProperty'.
     */
    public nl.ixvodex.fews.castor.ValuePropertyComplexType getStartSequenceValueProperty(
    ) {
        return this._startSequenceValueProperty;
    }

    /**
     * Method getThresholdCrossing.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ThresholdCrossingAttributesComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ThresholdCrossingAttributesComplexType getThresholdCrossing(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._thresholdCrossingList.size()) {
            throw new IndexOutOfBoundsException("getThresholdCrossing: Index value '" + index + "' not in range [0.." + (this._thresholdCrossingList.size() - 1) + "]");
        }

        return this._thresholdCrossingList.get(index);
    }

    /**
     * Method getThresholdCrossingCount.
     * 
     * @return the size of this collection
     */
    public int getThresholdCrossingCount(
    ) {
        return this._thresholdCrossingList.size();
    }

}
