/*
 * Maps TimeSeriesImportGeneralComplexType to and from its XML element for Castor, by building one
 * class descriptor that lists the type's child elements. The constructor creates a field
 * descriptor for each child, in the order the elements must appear, and attaches to each one a
 * handler built from the type's accessor method references and a validator holding the schema
 * limits. Plain values use getter and setter pairs, optional primitives also get has and delete
 * accessors, and repeated elements use list handlers. Anonymous choice and sequence groups are
 * container fields whose own nested descriptors map their children. The getters at the end report
 * the namespace, element name and Java class that Castor uses to match this descriptor.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.CharsetEnumStringType;
import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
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
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.FloatValidator;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Extends the Castor descriptor base class, so the field descriptors added in the constructor
 * become the element list Castor walks when marshalling, unmarshalling and validating
 * TimeSeriesImportGeneralComplexType.
 */
public class TimeSeriesImportGeneralComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Namespace prefix reported by getNameSpacePrefix; the constructor does not set it, so it
     * stays null.
     */
    private String nsPrefix;
    /**
     * Namespace of the element itself, set in the constructor and returned by getNameSpaceURI;
     * every named child element below is given the same namespace.
     */
    private String nsURI;
    /**
     * Local XML name of the type, returned by getXMLName.
     */
    private String xmlName;
    /**
     * Returned by getIdentity; nothing in this class assigns it, so it stays null.
     */
    private XMLFieldDescriptor identity;

    /**
     * All the mapping work happens here, once per descriptor instance: each block creates a field
     * descriptor, sets its handler and flags, registers it, and then attaches a validator built
     * from the schema facets for that element.
     */
    public TimeSeriesImportGeneralComplexTypeDescriptor() {
        super();
        // Must match the namespace given to each child field below, so that parsed elements
        // resolve to this type's fields.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "TimeSeriesImportGeneralComplexType";

        // A sequence compositor means the child elements are expected in the order the
        // addFieldDescriptor calls below register them, so reordering those blocks changes the
        // element order that is accepted and written.
        this.setCompositorAsSequence();

        Object temp = null;
        Object handler = null;
        Object fieldHandler = null;
        FieldValidator fieldValidator = null;

        //-- initialize element descriptors

        //-- _description
        XMLFieldDescriptorImpl descriptionField = new XMLFieldDescriptorImpl(String.class, "_description", "description", NodeType.Element);
        // Strings are marked immutable so Castor replaces the value through the setter and does
        // not try to change an existing object in place; the same flag is set on every String and
        // enum field below.
        descriptionField.setImmutable(true);
        // The handler reads and writes the value only through these two method references, so
        // renaming either accessor on the bound class has to be matched here.
        descriptionField.setHandler(new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getDescription, TimeSeriesImportGeneralComplexType::setDescription));
        // Description is registered first, so it is the first element this sequence looks for.
        descriptionField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptionField.setMultivalued(false);
        // Registration order is element order under the sequence compositor, so this call fixes
        // where description sits among the children.
        this.addFieldDescriptor(descriptionField);

        //-- validation code for: _description
        fieldValidator = new FieldValidator();
        { //-- local scope
            // With no length or pattern facet, the description validator only checks type: an
            // empty element passes, and so does text of any length.
            StringValidator typeValidator = new StringValidator();
            // Preserve leaves whitespace in the text exactly as read, so leading or trailing
            // spaces stay in the value and count toward any length or pattern check.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        descriptionField.setValidator(fieldValidator);
        //-- _timeSeriesImportGeneralComplexTypeChoice
        XMLFieldDescriptorImpl timeSeriesImportGeneralComplexTypeChoiceField = new XMLFieldDescriptorImpl(TimeSeriesImportGeneralComplexTypeChoice.class, "_timeSeriesImportGeneralComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        // The third reference is a constructor, letting the handler create a new choice object
        // when the parent has none yet and then fill it from the child elements.
        timeSeriesImportGeneralComplexTypeChoiceField.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexType::getTimeSeriesImportGeneralComplexTypeChoice, TimeSeriesImportGeneralComplexType::setTimeSeriesImportGeneralComplexTypeChoice, TimeSeriesImportGeneralComplexTypeChoice::new));
        // As a container, this field has no element of its own: the choice's children appear
        // directly inside the parent, which is why the placeholder XML name passed above is not
        // used for matching.
        timeSeriesImportGeneralComplexTypeChoiceField.setContainer(true);
        // The nested descriptor defines which elements belong to this choice group; elements that
        // it does not list cannot fill this field.
        timeSeriesImportGeneralComplexTypeChoiceField.setClassDescriptor(new TimeSeriesImportGeneralComplexTypeChoiceDescriptor());
        // Required, together with minOccurs 1 below, makes a parent with no element from this
        // first choice group fail validation.
        timeSeriesImportGeneralComplexTypeChoiceField.setRequired(true);
        timeSeriesImportGeneralComplexTypeChoiceField.setMultivalued(false);
        this.addFieldDescriptor(timeSeriesImportGeneralComplexTypeChoiceField);

        //-- validation code for: _timeSeriesImportGeneralComplexTypeChoice
        fieldValidator = new FieldValidator();
        // A minimum of 1 means one of the choice's elements must be present; zero occurrences
        // cause a validation error, not an empty field.
        fieldValidator.setMinOccurs(1);
        timeSeriesImportGeneralComplexTypeChoiceField.setValidator(fieldValidator);
        //-- _timeSeriesImportGeneralComplexTypeChoice2
        XMLFieldDescriptorImpl timeSeriesImportGeneralComplexTypeChoice2Field = new XMLFieldDescriptorImpl(TimeSeriesImportGeneralComplexTypeChoice2.class, "_timeSeriesImportGeneralComplexTypeChoice2", "-error-if-this-is-used-", NodeType.Element);
        // Same pattern as the first choice group, with its own choice class and descriptor; it
        // follows the first choice in the sequence.
        timeSeriesImportGeneralComplexTypeChoice2Field.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexType::getTimeSeriesImportGeneralComplexTypeChoice2, TimeSeriesImportGeneralComplexType::setTimeSeriesImportGeneralComplexTypeChoice2, TimeSeriesImportGeneralComplexTypeChoice2::new));
        timeSeriesImportGeneralComplexTypeChoice2Field.setContainer(true);
        timeSeriesImportGeneralComplexTypeChoice2Field.setClassDescriptor(new TimeSeriesImportGeneralComplexTypeChoice2Descriptor());
        // This second choice group is also required, so a document must contain an element from
        // each of the first two groups.
        timeSeriesImportGeneralComplexTypeChoice2Field.setRequired(true);
        timeSeriesImportGeneralComplexTypeChoice2Field.setMultivalued(false);
        this.addFieldDescriptor(timeSeriesImportGeneralComplexTypeChoice2Field);

        //-- validation code for: _timeSeriesImportGeneralComplexTypeChoice2
        fieldValidator = new FieldValidator();
        // Minimum 1 again: an import definition lacking this group is rejected during validation.
        fieldValidator.setMinOccurs(1);
        timeSeriesImportGeneralComplexTypeChoice2Field.setValidator(fieldValidator);
        //-- _userAndPassword
        XMLFieldDescriptorImpl userAndPasswordField = new XMLFieldDescriptorImpl(UserAndPassword.class, "_userAndPassword", "-error-if-this-is-used-", NodeType.Element);
        // The user and password group is nested through its own descriptor and created on demand
        // by the constructor reference.
        userAndPasswordField.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexType::getUserAndPassword, TimeSeriesImportGeneralComplexType::setUserAndPassword, UserAndPassword::new));
        userAndPasswordField.setContainer(true);
        userAndPasswordField.setClassDescriptor(new UserAndPasswordDescriptor());
        // Unlike the two choices above, this container is neither marked required nor given a
        // minimum, so it may be left out.
        userAndPasswordField.setMultivalued(false);
        this.addFieldDescriptor(userAndPasswordField);

        //-- validation code for: _userAndPassword
        fieldValidator = new FieldValidator();
        // A FieldValidator with no type validator and no minimum only applies the default
        // occurrence check, so this block permits the group to be absent.
        userAndPasswordField.setValidator(fieldValidator);
        //-- _timeSeriesImportGeneralComplexTypeChoice3
        XMLFieldDescriptorImpl timeSeriesImportGeneralComplexTypeChoice3Field = new XMLFieldDescriptorImpl(TimeSeriesImportGeneralComplexTypeChoice3.class, "_timeSeriesImportGeneralComplexTypeChoice3", "-error-if-this-is-used-", NodeType.Element);
        // Choices 3 and 4 follow the same container pattern but, with no required flag or minimum,
        // are optional.
        timeSeriesImportGeneralComplexTypeChoice3Field.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexType::getTimeSeriesImportGeneralComplexTypeChoice3, TimeSeriesImportGeneralComplexType::setTimeSeriesImportGeneralComplexTypeChoice3, TimeSeriesImportGeneralComplexTypeChoice3::new));
        timeSeriesImportGeneralComplexTypeChoice3Field.setContainer(true);
        timeSeriesImportGeneralComplexTypeChoice3Field.setClassDescriptor(new TimeSeriesImportGeneralComplexTypeChoice3Descriptor());
        timeSeriesImportGeneralComplexTypeChoice3Field.setMultivalued(false);
        this.addFieldDescriptor(timeSeriesImportGeneralComplexTypeChoice3Field);

        //-- validation code for: _timeSeriesImportGeneralComplexTypeChoice3
        fieldValidator = new FieldValidator();
        // No minimum is set, so a parent with none of this choice's elements still validates.
        timeSeriesImportGeneralComplexTypeChoice3Field.setValidator(fieldValidator);
        //-- _timeSeriesImportGeneralComplexTypeChoice4
        XMLFieldDescriptorImpl timeSeriesImportGeneralComplexTypeChoice4Field = new XMLFieldDescriptorImpl(TimeSeriesImportGeneralComplexTypeChoice4.class, "_timeSeriesImportGeneralComplexTypeChoice4", "-error-if-this-is-used-", NodeType.Element);
        timeSeriesImportGeneralComplexTypeChoice4Field.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexType::getTimeSeriesImportGeneralComplexTypeChoice4, TimeSeriesImportGeneralComplexType::setTimeSeriesImportGeneralComplexTypeChoice4, TimeSeriesImportGeneralComplexTypeChoice4::new));
        timeSeriesImportGeneralComplexTypeChoice4Field.setContainer(true);
        timeSeriesImportGeneralComplexTypeChoice4Field.setClassDescriptor(new TimeSeriesImportGeneralComplexTypeChoice4Descriptor());
        timeSeriesImportGeneralComplexTypeChoice4Field.setMultivalued(false);
        this.addFieldDescriptor(timeSeriesImportGeneralComplexTypeChoice4Field);

        //-- validation code for: _timeSeriesImportGeneralComplexTypeChoice4
        fieldValidator = new FieldValidator();
        timeSeriesImportGeneralComplexTypeChoice4Field.setValidator(fieldValidator);
        //-- _forecastMaxAge
        XMLFieldDescriptorImpl forecastMaxAgeField = new XMLFieldDescriptorImpl(TimeSpanComplexType.class, "_forecastMaxAge", "forecastMaxAge", NodeType.Element);
        // A nested complex element with its own tag, unlike the containers; the handler creates a
        // new time span object when the element is found and stores it through the setter.
        forecastMaxAgeField.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexType::getForecastMaxAge, TimeSeriesImportGeneralComplexType::setForecastMaxAge, TimeSpanComplexType::new));
        forecastMaxAgeField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        forecastMaxAgeField.setMultivalued(false);
        this.addFieldDescriptor(forecastMaxAgeField);

        //-- validation code for: _forecastMaxAge
        fieldValidator = new FieldValidator();
        forecastMaxAgeField.setValidator(fieldValidator);
        //-- _tableList
        XMLFieldDescriptorImpl tableField = new XMLFieldDescriptorImpl(TableMetadataComplexType.class, "_tableList", "table", NodeType.Element);
        // A list handler: each table element read is built with the constructor reference and
        // appended through addTable, so several table elements yield several list entries in
        // document order.
        tableField.setHandler(new XmlListFieldHandler(TimeSeriesImportGeneralComplexType::getTable, TimeSeriesImportGeneralComplexType::addTable, TableMetadataComplexType::new));
        tableField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued tells Castor this element may repeat; without it only one table entry would
        // be mapped.
        tableField.setMultivalued(true);
        this.addFieldDescriptor(tableField);

        //-- validation code for: _tableList
        fieldValidator = new FieldValidator();
        // Minimum 0 makes the whole table list optional; with no table elements the list is simply
        // left empty.
        fieldValidator.setMinOccurs(0);
        tableField.setValidator(fieldValidator);
        //-- _validate
        XMLFieldDescriptorImpl validateField = new XMLFieldDescriptorImpl(Boolean.TYPE, "_validate", "validate", NodeType.Element);
        // A primitive boolean cannot be null, so the handler also takes has and delete accessors:
        // the has check tells an absent element apart from a stored false, and delete clears the
        // value so it is not written back.
        validateField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getValidate, TimeSeriesImportGeneralComplexType::hasValidate, TimeSeriesImportGeneralComplexType::setValidate, TimeSeriesImportGeneralComplexType::deleteValidate));
        validateField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        validateField.setMultivalued(false);
        this.addFieldDescriptor(validateField);

        //-- validation code for: _validate
        fieldValidator = new FieldValidator();
        { //-- local scope
            // The boolean validator only checks that the text is a valid boolean; it sets no
            // further limit.
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        validateField.setValidator(fieldValidator);
        //-- _timeSeriesImportGeneralComplexTypeChoice5
        XMLFieldDescriptorImpl timeSeriesImportGeneralComplexTypeChoice5Field = new XMLFieldDescriptorImpl(TimeSeriesImportGeneralComplexTypeChoice5.class, "_timeSeriesImportGeneralComplexTypeChoice5", "-error-if-this-is-used-", NodeType.Element);
        timeSeriesImportGeneralComplexTypeChoice5Field.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexType::getTimeSeriesImportGeneralComplexTypeChoice5, TimeSeriesImportGeneralComplexType::setTimeSeriesImportGeneralComplexTypeChoice5, TimeSeriesImportGeneralComplexTypeChoice5::new));
        timeSeriesImportGeneralComplexTypeChoice5Field.setContainer(true);
        timeSeriesImportGeneralComplexTypeChoice5Field.setClassDescriptor(new TimeSeriesImportGeneralComplexTypeChoice5Descriptor());
        timeSeriesImportGeneralComplexTypeChoice5Field.setMultivalued(false);
        this.addFieldDescriptor(timeSeriesImportGeneralComplexTypeChoice5Field);

        //-- validation code for: _timeSeriesImportGeneralComplexTypeChoice5
        fieldValidator = new FieldValidator();
        timeSeriesImportGeneralComplexTypeChoice5Field.setValidator(fieldValidator);
        //-- _logWarningsForUnmappableTimeSeries
        XMLFieldDescriptorImpl logWarningsForUnmappableTimeSeriesField = new XMLFieldDescriptorImpl(Boolean.TYPE, "_logWarningsForUnmappableTimeSeries", "logWarningsForUnmappableTimeSeries", NodeType.Element);
        // Each of the optional boolean flags below uses this four-accessor handler, so every flag
        // keeps a separate present or absent state next to its value.
        logWarningsForUnmappableTimeSeriesField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getLogWarningsForUnmappableTimeSeries, TimeSeriesImportGeneralComplexType::hasLogWarningsForUnmappableTimeSeries, TimeSeriesImportGeneralComplexType::setLogWarningsForUnmappableTimeSeries, TimeSeriesImportGeneralComplexType::deleteLogWarningsForUnmappableTimeSeries));
        logWarningsForUnmappableTimeSeriesField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        logWarningsForUnmappableTimeSeriesField.setMultivalued(false);
        this.addFieldDescriptor(logWarningsForUnmappableTimeSeriesField);

        //-- validation code for: _logWarningsForUnmappableTimeSeries
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        logWarningsForUnmappableTimeSeriesField.setValidator(fieldValidator);
        //-- _failOnUnmappableTimeSeries
        XMLFieldDescriptorImpl failOnUnmappableTimeSeriesField = new XMLFieldDescriptorImpl(Boolean.TYPE, "_failOnUnmappableTimeSeries", "failOnUnmappableTimeSeries", NodeType.Element);
        // Same optional boolean pattern; being registered after the unmappable time series warning
        // flag, this element must follow it when both appear.
        failOnUnmappableTimeSeriesField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getFailOnUnmappableTimeSeries, TimeSeriesImportGeneralComplexType::hasFailOnUnmappableTimeSeries, TimeSeriesImportGeneralComplexType::setFailOnUnmappableTimeSeries, TimeSeriesImportGeneralComplexType::deleteFailOnUnmappableTimeSeries));
        failOnUnmappableTimeSeriesField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        failOnUnmappableTimeSeriesField.setMultivalued(false);
        this.addFieldDescriptor(failOnUnmappableTimeSeriesField);

        //-- validation code for: _failOnUnmappableTimeSeries
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        failOnUnmappableTimeSeriesField.setValidator(fieldValidator);
        //-- _logWarningsForUnmappableLocations
        XMLFieldDescriptorImpl logWarningsForUnmappableLocationsField = new XMLFieldDescriptorImpl(Boolean.TYPE, "_logWarningsForUnmappableLocations", "logWarningsForUnmappableLocations", NodeType.Element);
        logWarningsForUnmappableLocationsField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getLogWarningsForUnmappableLocations, TimeSeriesImportGeneralComplexType::hasLogWarningsForUnmappableLocations, TimeSeriesImportGeneralComplexType::setLogWarningsForUnmappableLocations, TimeSeriesImportGeneralComplexType::deleteLogWarningsForUnmappableLocations));
        logWarningsForUnmappableLocationsField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        logWarningsForUnmappableLocationsField.setMultivalued(false);
        this.addFieldDescriptor(logWarningsForUnmappableLocationsField);

        //-- validation code for: _logWarningsForUnmappableLocations
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        logWarningsForUnmappableLocationsField.setValidator(fieldValidator);
        //-- _logWarningsForUnmappableParameters
        XMLFieldDescriptorImpl logWarningsForUnmappableParametersField = new XMLFieldDescriptorImpl(Boolean.TYPE, "_logWarningsForUnmappableParameters", "logWarningsForUnmappableParameters", NodeType.Element);
        logWarningsForUnmappableParametersField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getLogWarningsForUnmappableParameters, TimeSeriesImportGeneralComplexType::hasLogWarningsForUnmappableParameters, TimeSeriesImportGeneralComplexType::setLogWarningsForUnmappableParameters, TimeSeriesImportGeneralComplexType::deleteLogWarningsForUnmappableParameters));
        logWarningsForUnmappableParametersField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        logWarningsForUnmappableParametersField.setMultivalued(false);
        this.addFieldDescriptor(logWarningsForUnmappableParametersField);

        //-- validation code for: _logWarningsForUnmappableParameters
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        logWarningsForUnmappableParametersField.setValidator(fieldValidator);
        //-- _logWarningsForUnmappableQualifiers
        XMLFieldDescriptorImpl logWarningsForUnmappableQualifiersField = new XMLFieldDescriptorImpl(Boolean.TYPE, "_logWarningsForUnmappableQualifiers", "logWarningsForUnmappableQualifiers", NodeType.Element);
        logWarningsForUnmappableQualifiersField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getLogWarningsForUnmappableQualifiers, TimeSeriesImportGeneralComplexType::hasLogWarningsForUnmappableQualifiers, TimeSeriesImportGeneralComplexType::setLogWarningsForUnmappableQualifiers, TimeSeriesImportGeneralComplexType::deleteLogWarningsForUnmappableQualifiers));
        logWarningsForUnmappableQualifiersField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        logWarningsForUnmappableQualifiersField.setMultivalued(false);
        this.addFieldDescriptor(logWarningsForUnmappableQualifiersField);

        //-- validation code for: _logWarningsForUnmappableQualifiers
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        logWarningsForUnmappableQualifiersField.setValidator(fieldValidator);
        //-- _failOnUnmappableLocations
        XMLFieldDescriptorImpl failOnUnmappableLocationsField = new XMLFieldDescriptorImpl(Boolean.TYPE, "_failOnUnmappableLocations", "failOnUnmappableLocations", NodeType.Element);
        failOnUnmappableLocationsField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getFailOnUnmappableLocations, TimeSeriesImportGeneralComplexType::hasFailOnUnmappableLocations, TimeSeriesImportGeneralComplexType::setFailOnUnmappableLocations, TimeSeriesImportGeneralComplexType::deleteFailOnUnmappableLocations));
        failOnUnmappableLocationsField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        failOnUnmappableLocationsField.setMultivalued(false);
        this.addFieldDescriptor(failOnUnmappableLocationsField);

        //-- validation code for: _failOnUnmappableLocations
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        failOnUnmappableLocationsField.setValidator(fieldValidator);
        //-- _maxLogWarnings
        XMLFieldDescriptorImpl maxLogWarningsField = new XMLFieldDescriptorImpl(Integer.TYPE, "_maxLogWarnings", "maxLogWarnings", NodeType.Element);
        // Integer counterpart of the optional primitive handler: the has accessor separates "not
        // given" from a value of 0.
        maxLogWarningsField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getMaxLogWarnings, TimeSeriesImportGeneralComplexType::hasMaxLogWarnings, TimeSeriesImportGeneralComplexType::setMaxLogWarnings, TimeSeriesImportGeneralComplexType::deleteMaxLogWarnings));
        maxLogWarningsField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        maxLogWarningsField.setMultivalued(false);
        this.addFieldDescriptor(maxLogWarningsField);

        //-- validation code for: _maxLogWarnings
        fieldValidator = new FieldValidator();
        { //-- local scope
            IntegerValidator typeValidator = new IntegerValidator();
            // Lower bound is inclusive, so 0 passes while -1 fails validation; no upper bound is
            // set.
            typeValidator.setMinInclusive(0);
            fieldValidator.setValidator(typeValidator);
        }
        maxLogWarningsField.setValidator(fieldValidator);
        //-- _logWarningsToSeparateFile
        XMLFieldDescriptorImpl logWarningsToSeparateFileField = new XMLFieldDescriptorImpl(Boolean.TYPE, "_logWarningsToSeparateFile", "logWarningsToSeparateFile", NodeType.Element);
        logWarningsToSeparateFileField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getLogWarningsToSeparateFile, TimeSeriesImportGeneralComplexType::hasLogWarningsToSeparateFile, TimeSeriesImportGeneralComplexType::setLogWarningsToSeparateFile, TimeSeriesImportGeneralComplexType::deleteLogWarningsToSeparateFile));
        logWarningsToSeparateFileField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        logWarningsToSeparateFileField.setMultivalued(false);
        this.addFieldDescriptor(logWarningsToSeparateFileField);

        //-- validation code for: _logWarningsToSeparateFile
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        logWarningsToSeparateFileField.setValidator(fieldValidator);
        //-- _idMapId
        XMLFieldDescriptorImpl idMapIdField = new XMLFieldDescriptorImpl(String.class, "_idMapId", "idMapId", NodeType.Element);
        // Free-text identifier that uses the plain getter and setter handler, with the string
        // facets below.
        idMapIdField.setImmutable(true);
        idMapIdField.setHandler(new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getIdMapId, TimeSeriesImportGeneralComplexType::setIdMapId));
        idMapIdField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idMapIdField.setMultivalued(false);
        this.addFieldDescriptor(idMapIdField);

        //-- validation code for: _idMapId
        fieldValidator = new FieldValidator();
        { //-- local scope
            // Combines a length cap with a pattern, so both must hold for the value to pass.
            StringValidator typeValidator = new StringValidator();
            // More than 255 characters fails validation; there is no separate minimum length, the
            // pattern below rejects empty text.
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            // The pattern accepts either one non-whitespace character or text that starts and ends
            // with non-whitespace: "a" and "a b" pass, while "", " a" and "a " fail, because
            // preserve leaves the spaces in place.
            typeValidator.setPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        idMapIdField.setValidator(fieldValidator);
        //-- _useStandardName
        XMLFieldDescriptorImpl useStandardNameField = new XMLFieldDescriptorImpl(Boolean.TYPE, "_useStandardName", "useStandardName", NodeType.Element);
        useStandardNameField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getUseStandardName, TimeSeriesImportGeneralComplexType::hasUseStandardName, TimeSeriesImportGeneralComplexType::setUseStandardName, TimeSeriesImportGeneralComplexType::deleteUseStandardName));
        useStandardNameField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        useStandardNameField.setMultivalued(false);
        this.addFieldDescriptor(useStandardNameField);

        //-- validation code for: _useStandardName
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        useStandardNameField.setValidator(fieldValidator);
        //-- _maximumSnapDistance
        XMLFieldDescriptorImpl maximumSnapDistanceField = new XMLFieldDescriptorImpl(String.class, "_maximumSnapDistance", "maximumSnapDistance", NodeType.Element);
        // Kept as a String, not a number, so the text is stored as written and only the whitespace
        // rule below applies.
        maximumSnapDistanceField.setImmutable(true);
        maximumSnapDistanceField.setHandler(new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getMaximumSnapDistance, TimeSeriesImportGeneralComplexType::setMaximumSnapDistance));
        maximumSnapDistanceField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        maximumSnapDistanceField.setMultivalued(false);
        this.addFieldDescriptor(maximumSnapDistanceField);

        //-- validation code for: _maximumSnapDistance
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        maximumSnapDistanceField.setValidator(fieldValidator);
        //-- _timeSeriesImportGeneralComplexTypeChoice6
        XMLFieldDescriptorImpl timeSeriesImportGeneralComplexTypeChoice6Field = new XMLFieldDescriptorImpl(TimeSeriesImportGeneralComplexTypeChoice6.class, "_timeSeriesImportGeneralComplexTypeChoice6", "-error-if-this-is-used-", NodeType.Element);
        // Choice 6 is optional like choices 3 to 5; its elements sit at this point in the
        // sequence.
        timeSeriesImportGeneralComplexTypeChoice6Field.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexType::getTimeSeriesImportGeneralComplexTypeChoice6, TimeSeriesImportGeneralComplexType::setTimeSeriesImportGeneralComplexTypeChoice6, TimeSeriesImportGeneralComplexTypeChoice6::new));
        timeSeriesImportGeneralComplexTypeChoice6Field.setContainer(true);
        timeSeriesImportGeneralComplexTypeChoice6Field.setClassDescriptor(new TimeSeriesImportGeneralComplexTypeChoice6Descriptor());
        timeSeriesImportGeneralComplexTypeChoice6Field.setMultivalued(false);
        this.addFieldDescriptor(timeSeriesImportGeneralComplexTypeChoice6Field);

        //-- validation code for: _timeSeriesImportGeneralComplexTypeChoice6
        fieldValidator = new FieldValidator();
        timeSeriesImportGeneralComplexTypeChoice6Field.setValidator(fieldValidator);
        //-- _unitConversionsId
        XMLFieldDescriptorImpl unitConversionsIdField = new XMLFieldDescriptorImpl(String.class, "_unitConversionsId", "unitConversionsId", NodeType.Element);
        unitConversionsIdField.setImmutable(true);
        unitConversionsIdField.setHandler(new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getUnitConversionsId, TimeSeriesImportGeneralComplexType::setUnitConversionsId));
        unitConversionsIdField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        unitConversionsIdField.setMultivalued(false);
        this.addFieldDescriptor(unitConversionsIdField);

        //-- validation code for: _unitConversionsId
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // Minimum 1 and maximum 64 characters: an empty element fails, and so does a
            // 65-character id.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        unitConversionsIdField.setValidator(fieldValidator);
        //-- _disableImportOnMissingUnitConversion
        XMLFieldDescriptorImpl disableImportOnMissingUnitConversionField = new XMLFieldDescriptorImpl(Boolean.TYPE, "_disableImportOnMissingUnitConversion", "disableImportOnMissingUnitConversion", NodeType.Element);
        // Optional boolean; the has accessor records whether the element was given at all.
        disableImportOnMissingUnitConversionField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getDisableImportOnMissingUnitConversion, TimeSeriesImportGeneralComplexType::hasDisableImportOnMissingUnitConversion, TimeSeriesImportGeneralComplexType::setDisableImportOnMissingUnitConversion, TimeSeriesImportGeneralComplexType::deleteDisableImportOnMissingUnitConversion));
        disableImportOnMissingUnitConversionField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        disableImportOnMissingUnitConversionField.setMultivalued(false);
        this.addFieldDescriptor(disableImportOnMissingUnitConversionField);

        //-- validation code for: _disableImportOnMissingUnitConversion
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        disableImportOnMissingUnitConversionField.setValidator(fieldValidator);
        //-- _flagConversionsId
        XMLFieldDescriptorImpl flagConversionsIdField = new XMLFieldDescriptorImpl(String.class, "_flagConversionsId", "flagConversionsId", NodeType.Element);
        flagConversionsIdField.setImmutable(true);
        flagConversionsIdField.setHandler(new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getFlagConversionsId, TimeSeriesImportGeneralComplexType::setFlagConversionsId));
        flagConversionsIdField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        flagConversionsIdField.setMultivalued(false);
        this.addFieldDescriptor(flagConversionsIdField);

        //-- validation code for: _flagConversionsId
        fieldValidator = new FieldValidator();
        { //-- local scope
            // Same 1 to 64 character limit as the unit conversions id.
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        flagConversionsIdField.setValidator(fieldValidator);
        //-- _missingValueList
        XMLFieldDescriptorImpl missingValueField = new XMLFieldDescriptorImpl(Float.TYPE, "_missingValueList", "missingValue", NodeType.Element);
        // Primitive list handler: each missingValue element is parsed as a float and appended
        // through addMissingValue, so repeated elements build the list in document order.
        missingValueField.setHandler(new XmlListPrimitiveFieldHandler(TimeSeriesImportGeneralComplexType::getMissingValue, TimeSeriesImportGeneralComplexType::addMissingValue));
        missingValueField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        missingValueField.setMultivalued(true);
        this.addFieldDescriptor(missingValueField);

        //-- validation code for: _missingValueList
        fieldValidator = new FieldValidator();
        // Minimum 0 keeps the missing value list optional; with none given the list stays empty.
        fieldValidator.setMinOccurs(0);
        { //-- local scope
            // The float validator sets no bounds here, so any parseable float passes.
            FloatValidator typeValidator = new FloatValidator();
            fieldValidator.setValidator(typeValidator);
        }
        missingValueField.setValidator(fieldValidator);
        //-- _traceValueList
        XMLFieldDescriptorImpl traceValueField = new XMLFieldDescriptorImpl(Float.TYPE, "_traceValueList", "traceValue", NodeType.Element);
        // Same float list pattern as missingValue, filled through addTraceValue.
        traceValueField.setHandler(new XmlListPrimitiveFieldHandler(TimeSeriesImportGeneralComplexType::getTraceValue, TimeSeriesImportGeneralComplexType::addTraceValue));
        traceValueField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        traceValueField.setMultivalued(true);
        this.addFieldDescriptor(traceValueField);

        //-- validation code for: _traceValueList
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        { //-- local scope
            FloatValidator typeValidator = new FloatValidator();
            fieldValidator.setValidator(typeValidator);
        }
        traceValueField.setValidator(fieldValidator);
        //-- _importTimeZone
        XMLFieldDescriptorImpl importTimeZoneField = new XMLFieldDescriptorImpl(TimeZoneComplexType.class, "_importTimeZone", "importTimeZone", NodeType.Element);
        // A nested time zone element, created through its constructor reference when the element
        // is found.
        importTimeZoneField.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexType::getImportTimeZone, TimeSeriesImportGeneralComplexType::setImportTimeZone, TimeZoneComplexType::new));
        importTimeZoneField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        importTimeZoneField.setMultivalued(false);
        this.addFieldDescriptor(importTimeZoneField);

        //-- validation code for: _importTimeZone
        fieldValidator = new FieldValidator();
        importTimeZoneField.setValidator(fieldValidator);
        //-- _gridStartPoint
        XMLFieldDescriptorImpl gridStartPointField = new XMLFieldDescriptorImpl(GridStartPointSimpleType.class, "_gridStartPoint", "gridStartPoint", NodeType.Element);
        // Plain getter and setter pair, wrapped on the next line to convert between the XML text
        // and the enum type.
        XmlFieldGetterSetter gridStartPointGetterSetter = new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getGridStartPoint, TimeSeriesImportGeneralComplexType::setGridStartPoint);
        // The enum handler converts the element text to a GridStartPointSimpleType constant on
        // read and back to text on write; text that matches no constant makes the conversion fail.
        gridStartPointField.setHandler(new EnumFieldHandler(GridStartPointSimpleType.class, gridStartPointGetterSetter));
        // Enum values are replaced through the setter, not changed in place.
        gridStartPointField.setImmutable(true);
        gridStartPointField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        gridStartPointField.setMultivalued(false);
        this.addFieldDescriptor(gridStartPointField);

        //-- validation code for: _gridStartPoint
        fieldValidator = new FieldValidator();
        gridStartPointField.setValidator(fieldValidator);
        //-- _geoDatum
        XMLFieldDescriptorImpl geoDatumField = new XMLFieldDescriptorImpl(String.class, "_geoDatum", "geoDatum", NodeType.Element);
        geoDatumField.setImmutable(true);
        geoDatumField.setHandler(new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getGeoDatum, TimeSeriesImportGeneralComplexType::setGeoDatum));
        geoDatumField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        geoDatumField.setMultivalued(false);
        this.addFieldDescriptor(geoDatumField);

        //-- validation code for: _geoDatum
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        geoDatumField.setValidator(fieldValidator);
        //-- _importTypeConfig
        XMLFieldDescriptorImpl importTypeConfigField = new XMLFieldDescriptorImpl(String.class, "_importTypeConfig", "importTypeConfig", NodeType.Element);
        importTypeConfigField.setImmutable(true);
        importTypeConfigField.setHandler(new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getImportTypeConfig, TimeSeriesImportGeneralComplexType::setImportTypeConfig));
        importTypeConfigField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        importTypeConfigField.setMultivalued(false);
        this.addFieldDescriptor(importTypeConfigField);

        //-- validation code for: _importTypeConfig
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            // Same length cap and no-edge-whitespace pattern as idMapId: "cfg" passes, " cfg"
            // fails.
            typeValidator.setPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        importTypeConfigField.setValidator(fieldValidator);
        //-- _timeSeriesImportGeneralComplexTypeChoice7
        XMLFieldDescriptorImpl timeSeriesImportGeneralComplexTypeChoice7Field = new XMLFieldDescriptorImpl(TimeSeriesImportGeneralComplexTypeChoice7.class, "_timeSeriesImportGeneralComplexTypeChoice7", "-error-if-this-is-used-", NodeType.Element);
        // Choice 7 is optional and registered after importTypeConfig, which fixes its place in the
        // sequence.
        timeSeriesImportGeneralComplexTypeChoice7Field.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexType::getTimeSeriesImportGeneralComplexTypeChoice7, TimeSeriesImportGeneralComplexType::setTimeSeriesImportGeneralComplexTypeChoice7, TimeSeriesImportGeneralComplexTypeChoice7::new));
        timeSeriesImportGeneralComplexTypeChoice7Field.setContainer(true);
        timeSeriesImportGeneralComplexTypeChoice7Field.setClassDescriptor(new TimeSeriesImportGeneralComplexTypeChoice7Descriptor());
        timeSeriesImportGeneralComplexTypeChoice7Field.setMultivalued(false);
        this.addFieldDescriptor(timeSeriesImportGeneralComplexTypeChoice7Field);

        //-- validation code for: _timeSeriesImportGeneralComplexTypeChoice7
        fieldValidator = new FieldValidator();
        timeSeriesImportGeneralComplexTypeChoice7Field.setValidator(fieldValidator);
        //-- _convertDatum
        XMLFieldDescriptorImpl convertDatumField = new XMLFieldDescriptorImpl(Boolean.TYPE, "_convertDatum", "convertDatum", NodeType.Element);
        // Optional boolean; if the element is absent the has accessor reports false and the stored
        // value is not written back.
        convertDatumField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getConvertDatum, TimeSeriesImportGeneralComplexType::hasConvertDatum, TimeSeriesImportGeneralComplexType::setConvertDatum, TimeSeriesImportGeneralComplexType::deleteConvertDatum));
        convertDatumField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        convertDatumField.setMultivalued(false);
        this.addFieldDescriptor(convertDatumField);

        //-- validation code for: _convertDatum
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        convertDatumField.setValidator(fieldValidator);
        //-- _skipMissingValues
        XMLFieldDescriptorImpl skipMissingValuesField = new XMLFieldDescriptorImpl(Boolean.TYPE, "_skipMissingValues", "skipMissingValues", NodeType.Element);
        skipMissingValuesField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getSkipMissingValues, TimeSeriesImportGeneralComplexType::hasSkipMissingValues, TimeSeriesImportGeneralComplexType::setSkipMissingValues, TimeSeriesImportGeneralComplexType::deleteSkipMissingValues));
        skipMissingValuesField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        skipMissingValuesField.setMultivalued(false);
        this.addFieldDescriptor(skipMissingValuesField);

        //-- validation code for: _skipMissingValues
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        skipMissingValuesField.setValidator(fieldValidator);
        //-- _reportChangedValues
        XMLFieldDescriptorImpl reportChangedValuesField = new XMLFieldDescriptorImpl(Boolean.TYPE, "_reportChangedValues", "reportChangedValues", NodeType.Element);
        reportChangedValuesField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getReportChangedValues, TimeSeriesImportGeneralComplexType::hasReportChangedValues, TimeSeriesImportGeneralComplexType::setReportChangedValues, TimeSeriesImportGeneralComplexType::deleteReportChangedValues));
        reportChangedValuesField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        reportChangedValuesField.setMultivalued(false);
        this.addFieldDescriptor(reportChangedValuesField);

        //-- validation code for: _reportChangedValues
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        reportChangedValuesField.setValidator(fieldValidator);
        //-- _actionLogEventTypeId
        XMLFieldDescriptorImpl actionLogEventTypeIdField = new XMLFieldDescriptorImpl(String.class, "_actionLogEventTypeId", "actionLogEventTypeId", NodeType.Element);
        actionLogEventTypeIdField.setImmutable(true);
        actionLogEventTypeIdField.setHandler(new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getActionLogEventTypeId, TimeSeriesImportGeneralComplexType::setActionLogEventTypeId));
        actionLogEventTypeIdField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        actionLogEventTypeIdField.setMultivalued(false);
        this.addFieldDescriptor(actionLogEventTypeIdField);

        //-- validation code for: _actionLogEventTypeId
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // Same 1 to 64 character bounds as the other id fields.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        actionLogEventTypeIdField.setValidator(fieldValidator);
        //-- _comment
        XMLFieldDescriptorImpl commentField = new XMLFieldDescriptorImpl(CommentComplexType.class, "_comment", "comment", NodeType.Element);
        // The comment element maps to its own complex type, created on demand.
        commentField.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexType::getComment, TimeSeriesImportGeneralComplexType::setComment, CommentComplexType::new));
        commentField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        commentField.setMultivalued(false);
        this.addFieldDescriptor(commentField);

        //-- validation code for: _comment
        fieldValidator = new FieldValidator();
        commentField.setValidator(fieldValidator);
        //-- _synchLevel
        XMLFieldDescriptorImpl synchLevelField = new XMLFieldDescriptorImpl(Integer.TYPE, "_synchLevel", "synchLevel", NodeType.Element);
        // Optional integer with a validator that sets no bounds, so negative values are accepted.
        synchLevelField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getSynchLevel, TimeSeriesImportGeneralComplexType::hasSynchLevel, TimeSeriesImportGeneralComplexType::setSynchLevel, TimeSeriesImportGeneralComplexType::deleteSynchLevel));
        synchLevelField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        synchLevelField.setMultivalued(false);
        this.addFieldDescriptor(synchLevelField);

        //-- validation code for: _synchLevel
        fieldValidator = new FieldValidator();
        { //-- local scope
            // No minInclusive or maxInclusive is set, unlike maxLogWarnings.
            IntegerValidator typeValidator = new IntegerValidator();
            fieldValidator.setValidator(typeValidator);
        }
        synchLevelField.setValidator(fieldValidator);
        //-- _expiryTime
        XMLFieldDescriptorImpl expiryTimeField = new XMLFieldDescriptorImpl(CalendarTimeSpanComplexType.class, "_expiryTime", "expiryTime", NodeType.Element);
        // Nested calendar time span element, built through its constructor reference.
        expiryTimeField.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexType::getExpiryTime, TimeSeriesImportGeneralComplexType::setExpiryTime, CalendarTimeSpanComplexType::new));
        expiryTimeField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        expiryTimeField.setMultivalued(false);
        this.addFieldDescriptor(expiryTimeField);

        //-- validation code for: _expiryTime
        fieldValidator = new FieldValidator();
        expiryTimeField.setValidator(fieldValidator);
        //-- _relativeForecastTime
        XMLFieldDescriptorImpl relativeForecastTimeField = new XMLFieldDescriptorImpl(RelativeTimeComplexType.class, "_relativeForecastTime", "relativeForecastTime", NodeType.Element);
        relativeForecastTimeField.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexType::getRelativeForecastTime, TimeSeriesImportGeneralComplexType::setRelativeForecastTime, RelativeTimeComplexType::new));
        relativeForecastTimeField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        relativeForecastTimeField.setMultivalued(false);
        this.addFieldDescriptor(relativeForecastTimeField);

        //-- validation code for: _relativeForecastTime
        fieldValidator = new FieldValidator();
        relativeForecastTimeField.setValidator(fieldValidator);
        //-- _skipFirstLinesCount
        XMLFieldDescriptorImpl skipFirstLinesCountField = new XMLFieldDescriptorImpl(Integer.TYPE, "_skipFirstLinesCount", "skipFirstLinesCount", NodeType.Element);
        // Optional integer; the has accessor separates an absent element from a count of 0.
        skipFirstLinesCountField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getSkipFirstLinesCount, TimeSeriesImportGeneralComplexType::hasSkipFirstLinesCount, TimeSeriesImportGeneralComplexType::setSkipFirstLinesCount, TimeSeriesImportGeneralComplexType::deleteSkipFirstLinesCount));
        skipFirstLinesCountField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        skipFirstLinesCountField.setMultivalued(false);
        this.addFieldDescriptor(skipFirstLinesCountField);

        //-- validation code for: _skipFirstLinesCount
        fieldValidator = new FieldValidator();
        { //-- local scope
            // Unbounded integer validator, so a negative count passes validation here.
            IntegerValidator typeValidator = new IntegerValidator();
            fieldValidator.setValidator(typeValidator);
        }
        skipFirstLinesCountField.setValidator(fieldValidator);
        //-- _gotoLineWhichStartsWith
        XMLFieldDescriptorImpl gotoLineWhichStartsWithField = new XMLFieldDescriptorImpl(String.class, "_gotoLineWhichStartsWith", "gotoLineWhichStartsWith", NodeType.Element);
        gotoLineWhichStartsWithField.setImmutable(true);
        gotoLineWhichStartsWithField.setHandler(new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getGotoLineWhichStartsWith, TimeSeriesImportGeneralComplexType::setGotoLineWhichStartsWith));
        gotoLineWhichStartsWithField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        gotoLineWhichStartsWithField.setMultivalued(false);
        this.addFieldDescriptor(gotoLineWhichStartsWithField);

        //-- validation code for: _gotoLineWhichStartsWith
        fieldValidator = new FieldValidator();
        { //-- local scope
            // Only the whitespace rule applies, so the match text is stored exactly as written,
            // including any spaces.
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        gotoLineWhichStartsWithField.setValidator(fieldValidator);
        //-- _commentIgnoreFilter
        XMLFieldDescriptorImpl commentIgnoreFilterField = new XMLFieldDescriptorImpl(CommentIgnoreFilter.class, "_commentIgnoreFilter", "commentIgnoreFilter", NodeType.Element);
        // Nested filter element created on demand and stored through setCommentIgnoreFilter.
        commentIgnoreFilterField.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexType::getCommentIgnoreFilter, TimeSeriesImportGeneralComplexType::setCommentIgnoreFilter, CommentIgnoreFilter::new));
        commentIgnoreFilterField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        commentIgnoreFilterField.setMultivalued(false);
        this.addFieldDescriptor(commentIgnoreFilterField);

        //-- validation code for: _commentIgnoreFilter
        fieldValidator = new FieldValidator();
        commentIgnoreFilterField.setValidator(fieldValidator);
        //-- _mergeWithExistingSampleData
        XMLFieldDescriptorImpl mergeWithExistingSampleDataField = new XMLFieldDescriptorImpl(Boolean.TYPE, "_mergeWithExistingSampleData", "mergeWithExistingSampleData", NodeType.Element);
        mergeWithExistingSampleDataField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getMergeWithExistingSampleData, TimeSeriesImportGeneralComplexType::hasMergeWithExistingSampleData, TimeSeriesImportGeneralComplexType::setMergeWithExistingSampleData, TimeSeriesImportGeneralComplexType::deleteMergeWithExistingSampleData));
        mergeWithExistingSampleDataField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        mergeWithExistingSampleDataField.setMultivalued(false);
        this.addFieldDescriptor(mergeWithExistingSampleDataField);

        //-- validation code for: _mergeWithExistingSampleData
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        mergeWithExistingSampleDataField.setValidator(fieldValidator);
        //-- _rejectCompleteSampleOnUnmappableId
        XMLFieldDescriptorImpl rejectCompleteSampleOnUnmappableIdField = new XMLFieldDescriptorImpl(Boolean.TYPE, "_rejectCompleteSampleOnUnmappableId", "rejectCompleteSampleOnUnmappableId", NodeType.Element);
        rejectCompleteSampleOnUnmappableIdField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getRejectCompleteSampleOnUnmappableId, TimeSeriesImportGeneralComplexType::hasRejectCompleteSampleOnUnmappableId, TimeSeriesImportGeneralComplexType::setRejectCompleteSampleOnUnmappableId, TimeSeriesImportGeneralComplexType::deleteRejectCompleteSampleOnUnmappableId));
        rejectCompleteSampleOnUnmappableIdField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        rejectCompleteSampleOnUnmappableIdField.setMultivalued(false);
        this.addFieldDescriptor(rejectCompleteSampleOnUnmappableIdField);

        //-- validation code for: _rejectCompleteSampleOnUnmappableId
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        rejectCompleteSampleOnUnmappableIdField.setValidator(fieldValidator);
        //-- _timeSeriesImportGeneralComplexTypeSequence
        XMLFieldDescriptorImpl timeSeriesImportGeneralComplexTypeSequenceField = new XMLFieldDescriptorImpl(TimeSeriesImportGeneralComplexTypeSequence.class, "_timeSeriesImportGeneralComplexTypeSequence", "-error-if-this-is-used-", NodeType.Element);
        // Container for an anonymous sequence group; its children appear directly in the parent,
        // in the order its own descriptor sets.
        timeSeriesImportGeneralComplexTypeSequenceField.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexType::getTimeSeriesImportGeneralComplexTypeSequence, TimeSeriesImportGeneralComplexType::setTimeSeriesImportGeneralComplexTypeSequence, TimeSeriesImportGeneralComplexTypeSequence::new));
        timeSeriesImportGeneralComplexTypeSequenceField.setContainer(true);
        // The nested descriptor holds the element list for this inner sequence; without it the
        // group's children could not be mapped.
        timeSeriesImportGeneralComplexTypeSequenceField.setClassDescriptor(new TimeSeriesImportGeneralComplexTypeSequenceDescriptor());
        timeSeriesImportGeneralComplexTypeSequenceField.setMultivalued(false);
        this.addFieldDescriptor(timeSeriesImportGeneralComplexTypeSequenceField);

        //-- validation code for: _timeSeriesImportGeneralComplexTypeSequence
        fieldValidator = new FieldValidator();
        timeSeriesImportGeneralComplexTypeSequenceField.setValidator(fieldValidator);
        //-- _dateTimePattern
        XMLFieldDescriptorImpl dateTimePatternField = new XMLFieldDescriptorImpl(String.class, "_dateTimePattern", "dateTimePattern", NodeType.Element);
        dateTimePatternField.setImmutable(true);
        dateTimePatternField.setHandler(new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getDateTimePattern, TimeSeriesImportGeneralComplexType::setDateTimePattern));
        dateTimePatternField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        dateTimePatternField.setMultivalued(false);
        this.addFieldDescriptor(dateTimePatternField);

        //-- validation code for: _dateTimePattern
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // At least one character is needed; with no maximum, any longer pattern string passes.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        dateTimePatternField.setValidator(fieldValidator);
        //-- _charset
        XMLFieldDescriptorImpl charsetField = new XMLFieldDescriptorImpl(CharsetEnumStringType.class, "_charset", "charset", NodeType.Element);
        // Getter and setter pair for the charset, wrapped by the enum handler on the next line.
        XmlFieldGetterSetter charsetGetterSetter = new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getCharset, TimeSeriesImportGeneralComplexType::setCharset);
        // Converts element text to a CharsetEnumStringType constant and back; text matching no
        // constant fails conversion.
        charsetField.setHandler(new EnumFieldHandler(CharsetEnumStringType.class, charsetGetterSetter));
        charsetField.setImmutable(true);
        charsetField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        charsetField.setMultivalued(false);
        this.addFieldDescriptor(charsetField);

        //-- validation code for: _charset
        fieldValidator = new FieldValidator();
        // The last field registered, so charset is the final element of the sequence.
        charsetField.setValidator(fieldValidator);
    }

    /**
     * Returns null, so this descriptor reports no access mode of its own.
     */
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Null means the type is mapped as a root with no parent descriptor, so only the fields added
     * above are described.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Returns the identity field, which stays null because nothing in this class assigns it.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * The Java class Castor instantiates and binds for this element; the accessor references in
     * the constructor all belong to it.
     */
    public Class getJavaClass() {
        return TimeSeriesImportGeneralComplexType.class;
    }

    /**
     * Returns the namespace prefix, null here as it is never assigned.
     */
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Returns the namespace set in the constructor, used to match the element on read and to
     * qualify it on write.
     */
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor is its own validator, so validating an instance runs the field validators
     * attached in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    /**
     * Returns the element name set in the constructor, used together with the namespace to match
     * this descriptor.
     */
    public String getXMLName() {
        return xmlName;
    }

}
