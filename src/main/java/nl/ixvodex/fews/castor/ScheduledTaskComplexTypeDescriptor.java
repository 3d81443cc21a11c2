/*
 * Maps ScheduledTaskComplexType to XML as a sequence in the fews namespace: cancelAllowed, then
 * the embedded choice, then schedulingInterval, schedulingPeriod, schedulingTime0Shift and
 * suspendAllowed, all single-valued elements. The choice field is a container whose content comes
 * from a nested ScheduledTaskComplexTypeChoiceDescriptor, so its scheduling, schedulingInterval or
 * yearlyScheduling element appears directly between cancelAllowed and the elements that follow,
 * with no wrapper of its own. Object-valued fields get handlers with constructor references for
 * creating children, while the two booleans use plain getter and setter handlers.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ScheduledTaskComplexTypeDescriptor: the XML form of ScheduledTaskComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ScheduledTaskComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ScheduledTaskComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ScheduledTaskComplexType");
        // With a sequence compositor, the order in which the field descriptors are added below is
        // the element order, so reordering the addFieldDescriptor calls changes the XML this type
        // expects and writes.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _cancelAllowed
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_cancelAllowed", "cancelAllowed", org.exolab.castor.xml.NodeType.Element);
        // Boolean element with a plain getter and setter handler; the class keeps no has-flag for
        // it, so when the element is absent the field stays at Java's default false.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ScheduledTaskComplexType::getCancelAllowed, ScheduledTaskComplexType::setCancelAllowed));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _scheduledTaskComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScheduledTaskComplexTypeChoice.class, "_scheduledTaskComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScheduledTaskComplexType::getScheduledTaskComplexTypeChoice, ScheduledTaskComplexType::setScheduledTaskComplexTypeChoice, nl.ixvodex.fews.castor.ScheduledTaskComplexTypeChoice::new));
        // As a container, the field has no element of its own, so the placeholder XML name given
        // above is never written or matched; the choice's own elements stand in its place.
        desc.setContainer(true);
        // A new ScheduledTaskComplexTypeChoiceDescriptor for each parent descriptor supplies the
        // three choice elements and their handlers.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ScheduledTaskComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _schedulingInterval
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_schedulingInterval", "schedulingInterval", org.exolab.castor.xml.NodeType.Element);
        // This schedulingInterval uses the same element name and namespace as the choice's
        // schedulingInterval, but it sets the field on ScheduledTaskComplexType, not on the choice
        // object.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScheduledTaskComplexType::getSchedulingInterval, ScheduledTaskComplexType::setSchedulingInterval, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _schedulingPeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PeriodComplexType.class, "_schedulingPeriod", "schedulingPeriod", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScheduledTaskComplexType::getSchedulingPeriod, ScheduledTaskComplexType::setSchedulingPeriod, nl.ixvodex.fews.castor.PeriodComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _schedulingTime0Shift
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_schedulingTime0Shift", "schedulingTime0Shift", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScheduledTaskComplexType::getSchedulingTime0Shift, ScheduledTaskComplexType::setSchedulingTime0Shift, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _suspendAllowed
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_suspendAllowed", "suspendAllowed", org.exolab.castor.xml.NodeType.Element);
        // Last element of the sequence; like cancelAllowed, an absent element leaves the field
        // false.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ScheduledTaskComplexType::getSuspendAllowed, ScheduledTaskComplexType::setSuspendAllowed));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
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
        // Names ScheduledTaskComplexType as the class built when this XML is read.
        return nl.ixvodex.fews.castor.ScheduledTaskComplexType.class;
    }
}
