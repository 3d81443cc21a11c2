/*
 * Tells Castor how ArchiveTimeSeriesSetComplexType maps to XML in the PI namespace. The
 * constructor adds one field descriptor per field, each with a handler built from the class's
 * accessor method references and a FieldValidator. None of them sets minOccurs or required, so
 * every element is optional to validation. The time step choice is a container field that
 * delegates to ArchiveTimeSeriesSetComplexTypeChoiceDescriptor, and the two id lists are
 * multivalued.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Class ArchiveTimeSeriesSetComplexTypeDescriptor: the XML form of ArchiveTimeSeriesSetComplexType (elements in the order
 * the PI modifiers writer sets them; the time step choice is a container).
 */
public class ArchiveTimeSeriesSetComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ArchiveTimeSeriesSetComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        setXMLName("ArchiveTimeSeriesSetComplexType");
        // Under a sequence compositor, elements are expected in the order their descriptors are
        // added: moduleInstanceId, parameterId, qualifierId, locationId, timeSeriesType, then
        // timeStepId or timeStep, aggregationPeriod, ensembleId. Moving an addFieldDescriptor call
        // changes that order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _moduleInstanceId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_moduleInstanceId", "moduleInstanceId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ArchiveTimeSeriesSetComplexType::getModuleInstanceId, ArchiveTimeSeriesSetComplexType::setModuleInstanceId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _parameterId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parameterId", "parameterId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ArchiveTimeSeriesSetComplexType::getParameterId, ArchiveTimeSeriesSetComplexType::setParameterId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _qualifierIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_qualifierIdList", "qualifierId", org.exolab.castor.xml.NodeType.Element);
        // Marked multivalued: on reading, each qualifierId element is passed to addQualifierId in
        // document order. On writing, the array from getQualifierId() gives one element per entry,
        // and none for an empty list.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ArchiveTimeSeriesSetComplexType, java.lang.String>(ArchiveTimeSeriesSetComplexType::getQualifierId, ArchiveTimeSeriesSetComplexType::addQualifierId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _locationIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationIdList", "locationId", org.exolab.castor.xml.NodeType.Element);
        // Same list handling as qualifierId, through getLocationId() and addLocationId.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ArchiveTimeSeriesSetComplexType, java.lang.String>(ArchiveTimeSeriesSetComplexType::getLocationId, ArchiveTimeSeriesSetComplexType::addLocationId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeSeriesType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.types.TimeSeriesTypeEnumStringType.class, "_timeSeriesType", "timeSeriesType", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler wraps the plain getter/setter handler with the
        // TimeSeriesTypeEnumStringType class, so the element text is converted to and from that
        // enum type rather than stored as a string.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.pi.types.TimeSeriesTypeEnumStringType.class,
                new org.exolab.castor.xml.XmlFieldGetterSetter(ArchiveTimeSeriesSetComplexType::getTimeSeriesType, ArchiveTimeSeriesSetComplexType::setTimeSeriesType)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _archiveTimeSeriesSetComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.ArchiveTimeSeriesSetComplexTypeChoice.class, "_archiveTimeSeriesSetComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchiveTimeSeriesSetComplexType::getArchiveTimeSeriesSetComplexTypeChoice, ArchiveTimeSeriesSetComplexType::setArchiveTimeSeriesSetComplexTypeChoice, nl.ixvodex.fews.castor.pi.ArchiveTimeSeriesSetComplexTypeChoice::new));
        // As a container, the field has no element of its own, so its placeholder XML name is not
        // written. The class descriptor set on the next line supplies the timeStepId or timeStep
        // element at this point of the sequence. No namespace is set here because the choice
        // descriptor sets its own.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.pi.ArchiveTimeSeriesSetComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _aggregationPeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.RelativePeriodComplexType.class, "_aggregationPeriod", "aggregationPeriod", org.exolab.castor.xml.NodeType.Element);
        // aggregationPeriod and the choice are created through their constructor references when
        // read; unlike the string fields, neither is marked immutable.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchiveTimeSeriesSetComplexType::getAggregationPeriod, ArchiveTimeSeriesSetComplexType::setAggregationPeriod, nl.ixvodex.fews.castor.pi.RelativePeriodComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _ensembleId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_ensembleId", "ensembleId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ArchiveTimeSeriesSetComplexType::getEnsembleId, ArchiveTimeSeriesSetComplexType::setEnsembleId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * Returns null: no Castor access mode is given for this type.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.pi.ArchiveTimeSeriesSetComplexType.class;
    }
}
