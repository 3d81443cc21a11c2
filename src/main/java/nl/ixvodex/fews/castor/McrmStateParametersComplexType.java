package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class McrmStateParametersComplexType.
 */
@SuppressWarnings("serial")
public class McrmStateParametersComplexType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private java.lang.String _snowpackWaterEquivalent;

    /**
     * Ten independent string fields, each null until set and never parsed or cross-checked here.
     * For example, snowpack depth, density and water equivalent are stored separately, and nothing
     * keeps them consistent with each other. The class declares no serialVersionUID, so changing
     * the field set breaks reading older serialized instances.
     */
    private java.lang.String _snowpackDensity;

    private java.lang.String _snowpackDepth;

    private java.lang.String _interceptionStorage;

    private java.lang.String _soilMoistureDeficit;

    private java.lang.String _groundWaterStorage;

    private java.lang.String _reservoirStorage;

    private java.lang.String _reservoirRelease;

    private java.lang.String _channelStorage;

    private java.lang.String _floodplainStorage;

    /**
     * Castor needs this public no-argument constructor to create the instance before filling it
     * during unmarshalling.
     */
    public McrmStateParametersComplexType() {
        super();
    }

    /**
     * Getters return null for any element that was never set.
     */
    public java.lang.String getChannelStorage() {
        return this._channelStorage;
    }

    public java.lang.String getFloodplainStorage() {
        return this._floodplainStorage;
    }

    public java.lang.String getGroundWaterStorage() {
        return this._groundWaterStorage;
    }

    public java.lang.String getInterceptionStorage() {
        return this._interceptionStorage;
    }

    public java.lang.String getReservoirRelease() {
        return this._reservoirRelease;
    }

    public java.lang.String getReservoirStorage() {
        return this._reservoirStorage;
    }

    public java.lang.String getSnowpackDensity() {
        return this._snowpackDensity;
    }

    public java.lang.String getSnowpackDepth() {
        return this._snowpackDepth;
    }

    public java.lang.String getSnowpackWaterEquivalent() {
        return this._snowpackWaterEquivalent;
    }

    public java.lang.String getSoilMoistureDeficit() {
        return this._soilMoistureDeficit;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException maps to false. Other runtime exceptions from validation
        // propagate.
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
        // Marshaller.marshal writes the fields as they stand at call time, using the runtime class
        // of this object.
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
     * Sets the value of field 'channelStorage'.
     * 
     * @param channelStorage the value of field 'channelStorage'.
     */
    public void setChannelStorage(final java.lang.String channelStorage) {
        // Setters store the value as given, with no null or content check. Null clears the
        // element.
        this._channelStorage = channelStorage;
    }

    /**
     * Sets the value of field 'floodplainStorage'.
     * 
     * @param floodplainStorage the value of field 'floodplainStorage'.
     */
    public void setFloodplainStorage(final java.lang.String floodplainStorage) {
        this._floodplainStorage = floodplainStorage;
    }

    /**
     * Sets the value of field 'groundWaterStorage'.
     * 
     * @param groundWaterStorage the value of field
     * 'groundWaterStorage'.
     */
    public void setGroundWaterStorage(final java.lang.String groundWaterStorage) {
        this._groundWaterStorage = groundWaterStorage;
    }

    /**
     * Sets the value of field 'interceptionStorage'.
     * 
     * @param interceptionStorage the value of field
     * 'interceptionStorage'.
     */
    public void setInterceptionStorage(final java.lang.String interceptionStorage) {
        this._interceptionStorage = interceptionStorage;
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
     * Sets the value of field 'snowpackDensity'.
     * 
     * @param snowpackDensity the value of field 'snowpackDensity'.
     */
    public void setSnowpackDensity(final java.lang.String snowpackDensity) {
        this._snowpackDensity = snowpackDensity;
    }

    /**
     * Sets the value of field 'snowpackDepth'.
     * 
     * @param snowpackDepth the value of field 'snowpackDepth'.
     */
    public void setSnowpackDepth(final java.lang.String snowpackDepth) {
        this._snowpackDepth = snowpackDepth;
    }

    /**
     * Sets the value of field 'snowpackWaterEquivalent'.
     * 
     * @param snowpackWaterEquivalent the value of field
     * 'snowpackWaterEquivalent'.
     */
    public void setSnowpackWaterEquivalent(final java.lang.String snowpackWaterEquivalent) {
        this._snowpackWaterEquivalent = snowpackWaterEquivalent;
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
     * Method unmarshalMcrmStateParametersComplexType.
     * 
     * @param reader
     * @throws MarshalException if object is null or if any SAXException is
     * thrown during marshaling
     * @throws ValidationException if this object is an invalid instance
     * according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.McrmStateParametersComplexType
     */
    public static McrmStateParametersComplexType unmarshalMcrmStateParametersComplexType(final java.io.Reader reader) throws MarshalException, ValidationException {
        // The cast holds because the unmarshaller is asked for this exact class. Errors surface as
        // MarshalException or ValidationException.
        return (McrmStateParametersComplexType) Unmarshaller.unmarshal(McrmStateParametersComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws ValidationException if this object is an invalid instance
     * according to the schema
     */
    public void validate() throws ValidationException {
        // A new Validator per call keeps validation free of shared state.
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
