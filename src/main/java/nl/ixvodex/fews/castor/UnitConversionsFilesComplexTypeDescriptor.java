package nl.ixvodex.fews.castor;

/**
 * Class UnitConversionsFilesComplexTypeDescriptor.
 */
@SuppressWarnings("serial")
public class UnitConversionsFilesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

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

  public UnitConversionsFilesComplexTypeDescriptor() {
    super();
    nsURI = "http://www.ixvodex.nl/fews";
    // Element name used for this type in XML. Renaming it stops existing documents from matching.
    xmlName = "UnitConversionsFilesComplexType";
    final org.exolab.castor.xml.XMLFieldDescriptor elementDescriptorArray[] = null;
    final org.exolab.castor.xml.FieldValidator fieldValidator[] = null;
    final org.exolab.castor.mapping.FieldHandler fieldHandlers[] = null;
    org.exolab.castor.xml.util.XMLFieldDescriptorImpl  elementDescriptor;
    org.exolab.castor.xml.FieldValidator      fieldValidator2;
    org.exolab.castor.mapping.FieldHandler    fieldHandler;

    //-- set grouping compositor
    setCompositorAsSequence();

    //-- initialize element descriptors

    //-- _unitConversionsFileList
    elementDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConfigFileComplexType.class, "_unitConversionsFileList", "unitConversionsFile", org.exolab.castor.xml.NodeType.Element);
    // Each unitConversionsFile element becomes a new ConfigFileComplexType passed to
    // addUnitConversionsFile. The getter supplies the entries when writing.
    fieldHandler = new org.exolab.castor.xml.XmlListFieldHandler<UnitConversionsFilesComplexType, nl.ixvodex.fews.castor.ConfigFileComplexType>(
        UnitConversionsFilesComplexType::getUnitConversionsFile,
        UnitConversionsFilesComplexType::addUnitConversionsFile,
        ConfigFileComplexType::new);
    elementDescriptor.setHandler(fieldHandler);
    elementDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
    // This is the only element in the sequence, and it is required. Together with minOccurs 1, at
    // least one unitConversionsFile must be present.
    elementDescriptor.setRequired(true);
    elementDescriptor.setMultivalued(true);
    addFieldDescriptor(elementDescriptor);

    //-- validation code for: _unitConversionsFileList
    fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
    // No maximum is set, so the number of files is not capped here.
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
    return nl.ixvodex.fews.castor.UnitConversionsFilesComplexType.class;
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
    // Validation relies on the field validator registered in the constructor, because the
    // descriptor serves as its own validator.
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
