/*
 * Configures a disaggregation by weights: an input variable, an output variable and an ordered
 * list of float weights, on top of the base function type whose class name the constructor fixes.
 * Weights are boxed into the list one at a time by addWeight and read back only as a fresh
 * primitive array by getWeight. The descriptor's list handler uses exactly this pair for the
 * weight elements.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DisaggregationWeightsComplexType.
 */
public class DisaggregationWeightsComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;

    /**
     * Raw list holding only Float values, because addWeight is its only writer; the cast in
     * getWeight relies on that.
     */
    private java.util.ArrayList _weightList;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisaggregationWeightsComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.disaggregation.DisaggregationWithWeightsFunction");
        // Created here so addWeight and getWeight never meet a null list; a new object reports
        // zero weights.
        this._weightList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.DisaggregationWeightsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addWeight.
     * 
     * @param vWeight
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWeight(
            final float vWeight)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, so weights keep the order in which they were added, and duplicates
        // are kept.
        this._weightList.add(java.lang.Float.valueOf(vWeight));
    }

    /**
     * Method getWeight.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public float[] getWeight(
    ) {
        // Copies into a new array. After addWeight(0.5f) and addWeight(2f) the result is {0.5f,
        // 2f}, and writing to that array leaves the list unchanged. With no weights the result is
        // an empty array, not null.
        int size = this._weightList.size();
        float[] array = new float[size];
        for (int index = 0; index < size; index++) {
            array[index] = ((java.lang.Float) this._weightList.get(index)).floatValue();
        }
        return array;
    }

    public nl.ixvodex.fews.castor.InputVariableComplexType getInputVariable() {
        return this._inputVariable;
    }

    public void setInputVariable(final nl.ixvodex.fews.castor.InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    public nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public void setOutputVariable(final nl.ixvodex.fews.castor.OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

}
