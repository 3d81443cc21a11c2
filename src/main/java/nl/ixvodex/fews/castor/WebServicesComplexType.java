package nl.ixvodex.fews.castor;

/**
 * Bean for the WebServicesComplexType element. WebServicesComplexTypeDescriptor maps each field to
 * one optional child element. A null field means that element is absent, and nothing is written
 * for it.
 */
@SuppressWarnings("all")
public class WebServicesComplexType implements java.io.Serializable {
    private WebServicesGeneralComplexType _general;
    private PiRestServiceComplexType _piRestService;
    private WmsServiceComplexType _wmsService;
    private WfsServiceComplexType _wfsService;
    private SsdServiceComplexType _ssdService;
    private WaterMlComplexType _waterMlService;
    private DigitalDeltaServiceComplexType _digitalDeltaService;
    private OperatingRequestServiceComplexType _operatingRequestService;
    private WebOperatorClientConfigurationComplexType _webOperatorClientConfiguration;

    public WebServicesComplexType() {
        super();
    }

    /**
     * Returns the value of field 'digitalDeltaService'.
     */
    public DigitalDeltaServiceComplexType getDigitalDeltaService() {
        return this._digitalDeltaService;
    }

    /**
     * Returns the value of field 'general'.
     */
    public WebServicesGeneralComplexType getGeneral() {
        return this._general;
    }

    /**
     * Returns the value of field 'operatingRequestService'.
     */
    public OperatingRequestServiceComplexType getOperatingRequestService() {
        return this._operatingRequestService;
    }

    /**
     * Returns the value of field 'piRestService'.
     */
    public PiRestServiceComplexType getPiRestService() {
        return this._piRestService;
    }

    /**
     * Returns the value of field 'ssdService'.
     */
    public SsdServiceComplexType getSsdService() {
        return this._ssdService;
    }

    /**
     * Returns the value of field 'waterMlService'.
     */
    public WaterMlComplexType getWaterMlService() {
        return this._waterMlService;
    }

    /**
     * Returns the value of field 'webOperatorClientConfiguration'.
     */
    public WebOperatorClientConfigurationComplexType getWebOperatorClientConfiguration() {
        return this._webOperatorClientConfiguration;
    }

    /**
     * Returns the value of field 'wfsService'.
     */
    public WfsServiceComplexType getWfsService() {
        return this._wfsService;
    }

    /**
     * Returns the value of field 'wmsService'.
     */
    public WmsServiceComplexType getWmsService() {
        return this._wmsService;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only a ValidationException is turned into false. Any other exception thrown by
        // validate() still reaches the caller.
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
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The declared ValidationException means Castor may reject a tree that breaks the schema
        // rules instead of writing it.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same mapping as the Writer variant, but events go to the SAX handler instead of text.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'digitalDeltaService'.
     * 
     * @param digitalDeltaService
     *            the value of field 'digitalDeltaService'.
     */
    public void setDigitalDeltaService(final DigitalDeltaServiceComplexType digitalDeltaService) {
        // The reference is stored as given, and this holds for every setter here. Later changes to
        // the passed object show up in this tree, and null removes the child element.
        this._digitalDeltaService = digitalDeltaService;
    }

    /**
     * Sets the value of field 'general'.
     * 
     * @param general
     *            the value of field 'general'.
     */
    public void setGeneral(final WebServicesGeneralComplexType general) {
        this._general = general;
    }

    /**
     * Sets the value of field 'operatingRequestService'.
     * 
     * @param operatingRequestService
     *            the value of field 'operatingRequestService'.
     */
    public void setOperatingRequestService(final OperatingRequestServiceComplexType operatingRequestService) {
        this._operatingRequestService = operatingRequestService;
    }

    /**
     * Sets the value of field 'piRestService'.
     * 
     * @param piRestService
     *            the value of field 'piRestService'.
     */
    public void setPiRestService(final PiRestServiceComplexType piRestService) {
        this._piRestService = piRestService;
    }

    /**
     * Sets the value of field 'ssdService'.
     * 
     * @param ssdService
     *            the value of field 'ssdService'.
     */
    public void setSsdService(final SsdServiceComplexType ssdService) {
        this._ssdService = ssdService;
    }

    /**
     * Sets the value of field 'waterMlService'.
     * 
     * @param waterMlService
     *            the value of field 'waterMlService'.
     */
    public void setWaterMlService(final WaterMlComplexType waterMlService) {
        this._waterMlService = waterMlService;
    }

    /**
     * Sets the value of field 'webOperatorClientConfiguration'.
     * 
     * @param webOperatorClientConfiguration
     *            the value of field 'webOperatorClientConfiguration'.
     */
    public void setWebOperatorClientConfiguration(final WebOperatorClientConfigurationComplexType webOperatorClientConfiguration) {
        this._webOperatorClientConfiguration = webOperatorClientConfiguration;
    }

    /**
     * Sets the value of field 'wfsService'.
     * 
     * @param wfsService
     *            the value of field 'wfsService'.
     */
    public void setWfsService(final WfsServiceComplexType wfsService) {
        this._wfsService = wfsService;
    }

    /**
     * Sets the value of field 'wmsService'.
     * 
     * @param wmsService
     *            the value of field 'wmsService'.
     */
    public void setWmsService(final WmsServiceComplexType wmsService) {
        this._wmsService = wmsService;
    }

    /**
     * Method unmarshalWebServicesComplexType.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.WebServicesComplexType
     */
    public static WebServicesComplexType unmarshalWebServicesComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the class argument tells Castor which type to build. Child
        // elements missing from the input leave their fields null.
        return (WebServicesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(WebServicesComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call, so no state carries over between validations.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
