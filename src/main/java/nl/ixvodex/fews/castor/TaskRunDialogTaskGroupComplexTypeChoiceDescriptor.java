/*
 * Describes to castor the wrapper that holds one entry of a task group's choice list. Its single
 * field is a container whose own descriptor,
 * TaskRunDialogTaskGroupComplexTypeChoiceItemDescriptor, defines the real elements. No namespace
 * URI is set here, either on the class or on the field.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogTaskGroupComplexTypeChoiceDescriptor: the XML form of TaskRunDialogTaskGroupComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TaskRunDialogTaskGroupComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TaskRunDialogTaskGroupComplexTypeChoiceDescriptor() {
        super();
        setXMLName("TaskRunDialogTaskGroupComplexTypeChoice");
        // Choice compositor with a single field: each wrapper holds exactly one item.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _taskRunDialogTaskGroupComplexTypeChoiceItem
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoiceItem.class, "_taskRunDialogTaskGroupComplexTypeChoiceItem", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskRunDialogTaskGroupComplexTypeChoice::getTaskRunDialogTaskGroupComplexTypeChoiceItem, TaskRunDialogTaskGroupComplexTypeChoice::setTaskRunDialogTaskGroupComplexTypeChoiceItem, nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoiceItem::new));
        // Container: the item's own elements sit inline in the parent, with no wrapping element
        // for this field.
        desc.setContainer(true);
        // The item's descriptor is given explicitly, so castor uses it to map the simpleTask,
        // operatorTask and archiveTask elements.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoiceItemDescriptor());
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
        return nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice.class;
    }
}
