package nl.ixvodex.fews.castor;

/**
 * Class FullIdMapSequenceChoiceDescriptor: the XML form of FullIdMapSequenceChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class FullIdMapSequenceChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public FullIdMapSequenceChoiceDescriptor() {
        super();
        setXMLName("FullIdMapSequenceChoice");
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _fullIdMapSequenceChoiceItem
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FullIdMapSequenceChoiceItem.class, "_fullIdMapSequenceChoiceItem", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FullIdMapSequenceChoice::getFullIdMapSequenceChoiceItem, FullIdMapSequenceChoice::setFullIdMapSequenceChoiceItem, nl.ixvodex.fews.castor.FullIdMapSequenceChoiceItem::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.FullIdMapSequenceChoiceItemDescriptor());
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
        return nl.ixvodex.fews.castor.FullIdMapSequenceChoice.class;
    }
}
