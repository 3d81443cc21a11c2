package nl.ixvodex.fews.castor.archive;

/**
 * Class ParameterComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class ParameterComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /** Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /** Field nsURI.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews/archive";

    /** Field xmlName.
     */
    private java.lang.String xmlName = "ParameterComplexType";

    /** Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    /**
     * Maps ParameterComplexType to XML in the archive namespace as a sequence that holds one or
     * more parameterId elements.
     */
    public ParameterComplexTypeDescriptor() {
        super();
        // With a sequence compositor, child elements are expected in the order their field
        // descriptors are added below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.XMLFieldDescriptor xmlFieldDesc  = null;
        org.exolab.castor.xml.FieldValidator     fieldValidator  = null;

        //-- _parameterIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parameterIdList", "parameterId", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        // The list handler reads values through getParameterId and adds each unmarshalled value
        // through addParameterId, one at a time, so the list keeps document order.
        org.exolab.castor.xml.XmlListFieldHandler handler = new org.exolab.castor.xml.XmlListFieldHandler<ParameterComplexType, java.lang.String>(ParameterComplexType::getParameterId, ParameterComplexType::addParameterId);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // Required together with minOccurs 1 below, so an empty parameterId list fails validation.
        desc.setRequired(true);

        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _parameterIdList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Each id must be 1 to 64 characters long.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // Whitespace is kept as written, so leading or trailing spaces count toward the
            // 64-character limit.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends
     */
    @Override()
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
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.archive.ParameterComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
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
    @Override()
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
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor itself acts as the type validator for ParameterComplexType.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
