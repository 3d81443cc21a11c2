/*
 * Maps ConfigurationManagementComplexType to the configurationManagement element in the fews
 * namespace for Castor. In sequence order, the constructor registers an unqualified version
 * attribute, a required configParams child, any number of configGroup children and an optional
 * excludedWorkflows child. Nested children are created through constructor references and then
 * filled through their own class descriptors. One of these is the configParams descriptor, whose
 * element name matches the one used here.
 */
package nl.ixvodex.fews.castor;

/**
 * Castor XML class descriptor for ConfigurationManagementComplexType: the config manager's settings
 * (config/configurationManagement.xml beside ConfigManagementApplication), root element
 * "configurationManagement" in the fews namespace.
 */
public class ConfigurationManagementComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

   private java.lang.String nsPrefix;
   private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
   /**
    * Returned by getXMLName, so an instance marshalled on its own is written as a
    * configurationManagement element.
    */
   private java.lang.String xmlName = "configurationManagement";

   /**
    * Never assigned, so getIdentity returns null.
    */
   private org.exolab.castor.xml.XMLFieldDescriptor identity;


   public ConfigurationManagementComplexTypeDescriptor() {
      super();

      setCompositorAsSequence();
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl                    desc;
      org.exolab.castor.xml.FieldValidator                                 fieldValidator;


      { //versionField
         // version is an attribute with no namespace and no required flag, and its validator sets
         // no bounds, so it may be omitted.
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
         desc.setImmutable(true);
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigurationManagementComplexType::getVersion, ConfigurationManagementComplexType::setVersion));
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _version
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         desc.setValidator(fieldValidator);
      }
      { //configParamsField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConfigParamsComplexType.class, "_configParams", "configParams", org.exolab.castor.xml.NodeType.Element);
         // The handler gets the ConfigParamsComplexType constructor, so the nested element can be
         // read into a new object and stored through setConfigParams.
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ConfigurationManagementComplexType::getConfigParams, ConfigurationManagementComplexType::setConfigParams, nl.ixvodex.fews.castor.ConfigParamsComplexType::new));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         // Required, with minOccurs 1, so a document lacking configParams fails validation.
         desc.setRequired(true);
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _configParams
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         fieldValidator.setMinOccurs(1);
         desc.setValidator(fieldValidator);
      }
      { //configGroupField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConfigGroupComplexType.class, "_configGroupList", "configGroup", org.exolab.castor.xml.NodeType.Element);
         // Each configGroup element becomes a new ConfigGroupComplexType appended through
         // addConfigGroup; with minOccurs 0, zero groups are allowed.
         desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ConfigurationManagementComplexType, nl.ixvodex.fews.castor.ConfigGroupComplexType>(ConfigurationManagementComplexType::getConfigGroup, ConfigurationManagementComplexType::addConfigGroup, nl.ixvodex.fews.castor.ConfigGroupComplexType::new));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(true);
         addFieldDescriptor(desc);

         //-- validation code for: _configGroupList
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         fieldValidator.setMinOccurs(0);
         desc.setValidator(fieldValidator);
      }
      { //excludedWorkflowsField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConfigExcludedWorkflowsComplexType.class, "_excludedWorkflows", "excludedWorkflows", org.exolab.castor.xml.NodeType.Element);
         // excludedWorkflows is a single nested element, neither required nor bounded, so it may
         // be left out.
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ConfigurationManagementComplexType::getExcludedWorkflows, ConfigurationManagementComplexType::setExcludedWorkflows, nl.ixvodex.fews.castor.ConfigExcludedWorkflowsComplexType::new));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _excludedWorkflows
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         desc.setValidator(fieldValidator);
      }
   }

   public org.exolab.castor.mapping.AccessMode getAccessMode() {
      return null;
   }

   public org.exolab.castor.mapping.ClassDescriptor getExtends() {
      // No superclass descriptor, so only the four fields above are mapped.
      return null;
   }

   public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
      return identity;
   }

   public java.lang.Class getJavaClass() {
      return nl.ixvodex.fews.castor.ConfigurationManagementComplexType.class;
   }

   public java.lang.String getNameSpacePrefix() {
      return nsPrefix;
   }

   public java.lang.String getNameSpaceURI() {
      return nsURI;
   }

   public org.exolab.castor.xml.TypeValidator getValidator() {
      // The descriptor validates instances itself, so a missing configParams is reported when an
      // object is validated.
      return this;
   }

   public java.lang.String getXMLName() {
      return xmlName;
   }
}
