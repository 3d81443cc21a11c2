package nl.ixvodex.fews.castor;

/**
 * Class SampleHistoricalModifiersComplexType.
 */
public class SampleHistoricalModifiersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ModifierBaseComplexType _sampleYearsModifier;


      //----------------/
     //- Constructors -/
    //----------------/

    public SampleHistoricalModifiersComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SampleHistoricalModifiersComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'sampleYearsModifier'.
     * 
     * @return the value of field 'SampleYearsModifier'.
     */
    public nl.ixvodex.fews.castor.ModifierBaseComplexType getSampleYearsModifier(
    ) {
        return this._sampleYearsModifier;
    }

    /**
     * Sets the value of field 'sampleYearsModifier'.
     * 
     * @param sampleYearsModifier the value of field 'sampleYearsModifier'.
     */
    public void setSampleYearsModifier(
            final nl.ixvodex.fews.castor.ModifierBaseComplexType sampleYearsModifier) {
        this._sampleYearsModifier = sampleYearsModifier;
    }

}
