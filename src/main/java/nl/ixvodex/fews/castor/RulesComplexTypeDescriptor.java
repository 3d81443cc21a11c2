/*
 * Maps RulesComplexType to XML in the fews namespace as a sequence of three element fields. First
 * come any number of variable elements holding DecisionVariableDefinitionComplexType, then one
 * criticalConditions element and one transitionRules element. Unlike the container fields
 * elsewhere in this package, each field here has a real element name, so every value is wrapped in
 * its own element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RulesComplexTypeDescriptor: the XML form of RulesComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class RulesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public RulesComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("RulesComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _variableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType.class, "_variableList", "variable", org.exolab.castor.xml.NodeType.Element);
        // Each variable element read from a document is created with the
        // DecisionVariableDefinitionComplexType constructor and appended with addVariable;
        // getVariable provides the list for writing.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RulesComplexType, nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType>(RulesComplexType::getVariable, RulesComplexType::addVariable, nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _criticalConditions
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType.class, "_criticalConditions", "criticalConditions", org.exolab.castor.xml.NodeType.Element);
        // A single-valued nested object: a CriticalConditionLookUpComplexType is created for the
        // criticalConditions element and stored with setCriticalConditions.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RulesComplexType::getCriticalConditions, RulesComplexType::setCriticalConditions, nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _transitionRules
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TransitionRulesComplexType.class, "_transitionRules", "transitionRules", org.exolab.castor.xml.NodeType.Element);
        // transitionRules follows the same single-valued pattern and comes after
        // criticalConditions in the sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RulesComplexType::getTransitionRules, RulesComplexType::setTransitionRules, nl.ixvodex.fews.castor.TransitionRulesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * Returns null: no access mode is declared for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.RulesComplexType.class;
    }
}
