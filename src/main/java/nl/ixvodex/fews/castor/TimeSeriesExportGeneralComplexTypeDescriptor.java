/*
 * Tells Castor how a TimeSeriesExportGeneralComplexType maps to XML elements in the namespace held
 * by nsURI. The constructor registers one field descriptor per child. Each descriptor gets a
 * handler built from the bean's accessor method references and a FieldValidator holding its
 * occurrence and type rules. The compositor is a sequence, so children are expected in the order
 * their descriptors are added. Nested choice and sequence groups are container fields that
 * delegate to their own descriptor classes. The overrides at the end report the bound class, XML
 * name and namespace, and let the descriptor serve as its own type validator.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.CreationTimeEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class TimeSeriesExportGeneralComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned in this class, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "TimeSeriesExportGeneralComplexType";
    /**
     * Never assigned in this class, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;

    public TimeSeriesExportGeneralComplexTypeDescriptor() {
        super();
        // With a sequence compositor, child elements must follow the order of the
        // addFieldDescriptor calls below. Moving a block therefore changes the element order that
        // marshalling writes and validation expects.
        setCompositorAsSequence();
        Object o = null;
        Object o1 = null;
        Object o2 = null;
        // Optional description element. There is no setRequired call and no minimum occurrence, so
        // a null description passes validation.
        XMLFieldDescriptorImpl desc =
                new XMLFieldDescriptorImpl(java.lang.String.class
                        , "_description"
                        , "description"
                        , org.exolab.castor.xml.NodeType.Element);
        // The value is a String, so the field is flagged immutable and set through the setter as a
        // whole value.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexType::getDescription, nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexType::setDescription));
        desc.setNameSpaceURI(nsURI);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // Validation code for: _description
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator typeValidator_0 = new org.exolab.castor.xml.validators.StringValidator();
        // preserve keeps spaces, tabs and line breaks in the description exactly as written
        // instead of normalizing them.
        typeValidator_0.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator_0);
        desc.setValidator(fieldValidator);

        // Container field for the first choice group. Its children come from the class descriptor
        // set below and appear directly inside this element, so the XML name given here does not
        // name an element of its own.
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice.class
                , "_timeSeriesExportGeneralComplexTypeChoice"
                , "-error-if-this-is-used-"
                , NodeType.Element);
        // The third argument is a constructor reference, giving Castor a factory for the group
        // object when it needs a new instance.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesExportGeneralComplexType::getTimeSeriesExportGeneralComplexTypeChoice, TimeSeriesExportGeneralComplexType::setTimeSeriesExportGeneralComplexTypeChoice, nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoiceDescriptor());
        // setRequired plus minOccurs 1 make validation fail when this group is null. The second
        // choice group below uses the same pair.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // Validation code for: _timeSeriesExportGeneralComplexTypeChoice
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice2.class
                , "_timeSeriesExportGeneralComplexTypeChoice2"
                , "-error-if-this-is-used-"
                , org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesExportGeneralComplexType::getTimeSeriesExportGeneralComplexTypeChoice2, TimeSeriesExportGeneralComplexType::setTimeSeriesExportGeneralComplexTypeChoice2, nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice2::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice2Descriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // Validation code for: _timeSeriesExportGeneralComplexTypeChoice2
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // desc2 is a second local of the same type. Both desc and desc2 are reassigned for later
        // fields, so each block must attach its validator to the current descriptor before the
        // variable is reused.
        XMLFieldDescriptorImpl desc2 = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequence.class
                , "_timeSeriesExportGeneralComplexTypeSequence"
                , "-error-if-this-is-used-"
                , org.exolab.castor.xml.NodeType.Element);
        desc2.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesExportGeneralComplexType::getTimeSeriesExportGeneralComplexTypeSequence, TimeSeriesExportGeneralComplexType::setTimeSeriesExportGeneralComplexTypeSequence, nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequence::new));
        desc2.setContainer(true);
        desc2.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequenceDescriptor());
        desc2.setMultivalued(false);
        // Unlike the first two choice groups, this sequence group is not required, and its
        // validator sets no minimum; the third choice group and the second sequence group are set
        // up the same way.
        addFieldDescriptor(desc2);

        // Validation code for: _timeSeriesExportGeneralComplexTypeSequence
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc2.setValidator(fieldValidator);


        desc2 = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TableMetadataComplexType.class
                , "_table"
                , "table"
                , org.exolab.castor.xml.NodeType.Element);
        // Optional nested table element. The handler's factory creates a TableMetadataComplexType
        // when an instance is needed.
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesExportGeneralComplexType::getTable, TimeSeriesExportGeneralComplexType::setTable, TableMetadataComplexType::new));
        desc2.setNameSpaceURI(nsURI);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        // Validation code for: _table
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc2.setValidator(fieldValidator);


        // Optional idMapId element. It is the only id here with a pattern rule as well as a length
        // limit.
        desc = new XMLFieldDescriptorImpl(java.lang.String.class
                , "_idMapId"
                , "idMapId"
                , org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesExportGeneralComplexType::getIdMapId, TimeSeriesExportGeneralComplexType::setIdMapId));
        desc.setNameSpaceURI(nsURI);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // Validation code for: _idMapId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator_0 = new org.exolab.castor.xml.validators.StringValidator();
        // The length limit is 255 characters. The pattern requires at least one character and no
        // whitespace at either end: 'a' matches the first alternative and 'a b' matches the
        // second, while ' a' and 'a ' match neither.
        typeValidator_0.setMaxLength(255);
        typeValidator_0.setWhiteSpace("preserve");
        typeValidator_0.addPattern("([^\\s])|([^\\s].*[^\\s])");
        fieldValidator.setValidator(typeValidator_0);
        desc.setValidator(fieldValidator);



        desc = new XMLFieldDescriptorImpl(java.lang.String.class
                , "_unitConversionsId"
                , "unitConversionsId"
                , org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesExportGeneralComplexType::getUnitConversionsId, TimeSeriesExportGeneralComplexType::setUnitConversionsId));
        desc.setNameSpaceURI(nsURI);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // Validation code for: _unitConversionsId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator_0 = new org.exolab.castor.xml.validators.StringValidator();
        // Length must be between 1 and 64, so a 65-character id fails validation. The flag
        // conversions id below uses the same limits.
        typeValidator_0.setMinLength(1);
        typeValidator_0.setMaxLength(64);
        typeValidator_0.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator_0);
        desc.setValidator(fieldValidator);


        desc = new XMLFieldDescriptorImpl(java.lang.String.class
                , "_flagConversionsId"
                , "flagConversionsId"
                , org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexType::getFlagConversionsId, nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexType::setFlagConversionsId));
        desc.setNameSpaceURI(nsURI);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // Validation code for: _flagConversionsId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator_0 = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator_0.setMinLength(1);
        typeValidator_0.setMaxLength(64);
        typeValidator_0.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator_0);
        desc.setValidator(fieldValidator);

        desc2 = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice3.class
                , "_timeSeriesExportGeneralComplexTypeChoice3"
                , "-error-if-this-is-used-"
                , org.exolab.castor.xml.NodeType.Element);
        desc2.setHandler(new XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexType::getTimeSeriesExportGeneralComplexTypeChoice3, TimeSeriesExportGeneralComplexType::setTimeSeriesExportGeneralComplexTypeChoice3, nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice3::new));
        desc2.setContainer(true);
        desc2.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice3Descriptor());
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        // Validation code for: _timeSeriesExportGeneralComplexTypeChoice3
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc2.setValidator(fieldValidator);

        desc2 = new XMLFieldDescriptorImpl(boolean.class
                , "_omitMissingValues"
                , "omitMissingValues"
                , org.exolab.castor.xml.NodeType.Element);
        // Primitive booleans cannot be null, so this handler also takes a has method and a delete
        // method. That lets an unset value be told apart from false.
        desc2.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexType::getOmitMissingValues
                , nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexType::hasOmitMissingValues
                , nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexType::setOmitMissingValues
                , nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexType::deleteOmitMissingValues));
        // A literal equal to nsURI rather than a reference to the field, so a change to nsURI
        // would not reach this element.
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        // Validation code for: _omitMissingValues
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A fresh BooleanValidator with no settings. Each later boolean element gets its own new
        // one, held in the same typeValidator_1 local.
        org.exolab.castor.xml.validators.BooleanValidator typeValidator_1 = new org.exolab.castor.xml.validators.BooleanValidator();
        fieldValidator.setValidator(typeValidator_1);
        desc2.setValidator(fieldValidator);


//-- _exportTimeZone
        desc2 = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeZoneComplexType.class
                , "_exportTimeZone"
                , "exportTimeZone"
                , org.exolab.castor.xml.NodeType.Element);
        // Optional nested time zone element. Its validator below sets no minimum, and the factory
        // creates a TimeZoneComplexType when an instance is needed.
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexType::getExportTimeZone, nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexType::setExportTimeZone, nl.ixvodex.fews.castor.TimeZoneComplexType::new));
        desc2.setNameSpaceURI(nsURI);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        // Validation code for: _exportTimeZone
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc2.setValidator(fieldValidator);


        desc = new XMLFieldDescriptorImpl(java.lang.String.class
                , "_geoDatum"
                , "geoDatum"
                , org.exolab.castor.xml.NodeType.Element);
        // Free-text element with whitespace preserved and no length or pattern limits.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesExportGeneralComplexType::getGeoDatum, TimeSeriesExportGeneralComplexType::setGeoDatum));
        desc.setNameSpaceURI(nsURI);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // Validation code for: _geoDatum
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator_0 = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator_0.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator_0);
        desc.setValidator(fieldValidator);


        desc = new XMLFieldDescriptorImpl(boolean.class
                , "_convertDatum"
                , "convertDatum"
                , org.exolab.castor.xml.NodeType.Element);
        // Same optional-primitive handler shape as omitMissingValues, so an unset convertDatum can
        // be told apart from false. The next boolean elements follow the same shape.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesExportGeneralComplexType::getConvertDatum, TimeSeriesExportGeneralComplexType::hasConvertDatum, TimeSeriesExportGeneralComplexType::setConvertDatum, TimeSeriesExportGeneralComplexType::deleteConvertDatum));
        desc.setNameSpaceURI(nsURI);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // Validation code for: _convertDatum
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator_1 = new org.exolab.castor.xml.validators.BooleanValidator();
        fieldValidator.setValidator(typeValidator_1);
        desc.setValidator(fieldValidator);


        desc = new XMLFieldDescriptorImpl(boolean.class
                , "_convertValuesToEnumerationLabels"
                , "convertValuesToEnumerationLabels"
                , org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesExportGeneralComplexType::getConvertValuesToEnumerationLabels, TimeSeriesExportGeneralComplexType::hasConvertValuesToEnumerationLabels, TimeSeriesExportGeneralComplexType::setConvertValuesToEnumerationLabels, TimeSeriesExportGeneralComplexType::deleteConvertValuesToEnumerationLabels));
        desc.setNameSpaceURI(nsURI);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // Validation code for: _convertValuesToEnumerationLabels
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator_1 = new org.exolab.castor.xml.validators.BooleanValidator();
        fieldValidator.setValidator(typeValidator_1);
        desc.setValidator(fieldValidator);

//-- _forecastSelectionPeriod
        desc2 = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class
                , "_forecastSelectionPeriod"
                , "forecastSelectionPeriod"
                , org.exolab.castor.xml.NodeType.Element);
        // The period, manual changes and cold-start time elements that follow are all optional
        // nested objects. Each has a factory for its type and a validator with no rules.
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesExportGeneralComplexType::getForecastSelectionPeriod, TimeSeriesExportGeneralComplexType::setForecastSelectionPeriod, RelativePeriodComplexType::new));
        desc2.setNameSpaceURI(nsURI);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        // Validation code for: _forecastSelectionPeriod
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc2.setValidator(fieldValidator);

        //-- _exportManualChanges
        desc2 = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportManualChangesComplexType.class
                , "_exportManualChanges"
                , "exportManualChanges"
                , org.exolab.castor.xml.NodeType.Element);
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesExportGeneralComplexType::getExportManualChanges, TimeSeriesExportGeneralComplexType::setExportManualChanges, ExportManualChangesComplexType::new));
        desc2.setNameSpaceURI(nsURI);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        // Validation code for: _exportManualChanges
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc2.setValidator(fieldValidator);

        //-- _coldStartDataExportRelativeStartTime
        desc2 = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativeTimeComplexType.class
                , "_coldStartDataExportRelativeStartTime"
                , "coldStartDataExportRelativeStartTime"
                , org.exolab.castor.xml.NodeType.Element);
        desc2.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesExportGeneralComplexType::getColdStartDataExportRelativeStartTime, TimeSeriesExportGeneralComplexType::setColdStartDataExportRelativeStartTime, RelativeTimeComplexType::new));
        desc2.setNameSpaceURI(nsURI);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        // Validation code for: _coldStartDataExportRelativeStartTime
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc2.setValidator(fieldValidator);

        desc2 = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.CreationTimeEnumStringType.class
                , "_creationTime"
                , "creationTime"
                , org.exolab.castor.xml.NodeType.Element);
        // The plain getter and setter are wrapped in an EnumFieldHandler for
        // CreationTimeEnumStringType. Values then pass through that enum type when moving between
        // the bean and the XML text.
        XmlFieldGetterSetter handler = new XmlFieldGetterSetter(TimeSeriesExportGeneralComplexType::getCreationTime, TimeSeriesExportGeneralComplexType::setCreationTime);
        desc2.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(CreationTimeEnumStringType.class, handler));
        // Immutable is set on the wrapped descriptor, matching how the String fields are treated.
        desc2.setImmutable(true);
        desc2.setNameSpaceURI(nsURI);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        // Validation code for: _creationTime
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc2.setValidator(fieldValidator);


        desc2 = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequence2.class
                , "_timeSeriesExportGeneralComplexTypeSequence2"
                , "-error-if-this-is-used-"
                , org.exolab.castor.xml.NodeType.Element);
        // Second optional sequence group, a container like the first. Its children come from its
        // own descriptor and sit directly inside this element at this point in the order.
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesExportGeneralComplexType::getTimeSeriesExportGeneralComplexTypeSequence2, TimeSeriesExportGeneralComplexType::setTimeSeriesExportGeneralComplexTypeSequence2, nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequence2::new));
        desc2.setContainer(true);
        desc2.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequence2Descriptor());
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        // Validation code for: _timeSeriesExportGeneralComplexTypeSequence2
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc2.setValidator(fieldValidator);


        desc = new XMLFieldDescriptorImpl(java.lang.String.class
                , "_dateTimePattern"
                , "dateTimePattern"
                , org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesExportGeneralComplexType::getDateTimePattern, TimeSeriesExportGeneralComplexType::setDateTimePattern));
        desc.setNameSpaceURI(nsURI);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // Validation code for: _dateTimePattern
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator_0 = new org.exolab.castor.xml.validators.StringValidator();
        // Minimum length 1 with no maximum, unlike the id fields above, which are capped at 64 or
        // 255.
        typeValidator_0.setMinLength(1);
        typeValidator_0.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator_0);
        desc.setValidator(fieldValidator);


        desc = new XMLFieldDescriptorImpl(boolean.class
                , "_exportThresholds"
                , "exportThresholds"
                , org.exolab.castor.xml.NodeType.Element);
        // Optional boolean, last in the sequence, so any element added after it in the constructor
        // would be expected after exportThresholds.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesExportGeneralComplexType::getExportThresholds, TimeSeriesExportGeneralComplexType::hasExportThresholds, TimeSeriesExportGeneralComplexType::setExportThresholds, TimeSeriesExportGeneralComplexType::deleteExportThresholds));
        desc.setNameSpaceURI(nsURI);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // Validation code for: _exportThresholds
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator_1 = new org.exolab.castor.xml.validators.BooleanValidator();
        fieldValidator.setValidator(typeValidator_1);
        desc.setValidator(fieldValidator);

    }

    @Override
    public AccessMode getAccessMode() {
        // Reports no access mode for this descriptor.
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // Null means there is no parent class descriptor, so every field comes from the list built
        // in the constructor.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        // Binds this descriptor to the bean class whose accessors all the handlers above call.
        return TimeSeriesExportGeneralComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // XMLClassDescriptorImpl is itself a TypeValidator, so the descriptor returns itself, and
        // validation goes through the field validators attached in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        // The XML type name kept in xmlName, together with the namespace from getNameSpaceURI,
        // identifies this type to Castor.
        return xmlName;
    }


}
