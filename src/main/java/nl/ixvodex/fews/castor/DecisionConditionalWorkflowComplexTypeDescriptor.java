/*
 * Maps DecisionConditionalWorkflowComplexType to XML as a repeated variableId element, a single
 * workflowId element and a nested stateChanges element, in that order under a sequence compositor.
 * Each field descriptor reaches the bean only through its public methods.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DecisionConditionalWorkflowComplexTypeDescriptor: the XML form of DecisionConditionalWorkflowComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DecisionConditionalWorkflowComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DecisionConditionalWorkflowComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("DecisionConditionalWorkflowComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _variableIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_variableIdList", "variableId", org.exolab.castor.xml.NodeType.Element);
        // Multivalued field: on reading, the handler passes each variableId element to
        // addVariableId, which appends it to the ArrayList, keeping duplicates and document order.
        // On writing it calls getVariableId, which copies the list into a new String array. For
        // example, elements a, b, a are read into the list [a, b, a] and written back as the same
        // three elements; an empty list gives a zero-length array and no elements.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DecisionConditionalWorkflowComplexType, java.lang.String>(DecisionConditionalWorkflowComplexType::getVariableId, DecisionConditionalWorkflowComplexType::addVariableId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _workflowId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workflowId", "workflowId", org.exolab.castor.xml.NodeType.Element);
        // workflowId is a single String element stored with setWorkflowId.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DecisionConditionalWorkflowComplexType::getWorkflowId, DecisionConditionalWorkflowComplexType::setWorkflowId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _stateChanges
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StateChanges.class, "_stateChanges", "stateChanges", org.exolab.castor.xml.NodeType.Element);
        // StateChanges::new lets the reader create the nested object for the stateChanges element
        // before it is stored with setStateChanges.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DecisionConditionalWorkflowComplexType::getStateChanges, DecisionConditionalWorkflowComplexType::setStateChanges, nl.ixvodex.fews.castor.StateChanges::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Reports no access mode for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // The class whose methods the handlers above reference.
        return nl.ixvodex.fews.castor.DecisionConditionalWorkflowComplexType.class;
    }
}
