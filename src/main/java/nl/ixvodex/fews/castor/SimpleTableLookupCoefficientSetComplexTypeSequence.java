package nl.ixvodex.fews.castor;

/**
 * Class SimpleTableLookupCoefficientSetComplexTypeSequence.
 */
public class SimpleTableLookupCoefficientSetComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _inputUnit;

    private java.lang.String _outputUnit;


      //----------------/
     //- Constructors -/
    //----------------/

    public SimpleTableLookupCoefficientSetComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'inputUnit'.
     * 
     * @return the value of field 'InputUnit'.
     */
    public java.lang.String getInputUnit(
    ) {
        return this._inputUnit;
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
     * Sets the value of field 'inputUnit'.
     * 
     * @param inputUnit the value of field 'inputUnit'.
     */
    public void setInputUnit(
            final java.lang.String inputUnit) {
        this._inputUnit = inputUnit;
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
