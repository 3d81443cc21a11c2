/*
 * Tells Castor how to map WorkflowDescriptorsComplexType to and from the workflowDescriptors
 * element in the fews namespace. The constructor registers a single version attribute and then a
 * repeating workflowDescriptor child element. Each is bound through method references to the
 * type's accessors.
 */
package nl.ixvodex.fews.castor;

/**
 * Class WorkflowDescriptorsComplexTypeDescriptor: the XML form of WorkflowDescriptorsComplexType (id, name, value, version, label, unit, start,
 * end, multiplier and divider as attributes, the other fields as elements, as in the other descriptors of
 * this package).
 */
public class WorkflowDescriptorsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public WorkflowDescriptorsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("workflowDescriptors");
        // With a sequence compositor, child elements are expected in the order in which their
        // descriptors are added below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _version
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowDescriptorsComplexType::getVersion, WorkflowDescriptorsComplexType::setVersion));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _workflowDescriptorList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WorkflowDescriptorComplexType.class, "_workflowDescriptorList", "workflowDescriptor", org.exolab.castor.xml.NodeType.Element);
        // When reading, each workflowDescriptor element gets a new WorkflowDescriptorComplexType
        // from the constructor reference and is appended with addWorkflowDescriptor. When writing,
        // the items come from getWorkflowDescriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<WorkflowDescriptorsComplexType, nl.ixvodex.fews.castor.WorkflowDescriptorComplexType>(WorkflowDescriptorsComplexType::getWorkflowDescriptor, WorkflowDescriptorsComplexType::addWorkflowDescriptor, nl.ixvodex.fews.castor.WorkflowDescriptorComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued is what lets the element occur more than once, and it pairs with the list
        // handler above. Setting it to false would fit a single child only.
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
        return nl.ixvodex.fews.castor.WorkflowDescriptorsComplexType.class;
    }
}
