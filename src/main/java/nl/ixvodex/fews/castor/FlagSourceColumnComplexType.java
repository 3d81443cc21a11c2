package nl.ixvodex.fews.castor;

/**
 * Class FlagSourceColumnComplexType.
 */
public class FlagSourceColumnComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _shortName;

    private java.lang.String _description;

    private java.lang.String _backgroundColor;

    private byte _storageKey;

    /**
     * keeps track of state for field: _storageKey
     */
    private boolean _hasStorageKey;

    private java.lang.String _toolTip;

    private boolean _editable;

    /**
     * keeps track of state for field: _editable
     */
    private boolean _hasEditable;

    private boolean _alwaysVisible;

    /**
     * keeps track of state for field: _alwaysVisible
     */
    private boolean _hasAlwaysVisible;


      //----------------/
     //- Constructors -/
    //----------------/

    public FlagSourceColumnComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FlagSourceColumnComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteAlwaysVisible(
    ) {
        this._hasAlwaysVisible= false;
    }

    /**
     */
    public void deleteEditable(
    ) {
        this._hasEditable= false;
    }

    /**
     */
    public void deleteStorageKey(
    ) {
        this._hasStorageKey= false;
    }

    /**
     * Returns the value of field 'alwaysVisible'.
     * 
     * @return the value of field 'AlwaysVisible'.
     */
    public boolean getAlwaysVisible(
    ) {
        return this._alwaysVisible;
    }

    /**
     * Returns the value of field 'backgroundColor'.
     * 
     * @return the value of field 'BackgroundColor'.
     */
    public java.lang.String getBackgroundColor(
    ) {
        return this._backgroundColor;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'editable'.
     * 
     * @return the value of field 'Editable'.
     */
    public boolean getEditable(
    ) {
        return this._editable;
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
     * Returns the value of field 'shortName'.
     * 
     * @return the value of field 'ShortName'.
     */
    public java.lang.String getShortName(
    ) {
        return this._shortName;
    }

    /**
     * Returns the value of field 'storageKey'.
     * 
     * @return the value of field 'StorageKey'.
     */
    public byte getStorageKey(
    ) {
        return this._storageKey;
    }

    /**
     * Returns the value of field 'toolTip'.
     * 
     * @return the value of field 'ToolTip'.
     */
    public java.lang.String getToolTip(
    ) {
        return this._toolTip;
    }

    /**
     * Method hasAlwaysVisible.
     * 
     * @return true if at least one AlwaysVisible has been added
     */
    public boolean hasAlwaysVisible(
    ) {
        return this._hasAlwaysVisible;
    }

    /**
     * Method hasEditable.
     * 
     * @return true if at least one Editable has been added
     */
    public boolean hasEditable(
    ) {
        return this._hasEditable;
    }

    /**
     * Method hasStorageKey.
     * 
     * @return true if at least one StorageKey has been added
     */
    public boolean hasStorageKey(
    ) {
        return this._hasStorageKey;
    }

    /**
     * Sets the value of field 'alwaysVisible'.
     * 
     * @param alwaysVisible the value of field 'alwaysVisible'.
     */
    public void setAlwaysVisible(
            final boolean alwaysVisible) {
        this._alwaysVisible = alwaysVisible;
        this._hasAlwaysVisible = true;
    }

    /**
     * Sets the value of field 'backgroundColor'.
     * 
     * @param backgroundColor the value of field 'backgroundColor'.
     */
    public void setBackgroundColor(
            final java.lang.String backgroundColor) {
        this._backgroundColor = backgroundColor;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'editable'.
     * 
     * @param editable the value of field 'editable'.
     */
    public void setEditable(
            final boolean editable) {
        this._editable = editable;
        this._hasEditable = true;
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
     * Sets the value of field 'shortName'.
     * 
     * @param shortName the value of field 'shortName'.
     */
    public void setShortName(
            final java.lang.String shortName) {
        this._shortName = shortName;
    }

    /**
     * Sets the value of field 'storageKey'.
     * 
     * @param storageKey the value of field 'storageKey'.
     */
    public void setStorageKey(
            final byte storageKey) {
        this._storageKey = storageKey;
        this._hasStorageKey = true;
    }

    /**
     * Sets the value of field 'toolTip'.
     * 
     * @param toolTip the value of field 'toolTip'.
     */
    public void setToolTip(
            final java.lang.String toolTip) {
        this._toolTip = toolTip;
    }

}
