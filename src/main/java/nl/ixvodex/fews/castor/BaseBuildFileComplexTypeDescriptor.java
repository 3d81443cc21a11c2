package nl.ixvodex.fews.castor;

/**
 * Class BaseBuildFileComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class BaseBuildFileComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public BaseBuildFileComplexTypeDescriptor() {
        super();
        // The namespace URI is assigned here, but nsPrefix is never assigned, so
        // getNameSpacePrefix returns null.
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "BaseBuildFileComplexType";
        
        //-- initialize attribute descriptors
        
        org.exolab.castor.xml.FieldValidator            fieldValidator;
        // These three locals are reused for both attributes. Each block below must assign all
        // three before use.
        org.exolab.castor.xml.XmlFieldGetterSetter      handler;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc;
        
        //-- _relativePath
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_relativePath", "relativePath", org.exolab.castor.xml.NodeType.Attribute);
        // String values are marked immutable, so a new value replaces the field rather than being
        // changed in place.
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.BaseBuildFileComplexType::getRelativePath,
                nl.ixvodex.fews.castor.BaseBuildFileComplexType::setRelativePath);
        desc.setHandler(handler);
        // Required together with minOccurs 1 below: a missing relativePath attribute fails
        // validation.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _relativePath
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // With "preserve", leading, trailing and inner whitespace in the path is kept exactly
            // as written.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _hash
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_hash", "hash", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.BaseBuildFileComplexType::getHash,
                nl.ixvodex.fews.castor.BaseBuildFileComplexType::setHash);
        desc.setHandler(handler);
        desc.setRequired(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _hash
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The hash has the same required, minOccurs 1 rule as relativePath.
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Whitespace in the hash is preserved, so surrounding spaces become part of the stored
            // value.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.BaseBuildFileComplexTypeDescriptor()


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
        // Null leaves the access mode unspecified.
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
        // Null means this type is described with no base class descriptor.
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
        // The identity field is never assigned, so this always returns null.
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
        return nl.ixvodex.fews.castor.BaseBuildFileComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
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
