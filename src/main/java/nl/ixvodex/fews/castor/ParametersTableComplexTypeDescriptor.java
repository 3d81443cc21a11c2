/*
 * Tells Castor how a ParametersTableComplexType maps to XML elements in the fews namespace. The
 * constructor registers twelve String element fields, each tied to its getter and setter through
 * method references and checked by a validator that rejects empty strings. Four of them, table,
 * keyColumn, idColumn and parameterGroupKeyColumn, are required with a minimum of one occurrence;
 * the other eight are optional. The accessors supply fixed metadata: the mapped class, the
 * namespace URI, the XML name and the descriptor itself as type validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class Descriptor for ParametersTableComplexType: its text elements (the column names of the open database table), in any order.
 * Its list elements (attributes, relations) have no descriptor here.
 */
public class ParametersTableComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    /**
     * Never assigned in this class, so getNameSpacePrefix always returns null.
     */
    private java.lang.String nsPrefix;
    /**
     * Namespace for the type element only; every field block repeats the same URI as a separate
     * literal, so a namespace change has to touch both places.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * XML name returned by getXMLName for the element this descriptor describes.
     */
    private java.lang.String xmlName = "ParametersTableComplexType";

    /**
     * Never assigned in this class, so getIdentity returns null and the type has no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Every field block follows one sequence: create the descriptor, bind getter and setter, set
     * namespace and cardinality, register, then build and attach validators. The three locals are
     * reused, so a block's validators must be attached before the next block reassigns
     * fieldDescriptor, or they end up on the wrong field.
     */
    public ParametersTableComplexTypeDescriptor() {
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor;
        org.exolab.castor.xml.FieldValidator fieldValidator;
        org.exolab.castor.xml.validators.StringValidator typeValidator;
        // ---------------- _table Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_table", "table", org.exolab.castor.xml.NodeType.Element);
        // Immutable marks the String as a value Castor assigns whole through the setter.
        fieldDescriptor.setImmutable(true);
        // Method references bind the _table property to the ParametersTableComplexType accessors;
        // they are checked at compile time, so renaming an accessor fails the build here.
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(ParametersTableComplexType::getTable, ParametersTableComplexType::setTable));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with the minimum of one occurrence below: a ParametersTableComplexType
        // without a table element does not validate.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        // Fields are registered in this order, which is the order their elements are written when
        // marshalling; inserting a new column block changes the output order.
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        // At least one character, so an empty table element is rejected.
        typeValidator.setMinLength(1);
        // Whitespace is preserved and counted: a value of two spaces has length 2 and passes the
        // minimum of 1.
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _keyColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_keyColumn", "keyColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(ParametersTableComplexType::getKeyColumn, ParametersTableComplexType::setKeyColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Same required rule as table, so keyColumn must appear.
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
        // ---------------- _idColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_idColumn", "idColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(ParametersTableComplexType::getIdColumn, ParametersTableComplexType::setIdColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // idColumn is the third of the four required fields.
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
        // ---------------- _persistentIdColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_persistentIdColumn", "persistentIdColumn", org.exolab.castor.xml.NodeType.Element);
        // This block has no setRequired call, so the element is optional; the same holds for
        // nameColumn, shortNameColumn and descriptionColumn that follow.
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(ParametersTableComplexType::getPersistentIdColumn, ParametersTableComplexType::setPersistentIdColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // No minimum occurrence here, so validation checks only the one-character length when the
        // element is present.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _nameColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_nameColumn", "nameColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(ParametersTableComplexType::getNameColumn, ParametersTableComplexType::setNameColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _shortNameColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_shortNameColumn", "shortNameColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(ParametersTableComplexType::getShortNameColumn, ParametersTableComplexType::setShortNameColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _descriptionColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_descriptionColumn", "descriptionColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(ParametersTableComplexType::getDescriptionColumn, ParametersTableComplexType::setDescriptionColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _parameterGroupKeyColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parameterGroupKeyColumn", "parameterGroupKeyColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(ParametersTableComplexType::getParameterGroupKeyColumn, ParametersTableComplexType::setParameterGroupKeyColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required again, breaking the run of optional fields: parameterGroupKeyColumn is the
        // fourth mandatory element, and leaving it out fails validation.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Minimum of one occurrence, matching setRequired above.
        fieldValidator.setMinOccurs(1);
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _valueResolutionColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_valueResolutionColumn", "valueResolutionColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(ParametersTableComplexType::getValueResolutionColumn, ParametersTableComplexType::setValueResolutionColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // valueResolutionColumn and the three fields after it are optional like
        // persistentIdColumn: no setRequired and no minimum occurrence.
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _allowMissingColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_allowMissingColumn", "allowMissingColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(ParametersTableComplexType::getAllowMissingColumn, ParametersTableComplexType::setAllowMissingColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        // Optional fields still keep the one-character minimum, so an allowMissingColumn element
        // that is present but empty still fails.
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _cellMethodColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_cellMethodColumn", "cellMethodColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(ParametersTableComplexType::getCellMethodColumn, ParametersTableComplexType::setCellMethodColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _verticalPositiveDirectionColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_verticalPositiveDirectionColumn", "verticalPositiveDirectionColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(ParametersTableComplexType::getVerticalPositiveDirectionColumn, ParametersTableComplexType::setVerticalPositiveDirectionColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        // Last field registered, so its element is written after all the others.
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
    }

    /**
     * Returns null: the type declares no access mode.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * No parent descriptor; the twelve fields registered above are the complete mapping.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Returns identity, which is null because nothing assigns it.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * The Java class this descriptor is paired with.
     */
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ParametersTableComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returns this, so validating an instance runs the field validators set up in the constructor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }
}
