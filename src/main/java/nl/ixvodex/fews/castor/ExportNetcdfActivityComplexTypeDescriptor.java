/*
 * Describes to Castor how ExportNetcdfActivityComplexType maps to XML in the document's namespace.
 * The constructor registers one field descriptor per child element, in sequence order. Each
 * descriptor ties an element name to accessor method references and carries a FieldValidator with
 * the element's occurrence and content rules. Castor reads these descriptors when marshalling,
 * unmarshalling and validating. The overridden getters report the Java class, namespace and XML
 * name, and return the descriptor itself as the type validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Extends XMLClassDescriptorImpl, whose field list is filled only by the addFieldDescriptor calls
 * in the constructor.
 */
public class ExportNetcdfActivityComplexTypeDescriptor extends XMLClassDescriptorImpl {
   /**
    * nsPrefix is never assigned here, so getNameSpacePrefix returns null.
    */
   private String nsPrefix;
   private String nsURI;
   private String xmlName;
   /**
    * identity is never assigned, so getIdentity returns null and no field acts as an identity.
    */
   private XMLFieldDescriptor identity;

   /**
    * The order of addFieldDescriptor calls is the element order of the sequence, so inserting or
    * moving a field here changes which XML order is accepted and written.
    */
   public ExportNetcdfActivityComplexTypeDescriptor() {
      this.nsURI = "http://www.ixvodex.nl/fews";
      this.xmlName = "ExportNetcdfActivityComplexType";
      // A sequence compositor means the child elements are taken in the order their descriptors
      // are added below.
      this.setCompositorAsSequence();
      FieldValidator fieldValidator = null;
      Object descriptor = null;
      Object handler = null;
      // description is optional: it has neither setRequired nor setMinOccurs. Its string validator
      // only preserves whitespace and sets no length or pattern.
      XMLFieldDescriptorImpl fieldDescriptor = new XMLFieldDescriptorImpl(String.class, "_description", "description", NodeType.Element);
      fieldDescriptor.setImmutable(true);
      fieldDescriptor.setHandler(new XmlFieldGetterSetter(ExportNetcdfActivityComplexType::getDescription, ExportNetcdfActivityComplexType::setDescription));
      fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      fieldDescriptor.setMultivalued(false);
      this.addFieldDescriptor(fieldDescriptor);
      FieldValidator validator = new FieldValidator();
      StringValidator stringValidator = new StringValidator();
      stringValidator.setWhiteSpace("preserve");
      validator.setValidator(stringValidator);
      fieldDescriptor.setValidator(validator);
      // exportFile is required (minOccurs 1). Its text may be at most 255 characters, and
      // whitespace is preserved rather than trimmed before the pattern check.
      fieldDescriptor = new XMLFieldDescriptorImpl(String.class, "_exportFile", "exportFile", NodeType.Element);
      fieldDescriptor.setImmutable(true);
      fieldDescriptor.setHandler(new XmlFieldGetterSetter(ExportNetcdfActivityComplexType::getExportFile, ExportNetcdfActivityComplexType::setExportFile));
      fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      fieldDescriptor.setRequired(true);
      fieldDescriptor.setMultivalued(false);
      this.addFieldDescriptor(fieldDescriptor);
      validator = new FieldValidator();
      validator.setMinOccurs(1);
      stringValidator = new StringValidator();
      stringValidator.setMaxLength(255);
      stringValidator.setWhiteSpace("preserve");
      // The pattern allows either one non-whitespace character, or text whose first and last
      // characters are not whitespace. For example "out.nc" and "x" pass, while "out.nc " fails
      // because of the trailing space.
      stringValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
      validator.setValidator(stringValidator);
      fieldDescriptor.setValidator(validator);
      // The first of several optional boolean elements, all handled the same way. The handler
      // receives get, has, set and delete references, so it can tell an element that was never set
      // apart from one set to false, which a bare boolean cannot show.
      fieldDescriptor = new XMLFieldDescriptorImpl(boolean.class, "_exportZLayers", "exportZLayers", NodeType.Element);
      fieldDescriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ExportNetcdfActivityComplexType::getExportZLayers, ExportNetcdfActivityComplexType::hasExportZLayers, ExportNetcdfActivityComplexType::setExportZLayers, ExportNetcdfActivityComplexType::deleteExportZLayers));
      fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      fieldDescriptor.setMultivalued(false);
      this.addFieldDescriptor(fieldDescriptor);
      validator = new FieldValidator();
      BooleanValidator booleanValidator = new BooleanValidator();
      validator.setValidator(booleanValidator);
      fieldDescriptor.setValidator(validator);
      fieldDescriptor = new XMLFieldDescriptorImpl(boolean.class, "_ignoreRunPeriod", "ignoreRunPeriod", NodeType.Element);
      fieldDescriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ExportNetcdfActivityComplexType::getIgnoreRunPeriod, ExportNetcdfActivityComplexType::hasIgnoreRunPeriod, ExportNetcdfActivityComplexType::setIgnoreRunPeriod, ExportNetcdfActivityComplexType::deleteIgnoreRunPeriod));
      fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      fieldDescriptor.setMultivalued(false);
      this.addFieldDescriptor(fieldDescriptor);
      validator = new FieldValidator();
      booleanValidator = new BooleanValidator();
      validator.setValidator(booleanValidator);
      fieldDescriptor.setValidator(validator);
      // timeSeriesSets is the only multivalued element. The list handler reads the current list
      // through the getter and appends each parsed element through addTimeSeriesSets. It creates
      // each new item with the TimeSeriesSetsWithConstraintsAndZLayerComplexType constructor. The
      // Java field is _timeSeriesSetsList while the XML name is timeSeriesSets.
      fieldDescriptor = new XMLFieldDescriptorImpl(TimeSeriesSetsWithConstraintsAndZLayerComplexType.class, "_timeSeriesSetsList", "timeSeriesSets", NodeType.Element);
      fieldDescriptor.setHandler(new XmlListFieldHandler<ExportNetcdfActivityComplexType, TimeSeriesSetsWithConstraintsAndZLayerComplexType>(ExportNetcdfActivityComplexType::getTimeSeriesSets, ExportNetcdfActivityComplexType::addTimeSeriesSets, TimeSeriesSetsWithConstraintsAndZLayerComplexType::new));
      fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      fieldDescriptor.setRequired(true);
      fieldDescriptor.setMultivalued(true);
      this.addFieldDescriptor(fieldDescriptor);
      validator = new FieldValidator();
      // minOccurs 1 with no maximum set means at least one timeSeriesSets element is needed; any
      // greater number is accepted by this validator.
      validator.setMinOccurs(1);
      fieldDescriptor.setValidator(validator);
      // From here on, each optional boolean repeats the pattern used for exportZLayers: has and
      // delete references, no minOccurs, and a plain BooleanValidator with no extra constraints.
      fieldDescriptor = new XMLFieldDescriptorImpl(boolean.class, "_omitMissingValues", "omitMissingValues", NodeType.Element);
      fieldDescriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ExportNetcdfActivityComplexType::getOmitMissingValues, ExportNetcdfActivityComplexType::hasOmitMissingValues, ExportNetcdfActivityComplexType::setOmitMissingValues, ExportNetcdfActivityComplexType::deleteOmitMissingValues));
      fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      fieldDescriptor.setMultivalued(false);
      this.addFieldDescriptor(fieldDescriptor);
      validator = new FieldValidator();
      booleanValidator = new BooleanValidator();
      validator.setValidator(booleanValidator);
      fieldDescriptor.setValidator(validator);
      fieldDescriptor = new XMLFieldDescriptorImpl(boolean.class, "_omitEmptyTimeSeries", "omitEmptyTimeSeries", NodeType.Element);
      fieldDescriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ExportNetcdfActivityComplexType::getOmitEmptyTimeSeries, ExportNetcdfActivityComplexType::hasOmitEmptyTimeSeries, ExportNetcdfActivityComplexType::setOmitEmptyTimeSeries, ExportNetcdfActivityComplexType::deleteOmitEmptyTimeSeries));
      fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      fieldDescriptor.setMultivalued(false);
      this.addFieldDescriptor(fieldDescriptor);
      validator = new FieldValidator();
      booleanValidator = new BooleanValidator();
      validator.setValidator(booleanValidator);
      fieldDescriptor.setValidator(validator);
      fieldDescriptor = new XMLFieldDescriptorImpl(boolean.class, "_allowLocationSelection", "allowLocationSelection", NodeType.Element);
      fieldDescriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ExportNetcdfActivityComplexType::getAllowLocationSelection, ExportNetcdfActivityComplexType::hasAllowLocationSelection, ExportNetcdfActivityComplexType::setAllowLocationSelection, ExportNetcdfActivityComplexType::deleteAllowLocationSelection));
      fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      fieldDescriptor.setMultivalued(false);
      this.addFieldDescriptor(fieldDescriptor);
      validator = new FieldValidator();
      booleanValidator = new BooleanValidator();
      validator.setValidator(booleanValidator);
      fieldDescriptor.setValidator(validator);
      fieldDescriptor = new XMLFieldDescriptorImpl(boolean.class, "_ignoreNonExistingLocationSets", "ignoreNonExistingLocationSets", NodeType.Element);
      fieldDescriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ExportNetcdfActivityComplexType::getIgnoreNonExistingLocationSets, ExportNetcdfActivityComplexType::hasIgnoreNonExistingLocationSets, ExportNetcdfActivityComplexType::setIgnoreNonExistingLocationSets, ExportNetcdfActivityComplexType::deleteIgnoreNonExistingLocationSets));
      fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      fieldDescriptor.setMultivalued(false);
      this.addFieldDescriptor(fieldDescriptor);
      validator = new FieldValidator();
      booleanValidator = new BooleanValidator();
      validator.setValidator(booleanValidator);
      fieldDescriptor.setValidator(validator);
      // checkMissing is the last element of the sequence, so in a valid document it must follow
      // every element registered above it.
      fieldDescriptor = new XMLFieldDescriptorImpl(boolean.class, "_checkMissing", "checkMissing", NodeType.Element);
      fieldDescriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ExportNetcdfActivityComplexType::getCheckMissing, ExportNetcdfActivityComplexType::hasCheckMissing, ExportNetcdfActivityComplexType::setCheckMissing, ExportNetcdfActivityComplexType::deleteCheckMissing));
      fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      fieldDescriptor.setMultivalued(false);
      this.addFieldDescriptor(fieldDescriptor);
      validator = new FieldValidator();
      booleanValidator = new BooleanValidator();
      validator.setValidator(booleanValidator);
      fieldDescriptor.setValidator(validator);
   }

   /**
    * Returning null leaves the access mode to Castor's default rather than setting one here.
    */
   public AccessMode getAccessMode() {
      return null;
   }

   /**
    * No base descriptor is given, so all of this type's fields come from this constructor alone.
    */
   public ClassDescriptor getExtends() {
      return null;
   }

   public FieldDescriptor getIdentity() {
      return this.identity;
   }

   /**
    * Ties the descriptor to ExportNetcdfActivityComplexType; Castor creates instances of this
    * class when unmarshalling.
    */
   public Class getJavaClass() {
      return ExportNetcdfActivityComplexType.class;
   }

   public String getNameSpacePrefix() {
      return this.nsPrefix;
   }

   public String getNameSpaceURI() {
      return this.nsURI;
   }

   /**
    * The descriptor is its own TypeValidator, so validating an instance runs the FieldValidators
    * attached to each field descriptor in the constructor.
    */
   public TypeValidator getValidator() {
      return this;
   }

   /**
    * The name reported here is the complex type name set in the constructor.
    */
   public String getXMLName() {
      return this.xmlName;
   }
}
