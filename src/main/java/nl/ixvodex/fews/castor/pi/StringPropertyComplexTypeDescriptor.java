/*
 * Tells Castor how StringPropertyComplexType maps to XML: key and value are required string
 * attributes, and description is an optional string element in the PI namespace. Each field is
 * bound through method references to the bean's getters and setters, and each gets a
 * StringValidator that preserves whitespace. Castor uses this descriptor when it marshals,
 * unmarshals and, through getValidator, validates the bean.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class StringPropertyComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews/PI";
    private String xmlName = "StringPropertyComplexType";
    private XMLFieldDescriptor identity;

    public StringPropertyComplexTypeDescriptor() {
        // The sequence compositor only orders child elements. description is the only element
        // here, so the two attributes are not affected by it.
        setCompositorAsSequence();
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.TypeValidator typeValidator = null;

        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(String.class, "_key", "key",
                org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(StringPropertyComplexType::getKey,
                StringPropertyComplexType::setKey));
        // key is required with minOccurs 1, so a property without a key attribute fails
        // validation.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        FieldValidator _keyFV = new FieldValidator();
        _keyFV.setMinOccurs(1);
        { // -- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator1 = new org.exolab.castor.xml.validators.StringValidator();
            // The preserve setting leaves whitespace in the key as written.
            typeValidator1.setWhiteSpace("preserve");
            _keyFV.setValidator(typeValidator1);
        }
        desc.setValidator(_keyFV);

        desc = new XMLFieldDescriptorImpl(String.class, "_value", "value",
                org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(StringPropertyComplexType::getValue,
                StringPropertyComplexType::setValue));
        // value is required in the same way as key, so both attributes must be present.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        FieldValidator _valueFV = new FieldValidator();
        _valueFV.setMinOccurs(1);
        { // -- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator1 = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator1.setWhiteSpace("preserve");
            _valueFV.setValidator(typeValidator1);
        }
        desc.setValidator(_valueFV);

        // description is an element rather than an attribute and has no minOccurs, so it may be
        // left out. It takes the PI namespace set just below.
        desc = new XMLFieldDescriptorImpl(String.class, "_description", "description",
                org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(StringPropertyComplexType::getDescription,
                StringPropertyComplexType::setDescription));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        FieldValidator _descriptionFV = new FieldValidator();
        { // -- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator1 = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator1.setWhiteSpace("preserve");
            _descriptionFV.setValidator(typeValidator1);
        }
        desc.setValidator(_descriptionFV);

    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.pi.StringPropertyComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // Returning the descriptor itself applies the key and value minimums during validation.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
