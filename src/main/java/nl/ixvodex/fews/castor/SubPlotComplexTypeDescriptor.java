/*
 * Tells Castor XML how a SubPlotComplexType object maps to and from the SubPlotComplexType
 * element: five attributes followed by an ordered sequence of child elements, list groups and
 * nested choice or sequence groups. The constructor builds every field descriptor once, in
 * document order, and pairs each with a handler made from SubPlotComplexType method references
 * plus a FieldValidator that holds the type and range checks. The overridden getters only report
 * fixed metadata such as the Java class, XML name and namespace. Nested groups hand their own
 * children to separate descriptor classes, so this class sees them as one container field each.
 */
package nl.ixvodex.fews.castor;

/**
 * Castor XML class descriptor for SubPlotComplexType.
 */
@SuppressWarnings("all")
public class SubPlotComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


    /**
     * Namespace prefix; no code here assigns it, so getNameSpacePrefix returns null and the prefix
     * choice is left to Castor.
     */
    private java.lang.String nsPrefix;
    /**
     * Namespace URI reported for the root element; each child element descriptor below repeats the
     * same URI on its own, so changing it here alone leaves the children in the old namespace.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Element name Castor matches when reading and writes when marshalling this type.
     */
    private java.lang.String xmlName = "SubPlotComplexType";
    /**
     * Identity field descriptor; nothing in this class assigns it, so getIdentity yields null and
     * the type has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Registers all field descriptors in a fixed order; because the compositor is a sequence, that
     * order is also the element order expected in XML, so moving a block changes which documents
     * validate.
     */
    public SubPlotComplexTypeDescriptor() {
        super();
        // Declares the children a sequence, so child elements must appear in the order their
        // descriptors are added below rather than in any order.
        setCompositorAsSequence();
        Object unused  = null;
        Object unused1 = null;
        Object unused2 = null;

        // Attribute fields come first; none of them get setNameSpaceURI, unlike the element
        // descriptors further down, so they stay unqualified.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc1 =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_min", "min", org.exolab.castor.xml.NodeType.Attribute);
        // A primitive double cannot be null, so the handler also takes has and delete methods to
        // tell an absent min attribute from one set to 0.0.
        desc1.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SubPlotComplexType::getMin, SubPlotComplexType::hasMin, SubPlotComplexType::setMin, SubPlotComplexType::deleteMin));
        addFieldDescriptor(desc1);
        // desc1 and fieldValidator1 are reused for every field; each validator is attached after
        // addFieldDescriptor, so the variables must not be reassigned between those two calls or
        // the validator would go on the next field.
        org.exolab.castor.xml.FieldValidator fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            // Only checks that the text parses as a double; no bounds are set, so any finite value
            // such as -1e6 or 42.5 is accepted for min.
            org.exolab.castor.xml.validators.DoubleValidator typeValidator =
                    new org.exolab.castor.xml.validators.DoubleValidator();
            fieldValidator1.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator1);
        // Same pattern as min, with its own presence tracking; nothing here checks that max is
        // greater than min.
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_max", "max", org.exolab.castor.xml.NodeType.Attribute);
        desc1.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SubPlotComplexType::getMax, SubPlotComplexType::hasMax, SubPlotComplexType::setMax, SubPlotComplexType::deleteMax));
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            org.exolab.castor.xml.validators.DoubleValidator typeValidator =
                    new org.exolab.castor.xml.validators.DoubleValidator();
            fieldValidator1.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator1);
        // Enum-typed attribute: the text is matched against the constants of
        // SubplotYAxisScalingTypeEnumStringType rather than stored as a raw string.
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.SubplotYAxisScalingTypeEnumStringType.class, "_yAxisScalingType", "yAxisScalingType", org.exolab.castor.xml.NodeType.Attribute);
        {
            org.exolab.castor.xml.XmlFieldGetterSetter getterSetter = new org.exolab.castor.xml.XmlFieldGetterSetter(SubPlotComplexType::getYAxisScalingType, SubPlotComplexType::setYAxisScalingType);
            // EnumFieldHandler wraps the plain getter and setter, converting between the attribute
            // text and the enum constant before delegating to them.
            org.exolab.castor.xml.handlers.EnumFieldHandler handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.SubplotYAxisScalingTypeEnumStringType.class, getterSetter);
            desc1.setHandler(handler);
        }
        // Marked immutable like the other String and enum fields, so the value is handled as a
        // whole object rather than filled in field by field.
        desc1.setImmutable(true);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        // Empty FieldValidator: the enum handler already restricts values, so no extra type
        // validator is added here.
        desc1.setValidator(fieldValidator1);
        // Boolean attribute with presence tracking; an attribute left out stays unset instead of
        // reading as false.
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_convertDatum", "convertDatum", org.exolab.castor.xml.NodeType.Attribute);
        desc1.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SubPlotComplexType::getConvertDatum, SubPlotComplexType::hasConvertDatum, SubPlotComplexType::setConvertDatum, SubPlotComplexType::deleteConvertDatum));
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator =
                    new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator1.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator1);
        // Boolean stackPlot attribute handled like convertDatum, with the same has/delete presence
        // tracking.
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_stackPlot", "stackPlot", org.exolab.castor.xml.NodeType.Attribute);
        desc1.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SubPlotComplexType::getStackPlot, SubPlotComplexType::hasStackPlot, SubPlotComplexType::setStackPlot, SubPlotComplexType::deleteStackPlot));
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator =
                    new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator1.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator1);
        // First child element; from here on every element descriptor sets the namespace URI and is
        // single-valued unless marked otherwise.
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc1.setImmutable(true);
        desc1.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SubPlotComplexType::getDescription, SubPlotComplexType::setDescription));
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setMultivalued(false);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator =
                    new org.exolab.castor.xml.validators.StringValidator();
            // Whitespace is kept exactly as written, so leading spaces or line breaks inside the
            // description survive a read and write.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator1.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator1);
        // Enum element for the subplot type, converted through EnumFieldHandler just as the enum
        // attributes are.
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.SubPlotEnumStringType.class, "_subPlotType", "subPlotType", org.exolab.castor.xml.NodeType.Element);
        {
            org.exolab.castor.xml.XmlFieldGetterSetter getterSetter = new org.exolab.castor.xml.XmlFieldGetterSetter(SubPlotComplexType::getSubPlotType, SubPlotComplexType::setSubPlotType);
            org.exolab.castor.xml.handlers.EnumFieldHandler handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.SubPlotEnumStringType.class, getterSetter);
            desc1.setHandler(handler);
        }
        desc1.setImmutable(true);
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setMultivalued(false);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        desc1.setValidator(fieldValidator1);
        // The chart axis format is a choice group, not an element of its own, so this descriptor
        // carries a placeholder name instead of a real XML name.
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ChartAxisFormatChoice.class, "_chartAxisFormatChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler create a fresh ChartAxisFormatChoice when one
        // of its child elements is read and none is set yet.
        desc1.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SubPlotComplexType::getChartAxisFormatChoice, SubPlotComplexType::setChartAxisFormatChoice, ChartAxisFormatChoice::new));
        // As a container, its fields are read and written as if they belonged directly to
        // SubPlotComplexType, with no wrapping element.
        desc1.setContainer(true);
        // The nested descriptor decides which choice child elements exist and how they map onto
        // ChartAxisFormatChoice.
        desc1.setClassDescriptor(new ChartAxisFormatChoiceDescriptor());
        desc1.setMultivalued(false);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        desc1.setValidator(fieldValidator1);
        // Integer element with presence tracking, checked against an inclusive range below.
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_barMarginPercentage", "barMarginPercentage", org.exolab.castor.xml.NodeType.Element);
        desc1.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SubPlotComplexType::getBarMarginPercentage, SubPlotComplexType::hasBarMarginPercentage, SubPlotComplexType::setBarMarginPercentage, SubPlotComplexType::deleteBarMarginPercentage));
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setMultivalued(false);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            org.exolab.castor.xml.validators.IntegerValidator typeValidator =
                    new org.exolab.castor.xml.validators.IntegerValidator();
            // Inclusive bounds 0 to 100: for example 0 and 100 pass while -1 or 101 fail
            // validation.
            typeValidator.setMinInclusive(0);
            typeValidator.setMaxInclusive(100);
            fieldValidator1.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator1);
        // The inverted, logarithmic, drawingOrderInverted and splitForDifferentRuns elements
        // follow one shape: optional boolean with has/delete and a BooleanValidator.
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_inverted", "inverted", org.exolab.castor.xml.NodeType.Element);
        desc1.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SubPlotComplexType::getInverted, SubPlotComplexType::hasInverted, SubPlotComplexType::setInverted, SubPlotComplexType::deleteInverted));
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setMultivalued(false);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator =
                    new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator1.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator1);
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_logarithmic", "logarithmic", org.exolab.castor.xml.NodeType.Element);
        desc1.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SubPlotComplexType::getLogarithmic, SubPlotComplexType::hasLogarithmic, SubPlotComplexType::setLogarithmic, SubPlotComplexType::deleteLogarithmic));
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setMultivalued(false);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator =
                    new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator1.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator1);
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_drawingOrderInverted", "drawingOrderInverted", org.exolab.castor.xml.NodeType.Element);
        desc1.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SubPlotComplexType::getDrawingOrderInverted, SubPlotComplexType::hasDrawingOrderInverted, SubPlotComplexType::setDrawingOrderInverted, SubPlotComplexType::deleteDrawingOrderInverted));
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setMultivalued(false);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator =
                    new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator1.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator1);
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_splitForDifferentRuns", "splitForDifferentRuns", org.exolab.castor.xml.NodeType.Element);
        desc1.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SubPlotComplexType::getSplitForDifferentRuns, SubPlotComplexType::hasSplitForDifferentRuns, SubPlotComplexType::setSplitForDifferentRuns, SubPlotComplexType::deleteSplitForDifferentRuns));
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setMultivalued(false);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator =
                    new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator1.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator1);
        // Optional integer weight; only a lower bound applies.
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_plotWeight", "plotWeight", org.exolab.castor.xml.NodeType.Element);
        desc1.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SubPlotComplexType::getPlotWeight, SubPlotComplexType::hasPlotWeight, SubPlotComplexType::setPlotWeight, SubPlotComplexType::deletePlotWeight));
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setMultivalued(false);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            org.exolab.castor.xml.validators.IntegerValidator typeValidator =
                    new org.exolab.castor.xml.validators.IntegerValidator();
            // Minimum 1 inclusive, so a weight of 0 or below fails while 1 and any larger value
            // pass.
            typeValidator.setMinInclusive(1);
            fieldValidator1.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator1);
        // Optional double weight, bounded only from below.
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_plotSeparatorWeight", "plotSeparatorWeight", org.exolab.castor.xml.NodeType.Element);
        desc1.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SubPlotComplexType::getPlotSeparatorWeight, SubPlotComplexType::hasPlotSeparatorWeight, SubPlotComplexType::setPlotSeparatorWeight, SubPlotComplexType::deletePlotSeparatorWeight));
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setMultivalued(false);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            org.exolab.castor.xml.validators.DoubleValidator typeValidator =
                    new org.exolab.castor.xml.validators.DoubleValidator();
            // Zero itself is allowed here, so 0.0 passes and -0.5 fails.
            typeValidator.setMinInclusive(0.0);
            fieldValidator1.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator1);
        // Enum element choosing the threshold axis, converted through EnumFieldHandler and given
        // an empty FieldValidator.
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.SubPlotChartAxisEnumStringType.class, "_thresholdAxis", "thresholdAxis", org.exolab.castor.xml.NodeType.Element);
        {
            org.exolab.castor.xml.XmlFieldGetterSetter getterSetter = new org.exolab.castor.xml.XmlFieldGetterSetter(SubPlotComplexType::getThresholdAxis, SubPlotComplexType::setThresholdAxis);
            org.exolab.castor.xml.handlers.EnumFieldHandler handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.SubPlotChartAxisEnumStringType.class, getterSetter);
            desc1.setHandler(handler);
        }
        desc1.setImmutable(true);
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setMultivalued(false);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        desc1.setValidator(fieldValidator1);
        // Enum element for threshold axis scaling, set up the same way as thresholdAxis.
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ThresholdAxisScalingEnumStringType.class, "_thresholdAxisScaling", "thresholdAxisScaling", org.exolab.castor.xml.NodeType.Element);
        {
            org.exolab.castor.xml.XmlFieldGetterSetter getterSetter = new org.exolab.castor.xml.XmlFieldGetterSetter(SubPlotComplexType::getThresholdAxisScaling, SubPlotComplexType::setThresholdAxisScaling);
            org.exolab.castor.xml.handlers.EnumFieldHandler handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ThresholdAxisScalingEnumStringType.class, getterSetter);
            desc1.setHandler(handler);
        }
        desc1.setImmutable(true);
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setMultivalued(false);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        desc1.setValidator(fieldValidator1);
        // The three forecast confidence spans share TimeSpanComplexType and differ only in element
        // name and accessor pair, so each can be set independently.
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_forecastConfidenceTimeSpan1", "forecastConfidenceTimeSpan1", org.exolab.castor.xml.NodeType.Element);
        // The handler builds a new TimeSpanComplexType through the constructor reference when the
        // element is read and hands it to the setter.
        desc1.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SubPlotComplexType::getForecastConfidenceTimeSpan1, SubPlotComplexType::setForecastConfidenceTimeSpan1, TimeSpanComplexType::new));
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setMultivalued(false);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        desc1.setValidator(fieldValidator1);
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_forecastConfidenceTimeSpan2", "forecastConfidenceTimeSpan2", org.exolab.castor.xml.NodeType.Element);
        desc1.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SubPlotComplexType::getForecastConfidenceTimeSpan2, SubPlotComplexType::setForecastConfidenceTimeSpan2, TimeSpanComplexType::new));
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setMultivalued(false);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        desc1.setValidator(fieldValidator1);
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_forecastConfidenceTimeSpan3", "forecastConfidenceTimeSpan3", org.exolab.castor.xml.NodeType.Element);
        desc1.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SubPlotComplexType::getForecastConfidenceTimeSpan3, SubPlotComplexType::setForecastConfidenceTimeSpan3, TimeSpanComplexType::new));
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setMultivalued(false);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        desc1.setValidator(fieldValidator1);
        // List field: every line element found is turned into its own SubPlotLineComplexType.
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SubPlotLineComplexType.class, "_lineList", "line", org.exolab.castor.xml.NodeType.Element);
        // Reads use the constructor to make each entry and addLine to append it, so entries keep
        // document order; writes read them back via getLine.
        desc1.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SubPlotComplexType, nl.ixvodex.fews.castor.SubPlotLineComplexType>(SubPlotComplexType::getLine, SubPlotComplexType::addLine, SubPlotLineComplexType::new));
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setMultivalued(true);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            // minOccurs 0 lets a subplot have no line elements at all; no upper limit is set.
            fieldValidator1.setMinOccurs(0);
        }
        desc1.setValidator(fieldValidator1);
        // Area entries are collected the same way as lines, appended through addArea, and may also
        // be absent.
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SubPlotAreaComplexType.class, "_areaList", "area", org.exolab.castor.xml.NodeType.Element);
        desc1.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SubPlotComplexType, nl.ixvodex.fews.castor.SubPlotAreaComplexType>(SubPlotComplexType::getArea, SubPlotComplexType::addArea, SubPlotAreaComplexType::new));
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setMultivalued(true);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            fieldValidator1.setMinOccurs(0);
        }
        desc1.setValidator(fieldValidator1);
        // Single optional clustered bars element, created on demand through its constructor
        // reference.
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(SubPlotClusteredBarsComplexType.class, "_clusteredBars", "clusteredBars", org.exolab.castor.xml.NodeType.Element);
        desc1.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SubPlotComplexType::getClusteredBars, SubPlotComplexType::setClusteredBars, SubPlotClusteredBarsComplexType::new));
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setMultivalued(false);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        desc1.setValidator(fieldValidator1);
        // Variable line width entries form another repeatable list that may be empty.
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SubPlotVariableLineWidthComplexType.class, "_variableLineWidthList", "variableLineWidth", org.exolab.castor.xml.NodeType.Element);
        desc1.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SubPlotComplexType, nl.ixvodex.fews.castor.SubPlotVariableLineWidthComplexType>(SubPlotComplexType::getVariableLineWidth, SubPlotComplexType::addVariableLineWidth, SubPlotVariableLineWidthComplexType::new));
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setMultivalued(true);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            fieldValidator1.setMinOccurs(0);
        }
        desc1.setValidator(fieldValidator1);
        // Second choice group, class breaks, stored as a container field with a placeholder name
        // like the chart axis format choice.
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ClassBreaksChoice.class, "_classBreaksChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc1.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SubPlotComplexType::getClassBreaksChoice, SubPlotComplexType::setClassBreaksChoice, ClassBreaksChoice::new));
        desc1.setContainer(true);
        // ClassBreaksChoiceDescriptor supplies the actual child elements of this choice.
        desc1.setClassDescriptor(new ClassBreaksChoiceDescriptor());
        desc1.setMultivalued(false);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        desc1.setValidator(fieldValidator1);
        // Enum element for the grid plot direction, converted through EnumFieldHandler.
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.GridPlotDirectionTypeEnumStringType.class, "_direction", "direction", org.exolab.castor.xml.NodeType.Element);
        {
            org.exolab.castor.xml.XmlFieldGetterSetter getterSetter = new org.exolab.castor.xml.XmlFieldGetterSetter(SubPlotComplexType::getDirection, SubPlotComplexType::setDirection);
            org.exolab.castor.xml.handlers.EnumFieldHandler handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.GridPlotDirectionTypeEnumStringType.class, getterSetter);
            desc1.setHandler(handler);
        }
        desc1.setImmutable(true);
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setMultivalued(false);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        desc1.setValidator(fieldValidator1);
        // Repeatable nested sequence group: a container and also multivalued, so its child
        // elements may repeat as a block, each block becoming one SubPlotComplexTypeSequence.
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(SubPlotComplexTypeSequence.class, "_subPlotComplexTypeSequenceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc1.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SubPlotComplexType, SubPlotComplexTypeSequence>(SubPlotComplexType::getSubPlotComplexTypeSequence, SubPlotComplexType::addSubPlotComplexTypeSequence, SubPlotComplexTypeSequence::new));
        desc1.setContainer(true);
        // SubPlotComplexTypeSequenceDescriptor defines the elements inside each repeated block.
        desc1.setClassDescriptor(new SubPlotComplexTypeSequenceDescriptor());
        desc1.setMultivalued(true);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            // Zero blocks are allowed, so a subplot may contain none of this group.
            fieldValidator1.setMinOccurs(0);
        }
        desc1.setValidator(fieldValidator1);
        // Last field in the sequence: repeatable additionalTimeSeries elements, appended in order
        // through addAdditionalTimeSeries.
        desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(AdditionalDisplayGroupsTimeSeriesComplexType.class, "_additionalTimeSeriesList", "additionalTimeSeries", org.exolab.castor.xml.NodeType.Element);
        desc1.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SubPlotComplexType, AdditionalDisplayGroupsTimeSeriesComplexType>(SubPlotComplexType::getAdditionalTimeSeries, SubPlotComplexType::addAdditionalTimeSeries, AdditionalDisplayGroupsTimeSeriesComplexType::new));
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setMultivalued(true);
        addFieldDescriptor(desc1);
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            fieldValidator1.setMinOccurs(0);
        }
        desc1.setValidator(fieldValidator1);
    }


    /**
     * No access mode is given; null is returned.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Reports no parent descriptor, so field lookups stop at this class.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Returns the identity field, which stays null as nothing here assigns it.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Java class Castor creates when unmarshalling an element matched by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SubPlotComplexType.class;
    }

    /**
     * Returns the unassigned prefix field, so the result is null.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Returns the fixed namespace URI field.
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor itself serves as the type validator, so validation runs over the field
     * validators registered in the constructor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    /**
     * Returns the fixed element name used for both reading and writing.
     */
    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
