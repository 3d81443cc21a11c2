/*
 * Describes to Castor how TaskRunDialog maps to XML: a TaskRunDialog element in the fews namespace
 * whose children come in a fixed sequence. First is a title, then a showProperties flag, then any
 * number of TaskRunDialogItem entries. Each field descriptor pairs an XML name and node type with
 * a handler built from the class's getter and setter, which marshalling and unmarshalling call.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogDescriptor: the XML form of TaskRunDialog: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TaskRunDialogDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TaskRunDialogDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TaskRunDialog");
        // Sequence compositor: children must appear in the order their descriptors are added
        // below, so reordering the addFieldDescriptor calls changes the XML that is expected.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _title
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_title", "title", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskRunDialog::getTitle, TaskRunDialog::setTitle));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _showProperties
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_showProperties", "showProperties", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskRunDialog::getShowProperties, TaskRunDialog::setShowProperties));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _taskRunDialogItemList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TaskRunDialogItem.class, "_taskRunDialogItemList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The getter returns the items as an array, the adder appends one item at a time on
        // unmarshal, and TaskRunDialogItem::new makes each new item to be filled.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TaskRunDialog, nl.ixvodex.fews.castor.TaskRunDialogItem>(TaskRunDialog::getTaskRunDialogItem, TaskRunDialog::addTaskRunDialogItem, nl.ixvodex.fews.castor.TaskRunDialogItem::new));
        // As a container, its placeholder XML name is not written; each item's taskGroup element
        // sits directly inside TaskRunDialog, laid out by the item descriptor set next.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.TaskRunDialogItemDescriptor());
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TaskRunDialog.class;
    }
}
