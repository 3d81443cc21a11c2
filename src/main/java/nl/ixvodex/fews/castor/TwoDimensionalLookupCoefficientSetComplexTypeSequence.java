package nl.ixvodex.fews.castor;

/**
 * Class TwoDimensionalLookupCoefficientSetComplexTypeSequence.
 */
public class TwoDimensionalLookupCoefficientSetComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _input1Unit;

    private java.lang.String _input2Unit;

    private java.lang.String _outputUnit;


      //----------------/
     //- Constructors -/
    //----------------/

    public TwoDimensionalLookupCoefficientSetComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'input1Unit'.
     * 
     * @return the value of field 'Input1Unit'.
     */
    public java.lang.String getInput1Unit(
    ) {
        return this._input1Unit;
    }

    /**
     * Returns the value of field 'input2Unit'.
     * 
     * @return the value of field 'Input2Unit'.
     */
    public java.lang.String getInput2Unit(
    ) {
        return this._input2Unit;
    }

    /**
     * Returns the value of field 'outputUnit'.
     * 
     * @return the value of field 'OutputUnit'.
     */
    public java.lang.String getOutputUnit(
    ) {
        return this._outputUnit;
    }

    /**
     * Sets the value of field 'input1Unit'.
     * 
     * @param input1Unit the value of field 'input1Unit'.
     */
    public void setInput1Unit(
            final java.lang.String input1Unit) {
        this._input1Unit = input1Unit;
    }

    /**
     * Sets the value of field 'input2Unit'.
     * 
     * @param input2Unit the value of field 'input2Unit'.
     */
    public void setInput2Unit(
            final java.lang.String input2Unit) {
        this._input2Unit = input2Unit;
    }

    /**
     * Sets the value of field 'outputUnit'.
     * 
     * @param outputUnit the value of field 'outputUnit'.
     */
    public void setOutputUnit(
            final java.lang.String outputUnit) {
        this._outputUnit = outputUnit;
    }

}
