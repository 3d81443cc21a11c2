package nl.ixvodex.fews.castor;

/**
 * Class ButtonSettingComplexType.
 */
public class ButtonSettingComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _visible;

    /**
     * keeps track of state for field: _visible
     */
    private boolean _hasVisible;

    private java.lang.String _permission;

    private boolean _selected;

    /**
     * keeps track of state for field: _selected
     */
    private boolean _hasSelected;


      //----------------/
     //- Constructors -/
    //----------------/

    public ButtonSettingComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ButtonSettingComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteSelected(
    ) {
        this._hasSelected= false;
    }

    /**
     */
    public void deleteVisible(
    ) {
        this._hasVisible= false;
    }

    /**
     * Returns the value of field 'permission'.
     * 
     * @return the value of field 'Permission'.
     */
    public java.lang.String getPermission(
    ) {
        return this._permission;
    }

    /**
     * Returns the value of field 'selected'.
     * 
     * @return the value of field 'Selected'.
     */
    public boolean getSelected(
    ) {
        return this._selected;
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
     * Method hasSelected.
     * 
     * @return true if at least one Selected has been added
     */
    public boolean hasSelected(
    ) {
        return this._hasSelected;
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
     * Sets the value of field 'permission'.
     * 
     * @param permission the value of field 'permission'.
     */
    public void setPermission(
            final java.lang.String permission) {
        this._permission = permission;
    }

    /**
     * Sets the value of field 'selected'.
     * 
     * @param selected the value of field 'selected'.
     */
    public void setSelected(
            final boolean selected) {
        this._selected = selected;
        this._hasSelected = true;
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
