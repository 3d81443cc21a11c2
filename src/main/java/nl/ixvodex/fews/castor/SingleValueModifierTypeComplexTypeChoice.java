package nl.ixvodex.fews.castor;

/**
 * Class SingleValueModifierTypeComplexTypeChoice.
 */
public class SingleValueModifierTypeComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _defaultValue;

    /**
     * keeps track of state for field: _defaultValue
     */
    private boolean _has_defaultValue;

    private nl.ixvodex.fews.castor.TimeSeriesFilterComplexType _defaultValueTimeSeries;

    private java.util.List<nl.ixvodex.fews.castor.types.StatisticalFunctionEnumType> _statisticalFunctionDefaultValueList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SingleValueModifierTypeComplexTypeChoice() {
        super();
        this._statisticalFunctionDefaultValueList = new java.util.ArrayList<nl.ixvodex.fews.castor.types.StatisticalFunctionEnumType>();
    } //-- nl.ixvodex.fews.castor.SingleValueModifierTypeComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addStatisticalFunctionDefaultValue.
     * 
     * @param vStatisticalFunctionDefaultValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addStatisticalFunctionDefaultValue(
            final nl.ixvodex.fews.castor.types.StatisticalFunctionEnumType vStatisticalFunctionDefaultValue)
    throws java.lang.IndexOutOfBoundsException {
        this._statisticalFunctionDefaultValueList.add(vStatisticalFunctionDefaultValue);
    }

    /**
     */
    public void deleteDefaultValue(
    ) {
        this._has_defaultValue= false;
    }

    /**
     * Returns the value of field 'defaultValue'.
     * 
     * @return the value of field 'DefaultValue'.
     */
    public float getDefaultValue(
    ) {
        return this._defaultValue;
    }

    /**
     * Returns the value of field 'defaultValueTimeSeries'.
     * 
     * @return the value of field 'DefaultValueTimeSeries'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType getDefaultValueTimeSeries(
    ) {
        return this._defaultValueTimeSeries;
    }

    /**
     * Method getStatisticalFunctionDefaultValue.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.types.StatisticalFunctionEnumType[] getStatisticalFunctionDefaultValue(
    ) {
        nl.ixvodex.fews.castor.types.StatisticalFunctionEnumType[] array = new nl.ixvodex.fews.castor.types.StatisticalFunctionEnumType[0];
        return this._statisticalFunctionDefaultValueList.toArray(array);
    }

    /**
     * Method hasDefaultValue.
     * 
     * @return true if at least one DefaultValue has been added
     */
    public boolean hasDefaultValue(
    ) {
        return this._has_defaultValue;
    }

    /**
     * Sets the value of field 'defaultValue'.
     * 
     * @param defaultValue the value of field 'defaultValue'.
     */
    public void setDefaultValue(
            final float defaultValue) {
        this._defaultValue = defaultValue;
        this._has_defaultValue = true;
    }

    /**
     * Sets the value of field 'defaultValueTimeSeries'.
     * 
     * @param defaultValueTimeSeries the value of field 'defaultValueTimeSeries'.
     */
    public void setDefaultValueTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType defaultValueTimeSeries) {
        this._defaultValueTimeSeries = defaultValueTimeSeries;
    }

}
