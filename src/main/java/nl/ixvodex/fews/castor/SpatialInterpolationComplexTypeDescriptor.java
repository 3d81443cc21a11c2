/*
 * Tells the Castor XML framework how a SpatialInterpolationComplexType maps to the
 * SpatialInterpolationComplexType element in the fews namespace. The constructor builds one field
 * descriptor per child element and gives each a handler made from the bean's method references and
 * a FieldValidator. It then registers them in sequence order. Enum elements go through
 * EnumFieldHandler, int and float elements through an optional-primitive handler with has and
 * delete calls, and nested complex types through a handler that can create a fresh child. Only
 * interpolationOption and interpolationType are marked required. The getters at the end report the
 * fixed class, namespace and XML name that Castor reads when it maps or validates this type.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.InterpolationEnumStringType;
import nl.ixvodex.fews.castor.types.SpatialExtrapolationOptionEnumStringType;
import nl.ixvodex.fews.castor.types.SpatialInterpolationOptionEnumStringType;
import nl.ixvodex.fews.castor.types.ValuesEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.FloatValidator;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * All mapping is set up once in the constructor. An instance is ready for use as soon as
 * construction ends, and nothing is added to it later.
 */
public class SpatialInterpolationComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * Never assigned here, so getNameSpacePrefix returns null and no particular prefix is asked
     * for this element.
     */
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    /**
     * No field in this descriptor is marked as identity, and this stays null.
     */
    private XMLFieldDescriptor identity;

    @SuppressWarnings({"UnnecessaryBoxing"})
    public SpatialInterpolationComplexTypeDescriptor() {
        super();
        // The same namespace string is repeated on every field descriptor below, so child elements
        // are expected in this namespace too; changing one without the others splits the
        // namespaces.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SpatialInterpolationComplexType";
        // With a sequence compositor, the order of the addFieldDescriptor calls below is the order
        // the child elements are expected in, so reordering these blocks changes the accepted XML.
        setCompositorAsSequence();

        // Element: _interpolationOption
        XMLFieldDescriptorImpl interpolationOptionDesc = new XMLFieldDescriptorImpl(SpatialInterpolationOptionEnumStringType.class, "_interpolationOption", "interpolationOption", NodeType.Element);
        // The getter and setter references give the handler typed access to the bean without
        // reflection on field names; the string "_interpolationOption" only labels the descriptor.
        XmlFieldGetterSetter interpolationOptionAccessor = new XmlFieldGetterSetter(SpatialInterpolationComplexType::getInterpolationOption, SpatialInterpolationComplexType::setInterpolationOption);
        // EnumFieldHandler wraps the plain accessor so that element text is turned into a
        // SpatialInterpolationOptionEnumStringType value on read and back into text on write.
        interpolationOptionDesc.setHandler(new EnumFieldHandler(SpatialInterpolationOptionEnumStringType.class, interpolationOptionAccessor));
        // Marked immutable because an enum value is replaced as a whole through the setter rather
        // than filled in field by field.
        interpolationOptionDesc.setImmutable(true);
        interpolationOptionDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // setRequired together with setMinOccurs(1) below makes a missing interpolationOption
        // element a validation error.
        interpolationOptionDesc.setRequired(true);
        interpolationOptionDesc.setMultivalued(false);
        addFieldDescriptor(interpolationOptionDesc);

        //-- validation code for: _interpolationOption
        FieldValidator interpolationOptionDescValidator = new FieldValidator();
        // A minimum of one, with multivalued false, means exactly one interpolationOption element
        // is accepted.
        interpolationOptionDescValidator.setMinOccurs(1);
        interpolationOptionDesc.setValidator(interpolationOptionDescValidator);
        // Element: _interpolationType
        XMLFieldDescriptorImpl interpolationTypeDesc = new XMLFieldDescriptorImpl(InterpolationEnumStringType.class, "_interpolationType", "interpolationType", NodeType.Element);
        XmlFieldGetterSetter interpolationTypeAccessor = new XmlFieldGetterSetter(SpatialInterpolationComplexType::getInterpolationType, SpatialInterpolationComplexType::setInterpolationType);
        interpolationTypeDesc.setHandler(new EnumFieldHandler(InterpolationEnumStringType.class, interpolationTypeAccessor));
        interpolationTypeDesc.setImmutable(true);
        interpolationTypeDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        interpolationTypeDesc.setRequired(true);
        interpolationTypeDesc.setMultivalued(false);
        addFieldDescriptor(interpolationTypeDesc);

        //-- validation code for: _interpolationType
        FieldValidator interpolationTypeDescValidator = new FieldValidator();
        // Same rule as for interpolationOption: exactly one interpolationType element must be
        // present.
        interpolationTypeDescValidator.setMinOccurs(1);
        interpolationTypeDesc.setValidator(interpolationTypeDescValidator);
        // Element: _valueOption
        XMLFieldDescriptorImpl valueOptionDesc = new XMLFieldDescriptorImpl(ValuesEnumStringType.class, "_valueOption", "valueOption", NodeType.Element);
        XmlFieldGetterSetter valueOptionAccessor = new XmlFieldGetterSetter(SpatialInterpolationComplexType::getValueOption, SpatialInterpolationComplexType::setValueOption);
        valueOptionDesc.setHandler(new EnumFieldHandler(ValuesEnumStringType.class, valueOptionAccessor));
        valueOptionDesc.setImmutable(true);
        valueOptionDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Unlike the two elements above, valueOption has no setRequired call, so it may be left
        // out.
        valueOptionDesc.setMultivalued(false);
        addFieldDescriptor(valueOptionDesc);

        //-- validation code for: _valueOption
        FieldValidator valueOptionDescValidator = new FieldValidator();
        // A FieldValidator with no minimum and no type validator only applies the default
        // occurrence checks, which allow the element to be absent.
        valueOptionDesc.setValidator(valueOptionDescValidator);
        // Element: _variogram
        XMLFieldDescriptorImpl variogramDesc = new XMLFieldDescriptorImpl(VariogramComplexType.class, "_variogram", "variogram", NodeType.Element);
        // The third argument, a constructor reference, lets the handler create a new
        // VariogramComplexType when a variogram element is read, so the unmarshaller can fill in
        // its children.
        XmlFieldGetterSetterNewInstance variogramAccessor = new XmlFieldGetterSetterNewInstance(SpatialInterpolationComplexType::getVariogram, SpatialInterpolationComplexType::setVariogram, VariogramComplexType::new);
        // The NewInstance accessor is set as the handler directly, with no EnumFieldHandler around
        // it, because the value is a complex type rather than enum text.
        variogramDesc.setHandler(variogramAccessor);
        variogramDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        variogramDesc.setMultivalued(false);
        addFieldDescriptor(variogramDesc);

        //-- validation code for: _variogram
        FieldValidator variogramDescValidator = new FieldValidator();
        variogramDesc.setValidator(variogramDescValidator);
        // Element: _numberOfStations
        XMLFieldDescriptorImpl numberOfStationsDesc = new XMLFieldDescriptorImpl(int.class, "_numberOfStations", "numberOfStations", NodeType.Element);
        // An int field cannot hold null to mark that it is absent, so the handler also takes has
        // and delete references. These let it ask whether numberOfStations was set, and clear it.
        XmlOptionalPrimitiveFieldGetterSetter numberOfStationsHandler = new XmlOptionalPrimitiveFieldGetterSetter(
                SpatialInterpolationComplexType::getNumberOfStations, SpatialInterpolationComplexType::hasNumberOfStations, SpatialInterpolationComplexType::setNumberOfStations, SpatialInterpolationComplexType::deleteNumberOfStations);
        numberOfStationsDesc.setHandler(numberOfStationsHandler);
        numberOfStationsDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        numberOfStationsDesc.setMultivalued(false);
        addFieldDescriptor(numberOfStationsDesc);

        //-- validation code for: _numberOfStations
        FieldValidator numberOfStationsDescValidator = new FieldValidator();
        { //-- local scope
            // The IntegerValidator has no bounds set, so it only checks that the value is an
            // integer; any int, including zero or negatives, passes.
            IntegerValidator typeValidator = new IntegerValidator();
            numberOfStationsDescValidator.setValidator(typeValidator);
        }
        numberOfStationsDesc.setValidator(numberOfStationsDescValidator);
        // Element: _regressionElevation
        XMLFieldDescriptorImpl regressionElevationDesc = new XMLFieldDescriptorImpl(float.class, "_regressionElevation", "regressionElevation", NodeType.Element);
        // Same optional-primitive pattern as numberOfStations, for a float value.
        XmlOptionalPrimitiveFieldGetterSetter regressionElevationHandler = new XmlOptionalPrimitiveFieldGetterSetter(
                SpatialInterpolationComplexType::getRegressionElevation, SpatialInterpolationComplexType::hasRegressionElevation, SpatialInterpolationComplexType::setRegressionElevation, SpatialInterpolationComplexType::deleteRegressionElevation);
        regressionElevationDesc.setHandler(regressionElevationHandler);
        regressionElevationDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        regressionElevationDesc.setMultivalued(false);
        addFieldDescriptor(regressionElevationDesc);

        //-- validation code for: _regressionElevation
        FieldValidator regressionElevationDescValidator = new FieldValidator();
        { //-- local scope
            // The FloatValidator has no range set, so it only checks the float type.
            FloatValidator typeValidator = new FloatValidator();
            regressionElevationDescValidator.setValidator(typeValidator);
        }
        regressionElevationDesc.setValidator(regressionElevationDescValidator);
        // Element: _minimumValue
        XMLFieldDescriptorImpl minimumValueDesc = new XMLFieldDescriptorImpl(float.class, "_minimumValue", "minimumValue", NodeType.Element);
        XmlOptionalPrimitiveFieldGetterSetter minimumValueHandler = new XmlOptionalPrimitiveFieldGetterSetter(
                SpatialInterpolationComplexType::getMinimumValue, SpatialInterpolationComplexType::hasMinimumValue, SpatialInterpolationComplexType::setMinimumValue, SpatialInterpolationComplexType::deleteMinimumValue);
        minimumValueDesc.setHandler(minimumValueHandler);
        minimumValueDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        minimumValueDesc.setMultivalued(false);
        addFieldDescriptor(minimumValueDesc);

        //-- validation code for: _minimumValue
        FieldValidator minimumValueDescValidator = new FieldValidator();
        { //-- local scope
            FloatValidator typeValidator = new FloatValidator();
            minimumValueDescValidator.setValidator(typeValidator);
        }
        minimumValueDesc.setValidator(minimumValueDescValidator);
        // Element: _distanceParameters
        XMLFieldDescriptorImpl distanceParametersDesc = new XMLFieldDescriptorImpl(DistanceGeographicComplexType.class, "_distanceParameters", "distanceParameters", NodeType.Element);
        // As with variogram, the constructor reference lets the handler create a
        // DistanceGeographicComplexType for an incoming distanceParameters element.
        XmlFieldGetterSetterNewInstance distanceParametersAccessor = new XmlFieldGetterSetterNewInstance(SpatialInterpolationComplexType::getDistanceParameters, SpatialInterpolationComplexType::setDistanceParameters, DistanceGeographicComplexType::new);
        distanceParametersDesc.setHandler(distanceParametersAccessor);
        distanceParametersDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        distanceParametersDesc.setMultivalued(false);
        addFieldDescriptor(distanceParametersDesc);

        //-- validation code for: _distanceParameters
        FieldValidator distanceParametersDescValidator = new FieldValidator();
        distanceParametersDesc.setValidator(distanceParametersDescValidator);
        // Element: _debug
        XMLFieldDescriptorImpl debugDesc = new XMLFieldDescriptorImpl(DebugComplexType.class, "_debug", "debug", NodeType.Element);
        // The debug child is created the same way, through the DebugComplexType constructor
        // reference.
        XmlFieldGetterSetterNewInstance debugAccessor = new XmlFieldGetterSetterNewInstance(SpatialInterpolationComplexType::getDebug, SpatialInterpolationComplexType::setDebug, DebugComplexType::new);
        debugDesc.setHandler(debugAccessor);
        debugDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        debugDesc.setMultivalued(false);
        addFieldDescriptor(debugDesc);

        //-- validation code for: _debug
        FieldValidator debugDescValidator = new FieldValidator();
        debugDesc.setValidator(debugDescValidator);
        // Element: _extrapolationOption
        XMLFieldDescriptorImpl extrapolationOptionDesc = new XMLFieldDescriptorImpl(SpatialExtrapolationOptionEnumStringType.class, "_extrapolationOption", "extrapolationOption", NodeType.Element);
        XmlFieldGetterSetter extrapolationOptionAccessor = new XmlFieldGetterSetter(SpatialInterpolationComplexType::getExtrapolationOption, SpatialInterpolationComplexType::setExtrapolationOption);
        extrapolationOptionDesc.setHandler(new EnumFieldHandler(SpatialExtrapolationOptionEnumStringType.class, extrapolationOptionAccessor));
        // Enum element like interpolationOption, but with no setRequired and no minimum, so
        // extrapolationOption is optional.
        extrapolationOptionDesc.setImmutable(true);
        extrapolationOptionDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        extrapolationOptionDesc.setMultivalued(false);
        addFieldDescriptor(extrapolationOptionDesc);

        //-- validation code for: _extrapolationOption
        FieldValidator extrapolationOptionDescValidator = new FieldValidator();
        extrapolationOptionDesc.setValidator(extrapolationOptionDescValidator);
        // Element: _coordinateScalingFactor
        XMLFieldDescriptorImpl coordinateScalingFactorDesc = new XMLFieldDescriptorImpl(float.class, "_coordinateScalingFactor", "coordinateScalingFactor", NodeType.Element);
        // Optional float, handled through has and delete like the other primitives.
        XmlOptionalPrimitiveFieldGetterSetter coordinateScalingFactorHandler = new XmlOptionalPrimitiveFieldGetterSetter(
                SpatialInterpolationComplexType::getCoordinateScalingFactor, SpatialInterpolationComplexType::hasCoordinateScalingFactor, SpatialInterpolationComplexType::setCoordinateScalingFactor, SpatialInterpolationComplexType::deleteCoordinateScalingFactor);
        coordinateScalingFactorDesc.setHandler(coordinateScalingFactorHandler);
        coordinateScalingFactorDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        coordinateScalingFactorDesc.setMultivalued(false);
        addFieldDescriptor(coordinateScalingFactorDesc);

        //-- validation code for: _coordinateScalingFactor
        FieldValidator coordinateScalingFactorDescValidator = new FieldValidator();
        { //-- local scope
            FloatValidator typeValidator = new FloatValidator();
            coordinateScalingFactorDescValidator.setValidator(typeValidator);
        }
        coordinateScalingFactorDesc.setValidator(coordinateScalingFactorDescValidator);
        // Element: _coordinateFile
        XMLFieldDescriptorImpl coordinateFileDesc = new XMLFieldDescriptorImpl(java.lang.String.class, "_coordinateFile", "coordinateFile", NodeType.Element);
        // Strings are immutable values, so the field is replaced through the setter; here the flag
        // is set before the handler, which makes no difference to the result.
        coordinateFileDesc.setImmutable(true);
        // A plain accessor with no EnumFieldHandler, since the value is used as text unchanged.
        XmlFieldGetterSetter coordinateFileAccessor = new XmlFieldGetterSetter(SpatialInterpolationComplexType::getCoordinateFile, SpatialInterpolationComplexType::setCoordinateFile);
        coordinateFileDesc.setHandler(coordinateFileAccessor);

        coordinateFileDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        coordinateFileDesc.setMultivalued(false);
        addFieldDescriptor(coordinateFileDesc);

        //-- validation code for: _coordinateFile
        FieldValidator coordinateFileDescValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // Values longer than 255 characters fail validation.
            typeValidator.setMaxLength(255);
            // "preserve" keeps whitespace as written, so the pattern below sees leading or
            // trailing spaces instead of having them trimmed first.
            typeValidator.setWhiteSpace("preserve");
            // The value must be a single non-whitespace character, or start and end with
            // non-whitespace. For example "a" and "dir/file 1.txt" pass, but " a", "a " and the
            // empty string fail.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            coordinateFileDescValidator.setValidator(typeValidator);
        }
        coordinateFileDesc.setValidator(coordinateFileDescValidator);
        // Element: _coordinateSytem
        XMLFieldDescriptorImpl coordinateSytemDesc = new XMLFieldDescriptorImpl(int.class, "_coordinateSytem", "coordinateSytem", NodeType.Element);
        // Optional int under the name coordinateSytem, which is also the XML element name, so the
        // XML must use that same spelling.
        XmlOptionalPrimitiveFieldGetterSetter coordinateSytemHandler = new XmlOptionalPrimitiveFieldGetterSetter(
                SpatialInterpolationComplexType::getCoordinateSytem, SpatialInterpolationComplexType::hasCoordinateSytem, SpatialInterpolationComplexType::setCoordinateSytem, SpatialInterpolationComplexType::deleteCoordinateSytem);
        coordinateSytemDesc.setHandler(coordinateSytemHandler);
        coordinateSytemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        coordinateSytemDesc.setMultivalued(false);
        addFieldDescriptor(coordinateSytemDesc);

        //-- validation code for: _coordinateSytem
        FieldValidator coordinateSytemDescValidator = new FieldValidator();
        { //-- local scope
            // Type check only; no range is set on the IntegerValidator.
            IntegerValidator typeValidator = new IntegerValidator();
            coordinateSytemDescValidator.setValidator(typeValidator);
        }
        coordinateSytemDesc.setValidator(coordinateSytemDescValidator);
        // Element: _inversDistancePower
        XMLFieldDescriptorImpl inversDistancePowerDesc = new XMLFieldDescriptorImpl(float.class, "_inversDistancePower", "inversDistancePower", NodeType.Element);
        // Optional float, using the same has and delete handler pattern as the other primitives.
        XmlOptionalPrimitiveFieldGetterSetter inversDistancePowerHandler = new XmlOptionalPrimitiveFieldGetterSetter(
                SpatialInterpolationComplexType::getInversDistancePower, SpatialInterpolationComplexType::hasInversDistancePower, SpatialInterpolationComplexType::setInversDistancePower, SpatialInterpolationComplexType::deleteInversDistancePower);
        inversDistancePowerDesc.setHandler(inversDistancePowerHandler);
        inversDistancePowerDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        inversDistancePowerDesc.setMultivalued(false);
        addFieldDescriptor(inversDistancePowerDesc);

        //-- validation code for: _inversDistancePower
        FieldValidator inversDistancePowerDescValidator = new FieldValidator();
        { //-- local scope
            FloatValidator typeValidator = new FloatValidator();
            inversDistancePowerDescValidator.setValidator(typeValidator);
        }
        inversDistancePowerDesc.setValidator(inversDistancePowerDescValidator);
        // Element: _searchCriteria
        XMLFieldDescriptorImpl searchCriteriaDesc = new XMLFieldDescriptorImpl(int.class, "_searchCriteria", "searchCriteria", NodeType.Element);
        // Optional int for searchCriteria, handled like numberOfStations.
        XmlOptionalPrimitiveFieldGetterSetter searchCriteriaHandler = new XmlOptionalPrimitiveFieldGetterSetter(
                SpatialInterpolationComplexType::getSearchCriteria, SpatialInterpolationComplexType::hasSearchCriteria, SpatialInterpolationComplexType::setSearchCriteria, SpatialInterpolationComplexType::deleteSearchCriteria);
        searchCriteriaDesc.setHandler(searchCriteriaHandler);
        searchCriteriaDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        searchCriteriaDesc.setMultivalued(false);
        addFieldDescriptor(searchCriteriaDesc);

        //-- validation code for: _searchCriteria
        FieldValidator searchCriteriaDescValidator = new FieldValidator();
        { //-- local scope
            IntegerValidator typeValidator = new IntegerValidator();
            searchCriteriaDescValidator.setValidator(typeValidator);
        }
        searchCriteriaDesc.setValidator(searchCriteriaDescValidator);
        // Element: _searchRadius
        XMLFieldDescriptorImpl searchRadiusDesc = new XMLFieldDescriptorImpl(float.class, "_searchRadius", "searchRadius", NodeType.Element);
        // The last element in the sequence; an optional float for searchRadius.
        XmlOptionalPrimitiveFieldGetterSetter searchRadiusHandler = new XmlOptionalPrimitiveFieldGetterSetter(
                SpatialInterpolationComplexType::getSearchRadius, SpatialInterpolationComplexType::hasSearchRadius, SpatialInterpolationComplexType::setSearchRadius, SpatialInterpolationComplexType::deleteSearchRadius);
        searchRadiusDesc.setHandler(searchRadiusHandler);
        searchRadiusDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        searchRadiusDesc.setMultivalued(false);
        addFieldDescriptor(searchRadiusDesc);

        //-- validation code for: _searchRadius
        FieldValidator searchRadiusDescValidator = new FieldValidator();
        { //-- local scope
            FloatValidator typeValidator = new FloatValidator();
            searchRadiusDescValidator.setValidator(typeValidator);
        }
        searchRadiusDesc.setValidator(searchRadiusDescValidator);
    }

    public AccessMode getAccessMode() {
        // Returning null leaves the access mode unspecified for this descriptor.
        return null;
    }

    public ClassDescriptor getExtends() {
        // Null means this type is described with no base type descriptor, unlike
        // SpatialModifierComplexTypeDescriptor, which declares one.
        return null;
    }

    public FieldDescriptor getIdentity() {
        // No identity field was assigned, so this returns null.
        return identity;
    }

    public Class getJavaClass() {
        // Links this descriptor to the bean class whose method references were wired up in the
        // constructor.
        return nl.ixvodex.fews.castor.SpatialInterpolationComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor serves as its own TypeValidator, so validating an object runs the
        // FieldValidators attached to each field above.
        return this;
    }

    public String getXMLName() {
        // Returns the element name set in the constructor, used as the XML tag for this type.
        return xmlName;
    }

}
