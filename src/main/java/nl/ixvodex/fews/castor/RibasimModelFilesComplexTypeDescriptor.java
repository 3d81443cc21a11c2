package nl.ixvodex.fews.castor;

/**
 * Class RibasimModelFilesComplexTypeDescriptor.
 */
@SuppressWarnings("serial")
public class RibasimModelFilesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;

    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    private java.lang.String xmlName = "RibasimModelFilesComplexType";

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

      //----------------/
     //- Constructors -/
    //----------------/

    public RibasimModelFilesComplexTypeDescriptor() {
        super();
        // The sequence holds a single element, logFile. New elements are expected in the order
        // they are added after it.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc  = null;
        org.exolab.castor.xml.XMLFieldHandler datahandler       = null;
        org.exolab.castor.xml.FieldValidator datavalidator      = null;

          //-- initialize element descriptors

        //-- _logFile
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_logFile", "logFile", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);

        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RibasimModelFilesComplexType::getLogFile, RibasimModelFilesComplexType::setLogFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // The element is single-valued and not marked required, so it may be omitted.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _logFile
        datavalidator = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        // A log file name may have at most 255 characters.
        typeValidator.setMaxLength(255);
        typeValidator.setWhiteSpace("preserve");
        // Whitespace is preserved, not trimmed, so "run.log" passes while "run.log " and "" fail.
        // A single character such as "x" passes through the first branch.
        typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
        datavalidator.setValidator(typeValidator);
        desc.setValidator(datavalidator);
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended super class descriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.RibasimModelFilesComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor is its own type validator and applies the logFile rules set up in the
        // constructor.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
