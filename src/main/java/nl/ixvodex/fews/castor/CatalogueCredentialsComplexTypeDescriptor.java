/*
 * Tells Castor how CatalogueCredentialsComplexType maps onto XML: a required url element followed
 * by the user and password content, in sequence. The url uses a getter/setter handler with a
 * String factory. The credential field is a container whose own layout comes from
 * UserAndPasswordDescriptor. The overridden accessors report the element name and namespace, and
 * return this descriptor as its own validator.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings({ "rawtypes", "unused" })
public class CatalogueCredentialsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "CatalogueCredentialsComplexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public CatalogueCredentialsComplexTypeDescriptor() {

        setCompositorAsSequence();
        java.lang.Class javaClass = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_url", "url", org.exolab.castor.xml.NodeType.Element);
        // The third argument gives the handler a factory for new values, here one that makes an
        // empty String.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CatalogueCredentialsComplexType::getUrl, CatalogueCredentialsComplexType::setUrl, String::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);
        //-- validation code for: _url
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        
        // setContainer(true) below makes this a container field. Its content, described by
        // UserAndPasswordDescriptor, sits directly inside the credentials element rather than
        // inside an element named by this descriptor.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(UserAndPassword.class, "_userAndPassword", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CatalogueCredentialsComplexType::getUserAndPassword, CatalogueCredentialsComplexType::setUserAndPassword, UserAndPassword::new);
        desc2.setHandler(handler);
        desc2.setContainer(true);
        desc2.setClassDescriptor(new UserAndPasswordDescriptor());
        // Both url and the credential container are required with a minimum occurrence of 1, so an
        // object missing either one fails validate.
        desc2.setRequired(true);
        desc2.setMultivalued(false);
        this.addFieldDescriptor(desc2);
        //-- validation code for: _userAndPassword
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc2.setValidator(fieldValidator);
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.CatalogueCredentialsComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned in this class, so null is returned.
        return identity;
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }
}
