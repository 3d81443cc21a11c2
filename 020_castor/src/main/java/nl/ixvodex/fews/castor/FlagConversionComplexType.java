package nl.ixvodex.fews.castor;

/**
 * Class FlagConversionComplexType.
 */
public class FlagConversionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _inputFlag;

    private nl.ixvodex.fews.castor.StringFlagComplexType _outputFlag;


      //----------------/
     //- Constructors -/
    //----------------/

    public FlagConversionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FlagConversionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'inputFlag'.
     * 
     * @return the value of field 'InputFlag'.
     */
    public java.lang.String getInputFlag(
    ) {
        return this._inputFlag;
    }

    /**
     * Returns the value of field 'outputFlag'.
     * 
     * @return the value of field 'OutputFlag'.
     */
    public nl.ixvodex.fews.castor.StringFlagComplexType getOutputFlag(
    ) {
        return this._outputFlag;
    }

    /**
     * Sets the value of field 'inputFlag'.
     * 
     * @param inputFlag the value of field 'inputFlag'.
     */
    public void setInputFlag(
            final java.lang.String inputFlag) {
        this._inputFlag = inputFlag;
    }

    /**
     * Sets the value of field 'outputFlag'.
     * 
     * @param outputFlag the value of field 'outputFlag'.
     */
    public void setOutputFlag(
            final nl.ixvodex.fews.castor.StringFlagComplexType outputFlag) {
        this._outputFlag = outputFlag;
    }

}
