/*
 * Tells Castor how a RunOptionsGroupSequence is read from and written to XML. The constructor
 * registers six field descriptors, each pairing a bean field with an XML name and a handler built
 * from the bean's getter and setter method references. Castor walks these descriptors in the order
 * they are added. Every field here is mapped as an element, not as an attribute. getJavaClass
 * links the descriptor to the bean class that Castor creates and fills.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RunOptionsGroupSequenceDescriptor: the XML form of RunOptionsGroupSequence: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class RunOptionsGroupSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public RunOptionsGroupSequenceDescriptor() {
        super();
        setXMLName("RunOptionsGroupSequence");
        // Child elements must appear in the order the field descriptors are added below, so
        // reordering the addFieldDescriptor calls changes the element order Castor expects and
        // writes.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _properties
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PropertiesComplexType.class, "_properties", "properties", org.exolab.castor.xml.NodeType.Element);
        // The third argument is a factory, so Castor can create an empty PropertiesComplexType
        // when it meets a properties element and then fill it before passing it to setProperties.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RunOptionsGroupSequence::getProperties, RunOptionsGroupSequence::setProperties, nl.ixvodex.fews.castor.PropertiesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _workflowId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workflowId", "workflowId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RunOptionsGroupSequence::getWorkflowId, RunOptionsGroupSequence::setWorkflowId));
        // Marked immutable, so the string is replaced as a whole through setWorkflowId rather than
        // changed in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _refreshConfigAfterCompletion
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_refreshConfigAfterCompletion", "refreshConfigAfterCompletion", org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean cannot be null, so this handler also takes the has and delete
        // methods, letting Castor tell an unset flag from one set to false and clear it again.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(RunOptionsGroupSequence::getRefreshConfigAfterCompletion, RunOptionsGroupSequence::hasRefreshConfigAfterCompletion, RunOptionsGroupSequence::setRefreshConfigAfterCompletion, RunOptionsGroupSequence::deleteRefreshConfigAfterCompletion));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _secondaryWorkflowGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SecondaryWorkflowGroup.class, "_secondaryWorkflowGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RunOptionsGroupSequence::getSecondaryWorkflowGroup, RunOptionsGroupSequence::setSecondaryWorkflowGroup, nl.ixvodex.fews.castor.SecondaryWorkflowGroup::new));
        // As a container with the placeholder XML name, the group has no wrapping element of its
        // own; the descriptor set on the next line supplies its fields, which appear directly
        // inside this element.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.SecondaryWorkflowGroupDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _moduleInstanceIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_moduleInstanceIdList", "moduleInstanceId", org.exolab.castor.xml.NodeType.Element);
        // Each repeated moduleInstanceId element is passed to addModuleInstanceId one at a time,
        // and on writing the array from getModuleInstanceId is emitted in its stored order.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RunOptionsGroupSequence, java.lang.String>(RunOptionsGroupSequence::getModuleInstanceId, RunOptionsGroupSequence::addModuleInstanceId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _enableAutoApprove
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_enableAutoApprove", "enableAutoApprove", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(RunOptionsGroupSequence::getEnableAutoApprove, RunOptionsGroupSequence::hasEnableAutoApprove, RunOptionsGroupSequence::setEnableAutoApprove, RunOptionsGroupSequence::deleteEnableAutoApprove));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * Returning null leaves the access mode to Castor's default.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.RunOptionsGroupSequence.class;
    }
}
