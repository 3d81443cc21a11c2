package nl.ixvodex.fews.castor;

/**
 * Class VariableComplexTypeSequence.
 */
public class VariableComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.TimeSeriesDataComplexType> _dataList;

    private nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType _relativeViewPeriod;

    private nl.ixvodex.fews.castor.TimeStepComplexType _timeStep;

    private nl.ixvodex.fews.castor.TimeZoneComplexType _timeZone;


      //----------------/
     //- Constructors -/
    //----------------/

    public VariableComplexTypeSequence() {
        super();
        this._dataList = new java.util.ArrayList<nl.ixvodex.fews.castor.TimeSeriesDataComplexType>();
    } //-- nl.ixvodex.fews.castor.VariableComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addData.
     * 
     * @param vData
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addData(
            final nl.ixvodex.fews.castor.TimeSeriesDataComplexType vData)
    throws java.lang.IndexOutOfBoundsException {
        this._dataList.add(vData);
    }

    /**
     * Method getData.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.TimeSeriesDataComplexType at the given index
     */
    public nl.ixvodex.fews.castor.TimeSeriesDataComplexType getData(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._dataList.size()) {
            throw new IndexOutOfBoundsException("getData: Index value '" + index + "' not in range [0.." + (this._dataList.size() - 1) + "]");
        }

        return this._dataList.get(index);
    }

    /**
     * Method getData.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesDataComplexType[] getData(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesDataComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesDataComplexType[0];
        return this._dataList.toArray(array);
    }

    /**
     * Method getDataCount.
     * 
     * @return the size of this collection
     */
    public int getDataCount(
    ) {
        return this._dataList.size();
    }

    /**
     * Returns the value of field 'relativeViewPeriod'.
     * 
     * @return the value of field 'RelativeViewPeriod'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType getRelativeViewPeriod(
    ) {
        return this._relativeViewPeriod;
    }

    /**
     * Returns the value of field 'timeStep'.
     * 
     * @return the value of field 'TimeStep'.
     */
    public nl.ixvodex.fews.castor.TimeStepComplexType getTimeStep(
    ) {
        return this._timeStep;
    }

    /**
     * Returns the value of field 'timeZone'.
     * 
     * @return the value of field 'TimeZone'.
     */
    public nl.ixvodex.fews.castor.TimeZoneComplexType getTimeZone(
    ) {
        return this._timeZone;
    }

    /**
     * 
     * 
     * @param vDataArray
     */
    public void setData(
            final nl.ixvodex.fews.castor.TimeSeriesDataComplexType[] vDataArray) {
        //-- copy array
        _dataList.clear();

        for (int i = 0; i < vDataArray.length; i++) {
                this._dataList.add(vDataArray[i]);
        }
    }

    /**
     * Sets the value of field 'relativeViewPeriod'.
     * 
     * @param relativeViewPeriod the value of field 'relativeViewPeriod'.
     */
    public void setRelativeViewPeriod(
            final nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType relativeViewPeriod) {
        this._relativeViewPeriod = relativeViewPeriod;
    }

    /**
     * Sets the value of field 'timeStep'.
     * 
     * @param timeStep the value of field 'timeStep'.
     */
    public void setTimeStep(
            final nl.ixvodex.fews.castor.TimeStepComplexType timeStep) {
        this._timeStep = timeStep;
    }

    /**
     * Sets the value of field 'timeZone'.
     * 
     * @param timeZone the value of field 'timeZone'.
     */
    public void setTimeZone(
            final nl.ixvodex.fews.castor.TimeZoneComplexType timeZone) {
        this._timeZone = timeZone;
    }

}
