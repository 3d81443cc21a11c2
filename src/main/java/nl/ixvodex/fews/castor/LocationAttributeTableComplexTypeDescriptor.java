/*
 * Describes to Castor how LocationAttributeTableComplexType maps to XML in its namespace. The
 * constructor registers, in order, an id attribute, a name attribute and a repeated attributeId
 * element. Each is bound to the table type's accessors and given a FieldValidator. The descriptor
 * returns itself as the type validator, so the Validator used by the table's validate method
 * checks each of these field rules.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;

/**
 * Class LocationAttributeTableComplexTypeDescriptor.
 */
public class LocationAttributeTableComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;

    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    private java.lang.String xmlName = "LocationAttributeTableComplexType";

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public LocationAttributeTableComplexTypeDescriptor() {
        super();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.XMLFieldDescriptor identity = null;
        // Child elements are handled as an ordered sequence.
        this.setCompositorAsSequence();
        handler = (new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute));
        handler.setImmutable(true);
        handler.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationAttributeTableComplexType::getId, LocationAttributeTableComplexType::setId));
        // Required with minOccurs 1, so a table without an id attribute fails validation.
        handler.setRequired(true);
        this.addFieldDescriptor(handler);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Example: id="" fails, a 64-character id passes and a 65-character id fails. With
            // preserve, spaces count toward the length.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        handler.setValidator( fieldValidator);
        // name has no setRequired call and no minOccurs, so leaving it out passes. When present it
        // must hold at least one character, with no upper limit on length.
        handler = (new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute));
        handler.setImmutable(true);
        handler.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationAttributeTableComplexType::getName, LocationAttributeTableComplexType::setName));
        this.addFieldDescriptor(handler);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        handler.setValidator( fieldValidator);
        // Unlike the two attributes, this is an element field. Each attributeId child maps to a
        // TableAttributeIdComplexType, and the handler gets the array getter, the single-item
        // adder and the constructor reference.
        handler = (new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  nl.ixvodex.fews.castor.TableAttributeIdComplexType.class, "_attributeIdList", "attributeId", org.exolab.castor.xml.NodeType.Element));
        handler.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<LocationAttributeTableComplexType, nl.ixvodex.fews.castor.TableAttributeIdComplexType>(LocationAttributeTableComplexType::getAttributeId, LocationAttributeTableComplexType::addAttributeId, TableAttributeIdComplexType::new));
        handler.setNameSpaceURI("http://www.ixvodex.nl/fews" );
        handler.setRequired(true);
        // Multivalued with minOccurs 1: zero attributeId entries fail validation, while one or
        // more pass.
        handler.setMultivalued(true);
        this.addFieldDescriptor(handler);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        handler.setValidator( fieldValidator);
    } //-- nl.ixvodex.fews.castor.LocationAttributeTableComplexTypeDescriptor()

	@Override
	public AccessMode getAccessMode() {
		return null;
	}

	@Override
	public FieldDescriptor getIdentity() {
		return identity;
	}

	@Override
	public Class getJavaClass() {
		return LocationAttributeTableComplexType.class;
	}

	@Override
	public String getNameSpacePrefix() {
		return nsPrefix;
	}

	@Override
	public String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Returning this makes the descriptor the validator for the table type.
	 */
	@Override
	public TypeValidator getValidator() {
		return this;
	}

	@Override
	public String getXMLName() {
        return xmlName;
	}

	@Override
	public ClassDescriptor getExtends() {
		return null;
	}

}
