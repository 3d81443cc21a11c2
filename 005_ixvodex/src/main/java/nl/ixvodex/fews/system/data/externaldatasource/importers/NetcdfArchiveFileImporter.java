/*
 * Imports time series from NetCDF archive files, given as a local file or a URL, into a data store
 * through a TimeSeriesImportContentHandler. A NetcdfTimeSeriesParser is chosen by value type and
 * given an anonymous header factory. The parser calls back into that factory per variable. The
 * factory reads the time series set XML attached to the variable, caches a TimeSeriesSetProvider
 * for it, and builds a header only when it passes the requested-key, time step and external id
 * filters. Along the way the importer records which time series sets each file delivered and, in
 * verification mode, how persistent keys map to external ids, flagging files where that mapping is
 * not unique. Callers configure requested groups, id map and verification mode before importing;
 * after each parse the provider cache is cleared and the content handler flushed.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importers;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;
import nl.ixvodex.fews.castor.archive.types.ValueType;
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
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

import ucar.nc2.Variable;

/**
 * Imported sets, id mappings, ambiguity flags and recorded header keys accumulate over every
 * import call and are never reset; file, url and the provider cache describe only the parse in
 * progress.
 */
public class NetcdfArchiveFileImporter {
    private static final Logger log = LogManager.getLogger();

    /**
     * Keyed by bare file name for File imports or URL path for URL imports; each set is stored
     * with relative view period NEVER.
     */
    private final Map<String, Set<TimeSeriesSet>> importedTimeSeriesSets = new HashMap<>();
    // The id mapping has as keys the source files and as values the id mapping for this file. This id mapping
    // is a map of <persistent> key to <external> key.
    private final Map<String, Map<TripleKey<Location, Parameter, QualifierSet>, CompoundKey<String, String>>> idMapping =
        new HashMap<>();
    /**
     * Names, keyed like idMapping, of sources where one persistent key was seen with two different
     * external id pairs.
     */
    private final Set<String> filesWithAmbiguousMapping = new HashSet<>();
    /**
     * Handed to TimeSeriesSetProvider.getTimeSeriesSet on every header; stays null unless setIdMap
     * is called.
     */
    private IdMap idMap = null;

    /**
     * Headers already recorded in importedTimeSeriesSets, shared across all files, so a header
     * first seen in one file is not recorded again under a later file's name.
     */
    private final TimeSeriesKeys timeSeriesKeys = new TimeSeriesKeys();

    private final TimeSeriesImportContentHandler contentHandler;
    private final TimeSeriesView timeSeriesView;
    private final boolean historicalEvents;
    private final RegionConfig regionConfig;

    /**
     * Null means no filtering by requested keys; created lazily by addRequestedTimeSeriesGroup.
     * importNetcdfFile(File, Period) needs it non-null.
     */
    private TimeSeriesKeys requestedTimeSeriesKeys = null;
    /**
     * These three filters are set only by the seven-argument File import, which the two shorter
     * File overloads call with nulls; the URL and parser overloads leave them as they were.
     */
    private TimeStep wantedTimeStep = null;
    private String[] wantedExternalParameterIds = null;
    private String[] wantedExternalLocationIds = null;
    /**
     * Passed to each new TimeSeriesSetProvider; replaced by a copy, or null, on every
     * seven-argument File import.
     */
    private Map<String, LocationMetaData> locationMetaDataMap = new HashMap<>();
    /**
     * When true, isVariableWanted accepts every variable and addIdMappingForAmalgamate records id
     * mappings.
     */
    private boolean verificationMode = false;

    /**
     * Only one of file and url identifies the source for bookkeeping; file wins when non-null, and
     * the URL import resets it to null.
     */
    private File file = null;
    private URL url = null;

    // the list of timeseries sets that we found in the netcdf
    private final Map<Variable, TimeSeriesSetProvider> timeSeriesSetsProviderMap = new HashMap<>();

    // This is a factory that creates timeSeriesHeaders when it finds a time dimension in the netcdf
    private final TimeSeriesHeaderFactory timeSeriesHeaderFactory = new TimeSeriesHeaderFactory() {
        // Delegates to setNewTimeSeriesHeader; a null result means no header was set for this row
        // and column.
        @Override
        public TimeStep setNewTimeSeriesHeaderInContentHandler(TimeSeriesContentHandler contentHandler, Variable variable, Variable timeDimensionVariable, int rowIndex, int columnIndex, long forecastTime, String externalParameterId, String externalLocationId, HashSet<String> importErrors) throws Exception {
            return setNewTimeSeriesHeader(contentHandler, variable, timeDimensionVariable, rowIndex, columnIndex, forecastTime, externalParameterId, externalLocationId, importErrors);
        }

        // Outside verification mode and with requested keys, a variable is wanted only if one of
        // the headers built from all its provider's sets is requested; a variable without a time
        // series set, or any exception, rejects it. In every other case all variables are wanted.
        @Override
        public boolean isVariableWanted(Variable variable, Variable timeDimensionVariable) {
            if (!verificationMode && requestedTimeSeriesKeys != null) {
                try {
                    TimeSeriesSetProvider timeSeriesSetsProvider = getTimeSeriesSetProvider(variable, timeDimensionVariable);
                    if (timeSeriesSetsProvider == null) {
                        return false;
                    }
                    // Builds headers for every set the provider exposes, not just the one later
                    // picked per row and column, so the check is per variable.
                    FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(timeSeriesSetsProvider.getTimeSeriesSets());
                    for (int i = 0; i < timeSeriesHeaders.size(); i++) {
                        if (requestedTimeSeriesKeys.contains(timeSeriesHeaders.get(i))) {
                            return true;
                        }
                    }
                    return false;
                } catch (Exception e) {
                    // The error is logged and swallowed; the variable is then treated as unwanted.
                    log.error("An error occurred in the archive netcdf importmodule", e);
                    return false;
                }
            } else {
                return true;
            }
        }
    };

    /**
     * Uses the caller's view but reconfigures it: any geometry and relation period, dummy module
     * runs allowed, no validation on write, and the content handler in PI import mode.
     */
    public NetcdfArchiveFileImporter(DataStore dataStore, TimeSeriesView timeSeriesView, boolean historicalEvents, RegionConfig regionConfig) throws Exception {
        this.historicalEvents = historicalEvents;
        this.timeSeriesView = timeSeriesView;
        this.timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
        this.timeSeriesView.setAllowDummyModuleRuns(true);
        this.timeSeriesView.setValidatedOnWrite(false);
        this.contentHandler = new TimeSeriesImportContentHandler(dataStore, this.timeSeriesView);
        this.contentHandler.setImportingPi(true);
        this.regionConfig = regionConfig;
    }

    /**
     * Creates its own view from the activity descriptor with a fixed forecast time and, unlike the
     * other constructor, also turns off removing archive-missing values on read.
     */
    public NetcdfArchiveFileImporter(DataStore dataStore, SystemActivityDescriptor systemActivityDescriptor, long fixedForecastTime, boolean historicalEvents, RegionConfig regionConfig) throws Exception {
        this.historicalEvents = historicalEvents;
        this.timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, regionConfig, fixedForecastTime);
        timeSeriesView.setRemoveArchiveMissingOnRead(false);
        this.timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
        this.timeSeriesView.setAllowDummyModuleRuns(true);
        this.timeSeriesView.setValidatedOnWrite(false);
        this.contentHandler = new TimeSeriesImportContentHandler(dataStore, this.timeSeriesView);
        this.contentHandler.setImportingPi(true);
        this.regionConfig = regionConfig;
    }

    /**
     * Imports from a URL: bookkeeping is keyed by the URL path, the parser gets connection retry
     * settings, and parsing is limited to wantedPeriod both in parser and handler. Unlike the File
     * imports, the content handler is flushed but not cleared afterwards.
     */
    public void importNetcdfFile(URL netcdfFile, ValueType valueType, Period wantedPeriod) throws Exception {
        url = netcdfFile;
        file = null;

        NetcdfTimeSeriesParser netcdfParser = getSuitableParser(valueType);

        Properties.Builder propertyFile = new Properties.Builder();
        // Read by key by the parser; if every retry is used, 100 retries × 4000 ms add up to 400 s
        // of waiting.
        propertyFile.addInt("connection_retry_count", 100);
        propertyFile.addInt("connection_retry_interval_in_milliseconds", 4000);
        netcdfParser.setProperties(propertyFile.build());
        netcdfParser.setTimeSeriesHeaderFactory(timeSeriesHeaderFactory);

        // Re-applied per import because isExternalForecastTimeSeriesAvailable and callers share
        // this view and may change its settings.
        timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
        timeSeriesView.setValidatedOnWrite(false);

        contentHandler.setWantedPeriod(wantedPeriod);

        netcdfParser.setPeriod(wantedPeriod);
        netcdfParser.parse(netcdfFile, null, null, contentHandler);

        // Cached providers are keyed by Variable objects of the file just parsed, so they are
        // dropped before the next file.
        timeSeriesSetsProviderMap.clear();

        contentHandler.flush();
    }

    /**
     * Used for every later header; may be set or replaced between imports.
     */
    public void setIdMap(IdMap idMap) {
        this.idMap = idMap;
    }

    /**
     * Derives the value type from the requested groups: all must share one type, else an exception
     * is thrown. For example two GRID groups give ValueType.GRID, while GRID plus SCALAR groups
     * throw. Any single non-GRID type maps to SCALAR.
     */
    public void importNetcdfFile(File netcdfFile, Period wantedPeriod) throws Exception {
        TimeSeriesValueType tsValueType = null;
        for (int i = 0; i < requestedTimeSeriesKeys.size(); i++) {
            TimeSeriesValueType tsvt = requestedTimeSeriesKeys.getTimeSeriesGroup(i).getValueType();

            if (tsValueType == null) {
                tsValueType = tsvt;
            } else if (tsvt != tsValueType) {
                throw new Exception("unexpected type found!");
            }
        }

        ValueType valueType = (tsValueType == TimeSeriesValueType.GRID) ? ValueType.GRID : ValueType.SCALAR;

        // Passing nulls clears the time step and external id filters and sets the location
        // metadata map to null.
        importNetcdfFile(netcdfFile, valueType, wantedPeriod, null, null, null, null);
    }

    public void importNetcdfFile(File netcdfFile, ValueType valueType, Period wantedPeriod) throws Exception {
        importNetcdfFile(netcdfFile, valueType, wantedPeriod, null, null, null, null);
    }

    /**
     * Uses a parser supplied by the caller and imports all times (Period.ANY_TIME); filters and
     * location metadata keep their earlier values. A missing file is logged and skipped without an
     * exception.
     */
    public void importNetcdfFile(File netcdfFile, NetcdfTimeSeriesParser parser) throws Exception {
        if (!netcdfFile.exists()) {
            log.warn("File " + netcdfFile + " is referenced in the metadata but is not found at the file system, this file will not be imported");
            return;
        }
        file = netcdfFile;

        parser.setTimeSeriesHeaderFactory(timeSeriesHeaderFactory);

        contentHandler.setWantedPeriod(Period.ANY_TIME);

        parser.parse(netcdfFile, contentHandler);

        timeSeriesSetsProviderMap.clear();

        contentHandler.flush();

        // Clearing after the flush leaves the shared content handler empty for the next import.
        contentHandler.clear();
    }

    /**
     * Main File import: stores the filters and metadata used by header creation during this parse,
     * then parses, drops cached providers, flushes and clears the handler. A missing file only
     * logs a warning.
     */
    public void importNetcdfFile(File netcdfFile, ValueType valueType, Period wantedPeriod,
                                 TimeStep wantedTimeStep, String[] wantedExternalParameterIds, String[] wantedExternalLocationIds,
                                 Map<String, LocationMetaData> locationMetaDataMap) throws Exception {
        if (!netcdfFile.exists()) {
            log.warn("File " + netcdfFile + " is referenced in the metadata but is not found at the file system, this file will not be imported");
            return;
        }
        file = netcdfFile;
        // A shallow copy, so later changes to the caller's map do not affect providers created
        // during this parse.
        this.locationMetaDataMap = locationMetaDataMap != null ? new HashMap<>(locationMetaDataMap) : null;
        this.wantedTimeStep = wantedTimeStep;
        this.wantedExternalParameterIds = wantedExternalParameterIds;
        this.wantedExternalLocationIds = wantedExternalLocationIds;
        // Throws before anything is parsed when the value type is neither GRID nor SCALAR.
        NetcdfTimeSeriesParser netcdfParser = getSuitableParser(valueType);

        netcdfParser.setTimeSeriesHeaderFactory(timeSeriesHeaderFactory);

        contentHandler.setWantedPeriod(wantedPeriod);

        netcdfParser.parse(netcdfFile, contentHandler);

        timeSeriesSetsProviderMap.clear();

        contentHandler.flush();

        contentHandler.clear();
    }

    // This mode is used when the request is verification. A time series is created before data is retrieved.
    // during this process it also determines how ids are mapped.

    public void setVerificationMode(boolean verificationMode) {
        // Also changes provider selection, since the flag is passed to getTimeSeriesSet.
        this.verificationMode = verificationMode;
    }

    /**
     * Returns the live inner map, or null when nothing was recorded for that name; the name must
     * be the bare file name or URL path used during import.
     */
    public Map<TripleKey<Location, Parameter, QualifierSet>, CompoundKey<String, String>> getIdMapping(String filename) {
        return this.idMapping.get(filename);
    }

    public boolean hasAmbiguousIdMapping(String filename) {
        return this.filesWithAmbiguousMapping.contains(filename);
    }

    /**
     * Only the outer map is read-only; the inner sets are returned as stored.
     */
    public Map<String, Set<TimeSeriesSet>> getImportedTimeSeriesSets() {
        return Collections.unmodifiableMap(this.importedTimeSeriesSets);
    }

    /**
     * Adds to the requested keys across calls; once any group is added, isVariableWanted and
     * isHeaderWanted start filtering.
     */
    public void addRequestedTimeSeriesGroup(TimeSeriesGroup group, String qualifier, EnsembleMember member) {
        if (requestedTimeSeriesKeys == null) {
            requestedTimeSeriesKeys = new TimeSeriesKeys();
        }
        requestedTimeSeriesKeys.add(group, qualifier, member);
    }

    /**
     * GRID chooses the references grid format when the view was created by an ARCHIVE_INTEGRATION
     * activity and the plain grid format otherwise; SCALAR chooses the time series format; any
     * other value, including null, throws.
     */
    private NetcdfTimeSeriesParser getSuitableParser(ValueType valueType) throws Exception {

        if (valueType == ValueType.GRID) {
            return new NetcdfTimeSeriesParser(timeSeriesView.getCreatorSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION ? "NETCDF-CF_GRID_REFERENCES" : "NETCDF-CF_GRID");
        }
        if (valueType == ValueType.SCALAR) {
            return new NetcdfTimeSeriesParser("NETCDF-CF_TIMESERIES");
        }

        throw new Exception("Unknown netcdf file type detected!");
    }

    /**
     * Returns the cached provider for a variable, or builds one from the time series set XML the
     * variable carries. A null result is not cached, so the XML is looked up again on each call
     * for such a variable.
     */
    private TimeSeriesSetProvider getTimeSeriesSetProvider(Variable variable, Variable dimensionVariable) throws MarshalException, ValidationException {
        TimeSeriesSetProvider timeSeriesSetProvider = timeSeriesSetsProviderMap.get(variable);

        if (timeSeriesSetProvider != null) {
            return timeSeriesSetProvider;
        }

        String timeSeriesSetAsXml = ArchiveUtil.getTimeSeriesSetXml(variable);

        // if there is no time series set, just return
        if (timeSeriesSetAsXml == null) {
            //Here we only want to warn if the time dimension of this variable exists
            if (dimensionVariable != null && variable.findDimensionIndex(dimensionVariable.getFullName()) >= 0) {
                log.warn("A time dimension was found for variable '" + variable.getFullName() + "', but no time series set was found.  This variable will be skipped.");
            }

            return null;
        }

        // Castor parses the XML into the configured sets; a malformed document raises the declared
        // MarshalException or ValidationException.
        TimeSeriesSetsComplexType timeSeriesSetsRead = (TimeSeriesSetsComplexType) Unmarshaller.unmarshal(TimeSeriesSetsComplexType.class, new StringReader(timeSeriesSetAsXml));

        timeSeriesSetProvider = new TimeSeriesSetProvider(timeSeriesSetsRead, regionConfig, locationMetaDataMap);
        timeSeriesSetsProviderMap.put(variable, timeSeriesSetProvider);

        return timeSeriesSetProvider;
    }

    /**
     * Picks the time series set for one row and column, records id mapping, applies historical
     * event and forecast time handling, filters, and then hands a header to the content handler.
     * Every null return means this cell is skipped.
     */
    private TimeStep setNewTimeSeriesHeader(TimeSeriesContentHandler contentHandler, Variable variable, Variable timeDimensionVariable,
                                            int row, int column, long forecastTime, String externalParameterId, String externalLocationId, HashSet<String> importErrors) throws Exception {
        try {
            TimeSeriesSetProvider timeSeriesSetProvider = getTimeSeriesSetProvider(variable, timeDimensionVariable);

            if (timeSeriesSetProvider == null) {
                return null;
            }

            TimeSeriesSet selectedTimeSeriesSet = timeSeriesSetProvider.getTimeSeriesSet(row, column, externalLocationId, verificationMode, idMap);

            // we never want to read this
            if (selectedTimeSeriesSet == null) {
                return null;
            }

            // TODO any locationrelations
            Locations locations = selectedTimeSeriesSet.getLocations(Period.ANY_TIME);
            // A set with several locations is rejected with a plain Exception, which is not caught
            // below and so propagates to the parser.
            if (locations.size() > 1) {
                throw new Exception("too many locations in set!");
            }
            String persistentLocationId = locations.getFirst().getId();
            assert (selectedTimeSeriesSet.getLocationRelation() == LocationRelation.NONE);

            addIdMappingForAmalgamate(externalParameterId, externalLocationId, persistentLocationId, selectedTimeSeriesSet);

            // Historical event imports store the set as HISTORICAL_EVENT with an expiry of ten
            // times the maximum length of a year in milliseconds.
            if (historicalEvents) {
                selectedTimeSeriesSet = selectedTimeSeriesSet.
                    createForTimeSeriesType(TimeSeriesType.HISTORICAL_EVENT).
                    createForExpiryTime(10L * TimeUnit.YEAR.getMaximumMillis());
            }

            // Long.MIN_VALUE means no forecast time. Otherwise data for a forecast time that the
            // view already lists with a download-from-archive header is skipped.
            if (forecastTime != Long.MIN_VALUE &&
                selectedTimeSeriesSet.getTimeSeriesType().hasExternalForecastTime() &&
                isExternalForecastTimeSeriesAvailable(forecastTime, selectedTimeSeriesSet)) {
                return null;
            }

            FewsTimeSeriesHeader timeSeriesHeader = createTimeSeriesHeaderFromSet(forecastTime, selectedTimeSeriesSet);

            if (!isHeaderWanted(externalParameterId, externalLocationId, timeSeriesHeader)) {
                return null;
            }

            // The handler receives a copy with view period NEVER, while the original header was
            // used for filtering.
            contentHandler.setNewTimeSeriesHeader(timeSeriesHeader.createCopyNewViewPeriod(Period.NEVER));

            storeWhichTimeSeriesSetsAreImported(selectedTimeSeriesSet);

            return selectedTimeSeriesSet.getTimeStep();
        } catch (ValidationException e) {
            importErrors.add(e.getMessage());
            return null;
        } catch (ConfigException e) {
            importErrors.add(e.getMessage());
            return null;
        }
    }

    /**
     * Narrows the view's forecast search to the single instant, then checks for any header marked
     * download-from-archive. The finally block restores the default search periods even when
     * header creation throws.
     */
    private boolean isExternalForecastTimeSeriesAvailable(long externalForecastTime, TimeSeriesSet selectedTimeSeriesSet) throws DataStoreException {
        try {
            timeSeriesView.setForecastSearchPeriods(new Period(externalForecastTime, externalForecastTime));
            FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(selectedTimeSeriesSet);
            for (int i = 0; i < timeSeriesHeaders.size(); i++) {
                if (timeSeriesHeaders.get(i).isDownloadFromArchive())
                    return true;
            }
            return false;
        } finally {
            timeSeriesView.setForecastSearchPeriods();
        }
    }

    /**
     * Records, per source, which external location and parameter ids fed each persistent location,
     * parameter and qualifier combination; does nothing outside verification mode.
     */
    private void addIdMappingForAmalgamate(String externalParameterId, String externalLocationId, String persistentLocationId, TimeSeriesSet timeSeriesSet) {
        Location location = regionConfig.getLocations().getByPersistentId(persistentLocationId);
        Parameter parameter = timeSeriesSet.getParameter();
        QualifierSet qualifiers = timeSeriesSet.getQualifierSet();

        if (verificationMode) {
            // Keyed by file name without directory, so files with the same name in different
            // directories share one entry. URL imports are keyed by the URL path.
            String physicalPath = this.file != null ? this.file.getName() : this.url.getPath();

            TripleKey<Location, Parameter, QualifierSet> key = new TripleKey<>(location, parameter, qualifiers);

            CompoundKey<String, String> value = new CompoundKey<>(externalLocationId, externalParameterId);

            if (!this.idMapping.containsKey(physicalPath)) {
                this.idMapping.put(physicalPath, new HashMap<>());
            }

            // put returns the previous pair; for example a key seen first with (L1, P1) and then
            // with (L2, P1) flags the file, while seeing (L1, P1) twice does not.
            CompoundKey<String, String> existingValue = this.idMapping.get(physicalPath).put(key, value);

            if (existingValue != null && !existingValue.equals(value)) {
                this.filesWithAmbiguousMapping.add(physicalPath);
            }
        }
    }

    /**
     * Records the set under the source name only the first time its header is seen by this
     * importer, with view period NEVER.
     */
    private void storeWhichTimeSeriesSetsAreImported(TimeSeriesSet selectedTimeSeriesSet) throws DataStoreException {
        String filePath = this.file != null ? this.file.getName() : this.url.getPath();
        FewsTimeSeriesHeader timeSeriesHeader = timeSeriesView.createTimeSeriesHeader(selectedTimeSeriesSet);
        if (!timeSeriesKeys.contains(timeSeriesHeader)) {
            timeSeriesKeys.add(timeSeriesHeader);
            this.importedTimeSeriesSets.computeIfAbsent(filePath, p -> new HashSet<>()).add(selectedTimeSeriesSet.createForRelativeViewPeriod(RelativePeriod.NEVER));
        }
    }

    /**
     * The external forecast time is applied only when it is not Long.MIN_VALUE and the header's
     * type supports one; otherwise the view's default header is returned.
     */
    private FewsTimeSeriesHeader createTimeSeriesHeaderFromSet(long externalForecastTime, TimeSeriesSet timeSeriesSet) throws DataStoreException {
        FewsTimeSeriesHeader timeSeriesHeader = timeSeriesView.createTimeSeriesHeader(timeSeriesSet);

        if (externalForecastTime != Long.MIN_VALUE && timeSeriesHeader.getTimeSeriesType().hasExternalForecastTime())
            timeSeriesHeader = timeSeriesHeader.createCopyNewExternalForecastTime(externalForecastTime);

        return timeSeriesHeader;
    }

    /**
     * A header must match the requested keys and the wanted time step when those are set. The
     * external id filter applies only when both ids and both wanted arrays are non-null. For
     * example, wanted parameters {"Q"} and locations {"A"} reject ids ("Q", "B"), but accept any
     * pair whose location id is null.
     */
    private boolean isHeaderWanted(String externalParameterId, String externalLocationId, FewsTimeSeriesHeader timeSeriesHeader) {
        if (requestedTimeSeriesKeys != null && !requestedTimeSeriesKeys.contains(timeSeriesHeader)) {
            return false;
        }
        if (wantedTimeStep != null && !timeSeriesHeader.getTimeStep().equals(wantedTimeStep))
            return false;
        return  externalLocationId == null || externalParameterId == null || wantedExternalParameterIds == null || wantedExternalLocationIds == null ||
            (StringArrayUtils.contains(wantedExternalParameterIds, externalParameterId)
                && StringArrayUtils.contains(wantedExternalLocationIds, externalLocationId));
    }
}
