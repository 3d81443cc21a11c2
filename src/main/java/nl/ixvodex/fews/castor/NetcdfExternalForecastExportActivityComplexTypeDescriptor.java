/*
 * Tells Castor how a NetcdfExternalForecastExportActivityComplexType maps to XML elements in the
 * fews namespace. The constructor registers one field descriptor per element, and each pairs an
 * element name with the class's getter and setter, or with its adder for the list. The order of
 * the addFieldDescriptor calls is also the order of the sequence. Three text elements come first,
 * then the nested ncMetaData object, then five boolean switches, and finally the repeated
 * timeSeriesSet elements. getJavaClass links this descriptor back to the class it describes.
 */
package nl.ixvodex.fews.castor;

/**
 * Class NetcdfExternalForecastExportActivityComplexTypeDescriptor: the XML form of NetcdfExternalForecastExportActivityComplexType: the file name, area, source, the time series sets and the settings the archive writer reads.
 */
public class NetcdfExternalForecastExportActivityComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public NetcdfExternalForecastExportActivityComplexTypeDescriptor() {
        super();
        setXMLName("netcdfExternalForecastExportActivityComplexType");
        // A sequence compositor expects the child elements in the order the descriptors are added
        // below, which is not the order the fields are declared in the class, so adding or moving
        // a descriptor changes the expected element order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _fileName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileName", "fileName", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NetcdfExternalForecastExportActivityComplexType::getFileName, NetcdfExternalForecastExportActivityComplexType::setFileName));
        // Marked immutable, as are the other two String fields; the boolean, ncMetaData and list
        // descriptors are not.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _areaId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_areaId", "areaId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NetcdfExternalForecastExportActivityComplexType::getAreaId, NetcdfExternalForecastExportActivityComplexType::setAreaId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _sourceId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_sourceId", "sourceId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NetcdfExternalForecastExportActivityComplexType::getSourceId, NetcdfExternalForecastExportActivityComplexType::setSourceId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _ncMetaData
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NcMetaDataComplexType.class, "_ncMetaData", "ncMetaData", org.exolab.castor.xml.NodeType.Element);
        // Unlike the String fields, ncMetaData is a nested object. The NcMetaDataComplexType
        // constructor reference lets the handler create a fresh instance to read the element into,
        // and the class descriptor set next describes that object's own children.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(NetcdfExternalForecastExportActivityComplexType::getNcMetaData, NetcdfExternalForecastExportActivityComplexType::setNcMetaData, nl.ixvodex.fews.castor.NcMetaDataComplexType::new));
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.NcMetaDataComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _includeComments
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_includeComments", "includeComments", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NetcdfExternalForecastExportActivityComplexType::getIncludeComments, NetcdfExternalForecastExportActivityComplexType::setIncludeComments));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _includeFlags
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_includeFlags", "includeFlags", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NetcdfExternalForecastExportActivityComplexType::getIncludeFlags, NetcdfExternalForecastExportActivityComplexType::setIncludeFlags));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _includeTimeSeriesProperties
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_includeTimeSeriesProperties", "includeTimeSeriesProperties", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NetcdfExternalForecastExportActivityComplexType::getIncludeTimeSeriesProperties, NetcdfExternalForecastExportActivityComplexType::setIncludeTimeSeriesProperties));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _includeTimeRanges
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_includeTimeRanges", "includeTimeRanges", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NetcdfExternalForecastExportActivityComplexType::getIncludeTimeRanges, NetcdfExternalForecastExportActivityComplexType::setIncludeTimeRanges));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _includeValueRanges
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_includeValueRanges", "includeValueRanges", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NetcdfExternalForecastExportActivityComplexType::getIncludeValueRanges, NetcdfExternalForecastExportActivityComplexType::setIncludeValueRanges));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeSeriesSetList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_timeSeriesSetList", "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
        // The list is read out through getTimeSeriesSet, which returns a new array from toArray,
        // so changing that array leaves the object unchanged. Unmarshalling appends through
        // addTimeSeriesSet, which keeps document order, into a new TimeSeriesSetComplexType made
        // by the constructor reference.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<NetcdfExternalForecastExportActivityComplexType, nl.ixvodex.fews.castor.TimeSeriesSetComplexType>(NetcdfExternalForecastExportActivityComplexType::getTimeSeriesSet, NetcdfExternalForecastExportActivityComplexType::addTimeSeriesSet, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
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
        // Castor uses this to match the descriptor to
        // NetcdfExternalForecastExportActivityComplexType when marshalling and unmarshalling.
        return nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivityComplexType.class;
    }
}
