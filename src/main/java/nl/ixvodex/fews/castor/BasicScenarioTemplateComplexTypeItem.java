package nl.ixvodex.fews.castor;

/**
 * Class BasicScenarioTemplateComplexTypeItem.
 */
public class BasicScenarioTemplateComplexTypeItem implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public BasicScenarioTemplateComplexTypeItem() {
        // All five references start null. This class has no marshal or validate methods of its
        // own.
        super();
    } //-- nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'areaSelection'.
     * 
     * @return the value of field 'areaSelection'.
     */
    public nl.ixvodex.fews.castor.AreaSelectionSpecificationComplexType getAreaSelection(
    ) {
        // Returns the stored reference itself, so changes made through it are seen by this item.
        return this._areaSelection;
    } //-- nl.ixvodex.fews.castor.AreaSelectionSpecificationComplexType getAreaSelection() 

    /**
     * Returns the value of field 'configFileSelection'.
     * 
     * @return the value of field 'configFileSelection'.
     */
    public nl.ixvodex.fews.castor.ConfigFileSelectionComplexType getConfigFileSelection(
    ) {
        // Returns the stored reference, or null if it was never set.
        return this._configFileSelection;
    } //-- nl.ixvodex.fews.castor.ConfigFileSelectionComplexType getConfigFileSelection() 

    /**
     * Returns the value of field 'extendedLocationSpecification'.
     * 
     * @return the value of field 'extendedLocationSpecification'.
     */
    public nl.ixvodex.fews.castor.LocationParameterSpecificationComplexType getExtendedLocationSpecification(
    ) {
        // Returns the stored reference, or null if it was never set.
        return this._extendedLocationSpecification;
    } //-- nl.ixvodex.fews.castor.LocationParameterSpecificationComplexType getExtendedLocationSpecification() 

    /**
     * Returns the value of field 'locationSelection'.
     * 
     * @return the value of field 'locationSelection'.
     */
    public nl.ixvodex.fews.castor.LocationSelectionSpecificationComplexType getLocationSelection(
    ) {
        // Returns the stored reference, or null if it was never set.
        return this._locationSelection;
    } //-- nl.ixvodex.fews.castor.LocationSelectionSpecificationComplexType getLocationSelection() 

    /**
     * Returns the value of field 'variableTransformation'.
     * 
     * @return the value of field 'variableTransformation'.
     */
    public nl.ixvodex.fews.castor.VariableTransformationComplexType getVariableTransformation(
    ) {
        // Returns the stored reference, or null if it was never set.
        return this._variableTransformation;
    } //-- nl.ixvodex.fews.castor.VariableTransformationComplexType getVariableTransformation() 

    /**
     * Sets the value of field 'areaSelection'.
     * 
     * @param areaSelection the value of field 'areaSelection'.
     */
    public void setAreaSelection(
            final nl.ixvodex.fews.castor.AreaSelectionSpecificationComplexType areaSelection) {
        // Stores the reference as given. Null clears it, and nothing here limits how many of the
        // five are set at once.
        this._areaSelection = areaSelection;
    } //-- void setAreaSelection(nl.ixvodex.fews.castor.AreaSelectionSpecificationComplexType) 

    /**
     * Sets the value of field 'configFileSelection'.
     * 
     * @param configFileSelection the value of field
     * 'configFileSelection'.
     */
    public void setConfigFileSelection(
            final nl.ixvodex.fews.castor.ConfigFileSelectionComplexType configFileSelection) {
        // Stores the reference without copying. Null clears it.
        this._configFileSelection = configFileSelection;
    } //-- void setConfigFileSelection(nl.ixvodex.fews.castor.ConfigFileSelectionComplexType) 

    /**
     * Sets the value of field 'extendedLocationSpecification'.
     * 
     * @param extendedLocationSpecification the value of field
     * 'extendedLocationSpecification'.
     */
    public void setExtendedLocationSpecification(
            final nl.ixvodex.fews.castor.LocationParameterSpecificationComplexType extendedLocationSpecification) {
        // Stores the reference without copying. Null clears it.
        this._extendedLocationSpecification = extendedLocationSpecification;
    } //-- void setExtendedLocationSpecification(nl.ixvodex.fews.castor.LocationParameterSpecificationComplexType) 

    /**
     * Sets the value of field 'locationSelection'.
     * 
     * @param locationSelection the value of field
     * 'locationSelection'.
     */
    public void setLocationSelection(
            final nl.ixvodex.fews.castor.LocationSelectionSpecificationComplexType locationSelection) {
        // Stores the reference without copying. Null clears it.
        this._locationSelection = locationSelection;
    } //-- void setLocationSelection(nl.ixvodex.fews.castor.LocationSelectionSpecificationComplexType) 

    /**
     * Sets the value of field 'variableTransformation'.
     * 
     * @param variableTransformation the value of field
     * 'variableTransformation'.
     */
    public void setVariableTransformation(
            final nl.ixvodex.fews.castor.VariableTransformationComplexType variableTransformation) {
        // Stores the reference without copying. Null clears it.
        this._variableTransformation = variableTransformation;
    } //-- void setVariableTransformation(nl.ixvodex.fews.castor.VariableTransformationComplexType) 


      //-----------/
     //- Members -/
    //-----------/

    /**
     * Field _configFileSelection
     */
    private nl.ixvodex.fews.castor.ConfigFileSelectionComplexType _configFileSelection;

    /**
     * Field _variableTransformation
     */
    private nl.ixvodex.fews.castor.VariableTransformationComplexType _variableTransformation;

    /**
     * Field _extendedLocationSpecification
     */
    private nl.ixvodex.fews.castor.LocationParameterSpecificationComplexType _extendedLocationSpecification;

    /**
     * Field _locationSelection
     */
    private nl.ixvodex.fews.castor.LocationSelectionSpecificationComplexType _locationSelection;

    /**
     * Field _areaSelection
     */
    private nl.ixvodex.fews.castor.AreaSelectionSpecificationComplexType _areaSelection;


}
