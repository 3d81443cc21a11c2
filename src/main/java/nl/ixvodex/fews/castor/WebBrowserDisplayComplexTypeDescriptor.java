package nl.ixvodex.fews.castor;

/**
 * Class WebBrowserDisplayComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class WebBrowserDisplayComplexTypeDescriptor
    extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName;

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public WebBrowserDisplayComplexTypeDescriptor() {
        super();
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "webBrowserDisplayComplexType";
        
        // A sequence compositor makes child elements appear in the order their descriptors are
        // added below, so domainWhiteList must come before downloadDir. Reordering the
        // addFieldDescriptor calls changes the accepted XML.
        setCompositorAsSequence();
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        

        //-- initialize element descriptors

        //-- _domainWhiteList
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(DomainWhiteListComplexType.class, "_domainWhiteList", "domainWhiteList", org.exolab.castor.xml.NodeType.Element);
        // This handler also carries a DomainWhiteListComplexType constructor, so unmarshalling can
        // create the child object before filling it.
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WebBrowserDisplayComplexType::getDomainWhiteList,WebBrowserDisplayComplexType::setDomainWhiteList,DomainWhiteListComplexType::new)
        );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required here, together with minOccurs 1 below, makes a missing domainWhiteList element
        // fail validation. downloadDir sets neither, so it may be absent.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        
        //-- validation code for: desc
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _jcefBinDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_jcefBinDir", "jcefBinDir", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetter(WebBrowserDisplayComplexType::getJcefBinDir,WebBrowserDisplayComplexType::setJcefBinDir)
        );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        //-- _downloadDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_downloadDir", "downloadDir", org.exolab.castor.xml.NodeType.Element);
        // Strings are immutable values, so the setter replaces the field rather than having a
        // shared instance changed in place.
        desc.setImmutable(true);
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetter(WebBrowserDisplayComplexType::getDownloadDir,WebBrowserDisplayComplexType::setDownloadDir)
        );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        
        //-- validation code for: desc
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Values may be at most 255 characters long.
            typeValidator.setMaxLength(255);
            // With preserve, whitespace is neither trimmed nor collapsed before the pattern check.
            // So "  tmp" is tested as written and rejected.
            typeValidator.setWhiteSpace("preserve");
            // The value must be one non-whitespace character, or start and end with non-whitespace
            // characters. Inner spaces are allowed, but an empty or all-blank value fails.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    } //-- WebBrowserDisplayComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is specified for this class.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // This type has no parent descriptor, so all of its fields are declared in this class.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned in this class, so this always returns null.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.WebBrowserDisplayComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned here, so this returns null and no fixed prefix is requested.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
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
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own type validator, applying the field validators set up in
        // the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
