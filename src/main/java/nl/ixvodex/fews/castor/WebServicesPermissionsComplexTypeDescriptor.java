/*
 * Maps WebServicesPermissionsComplexType to XML for Castor. defaultUser becomes an attribute and
 * enablePermissions a child element, each with getter and setter references and a validator. The
 * remaining overrides report the bound class, namespace and name, and return null for the prefix,
 * identity, access mode and parent.
 */
package nl.ixvodex.fews.castor;

public class WebServicesPermissionsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
  private java.lang.String nsPrefix;

  private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

  private java.lang.String xmlName = "WebServicesPermissionsComplexType";

  private org.exolab.castor.xml.XMLFieldDescriptor identity;

  public WebServicesPermissionsComplexTypeDescriptor() {
    super();
    setCompositorAsSequence();

    java.lang.Object unused1 = null;
    java.lang.Object unused2 = null;
    org.exolab.castor.xml.FieldValidator fieldValidator;
    org.exolab.castor.xml.validators.StringValidator typeValidator;
    // This is an attribute, not an element, and it gets no namespace URI, unlike enablePermissions
    // below.
    org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_defaultUser",
        "defaultUser", org.exolab.castor.xml.NodeType.Attribute);
    desc.setImmutable(true);
    desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WebServicesPermissionsComplexType::getDefaultUser, WebServicesPermissionsComplexType::setDefaultUser));
    addFieldDescriptor(desc);
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    typeValidator = new org.exolab.castor.xml.validators.StringValidator();
    // A present defaultUser must be 1 to 64 characters long, so an empty attribute value fails
    // validation.
    typeValidator.setMinLength(1);
    typeValidator.setMaxLength(64);
    typeValidator.setWhiteSpace("preserve");
    fieldValidator.setValidator(typeValidator);
    desc.setValidator(fieldValidator);

    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_enablePermissions", "enablePermissions",
        org.exolab.castor.xml.NodeType.Element);
    // The has and delete references let Castor see whether the flag was set, rather than relying
    // on the field's default of false.
    desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WebServicesPermissionsComplexType::getEnablePermissions, WebServicesPermissionsComplexType::hasEnablePermissions, WebServicesPermissionsComplexType::setEnablePermissions, WebServicesPermissionsComplexType::deleteEnablePermissions));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
    desc.setValidator(fieldValidator);
  }

  @Override
  public org.exolab.castor.mapping.AccessMode getAccessMode() {
    return null;
  }

  @Override
  public org.exolab.castor.mapping.ClassDescriptor getExtends() {
    return null;
  }

  @Override
  public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
    return identity;
  }

  @Override
  public java.lang.Class getJavaClass() {
    return nl.ixvodex.fews.castor.WebServicesPermissionsComplexType.class;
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
  public org.exolab.castor.xml.TypeValidator getValidator() {
    // The descriptor is its own type validator over the two field descriptors registered in the
    // constructor.
    return this;
  }

  @Override
  public java.lang.String getXMLName() {
    return xmlName;
  }
}
