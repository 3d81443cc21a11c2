/*
 * Tells Castor how a NoteComplexType object maps to XML: an element type named "NoteComplexType"
 * in the fews namespace, with an optional "name" attribute and two required string child elements,
 * eventCodeId and messageTemplateId. The constructor builds one field descriptor per property.
 * Each descriptor gets a handler built from the class's getter and setter method references, and a
 * validator with the length and whitespace rules. The overridden getters return the fixed
 * type-level values that Castor's marshaller, unmarshaller and validator read alongside those
 * field descriptors.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class NoteComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    /**
     * Never assigned in this class, so getIdentity reports no identity field for this type.
     */
    private XMLFieldDescriptor identity;

    {
        // Namespace of the type itself. Both child elements below are registered under the same
        // URI, while nsPrefix stays null.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "NoteComplexType";
    }

    @Override
    public AccessMode getAccessMode() { return null; }

    @Override
    public ClassDescriptor getExtends() { return null; }

    @Override
    public FieldDescriptor getIdentity() { return identity; }

    @Override
    public Class getJavaClass() { return NoteComplexType.class; }

    @Override
    public String getNameSpacePrefix() { return nsPrefix; }

    @Override
    public String getNameSpaceURI() { return nsURI; }

    /**
     * The descriptor is its own type validator, so Castor's validation runs through the field
     * validators registered in the constructor.
     */
    @Override
    public TypeValidator getValidator() { return this; }

    @Override
    public String getXMLName() { return xmlName; }

    public NoteComplexTypeDescriptor() {
        // Sequence compositor: child elements are expected in the order they are added,
        // eventCodeId and then messageTemplateId.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc;

        // -- initialize attribute descriptors

        //-- _name
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", NodeType.Attribute);
        // Marked immutable so the handler sets a whole new String value instead of updating an
        // existing object.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(NoteComplexType::getName, NoteComplexType::setName));
        addFieldDescriptor(desc);

        // -- validation code for: _name
        { 
        	// There is no setRequired or setMinOccurs here, unlike the two elements, so the
        	// attribute may be absent. When it is present it must have at least one character.
        	FieldValidator fieldValidator = new FieldValidator();
            final StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            // "preserve" checks the value exactly as written, so " " counts as length 1 and
            // passes.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
            desc.setValidator(fieldValidator);
        }

        //-- initialize element descriptors

        //-- _eventCodeId
        desc = new XMLFieldDescriptorImpl(String.class, "_eventCodeId", "eventCodeId", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(NoteComplexType::getEventCodeId, NoteComplexType::setEventCodeId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with minOccurs 1: an unmarshalled note without eventCodeId fails
        // validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _eventCodeId
        { 
        	FieldValidator fieldValidator = new FieldValidator();
        	fieldValidator.setMinOccurs(1);
            final StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            // Accepts 1 to 64 characters. An empty id or a 65-character id is rejected.
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
            desc.setValidator(fieldValidator);
        }

        //-- _messageTemplateId
        desc = new XMLFieldDescriptorImpl(String.class, "_messageTemplateId", "messageTemplateId", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(NoteComplexType::getMessageTemplateId, NoteComplexType::setMessageTemplateId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Same rules as eventCodeId: required, one occurrence, 1 to 64 characters, whitespace
        // kept.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _messageTemplateId
        { 
        	FieldValidator fieldValidator = new FieldValidator();
        	fieldValidator.setMinOccurs(1);
            final StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
            desc.setValidator(fieldValidator);
        }
    }
}
