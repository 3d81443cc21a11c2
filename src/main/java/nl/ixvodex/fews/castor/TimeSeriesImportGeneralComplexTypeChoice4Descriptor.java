package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice4Descriptor.
 */
public class TimeSeriesImportGeneralComplexTypeChoice4Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * The only one of these four fields the constructor assigns.
     */
    private java.lang.String nsURI;

    /**
     * Never assigned in this class, so getXMLName returns null.
     */
    private java.lang.String xmlName;

    /**
     * Left null, so getIdentity reports that this class has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesImportGeneralComplexTypeChoice4Descriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // Choice compositor: the content is validated as one alternative among the field
        // descriptors added below, not as a sequence of all of them.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _dataFeedId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_dataFeedId", "dataFeedId", 
                org.exolab.castor.xml.NodeType.Element);
        // Binds the element to the property through method references, so renaming either accessor
        // on Choice4 must be mirrored here or this class stops compiling.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice4::getDataFeedId, TimeSeriesImportGeneralComplexTypeChoice4::setDataFeedId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _relativeViewPeriod
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType.class, "_relativeViewPeriod", "relativeViewPeriod", 
                org.exolab.castor.xml.NodeType.Element);
        // The extra constructor reference gives the handler a way to create a
        // TimeSeriesSetRelativePeriodComplexType for this complex element, unlike the String field
        // above, which is given none.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexTypeChoice4::getRelativeViewPeriod, TimeSeriesImportGeneralComplexTypeChoice4::setRelativeViewPeriod,
                nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _timeSeriesImportGeneralComplexTypeChoice4Sequence
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence.class, "_timeSeriesImportGeneralComplexTypeChoice4Sequence", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexTypeChoice4::getTimeSeriesImportGeneralComplexTypeChoice4Sequence, TimeSeriesImportGeneralComplexTypeChoice4::setTimeSeriesImportGeneralComplexTypeChoice4Sequence,
                nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence::new));
        // As a container, the sequence object's fields are read and written as children of the
        // Choice4 element itself, so the placeholder XML name above is not meant to appear in
        // documents.
        temp.setContainer(true);
        // Supplies the descriptor listing the sequence's own child elements, which the container
        // exposes in place of a wrapper element.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4SequenceDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: the property holds one object, not a collection.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _timeSeriesImportGeneralComplexTypeChoice4Sequence2
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence2.class, "_timeSeriesImportGeneralComplexTypeChoice4Sequence2", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexTypeChoice4::getTimeSeriesImportGeneralComplexTypeChoice4Sequence2, TimeSeriesImportGeneralComplexTypeChoice4::setTimeSeriesImportGeneralComplexTypeChoice4Sequence2,
                nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence2::new));
        // Same container setup as the first sequence, with Sequence2's own descriptor for its
        // children.
        temp.setContainer(true);
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence2Descriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- TimeSeriesImportGeneralComplexTypeChoice4Descriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is specified for this class.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        // Ties this descriptor to the class whose accessors the handlers above call.
        return nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor validates instances itself, checking them against the field descriptors
        // and the choice rule set up in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        // Returns xmlName, which stays null here.
        return xmlName;
    }

}
