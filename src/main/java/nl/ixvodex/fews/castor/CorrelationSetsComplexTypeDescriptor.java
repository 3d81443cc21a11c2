package nl.ixvodex.fews.castor;

/**
 * Class CorrelationSetsComplexTypeDescriptor.
 *
 */
public class CorrelationSetsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName
     */
    private java.lang.String xmlName;

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public CorrelationSetsComplexTypeDescriptor() {
        // Maps a list of correlationSet elements plus a version attribute. There is no base
        // descriptor, so these are all its fields.
        super();
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "CorrelationSetsComplexType";
        // Child elements are expected in the order their descriptors are added. Attributes are not
        // affected by that order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  temp      = null;
        org.exolab.castor.xml.FieldValidator      fieldValidator  = null;

        //-- initialize attribute descriptors
        
        //-- _version
        {
            
            // The attribute gets no namespace URI, so version is read and written unqualified,
            // unlike the child elements below.
            temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
            temp.setImmutable(true);
            temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CorrelationSetsComplexType::getVersion, CorrelationSetsComplexType::setVersion));
            temp.setRequired(true);            addFieldDescriptor(temp);

            //-- validation code for: _version
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // version must be present.
            fieldValidator.setMinOccurs(1);
            { //-- local scope
                org.exolab.castor.xml.validators.StringValidator typeValidator;
                typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator.setMinLength(1);
                typeValidator.setMaxLength(64);
                typeValidator.setWhiteSpace("preserve");
                // This is a fixed value, so validation rejects anything but "1.1", for example
                // "1.0" or "1.1 ". Whitespace is preserved, so a trailing space counts. The 1 to
                // 64 length limit always holds for the fixed text.
                typeValidator.setFixed("1.1");
                fieldValidator.setValidator(typeValidator);
            }
            temp.setValidator(fieldValidator);
        }

        //-- initialize element descriptors

        //-- _correlationSetList
        {
            
            temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CorrelationSetComplexType.class, "_correlationSetList", "correlationSet", org.exolab.castor.xml.NodeType.Element);
            // Each correlationSet element is built with CorrelationSetComplexType::new and
            // appended through addCorrelationSet.
            temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<CorrelationSetsComplexType, nl.ixvodex.fews.castor.CorrelationSetComplexType>(CorrelationSetsComplexType::getCorrelationSet, CorrelationSetsComplexType::addCorrelationSet, CorrelationSetComplexType::new));
            temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
            temp.setRequired(true);
            temp.setMultivalued(true);            addFieldDescriptor(temp);

            //-- validation code for: _correlationSetList
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // An instance with no correlation sets fails validation.
            fieldValidator.setMinOccurs(1);
            temp.setValidator(fieldValidator);
        }
    }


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
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended descriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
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
        // identity is never assigned, so this is always null.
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
        return nl.ixvodex.fews.castor.CorrelationSetsComplexType.class;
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
        // Validation of this type runs through the descriptor itself.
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
