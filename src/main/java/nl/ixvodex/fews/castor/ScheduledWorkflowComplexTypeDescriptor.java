/*
 * Maps ScheduledWorkflowComplexType to the XML type scheduledWorkflowComplexType in the fews
 * namespace, with five single-valued elements: workflowId, schedulingStart, schedulingInterval,
 * stateSearchPeriodStart and coldStateId. The two strings use plain getter and setter handlers,
 * while the three object fields get handlers that also hold a constructor reference for the child
 * type. Unlike the ScheduledTask descriptors, it sets no compositor and attaches no field
 * validators, and the schedulingStart element's date and time attributes are described separately
 * by SchedulingStartDescriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ScheduledWorkflowComplexTypeDescriptor: a workflow of a script that the game clock dispatches
 * from its scheduling start every scheduling interval (element names are the field names).
 */
public class ScheduledWorkflowComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ScheduledWorkflowComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        // The XML name starts with a lower-case letter, whereas the ScheduledTask descriptors use
        // names starting with an upper-case letter.
        setXMLName("scheduledWorkflowComplexType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _workflowId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workflowId", "workflowId", org.exolab.castor.xml.NodeType.Element);
        // Unlike the fields of ScheduledTaskComplexTypeDescriptor, no FieldValidator is attached
        // here or on any of the other four fields.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ScheduledWorkflowComplexType::getWorkflowId, ScheduledWorkflowComplexType::setWorkflowId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _schedulingStart
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SchedulingStart.class, "_schedulingStart", "schedulingStart", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler create the SchedulingStart object, which the
        // element's date and time attributes then fill.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScheduledWorkflowComplexType::getSchedulingStart, ScheduledWorkflowComplexType::setSchedulingStart, nl.ixvodex.fews.castor.SchedulingStart::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _schedulingInterval
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_schedulingInterval", "schedulingInterval", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScheduledWorkflowComplexType::getSchedulingInterval, ScheduledWorkflowComplexType::setSchedulingInterval, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _stateSearchPeriodStart
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_stateSearchPeriodStart", "stateSearchPeriodStart", org.exolab.castor.xml.NodeType.Element);
        // stateSearchPeriodStart shares the TimeSpanComplexType type with schedulingInterval but
        // is a separate field with its own getter and setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScheduledWorkflowComplexType::getStateSearchPeriodStart, ScheduledWorkflowComplexType::setStateSearchPeriodStart, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _coldStateId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_coldStateId", "coldStateId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ScheduledWorkflowComplexType::getColdStateId, ScheduledWorkflowComplexType::setColdStateId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Links this descriptor to ScheduledWorkflowComplexType, the class the handlers read and
        // write.
        return nl.ixvodex.fews.castor.ScheduledWorkflowComplexType.class;
    }
}
