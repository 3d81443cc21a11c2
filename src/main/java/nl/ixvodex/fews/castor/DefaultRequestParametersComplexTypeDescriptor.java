/*
 * Describes to the Castor XML framework how a DefaultRequestParametersComplexType maps to and from
 * the DefaultRequestParametersComplexType element in the fews namespace. The constructor registers
 * one field descriptor per property. Each descriptor has a handler built from the bean's method
 * references and a FieldValidator that holds a StringValidator. Marshalling and unmarshalling then
 * reach the bean's values through those handlers, and validation applies those validators. The
 * getters at the end report fixed metadata: the Java class, the namespace URI, the XML name, no
 * superclass descriptor and no identity. The class is set up as a sequence, so the element
 * descriptors are added in the order their child elements appear.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Extends Castor's XMLClassDescriptorImpl, which keeps the field descriptors that
 * addFieldDescriptor registers in the constructor.
 */
public class DefaultRequestParametersComplexTypeDescriptor extends
      XMLClassDescriptorImpl {

   /**
    * Not assigned anywhere in this class, so getNameSpacePrefix returns null.
    */
   private String nsPrefix;
   private String nsURI;
   private String xmlName;
   /**
    * Left null because no field is registered as an identity, so getIdentity returns null.
    */
   private org.exolab.castor.xml.XMLFieldDescriptor identity;

   @SuppressWarnings({"UnusedDeclaration"})
   public DefaultRequestParametersComplexTypeDescriptor() {

      super();
      // The marshaller writes this namespace URI and element name for an instance of the type, and
      // the unmarshaller expects them when reading one; the element descriptors below set the same
      // URI on their children.
      nsURI = "http://www.ixvodex.nl/fews";
      xmlName = "DefaultRequestParametersComplexType";
      // desc, elemDesc and fieldValidator are reused for every field, so each descriptor must
      // receive its validator before the variable is pointed at the next descriptor.
      XMLFieldDescriptorImpl desc = null;
      XMLFieldDescriptorImpl elemDesc = null;
      FieldValidator fieldValidator = null;

      //-- set as sequence
      setCompositorAsSequence();

      //-- _id
      desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id",
                                        org.exolab.castor.xml.NodeType.Attribute);
      // Marks the String value as immutable, so a new value is stored through the setter rather
      // than changed in place.
      desc.setImmutable(true);
      // The id attribute is read through getId and written through setId; unlike the element
      // fields, it is given no namespace URI.
      desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DefaultRequestParametersComplexType::getId,
                                                                     DefaultRequestParametersComplexType::setId));
      // Adds the attribute descriptor to the superclass's field lists, which the marshaller walks.
      addFieldDescriptor(desc);

      //-- validation code for: _id
      fieldValidator = new FieldValidator();
      {
         //-- ident type validator
         StringValidator typeValidator2 = new StringValidator();
         // Ids must be 1 to 64 characters long: "a" passes, an empty string fails the minimum, and
         // a 65-character value fails the maximum.
         typeValidator2.setMinLength(1);
         typeValidator2.setMaxLength(64);
         // preserve keeps whitespace as written, so " x " counts as 3 characters and is stored
         // with its spaces.
         typeValidator2.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator2);
      }
      // Attaching the validator is what makes the length limits above take effect for this field.
      desc.setValidator(fieldValidator);
      //-- _filterId
      elemDesc = new XMLFieldDescriptorImpl(java.lang.String.class, "_filterId", "filterId",
                                            org.exolab.castor.xml.NodeType.Element);
      elemDesc.setImmutable(true);
      // filterId is a single child element, read through getFilterId and written through
      // setFilterId.
      elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DefaultRequestParametersComplexType::getFilterId,
                                                                          DefaultRequestParametersComplexType::setFilterId));
      // Child elements carry the fews namespace explicitly, so they match namespace-qualified
      // children inside the parent element.
      elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      // Single-valued: one filterId element maps to the one String property.
      elemDesc.setMultivalued(false);
      addFieldDescriptor(elemDesc);

      //-- validation code for: _filterId
      fieldValidator = new FieldValidator();
      {
         //-- ident type validator
         StringValidator typeValidator2 = new StringValidator();
         typeValidator2.setMinLength(1);
         typeValidator2.setMaxLength(64);
         typeValidator2.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator2);
      }
      elemDesc.setValidator(fieldValidator);
      //-- _locationIdList
      elemDesc = new XMLFieldDescriptorImpl(java.lang.String.class, "_locationIdList", "locationId",
                                            org.exolab.castor.xml.NodeType.Element);
      elemDesc.setImmutable(true);
      // For list fields the handler pairs getLocationId with addLocationId, so each locationId
      // element read on unmarshal is passed to addLocationId in document order.
      elemDesc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DefaultRequestParametersComplexType, java.lang.String>(DefaultRequestParametersComplexType::getLocationId,
                                                                        DefaultRequestParametersComplexType::addLocationId));
      elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      // Multivalued lets the locationId element repeat under the parent.
      elemDesc.setMultivalued(true);
      addFieldDescriptor(elemDesc);

      //-- validation code for: _locationIdList
      fieldValidator = new FieldValidator();
      // A minimum of 0 occurrences lets the list be empty, so a request with no locationId
      // elements still validates.
      fieldValidator.setMinOccurs(0);
      {
         //-- ident type validator
         StringValidator typeValidator2 = new StringValidator();
         // Each entry is checked on its own: for two ids of 10 and 70 characters, only the second
         // fails.
         typeValidator2.setMinLength(1);
         typeValidator2.setMaxLength(64);
         typeValidator2.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator2);
      }
      elemDesc.setValidator(fieldValidator);
      //-- _parameterIdList
      elemDesc = new XMLFieldDescriptorImpl(java.lang.String.class, "_parameterIdList", "parameterId",
                                            org.exolab.castor.xml.NodeType.Element);
      elemDesc.setImmutable(true);
      // parameterId follows the same list pattern as locationId: a getter and an add method,
      // repeatable, optional, each entry 1 to 64 characters.
      elemDesc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DefaultRequestParametersComplexType, java.lang.String>(DefaultRequestParametersComplexType::getParameterId,
                                                                        DefaultRequestParametersComplexType::addParameterId));
      elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      elemDesc.setMultivalued(true);
      addFieldDescriptor(elemDesc);

      //-- validation code for: _parameterIdList
      fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(0);
      {
         //-- ident type validator
         StringValidator typeValidator2 = new StringValidator();
         typeValidator2.setMinLength(1);
         typeValidator2.setMaxLength(64);
         typeValidator2.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator2);
      }
      elemDesc.setValidator(fieldValidator);
      //-- _moduleInstanceIdList
      elemDesc = new XMLFieldDescriptorImpl(java.lang.String.class, "_moduleInstanceIdList", "moduleInstanceId",
                                            org.exolab.castor.xml.NodeType.Element);
      elemDesc.setImmutable(true);
      // moduleInstanceId uses the same repeatable, optional list pattern, with the same per-entry
      // length rule.
      elemDesc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DefaultRequestParametersComplexType, java.lang.String>(DefaultRequestParametersComplexType::getModuleInstanceId,
                                                                        DefaultRequestParametersComplexType::addModuleInstanceId));
      elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      elemDesc.setMultivalued(true);
      addFieldDescriptor(elemDesc);

      //-- validation code for: _moduleInstanceIdList
      fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(0);
      {
         //-- ident type validator
         StringValidator typeValidator2 = new StringValidator();
         typeValidator2.setMinLength(1);
         typeValidator2.setMaxLength(64);
         typeValidator2.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator2);
      }
      elemDesc.setValidator(fieldValidator);
      //-- _qualifierIdList
      elemDesc = new XMLFieldDescriptorImpl(java.lang.String.class, "_qualifierIdList", "qualifierId",
                                            org.exolab.castor.xml.NodeType.Element);
      elemDesc.setImmutable(true);
      // qualifierId is the last repeatable element; every element registered after it is
      // single-valued.
      elemDesc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DefaultRequestParametersComplexType, java.lang.String>(DefaultRequestParametersComplexType::getQualifierId,
                                                                        DefaultRequestParametersComplexType::addQualifierId));
      elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      elemDesc.setMultivalued(true);
      addFieldDescriptor(elemDesc);

      //-- validation code for: _qualifierIdList
      fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(0);
      {
         //-- ident type validator
         StringValidator typeValidator2 = new StringValidator();
         typeValidator2.setMinLength(1);
         typeValidator2.setMaxLength(64);
         typeValidator2.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator2);
      }
      elemDesc.setValidator(fieldValidator);
      //-- _ensembleId
      elemDesc = new XMLFieldDescriptorImpl(java.lang.String.class, "_ensembleId", "ensembleId",
                                            org.exolab.castor.xml.NodeType.Element);
      elemDesc.setImmutable(true);
      // ensembleId and ensembleMemberId are two separate single elements with the same 1-to-64
      // rule; nothing here ties one value to the other.
      elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DefaultRequestParametersComplexType::getEnsembleId,
                                                                          DefaultRequestParametersComplexType::setEnsembleId));
      elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      elemDesc.setMultivalued(false);
      addFieldDescriptor(elemDesc);

      //-- validation code for: _ensembleId
      fieldValidator = new FieldValidator();
      {
         //-- ident type validator
         StringValidator typeValidator2 = new StringValidator();
         typeValidator2.setMinLength(1);
         typeValidator2.setMaxLength(64);
         typeValidator2.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator2);
      }
      elemDesc.setValidator(fieldValidator);
      //-- _ensembleMemberId
      elemDesc = new XMLFieldDescriptorImpl(java.lang.String.class, "_ensembleMemberId", "ensembleMemberId",
                                            org.exolab.castor.xml.NodeType.Element);
      elemDesc.setImmutable(true);
      elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DefaultRequestParametersComplexType::getEnsembleMemberId,
                                                                          DefaultRequestParametersComplexType::setEnsembleMemberId));
      elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      elemDesc.setMultivalued(false);
      addFieldDescriptor(elemDesc);

      //-- validation code for: _ensembleMemberId
      fieldValidator = new FieldValidator();
      {
         //-- ident type validator
         StringValidator typeValidator2 = new StringValidator();
         typeValidator2.setMinLength(1);
         typeValidator2.setMaxLength(64);
         typeValidator2.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator2);
      }
      elemDesc.setValidator(fieldValidator);
      //-- _timeStepId
      elemDesc = new XMLFieldDescriptorImpl(java.lang.String.class, "_timeStepId", "timeStepId",
                                            org.exolab.castor.xml.NodeType.Element);
      elemDesc.setImmutable(true);
      // timeStepId is a single optional-length-checked element placed after the ensemble fields in
      // the sequence.
      elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DefaultRequestParametersComplexType::getTimeStepId,
                                                                          DefaultRequestParametersComplexType::setTimeStepId));
      elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      elemDesc.setMultivalued(false);
      addFieldDescriptor(elemDesc);

      //-- validation code for: _timeStepId
      fieldValidator = new FieldValidator();
      {
         //-- ident type validator
         StringValidator typeValidator2 = new StringValidator();
         typeValidator2.setMinLength(1);
         typeValidator2.setMaxLength(64);
         typeValidator2.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator2);
      }
      elemDesc.setValidator(fieldValidator);
      //-- _exportIdMap
      elemDesc = new XMLFieldDescriptorImpl(java.lang.String.class, "_exportIdMap", "exportIdMap",
                                            org.exolab.castor.xml.NodeType.Element);
      elemDesc.setImmutable(true);
      elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DefaultRequestParametersComplexType::getExportIdMap,
                                                                          DefaultRequestParametersComplexType::setExportIdMap));
      elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      elemDesc.setMultivalued(false);
      addFieldDescriptor(elemDesc);

      //-- validation code for: _exportIdMap
      fieldValidator = new FieldValidator();
      {
         //-- ident type validator
         StringValidator typeValidator2 = new StringValidator();
         typeValidator2.setMinLength(1);
         typeValidator2.setMaxLength(64);
         typeValidator2.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator2);
      }
      elemDesc.setValidator(fieldValidator);
      //-- _exportUnitConversionId
      elemDesc = new XMLFieldDescriptorImpl(java.lang.String.class, "_exportUnitConversionId",
                                            "exportUnitConversionId", org.exolab.castor.xml.NodeType.Element);
      elemDesc.setImmutable(true);
      // exportUnitConversionId is another single String element read and written through its own
      // getter and setter.
      elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DefaultRequestParametersComplexType::getExportUnitConversionId,
                                                                          DefaultRequestParametersComplexType::setExportUnitConversionId));
      elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      elemDesc.setMultivalued(false);
      addFieldDescriptor(elemDesc);

      //-- validation code for: _exportUnitConversionId
      fieldValidator = new FieldValidator();
      {
         //-- ident type validator
         StringValidator typeValidator2 = new StringValidator();
         typeValidator2.setMinLength(1);
         typeValidator2.setMaxLength(64);
         typeValidator2.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator2);
      }
      elemDesc.setValidator(fieldValidator);
      //-- _timeZoneName
      elemDesc = new XMLFieldDescriptorImpl(java.lang.String.class, "_timeZoneName", "timeZoneName",
                                            org.exolab.castor.xml.NodeType.Element);
      elemDesc.setImmutable(true);
      elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DefaultRequestParametersComplexType::getTimeZoneName,
                                                                          DefaultRequestParametersComplexType::setTimeZoneName));
      elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      elemDesc.setMultivalued(false);
      addFieldDescriptor(elemDesc);

      //-- validation code for: _timeZoneName
      fieldValidator = new FieldValidator();
      {
         //-- ident type validator
         StringValidator typeValidator2 = new StringValidator();
         // Unlike the other fields, no length limits are set here, so a time zone name of any
         // length passes this validator.
         typeValidator2.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator2);
      }
      elemDesc.setValidator(fieldValidator);
   }

   /**
    * Returns null: no access mode is declared for this class.
    */
   public org.exolab.castor.mapping.AccessMode getAccessMode() {
      return null;
   }

   /**
    * Returns null: there is no superclass descriptor, so only the fields registered in the
    * constructor are mapped.
    */
   public org.exolab.castor.mapping.ClassDescriptor getExtends() {
      return null;
   }

   public FieldDescriptor getIdentity() {
      return identity;
   }

   /**
    * Tells Castor which bean class this descriptor describes and which class to create on
    * unmarshal.
    */
   public Class getJavaClass() {
      return nl.ixvodex.fews.castor.DefaultRequestParametersComplexType.class;
   }

   public String getNameSpacePrefix() {
      return nsPrefix;
   }

   public String getNameSpaceURI() {
      return nsURI;
   }

   /**
    * Returns the descriptor itself, so validating an instance runs through the field validators
    * attached in the constructor.
    */
   public TypeValidator getValidator() {
      return this;
   }

   public String getXMLName() {
      return xmlName;
   }
}
