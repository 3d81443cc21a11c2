package nl.ixvodex.fews.castor;

/**
 * Class HardLimitsComplexType.
 */
public class HardLimitsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _minimumValue;

    /**
     * keeps track of state for field: _minimumValue
     */
    private boolean _hasMinimumValue;

    private java.lang.String _maximumValue;

    /**
     * keeps track of state for field: _maximumValue
     */
    private boolean _hasMaximumValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public HardLimitsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.HardLimitsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteMaximumValue(
    ) {
        this._maximumValue = null;
        this._hasMaximumValue= false;
    }

    /**
     */
    public void deleteMinimumValue(
    ) {
        this._minimumValue = null;
        this._hasMinimumValue= false;
    }

    /**
     * Returns the value of field 'maximumValue'.
     * 
     * @return the value of field 'MaximumValue'.
     */
    public java.lang.String getMaximumValue(
    ) {
        return this._maximumValue;
    }

    /**
     * Returns the value of field 'minimumValue'.
     * 
     * @return the value of field 'MinimumValue'.
     */
    public java.lang.String getMinimumValue(
    ) {
        return this._minimumValue;
    }

    /**
     * Method hasMaximumValue.
     * 
     * @return true if at least one MaximumValue has been added
     */
    public boolean hasMaximumValue(
    ) {
        return this._hasMaximumValue;
    }

    /**
     * Method hasMinimumValue.
     * 
     * @return true if at least one MinimumValue has been added
     */
    public boolean hasMinimumValue(
    ) {
        return this._hasMinimumValue;
    }

    /**
     * Sets the value of field 'maximumValue'.
     * 
     * @param maximumValue the value of field 'maximumValue'.
     */
    public void setMaximumValue(
            final java.lang.String maximumValue) {
        this._maximumValue = maximumValue;
        this._hasMaximumValue = maximumValue != null;
    }

    /**
     * Sets the value of field 'minimumValue'.
     * 
     * @param minimumValue the value of field 'minimumValue'.
     */
    public void setMinimumValue(
            final java.lang.String minimumValue) {
        this._minimumValue = minimumValue;
        this._hasMinimumValue = minimumValue != null;
    }

}
