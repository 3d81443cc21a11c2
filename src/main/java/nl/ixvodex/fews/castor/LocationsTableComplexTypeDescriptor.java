/*
 * Tells Castor how a LocationsTableComplexType maps to XML: the constructor registers seventeen
 * single-valued string elements and two repeating complex elements, attaching a validator to each
 * right after registering it. Unlike LocationsComplexTypeDescriptor, this class supplies its XML
 * name, namespace URI and prefix through overridden getters backed by fields, not through setter
 * calls. Five string elements (table, keyColumn, idColumn, xColumn, yColumn) are required with a
 * minimum of one occurrence, the other twelve are optional, and every string element must hold at
 * least one character when present. The relation and attribute lists accept any number of items,
 * including none.
 */
package nl.ixvodex.fews.castor;

/**
 * Class Descriptor for LocationsTableComplexType: its text elements (the column names of the open database table), in any order,
 * and its list elements: relation (DatabaseLocationRelationComplexType) and attribute (DatabaseAttributeComplexType).
 */
public class LocationsTableComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    /**
     * Never assigned in this class, so getNameSpacePrefix returns null and no prefix is given.
     */
    private java.lang.String nsPrefix;
    /**
     * Returned by getNameSpaceURI; each field descriptor below sets the same URI as its own
     * literal, so changing this value alone does not move the fields.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Returned by getXMLName as the type's XML name.
     */
    private java.lang.String xmlName = "LocationsTableComplexType";

    /**
     * Never assigned in this class, so getIdentity returns null and no field is marked as the
     * identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public LocationsTableComplexTypeDescriptor() {
        // The three locals are reused for every field, but each field gets new descriptor,
        // FieldValidator and StringValidator objects, so a setting such as setMinOccurs on one
        // field never reaches another.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor;
        org.exolab.castor.xml.FieldValidator fieldValidator;
        org.exolab.castor.xml.validators.StringValidator typeValidator;
        // ---------------- _geoDatum Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_geoDatum", "geoDatum", org.exolab.castor.xml.NodeType.Element);
        // Immutable: the String is replaced as a whole through the setter, never modified in
        // place; every string field below uses the same setting.
        fieldDescriptor.setImmutable(true);
        // Values pass through the getter and setter method references given to the handler.
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(LocationsTableComplexType::getGeoDatum, LocationsTableComplexType::setGeoDatum));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        // The validator is attached after this call, but to the same object just registered.
        addFieldDescriptor(fieldDescriptor);

        // geoDatum gets no setRequired and no setMinOccurs, so it may be left out; when present it
        // must still pass the string rules below.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        // Minimum length 1 rejects an empty element: an empty geoDatum value has length 0 and
        // fails, while a value of two spaces passes with length 2.
        typeValidator.setMinLength(1);
        // Preserve leaves leading, trailing and inner whitespace as given, so spaces count toward
        // the minimum length; every string field below uses the same two rules.
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _table Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_table", "table", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(LocationsTableComplexType::getTable, LocationsTableComplexType::setTable));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // table is the first required element: setRequired here and setMinOccurs(1) on its
        // validator both ask for one occurrence, and an empty value still fails the length rule.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // With a minimum of one, a LocationsTableComplexType without a table value fails
        // validation; to make a field optional both this and setRequired would have to go, as
        // geoDatum shows.
        fieldValidator.setMinOccurs(1);
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _keyColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_keyColumn", "keyColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(LocationsTableComplexType::getKeyColumn, LocationsTableComplexType::setKeyColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // keyColumn is required in the same way as table, with both setRequired and
        // setMinOccurs(1).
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
                new org.exolab.castor.xml.XmlFieldGetterSetter(LocationsTableComplexType::getIdColumn, LocationsTableComplexType::setIdColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // idColumn is the third required element, set up like table and keyColumn.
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
        // persistentIdColumn returns to the optional pattern of geoDatum.
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(LocationsTableComplexType::getPersistentIdColumn, LocationsTableComplexType::setPersistentIdColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // Only the length and whitespace rules apply here; no occurrence minimum is set, so the
        // element may be missing.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _nameColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_nameColumn", "nameColumn", org.exolab.castor.xml.NodeType.Element);
        // nameColumn starts a run of eight optional elements, through visibilityEndTimeColumn,
        // that repeat the geoDatum pattern: immutable, namespaced, single-valued, and at least one
        // character when present.
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(LocationsTableComplexType::getNameColumn, LocationsTableComplexType::setNameColumn));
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
        // shortNameColumn is optional like nameColumn; no rule here relates the two values.
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(LocationsTableComplexType::getShortNameColumn, LocationsTableComplexType::setShortNameColumn));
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
        // descriptionColumn is optional; the minimum length still rejects an empty element if it
        // is written.
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(LocationsTableComplexType::getDescriptionColumn, LocationsTableComplexType::setDescriptionColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _iconColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_iconColumn", "iconColumn", org.exolab.castor.xml.NodeType.Element);
        // iconColumn is optional and, like the other column names, is held as a plain String.
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(LocationsTableComplexType::getIconColumn, LocationsTableComplexType::setIconColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _toolTipColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_toolTipColumn", "toolTipColumn", org.exolab.castor.xml.NodeType.Element);
        // toolTipColumn is optional with the same string rules.
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(LocationsTableComplexType::getToolTipColumn, LocationsTableComplexType::setToolTipColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _parentLocationIdColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parentLocationIdColumn", "parentLocationIdColumn", org.exolab.castor.xml.NodeType.Element);
        // parentLocationIdColumn is optional; nothing in this descriptor checks its value against
        // idColumn or any other field.
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(LocationsTableComplexType::getParentLocationIdColumn, LocationsTableComplexType::setParentLocationIdColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _visibilityStartTimeColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_visibilityStartTimeColumn", "visibilityStartTimeColumn", org.exolab.castor.xml.NodeType.Element);
        // visibilityStartTimeColumn is bound as a plain String; this descriptor neither parses nor
        // checks it as a date or time.
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(LocationsTableComplexType::getVisibilityStartTimeColumn, LocationsTableComplexType::setVisibilityStartTimeColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _visibilityEndTimeColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_visibilityEndTimeColumn", "visibilityEndTimeColumn", org.exolab.castor.xml.NodeType.Element);
        // visibilityEndTimeColumn is optional like visibilityStartTimeColumn, and no rule here
        // orders or pairs the two.
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(LocationsTableComplexType::getVisibilityEndTimeColumn, LocationsTableComplexType::setVisibilityEndTimeColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _xColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_xColumn", "xColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(LocationsTableComplexType::getXColumn, LocationsTableComplexType::setXColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // xColumn is required like table, with both setRequired and setMinOccurs(1).
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A missing xColumn fails validation even when every optional element is present.
        fieldValidator.setMinOccurs(1);
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _yColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_yColumn", "yColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(LocationsTableComplexType::getYColumn, LocationsTableComplexType::setYColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // yColumn is required in the same way as xColumn.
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
        // ---------------- _zColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_zColumn", "zColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(LocationsTableComplexType::getZColumn, LocationsTableComplexType::setZColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // zColumn, unlike xColumn and yColumn, is optional: neither setRequired nor setMinOccurs
        // is called.
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _areaColumn Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_areaColumn", "areaColumn", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(LocationsTableComplexType::getAreaColumn, LocationsTableComplexType::setAreaColumn));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // areaColumn is the last string element and is optional, with the same length and
        // whitespace rules.
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _relationList Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DatabaseLocationRelationComplexType.class, "_relationList", "relation", org.exolab.castor.xml.NodeType.Element);
        // For each relation element the handler builds a new DatabaseLocationRelationComplexType
        // through the constructor reference and hands it to addRelation; getRelation supplies the
        // items when writing.
        fieldDescriptor.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<LocationsTableComplexType, nl.ixvodex.fews.castor.DatabaseLocationRelationComplexType>(
                LocationsTableComplexType::getRelation, LocationsTableComplexType::addRelation, nl.ixvodex.fews.castor.DatabaseLocationRelationComplexType::new));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued marks relation as repeating; it is not immutable, since items are added one
        // by one rather than replaced whole.
        fieldDescriptor.setMultivalued(true);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Minimum zero and no maximum, so any number of relation elements, including none, is
        // accepted; unlike the string fields, no type validator is attached to the items.
        fieldValidator.setMinOccurs(0);
        fieldDescriptor.setValidator(fieldValidator);
        // ---------------- _attributeList Field ----------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DatabaseAttributeComplexType.class, "_attributeList", "attribute", org.exolab.castor.xml.NodeType.Element);
        // Same list handling as relation: a new DatabaseAttributeComplexType per attribute
        // element, passed to addAttribute, with getAttribute used when writing.
        fieldDescriptor.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<LocationsTableComplexType, nl.ixvodex.fews.castor.DatabaseAttributeComplexType>(
                LocationsTableComplexType::getAttribute, LocationsTableComplexType::addAttribute, nl.ixvodex.fews.castor.DatabaseAttributeComplexType::new));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(true);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // attribute is likewise optional and unbounded, with no type validator for its items.
        fieldValidator.setMinOccurs(0);
        fieldDescriptor.setValidator(fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null leaves the access mode unspecified, as in LocationsComplexTypeDescriptor.
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Null: no parent class descriptor is given, so only the fields registered in the
        // constructor describe the type.
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Returns the identity field, which stays null here.
        return identity;
    }

    public java.lang.Class getJavaClass() {
        // Ties this descriptor to LocationsTableComplexType, the class whose getters, setters and
        // adders the handlers above call.
        return nl.ixvodex.fews.castor.LocationsTableComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        // Null, since nsPrefix is never set.
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        // The class-level namespace comes from this field, not from a setNameSpaceURI call.
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor itself is returned as the type validator.
        return this;
    }

    public java.lang.String getXMLName() {
        // The XML name comes from the field; setXMLName is never called in this class.
        return xmlName;
    }
}
