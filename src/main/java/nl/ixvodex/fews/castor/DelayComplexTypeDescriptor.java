/*
 * Tells Castor how a DelayComplexType maps to the DelayComplexType element in the fews namespace,
 * with all five properties stored as attributes. The constructor builds one field descriptor per
 * property, each with a getter/setter handler and a FieldValidator, and registers it with the
 * superclass. unit and parameterId are required, the three id attributes are limited to 1 to 64
 * characters, and multiplier only keeps its whitespace. The getters report fixed metadata, and
 * getValidator returns the descriptor itself, so validation uses those field validators.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.TimeUnitEnumStringType;

import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class DelayComplexTypeDescriptor extends XMLClassDescriptorImpl {

   private String nsPrefix;
   private String nsURI;
   private String xmlName;
   private org.exolab.castor.xml.XMLFieldDescriptor identity;

   @SuppressWarnings({"UnusedDeclaration"})
   public DelayComplexTypeDescriptor() {

      super();
      nsURI = "http://www.ixvodex.nl/fews";
      xmlName = "DelayComplexType";
      // All five fields are attributes, so there is no child-element order to fix and no
      // compositor is set; desc and fieldValidator are reused for each field.
      XMLFieldDescriptorImpl desc = null;
      FieldValidator fieldValidator = null;

      //-- _unit
      desc = new XMLFieldDescriptorImpl(TimeUnitEnumStringType.class, "_unit", "unit",
                                        org.exolab.castor.xml.NodeType.Attribute);
      // The plain getter/setter handler works on TimeUnitEnumStringType values, and
      // EnumFieldHandler wraps it to convert between the attribute text and that enum type on read
      // and write.
      org.exolab.castor.xml.XmlFieldGetterSetter handler = new org.exolab.castor.xml.XmlFieldGetterSetter(DelayComplexType::getUnit,
                                                                                                          DelayComplexType::setUnit);
      desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(TimeUnitEnumStringType.class, handler));
      desc.setImmutable(true);
      // Required, together with the minimum of 1 occurrence set below, means an instance whose
      // unit is null fails validation.
      desc.setRequired(true);

      addFieldDescriptor(desc);

      //-- validation code for: _unit
      fieldValidator = new FieldValidator();
      { //-- local scope
         // Only the presence rule is set for unit; no string validator is attached to the enum
         // value.
         fieldValidator.setMinOccurs(1);
      }
      desc.setValidator(fieldValidator);
      //-- _multiplier
      desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_multiplier", "multiplier",
                                        org.exolab.castor.xml.NodeType.Attribute);
      desc.setImmutable(true);
      desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DelayComplexType::getMultiplier,
                                                                     DelayComplexType::setMultiplier));
      addFieldDescriptor(desc);

      //-- validation code for: _multiplier
      fieldValidator = new FieldValidator();
      {
         //-- ident type validator
         StringValidator typeValidator2 = new StringValidator();
         // Only whitespace handling is set, so a multiplier of any length passes; it is a String,
         // so no numeric check happens here.
         typeValidator2.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator2);
      }
      desc.setValidator(fieldValidator);
      //-- _locationSetId
      desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_locationSetId", "locationSetId",
                                        org.exolab.castor.xml.NodeType.Attribute);
      desc.setImmutable(true);
      desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DelayComplexType::getLocationSetId,
                                                                     DelayComplexType::setLocationSetId));
      addFieldDescriptor(desc);

      //-- validation code for: _locationSetId
      fieldValidator = new FieldValidator();
      {
         //-- ident type validator
         StringValidator typeValidator2 = new StringValidator();
         // locationSetId is not marked required, but a value that is given must be 1 to 64
         // characters, so an empty string fails.
         typeValidator2.setMinLength(1);
         typeValidator2.setMaxLength(64);
         typeValidator2.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator2);
      }
      desc.setValidator(fieldValidator);
      //-- _locationId
      desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId",
                                        org.exolab.castor.xml.NodeType.Attribute);
      desc.setImmutable(true);
      desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DelayComplexType::getLocationId,
                                                                     DelayComplexType::setLocationId));
      addFieldDescriptor(desc);

      //-- validation code for: _locationId
      fieldValidator = new FieldValidator();
      {
         //-- ident type validator
         StringValidator typeValidator2 = new StringValidator();
         // locationId has the same optional 1-to-64 character rule as locationSetId.
         typeValidator2.setMinLength(1);
         typeValidator2.setMaxLength(64);
         typeValidator2.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator2);
      }
      desc.setValidator(fieldValidator);
      //-- _parameterId
      desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_parameterId", "parameterId",
                                        org.exolab.castor.xml.NodeType.Attribute);
      desc.setImmutable(true);
      desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DelayComplexType::getParameterId,
                                                                     DelayComplexType::setParameterId));
      // parameterId is the only required string attribute; with a minimum of 1 occurrence as well,
      // a DelayComplexType without one fails validation.
      desc.setRequired(true);
      addFieldDescriptor(desc);

      //-- validation code for: _parameterId
      fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(1);
      {
         //-- ident type validator
         StringValidator typeValidator2 = new StringValidator();
         typeValidator2.setMinLength(1);
         typeValidator2.setMaxLength(64);
         typeValidator2.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator2);
      }
      desc.setValidator(fieldValidator);
   }

   public org.exolab.castor.mapping.AccessMode getAccessMode() {
      // Returns null: no access mode is declared for this class.
      return null;
   }

   public org.exolab.castor.mapping.ClassDescriptor getExtends() {
      // Returns null: there is no superclass descriptor, so only the five attributes registered
      // above are mapped.
      return null;
   }

   public FieldDescriptor getIdentity() {
      // Always null, because identity is never assigned in this class.
      return identity;
   }

   public Class getJavaClass() {
      return nl.ixvodex.fews.castor.DelayComplexType.class;
   }

   public String getNameSpacePrefix() {
      return nsPrefix;
   }

   public String getNameSpaceURI() {
      return nsURI;
   }

   public TypeValidator getValidator() {
      // Returns the descriptor itself, so validation runs the field validators attached in the
      // constructor.
      return this;
   }

   public String getXMLName() {
      return xmlName;
   }
}
