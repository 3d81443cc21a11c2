package nl.ixvodex.fews.castor;

/**
 * Class MultipleModuleNumberParameterComplexType.
 */
public class MultipleModuleNumberParameterComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private float _maximumValue;

    /**
     * keeps track of state for field: _maximumValue
     */
    private boolean _has_maximumValue;

    private float _minimumValue;

    /**
     * keeps track of state for field: _minimumValue
     */
    private boolean _has_minimumValue;

    private nl.ixvodex.fews.castor.MultipleModuleNumberParameterComplexTypeChoice _multipleModuleNumberParameterComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public MultipleModuleNumberParameterComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MultipleModuleNumberParameterComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteMaximumValue(
    ) {
        this._has_maximumValue= false;
    }

    /**
     */
    public void deleteMinimumValue(
    ) {
        this._has_minimumValue= false;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'maximumValue'.
     * 
     * @return the value of field 'MaximumValue'.
     */
    public float getMaximumValue(
    ) {
        return this._maximumValue;
    }

    /**
     * Returns the value of field 'minimumValue'.
     * 
     * @return the value of field 'MinimumValue'.
     */
    public float getMinimumValue(
    ) {
        return this._minimumValue;
    }

    /**
     * Returns the value of field 'multipleModuleNumberParameterComplexTypeChoice'.
     * 
     * @return the value of field 'MultipleModuleNumberParameterComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.MultipleModuleNumberParameterComplexTypeChoice getMultipleModuleNumberParameterComplexTypeChoice(
    ) {
        return this._multipleModuleNumberParameterComplexTypeChoice;
    }

    /**
     * Method hasMaximumValue.
     * 
     * @return true if at least one MaximumValue has been added
     */
    public boolean hasMaximumValue(
    ) {
        return this._has_maximumValue;
    }

    /**
     * Method hasMinimumValue.
     * 
     * @return true if at least one MinimumValue has been added
     */
    public boolean hasMinimumValue(
    ) {
        return this._has_minimumValue;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'maximumValue'.
     * 
     * @param maximumValue the value of field 'maximumValue'.
     */
    public void setMaximumValue(
            final float maximumValue) {
        this._maximumValue = maximumValue;
        this._has_maximumValue = true;
    }

    /**
     * Sets the value of field 'minimumValue'.
     * 
     * @param minimumValue the value of field 'minimumValue'.
     */
    public void setMinimumValue(
            final float minimumValue) {
        this._minimumValue = minimumValue;
        this._has_minimumValue = true;
    }

    /**
     * Sets the value of field 'multipleModuleNumberParameterComplexTypeChoice'.
     * 
     * @param multipleModuleNumberParameterComplexTypeChoice the value of field 'multipleModuleNumberParameterComplexTypeChoice'.
     */
    public void setMultipleModuleNumberParameterComplexTypeChoice(
            final nl.ixvodex.fews.castor.MultipleModuleNumberParameterComplexTypeChoice multipleModuleNumberParameterComplexTypeChoice) {
        this._multipleModuleNumberParameterComplexTypeChoice = multipleModuleNumberParameterComplexTypeChoice;
    }

}
