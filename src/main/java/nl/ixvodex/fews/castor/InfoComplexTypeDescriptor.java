/*
 * Tells Castor how InfoComplexType maps to XML. The constructor sets the namespace and element
 * name, orders child elements as a sequence, and registers a single descriptor for the
 * interpolation child, which marshalling reads and writes through the bean's getter and setter.
 */
package nl.ixvodex.fews.castor;

/**
 * Class InfoComplexTypeDescriptor: the XML form of InfoComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class InfoComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public InfoComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("InfoComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
        org.exolab.castor.xml.FieldValidator fieldValidator;

        //-- _interpolation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.SimpleTableLookupInterpolationEnumStringType.class, "_interpolation", "interpolation", org.exolab.castor.xml.NodeType.Element);
        // The enum handler wraps the getter and setter so element text is converted to and from
        // SimpleTableLookupInterpolationEnumStringType values.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.SimpleTableLookupInterpolationEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(InfoComplexType::getInterpolation, InfoComplexType::setInterpolation)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Together with minOccurs 1 below, validation rejects an instance whose interpolation is
        // null.
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null means no access mode is specified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Links this descriptor to InfoComplexType, the class created and filled when
        // unmarshalling.
        return nl.ixvodex.fews.castor.InfoComplexType.class;
    }
}
