package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ImportTypeType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlListPrimitiveFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.DoubleValidator;
import org.exolab.castor.xml.validators.FloatValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class ImportRunComplexTypeDescriptor extends XMLClassDescriptorImpl {

  private String nsPrefix;
  private String nsURI = "http://www.ixvodex.nl/fews";
  private String xmlName = "ImportRunComplexType";
  private XMLFieldDescriptor identity;

  public ImportRunComplexTypeDescriptor() {
    // With a sequence compositor, the order of the addFieldDescriptor calls below is the order the
    // elements must appear in, so moving a block changes what XML is accepted and produced.
    setCompositorAsSequence();
    // Both locals are reused for every element, so each block must attach its validator to desc
    // before desc is reassigned to the next element's descriptor.
    XMLFieldDescriptorImpl desc = null;
    FieldValidator fieldValidator = null;

    desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_folder", "folder", NodeType.Element);
    desc.setImmutable(true);

    desc.setHandler(new XmlFieldGetterSetter(ImportRunComplexType::getFolder, ImportRunComplexType::setFolder));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

    // Together with minOccurs 1 below, this makes a missing folder element a validation failure,
    // unlike failedFolder and backupFolder.
    desc.setRequired(true);
    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    { // -- local scope
      fieldValidator.setMinOccurs(1);
      StringValidator typeValidator;
      typeValidator = new StringValidator();
      typeValidator.setWhiteSpace("preserve");
      typeValidator.setMaxLength(255);
      // Whitespace is preserved, so the pattern sees the raw text. It accepts one non-whitespace
      // character, or text that starts and ends with non-whitespace: "import/in" passes, while "
      // import/in", "import/in " and the empty string fail. Length is capped at 255 characters.
      typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
      fieldValidator.setValidator(typeValidator);
    }

    desc.setValidator(fieldValidator);

    // Uses the same string rules as folder, but it is neither required nor given a minimum
    // occurrence, so it may be absent.
    desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_failedFolder", "failedFolder", NodeType.Element);
    desc.setImmutable(true);

    desc.setHandler(new XmlFieldGetterSetter(ImportRunComplexType::getFailedFolder, ImportRunComplexType::setFailedFolder));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    { // -- local scope
      StringValidator typeValidator;
      typeValidator = new StringValidator();
      typeValidator.setWhiteSpace("preserve");
      typeValidator.setMaxLength(255);
      typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
      fieldValidator.setValidator(typeValidator);
    }

    desc.setValidator(fieldValidator);

    // Uses the same optional, trimmed, 255-character string rules as failedFolder.
    desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_backupFolder", "backupFolder", NodeType.Element);
    desc.setImmutable(true);

    desc.setHandler(new XmlFieldGetterSetter(ImportRunComplexType::getBackupFolder, ImportRunComplexType::setBackupFolder));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    { // -- local scope
      StringValidator typeValidator;
      typeValidator = new StringValidator();
      typeValidator.setWhiteSpace("preserve");
      typeValidator.setMaxLength(255);
      typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
      fieldValidator.setValidator(typeValidator);
    }

    desc.setValidator(fieldValidator);

    // A primitive boolean field cannot be null, so presence is tracked apart from the value by the
    // has and delete methods passed to the handler.
    desc = new XMLFieldDescriptorImpl(boolean.class, "_validate", "validate", NodeType.Element);

    // optional primitive: a null value is handled through deleteValidate
    desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ImportRunComplexType::getValidate,
        ImportRunComplexType::hasValidate, ImportRunComplexType::setValidate,
        ImportRunComplexType::deleteValidate));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    { // -- local scope
      // The boolean validator adds no constraint beyond the value being a boolean.
      org.exolab.castor.xml.validators.BooleanValidator typeValidator;
      typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
      fieldValidator.setValidator(typeValidator);
    }

    desc.setValidator(fieldValidator);

    desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_idMapId", "idMapId", NodeType.Element);
    desc.setImmutable(true);

    desc.setHandler(new XmlFieldGetterSetter(ImportRunComplexType::getIdMapId, ImportRunComplexType::setIdMapId));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    { // -- local scope
      StringValidator typeValidator;
      typeValidator = new StringValidator();
      typeValidator.setWhiteSpace("preserve");
      // Identifier strings are limited to 1 to 64 characters and have no pattern. A single space
      // therefore passes, while an empty string fails the minimum length.
      typeValidator.setMaxLength(64);
      typeValidator.setMinLength(1);
      fieldValidator.setValidator(typeValidator);
    }

    desc.setValidator(fieldValidator);

    // Unit conversions id shares the 1 to 64 character rule of idMapId.
    desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_unitConversionsId", "unitConversionsId", NodeType.Element);
    desc.setImmutable(true);

    desc.setHandler(new XmlFieldGetterSetter(ImportRunComplexType::getUnitConversionsId,
        ImportRunComplexType::setUnitConversionsId));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    { // -- local scope
      StringValidator typeValidator;
      typeValidator = new StringValidator();
      typeValidator.setWhiteSpace("preserve");
      typeValidator.setMaxLength(64);
      typeValidator.setMinLength(1);
      fieldValidator.setValidator(typeValidator);
    }

    desc.setValidator(fieldValidator);

    // Flag conversions id shares the 1 to 64 character rule of idMapId.
    desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_flagConversionsId", "flagConversionsId", NodeType.Element);
    desc.setImmutable(true);

    desc.setHandler(new XmlFieldGetterSetter(ImportRunComplexType::getFlagConversionsId,
        ImportRunComplexType::setFlagConversionsId));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    { // -- local scope
      StringValidator typeValidator;
      typeValidator = new StringValidator();
      typeValidator.setWhiteSpace("preserve");
      typeValidator.setMaxLength(64);
      typeValidator.setMinLength(1);
      fieldValidator.setValidator(typeValidator);
    }

    desc.setValidator(fieldValidator);

    desc = new XMLFieldDescriptorImpl(TimeStampToleranceComplexType.class, "_toleranceList", "tolerance", NodeType.Element);

    // The list handler reads the whole collection through getTolerance when marshalling. When
    // unmarshalling, it creates each tolerance element with the constructor reference and appends
    // it through addTolerance.
    desc.setHandler(new XmlListFieldHandler<ImportRunComplexType, TimeStampToleranceComplexType>(ImportRunComplexType::getTolerance, ImportRunComplexType::addTolerance,
        TimeStampToleranceComplexType::new));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

    desc.setMultivalued(true);
    addFieldDescriptor(desc);

    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    // Minimum zero with no maximum set, so any number of tolerance elements, including none, is
    // valid.
    fieldValidator.setMinOccurs(0);
    desc.setValidator(fieldValidator);

    desc = new XMLFieldDescriptorImpl(StartTimeShiftComplexType.class, "_startTimeShiftList", "startTimeShift", NodeType.Element);

    // Start time shift entries are created and appended one per element in the same way as the
    // tolerance list.
    desc.setHandler(new XmlListFieldHandler<ImportRunComplexType, StartTimeShiftComplexType>(ImportRunComplexType::getStartTimeShift,
        ImportRunComplexType::addStartTimeShift, StartTimeShiftComplexType::new));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

    desc.setMultivalued(true);
    addFieldDescriptor(desc);

    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setMinOccurs(0);
    desc.setValidator(fieldValidator);

    desc = new XMLFieldDescriptorImpl(TimeSeriesSetComplexType.class, "_timeSeriesSetList", "timeSeriesSet", NodeType.Element);

    desc.setHandler(new XmlListFieldHandler<ImportRunComplexType, TimeSeriesSetComplexType>(ImportRunComplexType::getTimeSeriesSet,
        ImportRunComplexType::addTimeSeriesSet, TimeSeriesSetComplexType::new));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

    // Required plus minOccurs 1 means the document needs at least one timeSeriesSet element. This
    // is the only list here with a lower bound above zero.
    desc.setRequired(true);
    desc.setMultivalued(true);
    addFieldDescriptor(desc);

    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setMinOccurs(1);
    desc.setValidator(fieldValidator);

    desc = new XMLFieldDescriptorImpl(ImportTypeType.class, "_importType", "importType", NodeType.Element);

    XmlFieldGetterSetter handler = new XmlFieldGetterSetter(ImportRunComplexType::getImportType,
        ImportRunComplexType::setImportType);
    // The enum handler wraps the plain getter/setter handler and converts between the element text
    // and ImportTypeType values, so the inner handler only ever sees enum instances.
    EnumFieldHandler enumHandler = new EnumFieldHandler(ImportTypeType.class, handler);

    desc.setHandler(enumHandler);
    desc.setImmutable(true);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    // This validator carries no type validator, so it applies only Castor's default occurrence
    // checks; the enum conversion in the handler limits the value.
    desc.setValidator(fieldValidator);

    desc = new XMLFieldDescriptorImpl(TimeZoneComplexType.class, "_importTimeZone", "importTimeZone", NodeType.Element);

    // The NewInstance handler also receives the TimeZoneComplexType constructor, giving Castor a
    // way to create the nested object before filling it from the element's children.
    desc.setHandler(new XmlFieldGetterSetterNewInstance(ImportRunComplexType::getImportTimeZone,
        ImportRunComplexType::setImportTimeZone, TimeZoneComplexType::new));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    desc.setValidator(fieldValidator);

    // Data feed id follows the same 1 to 64 character rule as the other identifiers.
    desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_dataFeedId", "dataFeedId", NodeType.Element);
    desc.setImmutable(true);

    desc.setHandler(new XmlFieldGetterSetter(ImportRunComplexType::getDataFeedId, ImportRunComplexType::setDataFeedId));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    { // -- local scope
      StringValidator typeValidator;
      typeValidator = new StringValidator();
      typeValidator.setWhiteSpace("preserve");
      typeValidator.setMaxLength(64);
      typeValidator.setMinLength(1);
      fieldValidator.setValidator(typeValidator);
    }

    desc.setValidator(fieldValidator);

    desc = new XMLFieldDescriptorImpl(float.class, "_missingValueList", "missingValue", NodeType.Element);

    // The descriptor is declared with primitive float, but the handler is typed on boxed Float:
    // each missingValue element becomes one value passed to addMissingValue.
    desc.setHandler(new XmlListPrimitiveFieldHandler<ImportRunComplexType, java.lang.Float>(ImportRunComplexType::getMissingValue,
        ImportRunComplexType::addMissingValue));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

    desc.setMultivalued(true);
    addFieldDescriptor(desc);

    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    // Zero or more missingValue elements are allowed, and the float validator checks each parsed
    // value.
    fieldValidator.setMinOccurs(0);
    { // -- local scope
      FloatValidator typeValidator;
      typeValidator = new FloatValidator();
      fieldValidator.setValidator(typeValidator);
    }
    desc.setValidator(fieldValidator);

    desc = new XMLFieldDescriptorImpl(double.class, "_traceValueList", "traceValue", NodeType.Element);

    // Trace values follow the same per-element list handling as missingValue, boxed as Double.
    desc.setHandler(new XmlListPrimitiveFieldHandler<ImportRunComplexType, java.lang.Double>(ImportRunComplexType::getTraceValue,
        ImportRunComplexType::addTraceValue));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

    desc.setMultivalued(true);
    addFieldDescriptor(desc);

    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    // Zero or more traceValue elements are allowed, each checked by the double validator.
    fieldValidator.setMinOccurs(0);
    { // -- local scope
      DoubleValidator typeValidator;
      typeValidator = new DoubleValidator();
      fieldValidator.setValidator(typeValidator);
    }
    desc.setValidator(fieldValidator);

  }

  public AccessMode getAccessMode() {
    return null;
  }

  /**
   * Returning null means no parent class descriptor, so the fields registered in the constructor
   * are the full set Castor knows for this type.
   */
  public org.exolab.castor.mapping.ClassDescriptor getExtends() {
    return null;
  }

  public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
    return identity;
  }

  /**
   * Castor uses this to pair the descriptor with ImportRunComplexType instances during marshalling
   * and unmarshalling.
   */
  public Class getJavaClass() {
    return nl.ixvodex.fews.castor.ImportRunComplexType.class;
  }

  public java.lang.String getNameSpacePrefix() {
    return nsPrefix;
  }

  public java.lang.String getNameSpaceURI() {
    return nsURI;
  }

  /**
   * The descriptor serves as its own type validator. Validating an instance therefore runs the
   * field validators attached in the constructor.
   */
  public TypeValidator getValidator() {
    return this;
  }

  /**
   * Together with nsURI, this gives the qualified element name used when an ImportRunComplexType
   * is written or read as a root element.
   */
  public java.lang.String getXMLName() {
    return xmlName;
  }

}
