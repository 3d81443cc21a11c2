/*
 * Describes how FilterComplexType is read from and written to XML in the fews namespace, through
 * the Castor class descriptor API. The constructor registers one field descriptor per attribute or
 * element in sequence order. Each descriptor pairs a handler, built from FilterComplexType
 * accessor method references, with a validator that holds the schema rules: required flags,
 * minimum occurrences, string lengths and boolean format. Nested content goes through container
 * fields whose own descriptors map the inner sequence and choice. The getters then report the
 * mapped class, XML name and namespace, and return this object as the type validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class FilterComplexTypeDescriptor.
 */
@SuppressWarnings({"unchecked", "ConstantConditions"})
public class FilterComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Field xmlName
     */
    private java.lang.String xmlName = "FilterComplexType";

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // The annotation applies to the constructor that follows, even though comment lines sit
    // between them.
    @SuppressWarnings("unchecked")
    //----------------/
    //- Constructors -/
    //----------------/

    public FilterComplexTypeDescriptor() {
        super();
        // Children must appear in the order their descriptors are added below, so reordering the
        // addFieldDescriptor calls changes the expected element order;
        // FilterComplexTypeChoiceDescriptor uses the choice compositor instead.
        setCompositorAsSequence();
        // These three locals are reused for every field; each block overwrites them before
        // registering, so a block that skips an assignment would carry over the previous field's
        // value.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl target = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _id
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // Strings are marked immutable, so a value is replaced through the setter instead of being
        // changed in place.
        target.setImmutable(true);
        // The plain getter/setter handler reads and writes the id attribute through
        // FilterComplexType's getId and setId.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(nl.ixvodex.fews.castor.FilterComplexType::getId, nl.ixvodex.fews.castor.FilterComplexType::setId);
        target.setHandler(handler);
        // Together with minOccurs 1 below, a FilterComplexType without an id attribute fails
        // validation.
        target.setRequired(true);
        addFieldDescriptor(target);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            // The id must be 1 to 64 characters inclusive: "" fails the minimum and a 65-character
            // id fails the maximum.
            final org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // Whitespace is preserved, so the length is measured on the raw value; "  a" counts as
            // 3 characters.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        target.setValidator(fieldValidator);

        //-- _name
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        target.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(nl.ixvodex.fews.castor.FilterComplexType::getName, nl.ixvodex.fews.castor.FilterComplexType::setName);
        target.setHandler(handler);
        // Unlike id, name is neither required nor given minOccurs, so it may be absent.
        addFieldDescriptor(target);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            final org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // When name is present it must have at least one character; there is no upper bound.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        target.setValidator(fieldValidator);

        //-- initialize element descriptors

        //-- _description
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        target.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(nl.ixvodex.fews.castor.FilterComplexType::getDescription, nl.ixvodex.fews.castor.FilterComplexType::setDescription);
        target.setHandler(handler);
        // The element is matched only in the fews namespace; the same URI is set on every element
        // field below.
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        target.setMultivalued(false);
        addFieldDescriptor(target);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            final org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Only whitespace handling is set here, so description has no length limits and an
            // empty element passes.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        target.setValidator(fieldValidator);

        //-- _filterComplexTypeSequence
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FilterComplexTypeSequence.class, "_filterComplexTypeSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // This handler variant also gets the FilterComplexTypeSequence constructor, so
        // unmarshalling can create the nested object before filling it.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.FilterComplexType::getFilterComplexTypeSequence, nl.ixvodex.fews.castor.FilterComplexType::setFilterComplexTypeSequence, nl.ixvodex.fews.castor.FilterComplexTypeSequence::new);
        target.setHandler(handler);
        // As a container the field adds no wrapper element; its children are mapped in place by
        // the descriptor set on the next line.
        target.setContainer(true);
        target.setClassDescriptor(new nl.ixvodex.fews.castor.FilterComplexTypeSequenceDescriptor());
        target.setMultivalued(false);
        addFieldDescriptor(target);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The validator has no minOccurs, so the nested sequence content is optional.
        target.setValidator(fieldValidator);

        //-- _lastValueVisible
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_lastValueVisible", "lastValueVisible", org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean cannot be null, so the has and delete methods track whether the
        // element was present; this keeps an absent lastValueVisible distinct from an explicit
        // false.
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(nl.ixvodex.fews.castor.FilterComplexType::getLastValueVisible, nl.ixvodex.fews.castor.FilterComplexType::hasLastValueVisible, nl.ixvodex.fews.castor.FilterComplexType::setLastValueVisible, nl.ixvodex.fews.castor.FilterComplexType::deleteLastValueVisible);
        target.setHandler(handler);
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        target.setMultivalued(false);
        addFieldDescriptor(target);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            // The boolean validator checks the element text as an XML boolean value.
            typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        target.setValidator(fieldValidator);

        //-- _ignoreDeletionsOutsideViewPeriod
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_ignoreDeletionsOutsideViewPeriod", "ignoreDeletionsOutsideViewPeriod", org.exolab.castor.xml.NodeType.Element);
        // The same optional-primitive pattern as lastValueVisible: presence is tracked separately
        // from the value.
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(nl.ixvodex.fews.castor.FilterComplexType::getIgnoreDeletionsOutsideViewPeriod, nl.ixvodex.fews.castor.FilterComplexType::hasIgnoreDeletionsOutsideViewPeriod, nl.ixvodex.fews.castor.FilterComplexType::setIgnoreDeletionsOutsideViewPeriod, nl.ixvodex.fews.castor.FilterComplexType::deleteIgnoreDeletionsOutsideViewPeriod);
        target.setHandler(handler);
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        target.setMultivalued(false);
        addFieldDescriptor(target);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        target.setValidator(fieldValidator);

        //-- _thresholdIconsBasedOnLastNonMissingValue
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_thresholdIconsBasedOnLastNonMissingValue", "thresholdIconsBasedOnLastNonMissingValue", org.exolab.castor.xml.NodeType.Element);
        // Also an optional boolean; if it is absent, hasThresholdIconsBasedOnLastNonMissingValue
        // reports that rather than a default false being written.
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(nl.ixvodex.fews.castor.FilterComplexType::getThresholdIconsBasedOnLastNonMissingValue, nl.ixvodex.fews.castor.FilterComplexType::hasThresholdIconsBasedOnLastNonMissingValue, nl.ixvodex.fews.castor.FilterComplexType::setThresholdIconsBasedOnLastNonMissingValue, nl.ixvodex.fews.castor.FilterComplexType::deleteThresholdIconsBasedOnLastNonMissingValue);
        target.setHandler(handler);
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        target.setMultivalued(false);
        addFieldDescriptor(target);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        target.setValidator(fieldValidator);

        //-- _mapExtentId
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_mapExtentId", "mapExtentId", org.exolab.castor.xml.NodeType.Element);
        // mapExtentId is an optional single string element with preserved whitespace and no length
        // limits.
        target.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(nl.ixvodex.fews.castor.FilterComplexType::getMapExtentId, nl.ixvodex.fews.castor.FilterComplexType::setMapExtentId);
        target.setHandler(handler);
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        target.setMultivalued(false);
        addFieldDescriptor(target);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            final org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        target.setValidator(fieldValidator);

        //-- _viewPermission
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_viewPermission", "viewPermission", org.exolab.castor.xml.NodeType.Element);
        // The three permission elements that follow share one shape: optional, single-valued
        // strings with no length rule.
        target.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(nl.ixvodex.fews.castor.FilterComplexType::getViewPermission, nl.ixvodex.fews.castor.FilterComplexType::setViewPermission);
        target.setHandler(handler);
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        target.setMultivalued(false);
        addFieldDescriptor(target);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            final org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        target.setValidator(fieldValidator);

        //-- _tableViewPermission
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_tableViewPermission", "tableViewPermission", org.exolab.castor.xml.NodeType.Element);
        // tableViewPermission follows the same optional string pattern as viewPermission.
        target.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(nl.ixvodex.fews.castor.FilterComplexType::getTableViewPermission, nl.ixvodex.fews.castor.FilterComplexType::setTableViewPermission);
        target.setHandler(handler);
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        target.setMultivalued(false);
        addFieldDescriptor(target);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            final org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        target.setValidator(fieldValidator);

        //-- _editPermission
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_editPermission", "editPermission", org.exolab.castor.xml.NodeType.Element);
        // editPermission is the last of the permission strings and is also optional.
        target.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(nl.ixvodex.fews.castor.FilterComplexType::getEditPermission, nl.ixvodex.fews.castor.FilterComplexType::setEditPermission);
        target.setHandler(handler);
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        target.setMultivalued(false);
        addFieldDescriptor(target);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            final org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        target.setValidator(fieldValidator);

        //-- _filterComplexTypeChoice
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FilterComplexTypeChoice.class, "_filterComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The choice content is required: setRequired plus minOccurs 1 mean a FilterComplexType
        // must contain one of its alternatives. The nested descriptor uses the choice compositor
        // with two sequence containers and a child list.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.FilterComplexType::getFilterComplexTypeChoice, nl.ixvodex.fews.castor.FilterComplexType::setFilterComplexTypeChoice, nl.ixvodex.fews.castor.FilterComplexTypeChoice::new);
        target.setHandler(handler);
        target.setContainer(true);
        target.setClassDescriptor(new nl.ixvodex.fews.castor.FilterComplexTypeChoiceDescriptor());
        target.setRequired(true);
        target.setMultivalued(false);
        addFieldDescriptor(target);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        target.setValidator(fieldValidator);

        //-- _additionalTimeSeriesList
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AdditionalFilterTimeSeriesComplexType.class, "_additionalTimeSeriesList", "additionalTimeSeries", org.exolab.castor.xml.NodeType.Element);
        // The list handler takes getAdditionalTimeSeries for marshalling, calls
        // addAdditionalTimeSeries once per element read, and uses the constructor reference to
        // create each item.
        handler = new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.FilterComplexType, nl.ixvodex.fews.castor.AdditionalFilterTimeSeriesComplexType>(nl.ixvodex.fews.castor.FilterComplexType::getAdditionalTimeSeries, nl.ixvodex.fews.castor.FilterComplexType::addAdditionalTimeSeries, nl.ixvodex.fews.castor.AdditionalFilterTimeSeriesComplexType::new);
        target.setHandler(handler);
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        target.setMultivalued(true);
        addFieldDescriptor(target);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // With minOccurs 0 and no maximum set, any number of additionalTimeSeries elements is
        // accepted, including none.
        fieldValidator.setMinOccurs(0);
        target.setValidator(fieldValidator);
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is specified for this class.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended ClassDescriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // There is no parent descriptor, so all mapped fields come from this constructor alone.
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned in this class, so this returns null and the type has no
        // identity field.
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass() {
        // This ties the descriptor to FilterComplexType, whose accessors the handlers above
        // reference.
        return nl.ixvodex.fews.castor.FilterComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so this returns null and no fixed prefix is requested.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        // Returns the fews namespace URI set in the field initializer.
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor is its own validator, so validation checks the field validators
        // registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName() {
        // Returns "FilterComplexType", the XML name set in the field initializer.
        return xmlName;
    }

}
