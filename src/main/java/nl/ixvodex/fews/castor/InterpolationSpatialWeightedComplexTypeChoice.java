package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialWeightedComplexTypeChoice.
 */
public class InterpolationSpatialWeightedComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _weightedInputVariableList;

    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialWeightedComplexTypeChoice() {
        super();
        this._weightedInputVariableList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialWeightedComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Method getWeightedInputVariable.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.WeightedInputVariableComplexType at the given index
     */
    public nl.ixvodex.fews.castor.WeightedInputVariableComplexType getWeightedInputVariable(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._weightedInputVariableList.size()) {
            throw new IndexOutOfBoundsException("getWeightedInputVariable: Index value '" + index + "' not in range [0.." + (this._weightedInputVariableList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.WeightedInputVariableComplexType) _weightedInputVariableList.get(index);
    }

    /**
     * Method getWeightedInputVariableCount.
     * 
     * @return the size of this collection
     */
    public int getWeightedInputVariableCount(
    ) {
        return this._weightedInputVariableList.size();
    }

}
