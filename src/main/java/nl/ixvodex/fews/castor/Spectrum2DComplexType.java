package nl.ixvodex.fews.castor;

/**
 * Class Spectrum2DComplexType.
 */
public class Spectrum2DComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DirectionAxis _directionAxis;

    private nl.ixvodex.fews.castor.FrequencyAxisComplexType _frequencyAxis;


      //----------------/
     //- Constructors -/
    //----------------/

    public Spectrum2DComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.Spectrum2DComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'directionAxis'.
     * 
     * @return the value of field 'DirectionAxis'.
     */
    public nl.ixvodex.fews.castor.DirectionAxis getDirectionAxis(
    ) {
        return this._directionAxis;
    }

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
     * Sets the value of field 'directionAxis'.
     * 
     * @param directionAxis the value of field 'directionAxis'.
     */
    public void setDirectionAxis(
            final nl.ixvodex.fews.castor.DirectionAxis directionAxis) {
        this._directionAxis = directionAxis;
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
