package nl.ixvodex.fews.castor;

/**
 * Class MoistureTransformationChoiceComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class MoistureTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.MoistureSoilMoistureComplexType _soilMoisture;

    private nl.ixvodex.fews.castor.MoistureOpticalDepthComplexType _opticalDepth;


      //----------------/
     //- Constructors -/
    //----------------/

    public MoistureTransformationChoiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'soilMoisture'.
     * 
     * @return the value of field 'SoilMoisture'.
     */
    public nl.ixvodex.fews.castor.MoistureSoilMoistureComplexType getSoilMoisture(
    ) {
        return this._soilMoisture;
    }

    /**
     * Sets the value of field 'soilMoisture'.
     * 
     * @param soilMoisture the value of field 'soilMoisture'.
     */
    public void setSoilMoisture(
            final nl.ixvodex.fews.castor.MoistureSoilMoistureComplexType soilMoisture) {
        this._soilMoisture = soilMoisture;
    }

    /**
     * Returns the value of field 'opticalDepth'.
     * 
     * @return the value of field 'OpticalDepth'.
     */
    public nl.ixvodex.fews.castor.MoistureOpticalDepthComplexType getOpticalDepth(
    ) {
        return this._opticalDepth;
    }

    /**
     * Sets the value of field 'opticalDepth'.
     * 
     * @param opticalDepth the value of field 'opticalDepth'.
     */
    public void setOpticalDepth(
            final nl.ixvodex.fews.castor.MoistureOpticalDepthComplexType opticalDepth) {
        this._opticalDepth = opticalDepth;
    }

}
