/*
 * Converts MC configuration between XML text and the Castor object tree rooted at MCComplexType,
 * checks that tree for consistency, and builds database data sources used to load it. unmarshal
 * validates the XML against the schema, parses it with variable resolution, fills a missing mcId
 * and databaseIntId, and then runs validate, so the checks see completed identity fields. The
 * determine* helpers turn parts of a parsed tree into arrays of folders, bookmarks, time zones and
 * JVM options, and work out whether remote MCs with their own database exist. The getMcConfig
 * overloads read the configuration either from a file or from the McConfigFiles table of a data
 * source, and validateDataSource reconciles the identity in the tree with what the database
 * reports.
 */
package nl.ixvodex.fews.common.mc.config;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import nl.ixvodex.fews.castor.AdminInterfaceComplexType;
import nl.ixvodex.fews.castor.BookmarkComplexType;
import nl.ixvodex.fews.castor.BookmarksComplexType;
import nl.ixvodex.fews.castor.EventActionComplexType;
import nl.ixvodex.fews.castor.EventActionMappingComplexType;
import nl.ixvodex.fews.castor.FolderComplexType;
import nl.ixvodex.fews.castor.FoldersComplexType;
import nl.ixvodex.fews.castor.FssGroupComplexType;
import nl.ixvodex.fews.castor.MCComplexType;
import nl.ixvodex.fews.castor.RemoteMCComplexType;
import nl.ixvodex.fews.castor.RemoteMCsComplexType;
import nl.ixvodex.fews.castor.SynchComplexType;
import nl.ixvodex.fews.castor.TaskComplexType;
import nl.ixvodex.fews.castor.TaskGroup;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.castor.WorkflowMappingComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.FewsSchemaLocations;
import nl.ixvodex.fews.common.config.ResolveEnvXMLReaderAdapter;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.common.tables.LocalMcIdTable;
import nl.ixvodex.fews.common.tables.McConfigFilesTable;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.XmlUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.UnmarshalHandler;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.XMLReader;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
public class McConfigUtils {
    private static final Logger log = LogManager.getLogger();
    private static final AtomicInteger autoIncrement = new AtomicInteger();

    private McConfigUtils() {
    }

    /**
     * Each FolderComplexType under adminInterface/folders becomes one Folder with its id, mcId,
     * name and url, in document order; a missing adminInterface or folders element yields an empty
     * array rather than null.
     */
    static Folder[] determineFolders(final MCComplexType complexType) {
        final Clasz<Folder> folderClasz = Clasz.get(Folder.class);
        final AdminInterfaceComplexType admin = complexType.getAdminInterface();
        if (admin == null)
            return folderClasz.emptyArray();
        final FoldersComplexType folders = admin.getFolders();
        if (folders == null)
            return folderClasz.emptyArray();
        ArrayBuilder<Folder> ab = folderClasz.newArrayBuilder();
        for (FolderComplexType folder : folders.getFolder()) {
            ab.add(new Folder(folder.getId(), folder.getMcId(), folder.getName(), folder.getUrl()));
        }

        return ab.build();
    }

    /**
     * Mirrors determineFolders for bookmarks: each BookmarkComplexType becomes one Bookmark, and a
     * missing adminInterface or bookmarks element gives an empty array.
     */
    static Bookmark[] determineBookmarks(final MCComplexType complexType) {
        final Clasz<Bookmark> bookmarkClasz = Clasz.get(Bookmark.class);
        final AdminInterfaceComplexType admin = complexType.getAdminInterface();
        if (admin == null)
            return bookmarkClasz.emptyArray();
        final BookmarksComplexType bookmarks = admin.getBookmarks();
        if (bookmarks == null)
            return bookmarkClasz.emptyArray();
        ArrayBuilder<Bookmark> ab = bookmarkClasz.newArrayBuilder();
        for (BookmarkComplexType bookmark : bookmarks.getBookmark()) {
            ab.add(new Bookmark(bookmark.getId(), bookmark.getMcId(), bookmark.getName(), bookmark.getUrl()));
        }
        return ab.build();
    }

    /**
     * Returns the time zones declared in adminInterface in their configured order, or a single GMT
     * entry when there is no adminInterface or it declares none, so callers never receive an empty
     * array.
     */
    static TimeZone[] determineTimeZones(final MCComplexType mcConfig) throws Exception {
        final Clasz<TimeZone> timeZonesClasz = Clasz.get(TimeZone.class);
        final AdminInterfaceComplexType admin = mcConfig.getAdminInterface();
        ArrayBuilder<TimeZone> box = timeZonesClasz.newArrayBuilder();
        if (admin != null && admin.getTimeZoneCount() != 0) {
            for (int i = 0, count = admin.getTimeZoneCount(); i < count; i++) {
                // The ConfigFile built from the fixed name mcConfigFile.xml is passed as the file
                // context for each conversion, whatever file the tree was actually read from.
                box.add(CastorUtils.createTimeZoneFromCastor(admin.getTimeZone(i), ConfigFile.forFilename("mcConfigFile.xml")));
            }
        } else
            box.add(TimeZoneUtils.GMT);
        return box.build();
    }

    /**
     * Fills the two builders as side effects and returns whether this is the only MC. The local
     * mcId is always added to allMcsNamesBuilder first, even when the method returns early.
     * Example: remote MCs A (with a database server) and B (without) give all = [local, A], remote
     * = [A] and a result of false; with only B the result is true.
     */
    static boolean determineSingleMC(MCComplexType mcConfig,
                                     ArrayBuilder<String> allMcsNamesBuilder,
                                     ArrayBuilder<String> remoteMcsNamesBuilder) {
        boolean singleMc = true;

        final SynchComplexType synch = mcConfig.getSynch();
        allMcsNamesBuilder.add(mcConfig.getMcId());
        if (synch == null)
            return true;

        final RemoteMCsComplexType remoteMCsComplexType = synch.getRemoteMCs();
        if (remoteMCsComplexType == null)
            return true;

        // only remote MCs with a database server count as separate MCs
        for (RemoteMCComplexType remoteMC : remoteMCsComplexType.getRemoteMC()) {
            if (remoteMC.getDatabaseServer() == null)
                continue;
            final String remoteMcId = remoteMC.getId();
            allMcsNamesBuilder.add(remoteMcId);
            remoteMcsNamesBuilder.add(remoteMcId);
            singleMc = false;
        }
        return singleMc;
    }

    /**
     * Throws ConfigException for a wrong mcId or databaseIntId, for a workflow mapping whose
     * fssGroupId is not defined, and for a task referring to an unknown what-if scenario. Missing
     * event actions for a mapping or a task tag are only logged. Only entries whose mcId,
     * defaulting to the given mcId, equals the local mcId are checked, so entries for other MCs
     * never fail validation.
     */
    public static void validate(MCComplexType mcConfig, String mcId, int databaseIntId, ConfigFile file) throws ConfigException {
        // A config without an mcId passes this check; unmarshal fills the mcId in before calling,
        // so there the check always applies.
        if (mcConfig.getMcId() != null) {
            if (!mcId.equals(mcConfig.getMcId())) {
                throw new ConfigException(String.format("McId mismatch: expected %s, was %s ", mcId, mcConfig.getMcId()), file);
            }
        }

        // The comparison is on the decimal text, so a value like "07" does not match databaseIntId
        // 7, and a null value in the config fails.
        if (!Integer.toString(databaseIntId).equals(mcConfig.getDatabaseIntId())) {
            throw new ConfigException(String.format("DatabaseIntId mismatch: expected %d, was %s ", databaseIntId, mcConfig.getDatabaseIntId()), file);
        }

        if (mcConfig.getWorkflowMappings() != null) {
            Map<String, HashSet<String>> fssGroupIds = new HashMap<>();
            if (mcConfig.getFssGroups() != null) {
                for (FssGroupComplexType fssGroup : mcConfig.getFssGroups().getFssGroup()) {
                    // FSS group ids are collected per owning MC, with groups lacking an mcId
                    // assigned to the local MC, so the lookup below only finds groups of the same
                    // MC as the mapping.
                    fssGroupIds.computeIfAbsent(fssGroup.getMcId() == null ? mcId : fssGroup.getMcId(), s -> new HashSet<>()).add(fssGroup.getId());
                }
            }
            for (WorkflowMappingComplexType workflowMapping : mcConfig.getWorkflowMappings().getWorkflowMapping()) {
                String fssGroupName = workflowMapping.getFssGroupId();
                // Mappings with the fssGroupId *synch are exempt from the group lookup.
                if (fssGroupName.equals("*synch"))
                    continue;
                String workflowMappingMcId = workflowMapping.getMcId() == null ? mcId : workflowMapping.getMcId();
                if (!workflowMappingMcId.equals(mcId))
                    continue;

                final HashSet<String> strings = fssGroupIds.get(workflowMappingMcId);
                if (strings == null || !strings.contains(fssGroupName)) {
                    throw new ConfigException(String.format("Missing fssGroupId %s for workflowMapping for mcId %s with workflowId %s",
                            fssGroupName, workflowMappingMcId, workflowMapping.getWorkflowId()), file);
                }
            }
        }

        // Ids and tag names of event actions are collected per MC, again defaulting to the local
        // mcId, for the mapping check below and the task-tag check further down.
        Map<String, HashSet<String>> eventActionIds = new HashMap<>();
        Map<String, HashSet<String>> eventActionTags = new HashMap<>();
        if (mcConfig.getEventActions() != null) {
            for (EventActionComplexType eventAction : mcConfig.getEventActions().getEventAction()) {
                final String mcId1 = eventAction.getMcId() == null ? mcId : eventAction.getMcId();

                eventActionIds.computeIfAbsent(mcId1, s -> new HashSet<>()).add(eventAction.getId());
                eventActionTags.computeIfAbsent(mcId1, s -> new HashSet<>()).add(eventAction.getTagName());
            }
        }

        if (mcConfig.getEventActionMappings() != null) {
            for (EventActionMappingComplexType eventActionMapping : mcConfig.getEventActionMappings().getEventActionMapping()) {
                final String mcId1 = eventActionMapping.getMcId() == null ? mcId : eventActionMapping.getMcId();
                if (!mcId1.equals(mcId))
                    continue;

                // A mapping whose actionId is not defined for its MC is only logged, so validation
                // continues.
                HashSet<String> availableActions = eventActionIds.get(mcId1);
                final String actionId = eventActionMapping.getActionId();
                if (availableActions == null || !availableActions.contains(actionId)) {
                    log.warn(String.format("Config.Error: Missing actionId %s for eventCode %s and mc %s",
                            actionId,
                            eventActionMapping.getEventCode(), mcId1), file);
                }
            }
        }

        if (mcConfig.getTasks() != null) {
            // Scenario ids are collected without regard to mcId, so a task may refer to a scenario
            // defined for any MC.
            final HashSet<String> whatIfScenarios = new HashSet<>();
            if (mcConfig.getWhatIfScenarios() != null) {
                WhatIfScenarioComplexType[] s = mcConfig.getWhatIfScenarios().getWhatIfScenario();
                for (WhatIfScenarioComplexType scenario : s) {
                    whatIfScenarios.add(scenario.getId());
                }
            }

            for (TaskComplexType task : mcConfig.getTasks().getTask()) {
                final TaskGroup taskGroup = task.getTaskGroup();
                // Tasks without a task group have nothing to check and are skipped before the name
                // is built.
                if (taskGroup == null)
                    continue;
                final TaskPropertiesComplexType properties = task.getTaskGroup().getTaskProperties();
                // The task name used in messages comes from the task description, then from the
                // task properties description, and finally from the workflow id.
                String name = task.getDescription() == null ? properties.getDescription() : task.getDescription();
                if (name == null)
                    name = properties.getWorkflowId();
                final String mcId1 = task.getMcId() == null ? mcId : task.getMcId();
                if (!mcId1.equals(mcId))
                    continue;
                final String taskTag = taskGroup.getTaskTag();
                if (taskTag != null) {
                    final HashSet<String> tags = eventActionTags.get(mcId1);
                    // A task tag with no event action of that tag name for the same MC is only
                    // logged as a warning.
                    if (tags == null || !tags.contains(taskTag)) {
                        log.warn(String.format("Config.Error: Missing eventAction for tag %s for task %s with workflowId %s at mc %s",
                                taskTag,
                                name,
                                properties.getWorkflowId(),
                                mcId1), file);
                    }
                }
                final String whatIfScenarioId = taskGroup.getTaskProperties().getWhatIfScenarioId();
                if (whatIfScenarioId != null) {
                    // An unknown what-if scenario id is fatal, unlike the event action checks
                    // above, which only log.
                    if (!whatIfScenarios.contains(whatIfScenarioId)) {
                        throw new ConfigException(String.format("Missing whatIfScenario %s for task %s with workflowId %s at mc %s",
                                whatIfScenarioId,
                                name,
                                properties.getWorkflowId(),
                                mcId1), file);
                    }
                }
            }
        }
    }

    /**
     * Writes the tree as XML through Castor, using the schema location registered under schemaName
     * and the mapping file loaded from the classpath on each call. The writer is always closed,
     * also after a failure, and any exception, including one from close, is rethrown as an
     * IOException naming targetFilename.
     */
    public static void marshal(Writer writer,
                               String targetFilename,
                               MCComplexType mcConfig,
                               String rootElement,
                               String schemaName,
                               boolean validate) throws IOException {
        try {
            try {
                Marshaller marshaller = new Marshaller(writer);
                marshaller.setValidation(validate);
                marshaller.setRootElement(rootElement);
                marshaller.setSchemaLocation(FewsSchemaLocations.get(schemaName));
                Mapping mapping = new Mapping();
                mapping.loadMapping(new InputSource(McConfigUtils.class.getClassLoader().getResourceAsStream("nl/ixvodex/fews/common/mc/config/mcconfig-castor-mapping.xml")));
                marshaller.setMapping(mapping);
                marshaller.marshal(mcConfig);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            throw new IOException("Can not write " + targetFilename + " " + ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * mcId and file must be non-null. The XML is validated against the schema before parsing, so
     * Castor's own validation is switched off below. References to FEWS_MC_ID and
     * FEWS_DATABASE_INT_ID are resolved by the reader adapter during parsing, and any failure in
     * parsing or in validate is rethrown through file.error with the message and the full XML
     * text.
     */
    public static MCComplexType unmarshal(String mcId, int databaseIntId, String xml, ConfigFile file) throws Exception {
        Arguments.require.notNull(mcId).notNull(file);
        XmlUtils.validate(file.toString(), xml, CastorUtils.SCHEMA_FACTORY);

        final SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        final SAXParser parser = factory.newSAXParser();
        final XMLReader xmlReader = parser.getXMLReader();

        // variables that may be referenced in the configuration and are resolved while parsing
        HashMap<String, String> vars = new HashMap<>();
        vars.put("FEWS_MC_ID", mcId);
        vars.put("FEWS_DATABASE_INT_ID", Integer.toString(databaseIntId));
        // The adapter sits between the SAX reader and the Castor handler: the reader sends its
        // events to the adapter, which resolves the variables and passes the events on to the
        // handler.
        final ResolveEnvXMLReaderAdapter adapter = new ResolveEnvXMLReaderAdapter(xmlReader, vars);
        String publicId = file.toString();

        Unmarshaller um = new Unmarshaller(MCComplexType.class);
        InputSource inputSource = new InputSource(new StringReader(xml));
        // The public id carries the file name, so parse errors point at the configuration file
        // rather than at an anonymous string.
        inputSource.setPublicId(publicId);

        um.setValidation(false);
        UnmarshalHandler handler = um.createHandler();

        xmlReader.setContentHandler(adapter);
        adapter.setDocumentHandler(handler);
        handler.setValidation(false);

        try {
            adapter.parse(inputSource);
            MCComplexType mcComplexType = (MCComplexType) handler.getObject();
            // The identity fields are filled in before validate runs, so a file that leaves out
            // mcId or databaseIntId passes those two checks with the values given by the caller.
            if (mcComplexType.getMcId() == null) {
                mcComplexType.setMcId(mcId);
            }
            if (mcComplexType.getDatabaseIntId() == null) {
                mcComplexType.setDatabaseIntId(String.valueOf(databaseIntId));
            }
            McConfigUtils.validate(mcComplexType, mcId, databaseIntId, file);
            return mcComplexType;
        } catch (Exception ex) {
            final Locator documentLocator = handler.getDocumentLocator();
            String msg = ex.getMessage();
            if (msg == null) {
                msg = "Unexpected exception";
            } else {
                if (msg.contains("ParseException")) {
                    // Percent signs are doubled in the XML text and, when the message contains
                    // ParseException, in the message too, before both are put into the error text.
                    msg = msg.replaceAll("%", "%%");
                }
            }
            throw file.error(String.format("%s in %s", msg, xml.replaceAll("%", "%%")), ex);
        } finally {
            // Detaches the Castor handler from the adapter whether parsing succeeded or failed.
            adapter.setDocumentHandler(null);
        }
    }

    /**
     * Returns the configured JVM options in order, appending -Xmx1024m when no option starts with
     * -Xmx. Example: [-Xms512m] gives [-Xms512m, -Xmx1024m], while [-Xmx2g] is returned unchanged.
     * With no options at all the result is empty and no default heap size is added.
     */
    static String[] determineJvmOptions(MCComplexType complexType) {
        if (complexType.getJvmOptionCount() == 0)
            return Clasz.strings.emptyArray();

        final ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
        boolean addDefaultMx = true;

        for (String option : complexType.getJvmOption()) {
            builder.add(option);
            if (option.startsWith("-Xmx"))
                addDefaultMx = false;
        }
        // add a default maximum heap size when none is configured
        if (addDefaultMx) {
            builder.add("-Xmx1024m");
        }

        return builder.build();
    }

    /**
     * Reconciles the identity in the tree with the database: a missing mcId is taken from dbMcId,
     * and a missing or unparsable databaseIntId is replaced by the database value, so the tree may
     * be changed. Conflicting values throw ConfigException with publicId as the source. When
     * neither the tree nor the database has an mcId, IllegalStateException is thrown.
     */
    public static void validateDataSource(final MCComplexType mcConfig,
                                          final ExtendedDataSource dataSource,
                                          final String dbMcId,
                                          final Object publicId) throws Exception {
        String mcConfigMcId = mcConfig.getMcId();
        if (mcConfigMcId != null) {
            if (dbMcId != null) {
                if (!mcConfigMcId.equals(dbMcId))
                    throw new ConfigException("Unexpected mcId in database. Expected '"
                            + mcConfigMcId
                            + "', was '"
                            + dbMcId + "'",
                            publicId);
            }
        } else {
            if (dbMcId != null) {
                mcConfig.setMcId(dbMcId);
            } else {
                throw new IllegalStateException("No mcId in database.");
            }
        }

        final int databaseIntId = Sequences.getDatabaseIntId(dataSource);
        // Only 0..97 is accepted from the database; for example 98 or -1 makes the method throw
        // before the config value is compared.
        if (databaseIntId < 0 || databaseIntId > 97) {
            throw new Exception("Invalid databaseIntId, expected 0..97, was " + databaseIntId);
        }


        // A missing value and text that does not parse both become -1, which is taken as not
        // configured. A literal -1 in the config is treated the same way and is overwritten.
        final int mcConfigDatabaseIntId = mcConfig.getDatabaseIntId() != null ?
                TextUtils.tryParseInt(mcConfig.getDatabaseIntId(), -1) :
                -1;

        if (mcConfigDatabaseIntId == -1) {
            mcConfig.setDatabaseIntId(Integer.toString(databaseIntId));
        } else if (mcConfigDatabaseIntId != databaseIntId) {
            throw new ConfigException("Unexpected databaseIntId in database. Expected '"
                    + mcConfigDatabaseIntId
                    + "', was '"
                    + databaseIntId + "'",
                    publicId);
        }
    }

    /**
     * Reads the connection settings from the environment variables envPrefix+DATABASE_URL,
     * envPrefix+DATABASE_USER and envPrefix+DATABASE_ENCRYPTED_PASSWORD. User and password may be
     * absent and are then null; the password is decrypted only when the encrypted variable is set.
     * A failure to create the data source is rethrown as a new Exception that carries the original
     * message.
     */
    public static ExtendedDataSource createDataSource(final String dataSourceName,
                                                      final int maxSize,
                                                      final long logQueryMinimalExecutionMillis
            , String envPrefix) throws Exception {
        final String url = SystemUtils.getenv(String.format("%sDATABASE_URL", envPrefix));
        final String user = SystemUtils.getenv(String.format("%sDATABASE_USER", envPrefix), null);
        final String encryptedPassword = SystemUtils.getenv(String.format("%sDATABASE_ENCRYPTED_PASSWORD", envPrefix), null);
        final String password = encryptedPassword == null ? null : EncryptionUtils.decrypt(encryptedPassword, "ENCRYPTION_KEY_PLACEHOLDER");
        try {
            return createDataSource(url, user, password, dataSourceName, maxSize, logQueryMinimalExecutionMillis);
        } catch (Exception e) {
            throw new Exception("Failed to create database connection. Please set the correct OS environment variables " +
                    "FEWS_MC_DATABASE_URL, FEWS_MC_DATABASE_USER, FEWS_MC_DATABASE_ENCRYPTED_PASSWORD, " + e.getMessage());
        }
    }

    public static ExtendedDataSource createDataSource(final String url,
                                                      final String user,
                                                      final String password,
                                                      final String dataSourceName,
                                                      final int maxSize,
                                                      final long logQueryMinimalExecutionMillis
    ) throws Exception {
        // Builds the pooled data source with FEWS table modification times, remote server time and
        // the FEWS SQL preprocessor; the connection is described by url, user and password and
        // labelled with dataSourceName.
        final ExtendedDataSource extendedDatasource = DataSourceCastorUtils.createDataSource(dataSourceName,
                maxSize,
                false,
                false,
                new FewsTableModificationTimes(),
                new FewsRemoteDatabaseServerTime(),
                true, new FewsSqlPreprocessor(),
                null,
                null,
                new UrlUserPassword(url, user, password).withLabel(dataSourceName),
                false
        );

        // Long.MIN_VALUE means no threshold was requested, so the data source keeps its default
        // logging of slow queries.
        if (logQueryMinimalExecutionMillis != Long.MIN_VALUE) {
            log.info("Set minimal execution time in milliseconds before logging sql statements: %s",
                    TimeSpan.formatTimeSpanLazy(logQueryMinimalExecutionMillis));
            extendedDatasource.setLogQueryMinimalExecutionMillis(logQueryMinimalExecutionMillis);
        }
        return extendedDatasource;
    }

    /**
     * Opens a short-lived data source with one connection from the FEWS_MC_ environment variables,
     * reads the configuration, and closes the data source through try-with-resources before
     * returning.
     */
    public static McConfig getMcConfig() throws Exception {
        try (final ExtendedDataSource dataSource = McConfigUtils.createDataSource("_downloadMcConfigDownloader", 1, Long.MIN_VALUE, "FEWS_MC_")) {
            return getMcConfig(dataSource);
        }
    }

    /**
     * Reads the whole file as text and uses the absolute path as its identifier; the given mcId
     * and databaseIntId are used as they are, not read from a database.
     */
    public static McConfig getMcConfig(final String mcId, final int databaseIntId, final File configFile) throws Exception {
        final String content = FileUtils.readText(configFile);
        return new McConfig(mcId, databaseIntId, content, configFile.getAbsolutePath());
    }

    public static McConfig getMcConfig(ExtendedDataSource dataSource) throws Exception {
        // The mcId comes from the local MC id table and the databaseIntId from the database, so
        // the stored configuration is looked up for this database's own identity.
        return new McConfigFilesTable(dataSource).getMcConfig(new LocalMcIdTable(dataSource).getMcId(), FewsSqlUtils.getDatabaseIntId(dataSource));
    }

    /**
     * Returns the given fallback mcConfig unchanged when the table holds no configuration for the
     * local mcId; otherwise the stored configuration replaces it.
     */
    public static McConfig getMcConfig(ExtendedDataSource dataSource, final McConfig mcConfig) throws Exception {
        final McConfigFilesTable mcConfigFilesTable = new McConfigFilesTable(dataSource);
        final String mcId = new LocalMcIdTable(dataSource).getMcId();
        if (mcConfigFilesTable.isEmpty(mcId))
            return mcConfig;
        return mcConfigFilesTable.getMcConfig(mcId, FewsSqlUtils.getDatabaseIntId(dataSource));
    }
}
