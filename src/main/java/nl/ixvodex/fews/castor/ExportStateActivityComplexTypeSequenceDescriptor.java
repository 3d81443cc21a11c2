package nl.ixvodex.fews.castor;

/**
 * Class ExportStateActivityComplexTypeSequenceDescriptor.
 */
public class ExportStateActivityComplexTypeSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

  public ExportStateActivityComplexTypeSequenceDescriptor() {
      super();
      this.nsURI = "http://www.ixvodex.nl/fews";
      // With a sequence compositor, stateConfigFile must come before stateLocations, matching the
      // order of registration below.
      this.setCompositorAsSequence();
    org.exolab.castor.mapping.FieldHandler handler = null;
    org.exolab.castor.xml.FieldValidator fieldValidator = null;
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc          = null;
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl  elemDesc = null;
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl  attDesc  = null;
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl  contentDesc = null;

      //-- initialize element descriptors

        //-- _stateConfigFile
      elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_stateConfigFile", "stateConfigFile", org.exolab.castor.xml.NodeType.Element);
      // The string is treated as immutable, so the handler replaces the whole value instead of
      // filling in an existing object.
      elemDesc.setImmutable(true);
    // A plain getter/setter pair is used because the String is built from element text, not
    // through a constructor.
    handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ExportStateActivityComplexTypeSequence::getStateConfigFile, ExportStateActivityComplexTypeSequence::setStateConfigFile);
      elemDesc.setHandler(handler);
      elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      elemDesc.setMultivalued(false);
      addFieldDescriptor(elemDesc);
      
        //-- validation code for: _stateConfigFile
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator;
          typeValidator = new org.exolab.castor.xml.validators.StringValidator();
          // At most 255 characters are allowed.
          typeValidator.setMaxLength(255);
          // Whitespace is preserved, so the pattern below sees the raw text including any leading
          // or trailing spaces.
          typeValidator.setWhiteSpace("preserve");
          // The value must be one non-space character, or must start and end with non-space
          // characters. For example, "a" and "my state.xml" pass, while "" and " a" fail.
          typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
          fieldValidator.setValidator(typeValidator);
        }
        // No minimum occurrence is set, so stateConfigFile is optional.
        elemDesc.setValidator(fieldValidator);
      //-- _stateLocations
      elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(StateLocationsComplexType.class, "_stateLocations", "stateLocations", org.exolab.castor.xml.NodeType.Element);
    // A new StateLocationsComplexType is created when unmarshalling meets a stateLocations
    // element.
    handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportStateActivityComplexTypeSequence::getStateLocations, ExportStateActivityComplexTypeSequence::setStateLocations, StateLocationsComplexType::new);
      elemDesc.setHandler(handler);
      elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      elemDesc.setMultivalued(false);
      addFieldDescriptor(elemDesc);
      
        //-- validation code for: _stateLocations
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // This validator is empty, so stateLocations is optional.
        elemDesc.setValidator(fieldValidator);
  } //-- nl.ixvodex.fews.castor.ExportStateActivityComplexTypeSequenceDescriptor()


      //-----------/
      //- Methods -/
      //-----------/

  /**
   * Method getAccessMode.
   * 
   * @return the access mode specified for this class.
   */
  public org.exolab.castor.mapping.AccessMode getAccessMode(
  ) {
      return null;
  } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

  /**
   * Method getExtends.
   * 
   * @return the extends
   */
  public org.exolab.castor.mapping.ClassDescriptor getExtends(
  ) {
      return null;
  } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

  /**
   * Method getIdentity.
   * 
   * @return the identity field, null if this class has no
   * identity.
   */
  public org.exolab.castor.mapping.FieldDescriptor getIdentity(
  ) {
      // identity is never assigned, so this always returns null.
      return identity;
  } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

  /**
   * Method getJavaClass.
   * 
   * @return the Java class represented by this descriptor.
   */
  public java.lang.Class getJavaClass(
  ) {
      return nl.ixvodex.fews.castor.ExportStateActivityComplexTypeSequence.class;
  } //-- java.lang.Class getJavaClass() 

  /**
   * Method getNameSpacePrefix.
   * 
   * @return the namespace prefix to use when marshaling as XML.
   */
  public java.lang.String getNameSpacePrefix(
  ) {
      // nsPrefix is never assigned, so this always returns null.
      return nsPrefix;
  } //-- java.lang.String getNameSpacePrefix() 

  /**
   * Method getNameSpaceURI.
   * 
   * @return the namespace URI used when marshaling and
   * unmarshaling as XML.
   */
  public java.lang.String getNameSpaceURI(
  ) {
      return nsURI;
  } //-- java.lang.String getNameSpaceURI() 

  /**
   * Method getValidator.
   * 
   * @return a specific validator for the class described by this
   * ClassDescriptor.
   */
  public org.exolab.castor.xml.TypeValidator getValidator(
  ) {
      return this;
  } //-- org.exolab.castor.xml.TypeValidator getValidator() 

  /**
   * Method getXMLName.
   * 
   * @return the XML Name for the Class being described.
   */
  public java.lang.String getXMLName(
  ) {
      // xmlName is never assigned, so this returns null.
      return xmlName;
  } //-- java.lang.String getXMLName() 

}
