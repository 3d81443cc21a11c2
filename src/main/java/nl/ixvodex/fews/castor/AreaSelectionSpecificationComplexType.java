package nl.ixvodex.fews.castor;

/**
 * Class AreaSelectionSpecificationComplexType.
 */
public class AreaSelectionSpecificationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _gridLocationSetId;

    private java.lang.String _name;

    private java.lang.String _description;

    private boolean _hideImportButton;

    /**
     * keeps track of state for field: _hideImportButton
     */
    private boolean _hasHideImportButton;


      //----------------/
     //- Constructors -/
    //----------------/

    public AreaSelectionSpecificationComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AreaSelectionSpecificationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteHideImportButton(
    ) {
        this._hasHideImportButton= false;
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
     * Returns the value of field 'gridLocationSetId'.
     * 
     * @return the value of field 'GridLocationSetId'.
     */
    public java.lang.String getGridLocationSetId(
    ) {
        return this._gridLocationSetId;
    }

    /**
     * Returns the value of field 'hideImportButton'.
     * 
     * @return the value of field 'HideImportButton'.
     */
    public boolean getHideImportButton(
    ) {
        return this._hideImportButton;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Method hasHideImportButton.
     * 
     * @return true if at least one HideImportButton has been added
     */
    public boolean hasHideImportButton(
    ) {
        return this._hasHideImportButton;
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
     * Sets the value of field 'gridLocationSetId'.
     * 
     * @param gridLocationSetId the value of field 'gridLocationSetId'.
     */
    public void setGridLocationSetId(
            final java.lang.String gridLocationSetId) {
        this._gridLocationSetId = gridLocationSetId;
    }

    /**
     * Sets the value of field 'hideImportButton'.
     * 
     * @param hideImportButton the value of field 'hideImportButton'.
     */
    public void setHideImportButton(
            final boolean hideImportButton) {
        this._hideImportButton = hideImportButton;
        this._hasHideImportButton = true;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

}
