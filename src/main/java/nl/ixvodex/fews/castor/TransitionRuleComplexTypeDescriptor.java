/*
 * Maps TransitionRuleComplexType to XML as an id attribute followed by a sequence of elements:
 * ruleType, a choice group, transitionCondition and timeOffset. ruleType passes through an enum
 * handler. The choice group is a container, so its single field, criticalConditionName from
 * TransitionRuleComplexTypeChoiceDescriptor, is written directly inside the rule element.
 * transitionCondition and timeOffset are nested objects in elements of their own, created through
 * their constructors while unmarshalling. All configuration happens in the constructor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TransitionRuleComplexTypeDescriptor: the XML form of TransitionRuleComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TransitionRuleComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TransitionRuleComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TransitionRuleComplexType");
        // The resulting element order is ruleType, criticalConditionName, transitionCondition,
        // then timeOffset, following the order in which the descriptors are added below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // id is an attribute and, unlike every element here, gets no namespace URI.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TransitionRuleComplexType::getId, TransitionRuleComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _ruleType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.RuleTypeEnumStringType.class, "_ruleType", "ruleType", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler wraps the plain getter and setter and converts between
        // RuleTypeEnumStringType values and the element's text, so the model holds the enum type
        // rather than a String.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.RuleTypeEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(TransitionRuleComplexType::getRuleType, TransitionRuleComplexType::setRuleType)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _transitionRuleComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TransitionRuleComplexTypeChoice.class, "_transitionRuleComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TransitionRuleComplexType::getTransitionRuleComplexTypeChoice, TransitionRuleComplexType::setTransitionRuleComplexTypeChoice, nl.ixvodex.fews.castor.TransitionRuleComplexTypeChoice::new));
        // As a container, this field writes no element under the name above. Its content, a
        // criticalConditionName element in the fews namespace, sits directly between ruleType and
        // transitionCondition.
        desc.setContainer(true);
        // This nested descriptor uses a choice compositor, so validation accepts at most one of
        // its fields; it describes only criticalConditionName.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.TransitionRuleComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _transitionCondition
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RuleCriteriasComplexType.class, "_transitionCondition", "transitionCondition", org.exolab.castor.xml.NodeType.Element);
        // Unlike the container, transitionCondition gets its own element; the constructor
        // reference lets the handler create the RuleCriteriasComplexType that the element's
        // content fills.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TransitionRuleComplexType::getTransitionCondition, TransitionRuleComplexType::setTransitionCondition, nl.ixvodex.fews.castor.RuleCriteriasComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeOffset
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeOffset.class, "_timeOffset", "timeOffset", org.exolab.castor.xml.NodeType.Element);
        // timeOffset follows the same pattern, creating a TimeOffset for its own element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TransitionRuleComplexType::getTimeOffset, TransitionRuleComplexType::setTimeOffset, nl.ixvodex.fews.castor.TimeOffset::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is specified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Each transitionRule element repeated by TransitionRulesComplexTypeDescriptor maps to
        // this class.
        return nl.ixvodex.fews.castor.TransitionRuleComplexType.class;
    }
}
