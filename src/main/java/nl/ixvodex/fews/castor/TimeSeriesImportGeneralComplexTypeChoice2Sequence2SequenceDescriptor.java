package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceDescriptor: the XML form of TimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence (id, name, value, version, label, unit, start,
 * end, multiplier and divider as attributes, the other fields as elements, as in the other descriptors of
 * this package).
 */
public class TimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence");
        // Sequence compositor: the addFieldDescriptor calls below set the element order, so the
        // choice container's content comes before user.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _timeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice.class, "_timeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler create the nested choice object, which a
        // plain getter and setter pair could not do on its own.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence::getTimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice, TimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence::setTimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice, nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice::new));
        // A container field has no element of its own. Its nested fields, here password, are read
        // and written directly inside this element, so the placeholder name above is never used as
        // a tag.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _user
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_user", "user", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence::getUser, TimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence::setUser));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so this descriptor declares no access mode of its own.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Names the bean class that the handlers registered above read from and write to.
        return nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence.class;
    }
}
