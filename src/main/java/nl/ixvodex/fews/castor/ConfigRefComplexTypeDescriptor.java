/*
 * Maps ConfigRefComplexType to the configRef element in the fews namespace for Castor. The
 * constructor registers six child element descriptors in sequence order: five Strings and one
 * boolean. Of these, only sourceElement and refConfig are marked required with a minimum of one
 * occurrence; the other Strings get validators with no bounds. The boolean refOptional goes
 * through an optional primitive handler with get, has, set and delete methods, so an absent
 * element can be told apart from false. The remaining methods report the fixed class, element name
 * and namespace, and getValidator returns the descriptor itself.
 */
package nl.ixvodex.fews.castor;

/**
 * Castor XML class descriptor for ConfigRefComplexType: a reference from a source element or
 * attribute to an element or attribute of another config type.
 */
public class ConfigRefComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

   /**
    * Never assigned, so getNameSpacePrefix returns null.
    */
   private java.lang.String nsPrefix;
   private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
   private java.lang.String xmlName = "configRef";

   private org.exolab.castor.xml.XMLFieldDescriptor identity;


   public ConfigRefComplexTypeDescriptor() {
      super();

      setCompositorAsSequence();
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl                    desc;
      org.exolab.castor.xml.FieldValidator                                 fieldValidator;


      { //sourceElementField
         // The Java field name has a leading underscore while the XML name does not; elements are
         // matched by the third argument, sourceElement.
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_sourceElement", "sourceElement", org.exolab.castor.xml.NodeType.Element);
         desc.setImmutable(true);
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigRefComplexType::getSourceElement, ConfigRefComplexType::setSourceElement));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         // Required, together with setMinOccurs(1) below, so validation expects sourceElement to
         // be present.
         desc.setRequired(true);
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _sourceElement
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         fieldValidator.setMinOccurs(1);
         desc.setValidator(fieldValidator);
      }
      { //sourceAttributeField
         // Has no setRequired and no minimum, so a configRef may omit sourceAttribute.
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_sourceAttribute", "sourceAttribute", org.exolab.castor.xml.NodeType.Element);
         desc.setImmutable(true);
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigRefComplexType::getSourceAttribute, ConfigRefComplexType::setSourceAttribute));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _sourceAttribute
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         desc.setValidator(fieldValidator);
      }
      { //refConfigField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_refConfig", "refConfig", org.exolab.castor.xml.NodeType.Element);
         desc.setImmutable(true);
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigRefComplexType::getRefConfig, ConfigRefComplexType::setRefConfig));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         // refConfig is the second required child; together with sourceElement it forms the
         // minimum a configRef must carry.
         desc.setRequired(true);
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _refConfig
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         fieldValidator.setMinOccurs(1);
         desc.setValidator(fieldValidator);
      }
      { //refElementField
         // refElement and refAttribute, like sourceAttribute, are optional Strings with validators
         // that set no bounds.
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_refElement", "refElement", org.exolab.castor.xml.NodeType.Element);
         desc.setImmutable(true);
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigRefComplexType::getRefElement, ConfigRefComplexType::setRefElement));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _refElement
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         desc.setValidator(fieldValidator);
      }
      { //refAttributeField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_refAttribute", "refAttribute", org.exolab.castor.xml.NodeType.Element);
         desc.setImmutable(true);
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigRefComplexType::getRefAttribute, ConfigRefComplexType::setRefAttribute));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _refAttribute
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         desc.setValidator(fieldValidator);
      }
      { //refOptionalField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_refOptional", "refOptional", org.exolab.castor.xml.NodeType.Element);
         // Unlike a required primitive handler, this one also takes deleteRefOptional. The flag
         // can therefore be cleared back to unset, and hasRefOptional reports whether a value was
         // given.
         desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ConfigRefComplexType::getRefOptional, ConfigRefComplexType::hasRefOptional, ConfigRefComplexType::setRefOptional, ConfigRefComplexType::deleteRefOptional));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _refOptional
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         desc.setValidator(fieldValidator);
      }
   }

   public org.exolab.castor.mapping.AccessMode getAccessMode() {
      return null;
   }

   public org.exolab.castor.mapping.ClassDescriptor getExtends() {
      // No superclass descriptor, so only the six fields above are mapped.
      return null;
   }

   public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
      // identity is never assigned, so this returns null.
      return identity;
   }

   public java.lang.Class getJavaClass() {
      return nl.ixvodex.fews.castor.ConfigRefComplexType.class;
   }

   public java.lang.String getNameSpacePrefix() {
      return nsPrefix;
   }

   public java.lang.String getNameSpaceURI() {
      return nsURI;
   }

   public org.exolab.castor.xml.TypeValidator getValidator() {
      // The descriptor validates instances itself, using the required flags and minimum
      // occurrences set in the constructor.
      return this;
   }

   public java.lang.String getXMLName() {
      return xmlName;
   }
}
