package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class McrmOutputForecastParametersComplexType.
 */
@SuppressWarnings("serial")
public class McrmOutputForecastParametersComplexType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private java.lang.String _simulatedDischarge;

    /**
     * All eight values are plain strings, null until set, and never parsed here. This class keeps
     * no link to the state or input parameter types. A value such as reservoirStorage held here is
     * independent of the field with the same name elsewhere.
     */
    private java.lang.String _updatedDischarge;

    private java.lang.String _soilMoistureDeficit;

    private java.lang.String _groundWater;

    private java.lang.String _snowWaterEquivalent;

    private java.lang.String _snowDensity;

    private java.lang.String _reservoirStorage;

    private java.lang.String _reservoirRelease;

    /**
     * Castor needs this public no-argument constructor to create the instance before filling it
     * during unmarshalling.
     */
    public McrmOutputForecastParametersComplexType() {
        super();
    }

    /**
     * Getters return null for any element that was never set.
     */
    public java.lang.String getGroundWater() {
        return this._groundWater;
    }

    public java.lang.String getReservoirRelease() {
        return this._reservoirRelease;
    }

    public java.lang.String getReservoirStorage() {
        return this._reservoirStorage;
    }

    public java.lang.String getSimulatedDischarge() {
        return this._simulatedDischarge;
    }

    public java.lang.String getSnowDensity() {
        return this._snowDensity;
    }

    public java.lang.String getSnowWaterEquivalent() {
        return this._snowWaterEquivalent;
    }

    public java.lang.String getSoilMoistureDeficit() {
        return this._soilMoistureDeficit;
    }

    public java.lang.String getUpdatedDischarge() {
        return this._updatedDischarge;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException is turned into false. Any other runtime exception from
        // validation still propagates.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws MarshalException if object is null or if any SAXException is
     * thrown during marshaling
     * @throws ValidationException if this object is an invalid instance
     * according to the schema
     */
    public void marshal(final java.io.Writer out) throws MarshalException, ValidationException {
        // Marshaller.marshal works from the runtime class, so the output reflects whatever fields
        // are set at call time.
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws ValidationException if this object is an invalid instance
     * according to the schema
     * @throws MarshalException if object is null or if any SAXException is
     * thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'groundWater'.
     * 
     * @param groundWater the value of field 'groundWater'.
     */
    public void setGroundWater(final java.lang.String groundWater) {
        // Setters store the string as given, with no null check or format check. Null clears the
        // element.
        this._groundWater = groundWater;
    }

    /**
     * Sets the value of field 'reservoirRelease'.
     * 
     * @param reservoirRelease the value of field 'reservoirRelease'.
     */
    public void setReservoirRelease(final java.lang.String reservoirRelease) {
        this._reservoirRelease = reservoirRelease;
    }

    /**
     * Sets the value of field 'reservoirStorage'.
     * 
     * @param reservoirStorage the value of field 'reservoirStorage'.
     */
    public void setReservoirStorage(final java.lang.String reservoirStorage) {
        this._reservoirStorage = reservoirStorage;
    }

    /**
     * Sets the value of field 'simulatedDischarge'.
     * 
     * @param simulatedDischarge the value of field 'simulatedDischarge'.
     */
    public void setSimulatedDischarge(final java.lang.String simulatedDischarge) {
        this._simulatedDischarge = simulatedDischarge;
    }

    /**
     * Sets the value of field 'snowDensity'.
     * 
     * @param snowDensity the value of field 'snowDensity'.
     */
    public void setSnowDensity(final java.lang.String snowDensity) {
        this._snowDensity = snowDensity;
    }

    /**
     * Sets the value of field 'snowWaterEquivalent'.
     * 
     * @param snowWaterEquivalent the value of field
     * 'snowWaterEquivalent'.
     */
    public void setSnowWaterEquivalent(final java.lang.String snowWaterEquivalent) {
        this._snowWaterEquivalent = snowWaterEquivalent;
    }

    /**
     * Sets the value of field 'soilMoistureDeficit'.
     * 
     * @param soilMoistureDeficit the value of field
     * 'soilMoistureDeficit'.
     */
    public void setSoilMoistureDeficit(final java.lang.String soilMoistureDeficit) {
        this._soilMoistureDeficit = soilMoistureDeficit;
    }

    /**
     * Sets the value of field 'updatedDischarge'.
     * 
     * @param updatedDischarge the value of field 'updatedDischarge'.
     */
    public void setUpdatedDischarge(final java.lang.String updatedDischarge) {
        this._updatedDischarge = updatedDischarge;
    }

    /**
     * Method unmarshalMcrmOutputForecastParametersComplexType.
     * 
     * @param reader
     * @throws MarshalException if object is null or if any SAXException is
     * thrown during marshaling
     * @throws ValidationException if this object is an invalid instance
     * according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.McrmOutputForecastParametersComplexType
     */
    public static McrmOutputForecastParametersComplexType unmarshalMcrmOutputForecastParametersComplexType(final java.io.Reader reader) throws MarshalException, ValidationException {
        // The cast holds because the unmarshaller is asked for this exact class. Read or mapping
        // errors surface as MarshalException or ValidationException.
        return (McrmOutputForecastParametersComplexType) Unmarshaller.unmarshal(McrmOutputForecastParametersComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws ValidationException if this object is an invalid instance
     * according to the schema
     */
    public void validate() throws ValidationException {
        // A new Validator per call means no validation state carries over between calls.
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
