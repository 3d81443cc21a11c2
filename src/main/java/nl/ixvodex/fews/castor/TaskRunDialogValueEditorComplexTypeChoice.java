package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogValueEditorComplexTypeChoice.
 */
public class TaskRunDialogValueEditorComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _defaultFloatValue;

    /**
     * keeps track of state for field: _defaultFloatValue
     */
    private boolean _has_defaultFloatValue;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _defaultTimeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunDialogValueEditorComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.TaskRunDialogValueEditorComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteDefaultFloatValue(
    ) {
        this._has_defaultFloatValue= false;
    }

    /**
     * Returns the value of field 'defaultFloatValue'.
     * 
     * @return the value of field 'DefaultFloatValue'.
     */
    public float getDefaultFloatValue(
    ) {
        return this._defaultFloatValue;
    }

    /**
     * Returns the value of field 'defaultTimeSeriesSet'.
     * 
     * @return the value of field 'DefaultTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getDefaultTimeSeriesSet(
    ) {
        return this._defaultTimeSeriesSet;
    }

    /**
     * Method hasDefaultFloatValue.
     * 
     * @return true if at least one DefaultFloatValue has been added
     */
    public boolean hasDefaultFloatValue(
    ) {
        return this._has_defaultFloatValue;
    }

    /**
     * Sets the value of field 'defaultFloatValue'.
     * 
     * @param defaultFloatValue the value of field 'defaultFloatValue'.
     */
    public void setDefaultFloatValue(
            final float defaultFloatValue) {
        this._defaultFloatValue = defaultFloatValue;
        this._has_defaultFloatValue = true;
    }

    /**
     * Sets the value of field 'defaultTimeSeriesSet'.
     * 
     * @param defaultTimeSeriesSet the value of field 'defaultTimeSeriesSet'.
     */
    public void setDefaultTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType defaultTimeSeriesSet) {
        this._defaultTimeSeriesSet = defaultTimeSeriesSet;
    }

}
