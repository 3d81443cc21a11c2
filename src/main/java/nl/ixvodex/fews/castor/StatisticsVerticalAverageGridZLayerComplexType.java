package nl.ixvodex.fews.castor;

/**
 * Class StatisticsVerticalAverageGridZLayerComplexType.
 */
public class StatisticsVerticalAverageGridZLayerComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _endDepth;

    private boolean _ignoreWaterBedLevel;

    /**
     * keeps track of state for field: _ignoreWaterBedLevel
     */
    private boolean _has_ignoreWaterBedLevel;

    private nl.ixvodex.fews.castor.InputVariableComplexType _input;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;

    private boolean _startAndEndDepthIndependentOfWaterLevel;

    /**
     * keeps track of state for field: _startAndEndDepthIndependentOfWaterLevel
     */
    private boolean _has_startAndEndDepthIndependentOfWaterLevel;

    private java.lang.String _startDepth;

    private nl.ixvodex.fews.castor.InputVariableComplexType _waterLevelReference;

    private java.util.List<java.lang.String> _zLayerBorderList;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsVerticalAverageGridZLayerComplexType() {
        super();
        this._zLayerBorderList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.StatisticsVerticalAverageGridZLayerComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addZLayerBorder.
     * 
     * @param vZLayerBorder
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addZLayerBorder(
            final java.lang.String vZLayerBorder)
    throws java.lang.IndexOutOfBoundsException {
        this._zLayerBorderList.add(vZLayerBorder);
    }

    /**
     */
    public void deleteIgnoreWaterBedLevel(
    ) {
        this._has_ignoreWaterBedLevel= false;
    }

    /**
     */
    public void deleteStartAndEndDepthIndependentOfWaterLevel(
    ) {
        this._has_startAndEndDepthIndependentOfWaterLevel= false;
    }

    /**
     * Returns the value of field 'endDepth'.
     * 
     * @return the value of field 'EndDepth'.
     */
    public java.lang.String getEndDepth(
    ) {
        return this._endDepth;
    }

    /**
     * Returns the value of field 'ignoreWaterBedLevel'.
     * 
     * @return the value of field 'IgnoreWaterBedLevel'.
     */
    public boolean getIgnoreWaterBedLevel(
    ) {
        return this._ignoreWaterBedLevel;
    }

    /**
     * Returns the value of field 'input'.
     * 
     * @return the value of field 'Input'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getInput(
    ) {
        return this._input;
    }

    /**
     * Returns the value of field 'outputVariable'.
     * 
     * @return the value of field 'OutputVariable'.
     */
    public nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable(
    ) {
        return this._outputVariable;
    }

    /**
     * Returns the value of field 'startAndEndDepthIndependentOfWaterLevel'.
     * 
     * @return the value of field 'StartAndEndDepthIndependentOfWaterLevel'.
     */
    public boolean getStartAndEndDepthIndependentOfWaterLevel(
    ) {
        return this._startAndEndDepthIndependentOfWaterLevel;
    }

    /**
     * Returns the value of field 'startDepth'.
     * 
     * @return the value of field 'StartDepth'.
     */
    public java.lang.String getStartDepth(
    ) {
        return this._startDepth;
    }

    /**
     * Returns the value of field 'waterLevelReference'.
     * 
     * @return the value of field 'WaterLevelReference'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getWaterLevelReference(
    ) {
        return this._waterLevelReference;
    }

    /**
     * Method getZLayerBorder.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getZLayerBorder(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._zLayerBorderList.size()) {
            throw new IndexOutOfBoundsException("getZLayerBorder: Index value '" + index + "' not in range [0.." + (this._zLayerBorderList.size() - 1) + "]");
        }

        return this._zLayerBorderList.get(index);
    }

    /**
     * Method getZLayerBorder.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getZLayerBorder(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._zLayerBorderList.toArray(array);
    }

    /**
     * Method getZLayerBorderCount.
     * 
     * @return the size of this collection
     */
    public int getZLayerBorderCount(
    ) {
        return this._zLayerBorderList.size();
    }

    /**
     * Method hasIgnoreWaterBedLevel.
     * 
     * @return true if at least one IgnoreWaterBedLevel has been added
     */
    public boolean hasIgnoreWaterBedLevel(
    ) {
        return this._has_ignoreWaterBedLevel;
    }

    /**
     * Method hasStartAndEndDepthIndependentOfWaterLevel.
     * 
     * @return true if at least one StartAndEndDepthIndependentOfWaterLevel has been added
     */
    public boolean hasStartAndEndDepthIndependentOfWaterLevel(
    ) {
        return this._has_startAndEndDepthIndependentOfWaterLevel;
    }

    /**
     * Sets the value of field 'endDepth'.
     * 
     * @param endDepth the value of field 'endDepth'.
     */
    public void setEndDepth(
            final java.lang.String endDepth) {
        this._endDepth = endDepth;
    }

    /**
     * Sets the value of field 'ignoreWaterBedLevel'.
     * 
     * @param ignoreWaterBedLevel the value of field 'ignoreWaterBedLevel'.
     */
    public void setIgnoreWaterBedLevel(
            final boolean ignoreWaterBedLevel) {
        this._ignoreWaterBedLevel = ignoreWaterBedLevel;
        this._has_ignoreWaterBedLevel = true;
    }

    /**
     * Sets the value of field 'input'.
     * 
     * @param input the value of field 'input'.
     */
    public void setInput(
            final nl.ixvodex.fews.castor.InputVariableComplexType input) {
        this._input = input;
    }

    /**
     * Sets the value of field 'outputVariable'.
     * 
     * @param outputVariable the value of field 'outputVariable'.
     */
    public void setOutputVariable(
            final nl.ixvodex.fews.castor.OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

    /**
     * Sets the value of field 'startAndEndDepthIndependentOfWaterLevel'.
     * 
     * @param startAndEndDepthIndependentOfWaterLevel the value of field 'startAndEndDepthIndependentOfWaterLevel'.
     */
    public void setStartAndEndDepthIndependentOfWaterLevel(
            final boolean startAndEndDepthIndependentOfWaterLevel) {
        this._startAndEndDepthIndependentOfWaterLevel = startAndEndDepthIndependentOfWaterLevel;
        this._has_startAndEndDepthIndependentOfWaterLevel = true;
    }

    /**
     * Sets the value of field 'startDepth'.
     * 
     * @param startDepth the value of field 'startDepth'.
     */
    public void setStartDepth(
            final java.lang.String startDepth) {
        this._startDepth = startDepth;
    }

    /**
     * Sets the value of field 'waterLevelReference'.
     * 
     * @param waterLevelReference the value of field 'waterLevelReference'.
     */
    public void setWaterLevelReference(
            final nl.ixvodex.fews.castor.InputVariableComplexType waterLevelReference) {
        this._waterLevelReference = waterLevelReference;
    }

}
