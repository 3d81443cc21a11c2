/*
 * Tells Castor's XML binding how a BasicScenarioTemplateComplexTypeItem maps to XML. The
 * constructor registers five child elements in the fews namespace, and binds each one to the
 * item's getter and setter and to a no-argument factory for the child type. Castor then calls the
 * accessor methods below to learn the element name, namespace and Java class. The descriptor
 * itself serves as the type validator, which checks the registered field validators.
 */
package nl.ixvodex.fews.castor;

/**
 * Class BasicScenarioTemplateComplexTypeItemDescriptor.
 */
public class BasicScenarioTemplateComplexTypeItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
   /**
    * Never assigned in this class, so getNameSpacePrefix returns null and no fixed prefix is
    * supplied.
    */
   private java.lang.String nsPrefix;

   private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

   /**
    * Element name reported by getXMLName; it is the complex type's name, not the Java class name
    * returned by getJavaClass.
    */
   private java.lang.String xmlName = "BasicScenarioTemplateComplexType";

   private org.exolab.castor.xml.XMLFieldDescriptor identity;

   public BasicScenarioTemplateComplexTypeItemDescriptor() {
      super();

      // Sequence compositor: the child elements are registered in this order: configFileSelection,
      // variableTransformation, extendedLocationSpecification, locationSelection, areaSelection.
      setCompositorAsSequence();
      // These three locals are reused for every field; each block overwrites them after the
      // previous descriptor has been added.
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
      org.exolab.castor.mapping.FieldHandler handler = null;
      org.exolab.castor.xml.FieldValidator fieldValidator = null;

      //-- _configFileSelection
      desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            ConfigFileSelectionComplexType.class, "_configFileSelection", "configFileSelection",
            org.exolab.castor.xml.NodeType.Element);
      // Marshalling reads the value through the getter; unmarshalling creates the child with the
      // constructor reference and stores it through the setter.
      handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(BasicScenarioTemplateComplexTypeItem::getConfigFileSelection,
            BasicScenarioTemplateComplexTypeItem::setConfigFileSelection,
            ConfigFileSelectionComplexType::new);
      desc.setHandler(handler);
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      // Single-valued and never marked required, so the element may be absent and the item's
      // property then stays null.
      desc.setMultivalued(false);
      addFieldDescriptor(desc);

      //-- validation code for: _configFileSelection
      fieldValidator = new org.exolab.castor.xml.FieldValidator();
      // The validator is attached after addFieldDescriptor and still takes effect, because desc is
      // the same object that was registered; it sets no minimum occurrence, unlike the fields of
      // the choice descriptor.
      desc.setValidator(fieldValidator);
      //-- _variableTransformation
      desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            VariableTransformationComplexType.class, "_variableTransformation", "variableTransformation", org.exolab.castor.xml.NodeType.Element);
      handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(BasicScenarioTemplateComplexTypeItem::getVariableTransformation,
            BasicScenarioTemplateComplexTypeItem::setVariableTransformation,
            VariableTransformationComplexType::new);
      desc.setHandler(handler);
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      desc.setMultivalued(false);
      addFieldDescriptor(desc);

      //-- validation code for: _variableTransformation
      fieldValidator = new org.exolab.castor.xml.FieldValidator();
      desc.setValidator(fieldValidator);
      //-- _extendedLocationSpecification
      desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            LocationParameterSpecificationComplexType.class, "_extendedLocationSpecification", "extendedLocationSpecification",
            org.exolab.castor.xml.NodeType.Element);
      handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(BasicScenarioTemplateComplexTypeItem::getExtendedLocationSpecification,
            BasicScenarioTemplateComplexTypeItem::setExtendedLocationSpecification,
            LocationParameterSpecificationComplexType::new);
      desc.setHandler(handler);
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      desc.setMultivalued(false);
      addFieldDescriptor(desc);

      //-- validation code for: _extendedLocationSpecification
      fieldValidator = new org.exolab.castor.xml.FieldValidator();
      desc.setValidator(fieldValidator);
      //-- _locationSelection
      desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            LocationSelectionSpecificationComplexType.class, "_locationSelection", "locationSelection",
            org.exolab.castor.xml.NodeType.Element);
      handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(BasicScenarioTemplateComplexTypeItem::getLocationSelection,
            BasicScenarioTemplateComplexTypeItem::setLocationSelection,
            LocationSelectionSpecificationComplexType::new);
      desc.setHandler(handler);
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      desc.setMultivalued(false);
      addFieldDescriptor(desc);

      //-- validation code for: _locationSelection
      fieldValidator = new org.exolab.castor.xml.FieldValidator();
      desc.setValidator(fieldValidator);
      //-- _areaSelection
      desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            AreaSelectionSpecificationComplexType.class, "_areaSelection", "areaSelection", org.exolab.castor.xml.NodeType.Element);
      handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(BasicScenarioTemplateComplexTypeItem::getAreaSelection,
            BasicScenarioTemplateComplexTypeItem::setAreaSelection,
            AreaSelectionSpecificationComplexType::new);
      desc.setHandler(handler);
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      desc.setMultivalued(false);
      addFieldDescriptor(desc);

      //-- validation code for: _areaSelection
      fieldValidator = new org.exolab.castor.xml.FieldValidator();
      desc.setValidator(fieldValidator);
   }

   /**
    * No access mode is declared for this class.
    */
   public org.exolab.castor.mapping.AccessMode getAccessMode() {
      return null;
   }

   /**
    * Null parent descriptor: the item does not extend another described type.
    */
   public org.exolab.castor.mapping.ClassDescriptor getExtends() {
      return null;
   }

   /**
    * identity is never set here, so no identity field is reported.
    */
   public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
      return identity;
   }

   public java.lang.Class getJavaClass() {
      return nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem.class;
   }

   public java.lang.String getNameSpacePrefix() {
      return nsPrefix;
   }

   public java.lang.String getNameSpaceURI() {
      return nsURI;
   }

   public org.exolab.castor.xml.TypeValidator getValidator() {
      // The descriptor doubles as the TypeValidator, so validating an item applies the sequence
      // compositor and the field validators built in the constructor.
      return this;
   }

   public java.lang.String getXMLName() {
      return xmlName;
   }

}
