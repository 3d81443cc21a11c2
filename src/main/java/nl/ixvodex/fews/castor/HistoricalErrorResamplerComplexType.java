package nl.ixvodex.fews.castor;

/**
 * Class HistoricalErrorResamplerComplexType.
 */
public class HistoricalErrorResamplerComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

    private nl.ixvodex.fews.castor.InputVariableComplexType _historicalSimulatedInputVariable;

    private nl.ixvodex.fews.castor.InputVariableComplexType _historicalObservedInputVariable;

    private java.util.ArrayList _featureVectorDimensionList;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;

    private nl.ixvodex.fews.castor.DateTimeComplexType _historicalStartDate;

    private nl.ixvodex.fews.castor.DateTimeComplexType _historicalEndDate;

    private int _nearestNeighborPoolSize;

    private double _resamplingTrigger;

    private java.lang.String _attributeLocationId;

    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review.HistoricalErrorResamplerFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public HistoricalErrorResamplerComplexType() {
        super();
        this._featureVectorDimensionList = new java.util.ArrayList();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review.HistoricalErrorResamplerFunction");
    } //-- nl.ixvodex.fews.castor.HistoricalErrorResamplerComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'attributeLocationId'.
     * 
     * @return the value of field 'AttributeLocationId'.
     */
    public java.lang.String getAttributeLocationId(
    ) {
        return this._attributeLocationId;
    }

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'ClassName'.
     */
    public java.lang.String getClassName(
    ) {
        return this._className;
    }

    /**
     * Method getFeatureVectorDimension.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.FeatureVectorDimension at the given index
     */
    public nl.ixvodex.fews.castor.FeatureVectorDimension getFeatureVectorDimension(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._featureVectorDimensionList.size()) {
            throw new IndexOutOfBoundsException("getFeatureVectorDimension: Index value '" + index + "' not in range [0.." + (this._featureVectorDimensionList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.FeatureVectorDimension) _featureVectorDimensionList.get(index);
    }

    /**
     * Method getFeatureVectorDimensionCount.
     * 
     * @return the size of this collection
     */
    public int getFeatureVectorDimensionCount(
    ) {
        return this._featureVectorDimensionList.size();
    }

    /**
     * Returns the value of field 'historicalEndDate'.
     * 
     * @return the value of field 'HistoricalEndDate'.
     */
    public nl.ixvodex.fews.castor.DateTimeComplexType getHistoricalEndDate(
    ) {
        return this._historicalEndDate;
    }

    /**
     * Returns the value of field 'historicalObservedInputVariable'.
     * 
     * @return the value of field 'HistoricalObservedInputVariable'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getHistoricalObservedInputVariable(
    ) {
        return this._historicalObservedInputVariable;
    }

    /**
     * Returns the value of field 'historicalSimulatedInputVariable'.
     * 
     * @return the value of field 'HistoricalSimulatedInputVariable'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getHistoricalSimulatedInputVariable(
    ) {
        return this._historicalSimulatedInputVariable;
    }

    /**
     * Returns the value of field 'historicalStartDate'.
     * 
     * @return the value of field 'HistoricalStartDate'.
     */
    public nl.ixvodex.fews.castor.DateTimeComplexType getHistoricalStartDate(
    ) {
        return this._historicalStartDate;
    }

    /**
     * Returns the value of field 'inputVariable'.
     * 
     * @return the value of field 'InputVariable'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getInputVariable(
    ) {
        return this._inputVariable;
    }

    /**
     * Returns the value of field 'nearestNeighborPoolSize'.
     * 
     * @return the value of field 'NearestNeighborPoolSize'.
     */
    public int getNearestNeighborPoolSize(
    ) {
        return this._nearestNeighborPoolSize;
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
     * Returns the value of field 'resamplingTrigger'.
     * 
     * @return the value of field 'ResamplingTrigger'.
     */
    public double getResamplingTrigger(
    ) {
        return this._resamplingTrigger;
    }

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    public void setClassName(
            final java.lang.String className) {
        this._className = className;
    }

}
