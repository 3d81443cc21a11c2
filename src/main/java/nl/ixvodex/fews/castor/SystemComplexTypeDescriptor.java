/*
 * Tells Castor how SystemComplexType maps to the XML type SystemComplexType in the fews namespace.
 * The constructor registers two required, single-valued elements in sequence order, database and
 * then mc. Each is bound through the model's getter and setter and backed by a FieldValidator with
 * minOccurs 1. The overridden accessors report the bound class, the namespace and this descriptor
 * as validator; no base descriptor or access mode is declared.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SystemComplexTypeDescriptor.
 *
 */
public class SystemComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
  // --------------------------------/
  // - Class/Member Variables ------/
  // ----------------------------/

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
  private String xmlName = "SystemComplexType";

  /**
   * Field identity.
   */
  private org.exolab.castor.xml.XMLFieldDescriptor identity;

  // ----------------/
  // - Constructors -/
  // --------------/

  @SuppressWarnings({"rawtypes", "unchecked"})
  public SystemComplexTypeDescriptor()
  {
    super();
    org.exolab.castor.xml.XMLFieldDescriptor attributeFieldDescriptor = null;
    org.exolab.castor.xml.FieldValidator textFieldValidator = null;
    org.exolab.castor.xml.XMLFieldDescriptor elementFieldDescriptor = null;
    // Under the sequence compositor, database must come before mc in the XML, the order in which
    // the field descriptors are added below.
    setCompositorAsSequence();
    {
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DatabaseComplexType.class, "_database", "database", org.exolab.castor.xml.NodeType.Element);
      // When a database element is read, the constructor reference creates the DatabaseComplexType
      // that is then passed to setDatabase.
      desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SystemComplexType::getDatabase, SystemComplexType::setDatabase, DatabaseComplexType::new));
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      desc.setRequired(true);
      desc.setMultivalued(false);
      addFieldDescriptor(desc);
      {
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 1 together with setRequired makes validation of a SystemComplexType whose
        // database is null throw a ValidationException.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
      }
    }
    {
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MCComplexType.class, "_mc", "mc", org.exolab.castor.xml.NodeType.Element);
      desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SystemComplexType::getMc, SystemComplexType::setMc, MCComplexType::new));
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      desc.setRequired(true);
      desc.setMultivalued(false);
      addFieldDescriptor(desc);
      {
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The same rule applies to mc, so both children must be present for the object to be
        // valid.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
      }
    }
  }

  @Override
  public org.exolab.castor.mapping.AccessMode getAccessMode()
  {
    return null;
  }

  @Override
  public org.exolab.castor.mapping.ClassDescriptor getExtends()
  {
    // Returning null declares no base type, so only the two fields registered above are mapped.
    return null;
  }

  @Override
  public org.exolab.castor.mapping.FieldDescriptor getIdentity()
  {
    return identity;
  }

  @Override
  public Class getJavaClass()
  {
    return nl.ixvodex.fews.castor.SystemComplexType.class;
  }

  @Override
  public String getNameSpacePrefix()
  {
    return nsPrefix;
  }

  @Override
  public String getNameSpaceURI()
  {
    return nsURI;
  }

  @Override
  public org.exolab.castor.xml.TypeValidator getValidator()
  {
    return this;
  }

  @Override
  public String getXMLName()
  {
    return xmlName;
  }
}
