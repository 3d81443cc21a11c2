/*
 * Holds the settings of one schematic status display: two optional booleans, each paired with a
 * presence flag, plus a title, a default path object and a view permission string. setEnabled and
 * setShowInNavigationMenu store the value and raise the flag, and the delete methods lower only
 * the flag. The getters return the stored value whatever the flag says, so callers check
 * hasEnabled or hasShowInNavigationMenu first.
 */
package nl.ixvodex.fews.castor;

/**
 * Class WebOperatorClientSchematicStatusDisplayComplexType.
 * 
 * Bound through WebOperatorClientSchematicStatusDisplayComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class WebOperatorClientSchematicStatusDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _enabled.
     */
    private boolean _enabled;

    /**
     * keeps track of state for field: _enabled
     */
    private boolean _has_enabled;

    /**
     * Field _showInNavigationMenu.
     */
    private boolean _showInNavigationMenu;

    /**
     * keeps track of state for field: _showInNavigationMenu
     */
    private boolean _has_showInNavigationMenu;

    /**
     * Field _title.
     */
    private java.lang.String _title;

    /**
     * Field _defaultPath.
     */
    private WebOperatorClientSchematicStatusDisplayDefaultPathComplexType _defaultPath;

    /**
     * Field _viewPermission.
     */
    private java.lang.String _viewPermission;


      //----------------/
     //- Constructors -/
    //----------------/

    public WebOperatorClientSchematicStatusDisplayComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteEnabled() {
        // Only the presence flag is cleared; _enabled keeps its last value, so getEnabled after
        // this still returns it, for example true after setEnabled(true) then deleteEnabled().
        this._has_enabled= false;
    }

    public void deleteShowInNavigationMenu() {
        this._has_showInNavigationMenu= false;
    }

    public WebOperatorClientSchematicStatusDisplayDefaultPathComplexType getDefaultPath() {
        return this._defaultPath;
    }

    public boolean getEnabled() {
        // Returns false both when never set and when set to false; hasEnabled tells the two apart.
        return this._enabled;
    }

    public boolean getShowInNavigationMenu() {
        return this._showInNavigationMenu;
    }

    public java.lang.String getTitle() {
        return this._title;
    }

    public java.lang.String getViewPermission() {
        return this._viewPermission;
    }

    public boolean hasEnabled() {
        return this._has_enabled;
    }

    public boolean hasShowInNavigationMenu() {
        return this._has_showInNavigationMenu;
    }

    public void setDefaultPath(final WebOperatorClientSchematicStatusDisplayDefaultPathComplexType defaultPath) {
        this._defaultPath = defaultPath;
    }

    public void setEnabled(final boolean enabled) {
        this._enabled = enabled;
        // Raising the flag here means an explicit setEnabled(false) counts as present, so
        // hasEnabled returns true.
        this._has_enabled = true;
    }

    public void setShowInNavigationMenu(final boolean showInNavigationMenu) {
        this._showInNavigationMenu = showInNavigationMenu;
        // As with enabled, an explicit false still marks the field as present.
        this._has_showInNavigationMenu = true;
    }

    public void setTitle(final java.lang.String title) {
        this._title = title;
    }

    public void setViewPermission(final java.lang.String viewPermission) {
        this._viewPermission = viewPermission;
    }

}
