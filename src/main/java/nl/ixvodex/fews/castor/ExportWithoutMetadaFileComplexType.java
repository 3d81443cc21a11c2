package nl.ixvodex.fews.castor;

/**
 * Holds four optional boolean flags. Each primitive is paired with a _has_ flag because a boolean
 * cannot be null, so "not given" stays distinct from false.
 */
public class ExportWithoutMetadaFileComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private boolean _externalHistorical;

    /**
     * keeps track of state for field: _externalHistorical
     */
    private boolean _has_externalHistorical;

    private boolean _externalForecast;

    /**
     * keeps track of state for field: _externalForecast
     */
    private boolean _has_externalForecast;

    private boolean _simulatedForecast;

    /**
     * keeps track of state for field: _simulatedForecast
     */
    private boolean _has_simulatedForecast;

    private boolean _simulatedHistorical;

    /**
     * keeps track of state for field: _simulatedHistorical
     */
    private boolean _has_simulatedHistorical;


    //----------------/
    //- Constructors -/
    //----------------/

    public ExportWithoutMetadaFileComplexType() {
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    public void deleteExternalForecast() {
        // Only the presence flag is cleared, and the stored boolean keeps its old value. After
        // this call, getExternalForecast() can still return true, so check hasExternalForecast()
        // first.
        this._has_externalForecast= false;
    }

    public void deleteExternalHistorical() {
        this._has_externalHistorical= false;
    }

    public void deleteSimulatedForecast() {
        this._has_simulatedForecast= false;
    }

    public void deleteSimulatedHistorical() {
        this._has_simulatedHistorical= false;
    }

    /**
     * Returns the value of field 'externalForecast'.
     *
     * @return boolean
     * @return the value of field 'externalForecast'.
     */
    public boolean getExternalForecast() {
        // Returns false for an unset field as well, so use hasExternalForecast() to tell unset
        // from false.
        return this._externalForecast;
    }

    /**
     * Returns the value of field 'externalHistorical'.
     *
     * @return boolean
     * @return the value of field 'externalHistorical'.
     */
    public boolean getExternalHistorical() {
        return this._externalHistorical;
    }

    /**
     * Returns the value of field 'simulatedForecast'.
     *
     * @return boolean
     * @return the value of field 'simulatedForecast'.
     */
    public boolean getSimulatedForecast() {
        return this._simulatedForecast;
    }

    /**
     * Returns the value of field 'simulatedHistorical'.
     *
     * @return boolean
     * @return the value of field 'simulatedHistorical'.
     */
    public boolean getSimulatedHistorical() {
        return this._simulatedHistorical;
    }

    /**
     * Method hasExternalForecast.
     *
     * @return true if field 'externalForecast' has been set
     */
    public boolean hasExternalForecast() {
        return this._has_externalForecast;
    }

    /**
     * Method hasExternalHistorical.
     *
     * @return true if field 'externalHistorical' has been set
     */
    public boolean hasExternalHistorical() {
        return this._has_externalHistorical;
    }

    /**
     * Method hasSimulatedForecast.
     *
     * @return true if field 'simulatedForecast' has been set
     */
    public boolean hasSimulatedForecast() {
        return this._has_simulatedForecast;
    }

    /**
     * Method hasSimulatedHistorical.
     *
     * @return true if field 'simulatedHistorical' has been set
     */
    public boolean hasSimulatedHistorical() {
        return this._has_simulatedHistorical;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException becomes false. Any other exception from validate() still
        // propagates.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Writes this instance to the given Writer through the static Marshaller.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as the Writer overload, but emits SAX events to the handler.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'externalForecast'.
     *
     * @param externalForecast the value of field 'externalForecast'
     */
    public void setExternalForecast(final boolean externalForecast) {
        // The field is marked present even when the value is false, so an explicit false survives
        // and can be told apart from unset.
        this._externalForecast = externalForecast;
        this._has_externalForecast = true;
    }

    /**
     * Sets the value of field 'externalHistorical'.
     *
     * @param externalHistorical the value of field
     * 'externalHistorical'.
     */
    public void setExternalHistorical(final boolean externalHistorical) {
        this._externalHistorical = externalHistorical;
        this._has_externalHistorical = true;
    }

    /**
     * Sets the value of field 'simulatedForecast'.
     *
     * @param simulatedForecast the value of field 'simulatedForecast'
     */
    public void setSimulatedForecast(final boolean simulatedForecast) {
        this._simulatedForecast = simulatedForecast;
        this._has_simulatedForecast = true;
    }

    /**
     * Sets the value of field 'simulatedHistorical'.
     *
     * @param simulatedHistorical the value of field 'simulatedHistorical'
     */
    public void setSimulatedHistorical(final boolean simulatedHistorical) {
        this._simulatedHistorical = simulatedHistorical;
        this._has_simulatedHistorical = true;
    }

    /**
     * Method unmarshalExportWithoutMetadaFileComplexType.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled nl.ixvodex.fews.castor.ExportWithoutMetadaFileComplexType
     */
    public static nl.ixvodex.fews.castor.ExportWithoutMetadaFileComplexType unmarshalExportWithoutMetadaFileComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class passed to the Unmarshaller. A failure surfaces as
        // MarshalException or ValidationException, not as a null result.
        return (nl.ixvodex.fews.castor.ExportWithoutMetadaFileComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExportWithoutMetadaFileComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on each call, so no validation state is kept between calls.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
