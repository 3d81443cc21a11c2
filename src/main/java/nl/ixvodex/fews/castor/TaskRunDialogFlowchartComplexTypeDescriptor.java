/*
 * Tells Castor how TaskRunDialogFlowchartComplexType maps to XML: an element of that name in the
 * fews namespace holding a scale element and then a taskSize element, in that order. Each field's
 * handler wraps the class's getter and setter, so the marshaller reads values through them and the
 * unmarshaller writes values through them.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogFlowchartComplexTypeDescriptor: the XML form of TaskRunDialogFlowchartComplexType: the scale of the flowchart and the size of its task boxes, as elements.
 */
public class TaskRunDialogFlowchartComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TaskRunDialogFlowchartComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TaskRunDialogFlowchartComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _scale
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_scale", "scale", org.exolab.castor.xml.NodeType.Element);
        // Plain getter-setter handler with no has or delete method, so there is no way to tell a
        // scale that was never set, which reads as the int default 0, from one set to 0.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskRunDialogFlowchartComplexType::getScale, TaskRunDialogFlowchartComplexType::setScale));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _taskSize
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TaskSize.class, "_taskSize", "taskSize", org.exolab.castor.xml.NodeType.Element);
        // The NewInstance handler adds a factory, TaskSize::new, which creates the TaskSize object
        // that an unmarshalled taskSize element fills.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskRunDialogFlowchartComplexType::getTaskSize, TaskRunDialogFlowchartComplexType::setTaskSize, nl.ixvodex.fews.castor.TaskSize::new));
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
        return nl.ixvodex.fews.castor.TaskRunDialogFlowchartComplexType.class;
    }
}
