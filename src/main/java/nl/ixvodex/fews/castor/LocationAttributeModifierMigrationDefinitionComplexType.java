package nl.ixvodex.fews.castor;

/**
 * Class LocationAttributeModifierMigrationDefinitionComplexType.
 */
public class LocationAttributeModifierMigrationDefinitionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.LocationAttributeModifierMigrationDefinitionComplexTypeChoice _locationAttributeModifierMigrationDefinitionComplexTypeChoice;

    private java.lang.String _attribute;

    private java.lang.String _modifierId;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationAttributeModifierMigrationDefinitionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationAttributeModifierMigrationDefinitionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'attribute'.
     * 
     * @return the value of field 'Attribute'.
     */
    public java.lang.String getAttribute(
    ) {
        return this._attribute;
    }

    /**
     * Returns the value of field 'locationAttributeModifierMigrationDefinitionComplexTypeChoice'.
     * 
     * @return the value of field 'LocationAttributeModifierMigrationDefinitionComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.LocationAttributeModifierMigrationDefinitionComplexTypeChoice getLocationAttributeModifierMigrationDefinitionComplexTypeChoice(
    ) {
        return this._locationAttributeModifierMigrationDefinitionComplexTypeChoice;
    }

    /**
     * Returns the value of field 'modifierId'.
     * 
     * @return the value of field 'ModifierId'.
     */
    public java.lang.String getModifierId(
    ) {
        return this._modifierId;
    }

    /**
     * Sets the value of field 'attribute'.
     * 
     * @param attribute the value of field 'attribute'.
     */
    public void setAttribute(
            final java.lang.String attribute) {
        this._attribute = attribute;
    }

    /**
     * Sets the value of field 'locationAttributeModifierMigrationDefinitionComplexTypeChoice'.
     * 
     * @param locationAttributeModifierMigrationDefinitionComplexTypeChoice the value of field 'locationAttributeModifierMigrationDefinitionComplexTypeChoice'.
     */
    public void setLocationAttributeModifierMigrationDefinitionComplexTypeChoice(
            final nl.ixvodex.fews.castor.LocationAttributeModifierMigrationDefinitionComplexTypeChoice locationAttributeModifierMigrationDefinitionComplexTypeChoice) {
        this._locationAttributeModifierMigrationDefinitionComplexTypeChoice = locationAttributeModifierMigrationDefinitionComplexTypeChoice;
    }

    /**
     * Sets the value of field 'modifierId'.
     * 
     * @param modifierId the value of field 'modifierId'.
     */
    public void setModifierId(
            final java.lang.String modifierId) {
        this._modifierId = modifierId;
    }

}
