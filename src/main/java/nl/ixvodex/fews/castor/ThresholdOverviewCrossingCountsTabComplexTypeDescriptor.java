package nl.ixvodex.fews.castor;

/**
 * Class ThresholdOverviewCrossingCountsTabComplexTypeDescriptor: the XML form of ThresholdOverviewCrossingCountsTabComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ThresholdOverviewCrossingCountsTabComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ThresholdOverviewCrossingCountsTabComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ThresholdOverviewCrossingCountsTabComplexType");
        // Sequence compositor: elements are expected in registration order, with relativePeriod
        // first and tabName last.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _relativePeriodList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_relativePeriodList", "relativePeriod", org.exolab.castor.xml.NodeType.Element);
        // List handler: for each relativePeriod element read, a RelativePeriodComplexType is
        // created through its constructor and passed to addRelativePeriod. Three such elements
        // therefore give three add calls in document order. Writing walks the list returned by
        // getRelativePeriod.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ThresholdOverviewCrossingCountsTabComplexType, nl.ixvodex.fews.castor.RelativePeriodComplexType>(ThresholdOverviewCrossingCountsTabComplexType::getRelativePeriod, ThresholdOverviewCrossingCountsTabComplexType::addRelativePeriod, nl.ixvodex.fews.castor.RelativePeriodComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets the element repeat. No occurrence bounds are set on the validator here.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _countAllActiveThresholds
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_countAllActiveThresholds", "countAllActiveThresholds", org.exolab.castor.xml.NodeType.Element);
        // The boolean is optional: besides get and set, the handler receives
        // hasCountAllActiveThresholds and deleteCountAllActiveThresholds. This lets an unset
        // value, which a bare primitive cannot express, be told apart from false, and lets it be
        // cleared.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ThresholdOverviewCrossingCountsTabComplexType::getCountAllActiveThresholds, ThresholdOverviewCrossingCountsTabComplexType::hasCountAllActiveThresholds, ThresholdOverviewCrossingCountsTabComplexType::setCountAllActiveThresholds, ThresholdOverviewCrossingCountsTabComplexType::deleteCountAllActiveThresholds));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _countWarningAreas
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_countWarningAreas", "countWarningAreas", org.exolab.castor.xml.NodeType.Element);
        // Same optional-boolean pattern as countAllActiveThresholds, using the has and delete
        // methods for countWarningAreas.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ThresholdOverviewCrossingCountsTabComplexType::getCountWarningAreas, ThresholdOverviewCrossingCountsTabComplexType::hasCountWarningAreas, ThresholdOverviewCrossingCountsTabComplexType::setCountWarningAreas, ThresholdOverviewCrossingCountsTabComplexType::deleteCountWarningAreas));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _multipleTimeSeriesHandlingType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.MultipleTimeSeriesHandlingTypeEnumStringType.class, "_multipleTimeSeriesHandlingType", "multipleTimeSeriesHandlingType", org.exolab.castor.xml.NodeType.Element);
        // The getter and setter are wrapped in an enum handler for
        // MultipleTimeSeriesHandlingTypeEnumStringType, which converts between the element text
        // and that enum type.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.MultipleTimeSeriesHandlingTypeEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdOverviewCrossingCountsTabComplexType::getMultipleTimeSeriesHandlingType, ThresholdOverviewCrossingCountsTabComplexType::setMultipleTimeSeriesHandlingType)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _noThresholdsDefinedText
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_noThresholdsDefinedText", "noThresholdsDefinedText", org.exolab.castor.xml.NodeType.Element);
        // The three text fields use the plain getter/setter handler. Strings are immutable, so
        // each parsed value replaces the old one through its setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdOverviewCrossingCountsTabComplexType::getNoThresholdsDefinedText, ThresholdOverviewCrossingCountsTabComplexType::setNoThresholdsDefinedText));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _noDataAvailableText
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_noDataAvailableText", "noDataAvailableText", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdOverviewCrossingCountsTabComplexType::getNoDataAvailableText, ThresholdOverviewCrossingCountsTabComplexType::setNoDataAvailableText));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _crossingCountZeroText
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_crossingCountZeroText", "crossingCountZeroText", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdOverviewCrossingCountsTabComplexType::getCrossingCountZeroText, ThresholdOverviewCrossingCountsTabComplexType::setCrossingCountZeroText));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _thresholdGroupId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_thresholdGroupId", "thresholdGroupId", org.exolab.castor.xml.NodeType.Element);
        // thresholdGroupId is kept as a plain string; this descriptor does not check it against
        // any threshold group.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdOverviewCrossingCountsTabComplexType::getThresholdGroupId, ThresholdOverviewCrossingCountsTabComplexType::setThresholdGroupId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tabName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_tabName", "tabName", org.exolab.castor.xml.NodeType.Element);
        // tabName is registered last, so in the sequence it follows thresholdGroupId.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdOverviewCrossingCountsTabComplexType::getTabName, ThresholdOverviewCrossingCountsTabComplexType::setTabName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null: no access mode is declared.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Ties the descriptor to ThresholdOverviewCrossingCountsTabComplexType, the class whose
        // accessors the handlers above call.
        return nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType.class;
    }
}
