package nl.ixvodex.fews.castor;

/**
 * Class GeoMapLayerComplexType.
 * 
 */
public class GeoMapLayerComplexType implements java.io.Serializable {

    // ------------------------------------------------------------------------
    // Instance members
    // ------------------------------------------------------------------------

    private java.lang.String _id;

    private java.lang.String _name;

    private java.lang.String _description;

    private java.lang.String _viewPermission;

    private java.lang.String _className;

    /**
     * A primitive defaults to false, which is also a legal value; see _has_visible.
     */
    private boolean _visible;

    /**
     * Records whether visible was ever set, so an unset value can be told apart from an explicit
     * false.
     */
    private boolean _has_visible;

    private PropertiesComplexType _properties;

    // ------------------------------------------------------------------------
    // Constructor(s)
    // ------------------------------------------------------------------------

    public GeoMapLayerComplexType() {
    } //-- nl.ixvodex.fews.castor.GeoMapLayerComplexType()


    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    /**
     * Returns the value of field 'className'.
     *
     * @return the value of field 'className'.
     */
    public java.lang.String getClassName() {
        return _className;
    } //-- java.lang.String getClassName() 

    /**
     * Returns the value of field 'description'.
     *
     * @return the value of field 'description'.
     */
    public java.lang.String getDescription() {
        return _description;
    } //-- java.lang.String getDescription() 

    /**
     * Returns the value of field 'id'.
     *
     * @return the value of field 'id'.
     */
    public java.lang.String getId() {
        return _id;
    } //-- java.lang.String getId() 

    /**
     * Returns the value of field 'name'.
     *
     * @return the value of field 'name'.
     */
    public java.lang.String getName() {
        return _name;
    } //-- java.lang.String getName() 

    /**
     * Returns the value of field 'properties'.
     *
     * @return the value of field 'properties'.
     */
    public PropertiesComplexType getProperties() {
        // Returns null when no properties were set; the field has no default object.
        return _properties;
    } //-- nl.ixvodex.fews.castor.PropertiesComplexType getProperties() 

    /**
     * Returns the value of field 'viewPermission'.
     *
     * @return the value of field 'viewPermission'.
     */
    public java.lang.String getViewPermission() {
        return _viewPermission;
    } //-- java.lang.String getViewPermission() 

    /**
     * Returns the value of field 'visible'.
     *
     * @return the value of field 'visible'.
     */
    public boolean getVisible() {
        return _visible;
    } //-- boolean getVisible() 

    /**
     * Method hasVisible.
     *
     * @return true if the field 'visible' has been set
     */
    public boolean hasVisible() {
        // False means setVisible was never called, and getVisible then returns the default false.
        // Only setVisible sets this flag, and nothing in this class clears it again.
        return _has_visible;
    } //-- boolean hasVisible() 

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // validate signals failure by throwing. This converts that into a boolean and discards the
        // reason, so call validate directly to find out which rule failed.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Marshalling may validate the object first, so an invalid instance can fail here with a
        // ValidationException rather than produce XML.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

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
    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as the Writer overload, but events go to a SAX ContentHandler instead of text.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    public void setClassName(java.lang.String className) {
        this._className = className;
    } //-- void setClassName(java.lang.String) 

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(java.lang.String description) {
        this._description = description;
    } //-- void setDescription(java.lang.String) 

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(java.lang.String id) {
        this._id = id;
    } //-- void setId(java.lang.String) 

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(java.lang.String name) {
        this._name = name;
    } //-- void setName(java.lang.String) 

    /**
     * Sets the value of field 'properties'.
     * 
     * @param properties the value of field 'properties'.
     */
    public void setProperties(PropertiesComplexType properties) {
        this._properties = properties;
    } //-- void setProperties(nl.ixvodex.fews.castor.PropertiesComplexType) 

    /**
     * Sets the value of field 'viewPermission'.
     * 
     * @param viewPermission the value of field 'viewPermission'.
     */
    public void setViewPermission(java.lang.String viewPermission) {
        this._viewPermission = viewPermission;
    } //-- void setViewPermission(java.lang.String) 

    /**
     * Sets the value of field 'visible'.
     * 
     * @param visible the value of field 'visible'.
     */
    public void setVisible(boolean visible) {
        this._visible = visible;
        // Both assignments are needed: without the flag, an explicit visible value could not be
        // told apart from the unset default.
        this._has_visible = true;
    } //-- void setVisible(boolean) 

    /**
     * Method unmarshalGeoMapLayerComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.GeoMapLayerComplexType
     */
    public static nl.ixvodex.fews.castor.GeoMapLayerComplexType unmarshalGeoMapLayerComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the target class is passed to the unmarshaller. Malformed or
        // invalid input surfaces as MarshalException or ValidationException, not as a null result.
        return (nl.ixvodex.fews.castor.GeoMapLayerComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GeoMapLayerComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.GeoMapLayerComplexType unmarshalGeoMapLayerComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on each call, so no validation state is kept between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
