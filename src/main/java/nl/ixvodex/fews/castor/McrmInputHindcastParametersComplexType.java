package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class McrmInputHindcastParametersComplexType.
 */
@SuppressWarnings("serial")
public class McrmInputHindcastParametersComplexType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/
    private java.lang.String _discharge;
    /**
     * All five values are plain strings that are never parsed or format-checked here. Any rule on
     * their content is enforced only by validate(), not by the setters. The class declares no
     * serialVersionUID, so changing the field set breaks reading older serialized instances.
     */
    private java.lang.String _precipitation;
    private java.lang.String _temperature;
    private java.lang.String _evaporation;
    private java.lang.String _reservoirLevel;

    /**
     * Castor needs this public no-argument constructor to build the instance before it sets fields
     * during unmarshalling.
     */
    public McrmInputHindcastParametersComplexType() {
        super();
    }

    /**
     * Getters return null for any value that was never set or unmarshalled.
     */
    public java.lang.String getDischarge() {
        return this._discharge;
    }

    public java.lang.String getEvaporation() {
        return this._evaporation;
    }

    public java.lang.String getPrecipitation() {
        return this._precipitation;
    }

    /**
     * Returns the value of field 'reservoirLevel'.
     * 
     * @return the value of field 'ReservoirLevel'.
     */
    public java.lang.String getReservoirLevel() {
        return this._reservoirLevel;
    }

    public java.lang.String getTemperature() {
        return this._temperature;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException maps to false. Other runtime exceptions from validation
        // propagate unchanged.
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
     * Sets the value of field 'discharge'.
     * 
     * @param discharge the value of field 'discharge'.
     */
    public void setDischarge(final java.lang.String discharge) {
        // Setters accept null, which clears the value. No trimming or checking is done, so an
        // empty string is stored as it is.
        this._discharge = discharge;
    }

    /**
     * Sets the value of field 'evaporation'.
     * 
     * @param evaporation the value of field 'evaporation'.
     */
    public void setEvaporation(final java.lang.String evaporation) {
        this._evaporation = evaporation;
    }

    /**
     * Sets the value of field 'precipitation'.
     * 
     * @param precipitation the value of field 'precipitation'.
     */
    public void setPrecipitation(final java.lang.String precipitation) {
        this._precipitation = precipitation;
    }

    /**
     * Sets the value of field 'reservoirLevel'.
     * 
     * @param reservoirLevel the value of field 'reservoirLevel'.
     */
    public void setReservoirLevel(final java.lang.String reservoirLevel) {
        this._reservoirLevel = reservoirLevel;
    }

    /**
     * Sets the value of field 'temperature'.
     * 
     * @param temperature the value of field 'temperature'.
     */
    public void setTemperature(final java.lang.String temperature) {
        this._temperature = temperature;
    }

    /**
     * Method unmarshalMcrmInputHindcastParametersComplexType.
     * 
     * @param reader
     * @throws MarshalException if object is null or if any SAXException is
     * thrown during marshaling
     * @throws ValidationException if this object is an invalid instance
     * according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.McrmInputHindcastParametersComplexType
     */
    public static McrmInputHindcastParametersComplexType unmarshalMcrmInputHindcastParametersComplexType(final java.io.Reader reader) throws MarshalException, ValidationException {
        // The cast holds because the unmarshaller is asked for this exact class. Failures arrive
        // as MarshalException or ValidationException.
        return (McrmInputHindcastParametersComplexType) Unmarshaller.unmarshal(McrmInputHindcastParametersComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws ValidationException if this object is an invalid instance
     * according to the schema
     */
    public void validate() throws ValidationException {
        // A fresh Validator per call keeps no state between calls.
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
