package nl.ixvodex.fews.castor;

/**
 * Class JonswapSpectrum1DComplexType.
 */
public class JonswapSpectrum1DComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.FrequencyAxisComplexType _frequencyAxis;


      //----------------/
     //- Constructors -/
    //----------------/

    public JonswapSpectrum1DComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.JonswapSpectrum1DComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'frequencyAxis'.
     * 
     * @return the value of field 'FrequencyAxis'.
     */
    public nl.ixvodex.fews.castor.FrequencyAxisComplexType getFrequencyAxis(
    ) {
        return this._frequencyAxis;
    }

    /**
     * Sets the value of field 'frequencyAxis'.
     * 
     * @param frequencyAxis the value of field 'frequencyAxis'.
     */
    public void setFrequencyAxis(
            final nl.ixvodex.fews.castor.FrequencyAxisComplexType frequencyAxis) {
        this._frequencyAxis = frequencyAxis;
    }

}
