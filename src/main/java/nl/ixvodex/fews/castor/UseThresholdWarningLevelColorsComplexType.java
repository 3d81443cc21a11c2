package nl.ixvodex.fews.castor;

/**
 * Class UseThresholdWarningLevelColorsComplexType.
 */
public class UseThresholdWarningLevelColorsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.SvgObjectColorTypeEnumStringType _colorType;

    private java.lang.String _thresholdGroupId;

    private nl.ixvodex.fews.castor.types.ThresholdReferenceEnumStringType _thresholdReference;

    private java.util.List<nl.ixvodex.fews.castor.ScadaVariableComplexType> _variableList;


      //----------------/
     //- Constructors -/
    //----------------/

    public UseThresholdWarningLevelColorsComplexType() {
        super();
        this._variableList = new java.util.ArrayList<nl.ixvodex.fews.castor.ScadaVariableComplexType>();
    } //-- nl.ixvodex.fews.castor.UseThresholdWarningLevelColorsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addVariable.
     * 
     * @param vVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addVariable(
            final nl.ixvodex.fews.castor.ScadaVariableComplexType vVariable)
    throws java.lang.IndexOutOfBoundsException {
        this._variableList.add(vVariable);
    }

    /**
     * Returns the value of field 'colorType'.
     * 
     * @return the value of field 'ColorType'.
     */
    public nl.ixvodex.fews.castor.types.SvgObjectColorTypeEnumStringType getColorType(
    ) {
        return this._colorType;
    }

    /**
     * Returns the value of field 'thresholdGroupId'.
     * 
     * @return the value of field 'ThresholdGroupId'.
     */
    public java.lang.String getThresholdGroupId(
    ) {
        return this._thresholdGroupId;
    }

    /**
     * Returns the value of field 'thresholdReference'.
     * 
     * @return the value of field 'ThresholdReference'.
     */
    public nl.ixvodex.fews.castor.types.ThresholdReferenceEnumStringType getThresholdReference(
    ) {
        return this._thresholdReference;
    }

    /**
     * Method getVariable.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ScadaVariableComplexType[] getVariable(
    ) {
        nl.ixvodex.fews.castor.ScadaVariableComplexType[] array = new nl.ixvodex.fews.castor.ScadaVariableComplexType[0];
        return this._variableList.toArray(array);
    }

    /**
     * Sets the value of field 'colorType'.
     * 
     * @param colorType the value of field 'colorType'.
     */
    public void setColorType(
            final nl.ixvodex.fews.castor.types.SvgObjectColorTypeEnumStringType colorType) {
        this._colorType = colorType;
    }

    /**
     * Sets the value of field 'thresholdGroupId'.
     * 
     * @param thresholdGroupId the value of field 'thresholdGroupId'.
     */
    public void setThresholdGroupId(
            final java.lang.String thresholdGroupId) {
        this._thresholdGroupId = thresholdGroupId;
    }

    /**
     * Sets the value of field 'thresholdReference'.
     * 
     * @param thresholdReference the value of field 'thresholdReference'.
     */
    public void setThresholdReference(
            final nl.ixvodex.fews.castor.types.ThresholdReferenceEnumStringType thresholdReference) {
        this._thresholdReference = thresholdReference;
    }

}
