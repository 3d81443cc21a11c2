package nl.ixvodex.fews.castor;

/**
 * Class UnitConversionSequenceDescriptor.
 */
@SuppressWarnings("serial")
public class UnitConversionSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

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

  public UnitConversionSequenceDescriptor() {
    super();
    // The child elements below repeat this URI, so every element of a document must be in this
    // namespace to be matched.
    nsURI = "http://www.ixvodex.nl/fews";
    // Element name used for this type in XML. Renaming it stops existing documents from matching.
    xmlName = "UnitConversionSequence";
    final org.exolab.castor.xml.XMLFieldDescriptor elementDescriptorArray[] = null;
    final org.exolab.castor.xml.FieldValidator fieldValidator[] = null;
    final org.exolab.castor.mapping.FieldHandler fieldHandlers[] = null;
    org.exolab.castor.xml.util.XMLFieldDescriptorImpl  elementDescriptor;
    org.exolab.castor.xml.FieldValidator      fieldValidator2;
    org.exolab.castor.mapping.FieldHandler    fieldHandler;

    //-- set grouping compositor
    setCompositorAsSequence();

    //-- initialize element descriptors

    //-- _displayUnitConversionsId
    elementDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_displayUnitConversionsId", "displayUnitConversionsId", org.exolab.castor.xml.NodeType.Element);
    // String values cannot be changed in place, so the handler always replaces the value through
    // the setter.
    elementDescriptor.setImmutable(true);
    // Method references are used instead of reflection. Renaming the getter or setter, or changing
    // its type, breaks compilation here.
    fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetter (
      UnitConversionSequence::getDisplayUnitConversionsId,
      UnitConversionSequence::setDisplayUnitConversionsId);
    
    elementDescriptor.setHandler(fieldHandler);
    elementDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
    // One value per element. A repeated element is not collected into a list.
    elementDescriptor.setMultivalued(false);
    // This is registered first under a sequence compositor, so displayUnitConversionsId must come
    // before configUnitConversionsId. Swapping the two addFieldDescriptor calls changes the
    // element order that documents must follow.
    addFieldDescriptor(elementDescriptor);

    //-- validation code for: _displayUnitConversionsId
    fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
    {
    //-- local scope
      final org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
      // Leading, trailing and inner whitespace is kept exactly as read, so " a" and "a" are
      // different ids.
      typeValidator.setWhiteSpace("preserve");
      fieldValidator2.setValidator(typeValidator);
    }
    // No minimum occurrence is set, so an absent element passes validation and leaves the field
    // null.
    elementDescriptor.setValidator(fieldValidator2);

    //-- _configUnitConversionsId
    elementDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_configUnitConversionsId", "configUnitConversionsId", org.exolab.castor.xml.NodeType.Element);
    elementDescriptor.setImmutable(true);
    fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetter (
      UnitConversionSequence::getConfigUnitConversionsId,
      UnitConversionSequence::setConfigUnitConversionsId);
    
    elementDescriptor.setHandler(fieldHandler);
    elementDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
    elementDescriptor.setMultivalued(false);
    addFieldDescriptor(elementDescriptor);

    //-- validation code for: _configUnitConversionsId
    fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
    {
      //-- local scope
      final org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
      typeValidator.setWhiteSpace("preserve");
      fieldValidator2.setValidator(typeValidator);
    }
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
    // Null means this class declares no explicit access mode.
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
    // identity is never assigned, so this always returns null and the type has no identity field.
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
    return nl.ixvodex.fews.castor.UnitConversionSequence.class;
  }

  /**
   * Method getNameSpacePrefix.
   * 
   * @return the namespace prefix to use when marshaling as XML.
   */
  @Override()
  public java.lang.String getNameSpacePrefix(
  ) {
    // nsPrefix is never assigned, so no fixed prefix is supplied and only the URI identifies the
    // namespace.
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
    // The descriptor serves as its own TypeValidator, so validation uses the field validators set
    // up in the constructor.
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
