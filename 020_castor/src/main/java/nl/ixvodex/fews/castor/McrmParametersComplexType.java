package nl.ixvodex.fews.castor;

/**
 * Class McrmParametersComplexType.
 */
public class McrmParametersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _inputParameters;


      //----------------/
     //- Constructors -/
    //----------------/

    public McrmParametersComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.McrmParametersComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'inputParameters'.
     * 
     * @return the value of field 'InputParameters'.
     */
    public java.lang.String getInputParameters(
    ) {
        return this._inputParameters;
    }

}
