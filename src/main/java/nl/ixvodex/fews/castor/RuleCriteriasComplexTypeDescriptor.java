/*
 * Maps RuleCriteriasComplexType onto XML in the fews namespace. A rule string is written as an
 * attribute. The elements follow in this order: ruleIndex, rulePreferredColor, valuetype and
 * indextype, then a repeated group of RuleCriteriasComplexTypeItem entries. The two text elements
 * hold strings, and valuetype and indextype hold DataTypeEnumStringType values. Each item pairs a
 * ruleCriteria element with a logical operator, as RuleCriteriasComplexTypeItemDescriptor lays
 * out.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RuleCriteriasComplexTypeDescriptor: the XML form of RuleCriteriasComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class RuleCriteriasComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public RuleCriteriasComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("RuleCriteriasComplexType");
        // Sequence compositor: the element fields are expected in the order in which they are
        // added below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _rule
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_rule", "rule", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RuleCriteriasComplexType::getRule, RuleCriteriasComplexType::setRule));
        // Marked immutable, so when reading, the string is stored through setRule as a new value
        // rather than changed in place; the same holds for every string and enum field below.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _ruleIndex
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_ruleIndex", "ruleIndex", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RuleCriteriasComplexType::getRuleIndex, RuleCriteriasComplexType::setRuleIndex));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _rulePreferredColor
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_rulePreferredColor", "rulePreferredColor", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RuleCriteriasComplexType::getRulePreferredColor, RuleCriteriasComplexType::setRulePreferredColor));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _valuetype
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.DataTypeEnumStringType.class, "_valuetype", "valuetype", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler wraps the plain getter and setter and converts between the
        // DataTypeEnumStringType value and its text, so valuetype is read and written as the
        // enum's string form.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.DataTypeEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(RuleCriteriasComplexType::getValuetype, RuleCriteriasComplexType::setValuetype)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _indextype
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.DataTypeEnumStringType.class, "_indextype", "indextype", org.exolab.castor.xml.NodeType.Element);
        // indextype uses the same enum type and handler as valuetype, bound to getIndextype and
        // setIndextype instead.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.DataTypeEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(RuleCriteriasComplexType::getIndextype, RuleCriteriasComplexType::setIndextype)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _items
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RuleCriteriasComplexTypeItem.class, "_items", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // When writing, getRuleCriteriasComplexTypeItem supplies the item list. When reading, each
        // newly built item is appended with addRuleCriteriasComplexTypeItem, one per group found
        // in the document.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RuleCriteriasComplexType, nl.ixvodex.fews.castor.RuleCriteriasComplexTypeItem>(RuleCriteriasComplexType::getRuleCriteriasComplexTypeItem, RuleCriteriasComplexType::addRuleCriteriasComplexTypeItem, nl.ixvodex.fews.castor.RuleCriteriasComplexTypeItem::new));
        // As containers, items add no element of their own, so their ruleCriteria and
        // ruleCriteriaLogicalOperator children appear directly inside this type after indextype.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.RuleCriteriasComplexTypeItemDescriptor());
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Names the class that Castor instantiates when reading a RuleCriteriasComplexType.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.RuleCriteriasComplexType.class;
    }
}
