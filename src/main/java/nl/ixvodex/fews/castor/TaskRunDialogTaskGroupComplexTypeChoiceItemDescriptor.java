/*
 * Describes to castor the item inside a task group choice entry: exactly one of three task
 * elements, simpleTask, operatorTask or archiveTask. Each maps to a field of its own type through
 * the item's get and set methods, together with a constructor that supplies the object to fill.
 * The choice wrapper's descriptor attaches this descriptor to its container field.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogTaskGroupComplexTypeChoiceItemDescriptor: the XML form of TaskRunDialogTaskGroupComplexTypeChoiceItem: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TaskRunDialogTaskGroupComplexTypeChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TaskRunDialogTaskGroupComplexTypeChoiceItemDescriptor() {
        super();
        setXMLName("TaskRunDialogTaskGroupComplexTypeChoiceItem");
        // Choice compositor: an item holds one of the three elements below, not a sequence of
        // them.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _simpleTask
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TaskRunDialogSimpleTaskComplexType.class, "_simpleTask", "simpleTask", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference supplies a fresh TaskRunDialogSimpleTaskComplexType to fill
        // when a simpleTask element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskRunDialogTaskGroupComplexTypeChoiceItem::getSimpleTask, TaskRunDialogTaskGroupComplexTypeChoiceItem::setSimpleTask, nl.ixvodex.fews.castor.TaskRunDialogSimpleTaskComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _operatorTask
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TaskRunDialogOperatorTaskComplexType.class, "_operatorTask", "operatorTask", org.exolab.castor.xml.NodeType.Element);
        // operatorTask is mapped like simpleTask, with its own type and constructor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskRunDialogTaskGroupComplexTypeChoiceItem::getOperatorTask, TaskRunDialogTaskGroupComplexTypeChoiceItem::setOperatorTask, nl.ixvodex.fews.castor.TaskRunDialogOperatorTaskComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _archiveTask
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TaskRunDialogArchiveTaskComplexType.class, "_archiveTask", "archiveTask", org.exolab.castor.xml.NodeType.Element);
        // archiveTask follows the same pattern as the two task fields above.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskRunDialogTaskGroupComplexTypeChoiceItem::getArchiveTask, TaskRunDialogTaskGroupComplexTypeChoiceItem::setArchiveTask, nl.ixvodex.fews.castor.TaskRunDialogArchiveTaskComplexType::new));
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
        return nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoiceItem.class;
    }
}
