/*
 * Maps ConfigTypeComplexType to the configType element for Castor: a required name attribute
 * followed by any number of configRef child elements. Each of those children is unmarshalled into
 * a ConfigRefComplexType. The constructor registers both descriptors in that order, and the
 * getters report the fixed class, name and namespace.
 */
package nl.ixvodex.fews.castor;

/**
 * Castor XML class descriptor for ConfigTypeComplexType: a config type and its references.
 */
public class ConfigTypeComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

   private java.lang.String nsPrefix;
   private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
   private java.lang.String xmlName = "configType";

   private org.exolab.castor.xml.XMLFieldDescriptor identity;


   public ConfigTypeComplexTypeDescriptor() {
      super();

      setCompositorAsSequence();
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl                    desc;
      org.exolab.castor.xml.FieldValidator                                 fieldValidator;


      { //nameField
         // name is an Attribute with no namespace set on it, so it stays unqualified, whereas the
         // configRef elements use the fews namespace.
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
         desc.setImmutable(true);
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigTypeComplexType::getName, ConfigTypeComplexType::setName));
         // Required, with minOccurs 1, so a configType without a name attribute fails validation.
         desc.setRequired(true);
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _name
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         fieldValidator.setMinOccurs(1);
         desc.setValidator(fieldValidator);
      }
      { //configRefField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConfigRefComplexType.class, "_configRefList", "configRef", org.exolab.castor.xml.NodeType.Element);
         // Each configRef element is built through the ConfigRefComplexType constructor reference
         // and appended with addConfigRef; getConfigRef supplies the list when marshalling.
         desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ConfigTypeComplexType, nl.ixvodex.fews.castor.ConfigRefComplexType>(ConfigTypeComplexType::getConfigRef, ConfigTypeComplexType::addConfigRef, nl.ixvodex.fews.castor.ConfigRefComplexType::new));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(true);
         addFieldDescriptor(desc);

         //-- validation code for: _configRefList
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         // A minimum of zero, so a configType with no configRef children is valid.
         fieldValidator.setMinOccurs(0);
         desc.setValidator(fieldValidator);
      }
   }

   public org.exolab.castor.mapping.AccessMode getAccessMode() {
      return null;
   }

   public org.exolab.castor.mapping.ClassDescriptor getExtends() {
      return null;
   }

   public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
      // identity is never assigned, so null is returned and the type has no identity field.
      return identity;
   }

   public java.lang.Class getJavaClass() {
      return nl.ixvodex.fews.castor.ConfigTypeComplexType.class;
   }

   public java.lang.String getNameSpacePrefix() {
      return nsPrefix;
   }

   public java.lang.String getNameSpaceURI() {
      return nsURI;
   }

   public org.exolab.castor.xml.TypeValidator getValidator() {
      // Validation is done by this descriptor over the name attribute and configRef list
      // registered above.
      return this;
   }

   public java.lang.String getXMLName() {
      return xmlName;
   }
}
