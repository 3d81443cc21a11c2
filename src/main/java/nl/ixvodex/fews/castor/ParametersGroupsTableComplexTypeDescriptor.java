/*
 * Tells Castor how a ParametersGroupsTableComplexType is read from and written to XML elements in
 * the fews namespace. The constructor registers eight String element fields, each bound to the
 * matching getter and setter by method references and given a validator that rejects an empty
 * string. Only table, keyColumn and idColumn are marked required with a minimum of one occurrence;
 * the other five may be left out. The accessor methods return fixed metadata: the mapped Java
 * class, the namespace and XML name held in the fields, and the descriptor itself as the type
 * validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class Descriptor for ParametersGroupsTableComplexType: its text elements (the column names of the open database table), in any order.
 * Its list elements (attributes, relations) have no descriptor here.
 */
public class ParametersGroupsTableComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    /**
     * Never assigned in this class, so getNameSpacePrefix always returns null.
     */
    private java.lang.String nsPrefix;
    /**
     * Namespace reported by getNameSpaceURI for the type element itself; each field block below
     * sets the same URI as its own literal, so changing this value alone leaves the child elements
     * in the old namespace.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Element name returned by getXMLName for the type this descriptor maps.
     */
    private java.lang.String xmlName = "ParametersGroupsTableComplexType";

    /**
     * Private and never assigned in this class, so getIdentity returns null and the type declares
     * no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Each field block follows one pattern: create the descriptor from Java type, field name and
     * element name, bind the handler, set namespace and cardinality, register it, then attach
     * validators. The three locals are reused for every field, so a block must attach its
     * validators before the next block reassigns fieldDescriptor.
     */
    public ParametersGroupsTableComplexTypeDescriptor() {
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor;
        org.exolab.castor.xml.FieldValidator fieldValidator;
        org.exolab.castor.xml.validators.StringValidator typeValidator;
        // ---------------- _table Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_table", "table", org.exolab.castor.xml.NodeType.Element);
        // Marks the String value as immutable, so Castor sets it as a whole through the setter
        // instead of filling in an existing object.
        fieldDescriptor.setImmutable(true);
        // The getter and setter method references are how the _table property is read and written;
        // they are checked at compile time, so renaming an accessor on
        // ParametersGroupsTableComplexType breaks the build here rather than failing at run time.
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(ParametersGroupsTableComplexType::getTable, ParametersGroupsTableComplexType::setTable));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, together with the minimum of one occurrence below, means an instance without a
        // table element fails validation.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        // Registration order is the order the element fields are written when marshalling.
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of one occurrence makes the table element mandatory during validation,
        // matching setRequired above.
        fieldValidator.setMinOccurs(1);
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        // A value needs at least one character, so an empty table element fails validation.
        typeValidator.setMinLength(1);
        // Whitespace is kept as written, so the length check counts spaces: a value of a single
        // space has length 1 and passes.
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        // Attaches the validators to the descriptor just registered, which the variable still
        // refers to; the same one-character rule repeats for every column below.
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _keyColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_keyColumn", "keyColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(ParametersGroupsTableComplexType::getKeyColumn, ParametersGroupsTableComplexType::setKeyColumn));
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
        // ---------------- _idColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_idColumn", "idColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(ParametersGroupsTableComplexType::getIdColumn, ParametersGroupsTableComplexType::setIdColumn));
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
        // ---------------- _nameColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_nameColumn", "nameColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(ParametersGroupsTableComplexType::getNameColumn, ParametersGroupsTableComplexType::setNameColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // No setRequired call here, unlike the first three fields, so nameColumn and the four
        // fields after it are optional.
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // This validator sets no minimum occurrence, so only the one-character length rule
        // applies, and only when the element is present.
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
                new org.exolab.castor.xml.XmlFieldGetterSetter(ParametersGroupsTableComplexType::getDescriptionColumn, ParametersGroupsTableComplexType::setDescriptionColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _parameterTypeColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parameterTypeColumn", "parameterTypeColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(ParametersGroupsTableComplexType::getParameterTypeColumn, ParametersGroupsTableComplexType::setParameterTypeColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _unitColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_unitColumn", "unitColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(ParametersGroupsTableComplexType::getUnitColumn, ParametersGroupsTableComplexType::setUnitColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _displayUnitColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_displayUnitColumn", "displayUnitColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(ParametersGroupsTableComplexType::getDisplayUnitColumn, ParametersGroupsTableComplexType::setDisplayUnitColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
    }

    /**
     * Returns null, so no access mode is declared for this type.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * No parent descriptor, so the eight fields registered in the constructor are the type's whole
     * XML mapping.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Returns the identity field, which is never assigned and so is null.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * The Java class this descriptor maps; Castor uses it to pair objects of that class with this
     * descriptor.
     */
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ParametersGroupsTableComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor acts as its own type validator, so validating an instance runs the field
     * validators attached in the constructor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }
}
