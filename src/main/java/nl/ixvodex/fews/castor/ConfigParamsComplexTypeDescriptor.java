/*
 * Tells Castor how to map a ConfigParamsComplexType to and from the configParams element in the
 * fews namespace. The constructor builds one field descriptor per child element, in sequence
 * order: two String editor settings, then a boolean and an int. Each one is bound to the type's
 * getters and setters through method references and gets an empty FieldValidator. The getters then
 * report the fixed class, names and namespace to Castor. getValidator hands back the descriptor
 * itself, so validation runs over the registered fields.
 */
package nl.ixvodex.fews.castor;

/**
 * Castor XML class descriptor for ConfigParamsComplexType: editors, primary validation and analysis
 * match limit of the config manager.
 */
public class ConfigParamsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

   private java.lang.String nsPrefix;
   /**
    * Returned by getNameSpaceURI; each child descriptor below sets the same URI, so the children
    * are qualified like the parent element.
    */
   private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
   private java.lang.String xmlName = "configParams";

   /**
    * Never assigned here, so getIdentity returns null and the type has no identity field.
    */
   private org.exolab.castor.xml.XMLFieldDescriptor identity;


   public ConfigParamsComplexTypeDescriptor() {
      super();

      // Child elements are expected in the order their descriptors are added below, so reordering
      // these blocks changes the expected element order.
      setCompositorAsSequence();
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl                    desc;
      org.exolab.castor.xml.FieldValidator                                 fieldValidator;


      { //defaultXmlEditorField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "defaultXmlEditor", "defaultXmlEditor", org.exolab.castor.xml.NodeType.Element);
         // Marked immutable because a String value is only ever replaced through the setter, never
         // changed in place.
         desc.setImmutable(true);
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigParamsComplexType::getDefaultXmlEditor, ConfigParamsComplexType::setDefaultXmlEditor));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: defaultXmlEditor
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         // This validator sets no occurrence bounds, and the field is not marked required, so
         // defaultXmlEditor may be absent.
         desc.setValidator(fieldValidator);
      }
      { //defaultHtmlEditorField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "defaultHtmlEditor", "defaultHtmlEditor", org.exolab.castor.xml.NodeType.Element);
         desc.setImmutable(true);
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigParamsComplexType::getDefaultHtmlEditor, ConfigParamsComplexType::setDefaultHtmlEditor));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: defaultHtmlEditor
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         desc.setValidator(fieldValidator);
      }
      { //directPrimaryValidationField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "directPrimaryValidation", "directPrimaryValidation", org.exolab.castor.xml.NodeType.Element);
         // A primitive boolean cannot express absence, so the handler also gets
         // hasDirectPrimaryValidation to tell a set value from the default. No delete method is
         // passed, unlike the optional primitive handlers elsewhere in this package.
         desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(ConfigParamsComplexType::getDirectPrimaryValidation, ConfigParamsComplexType::hasDirectPrimaryValidation, ConfigParamsComplexType::setDirectPrimaryValidation));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: directPrimaryValidation
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         desc.setValidator(fieldValidator);
      }
      { //analysisMatchLimitField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "analysisMatchLimit", "analysisMatchLimit", org.exolab.castor.xml.NodeType.Element);
         // Same required-primitive pattern as directPrimaryValidation, with get, has and set for
         // the int limit.
         desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(ConfigParamsComplexType::getAnalysisMatchLimit, ConfigParamsComplexType::hasAnalysisMatchLimit, ConfigParamsComplexType::setAnalysisMatchLimit));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: analysisMatchLimit
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         desc.setValidator(fieldValidator);
      }
   }

   public org.exolab.castor.mapping.AccessMode getAccessMode() {
      // null means no access mode is given for this class.
      return null;
   }

   public org.exolab.castor.mapping.ClassDescriptor getExtends() {
      // No superclass descriptor, so the only fields are the four added in the constructor.
      return null;
   }

   public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
      return identity;
   }

   public java.lang.Class getJavaClass() {
      return nl.ixvodex.fews.castor.ConfigParamsComplexType.class;
   }

   public java.lang.String getNameSpacePrefix() {
      return nsPrefix;
   }

   public java.lang.String getNameSpaceURI() {
      return nsURI;
   }

   public org.exolab.castor.xml.TypeValidator getValidator() {
      // The descriptor itself acts as the TypeValidator and checks an instance against the field
      // descriptors registered in the constructor.
      return this;
   }

   public java.lang.String getXMLName() {
      return xmlName;
   }
}
