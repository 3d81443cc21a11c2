package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoiceDescriptor: the XML form of TimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice (id, name, value, version, label, unit, start,
 * end, multiplier and divider as attributes, the other fields as elements, as in the other descriptors of
 * this package).
 */
public class TimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoiceDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _password
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_password", "password", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice::getPassword, TimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice::setPassword));
        desc.setImmutable(true);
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
        return nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice.class;
    }
}
