/*
 * Describes TaskSelectionComplexType to Castor as an XML sequence in the fews namespace, with a
 * singleTask element followed by a scheduledTask element. The constructor adds one single-valued
 * element descriptor per child, in that order. Each descriptor's handler is built from method
 * references to the bean's getter and setter plus the child type's constructor, so the descriptor
 * can reach the field and also build the nested object when reading.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TaskSelectionComplexTypeDescriptor: the XML form of TaskSelectionComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TaskSelectionComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TaskSelectionComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TaskSelectionComplexType");
        // With a sequence compositor, the order of the addFieldDescriptor calls below sets the
        // element order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _singleTask
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SingleTaskComplexType.class, "_singleTask", "singleTask", org.exolab.castor.xml.NodeType.Element);
        // The third reference builds a new SingleTaskComplexType for the nested element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskSelectionComplexType::getSingleTask, TaskSelectionComplexType::setSingleTask, nl.ixvodex.fews.castor.SingleTaskComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _scheduledTask
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScheduledTaskComplexType.class, "_scheduledTask", "scheduledTask", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskSelectionComplexType::getScheduledTask, TaskSelectionComplexType::setScheduledTask, nl.ixvodex.fews.castor.ScheduledTaskComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is set for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Binds this descriptor to TaskSelectionComplexType.
        return nl.ixvodex.fews.castor.TaskSelectionComplexType.class;
    }
}
