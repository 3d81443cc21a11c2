package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogItemDescriptor: the XML form of TaskRunDialogItem: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TaskRunDialogItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TaskRunDialogItemDescriptor() {
        super();
        setXMLName("TaskRunDialogItem");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _taskGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexType.class, "_taskGroup", "taskGroup", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskRunDialogItem::getTaskGroup, TaskRunDialogItem::setTaskGroup, nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexType::new));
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
        return nl.ixvodex.fews.castor.TaskRunDialogItem.class;
    }
}
