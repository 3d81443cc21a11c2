/*
 * Imports NetCDF time series, from local files or from URLs, into a time series view through an
 * import content handler. Each NetCDF variable is mapped to a configured time series set read from
 * XML stored on the variable. The parser calls back into the anonymous header factory:
 * isVariableWanted screens whole variables against the requested groups, and
 * setNewTimeSeriesHeader resolves, filters and announces each series to the content handler.
 * Providers are cached per variable during one parse and dropped afterwards, and the handler is
 * flushed after each parse. Imported sets and, in verification mode, external id mappings are kept
 * per file name for callers to read after the import.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importers;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.archiveamalgamate.LocationMetaData;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.netcdf.NetcdfTimeSeriesParser;
import nl.ixvodex.netcdf.TimeSeriesHeaderFactory;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

import ucar.nc2.Attribute;
import ucar.nc2.Variable;
import ucar.nc2.dods.DODSNetcdfFile;

/**
 * The import filters, the source and the location metadata live in mutable fields that each import
 * call overwrites and the parser callbacks read, so all imports on one instance share this state.
 */
@SuppressWarnings("null")
public final class NetcdfArchiveFileImporter {
    private static final Logger log;

    static {
        // Castor is configured once when the class loads, before any instance unmarshals time
        // series set XML in getTimeSeriesSetProvider.
        CastorUtils.initCastorConfig();
        log = LogManager.getLogger();
    }

    private final RegionConfig regionConfig;
    private final TimeSeriesImportContentHandler contentHandler;
    private final boolean historicalEvents;
    private final TimeSeriesView timeSeriesView;
    /**
     * Filled by storeWhichTimeSeriesSetsAreImported; the key is the file name, or the URL path
     * when the source is a URL.
     */
    private final Map<String, Set<TimeSeriesSet>> importedTimeSeriesSets = new HashMap<>(); // K=filename V=imported sets
    /**
     * Filled only in verification mode by addIdMappingForAmalgamate; the value holds the external
     * location id first and the external parameter id second.
     */
    private final Map<String, Map<TripleKey<Location, Parameter, QualifierSet>, CompoundKey<String, String>>> idMapping = new HashMap<>(); //K=filename V= mapping
    /**
     * A file is added when one location/parameter/qualifier triple is mapped to two different
     * external id pairs.
     */
    private final Set<String> filesWithAmbiguousMapping = new HashSet<>(); // names of the files with an ambiguous id mapping
    /**
     * Passed to each provider when it resolves a set; stays null unless setIdMap is called.
     */
    private IdMap idMap = null;
    /**
     * Headers already recorded as imported, never cleared, so a set is added to
     * importedTimeSeriesSets only for the first file or URL in which its header is seen.
     */
    private final TimeSeriesKeys timeSeriesKeys = new TimeSeriesKeys();
    /**
     * Null means no group filter; both isVariableWanted and isHeaderWanted skip their group checks
     * while it is null.
     */
    private TimeSeriesKeys requestedTimeSeriesKeys = null;
    /**
     * Set only by the full file import overload; null disables the time step check in
     * isHeaderWanted.
     */
    private TimeStep wantedTimeStep = null;
    /**
     * Both external id arrays must be non-null for the external id filter in isHeaderWanted to
     * apply.
     */
    private String[] wantedExternalParameterIds = null;
    private String[] wantedExternalLocationIds = null;
    /**
     * Handed to each new TimeSeriesSetProvider; replaced by a copy, or by null, on every full file
     * import.
     */
    private Map<String, LocationMetaData> locationMetaDataMap = new HashMap<>();
    /**
     * In verification mode isVariableWanted accepts every variable and addIdMappingForAmalgamate
     * records id mappings.
     */
    private boolean verificationMode = false;
    /**
     * The current source; when both file and url are set, file gives the key in
     * storeWhichTimeSeriesSetsAreImported.
     */
    private File file = null;
    private URL url = null;

    /**
     * Cleared after every parse, so providers built with one import's location metadata are not
     * reused by the next import.
     */
    private final Map<Variable, TimeSeriesSetProvider> timeSeriesSetsProviderMap = new HashMap<>(); // cache of providers per variable
    /**
     * Installed on every parser before parsing; the parser asks it per variable whether to read it
     * and per series for a header.
     */
    private final TimeSeriesHeaderFactory timeSeriesHeaderFactory = new TimeSeriesHeaderFactory() {
        @Override
        public TimeStep setNewTimeSeriesHeaderInContentHandler(final TimeSeriesContentHandler handler,
                                                               final List<Attribute> globalAttributes,
                                                               final Variable primaryVariable,
                                                               final Variable timeVariable,
                                                               final int timeSeriesIndex,
                                                               final int locationIndex,
                                                               final long forecastIssueTime,
                                                               final String externalParameterId,
                                                               final String externalLocationId,
                                                               final HashSet<String> errorMessages) throws Exception {
            return setNewTimeSeriesHeader(handler, primaryVariable, timeVariable, timeSeriesIndex, locationIndex, forecastIssueTime, externalParameterId,
                    externalLocationId, errorMessages);
        }

        @Override
        public boolean isVariableWanted(final Variable primaryVariable, final Variable timeVariable) {
            // Variables are filtered only outside verification mode and only once requested groups
            // exist; otherwise every variable is accepted.
            if (!verificationMode && requestedTimeSeriesKeys != null) {
                try {
                    // A null provider means the variable carries no time series set XML, so the
                    // variable is skipped.
                    final TimeSeriesSetProvider timeSeriesSetProvider = getTimeSeriesSetProvider(primaryVariable,
                            timeVariable);
                    if (timeSeriesSetProvider == null) {
                        return false;
                    }
                    final String parameterId = timeSeriesSetProvider.getParameterId();
                    // A variable is wanted if any requested group has its parameter id and one of
                    // its location ids; for example, a group for parameter "H" at location "L1"
                    // matches a provider with parameter "H" whose locations include "L1".
                    for (int i = 0; i < requestedTimeSeriesKeys.size(); i++) {
                        final String requestedParameterId = requestedTimeSeriesKeys.getTimeSeriesGroup(i)
                                .getParameterId();
                        if (requestedParameterId != null && requestedParameterId.equals(parameterId) &&
                                timeSeriesSetProvider.getLocationIds()
                                        .contains(requestedTimeSeriesKeys.getTimeSeriesGroup(i).getLocationId())) {
                            return true;
                        }
                    }
                    return false;
                } catch (final Exception e) {
                    // Errors are logged and the variable is skipped, so one bad variable does not
                    // stop the parse.
                    log.error("An error occurred in the archive netcdf importmodule", e);
                    return false;
                }
            }
            return true;
        }
    };

    /**
     * Uses the caller's view and configures it for import: geometry and relations for any time,
     * dummy module runs allowed, no validation on write, and a content handler in PI import mode.
     */
    public NetcdfArchiveFileImporter(final DataStore store,
                                     final TimeSeriesView timeSeriesView,
                                     final boolean historicalEvents,
                                     final RegionConfig regionConfig) throws Exception {
        this.historicalEvents = historicalEvents;
        this.timeSeriesView = timeSeriesView;
        timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
        this.timeSeriesView.setAllowDummyModuleRuns(true);
        this.timeSeriesView.setValidatedOnWrite(false);
        this.contentHandler = new TimeSeriesImportContentHandler(store, this.timeSeriesView);
        this.contentHandler.setImportingPi(true);
        this.regionConfig = regionConfig;
    }

    /**
     * Creates its own view from the creator activity and write time and also keeps archive missing
     * values on read; the creator activity type later decides the grid parser in
     * getSuitableParser.
     */
    public NetcdfArchiveFileImporter(final DataStore dataStore,
                                     final SystemActivityDescriptor creatorSad,
                                     final long writeTime,
                                     final boolean historicalEvents,
                                     final RegionConfig regionConfig) throws Exception {
        this.historicalEvents = historicalEvents;
        this.timeSeriesView = dataStore.createTimeSeriesView(creatorSad, regionConfig, writeTime);
        this.timeSeriesView.setRemoveArchiveMissingOnRead(false);
        this.timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
        this.timeSeriesView.setAllowDummyModuleRuns(true);
        this.timeSeriesView.setValidatedOnWrite(false);
        this.contentHandler = new TimeSeriesImportContentHandler(dataStore, this.timeSeriesView);
        this.contentHandler.setImportingPi(true);
        this.regionConfig = regionConfig;
    }

    public void setTimeSeriesConsumer(
            final Consumer<TimeSeriesArrays<FewsTimeSeriesHeader>, RuntimeException> timeSeriesArraysConsumer) {
        // The consumer is passed on to the content handler with false as its second argument.
        this.contentHandler.setTimeSeriesArraysConsumer(timeSeriesArraysConsumer, false);
    }

    /**
     * DODS preloading is a static setting; it is off only while this import runs and is switched
     * back on in the finally block, even when the import fails.
     */
    public void importNetcdfFile(final URL url,
                                 final ValueType netcdfFileType,
                                 final Period requestedPeriod,
                                 final String username,
                                 final String password) throws Exception {
        //For OPENDAP Datafiles
        DODSNetcdfFile.setPreload(false);
        try {
            this.url = url;
            importNetcdfFile(requestedPeriod, getSuitableParser(netcdfFileType), username, password);
        } finally {
            DODSNetcdfFile.setPreload(true);
        }
    }

    /**
     * Same as the overload above, but with the caller's parser and without touching DODS
     * preloading.
     */
    public void importNetcdfFile(final URL url,
                                 final Period requestedPeriod,
                                 final NetcdfTimeSeriesParser parser,
                                 final String username,
                                 final String password) throws Exception {
        this.url = url;
        importNetcdfFile(requestedPeriod, parser, username, password);
    }

    /**
     * Shared by both URL imports; the filter fields from an earlier file import stay as they were.
     */
    private void importNetcdfFile(final Period requestedPeriod,
                                  final NetcdfTimeSeriesParser parser,
                                  final String username,
                                  final String password) throws Exception {
        final Properties.Builder builder = new Properties.Builder();
        // With 100 retries 4000 ms apart, retry waits alone can add up to 400 seconds per
        // connection.
        builder.addInt("connection_retry_count", 100);
        builder.addInt("connection_retry_interval_in_milliseconds", 4000);
        parser.setProperties(builder.build());
        parser.setTimeSeriesHeaderFactory(timeSeriesHeaderFactory);
        // View settings are applied again before each parse, so changes made to the view between
        // imports are overridden.
        timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
        timeSeriesView.setValidatedOnWrite(false);
        contentHandler.setWantedPeriod(requestedPeriod);
        parser.setPeriod(requestedPeriod);
        parser.parse(url, username, password, contentHandler);
        // The provider cache is dropped before flushing; unlike the file imports, the handler is
        // not cleared afterwards.
        timeSeriesSetsProviderMap.clear();
        contentHandler.flush();
    }

    public void setIdMap(final IdMap idMap) {
        this.idMap = idMap;
    }

    /**
     * Needs addRequestedTimeSeriesGroup to have been called first, because requestedTimeSeriesKeys
     * is read here. All requested groups must share one value type: two GRID groups give a grid
     * import, while one GRID and one SCALAR group throw. A single non-grid or null type gives a
     * scalar import.
     */
    public void importNetcdfFile(final File file, final Period requestedPeriod) throws Exception {
        TimeSeriesValueType timeSeriesValueType = null;
        for (int i = 0; i < requestedTimeSeriesKeys.size(); i++) {
            final TimeSeriesValueType timeSeriesValueType1 = requestedTimeSeriesKeys.getTimeSeriesGroup(i)
                    .getValueType();
            if (timeSeriesValueType == null) {
                timeSeriesValueType = timeSeriesValueType1;
            } else {
                if (timeSeriesValueType1 != timeSeriesValueType) {
                    throw new Exception("unexpected type found!");
                }
            }
        }
        final ValueType valueType = timeSeriesValueType == TimeSeriesValueType.GRID ? ValueType.GRID : ValueType.SCALAR;
        // The null arguments clear the time step filter, the external id filters and the location
        // metadata for this import.
        importNetcdfFile(file, valueType, requestedPeriod, null, null, null, null);
    }

    public void importNetcdfFile(final File file, final ValueType netcdfFileType, final Period requestedPeriod) throws Exception {
        importNetcdfFile(file, netcdfFileType, requestedPeriod, null, null, null, null);
    }

    /**
     * A missing file is logged and skipped without an exception. This overload reads the whole
     * period and keeps the filter fields left by earlier imports.
     */
    public void importNetcdfFile(final File file, final NetcdfTimeSeriesParser parser) throws Exception {
        if (!file.exists()) {
            log.warn("File " + file + " is referenced in the metadata but is not found at the file system, this file will not be imported");
            return;
        }
        this.file = file;
        parser.setTimeSeriesHeaderFactory(timeSeriesHeaderFactory);
        contentHandler.setWantedPeriod(Period.ANY_TIME);
        parser.parse(file, contentHandler);
        timeSeriesSetsProviderMap.clear();
        contentHandler.flush();
        // Clearing after the flush leaves the handler empty for the next file.
        contentHandler.clear();
    }

    /**
     * The filter fields are set before parsing because the factory callbacks read them while the
     * parser runs; a missing file returns before any field changes.
     */
    public void importNetcdfFile(final File file,
                                 final ValueType valueType,
                                 final Period requestedPeriod,
                                 final TimeStep requestedTimeStep,
                                 final String[] wantedParameterIds,
                                 final String[] wantedLocationIds,
                                 final Map<String, LocationMetaData> locationMetaDataMap) throws Exception {
        if (!file.exists()) {
            log.warn("File " + file + " is referenced in the metadata but is not found at the file system, this file will not be imported");
            return;
        }
        this.file = file;
        // The copy keeps later changes to the caller's map out of providers built during this
        // import.
        this.locationMetaDataMap = locationMetaDataMap != null ? new HashMap<>(locationMetaDataMap) : null;
        this.wantedTimeStep = requestedTimeStep;
        this.wantedExternalParameterIds = wantedParameterIds;
        this.wantedExternalLocationIds = wantedLocationIds;
        final NetcdfTimeSeriesParser parser = getSuitableParser(valueType);
        parser.setTimeSeriesHeaderFactory(timeSeriesHeaderFactory);
        contentHandler.setWantedPeriod(requestedPeriod);
        parser.parse(file, contentHandler);
        timeSeriesSetsProviderMap.clear();
        contentHandler.flush();
        contentHandler.clear();
    }

    public void setVerificationMode(final boolean verificationMode) {
        this.verificationMode = verificationMode;
    }

    /**
     * The key is a file name; the result is null when no mapping was recorded for that file, for
     * example outside verification mode.
     */
    public Map<TripleKey<Location, Parameter, QualifierSet>, CompoundKey<String, String>> getIdMapping(final String key) {
        return idMapping.get(key);
    }

    public boolean hasAmbiguousIdMapping(final String key) {
        return filesWithAmbiguousMapping.contains(key);
    }

    /**
     * The outer map is read-only, but the sets in it are the live ones that later imports keep
     * adding to.
     */
    public Map<String, Set<TimeSeriesSet>> getImportedTimeSeriesSets() {
        return Collections.unmodifiableMap(importedTimeSeriesSets);
    }

    /**
     * The first call switches group filtering on for every later import on this instance; nothing
     * here removes groups again.
     */
    public void addRequestedTimeSeriesGroup(final TimeSeriesGroup timeSeriesGroup,
                                            final String ensembleId,
                                            final EnsembleMember ensembleMember) {
        if (requestedTimeSeriesKeys == null) {
            requestedTimeSeriesKeys = new TimeSeriesKeys();
        }
        requestedTimeSeriesKeys.add(timeSeriesGroup, ensembleId, ensembleMember);
    }

    @SuppressWarnings("TypeMayBeWeakened")
    private NetcdfTimeSeriesParser getSuitableParser(final ValueType netcdfFileType) throws Exception {
        if (netcdfFileType == ValueType.GRID) {
            final boolean importingToArchive =
                    timeSeriesView.getCreatorSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION;
            return new NetcdfTimeSeriesParser(importingToArchive ? "NETCDF-CF_GRID_REFERENCES" : "NETCDF-CF_GRID");
        } else if (netcdfFileType == ValueType.SCALAR) {
            return new NetcdfTimeSeriesParser("NETCDF-CF_TIMESERIES");
        } else {
            throw new Exception("Unknown netcdf file type detected!");
        }
    }

    private TimeSeriesSetProvider getTimeSeriesSetProvider(final Variable primaryVariable, final Variable timeVariable)
            throws MarshalException, ValidationException {
        // Only non-null providers are cached, so a variable without set XML is read again on every
        // callback for it.
        final TimeSeriesSetProvider cachedTimeSeriesSetProvider = timeSeriesSetsProviderMap.get(primaryVariable);
        if (cachedTimeSeriesSetProvider != null) {
            return cachedTimeSeriesSetProvider;
        }
        final String timeSeriesSetText = ArchiveUtil.getTimeSeriesSetXml(primaryVariable);
        if (timeSeriesSetText == null) {
            // The warning appears only when the variable has the time dimension; other variables
            // without set XML are skipped silently.
            if (timeVariable != null && primaryVariable.findDimensionIndex(timeVariable.getFullName()) >= 0) {
                log.warn("A time dimension was found for variable '" + primaryVariable.getFullName() +
                        "', but no time series set was found.  This variable will be skipped.");
            }
            return null;
        }

        // Unmarshal failures surface as MarshalException or ValidationException to the caller.
        final TimeSeriesSetsComplexType castorTimeSeriesSet =
                (TimeSeriesSetsComplexType) Unmarshaller.unmarshal(TimeSeriesSetsComplexType.class,
                        new StringReader(timeSeriesSetText));

        final TimeSeriesSetProvider timeSeriesSetProvider =
                new TimeSeriesSetProvider(castorTimeSeriesSet, regionConfig, locationMetaDataMap);
        timeSeriesSetsProviderMap.put(primaryVariable, timeSeriesSetProvider);
        return timeSeriesSetProvider;
    }

    /**
     * Returns null to skip a series; otherwise it announces the header to the handler and returns
     * the set's time step. The steps run in a fixed order: resolve the set, record the id mapping,
     * adjust for historical events, skip series already in the archive, then apply the filters.
     */
    private TimeStep setNewTimeSeriesHeader(final TimeSeriesContentHandler handler,
                                            final Variable primaryVariable,
                                            final Variable timeVariable,
                                            final int timeSeriesIndex,
                                            final int locationIndex,
                                            final long forecastIssueTime,
                                            final String externalParameterId,
                                            final String externalLocationId,
                                            final HashSet<String> errorMessages) throws Exception {
        try {
            final TimeSeriesSetProvider timeSeriesSetProvider = getTimeSeriesSetProvider(primaryVariable, timeVariable);
            if (timeSeriesSetProvider == null) {
                return null;
            }
            TimeSeriesSet timeSeriesSet =
                    timeSeriesSetProvider.getTimeSeriesSet(timeSeriesIndex, locationIndex, externalLocationId, verificationMode, idMap);
            if (timeSeriesSet == null) {
                return null;
            }
            final Locations allLocations = timeSeriesSet.getLocations(Period.ANY_TIME);
            // A set with more than one location throws a plain Exception, which the catch below
            // does not handle, so it ends the parse.
            if (allLocations.size() > 1) {
                throw new Exception("too many locations in set!");
            }
            final String locationId = allLocations.getFirst().getId();
            assert timeSeriesSet.getLocationRelation() == LocationRelation.NONE;

            // The mapping is recorded before any filter runs, so it also covers series that are
            // skipped later.
            addIdMappingForAmalgamate(externalParameterId, externalLocationId, locationId, timeSeriesSet);

            if (historicalEvents) {
                // Historical event imports turn the set into a HISTORICAL_EVENT set that expires
                // after ten times the maximum year length in milliseconds.
                timeSeriesSet = timeSeriesSet.createForTimeSeriesType(TimeSeriesType.HISTORICAL_EVENT)
                        .createForExpiryTime(10L * TimeUnit.YEAR.getMaximumMillis());
            }

            //External forecast time already available, don't read
            if (forecastIssueTime != Long.MIN_VALUE && timeSeriesSet.getTimeSeriesType().hasExternalForecastTime() &&
                    isExternalForecastTimeSeriesAvailable(forecastIssueTime, timeSeriesSet)) {
                // A forecastIssueTime of Long.MIN_VALUE skips this check, as does a type without
                // external forecast time; otherwise a series already held for that issue time is
                // not read again.
                return null;
            }

            final FewsTimeSeriesHeader timeSeriesHeader =
                    createTimeSeriesHeaderFromSet(forecastIssueTime, timeSeriesSet);
            // The header is built with the external forecast time first, so the requested group
            // check compares the full header.
            if (!isHeaderWanted(externalParameterId, externalLocationId, timeSeriesHeader)) {
                return null;
            }
            // The handler gets a copy with view period NEVER; the set is recorded as imported only
            // after the handler has the header.
            handler.setNewTimeSeriesHeader(timeSeriesHeader.createCopyNewViewPeriod(Period.NEVER));
            storeWhichTimeSeriesSetsAreImported(timeSeriesSet);
            return timeSeriesSet.getTimeStep();
        } catch (final ValidationException | ConfigException e) {
            errorMessages.add(e.getMessage());
            return null;
        }
    }

    /**
     * Looks only at forecasts issued exactly at forecastIssueTime and returns true if any existing
     * header for the set is marked as downloaded from the archive. The forecast search periods are
     * reset in the finally block so later header lookups are not narrowed.
     */
    private boolean isExternalForecastTimeSeriesAvailable(final long forecastIssueTime, final TimeSeriesSet set)
            throws DataStoreException {
        try {
            final Period[] searchPeriods = new Period[1];
            searchPeriods[0] = new Period(forecastIssueTime, forecastIssueTime);
            timeSeriesView.getHeaderFactory().setForecastSearchPeriods(searchPeriods);
            final FewsTimeSeriesHeaders existingTimeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(set);
            for (int i = 0; i < existingTimeSeriesHeaders.size(); i++) {
                if (existingTimeSeriesHeaders.get(i).isDownloadFromArchive()) {
                    return true;
                }
            }
            return false;
        } finally {
            timeSeriesView.getHeaderFactory().setForecastSearchPeriods();
        }
    }

    /**
     * Records a mapping only in verification mode, which needs a file import because the file name
     * is the key.
     */
    private void addIdMappingForAmalgamate(final String externalParameterId,
                                           final String externalLocationId,
                                           final String fewsLocationId,
                                           final TimeSeriesSet timeSeriesSet) {
        final Location location = regionConfig.getLocations().getByPersistentId(fewsLocationId);
        final Parameter parameter = timeSeriesSet.getParameter();
        final QualifierSet qualifierSet = timeSeriesSet.getQualifierSet();
        if (verificationMode) {
            final String fileName = file.getName();
            final TripleKey<Location, Parameter, QualifierSet> key = new TripleKey<>(location, parameter, qualifierSet);
            final CompoundKey<String, String> value = new CompoundKey<>(externalLocationId, externalParameterId);
            if (!idMapping.containsKey(fileName)) {
                idMapping.put(fileName, new HashMap<>());
            }
            // The later pair replaces the earlier one; if the triple first maps to (L1, P1) and
            // then to (L2, P1), the file is flagged, while the same pair twice is not.
            final CompoundKey<String, String> previousValue = idMapping.get(fileName).put(key, value);
            if (previousValue != null && !previousValue.fastEquals(value)) {
                filesWithAmbiguousMapping.add(fileName);
            }
        }
    }

    private void storeWhichTimeSeriesSetsAreImported(final TimeSeriesSet set)
            throws DataStoreException {
        // A URL import keys the record by the URL path, for example "/data/run.nc" for a URL
        // ending in that path.
        final String fileName = file != null ? file.getName() : url.getPath();
        final FewsTimeSeriesHeader header = timeSeriesView.createTimeSeriesHeader(set);
        // The check runs on the header, so two sets with equal headers are recorded only once.
        if (timeSeriesKeys.contains(header)) {
            return;
        }
        timeSeriesKeys.add(header);

        importedTimeSeriesSets.computeIfAbsent(fileName, k -> new HashSet<>())
                .add(set.createForRelativeViewPeriod(RelativePeriod.NEVER));
    }

    private FewsTimeSeriesHeader createTimeSeriesHeaderFromSet(final long forecastIssueTime, final TimeSeriesSet set)
            throws DataStoreException {
        FewsTimeSeriesHeader header = timeSeriesView.createTimeSeriesHeader(set);
        // The forecast issue time is copied in only when the file gave one and the time series
        // type uses an external forecast time.
        if (forecastIssueTime != Long.MIN_VALUE && header.getTimeSeriesType().hasExternalForecastTime()) {
            header = header.createCopyNewExternalForecastTime(forecastIssueTime);
        }
        return header;
    }

    /**
     * All active filters must pass: requested groups, an exact time step match, and the external
     * ids. For example, wanted parameters {"P1"} and wanted locations {"L1"} accept ("P1", "L1")
     * but reject ("P1", "L2").
     */
    private boolean isHeaderWanted(final String externalParameterId,
                                   final String externalLocationId,
                                   final FewsTimeSeriesHeader fewsTimeSeriesHeader) {
        if (requestedTimeSeriesKeys != null) {
            if (!requestedTimeSeriesKeys.contains(fewsTimeSeriesHeader)) {
                return false;
            }
        }
        if (wantedTimeStep != null) {
            if (!fewsTimeSeriesHeader.getTimeStep().equals(wantedTimeStep)) {
                return false;
            }
        }
        // The external id filter is skipped when either id from the file or either wanted array is
        // null.
        if (externalLocationId != null && externalParameterId != null && wantedExternalParameterIds != null &&
                wantedExternalLocationIds != null) {
            return StringArrayUtils.contains(wantedExternalParameterIds, externalParameterId) &&
                    StringArrayUtils.contains(wantedExternalLocationIds, externalLocationId);
        }
        return true;
    }
}
