package nl.ixvodex.fews.castor;

/**
 * Class UnitConversionsComplexTypeDescriptor.
 */
@SuppressWarnings("serial")
public class UnitConversionsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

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

  public UnitConversionsComplexTypeDescriptor() {
    super();
    nsURI = "http://www.ixvodex.nl/fews";
    // Element name used for this type in XML. It must match documents exactly, including case.
    xmlName = "UnitConversionsComplexType";
    final org.exolab.castor.xml.XMLFieldDescriptor elementDescriptorArray[] = null;
    final org.exolab.castor.xml.FieldValidator fieldValidator[] = null;
    final org.exolab.castor.mapping.FieldHandler fieldHandlers[] = null;
    org.exolab.castor.xml.util.XMLFieldDescriptorImpl  elementDescriptor;
    org.exolab.castor.xml.FieldValidator      fieldValidator2;
   	org.exolab.castor.mapping.FieldHandler    fieldHandler;
    
    //-- set grouping compositor
    setCompositorAsSequence();

    //-- initialize element descriptors

    //-- _addInverses
    elementDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            java.lang.Boolean.TYPE,          // java primitive type
            "_addInverses",         // field name
            "addInverses",          // xml name
            org.exolab.castor.xml.NodeType.Element);          // node type
    // addInverses is a primitive boolean, so the has and delete methods are what let an absent
    // element be told apart from an explicit false.
    fieldHandler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter (
      UnitConversionsComplexType::getAddInverses,
      UnitConversionsComplexType::hasAddInverses,
      UnitConversionsComplexType::setAddInverses,
      UnitConversionsComplexType::deleteAddInverses);
    
    elementDescriptor.setHandler(fieldHandler);
    elementDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
    elementDescriptor.setMultivalued(false);
    // This is first in the sequence, so addInverses, when present, must come before every
    // unitConversion element.
    addFieldDescriptor(elementDescriptor);
    
    //-- validation code for: _addInverses
    fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
    // Only a boolean check applies. No minimum occurrence is set, so the element may be left out.
    fieldValidator2.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
    elementDescriptor.setValidator(fieldValidator2);

    //-- _unitConversionList
    elementDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            nl.ixvodex.fews.castor.UnitConversionComplexType.class,          // java class type
            "_unitConversionList",         // field name
            "unitConversion",          // xml name
            org.exolab.castor.xml.NodeType.Element);          // node type
    
    // Each unitConversion element is built as a new UnitConversionComplexType from the constructor
    // reference and handed to addUnitConversion in document order.
    fieldHandler = new org.exolab.castor.xml.XmlListFieldHandler<UnitConversionsComplexType, nl.ixvodex.fews.castor.UnitConversionComplexType>(
      UnitConversionsComplexType::getUnitConversion,
      UnitConversionsComplexType::addUnitConversion,
      UnitConversionComplexType::new);
    
    elementDescriptor.setHandler(fieldHandler);
    elementDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
    // Together with minOccurs 1 below, an empty list fails validation. No maximum is set here, so
    // any number of entries is accepted.
    elementDescriptor.setRequired(true);
    elementDescriptor.setMultivalued(true);    
    addFieldDescriptor(elementDescriptor);
    
    //-- validation code for: _unitConversionList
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
    // Null means no base descriptor, so only the two fields registered here are mapped.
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
    return nl.ixvodex.fews.castor.UnitConversionsComplexType.class;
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
    // This descriptor acts as its own TypeValidator, so the minOccurs and boolean checks above are
    // what validation enforces.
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
