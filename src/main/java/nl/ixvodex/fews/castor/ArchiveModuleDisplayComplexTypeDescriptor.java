/*
 * Maps ArchiveModuleDisplayComplexType to Castor XML in the fews namespace. Every field becomes a
 * child element, registered in a fixed order under a sequence compositor. The handler kind follows
 * the field's Java type: compound types get a getter, setter and constructor reference; strings
 * get a getter and setter and are marked immutable; optional booleans also get has and delete
 * methods; and the dataSearchProperty list gets a getter, an add method and a constructor. Castor
 * reaches the data only through these references, so the data class must expose every method named
 * here.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ArchiveModuleDisplayComplexTypeDescriptor: the XML form of ArchiveModuleDisplayComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ArchiveModuleDisplayComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Sets the namespace and XML name of the described type itself. Each field descriptor below
     * repeats the namespace for its own element.
     */
    public ArchiveModuleDisplayComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ArchiveModuleDisplayComplexType");
        // Under a sequence compositor, the order of the addFieldDescriptor calls below is the
        // order in which child elements are written and expected. Moving a block changes the XML
        // layout.
        setCompositorAsSequence();
        // One descriptor variable is reused: each block builds a new descriptor, configures it and
        // registers it before the next block overwrites the variable.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _levelThresholds
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ArchiveThresholdIdsComplexType.class, "_levelThresholds", "levelThresholds", org.exolab.castor.xml.NodeType.Element);
        // For a compound element the handler also gets the constructor. Reading the element
        // creates a new ArchiveThresholdIdsComplexType, which is then handed to
        // setLevelThresholds.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchiveModuleDisplayComplexType::getLevelThresholds, ArchiveModuleDisplayComplexType::setLevelThresholds, nl.ixvodex.fews.castor.ArchiveThresholdIdsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued false: at most one levelThresholds element is mapped, and the field holds a
        // single object rather than a list.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // Registering the descriptor is what makes the field known to Castor; a block that builds
        // a descriptor but never adds it leaves that element unmapped.
        addFieldDescriptor(desc);

        //-- _defaultHistoricalEventTimeStep
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeStepComplexType.class, "_defaultHistoricalEventTimeStep", "defaultHistoricalEventTimeStep", org.exolab.castor.xml.NodeType.Element);
        // Follows the same pattern as levelThresholds; the default historical event time step is a
        // TimeStepComplexType built fresh when the element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchiveModuleDisplayComplexType::getDefaultHistoricalEventTimeStep, ArchiveModuleDisplayComplexType::setDefaultHistoricalEventTimeStep, nl.ixvodex.fews.castor.TimeStepComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _workFolder
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workFolder", "workFolder", org.exolab.castor.xml.NodeType.Element);
        // Strings need no constructor reference. The handler gets only the getter and setter, and
        // the element's content is passed to setWorkFolder.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ArchiveModuleDisplayComplexType::getWorkFolder, ArchiveModuleDisplayComplexType::setWorkFolder));
        // Marked immutable, as java.lang.String is, so Castor replaces the value as a whole rather
        // than filling an existing instance.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _createEventPermission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_createEventPermission", "createEventPermission", org.exolab.castor.xml.NodeType.Element);
        // The create, delete and upload permission fields are configured identically as plain
        // string elements. They differ only in field name, XML name and accessor pair.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ArchiveModuleDisplayComplexType::getCreateEventPermission, ArchiveModuleDisplayComplexType::setCreateEventPermission));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _deleteEventPermission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_deleteEventPermission", "deleteEventPermission", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ArchiveModuleDisplayComplexType::getDeleteEventPermission, ArchiveModuleDisplayComplexType::setDeleteEventPermission));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _uploadNewDataPermission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_uploadNewDataPermission", "uploadNewDataPermission", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ArchiveModuleDisplayComplexType::getUploadNewDataPermission, ArchiveModuleDisplayComplexType::setUploadNewDataPermission));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _disableDataDownloadAtOperatorClient
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_disableDataDownloadAtOperatorClient", "disableDataDownloadAtOperatorClient", org.exolab.castor.xml.NodeType.Element);
        // This is an optional boolean. Besides the getter and setter, the handler takes has and
        // delete methods, because a primitive boolean cannot be null and only these methods can
        // mark the element as present or absent.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ArchiveModuleDisplayComplexType::getDisableDataDownloadAtOperatorClient, ArchiveModuleDisplayComplexType::hasDisableDataDownloadAtOperatorClient, ArchiveModuleDisplayComplexType::setDisableDataDownloadAtOperatorClient, ArchiveModuleDisplayComplexType::deleteDisableDataDownloadAtOperatorClient));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // The validator is created with no minimum or maximum occurrence set here.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _downloadFolders
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DownloadFoldersComplexType.class, "_downloadFolders", "downloadFolders", org.exolab.castor.xml.NodeType.Element);
        // downloadFolders is a single compound element; a DownloadFoldersComplexType is created
        // through its constructor reference when the element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchiveModuleDisplayComplexType::getDownloadFolders, ArchiveModuleDisplayComplexType::setDownloadFolders, nl.ixvodex.fews.castor.DownloadFoldersComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _archiveImportWorkflowId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_archiveImportWorkflowId", "archiveImportWorkflowId", org.exolab.castor.xml.NodeType.Element);
        // The workflow id is stored as the plain string from the document; it is not resolved to a
        // workflow here.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ArchiveModuleDisplayComplexType::getArchiveImportWorkflowId, ArchiveModuleDisplayComplexType::setArchiveImportWorkflowId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _fssImport
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_fssImport", "fssImport", org.exolab.castor.xml.NodeType.Element);
        // fssImport uses the same optional-boolean handler as disableDataDownloadAtOperatorClient,
        // with its own get, has, set and delete methods.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ArchiveModuleDisplayComplexType::getFssImport, ArchiveModuleDisplayComplexType::hasFssImport, ArchiveModuleDisplayComplexType::setFssImport, ArchiveModuleDisplayComplexType::deleteFssImport));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _searchDataTypes
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SearchDataTypesComplexType.class, "_searchDataTypes", "searchDataTypes", org.exolab.castor.xml.NodeType.Element);
        // searchDataTypes is a single compound element, unlike the repeated dataSearchProperty
        // elements at the end.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchiveModuleDisplayComplexType::getSearchDataTypes, ArchiveModuleDisplayComplexType::setSearchDataTypes, nl.ixvodex.fews.castor.SearchDataTypesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _hideDownloadDataSetsTab
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_hideDownloadDataSetsTab", "hideDownloadDataSetsTab", org.exolab.castor.xml.NodeType.Element);
        // The five hide...Tab flags that follow share one shape: optional boolean elements whose
        // presence is tracked by has and delete methods on the data class.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ArchiveModuleDisplayComplexType::getHideDownloadDataSetsTab, ArchiveModuleDisplayComplexType::hasHideDownloadDataSetsTab, ArchiveModuleDisplayComplexType::setHideDownloadDataSetsTab, ArchiveModuleDisplayComplexType::deleteHideDownloadDataSetsTab));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _hideCreateEventTab
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_hideCreateEventTab", "hideCreateEventTab", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ArchiveModuleDisplayComplexType::getHideCreateEventTab, ArchiveModuleDisplayComplexType::hasHideCreateEventTab, ArchiveModuleDisplayComplexType::setHideCreateEventTab, ArchiveModuleDisplayComplexType::deleteHideCreateEventTab));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _hideSearchEventTab
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_hideSearchEventTab", "hideSearchEventTab", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ArchiveModuleDisplayComplexType::getHideSearchEventTab, ArchiveModuleDisplayComplexType::hasHideSearchEventTab, ArchiveModuleDisplayComplexType::setHideSearchEventTab, ArchiveModuleDisplayComplexType::deleteHideSearchEventTab));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _hideArchiveDatabaseTab
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_hideArchiveDatabaseTab", "hideArchiveDatabaseTab", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ArchiveModuleDisplayComplexType::getHideArchiveDatabaseTab, ArchiveModuleDisplayComplexType::hasHideArchiveDatabaseTab, ArchiveModuleDisplayComplexType::setHideArchiveDatabaseTab, ArchiveModuleDisplayComplexType::deleteHideArchiveDatabaseTab));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _hideArchiveUploadTab
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_hideArchiveUploadTab", "hideArchiveUploadTab", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ArchiveModuleDisplayComplexType::getHideArchiveUploadTab, ArchiveModuleDisplayComplexType::hasHideArchiveUploadTab, ArchiveModuleDisplayComplexType::setHideArchiveUploadTab, ArchiveModuleDisplayComplexType::deleteHideArchiveUploadTab));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _archiveUploadIdMapId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_archiveUploadIdMapId", "archiveUploadIdMapId", org.exolab.castor.xml.NodeType.Element);
        // Like the other ids here, archiveUploadIdMapId is kept as a plain immutable string
        // element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ArchiveModuleDisplayComplexType::getArchiveUploadIdMapId, ArchiveModuleDisplayComplexType::setArchiveUploadIdMapId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _initialSearchTimePeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_initialSearchTimePeriod", "initialSearchTimePeriod", org.exolab.castor.xml.NodeType.Element);
        // initialSearchTimePeriod is a RelativePeriodComplexType element, created new when read
        // and handed to setInitialSearchTimePeriod.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchiveModuleDisplayComplexType::getInitialSearchTimePeriod, ArchiveModuleDisplayComplexType::setInitialSearchTimePeriod, nl.ixvodex.fews.castor.RelativePeriodComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _dataSearchPropertyList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DataSearchPropertyComplexType.class, "_dataSearchPropertyList", "dataSearchProperty", org.exolab.castor.xml.NodeType.Element);
        // For the list, the handler uses getDataSearchProperty for writing, addDataSearchProperty
        // for each element read, and the constructor for each new item. The Java field is
        // _dataSearchPropertyList, while each XML element is named dataSearchProperty.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ArchiveModuleDisplayComplexType, nl.ixvodex.fews.castor.DataSearchPropertyComplexType>(ArchiveModuleDisplayComplexType::getDataSearchProperty, ArchiveModuleDisplayComplexType::addDataSearchProperty, nl.ixvodex.fews.castor.DataSearchPropertyComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so any number of dataSearchProperty elements may follow one another, each
        // becoming one list item. Unlike the item list in the value types descriptor, this field
        // is not a container and keeps its own element name.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // The list is the last field registered, so its elements come after
        // initialSearchTimePeriod in the sequence.
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null means no access mode is specified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Links this descriptor to the data class it describes: the type that every handler above
        // reads from and writes to.
        return nl.ixvodex.fews.castor.ArchiveModuleDisplayComplexType.class;
    }
}
