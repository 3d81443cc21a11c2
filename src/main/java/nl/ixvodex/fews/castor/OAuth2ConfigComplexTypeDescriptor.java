/*
 * Describes how OAuth2ConfigComplexType is written to and read from XML in the fews namespace
 * through Castor. The constructor registers six element descriptors, and each pairs an XML element
 * name with method references on the bean. Audience and scope are repeatable string elements,
 * handled through the bean's add methods and array getters. AuthUrl, clientId, clientSecret,
 * issuer and refreshToken are single string elements, handled through plain getters and setters.
 * No attributes are registered, and the overridden getters return the values fixed in the
 * constructor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class OAuth2ConfigComplexTypeDescriptor.
 */
public class OAuth2ConfigComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set once in the constructor and returned by getNameSpaceURI; it holds the same namespace
     * that each field descriptor below is given.
     */
    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned here, so getIdentity returns null and the type has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public OAuth2ConfigComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "OAuth2ConfigComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        // A single validator variable is reused, and only the two list fields receive a validator.
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _audienceList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_audienceList", "audience", 
                org.exolab.castor.xml.NodeType.Element);
        // Pairs getAudience, which returns a fresh array sized to the list, with addAudience,
        // which appends one value. No constructor reference is passed because the entries are
        // plain strings.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<OAuth2ConfigComplexType, java.lang.String>(OAuth2ConfigComplexType::getAudience, OAuth2ConfigComplexType::addAudience));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marked multivalued so the audience element may repeat, unlike the single-valued fields
        // registered below.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _audienceList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of 0 lets a document omit audience entirely; the bean then keeps its empty
        // list, and getAudience returns a zero-length array.
        fieldValidator.setMinOccurs(0);
        temp.setValidator(fieldValidator);

        //-- _authUrl
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_authUrl", "authUrl", 
                org.exolab.castor.xml.NodeType.Element);
        // Single string elements use a getter/setter pair. setAuthUrl overwrites any earlier
        // value, so only one authUrl is kept.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(OAuth2ConfigComplexType::getAuthUrl, OAuth2ConfigComplexType::setAuthUrl));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _clientId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_clientId", "clientId", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(OAuth2ConfigComplexType::getClientId, OAuth2ConfigComplexType::setClientId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _clientSecret
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_clientSecret", "clientSecret", 
                org.exolab.castor.xml.NodeType.Element);
        // clientSecret is mapped like every other string element; this descriptor applies no
        // masking or encoding to it.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(OAuth2ConfigComplexType::getClientSecret, OAuth2ConfigComplexType::setClientSecret));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _issuer
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_issuer", "issuer", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(OAuth2ConfigComplexType::getIssuer, OAuth2ConfigComplexType::setIssuer));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _refreshToken
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_refreshToken", "refreshToken", 
                org.exolab.castor.xml.NodeType.Element);
        // refreshToken follows the same single-element getter/setter pattern as authUrl.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(OAuth2ConfigComplexType::getRefreshToken, OAuth2ConfigComplexType::setRefreshToken));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _scopeList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_scopeList", "scope", 
                org.exolab.castor.xml.NodeType.Element);
        // Same pattern as audience: getScope returns one array entry per addScope call, so two
        // added scopes come back as a two-element array.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<OAuth2ConfigComplexType, java.lang.String>(OAuth2ConfigComplexType::getScope, OAuth2ConfigComplexType::addScope));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _scopeList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // As with audience, a minimum of 0 lets a document leave out scope.
        fieldValidator.setMinOccurs(0);
        temp.setValidator(fieldValidator);

    } //-- OAuth2ConfigComplexTypeDescriptor()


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
        // Binds this descriptor to OAuth2ConfigComplexType; every method reference registered
        // above must belong to that class.
        return nl.ixvodex.fews.castor.OAuth2ConfigComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null and the descriptor fixes no prefix.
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
        // The descriptor acts as its own validator, through the XMLClassDescriptorImpl
        // implementation and the field validators attached in the constructor.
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
        // Returns OAuth2ConfigComplexType, the name set in the constructor.
        return xmlName;
    }

}
