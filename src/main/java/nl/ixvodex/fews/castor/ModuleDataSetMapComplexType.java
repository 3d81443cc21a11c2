package nl.ixvodex.fews.castor;

/**
 * Class ModuleDataSetMapComplexType.
 */
public class ModuleDataSetMapComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _moduleDataSetName;

    private int _timeSeriesValue;

    /**
     * keeps track of state for field: _timeSeriesValue
     */
    private boolean _has_timeSeriesValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModuleDataSetMapComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ModuleDataSetMapComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteTimeSeriesValue(
    ) {
        this._has_timeSeriesValue= false;
    }

    /**
     * Returns the value of field 'moduleDataSetName'.
     * 
     * @return the value of field 'ModuleDataSetName'.
     */
    public java.lang.String getModuleDataSetName(
    ) {
        return this._moduleDataSetName;
    }

    /**
     * Returns the value of field 'timeSeriesValue'.
     * 
     * @return the value of field 'TimeSeriesValue'.
     */
    public int getTimeSeriesValue(
    ) {
        return this._timeSeriesValue;
    }

    /**
     * Method hasTimeSeriesValue.
     * 
     * @return true if at least one TimeSeriesValue has been added
     */
    public boolean hasTimeSeriesValue(
    ) {
        return this._has_timeSeriesValue;
    }

    /**
     * Sets the value of field 'moduleDataSetName'.
     * 
     * @param moduleDataSetName the value of field 'moduleDataSetName'.
     */
    public void setModuleDataSetName(
            final java.lang.String moduleDataSetName) {
        this._moduleDataSetName = moduleDataSetName;
    }

    /**
     * Sets the value of field 'timeSeriesValue'.
     * 
     * @param timeSeriesValue the value of field 'timeSeriesValue'.
     */
    public void setTimeSeriesValue(
            final int timeSeriesValue) {
        this._timeSeriesValue = timeSeriesValue;
        this._has_timeSeriesValue = true;
    }

}
