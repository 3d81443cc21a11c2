package nl.ixvodex.fews.castor;

/**
 * Class SamplePropertiesComplexType.
 */
public class SamplePropertiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.PropertiesComplexType _properties;

    private int _timeShiftMillis;

    /**
     * keeps track of state for field: _timeShiftMillis
     */
    private boolean _has_timeShiftMillis;


      //----------------/
     //- Constructors -/
    //----------------/

    public SamplePropertiesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SamplePropertiesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteTimeShiftMillis(
    ) {
        this._has_timeShiftMillis= false;
    }

    /**
     * Returns the value of field 'properties'.
     * 
     * @return the value of field 'Properties'.
     */
    public nl.ixvodex.fews.castor.PropertiesComplexType getProperties(
    ) {
        return this._properties;
    }

    /**
     * Returns the value of field 'timeShiftMillis'.
     * 
     * @return the value of field 'TimeShiftMillis'.
     */
    public int getTimeShiftMillis(
    ) {
        return this._timeShiftMillis;
    }

    /**
     * Method hasTimeShiftMillis.
     * 
     * @return true if at least one TimeShiftMillis has been added
     */
    public boolean hasTimeShiftMillis(
    ) {
        return this._has_timeShiftMillis;
    }

    /**
     * Sets the value of field 'properties'.
     * 
     * @param properties the value of field 'properties'.
     */
    public void setProperties(
            final nl.ixvodex.fews.castor.PropertiesComplexType properties) {
        this._properties = properties;
    }

    /**
     * Sets the value of field 'timeShiftMillis'.
     * 
     * @param timeShiftMillis the value of field 'timeShiftMillis'.
     */
    public void setTimeShiftMillis(
            final int timeShiftMillis) {
        this._timeShiftMillis = timeShiftMillis;
        this._has_timeShiftMillis = true;
    }

}
