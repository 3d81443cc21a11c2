package nl.ixvodex.fews.castor;

/**
 * Class FlagConversionComplexType.
 */
public class FlagConversionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputFlag _inputFlag;

    private nl.ixvodex.fews.castor.InputFlag _outputFlag;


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
    public nl.ixvodex.fews.castor.InputFlag getInputFlag(
    ) {
        return this._inputFlag;
    }

    /**
     * Returns the value of field 'outputFlag'.
     * 
     * @return the value of field 'OutputFlag'.
     */
    public nl.ixvodex.fews.castor.InputFlag getOutputFlag(
    ) {
        return this._outputFlag;
    }

    /**
     * Sets the value of field 'inputFlag'.
     * 
     * @param inputFlag the value of field 'inputFlag'.
     */
    public void setInputFlag(
            final nl.ixvodex.fews.castor.InputFlag inputFlag) {
        this._inputFlag = inputFlag;
    }

    /**
     * Sets the value of field 'outputFlag'.
     * 
     * @param outputFlag the value of field 'outputFlag'.
     */
    public void setOutputFlag(
            final nl.ixvodex.fews.castor.InputFlag outputFlag) {
        this._outputFlag = outputFlag;
    }

}
