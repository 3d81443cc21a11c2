package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class MetadataComplexType.
 * 
 */
public class MetadataComplexType implements java.io.Serializable {
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Field _metadataGroup.
     */
    private MetadataGroup _metadataGroup;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public MetadataComplexType() {
        // Wrapper around one MetadataGroup. The descriptor marks the group as a container, so the
        // group's elements are written directly inside this element.
        super();
    } // -- nl.ixvodex.fews.castor.MetadataComplexType()

    // -----------/
    // - Methods -/
    // -----------/

	/**
	 * Returns the value of field 'metadataGroup'.
	 * 
	 * @return MetadataGroup
	 */
	public MetadataGroup getMetadataGroup() {
		// Null until set or unmarshalled. The descriptor marks the group as required, so
		// validation expects it to be present.
		return this._metadataGroup;
	}

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } // -- boolean isValid()

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    } // -- void marshal(java.io.Writer)

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } // -- void marshal(org.xml.sax.ContentHandler)

	/**
	 * Sets the value of field 'metadataGroup'.
	 * 
	 * @param elementDefinitionGroup the value of field 'metadataGroup'.
	 */
	public void setMetadataGroup(MetadataGroup elementDefinitionGroup) {
		// The parameter name differs from the field, but the value is stored as given, including
		// null.
		this._metadataGroup = elementDefinitionGroup;		
	}
	/**
     * Method unmarshalMetadataComplexType.
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.MetadataComplexType unmarshalMetadataComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Castor picks the class descriptor from the class passed here. The result is cast because
        // unmarshal returns Object.
        return (nl.ixvodex.fews.castor.MetadataComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MetadataComplexType.class, reader);
    } // -- nl.ixvodex.fews.castor.MetadataComplexType unmarshalMetadataComplexType(java.io.Reader)

    /**
     * Method validate.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } // -- void validate()

}
