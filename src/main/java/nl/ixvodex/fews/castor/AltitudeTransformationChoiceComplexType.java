package nl.ixvodex.fews.castor;

/**
 * Class AltitudeTransformationChoiceComplexType.
 */
public class AltitudeTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.AltitudeElevationLapseComplexType _elevationLapse;

    private nl.ixvodex.fews.castor.AltitudeZeroDegreeAltitudeComplexType _zeroDegreeAltitude;


      //----------------/
     //- Constructors -/
    //----------------/

    public AltitudeTransformationChoiceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AltitudeTransformationChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'elevationLapse'.
     * 
     * @return the value of field 'ElevationLapse'.
     */
    public nl.ixvodex.fews.castor.AltitudeElevationLapseComplexType getElevationLapse(
    ) {
        return this._elevationLapse;
    }

    /**
     * Sets the value of field 'elevationLapse'.
     * 
     * @param elevationLapse the value of field 'elevationLapse'.
     */
    public void setElevationLapse(
            final nl.ixvodex.fews.castor.AltitudeElevationLapseComplexType elevationLapse) {
        this._elevationLapse = elevationLapse;
    }

    public nl.ixvodex.fews.castor.AltitudeZeroDegreeAltitudeComplexType getZeroDegreeAltitude(
    ) {
        return this._zeroDegreeAltitude;
    }

    public void setZeroDegreeAltitude(
            final nl.ixvodex.fews.castor.AltitudeZeroDegreeAltitudeComplexType zeroDegreeAltitude) {
        this._zeroDegreeAltitude = zeroDegreeAltitude;
    }

}
