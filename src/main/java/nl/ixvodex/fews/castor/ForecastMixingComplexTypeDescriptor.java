/*
 * Maps a ForecastMixingComplexType to XML for Castor. It defines a required id attribute plus a
 * sequence of one or more inputTimeSeries elements, one outputTimeSeries element and one
 * weightingMethod element. The constructor registers these four field descriptors in that order,
 * each tied to the mixing object's accessors. It also attaches validators that enforce presence
 * and, for the id, a length range. The remaining methods report the Java class, XML name and
 * namespace Castor uses for this descriptor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class ForecastMixingComplexTypeDescriptor
 */
public class ForecastMixingComplexTypeDescriptor extends XMLClassDescriptorImpl {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "ForecastMixingComplexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/
 

    public ForecastMixingComplexTypeDescriptor() {
        // Sequence content: the element fields below are expected in the order they are
        // registered, while the id attribute sits outside that element order.
        setCompositorAsSequence();
        java.lang.Object toStore;
        java.lang.Object defaultValue = null;


        // _id
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc =
            new XMLFieldDescriptorImpl(java.lang.String.class,
                "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // Strings are treated as immutable, so the handler sets a whole new value rather than
        // filling in an existing object.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
            ForecastMixingComplexType::getId,
            ForecastMixingComplexType::setId));

        // Required, together with minOccurs 1 below: a mixing without an id attribute fails
        // validation.
        desc.setRequired(true);
        // No namespace URI is set on this attribute descriptor, whereas each element field below
        // gets one.
        addFieldDescriptor(desc);

        //-- validation code for: _id
        org.exolab.castor.xml.FieldValidator fieldValidator =
            new org.exolab.castor.xml.FieldValidator();
        {
            //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // The length bounds are inclusive: an id of 1 to 64 characters passes, while an empty
            // id or one of 65 characters fails validation.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // Whitespace is kept as written, so an id of " a " is checked as three characters
            // rather than one.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // _inputTimeSeriesList
        desc =
            new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesFilterComplexType.class,
                "_inputTimeSeriesList", "inputTimeSeries", org.exolab.castor.xml.NodeType.Element);
        // Marshalling reads the array copy from getInputTimeSeries. Unmarshalling appends each
        // inputTimeSeries element through addInputTimeSeries in document order, using a new
        // TimeSeriesFilterComplexType from the factory for each one.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler((target) -> {
            return ((ForecastMixingComplexType) target).getInputTimeSeries();
        }, (target, element) -> {
            ((ForecastMixingComplexType) target).addInputTimeSeries((nl.ixvodex.fews.castor.TimeSeriesFilterComplexType) element);
        }, () -> {
            return new nl.ixvodex.fews.castor.TimeSeriesFilterComplexType();
        }));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, with minOccurs 1: at least one input time series must be present, so a mixing
        // with an empty input list fails validation.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _inputTimeSeriesList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        // _outputTimeSeries
        desc =
            new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesFilterComplexType.class,
                "_outputTimeSeries", "outputTimeSeries", org.exolab.castor.xml.NodeType.Element);
        // A single-valued element bound to the output accessors, where the
        // TimeSeriesFilterComplexType constructor supplies a new value object, the same type used
        // for each input series.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
            ForecastMixingComplexType::getOutputTimeSeries,
            ForecastMixingComplexType::setOutputTimeSeries,
            TimeSeriesFilterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Exactly one outputTimeSeries is expected, and a mixing without one fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _outputTimeSeries
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        // _weightingMethod
        desc =
            new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ForecastMixerWeightsEnumStringType.class,
                "_weightingMethod", "weightingMethod", org.exolab.castor.xml.NodeType.Element);
        // This plain getter and setter pair is wrapped by the enum handler below rather than
        // installed directly.
        org.exolab.castor.xml.XmlFieldGetterSetter contentHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(
            ForecastMixingComplexType::getWeightingMethod,
            ForecastMixingComplexType::setWeightingMethod);
        // The enum handler converts between the XML text and ForecastMixerWeightsEnumStringType
        // values on top of the wrapped accessors, so the field holds an enum value rather than a
        // string.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ForecastMixerWeightsEnumStringType.class, contentHandler));
        // Immutable: each value read is set through the setter as a replacement, never changed in
        // place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // A missing weightingMethod element fails validation, as with the other required fields.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _weightingMethod
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.ForecastMixingComplexTypeDescriptor()


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode()

    /**
     * Method getExtends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends()

    /**
     * Method getIdentity
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

    /**
     * Method getJavaClass
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.ForecastMixingComplexType.class;
    } //-- java.lang.Class getJavaClass()

    /**
     * Method getNameSpacePrefix
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix()

    /**
     * Method getNameSpaceURI
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI()

    /**
     * Method getValidator
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // Returning the descriptor itself means that validating a mixing runs the field validators
        // set up in the constructor, including the id length check.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator()

    /**
     * Method getXMLName
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    } //-- java.lang.String getXMLName()

}
