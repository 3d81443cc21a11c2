package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class LocationSetTableSequence1Descriptor extends XMLClassDescriptorImpl {

    /**
     * Never assigned, so getNameSpacePrefix returns null and no prefix is fixed for this element.
     */
    private String nsPrefix;
    /**
     * Matches the namespace set on every field below; elements from any other namespace will not
     * match these descriptors.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "LocationSetTableSequence1";
    /**
     * No code here assigns this field, so getIdentity always returns null.
     */
    private XMLFieldDescriptor identity;

    public LocationSetTableSequence1Descriptor() {
        // A sequence compositor makes the child elements order-sensitive, following the order the
        // descriptors are added below.
        setCompositorAsSequence();
        java.lang.reflect.Field _field = null;
        XMLFieldHandler _handler = null;
        FieldValidator _validator = null;

        // -- initialize element descriptors

        // -- _id
        XMLFieldDescriptorImpl _idField = new XMLFieldDescriptorImpl(ColumnDisplayNameAnnotatedIdType.class, "_id",
                "id", NodeType.Element);
        // The third argument is a constructor reference that supplies a fresh
        // ColumnDisplayNameAnnotatedIdType when the element is read and a value must be built
        // before it is set on the bean.
        XMLFieldHandler _idHandler = new XmlFieldGetterSetterNewInstance(LocationSetTableSequence1::getId,
                LocationSetTableSequence1::setId, ColumnDisplayNameAnnotatedIdType::new);
        _idField.setHandler(_idHandler);
        _idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Together with setMinOccurs(1) below, this makes id the only mandatory element in this
        // sequence; validation fails when getId returns null.
        _idField.setRequired(true);
        _idField.setMultivalued(false);
        addFieldDescriptor(_idField);

        // -- validation code for: _id
        _validator = new FieldValidator();
        // Only id sets a minimum of one; the other fields keep the FieldValidator default and may
        // be absent.
        _validator.setMinOccurs(1);
        _idField.setValidator(_validator);
        // -- _name
        XMLFieldDescriptorImpl _nameField = new XMLFieldDescriptorImpl(ColumnDisplayNameAnnotatedIdType.class, "_name",
                "name", NodeType.Element);
        // Same handler shape as id, but with no setRequired and no minOccurs, so a missing name
        // element is accepted.
        XMLFieldHandler _nameHandler = new XmlFieldGetterSetterNewInstance(LocationSetTableSequence1::getName,
                LocationSetTableSequence1::setName, ColumnDisplayNameAnnotatedIdType::new);
        _nameField.setHandler(_nameHandler);
        _nameField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _nameField.setMultivalued(false);
        addFieldDescriptor(_nameField);

        // -- validation code for: _name
        _validator = new FieldValidator();
        // This validator has no type validator or occurrence limits, so it adds no check beyond
        // the element's structure.
        _nameField.setValidator(_validator);
        // -- _description
        XMLFieldDescriptorImpl _descriptionField = new XMLFieldDescriptorImpl(String.class, "_description",
                "description", NodeType.Element);
        // String is flagged immutable, so Castor sets a new value through the setter instead of
        // changing an existing object in place.
        _descriptionField.setImmutable(true);
        XMLFieldHandler _descriptionHandler = new XmlFieldGetterSetter(LocationSetTableSequence1::getDescription,
                LocationSetTableSequence1::setDescription);
        _descriptionField.setHandler(_descriptionHandler);
        _descriptionField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _descriptionField.setMultivalued(false);
        addFieldDescriptor(_descriptionField);

        // -- validation code for: _description
        _validator = new FieldValidator();
        {    // -- local scope
            StringValidator typeValidator = new StringValidator();
            // With a minimum length of 1, an empty description element such as <description/>
            // fails validation; omitting the element is still allowed.
            typeValidator.setMinLength(1);
            // "preserve" keeps leading, trailing and inner whitespace exactly as read, so "  A  "
            // is stored and checked as five characters.
            typeValidator.setWhiteSpace("preserve");
            _validator.setValidator(typeValidator);
        }
        _descriptionField.setValidator(_validator);
        // -- _shortName
        XMLFieldDescriptorImpl _shortNameField = new XMLFieldDescriptorImpl(String.class, "_shortName",
                "shortName", NodeType.Element);
        // shortName, iconName, label, toolTip and dateTimePattern below repeat the description
        // setup: optional, non-empty if present, whitespace preserved.
        _shortNameField.setImmutable(true);
        XMLFieldHandler _shortNameHandler = new XmlFieldGetterSetter(LocationSetTableSequence1::getShortName,
                LocationSetTableSequence1::setShortName);
        _shortNameField.setHandler(_shortNameHandler);
        _shortNameField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _shortNameField.setMultivalued(false);
        addFieldDescriptor(_shortNameField);

        // -- validation code for: _shortName
        _validator = new FieldValidator();
        {    // -- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            _validator.setValidator(typeValidator);
        }
        _shortNameField.setValidator(_validator);
        // -- _iconName
        XMLFieldDescriptorImpl _iconNameField = new XMLFieldDescriptorImpl(String.class, "_iconName",
                "iconName", NodeType.Element);
        _iconNameField.setImmutable(true);
        XMLFieldHandler _iconNameHandler = new XmlFieldGetterSetter(LocationSetTableSequence1::getIconName,
                LocationSetTableSequence1::setIconName);
        _iconNameField.setHandler(_iconNameHandler);
        _iconNameField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _iconNameField.setMultivalued(false);
        addFieldDescriptor(_iconNameField);

        // -- validation code for: _iconName
        _validator = new FieldValidator();
        {    // -- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            _validator.setValidator(typeValidator);
        }
        _iconNameField.setValidator(_validator);
        // -- _label
        XMLFieldDescriptorImpl _labelField = new XMLFieldDescriptorImpl(String.class, "_label", "label",
                NodeType.Element);
        _labelField.setImmutable(true);
        XMLFieldHandler _labelHandler = new XmlFieldGetterSetter(LocationSetTableSequence1::getLabel,
                LocationSetTableSequence1::setLabel);
        _labelField.setHandler(_labelHandler);
        _labelField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _labelField.setMultivalued(false);
        addFieldDescriptor(_labelField);

        // -- validation code for: _label
        _validator = new FieldValidator();
        {    // -- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            _validator.setValidator(typeValidator);
        }
        _labelField.setValidator(_validator);
        // -- _toolTip
        XMLFieldDescriptorImpl _toolTipField = new XMLFieldDescriptorImpl(String.class, "_toolTip", "toolTip",
                NodeType.Element);
        _toolTipField.setImmutable(true);
        XMLFieldHandler _toolTipHandler = new XmlFieldGetterSetter(LocationSetTableSequence1::getToolTip,
                LocationSetTableSequence1::setToolTip);
        _toolTipField.setHandler(_toolTipHandler);
        _toolTipField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _toolTipField.setMultivalued(false);
        addFieldDescriptor(_toolTipField);

        // -- validation code for: _toolTip
        _validator = new FieldValidator();
        {    // -- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            _validator.setValidator(typeValidator);
        }
        _toolTipField.setValidator(_validator);
        // -- _parentLocationId
        XMLFieldDescriptorImpl _parentLocationIdField = new XMLFieldDescriptorImpl(ColumnDisplayNameAnnotatedIdType.class,
                "_parentLocationId", "parentLocationId", NodeType.Element);
        // parentLocationId uses the same id type and factory as id, but it is optional.
        XMLFieldHandler _parentLocationIdHandler = new XmlFieldGetterSetterNewInstance(LocationSetTableSequence1::getParentLocationId,
                LocationSetTableSequence1::setParentLocationId, ColumnDisplayNameAnnotatedIdType::new);
        _parentLocationIdField.setHandler(_parentLocationIdHandler);
        _parentLocationIdField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _parentLocationIdField.setMultivalued(false);
        addFieldDescriptor(_parentLocationIdField);

        // -- validation code for: _parentLocationId
        _validator = new FieldValidator();
        _parentLocationIdField.setValidator(_validator);
        // -- _timeZoneOffset
        XMLFieldDescriptorImpl _timeZoneOffsetField = new XMLFieldDescriptorImpl(String.class, "_timeZoneOffset",
                "timeZoneOffset", NodeType.Element);
        _timeZoneOffsetField.setImmutable(true);
        XMLFieldHandler _timeZoneOffsetHandler = new XmlFieldGetterSetter(LocationSetTableSequence1::getTimeZoneOffset,
                LocationSetTableSequence1::setTimeZoneOffset);
        _timeZoneOffsetField.setHandler(_timeZoneOffsetHandler);
        _timeZoneOffsetField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _timeZoneOffsetField.setMultivalued(false);
        addFieldDescriptor(_timeZoneOffsetField);

        // -- validation code for: _timeZoneOffset
        _validator = new FieldValidator();
        {    // -- local scope
            StringValidator typeValidator = new StringValidator();
            // Unlike the other string fields there is no minimum length; the pattern decides what
            // is accepted.
            typeValidator.setWhiteSpace("preserve");
            // The first alternative needs a sign, two digits, a colon and two digits, so "+01:00"
            // and "-05:30" pass but "+1:00" fails. The second alternative accepts any text
            // containing a backslash, dollar, pipe or percent sign, for example "$TZ$".
            typeValidator.addPattern("((\\+|\\-)([0-9]{2})(:)([0-9]{2}))|(.*[\\\\$|%].*)");
            _validator.setValidator(typeValidator);
        }
        _timeZoneOffsetField.setValidator(_validator);
        // -- _dateTimePattern
        XMLFieldDescriptorImpl _dateTimePatternField = new XMLFieldDescriptorImpl(String.class, "_dateTimePattern",
                "dateTimePattern", NodeType.Element);
        _dateTimePatternField.setImmutable(true);
        XMLFieldHandler _dateTimePatternHandler = new XmlFieldGetterSetter(LocationSetTableSequence1::getDateTimePattern,
                LocationSetTableSequence1::setDateTimePattern);
        _dateTimePatternField.setHandler(_dateTimePatternHandler);
        _dateTimePatternField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _dateTimePatternField.setMultivalued(false);
        addFieldDescriptor(_dateTimePatternField);

        // -- validation code for: _dateTimePattern
        _validator = new FieldValidator();
        {    // -- local scope
            StringValidator typeValidator = new StringValidator();
            // Same rule as the other string fields: at least one character, with whitespace kept
            // as written.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            _validator.setValidator(typeValidator);
        }
        _dateTimePatternField.setValidator(_validator);
        // -- _locationSetTableSequence1Choice
        XMLFieldDescriptorImpl _locationSetTableSequence1ChoiceField = new XMLFieldDescriptorImpl(LocationSetTableSequence1Choice.class,
                "_locationSetTableSequence1Choice", "-error-if-this-is-used-", NodeType.Element);
        // Getter, setter and a factory for the nested choice object, built on demand while
        // elements are read.
        XMLFieldHandler _locationSetTableSequence1ChoiceHandler = new XmlFieldGetterSetterNewInstance(LocationSetTableSequence1::getLocationSetTableSequence1Choice,
                LocationSetTableSequence1::setLocationSetTableSequence1Choice, LocationSetTableSequence1Choice::new);
        _locationSetTableSequence1ChoiceField.setHandler(_locationSetTableSequence1ChoiceHandler);
        // As a container, the choice object's own element name is not written or matched; its
        // child elements sit directly inside this sequence after dateTimePattern.
        _locationSetTableSequence1ChoiceField.setContainer(true);
        // A separate descriptor is given for the container's contents, so its elements are
        // resolved by LocationSetTableSequence1ChoiceDescriptor and not by this class.
        _locationSetTableSequence1ChoiceField.setClassDescriptor(new LocationSetTableSequence1ChoiceDescriptor());
        _locationSetTableSequence1ChoiceField.setMultivalued(false);
        addFieldDescriptor(_locationSetTableSequence1ChoiceField);

        // -- validation code for: _locationSetTableSequence1Choice
        _validator = new FieldValidator();
        // No occurrence rule is set, so the choice container may be left null.
        _locationSetTableSequence1ChoiceField.setValidator(_validator);
    }

    public AccessMode getAccessMode() {
        // Returning null leaves the access mode unset for this descriptor.
        return null;
    }

    public ClassDescriptor getExtends() {
        // No parent descriptor, so only the fields added in the constructor are mapped.
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    @SuppressWarnings("rawtypes")
    public Class getJavaClass() {
        // Ties this descriptor to the bean class whose getters and setters the handlers above
        // call.
        return nl.ixvodex.fews.castor.LocationSetTableSequence1.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor acts as its own type validator, so validating a bean runs the
        // FieldValidators attached to each field above.
        return this;
    }

    public String getXMLName() {
        // Element name used for the bean itself when it is written as a top-level element.
        return xmlName;
    }

}
