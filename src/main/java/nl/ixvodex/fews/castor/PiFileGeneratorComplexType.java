package nl.ixvodex.fews.castor;

/**
 * Class PiFileGeneratorComplexType.
 */
public class PiFileGeneratorComplexType implements java.io.Serializable {

    private String _version = "1.1";

    private String _description;

    /**
     * general, preActivity, activity and postActivity have no default, so their getters return
     * null until they are set or unmarshalled.
     */
    private PiFileGeneratorGeneralComplexType _general;

    private ExecuteActivityComplexType _preActivity;

    private PiFileGeneratorActivityComplexType _activity;

    private ExecuteActivityComplexType _postActivity;

    public PiFileGeneratorComplexType() {
        // The constructor assigns the same default as the field initializer, so a fresh instance
        // reports version "1.1" until setVersion or unmarshalling replaces it.
        this.setVersion("1.1");
    }

    /**
     * Returns the value of field 'activity'.
     * 
     * @return the value of field 'Activity'.
     */
    public PiFileGeneratorActivityComplexType getActivity(
    ) {
        return this._activity;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'General'.
     */
    public PiFileGeneratorGeneralComplexType getGeneral(
    ) {
        return this._general;
    }

    /**
     * Returns the value of field 'postActivity'.
     * 
     * @return the value of field 'PostActivity'.
     */
    public ExecuteActivityComplexType getPostActivity(
    ) {
        return this._postActivity;
    }

    /**
     * Returns the value of field 'preActivity'.
     * 
     * @return the value of field 'PreActivity'.
     */
    public ExecuteActivityComplexType getPreActivity(
    ) {
        return this._preActivity;
    }

    /**
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'Version'.
     */
    public String getVersion(
    ) {
        return this._version;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException is turned into false; any other exception from validate
            // still reaches the caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Writes this object as XML to out. ValidationException is declared because the marshaller
        // can check the object before writing, so an invalid instance may fail here instead of
        // producing output.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Same as the Writer overload, but the XML goes out as SAX events to handler, so
        // IOException can come from the handler side.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'activity'.
     * 
     * @param activity the value of field 'activity'.
     */
    public void setActivity(
            final PiFileGeneratorActivityComplexType activity) {
        this._activity = activity;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'general'.
     * 
     * @param general the value of field 'general'.
     */
    public void setGeneral(
            final PiFileGeneratorGeneralComplexType general) {
        this._general = general;
    }

    /**
     * Sets the value of field 'postActivity'.
     * 
     * @param postActivity the value of field 'postActivity'.
     */
    public void setPostActivity(
            final ExecuteActivityComplexType postActivity) {
        this._postActivity = postActivity;
    }

    /**
     * Sets the value of field 'preActivity'.
     * 
     * @param preActivity the value of field 'preActivity'.
     */
    public void setPreActivity(
            final ExecuteActivityComplexType preActivity) {
        this._preActivity = preActivity;
    }

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(
            final String version) {
        // The value is stored unchecked; null or any other string replaces the "1.1" default.
        this._version = version;
    }

    /**
     * Method unmarshalPiFileGeneratorComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.PiFileGeneratorComplexType
     */
    public static nl.ixvodex.fews.castor.PiFileGeneratorComplexType unmarshalPiFileGeneratorComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast relies on the unmarshaller building an instance of the class it is given.
        // Unreadable XML surfaces as MarshalException.
        return (nl.ixvodex.fews.castor.PiFileGeneratorComplexType)
                org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor
                        .PiFileGeneratorComplexType.class,
                        reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
            throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on every call, so no state carries over between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
