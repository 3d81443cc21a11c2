package nl.ixvodex.fews.castor;

/**
 * Class FloodDemMapComplexType.
 */
public class FloodDemMapComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputComplexType _input;

    private nl.ixvodex.fews.castor.ExtrapolationComplexType _extrapolationOptions;

    private nl.ixvodex.fews.castor.OutputComplexType _output;


      //----------------/
     //- Constructors -/
    //----------------/

    public FloodDemMapComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FloodDemMapComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'extrapolationOptions'.
     * 
     * @return the value of field 'ExtrapolationOptions'.
     */
    public nl.ixvodex.fews.castor.ExtrapolationComplexType getExtrapolationOptions(
    ) {
        return this._extrapolationOptions;
    }

    /**
     * Returns the value of field 'input'.
     * 
     * @return the value of field 'Input'.
     */
    public nl.ixvodex.fews.castor.InputComplexType getInput(
    ) {
        return this._input;
    }

    /**
     * Returns the value of field 'output'.
     * 
     * @return the value of field 'Output'.
     */
    public nl.ixvodex.fews.castor.OutputComplexType getOutput(
    ) {
        return this._output;
    }

    /**
     * Sets the value of field 'extrapolationOptions'.
     * 
     * @param extrapolationOptions the value of field 'extrapolationOptions'.
     */
    public void setExtrapolationOptions(
            final nl.ixvodex.fews.castor.ExtrapolationComplexType extrapolationOptions) {
        this._extrapolationOptions = extrapolationOptions;
    }

    /**
     * Sets the value of field 'input'.
     * 
     * @param input the value of field 'input'.
     */
    public void setInput(
            final nl.ixvodex.fews.castor.InputComplexType input) {
        this._input = input;
    }

    /**
     * Sets the value of field 'output'.
     * 
     * @param output the value of field 'output'.
     */
    public void setOutput(
            final nl.ixvodex.fews.castor.OutputComplexType output) {
        this._output = output;
    }

}
