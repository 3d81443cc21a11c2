package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesSetInfoDescriptor: the XML form of TimeSeriesSetInfo: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TimeSeriesSetInfoDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TimeSeriesSetInfoDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TimeSeriesSetInfo");
        // The sequence compositor means the elements are expected in the order they are added
        // below, with moduleInstanceId first and readWriteMode last.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _moduleInstanceId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_moduleInstanceId", "moduleInstanceId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesSetInfo::getModuleInstanceId, TimeSeriesSetInfo::setModuleInstanceId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _parameterId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parameterId", "parameterId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesSetInfo::getParameterId, TimeSeriesSetInfo::setParameterId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeSeriesType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.TimeSeriesTypeEnumStringType.class, "_timeSeriesType", "timeSeriesType", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler wraps the plain getter and setter together with the
        // TimeSeriesTypeEnumStringType class, so the element text is converted to and from that
        // enum type rather than handled as a raw string.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.TimeSeriesTypeEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesSetInfo::getTimeSeriesType, TimeSeriesSetInfo::setTimeSeriesType)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeStep
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeStepComplexType.class, "_timeStep", "timeStep", org.exolab.castor.xml.NodeType.Element);
        // This field has no setImmutable call. The constructor reference gives the handler a way
        // to create a fresh TimeStepComplexType for a timeStep element, rather than replacing a
        // simple value.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesSetInfo::getTimeStep, TimeSeriesSetInfo::setTimeStep, nl.ixvodex.fews.castor.TimeStepComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _relativeViewPeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType.class, "_relativeViewPeriod", "relativeViewPeriod", org.exolab.castor.xml.NodeType.Element);
        // This field is built the same way as timeStep, with
        // TimeSeriesSetRelativePeriodComplexType supplying the instance; the layout of that nested
        // element comes from TimeSeriesSetRelativePeriodComplexTypeDescriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesSetInfo::getRelativeViewPeriod, TimeSeriesSetInfo::setRelativeViewPeriod, nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _readWriteMode
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.TimeSeriesReadWriteModeEnumStringType.class, "_readWriteMode", "readWriteMode", org.exolab.castor.xml.NodeType.Element);
        // This uses the same enum handling as timeSeriesType, here with
        // TimeSeriesReadWriteModeEnumStringType.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.TimeSeriesReadWriteModeEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesSetInfo::getReadWriteMode, TimeSeriesSetInfo::setReadWriteMode)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, which leaves the access mode undeclared; the namespace, XML name and
        // validator come from the inherited getters.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeSeriesSetInfo.class;
    }
}
