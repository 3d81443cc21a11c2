/*
 * Maps DecisionInitialConditionalWorkflowComplexType to XML as a repeated variableId element
 * followed by a single workflowId element. It has the same first two fields as the
 * conditional-workflow descriptor but no stateChanges field.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DecisionInitialConditionalWorkflowComplexTypeDescriptor: the XML form of DecisionInitialConditionalWorkflowComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DecisionInitialConditionalWorkflowComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DecisionInitialConditionalWorkflowComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("DecisionInitialConditionalWorkflowComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _variableIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_variableIdList", "variableId", org.exolab.castor.xml.NodeType.Element);
        // Multivalued String field: the list handler is given the getter for the whole collection
        // and addVariableId for adding single values. Being plain strings, the values need no
        // constructor argument.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DecisionInitialConditionalWorkflowComplexType, java.lang.String>(DecisionInitialConditionalWorkflowComplexType::getVariableId, DecisionInitialConditionalWorkflowComplexType::addVariableId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _workflowId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workflowId", "workflowId", org.exolab.castor.xml.NodeType.Element);
        // workflowId is a single immutable String element that goes through getWorkflowId and
        // setWorkflowId.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DecisionInitialConditionalWorkflowComplexType::getWorkflowId, DecisionInitialConditionalWorkflowComplexType::setWorkflowId));
        desc.setImmutable(true);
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
        // The class whose accessors the handlers above reference.
        return nl.ixvodex.fews.castor.DecisionInitialConditionalWorkflowComplexType.class;
    }
}
