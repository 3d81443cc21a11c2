/*
 * Maps DoublePropertyComplexType to XML in the PI namespace as two string attributes, key and
 * value, each bound through the bean's getter and setter. The constructor sets the namespace and
 * XML name through base class setters. Only the access mode and the Java class are overridden.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Class DoublePropertyComplexTypeDescriptor: the XML form of DoublePropertyComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DoublePropertyComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DoublePropertyComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        setXMLName("DoublePropertyComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _key
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_key", "key", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DoublePropertyComplexType::getKey, DoublePropertyComplexType::setKey));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        // This validator has no bounds, and the field is not marked required, so key may be
        // absent.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _value
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_value", "value", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DoublePropertyComplexType::getValue, DoublePropertyComplexType::setValue));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Links this descriptor to the bean it describes.
        return nl.ixvodex.fews.castor.pi.DoublePropertyComplexType.class;
    }
}
