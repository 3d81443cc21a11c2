/*
 * Tells Castor how LocationAttributePropertyComplexType maps to XML in the namespace held in
 * nsURI. The constructor registers one field descriptor per string field, each bound to an XML
 * attribute and to the type's getter and setter. Every field is required and gets a FieldValidator
 * with a minimum of one occurrence. It also gets a StringValidator that allows 1 to 64 characters
 * and keeps whitespace. getValidator returns the descriptor itself as the type validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.ClassDescriptor;

@SuppressWarnings("rawtypes")
public class LocationAttributePropertyComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    private java.lang.String nsPrefix;
    /**
     * nsPrefix is never assigned, so getNameSpacePrefix returns null while this URI is reported as
     * the namespace.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "LocationAttributePropertyComplexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public LocationAttributePropertyComplexTypeDescriptor() {
        super();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.XMLFieldDescriptor identity = null;
        // handler is reused for all three fields. Each descriptor is added before its validator is
        // attached, which works because addFieldDescriptor keeps the same object that setValidator
        // later changes.
        handler = (new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  java.lang.String.class, "_key", "key", org.exolab.castor.xml.NodeType.Attribute));
        handler.setImmutable(true);
        handler.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationAttributePropertyComplexType::getKey, LocationAttributePropertyComplexType::setKey));
        // Being required, together with minOccurs 1 below, means a missing key attribute fails
        // validation.
        handler.setRequired(true);
        this.addFieldDescriptor(handler);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Example: key="" (0 characters) fails, and a 65-character key fails, while 1 to 64
            // characters pass. With preserve, leading and trailing spaces count toward the length.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        handler.setValidator( fieldValidator);
        // locationId gets the same binding and rules as key.
        handler = (new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  java.lang.String.class, "_locationId", "locationId", org.exolab.castor.xml.NodeType.Attribute));
        handler.setImmutable(true);
        handler.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationAttributePropertyComplexType::getLocationId, LocationAttributePropertyComplexType::setLocationId));
        handler.setRequired(true);
        this.addFieldDescriptor(handler);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        handler.setValidator( fieldValidator);
        handler = (new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  java.lang.String.class, "_attributeId", "attributeId", org.exolab.castor.xml.NodeType.Attribute));
        handler.setImmutable(true);
        handler.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationAttributePropertyComplexType::getAttributeId, LocationAttributePropertyComplexType::setAttributeId));
        handler.setRequired(true);
        this.addFieldDescriptor(handler);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        handler.setValidator( fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.LocationAttributePropertyComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returning this makes the descriptor the TypeValidator, so validating the class runs through
     * the field descriptors added above.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

	@Override
	public ClassDescriptor getExtends() {
		return null;
	}

}
