package nl.ixvodex.fews.castor;

/**
 * Class FeatureVectorDimension.
 */
public class FeatureVectorDimension implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _featureVectorHistoricalSimulatedInputVariable;

    private nl.ixvodex.fews.castor.InputVariableComplexType _featureVectorForecastInputVariable;

    private java.lang.String _featureVectorTimeShift;

    private java.lang.String _featureVectorWeight;


      //----------------/
     //- Constructors -/
    //----------------/

    public FeatureVectorDimension() {
        super();
    } //-- nl.ixvodex.fews.castor.FeatureVectorDimension()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'featureVectorForecastInputVariable'.
     * 
     * @return the value of field 'FeatureVectorForecastInputVariable'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getFeatureVectorForecastInputVariable(
    ) {
        return this._featureVectorForecastInputVariable;
    }

    /**
     * Returns the value of field 'featureVectorHistoricalSimulatedInputVariable'.
     * 
     * @return the value of field 'FeatureVectorHistoricalSimulatedInputVariable'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getFeatureVectorHistoricalSimulatedInputVariable(
    ) {
        return this._featureVectorHistoricalSimulatedInputVariable;
    }

    /**
     * Returns the value of field 'featureVectorTimeShift'.
     * 
     * @return the value of field 'FeatureVectorTimeShift'.
     */
    public java.lang.String getFeatureVectorTimeShift(
    ) {
        return this._featureVectorTimeShift;
    }

    /**
     * Returns the value of field 'featureVectorWeight'.
     * 
     * @return the value of field 'FeatureVectorWeight'.
     */
    public java.lang.String getFeatureVectorWeight(
    ) {
        return this._featureVectorWeight;
    }

}
