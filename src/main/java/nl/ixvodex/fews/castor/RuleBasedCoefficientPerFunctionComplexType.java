/*
 * Holds three optional coefficient sets, soil moisture, elevation lapse and sample historic, as
 * independent references with plain getters and setters. The constructor creates none of them, so
 * each getter returns null until its setter is called. Setting one set does not clear the others,
 * so nothing here keeps them mutually exclusive.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RuleBasedCoefficientPerFunctionComplexType.
 * 
 * Bound through RuleBasedCoefficientPerFunctionComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class RuleBasedCoefficientPerFunctionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _soilMoisture.
     */
    private SoilMoistureCoefficientsComplexType _soilMoisture;

    /**
     * Field _elevationLapse.
     */
    private ElevationLapseCoefficientsComplexType _elevationLapse;

    /**
     * Field _sampleHistoric.
     */
    private SampleHistoricCoefficientsComplexType _sampleHistoric;


      //----------------/
     //- Constructors -/
    //----------------/

    public RuleBasedCoefficientPerFunctionComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public ElevationLapseCoefficientsComplexType getElevationLapse() {
        return this._elevationLapse;
    }

    public SampleHistoricCoefficientsComplexType getSampleHistoric() {
        return this._sampleHistoric;
    }

    public SoilMoistureCoefficientsComplexType getSoilMoisture() {
        return this._soilMoisture;
    }

    public void setElevationLapse(final ElevationLapseCoefficientsComplexType elevationLapse) {
        // Stores the caller's object itself, so later changes to it show through
        // getElevationLapse; passing null clears the set.
        this._elevationLapse = elevationLapse;
    }

    public void setSampleHistoric(final SampleHistoricCoefficientsComplexType sampleHistoric) {
        this._sampleHistoric = sampleHistoric;
    }

    public void setSoilMoisture(final SoilMoistureCoefficientsComplexType soilMoisture) {
        this._soilMoisture = soilMoisture;
    }

}
