/*
 * Tells the Castor XML framework how TimeSeriesSeriesKeysTableComplexType maps to elements in the
 * fews namespace, so instances can be marshalled and unmarshalled. The constructor builds one
 * field descriptor per string element, attaches a getter/setter handler and a validator to each,
 * and registers them in the order they appear. The first four elements are required and must occur
 * at least once. The remaining six carry only a length check and may be absent. The accessor
 * overrides report the bound Java class, the namespace and the XML name, and return the descriptor
 * itself as the validator for whole instances.
 */
package nl.ixvodex.fews.castor;

/**
 * Class Descriptor for TimeSeriesSeriesKeysTableComplexType: its text elements (the column names of the open database table), in any order.
 * Its list elements (attributes, relations) have no descriptor here.
 */
public class TimeSeriesSeriesKeysTableComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null and no prefix is supplied for this type.
     */
    private java.lang.String nsPrefix;
    /**
     * Same namespace as the one set on every field below, so the type and its child elements share
     * one namespace.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "TimeSeriesSeriesKeysTableComplexType";

    /**
     * Never assigned in this class, so getIdentity returns null and the type has no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Each block repeats the same steps: create the descriptor from the Java type, field name and
     * element name; attach the accessor handler; set the namespace and cardinality; register it;
     * then build its validator. Changing one column element means editing both its descriptor and
     * its validator block.
     */
    public TimeSeriesSeriesKeysTableComplexTypeDescriptor() {
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor;
        org.exolab.castor.xml.FieldValidator fieldValidator;
        org.exolab.castor.xml.validators.StringValidator typeValidator;
        // ---------------- _table Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_table", "table", org.exolab.castor.xml.NodeType.Element);
        // Strings are immutable, so the value is replaced through the setter rather than updated
        // in place.
        fieldDescriptor.setImmutable(true);
        // The handler reads the value through getTable when marshalling and stores it through
        // setTable when unmarshalling.
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesSeriesKeysTableComplexType::getTable, TimeSeriesSeriesKeysTableComplexType::setTable));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, so validating an instance whose table is null fails.
        fieldDescriptor.setRequired(true);
        // Single-valued: at most one table element maps to this field, and it is not collected
        // into a list.
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // Each field gets its own FieldValidator so their occurrence limits stay separate, and
        // minOccurs 1 matches the required flag above.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        // Rejects an empty element: <table></table> gives a length of 0, which is below the
        // minimum of 1.
        typeValidator.setMinLength(1);
        // Keeps whitespace as written, so " T " is stored with its spaces and has length 3. A
        // value of only spaces therefore still passes the length check.
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _keyColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_keyColumn", "keyColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesSeriesKeysTableComplexType::getKeyColumn, TimeSeriesSeriesKeysTableComplexType::setKeyColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // keyColumn follows the same pattern as table: required, single, non-empty, with
        // whitespace preserved.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _parameterKeyColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parameterKeyColumn", "parameterKeyColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesSeriesKeysTableComplexType::getParameterKeyColumn, TimeSeriesSeriesKeysTableComplexType::setParameterKeyColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _locationKeyColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationKeyColumn", "locationKeyColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesSeriesKeysTableComplexType::getLocationKeyColumn, TimeSeriesSeriesKeysTableComplexType::setLocationKeyColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // locationKeyColumn is the last required element, and every field registered after it
        // leaves setRequired unset.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _qualifierSetKeyColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_qualifierSetKeyColumn", "qualifierSetKeyColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesSeriesKeysTableComplexType::getQualifierSetKeyColumn, TimeSeriesSeriesKeysTableComplexType::setQualifierSetKeyColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // There is no setRequired call here, unlike the four fields above, so
        // qualifierSetKeyColumn may be absent from an instance.
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // No setMinOccurs, so the element may be omitted, but when present it must still be at
        // least one character long.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _timeStepKeyColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_timeStepKeyColumn", "timeStepKeyColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesSeriesKeysTableComplexType::getTimeStepKeyColumn, TimeSeriesSeriesKeysTableComplexType::setTimeStepKeyColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // timeStepKeyColumn is optional like qualifierSetKeyColumn: a single element with only the
        // length check.
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _aggregationPeriodKeyColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_aggregationPeriodKeyColumn", "aggregationPeriodKeyColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesSeriesKeysTableComplexType::getAggregationPeriodKeyColumn, TimeSeriesSeriesKeysTableComplexType::setAggregationPeriodKeyColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // aggregationPeriodKeyColumn follows the optional pattern: one element at most, non-empty
        // if given.
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _moduleInstanceKeyColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_moduleInstanceKeyColumn", "moduleInstanceKeyColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesSeriesKeysTableComplexType::getModuleInstanceKeyColumn, TimeSeriesSeriesKeysTableComplexType::setModuleInstanceKeyColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // moduleInstanceKeyColumn is optional and single-valued, validated only for length.
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _valueTypeColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_valueTypeColumn", "valueTypeColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesSeriesKeysTableComplexType::getValueTypeColumn, TimeSeriesSeriesKeysTableComplexType::setValueTypeColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // valueTypeColumn follows the same optional, single-valued pattern.
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _modificationTimeColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_modificationTimeColumn", "modificationTimeColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesSeriesKeysTableComplexType::getModificationTimeColumn, TimeSeriesSeriesKeysTableComplexType::setModificationTimeColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // This is the last validator block. A new element added after modificationTimeColumn needs
        // its own descriptor and validator pair like this one.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
    }

    /**
     * Returns null, meaning no access mode is declared for this type.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns null, meaning there is no parent descriptor, so only the fields registered in the
     * constructor describe the type.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * This is the class Castor instantiates when unmarshalling, and whose getters and setters the
     * handlers call.
     */
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeSeriesSeriesKeysTableComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor acts as its own TypeValidator, so validating an instance runs the field
     * validators built in the constructor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    /**
     * Returns the fixed type name assigned to xmlName at construction.
     */
    public java.lang.String getXMLName() {
        return xmlName;
    }
}
