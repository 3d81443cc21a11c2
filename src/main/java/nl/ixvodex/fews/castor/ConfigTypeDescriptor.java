/*
 * Maps ConfigType to the ConfigType element in the fews namespace for Castor, binding sixteen
 * child elements to the type's getters and setters. The namespace and XML name are set through
 * base class setters rather than held in fields, and getNameSpaceURI and getXMLName are not
 * overridden. No compositor and no FieldValidator are set for any field, and no field is marked
 * required. The handler depends on the kind of value: plain Strings use a getter and setter, and
 * nested types also get a constructor reference. The single list uses an add method, and booleans
 * and the port use primitive handlers that take a has method.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ConfigTypeDescriptor: the XML form of ConfigType (a water coach application configuration); element names are the field names. fileAssociation is not read (FileAssociationType has no setters).
 */
public class ConfigTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ConfigTypeDescriptor() {
        super();
        // Stored on the base class, so the inherited getters return this namespace and the name
        // set on the next line.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ConfigType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _scenarioScriptDatabasePath
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_scenarioScriptDatabasePath", "scenarioScriptDatabasePath", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigType::getScenarioScriptDatabasePath, ConfigType::setScenarioScriptDatabasePath));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _gridBinFilesPath
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_gridBinFilesPath", "gridBinFilesPath", org.exolab.castor.xml.NodeType.Element);
        // gridBinFilesPath may repeat: each occurrence is passed to addGridBinFilesPath as a
        // String, and getGridBinFilesPath supplies the values to write.
        desc.setHandler(new org.exolab.castor.xml.XmlListPrimitiveFieldHandler<ConfigType, java.lang.String>(ConfigType::getGridBinFilesPath, ConfigType::addGridBinFilesPath));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- _hideYear
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_hideYear", "hideYear", org.exolab.castor.xml.NodeType.Element);
        // hideYear uses the required primitive handler, which gets no delete method, while the
        // later booleans use the optional one.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(ConfigType::getHideYear, ConfigType::hasHideYear, ConfigType::setHideYear));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _timeControl
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeControlType.class, "_timeControl", "timeControl", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler create a new TimeControlType for the nested
        // element before its contents are read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ConfigType::getTimeControl, ConfigType::setTimeControl, nl.ixvodex.fews.castor.TimeControlType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _experienceLevel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExperienceLevelType.class, "_experienceLevel", "experienceLevel", org.exolab.castor.xml.NodeType.Element);
        // Same nested-object pattern as timeControl, creating an ExperienceLevelType.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ConfigType::getExperienceLevel, ConfigType::setExperienceLevel, nl.ixvodex.fews.castor.ExperienceLevelType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _fewsLogEventCodes
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fewsLogEventCodes", "fewsLogEventCodes", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigType::getFewsLogEventCodes, ConfigType::setFewsLogEventCodes));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _serverHostName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_serverHostName", "serverHostName", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigType::getServerHostName, ConfigType::setServerHostName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _serverPort
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_serverPort", "serverPort", org.exolab.castor.xml.NodeType.Element);
        // serverPort is an optional int: hasServerPort reports whether it was set and
        // deleteServerPort clears it, so an absent element is not the same as port 0.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ConfigType::getServerPort, ConfigType::hasServerPort, ConfigType::setServerPort, ConfigType::deleteServerPort));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _writePiOutput
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_writePiOutput", "writePiOutput", org.exolab.castor.xml.NodeType.Element);
        // writePiOutput, copyLocalDataStore and displayConfirm share this optional pattern, each
        // with its own has and delete methods.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ConfigType::getWritePiOutput, ConfigType::hasWritePiOutput, ConfigType::setWritePiOutput, ConfigType::deleteWritePiOutput));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _copyLocalDataStore
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_copyLocalDataStore", "copyLocalDataStore", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ConfigType::getCopyLocalDataStore, ConfigType::hasCopyLocalDataStore, ConfigType::setCopyLocalDataStore, ConfigType::deleteCopyLocalDataStore));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _defaultUserName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_defaultUserName", "defaultUserName", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigType::getDefaultUserName, ConfigType::setDefaultUserName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _defaultScenario
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_defaultScenario", "defaultScenario", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigType::getDefaultScenario, ConfigType::setDefaultScenario));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _defaultScript
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_defaultScript", "defaultScript", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigType::getDefaultScript, ConfigType::setDefaultScript));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _scriptLogPath
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_scriptLogPath", "scriptLogPath", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigType::getScriptLogPath, ConfigType::setScriptLogPath));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _displayConfirm
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_displayConfirm", "displayConfirm", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ConfigType::getDisplayConfirm, ConfigType::hasDisplayConfirm, ConfigType::setDisplayConfirm, ConfigType::deleteDisplayConfirm));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _clientConfigExportUrl
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_clientConfigExportUrl", "clientConfigExportUrl", org.exolab.castor.xml.NodeType.Element);
        // Kept as a plain String; no validator is attached, so its format is not checked here.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigType::getClientConfigExportUrl, ConfigType::setClientConfigExportUrl));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // null means no access mode is given for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Castor instantiates this class when unmarshalling the ConfigType element.
        return nl.ixvodex.fews.castor.ConfigType.class;
    }
}
