package nl.ixvodex.fews.castor;

/**
 * Class WebOperatorClientArchiveDisplayComplexType.
 */
public class WebOperatorClientArchiveDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _enabled;

    /**
     * keeps track of state for field: _enabled
     */
    private boolean _has_enabled;

    private nl.ixvodex.fews.castor.TitleType _title;

    private java.lang.String _viewPermission;


      //----------------/
     //- Constructors -/
    //----------------/

    public WebOperatorClientArchiveDisplayComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WebOperatorClientArchiveDisplayComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteEnabled(
    ) {
        this._has_enabled= false;
    }

    /**
     * Returns the value of field 'enabled'.
     * 
     * @return the value of field 'Enabled'.
     */
    public boolean getEnabled(
    ) {
        return this._enabled;
    }

    /**
     * Returns the value of field 'title'.
     * 
     * @return the value of field 'Title'.
     */
    public nl.ixvodex.fews.castor.TitleType getTitle(
    ) {
        return this._title;
    }

    /**
     * Returns the value of field 'viewPermission'.
     * 
     * @return the value of field 'ViewPermission'.
     */
    public java.lang.String getViewPermission(
    ) {
        return this._viewPermission;
    }

    /**
     * Method hasEnabled.
     * 
     * @return true if at least one Enabled has been added
     */
    public boolean hasEnabled(
    ) {
        return this._has_enabled;
    }

    /**
     * Sets the value of field 'enabled'.
     * 
     * @param enabled the value of field 'enabled'.
     */
    public void setEnabled(
            final boolean enabled) {
        this._enabled = enabled;
        this._has_enabled = true;
    }

    /**
     * Sets the value of field 'title'.
     * 
     * @param title the value of field 'title'.
     */
    public void setTitle(
            final nl.ixvodex.fews.castor.TitleType title) {
        this._title = title;
    }

    /**
     * Sets the value of field 'viewPermission'.
     * 
     * @param viewPermission the value of field 'viewPermission'.
     */
    public void setViewPermission(
            final java.lang.String viewPermission) {
        this._viewPermission = viewPermission;
    }

}
