/*
 * Describes TaskSize to Castor as a sequence of width and height elements in the fews namespace,
 * both primitive ints. Each handler needs only the getter and setter references, because an int
 * needs no nested object built.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TaskSizeDescriptor: the XML form of TaskSize: the width and height of a task box in pixels, as elements.
 */
public class TaskSizeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TaskSizeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TaskSize");
        // Width is registered before height, so width comes first in the sequence even though
        // TaskSize declares height first.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _width
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_width", "width", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskSize::getWidth, TaskSize::setWidth));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _height
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_height", "height", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskSize::getHeight, TaskSize::setHeight));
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
        return nl.ixvodex.fews.castor.TaskSize.class;
    }
}
