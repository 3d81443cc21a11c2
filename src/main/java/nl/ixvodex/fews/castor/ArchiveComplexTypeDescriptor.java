package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class ArchiveComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned, so the namespace prefix reported to Castor is null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ArchiveComplexType";
    /**
     * Never assigned, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;

    public ArchiveComplexTypeDescriptor() {
        // Sequence compositor: elements must appear in the order their descriptors are added, from
        // catalogueUrl first to seamlessIntegrationIsOptional last. Moving an addFieldDescriptor
        // call changes that order.
        setCompositorAsSequence();
        Object unused = null;
        Object unused1 = null;
        Object unused2 = null;
        // catalogueUrl is the only required field in this type; minOccurs 1 makes a missing value
        // fail validation.
        XMLFieldDescriptorImpl catalogueUrlField = new XMLFieldDescriptorImpl(String.class, "_catalogueUrl", "catalogueUrl", NodeType.Element);
        catalogueUrlField.setHandler(new XmlFieldGetterSetterNewInstance(ArchiveComplexType::getCatalogueUrl, ArchiveComplexType::setCatalogueUrl, String::new));
        catalogueUrlField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        catalogueUrlField.setRequired(true);
        catalogueUrlField.setMultivalued(false);
        addFieldDescriptor(catalogueUrlField);
        FieldValidator catalogueUrlValidator = new FieldValidator();
        catalogueUrlValidator.setMinOccurs(1);
        catalogueUrlField.setValidator(catalogueUrlValidator);
        // Optional: there is no required flag and the FieldValidator is empty, so an absent
        // fileServerUrl passes.
        XMLFieldDescriptorImpl fileServerUrlField = new XMLFieldDescriptorImpl(String.class, "_fileServerUrl", "fileServerUrl", NodeType.Element);
        fileServerUrlField.setHandler(new XmlFieldGetterSetterNewInstance(ArchiveComplexType::getFileServerUrl, ArchiveComplexType::setFileServerUrl, String::new));
        fileServerUrlField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fileServerUrlField.setMultivalued(false);
        addFieldDescriptor(fileServerUrlField);
        fileServerUrlField.setValidator(new FieldValidator());
        // Optional in the same way as fileServerUrl.
        XMLFieldDescriptorImpl elasticSearchUrlField = new XMLFieldDescriptorImpl(String.class, "_elasticSearchUrl", "elasticSearchUrl", NodeType.Element);
        elasticSearchUrlField.setHandler(new XmlFieldGetterSetterNewInstance(ArchiveComplexType::getElasticSearchUrl, ArchiveComplexType::setElasticSearchUrl, String::new));
        elasticSearchUrlField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elasticSearchUrlField.setMultivalued(false);
        addFieldDescriptor(elasticSearchUrlField);
        elasticSearchUrlField.setValidator(new FieldValidator());
        // Optional, but a present value must meet three rules: at most 255 characters, whitespace
        // preserved, and a first and last character that are not whitespace. For example,
        // "archive" passes, and "a" passes through the first alternative of the pattern. "
        // archive", "archive " and any 256-character name all fail.
        XMLFieldDescriptorImpl dataFolderField = new XMLFieldDescriptorImpl(String.class, "_dataFolder", "dataFolder", NodeType.Element);
        dataFolderField.setImmutable(true);
        dataFolderField.setHandler(new XmlFieldGetterSetter(ArchiveComplexType::getDataFolder, ArchiveComplexType::setDataFolder));
        dataFolderField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        dataFolderField.setMultivalued(false);
        addFieldDescriptor(dataFolderField);
        FieldValidator dataFolderFieldValidator = new FieldValidator();
        StringValidator dataFolderStringValidator = new StringValidator();
        dataFolderStringValidator.setMaxLength(255);
        dataFolderStringValidator.setWhiteSpace("preserve");
        dataFolderStringValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
        dataFolderFieldValidator.setValidator(dataFolderStringValidator);
        dataFolderField.setValidator(dataFolderFieldValidator);
        // Optional primitive boolean. Because a boolean cannot be null, the handler gets the has
        // and delete methods as well as the getter and setter, and presence is tracked by a flag
        // rather than by the value. BooleanValidator checks the value.
        XMLFieldDescriptorImpl createFewsConfigFromArchiveField = new XMLFieldDescriptorImpl(boolean.class, "_createFewsConfigFromArchive", "createFewsConfigFromArchive", NodeType.Element);
        createFewsConfigFromArchiveField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ArchiveComplexType::getCreateFewsConfigFromArchive, ArchiveComplexType::hasCreateFewsConfigFromArchive, ArchiveComplexType::setCreateFewsConfigFromArchive, ArchiveComplexType::deleteCreateFewsConfigFromArchive));
        createFewsConfigFromArchiveField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        createFewsConfigFromArchiveField.setMultivalued(false);
        addFieldDescriptor(createFewsConfigFromArchiveField);
        FieldValidator createFewsConfigFromArchiveValidator = new FieldValidator();
        createFewsConfigFromArchiveValidator.setValidator(new BooleanValidator());
        createFewsConfigFromArchiveField.setValidator(createFewsConfigFromArchiveValidator);
        // Same optional-boolean handling as createFewsConfigFromArchive.
        XMLFieldDescriptorImpl fewsWebServicesAlwaysImportsDataFromExternalDataSourceField = new XMLFieldDescriptorImpl(boolean.class, "_fewsWebServicesAlwaysImportsDataFromExternalDataSource", "fewsWebServicesAlwaysImportsDataFromExternalDataSource", NodeType.Element);
        fewsWebServicesAlwaysImportsDataFromExternalDataSourceField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ArchiveComplexType::getFewsWebServicesAlwaysImportsDataFromExternalDataSource, ArchiveComplexType::hasFewsWebServicesAlwaysImportsDataFromExternalDataSource, ArchiveComplexType::setFewsWebServicesAlwaysImportsDataFromExternalDataSource, ArchiveComplexType::deleteFewsWebServicesAlwaysImportsDataFromExternalDataSource));
        fewsWebServicesAlwaysImportsDataFromExternalDataSourceField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fewsWebServicesAlwaysImportsDataFromExternalDataSourceField.setMultivalued(false);
        addFieldDescriptor(fewsWebServicesAlwaysImportsDataFromExternalDataSourceField);
        FieldValidator fewsWebServicesValidator = new FieldValidator();
        fewsWebServicesValidator.setValidator(new BooleanValidator());
        fewsWebServicesAlwaysImportsDataFromExternalDataSourceField.setValidator(fewsWebServicesValidator);
        // A container group with its own SeamlessIntegrationTimeSeriesGroupDescriptor. Its
        // elements sit directly in this sequence, so the placeholder name is not meant to appear
        // in XML. The empty validator lets the group be absent.
        XMLFieldDescriptorImpl seamlessIntegrationTimeSeriesGroupField = new XMLFieldDescriptorImpl(SeamlessIntegrationTimeSeriesGroup.class, "_seamlessIntegrationTimeSeriesGroup", "-error-if-this-is-used-", NodeType.Element);
        seamlessIntegrationTimeSeriesGroupField.setHandler(new XmlFieldGetterSetterNewInstance(ArchiveComplexType::getSeamlessIntegrationTimeSeriesGroup, ArchiveComplexType::setSeamlessIntegrationTimeSeriesGroup, SeamlessIntegrationTimeSeriesGroup::new));
        seamlessIntegrationTimeSeriesGroupField.setContainer(true);
        seamlessIntegrationTimeSeriesGroupField.setClassDescriptor(new SeamlessIntegrationTimeSeriesGroupDescriptor());
        seamlessIntegrationTimeSeriesGroupField.setMultivalued(false);
        addFieldDescriptor(seamlessIntegrationTimeSeriesGroupField);
        seamlessIntegrationTimeSeriesGroupField.setValidator(new FieldValidator());
        // Multivalued: the handler reads the list through getExternalCFCompliantNetCdfStorage and
        // appends each unmarshalled element through addExternalCFCompliantNetCdfStorage, creating
        // items with the no-argument constructor. With minOccurs 0, zero storage elements are
        // valid.
        XMLFieldDescriptorImpl externalCFCompliantNetCdfStorageField = new XMLFieldDescriptorImpl(ExternalCFCompliantNetCDFStorageComplexType.class, "_externalCFCompliantNetCdfStorageList", "externalCFCompliantNetCdfStorage", NodeType.Element);
        externalCFCompliantNetCdfStorageField.setHandler(new XmlListFieldHandler<ArchiveComplexType, ExternalCFCompliantNetCDFStorageComplexType>(ArchiveComplexType::getExternalCFCompliantNetCdfStorage, ArchiveComplexType::addExternalCFCompliantNetCdfStorage, ExternalCFCompliantNetCDFStorageComplexType::new));
        externalCFCompliantNetCdfStorageField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        externalCFCompliantNetCdfStorageField.setMultivalued(true);
        addFieldDescriptor(externalCFCompliantNetCdfStorageField);
        FieldValidator externalCFCompliantNetCdfStorageValidator = new FieldValidator();
        externalCFCompliantNetCdfStorageValidator.setMinOccurs(0);
        externalCFCompliantNetCdfStorageField.setValidator(externalCFCompliantNetCdfStorageValidator);
        // Optional single archiveDatabase element holding an ArchiveDatabaseComplexType created
        // through its constructor. The empty validator here adds no rules of its own.
        XMLFieldDescriptorImpl archiveDatabaseField = new XMLFieldDescriptorImpl(ArchiveDatabaseComplexType.class, "_archiveDatabase", "archiveDatabase", NodeType.Element);
        archiveDatabaseField.setHandler(new XmlFieldGetterSetterNewInstance(ArchiveComplexType::getArchiveDatabase, ArchiveComplexType::setArchiveDatabase, ArchiveDatabaseComplexType::new));
        archiveDatabaseField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        archiveDatabaseField.setMultivalued(false);
        addFieldDescriptor(archiveDatabaseField);
        archiveDatabaseField.setValidator(new FieldValidator());
        // Optional int that uses the same has and delete handling as the booleans.
        // IntegerValidator with minInclusive 1 means 0 or -3 fail validation while 1 or 50 pass;
        // there is no upper bound.
        XMLFieldDescriptorImpl maxConnectionRetryCountField = new XMLFieldDescriptorImpl(int.class, "_maxConnectionRetryCount", "maxConnectionRetryCount", NodeType.Element);
        maxConnectionRetryCountField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ArchiveComplexType::getMaxConnectionRetryCount, ArchiveComplexType::hasMaxConnectionRetryCount, ArchiveComplexType::setMaxConnectionRetryCount, ArchiveComplexType::deleteMaxConnectionRetryCount));
        maxConnectionRetryCountField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        maxConnectionRetryCountField.setMultivalued(false);
        addFieldDescriptor(maxConnectionRetryCountField);
        FieldValidator maxConnectionRetryCountFieldValidator = new FieldValidator();
        IntegerValidator maxConnectionRetryCountIntegerValidator = new IntegerValidator();
        maxConnectionRetryCountIntegerValidator.setMinInclusive(1);
        maxConnectionRetryCountFieldValidator.setValidator(maxConnectionRetryCountIntegerValidator);
        maxConnectionRetryCountField.setValidator(maxConnectionRetryCountFieldValidator);
        // Last element of the sequence; an optional boolean handled like the flags above.
        XMLFieldDescriptorImpl seamlessIntegrationIsOptionalField = new XMLFieldDescriptorImpl(boolean.class, "_seamlessIntegrationIsOptional", "seamlessIntegrationIsOptional", NodeType.Element);
        seamlessIntegrationIsOptionalField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ArchiveComplexType::getSeamlessIntegrationIsOptional, ArchiveComplexType::hasSeamlessIntegrationIsOptional, ArchiveComplexType::setSeamlessIntegrationIsOptional, ArchiveComplexType::deleteSeamlessIntegrationIsOptional));
        seamlessIntegrationIsOptionalField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        seamlessIntegrationIsOptionalField.setMultivalued(false);
        addFieldDescriptor(seamlessIntegrationIsOptionalField);
        FieldValidator seamlessIntegrationIsOptionalValidator = new FieldValidator();
        seamlessIntegrationIsOptionalValidator.setValidator(new BooleanValidator());
        seamlessIntegrationIsOptionalField.setValidator(seamlessIntegrationIsOptionalValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }
    
    @Override
    public Class getJavaClass() {
        return ArchiveComplexType.class;
    }
    
    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }
    
    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }
    
    /**
     * The descriptor serves as its own TypeValidator, so the field validators from the constructor
     * are applied to ArchiveComplexType instances.
     */
    @Override
    public TypeValidator getValidator() {
        return this;
    }
    
    @Override
    public String getXMLName() {
        return xmlName;
    }
}
