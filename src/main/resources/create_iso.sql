-- The master controller (MC) database schema: the tables and columns that the SQL of the MC
-- programs and of the common table classes uses (no part of the project holds the original
-- script). FewsSqlUtils reads the table lists from the #define tags; FewsSqlUtils.updateDatabaseSchema
-- creates the tables, DefaultColumnsCreationUtil adds globalRowId, creationTime,
-- modificationTime and localModificationTime to each. Types are those of PostgreSQL.
-- On an existing database (after update_iso.sql) only the tables it lacks are created.
#skipCreateExistingTables

-- globalRowId 1 marks a table modification time entry not read yet, so the first value is 101
CREATE SEQUENCE globalRowIdSequence START WITH 101 INCREMENT BY 100;
CREATE SEQUENCE entryIdSequence START WITH 1;
CREATE SEQUENCE TaskIdSequence START WITH 1;
CREATE SEQUENCE TaskRunIdSequence START WITH 1;
CREATE SEQUENCE ConfigRevisionSetsIdSequence START WITH 1;
CREATE SEQUENCE ForecastingShellIdSequence START WITH 1;
CREATE SEQUENCE FewsWebServicesIdSequence START WITH 1;

CREATE TABLE LastIssuedTimestamp (
    singleRowKey INTEGER NOT NULL PRIMARY KEY,
    dateTime TIMESTAMP(3) NOT NULL
);

CREATE TABLE TableLocalModificationTimes (
    tableName VARCHAR(64) NOT NULL PRIMARY KEY
);

CREATE TABLE LastDatabaseConnection (
    singleRowKey INTEGER NOT NULL PRIMARY KEY,
    startTime TIMESTAMP(3) NOT NULL,
    endTime TIMESTAMP(3)
);

#define STATUS
CREATE TABLE DatabaseSchemaInfo (
    singleRowKey INTEGER NOT NULL PRIMARY KEY,
    maintenanceRunning INTEGER,
    schemaModificationTime TIMESTAMP(3),
    globalRowIdRegenerationTime TIMESTAMP(3)
);

CREATE TABLE LocalMcId (
    singleRowKey INTEGER NOT NULL PRIMARY KEY,
    mcId VARCHAR(64) NOT NULL
);

CREATE TABLE FssStatus (
    fssRowId BIGINT NOT NULL PRIMARY KEY,
    fssStatus INTEGER NOT NULL,
    lastFssStatusTransitionTime TIMESTAMP(3),
    workflowNodeIndex INTEGER,
    progressPercentage INTEGER,
    expiryTime TIMESTAMP(3) NOT NULL
);
#undef STATUS

#define SYNCHRONIZED
#define MC-MC-ONLY
CREATE TABLE MasterControllers (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    databaseIntId INTEGER NOT NULL,
    logTaskRunId VARCHAR(64) NOT NULL,
    name VARCHAR(64) NOT NULL,
    lastHeartbeatTime TIMESTAMP(3),
    hostName VARCHAR(255),
    cpu DOUBLE PRECISION,
    memoryMB INTEGER,
    diskSpaceMB INTEGER,
    mcStatus INTEGER,
    PRIMARY KEY (mcId, entryId)
);
#undef MC-MC-ONLY

CREATE TABLE LiveMcAvailabilities (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    isFailover INTEGER NOT NULL,
    PRIMARY KEY (mcId, entryId)
);

CREATE TABLE McSynchStatus (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    remoteMcId VARCHAR(64) NOT NULL,
    enabled INTEGER NOT NULL,
    PRIMARY KEY (mcId, entryId)
);

CREATE TABLE McFailoverPriorities (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    priority INTEGER NOT NULL,
    visible INTEGER NOT NULL,
    active INTEGER NOT NULL,
    PRIMARY KEY (mcId, entryId)
);

CREATE TABLE LocalSynchTimes (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    maxAgeMillis BIGINT,
    lastSuccessfulSynchStartTime TIMESTAMP(3),
    lastFailedTime TIMESTAMP(3),
    totalInsertedBytes BIGINT,
    totalNetworkBytes BIGINT,
    totalInsertedRows BIGINT,
    totalInsertedFailedRows BIGINT,
    totalUpdatedBytes BIGINT,
    totalUpdatedRows BIGINT,
    totalUpdatedFailedRows BIGINT,
    totalDurationMillis BIGINT,
    totalDownDurationMillis BIGINT,
    thisMonthInsertedBytes BIGINT,
    thisMonthNetworkBytes BIGINT,
    thisMonthInsertedRows BIGINT,
    thisMonthInsertedFailedRows BIGINT,
    thisMonthUpdatedBytes BIGINT,
    thisMonthUpdatedRows BIGINT,
    thisMonthUpdatedFailedRows BIGINT,
    thisMonthDurationMillis BIGINT,
    thisMonthDownDurationMillis BIGINT,
    remoteMcId VARCHAR(64),
    tableName VARCHAR(64),
    synchLevel INTEGER,
    lastHeartbeatTime TIMESTAMP(3),
    PRIMARY KEY (mcId, entryId)
);

CREATE TABLE McConfigFiles (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    compressedXml LONG VARBINARY NOT NULL,
    creationUserId VARCHAR(64),
    commentText VARCHAR(1024),
    changedByAdminInterface INTEGER,
    PRIMARY KEY (mcId, entryId)
);

CREATE TABLE CmConfigFiles (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    patchFileBlob LONG VARBINARY,
    compressedXml LONG VARBINARY,
    buildType VARCHAR(64),
    implementationVersion VARCHAR(64),
    buildNumber INTEGER,
    creationUserId VARCHAR(64),
    commentText VARCHAR(1024),
    PRIMARY KEY (mcId, entryId)
);

CREATE TABLE FssGroups (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    fssGroupId VARCHAR(64) NOT NULL,
    name VARCHAR(64),
    description VARCHAR(1024),
    fssGroupStatus CHAR(1) NOT NULL,
    allowUnmapped INTEGER,
    readyCount INTEGER,
    maxAwakeCount INTEGER,
    gotoSleepSeconds INTEGER,
    releaseSlotsSeconds INTEGER,
    priority INTEGER,
    maintenanceRunning INTEGER,
    PRIMARY KEY (mcId, entryId)
);

CREATE TABLE WorkflowTargetFsss (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    workflowId VARCHAR(64) NOT NULL,
    fssGroupId VARCHAR(64) NOT NULL,
    allowFailover INTEGER,
    PRIMARY KEY (mcId, entryId)
);

CREATE TABLE ForecastingShells (
    mcId VARCHAR(64) NOT NULL,
    fssId INTEGER NOT NULL,
    mcEntryId BIGINT,
    fssGroupEntryId BIGINT,
    hostName VARCHAR(255),
    hostSlotCount INTEGER,
    indexAtHost INTEGER,
    awakenedByIndexAtHost INTEGER,
    logTaskRunId VARCHAR(64),
    cpu DOUBLE PRECISION,
    memoryMB INTEGER,
    diskSpaceMB INTEGER,
    regionHome VARCHAR(1024),
    expiryTime TIMESTAMP(3) NOT NULL,
    PRIMARY KEY (mcId, fssId)
);

CREATE TABLE Users (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    userName VARCHAR(64) NOT NULL,
    userDisplayName VARCHAR(255),
    emailAddress VARCHAR(255),
    PRIMARY KEY (mcId, entryId)
);

CREATE TABLE AccessKeyHashes (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    userMcId VARCHAR(64) NOT NULL,
    userEntryId BIGINT NOT NULL,
    accessKeyHash VARCHAR(255) NOT NULL,
    PRIMARY KEY (mcId, entryId)
);

CREATE TABLE UserToGroupsMappings (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    userMcId VARCHAR(64) NOT NULL,
    userEntryId BIGINT NOT NULL,
    userGroup VARCHAR(64) NOT NULL,
    PRIMARY KEY (mcId, entryId)
);

CREATE TABLE UserSettings (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    userMcId VARCHAR(64) NOT NULL,
    userEntryId BIGINT NOT NULL,
    compressedUserSettingsFile LONG VARBINARY,
    PRIMARY KEY (mcId, entryId)
);

CREATE TABLE IndexFilesSnapshots (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    snapshotTime TIMESTAMP(3),
    PRIMARY KEY (mcId, entryId)
);

CREATE TABLE BaseBuildFiles (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    hash VARCHAR(64) NOT NULL,
    expiryTime TIMESTAMP(3),
    compressedFile LONG VARBINARY,
    PRIMARY KEY (mcId, entryId)
);

CREATE TABLE BaseBuildFileSets (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    buildType VARCHAR(64),
    implementationVersion VARCHAR(64),
    buildNumber INTEGER,
    creationUserId VARCHAR(64),
    commentText VARCHAR(1024),
    expiryTime TIMESTAMP(3),
    compressedXml LONG VARBINARY,
    PRIMARY KEY (mcId, entryId)
);

CREATE TABLE ActionConfigurations (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    actionId VARCHAR(64) NOT NULL,
    version VARCHAR(64),
    name VARCHAR(64),
    description VARCHAR(1024),
    configXml LONG VARCHAR,
    expiryTime TIMESTAMP(3),
    synchLevel INTEGER,
    PRIMARY KEY (mcId, entryId)
);

CREATE TABLE EventActionMappings (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    eventCode VARCHAR(64) NOT NULL,
    actionId VARCHAR(64) NOT NULL,
    PRIMARY KEY (mcId, entryId)
);

CREATE TABLE ImportStatus (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    dataFeedId VARCHAR(64) NOT NULL,
    directory VARCHAR(1024),
    lastImportTime TIMESTAMP(3),
    lastFileImported VARCHAR(1024),
    filesReadCount INTEGER,
    filesFailedCount INTEGER,
    log LONG VARCHAR,
    importState INTEGER,
    taskRunId VARCHAR(64),
    suspended INTEGER,
    expiryTime TIMESTAMP(3) NOT NULL,
    PRIMARY KEY (mcId, entryId)
);

CREATE TABLE TimeSeriesStatusSnapshots (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    timeZero TIMESTAMP(3) NOT NULL,
    blob LONG VARBINARY,
    PRIMARY KEY (mcId, entryId)
);

CREATE TABLE PiClientDataSets (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    clientId VARCHAR(64) NOT NULL,
    dataSetId VARCHAR(64) NOT NULL,
    nodeId VARCHAR(64),
    description VARCHAR(1024),
    visible INTEGER,
    dataSet LONG VARBINARY,
    PRIMARY KEY (mcId, entryId)
);

CREATE TABLE FewsWebServices (
    webServiceId INTEGER NOT NULL PRIMARY KEY
);

CREATE TABLE Tasks (
    taskId VARCHAR(64) NOT NULL PRIMARY KEY,
    workflowId VARCHAR(64) NOT NULL,
    description VARCHAR(1024),
    ownerMcId VARCHAR(64) NOT NULL,
    canRunOnFailover INTEGER,
    taskPriority INTEGER,
    taskFirstDueTime TIMESTAMP(3),
    taskRepeatTime INTEGER,
    taskRepeatUntilTime TIMESTAMP(3),
    taskStatus CHAR(1) NOT NULL,
    taskPendingSinceTime TIMESTAMP(3),
    taskTag VARCHAR(64),
    whatIfId VARCHAR(64),
    creationTaskRunId VARCHAR(64),
    taskProperties LONG VARCHAR,
    encodedTaskRepeatTime VARCHAR(255),
    cancelPendingOnDispatch INTEGER,
    waitWhenAlreadyRunning INTEGER,
    expiryTime TIMESTAMP(3) NOT NULL
);

CREATE TABLE SystemActivities (
    taskRunId VARCHAR(64) NOT NULL PRIMARY KEY,
    taskRunType VARCHAR(64) NOT NULL,
    expiryTime TIMESTAMP(3) NOT NULL
);

#define SMALL
CREATE TABLE DeletedRows (
    deletedGlobalRowIds LONG VARBINARY NOT NULL,
    componentId VARCHAR(64) NOT NULL,
    expiryTime TIMESTAMP(3) NOT NULL
);

CREATE TABLE ProcessedDeletedRows (
    processedGlobalRowId BIGINT NOT NULL PRIMARY KEY,
    durationMillis BIGINT,
    deletedRowCount INTEGER,
    failedRowCount INTEGER,
    firstFailedTable VARCHAR(64),
    expiryTime TIMESTAMP(3) NOT NULL
);
#undef SMALL

#define CONFIG
CREATE TABLE ConfigRevisionSets (
    revisionId VARCHAR(64) NOT NULL PRIMARY KEY,
    creationUserId VARCHAR(64),
    commentText VARCHAR(1024),
    numberOfChanges INTEGER,
    dataSet LONG VARBINARY,
    encodedPartitionSequencesXml LONG VARCHAR,
    mcUpdateRequestTime TIMESTAMP(3)
);
-- The configuration files of the region as the config manager's upload (common.configupload)
-- writes them and the forecasting shells read them: one table per group of
-- configurationManagement.xml, with its id column and its content column (configXml or blob).
#define VERSIONED
CREATE TABLE SystemConfigurations (
    configTypeId VARCHAR(255) NOT NULL,
    version VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    description VARCHAR(255),
    creationUserId VARCHAR(64),
    configXml LONG VARCHAR,
    localAvailableTime TIMESTAMP(3),
    expiryTime TIMESTAMP(3),
    synchLevel INTEGER,
    hash VARCHAR(64),
    PRIMARY KEY (configTypeId, version)
);

CREATE TABLE RegionConfigurations (
    configTypeId VARCHAR(255) NOT NULL,
    version VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    description VARCHAR(255),
    creationUserId VARCHAR(64),
    configXml LONG VARCHAR,
    localAvailableTime TIMESTAMP(3),
    expiryTime TIMESTAMP(3),
    synchLevel INTEGER,
    hash VARCHAR(64),
    PRIMARY KEY (configTypeId, version)
);

CREATE TABLE DisplayConfigurations (
    configTypeId VARCHAR(255) NOT NULL,
    version VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    description VARCHAR(255),
    creationUserId VARCHAR(64),
    configXml LONG VARCHAR,
    localAvailableTime TIMESTAMP(3),
    expiryTime TIMESTAMP(3),
    synchLevel INTEGER,
    hash VARCHAR(64),
    PRIMARY KEY (configTypeId, version)
);

CREATE TABLE WorkflowFiles (
    workflowId VARCHAR(255) NOT NULL,
    version VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    description VARCHAR(255),
    creationUserId VARCHAR(64),
    configXml LONG VARCHAR,
    localAvailableTime TIMESTAMP(3),
    expiryTime TIMESTAMP(3),
    synchLevel INTEGER,
    hash VARCHAR(64),
    PRIMARY KEY (workflowId, version)
);

CREATE TABLE ModuleInstanceConfigs (
    moduleInstanceId VARCHAR(255) NOT NULL,
    version VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    description VARCHAR(255),
    creationUserId VARCHAR(64),
    configXml LONG VARCHAR,
    localAvailableTime TIMESTAMP(3),
    expiryTime TIMESTAMP(3),
    synchLevel INTEGER,
    hash VARCHAR(64),
    PRIMARY KEY (moduleInstanceId, version)
);

CREATE TABLE ModuleParameters (
    moduleParameterId VARCHAR(255) NOT NULL,
    version VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    description VARCHAR(255),
    creationUserId VARCHAR(64),
    configXml LONG VARCHAR,
    localAvailableTime TIMESTAMP(3),
    expiryTime TIMESTAMP(3),
    synchLevel INTEGER,
    hash VARCHAR(64),
    PRIMARY KEY (moduleParameterId, version)
);

CREATE TABLE IdMaps (
    idMapId VARCHAR(255) NOT NULL,
    version VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    description VARCHAR(255),
    creationUserId VARCHAR(64),
    configXml LONG VARCHAR,
    localAvailableTime TIMESTAMP(3),
    expiryTime TIMESTAMP(3),
    synchLevel INTEGER,
    hash VARCHAR(64),
    PRIMARY KEY (idMapId, version)
);

CREATE TABLE UnitConversions (
    unitConversionId VARCHAR(255) NOT NULL,
    version VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    description VARCHAR(255),
    creationUserId VARCHAR(64),
    configXml LONG VARCHAR,
    localAvailableTime TIMESTAMP(3),
    expiryTime TIMESTAMP(3),
    synchLevel INTEGER,
    hash VARCHAR(64),
    PRIMARY KEY (unitConversionId, version)
);

CREATE TABLE ReportTemplates (
    configTypeId VARCHAR(255) NOT NULL,
    version VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    description VARCHAR(255),
    creationUserId VARCHAR(64),
    configXml LONG VARCHAR,
    localAvailableTime TIMESTAMP(3),
    expiryTime TIMESTAMP(3),
    synchLevel INTEGER,
    hash VARCHAR(64),
    PRIMARY KEY (configTypeId, version)
);

CREATE TABLE ReportImages (
    reportImageId VARCHAR(255) NOT NULL,
    version VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    description VARCHAR(255),
    creationUserId VARCHAR(64),
    blob LONG VARBINARY,
    localAvailableTime TIMESTAMP(3),
    expiryTime TIMESTAMP(3),
    synchLevel INTEGER,
    hash VARCHAR(64),
    PRIMARY KEY (reportImageId, version)
);

CREATE TABLE MapLayers (
    mapLayerId VARCHAR(255) NOT NULL,
    version VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    description VARCHAR(255),
    creationUserId VARCHAR(64),
    blob LONG VARBINARY,
    localAvailableTime TIMESTAMP(3),
    expiryTime TIMESTAMP(3),
    synchLevel INTEGER,
    hash VARCHAR(64),
    PRIMARY KEY (mapLayerId, version)
);

CREATE TABLE Icons (
    iconId VARCHAR(255) NOT NULL,
    version VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    description VARCHAR(255),
    creationUserId VARCHAR(64),
    blob LONG VARBINARY,
    localAvailableTime TIMESTAMP(3),
    expiryTime TIMESTAMP(3),
    synchLevel INTEGER,
    hash VARCHAR(64),
    PRIMARY KEY (iconId, version)
);

CREATE TABLE ModuleInstanceDatasets (
    moduleInstanceId VARCHAR(255) NOT NULL,
    version VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    description VARCHAR(255),
    creationUserId VARCHAR(64),
    blob LONG VARBINARY,
    localAvailableTime TIMESTAMP(3),
    expiryTime TIMESTAMP(3),
    synchLevel INTEGER,
    hash VARCHAR(64),
    PRIMARY KEY (moduleInstanceId, version)
);

CREATE TABLE FlagConversions (
    flagConversionId VARCHAR(255) NOT NULL,
    version VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    description VARCHAR(255),
    creationUserId VARCHAR(64),
    configXml LONG VARCHAR,
    localAvailableTime TIMESTAMP(3),
    expiryTime TIMESTAMP(3),
    synchLevel INTEGER,
    hash VARCHAR(64),
    PRIMARY KEY (flagConversionId, version)
);

CREATE TABLE CorrelationEventSets (
    eventSetsId VARCHAR(255) NOT NULL,
    version VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    description VARCHAR(255),
    creationUserId VARCHAR(64),
    configXml LONG VARCHAR,
    localAvailableTime TIMESTAMP(3),
    expiryTime TIMESTAMP(3),
    synchLevel INTEGER,
    hash VARCHAR(64),
    PRIMARY KEY (eventSetsId, version)
);

CREATE TABLE CorrelationTravelTimes (
    travelTimesId VARCHAR(255) NOT NULL,
    version VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    description VARCHAR(255),
    creationUserId VARCHAR(64),
    configXml LONG VARCHAR,
    localAvailableTime TIMESTAMP(3),
    expiryTime TIMESTAMP(3),
    synchLevel INTEGER,
    hash VARCHAR(64),
    PRIMARY KEY (travelTimesId, version)
);

CREATE TABLE CoefficientSets (
    coefficientSetsId VARCHAR(255) NOT NULL,
    version VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    description VARCHAR(255),
    creationUserId VARCHAR(64),
    configXml LONG VARCHAR,
    localAvailableTime TIMESTAMP(3),
    expiryTime TIMESTAMP(3),
    synchLevel INTEGER,
    hash VARCHAR(64),
    PRIMARY KEY (coefficientSetsId, version)
);

CREATE TABLE PiServiceConfigurations (
    clientId VARCHAR(255) NOT NULL,
    version VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    description VARCHAR(255),
    creationUserId VARCHAR(64),
    configXml LONG VARCHAR,
    localAvailableTime TIMESTAMP(3),
    expiryTime TIMESTAMP(3),
    synchLevel INTEGER,
    hash VARCHAR(64),
    PRIMARY KEY (clientId, version)
);

CREATE TABLE RootConfigFiles (
    rootConfigFileId VARCHAR(255) NOT NULL,
    version VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    description VARCHAR(255),
    creationUserId VARCHAR(64),
    blob LONG VARBINARY,
    localAvailableTime TIMESTAMP(3),
    expiryTime TIMESTAMP(3),
    synchLevel INTEGER,
    hash VARCHAR(64),
    PRIMARY KEY (rootConfigFileId, version)
);

CREATE TABLE WebResources (
    relativePath VARCHAR(255) NOT NULL,
    version VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    description VARCHAR(255),
    creationUserId VARCHAR(64),
    blob LONG VARBINARY,
    localAvailableTime TIMESTAMP(3),
    expiryTime TIMESTAMP(3),
    synchLevel INTEGER,
    hash VARCHAR(64),
    PRIMARY KEY (relativePath, version)
);

CREATE TABLE ColdStates (
    coldStateId VARCHAR(255) NOT NULL,
    version VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    description VARCHAR(255),
    creationUserId VARCHAR(64),
    blob LONG VARBINARY,
    localAvailableTime TIMESTAMP(3),
    expiryTime TIMESTAMP(3),
    synchLevel INTEGER,
    hash VARCHAR(64),
    PRIMARY KEY (coldStateId, version)
);

#undef VERSIONED
#undef CONFIG
#undef SYNCHRONIZED

-- The tables of the master controller's processes (task run dispatcher, log event processor,
-- rolling barrel, health checker, system alerter, log file snapshots), with the columns their SQL uses.
CREATE TABLE VersionManagement (
    componentId VARCHAR(64) NOT NULL,
    versionId VARCHAR(64) NOT NULL,
    entryDate TIMESTAMP(3),
    PRIMARY KEY (componentId, versionId)
);

-- the version of this schema, the CURRENT_SCHEMA row that DbSchemaVersionChecker reads and a patch's
-- Database-Version names; written once into the MC database (replicas copy it), in a block: the
-- commit of a plain INSERT would touch the table modification times, which have no rows yet
#ifDatabaseType PostgreSQL
DO $$ BEGIN INSERT INTO VersionManagement (componentId, versionId, entryDate) VALUES ('CURRENT_SCHEMA', '2026.02_1', now() at time zone 'UTC') ON CONFLICT DO NOTHING; END $$;
#endIf

CREATE TABLE VersionRunning (
    componentId VARCHAR(64) NOT NULL PRIMARY KEY,
    versionId VARCHAR(64) NOT NULL
);

CREATE TABLE TaskRunDispatcherTimes (
    singleRowKey INTEGER NOT NULL PRIMARY KEY,
    lastStartTime TIMESTAMP(3),
    lastHeartbeatTime TIMESTAMP(3)
);

CREATE TABLE LogEventProcessorTimes (
    singleRowKey INTEGER NOT NULL PRIMARY KEY,
    lastStartTime TIMESTAMP(3),
    lastHeartbeatTime TIMESTAMP(3)
);

CREATE TABLE RollingBarrelTimes (
    singleRowKey INTEGER NOT NULL PRIMARY KEY,
    lastStartTime TIMESTAMP(3),
    lastHeartbeatTime TIMESTAMP(3),
    lastFailedTime TIMESTAMP(3),
    lastFailedTable VARCHAR(64),
    totalStartedCount INTEGER,
    totalFailedCount INTEGER,
    totalSuccessCount INTEGER,
    totalDurationMillis BIGINT,
    totalDownDurationMillis BIGINT,
    totalExpiredRowCount INTEGER,
    totalExtendedRowCount INTEGER,
    thisMonthStartedCount INTEGER,
    thisMonthFailedCount INTEGER,
    thisMonthFailedRunCount INTEGER,
    thisMonthDurationMillis BIGINT,
    thisMonthDownDurationMillis BIGINT,
    thisMonthExpiredRowCount INTEGER,
    thisMonthExtendedRowCount INTEGER
);

#define SYNCHRONIZED
CREATE TABLE TaskRuns (
    taskRunId VARCHAR(64) NOT NULL PRIMARY KEY,
    taskId VARCHAR(64) NOT NULL,
    taskDispatchMcId VARCHAR(64),
    taskDispatchFssId VARCHAR(64),
    taskDispatchTime TIMESTAMP(3),
    scheduledDispatchTime TIMESTAMP(3),
    timeZero TIMESTAMP(3),
    taskRunCompletionTime TIMESTAMP(3),
    taskRunStatus CHAR(1) NOT NULL,
    terminateRequested INTEGER,
    approvedTime TIMESTAMP(3),
    taskTag VARCHAR(64),
    expiryTime TIMESTAMP(3) NOT NULL
);

CREATE TABLE LogEntries (
    taskRunId VARCHAR(64) NOT NULL,
    logEntryId INTEGER NOT NULL,
    moduleInstanceId VARCHAR(64),
    synchLevel INTEGER,
    logLevel INTEGER NOT NULL,
    eventCode VARCHAR(64),
    eventAcknowledged INTEGER NOT NULL,
    eventProcessed INTEGER NOT NULL,
    buildNumber INTEGER,
    logMessage LONG VARCHAR,
    expiryTime TIMESTAMP(3) NOT NULL,
    PRIMARY KEY (taskRunId, logEntryId)
);

CREATE TABLE Reports (
    reportId INTEGER NOT NULL,
    taskRunId VARCHAR(64) NOT NULL,
    moduleInstanceId VARCHAR(64) NOT NULL,
    subjectTaskRunId VARCHAR(64),
    subDirName VARCHAR(255),
    blob LONG VARBINARY,
    expiryTime TIMESTAMP(3) NOT NULL,
    PRIMARY KEY (reportId, taskRunId, moduleInstanceId)
);

CREATE TABLE ComponentLogFileSnapshots (
    logTaskRunId VARCHAR(64) NOT NULL PRIMARY KEY,
    snapshotRequestedTime TIMESTAMP(3),
    snapshotCompletedTime TIMESTAMP(3),
    snapshotZip LONG VARBINARY,
    expiryTime TIMESTAMP(3) NOT NULL
);

CREATE TABLE FssResources (
    fssRowId BIGINT NOT NULL PRIMARY KEY,
    claimedSlots INTEGER,
    freeSlots INTEGER,
    cpu DOUBLE PRECISION,
    cpuUsage DOUBLE PRECISION,
    memoryMB INTEGER,
    memoryUsageMB INTEGER,
    javaHeapSpaceUsageMB INTEGER,
    diskSpaceMB INTEGER,
    diskSpaceUsageMB INTEGER,
    dbConnectionCount INTEGER,
    expiryTime TIMESTAMP(3) NOT NULL
);

CREATE TABLE ProductInfo (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    productId VARCHAR(64) NOT NULL,
    startForecastTime TIMESTAMP(3) NOT NULL,
    endForecastTime TIMESTAMP(3) NOT NULL,
    productInfoXml LONG VARCHAR NOT NULL,
    expiryTime TIMESTAMP(3) NOT NULL,
    PRIMARY KEY (mcId, entryId)
);
#undef SYNCHRONIZED

-- written by the forecasting shell's task runs (ModuleRunTimesTable)
CREATE TABLE ModuleRunTimes (
    mcId VARCHAR(64) NOT NULL,
    entryId BIGINT NOT NULL,
    workflowId VARCHAR(64) NOT NULL,
    moduleInstanceId VARCHAR(64) NOT NULL,
    pendingDurationMillis BIGINT NOT NULL,
    runDurationMillis BIGINT NOT NULL,
    minPartition INTEGER NOT NULL,
    maxPartition INTEGER NOT NULL,
    visible INTEGER NOT NULL,
    PRIMARY KEY (mcId, entryId)
);

-- The default version of each configuration file, kept by the MC side of the operator client JMS
-- synchronisation (master.data.configdata ConfigFile and DefaultConfigFileManipulater), which also
-- writes localAvailableTime in the configuration tables. DefaultRootConfigFiles stays out:
-- DatabaseInitialization takes it for the mark of a 2017.01 database and refuses to run on it.
CREATE TABLE DefaultSystemConfigurations (
    configTypeId VARCHAR(255) NOT NULL PRIMARY KEY,
    defaultVersion VARCHAR(64),
    localAvailableTime TIMESTAMP(3)
);

CREATE TABLE DefaultRegionConfigurations (
    configTypeId VARCHAR(255) NOT NULL PRIMARY KEY,
    defaultVersion VARCHAR(64),
    localAvailableTime TIMESTAMP(3)
);

CREATE TABLE DefaultDisplayConfigurations (
    configTypeId VARCHAR(255) NOT NULL PRIMARY KEY,
    defaultVersion VARCHAR(64),
    localAvailableTime TIMESTAMP(3)
);

CREATE TABLE DefaultWorkflowFiles (
    workflowId VARCHAR(255) NOT NULL PRIMARY KEY,
    defaultVersion VARCHAR(64),
    localAvailableTime TIMESTAMP(3)
);

CREATE TABLE DefaultModuleInstanceConfigs (
    moduleInstanceId VARCHAR(255) NOT NULL PRIMARY KEY,
    defaultVersion VARCHAR(64),
    localAvailableTime TIMESTAMP(3)
);

CREATE TABLE DefaultModuleParameters (
    moduleParameterId VARCHAR(255) NOT NULL PRIMARY KEY,
    defaultVersion VARCHAR(64),
    localAvailableTime TIMESTAMP(3)
);

CREATE TABLE DefaultIdMaps (
    idMapId VARCHAR(255) NOT NULL PRIMARY KEY,
    defaultVersion VARCHAR(64),
    localAvailableTime TIMESTAMP(3)
);

CREATE TABLE DefaultUnitConversions (
    unitConversionId VARCHAR(255) NOT NULL PRIMARY KEY,
    defaultVersion VARCHAR(64),
    localAvailableTime TIMESTAMP(3)
);

CREATE TABLE DefaultReportTemplates (
    configTypeId VARCHAR(255) NOT NULL PRIMARY KEY,
    defaultVersion VARCHAR(64),
    localAvailableTime TIMESTAMP(3)
);

CREATE TABLE DefaultReportImages (
    reportImageId VARCHAR(255) NOT NULL PRIMARY KEY,
    defaultVersion VARCHAR(64),
    localAvailableTime TIMESTAMP(3)
);

CREATE TABLE DefaultMapLayers (
    mapLayerId VARCHAR(255) NOT NULL PRIMARY KEY,
    defaultVersion VARCHAR(64),
    localAvailableTime TIMESTAMP(3)
);

CREATE TABLE DefaultIcons (
    iconId VARCHAR(255) NOT NULL PRIMARY KEY,
    defaultVersion VARCHAR(64),
    localAvailableTime TIMESTAMP(3)
);

CREATE TABLE DefaultModuleInstanceDataSets (
    moduleInstanceId VARCHAR(255) NOT NULL PRIMARY KEY,
    defaultVersion VARCHAR(64),
    localAvailableTime TIMESTAMP(3)
);

CREATE TABLE DefaultFlagConversions (
    flagConversionId VARCHAR(255) NOT NULL PRIMARY KEY,
    defaultVersion VARCHAR(64),
    localAvailableTime TIMESTAMP(3)
);

CREATE TABLE DefaultCorrelationEventSets (
    eventSetsId VARCHAR(255) NOT NULL PRIMARY KEY,
    defaultVersion VARCHAR(64),
    localAvailableTime TIMESTAMP(3)
);

CREATE TABLE DefaultCorrelationTravelTimes (
    travelTimesId VARCHAR(255) NOT NULL PRIMARY KEY,
    defaultVersion VARCHAR(64),
    localAvailableTime TIMESTAMP(3)
);

CREATE TABLE DefaultCoefficientSets (
    coefficientSetsId VARCHAR(255) NOT NULL PRIMARY KEY,
    defaultVersion VARCHAR(64),
    localAvailableTime TIMESTAMP(3)
);

CREATE TABLE DefaultPiServiceConfigurations (
    clientId VARCHAR(255) NOT NULL PRIMARY KEY,
    defaultVersion VARCHAR(64),
    localAvailableTime TIMESTAMP(3)
);

CREATE TABLE DefaultColdStates (
    coldStateId VARCHAR(255) NOT NULL PRIMARY KEY,
    defaultVersion VARCHAR(64),
    localAvailableTime TIMESTAMP(3)
);

-- The other tables of the operator clients' JMS synchronisation (master.data: ConfigRevisionsManipulater,
-- ConfigRevisionStoreManipulater, FewsSessionManipulater, RecordPendingDeletionManipulater), with the
-- columns of their SQL; the time columns come from DefaultColumnsCreationUtil as for every table.
CREATE TABLE ConfigRevisions (
    revisionId VARCHAR(64) NOT NULL PRIMARY KEY,
    creationUserId VARCHAR(64),
    commentText VARCHAR(255),
    numberOfChanges INTEGER,
    localAvailableTime TIMESTAMP(3)
);

CREATE TABLE ConfigRevisionStore (
    configTableName VARCHAR(64) NOT NULL,
    configTypeId VARCHAR(255) NOT NULL,
    revisionId VARCHAR(64) NOT NULL,
    version VARCHAR(64),
    localAvailableTime TIMESTAMP(3),
    PRIMARY KEY (configTableName, configTypeId, revisionId)
);

CREATE TABLE FewsSessions (
    taskRunId VARCHAR(64) NOT NULL PRIMARY KEY,
    ocAddress VARCHAR(255),
    userId VARCHAR(64),
    sessionMcId VARCHAR(64),
    loginTime TIMESTAMP(3),
    lastRequestTime TIMESTAMP(3),
    sessionType INTEGER,
    pid INTEGER,
    description VARCHAR(255),
    clientSystemInfo LONG VARCHAR,
    localAvailableTime TIMESTAMP(3)
);

CREATE TABLE RecordsPendingDeletion (
    pendingDeletionId VARCHAR(64) NOT NULL PRIMARY KEY,
    tableName VARCHAR(64),
    recordKey LONG VARBINARY,
    expiryTime TIMESTAMP(3),
    localAvailableTime TIMESTAMP(3)
);
