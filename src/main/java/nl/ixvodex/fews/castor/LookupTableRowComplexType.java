package nl.ixvodex.fews.castor;

/**
 * Class LookupTableRowComplexType.
 */
public class LookupTableRowComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _input;

    private float _output;


      //----------------/
     //- Constructors -/
    //----------------/

    public LookupTableRowComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LookupTableRowComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'input'.
     * 
     * @return the value of field 'Input'.
     */
    public float getInput(
    ) {
        return this._input;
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

    public void setInput(final float input) {
        this._input = input;
    }

    public void setOutput(final float output) {
        this._output = output;
    }

}
