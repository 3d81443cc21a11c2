package nl.ixvodex.fews.castor;

/**
 * Class TextComponentBehaviourDefinitionComplexType.
 */
public class TextComponentBehaviourDefinitionComplexType extends nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.LinkPropertiesToDataComplexType _linkPropertiesToData;

    private nl.ixvodex.fews.castor.ReplaceTagsComplexType _replaceTags;

    private java.lang.String _svgObjectId;

    private nl.ixvodex.fews.castor.ScadaToolTipComplexType _toolTip;

    private nl.ixvodex.fews.castor.UseThresholdWarningLevelColorsComplexType _useThresholdWarningLevelColors;

    private nl.ixvodex.fews.castor.UseThresholdWarningLevelSymbolsComplexType _useThresholdWarningLevelSymbols;


      //----------------/
     //- Constructors -/
    //----------------/

    public TextComponentBehaviourDefinitionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TextComponentBehaviourDefinitionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'replaceTags'.
     * 
     * @return the value of field 'ReplaceTags'.
     */
    public nl.ixvodex.fews.castor.ReplaceTagsComplexType getReplaceTags(
    ) {
        return this._replaceTags;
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
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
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
     * Sets the value of field 'replaceTags'.
     * 
     * @param replaceTags the value of field 'replaceTags'.
     */
    public void setReplaceTags(
            final nl.ixvodex.fews.castor.ReplaceTagsComplexType replaceTags) {
        this._replaceTags = replaceTags;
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

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
