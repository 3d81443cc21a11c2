package nl.ixvodex.fews.castor;

/**
 * Class RuleCriteriaComplexTypeItemDescriptor: the XML form of RuleCriteriaComplexTypeItem: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class RuleCriteriaComplexTypeItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public RuleCriteriaComplexTypeItemDescriptor() {
        super();
        setXMLName("RuleCriteriaComplexTypeItem");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _ruleCriteriaComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RuleCriteriaComplexTypeChoice.class, "_ruleCriteriaComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RuleCriteriaComplexTypeItem::getRuleCriteriaComplexTypeChoice, RuleCriteriaComplexTypeItem::setRuleCriteriaComplexTypeChoice, nl.ixvodex.fews.castor.RuleCriteriaComplexTypeChoice::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.RuleCriteriaComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.RuleCriteriaComplexTypeItem.class;
    }
}
