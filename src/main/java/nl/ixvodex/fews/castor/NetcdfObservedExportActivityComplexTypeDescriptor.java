/*
 * Maps a NetcdfObservedExportActivityComplexType to and from XML for the Castor framework. The
 * constructor registers each child field with a handler built from the bound class's method
 * references. Optional boolean flags carry has/delete methods so that an absent element stays
 * distinct from false. Two choice objects are registered as container fields, so their members
 * appear inline among this element's children, each handled by its own attached descriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class NetcdfObservedExportActivityComplexTypeDescriptor: the XML form of NetcdfObservedExportActivityComplexType: the file name choice, the time series sets and the settings the archive writer reads.
 */
public class NetcdfObservedExportActivityComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public NetcdfObservedExportActivityComplexTypeDescriptor() {
        super();
        // Sets the element name through the base class instead of overriding getXMLName.
        setXMLName("netcdfObservedExportActivityComplexType");
        // desc is reused for every field, so each group of configuration calls must finish before
        // desc is reassigned to the next field.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _netcdfObservedExportActivityComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexTypeChoice.class, "_netcdfObservedExportActivityComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Handler with factory: when a member of the choice is read, Castor creates the choice
        // object through the constructor reference and stores it with the setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(NetcdfObservedExportActivityComplexType::getNetcdfObservedExportActivityComplexTypeChoice, NetcdfObservedExportActivityComplexType::setNetcdfObservedExportActivityComplexTypeChoice, nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexTypeChoice::new));
        // Container fields have no element of their own, so the placeholder XML name is not used
        // as an element; the choice's members are read and written directly inside this element.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _areaId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_areaId", "areaId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NetcdfObservedExportActivityComplexType::getAreaId, NetcdfObservedExportActivityComplexType::setAreaId));
        // Marks the String value as immutable to Castor, so a new value is set through the setter
        // rather than an existing one being changed in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _sourceId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_sourceId", "sourceId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NetcdfObservedExportActivityComplexType::getSourceId, NetcdfObservedExportActivityComplexType::setSourceId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _ncMetaData
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NcMetaDataComplexType.class, "_ncMetaData", "ncMetaData", org.exolab.castor.xml.NodeType.Element);
        // A fresh NcMetaDataComplexType is created through the constructor reference when an
        // ncMetaData element is read, and its contents follow the descriptor attached on the next
        // line.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(NetcdfObservedExportActivityComplexType::getNcMetaData, NetcdfObservedExportActivityComplexType::setNcMetaData, nl.ixvodex.fews.castor.NcMetaDataComplexType::new));
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.NcMetaDataComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _includeComments
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_includeComments", "includeComments", org.exolab.castor.xml.NodeType.Element);
        // The has/delete pair lets the handler tell an unset flag from an explicit false, since a
        // primitive boolean cannot hold null; the next two flags repeat this pattern.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NetcdfObservedExportActivityComplexType::getIncludeComments, NetcdfObservedExportActivityComplexType::hasIncludeComments, NetcdfObservedExportActivityComplexType::setIncludeComments, NetcdfObservedExportActivityComplexType::deleteIncludeComments));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _includeFlags
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_includeFlags", "includeFlags", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NetcdfObservedExportActivityComplexType::getIncludeFlags, NetcdfObservedExportActivityComplexType::hasIncludeFlags, NetcdfObservedExportActivityComplexType::setIncludeFlags, NetcdfObservedExportActivityComplexType::deleteIncludeFlags));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _includeTimeSeriesProperties
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_includeTimeSeriesProperties", "includeTimeSeriesProperties", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NetcdfObservedExportActivityComplexType::getIncludeTimeSeriesProperties, NetcdfObservedExportActivityComplexType::hasIncludeTimeSeriesProperties, NetcdfObservedExportActivityComplexType::setIncludeTimeSeriesProperties, NetcdfObservedExportActivityComplexType::deleteIncludeTimeSeriesProperties));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _thresholdGroupIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_thresholdGroupIdList", "thresholdGroupId", org.exolab.castor.xml.NodeType.Element);
        // This list handler has no factory argument, because each String is taken from the element
        // text and passed to addThresholdGroupId, once per thresholdGroupId element.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<NetcdfObservedExportActivityComplexType, java.lang.String>(NetcdfObservedExportActivityComplexType::getThresholdGroupId, NetcdfObservedExportActivityComplexType::addThresholdGroupId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so the thresholdGroupId element can repeat, one list entry per occurrence.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _netcdfObservedExportActivityComplexTypeChoice2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexTypeChoice2.class, "_netcdfObservedExportActivityComplexTypeChoice2", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(NetcdfObservedExportActivityComplexType::getNetcdfObservedExportActivityComplexTypeChoice2, NetcdfObservedExportActivityComplexType::setNetcdfObservedExportActivityComplexTypeChoice2, nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexTypeChoice2::new));
        // A second container, flattened the same way as the first, so its members also appear
        // directly inside this element.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexTypeChoice2Descriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null means no access mode is declared for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to the bound class; Castor uses this class to match instances to
        // this mapping.
        return nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexType.class;
    }
}
