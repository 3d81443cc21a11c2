package nl.ixvodex.fews.castor;

/**
 * Class ThresholdExceedanceCountComplexType.
 */
public class ThresholdExceedanceCountComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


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

    public ThresholdExceedanceCountComplexType() {
        super();
        this._forecastSelectValuePropertyList = new java.util.ArrayList<nl.ixvodex.fews.castor.ValuePropertyComplexType>();
        this._thresholdCrossingList = new java.util.ArrayList<nl.ixvodex.fews.castor.ThresholdCrossingAttributesComplexType>();
    } //-- nl.ixvodex.fews.castor.ThresholdExceedanceCountComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addForecastSelectValueProperty.
     * 
     * @param vForecastSelectValueProperty
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addForecastSelectValueProperty(
            final nl.ixvodex.fews.castor.ValuePropertyComplexType vForecastSelectValueProperty)
    throws java.lang.IndexOutOfBoundsException {
        this._forecastSelectValuePropertyList.add(vForecastSelectValueProperty);
    }

    /**
     * Method addThresholdCrossing.
     * 
     * @param vThresholdCrossing
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addThresholdCrossing(
            final nl.ixvodex.fews.castor.ThresholdCrossingAttributesComplexType vThresholdCrossing)
    throws java.lang.IndexOutOfBoundsException {
        this._thresholdCrossingList.add(vThresholdCrossing);
    }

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
     * Method getForecastSelectValueProperty.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ValuePropertyComplexType[] getForecastSelectValueProperty(
    ) {
        nl.ixvodex.fews.castor.ValuePropertyComplexType[] array = new nl.ixvodex.fews.castor.ValuePropertyComplexType[0];
        return this._forecastSelectValuePropertyList.toArray(array);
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
     * Method getThresholdCrossing.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ThresholdCrossingAttributesComplexType[] getThresholdCrossing(
    ) {
        nl.ixvodex.fews.castor.ThresholdCrossingAttributesComplexType[] array = new nl.ixvodex.fews.castor.ThresholdCrossingAttributesComplexType[0];
        return this._thresholdCrossingList.toArray(array);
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

    /**
     * Sets the value of field 'endSequenceValueProperty'.
     * 
     * @param endSequenceValueProperty the value of field 'endSequenceValueProperty'.
     */
    public void setEndSequenceValueProperty(
            final nl.ixvodex.fews.castor.ValuePropertyComplexType endSequenceValueProperty) {
        this._endSequenceValueProperty = endSequenceValueProperty;
    }

    /**
     * Sets the value of field 'forecastSearchPeriod'.
     * 
     * @param forecastSearchPeriod the value of field 'forecastSearchPeriod'.
     */
    public void setForecastSearchPeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType forecastSearchPeriod) {
        this._forecastSearchPeriod = forecastSearchPeriod;
    }

    /**
     * Sets the value of field 'startSequenceValueProperty'.
     * 
     * @param startSequenceValueProperty the value of field 'startSequenceValueProperty'.
     */
    public void setStartSequenceValueProperty(
            final nl.ixvodex.fews.castor.ValuePropertyComplexType startSequenceValueProperty) {
        this._startSequenceValueProperty = startSequenceValueProperty;
    }

}
