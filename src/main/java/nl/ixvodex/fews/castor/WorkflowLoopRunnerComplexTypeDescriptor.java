/*
 * Tells Castor how to map WorkflowLoopRunnerComplexType to and from an element of that same name
 * in the fews namespace. The constructor registers three child elements in sequence: a single
 * workflowId string, a single runPeriodOptions object and a repeating triggerOptions list. Each is
 * bound through method references to the type's getters and setters or its adder. The two
 * object-valued fields also get a constructor reference for building new children while reading.
 */
package nl.ixvodex.fews.castor;

/**
 * Class WorkflowLoopRunnerComplexTypeDescriptor: the XML form of WorkflowLoopRunnerComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class WorkflowLoopRunnerComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public WorkflowLoopRunnerComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("WorkflowLoopRunnerComplexType");
        // Sequence order means workflowId, runPeriodOptions and triggerOptions are expected in the
        // order they are registered here.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _workflowId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workflowId", "workflowId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowLoopRunnerComplexType::getWorkflowId, WorkflowLoopRunnerComplexType::setWorkflowId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _runPeriodOptions
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RunPeriodOptionsComplexType.class, "_runPeriodOptions", "runPeriodOptions", org.exolab.castor.xml.NodeType.Element);
        // Unlike the list handler below, this handler fills a single slot: one
        // RunPeriodOptionsComplexType is created from the constructor reference and stored with
        // setRunPeriodOptions.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WorkflowLoopRunnerComplexType::getRunPeriodOptions, WorkflowLoopRunnerComplexType::setRunPeriodOptions, nl.ixvodex.fews.castor.RunPeriodOptionsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _triggerOptionsList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TriggerOptionsComplexType.class, "_triggerOptionsList", "triggerOptions", org.exolab.castor.xml.NodeType.Element);
        // Each triggerOptions element read becomes a new TriggerOptionsComplexType appended with
        // addTriggerOptions, so repeats accumulate. When writing, getTriggerOptions supplies the
        // items.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<WorkflowLoopRunnerComplexType, nl.ixvodex.fews.castor.TriggerOptionsComplexType>(WorkflowLoopRunnerComplexType::getTriggerOptions, WorkflowLoopRunnerComplexType::addTriggerOptions, nl.ixvodex.fews.castor.TriggerOptionsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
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
        // Links this descriptor to the class whose instances it builds and writes.
        return nl.ixvodex.fews.castor.WorkflowLoopRunnerComplexType.class;
    }
}
