package nl.ixvodex.fews.castor;

/**
 * Class ExportStateActivityComplexTypeChoice2SequenceDescriptor.
 */
public class ExportStateActivityComplexTypeChoice2SequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

  public ExportStateActivityComplexTypeChoice2SequenceDescriptor() {
      super();
      this.nsURI = "http://www.ixvodex.nl/fews";
      // With a sequence compositor, the XML order is writeIntermediateState first and then
      // minimumRunLength, following the order of addFieldDescriptor calls.
      this.setCompositorAsSequence();
    org.exolab.castor.mapping.FieldHandler handler = null;
    org.exolab.castor.xml.FieldValidator fieldValidator = null;
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc          = null;
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl  elemDesc = null;
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl  attDesc  = null;
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl  contentDesc = null;

      //-- initialize element descriptors

        //-- _writeIntermediateState
      elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Boolean.TYPE, "_writeIntermediateState", "writeIntermediateState", org.exolab.castor.xml.NodeType.Element);
      // The has and delete methods are passed in so the handler can tell an unset primitive
      // boolean apart from false.
      handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExportStateActivityComplexTypeChoice2Sequence::getWriteIntermediateState, ExportStateActivityComplexTypeChoice2Sequence::hasWriteIntermediateState, ExportStateActivityComplexTypeChoice2Sequence::setWriteIntermediateState, ExportStateActivityComplexTypeChoice2Sequence::deleteWriteIntermediateState);

      elemDesc.setHandler(handler);
      elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      elemDesc.setMultivalued(false);
      // Registration order defines the sequence order. Swapping this block with the one below
      // changes the element order that is expected.
      addFieldDescriptor(elemDesc);
      
        //-- validation code for: _writeIntermediateState
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          org.exolab.castor.xml.validators.BooleanValidator typeValidator;
          typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
          // This restricts the element text to boolean values.
          fieldValidator.setValidator(typeValidator);
        }
        // No minimum occurrence is set, so writeIntermediateState is optional.
        elemDesc.setValidator(fieldValidator);
      //-- _minimumRunLength
      elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSpanComplexType.class, "_minimumRunLength", "minimumRunLength", org.exolab.castor.xml.NodeType.Element);
    // A new TimeSpanComplexType is created when unmarshalling meets a minimumRunLength element.
    handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportStateActivityComplexTypeChoice2Sequence::getMinimumRunLength, ExportStateActivityComplexTypeChoice2Sequence::setMinimumRunLength, TimeSpanComplexType::new);
      elemDesc.setHandler(handler);
      elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      elemDesc.setMultivalued(false);
      addFieldDescriptor(elemDesc);
      
        //-- validation code for: _minimumRunLength
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // This validator is empty, so minimumRunLength is optional and has no type-level
        // restrictions here.
        elemDesc.setValidator(fieldValidator);
  } //-- nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoice2SequenceDescriptor()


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
      return nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoice2Sequence.class;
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
      // The descriptor itself serves as the type validator.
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
