/*
 * Turns the archives system configuration into one Archives object, falling back to the shared
 * NONE instance when there is nothing to read, when archives are disabled, or when anything goes
 * wrong. create prefers an Archives.xml placed in a temporary folder under the region home
 * directory; otherwise it uses the ARCHIVES file from the given selection. From the parsed
 * configuration it builds the main Archive, the enabled external NetCDF storages, optional archive
 * database settings and a list of KiWIS WaterML seamless integrations. All of these go through the
 * public constructor. The object only offers getters, and isNone tells the sentinel apart by
 * identity.
 */
package nl.ixvodex.fews.system.data.config.system;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import nl.ixvodex.fews.castor.ArchiveDatabaseComplexType;
import nl.ixvodex.fews.castor.ArchivesComplexType;
import nl.ixvodex.fews.castor.ExternalCFCompliantNetCDFStorageComplexType;
import nl.ixvodex.fews.castor.KiwisOAuth2ComplexType;
import nl.ixvodex.fews.castor.SeamlessWaterML2ComplexType;
import nl.ixvodex.fews.castor.types.WiskiAuthenticationEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.io.auth.KiwisAuth2TokenProvider;
import nl.ixvodex.util.io.auth.OAuth2TokenProvider;
import nl.ixvodex.util.io.auth.OpenIdConf;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Archives implements None {
    private static final Logger log = LogManager.getLogger();
    /**
     * Name of the folder under the region home where getConfigFileFromWaterCoachOnTheFlyTempDir
     * looks for an Archives.xml that overrides the selected configuration.
     */
    public static final String WATER_COACH_ON_THE_FLY_TEMP_DIR = "waterCoachTemp";

    /**
     * Plain substring checks on the folder pattern; for example "exports/yyyy/MM/dd" passes this
     * check and the two below.
     */
    private static boolean hasYearFolder(String customFolder) {
        return customFolder.contains("yyyy");
    }

    private static boolean hasDayFolder(String customFolder) {
        return customFolder.contains("dd");
    }

    private static boolean hasMonthFolder(String customFolder) {
        return customFolder.contains("MM");
    }

    /**
     * Checks year, then day, then month, logs only the first part that is missing and returns
     * false. For example "exports/yyyy/MM" contains no "dd", so it fails the day check with "No
     * day folder found". Callers drop a folder that fails instead of throwing.
     */
    private static boolean verifyCustomFolder(String customFolder) {

        if (!hasYearFolder(customFolder)) {
            log.error("No year folder found for " + customFolder);
            return false;
        }
        if (!hasDayFolder(customFolder)) {
            log.error("No day folder found for " + customFolder);
            return false;
        }
        if (!hasMonthFolder(customFolder)) {
            log.error("No month folder found for " + customFolder);
            return false;
        }
        return true;
    }

    /**
     * Shared sentinel returned by create whenever no usable configuration exists; isNone compares
     * identity, so only this exact instance counts as none.
     */
    public static final Archives NONE = new Archives();

    private final Archive archive;

    private final ArchiveDatabaseSettings archiveDatabaseSettings;
    /**
     * Keyed by storage id. Being a HashMap, its iteration order, and so the order of
     * getExternalCFCompliantNetCdfStorages, does not follow the order in the configuration.
     */
    private final Map<String, ExternalCFCompliantNetCdfStorage> externalCFCompliantNetCdfStorages = new HashMap<>();
    private final List<KiwisWaterML> kiwisWaterMLSeamlessIntegrations;

    /**
     * Fills every part with its own NONE or an empty list, so the sentinel's getters never return
     * null; the storage map stays empty.
     */
    @NoneConstructor(ReferencesOtherNones.YES)
    private Archives() {
        this.archive = Archive.NONE;
        this.archiveDatabaseSettings = ArchiveDatabaseSettings.NONE;
        this.kiwisWaterMLSeamlessIntegrations = Collections.emptyList();

    }

    public Archives(Archive archive, List<ExternalCFCompliantNetCdfStorage> netCDFStorages, ArchiveDatabaseSettings archiveDatabaseSettings, List<KiwisWaterML> kiwisWaterMLSeamlessIntegrations) {
        this.archive = archive;
        this.archiveDatabaseSettings = archiveDatabaseSettings;
        // putIfAbsent keeps the first storage for a repeated id: with storages A and B both having
        // id "x", only A is stored.
        netCDFStorages.forEach(c -> externalCFCompliantNetCdfStorages.putIfAbsent(c.getId(), c));
        // Wraps the caller's list as a read-only view; passing null throws a NullPointerException
        // here.
        this.kiwisWaterMLSeamlessIntegrations = Collections.unmodifiableList(kiwisWaterMLSeamlessIntegrations);
    }

    public boolean hasExternalNetcdfSorages() {
        return !externalCFCompliantNetCdfStorages.isEmpty();
    }

    public ArchiveDatabaseSettings getArchiveDatabaseSettings() {
        return archiveDatabaseSettings;
    }

    public Archive getArchive() {
        return archive;
    }

    public List<ExternalCFCompliantNetCdfStorage> getExternalCFCompliantNetCdfStorages() {
        // Builds a new list on each call, so callers may change it without affecting this object.
        return new ArrayList<>(externalCFCompliantNetCdfStorages.values());
    }

    public ExternalCFCompliantNetCdfStorage getExternalCFCompliantNetCdfStorage(String id) {
        // Returns null for an id that is not configured, including ids of storages skipped because
        // they were disabled.
        return externalCFCompliantNetCdfStorages.get(id);
    }

    /**
     * Never throws: every failure while reading or building is logged and turned into NONE.
     */
    public static Archives create(ConfigFileSelection<Type.Systems> selection) {
        // The temporary override is looked up first because, when it exists, it is used instead of
        // the selected file.
        ConfigFile archiveOnTheFlyWaterCoachFile = getConfigFileFromWaterCoachOnTheFlyTempDir();
        ConfigFile archiveFile = selection.get(SystemConfigType.ARCHIVES);
        // archiveFile is null when the selection has no ARCHIVES file; only when both sources are
        // missing does create return NONE without logging.
        if (archiveFile == null && archiveOnTheFlyWaterCoachFile == ConfigFile.NONE) {
            // No archives configured -> return NONE
            return NONE;
        }

        try {
            ConfigFile fileToUse;
            ArchivesComplexType archivesComplexType;
            // The selected file is read through its own unmarshal, while the override is read from
            // its raw File through CastorUtils.
            if (archiveOnTheFlyWaterCoachFile == ConfigFile.NONE) {
                fileToUse = archiveFile;
                archivesComplexType = archiveFile.unmarshal(ArchivesComplexType.class);
            } else {
                log.info("WaterCoach on-the-fly uses {} to connect to the Archive", archiveOnTheFlyWaterCoachFile.getFile().getAbsolutePath());
                fileToUse = archiveOnTheFlyWaterCoachFile;
                archivesComplexType = CastorUtils.unmarshal(archiveOnTheFlyWaterCoachFile.getFile(), ArchivesComplexType.class);
            }

            // A disabled configuration returns NONE before any part is built, so none of the
            // settings below are checked.
            if (!CastorUtils.parseBoolean(archivesComplexType.getEnabled(), true, "enabled", fileToUse))
                return NONE;

            final String catalogueUrl = archivesComplexType.getCatalogueUrl();
            final String fileServerUrl = archivesComplexType.getFileServerUrl();
            final String openDapUrl = archivesComplexType.getOpenDapUrl();
            final String elasticSearchUrl = archivesComplexType.getElasticSearchUrl();
            // A missing retry count becomes 0.
            final int maxRetryForConnection = archivesComplexType.hasMaxConnectionRetryCount() ? archivesComplexType.getMaxConnectionRetryCount() : 0;

            // Integration is optional only when the element is present and set to true; a missing
            // element means false.
            final boolean seamlessIntegrationIsOptional = archivesComplexType.hasSeamlessIntegrationIsOptional() &&
                    archivesComplexType.getSeamlessIntegrationIsOptional();

            SeamlessIntegrationFilter seamlessIntegrationFilter = SeamlessIntegrationFilter.createFromCastor(
                    archivesComplexType.getSeamlessIntegrationTimeSeriesGroup(), fileToUse);

            boolean alwaysImportExternalData = archivesComplexType.getFewsWebServicesAlwaysImportsDataFromExternalDataSource();
            boolean uploadEditedDataToOpenArchive = archivesComplexType.getUploadEditedDataToOpenArchive();
            String dataFolder = archivesComplexType.getDataFolder();
            // Collected into a set, so a function listed twice is kept once.
            Set<String> areaLocationAttributeFunctions =
                    Arrays.stream(archivesComplexType.getAreaLocationAttributeFunction()).collect(Collectors.toSet());
            EnumMap<CustomOpenArchiveExportFolderProvider.CustomExportFolderTypes, String> customExportFolders =
                    getCustomExportFolders(archivesComplexType);

            Archive archive = new Archive(catalogueUrl, areaLocationAttributeFunctions, fileServerUrl, openDapUrl,
                    elasticSearchUrl, archivesComplexType.getCreateFewsConfigFromArchive(), alwaysImportExternalData,
                    maxRetryForConnection, customExportFolders, seamlessIntegrationIsOptional,
                    seamlessIntegrationFilter, uploadEditedDataToOpenArchive, dataFolder, fileToUse,
                    Archive.ExportWithoutMetadataFile.createFromCastor(archivesComplexType.getExportWithoutMetadataFile()));

            // Only enabled storages are collected; the map in the constructor later removes
            // repeated ids.
            List<ExternalCFCompliantNetCdfStorage> netCdfStorages = new ArrayList<>();
            for (int i = 0; i < archivesComplexType.getExternalCFCompliantNetCdfStorageCount(); ++i) {
                ExternalCFCompliantNetCDFStorageComplexType netCdfStorageCastor = archivesComplexType.getExternalCFCompliantNetCdfStorage(i);
                // A missing enabled attribute counts as enabled. Otherwise Boolean.parseBoolean
                // gives true only for "true" in any letter case, so "yes" or "1" disables the
                // storage.
                boolean enabled = netCdfStorageCastor.getEnabled() == null || Boolean.parseBoolean(netCdfStorageCastor.getEnabled());
                if (!enabled)
                    continue;
                String id = netCdfStorageCastor.getId();
                String idMapId = netCdfStorageCastor.getIdMapId();
                String oDapUrl = netCdfStorageCastor.getOpenDapUrl();
                String fileURl = netCdfStorageCastor.getFileServerUrl();
                boolean layerIndexAsLocationId = netCdfStorageCastor.getLayerIndexAsLocationId();
                // Each storage gets its own filter built from its own time series group, resolved
                // against the same file as the rest.
                SeamlessIntegrationFilter filter = SeamlessIntegrationFilter.createFromCastor(
                        netCdfStorageCastor.getSeamlessIntegrationTimeSeriesGroup(),
                        fileToUse);
                netCdfStorages.add(new ExternalCFCompliantNetCdfStorage(id, idMapId, oDapUrl, fileURl, layerIndexAsLocationId, filter));
            }
            // Can throw while resolving the database credentials; that exception reaches the catch
            // below and the whole result becomes NONE.
            ArchiveDatabaseSettings archiveDatabaseSettings = createArchiveDatabase(archivesComplexType, fileToUse);

            return new Archives(archive, netCdfStorages, archiveDatabaseSettings,
                    createKiwisWaterMLList(fileToUse, archivesComplexType));
        } catch (ConfigException e) {
            log.error(e);
        } catch (Exception e) {
            log.error("Error occurred when trying to read the config file for the archives %s", e);
        }
        return NONE;
    }

    /**
     * Makes one KiwisWaterML per seamlessWaterML2 element, in array order; an empty array gives an
     * empty list.
     */
    private static ArrayList<KiwisWaterML> createKiwisWaterMLList(ConfigFile fileToUse, ArchivesComplexType archivesComplexType) {
        ArrayList<KiwisWaterML> kiwisWaterMLs = new ArrayList<>();

        final Stream<SeamlessWaterML2ComplexType> seamlessWaterML2ComplexTypeStream = Arrays.stream(
                archivesComplexType.getSeamlessWaterML2());
        seamlessWaterML2ComplexTypeStream.forEach(seamlessWaterML2ComplexType -> {
            // Each element gets a fresh builder, so values set for one integration do not carry
            // over to the next.
            final KiwisWaterML.Builder builder = KiwisWaterML.clasz.newBuilder();
            builder.setIdMap(seamlessWaterML2ComplexType.getIdMapId());
            builder.setRequestTemplate(seamlessWaterML2ComplexType.getRequestTemplate());
            addMissingValues(seamlessWaterML2ComplexType, builder);
            builder.setConvertDatum(seamlessWaterML2ComplexType.getConvertDatum());
            // The unit conversions id is set only when present, so a missing one leaves the
            // builder's own default in place.
            if (seamlessWaterML2ComplexType.getUnitConversionsId() != null) {
                builder.setUnitConversionsId(seamlessWaterML2ComplexType.getUnitConversionsId());
            }
            // A missing request date format falls back to "yyyy-MM-dd".
            builder.setRequestDateFormat(seamlessWaterML2ComplexType.getRequestDateFormat() != null ?
                    seamlessWaterML2ComplexType.getRequestDateFormat() : "yyyy-MM-dd");
            builder.setRequestResponseFormat(seamlessWaterML2ComplexType.getResponseDateFormat());
            if (seamlessWaterML2ComplexType.getDelay() != null) {
                // The single configured delay is wrapped in a one-element set; without a delay,
                // setTimeDelays is not called.
                builder.setTimeDelays(Set.of(seamlessWaterML2ComplexType.getDelay()));
            }
            KiwisOAuth2ComplexType oauth2Config = seamlessWaterML2ComplexType.getOauth2Config();
            if (oauth2Config != null) {
                String authorizationUrl = oauth2Config.getAuthorizationUrl();
                String clientId = oauth2Config.getClientId();
                String clientSecret = oauth2Config.getClientSecret();
                WiskiAuthenticationEnumStringType authenticationType = oauth2Config.getAuthenticationType();
                // KIWISOAUTH2 uses the client id and secret as the credentials directly. Any other
                // type, null included, builds an OpenIdConf that also needs the separate user and
                // password.
                if (authenticationType == WiskiAuthenticationEnumStringType.KIWISOAUTH2) {
                    builder.setAuth2TokenProvider(new KiwisAuth2TokenProvider(UserPassword.create(clientId, clientSecret), authorizationUrl));
                } else {
                    OpenIdConf openIdConf = new OpenIdConf();
                    openIdConf.setClientId(clientId);
                    openIdConf.setClientSecret(clientSecret);
                    openIdConf.setAuthUrl(authorizationUrl);

                    // The lambda passed to forEach cannot throw a checked exception, so the
                    // failure is wrapped. It leaves forEach and reaches create's general catch,
                    // which turns the whole result into NONE.
                    try {
                        UserPassword kiwisOAuth2Conf = CastorUtils.getUserPassword(oauth2Config.getUserAndPassword(), fileToUse);
                        openIdConf.setUserPassword(kiwisOAuth2Conf);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                    builder.setAuth2TokenProvider(new OAuth2TokenProvider(openIdConf));
                }
            }
            builder.setServerUrl(seamlessWaterML2ComplexType.getServerUrl());
            builder.setSeamlessIntegrationFilter(SeamlessIntegrationFilter.
                    createFromCastor(seamlessWaterML2ComplexType.getSeamlessIntegrationTimeSeries(), fileToUse));
            kiwisWaterMLs.add(builder.build());
        });
        return kiwisWaterMLs;
    }

    private static void addMissingValues(SeamlessWaterML2ComplexType seamlessWaterML2ComplexType, KiwisWaterML.Builder builder) {
        // Missing value texts are stored as longs and turned into decimal strings, for example
        // -999 becomes "-999".
        List<String> missingValueTypes =
                Arrays.stream(seamlessWaterML2ComplexType.getMissingValueText()).mapToObj(Long::toString).toList();
        builder.setMissingValueText(missingValueTypes);
        builder.setMissingValues(seamlessWaterML2ComplexType.getMissingValue());
    }

    /**
     * Returns an EnumMap, so entries iterate in enum order. If there is no customExportFolders
     * element, the map is empty, and each folder left unset is simply absent from it. External
     * historical, simulated forecast, simulated historical and external forecast folders must also
     * pass verifyCustomFolder; a folder that fails is left out with an error logged, and reading
     * continues.
     */
    private static EnumMap<CustomOpenArchiveExportFolderProvider.CustomExportFolderTypes, String> getCustomExportFolders(ArchivesComplexType archivesComplexType) {
        EnumMap<CustomOpenArchiveExportFolderProvider.CustomExportFolderTypes, String> customExportFolders =
                new EnumMap<>(CustomOpenArchiveExportFolderProvider.CustomExportFolderTypes.class);
        if (archivesComplexType.getCustomExportFolders() == null)
            return customExportFolders;
        if (archivesComplexType.getCustomExportFolders().getForecasterNotes() != null) {
            customExportFolders.put(CustomOpenArchiveExportFolderProvider.CustomExportFolderTypes.FORECASTER_NOTES,
                    archivesComplexType.getCustomExportFolders().getForecasterNotes());
        }
        if (archivesComplexType.getCustomExportFolders().getProducts() != null) {
            customExportFolders.put(CustomOpenArchiveExportFolderProvider.CustomExportFolderTypes.PRODUCTS,
                    archivesComplexType.getCustomExportFolders().getProducts());
        }

        // Unlike the notes, products, config, log, rating curve and snapshot folders above and
        // below, this kind must contain year, month and day parts.
        if (archivesComplexType.getCustomExportFolders().getExternalHistorical() != null) {
            if (verifyCustomFolder(archivesComplexType.getCustomExportFolders().getExternalHistorical())) {
                customExportFolders.put(CustomOpenArchiveExportFolderProvider.CustomExportFolderTypes.EXTERNAL_HISTORICAL,
                        archivesComplexType.getCustomExportFolders().getExternalHistorical());
            }
        }
        if (archivesComplexType.getCustomExportFolders().getSimulatedForecast() != null) {
            if (verifyCustomFolder(archivesComplexType.getCustomExportFolders().getSimulatedForecast())) {
                customExportFolders.put(CustomOpenArchiveExportFolderProvider.CustomExportFolderTypes.SIMULATED_FORECAST,
                        archivesComplexType.getCustomExportFolders().getSimulatedForecast());
            }
        }
        if (archivesComplexType.getCustomExportFolders().getSimulatedHistorical() != null) {
            if (verifyCustomFolder(archivesComplexType.getCustomExportFolders().getSimulatedHistorical())) {
                customExportFolders.put(CustomOpenArchiveExportFolderProvider.CustomExportFolderTypes.SIMULATED_HISTORICAL,
                        archivesComplexType.getCustomExportFolders().getSimulatedHistorical());
            }
        }
        if (archivesComplexType.getCustomExportFolders().getConfig() != null) {
            customExportFolders.put(CustomOpenArchiveExportFolderProvider.CustomExportFolderTypes.CONFIG,
                    archivesComplexType.getCustomExportFolders().getConfig());
        }
        if (archivesComplexType.getCustomExportFolders().getLogMessages() != null) {
            customExportFolders.put(CustomOpenArchiveExportFolderProvider.CustomExportFolderTypes.LOG_MESSAGES,
                    archivesComplexType.getCustomExportFolders().getLogMessages());
        }
        if (archivesComplexType.getCustomExportFolders().getRatingCurves() != null) {
            customExportFolders.put(CustomOpenArchiveExportFolderProvider.CustomExportFolderTypes.RATING_CURVES,
                    archivesComplexType.getCustomExportFolders().getRatingCurves());
        }
        if (archivesComplexType.getCustomExportFolders().getSnapShot() != null) {
            customExportFolders.put(CustomOpenArchiveExportFolderProvider.CustomExportFolderTypes.SNAPSHOT,
                    archivesComplexType.getCustomExportFolders().getSnapShot());
        }
        if (archivesComplexType.getCustomExportFolders().getExternalForecast() != null) {
            if (verifyCustomFolder(archivesComplexType.getCustomExportFolders().getExternalForecast())) {
                customExportFolders.put(CustomOpenArchiveExportFolderProvider.CustomExportFolderTypes.EXTERNAL_FORECAST,
                        archivesComplexType.getCustomExportFolders().getExternalForecast());
            }
        }

        return customExportFolders;
    }

    /**
     * Returns ArchiveDatabaseSettings.NONE when no archiveDatabase element is configured;
     * otherwise each field is copied as it stands, with no checks.
     */
    private static ArchiveDatabaseSettings createArchiveDatabase(ArchivesComplexType archivesComplexType, ConfigFile archivesFile) throws Exception {
        if (archivesComplexType.getArchiveDatabase() == null)
            return ArchiveDatabaseSettings.NONE;
        final ArchiveDatabaseComplexType archiveDatabase = archivesComplexType.getArchiveDatabase();
        ArchiveDatabaseSettings.Builder builder = ArchiveDatabaseSettings.clasz.newBuilder();
        builder.setPluginDirectory(archiveDatabase.getOpenDatabasePluginPanelBinDir());
        builder.setArchiveDatabaseURL(archiveDatabase.getArchiveDatabaseUrl());
        // Credentials are resolved against the archives file, and any failure here propagates to
        // create.
        UserPassword userPassword = CastorUtils.getUserPassword(archiveDatabase.getUserAndPassword(), archivesFile);
        builder.setPassword(userPassword.getPassword());
        builder.setUserName(userPassword.getUser());
        builder.setFactoryMethod(archiveDatabase.getPluginFactoryMethod());
        builder.setPluginClass(archiveDatabase.getPluginClass());

        // The filter is resolved against the same file as the credentials.
        builder.setSeamlessIntegrationFilter(SeamlessIntegrationFilter.createFromCastor(
                archiveDatabase.getSeamlessIntegrationTimeSeriesGroup(), archivesFile));

        return builder.build();
    }

    /**
     * Looks for Archives.xml in the waterCoachTemp folder under the region.home property;
     * ConfigFile.NONE means no override, and create compares it by identity.
     */
    private static ConfigFile getConfigFileFromWaterCoachOnTheFlyTempDir() {
        String regionHomePath = SystemUtils.getProperty("region.home");
        File archiveOnTheFlyWaterCoachFile = new File(new File(regionHomePath, WATER_COACH_ON_THE_FLY_TEMP_DIR), "Archives.xml");
        if (archiveOnTheFlyWaterCoachFile.exists()) {
            return new ConfigFile(archiveOnTheFlyWaterCoachFile, ConfigType.SYSTEM);
        } else {
            return ConfigFile.NONE;
        }
    }

    /**
     * Identity check, so only the shared NONE counts, even if another instance holds only NONE
     * parts.
     */
    @Override
    public boolean isNone() {
        return this == NONE;
    }

    /**
     * Returns the read-only list stored by the constructor, or an empty list for NONE.
     */
    public List<KiwisWaterML> getKiwisWaterMLSeamlessIntegrations() {
        return kiwisWaterMLSeamlessIntegrations;
    }

    public boolean hasKiwisWaterMlDataSources() {
        return !kiwisWaterMLSeamlessIntegrations.isEmpty();
    }
}
