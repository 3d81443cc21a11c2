package nl.ixvodex.fews.castor;

/**
 * Class WeightedInputVariableComplexType.
 */
public class WeightedInputVariableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

    private double _weight;


      //----------------/
     //- Constructors -/
    //----------------/

    public WeightedInputVariableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WeightedInputVariableComplexType()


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
     * Returns the value of field 'weight'.
     * 
     * @return the value of field 'Weight'.
     */
    public double getWeight(
    ) {
        return this._weight;
    }

    /**
     * Sets the value of field 'inputVariable'.
     * 
     * @param inputVariable the value of field 'inputVariable'.
     */
    public void setInputVariable(
            final nl.ixvodex.fews.castor.InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    /**
     * Sets the value of field 'weight'.
     * 
     * @param weight the value of field 'weight'.
     */
    public void setWeight(
            final double weight) {
        this._weight = weight;
    }

}
