/*
 * Maps DecisionModuleComplexType to XML as a sequence of five kinds of children: repeated
 * barrierConfiguration strings, repeated variable definitions, one rules element, repeated
 * decisionTree elements and one decisionEvaluation element. List fields go through
 * XmlListFieldHandler with a getter and an adder. Single fields go through getter/setter handlers.
 * Nested types are created with constructor references, and each is then filled according to its
 * own descriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DecisionModuleComplexTypeDescriptor: the XML form of DecisionModuleComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DecisionModuleComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DecisionModuleComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("DecisionModuleComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _barrierConfigurationList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_barrierConfigurationList", "barrierConfiguration", org.exolab.castor.xml.NodeType.Element);
        // Plain strings need no factory, so this list handler gets only getBarrierConfiguration
        // and addBarrierConfiguration. It is the only field of this type marked immutable.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DecisionModuleComplexType, java.lang.String>(DecisionModuleComplexType::getBarrierConfiguration, DecisionModuleComplexType::addBarrierConfiguration));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _variableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType.class, "_variableList", "variable", org.exolab.castor.xml.NodeType.Element);
        // For a list of complex elements the handler also takes a constructor, so each variable
        // element yields a new DecisionVariableDefinitionComplexType that is given to addVariable.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DecisionModuleComplexType, nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType>(DecisionModuleComplexType::getVariable, DecisionModuleComplexType::addVariable, nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _rules
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RulesComplexType.class, "_rules", "rules", org.exolab.castor.xml.NodeType.Element);
        // A single rules element, created with RulesComplexType::new and stored with setRules.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DecisionModuleComplexType::getRules, DecisionModuleComplexType::setRules, nl.ixvodex.fews.castor.RulesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _decisionTreeList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DecisionTreeComplexType.class, "_decisionTreeList", "decisionTree", org.exolab.castor.xml.NodeType.Element);
        // Each decisionTree element becomes a DecisionTreeComplexType whose barrierId and
        // decisions are described by DecisionTreeComplexTypeDescriptor; it is then added through
        // addDecisionTree.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DecisionModuleComplexType, nl.ixvodex.fews.castor.DecisionTreeComplexType>(DecisionModuleComplexType::getDecisionTree, DecisionModuleComplexType::addDecisionTree, nl.ixvodex.fews.castor.DecisionTreeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _decisionEvaluation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DecisionEvaluationComplexType.class, "_decisionEvaluation", "decisionEvaluation", org.exolab.castor.xml.NodeType.Element);
        // Last in the sequence: one decisionEvaluation element, whose two nested workflows are
        // described by DecisionEvaluationComplexTypeDescriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DecisionModuleComplexType::getDecisionEvaluation, DecisionModuleComplexType::setDecisionEvaluation, nl.ixvodex.fews.castor.DecisionEvaluationComplexType::new));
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
        // Must match the bean whose getters, setters and adders the handlers above reference.
        return nl.ixvodex.fews.castor.DecisionModuleComplexType.class;
    }
}
