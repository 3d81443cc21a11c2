/*
 * Describes to Castor how a WebServicesGeneralComplexType maps to XML. The constructor registers
 * one field descriptor per child element, and each one pairs the element name with getter and
 * setter method references on the bound class, plus a validator. Castor's marshaller, unmarshaller
 * and Validator read this descriptor to walk the fields in sequence order, create nested objects
 * through the supplied constructor references and check values. Three kinds of field occur: nested
 * complex types, length-bounded or unbounded strings, and optional booleans whose presence is
 * tracked apart from their value. The overridden getters report the bound class, namespace and
 * element name, all fixed when the descriptor is built.
 */
package nl.ixvodex.fews.castor;

public class WebServicesGeneralComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
  /**
   * Never assigned in this class, so getNameSpacePrefix returns null.
   */
  private java.lang.String nsPrefix;

  /**
   * Returned by getNameSpaceURI; every element descriptor in the constructor is given this same
   * URI.
   */
  private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

  /**
   * Name returned by getXMLName for the type as a whole, not for any of its child elements.
   */
  private java.lang.String xmlName = "WebServicesGeneralComplexType";

  /**
   * Never assigned in this class, so getIdentity returns null and the type declares no identity
   * field.
   */
  private org.exolab.castor.xml.XMLFieldDescriptor identity;

  public WebServicesGeneralComplexTypeDescriptor() {
    super();
    // Declares the children as a sequence, and the blocks below add them in element order:
    // filters, the five id strings, missingValue, the three booleans, corsAllowedOrigins,
    // permissions and cardinalTimeStep, so reordering the blocks reorders the elements.
    setCompositorAsSequence();

    java.lang.Object unused1 = null;
    java.lang.Object unused2 = null;
    org.exolab.castor.xml.FieldValidator fieldValidator;

    // Nested complex element: the handler reads and writes it through the bound class's getter and
    // setter, and the constructor reference gives Castor a new FilterIdListComplexType whenever
    // one has to be built.
    org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FilterIdListComplexType.class, "_filters",
        "filters", org.exolab.castor.xml.NodeType.Element);
    desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WebServicesGeneralComplexType::getFilters, WebServicesGeneralComplexType::setFilters, FilterIdListComplexType::new));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    // A plain FieldValidator with no type validator attached, so no value constraint is added for
    // this field here.
    desc.setValidator(new org.exolab.castor.xml.FieldValidator());

    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_exportFlagConversionId", "exportFlagConversionId",
        org.exolab.castor.xml.NodeType.Element);
    // The string fields are flagged immutable, while the nested complex fields are not.
    desc.setImmutable(true);
    desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WebServicesGeneralComplexType::getExportFlagConversionId, WebServicesGeneralComplexType::setExportFlagConversionId));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
    // The value must be 1 to 64 characters long, so an empty string fails, as does one of 65
    // characters; the same bounds are repeated for the other four id fields.
    typeValidator.setMinLength(1);
    typeValidator.setMaxLength(64);
    // With "preserve", whitespace is kept as written, so leading or trailing spaces count toward
    // the 64-character limit.
    typeValidator.setWhiteSpace("preserve");
    fieldValidator.setValidator(typeValidator);
    desc.setValidator(fieldValidator);

    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_exportUnitConversionId", "exportUnitConversionId",
        org.exolab.castor.xml.NodeType.Element);
    desc.setImmutable(true);
    desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WebServicesGeneralComplexType::getExportUnitConversionId, WebServicesGeneralComplexType::setExportUnitConversionId));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    // Each field gets a fresh StringValidator, so changing one field's bounds leaves the other
    // fields untouched.
    typeValidator = new org.exolab.castor.xml.validators.StringValidator();
    typeValidator.setMinLength(1);
    typeValidator.setMaxLength(64);
    typeValidator.setWhiteSpace("preserve");
    fieldValidator.setValidator(typeValidator);
    desc.setValidator(fieldValidator);

    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_importUnitConversionId", "importUnitConversionId",
        org.exolab.castor.xml.NodeType.Element);
    desc.setImmutable(true);
    desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WebServicesGeneralComplexType::getImportUnitConversionId, WebServicesGeneralComplexType::setImportUnitConversionId));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    typeValidator = new org.exolab.castor.xml.validators.StringValidator();
    typeValidator.setMinLength(1);
    typeValidator.setMaxLength(64);
    typeValidator.setWhiteSpace("preserve");
    fieldValidator.setValidator(typeValidator);
    desc.setValidator(fieldValidator);

    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_exportIdmapId", "exportIdmapId",
        org.exolab.castor.xml.NodeType.Element);
    desc.setImmutable(true);
    desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WebServicesGeneralComplexType::getExportIdmapId, WebServicesGeneralComplexType::setExportIdmapId));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    typeValidator = new org.exolab.castor.xml.validators.StringValidator();
    typeValidator.setMinLength(1);
    typeValidator.setMaxLength(64);
    typeValidator.setWhiteSpace("preserve");
    fieldValidator.setValidator(typeValidator);
    desc.setValidator(fieldValidator);

    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_importIdmapId", "importIdmapId",
        org.exolab.castor.xml.NodeType.Element);
    desc.setImmutable(true);
    desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WebServicesGeneralComplexType::getImportIdmapId, WebServicesGeneralComplexType::setImportIdmapId));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    typeValidator = new org.exolab.castor.xml.validators.StringValidator();
    typeValidator.setMinLength(1);
    typeValidator.setMaxLength(64);
    typeValidator.setWhiteSpace("preserve");
    fieldValidator.setValidator(typeValidator);
    desc.setValidator(fieldValidator);

    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_missingValue", "missingValue",
        org.exolab.castor.xml.NodeType.Element);
    desc.setImmutable(true);
    desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WebServicesGeneralComplexType::getMissingValue, WebServicesGeneralComplexType::setMissingValue));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    typeValidator = new org.exolab.castor.xml.validators.StringValidator();
    // Only whitespace handling is set here; unlike the id fields, no length bounds are given, so
    // missingValue is not held to 1 to 64 characters.
    typeValidator.setWhiteSpace("preserve");
    fieldValidator.setValidator(typeValidator);
    desc.setValidator(fieldValidator);

    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_omitMissingValues", "omitMissingValues",
        org.exolab.castor.xml.NodeType.Element);
    // Optional primitive: besides get and set, the handler takes has and delete references, so an
    // absent element can be told apart from an explicit false, which a plain boolean field alone
    // cannot show.
    desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WebServicesGeneralComplexType::getOmitMissingValues, WebServicesGeneralComplexType::hasOmitMissingValues, WebServicesGeneralComplexType::setOmitMissingValues, WebServicesGeneralComplexType::deleteOmitMissingValues));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
    desc.setValidator(fieldValidator);

    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_readonlyMode", "readonlyMode",
        org.exolab.castor.xml.NodeType.Element);
    desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WebServicesGeneralComplexType::getReadonlyMode, WebServicesGeneralComplexType::hasReadonlyMode, WebServicesGeneralComplexType::setReadonlyMode, WebServicesGeneralComplexType::deleteReadonlyMode));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
    desc.setValidator(fieldValidator);

    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_testPageEnabled", "testPageEnabled",
        org.exolab.castor.xml.NodeType.Element);
    desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WebServicesGeneralComplexType::getTestPageEnabled, WebServicesGeneralComplexType::hasTestPageEnabled, WebServicesGeneralComplexType::setTestPageEnabled, WebServicesGeneralComplexType::deleteTestPageEnabled));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
    desc.setValidator(fieldValidator);

    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CorsDomainListComplexType.class, "_corsAllowedOrigins",
        "corsAllowedOrigins", org.exolab.castor.xml.NodeType.Element);
    // Same nested pattern as filters, with a new CorsDomainListComplexType built through the
    // constructor reference when needed.
    desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WebServicesGeneralComplexType::getCorsAllowedOrigins, WebServicesGeneralComplexType::setCorsAllowedOrigins, CorsDomainListComplexType::new));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    desc.setValidator(new org.exolab.castor.xml.FieldValidator());

    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WebServicesPermissionsComplexType.class, "_permissions",
        "permissions", org.exolab.castor.xml.NodeType.Element);
    desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WebServicesGeneralComplexType::getPermissions, WebServicesGeneralComplexType::setPermissions, WebServicesPermissionsComplexType::new));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    desc.setValidator(new org.exolab.castor.xml.FieldValidator());

    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeStepComplexType.class, "_cardinalTimeStep",
        "cardinalTimeStep", org.exolab.castor.xml.NodeType.Element);
    desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WebServicesGeneralComplexType::getCardinalTimeStep, WebServicesGeneralComplexType::setCardinalTimeStep, TimeStepComplexType::new));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    desc.setValidator(new org.exolab.castor.xml.FieldValidator());
  }

  @Override
  public org.exolab.castor.mapping.AccessMode getAccessMode() {
    // No access mode is given for this type.
    return null;
  }

  @Override
  public org.exolab.castor.mapping.ClassDescriptor getExtends() {
    // Returns no parent descriptor, so the type is described without a base type.
    return null;
  }

  @Override
  public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
    return identity;
  }

  @Override
  public java.lang.Class getJavaClass() {
    // The class that Castor instantiates and fills when it uses this descriptor.
    return nl.ixvodex.fews.castor.WebServicesGeneralComplexType.class;
  }

  @Override
  public java.lang.String getNameSpacePrefix() {
    return nsPrefix;
  }

  @Override
  public java.lang.String getNameSpaceURI() {
    return nsURI;
  }

  @Override
  public org.exolab.castor.xml.TypeValidator getValidator() {
    // The descriptor acts as its own TypeValidator, so validating an instance runs through the
    // field descriptors and validators registered in the constructor.
    return this;
  }

  @Override
  public java.lang.String getXMLName() {
    return xmlName;
  }
}
