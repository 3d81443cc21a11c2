/*
 * Tells Castor how ZLayersTimeSeriesSetsComplexType maps to XML in the fews namespace: a sequence
 * of repeated timeSeriesSet elements followed by one zParameter element. Each field descriptor
 * pairs an element name with a handler built from the bean's own accessors. Marshalling reads
 * through the getters, and unmarshalling writes through addTimeSeriesSet and setZParameter. The
 * validators attached here are the ones the bean's validate method enforces.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings("serial")
public class ZLayersTimeSeriesSetsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

  private String nsPrefix;

  private String nsURI = "http://www.ixvodex.nl/fews";

  private String xmlName = "ZLayersTimeSeriesSetsComplexType";

  private org.exolab.castor.xml.XMLFieldDescriptor identity;

  public ZLayersTimeSeriesSetsComplexTypeDescriptor() {
    super();
    // In a sequence, the elements must appear in the order the field descriptors are added below.
    setCompositorAsSequence();

    org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor = null;
    org.exolab.castor.xml.FieldValidator validator = null;
    org.exolab.castor.xml.FieldValidator zParameterFieldValidator = null;

    fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            TimeSeriesSetComplexType.class, "_timeSeriesSetList",
            "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
    // Reads use the array getter, each parsed element is appended through the add method, and the
    // constructor reference creates the new entries.
    fieldDescriptor.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ZLayersTimeSeriesSetsComplexType, TimeSeriesSetComplexType>(
            ZLayersTimeSeriesSetsComplexType::getTimeSeriesSet,
            ZLayersTimeSeriesSetsComplexType::addTimeSeriesSet,
            TimeSeriesSetComplexType::new
    ));
    fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
    fieldDescriptor.setRequired(true);
    fieldDescriptor.setMultivalued(true);
    addFieldDescriptor(fieldDescriptor);
    validator = new org.exolab.castor.xml.FieldValidator();
    {
      // Together with setRequired, this makes a bean with an empty list fail validation.
      validator.setMinOccurs(1);
    }
    fieldDescriptor.setValidator(validator);

    // -- initialize element descriptors
    fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            java.lang.String.class, "_zParameter", "zParameter",
            org.exolab.castor.xml.NodeType.Element);
    fieldDescriptor.setImmutable(true);
    fieldDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
            ZLayersTimeSeriesSetsComplexType::getZParameter,
            ZLayersTimeSeriesSetsComplexType::setZParameter
    ));
    fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
    fieldDescriptor.setMultivalued(false);
    addFieldDescriptor(fieldDescriptor);

    // -- validation code for: _zParameter
    zParameterFieldValidator = new org.exolab.castor.xml.FieldValidator();
    { // -- local scope

      org.exolab.castor.xml.validators.StringValidator zParameterValidator = new org.exolab.castor.xml.validators.StringValidator();
      // The length bounds are 1 to 64 characters, so an empty string is rejected, and preserve
      // keeps whitespace exactly as read.
      zParameterValidator.setMinLength(1);
      zParameterValidator.setMaxLength(64);
      zParameterValidator.setWhiteSpace("preserve");
      zParameterFieldValidator.setValidator(zParameterValidator);
    }
    fieldDescriptor.setValidator(zParameterFieldValidator);
  }


  public org.exolab.castor.mapping.AccessMode getAccessMode() {
    // A null access mode here, and no superclass descriptor below.
    return null;
  }


  public org.exolab.castor.mapping.ClassDescriptor getExtends() {
    return null;
  }


  public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
    // identity is never assigned, so this returns null.
    return identity;
  }


  public java.lang.Class getJavaClass() {
    return nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType.class;
  }


  public java.lang.String getNameSpacePrefix() {
    return nsPrefix;
  }


  public java.lang.String getNameSpaceURI() {
    return nsURI;
  }


  public org.exolab.castor.xml.TypeValidator getValidator() {
    // The descriptor itself acts as the type validator and applies the field validators set up in
    // the constructor.
    return this;
  }


  public java.lang.String getXMLName() {
    return xmlName;
  }

}
