/*
 * Tells Castor how a SynchActivityComplexType maps to XML. id is an attribute, and the other eight
 * fields are child elements in the fews namespace, kept in a sequence in the order they are added.
 * String and primitive fields use a getter/setter handler. The complex children modifiers,
 * overrulingMaxSynchPeriod, schedule and triggers use a handler that is also given the child's
 * constructor. Every field carries a FieldValidator with no minimum and none is marked required.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SynchActivityComplexTypeDescriptor: the XML form of SynchActivityComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class SynchActivityComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SynchActivityComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        // This name applies where the type stands on its own; SynchActivitiesComplexTypeDescriptor
        // names each nested entry activity.
        setXMLName("SynchActivityComplexType");
        // Element order follows the addFieldDescriptor calls below, from channelId first to
        // triggers last; the id attribute takes no place in that order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _channelId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_channelId", "channelId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SynchActivityComplexType::getChannelId, SynchActivityComplexType::setChannelId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // The plain validator sets no minimum, so channelId may be absent and then stays null.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // As an attribute, id is given no namespace URI, unlike every element field here. It
        // therefore appears as a plain attribute, e.g. id="a1" on the element sets the bean's id
        // to "a1".
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SynchActivityComplexType::getId, SynchActivityComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _ignoreMaxSynchPeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_ignoreMaxSynchPeriod", "ignoreMaxSynchPeriod", org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean: if the element is absent the bean keeps false, so a missing element
        // cannot be told apart from an explicit false.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SynchActivityComplexType::getIgnoreMaxSynchPeriod, SynchActivityComplexType::setIgnoreMaxSynchPeriod));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _modifiers
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.Modifiers.class, "_modifiers", "modifiers", org.exolab.castor.xml.NodeType.Element);
        // The handler also gets the Modifiers constructor for building the child object;
        // overrulingMaxSynchPeriod, schedule and triggers follow the same pattern.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SynchActivityComplexType::getModifiers, SynchActivityComplexType::setModifiers, nl.ixvodex.fews.castor.Modifiers::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _optional
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_optional", "optional", org.exolab.castor.xml.NodeType.Element);
        // Same primitive default as ignoreMaxSynchPeriod: an absent optional element leaves false.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SynchActivityComplexType::getOptional, SynchActivityComplexType::setOptional));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _overrulingMaxSynchPeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_overrulingMaxSynchPeriod", "overrulingMaxSynchPeriod", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SynchActivityComplexType::getOverrulingMaxSynchPeriod, SynchActivityComplexType::setOverrulingMaxSynchPeriod, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _schedule
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.Schedule.class, "_schedule", "schedule", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SynchActivityComplexType::getSchedule, SynchActivityComplexType::setSchedule, nl.ixvodex.fews.castor.Schedule::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeOut
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(long.class, "_timeOut", "timeOut", org.exolab.castor.xml.NodeType.Element);
        // A primitive long: an absent timeOut leaves 0, and a timeOut element with content 30 sets
        // 30. The descriptor gives no unit for the number.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SynchActivityComplexType::getTimeOut, SynchActivityComplexType::setTimeOut));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _triggers
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.Triggers.class, "_triggers", "triggers", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SynchActivityComplexType::getTriggers, SynchActivityComplexType::setTriggers, nl.ixvodex.fews.castor.Triggers::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * No access mode is declared. With getJavaClass, this is all the class overrides; the name and
     * namespace come from the inherited setters called in the constructor.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SynchActivityComplexType.class;
    }
}
