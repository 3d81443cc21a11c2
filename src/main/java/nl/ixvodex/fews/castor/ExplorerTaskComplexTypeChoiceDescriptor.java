/*
 * Tells castor how ExplorerTaskComplexTypeChoice maps to XML, as a choice group of three text
 * elements in the fews namespace: taskClass, taskExe and separator. Each field is bound to the
 * bean through getter and setter references and gets a default FieldValidator. The descriptor sets
 * an XML name but no namespace of its own, so each field sets the namespace itself.
 * ExplorerTaskComplexTypeDescriptor uses this descriptor for its container field of this type.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExplorerTaskComplexTypeChoiceDescriptor: the XML form of ExplorerTaskComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ExplorerTaskComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ExplorerTaskComplexTypeChoiceDescriptor() {
        super();
        setXMLName("ExplorerTaskComplexTypeChoice");
        // The choice compositor means one of the described elements stands for the group, rather
        // than all three appearing in sequence.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _taskClass
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_taskClass", "taskClass", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ExplorerTaskComplexTypeChoice::getTaskClass, ExplorerTaskComplexTypeChoice::setTaskClass));
        // Marked immutable, as is each String field here, so castor assigns a whole new value
        // through the setter instead of changing the object in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // A fresh default FieldValidator per field with no occurrence limits set here, so any
        // bounds come from FieldValidator's own defaults.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _taskExe
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_taskExe", "taskExe", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ExplorerTaskComplexTypeChoice::getTaskExe, ExplorerTaskComplexTypeChoice::setTaskExe));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _separator
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_separator", "separator", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ExplorerTaskComplexTypeChoice::getSeparator, ExplorerTaskComplexTypeChoice::setSeparator));
        desc.setImmutable(true);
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
        return nl.ixvodex.fews.castor.ExplorerTaskComplexTypeChoice.class;
    }
}
