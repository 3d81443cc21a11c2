package nl.ixvodex.fews.castor;

/**
 * Class UnsteadyFlowCorrectionComplexTypeDescriptor.
 */
@SuppressWarnings("serial")
public class UnsteadyFlowCorrectionComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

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

  public UnsteadyFlowCorrectionComplexTypeDescriptor() {
    super();
    // Child elements repeat this URI, so every element must be in this namespace to be matched.
    nsURI = "http://www.ixvodex.nl/fews";
    // Element name used for this type in XML. Renaming it stops existing documents from matching.
    xmlName = "UnsteadyFlowCorrectionComplexType";
    final org.exolab.castor.xml.XMLFieldDescriptor elementDescriptorArray[] = null;
    final org.exolab.castor.xml.FieldValidator fieldValidator[] = null;
    final org.exolab.castor.mapping.FieldHandler fieldHandlers[] = null;
    org.exolab.castor.xml.util.XMLFieldDescriptorImpl  elementDescriptor;
    org.exolab.castor.xml.FieldValidator      fieldValidator2;
    org.exolab.castor.mapping.FieldHandler    fieldHandler;

    //-- set grouping compositor
    setCompositorAsSequence();

    //-- initialize element descriptors

    //-- _jonesEquation
    elementDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.JonesEquationComplexType.class, "_jonesEquation", "jonesEquation", org.exolab.castor.xml.NodeType.Element);
    // While unmarshalling, a new JonesEquationComplexType is created from the constructor
    // reference, filled from the child element and passed to setJonesEquation.
    fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance (
      UnsteadyFlowCorrectionComplexType::getJonesEquation,
      UnsteadyFlowCorrectionComplexType::setJonesEquation,
      JonesEquationComplexType::new);
    elementDescriptor.setHandler(fieldHandler);
    elementDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
    // This is required, and minOccurs 1 below enforces it. The element is the only one in the
    // sequence and appears at most once.
    elementDescriptor.setRequired(true);
    elementDescriptor.setMultivalued(false);
    addFieldDescriptor(elementDescriptor);

    //-- validation code for: _jonesEquation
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
    return nl.ixvodex.fews.castor.UnsteadyFlowCorrectionComplexType.class;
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
    // The descriptor serves as its own validator, so the minOccurs rule above is applied.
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
