/*
 * Tells Castor how DatabaseServerComplexType maps to an element of the same name in the fews
 * namespace. The constructor registers three String child elements in sequence, url, user and
 * encryptedPassword, each accessed through the bound class's getter and setter. Only url is
 * required and length-checked; the other two get validators that only preserve whitespace. The
 * overrides return the fixed class, XML name and namespace.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class DatabaseServerComplexTypeDescriptor.
 */
public class DatabaseServerComplexTypeDescriptor extends XMLClassDescriptorImpl {

  /**
   * Field nsPrefix.
   */
  private String nsPrefix;
  /**
   * Field nsURI.
   */
  private String nsURI = "http://www.ixvodex.nl/fews";

  /**
   * Field xmlName.
   */
  private String xmlName = "DatabaseServerComplexType";

  /**
   * Field identity.
   */
  private XMLFieldDescriptor identity;

  public DatabaseServerComplexTypeDescriptor() {
    super();
    // The sequence compositor makes element order significant, so url, user and encryptedPassword
    // must appear in the order they are added below.
    setCompositorAsSequence();
    org.exolab.castor.mapping.FieldHandler handler = null;
    org.exolab.castor.xml.FieldValidator fieldValidator = null;


    // -----------------------------------/
    // - Class/Field Definition -/
    // -----------------------------------/

    // - _url
    XMLFieldDescriptorImpl desc_url = new XMLFieldDescriptorImpl(java.lang.String.class, "_url", "url", org.exolab.castor.xml.NodeType.Element);
    // Immutable String: Castor sets a new value through the setter instead of modifying the
    // existing one.
    desc_url.setImmutable(true);
    desc_url.setHandler(new XmlFieldGetterSetter(DatabaseServerComplexType::getUrl, DatabaseServerComplexType::setUrl));
    desc_url.setNameSpaceURI("http://www.ixvodex.nl/fews");
    // url is the only field flagged required, so a missing url element fails validation while user
    // and encryptedPassword may be absent.
    desc_url.setRequired(true);
    desc_url.setMultivalued(false);
    addFieldDescriptor(desc_url);

    // -- validation code for: _url
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    // At least one occurrence, matching the required flag set on the descriptor.
    fieldValidator.setMinOccurs(1);
    org.exolab.castor.xml.validators.StringValidator urlValidator = new org.exolab.castor.xml.validators.StringValidator();
    // Requires a non-empty url, so an empty element fails; no maximum length is set.
    urlValidator.setMinLength(1);
    urlValidator.setWhiteSpace("preserve");
    fieldValidator.setValidator(urlValidator);
    desc_url.setValidator(fieldValidator);
    // - _user
    XMLFieldDescriptorImpl desc_user = new XMLFieldDescriptorImpl(java.lang.String.class, "_user", "user", org.exolab.castor.xml.NodeType.Element);
    desc_user.setImmutable(true);
    desc_user.setHandler(new XmlFieldGetterSetter(DatabaseServerComplexType::getUser, DatabaseServerComplexType::setUser));
    desc_user.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc_user.setMultivalued(false);
    addFieldDescriptor(desc_user);

    // -- validation code for: _user
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    org.exolab.castor.xml.validators.StringValidator userValidator = new org.exolab.castor.xml.validators.StringValidator();
    // No length bounds are set for user; the validator only keeps whitespace as written.
    userValidator.setWhiteSpace("preserve");
    fieldValidator.setValidator(userValidator);
    desc_user.setValidator(fieldValidator);
    // - _encryptedPassword
    XMLFieldDescriptorImpl desc_encryptedPassword = new XMLFieldDescriptorImpl(java.lang.String.class, "_encryptedPassword", "encryptedPassword", org.exolab.castor.xml.NodeType.Element);
    // encryptedPassword follows the same optional setup as user, with no length bounds and
    // whitespace preserved.
    desc_encryptedPassword.setImmutable(true);
    desc_encryptedPassword.setHandler(new XmlFieldGetterSetter(DatabaseServerComplexType::getEncryptedPassword, DatabaseServerComplexType::setEncryptedPassword));
    desc_encryptedPassword.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc_encryptedPassword.setMultivalued(false);
    addFieldDescriptor(desc_encryptedPassword);

    // -- validation code for: _encryptedPassword
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    org.exolab.castor.xml.validators.StringValidator encryptedPasswordValidator = new org.exolab.castor.xml.validators.StringValidator();
    encryptedPasswordValidator.setWhiteSpace("preserve");
    fieldValidator.setValidator(encryptedPasswordValidator);
    desc_encryptedPassword.setValidator(fieldValidator);
  }

  public org.exolab.castor.mapping.AccessMode getAccessMode() {
    // Null: no access mode is specified.
    return null;
  }

  @Override
  public org.exolab.castor.mapping.ClassDescriptor getExtends() {
    return null;
  }

  @Override
  public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
    // Always null, since identity is never assigned here.
    return identity;
  }

  @Override
  public Class getJavaClass() {
    return DatabaseServerComplexType.class;
  }

  @Override
  public String getNameSpacePrefix() {
    return nsPrefix;
  }

  @Override
  public String getNameSpaceURI() {
    return nsURI;
  }

  @Override
  public org.exolab.castor.xml.TypeValidator getValidator() {
    // Returns itself, so validating the class runs the field validators registered in the
    // constructor.
    return this;
  }

  @Override
  public String getXMLName() {
    return xmlName;
  }

}
