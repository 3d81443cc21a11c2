-- The tables the SQL of the log data synchronisation uses (LogData, SynchDataManipulater)
CREATE TABLE SystemActivities (
    taskRunId VARCHAR(64) NOT NULL PRIMARY KEY,
    taskRunType VARCHAR(64) NOT NULL,
    localAvailableTime TIMESTAMP NOT NULL
);
CREATE TABLE LogEntries (
    taskRunId VARCHAR(64) NOT NULL REFERENCES SystemActivities,
    logEntryId INTEGER NOT NULL,
    logCreationTime TIMESTAMP NOT NULL,
    logLevel INTEGER NOT NULL,
    logType INTEGER NOT NULL,
    logMessage TEXT,
    expiryTime TIMESTAMP,
    localAvailableTime TIMESTAMP NOT NULL,
    eventCode VARCHAR(64),
    moduleInstanceId VARCHAR(64),
    eventAcknowledged INTEGER,
    eventProcessed INTEGER,
    PRIMARY KEY (taskRunId, logEntryId)
);
