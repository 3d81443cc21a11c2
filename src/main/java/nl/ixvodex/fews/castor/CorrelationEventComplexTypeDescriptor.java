/*
 * Tells Castor how a CorrelationEventComplexType is read from and written to XML. The constructor
 * builds one field descriptor per mapped field and registers it with addFieldDescriptor. Each
 * descriptor binds an XML attribute name to the bean's getter and setter method references. Event
 * id, date, time, value and tag are all mapped as attributes. Comment and tag1 to tag4 have no
 * descriptor here, so this descriptor never fills them.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CorrelationEventComplexTypeDescriptor: the XML form of CorrelationEventComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class CorrelationEventComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public CorrelationEventComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("CorrelationEventComplexType");
        // Descriptors below are registered in a fixed order: eventId, date, time, value, then tag.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _eventId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_eventId", "eventId", org.exolab.castor.xml.NodeType.Attribute);
        // Both getter and setter are required for each field: the setter fills the bean while
        // reading a file, and the getter reads it back when writing.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CorrelationEventComplexType::getEventId, CorrelationEventComplexType::setEventId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _date
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(org.exolab.castor.types.Date.class, "_date", "date", org.exolab.castor.xml.NodeType.Attribute);
        // When reading, parseDate turns the attribute text into a Castor Date. Date::new supplies
        // an empty instance when one is needed.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance(CorrelationEventComplexType::getDate, CorrelationEventComplexType::setDate, org.exolab.castor.types.Date::parseDate, org.exolab.castor.types.Date::new));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _time
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(org.exolab.castor.types.Time.class, "_time", "time", org.exolab.castor.xml.NodeType.Attribute);
        // Same pattern as date, but parseTime converts the text into a Castor Time.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance(CorrelationEventComplexType::getTime, CorrelationEventComplexType::setTime, org.exolab.castor.types.Time::parseTime, org.exolab.castor.types.Time::new));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _value
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_value", "value", org.exolab.castor.xml.NodeType.Attribute);
        // The field is a primitive float with no has/delete pair. If the attribute is absent,
        // _value keeps its default of 0.0, which cannot be told apart from an explicit 0.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CorrelationEventComplexType::getValue, CorrelationEventComplexType::setValue));
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tag
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_tag", "tag", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CorrelationEventComplexType::getTag, CorrelationEventComplexType::setTag));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * Returning null leaves the access mode unspecified.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Links this descriptor to the bean class it describes.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.CorrelationEventComplexType.class;
    }
}
