-- Local data store schema, run by FewsInstance.createDataSource on every start and by
-- DataStore.clear (nl.ixvodex.util.sql.SqlScript). A statement starts with CREATE or INSERT and
-- ends at a blank line; no semicolons. Types are ISO SQL; the data source's SQL preprocessor
-- turns LONGVARBINARY and LONGVARCHAR into the database's own types (Derby: BLOB and CLOB).
-- Each table stands in an #iftablemissing block, so a second run leaves an existing store as it
-- is, and a one-row table gets its row only when it is created.

-- FewsInstance: startTime and endTime of the last connection, one row
#iftablemissing LastDatabaseConnection
CREATE TABLE LastDatabaseConnection (
  startTime TIMESTAMP,
  endTime TIMESTAMP
)

INSERT INTO LastDatabaseConnection (startTime, endTime) VALUES (NULL, NULL)
#endif

-- DataStore.getCreateTime, one row
#iftablemissing DatabaseCreateTime
CREATE TABLE DatabaseCreateTime (
  creationTime TIMESTAMP NOT NULL
)

INSERT INTO DatabaseCreateTime (creationTime) VALUES (CURRENT_TIMESTAMP)
#endif

-- LastDatabaseCompactTable, one row
#iftablemissing LastDatabaseCompact
CREATE TABLE LastDatabaseCompact (
  startTime TIMESTAMP,
  endTime TIMESTAMP,
  startSize BIGINT,
  endSize BIGINT
)

INSERT INTO LastDatabaseCompact (startTime, endTime, startSize, endSize) VALUES (NULL, NULL, 0, 0)
#endif

-- TimeSeriesTable, LocalIntIdManager, SynchInsertIntoTimeSeriesManipulator, TimeSeriesArchiver; qualifierSetId,
-- repeatCycleId and aggregationPeriod: the master TimeSeriesManipulater's insert (synchronisation, archive import)
#iftablemissing TimeSeries
CREATE TABLE TimeSeries (
  localIntId INTEGER NOT NULL PRIMARY KEY,
  creatorTaskRunId VARCHAR(64),
  blobId VARCHAR(64),
  modifierId VARCHAR(64),
  sampleId VARCHAR(255),
  qualifierSetId VARCHAR(255),
  repeatCycleId VARCHAR(255),
  aggregationPeriod VARCHAR(255),
  taskRunId VARCHAR(64),
  moduleInstanceId VARCHAR(255),
  parameterId VARCHAR(255),
  locationId VARCHAR(255),
  ensembleMemberId VARCHAR(255),
  timeStepId VARCHAR(255),
  valueType INTEGER,
  timeSeriesType INTEGER,
  beginTime TIMESTAMP,
  endTime TIMESTAMP,
  externalForecastingStartTime TIMESTAMP,
  constantFlag INTEGER,
  maxValue REAL,
  blobSize INTEGER,
  blob LONGVARBINARY,
  synchLevel INTEGER,
  creationTime TIMESTAMP,
  expiryTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

-- LogEntriesTable, LogEntriesTableLogAppender, the log browser (LogBrowserSimpleQuery), FewsGuiUtil
#iftablemissing LogEntries
CREATE TABLE LogEntries (
  taskRunId VARCHAR(64) NOT NULL,
  logEntryId INTEGER NOT NULL,
  logCreationTime TIMESTAMP,
  logLevel INTEGER,
  logType INTEGER,
  logMessage VARCHAR(8000),
  eventCode VARCHAR(64),
  moduleInstanceId VARCHAR(255),
  eventAcknowledged INTEGER DEFAULT 0,
  eventProcessed INTEGER DEFAULT 0,
  expiryTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (taskRunId, logEntryId)
)
#endif

-- SystemActivitiesTable
#iftablemissing SystemActivities
CREATE TABLE SystemActivities (
  taskRunId VARCHAR(64) NOT NULL PRIMARY KEY,
  taskRunType VARCHAR(64),
  localAvailableTime TIMESTAMP
)
#endif

-- TasksTable
#iftablemissing Tasks
CREATE TABLE Tasks (
  taskId VARCHAR(64) NOT NULL PRIMARY KEY,
  whatIfId VARCHAR(64),
  workflowId VARCHAR(255),
  description VARCHAR(255),
  ownerMcId VARCHAR(64),
  canRunOnFailover INTEGER,
  taskPriority INTEGER,
  taskFirstDueTime TIMESTAMP,
  taskRepeatTime BIGINT,
  taskRepeatUntilTime TIMESTAMP,
  taskStatus VARCHAR(64),
  taskPendingSinceTime TIMESTAMP,
  taskProperties LONGVARCHAR,
  creationTaskRunId VARCHAR(64),
  creationTime TIMESTAMP,
  modificationTime TIMESTAMP,
  expiryTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

-- WhatIfScenariosTable
#iftablemissing WhatIfScenarios
CREATE TABLE WhatIfScenarios (
  whatIfId VARCHAR(64) NOT NULL PRIMARY KEY,
  name VARCHAR(255),
  description VARCHAR(255),
  whatIfConfig LONGVARCHAR,
  persistent INTEGER,
  visible INTEGER,
  creationTaskRunId VARCHAR(64),
  creationTime TIMESTAMP,
  modificationTime TIMESTAMP,
  expiryTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

-- TaskRunsTable
#iftablemissing TaskRuns
CREATE TABLE TaskRuns (
  taskRunId VARCHAR(64) NOT NULL PRIMARY KEY,
  taskId VARCHAR(64),
  taskDispatchMcId VARCHAR(64),
  taskDispatchFssId VARCHAR(64),
  taskDispatchTime TIMESTAMP,
  taskRunStatus VARCHAR(64),
  scheduledDispatchTime TIMESTAMP,
  modificationTime TIMESTAMP,
  expiryTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

-- TaskRunCompletionsTable
#iftablemissing TaskRunCompletions
CREATE TABLE TaskRunCompletions (
  taskRunId VARCHAR(64) NOT NULL PRIMARY KEY,
  taskRunCompletionStatus VARCHAR(64),
  taskRunCompletionTime TIMESTAMP,
  taskRunProperties LONGVARCHAR,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

-- ModuleInstanceRunsTable; moduleInstanceId holds the module instance or group id and the ensemble id
#iftablemissing ModuleInstanceRuns
CREATE TABLE ModuleInstanceRuns (
  taskRunId VARCHAR(64) NOT NULL,
  moduleInstanceId VARCHAR(255) NOT NULL,
  previousTaskRunId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (taskRunId, moduleInstanceId)
)
#endif

-- CurrentModuleInstanceRunsTable(2), ForecastsTable, ReportExtract
#iftablemissing CurrentModuleInstanceRuns
CREATE TABLE CurrentModuleInstanceRuns (
  moduleInstanceId VARCHAR(255) NOT NULL PRIMARY KEY,
  taskRunId VARCHAR(64),
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

-- ModifiersTable
#iftablemissing Modifiers
CREATE TABLE Modifiers (
  taskRunId VARCHAR(64) NOT NULL,
  modifierId VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  modType VARCHAR(64),
  priority INTEGER,
  userId VARCHAR(64),
  enabled INTEGER,
  enabledInEnsembleRun INTEGER,
  enabledPeriodStartTime TIMESTAMP,
  enabledPeriodEndTime TIMESTAMP,
  validTime TIMESTAMP,
  visible INTEGER,
  synchLevel INTEGER,
  creationTime TIMESTAMP,
  modificationTime TIMESTAMP,
  expiryTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (taskRunId, modifierId)
)
#endif

-- ModuleParameterModifiersTable
#iftablemissing ModuleParameterModifiers
CREATE TABLE ModuleParameterModifiers (
  taskRunId VARCHAR(64) NOT NULL,
  modifierId VARCHAR(64) NOT NULL,
  moduleInstanceId VARCHAR(255) NOT NULL,
  configXml LONGVARCHAR,
  synchLevel INTEGER,
  creationTime TIMESTAMP,
  expiryTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (taskRunId, modifierId, moduleInstanceId)
)
#endif

-- WarmModuleInstanceStatesTable
#iftablemissing WarmStates
CREATE TABLE WarmStates (
  taskRunId VARCHAR(64) NOT NULL,
  stateId VARCHAR(255) NOT NULL,
  moduleInstanceId VARCHAR(255),
  name VARCHAR(255),
  description VARCHAR(255),
  stateTime TIMESTAMP,
  blob LONGVARBINARY,
  synchLevel INTEGER,
  creationTime TIMESTAMP,
  expiryTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (taskRunId, stateId)
)
#endif

-- ReportsTable, ReportExtract
#iftablemissing Reports
CREATE TABLE Reports (
  taskRunId VARCHAR(64) NOT NULL,
  reportId VARCHAR(255) NOT NULL,
  moduleInstanceId VARCHAR(255),
  subjectTaskRunId VARCHAR(64),
  subDirName VARCHAR(255),
  blob LONGVARBINARY,
  creationTime TIMESTAMP,
  expiryTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (taskRunId, reportId)
)
#endif

-- FloodPeriodsTable (flood periods of the areas, FloodPeriodsModule)
#iftablemissing FloodPeriods
CREATE TABLE FloodPeriods (
  taskRunId VARCHAR(64) NOT NULL,
  periodId INTEGER NOT NULL,
  areaId VARCHAR(64) NOT NULL,
  persistentBeginTime TIMESTAMP NOT NULL,
  description VARCHAR(255),
  beginTime TIMESTAMP NOT NULL,
  endTime TIMESTAMP NOT NULL,
  eventLocationId VARCHAR(64),
  eventParameterId VARCHAR(64),
  eventTime TIMESTAMP,
  eventThresholdId VARCHAR(64),
  periodStatus INTEGER NOT NULL,
  visible INTEGER NOT NULL,
  synchLevel INTEGER,
  creationTime TIMESTAMP,
  modificationTime TIMESTAMP,
  expiryTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (taskRunId, periodId)
)
#endif

-- HistoricalEventsTable (historical events, HistoricalEventsArchiveImporter of the archive import module)
#iftablemissing HistoricalEvents
CREATE TABLE HistoricalEvents (
  taskRunId VARCHAR(64) NOT NULL,
  eventId VARCHAR(64) NOT NULL,
  name VARCHAR(255) NOT NULL,
  beginTime TIMESTAMP NOT NULL,
  endTime TIMESTAMP NOT NULL,
  visible INTEGER NOT NULL,
  eventXml LONGVARCHAR,
  synchLevel INTEGER,
  creationTime TIMESTAMP,
  modificationTime TIMESTAMP,
  expiryTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (taskRunId, eventId)
)
#endif

-- ModuleRunTablesTable (the expiry update of MarkedRecordManager sets their expiryTime)
#iftablemissing ModuleRunTables
CREATE TABLE ModuleRunTables (
  taskRunId VARCHAR(64) NOT NULL,
  fileId INTEGER NOT NULL,
  moduleInstanceId VARCHAR(255),
  name VARCHAR(255),
  fileBlob LONGVARBINARY,
  creationTime TIMESTAMP,
  synchLevel INTEGER,
  expiryTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (taskRunId, fileId)
)
#endif

-- ForecastsTable
#iftablemissing Forecasts
CREATE TABLE Forecasts (
  taskRunId VARCHAR(64) NOT NULL PRIMARY KEY,
  expiryTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

-- ThresholdEventsTable, ThresholdEventsArchiver
#iftablemissing ThresholdEvents
CREATE TABLE ThresholdEvents (
  taskRunId VARCHAR(64) NOT NULL,
  eventEntryId INTEGER NOT NULL,
  taskRunIdTimeZero TIMESTAMP,
  moduleInstanceId VARCHAR(255),
  locationId VARCHAR(255),
  parameterId VARCHAR(255),
  timeSeriesType VARCHAR(64),
  thresholdId VARCHAR(255),
  thresholdValueSetId VARCHAR(255),
  thresholdIntId INTEGER,
  eventTime TIMESTAMP,
  eventValue REAL,
  rateOfChange VARCHAR(64),
  unitFromTimeStep VARCHAR(64),
  eventActionId VARCHAR(255),
  eventIssued INTEGER,
  creationTime TIMESTAMP,
  exportTime TIMESTAMP,
  modificationTime TIMESTAMP,
  expiryTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (taskRunId, eventEntryId)
)
#endif

-- a store made before the threshold export (ThresholdEventsTable.setExportTime) gets its column
#ifcolumnmissing ThresholdEvents exportTime
ALTER TABLE ThresholdEvents ADD COLUMN exportTime TIMESTAMP
#endif

-- ImportStatusTable
#iftablemissing ImportStatus
CREATE TABLE ImportStatus (
  mcId VARCHAR(64),
  dataFeedId VARCHAR(255),
  directory VARCHAR(255),
  lastFileImported VARCHAR(255),
  lastImportTime TIMESTAMP,
  filesReadCount INTEGER,
  filesFailedCount INTEGER,
  log LONGVARCHAR,
  creationTime TIMESTAMP,
  modificationTime TIMESTAMP,
  expiryTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

-- ArchiveMetaDataTable
#iftablemissing ArchiveMetaData
CREATE TABLE ArchiveMetaData (
  taskRunId VARCHAR(64) NOT NULL PRIMARY KEY,
  blob LONGVARBINARY,
  creationTime TIMESTAMP,
  expiryTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

-- ConfigRevisionsTable
#iftablemissing ConfigRevisions
CREATE TABLE ConfigRevisions (
  revisionId VARCHAR(64) NOT NULL PRIMARY KEY,
  creationUserId VARCHAR(64),
  commentText VARCHAR(255),
  numberOfChanges INTEGER,
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

-- ConfigRevisionStoreTable, ConfigRevisionsTable
#iftablemissing ConfigRevisionStore
CREATE TABLE ConfigRevisionStore (
  configTableName VARCHAR(64),
  configTypeId VARCHAR(255),
  version VARCHAR(64),
  revisionId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

-- SynchTimesTable, FewsGuiUtil
#iftablemissing SynchTimes
CREATE TABLE SynchTimes (
  profileId VARCHAR(64) NOT NULL,
  synchId VARCHAR(64) NOT NULL,
  synchTime TIMESTAMP,
  PRIMARY KEY (profileId, synchId)
)
#endif

-- CurrentSessionsTable
#iftablemissing CurrentSessions
CREATE TABLE CurrentSessions (
  taskRunId VARCHAR(64) NOT NULL PRIMARY KEY
)
#endif

-- FewsSessionsTable
#iftablemissing FewsSessions
CREATE TABLE FewsSessions (
  taskRunId VARCHAR(64) NOT NULL PRIMARY KEY,
  sessionMcId VARCHAR(64),
  ocAddress VARCHAR(255),
  userId VARCHAR(64),
  logInTime TIMESTAMP,
  lastRequestTime TIMESTAMP,
  sessionType INTEGER,
  pid INTEGER,
  description VARCHAR(255),
  clientSystemInfo LONGVARCHAR,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

-- a store made before the columns of the JMS session synchronisation (FewsSessionManipulater) gets them
#ifcolumnmissing FewsSessions modificationTime
ALTER TABLE FewsSessions ADD COLUMN sessionType INTEGER

ALTER TABLE FewsSessions ADD COLUMN pid INTEGER

ALTER TABLE FewsSessions ADD COLUMN description VARCHAR(255)

ALTER TABLE FewsSessions ADD COLUMN clientSystemInfo LONGVARCHAR

ALTER TABLE FewsSessions ADD COLUMN modificationTime TIMESTAMP

ALTER TABLE FewsSessions ADD COLUMN localAvailableTime TIMESTAMP
#endif

-- LiveMCAvailabilitiesTable
#iftablemissing LiveMCAvailabilities
CREATE TABLE LiveMCAvailabilities (
  mcId VARCHAR(64),
  isFailover INTEGER
)
#endif

-- LiveFSSAvailabilitiesTable
#iftablemissing LiveFSSAvailabilities
CREATE TABLE LiveFSSAvailabilities (
  mcId VARCHAR(64),
  fssId VARCHAR(64),
  queueLength INTEGER
)
#endif

-- PiClientDataSetsTable
#iftablemissing PiClientDataSets
CREATE TABLE PiClientDataSets (
  dataSetId VARCHAR(255),
  nodeId VARCHAR(255),
  clientId VARCHAR(255),
  description VARCHAR(255),
  dataSet LONGVARBINARY,
  visible INTEGER,
  creationTime TIMESTAMP,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

-- PendingUpdateExpiryTimesTable
#iftablemissing RecordsPendingUpdateExpiry
CREATE TABLE RecordsPendingUpdateExpiry (
  pendingUpdateExpiryId VARCHAR(64) NOT NULL PRIMARY KEY,
  whatIfId VARCHAR(64),
  taskId VARCHAR(64),
  taskRunId VARCHAR(64),
  modifierId VARCHAR(64),
  newExpiryTime TIMESTAMP,
  timeSeriesType INTEGER,
  creationTime TIMESTAMP,
  expiryTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

-- PurgeTimesTable
#iftablemissing PurgeTimes
CREATE TABLE PurgeTimes (
  PurgeTimeId VARCHAR(64) NOT NULL PRIMARY KEY,
  PurgeTime TIMESTAMP
)
#endif

-- Records marked for deletion (RecordRemover, MarkedRecordManager: the config manager deletes
-- config files through them)
#iftablemissing RecordsPendingDeletion
CREATE TABLE RecordsPendingDeletion (
  pendingDeletionId VARCHAR(64) NOT NULL PRIMARY KEY,
  tableName VARCHAR(64),
  recordKey LONGVARBINARY,
  creationTime TIMESTAMP,
  expiryTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

-- Config files in tables (ConfigFilesTable, for ConfigTablesStorage, and ColdStates also for
-- ConfigDirsStorage when the region has no cold states dir), each with its Default table
-- (DefaultConfigFilesTable); the id column and the content column differ per table

#iftablemissing SystemConfigurations
CREATE TABLE SystemConfigurations (
  configTypeId VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  configXml LONGVARCHAR,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (configTypeId, version)
)
#endif

#iftablemissing DefaultSystemConfigurations
CREATE TABLE DefaultSystemConfigurations (
  configTypeId VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

#iftablemissing RegionConfigurations
CREATE TABLE RegionConfigurations (
  configTypeId VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  configXml LONGVARCHAR,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (configTypeId, version)
)
#endif

#iftablemissing DefaultRegionConfigurations
CREATE TABLE DefaultRegionConfigurations (
  configTypeId VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

#iftablemissing WorkflowFiles
CREATE TABLE WorkflowFiles (
  workflowId VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  configXml LONGVARCHAR,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (workflowId, version)
)
#endif

#iftablemissing DefaultWorkflowFiles
CREATE TABLE DefaultWorkflowFiles (
  workflowId VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

#iftablemissing ModuleInstanceConfigs
CREATE TABLE ModuleInstanceConfigs (
  moduleInstanceId VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  configXml LONGVARCHAR,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (moduleInstanceId, version)
)
#endif

#iftablemissing DefaultModuleInstanceConfigs
CREATE TABLE DefaultModuleInstanceConfigs (
  moduleInstanceId VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

#iftablemissing ModuleParameters
CREATE TABLE ModuleParameters (
  moduleParameterId VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  configXml LONGVARCHAR,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (moduleParameterId, version)
)
#endif

#iftablemissing DefaultModuleParameters
CREATE TABLE DefaultModuleParameters (
  moduleParameterId VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

#iftablemissing ModuleInstanceDataSets
CREATE TABLE ModuleInstanceDataSets (
  moduleInstanceId VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  blob LONGVARBINARY,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (moduleInstanceId, version)
)
#endif

#iftablemissing DefaultModuleInstanceDataSets
CREATE TABLE DefaultModuleInstanceDataSets (
  moduleInstanceId VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

#iftablemissing DisplayConfigurations
CREATE TABLE DisplayConfigurations (
  configTypeId VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  configXml LONGVARCHAR,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (configTypeId, version)
)
#endif

#iftablemissing DefaultDisplayConfigurations
CREATE TABLE DefaultDisplayConfigurations (
  configTypeId VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

#iftablemissing IdMaps
CREATE TABLE IdMaps (
  idMapId VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  configXml LONGVARCHAR,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (idMapId, version)
)
#endif

#iftablemissing DefaultIdMaps
CREATE TABLE DefaultIdMaps (
  idMapId VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

#iftablemissing UnitConversions
CREATE TABLE UnitConversions (
  unitConversionId VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  configXml LONGVARCHAR,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (unitConversionId, version)
)
#endif

#iftablemissing DefaultUnitConversions
CREATE TABLE DefaultUnitConversions (
  unitConversionId VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

#iftablemissing FlagConversions
CREATE TABLE FlagConversions (
  flagConversionId VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  configXml LONGVARCHAR,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (flagConversionId, version)
)
#endif

#iftablemissing DefaultFlagConversions
CREATE TABLE DefaultFlagConversions (
  flagConversionId VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

#iftablemissing CorrelationTravelTimes
CREATE TABLE CorrelationTravelTimes (
  travelTimesId VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  configXml LONGVARCHAR,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (travelTimesId, version)
)
#endif

#iftablemissing DefaultCorrelationTravelTimes
CREATE TABLE DefaultCorrelationTravelTimes (
  travelTimesId VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

#iftablemissing CorrelationEventSets
CREATE TABLE CorrelationEventSets (
  eventSetsId VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  configXml LONGVARCHAR,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (eventSetsId, version)
)
#endif

#iftablemissing DefaultCorrelationEventSets
CREATE TABLE DefaultCorrelationEventSets (
  eventSetsId VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

#iftablemissing CoefficientSets
CREATE TABLE CoefficientSets (
  coefficientSetsId VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  configXml LONGVARCHAR,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (coefficientSetsId, version)
)
#endif

#iftablemissing DefaultCoefficientSets
CREATE TABLE DefaultCoefficientSets (
  coefficientSetsId VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

#iftablemissing ReportTemplates
CREATE TABLE ReportTemplates (
  configTypeId VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  configXml LONGVARCHAR,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (configTypeId, version)
)
#endif

#iftablemissing DefaultReportTemplates
CREATE TABLE DefaultReportTemplates (
  configTypeId VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

#iftablemissing ReportImages
CREATE TABLE ReportImages (
  reportImageId VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  blob LONGVARBINARY,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (reportImageId, version)
)
#endif

#iftablemissing DefaultReportImages
CREATE TABLE DefaultReportImages (
  reportImageId VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

#iftablemissing MapLayers
CREATE TABLE MapLayers (
  mapLayerId VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  blob LONGVARBINARY,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (mapLayerId, version)
)
#endif

#iftablemissing DefaultMapLayers
CREATE TABLE DefaultMapLayers (
  mapLayerId VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

#iftablemissing Icons
CREATE TABLE Icons (
  iconId VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  blob LONGVARBINARY,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (iconId, version)
)
#endif

#iftablemissing DefaultIcons
CREATE TABLE DefaultIcons (
  iconId VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

#iftablemissing RootConfigFiles
CREATE TABLE RootConfigFiles (
  rootConfigFileId VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  blob LONGVARBINARY,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (rootConfigFileId, version)
)
#endif

#iftablemissing DefaultRootConfigFiles
CREATE TABLE DefaultRootConfigFiles (
  rootConfigFileId VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

#iftablemissing PiServiceConfigurations
CREATE TABLE PiServiceConfigurations (
  clientId VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  configXml LONGVARCHAR,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (clientId, version)
)
#endif

#iftablemissing DefaultPiServiceConfigurations
CREATE TABLE DefaultPiServiceConfigurations (
  clientId VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

#iftablemissing PiClientConfigurations
CREATE TABLE PiClientConfigurations (
  clientId VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  configXml LONGVARCHAR,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (clientId, version)
)
#endif

#iftablemissing DefaultPiClientConfigurations
CREATE TABLE DefaultPiClientConfigurations (
  clientId VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

#iftablemissing ColdStates
CREATE TABLE ColdStates (
  coldStateId VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  blob LONGVARBINARY,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (coldStateId, version)
)
#endif

#iftablemissing DefaultColdStates
CREATE TABLE DefaultColdStates (
  coldStateId VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

-- TableLocalModificationTimes: the modification time per table kept by the data source of the
-- newer SQL layer (FewsTableModificationTimes), which the product info panel reads this store through
#iftablemissing TableLocalModificationTimes
CREATE TABLE TableLocalModificationTimes (
  globalRowId IDENTITY,
  tableName VARCHAR(64) NOT NULL PRIMARY KEY,
  creationTime TIMESTAMP,
  modificationTime TIMESTAMP,
  localModificationTime TIMESTAMP
)
#endif

-- ProductInfoTable: comments on forecast products (ForecastProductInfoPanel)
#iftablemissing ProductInfo
CREATE TABLE ProductInfo (
  globalRowId IDENTITY,
  mcId VARCHAR(64) NOT NULL,
  entryId BIGINT NOT NULL,
  productId VARCHAR(64) NOT NULL,
  startForecastTime TIMESTAMP NOT NULL,
  endForecastTime TIMESTAMP NOT NULL,
  productInfoXml LONGVARCHAR NOT NULL,
  expiryTime TIMESTAMP NOT NULL,
  creationTime TIMESTAMP,
  modificationTime TIMESTAMP,
  localModificationTime TIMESTAMP,
  PRIMARY KEY (mcId, entryId)
)
#endif

-- The config file types of master.data.schema.ConfigFileDetails that no configuration group holds
-- (the revision manager counts the changes of every type): as ReportTemplates, with their id column
#iftablemissing SysReportTemplates
CREATE TABLE SysReportTemplates (
  Id VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  configXml LONGVARCHAR,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (Id, version)
)
#endif

#iftablemissing DefaultSysReportTemplates
CREATE TABLE DefaultSysReportTemplates (
  Id VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif
#iftablemissing SysReportStyles
CREATE TABLE SysReportStyles (
  Id VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  configXml LONGVARCHAR,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (Id, version)
)
#endif

#iftablemissing DefaultSysReportStyles
CREATE TABLE DefaultSysReportStyles (
  Id VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif
#iftablemissing ActionConfigurations
CREATE TABLE ActionConfigurations (
  actionId VARCHAR(255) NOT NULL,
  version VARCHAR(64) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  configXml LONGVARCHAR,
  synchLevel INTEGER,
  creationUserId VARCHAR(64),
  creationTime TIMESTAMP,
  localAvailableTime TIMESTAMP,
  PRIMARY KEY (actionId, version)
)
#endif

#iftablemissing DefaultActionConfigurations
CREATE TABLE DefaultActionConfigurations (
  actionId VARCHAR(255) NOT NULL PRIMARY KEY,
  defaultVersion VARCHAR(64),
  newVersion INTEGER,
  modificationTime TIMESTAMP,
  localAvailableTime TIMESTAMP
)
#endif

#iftablemissing WaterCoach
CREATE TABLE WaterCoach (
  singleRowKey INTEGER NOT NULL PRIMARY KEY,
  scenarioId VARCHAR(64),
  scriptId VARCHAR(64),
  virtualTime TIMESTAMP
)
#endif
