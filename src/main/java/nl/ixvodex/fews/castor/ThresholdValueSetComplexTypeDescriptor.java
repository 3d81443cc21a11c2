/*
 * Castor XML descriptor that maps ThresholdValueSetComplexType to and from its XML form. The
 * constructor registers one field descriptor per attribute or element. Each pairs the XML name and
 * node type with a handler built from the type's getter and setter (or adder, for lists) and
 * attaches a FieldValidator holding its occurrence and content rules. The last field is a
 * container whose members are described by ThresholdValueSetComplexTypeChoiceDescriptor. The
 * overridden accessors return fixed metadata, and getValidator returns the descriptor itself, so
 * validating an instance uses the rules registered here.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class ThresholdValueSetComplexTypeDescriptor extends XMLClassDescriptorImpl
{
   private String nsPrefix;
   /**
    * Element descriptors below repeat this URI through setNameSpaceURI, while the attribute
    * descriptors (id, name, unit) never set one.
    */
   private String nsURI = "http://www.ixvodex.nl/fews";
   private String xmlName = "ThresholdValueSetComplexType";
   /**
    * Never assigned in this class, so getIdentity returns null.
    */
   private XMLFieldDescriptor identity;

   public ThresholdValueSetComplexTypeDescriptor() {
      // With a sequence compositor the order of the addFieldDescriptor calls below is the order in
      // which the child elements are expected, so moving a block changes the accepted element
      // order.
      setCompositorAsSequence();
      java.lang.Object unused = null;
      java.lang.Object unused2 = null;
      java.lang.Object unused3 = null;
      XMLFieldDescriptorImpl desc;
      FieldHandler handler;
      FieldValidator fieldValidator;
      //--------------------/
      //- Class/Field Map -/
      //--------------------/

      //-- _id
      desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", NodeType.Attribute);
      // Marks the String value as immutable, so it is replaced through the setter rather than
      // changed in place.
      desc.setImmutable(true);
      handler = new XmlFieldGetterSetter(ThresholdValueSetComplexType::getId, ThresholdValueSetComplexType::setId);
      desc.setHandler(handler);
      // id is the only attribute flagged required, and its validator below also demands at least
      // one occurrence.
      desc.setRequired(true);
      addFieldDescriptor(desc);

      //-- validation code for: _id
      fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(1);
      { //-- local scope
         StringValidator typeValidator = new StringValidator();
         // "preserve" keeps the attribute text exactly as read, so a value such as " a " keeps its
         // leading and trailing spaces.
         typeValidator.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator);
      }
      desc.setValidator(fieldValidator);
      //-- _name
      desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", NodeType.Attribute);
      desc.setImmutable(true);
      handler = new XmlFieldGetterSetter(ThresholdValueSetComplexType::getName, ThresholdValueSetComplexType::setName);
      desc.setHandler(handler);
      addFieldDescriptor(desc);

      //-- validation code for: _name
      fieldValidator = new FieldValidator();
      { //-- local scope
         StringValidator typeValidator = new StringValidator();
         // Minimum length 1 rejects name="" while still allowing the attribute to be absent,
         // because this field is neither required nor given a minimum occurrence.
         typeValidator.setMinLength(1);
         typeValidator.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator);
      }
      desc.setValidator(fieldValidator);
      //-- _description
      desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", NodeType.Element);
      desc.setImmutable(true);
      handler = new XmlFieldGetterSetter(ThresholdValueSetComplexType::getDescription, ThresholdValueSetComplexType::setDescription);
      desc.setHandler(handler);
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      desc.setMultivalued(false);
      addFieldDescriptor(desc);

      //-- validation code for: _description
      fieldValidator = new FieldValidator();
      { //-- local scope
         StringValidator typeValidator = new StringValidator();
         typeValidator.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator);
      }
      desc.setValidator(fieldValidator);
      //-- _considerQualifiers
      desc = new XMLFieldDescriptorImpl(Boolean.TYPE, "_considerQualifiers", "considerQualifiers", NodeType.Element);
      // Four accessors let an unset boolean be told apart from false: hasConsiderQualifiers
      // reports whether a value was set, and deleteConsiderQualifiers clears it.
      handler = new XmlOptionalPrimitiveFieldGetterSetter(ThresholdValueSetComplexType::getConsiderQualifiers, ThresholdValueSetComplexType::hasConsiderQualifiers, ThresholdValueSetComplexType::setConsiderQualifiers, ThresholdValueSetComplexType::deleteConsiderQualifiers);
      desc.setHandler(handler);
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      desc.setMultivalued(false);
      addFieldDescriptor(desc);

      //-- validation code for: _considerQualifiers
      fieldValidator = new FieldValidator();
      { //-- local scope
         BooleanValidator typeValidator = new BooleanValidator();
         fieldValidator.setValidator(typeValidator);
      }
      desc.setValidator(fieldValidator);
      //-- _standDownIndividualLocations
      desc = new XMLFieldDescriptorImpl(Boolean.TYPE, "_standDownIndividualLocations", "standDownIndividualLocations", NodeType.Element);
      // Same optional-boolean pattern as considerQualifiers, with its own has and delete
      // accessors.
      handler = new XmlOptionalPrimitiveFieldGetterSetter(ThresholdValueSetComplexType::getStandDownIndividualLocations, ThresholdValueSetComplexType::hasStandDownIndividualLocations, ThresholdValueSetComplexType::setStandDownIndividualLocations, ThresholdValueSetComplexType::deleteStandDownIndividualLocations);
      desc.setHandler(handler);
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      desc.setMultivalued(false);
      addFieldDescriptor(desc);

      //-- validation code for: _standDownIndividualLocations
      fieldValidator = new FieldValidator();
      { //-- local scope
         BooleanValidator typeValidator = new BooleanValidator();
         fieldValidator.setValidator(typeValidator);
      }
      desc.setValidator(fieldValidator);
      //-- _locationAttributeIdList
      desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_locationAttributeIdList", "locationAttributeId", NodeType.Element);
      desc.setImmutable(true);
      handler = new XmlListFieldHandler<ThresholdValueSetComplexType, java.lang.String>(ThresholdValueSetComplexType::getLocationAttributeId, ThresholdValueSetComplexType::addLocationAttributeId);
      desc.setHandler(handler);
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      desc.setMultivalued(true);
      addFieldDescriptor(desc);

      //-- validation code for: _locationAttributeIdList
      fieldValidator = new FieldValidator();
      // Zero occurrences are allowed, so the list may be empty. Each entry must be 1 to 64
      // characters: a 65-character id fails validation, and so does an empty element.
      fieldValidator.setMinOccurs(0);
      { //-- local scope
         StringValidator typeValidator = new StringValidator();
         typeValidator.setMinLength(1);
         typeValidator.setMaxLength(64);
         typeValidator.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator);
      }
      desc.setValidator(fieldValidator);
      //-- _graceTime
      desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_graceTime", "graceTime", NodeType.Element);
      handler = new XmlFieldGetterSetterNewInstance(ThresholdValueSetComplexType::getGraceTime, ThresholdValueSetComplexType::setGraceTime, TimeSpanComplexType::new);
      desc.setHandler(handler);
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      desc.setMultivalued(false);
      addFieldDescriptor(desc);

      //-- validation code for: _graceTime
      fieldValidator = new FieldValidator();
      // A validator with no occurrence settings leaves graceTime optional.
      desc.setValidator(fieldValidator);
      //-- _unit
      desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_unit", "unit", org.exolab.castor.xml.NodeType.Attribute);
      desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdValueSetComplexType::getUnit, ThresholdValueSetComplexType::setUnit));
      desc.setImmutable(true);
      desc.setMultivalued(false);
      desc.setValidator(new org.exolab.castor.xml.FieldValidator());
      addFieldDescriptor(desc);
      //-- _levelThresholdValueList
      desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LevelThresholdValueComplexType.class, "_levelThresholdValueList", "levelThresholdValue", org.exolab.castor.xml.NodeType.Element);
      // The constructor reference gives the list handler a way to create a fresh
      // LevelThresholdValueComplexType for each levelThresholdValue element before it is filled
      // and passed to addLevelThresholdValue.
      desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ThresholdValueSetComplexType, nl.ixvodex.fews.castor.LevelThresholdValueComplexType>(ThresholdValueSetComplexType::getLevelThresholdValue, ThresholdValueSetComplexType::addLevelThresholdValue, nl.ixvodex.fews.castor.LevelThresholdValueComplexType::new));
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      desc.setMultivalued(true);
      desc.setValidator(new org.exolab.castor.xml.FieldValidator());
      addFieldDescriptor(desc);
      //-- _timeSeriesSetList
      desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_timeSeriesSetList", "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
      // Same list pattern as levelThresholdValue, collecting each timeSeriesSet element through
      // addTimeSeriesSet.
      desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ThresholdValueSetComplexType, nl.ixvodex.fews.castor.TimeSeriesSetComplexType>(ThresholdValueSetComplexType::getTimeSeriesSet, ThresholdValueSetComplexType::addTimeSeriesSet, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      desc.setMultivalued(true);
      desc.setValidator(new org.exolab.castor.xml.FieldValidator());
      addFieldDescriptor(desc);
      //-- _thresholdValueSetComplexTypeChoice
      desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ThresholdValueSetComplexTypeChoice.class, "_thresholdValueSetComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
      handler = new XmlFieldGetterSetterNewInstance(ThresholdValueSetComplexType::getThresholdValueSetComplexTypeChoice, ThresholdValueSetComplexType::setThresholdValueSetComplexTypeChoice, ThresholdValueSetComplexTypeChoice::new);
      desc.setHandler(handler);
      desc.setContainer(true);
      desc.setClassDescriptor(new nl.ixvodex.fews.castor.ThresholdValueSetComplexTypeChoiceDescriptor());
      // Required together with a minimum occurrence of 1, so an instance without the choice object
      // fails validation.
      desc.setRequired(true);
      desc.setMultivalued(false);
      addFieldDescriptor(desc);

      //-- validation code for: _thresholdValueSetComplexTypeChoice
      fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(1);
      desc.setValidator(fieldValidator);
   }

   //-----------/
   //- Methods -/
   //-----------/

   /**
    * Method getAccessMode
    *
    *
    *
    * @return the access mode specified for this class.
    */
   @Override
   public org.exolab.castor.mapping.AccessMode getAccessMode(
   ) {
      // No access mode is specified for this type.
      return null;
   }

   /**
    * Method getExtends
    *
    *
    *
    * @return the extends ClassDescriptor specified
    * for this class.
    */
   @Override
   public org.exolab.castor.mapping.ClassDescriptor getExtends(
   ) {
      // Null because this type extends no other described type, so every field comes from this
      // descriptor alone.
      return null;
   }

   /**
    * Method getIdentity
    *
    *
    *
    * @return the identity field, null if this class has
    * no identity.
    */
   @Override
   public org.exolab.castor.mapping.FieldDescriptor getIdentity(
   ) {
      return identity;
   }

   /**
    * Method getJavaClass
    *
    *
    *
    * @return the Java class represented by this descriptor.
    */
   @Override
   public java.lang.Class getJavaClass(
   ) {
      // The class instantiated and populated through the handlers registered in the constructor.
      return nl.ixvodex.fews.castor.ThresholdValueSetComplexType.class;
   }

   /**
    * Method getNameSpacePrefix
    *
    *
    *
    * @return the namespace prefix to use when marshaling as XML.
    */
   @Override
   public java.lang.String getNameSpacePrefix(
   ) {
      // nsPrefix is never assigned, so this returns null and no prefix is specified.
      return nsPrefix;
   }

   /**
    * Method getNameSpaceURI
    *
    *
    *
    * @return the namespace URI used when marshaling and
    * unmarshaling as XML.
    */
   @Override
   public java.lang.String getNameSpaceURI(
   ) {
      return nsURI;
   }

   /**
    * Method getValidator
    *
    *
    *
    * @return a specific validator for the class described by this
    * ClassDescriptor.
    */
   @Override
   public org.exolab.castor.xml.TypeValidator getValidator(
   ) {
      // Returning this makes the descriptor its own TypeValidator, so the field validators
      // attached in the constructor are the rules applied to an instance.
      return this;
   }

   /**
    * Method getXMLName
    *
    *
    *
    * @return the XML Name for the Class being described.
    */
   @Override
   public java.lang.String getXMLName(
   ) {
      // Returns the complex type name set in the xmlName field initializer.
      return xmlName;
   }

}
