/*
 * Describes to Castor how TimeSeriesImportGeneralComplexTypeChoice2 maps to XML in the fixed
 * namespace. The constructor builds one field descriptor per field and registers all four under a
 * choice compositor, so they are treated as alternatives. The server URL is a plain string
 * element. Each of the three sequence fields is a container whose own descriptor supplies its
 * child elements. The overridden getters report the namespace, the Java class and the unset
 * prefix, XML name and identity.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice2Descriptor.
 */
public class TimeSeriesImportGeneralComplexTypeChoice2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set in the constructor and returned by getNameSpaceURI; each field descriptor is also given
     * the same URI separately.
     */
    private java.lang.String nsURI;

    /**
     * Never assigned, so getXMLName returns null.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity reports no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesImportGeneralComplexTypeChoice2Descriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // Marks the element descriptors added below as a choice rather than an ordered sequence,
        // which affects how Castor validates and unmarshals them.
        setCompositorAsChoice();
        // Reused for each field descriptor in turn, so each one must be fully configured before
        // addFieldDescriptor is called, because the variable is then reassigned.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _serverUrl
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_serverUrl", "serverUrl", 
                org.exolab.castor.xml.NodeType.Element);
        // Method references give Castor typed read and write access to the private field through
        // the public getter and setter.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2::getServerUrl, TimeSeriesImportGeneralComplexTypeChoice2::setServerUrl));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, so serverUrl holds at most one element value.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _timeSeriesImportGeneralComplexTypeChoice2Sequence
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence.class, "_timeSeriesImportGeneralComplexTypeChoice2Sequence", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        // The NewInstance handler also takes a constructor reference, so Castor can create the
        // sequence object when unmarshaling meets one of its elements.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexTypeChoice2::getTimeSeriesImportGeneralComplexTypeChoice2Sequence, TimeSeriesImportGeneralComplexTypeChoice2::setTimeSeriesImportGeneralComplexTypeChoice2Sequence,
                nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence::new));
        // As a container, the sequence object has no element of its own: its children, described
        // by the nested descriptor, appear directly inside this type, so the placeholder XML name
        // is not used for an element.
        temp.setContainer(true);
        // The nested descriptor supplies the element mapping for the members of the first
        // sequence.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2SequenceDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _timeSeriesImportGeneralComplexTypeChoice2Sequence2
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2.class, "_timeSeriesImportGeneralComplexTypeChoice2Sequence2", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        // Same pattern as the first sequence, applied to the second alternative group.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexTypeChoice2::getTimeSeriesImportGeneralComplexTypeChoice2Sequence2, TimeSeriesImportGeneralComplexTypeChoice2::setTimeSeriesImportGeneralComplexTypeChoice2Sequence2,
                nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2::new));
        temp.setContainer(true);
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2Descriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _timeSeriesImportGeneralComplexTypeChoice2Sequence3
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence3.class, "_timeSeriesImportGeneralComplexTypeChoice2Sequence3", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        // Same pattern for the third group, which completes the four choice alternatives together
        // with serverUrl.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexTypeChoice2::getTimeSeriesImportGeneralComplexTypeChoice2Sequence3, TimeSeriesImportGeneralComplexTypeChoice2::setTimeSeriesImportGeneralComplexTypeChoice2Sequence3,
                nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence3::new));
        temp.setContainer(true);
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence3Descriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- TimeSeriesImportGeneralComplexTypeChoice2Descriptor()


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
        // Returns null, so no access mode is specified for this class.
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
        // Binds this descriptor to the class it maps, so Castor can pair instances of that class
        // with these field descriptors.
        return nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // Null, because nsPrefix is never assigned.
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
        // The descriptor acts as its own validator and checks instances against the field
        // descriptors and the choice compositor set in the constructor.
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
        return xmlName;
    }

}
