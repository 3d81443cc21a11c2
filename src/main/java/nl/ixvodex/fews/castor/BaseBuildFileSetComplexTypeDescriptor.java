package nl.ixvodex.fews.castor;

/**
 * Class BaseBuildFileSetComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class BaseBuildFileSetComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //-----------------/
     //- Class Members -/
    //-----------------/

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

    public BaseBuildFileSetComplexTypeDescriptor() {
        super();
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "BaseBuildFileSetComplexType";
        org.exolab.castor.xml.XMLFieldDescriptor  temp = null;
        // Sequence compositor: child elements are handled in the order they are declared.
        setCompositorAsSequence();
        
        //-- initialize element descriptors
        
        //-- _fileList
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  elementDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.BaseBuildFileComplexType.class, "_fileList", "file", org.exolab.castor.xml.NodeType.Element);
        // Files are read through the array getter, appended one by one through addFile, and each
        // new element is created with the no-argument constructor.
        org.exolab.castor.xml.XmlListFieldHandler  handler = new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.BaseBuildFileSetComplexType, nl.ixvodex.fews.castor.BaseBuildFileComplexType>(
                nl.ixvodex.fews.castor.BaseBuildFileSetComplexType::getFile,
                nl.ixvodex.fews.castor.BaseBuildFileSetComplexType::addFile,
                nl.ixvodex.fews.castor.BaseBuildFileComplexType::new);
        elementDescriptor.setHandler(handler);
        // Each file element must carry the same namespace as this type.
        elementDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elementDescriptor.setRequired(true);
        // Multivalued: each repeated file element adds one entry to the list rather than replacing
        // the previous one.
        elementDescriptor.setMultivalued(true);
        addFieldDescriptor(elementDescriptor);
        
        //-- validation code for: _fileList
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // At least one file element is required. An empty set fails validation.
        fieldValidator.setMinOccurs(1);
        elementDescriptor.setValidator(fieldValidator);
        
    } //-- nl.ixvodex.fews.castor.BaseBuildFileSetComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // The identity field is never assigned here, so this returns null.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.BaseBuildFileSetComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so no prefix is supplied.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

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
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor serves as its own type validator.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
