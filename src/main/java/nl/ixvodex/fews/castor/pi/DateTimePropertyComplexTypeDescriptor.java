/*
 * Maps DateTimePropertyComplexType to XML in the PI namespace as three attributes, key, date and
 * time, each bound through the bean's getter and setter. The constructor sets the namespace and
 * XML name through base class setters instead of overriding the getters, so the inherited
 * getNameSpaceURI and getXMLName report those values.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Class DateTimePropertyComplexTypeDescriptor: the XML form of DateTimePropertyComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DateTimePropertyComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DateTimePropertyComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        setXMLName("DateTimePropertyComplexType");
        // All three fields are attributes, so no child elements fall under this sequence.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _key
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_key", "key", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DateTimePropertyComplexType::getKey, DateTimePropertyComplexType::setKey));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        // This validator has no bounds set, and none of the three attributes is marked required.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _date
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(org.exolab.castor.types.Date.class, "_date", "date", org.exolab.castor.xml.NodeType.Attribute);
        // Unlike DateTimeComplexTypeDescriptor, only a getter and setter are passed here, with no
        // parser, no factory and no DateTimeValidator.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DateTimePropertyComplexType::getDate, DateTimePropertyComplexType::setDate));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _time
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(org.exolab.castor.types.Time.class, "_time", "time", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DateTimePropertyComplexType::getTime, DateTimePropertyComplexType::setTime));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Ties this descriptor to the bean class it describes.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.pi.DateTimePropertyComplexType.class;
    }
}
