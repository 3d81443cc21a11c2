package nl.ixvodex.fews.castor;

/**
 * Class SampleHistoricalComplexTypeChoice.
 */
public class SampleHistoricalComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SampleHistoricalComplexTypeChoiceSequence _sampleHistoricalComplexTypeChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public SampleHistoricalComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.SampleHistoricalComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'sampleHistoricalComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'SampleHistoricalComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.SampleHistoricalComplexTypeChoiceSequence getSampleHistoricalComplexTypeChoiceSequence(
    ) {
        return this._sampleHistoricalComplexTypeChoiceSequence;
    }

    /**
     * Sets the value of field 'sampleHistoricalComplexTypeChoiceSequence'.
     * 
     * @param sampleHistoricalComplexTypeChoiceSequence the value of field 'sampleHistoricalComplexTypeChoiceSequence'.
     */
    public void setSampleHistoricalComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.SampleHistoricalComplexTypeChoiceSequence sampleHistoricalComplexTypeChoiceSequence) {
        this._sampleHistoricalComplexTypeChoiceSequence = sampleHistoricalComplexTypeChoiceSequence;
    }

}
