package nl.ixvodex.fews.castor;

/**
 * Class PersistenceTrendComplexType.
 */
public class PersistenceTrendComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _availableObservedValues;

    /**
     * keeps track of state for field: _availableObservedValues
     */
    private boolean _has_availableObservedValues;

    private boolean _consecutiveObservedValues;

    /**
     * keeps track of state for field: _consecutiveObservedValues
     */
    private boolean _has_consecutiveObservedValues;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _window;


      //----------------/
     //- Constructors -/
    //----------------/

    public PersistenceTrendComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PersistenceTrendComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteAvailableObservedValues(
    ) {
        this._has_availableObservedValues= false;
    }

    /**
     */
    public void deleteConsecutiveObservedValues(
    ) {
        this._has_consecutiveObservedValues= false;
    }

    /**
     * Returns the value of field 'availableObservedValues'.
     * 
     * @return the value of field 'AvailableObservedValues'.
     */
    public float getAvailableObservedValues(
    ) {
        return this._availableObservedValues;
    }

    /**
     * Returns the value of field 'consecutiveObservedValues'.
     * 
     * @return the value of field 'ConsecutiveObservedValues'.
     */
    public boolean getConsecutiveObservedValues(
    ) {
        return this._consecutiveObservedValues;
    }

    /**
     * Returns the value of field 'window'.
     * 
     * @return the value of field 'Window'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getWindow(
    ) {
        return this._window;
    }

    /**
     * Method hasAvailableObservedValues.
     * 
     * @return true if at least one AvailableObservedValues has been added
     */
    public boolean hasAvailableObservedValues(
    ) {
        return this._has_availableObservedValues;
    }

    /**
     * Method hasConsecutiveObservedValues.
     * 
     * @return true if at least one ConsecutiveObservedValues has been added
     */
    public boolean hasConsecutiveObservedValues(
    ) {
        return this._has_consecutiveObservedValues;
    }

    /**
     * Sets the value of field 'availableObservedValues'.
     * 
     * @param availableObservedValues the value of field 'availableObservedValues'.
     */
    public void setAvailableObservedValues(
            final float availableObservedValues) {
        this._availableObservedValues = availableObservedValues;
        this._has_availableObservedValues = true;
    }

    /**
     * Sets the value of field 'consecutiveObservedValues'.
     * 
     * @param consecutiveObservedValues the value of field 'consecutiveObservedValues'.
     */
    public void setConsecutiveObservedValues(
            final boolean consecutiveObservedValues) {
        this._consecutiveObservedValues = consecutiveObservedValues;
        this._has_consecutiveObservedValues = true;
    }

    /**
     * Sets the value of field 'window'.
     * 
     * @param window the value of field 'window'.
     */
    public void setWindow(
            final nl.ixvodex.fews.castor.TimeSpanComplexType window) {
        this._window = window;
    }

}
