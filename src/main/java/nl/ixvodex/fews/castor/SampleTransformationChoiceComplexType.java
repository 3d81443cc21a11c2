package nl.ixvodex.fews.castor;

/**
 * Class SampleTransformationChoiceComplexType.
 */
public class SampleTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SampleEquidistantComplexType _equidistant;

    private nl.ixvodex.fews.castor.SampleNonEquidistantComplexType _nonEquidistant;

    private nl.ixvodex.fews.castor.SampleHistoricalComplexType _historical;


      //----------------/
     //- Constructors -/
    //----------------/

    public SampleTransformationChoiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'equidistant'.
     * 
     * @return the value of field 'Equidistant'.
     */
    public nl.ixvodex.fews.castor.SampleEquidistantComplexType getEquidistant(
    ) {
        return this._equidistant;
    }

    /**
     * Sets the value of field 'equidistant'.
     * 
     * @param equidistant the value of field 'equidistant'.
     */
    public void setEquidistant(
            final nl.ixvodex.fews.castor.SampleEquidistantComplexType equidistant) {
        this._equidistant = equidistant;
    }

    /**
     * Returns the value of field 'nonEquidistant'.
     * 
     * @return the value of field 'NonEquidistant'.
     */
    public nl.ixvodex.fews.castor.SampleNonEquidistantComplexType getNonEquidistant(
    ) {
        return this._nonEquidistant;
    }

    /**
     * Sets the value of field 'nonEquidistant'.
     * 
     * @param nonEquidistant the value of field 'nonEquidistant'.
     */
    public void setNonEquidistant(
            final nl.ixvodex.fews.castor.SampleNonEquidistantComplexType nonEquidistant) {
        this._nonEquidistant = nonEquidistant;
    }

    /**
     * Returns the value of field 'historical'.
     * 
     * @return the value of field 'Historical'.
     */
    public nl.ixvodex.fews.castor.SampleHistoricalComplexType getHistorical(
    ) {
        return this._historical;
    }

    /**
     * Sets the value of field 'historical'.
     * 
     * @param historical the value of field 'historical'.
     */
    public void setHistorical(
            final nl.ixvodex.fews.castor.SampleHistoricalComplexType historical) {
        this._historical = historical;
    }

}
