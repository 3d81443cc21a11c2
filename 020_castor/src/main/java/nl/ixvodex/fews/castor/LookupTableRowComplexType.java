package nl.ixvodex.fews.castor;

/**
 * Class LookupTableRowComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class LookupTableRowComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _input.
     */
    private float _input;

    /**
     * Field _output.
     */
    private float _output;


      //----------------/
     //- Constructors -/
    //----------------/

    public LookupTableRowComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public float getInput() {
        return this._input;
    }

    public float getOutput() {
        return this._output;
    }

}
