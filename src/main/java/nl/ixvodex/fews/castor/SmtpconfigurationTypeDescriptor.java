/*
 * Tells Castor how an SmtpconfigurationType is written to and read from XML in the fews namespace,
 * as an element that carries only attributes. The constructor registers seven attribute
 * descriptors. Each is bound by method references to the matching getter and setter of
 * SmtpconfigurationType and given a FieldValidator; only host is required. The six string
 * attributes keep their whitespace and have no length bounds. tls uses a boolean validator and a
 * handler that tracks presence separately from value. getValidator returns this descriptor, so
 * validate() and isValid() apply these field validators.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SmtpconfigurationTypeDescriptor.
 */
@SuppressWarnings("all")
public class SmtpconfigurationTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName = "smtpconfigurationType";


      //----------------/
     //- Constructors -/
    //----------------/

    public SmtpconfigurationTypeDescriptor() {
        // Unlike the Slider descriptor, no sequence compositor is set here; every field is an
        // attribute, and attribute order carries no meaning in XML.
        super();
                Object unused = null;
                Object unused1 = null;
                Object unused2 = null;
        // Attribute descriptors get no namespace URI of their own here, unlike the element fields
        // in SliderComplexTypeDescriptor.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc01 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_host", "host",org.exolab.castor.xml.NodeType.Attribute);
        desc01.setImmutable(true);
        desc01.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SmtpconfigurationType::getHost,SmtpconfigurationType::setHost));
            desc01.setRequired(true);
        addFieldDescriptor(desc01);
        org.exolab.castor.xml.FieldValidator valu011 = new org.exolab.castor.xml.FieldValidator();
        // host is the only field marked required with minOccurs 1. A configuration without a host
        // attribute fails validate(), and isValid() then returns false.
        valu011.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator valu012 = new org.exolab.castor.xml.validators.StringValidator();
        // Whitespace "preserve" keeps the value as written. No minimum or maximum length is set on
        // this validator.
        valu012.setWhiteSpace("preserve");
        valu011.setValidator(valu012);
        desc01.setValidator(valu011);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc02 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_port", "port",org.exolab.castor.xml.NodeType.Attribute);
        desc02.setImmutable(true);
        desc02.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SmtpconfigurationType::getPort,SmtpconfigurationType::setPort));
        // port is optional. When the attribute is absent, no setter call replaces the "25" set by
        // the SmtpconfigurationType constructor, so an element with only host="mail" reads back
        // with getPort() returning "25".
        addFieldDescriptor(desc02);
        org.exolab.castor.xml.FieldValidator valu021 = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator valu022 = new org.exolab.castor.xml.validators.StringValidator();
        valu022.setWhiteSpace("preserve");
        valu021.setValidator(valu022);
        desc02.setValidator(valu021);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc03 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_user", "user",org.exolab.castor.xml.NodeType.Attribute);
        desc03.setImmutable(true);
        desc03.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SmtpconfigurationType::getUser,SmtpconfigurationType::setUser));
        // user is optional as well and keeps the default from the SmtpconfigurationType
        // constructor when the attribute is missing.
        addFieldDescriptor(desc03);
        org.exolab.castor.xml.FieldValidator valu031 = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator valu032 = new org.exolab.castor.xml.validators.StringValidator();
        valu032.setWhiteSpace("preserve");
        valu031.setValidator(valu032);
        desc03.setValidator(valu031);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc04 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_password", "password",org.exolab.castor.xml.NodeType.Attribute);
        desc04.setImmutable(true);
        desc04.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SmtpconfigurationType::getPassword,SmtpconfigurationType::setPassword));
        // password and passwordEnvironmentVariableKey are independent optional attributes; nothing
        // in this descriptor requires either one or rules out giving both.
        addFieldDescriptor(desc04);
        org.exolab.castor.xml.FieldValidator valu041 = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator valu042 = new org.exolab.castor.xml.validators.StringValidator();
        valu042.setWhiteSpace("preserve");
        valu041.setValidator(valu042);
        desc04.setValidator(valu041);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc05 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_passwordEnvironmentVariableKey", "passwordEnvironmentVariableKey",org.exolab.castor.xml.NodeType.Attribute);
        desc05.setImmutable(true);
        desc05.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SmtpconfigurationType::getPasswordEnvironmentVariableKey,SmtpconfigurationType::setPasswordEnvironmentVariableKey));
        addFieldDescriptor(desc05);
        org.exolab.castor.xml.FieldValidator valu051 = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator valu052 = new org.exolab.castor.xml.validators.StringValidator();
        valu052.setWhiteSpace("preserve");
        valu051.setValidator(valu052);
        desc05.setValidator(valu051);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc06 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fromaddress", "fromaddress",org.exolab.castor.xml.NodeType.Attribute);
        desc06.setImmutable(true);
        desc06.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SmtpconfigurationType::getFromaddress,SmtpconfigurationType::setFromaddress));
        // fromaddress gets only the whitespace-preserving string validator, with no further format
        // check.
        addFieldDescriptor(desc06);
        org.exolab.castor.xml.FieldValidator valu061 = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator valu062 = new org.exolab.castor.xml.validators.StringValidator();
        valu062.setWhiteSpace("preserve");
        valu061.setValidator(valu062);
        desc06.setValidator(valu061);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc07 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_tls", "tls",org.exolab.castor.xml.NodeType.Attribute);
        // tls is a primitive boolean and cannot be null, so it is not flagged immutable, and the
        // handler receives hasTls and deleteTls besides the getter and setter. For example, a
        // fresh object has hasTls() false and getTls() false; after setTls(false), hasTls() is
        // true while getTls() is still false.
        desc07.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SmtpconfigurationType::getTls,SmtpconfigurationType::hasTls,SmtpconfigurationType::setTls,SmtpconfigurationType::deleteTls));
        addFieldDescriptor(desc07);
        org.exolab.castor.xml.FieldValidator valu071 = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.BooleanValidator valu072 = new org.exolab.castor.xml.validators.BooleanValidator();
        // No fixed value is set on the BooleanValidator, so both true and false pass.
        valu071.setValidator(valu072);
        desc07.setValidator(valu071);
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
        // Null: no access mode is specified for this type.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends abstract class for this descriptor.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null: this type extends no other described class.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no identity
     * field.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned, so this always returns null.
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
        // Binds this descriptor to SmtpconfigurationType, the class whose getters and setters the
        // handlers call.
        return nl.ixvodex.fews.castor.SmtpconfigurationType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so no fixed prefix is requested.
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
        // Returns the fews namespace URI from the field initialiser; the attribute descriptors add
        // none of their own.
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
        // The descriptor acts as the TypeValidator, so validation runs the seven field validators
        // registered in the constructor.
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
        // Returns "smtpconfigurationType", spelled with a lowercase first letter, unlike the class
        // name.
        return xmlName;
    }

}
