package nl.ixvodex.fews.castor;

/**
 * Class CompactIdMapSequenceChoiceDescriptor: the XML form of CompactIdMapSequenceChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class CompactIdMapSequenceChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public CompactIdMapSequenceChoiceDescriptor() {
        super();
        setXMLName("CompactIdMapSequenceChoice");
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _compactIdMapSequenceChoiceItem
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CompactIdMapSequenceChoiceItem.class, "_compactIdMapSequenceChoiceItem", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CompactIdMapSequenceChoice::getCompactIdMapSequenceChoiceItem, CompactIdMapSequenceChoice::setCompactIdMapSequenceChoiceItem, nl.ixvodex.fews.castor.CompactIdMapSequenceChoiceItem::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.CompactIdMapSequenceChoiceItemDescriptor());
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
        return nl.ixvodex.fews.castor.CompactIdMapSequenceChoice.class;
    }
}
