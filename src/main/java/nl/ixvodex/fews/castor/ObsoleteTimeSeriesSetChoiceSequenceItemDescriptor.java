package nl.ixvodex.fews.castor;

/**
 * Class ObsoleteTimeSeriesSetChoiceSequenceItemDescriptor: the XML form of ObsoleteTimeSeriesSetChoiceSequenceItem: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ObsoleteTimeSeriesSetChoiceSequenceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ObsoleteTimeSeriesSetChoiceSequenceItemDescriptor() {
        super();
        setXMLName("ObsoleteTimeSeriesSetChoiceSequenceItem");
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _timeSeriesSet
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_timeSeriesSet", "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ObsoleteTimeSeriesSetChoiceSequenceItem::getTimeSeriesSet, ObsoleteTimeSeriesSetChoiceSequenceItem::setTimeSeriesSet, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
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
        return nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequenceItem.class;
    }
}
