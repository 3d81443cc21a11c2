package nl.ixvodex.fews.castor;

/**
 * Class WorkflowComplexTypeDescriptor: the XML form of WorkflowComplexType (id, name, value, version, label, unit, start,
 * end, multiplier and divider as attributes, the other fields as elements, as in the other descriptors of
 * this package).
 */
public class WorkflowComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public WorkflowComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("workflow");
        // Under a sequence compositor the element descriptors are expected in the order they are
        // added below, so activity elements come before properties; the version attribute takes no
        // place in that order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _activityList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ActivityComplexType.class, "_activityList", "activity", org.exolab.castor.xml.NodeType.Element);
        // Each activity element read is built with the ActivityComplexType constructor and
        // appended through addActivity, so document order is kept; writing takes the activities
        // from getActivity.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<WorkflowComplexType, nl.ixvodex.fews.castor.ActivityComplexType>(WorkflowComplexType::getActivity, WorkflowComplexType::addActivity, nl.ixvodex.fews.castor.ActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _version
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowComplexType::getVersion, WorkflowComplexType::setVersion));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _properties
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WorkflowPropertiesComplexType.class, "_properties", "properties", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WorkflowComplexType::getProperties, WorkflowComplexType::setProperties, nl.ixvodex.fews.castor.WorkflowPropertiesComplexType::new));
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
        return nl.ixvodex.fews.castor.WorkflowComplexType.class;
    }
}
