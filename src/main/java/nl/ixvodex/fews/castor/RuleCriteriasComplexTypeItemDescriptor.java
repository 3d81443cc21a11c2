/*
 * Maps one RuleCriteriasComplexTypeItem, the repeated group inside RuleCriteriasComplexType. Each
 * item is a ruleCriteria element holding a RuleCriteriaComplexType, followed by a
 * ruleCriteriaLogicalOperator element with a LogicalOperatorEnumStringType value. The descriptor
 * has an XML name but no namespace, because RuleCriteriasComplexTypeDescriptor uses it for a
 * container field; only its two fields appear in a document, each qualified with the fews
 * namespace.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RuleCriteriasComplexTypeItemDescriptor: the XML form of RuleCriteriasComplexTypeItem: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class RuleCriteriasComplexTypeItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public RuleCriteriasComplexTypeItemDescriptor() {
        super();
        setXMLName("RuleCriteriasComplexTypeItem");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _ruleCriteria
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RuleCriteriaComplexType.class, "_ruleCriteria", "ruleCriteria", org.exolab.castor.xml.NodeType.Element);
        // ruleCriteria is a nested object, so the handler is given the RuleCriteriaComplexType
        // constructor to create the value being read, which is then stored with setRuleCriteria.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RuleCriteriasComplexTypeItem::getRuleCriteria, RuleCriteriasComplexTypeItem::setRuleCriteria, nl.ixvodex.fews.castor.RuleCriteriaComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _ruleCriteriaLogicalOperator
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.LogicalOperatorEnumStringType.class, "_ruleCriteriaLogicalOperator", "ruleCriteriaLogicalOperator", org.exolab.castor.xml.NodeType.Element);
        // The operator is an enum. EnumFieldHandler converts it to and from its string form, and
        // immutable makes it be replaced through the setter rather than changed in place.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.LogicalOperatorEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(RuleCriteriasComplexTypeItem::getRuleCriteriaLogicalOperator, RuleCriteriasComplexTypeItem::setRuleCriteriaLogicalOperator)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Names the class created for each item group found while reading.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.RuleCriteriasComplexTypeItem.class;
    }
}
