/*
 * Tells Castor how a CriticalConditionLookUpComplexType is read from and written to XML in the
 * fews namespace. The constructor registers one field descriptor per property, each pairing an XML
 * name and node type with a handler built from the bean's method references. The two overrides
 * report the access mode and the mapped class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CriticalConditionLookUpComplexTypeDescriptor: the XML form of CriticalConditionLookUpComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class CriticalConditionLookUpComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public CriticalConditionLookUpComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("CriticalConditionLookUpComplexType");
        // Sequence compositor: child elements are expected in the order in which their descriptors
        // are added below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // The id attribute gets no namespace URI of its own, unlike the criticalCondition element
        // below.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CriticalConditionLookUpComplexType::getId, CriticalConditionLookUpComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _criticalConditionList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RuleCriteriasComplexType.class, "_criticalConditionList", "criticalCondition", org.exolab.castor.xml.NodeType.Element);
        // Each criticalCondition element read yields a new RuleCriteriasComplexType from the
        // constructor reference, appended with addCriticalCondition; marshalling takes the list
        // from getCriticalCondition, so two such elements give a list of two, written back in that
        // order.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<CriticalConditionLookUpComplexType, nl.ixvodex.fews.castor.RuleCriteriasComplexType>(CriticalConditionLookUpComplexType::getCriticalCondition, CriticalConditionLookUpComplexType::addCriticalCondition, nl.ixvodex.fews.castor.RuleCriteriasComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is declared for the mapped class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType.class;
    }
}
