/*
 * Describes to castor how a TaskRunDialogTaskDependencyComplexType maps to XML: a sequence of one
 * taskName element followed by any number of vertex elements, each read into a PixelPosition.
 * Unlike the task descriptor, it stores its namespace and XML name in the parent through setters
 * and leaves the parent's getters in place.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogTaskDependencyComplexTypeDescriptor: the XML form of TaskRunDialogTaskDependencyComplexType: the name of the task depended on and the vertices of the line to it, as elements.
 */
public class TaskRunDialogTaskDependencyComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TaskRunDialogTaskDependencyComplexTypeDescriptor() {
        super();
        // Stored in the parent through setNameSpaceURI and setXMLName, because this class does not
        // override getNameSpaceURI or getXMLName.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TaskRunDialogTaskDependencyComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _taskName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_taskName", "taskName", org.exolab.castor.xml.NodeType.Element);
        // taskName is a plain String element reached through getTaskName and setTaskName; it is
        // not marked immutable, unlike the String fields in the task descriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskRunDialogTaskDependencyComplexType::getTaskName, TaskRunDialogTaskDependencyComplexType::setTaskName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _vertex
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PixelPosition.class, "_vertex", "vertex", org.exolab.castor.xml.NodeType.Element);
        // Every vertex element becomes a new PixelPosition that is passed to addVertex, so a line
        // with four vertices gives four calls, in document order.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TaskRunDialogTaskDependencyComplexType, nl.ixvodex.fews.castor.PixelPosition>(TaskRunDialogTaskDependencyComplexType::getVertex, TaskRunDialogTaskDependencyComplexType::addVertex, nl.ixvodex.fews.castor.PixelPosition::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets vertex repeat; taskName remains single-valued.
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
        return nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType.class;
    }
}
