/*
 * Describes to Castor how a RuleConstraintsComplexType maps to and from XML. The class sits in the
 * fews namespace under the XML name RuleConstraintsComplexType and holds, in sequence order, one
 * repeated field of RuleConstraintChoice values.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RuleConstraintsComplexTypeDescriptor: the XML form of RuleConstraintsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class RuleConstraintsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public RuleConstraintsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("RuleConstraintsComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _ruleConstraintChoiceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RuleConstraintChoice.class, "_ruleConstraintChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // When writing, the list handler reads the whole list through getRuleConstraintChoice.
        // When reading, it creates each value with the RuleConstraintChoice constructor and
        // appends it with addRuleConstraintChoice.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RuleConstraintsComplexType, nl.ixvodex.fews.castor.RuleConstraintChoice>(RuleConstraintsComplexType::getRuleConstraintChoice, RuleConstraintsComplexType::addRuleConstraintChoice, nl.ixvodex.fews.castor.RuleConstraintChoice::new));
        // As a container the choice writes no element of its own, so the placeholder XML name
        // above is never used; RuleConstraintChoiceDescriptor lays out its children.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.RuleConstraintChoiceDescriptor());
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * Returns null, so no access mode is declared for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.RuleConstraintsComplexType.class;
    }
}
