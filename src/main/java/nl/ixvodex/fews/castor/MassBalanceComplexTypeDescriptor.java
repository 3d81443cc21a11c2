package nl.ixvodex.fews.castor;

/**
 * Class MassBalanceComplexTypeDescriptor: the XML form of MassBalanceComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class MassBalanceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public MassBalanceComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("MassBalanceComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _items
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MassBalanceComplexTypeItem.class, "_items", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<MassBalanceComplexType, nl.ixvodex.fews.castor.MassBalanceComplexTypeItem>(MassBalanceComplexType::getMassBalanceComplexTypeItem, MassBalanceComplexType::addMassBalanceComplexTypeItem, nl.ixvodex.fews.castor.MassBalanceComplexTypeItem::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.MassBalanceComplexTypeItemDescriptor());
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.MassBalanceComplexType.class;
    }
}
