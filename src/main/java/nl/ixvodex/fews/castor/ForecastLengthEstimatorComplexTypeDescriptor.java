/*
 * Tells the Castor XML binding how ForecastLengthEstimatorComplexType maps to XML. The constructor
 * creates one field descriptor per property and registers them in turn; each names the Java field,
 * the XML element and the namespace, and holds a handler built from the bound class's method
 * references. Four handler shapes appear: getter/setter for immutable values, list handlers with a
 * factory for repeated elements, get/has/set/delete handlers for optional booleans, and
 * getter/setter with a factory for nested complex types. getJavaClass ties the whole set to the
 * bound class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ForecastLengthEstimatorComplexTypeDescriptor: the XML form of ForecastLengthEstimatorComplexType (the
 * time zero / cold state choices and findLatestCommonExternalForecastTime, which ForecastLengthEstimator does not read, left out): fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ForecastLengthEstimatorComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ForecastLengthEstimatorComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ForecastLengthEstimatorComplexType");
        // With a sequence compositor, the order of the addFieldDescriptor calls below is the order
        // of the child elements, so moving a block changes that order.
        setCompositorAsSequence();
        // One variable is reused for every block. Each block makes a fresh descriptor and must end
        // with addFieldDescriptor, or its field is dropped without any error.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _timeZone
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_timeZone", "timeZone", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ForecastLengthEstimatorComplexType::getTimeZone, ForecastLengthEstimatorComplexType::setTimeZone));
        // timeZone is a String and gets no factory; marking it immutable has the value set as a
        // whole instead of creating an empty object to fill from child content.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalHistoricalTimeSeriesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_externalHistoricalTimeSeriesList", "externalHistoricalTimeSeries", org.exolab.castor.xml.NodeType.Element);
        // The getter supplies the array when writing, and the add method is called once for each
        // element read, with the factory creating a new TimeSeriesSetComplexType for it. For
        // example, three externalHistoricalTimeSeries elements give three new instances, added in
        // document order.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ForecastLengthEstimatorComplexType, nl.ixvodex.fews.castor.TimeSeriesSetComplexType>(ForecastLengthEstimatorComplexType::getExternalHistoricalTimeSeries, ForecastLengthEstimatorComplexType::addExternalHistoricalTimeSeries, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued is what lets the element repeat. The next three lists follow the same
        // pattern, and only their element names keep them apart.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalForecastTimeSeriesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_externalForecastTimeSeriesList", "externalForecastTimeSeries", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ForecastLengthEstimatorComplexType, nl.ixvodex.fews.castor.TimeSeriesSetComplexType>(ForecastLengthEstimatorComplexType::getExternalForecastTimeSeries, ForecastLengthEstimatorComplexType::addExternalForecastTimeSeries, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _simulatedForecastTimeSeriesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_simulatedForecastTimeSeriesList", "simulatedForecastTimeSeries", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ForecastLengthEstimatorComplexType, nl.ixvodex.fews.castor.TimeSeriesSetComplexType>(ForecastLengthEstimatorComplexType::getSimulatedForecastTimeSeries, ForecastLengthEstimatorComplexType::addSimulatedForecastTimeSeries, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _requiredExternalForecastTimeSeriesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_requiredExternalForecastTimeSeriesList", "requiredExternalForecastTimeSeries", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ForecastLengthEstimatorComplexType, nl.ixvodex.fews.castor.TimeSeriesSetComplexType>(ForecastLengthEstimatorComplexType::getRequiredExternalForecastTimeSeries, ForecastLengthEstimatorComplexType::addRequiredExternalForecastTimeSeries, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _shiftEndTimeAfterTime0Shift
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_shiftEndTimeAfterTime0Shift", "shiftEndTimeAfterTime0Shift", org.exolab.castor.xml.NodeType.Element);
        // A bare boolean getter cannot tell false from unset, so the has and delete references let
        // the handler tell an absent flag from an explicit false. skipRunWhenTime0EqualToLastRun,
        // ignoreCompletelyMissingTimeSeries and useLongestTimeSeries use the same four-reference
        // shape.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ForecastLengthEstimatorComplexType::getShiftEndTimeAfterTime0Shift, ForecastLengthEstimatorComplexType::hasShiftEndTimeAfterTime0Shift, ForecastLengthEstimatorComplexType::setShiftEndTimeAfterTime0Shift, ForecastLengthEstimatorComplexType::deleteShiftEndTimeAfterTime0Shift));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _time0CardinalTimeStep
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeStepComplexType.class, "_time0CardinalTimeStep", "time0CardinalTimeStep", org.exolab.castor.xml.NodeType.Element);
        // TimeStepComplexType is a nested complex type, so it is not marked immutable. The factory
        // supplies a new instance whose content is filled from the child elements before the
        // setter stores it.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecastLengthEstimatorComplexType::getTime0CardinalTimeStep, ForecastLengthEstimatorComplexType::setTime0CardinalTimeStep, nl.ixvodex.fews.castor.TimeStepComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _skipRunWhenTime0EqualToLastRun
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_skipRunWhenTime0EqualToLastRun", "skipRunWhenTime0EqualToLastRun", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ForecastLengthEstimatorComplexType::getSkipRunWhenTime0EqualToLastRun, ForecastLengthEstimatorComplexType::hasSkipRunWhenTime0EqualToLastRun, ForecastLengthEstimatorComplexType::setSkipRunWhenTime0EqualToLastRun, ForecastLengthEstimatorComplexType::deleteSkipRunWhenTime0EqualToLastRun));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _ignoreCompletelyMissingTimeSeries
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_ignoreCompletelyMissingTimeSeries", "ignoreCompletelyMissingTimeSeries", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ForecastLengthEstimatorComplexType::getIgnoreCompletelyMissingTimeSeries, ForecastLengthEstimatorComplexType::hasIgnoreCompletelyMissingTimeSeries, ForecastLengthEstimatorComplexType::setIgnoreCompletelyMissingTimeSeries, ForecastLengthEstimatorComplexType::deleteIgnoreCompletelyMissingTimeSeries));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _minForecastLength
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_minForecastLength", "minForecastLength", org.exolab.castor.xml.NodeType.Element);
        // minForecastLength and maxForecastLength share TimeSpanComplexType and differ only in
        // element name; nothing in this descriptor relates the two values to each other.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecastLengthEstimatorComplexType::getMinForecastLength, ForecastLengthEstimatorComplexType::setMinForecastLength, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _maxForecastLength
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_maxForecastLength", "maxForecastLength", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecastLengthEstimatorComplexType::getMaxForecastLength, ForecastLengthEstimatorComplexType::setMaxForecastLength, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _minForecastEndDay
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(org.exolab.castor.types.GMonthDay.class, "_minForecastEndDay", "minForecastEndDay", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ForecastLengthEstimatorComplexType::getMinForecastEndDay, ForecastLengthEstimatorComplexType::setMinForecastEndDay));
        // GMonthDay is handled like timeZone: no factory, and it is immutable, so the parsed value
        // is handed to the setter whole.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _useLongestTimeSeries
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_useLongestTimeSeries", "useLongestTimeSeries", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ForecastLengthEstimatorComplexType::getUseLongestTimeSeries, ForecastLengthEstimatorComplexType::hasUseLongestTimeSeries, ForecastLengthEstimatorComplexType::setUseLongestTimeSeries, ForecastLengthEstimatorComplexType::deleteUseLongestTimeSeries));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so this descriptor states no access mode of its own.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // The class returned here must be the one whose method references the handlers above use;
        // the handlers read and write instances of that class.
        return nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexType.class;
    }
}
