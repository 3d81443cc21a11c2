/*
 * Maps RuleCriteriaComplexType to the fews-namespace XML name RuleCriteriaComplexType. Its content
 * is a repeated sequence of RuleCriteriaComplexTypeItem groups, and each group carries one rule or
 * ruleGroup choice.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RuleCriteriaComplexTypeDescriptor: the XML form of RuleCriteriaComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class RuleCriteriaComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public RuleCriteriaComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("RuleCriteriaComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _items
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RuleCriteriaComplexTypeItem.class, "_items", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // When writing, the items come from getRuleCriteriaComplexTypeItem. When reading, each one
        // is built with the RuleCriteriaComplexTypeItem constructor and appended with
        // addRuleCriteriaComplexTypeItem.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RuleCriteriaComplexType, nl.ixvodex.fews.castor.RuleCriteriaComplexTypeItem>(RuleCriteriaComplexType::getRuleCriteriaComplexTypeItem, RuleCriteriaComplexType::addRuleCriteriaComplexTypeItem, nl.ixvodex.fews.castor.RuleCriteriaComplexTypeItem::new));
        // Because an item is a container, it writes no wrapper element.
        // RuleCriteriaComplexTypeItemDescriptor supplies its content, so rule and ruleGroup
        // elements appear directly under this type.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.RuleCriteriaComplexTypeItemDescriptor());
        desc.setMultivalued(true);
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
        return nl.ixvodex.fews.castor.RuleCriteriaComplexType.class;
    }
}
