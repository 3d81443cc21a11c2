package nl.ixvodex.fews.castor;

/**
 * Class ComponentBehaviourDefinitionBaseComplexType.
 */
public class ComponentBehaviourDefinitionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _svgObjectId;

    private nl.ixvodex.fews.castor.LinkPropertiesToDataComplexType _linkPropertiesToData;

    private nl.ixvodex.fews.castor.UseThresholdWarningLevelColorsComplexType _useThresholdWarningLevelColors;

    private nl.ixvodex.fews.castor.ScadaToolTipComplexType _toolTip;

    private nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexTypeChoice _componentBehaviourDefinitionBaseComplexTypeChoice;

    private nl.ixvodex.fews.castor.UseThresholdWarningLevelSymbolsComplexType _useThresholdWarningLevelSymbols;


      //----------------/
     //- Constructors -/
    //----------------/

    public ComponentBehaviourDefinitionBaseComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'componentBehaviourDefinitionBaseComplexTypeChoice'.
     * 
     * @return the value of field 'ComponentBehaviourDefinitionBaseComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexTypeChoice getComponentBehaviourDefinitionBaseComplexTypeChoice(
    ) {
        return this._componentBehaviourDefinitionBaseComplexTypeChoice;
    }

    /**
     * Returns the value of field 'linkPropertiesToData'.
     * 
     * @return the value of field 'LinkPropertiesToData'.
     */
    public nl.ixvodex.fews.castor.LinkPropertiesToDataComplexType getLinkPropertiesToData(
    ) {
        return this._linkPropertiesToData;
    }

    /**
     * Returns the value of field 'svgObjectId'.
     * 
     * @return the value of field 'SvgObjectId'.
     */
    public java.lang.String getSvgObjectId(
    ) {
        return this._svgObjectId;
    }

    /**
     * Returns the value of field 'toolTip'.
     * 
     * @return the value of field 'ToolTip'.
     */
    public nl.ixvodex.fews.castor.ScadaToolTipComplexType getToolTip(
    ) {
        return this._toolTip;
    }

    /**
     * Returns the value of field 'useThresholdWarningLevelColors'.
     * 
     * @return the value of field 'UseThresholdWarningLevelColors'.
     */
    public nl.ixvodex.fews.castor.UseThresholdWarningLevelColorsComplexType getUseThresholdWarningLevelColors(
    ) {
        return this._useThresholdWarningLevelColors;
    }

    /**
     * Returns the value of field 'useThresholdWarningLevelSymbols'.
     * 
     * @return the value of field 'UseThresholdWarningLevelSymbols'.
     */
    public nl.ixvodex.fews.castor.UseThresholdWarningLevelSymbolsComplexType getUseThresholdWarningLevelSymbols(
    ) {
        return this._useThresholdWarningLevelSymbols;
    }

    /**
     * Sets the value of field 'componentBehaviourDefinitionBaseComplexTypeChoice'.
     * 
     * @param componentBehaviourDefinitionBaseComplexTypeChoice the value of field 'componentBehaviourDefinitionBaseComplexTypeChoice'.
     */
    public void setComponentBehaviourDefinitionBaseComplexTypeChoice(
            final nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexTypeChoice componentBehaviourDefinitionBaseComplexTypeChoice) {
        this._componentBehaviourDefinitionBaseComplexTypeChoice = componentBehaviourDefinitionBaseComplexTypeChoice;
    }

    /**
     * Sets the value of field 'linkPropertiesToData'.
     * 
     * @param linkPropertiesToData the value of field 'linkPropertiesToData'.
     */
    public void setLinkPropertiesToData(
            final nl.ixvodex.fews.castor.LinkPropertiesToDataComplexType linkPropertiesToData) {
        this._linkPropertiesToData = linkPropertiesToData;
    }

    /**
     * Sets the value of field 'svgObjectId'.
     * 
     * @param svgObjectId the value of field 'svgObjectId'.
     */
    public void setSvgObjectId(
            final java.lang.String svgObjectId) {
        this._svgObjectId = svgObjectId;
    }

    /**
     * Sets the value of field 'toolTip'.
     * 
     * @param toolTip the value of field 'toolTip'.
     */
    public void setToolTip(
            final nl.ixvodex.fews.castor.ScadaToolTipComplexType toolTip) {
        this._toolTip = toolTip;
    }

    /**
     * Sets the value of field 'useThresholdWarningLevelColors'.
     * 
     * @param useThresholdWarningLevelColors the value of field 'useThresholdWarningLevelColors'.
     */
    public void setUseThresholdWarningLevelColors(
            final nl.ixvodex.fews.castor.UseThresholdWarningLevelColorsComplexType useThresholdWarningLevelColors) {
        this._useThresholdWarningLevelColors = useThresholdWarningLevelColors;
    }

    /**
     * Sets the value of field 'useThresholdWarningLevelSymbols'.
     * 
     * @param useThresholdWarningLevelSymbols the value of field 'useThresholdWarningLevelSymbols'.
     */
    public void setUseThresholdWarningLevelSymbols(
            final nl.ixvodex.fews.castor.UseThresholdWarningLevelSymbolsComplexType useThresholdWarningLevelSymbols) {
        this._useThresholdWarningLevelSymbols = useThresholdWarningLevelSymbols;
    }

}
