/*
 * Describes to castor how a TaskRunDialogTaskGroupComplexType maps to XML in the fews namespace.
 * The name field is an attribute; workflowId and flowchart follow as elements, and then comes a
 * run of task elements. The run is stored as a list of choice wrappers, each holding one item that
 * holds one of simpleTask, operatorTask or archiveTask. The three descriptors for group, wrapper
 * and item are chained through setClassDescriptor and the wrapper's constructor, so the task
 * elements appear directly inside the group element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogTaskGroupComplexTypeDescriptor: the XML form of TaskRunDialogTaskGroupComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TaskRunDialogTaskGroupComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TaskRunDialogTaskGroupComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TaskRunDialogTaskGroupComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskRunDialogTaskGroupComplexType::getName, TaskRunDialogTaskGroupComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _workflowId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workflowId", "workflowId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskRunDialogTaskGroupComplexType::getWorkflowId, TaskRunDialogTaskGroupComplexType::setWorkflowId));
        // The two String fields, name and workflowId, are marked immutable; flowchart and the
        // choice list are not.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _flowchart
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TaskRunDialogFlowchartComplexType.class, "_flowchart", "flowchart", org.exolab.castor.xml.NodeType.Element);
        // The flowchart handler gets a TaskRunDialogFlowchartComplexType constructor, which
        // supplies the object to fill from the flowchart element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskRunDialogTaskGroupComplexType::getFlowchart, TaskRunDialogTaskGroupComplexType::setFlowchart, nl.ixvodex.fews.castor.TaskRunDialogFlowchartComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _taskRunDialogTaskGroupComplexTypeChoiceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice.class, "_taskRunDialogTaskGroupComplexTypeChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Each task element adds one new choice wrapper through
        // addTaskRunDialogTaskGroupComplexTypeChoice. For example, simpleTask then archiveTask
        // gives two wrappers: the first item holds the simple task and the second the archive
        // task.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TaskRunDialogTaskGroupComplexType, nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice>(TaskRunDialogTaskGroupComplexType::getTaskRunDialogTaskGroupComplexTypeChoice, TaskRunDialogTaskGroupComplexType::addTaskRunDialogTaskGroupComplexTypeChoice, nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice::new));
        // Container: the wrapper and its item add no elements of their own, so the task elements
        // sit directly inside the group element.
        desc.setContainer(true);
        // Supplies the wrapper's descriptor directly, which in turn builds the item descriptor
        // that knows the three task elements.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoiceDescriptor());
        // Multivalued lets the group hold any number of task elements, in any mix of the three
        // kinds.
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
        return nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexType.class;
    }
}
