package nl.ixvodex.fews.castor;

/**
 * Class TwoDimensionalLookupTableRowComplexType.
 */
public class TwoDimensionalLookupTableRowComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _input1;

    private float _input2;

    private float _output;


      //----------------/
     //- Constructors -/
    //----------------/

    public TwoDimensionalLookupTableRowComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TwoDimensionalLookupTableRowComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'input1'.
     * 
     * @return the value of field 'Input1'.
     */
    public float getInput1(
    ) {
        return this._input1;
    }

    /**
     * Returns the value of field 'input2'.
     * 
     * @return the value of field 'Input2'.
     */
    public float getInput2(
    ) {
        return this._input2;
    }

    /**
     * Returns the value of field 'output'.
     * 
     * @return the value of field 'Output'.
     */
    public float getOutput(
    ) {
        return this._output;
    }

    /**
     * Sets the value of field 'input1'.
     * 
     * @param input1 the value of field 'input1'.
     */
    public void setInput1(
            final float input1) {
        this._input1 = input1;
    }

    /**
     * Sets the value of field 'input2'.
     * 
     * @param input2 the value of field 'input2'.
     */
    public void setInput2(
            final float input2) {
        this._input2 = input2;
    }

    /**
     * Sets the value of field 'output'.
     * 
     * @param output the value of field 'output'.
     */
    public void setOutput(
            final float output) {
        this._output = output;
    }

}
