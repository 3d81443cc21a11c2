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

}
