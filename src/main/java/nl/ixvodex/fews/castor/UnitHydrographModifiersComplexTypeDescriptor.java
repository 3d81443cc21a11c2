package nl.ixvodex.fews.castor;

/**
 * Class UnitHydrographModifiersComplexTypeDescriptor.
 * 
 */
@SuppressWarnings("serial")
public class UnitHydrographModifiersComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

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
  private java.lang.String nsURI;

  /**
   * Field xmlName.
   */
  private java.lang.String xmlName;

  //----------------/
  //- Constructors -/
  //----------------/

  public UnitHydrographModifiersComplexTypeDescriptor() {
    super();
    nsURI = "http://www.ixvodex.nl/fews";
    // Element name used for this type in XML. It must match documents exactly.
    xmlName = "UnitHydrographModifiersComplexType";
    final org.exolab.castor.xml.XMLFieldDescriptor elementDescriptorArray[] = null;
    final org.exolab.castor.xml.FieldValidator fieldValidator[] = null;
    final org.exolab.castor.mapping.FieldHandler fieldHandlers[] = null;
    org.exolab.castor.xml.util.XMLFieldDescriptorImpl  elementDescriptor;
    org.exolab.castor.xml.FieldValidator      fieldValidator2;
    org.exolab.castor.mapping.FieldHandler    fieldHandler;

    //-- set grouping compositor
    setCompositorAsSequence();

    //-- initialize element descriptors

    //-- _changeOrdinatesModifier
    elementDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            nl.ixvodex.fews.castor.ChangeOrdinatesModifierComplexType.class,          // java class type
            "_changeOrdinatesModifier",         // field name
            "changeOrdinatesModifier",          // xml name
            org.exolab.castor.xml.NodeType.Element);          // node type
    // While unmarshalling, the constructor reference supplies a new
    // ChangeOrdinatesModifierComplexType, which is filled from the child element and then passed
    // to the setter.
    fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance (
      UnitHydrographModifiersComplexType::getChangeOrdinatesModifier,
      UnitHydrographModifiersComplexType::setChangeOrdinatesModifier,
      ChangeOrdinatesModifierComplexType::new);
    
    elementDescriptor.setHandler(fieldHandler);
    elementDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
    // This is required, and minOccurs 1 below enforces it during validation. A document without
    // changeOrdinatesModifier is therefore rejected.
    elementDescriptor.setRequired(true);
    // Single value. A repeated element is not collected.
    elementDescriptor.setMultivalued(false);
    addFieldDescriptor(elementDescriptor);
    
    //-- validation code for: _changeOrdinatesModifier
    fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
    fieldValidator2.setMinOccurs(1);
    elementDescriptor.setValidator(fieldValidator2);
  }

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
  }

  /**
   * Method getExtends.
   * 
   * @return the extended descriptor
   */
  @Override()
  public org.exolab.castor.mapping.ClassDescriptor getExtends(
  ) {
    return null;
  }

  /**
   * Method getIdentity.
   * 
   * @return the identity field, null if this class has no
   * identity.
   */
  @Override()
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
  @Override()
  public java.lang.Class getJavaClass(
  ) {
    return nl.ixvodex.fews.castor.UnitHydrographModifiersComplexType.class;
  }

  /**
   * Method getNameSpacePrefix.
   * 
   * @return the namespace prefix to use when marshaling as XML.
   */
  @Override()
  public java.lang.String getNameSpacePrefix(
  ) {
    return nsPrefix;
  }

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
  }

  /**
   * Method getValidator.
   * 
   * @return a specific validator for the class described by this
   * ClassDescriptor.
   */
  @Override()
  public org.exolab.castor.xml.TypeValidator getValidator(
  ) {
    // The descriptor serves as its own validator, so the minOccurs rule above is what validation
    // checks.
    return this;
  }

  /**
   * Method getXMLName.
   * 
   * @return the XML Name for the Class being described.
   */
  @Override()
  public java.lang.String getXMLName(
  ) {
    return xmlName;
  }

}
