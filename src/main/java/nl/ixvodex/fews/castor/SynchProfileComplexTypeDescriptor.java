/*
 * Describes to Castor how a SynchProfileComplexType maps to XML. The object becomes one element
 * named SynchProfileComplexType in the fews namespace, with id and name as unqualified attributes
 * and every other field as a namespaced child element. The constructor registers one field
 * descriptor per field, each holding the Java type, the Java field name, the XML name, the node
 * kind and a handler built from the bean's method references. Single-valued fields use a getter
 * and a setter, the two nested beans also get a constructor reference, and the twelve repeatable
 * lists get a getter, an add method and a constructor. getJavaClass binds all of this to
 * SynchProfileComplexType.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SynchProfileComplexTypeDescriptor: the XML form of SynchProfileComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class SynchProfileComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SynchProfileComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("SynchProfileComplexType");
        // With a sequence compositor the element descriptors keep the order in which they are
        // added below. The child order is therefore activities, autoconnect, customizable,
        // maxSynchPeriod, description, then the twelve lists from xmlConfig to thresholdEvents.
        // The id and name attributes, registered in between, are outside that order, so moving an
        // element block changes the child order the sequence describes.
        setCompositorAsSequence();
        // One variable is reused for every field: each block assigns a fresh descriptor,
        // configures it and registers it with addFieldDescriptor before the next assignment. A
        // setter call placed after the next assignment would therefore configure the wrong field.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _activities
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SynchActivitiesComplexType.class, "_activities", "activities", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SynchProfileComplexType::getActivities, SynchProfileComplexType::setActivities, nl.ixvodex.fews.castor.SynchActivitiesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _autoconnect
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_autoconnect", "autoconnect", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SynchProfileComplexType::getAutoconnect, SynchProfileComplexType::setAutoconnect));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _customizable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_customizable", "customizable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SynchProfileComplexType::getCustomizable, SynchProfileComplexType::setCustomizable));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _maxSynchPeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_maxSynchPeriod", "maxSynchPeriod", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SynchProfileComplexType::getMaxSynchPeriod, SynchProfileComplexType::setMaxSynchPeriod, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SynchProfileComplexType::getId, SynchProfileComplexType::setId));
        // Only the String-typed descriptors, id, name and description, are marked immutable; the
        // boolean, nested-bean and list descriptors are not.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SynchProfileComplexType::getName, SynchProfileComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SynchProfileComplexType::getDescription, SynchProfileComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _xmlConfigList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType.class, "_xmlConfigList", "xmlConfig", org.exolab.castor.xml.NodeType.Element);
        // List fields get getXmlConfig and addXmlConfig in place of a getter and setter, plus a
        // constructor reference for the item type.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SynchProfileComplexType, nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType>(SynchProfileComplexType::getXmlConfig, SynchProfileComplexType::addXmlConfig, nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marked multivalued so the element may repeat. The validator below sets no minimum or
        // maximum occurrence, unlike the channel list in SynchChannelsComplexTypeDescriptor, which
        // sets minOccurs to 0, so these lists keep FieldValidator's defaults.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _coldStatesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType.class, "_coldStatesList", "coldStates", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SynchProfileComplexType, nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType>(SynchProfileComplexType::getColdStates, SynchProfileComplexType::addColdStates, nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _moduleDataSetsList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType.class, "_moduleDataSetsList", "moduleDataSets", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SynchProfileComplexType, nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType>(SynchProfileComplexType::getModuleDataSets, SynchProfileComplexType::addModuleDataSets, nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _mapLayersList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType.class, "_mapLayersList", "mapLayers", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SynchProfileComplexType, nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType>(SynchProfileComplexType::getMapLayers, SynchProfileComplexType::addMapLayers, nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _iconsList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType.class, "_iconsList", "icons", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SynchProfileComplexType, nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType>(SynchProfileComplexType::getIcons, SynchProfileComplexType::addIcons, nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _reportTemplatesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType.class, "_reportTemplatesList", "reportTemplates", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SynchProfileComplexType, nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType>(SynchProfileComplexType::getReportTemplates, SynchProfileComplexType::addReportTemplates, nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _reportImagesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType.class, "_reportImagesList", "reportImages", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SynchProfileComplexType, nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType>(SynchProfileComplexType::getReportImages, SynchProfileComplexType::addReportImages, nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _continuousTimeSeriesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MaxAgeSynchLevelRequiredChannelFilterComplexType.class, "_continuousTimeSeriesList", "continuousTimeSeries", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SynchProfileComplexType, nl.ixvodex.fews.castor.MaxAgeSynchLevelRequiredChannelFilterComplexType>(SynchProfileComplexType::getContinuousTimeSeries, SynchProfileComplexType::addContinuousTimeSeries, nl.ixvodex.fews.castor.MaxAgeSynchLevelRequiredChannelFilterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _forecastTriggeredTimeSeriesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AnyAgeSynchLevelRequiredChannelFilterComplexType.class, "_forecastTriggeredTimeSeriesList", "forecastTriggeredTimeSeries", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SynchProfileComplexType, nl.ixvodex.fews.castor.AnyAgeSynchLevelRequiredChannelFilterComplexType>(SynchProfileComplexType::getForecastTriggeredTimeSeries, SynchProfileComplexType::addForecastTriggeredTimeSeries, nl.ixvodex.fews.castor.AnyAgeSynchLevelRequiredChannelFilterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _warmStatesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MaxAgeChannelFilterComplexType.class, "_warmStatesList", "warmStates", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SynchProfileComplexType, nl.ixvodex.fews.castor.MaxAgeChannelFilterComplexType>(SynchProfileComplexType::getWarmStates, SynchProfileComplexType::addWarmStates, nl.ixvodex.fews.castor.MaxAgeChannelFilterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _logEntriesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MaxAgeChannelFilterComplexType.class, "_logEntriesList", "logEntries", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SynchProfileComplexType, nl.ixvodex.fews.castor.MaxAgeChannelFilterComplexType>(SynchProfileComplexType::getLogEntries, SynchProfileComplexType::addLogEntries, nl.ixvodex.fews.castor.MaxAgeChannelFilterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _thresholdEventsList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MaxAgeNoSynchLevelChannelFilterComplexType.class, "_thresholdEventsList", "thresholdEvents", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SynchProfileComplexType, nl.ixvodex.fews.castor.MaxAgeNoSynchLevelChannelFilterComplexType>(SynchProfileComplexType::getThresholdEvents, SynchProfileComplexType::addThresholdEvents, nl.ixvodex.fews.castor.MaxAgeNoSynchLevelChannelFilterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * No access mode is given for this class, the same as in the other descriptors shown.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Must stay SynchProfileComplexType, the class whose methods every handler above
        // references.
        return nl.ixvodex.fews.castor.SynchProfileComplexType.class;
    }
}
