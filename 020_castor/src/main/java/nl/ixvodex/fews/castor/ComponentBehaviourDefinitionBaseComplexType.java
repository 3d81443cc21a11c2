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

}
