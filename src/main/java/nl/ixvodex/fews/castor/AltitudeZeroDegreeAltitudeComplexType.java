/*
 * Holds the settings of a zero-degree-altitude function: an input temperature variable, an output
 * altitude variable, and a choice object that carries the coefficient alternatives. These three
 * are plain get/set references that start null. The class-name field starts out as a fixed
 * implementation class name, and setClassName can replace it.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AltitudeZeroDegreeAltitudeComplexType.
 * 
 * Bound through AltitudeZeroDegreeAltitudeComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class AltitudeZeroDegreeAltitudeComplexType extends FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _temperature.
     */
    private InputVariableComplexType _temperature;

    /**
     * Field _altitudeZeroDegreeAltitudeComplexTypeChoice.
     */
    private AltitudeZeroDegreeAltitudeComplexTypeChoice _altitudeZeroDegreeAltitudeComplexTypeChoice;

    /**
     * Field _altitude.
     */
    private OutputVariableComplexType _altitude;

    /**
     * Field _className.
     */
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.altitude.AltitudeZeroDegreeAltitudeFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public AltitudeZeroDegreeAltitudeComplexType() {
        super();
        // The field initializer already holds this same string, so the call sets it again after
        // super(); the value stays that string unless setClassName is called later.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.altitude.AltitudeZeroDegreeAltitudeFunction");
    }


      //-----------/
     //- Methods -/
    //-----------/

    public OutputVariableComplexType getAltitude() {
        return this._altitude;
    }

    public AltitudeZeroDegreeAltitudeComplexTypeChoice getAltitudeZeroDegreeAltitudeComplexTypeChoice() {
        return this._altitudeZeroDegreeAltitudeComplexTypeChoice;
    }

    /**
     * Returns the default implementation class name unless setClassName has replaced it, for
     * example with null.
     */
    public java.lang.String getClassName() {
        return this._className;
    }

    public InputVariableComplexType getTemperature() {
        return this._temperature;
    }

    public void setAltitude(final OutputVariableComplexType altitude) {
        this._altitude = altitude;
    }

    public void setAltitudeZeroDegreeAltitudeComplexTypeChoice(final AltitudeZeroDegreeAltitudeComplexTypeChoice altitudeZeroDegreeAltitudeComplexTypeChoice) {
        this._altitudeZeroDegreeAltitudeComplexTypeChoice = altitudeZeroDegreeAltitudeComplexTypeChoice;
    }

    public void setClassName(final java.lang.String className) {
        this._className = className;
    }

    public void setTemperature(final InputVariableComplexType temperature) {
        this._temperature = temperature;
    }

}
