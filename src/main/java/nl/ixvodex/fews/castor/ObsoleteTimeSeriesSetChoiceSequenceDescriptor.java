/*
 * Maps ObsoleteTimeSeriesSetChoiceSequence to XML for Castor as a sequence holding one
 * single-valued item field. When marshalling, the handler reads the item through the getter; when
 * unmarshalling, it creates a new ObsoleteTimeSeriesSetChoiceSequenceItem and stores it through
 * the setter.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ObsoleteTimeSeriesSetChoiceSequenceDescriptor: the XML form of ObsoleteTimeSeriesSetChoiceSequence: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ObsoleteTimeSeriesSetChoiceSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ObsoleteTimeSeriesSetChoiceSequenceDescriptor() {
        super();
        setXMLName("ObsoleteTimeSeriesSetChoiceSequence");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _obsoleteTimeSeriesSetChoiceSequenceItem
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequenceItem.class, "_obsoleteTimeSeriesSetChoiceSequenceItem", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ObsoleteTimeSeriesSetChoiceSequence::getObsoleteTimeSeriesSetChoiceSequenceItem, ObsoleteTimeSeriesSetChoiceSequence::setObsoleteTimeSeriesSetChoiceSequenceItem, nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequenceItem::new));
        // As a container field, the item's content is written straight inside the parent, not
        // under an element of its own.
        desc.setContainer(true);
        // The nested item descriptor, a choice compositor, decides how the item's timeSeriesSet
        // child is read and written.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequenceItemDescriptor());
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
        // Binds this descriptor to the class whose getter and setter the handler above calls.
        return nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence.class;
    }
}
