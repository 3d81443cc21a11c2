/*
 * Describes to Castor how TimeSeriesStatisticalFunctionComplexType maps to XML: five attributes
 * (function, id, ignoreMissings, label, aggregateByParameterType) followed by a sequence of child
 * elements in the nsURI namespace. For each property the constructor builds an
 * XMLFieldDescriptorImpl, wires it to the bean's getter and setter (or getter and adder for lists)
 * through a handler, and attaches a FieldValidator carrying any type constraints. It then
 * registers the descriptor with addFieldDescriptor. Castor's marshaller and unmarshaller reach the
 * bean only through these handlers. Validation runs the registered field validators, because
 * getValidator returns this descriptor. The compositor is a sequence, so the order in which the
 * element descriptors are registered is the order the child elements must take.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor pairs this descriptor with its bean through getJavaClass, and everything it knows about
 * the bean is set up once in the constructor.
 */
public class TimeSeriesStatisticalFunctionComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    /**
     * Applied to every element descriptor below and returned by getNameSpaceURI. The attribute
     * descriptors never receive it, so attributes stay unqualified.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * The XML name returned by getXMLName for the type this descriptor maps.
     */
    private String xmlName = "TimeSeriesStatisticalFunctionComplexType";
    private XMLFieldDescriptor identity;

    /**
     * Each block below follows the same steps: create the descriptor with Java type, field name,
     * XML name and node kind; set the handler; register it; then build and attach its validator. A
     * new property must follow the same steps.
     */
    public TimeSeriesStatisticalFunctionComplexTypeDescriptor() {
        super();
        // With a sequence compositor, child elements are expected in registration order
        // (movingAccumulationTimeSpan first, statisticType last), so reordering the element blocks
        // changes the accepted XML.
        setCompositorAsSequence();

        // Reassigned before each use, so one field's handler never leaks into the next.
        org.exolab.castor.mapping.FieldHandler handler = null;

        // Also replaced with a fresh instance per field, so constraints from one field never apply
        // to another.
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        org.exolab.castor.xml.XMLFieldDescriptor attributeFieldDescriptor = null;



        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.StatisticalFunctionEnumStringType.class, "_function", "function", org.exolab.castor.xml.NodeType.Attribute);
        handler = new XmlFieldGetterSetter(TimeSeriesStatisticalFunctionComplexType::getFunction, TimeSeriesStatisticalFunctionComplexType::setFunction);
        // The plain getter/setter is wrapped so attribute text is converted to and from
        // StatisticalFunctionEnumStringType values instead of being stored as a raw string.
        desc.setHandler(new EnumFieldHandler(nl.ixvodex.fews.castor.types.StatisticalFunctionEnumStringType.class, handler));
        desc.setImmutable(true);
        // Together with minOccurs 1 below, validation fails when the function attribute is absent.
        // It is the only attribute marked required.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);



        // Unlike function, id is not marked required and gets no minOccurs.
        XMLFieldDescriptorImpl desc2 = new XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        desc2.setImmutable(true);


        desc2.setHandler(new XmlFieldGetterSetter(TimeSeriesStatisticalFunctionComplexType::getId, TimeSeriesStatisticalFunctionComplexType::setId));
        addFieldDescriptor(desc2);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // An id must have 1 to 64 characters. An empty id fails, and a 65-character id fails.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // Whitespace is kept as written, so the spaces in " a " count and give a length of 3.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc2.setValidator(fieldValidator);



        XMLFieldDescriptorImpl desc3 = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_ignoreMissings", "ignoreMissings", org.exolab.castor.xml.NodeType.Attribute);
        // A primitive boolean cannot be null, so the has/delete pair records whether the attribute
        // was present. This lets an absent attribute be told apart from an explicit false.
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesStatisticalFunctionComplexType::getIgnoreMissings, TimeSeriesStatisticalFunctionComplexType::hasIgnoreMissings, TimeSeriesStatisticalFunctionComplexType::setIgnoreMissings, TimeSeriesStatisticalFunctionComplexType::deleteIgnoreMissings);
        desc3.setHandler(handler);
        addFieldDescriptor(desc3);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc3.setValidator(fieldValidator);



        // Same pattern as id, but label has no length bounds, only whitespace preservation.
        XMLFieldDescriptorImpl desc4 = new XMLFieldDescriptorImpl(java.lang.String.class, "_label", "label", org.exolab.castor.xml.NodeType.Attribute);
        desc4.setImmutable(true);


        desc4.setHandler(new XmlFieldGetterSetter(TimeSeriesStatisticalFunctionComplexType::getLabel, TimeSeriesStatisticalFunctionComplexType::setLabel));
        addFieldDescriptor(desc4);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc4.setValidator(fieldValidator);



        // Uses the same optional-primitive pattern as ignoreMissings, with its own has/delete
        // methods.
        XMLFieldDescriptorImpl desc5 = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_aggregateByParameterType", "aggregateByParameterType", org.exolab.castor.xml.NodeType.Attribute);
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesStatisticalFunctionComplexType::getAggregateByParameterType, TimeSeriesStatisticalFunctionComplexType::hasAggregateByParameterType, TimeSeriesStatisticalFunctionComplexType::setAggregateByParameterType, TimeSeriesStatisticalFunctionComplexType::deleteAggregateByParameterType);
        desc5.setHandler(handler);
        addFieldDescriptor(desc5);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc5.setValidator(fieldValidator);



        // The first child element. The Java field name ends in List because the bean keeps all
        // occurrences.
        XMLFieldDescriptorImpl desc6 = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_movingAccumulationTimeSpanList", "movingAccumulationTimeSpan", org.exolab.castor.xml.NodeType.Element);

        // On marshalling the getter supplies the items. On unmarshalling the constructor reference
        // creates an empty TimeSpanComplexType for each element, Castor fills it, and the adder
        // appends it.
        handler = new XmlListFieldHandler<TimeSeriesStatisticalFunctionComplexType, nl.ixvodex.fews.castor.TimeSpanComplexType>(TimeSeriesStatisticalFunctionComplexType::getMovingAccumulationTimeSpan, TimeSeriesStatisticalFunctionComplexType::addMovingAccumulationTimeSpan, TimeSpanComplexType::new);
        desc6.setHandler(handler);

        desc6.setNameSpaceURI(nsURI);

        // Each repeated movingAccumulationTimeSpan element becomes one list entry, in document
        // order.
        desc6.setMultivalued(true);
        addFieldDescriptor(desc6);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Zero occurrences are accepted, and no maximum is set.
        fieldValidator.setMinOccurs(0);
        desc6.setValidator(fieldValidator);



        // Same list pattern as movingAccumulationTimeSpan, with TimeStepComplexType items created
        // per element.
        XMLFieldDescriptorImpl desc7 = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeStepComplexType.class, "_timeStepList", "timeStep", org.exolab.castor.xml.NodeType.Element);

        handler = new XmlListFieldHandler<TimeSeriesStatisticalFunctionComplexType, nl.ixvodex.fews.castor.TimeStepComplexType>(TimeSeriesStatisticalFunctionComplexType::getTimeStep, TimeSeriesStatisticalFunctionComplexType::addTimeStep, TimeStepComplexType::new);
        desc7.setHandler(handler);

        desc7.setNameSpaceURI(nsURI);

        desc7.setMultivalued(true);
        addFieldDescriptor(desc7);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc7.setValidator(fieldValidator);



        // Same list pattern, each samples element being unmarshalled into a new
        // SampleSpanComplexType.
        XMLFieldDescriptorImpl desc8 = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SampleSpanComplexType.class, "_samplesList", "samples", org.exolab.castor.xml.NodeType.Element);

        handler = new XmlListFieldHandler<TimeSeriesStatisticalFunctionComplexType, nl.ixvodex.fews.castor.SampleSpanComplexType>(TimeSeriesStatisticalFunctionComplexType::getSamples, TimeSeriesStatisticalFunctionComplexType::addSamples, SampleSpanComplexType::new);
        desc8.setHandler(handler);

        desc8.setNameSpaceURI(nsURI);

        desc8.setMultivalued(true);
        addFieldDescriptor(desc8);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc8.setValidator(fieldValidator);



        // The string list handler has no factory, since each value is built from the element text.
        // setImmutable marks that.
        XMLFieldDescriptorImpl desc9 = new XMLFieldDescriptorImpl(java.lang.String.class, "_observedParameterIdList", "observedParameterId", org.exolab.castor.xml.NodeType.Element);
        desc9.setImmutable(true);

        handler = new XmlListFieldHandler<TimeSeriesStatisticalFunctionComplexType, java.lang.String>(TimeSeriesStatisticalFunctionComplexType::getObservedParameterId, TimeSeriesStatisticalFunctionComplexType::addObservedParameterId);
        desc9.setHandler(handler);

        desc9.setNameSpaceURI(nsURI);

        desc9.setMultivalued(true);
        addFieldDescriptor(desc9);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        {
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // The 1 to 64 length rule applies to each observedParameterId entry on its own, not to
            // the list as a whole.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc9.setValidator(fieldValidator);



        // Mirrors observedParameterId exactly, including the per-entry length limits.
        XMLFieldDescriptorImpl desc10 = new XMLFieldDescriptorImpl(java.lang.String.class, "_simulatedParameterIdList", "simulatedParameterId", org.exolab.castor.xml.NodeType.Element);
        desc10.setImmutable(true);

        handler = new XmlListFieldHandler<TimeSeriesStatisticalFunctionComplexType, java.lang.String>(TimeSeriesStatisticalFunctionComplexType::getSimulatedParameterId, TimeSeriesStatisticalFunctionComplexType::addSimulatedParameterId);
        desc10.setHandler(handler);

        desc10.setNameSpaceURI(nsURI);

        desc10.setMultivalued(true);
        addFieldDescriptor(desc10);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        {
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc10.setValidator(fieldValidator);



        XMLFieldDescriptorImpl desc11 = new XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_maxEstimatedValue", "maxEstimatedValue", org.exolab.castor.xml.NodeType.Element);
        // The float counterpart of the optional-primitive handler. The has/delete pair keeps an
        // absent element distinct from 0.0.
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesStatisticalFunctionComplexType::getMaxEstimatedValue, TimeSeriesStatisticalFunctionComplexType::hasMaxEstimatedValue, TimeSeriesStatisticalFunctionComplexType::setMaxEstimatedValue, TimeSeriesStatisticalFunctionComplexType::deleteMaxEstimatedValue);
        desc11.setHandler(handler);

        desc11.setNameSpaceURI(nsURI);

        // A single optional value, so a second maxEstimatedValue element is not collected into a
        // list.
        desc11.setMultivalued(false);
        addFieldDescriptor(desc11);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            org.exolab.castor.xml.validators.FloatValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc11.setValidator(fieldValidator);



        XMLFieldDescriptorImpl desc12 = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType.class, "_lineStyle", "lineStyle", org.exolab.castor.xml.NodeType.Element);
        handler = new XmlFieldGetterSetter(TimeSeriesStatisticalFunctionComplexType::getLineStyle, TimeSeriesStatisticalFunctionComplexType::setLineStyle);
        // Element text is converted to ChartLineStyleEnumStringType through the enum handler, as
        // for the function attribute.
        desc12.setHandler(new EnumFieldHandler(nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType.class, handler));
        desc12.setImmutable(true);
        desc12.setNameSpaceURI(nsURI);

        desc12.setMultivalued(false);
        addFieldDescriptor(desc12);

        // No type validator is attached, so only occurrence rules are checked here. Value checking
        // rests on the enum conversion.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();

        desc12.setValidator(fieldValidator);



        // A free-form string element with whitespace preserved and no length bounds.
        XMLFieldDescriptorImpl desc13 = new XMLFieldDescriptorImpl(java.lang.String.class, "_dateFormat", "dateFormat", org.exolab.castor.xml.NodeType.Element);
        desc13.setImmutable(true);


        desc13.setHandler(new XmlFieldGetterSetter(TimeSeriesStatisticalFunctionComplexType::getDateFormat, TimeSeriesStatisticalFunctionComplexType::setDateFormat));
        desc13.setNameSpaceURI(nsURI);

        desc13.setMultivalued(false);
        addFieldDescriptor(desc13);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc13.setValidator(fieldValidator);



        XMLFieldDescriptorImpl desc14 = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.HistoricalPeriodsComplexType.class, "_historicalPeriods", "historicalPeriods", org.exolab.castor.xml.NodeType.Element);
        // A single nested element. The factory creates the HistoricalPeriodsComplexType that
        // Castor fills before setHistoricalPeriods stores it.
        handler = new XmlFieldGetterSetterNewInstance(TimeSeriesStatisticalFunctionComplexType::getHistoricalPeriods, TimeSeriesStatisticalFunctionComplexType::setHistoricalPeriods, HistoricalPeriodsComplexType::new);
        desc14.setHandler(handler);
        desc14.setNameSpaceURI(nsURI);

        desc14.setMultivalued(false);
        addFieldDescriptor(desc14);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc14.setValidator(fieldValidator);



        // Repeating season elements, each unmarshalled into a new ColoredSeasonComplexType and
        // appended through addSeason.
        XMLFieldDescriptorImpl desc15 = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ColoredSeasonComplexType.class, "_seasonList", "season", org.exolab.castor.xml.NodeType.Element);

        handler = new XmlListFieldHandler<TimeSeriesStatisticalFunctionComplexType, nl.ixvodex.fews.castor.ColoredSeasonComplexType>(TimeSeriesStatisticalFunctionComplexType::getSeason, TimeSeriesStatisticalFunctionComplexType::addSeason, ColoredSeasonComplexType::new);
        desc15.setHandler(handler);

        desc15.setNameSpaceURI(nsURI);

        desc15.setMultivalued(true);
        addFieldDescriptor(desc15);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc15.setValidator(fieldValidator);



        // Like dateFormat, a string with preserved whitespace and no length bounds.
        XMLFieldDescriptorImpl desc16 = new XMLFieldDescriptorImpl(java.lang.String.class, "_areaFunction", "areaFunction", org.exolab.castor.xml.NodeType.Element);
        desc16.setImmutable(true);


        desc16.setHandler(new XmlFieldGetterSetter(TimeSeriesStatisticalFunctionComplexType::getAreaFunction, TimeSeriesStatisticalFunctionComplexType::setAreaFunction));
        desc16.setNameSpaceURI(nsURI);

        desc16.setMultivalued(false);
        addFieldDescriptor(desc16);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc16.setValidator(fieldValidator);



        // A single element with the same 1 to 64 character rule as the id attribute.
        XMLFieldDescriptorImpl desc17 = new XMLFieldDescriptorImpl(java.lang.String.class, "_parameterId", "parameterId", org.exolab.castor.xml.NodeType.Element);
        desc17.setImmutable(true);


        desc17.setHandler(new XmlFieldGetterSetter(TimeSeriesStatisticalFunctionComplexType::getParameterId, TimeSeriesStatisticalFunctionComplexType::setParameterId));
        desc17.setNameSpaceURI(nsURI);

        desc17.setMultivalued(false);
        addFieldDescriptor(desc17);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc17.setValidator(fieldValidator);



        // A string list with the same per-entry 1 to 64 rule as observedParameterId.
        XMLFieldDescriptorImpl desc18 = new XMLFieldDescriptorImpl(java.lang.String.class, "_allowedInputParameterIdList", "allowedInputParameterId", org.exolab.castor.xml.NodeType.Element);
        desc18.setImmutable(true);

        handler = new XmlListFieldHandler<TimeSeriesStatisticalFunctionComplexType, java.lang.String>(TimeSeriesStatisticalFunctionComplexType::getAllowedInputParameterId, TimeSeriesStatisticalFunctionComplexType::addAllowedInputParameterId);
        desc18.setHandler(handler);

        desc18.setNameSpaceURI(nsURI);

        desc18.setMultivalued(true);
        addFieldDescriptor(desc18);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        {
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc18.setValidator(fieldValidator);



        // The last element in the sequence, so statisticType elements must come after all others.
        XMLFieldDescriptorImpl desc19 = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LongTermStatisticFunctionType.class, "_statisticTypeList", "statisticType", org.exolab.castor.xml.NodeType.Element);

        handler = new XmlListFieldHandler<TimeSeriesStatisticalFunctionComplexType, nl.ixvodex.fews.castor.LongTermStatisticFunctionType>(TimeSeriesStatisticalFunctionComplexType::getStatisticType, TimeSeriesStatisticalFunctionComplexType::addStatisticType, LongTermStatisticFunctionType::new);
        desc19.setHandler(handler);

        desc19.setNameSpaceURI(nsURI);

        desc19.setMultivalued(true);
        addFieldDescriptor(desc19);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc19.setValidator(fieldValidator);
    }

    /**
     * No access mode is declared by this descriptor.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * There is no parent class descriptor, so every mapped field is the one registered in the
     * constructor.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Returns the identity field, which the constructor does not assign.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Ties this descriptor to the bean class whose getters and setters the handlers call.
     */
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionComplexType.class;
    }

    /**
     * Returns nsPrefix, which nothing in this class sets.
     */
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor acts as its own type validator, so validating the bean checks the field
     * validators registered in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
