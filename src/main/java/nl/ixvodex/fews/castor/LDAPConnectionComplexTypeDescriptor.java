/*
 * Lets Castor convert between LDAPConnectionComplexType beans and an ordered sequence of child
 * elements in the fews namespace. The constructor registers five field descriptors in element
 * order: hostName, port, ldapVersion, dn and password. Each pairs a handler that reaches the
 * bean's accessors with a FieldValidator. hostName, dn and password are required strings. port is
 * an optional int with has and delete accessors, and ldapVersion is an optional
 * LDAPVersionSimpleType value converted by an EnumFieldHandler. The getters below give Castor the
 * class, XML name, namespace and the descriptor itself as validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LDAPConnectionComplexTypeDescriptor.
 */
@SuppressWarnings({"rawtypes"})
public class LDAPConnectionComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {



      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    // Each child element sets this same namespace again through setNameSpaceURI, so both places
    // have to change together.
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "LDAPConnectionComplexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public LDAPConnectionComplexTypeDescriptor() {
        super();
        // The children form a sequence, so the addFieldDescriptor order below fixes the element
        // order: hostName, port, ldapVersion, dn, password.
        setCompositorAsSequence();
        org.exolab.castor.mapping.FieldDescriptor fieldDescriptor = null;
        java.lang.Class eventProducer = null;
        java.lang.Class finalType = null;

        //-- _hostName
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl xmlFieldDescriptorImpl4 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_hostName", "hostName", org.exolab.castor.xml.NodeType.Element);
        // The String is marked immutable, so Castor hands the finished text to setHostName instead
        // of creating and filling an object.
        xmlFieldDescriptorImpl4.setImmutable(true);
        org.exolab.castor.mapping.FieldHandler handler4 = (new org.exolab.castor.xml.XmlFieldGetterSetter(LDAPConnectionComplexType::getHostName, LDAPConnectionComplexType::setHostName));
        xmlFieldDescriptorImpl4.setHandler(handler4);
        xmlFieldDescriptorImpl4.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // hostName is required, and minOccurs 1 below makes a connection without it fail
        // validation.
        xmlFieldDescriptorImpl4.setRequired(true);
        xmlFieldDescriptorImpl4.setMultivalued(false);
        addFieldDescriptor(xmlFieldDescriptorImpl4);

        //-- validation code for: xmlFieldDescriptorImpl4
        org.exolab.castor.xml.FieldValidator fieldValidator5 = new org.exolab.castor.xml.FieldValidator();
        fieldValidator5.setMinOccurs(1);
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Only whitespace handling is configured here, with no length or pattern limits, so
            // leading and trailing spaces are kept and accepted.
            typeValidator.setWhiteSpace("preserve");
          fieldValidator5.setValidator(typeValidator);
        }
        xmlFieldDescriptorImpl4.setValidator(fieldValidator5);


        //-- _port
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl xmlFieldDescriptorImpl6 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_port", "port", org.exolab.castor.xml.NodeType.Element);
        // port is an optional primitive. hasPort reports whether a value is held, and deletePort
        // lets the handler clear it, so an unset port can be told apart from a stored 0.
        org.exolab.castor.mapping.FieldHandler handler6 = (new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(LDAPConnectionComplexType::getPort,
                LDAPConnectionComplexType::hasPort, LDAPConnectionComplexType::setPort, LDAPConnectionComplexType::deletePort));
        xmlFieldDescriptorImpl6.setHandler(handler6);
        xmlFieldDescriptorImpl6.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // There is no setRequired call and no minOccurs below, so port may be left out.
        xmlFieldDescriptorImpl6.setMultivalued(false);
        addFieldDescriptor(xmlFieldDescriptorImpl6);

        //-- validation code for: xmlFieldDescriptorImpl6
        org.exolab.castor.xml.FieldValidator fieldValidator7 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          // No bounds are set on the IntegerValidator, so it checks only that the text is an
          // integer and enforces no port range.
          org.exolab.castor.xml.validators.IntegerValidator typeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
          fieldValidator7.setValidator(typeValidator);
        }
        xmlFieldDescriptorImpl6.setValidator(fieldValidator7);


        //-- _ldapVersion
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl xmlFieldDescriptorImpl8 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.LDAPVersionSimpleType.class, "_ldapVersion", "ldapVersion", org.exolab.castor.xml.NodeType.Element);
        // This inner handler only moves the LDAPVersionSimpleType value in and out of the bean
        // through its getter and setter.
        org.exolab.castor.mapping.FieldHandler handler8 = new org.exolab.castor.xml.XmlFieldGetterSetter(LDAPConnectionComplexType::getLdapVersion, LDAPConnectionComplexType::setLdapVersion);
        // The EnumFieldHandler wraps the inner handler: it converts between the element text and
        // LDAPVersionSimpleType values, and delegates bean access to the inner handler. The
        // wrapper is the handler installed below.
        handler8 = (new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.LDAPVersionSimpleType.class, handler8));
        xmlFieldDescriptorImpl8.setHandler(handler8);
        // The enum value is marked immutable, so it is set whole through the handler rather than
        // filled in place.
        xmlFieldDescriptorImpl8.setImmutable(true);
        xmlFieldDescriptorImpl8.setNameSpaceURI("http://www.ixvodex.nl/fews");
        xmlFieldDescriptorImpl8.setMultivalued(false);
        addFieldDescriptor(xmlFieldDescriptorImpl8);

        //-- validation code for: xmlFieldDescriptorImpl8
        org.exolab.castor.xml.FieldValidator fieldValidator9 = new org.exolab.castor.xml.FieldValidator();
        // This default validator has no minOccurs, and the field is not required, so ldapVersion
        // is optional.
        xmlFieldDescriptorImpl8.setValidator(fieldValidator9);


        //-- _dn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl xmlFieldDescriptorImpl10 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_dn", "dn", org.exolab.castor.xml.NodeType.Element);
        // dn gets the same immutable String handling as hostName.
        xmlFieldDescriptorImpl10.setImmutable(true);
        org.exolab.castor.mapping.FieldHandler handler10 = (new org.exolab.castor.xml.XmlFieldGetterSetter(LDAPConnectionComplexType::getDn, LDAPConnectionComplexType::setDn));
        xmlFieldDescriptorImpl10.setHandler(handler10);
        xmlFieldDescriptorImpl10.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // dn is required and single, and minOccurs 1 below rejects a connection without it.
        xmlFieldDescriptorImpl10.setRequired(true);
        xmlFieldDescriptorImpl10.setMultivalued(false);
        addFieldDescriptor(xmlFieldDescriptorImpl10);

        //-- validation code for: xmlFieldDescriptorImpl10
        org.exolab.castor.xml.FieldValidator fieldValidator11 = new org.exolab.castor.xml.FieldValidator();
        fieldValidator11.setMinOccurs(1);
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // As with hostName, whitespace is preserved and no length or pattern limits apply.
            typeValidator.setWhiteSpace("preserve");
          fieldValidator11.setValidator(typeValidator);
        }
        xmlFieldDescriptorImpl10.setValidator(fieldValidator11);


        //-- _password
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl xmlFieldDescriptorImpl12 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_password", "password", org.exolab.castor.xml.NodeType.Element);
        // password is handled as an immutable String through its getter and setter, like dn.
        xmlFieldDescriptorImpl12.setImmutable(true);
        org.exolab.castor.mapping.FieldHandler handler12 = (new org.exolab.castor.xml.XmlFieldGetterSetter(LDAPConnectionComplexType::getPassword, LDAPConnectionComplexType::setPassword));
        xmlFieldDescriptorImpl12.setHandler(handler12);
        xmlFieldDescriptorImpl12.setNameSpaceURI("http://www.ixvodex.nl/fews");
        xmlFieldDescriptorImpl12.setRequired(true);
        xmlFieldDescriptorImpl12.setMultivalued(false);
        addFieldDescriptor(xmlFieldDescriptorImpl12);

        //-- validation code for: xmlFieldDescriptorImpl12
        org.exolab.castor.xml.FieldValidator fieldValidator13 = new org.exolab.castor.xml.FieldValidator();
        // password is required too, so a connection missing this element fails validation.
        fieldValidator13.setMinOccurs(1);
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Whitespace is preserved, so spaces at either end stay part of the stored value, and
            // no length limit is set.
            typeValidator.setWhiteSpace("preserve");
          fieldValidator13.setValidator(typeValidator);
        }
        xmlFieldDescriptorImpl12.setValidator(fieldValidator13);
    }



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
        // Returning null leaves the access mode unspecified.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // There is no parent descriptor, so the five fields registered in the constructor are all
        // this type has.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned in this class, so this returns null and the type has no
        // identity field.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.LDAPConnectionComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so null is returned and no prefix is forced for the
        // namespace.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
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
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor itself validates instances, applying each FieldValidator from the
        // constructor: the occurrence rules for the three required strings and the integer check
        // on port.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
