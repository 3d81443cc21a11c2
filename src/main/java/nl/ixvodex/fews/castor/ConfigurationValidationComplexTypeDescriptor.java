/*
 * Maps ConfigurationValidationComplexType to Castor XML. The constructor registers a version
 * attribute and a repeatable configType element list, and each is wired to the bean's accessors
 * through method-reference handlers. The overridden getters report the namespace, element name,
 * target class and validator. nsPrefix and identity are never assigned, so their getters return
 * null.
 */
package nl.ixvodex.fews.castor;

/**
 * Castor XML class descriptor for ConfigurationValidationComplexType: the references between config
 * types that the config manager checks (config/configurationValidation.xml beside
 * ConfigManagementApplication), root element "configurationValidation".
 */
public class ConfigurationValidationComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

   private java.lang.String nsPrefix;
   private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
   private java.lang.String xmlName = "configurationValidation";

   private org.exolab.castor.xml.XMLFieldDescriptor identity;


   public ConfigurationValidationComplexTypeDescriptor() {
      super();

      // Child elements are read and written in the order their descriptors are added below.
      setCompositorAsSequence();
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl                    desc;
      org.exolab.castor.xml.FieldValidator                                 fieldValidator;


      { //versionField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
         // Marked immutable, as a String value can only be replaced, never changed in place.
         desc.setImmutable(true);
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigurationValidationComplexType::getVersion, ConfigurationValidationComplexType::setVersion));
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _version
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         desc.setValidator(fieldValidator);
      }
      { //configTypeField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConfigTypeComplexType.class, "_configTypeList", "configType", org.exolab.castor.xml.NodeType.Element);
         // Each parsed configType element is built with the ConfigTypeComplexType constructor and
         // appended through addConfigType; marshalling reads the whole list through getConfigType.
         desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ConfigurationValidationComplexType, nl.ixvodex.fews.castor.ConfigTypeComplexType>(ConfigurationValidationComplexType::getConfigType, ConfigurationValidationComplexType::addConfigType, nl.ixvodex.fews.castor.ConfigTypeComplexType::new));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(true);
         addFieldDescriptor(desc);

         //-- validation code for: _configTypeList
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         // A minimum of zero lets a document contain no configType elements at all.
         fieldValidator.setMinOccurs(0);
         desc.setValidator(fieldValidator);
      }
   }

   public org.exolab.castor.mapping.AccessMode getAccessMode() {
      return null;
   }

   /**
    * Null means the described class extends no other mapped type.
    */
   public org.exolab.castor.mapping.ClassDescriptor getExtends() {
      return null;
   }

   public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
      return identity;
   }

   public java.lang.Class getJavaClass() {
      return nl.ixvodex.fews.castor.ConfigurationValidationComplexType.class;
   }

   public java.lang.String getNameSpacePrefix() {
      return nsPrefix;
   }

   public java.lang.String getNameSpaceURI() {
      return nsURI;
   }

   /**
    * Returning this makes the descriptor validate instances itself, using the field validators
    * attached in the constructor.
    */
   public org.exolab.castor.xml.TypeValidator getValidator() {
      return this;
   }

   public java.lang.String getXMLName() {
      return xmlName;
   }
}
