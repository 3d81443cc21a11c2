package nl.ixvodex.fews.castor;

/**
 * Class ThresholdGroupSelectionButtonComplexType.
 */
public class ThresholdGroupSelectionButtonComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _defaultThresholdGroupId;

    private boolean _visible;

    /**
     * keeps track of state for field: _visible
     */
    private boolean _has_visible;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdGroupSelectionButtonComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ThresholdGroupSelectionButtonComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteVisible(
    ) {
        this._has_visible= false;
    }

    /**
     * Returns the value of field 'defaultThresholdGroupId'.
     * 
     * @return the value of field 'DefaultThresholdGroupId'.
     */
    public java.lang.String getDefaultThresholdGroupId(
    ) {
        return this._defaultThresholdGroupId;
    }

    /**
     * Returns the value of field 'visible'.
     * 
     * @return the value of field 'Visible'.
     */
    public boolean getVisible(
    ) {
        return this._visible;
    }

    /**
     * Method hasVisible.
     * 
     * @return true if at least one Visible has been added
     */
    public boolean hasVisible(
    ) {
        return this._has_visible;
    }

    /**
     * Sets the value of field 'defaultThresholdGroupId'.
     * 
     * @param defaultThresholdGroupId the value of field 'defaultThresholdGroupId'.
     */
    public void setDefaultThresholdGroupId(
            final java.lang.String defaultThresholdGroupId) {
        this._defaultThresholdGroupId = defaultThresholdGroupId;
    }

    /**
     * Sets the value of field 'visible'.
     * 
     * @param visible the value of field 'visible'.
     */
    public void setVisible(
            final boolean visible) {
        this._visible = visible;
        this._has_visible = true;
    }

}
