package nl.ixvodex.fews.castor;

/**
 * Class LocationAttributeComplexTypeChoice.
 */
public class LocationAttributeComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _readOnly;

    /**
     * keeps track of state for field: _readOnly
     */
    private boolean _hasReadOnly;

    private boolean _visible;

    /**
     * keeps track of state for field: _visible
     */
    private boolean _hasVisible;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationAttributeComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationAttributeComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteReadOnly(
    ) {
        this._hasReadOnly= false;
    }

    /**
     */
    public void deleteVisible(
    ) {
        this._hasVisible= false;
    }

    /**
     * Returns the value of field 'readOnly'.
     * 
     * @return the value of field 'ReadOnly'.
     */
    public boolean getReadOnly(
    ) {
        return this._readOnly;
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
     * Method hasReadOnly.
     * 
     * @return true if at least one ReadOnly has been added
     */
    public boolean hasReadOnly(
    ) {
        return this._hasReadOnly;
    }

    /**
     * Method hasVisible.
     * 
     * @return true if at least one Visible has been added
     */
    public boolean hasVisible(
    ) {
        return this._hasVisible;
    }

    /**
     * Sets the value of field 'readOnly'.
     * 
     * @param readOnly the value of field 'readOnly'.
     */
    public void setReadOnly(
            final boolean readOnly) {
        this._readOnly = readOnly;
        this._hasReadOnly = true;
    }

    /**
     * Sets the value of field 'visible'.
     * 
     * @param visible the value of field 'visible'.
     */
    public void setVisible(
            final boolean visible) {
        this._visible = visible;
        this._hasVisible = true;
    }

}
