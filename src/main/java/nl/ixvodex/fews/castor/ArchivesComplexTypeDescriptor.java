package nl.ixvodex.fews.castor;

/**
 * Class ArchivesComplexTypeDescriptor: the XML form of ArchivesComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ArchivesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ArchivesComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ArchivesComplexType");
        // The descriptors below are added in sequence order. Inserting a new element in the middle
        // changes the position at which it is expected and written.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _enabled
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_enabled", "enabled", org.exolab.castor.xml.NodeType.Attribute);
        // Enabled is the only field mapped as an XML attribute; it is kept as a String, so no
        // boolean conversion happens here.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ArchivesComplexType::getEnabled, ArchivesComplexType::setEnabled));
        desc.setImmutable(true);
        // No namespace URI is set for this attribute, so it stays unqualified, while every element
        // below is given the fews namespace.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _catalogueUrl
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_catalogueUrl", "catalogueUrl", org.exolab.castor.xml.NodeType.Element);
        // String fields are marked immutable, so Castor assigns a new String value through the
        // setter instead of changing an existing object.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ArchivesComplexType::getCatalogueUrl, ArchivesComplexType::setCatalogueUrl));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _openDapUrl
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_openDapUrl", "openDapUrl", org.exolab.castor.xml.NodeType.Element);
        // openDapUrl follows the same single string element pattern as catalogueUrl, with its own
        // getter and setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ArchivesComplexType::getOpenDapUrl, ArchivesComplexType::setOpenDapUrl));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _fileServerUrl
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileServerUrl", "fileServerUrl", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ArchivesComplexType::getFileServerUrl, ArchivesComplexType::setFileServerUrl));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _elasticSearchUrl
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_elasticSearchUrl", "elasticSearchUrl", org.exolab.castor.xml.NodeType.Element);
        // elasticSearchUrl and dataFolder below are further single string elements mapped exactly
        // like the URL fields above.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ArchivesComplexType::getElasticSearchUrl, ArchivesComplexType::setElasticSearchUrl));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _dataFolder
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_dataFolder", "dataFolder", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ArchivesComplexType::getDataFolder, ArchivesComplexType::setDataFolder));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _createFewsConfigFromArchive
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_createFewsConfigFromArchive", "createFewsConfigFromArchive", org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean cannot be null, so the handler is also given
        // hasCreateFewsConfigFromArchive and deleteCreateFewsConfigFromArchive. This lets it tell
        // whether the element was set at all, apart from its true or false value.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ArchivesComplexType::getCreateFewsConfigFromArchive, ArchivesComplexType::hasCreateFewsConfigFromArchive, ArchivesComplexType::setCreateFewsConfigFromArchive, ArchivesComplexType::deleteCreateFewsConfigFromArchive));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _fewsWebServicesAlwaysImportsDataFromExternalDataSource
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_fewsWebServicesAlwaysImportsDataFromExternalDataSource", "fewsWebServicesAlwaysImportsDataFromExternalDataSource", org.exolab.castor.xml.NodeType.Element);
        // This is the same optional boolean pattern as createFewsConfigFromArchive. Its has and
        // delete methods belong to this field alone.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ArchivesComplexType::getFewsWebServicesAlwaysImportsDataFromExternalDataSource, ArchivesComplexType::hasFewsWebServicesAlwaysImportsDataFromExternalDataSource, ArchivesComplexType::setFewsWebServicesAlwaysImportsDataFromExternalDataSource, ArchivesComplexType::deleteFewsWebServicesAlwaysImportsDataFromExternalDataSource));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _areaLocationAttributeFunctionList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_areaLocationAttributeFunctionList", "areaLocationAttributeFunction", org.exolab.castor.xml.NodeType.Element);
        // Each areaLocationAttributeFunction element is passed to
        // addAreaLocationAttributeFunction, and the getter supplies the values to write. Because
        // the items are Strings, no constructor reference is needed.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ArchivesComplexType, java.lang.String>(ArchivesComplexType::getAreaLocationAttributeFunction, ArchivesComplexType::addAreaLocationAttributeFunction));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _seamlessIntegrationTimeSeriesGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SeamlessIntegrationTimeSeriesGroup.class, "_seamlessIntegrationTimeSeriesGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The XML name of this field is not meant to appear in documents. Because it is a
        // container, the group's own elements are read and written directly inside this element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchivesComplexType::getSeamlessIntegrationTimeSeriesGroup, ArchivesComplexType::setSeamlessIntegrationTimeSeriesGroup, nl.ixvodex.fews.castor.SeamlessIntegrationTimeSeriesGroup::new));
        desc.setContainer(true);
        // The group's inner elements are defined by SeamlessIntegrationTimeSeriesGroupDescriptor.
        // Its handler builds a new SeamlessIntegrationTimeSeriesGroup when those elements are
        // read.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.SeamlessIntegrationTimeSeriesGroupDescriptor());
        // No namespace is set for the container itself; the nested descriptor decides the
        // namespace of the elements it holds.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalCFCompliantNetCdfStorageList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExternalCFCompliantNetCDFStorageComplexType.class, "_externalCFCompliantNetCdfStorageList", "externalCFCompliantNetCdfStorage", org.exolab.castor.xml.NodeType.Element);
        // This is a repeated complex element. The constructor reference creates one
        // ExternalCFCompliantNetCDFStorageComplexType per externalCFCompliantNetCdfStorage
        // element, which is then passed to the add method.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ArchivesComplexType, nl.ixvodex.fews.castor.ExternalCFCompliantNetCDFStorageComplexType>(ArchivesComplexType::getExternalCFCompliantNetCdfStorage, ArchivesComplexType::addExternalCFCompliantNetCdfStorage, nl.ixvodex.fews.castor.ExternalCFCompliantNetCDFStorageComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _archiveDatabase
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ArchiveDatabaseComplexType.class, "_archiveDatabase", "archiveDatabase", org.exolab.castor.xml.NodeType.Element);
        // archiveDatabase is a single nested element. Its handler creates an
        // ArchiveDatabaseComplexType to fill while reading and uses the setter to attach it.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchivesComplexType::getArchiveDatabase, ArchivesComplexType::setArchiveDatabase, nl.ixvodex.fews.castor.ArchiveDatabaseComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _seamlessWaterML2List
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SeamlessWaterML2ComplexType.class, "_seamlessWaterML2List", "seamlessWaterML2", org.exolab.castor.xml.NodeType.Element);
        // This is the same list pattern for seamlessWaterML2. Every element adds one new
        // SeamlessWaterML2ComplexType to the list, in document order.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ArchivesComplexType, nl.ixvodex.fews.castor.SeamlessWaterML2ComplexType>(ArchivesComplexType::getSeamlessWaterML2, ArchivesComplexType::addSeamlessWaterML2, nl.ixvodex.fews.castor.SeamlessWaterML2ComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _maxConnectionRetryCount
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_maxConnectionRetryCount", "maxConnectionRetryCount", org.exolab.castor.xml.NodeType.Element);
        // Like the boolean options, this int uses has and delete methods alongside get and set, so
        // a stored 0 can be kept apart from an absent maxConnectionRetryCount element.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ArchivesComplexType::getMaxConnectionRetryCount, ArchivesComplexType::hasMaxConnectionRetryCount, ArchivesComplexType::setMaxConnectionRetryCount, ArchivesComplexType::deleteMaxConnectionRetryCount));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _seamlessIntegrationIsOptional
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_seamlessIntegrationIsOptional", "seamlessIntegrationIsOptional", org.exolab.castor.xml.NodeType.Element);
        // This is another optional boolean element handled with its own get, has, set and delete
        // methods.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ArchivesComplexType::getSeamlessIntegrationIsOptional, ArchivesComplexType::hasSeamlessIntegrationIsOptional, ArchivesComplexType::setSeamlessIntegrationIsOptional, ArchivesComplexType::deleteSeamlessIntegrationIsOptional));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _locationGroupAttributeId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationGroupAttributeId", "locationGroupAttributeId", org.exolab.castor.xml.NodeType.Element);
        // locationGroupAttributeId returns to the plain immutable string element pattern.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ArchivesComplexType::getLocationGroupAttributeId, ArchivesComplexType::setLocationGroupAttributeId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _uploadEditedDataToOpenArchive
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_uploadEditedDataToOpenArchive", "uploadEditedDataToOpenArchive", org.exolab.castor.xml.NodeType.Element);
        // This optional boolean is tracked through has and delete, like the other primitive
        // options in this descriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ArchivesComplexType::getUploadEditedDataToOpenArchive, ArchivesComplexType::hasUploadEditedDataToOpenArchive, ArchivesComplexType::setUploadEditedDataToOpenArchive, ArchivesComplexType::deleteUploadEditedDataToOpenArchive));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _customExportFolders
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CustomExportFoldersComplexType.class, "_customExportFolders", "customExportFolders", org.exolab.castor.xml.NodeType.Element);
        // customExportFolders is a single nested element, with a new
        // CustomExportFoldersComplexType created through the constructor reference when it is
        // read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchivesComplexType::getCustomExportFolders, ArchivesComplexType::setCustomExportFolders, nl.ixvodex.fews.castor.CustomExportFoldersComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _exportWithoutMetadataFile
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportWithoutMetadaFileComplexType.class, "_exportWithoutMetadataFile", "exportWithoutMetadataFile", org.exolab.castor.xml.NodeType.Element);
        // The Java type ExportWithoutMetadaFileComplexType is mapped to the element name
        // exportWithoutMetadataFile. Renaming either side breaks the link between them.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchivesComplexType::getExportWithoutMetadataFile, ArchivesComplexType::setExportWithoutMetadataFile, nl.ixvodex.fews.castor.ExportWithoutMetadaFileComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * No access mode is specified for this type.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * This is the bean class whose getter, setter, has, delete and add methods are referenced by
     * the handlers in the constructor.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ArchivesComplexType.class;
    }
}
