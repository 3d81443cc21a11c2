/*
 * Describes to Castor how a ChartComplexType is marshalled and unmarshalled: four attributes (id,
 * formatId, width, height), a run of namespaced child elements, three container fields whose own
 * descriptors place their members inline, and two repeated lists. The constructor builds one
 * XMLFieldDescriptorImpl per field, binding its XML name and node type to getter and setter method
 * references on ChartComplexType, and registers it with addFieldDescriptor. Nested objects are
 * created through constructor references when unmarshalling meets their element, and lists grow
 * one item per element through add methods. The two overrides report no access mode and bind the
 * descriptor to ChartComplexType.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ChartComplexTypeDescriptor: the XML form of ChartComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ChartComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ChartComplexTypeDescriptor() {
        super();
        // The namespace set here belongs to the ChartComplexType element itself; the attribute
        // descriptors below set none, while every named child element sets the same URI on its own
        // descriptor.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ChartComplexType");
        // Under the sequence compositor the child elements follow the order in which their
        // descriptors are added below, so moving a block changes where that element is expected
        // and written.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ChartComplexType::getId, ChartComplexType::setId));
        // Marking the String type immutable makes the unmarshaller build the value from the text
        // and hand it to the setter, rather than creating an object and filling it.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _formatId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_formatId", "formatId", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ChartComplexType::getFormatId, ChartComplexType::setFormatId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _width
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_width", "width", org.exolab.castor.xml.NodeType.Attribute);
        // Width is a required int with no delete method, unlike the optional numbers below; since
        // an int reads 0 when never set, only hasWidth tells an absent width from a width of 0.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(ChartComplexType::getWidth, ChartComplexType::hasWidth, ChartComplexType::setWidth));
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _height
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_height", "height", org.exolab.castor.xml.NodeType.Attribute);
        // Height follows the same required pattern as width: get, has and set, with no way to
        // clear it.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(ChartComplexType::getHeight, ChartComplexType::hasHeight, ChartComplexType::setHeight));
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _title
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_title", "title", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ChartComplexType::getTitle, ChartComplexType::setTitle));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _backgroundColor
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_backgroundColor", "backgroundColor", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ChartComplexType::getBackgroundColor, ChartComplexType::setBackgroundColor));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _backgroundOpaquenessPercentage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_backgroundOpaquenessPercentage", "backgroundOpaquenessPercentage", org.exolab.castor.xml.NodeType.Element);
        // An optional int: the delete method clears its presence flag so the element can be left
        // out again after being set.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ChartComplexType::getBackgroundOpaquenessPercentage, ChartComplexType::hasBackgroundOpaquenessPercentage, ChartComplexType::setBackgroundOpaquenessPercentage, ChartComplexType::deleteBackgroundOpaquenessPercentage));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _chartComplexTypeSequence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ChartComplexTypeSequence.class, "_chartComplexTypeSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference supplies a fresh ChartComplexTypeSequence when unmarshalling
        // first needs one, which is then stored through the setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ChartComplexType::getChartComplexTypeSequence, ChartComplexType::setChartComplexTypeSequence, nl.ixvodex.fews.castor.ChartComplexTypeSequence::new));
        desc.setContainer(true);
        // Giving the class descriptor here ties the container to
        // ChartComplexTypeSequenceDescriptor explicitly; each ChartComplexTypeDescriptor builds
        // its own instance.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ChartComplexTypeSequenceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _plotBackgroundReportImage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_plotBackgroundReportImage", "plotBackgroundReportImage", org.exolab.castor.xml.NodeType.Element);
        // Plot images are referenced by string, so the element content is stored as given.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ChartComplexType::getPlotBackgroundReportImage, ChartComplexType::setPlotBackgroundReportImage));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _plotForegroundReportImage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_plotForegroundReportImage", "plotForegroundReportImage", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ChartComplexType::getPlotForegroundReportImage, ChartComplexType::setPlotForegroundReportImage));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _chartComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ChartComplexTypeChoice.class, "_chartComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ChartComplexType::getChartComplexTypeChoice, ChartComplexType::setChartComplexTypeChoice, nl.ixvodex.fews.castor.ChartComplexTypeChoice::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ChartComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _chartComplexTypeChoice2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ChartComplexTypeChoice2.class, "_chartComplexTypeChoice2", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // A third inline container, following the same pattern, with its members mapped by
        // ChartComplexTypeChoice2Descriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ChartComplexType::getChartComplexTypeChoice2, ChartComplexType::setChartComplexTypeChoice2, nl.ixvodex.fews.castor.ChartComplexTypeChoice2::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ChartComplexTypeChoice2Descriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _leftAxisScaleUnit
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_leftAxisScaleUnit", "leftAxisScaleUnit", org.exolab.castor.xml.NodeType.Element);
        // Both scale units are optional doubles, written only while their has flag is set and
        // cleared through their delete methods.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ChartComplexType::getLeftAxisScaleUnit, ChartComplexType::hasLeftAxisScaleUnit, ChartComplexType::setLeftAxisScaleUnit, ChartComplexType::deleteLeftAxisScaleUnit));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _rightAxisScaleUnit
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_rightAxisScaleUnit", "rightAxisScaleUnit", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ChartComplexType::getRightAxisScaleUnit, ChartComplexType::hasRightAxisScaleUnit, ChartComplexType::setRightAxisScaleUnit, ChartComplexType::deleteRightAxisScaleUnit));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _leftAxis
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ChartAxisFormatComplexType.class, "_leftAxis", "leftAxis", org.exolab.castor.xml.NodeType.Element);
        // Unlike the containers, leftAxis keeps its own wrapping element; a
        // ChartAxisFormatComplexType is created from the constructor reference and filled from
        // that element's content.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ChartComplexType::getLeftAxis, ChartComplexType::setLeftAxis, nl.ixvodex.fews.castor.ChartAxisFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _chartRightAxisElements
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ChartRightAxisElements.class, "_chartRightAxisElements", "chartRightAxisElements", org.exolab.castor.xml.NodeType.Element);
        // The right-axis data is one nested object under its own chartRightAxisElements element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ChartComplexType::getChartRightAxisElements, ChartComplexType::setChartRightAxisElements, nl.ixvodex.fews.castor.ChartRightAxisElements::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _forecastConfidenceTimeSpan1
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_forecastConfidenceTimeSpan1", "forecastConfidenceTimeSpan1", org.exolab.castor.xml.NodeType.Element);
        // The three time spans share TimeSpanComplexType and differ only in XML name, so
        // forecastConfidenceTimeSpan2 always lands in the second field whatever order the others
        // take.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ChartComplexType::getForecastConfidenceTimeSpan1, ChartComplexType::setForecastConfidenceTimeSpan1, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _forecastConfidenceTimeSpan2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_forecastConfidenceTimeSpan2", "forecastConfidenceTimeSpan2", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ChartComplexType::getForecastConfidenceTimeSpan2, ChartComplexType::setForecastConfidenceTimeSpan2, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _forecastConfidenceTimeSpan3
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_forecastConfidenceTimeSpan3", "forecastConfidenceTimeSpan3", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ChartComplexType::getForecastConfidenceTimeSpan3, ChartComplexType::setForecastConfidenceTimeSpan3, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _thresholdGroupId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_thresholdGroupId", "thresholdGroupId", org.exolab.castor.xml.NodeType.Element);
        // A plain string element naming a threshold group.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ChartComplexType::getThresholdGroupId, ChartComplexType::setThresholdGroupId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _areaList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ChartAreaComplexType.class, "_areaList", "area", org.exolab.castor.xml.NodeType.Element);
        // Each area element creates a new ChartAreaComplexType and passes it to addArea; for
        // example three area elements give three addArea calls in document order, and marshalling
        // writes the items returned by getArea back in list order.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ChartComplexType, nl.ixvodex.fews.castor.ChartAreaComplexType>(ChartComplexType::getArea, ChartComplexType::addArea, nl.ixvodex.fews.castor.ChartAreaComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeSeriesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ChartTimeSeriesComplexType.class, "_timeSeriesList", "timeSeries", org.exolab.castor.xml.NodeType.Element);
        // Time series follow the same list pattern as areas, one ChartTimeSeriesComplexType per
        // timeSeries element.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ChartComplexType, nl.ixvodex.fews.castor.ChartTimeSeriesComplexType>(ChartComplexType::getTimeSeries, ChartComplexType::addTimeSeries, nl.ixvodex.fews.castor.ChartTimeSeriesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Binds this descriptor to ChartComplexType so Castor uses it for that class.
        return nl.ixvodex.fews.castor.ChartComplexType.class;
    }
}
