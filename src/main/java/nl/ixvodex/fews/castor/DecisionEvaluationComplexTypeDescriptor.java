/*
 * Maps DecisionEvaluationComplexType to XML as a sequence of two nested elements:
 * initialConditionalWorkflow, then conditionalWorkflow. Neither field is a simple value, so
 * neither is marked immutable. Each handler carries a constructor for its nested type.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DecisionEvaluationComplexTypeDescriptor: the XML form of DecisionEvaluationComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DecisionEvaluationComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DecisionEvaluationComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("DecisionEvaluationComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _initialConditionalWorkflow
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DecisionInitialConditionalWorkflowComplexType.class, "_initialConditionalWorkflow", "initialConditionalWorkflow", org.exolab.castor.xml.NodeType.Element);
        // The reader uses the supplied constructor to create the nested
        // DecisionInitialConditionalWorkflowComplexType for this element and stores it through
        // setInitialConditionalWorkflow.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DecisionEvaluationComplexType::getInitialConditionalWorkflow, DecisionEvaluationComplexType::setInitialConditionalWorkflow, nl.ixvodex.fews.castor.DecisionInitialConditionalWorkflowComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _conditionalWorkflow
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DecisionConditionalWorkflowComplexType.class, "_conditionalWorkflow", "conditionalWorkflow", org.exolab.castor.xml.NodeType.Element);
        // The same pattern for conditionalWorkflow. The contents of that element are described by
        // DecisionConditionalWorkflowComplexTypeDescriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DecisionEvaluationComplexType::getConditionalWorkflow, DecisionEvaluationComplexType::setConditionalWorkflow, nl.ixvodex.fews.castor.DecisionConditionalWorkflowComplexType::new));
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
        // Must match the bean whose accessors the two handlers above use.
        return nl.ixvodex.fews.castor.DecisionEvaluationComplexType.class;
    }
}
