/*
 * Migrates a legacy master-controller property file into an MC configuration object, writes the
 * new server configuration and a setenv file, and renames the old file afterwards. The static
 * entry point either builds a minimal configuration from the database when no file exists, or
 * parses the file, numbers the local and remote MCs, exports the database connection as
 * environment variables, and runs a migrator instance. The instance methods all fill a shared
 * McConfigBuilder, section by section: logging, master controller, synchronisation, then admin
 * interface. Most settings are written only when they differ from their default, unless example
 * output is requested, in which case defaults are written out explicitly.
 */
package nl.ixvodex.fews.master.config;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.DatabaseServerComplexType;
import nl.ixvodex.fews.castor.DateFormatComplexType;
import nl.ixvodex.fews.castor.MCComplexType;
import nl.ixvodex.fews.castor.MCSynchProfileComplexType;
import nl.ixvodex.fews.castor.MCSynchProfileComplexTypeSequence;
import nl.ixvodex.fews.castor.MCSynchProfilesComplexType;
import nl.ixvodex.fews.castor.RemoteMCComplexType;
import nl.ixvodex.fews.castor.SynchComplexType;
import nl.ixvodex.fews.castor.VoidComplexType;
import nl.ixvodex.fews.castor.types.SyslogFacilityEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.mc.config.McConfig;
import nl.ixvodex.fews.common.mc.config.McConfigBuilder;
import nl.ixvodex.fews.common.mc.config.McConfigUtils;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.LocalMcIdTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each instance migrates one parsed file into one McConfigOutput; run must be called once, since
 * it renames the source file at the end.
 */
public class FewsMasterMcConfFileMigrator {
    private static final Logger log = LogManager.getLogger();

    private final FewsMasterMcConfFile fewsMasterMcConfFile;
    private final McConfigOutput mcConfigOutput;
    /**
     * When true, settings that equal their defaults are still written, and a few sections whose
     * property is absent are filled with their default value.
     */
    private final boolean includeExamples;
    /**
     * Created around the output's MCComplexType, so every section this class fills ends up in the
     * object the static entry point returns.
     */
    private final McConfigBuilder mcConfigBuilder;

    FewsMasterMcConfFileMigrator(FewsMasterMcConfFile fewsMasterMcConfFile, McConfigOutput mcConfigOutput) {
        this.fewsMasterMcConfFile = fewsMasterMcConfFile;
        this.mcConfigOutput = mcConfigOutput;
        mcConfigBuilder = new McConfigBuilder(mcConfigOutput.getMcComplexType());
        includeExamples = mcConfigOutput.includeExamples();
    }

    /**
     * Returns the migrated configuration, or a configuration carrying only the MC id and database
     * int id when there is no file to migrate.
     */
    public static McConfig migrateFewsMasterMcConfigAndEnvProperties(
            File baseDir, String dataSourceConfigFile, String mcConfigName) throws Exception {
        //check if anything to migrate
        File mcConfFile = new File(baseDir, mcConfigName);
        if (!mcConfFile.exists()) {
            log.info("Skipping migration of {} since no fews.master.mc.conf was found to migrate.", mcConfigName);
            McConfigBuilder mcConfigBuilder = McConfig.NONE.newBuilder();
            // The data source exists only to read the local MC id and the database int id, and
            // try-with-resources closes it before the configuration is built.
            try (ExtendedDataSource dataSource = McConfigUtils.createDataSource(
                    "McConfigFileMigrator", 1, 60000L, dataSourceConfigFile)) {
                MCComplexType mcComplexType = mcConfigBuilder.getMcComplexType();
                mcComplexType.setMcId(new LocalMcIdTable(dataSource).getMcId());
                mcComplexType.setDatabaseIntId(String.valueOf(FewsSqlUtils.getDatabaseIntId(dataSource)));
            }
            return mcConfigBuilder.build();
        }
        FewsMasterMcConfFile fewsMasterMcConfFile = FewsMasterMcConfFile.forFile(mcConfFile);

        //global environment variables
        boolean remoteDatabaseConnection = fewsMasterMcConfFile.hasRemoteDatabaseConnection();

        //master controller configuration
        String mcId = fewsMasterMcConfFile.getMcId();
        // The local MC id maps to itself; this map is handed to the output unchanged.
        Map<String, String> mcIdMap = new LinkedHashMap<>();
        mcIdMap.put(mcId, mcId);
        Map<String, Integer> remoteMcIndexes = new LinkedHashMap<>();
        // The map is empty here, so the local MC always gets index 1; remote MCs then get 2, 3 and
        // so on in file order, and putIfAbsent skips a remote id that is already present,
        // including one equal to the local id.
        remoteMcIndexes.putIfAbsent(mcId, remoteMcIndexes.size() + 1);
        fewsMasterMcConfFile.forEachRemoteMc(
                (remoteMcId, index) -> remoteMcIndexes.putIfAbsent(remoteMcId, remoteMcIndexes.size() + 1));

        McConfigOutput mcConfigOutput = new McConfigOutput(
                mcConfFile.getParentFile(),
                mcConfFile.getName(),
                true,
                remoteDatabaseConnection,
                false,
                mcIdMap, remoteMcIndexes);
        mcConfigOutput.setMcId(mcId);
        String localDatabaseUrl = fewsMasterMcConfFile.getUrl();
        // Puts the local connection into the process environment before the migrator runs; user
        // and encrypted password are set only when the file provides them, so an absent value
        // leaves any existing variable untouched.
        SystemUtils.setenv("FEWS_MC_DATABASE_URL", localDatabaseUrl);
        if (fewsMasterMcConfFile.getUser() != null)
            SystemUtils.setenv("FEWS_MC_DATABASE_USER", fewsMasterMcConfFile.getUser());
        if (fewsMasterMcConfFile.getEncryptedPassword() != null)
            SystemUtils.setenv("FEWS_MC_DATABASE_ENCRYPTED_PASSWORD", fewsMasterMcConfFile.getEncryptedPassword());

        FewsMasterMcConfFileMigrator migrator = new FewsMasterMcConfFileMigrator(fewsMasterMcConfFile, mcConfigOutput);
        migrator.run();

        // Built from the same MCComplexType the migrator's builder was created around, so it
        // reflects everything run() filled in.
        return new McConfig(mcConfigOutput.getMcComplexType());
    }

    /**
     * The ftpsite URL is used as given; all other import folders are prefixed with
     * ai.importfiles.basedir when that is set.
     */
    private void addFolderWithBaseUrlProperty(String key, String description, String baseUrlPropertyName)
            throws Exception {
        String baseDir = "ai.importfiles.url".equals(baseUrlPropertyName) ? "" :
                fewsMasterMcConfFile.getOptionalProperty("ai.importfiles.basedir", false);
        // A blank base dir becomes empty; one trailing slash or backslash is dropped so the join
        // below adds exactly one "/", e.g. "/data/" and "failed" give "/data/failed".
        if (TextUtils.trimToNull(baseDir) == null)
            baseDir = "";
        else if (baseDir.endsWith("/") || baseDir.endsWith("\\"))
            baseDir = baseDir.substring(0, baseDir.length() - 1);

        String resource = fewsMasterMcConfFile.getOptionalProperty(baseUrlPropertyName, false);
        // A folder is added only when its property has non-blank text; the base dir alone never
        // creates a folder.
        if (TextUtils.trimToNull(resource) == null)
            return;

        mcConfigBuilder.addFolder(key, description,
                baseDir.isEmpty() ? resource: baseDir + "/" + resource);
    }

    private void migrateResources() throws Exception {
        addFolderWithBaseUrlProperty("ftpsite", "Link to Ftp server", "ai.importfiles.url");
        addFolderWithBaseUrlProperty("successfulimports", "Successful imports", "ai.importfiles.succeeded");
        addFolderWithBaseUrlProperty("failedimports", "Failed imports", "ai.importfiles.failed");
        addFolderWithBaseUrlProperty("dumpfiles", "Dump files", "ai.importfiles.dumps");
        addFolderWithBaseUrlProperty("exportedarchivefiles", "Exported archive files", "ai.importfiles.archiveexport");
        addFolderWithBaseUrlProperty("archivefilesforimport", "Archive files for import", "ai.importfiles.archiveimport");

        // A non-blank archive server URL becomes a bookmark rather than a folder.
        String archiveServerUrl = fewsMasterMcConfFile.getOptionalProperty("ai.archive.serverurl", true);
        if (TextUtils.trimToNull(archiveServerUrl) != null)
            mcConfigBuilder.addBookmark("archiveserverurl", "Open Archive", archiveServerUrl);
    }

    private void migrateTimeZones() throws Exception {
        String[] timeZones = fewsMasterMcConfFile.getOptionalElementValuesByPath("ai.timezone");

        String useUsStyleDate = fewsMasterMcConfFile.getOptionalProperty("ai.dateformat.us", true);
        // Only the exact text "true" selects month-first dates; any other value, or none, gives
        // day-first.
        String dateTimePattern = "true".equals(useUsStyleDate) ? "MM/dd/yyyy HH:mm:ss" : "dd/MM/yyyy HH:mm:ss";

        // a single GMT time zone counts as the default configuration
        boolean timeZonesCustomized =
                timeZones.length > 0 && (!"GMT".equals(timeZones[0]) || timeZones.length != 1);

        DateFormatComplexType dateFormatComplexType = new DateFormatComplexType();
        // The date format section is attached when time zones are customized, the US-style
        // property is present with any value, or examples are requested; otherwise the pattern set
        // below is never attached.
        if (timeZonesCustomized || useUsStyleDate != null || includeExamples)
            mcConfigBuilder.getAdminInterfaceComplexType().setDateFormat(dateFormatComplexType);

        dateFormatComplexType.setDateTimePattern(dateTimePattern);

        if (timeZonesCustomized || includeExamples) {
            // With examples but no customization, GMT alone is added as the example time zone.
            String[] defaultTimeZones = timeZonesCustomized ? timeZones : new String[] {"GMT"};
            for (String timeZone : defaultTimeZones)
                mcConfigBuilder.addTimeZoneIfAbsent(timeZone);
        }
    }

    private void migrateRefreshDelay() {
        String refreshDelay = fewsMasterMcConfFile.getOptionalProperty("ai.refresh.delay", true);
        // Unlike the log entries limit, nothing is written when the property is absent, even with
        // examples.
        if (refreshDelay != null) {
            //default=600s
            int seconds = Integer.parseInt(refreshDelay);
            // Seconds are converted to milliseconds with a long multiply, e.g. "300" gives 300000
            // ms; exactly 600 is skipped as the default.
            if (seconds != 600 || includeExamples) //default=600s
                mcConfigBuilder.getAdminInterfaceComplexType()
                        .setAutoRefreshDelay(CastorUtils.getTimeSpanCastorObject(seconds * 1000L));
        }
    }

    private void migrateLogEntriesLimit() {
        String logEntriesLimit = fewsMasterMcConfFile.getOptionalProperty("ai.logentries.limit", true);
        if (logEntriesLimit != null || includeExamples) {
            //default=1000
            int count = logEntriesLimit == null ? 1000 : Integer.parseInt(logEntriesLimit);
            if (count != 1000 || includeExamples)
                mcConfigBuilder.getAdminInterfaceComplexType().setLogEntriesMaxDisplayCount(count);
        }
    }

    private void migrateOcSessionExpiryTime() {
        String ocSessionExpiryTime = fewsMasterMcConfFile.getOptionalProperty("ai.ocsession.expirytime", true);
        if (ocSessionExpiryTime != null || includeExamples) {
            //default=300s
            int seconds = ocSessionExpiryTime == null ? 300 : Integer.parseInt(ocSessionExpiryTime);
            if (seconds != 300 || includeExamples) //default=300s
                mcConfigBuilder.getAdminInterfaceComplexType()
                        .setActiveSessionMaxAge(CastorUtils.getTimeSpanCastorObject(seconds * 1000L));
        }
    }

    private void migrateSystemStatusRetention() {
        String systemStatusRetention = fewsMasterMcConfFile.getOptionalProperty("ai.sysstatus.retention", true);
        // Written only when the property exists; 120 s counts as the default and is skipped unless
        // examples are requested.
        if (systemStatusRetention != null) {
            //default=120s
            int seconds = Integer.parseInt(systemStatusRetention);
            if (seconds != 120 || includeExamples) //default=120s
                mcConfigBuilder.getAdminInterfaceComplexType()
                        .setHeartbeatMaxAge(CastorUtils.getTimeSpanCastorObject(seconds * 1000L));
        }
    }

    private void migrateDefaultTaskRunExpiryTime() {
        String defaultExpiryDays = fewsMasterMcConfFile.getOptionalProperty("rollingbarrel.default.expiredays", true);
        String taskRunsExpiryDays = fewsMasterMcConfFile.getOptionalProperty("rollingbarrel.taskruns.expiredays", true);
        // The task-run specific expiry wins; the general rolling-barrel value is the fallback.
        if (taskRunsExpiryDays == null) taskRunsExpiryDays = defaultExpiryDays;
        if (taskRunsExpiryDays != null) {
            //default=10d
            int days = Integer.parseInt(taskRunsExpiryDays);
            // Days become a calendar time span in milliseconds using long arithmetic, e.g. 7 days
            // give 7 * 24 * 3600 * 1000 = 604800000 ms; 10 days is the default.
            if (days != 10 || includeExamples) //default=10d
                mcConfigBuilder.getAdminInterfaceComplexType().setTaskFormDefaultRunExpiryTime(
                        CastorUtils.getCalendarTimeSpanCastorObject(days * 24L * 3600 * 1000));
        }
    }

    private void migrateAdminInterface() throws Exception {
        String title = fewsMasterMcConfFile.getOptionalProperty("region.id", true);
        // A non-blank region id becomes the admin interface title.
        if (TextUtils.trimToNull(title) != null)
            mcConfigBuilder.getAdminInterfaceComplexType().setTitle(title);

        // Each step below writes to the admin interface section or adds folders and bookmarks,
        // independent of the others.
        migrateTimeZones();
        migrateRefreshDelay();
        migrateLogEntriesLimit();
        migrateSystemStatusRetention();
        migrateDefaultTaskRunExpiryTime();
        migrateOcSessionExpiryTime();
        migrateResources();
    }

    private void migrateLogEntryExpiryDaysProperties() {
        String defaultExpiryDays = fewsMasterMcConfFile.getOptionalProperty("rollingbarrel.default.expiredays", true);
        String logEntriesExpiryDays = fewsMasterMcConfFile.getOptionalProperty("rollingbarrel.logentries.expiredays", true);
        // Same fallback as for task runs: log-entry specific expiry first, then the general
        // default; with neither, examples use 5 days.
        if (logEntriesExpiryDays == null) logEntriesExpiryDays = defaultExpiryDays;
        if (logEntriesExpiryDays != null || includeExamples) {
            //default=5d
            int days = logEntriesExpiryDays == null ? 5 : Integer.parseInt(logEntriesExpiryDays);
            if (days != 5 || includeExamples) //default=5d
                mcConfigBuilder.getMCLoggingComplexType().setLogEntryExpiryTime(
                        CastorUtils.getTimeSpanCastorObject(days * 24L * 3600 * 1000));
        }
    }

    private void migrateSystemLogger() {
        String syslogFacility = fewsMasterMcConfFile.getLinuxSyslogFacility();
        if (syslogFacility != null || includeExamples) {
            // With examples but no configured facility, LOCAL6 is written as the example value.
            mcConfigBuilder.getMCLoggingComplexType().setLinuxSyslogFacility(
                    syslogFacility == null ?
                            SyslogFacilityEnumStringType.LOCAL6 :
                            SyslogFacilityEnumStringType.valueOf(syslogFacility));
        }

        // With examples, the current flag is written even when it is false.
        if (fewsMasterMcConfFile.isWindowsSystemLoggingEnabled() || includeExamples) {
            mcConfigBuilder.getMCLoggingComplexType().
                    setWindowsEventLogEnabled(fewsMasterMcConfFile.isWindowsSystemLoggingEnabled());
        }
    }

    private void migrateLogging() throws Exception {
        migrateLogEntryExpiryDaysProperties();
        migrateSystemLogger();

        String queryMinimalExecutionTime = fewsMasterMcConfFile.getOptionalProperty(
                "logging.queryMinimalExecutionMillis", true);
        // The value is multiplied by 1000 before conversion to a time span, and an absent property
        // with examples uses 3600.
        if (queryMinimalExecutionTime != null || includeExamples) {
            //default=3600s
            long millis = queryMinimalExecutionTime == null ? 3600 : Long.parseLong(queryMinimalExecutionTime);
            mcConfigBuilder.getMCLoggingComplexType()
                    .setQueryMinimalExecutionTime(CastorUtils.getTimeSpanCastorObject(millis * 1000));
        }

        String[] debugEnabled = fewsMasterMcConfFile.getOptionalElementValuesByPath("logging.debugEnabled");
        // Only the first element counts, and only the exact text "true" enables debug.
        boolean debug = debugEnabled.length > 0 && "true".equals(debugEnabled[0]);
        if (debug || includeExamples)
            mcConfigBuilder.getMCLoggingComplexType().setDebugEnabled(debug);

        String[] rollingTotalSizeMBValues = fewsMasterMcConfFile.getOptionalElementValuesByPath("logging.rollingTotalSizeMB");
        if (rollingTotalSizeMBValues.length > 0 || includeExamples) {
            //default=5
            int rollingTotalSizeMB = rollingTotalSizeMBValues.length == 0 ?
                    5 :
                    Integer.parseInt(rollingTotalSizeMBValues[0]);
            if (rollingTotalSizeMB != 5 || includeExamples)
                mcConfigBuilder.getMCLoggingComplexType().setRollingTotalSizeMB(rollingTotalSizeMB);
        }
    }

    private void migrateMasterController() {
        String taskRunMaxLateTime = fewsMasterMcConfFile.getOptionalProperty("launcher.maxlatetime", true);
        if (taskRunMaxLateTime != null) {
            // The property is in seconds; the result is stored only when it differs from 15
            // minutes (900000 ms), so "900" writes nothing.
            long millis = Integer.parseInt(taskRunMaxLateTime) * 1000L;
            if (millis != 15 * 60 * 1000L)
                mcConfigOutput.setTaskRunMaxLateTime(CastorUtils.getTimeSpanCastorObject(millis));
        }
    }

    private int[] getSynchLevels(String mcId, String tableName) {
        // Collects the "level" attribute of every synchlevel node for this MC and table and parses
        // each one; the result is used both to detect disabled tables and as time series levels.
        return Clasz.ints.newArrayFromMapped(
                fewsMasterMcConfFile.getPropertyNodeInstances(
                        "remotemc[mcid=" + mcId + "]." +
                                "mcSynchronisation.recordtype[type=" + tableName + "].modifier.synchlevel",
                        "level"),
                level -> TextUtils.parseInt(level));
    }

    private void addDatabaseServer(RemoteMCComplexType remoteMcComplexType, String mcId, String url) throws Exception {
        // The server element is attached to the remote MC before its fields are filled, and user
        // and password are optional.
        DatabaseServerComplexType databaseServerComplexType = new DatabaseServerComplexType();
        remoteMcComplexType.setDatabaseServer(databaseServerComplexType);
        databaseServerComplexType.setUrl(url);
        String user = fewsMasterMcConfFile.getOptionalProperty(
                "remotemc[mcid=" + mcId + "].database.connection.userid", false);
        if (user != null)
            databaseServerComplexType.setUser(user);

        String encryptedPassword = fewsMasterMcConfFile.getOptionalProperty(
                "remotemc[mcid=" + mcId + "].database.connection.encryptedPassword", false);
        // A stored encrypted password takes precedence; a plain password is encrypted only when no
        // encrypted one is present.
        if (encryptedPassword == null) {
            //encrypt password
            String password = fewsMasterMcConfFile.getOptionalProperty(
                    "remotemc[mcid=" + mcId + "].database.connection.password", false);
            if (password != null)
                encryptedPassword = EncryptionUtils.encrypt(password, "ENCRYPTION_KEY_PLACEHOLDER");
        }
        if (encryptedPassword != null)
            databaseServerComplexType.setEncryptedPassword(encryptedPassword);
    }

    /**
     * Adds every table whose levels contain 99 to excludeTableNames and returns the time series
     * synch levels to use for this MC.
     */
    private int[] migrateSynchLevels(String mcId, boolean statusOnly, ArrayBuilder<String> excludeTableNames) throws Exception {
        // Default time series levels, returned when status-only or when TimeSeries has no levels
        // of its own.
        int[] timeSeriesSynchLevels = {0, 2, 5, 8, 30};
        for (String tableName : FewsSqlUtils.SYNCHRONIZED_TABLES) {
            // Config is skipped here because addRemoteMc judges it separately, with -1 also
            // meaning disabled.
            if ("Config".equals(tableName)) continue;
            int[] levels = getSynchLevels(mcId, tableName);
            // Level 99 marks a table as disabled; tables the profile cannot exclude are logged
            // instead of added.
            if (IntArrayUtils.contains(levels, 99)) {
                //table disabled
                if (McSynchProfile.isUnsupportedExcludeTableName(tableName))
                    log.error("Unsupported exclude tableName " + tableName);
                else
                    excludeTableNames.add(tableName);
            } else if (!statusOnly && "TimeSeries".equals(tableName) && levels != Clasz.ints.emptyArray())
                timeSeriesSynchLevels = levels;
        }
        return timeSeriesSynchLevels;
    }

    private void addRemoteMc(String mcId, int index) throws Exception {
        RemoteMCComplexType remoteMcComplexType = mcConfigBuilder.getRemoteMCComplexType(mcId);

        String url = fewsMasterMcConfFile.getOptionalProperty(
                "remotemc[mcid=" + mcId + "].database.connection.string", false);
        // A remote MC without a connection string keeps no database server and no synch profile.
        if (url == null) return;
        // The connection string passes through convertJtds before it is stored as the server URL.
        addDatabaseServer(remoteMcComplexType, mcId, DataSourceCastorUtils.convertJtds(url));

        ArrayBuilder<String> excludeTableNames = Clasz.strings.newArrayBuilder();
        // Status-only applies only for the exact text "true".
        boolean statusOnly = "true".equals(fewsMasterMcConfFile.getOptionalProperty(
                "remotemc[mcid=" + mcId + "].mcSynchronisation.statusOnly", false));

        int[] timeSeriesSynchLevels = migrateSynchLevels(mcId, statusOnly, excludeTableNames);

        int[] levels = getSynchLevels(mcId, "Config");
        // config is disabled when status only or when its synch levels contain 99 or -1
        boolean configEnabled =  !statusOnly &&
                !IntArrayUtils.contains(levels, 99) &&
                !IntArrayUtils.contains(levels, -1);

        // Passes the settings of this MC to the output, which hands back the matching synch
        // profile.
        McSynchProfile mcSynchProfile = mcConfigOutput.getMcSynchProfileInstance(
                statusOnly, configEnabled, timeSeriesSynchLevels, excludeTableNames.build());

        // Only a profile other than the default is referenced by id on the remote MC.
        if (mcSynchProfile != McSynchProfile.DEFAULT)
            remoteMcComplexType.setSynchProfileId(mcSynchProfile.getId());
    }

    private void migrateMCSynch() throws Exception {
        // Remote MCs must be processed first, since that is where synch profiles are requested
        // from the output, which the loop below then writes out.
        fewsMasterMcConfFile.forEachRemoteMc(this::addRemoteMc);
        mcConfigOutput.forEachMcSynchProfile((mcSynchProfile) -> {
            SynchComplexType synchComplexType = mcConfigBuilder.getSynchComplexType();
            MCSynchProfilesComplexType mcSynchProfiles = synchComplexType.getSynchProfiles();
            // The profiles container is created on first use and reused for every later profile.
            if (mcSynchProfiles == null) {
                mcSynchProfiles = new MCSynchProfilesComplexType();
                synchComplexType.setSynchProfiles(mcSynchProfiles);
            }
            MCSynchProfileComplexType mcSynchProfileComplexType = new MCSynchProfileComplexType();
            mcSynchProfileComplexType.setId(mcSynchProfile.getId());
            // A status-only profile gets only the status-only marker and none of the include flags
            // or levels.
            if (mcSynchProfile.isStatusOnly()) {
                mcSynchProfileComplexType.setStatusOnly(new VoidComplexType());
            } else {
                MCSynchProfileComplexTypeSequence sequence = new MCSynchProfileComplexTypeSequence();
                mcSynchProfileComplexType.setMCSynchProfileComplexTypeSequence(sequence);
                // Include flags are set only to false, so a table that is not excluded stays at
                // the schema's default.
                if (!mcSynchProfile.isConfigEnabled()) sequence.setIncludeConfig(false);
                if (mcSynchProfile.isTableExcluded("LogEntries")) sequence.setIncludeLogEntries(false);
                if (mcSynchProfile.isTableExcluded("Reports")) sequence.setIncludeReports(false);
                if (mcSynchProfile.isTableExcluded("ThresholdEvents")) sequence.setIncludeThresholdEvents(false);
                if (mcSynchProfile.isTableExcluded("TimeSeries")) sequence.setIncludeTimeSeries(false);
                // Excluding any one of the four user-related tables turns off user synchronisation
                // as a whole.
                if (mcSynchProfile.isTableExcluded("Users") ||
                        mcSynchProfile.isTableExcluded("UserSettings") ||
                        mcSynchProfile.isTableExcluded("AccessKeyHashes") ||
                        mcSynchProfile.isTableExcluded("UserToGroupsMappings")) sequence.setIncludeUsers(false);
                if (mcSynchProfile.isTableExcluded("WarmStates")) sequence.setIncludeWarmStates(false);
                // Time series levels are listed only when they differ from the default set.
                if (!mcSynchProfile.hasDefaultSynchLevels())
                    mcSynchProfile.forEachTimeSeriesSynchLevel(sequence::addTimeSeriesSynchLevel);
            }
            mcSynchProfiles.addSynchProfile(mcSynchProfileComplexType);
        });
    }

    /**
     * Sections are filled in this order into the shared builder before anything is written.
     */
    private void migrateFewsMasterMcConf() throws Exception {
        migrateLogging();
        migrateMasterController();
        migrateMCSynch();
        migrateAdminInterface();
    }

    /**
     * The source file is renamed only after migration and both writes have succeeded; an exception
     * in an earlier step propagates and leaves it in place.
     */
    public void run() throws Exception {
        migrateFewsMasterMcConf();
        mcConfigOutput.createSetenv(fewsMasterMcConfFile);
        mcConfigOutput.writeMCServerConfigFile();
        fewsMasterMcConfFile.renameMigratedFewsMasterMcConfFile();
    }
}
