/*
 * Castor descriptor that maps ConfigChildTypeComplexType to the childType element in the fews
 * namespace. The element's only content is a required name attribute, held in the bean's name
 * field. The constructor registers that attribute's descriptor and validator, and the getters
 * return the fixed namespace and XML name. nsPrefix and identity are never assigned, so they stay
 * null.
 */
package nl.ixvodex.fews.castor;

/**
 * Castor XML class descriptor for ConfigChildTypeComplexType: the name of a config type allowed
 * under a group.
 */
public class ConfigChildTypeComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

   private java.lang.String nsPrefix;
   private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
   private java.lang.String xmlName = "childType";

   private org.exolab.castor.xml.XMLFieldDescriptor identity;


   public ConfigChildTypeComplexTypeDescriptor() {
      super();

      setCompositorAsSequence();
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl                    desc;
      org.exolab.castor.xml.FieldValidator                                 fieldValidator;


      { //nameField
         // As an attribute, this field is given no namespace URI of its own, unlike the element
         // fields in the sibling descriptors.
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
         desc.setImmutable(true);
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigChildTypeComplexType::getName, ConfigChildTypeComplexType::setName));
         // Required, together with minOccurs 1 below, makes validation fail when the name
         // attribute is missing.
         desc.setRequired(true);
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _name
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         fieldValidator.setMinOccurs(1);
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
      return identity;
   }

   public java.lang.Class getJavaClass() {
      return nl.ixvodex.fews.castor.ConfigChildTypeComplexType.class;
   }

   public java.lang.String getNameSpacePrefix() {
      return nsPrefix;
   }

   public java.lang.String getNameSpaceURI() {
      return nsURI;
   }

   public org.exolab.castor.xml.TypeValidator getValidator() {
      // The descriptor is its own type validator; it checks instances against the field validators
      // registered in the constructor.
      return this;
   }

   public java.lang.String getXMLName() {
      return xmlName;
   }
}
