/*
 * Describes to Castor how TimeStepComplexType maps to XML, under one namespace and the XML name
 * TimeStepComplexType. The constructor registers one field descriptor per field. Each descriptor
 * reads and writes its value through the bean's public getter and setter. Six fields (id, label,
 * unit, divider, multiplier, monthDays) become attributes, and five (times, minutes, daysOfMonth,
 * timeZone, description) become elements. All values are plain strings, and nothing in this
 * descriptor parses or range-checks them.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeStepComplexTypeDescriptor: the XML form of TimeStepComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TimeStepComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TimeStepComplexTypeDescriptor() {
        super();
        // Only the element fields below repeat this namespace, and the attribute fields are given
        // none.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TimeStepComplexType");
        // With a sequence compositor, the order in which element descriptors are added sets the
        // order of the child elements.
        setCompositorAsSequence();
        // One variable is reused for every field, so each block must end with addFieldDescriptor
        // before the next assignment, or that field is never registered.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // The handler goes through the public getter and setter of TimeStepComplexType rather than
        // the private field named in the constructor argument.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeStepComplexType::getId, TimeStepComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        // Each field gets a FieldValidator, and no occurrence limits are set on it here.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _label
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_label", "label", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeStepComplexType::getLabel, TimeStepComplexType::setLabel));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _unit
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_unit", "unit", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeStepComplexType::getUnit, TimeStepComplexType::setUnit));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _divider
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_divider", "divider", org.exolab.castor.xml.NodeType.Attribute);
        // The divider and multiplier attributes hold the raw strings, so whatever text was stored
        // is written out unchanged.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeStepComplexType::getDivider, TimeStepComplexType::setDivider));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _multiplier
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_multiplier", "multiplier", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeStepComplexType::getMultiplier, TimeStepComplexType::setMultiplier));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _times
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_times", "times", org.exolab.castor.xml.NodeType.Element);
        // Times is the first element field, so it comes before minutes, daysOfMonth, timeZone and
        // description, in the order these blocks are added.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeStepComplexType::getTimes, TimeStepComplexType::setTimes));
        desc.setImmutable(true);
        // Each element field sets the same namespace as the class, which the attribute fields do
        // not.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _minutes
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_minutes", "minutes", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeStepComplexType::getMinutes, TimeStepComplexType::setMinutes));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _daysOfMonth
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_daysOfMonth", "daysOfMonth", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeStepComplexType::getDaysOfMonth, TimeStepComplexType::setDaysOfMonth));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _monthDays
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_monthDays", "monthDays", org.exolab.castor.xml.NodeType.Attribute);
        // MonthDays is mapped as an attribute while daysOfMonth is an element, so the two end up
        // in different parts of the XML.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeStepComplexType::getMonthDays, TimeStepComplexType::setMonthDays));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeZone
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_timeZone", "timeZone", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeStepComplexType::getTimeZone, TimeStepComplexType::setTimeZone));
        // TimeZone is written as an element carrying the stored text as is.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeStepComplexType::getDescription, TimeStepComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is given for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to TimeStepComplexType, the class whose getters and setters the
        // handlers above call.
        return nl.ixvodex.fews.castor.TimeStepComplexType.class;
    }
}
