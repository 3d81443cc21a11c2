package nl.ixvodex.fews.castor;

/**
 * Class CompactIdMapSequenceChoice2Descriptor: the XML form of CompactIdMapSequenceChoice2: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class CompactIdMapSequenceChoice2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public CompactIdMapSequenceChoice2Descriptor() {
        super();
        setXMLName("CompactIdMapSequenceChoice2");
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _compactIdMapSequenceChoice2Item
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2Item.class, "_compactIdMapSequenceChoice2Item", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CompactIdMapSequenceChoice2::getCompactIdMapSequenceChoice2Item, CompactIdMapSequenceChoice2::setCompactIdMapSequenceChoice2Item, nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2Item::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2ItemDescriptor());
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
        return nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2.class;
    }
}
