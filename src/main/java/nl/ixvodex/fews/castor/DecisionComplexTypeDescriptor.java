/*
 * Describes how a DecisionComplexType is turned into XML in the fews namespace and read back. The
 * constructor builds one field descriptor per bean field and registers each in turn. Each
 * descriptor is tied to the bean's getter and setter by method reference, so writing reads values
 * through the getters and reading stores them through the setters. Only id is an attribute; the
 * six remaining fields are child elements, in the order they are registered. getJavaClass ties the
 * descriptor to the bean class it maps.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DecisionComplexTypeDescriptor: the XML form of DecisionComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DecisionComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DecisionComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("DecisionComplexType");
        // A sequence compositor makes child order matter, so the order of the addFieldDescriptor
        // calls below is the order the elements must appear in; moving a block changes the XML
        // that is expected and produced.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // The only attribute of this type. Unlike each element field below, it gets no namespace
        // URI; getId supplies the value when writing and setId receives it when reading.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DecisionComplexType::getId, DecisionComplexType::setId));
        // The String and enum fields here are flagged immutable, while the four nested object
        // fields below are not.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _stateDefinitionId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_stateDefinitionId", "stateDefinitionId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DecisionComplexType::getStateDefinitionId, DecisionComplexType::setStateDefinitionId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _evaluationType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.DecisionEvaluationTypeEnumStringType.class, "_evaluationType", "evaluationType", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler wraps the plain getter/setter pair and is given the enum class, so the
        // element text is handled as a DecisionEvaluationTypeEnumStringType value rather than as a
        // raw String field.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.DecisionEvaluationTypeEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(DecisionComplexType::getEvaluationType, DecisionComplexType::setEvaluationType)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputState
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputState.class, "_inputState", "inputState", org.exolab.castor.xml.NodeType.Element);
        // The third argument supplies a constructor, giving the reader a new InputState for the
        // inputState element. outputState below uses the same InputState class and differs only in
        // its XML name and accessors.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DecisionComplexType::getInputState, DecisionComplexType::setInputState, nl.ixvodex.fews.castor.InputState::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputState
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputState.class, "_outputState", "outputState", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DecisionComplexType::getOutputState, DecisionComplexType::setOutputState, nl.ixvodex.fews.castor.InputState::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _conditionRules
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RuleConstraintsComplexType.class, "_conditionRules", "conditionRules", org.exolab.castor.xml.NodeType.Element);
        // conditionRules and transitionRules share RuleConstraintsComplexType; only the element
        // name decides which setter receives the object that is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DecisionComplexType::getConditionRules, DecisionComplexType::setConditionRules, nl.ixvodex.fews.castor.RuleConstraintsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _transitionRules
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RuleConstraintsComplexType.class, "_transitionRules", "transitionRules", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DecisionComplexType::getTransitionRules, DecisionComplexType::setTransitionRules, nl.ixvodex.fews.castor.RuleConstraintsComplexType::new));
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
        // Must name the same class whose getters and setters the handlers above reference, or the
        // method references would not match the mapped type.
        return nl.ixvodex.fews.castor.DecisionComplexType.class;
    }
}
