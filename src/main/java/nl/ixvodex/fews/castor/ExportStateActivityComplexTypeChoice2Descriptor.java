package nl.ixvodex.fews.castor;

/**
 * Class ExportStateActivityComplexTypeChoice2Descriptor.
 */
public class ExportStateActivityComplexTypeChoice2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

  public ExportStateActivityComplexTypeChoice2Descriptor() {
      super();
      this.nsURI = "http://www.ixvodex.nl/fews";
      // With a choice compositor, only one of the fields registered below is expected to appear in
      // the XML.
      this.setCompositorAsChoice();
    org.exolab.castor.mapping.FieldHandler handler = null;
    org.exolab.castor.xml.FieldValidator fieldValidator = null;
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc          = null;
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl  elemDesc = null;
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl  attDesc  = null;
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl  contentDesc = null;

      //-- initialize element descriptors

        //-- _loopTimeStep
      elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeStepComplexType.class, "_loopTimeStep", "loopTimeStep", org.exolab.castor.xml.NodeType.Element);
      // This handler also creates a new TimeStepComplexType when unmarshalling meets a
      // loopTimeStep element.
      handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportStateActivityComplexTypeChoice2::getLoopTimeStep, ExportStateActivityComplexTypeChoice2::setLoopTimeStep, 
              TimeStepComplexType::new);
      elemDesc.setHandler(handler);
      elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      elemDesc.setMultivalued(false);
      addFieldDescriptor(elemDesc);
      
        //-- validation code for: _loopTimeStep
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The validator has no minimum occurrence, so loopTimeStep is optional within this choice.
        elemDesc.setValidator(fieldValidator);
      //-- _exportStateActivityComplexTypeChoice2Sequence
      elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ExportStateActivityComplexTypeChoice2Sequence.class, "_exportStateActivityComplexTypeChoice2Sequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
    handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportStateActivityComplexTypeChoice2::getExportStateActivityComplexTypeChoice2Sequence, ExportStateActivityComplexTypeChoice2::setExportStateActivityComplexTypeChoice2Sequence, ExportStateActivityComplexTypeChoice2Sequence::new);
      elemDesc.setHandler(handler);
      // As a container, the sequence's own fields are read and written inline under the parent
      // element. The placeholder XML name given above is not meant to be emitted.
      elemDesc.setContainer(true);
      // The nested descriptor supplies the fields of the sequence branch.
      elemDesc.setClassDescriptor(new ExportStateActivityComplexTypeChoice2SequenceDescriptor());
      elemDesc.setRequired(true);
      elemDesc.setMultivalued(false);
      addFieldDescriptor(elemDesc);
      
        //-- validation code for: _exportStateActivityComplexTypeChoice2Sequence
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // This field is marked required, with at least one occurrence, on top of setRequired(true)
        // above.
        fieldValidator.setMinOccurs(1);
        elemDesc.setValidator(fieldValidator);
  } //-- nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoice2Descriptor()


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
      // Null means no explicit access mode is set for this class.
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
      // identity is never assigned, so this always returns null and the class has no identity
      // field.
      return identity;
  } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

  /**
   * Method getJavaClass.
   * 
   * @return the Java class represented by this descriptor.
   */
  public java.lang.Class getJavaClass(
  ) {
      return nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoice2.class;
  } //-- java.lang.Class getJavaClass() 

  /**
   * Method getNameSpacePrefix.
   * 
   * @return the namespace prefix to use when marshaling as XML.
   */
  public java.lang.String getNameSpacePrefix(
  ) {
      // nsPrefix is never assigned, so this always returns null. Only the namespace URI is fixed,
      // in the constructor.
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
      // The descriptor itself acts as the type validator, so class-level checks such as the
      // compositor come from XMLClassDescriptorImpl.
      return this;
  } //-- org.exolab.castor.xml.TypeValidator getValidator() 

  /**
   * Method getXMLName.
   * 
   * @return the XML Name for the Class being described.
   */
  public java.lang.String getXMLName(
  ) {
      // xmlName is never assigned and stays null. That fits this type being placed inline as a
      // container rather than as a named element.
      return xmlName;
  } //-- java.lang.String getXMLName() 

}
