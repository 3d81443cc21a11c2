package nl.ixvodex.fews.castor;

/**
 * Class ConditionGroupComplexTypeItemDescriptor: the XML form of ConditionGroupComplexTypeItem: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ConditionGroupComplexTypeItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ConditionGroupComplexTypeItemDescriptor() {
        super();
        setXMLName("ConditionGroupComplexTypeItem");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _rule
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConditionComplexType.class, "_rule", "rule", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ConditionGroupComplexTypeItem::getRule, ConditionGroupComplexTypeItem::setRule, nl.ixvodex.fews.castor.ConditionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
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
        return nl.ixvodex.fews.castor.ConditionGroupComplexTypeItem.class;
    }
}
