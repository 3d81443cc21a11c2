/*
 * Reads, checks and derives settings from an MC configuration tree. unmarshal validates the XML
 * file against its schema, parses it through Castor with optional substitution of the MC id and
 * database int id variables, fills in those two ids when they are absent or still hold the literal
 * variable text, and then runs validate to check references between workflow mappings, fss groups,
 * event actions, tasks and what-if scenarios. The package-level determine methods turn the parsed
 * tree into arrays of folders, bookmarks, time zones, JVM options and Azure settings.
 * validateDataSource reconciles the ids with those of a database, the getMcConfig overloads load a
 * config from a file or from database tables, and createDataSource builds the data source those
 * tables are read from.
 */
package nl.ixvodex.fews.common.mc.config;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.AdminInterfaceComplexType;
import nl.ixvodex.fews.castor.BookmarkComplexType;
import nl.ixvodex.fews.castor.BookmarksComplexType;
import nl.ixvodex.fews.castor.EventActionComplexType;
import nl.ixvodex.fews.castor.EventActionMappingComplexType;
import nl.ixvodex.fews.castor.FolderComplexType;
import nl.ixvodex.fews.castor.FoldersComplexType;
import nl.ixvodex.fews.castor.FssGroupAzureComplexType;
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
import nl.ixvodex.fews.common.config.ResolveEnvXMLReaderAdapter;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.LocalMcIdTable;
import nl.ixvodex.fews.common.tables.McConfigFilesTable;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ClasspathSchemaFactory;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.LineReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.helpers.XMLReaderAdapter;

public final class McConfigUtils {

    static {
        // Runs once when the class is loaded, so Castor is configured before unmarshal or any
        // other method of this class uses it.
        CastorUtils.initCastorConfig();
    }

    private static final Logger log = LogManager.getLogger();

    /**
     * Resolves schema files from the /schemas/ classpath folder, relative to this class.
     */
    public static final ClasspathSchemaFactory MC_CLASSPATH_SCHEMA_FACTORY =
            new ClasspathSchemaFactory(McConfigUtils.class, "/schemas/");

    /**
     * Only static helpers; the private constructor keeps the class from being instantiated.
     */
    private McConfigUtils() {
    }


    /**
     * Maps each folder entry of the admin interface to a Folder, keeping config order; a missing
     * admin interface or folders element gives an empty array, never null.
     */
    static Folder[] determineFolders(final MCComplexType mcConfig) {
        final Clasz<Folder> clasz = Clasz.get(Folder.class);
        final AdminInterfaceComplexType adminInterfaceConfig = mcConfig.getAdminInterface();
        if (adminInterfaceConfig == null) return clasz.emptyArray();

        final FoldersComplexType foldersConfig = adminInterfaceConfig.getFolders();
        if (foldersConfig == null) return clasz.emptyArray();

        final ArrayBuilder<Folder> builder = clasz.newArrayBuilder();
        for (final FolderComplexType folderConfig : foldersConfig.getFolder()) {
            builder.add(new Folder(
                    folderConfig.getId(),
                    folderConfig.getMcId(),
                    folderConfig.getName(),
                    folderConfig.getUrl()
            ));
        }
        return builder.build();
    }

    /**
     * Same pattern as determineFolders but for bookmarks: an empty array when either the admin
     * interface or the bookmarks element is absent, otherwise one Bookmark per entry in config
     * order.
     */
    static Bookmark[] determineBookmarks(final MCComplexType mcConfig) {
        final Clasz<Bookmark> clasz = Clasz.get(Bookmark.class);
        final AdminInterfaceComplexType adminInterfaceConfig = mcConfig.getAdminInterface();
        if (adminInterfaceConfig == null) return clasz.emptyArray();

        final BookmarksComplexType bookmarksConfig = adminInterfaceConfig.getBookmarks();
        if (bookmarksConfig == null) return clasz.emptyArray();

        final ArrayBuilder<Bookmark> builder = clasz.newArrayBuilder();
        for (final BookmarkComplexType bookmarkConfig : bookmarksConfig.getBookmark()) {
            builder.add(new Bookmark(
                    bookmarkConfig.getId(),
                    bookmarkConfig.getMcId(),
                    bookmarkConfig.getName(),
                    bookmarkConfig.getUrl()
            ));
        }
        return builder.build();
    }

    /**
     * The result is never empty: with no admin interface or no configured zones it holds only GMT.
     * Each configured zone is converted by CastorUtils with a ConfigFile named mcConfigFile.xml as
     * context, whatever file the tree was actually read from.
     */
    static TimeZone[] determineTimeZones(final MCComplexType mcConfig) throws Exception {
        final Clasz<TimeZone> clasz = Clasz.get(TimeZone.class);
        final AdminInterfaceComplexType adminInterfaceConfig = mcConfig.getAdminInterface();
        final ArrayBuilder<TimeZone> builder = clasz.newArrayBuilder();
        if (adminInterfaceConfig == null || adminInterfaceConfig.getTimeZoneCount() == 0) {
            builder.add(TimeZoneUtils.GMT);
        }
        else {
            final int count = adminInterfaceConfig.getTimeZoneCount();
            for (int i = 0; i < count; ++i) {
                builder.add(CastorUtils.createTimeZoneFromCastor(
                        adminInterfaceConfig.getTimeZone(i),
                        ConfigFile.forFilename("mcConfigFile.xml")
                ));
            }
        }
        return builder.build();
    }


    /**
     * Appends the local MC id to mcIds, and each remote MC that has a database server to both
     * mcIds and remoteMcIds, returning true only when no such remote MC exists. Remote MCs without
     * a database server are ignored entirely. Example: local A with remotes B (server) and C (no
     * server) gives mcIds [A, B], remoteMcIds [B] and false.
     */
    static boolean determineSingleMC(final MCComplexType mcConfig, final ArrayBuilder<String> mcIds,
                                     final ArrayBuilder<String> remoteMcIds) {
        final SynchComplexType synchConfig = mcConfig.getSynch();
        mcIds.add(mcConfig.getMcId());
        if (synchConfig == null) return true;

        final RemoteMCsComplexType remoteMcsConfig = synchConfig.getRemoteMCs();
        if (remoteMcsConfig == null) return true;

        boolean singleMC = true;
        for (final RemoteMCComplexType remoteMcConfig : remoteMcsConfig.getRemoteMC()) {
            if (remoteMcConfig.getDatabaseServer() != null) {
                final String mcId = remoteMcConfig.getId();
                mcIds.add(mcId);
                remoteMcIds.add(mcId);
                singleMC = false;
            }
        }
        return singleMC;
    }

    /**
     * Hard errors throw ConfigException while softer ones are only logged as warnings. Reference
     * checks apply only to entries that belong to mcId, where an entry without its own mcId counts
     * as belonging to it.
     */
    @SuppressWarnings("OverlyComplexMethod")
    public static void validate(final MCComplexType mcConfig, final String mcId, final int databaseIntId,
                                final ConfigFile configFile) throws ConfigException {

        // A null mcId in the config passes here; unmarshal replaces it with mcId before calling.
        // The comparison is case-sensitive.
        if (mcConfig.getMcId() != null && !mcId.equals(mcConfig.getMcId())) {
            throw new ConfigException(String.format("McId mismatch: expected %s, was %s ", mcId, mcConfig.getMcId()),
                                      configFile);
        }

        // Compared as strings, so the config must hold exactly the decimal form: "07" fails
        // against 7, and a null config value always fails.
        if (!Integer.toString(databaseIntId).equals(mcConfig.getDatabaseIntId())) {
            throw new ConfigException(String.format("DatabaseIntId mismatch: expected %d, was %s ", databaseIntId,
                                                    mcConfig.getDatabaseIntId()), configFile);
        }

        if (mcConfig.getWorkflowMappings() != null) {
            // Collects fss group ids per owning MC, with groups lacking an mcId filed under mcId,
            // so mappings are only matched against groups of the same MC.
            final Map<String, HashSet<String>> fssGroupIdsPerMc = new HashMap<>();
            if (mcConfig.getFssGroups() != null) {
                for (final FssGroupComplexType group : mcConfig.getFssGroups().getFssGroup()) {
                    final HashSet<String> fssGroupIds =
                            fssGroupIdsPerMc.computeIfAbsent(group.getMcId() == null ? mcId : group.getMcId(),
                                                             k -> new HashSet<>());
                    fssGroupIds.add(group.getId());
                }
            }
            for (final WorkflowMappingComplexType mapping : mcConfig.getWorkflowMappings().getWorkflowMapping()) {
                final String fssGroupId = mapping.getFssGroupId();
                // Mappings to *synch are skipped before any lookup and never checked against fss
                // groups.
                if (fssGroupId.equals("*synch")) {
                    continue;
                }
                final String mappingMcId = mapping.getMcId() == null ? mcId : mapping.getMcId();
                if (mappingMcId.equals(mcId)) {
                    final HashSet<String> fssGroupIds = fssGroupIdsPerMc.get(mappingMcId);
                    // *all passes without any defined group; any other id must be a group of this
                    // MC, and a missing one is fatal.
                    if (!"*all".equals(fssGroupId) && (fssGroupIds == null || !fssGroupIds.contains(fssGroupId))) {
                        throw new ConfigException(String.format(
                                "Missing fssGroupId %s for workflowMapping for mcId %s with workflowId %s",
                                fssGroupId, mappingMcId, mapping.getWorkflowId()), configFile);
                    }
                }
            }
        }

        // Action ids and tag names are gathered per MC, again defaulting to mcId, for the mapping
        // check and the task tag check below; both maps are filled even when there are no mappings
        // or tasks.
        final Map<String, HashSet<String>> actionIdsPerMc = new HashMap<>();
        final Map<String, HashSet<String>> tagNamesPerMc = new HashMap<>();
        if (mcConfig.getEventActions() != null) {
            for (final EventActionComplexType action : mcConfig.getEventActions().getEventAction()) {
                final String mappingMcId = action.getMcId() == null ? mcId : action.getMcId();
                final HashSet<String> actionIds = actionIdsPerMc.computeIfAbsent(mappingMcId, k -> new HashSet<>());
                actionIds.add(action.getId());

                final HashSet<String> tagNames = tagNamesPerMc.computeIfAbsent(mappingMcId, k -> new HashSet<>());
                tagNames.add(action.getTagName());
            }
        }
        if (mcConfig.getEventActionMappings() != null) {
            for (final EventActionMappingComplexType mapping : mcConfig.getEventActionMappings().getEventActionMapping()) {
                final String mappingMcId = mapping.getMcId() == null ? mcId : mapping.getMcId();
                // Mappings of other MCs are skipped; an unknown action id only logs a warning,
                // unlike the fatal fss group check above.
                if (mappingMcId.equals(mcId)) {
                    final HashSet<String> actionIds = actionIdsPerMc.get(mappingMcId);
                    final String actionId = mapping.getActionId();
                    if (actionIds == null || !actionIds.contains(actionId)) {
                        log.warn(String.format("Config.Warn: Missing actionId %s for eventCode %s and mc %s%n%s",
                                actionId, mapping.getEventCode(), mappingMcId, configFile));
                    }
                }
            }
        }

        if (mcConfig.getTasks() != null) {
            // What-if scenario ids are collected from all entries regardless of MC, so a task may
            // reference a scenario declared for any MC.
            final Set<String> whatIfScenarios = new HashSet<>();
            if (mcConfig.getWhatIfScenarios() != null) {
                for (final WhatIfScenarioComplexType config : mcConfig.getWhatIfScenarios().getWhatIfScenario()) {
                    whatIfScenarios.add(config.getId());
                }
            }
            for (final TaskComplexType taskConfig : mcConfig.getTasks().getTask()) {
                final TaskGroup taskGroup = taskConfig.getTaskGroup();
                // A task without a task group has no tag or scenario to check.
                if (taskGroup == null) continue;

                final TaskPropertiesComplexType taskProperty = taskConfig.getTaskGroup().getTaskProperties();
                // Label used only in messages: the task description, else the task properties
                // description, else the workflow id.
                String taskDescription = taskConfig.getDescription() == null ? taskProperty.getDescription()
                        : taskConfig.getDescription();
                if (taskDescription == null) {
                    taskDescription = taskProperty.getWorkflowId();
                }
                final String taskMcId = taskConfig.getMcId() == null ? mcId : taskConfig.getMcId();
                if (taskMcId.equals(mcId)) {
                    final String taskTag = taskGroup.getTaskTag();
                    if (taskTag != null) {
                        final HashSet<String> tagNames = tagNamesPerMc.get(taskMcId);
                        // A task tag with no event action of the same MC only produces a warning.
                        if (tagNames == null || !tagNames.contains(taskTag)) {
                            log.warn(String.format("Config.Warn: Missing eventAction for tag %s for task %s with workflowId %s"
                                            + " at mc %s%n%s",
                                    taskTag, taskDescription, taskProperty.getWorkflowId(), taskMcId, configFile));
                        }
                    }
                    final String whatIfScenarioId = taskGroup.getTaskProperties().getWhatIfScenarioId();
                    // A referenced what-if scenario must exist, otherwise the config is rejected.
                    if (whatIfScenarioId != null && !whatIfScenarios.contains(whatIfScenarioId)) {
                        throw new ConfigException(String.format(
                                "Missing whatIfScenario %s for task %s with workflowId %s at mc %s",
                                whatIfScenarioId, taskDescription, taskProperty.getWorkflowId(), taskMcId),
                                                  configFile);
                    }
                }
            }
        }
    }

    /**
     * Unmarshal an MC config file and optionally resolve environment variables.
     *
     * @param mcId         The MC id to which the config applies (the %FEWS_MC_ID% will be replaced with this)
     * @param databaseIntId The database int id to which the config applies
     *                     the %FEWS_DATABASE_INT_ID% will be replaced with this
     * @param xsdFile      The XSD file against which the XML must be validated
     * @param mcConfigFile The MC config file
     * @param resolveEnv   Whether to resolve the %[env]% parts
     *
     * @return The parsed MC config (never null)
     * @throws Exception In case of validation or parse errors or missing enviroment variables when they're resolved
     */
    public static MCComplexType unmarshal(final String mcId, final int databaseIntId, final String xsdFile,
                                          final ConfigFile mcConfigFile, final boolean resolveEnv) throws Exception {
        Arguments.require.notNull(mcId).notNull(mcConfigFile);

        // Validate against the XSD here, since the unmarshalling below skips the Castor validation
        XmlUtils.validate(mcConfigFile.toString(), xsdFile, CastorUtils.SCHEMA_FACTORY);

        // Values for the two variables; they only take effect when resolveEnv selects
        // ResolveEnvXMLReaderAdapter.
        final Map<String, String> vars = new HashMap<>();
        vars.put("FEWS_MC_ID", mcId);
        vars.put("FEWS_DATABASE_INT_ID", Integer.toString(databaseIntId));

        // Without resolveEnv the plain adapter leaves %...% text literal, and the id fallbacks
        // below still replace the two id variables when they fill the whole attribute.
        final XMLReaderAdapter xmlReaderAdapter = resolveEnv
                ? new ResolveEnvXMLReaderAdapter(vars)
                : new XMLReaderAdapter();

        final MCComplexType mcComplexType;
        // Try-with-resources closes the LineReader even when parsing or validate throws.
        try (final LineReader reader = new LineReader(xsdFile, mcConfigFile.toString())) {
            mcComplexType = CastorUtils.unmarshallSkipValidation(reader,
                                                                 mcConfigFile.toString(), MCComplexType.class,
                                                                 xmlReaderAdapter);

            // Handle defaults for MC Id and intId
            if (mcComplexType.getMcId() == null || mcComplexType.getMcId().equalsIgnoreCase("%FEWS_MC_ID%")) {
                mcComplexType.setMcId(mcId);
            }
            // Same fallback for the int id, stored as its decimal string so the string comparison
            // in validate succeeds.
            if (mcComplexType.getDatabaseIntId() == null
                || mcComplexType.getDatabaseIntId().equalsIgnoreCase("%FEWS_DATABASE_INT_ID%")) {
                mcComplexType.setDatabaseIntId(String.valueOf(databaseIntId));
            }

            // Runs after the defaults so validate sees filled-in ids; its ConfigException has a
            // message and passes through the catch below unchanged unless that message mentions
            // ParseException.
            validate(mcComplexType, mcId, databaseIntId, mcConfigFile);
        }
        catch (final Exception e) {
            // A message-less exception is wrapped as an unexpected error, a message containing
            // ParseException is wrapped together with the XSD name, and any other exception is
            // rethrown as is.
            final String message = e.getMessage();
            throw message == null ?
                    mcConfigFile.error("Unexpected exception", e) :
                    message.contains("ParseException") ?
                            mcConfigFile.error(String.format("%s in %s",
                                                             message.replaceAll("%", "%%"),
                                                             xsdFile.replaceAll("%", "%%")), e) :
                            e;
        }
        finally {
            // Detaches the document handler in every outcome, so the adapter keeps no reference to
            // the finished parse.
            xmlReaderAdapter.setDocumentHandler(null);
        }

        return mcComplexType;
    }

    /**
     * Returns the configured options in order and appends -Xmx1024m only when none starts with
     * -Xmx; with no options at all the result is empty and no default heap is added. Example:
     * [-Xms512m] gives [-Xms512m, -Xmx1024m], while [-Xmx4g] stays unchanged.
     */
    static String[] determineJvmOptions(final MCComplexType mcConfig) {
        if (mcConfig.getJvmOptionCount() == 0) {
            return Clasz.strings.emptyArray();
        }

        final ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
        boolean addDefaultHeap = true;
        for (final String jvmOption : mcConfig.getJvmOption()) {
            builder.add(jvmOption);
            if (jvmOption.startsWith("-Xmx")) {
                addDefaultHeap = false;
            }
        }

        if (addDefaultHeap) {
            builder.add("-Xmx1024m");
        }
        return builder.build();
    }

    /**
     * Fills in whichever id the config lacks from the database and throws when both sides have a
     * value that differs; file serves only as context for ConfigException.
     */
    public static void validateDataSource(final MCComplexType mcComplexType, final ExtendedDataSource dataSource,
                                          final String mcIdInDatabase, final Object file) throws Exception {
        // =========================================================================
        // Validate Mc Id
        // =========================================================================
        String mcId = mcComplexType.getMcId();
        if (mcId != null) {
            if (mcIdInDatabase != null && !mcId.equals(mcIdInDatabase)) {
                throw new ConfigException("Unexpected mcId in database. Expected '" + mcId + "', was '"
                                                  + mcIdInDatabase + "'", file);
            }
        }
        else {
            // A config without mcId adopts the database value; with neither present the method
            // fails.
            if (mcIdInDatabase != null) {
                mcComplexType.setMcId(mcIdInDatabase);
            }
            else {
                throw new IllegalStateException("No mcId in database.");
            }
        }

        // =========================================================================
        // Validate databaseIntId
        // =========================================================================
        final int databaseIntId = Sequences.getDatabaseIntId(dataSource);
        // The int id read from the database sequences must lie in 0..97 inclusive; this is checked
        // before any comparison with the config.
        if (databaseIntId < 0 || databaseIntId > 97) {
            throw new Exception("Invalid databaseIntId, expected 0..97, was " + databaseIntId);
        }

        // A missing or non-numeric config value becomes -1 and is then replaced by the database
        // value, so a literal -1 behaves like an absent one. Example: config 5 with database 5
        // passes, config 5 with database 6 throws.
        final int configIntId = mcComplexType.getDatabaseIntId() != null ?
                TextUtils.tryParseInt(mcComplexType.getDatabaseIntId(), -1) : -1;
        if (configIntId == -1) {
            mcComplexType.setDatabaseIntId(Integer.toString(databaseIntId));
        }
        else if (configIntId != databaseIntId) {
            throw new ConfigException("Unexpected databaseIntId in database. Expected '" + configIntId
                                              + "', was '" + databaseIntId + "'",
                                      file);
        }
    }

    /**
     * Rejects a configuration where an fss group named by an Azure entry has a min awake count
     * other than 0; Azure entries naming no configured group pass.
     */
    static void validateAzureConfig(final MCComplexType mcConfig, final ConfigFile file) throws ConfigException {
        if (mcConfig.getAzure() == null) {
            return;
        }

        final FssGroupAzureComplexType[] azureConfigs = mcConfig.getAzure();
        for (final FssGroupAzureComplexType azureConfig : azureConfigs) {
            final String fssGroupId = azureConfig.getFssGroup();
            if (mcConfig.getFssGroups() != null) {
                for (int i = 0; i < mcConfig.getFssGroups().getFssGroupCount(); i++) {
                    final FssGroupComplexType fssGroupConfig = mcConfig.getFssGroups().getFssGroup(i);
                    if (fssGroupId.equals(fssGroupConfig.getId()) && fssGroupConfig.getMinAwakeCount() != 0) {
                        throw new ConfigException(String.format(
                                "An Azure fss group can only have a min awake count of 0 but is set to %d",
                                fssGroupConfig.getMinAwakeCount()), file);
                    }
                }
            }
        }
    }

    /**
     * Reads the whole file as text and passes it, with its absolute path, the ids and the revision
     * data, to McConfig.
     */
    public static McConfig getMcConfig(final String mcId, final int databaseIntId, final File mcConfigFile,
                                       final boolean resolveEnv, final String version, final String revisionComment,
                                       final long revisionTime) throws Exception {
        final String content = FileUtils.readText(mcConfigFile);
        return new McConfig(mcId, databaseIntId,
                            content,
                            mcConfigFile.getAbsolutePath(), resolveEnv, version, revisionComment, revisionTime);
    }

    /**
     * Loads the config stored in the database for the MC id recorded in its local MC id table.
     */
    public static McConfig getMcConfig(final ExtendedDataSource dataSource, final boolean resolveEnv)
            throws Exception {
        return new McConfigFilesTable(dataSource)
                .getMcConfig(new LocalMcIdTable(dataSource).getMcId(), FewsSqlUtils.getDatabaseIntId(dataSource), resolveEnv);
    }

    /**
     * Returns defaultConfig unchanged when the config files table holds nothing for the local MC
     * id.
     */
    public static McConfig getMcConfig(final ExtendedDataSource dataSource, final McConfig defaultConfig,
                                       final boolean resolveEnv) throws Exception {
        final McConfigFilesTable table = new McConfigFilesTable(dataSource);
        final String mcId = new LocalMcIdTable(dataSource).getMcId();
        if (table.isEmpty(mcId)) {
            return defaultConfig;
        }
        return table.getMcConfig(mcId, FewsSqlUtils.getDatabaseIntId(dataSource), resolveEnv);
    }

    /**
     * Converts each Azure entry to an AzureConfig at the same index and rejects a second entry for
     * an fss group already seen; a null or empty Azure array gives an empty result.
     * validateAzureConfig checks every entry against the fss groups on each iteration.
     */
    public static AzureConfig[] determineAzureConfiguration(final MCComplexType mcConfig, final ConfigFile config)
            throws ConfigException {
        if (mcConfig.getAzure() != null && mcConfig.getAzure().length != 0) {
            final AzureConfig[] azureConfigurations = new AzureConfig[mcConfig.getAzure().length];
            final Set<String> fssGroups = new LinkedHashSet<>();
            for (int i = 0; i < mcConfig.getAzure().length; i++) {
                final FssGroupAzureComplexType azureConfig = mcConfig.getAzure()[i];

                azureConfigurations[i] = new AzureConfig(azureConfig.getClientId(),
                                                         azureConfig.getClientSecret(),
                                                         azureConfig.getResourceGroup(),
                                                         azureConfig.getSubscriptionId(),
                                                         azureConfig.getTenantId(),
                                                         azureConfig.getAutoDeallocateFssVMs(),
                                                         azureConfig.getFssGroup());

                // The check runs before the group is recorded, so the second occurrence of a group
                // throws, not the first.
                if (fssGroups.contains(azureConfig.getFssGroup())) {
                    throw new ConfigException(String.format(
                            "Config.Error: It is not allowed to configure the same FSS Group %s in multiple azure configuration.",
                            azureConfig.getFssGroup()), config);
                }

                validateAzureConfig(mcConfig, config);

                fssGroups.add(azureConfig.getFssGroup());
            }

            return azureConfigurations;
        }

        return AzureConfig.clasz.emptyArray();
    }


    /**
     * The data source of the MC database that the environment names: envPrefix "FEWS_MC_" gives
     * FEWS_MC_DATABASE_URL, FEWS_MC_DATABASE_USER and FEWS_MC_DATABASE_ENCRYPTED_PASSWORD (user and
     * password optional).
     */
    public static ExtendedDataSource createDataSource(final String dataSourceName, final int maxSize, final long logQueryMinimalExecutionMillis,
                                                      final String envPrefix) throws Exception {
        final String url = nl.ixvodex.util.SystemUtils.getenv(String.format("%sDATABASE_URL", envPrefix));
        final String user = nl.ixvodex.util.SystemUtils.getenv(String.format("%sDATABASE_USER", envPrefix));
        final String encryptedPassword = nl.ixvodex.util.SystemUtils.getenv(String.format("%sDATABASE_ENCRYPTED_PASSWORD", envPrefix));
        // Decrypts only when the encrypted password variable is set; otherwise a null password is
        // passed on.
        final String password = encryptedPassword == null ? null : nl.ixvodex.util.EncryptionUtils.decrypt(encryptedPassword, "ENCRYPTION_KEY_PLACEHOLDER");
        try {
            return createDataSource(url, user, password, dataSourceName, maxSize, logQueryMinimalExecutionMillis);
        } catch (Exception e) {
            // Any failure is rethrown as a plain Exception whose text lists the expected variables
            // followed by the original message.
            throw new Exception("Failed to create database connection. Please set the correct OS environment variables " +
                    "FEWS_MC_DATABASE_URL, FEWS_MC_DATABASE_USER, FEWS_MC_DATABASE_ENCRYPTED_PASSWORD, " + e.getMessage());
        }
    }

    /** Long.MIN_VALUE leaves the logging threshold of the data source unchanged. */
    @SuppressWarnings("unchecked")
    public static ExtendedDataSource createDataSource(final String url, final String user, final String password, final String dataSourceName,
                                                      final int maxSize, final long logQueryMinimalExecutionMillis) throws Exception {
        // Delegates to DataSourceCastorUtils with fresh FewsTableModificationTimes,
        // FewsRemoteDatabaseServerTime and FewsSqlPreprocessor objects, and labels the URL and
        // credentials with dataSourceName.
        final ExtendedDataSource extendedDatasource = nl.ixvodex.fews.common.sql.DataSourceCastorUtils.createDataSource(dataSourceName, maxSize, false, false,
                new nl.ixvodex.fews.common.sql.FewsTableModificationTimes(), new nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime(),
                (nl.ixvodex.util.function.BiFunction) new nl.ixvodex.fews.common.sql.FewsSqlPreprocessor(), null, dataSourceName,
                new nl.ixvodex.util.UrlUserPassword(url, new nl.ixvodex.util.UserPassword(user, password)).withLabel(dataSourceName), false);
        if (logQueryMinimalExecutionMillis != Long.MIN_VALUE) extendedDatasource.setLogQueryMinimalExecutionMillis(logQueryMinimalExecutionMillis);
        return extendedDatasource;
    }
}
