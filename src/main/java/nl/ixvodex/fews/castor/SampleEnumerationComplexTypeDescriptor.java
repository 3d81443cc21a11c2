/*
 * Describes to Castor how SampleEnumerationComplexType maps to its XML type in the fews namespace:
 * an id attribute and a repeated value child element. Value entries are written from a list on the
 * object and read back into it through getValue and addValue, with each new element creating a
 * SampleEnumerationValueComplexType. Validation, run through this descriptor as the type
 * validator, requires at least one value element.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class SampleEnumerationComplexTypeDescriptor.
 */
public class SampleEnumerationComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "SampleEnumerationComplexType";
    @SuppressWarnings("unused")
    private XMLFieldDescriptor identity;

    public SampleEnumerationComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();

        XMLFieldDescriptorImpl desc;
        org.exolab.castor.mapping.FieldHandler handler;
        FieldValidator fieldValidator;

        //-- initialize attribute descriptors

        //-- _id
        desc = new XMLFieldDescriptorImpl(
                java.lang.String.class, "_id", "id",
                NodeType.Attribute);
        // The id String is immutable, so Castor sets it through setId rather than altering the
        // existing value.
        desc.setImmutable(true);
        handler =
                new XmlFieldGetterSetter(
                        SampleEnumerationComplexType::getId,
                        SampleEnumerationComplexType::setId);
        desc.setHandler(handler);
        addFieldDescriptor(desc);

        //-- validation code for: _id
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator1 = new StringValidator();
            // Only whitespace handling is configured, so no length or pattern limits apply to id.
            typeValidator1.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator1);
        }
        desc.setValidator(fieldValidator);
        //-- initialize element descriptors

        //-- _value
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.SampleEnumerationValueComplexType.class, "_valueList", "value",
                NodeType.Element);
        // XmlListFieldHandler reads the whole list through getValue when marshalling. While
        // unmarshalling it creates a new entry with the constructor reference and passes it to
        // addValue.
        handler =
                new XmlListFieldHandler<SampleEnumerationComplexType, nl.ixvodex.fews.castor.SampleEnumerationValueComplexType>(
                        SampleEnumerationComplexType::getValue,
                        SampleEnumerationComplexType::addValue,
                        SampleEnumerationValueComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        // Multivalued tells Castor the element may repeat, and minOccurs 1 below makes validation
        // fail when no value entries are present.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _valueList
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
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
        return nl.ixvodex.fews.castor.SampleEnumerationComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
