/*
 * Describes to Castor how UsersTableComplexType maps to XML: a sequence of four String child
 * elements (table, keyColumn, idColumn and nameColumn) in the namespace held in nsURI. The
 * constructor creates one descriptor per element, binds it to the object's getter and setter,
 * registers it, and then attaches a field validator that wraps a string validator. The first three
 * elements are required, and nameColumn is optional. The remaining methods return fixed metadata,
 * and the descriptor validates instances itself.
 */
package nl.ixvodex.fews.castor;

/** Class Descriptor for UsersTableComplexType. */
public class UsersTableComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    /**
     * nsPrefix is never assigned here, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "UsersTableComplexType";

    /**
     * identity stays null because nothing in this class assigns it.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public UsersTableComplexTypeDescriptor() {
        // The sequence compositor treats the fields as an ordered sequence, in the order they are
        // added below: table, keyColumn, idColumn, nameColumn.
        setCompositorAsSequence();
        // - - - - - - - - - - - - - - - - //
        // - - - - Member Fields - - - - - //
        // - - - - - - - - - - - - - - - - //

        org.exolab.castor.xml.FieldValidator fieldValidator;
        org.exolab.castor.xml.XMLFieldDescriptor desc;
        org.exolab.castor.xml.validators.StringValidator typeValidator;

        // - - - - - - - - - - - //
        // - - - - Fields - - - //
        // - - - - - - - - - - - //
        // -----------------------------------------------//
        // ----------------- _table Field -----------------//
        // -----------------------------------------------//
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_table", "table",
                org.exolab.castor.xml.NodeType.Element);
        // String values are flagged immutable, so the field is handled as a single value passed
        // through the handler rather than as an object whose members are filled in.
        fieldDescriptor.setImmutable(true);
        // The handler reads and writes the value only through these two method references.
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(UsersTableComplexType::getTable, UsersTableComplexType::setTable));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // minOccurs 1 together with setRequired(true) means a missing table element fails
        // validation.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            // A new StringValidator is created for each field, so settings given to one field's
            // validator never affect another field's validator.
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // A minimum length of 1 rejects an empty element: "" fails.
            typeValidator.setMinLength(1);
            // With whitespace preserved, the text is measured as given, so a single space has
            // length 1 and passes the minimum length.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -----------------------------------------------//
        // ---------------- _keyColumn Field -------------//
        // -----------------------------------------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_keyColumn", "keyColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(UsersTableComplexType::getKeyColumn, UsersTableComplexType::setKeyColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -----------------------------------------------//
        // ---------------- _idColumn Field --------------//
        // -----------------------------------------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_idColumn", "idColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(UsersTableComplexType::getIdColumn, UsersTableComplexType::setIdColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -----------------------------------------------//
        // --------------- _nameColumn Field -------------//
        // -----------------------------------------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_nameColumn", "nameColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(UsersTableComplexType::getNameColumn, UsersTableComplexType::setNameColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // When nameColumn is present, it must still be at least one character long.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
    }

    /**
     * Returns null; this descriptor defines no access mode.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns null because this type has no base class descriptor.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.UsersTableComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor itself is the TypeValidator, so validation runs against the field validators
     * set in the constructor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }
}
