package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice4;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.fews.castor.types.TimeSeriesTypeEnumStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.idmap.InternalIds;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.dataImport.NetcdfTimeSeriesParser;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesHeaderFactory;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

import ucar.nc2.Variable;

/**
 * Imports archive NetCDF files whose variables carry time series set XML, mapping each parsed
 * series to a header in the time series view.
 */
public class NetcdfArchiveFileImporter {
    private static final Logger log = Logger.getLogger(NetcdfArchiveFileImporter.class);
    private final Map<String, Set<TimeSeriesSet>> importedTimeSeriesSets = new HashMap<>();
    private final Map<String, String> locationMapping = new HashMap<>();
    private final Map<String, String> parameterMapping = new HashMap<>();
    private final Map<String, Map<TripleKey<Location, Parameter, QualifierSet>, CompoundKey<String, String>>> idMapping = new HashMap<>();
    private final TimeSeriesImportContentHandler contentHandler;
    private final TimeSeriesView timeSeriesView;
    private final boolean historicalEvents;
    private final RegionConfig regionConfig;
    /**
     * Null means no group filter. Once a group is added, only headers of the added groups are
     * imported.
     */
    private Set<TimeSeriesGroup> requestedTimeSeriesGroups = null;
    /**
     * This and the two arrays below are null when not filtered. They are replaced on each File
     * import and stay in effect for a later URL import.
     */
    private TimeStep wantedTimeStep = null;
    private String[] wantedExternalParameterIds = null;
    private String[] wantedExternalLocationIds = null;
    /**
     * When null, temporary locations get a dummy geometry instead of coordinates from the
     * metadata.
     */
    private Map<String, LocationMetaData> locationMetaDataMap = null;
    private boolean amalgamate = false;
    /**
     * Like amalgamate (unknown ids registered as temporaries, the imported sets kept per file), but
     * the series keep their time series type; also keeps the external ids per file (getIdMapping).
     */
    private boolean verificationMode = false;
    private IdMap idMap = null;
    /**
     * Set only by the File import. Its name is the key in importedTimeSeriesSets when
     * amalgamating.
     */
    private File file = null;

    /**
     * The variablemap caches the timeSeriesSetComplexTypeProvider objects it may be time/memory consuming to create this object from xml and we may
     * need them again
     */
    private final Map<Variable, TimeSeriesSetComplexTypeProvider> variableMap = new HashMap<>();

    /**
     * Constructor when writing all time series to the given time series view
     */
    public NetcdfArchiveFileImporter(final DataStore dataStore,
                                     final TimeSeriesView timeSeriesView,
                                     final boolean historicalEvents,
                                     final RegionConfig regionConfig) throws Exception {
        this.historicalEvents = historicalEvents;
        this.timeSeriesView = timeSeriesView;
        timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME); // values will be again anyway as we flush every time
        this.timeSeriesView.setAllowDummyModuleRuns(true);
        this.timeSeriesView.setValidatedOnWrite(false);
        contentHandler = new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
        contentHandler.setImportingPi(true);
        this.regionConfig = regionConfig;
    }

    /**
     * Constructor when attaching all time series to a specific system activity on the dataStore
     */
    public NetcdfArchiveFileImporter(final DataStore dataStore,
                                     final SystemActivityDescriptor systemActivityDescriptor,
                                     final long time0,
                                     final boolean historicalEvents,
                                     final RegionConfig regionConfig) throws Exception {
        this.historicalEvents = historicalEvents;
        // Writes go to a view owned by the given system activity and time zero, instead of a
        // caller's view.
        timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, time0);
        timeSeriesView.setRemoveArchiveMissingOnRead(false);
        timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME); // values will be again anyway as we flush every time
        timeSeriesView.setAllowDummyModuleRuns(true);
        timeSeriesView.setValidatedOnWrite(false);
        contentHandler = new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
        contentHandler.setImportingPi(true);
        this.regionConfig = regionConfig;
    }

    /**
     * Imports a NetCDF file from a url.
     * This is not able to amalgamate, as no import file name is known
     */
    public void importNetcdfFile(final URL url,
                                 final ValueType netCdfFormat, // TODO determine automatically
                                 final Period viewPeriod)
            throws Exception {
        final NetcdfTimeSeriesParser parser = getSuitableParser(netCdfFormat);
        final Properties.Builder parserProperties = new Properties.Builder();
        // Up to 100 retries 4000 ms apart can keep an unreachable URL busy for about 100 × 4 s =
        // 400 s.
        parserProperties.addInt("connection_retry_count", 100); // retry 100 times
        parserProperties.addInt("connection_retry_interval_in_milliseconds", 4000); // wait 4000ms between retries
        parser.setProperties(parserProperties.build());
        parser.setTimeSeriesHeaderFactory(timeSeriesHeaderFactory);
        timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME); // values will be again anyway as we flush every time
        timeSeriesView.setValidatedOnWrite(false);
        contentHandler.setWantedPeriod(viewPeriod);
        parser.parse(url, null, null, contentHandler);
        // The cache is keyed by Variable objects of the parsed source, so it is emptied after each
        // parse rather than growing across files.
        variableMap.clear();
        // Unlike the File import, the content handler is not cleared here.
        contentHandler.flush();
    }

    /**
     * No time step, external id or location metadata filter. Amalgamated locations therefore get
     * the dummy geometry.
     */
    public void importNetcdfFile(final File importFile, final ValueType valueType, final Period viewPeriod) throws Exception {
        importNetcdfFile(importFile, valueType, viewPeriod, null, null, null, null);
    }

    /**
     * Filters set by an earlier full import (time step, external ids, metadata) stay in effect
     * here. The wanted period is always ANY_TIME.
     */
    public void importNetcdfFile(final File importFile, final NetcdfTimeSeriesParser parser) throws Exception {
        if (!importFile.exists()) {
            log.warn("File " + importFile + " is referenced in the metadata but is not found at the file system, this file will not be imported");
            return;
        }
        this.file = importFile;
        parser.setTimeSeriesHeaderFactory(timeSeriesHeaderFactory);
        contentHandler.setWantedPeriod(Period.ANY_TIME);
        parser.parse(importFile, contentHandler);
        variableMap.clear();
        contentHandler.flush();
        // File imports clear the handler after flushing; the URL import only flushes.
        contentHandler.clear();
    }

    public void importNetcdfFile(final File importFile,
                                 final ValueType netCdfFormat,
                                 final Period viewPeriod,
                                 final TimeStep wantedTimeStep,
                                 final String[] wantedExternalParameterIds,
                                 final String[] wantedExternalLocationIds,
                                 final Map<String, LocationMetaData> locationMetaData)
            throws Exception {
        // A missing file leaves the filters and file of the previous import unchanged.
        if (!importFile.exists()) {
            log.warn("File " + importFile + " is referenced in the metadata but is not found at the file system, this file will not be imported");
            return;
        }
        this.file = importFile;
        this.locationMetaDataMap = locationMetaData;
        this.wantedTimeStep = wantedTimeStep;
        this.wantedExternalParameterIds = wantedExternalParameterIds;
        this.wantedExternalLocationIds = wantedExternalLocationIds;
        final NetcdfTimeSeriesParser parser = getSuitableParser(netCdfFormat);
        parser.setTimeSeriesHeaderFactory(timeSeriesHeaderFactory);
        contentHandler.setWantedPeriod(viewPeriod);
        parser.parse(importFile, contentHandler);
        variableMap.clear();
        contentHandler.flush();
        contentHandler.clear();
    }


    /**
     * Parser callback that routes every new variable, location and ensemble combination to
     * setNewTimeSeriesHeader.
     */
    private final TimeSeriesHeaderFactory timeSeriesHeaderFactory = new TimeSeriesHeaderFactory() {
        public boolean setNewTimeSeriesHeaderInContentHandler(final TimeSeriesContentHandler timeSeriesContentHandler,
                                                              final Variable variable,
                                                              final int locationNr,
                                                              final int ensembleNr,
                                                              final long externalForecastTime,
                                                              final String externalParameterId,
                                                              final String externalLocationId,
                                                              final HashSet<String> warningsThrown) throws Exception {
            return setNewTimeSeriesHeader(timeSeriesContentHandler, variable, locationNr, ensembleNr, externalForecastTime, externalParameterId,
                    externalLocationId, warningsThrown);
        }
    };

    /**
     * If set, all successively imported NetCDF files will fill the same pool of temporary time series Set and will lead to a single import of the
     * complete temporary time series sets
     *
     * @param amalgamate a boolean
     */
    public void setAmalgamate(final boolean amalgamate) {
        this.amalgamate = amalgamate;
    }

    public void setVerificationMode(final boolean verificationMode) {
        this.verificationMode = verificationMode;
    }

    public void setIdMap(final IdMap idMap) {
        this.idMap = idMap;
    }

    public Map<String, String> getLocationMapping() {
        return locationMapping;
    }

    public Map<String, String> getParameterMapping() {
        return parameterMapping;
    }

    /**
     * Filled only in verification mode; returns null for a file name that was never mapped.
     */
    public Map<TripleKey<Location, Parameter, QualifierSet>, CompoundKey<String, String>> getIdMapping(String fileName) {
        return idMapping.get(fileName);
    }

    public Map<String, Set<TimeSeriesSet>> getImportedTimeSeriesSets() {
        return importedTimeSeriesSets;
    }

    public void addRequestedTimeSeriesGroup(TimeSeriesGroup timeSeriesGroup) {
        if (requestedTimeSeriesGroups == null) requestedTimeSeriesGroups = new HashSet<>();
        requestedTimeSeriesGroups.add(timeSeriesGroup);
    }

    private static NetcdfTimeSeriesParser getSuitableParser(ValueType netCdfFormat) throws Exception {
        if (netCdfFormat == ValueType.GRID) {
            return new NetcdfTimeSeriesParser("NETCDF-CF_GRID");
        } else if (netCdfFormat == ValueType.SCALAR) {
            return new NetcdfTimeSeriesParser("NETCDF-CF_TIMESERIES");
        } else {
            throw new Exception("Unknown netcdf file type detected!");
        }
    }

    /**
     * Returns null when the variable has no embedded XML. Null is not cached, so the warning
     * repeats on each callback for that variable.
     */
    private TimeSeriesSetComplexTypeProvider getTimeSeriesSetComplexTypeProvider(Variable variable) throws MarshalException, ValidationException {
        final TimeSeriesSetComplexTypeProvider timeSeriesSetComplexTypeProvider = variableMap.get(variable);
        if (timeSeriesSetComplexTypeProvider != null)
            return timeSeriesSetComplexTypeProvider; // This may happen when we are running in provider and the ncHandler is giving back another location or ensemble id to get from this variable
        // this may happen only once per variable (but it does not matter much if it happen twice in a row)
        // this is convenient instead of caching this timeSeriesSetComplexType in the ncHandler
        String xml = ArchiveUtil.getTimeSeriesSetXml(variable);
        if (xml == null) {
            log.warn("Skipping variable:" + variable.getFullName());
            return null;
        }
        // Malformed XML throws here. A ValidationException is collected as a warning by the
        // caller, while a MarshalException propagates.
        final TimeSeriesSetsComplexType timeSeriesSetsComplexType = (TimeSeriesSetsComplexType) Unmarshaller.unmarshal(TimeSeriesSetsComplexType.class, new StringReader(xml));
        final TimeSeriesSetComplexTypeProvider setProvider = new TimeSeriesSetComplexTypeProvider(timeSeriesSetsComplexType);
        variableMap.put(variable, setProvider);
        return setProvider;
    }

    /**
     * Creates a new header and sets in the given time serie content handler
     *
     * @param variable a Variable
     * @param locationNr a int
     * @param ensembleNr a int
     * @param externalForecastTime a long
     * @param externalParameterId a String
     * @throws Exception Exception
     * @return a boolean
     */
    private boolean setNewTimeSeriesHeader(final TimeSeriesContentHandler timeSeriesContentHandler,
                                           final Variable variable,
                                           final int locationNr,
                                           final int ensembleNr,
                                           final long externalForecastTime,
                                           final String externalParameterId,
                                           final String externalLocationId,
                                           final HashSet<String> warningsThrown)
            throws Exception {
        // True only when a header was set in the content handler. False makes the parser skip this
        // series.
        try {
            final TimeSeriesSetComplexTypeProvider timeSeriesSetComplexTypeProvider = getTimeSeriesSetComplexTypeProvider(variable);
            if (timeSeriesSetComplexTypeProvider == null) return false;
            final TimeSeriesSetComplexType timeSeriesSetComplexType = timeSeriesSetComplexTypeProvider.createTimeSeriesSetComplexType(locationNr, ensembleNr);
            // Only the first location id of the embedded set is used.
            final String locationId = timeSeriesSetComplexType.getTimeSeriesSetComplexTypeChoice2().getLocationId()[0]; // only one
            final String[] moduleInstanceIds = timeSeriesSetComplexType.getTimeSeriesSetComplexTypeChoice().getModuleInstanceId();
            if (!applyIdMapping(timeSeriesSetComplexType, locationId, idMap)) return false;

            // Must precede createFromCastor so that ids absent from the configuration are
            // registered as temporaries and can be resolved.
            if (amalgamate || verificationMode) {
                addParameterLocationAndQualifier(timeSeriesSetComplexType, locationId, moduleInstanceIds);
            }
            if (amalgamate) {
                timeSeriesSetComplexType.setTimeSeriesType(TimeSeriesTypeEnumStringType.valueOf(TimeSeriesType.TEMPORARY.getName()));
            }

            TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType, regionConfig, TimeZone.getTimeZone("GMT"));
            assert timeSeriesSet.getLocationRelation() == LocationRelation.NONE; // TODO  implement other relation types
            if (amalgamate || verificationMode) {
                storeWhichTimeSeriesSetsAreImported(timeSeriesSet);
            }
            if (verificationMode) {
                addIdMappingForAmalgamate(externalParameterId, externalLocationId, timeSeriesSet);
            }
            // Recorded before the wanted check, so mappings also hold series that end up skipped.
            // A repeated id keeps the last external id.
            locationMapping.put(locationId, externalLocationId);
            parameterMapping.put(timeSeriesSet.getParameter().getId(), externalParameterId);

            // Applied after storing the amalgamated set, so the stored set keeps the TEMPORARY
            // type.
            if (historicalEvents) {
                timeSeriesSet = timeSeriesSet.toBuilder().setTimeSeriesType(TimeSeriesType.HISTORICAL_EVENT).build(); // otherwise time series without external forecast time
            }
            final FewsTimeSeriesHeader timeSeriesHeader = createTimeSeriesHeaderFromSet(externalForecastTime, timeSeriesSet);

            if (isHeaderWanted(externalParameterId, externalLocationId, timeSeriesHeader)) {
                timeSeriesContentHandler.setNewTimeSeriesHeader(timeSeriesHeader.createCopyNewViewPeriod(Period.NEVER)); // set header with a new headerId and no viewPeriod
                return true;
            } else {
                return false;
            }
        } catch (ValidationException e) {
            // Validation failures are not thrown but gathered as messages. The set keeps each
            // distinct message once.
            warningsThrown.add(e.getMessage());
            return false; // TODO This way we are unable to check if for instance the TimeSeriesHeader is to be skipped or just returned null (and will be thrown awayt)
        }
    }

    /**
     * Rewrites typeTemplate in place to the internal location and parameter. A null idMap leaves
     * it unchanged and counts as success. Anything other than exactly one internal id is logged
     * and yields false.
     */
    private static boolean applyIdMapping(final TimeSeriesSetComplexType typeTemplate, final String locationId,
        final IdMap idMap) {
        if (idMap != null) {
            ExternalId externalId = new ExternalId();
            externalId.setLocationId(locationId);
            String parameterId = typeTemplate.getParameterId();
            externalId.setParameterId(parameterId);

            // LocationId map
            InternalIds internalIds = new InternalIds();
            idMap.toInternal(externalId, null, internalIds);

            if (internalIds.size() == 1) {
                InternalId internalId = internalIds.get(0);
                typeTemplate.getTimeSeriesSetComplexTypeChoice2().setLocationId(new String[] {internalId.getLocation().
                    getId()});
                typeTemplate.setParameterId(internalId.getParameter().getId());
            } else {
                log.error("Location " + locationId + " and parameter " + parameterId + " should map to only one " +
                    "parameter and location");
                return false;
            }
        }
        return true;
    }

    /**
     * Within one file, a location, parameter and qualifier combination must always map to the same
     * external location and parameter ids; a conflicting second mapping aborts.
     */
    private void addIdMappingForAmalgamate(String externalParameterId, String externalLocationId, TimeSeriesSet timeSeriesSet) {
        Location location = timeSeriesSet.getLocations(Period.ANY_TIME).get(0);
        Parameter parameter = timeSeriesSet.getParameter();
        QualifierSet qualifierSet = timeSeriesSet.getQualifierSet();

        String fileName = file.getName();
        TripleKey<Location, Parameter, QualifierSet> key = new TripleKey<>(location, parameter, qualifierSet);
        CompoundKey<String, String> compoundKey = new CompoundKey<>(externalLocationId, externalParameterId);
        if (!idMapping.containsKey(fileName))
            idMapping.put(fileName, new HashMap<>());
        CompoundKey<String, String> oldCompoundKey = idMapping.get(fileName).put(key, compoundKey);
        if (oldCompoundKey != null && !oldCompoundKey.equals(compoundKey))
            throw new RuntimeException("Program error, amalgamate stopped");
    }

    private void storeWhichTimeSeriesSetsAreImported(final TimeSeriesSet timeSeriesSet) {
        // Keyed by file name only, so equally named files from different folders share one entry.
        Set<TimeSeriesSet> sets = importedTimeSeriesSets.get(file.getName());
        if (sets == null) {
            sets = new HashSet<>();
            importedTimeSeriesSets.put(file.getName(), sets);
        }
        // Stored with a NEVER relative view period rather than the period of the parsed set.
        sets.add(timeSeriesSet.createForRelativeViewPeriod(RelativePeriod.NEVER));
    }


    private FewsTimeSeriesHeader createTimeSeriesHeaderFromSet(final long externalForecastTime, final TimeSeriesSet timeSeriesSet) throws DataStoreException {
        FewsTimeSeriesHeader timeSeriesHeader = timeSeriesView.createTimeSeriesHeader(timeSeriesSet);
        // Long.MIN_VALUE means no external forecast time. The time is applied only to external
        // forecasting series.
        if (externalForecastTime != Long.MIN_VALUE && timeSeriesHeader.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
            timeSeriesHeader = timeSeriesHeader.createCopyNewExternalForecastTime(externalForecastTime);
        }
        return timeSeriesHeader;
    }

    /**
     * Filters apply in order: requested groups, then time step, then external ids.
     */
    private boolean isHeaderWanted(String externalParameterId, String externalLocationId, FewsTimeSeriesHeader timeSeriesHeader) {

        // Check if the series has been requested for import (for example because of tags).
        if (requestedTimeSeriesGroups != null) {
            if (!requestedTimeSeriesGroups.contains(timeSeriesHeader.getTimeSeriesGroup())) {
                return false;
            }
        }

        // Check whether the user has requested import of this time step
        if (wantedTimeStep != null && !timeSeriesHeader.getTimeStep().equals(wantedTimeStep)) return false;

        // Check if this stream (external location / external parameter combination) has been requested for import
        // ... but only if the external ids and the wanted external ids are all known
        return externalLocationId == null || externalParameterId == null || wantedExternalParameterIds == null ||
                wantedExternalLocationIds == null || StringArrayUtils.contains(wantedExternalParameterIds, externalParameterId) &&
                StringArrayUtils.contains(wantedExternalLocationIds, externalLocationId);
    }

    /*
     * The parameter may have not been added to the config so we must add it for the import to recognize the parameter.
     * The same is done for the qualifiers, the location and the module instances
     */
    private void addParameterLocationAndQualifier(TimeSeriesSetComplexType seriesSet, String locationId, String[] moduleInstanceIds) {
        // A temporary parameter and qualifiers are built on every header callback for the set's
        // ids.
        regionConfig.getParameters().createTemporaryParameterBuilder().setId(seriesSet.getParameterId()).build();
        for (int i = 0; i < seriesSet.getQualifierIdCount(); i++) {
            regionConfig.getQualifiers().createTemporaryQualifierBuilder().setId(seriesSet.getQualifierId(i)).build();
        }
        addTemporaryLocation(locationId);
        for (String moduleInstanceId : moduleInstanceIds) {
            // Only module instance ids not yet present are added.
            regionConfig.getModuleInstanceDescriptors().addTemporaryIfAbsent(moduleInstanceId);
        }
    }

    private void addTemporaryLocation(String locationId) {
        // When a map is given, every location id of the file must have an entry in it.
        if (locationMetaDataMap != null) {
            LocationMetaData locationMetaData = locationMetaDataMap.get(locationId);
            final Wgs1984Point wgs1984Point = new Wgs1984Point(locationMetaData.getLat(), locationMetaData.getLon());
            regionConfig.getLocations().createTemporaryLocationBuilder()
                    .setId(locationId)
                    .setName(locationMetaData.getName())
                    .setGeoPoint(wgs1984Point).build();
        } else { // else use dummy Geometry
            // TODO for grids we can make now a new method for creating a temp location
            regionConfig.getLocations().createTemporaryLocationBuilder()
                    .setId(locationId)
                    .setName(locationId)
                    .setGeoPoint(new Wgs1984Point(0.0, 0.0)).build();
        }
    }

    /**
     * Reduces the ensemble members to the single one at ensembleNr. ensembleNr must be a valid
     * position in the member index range; a single configured member index is kept as it is.
     */
    private static void filterForEnsembleId(int ensembleNr, TimeSeriesSetComplexType seriesSet) {
        if (seriesSet.getTimeSeriesSetComplexTypeChoice4() != null && seriesSet.getTimeSeriesSetComplexTypeChoice4().getEnsembleMemberIndexRange() != null) {
            final int index = seriesSet.getTimeSeriesSetComplexTypeChoice4().getEnsembleMemberIndexRange().getStart() + ensembleNr;
            TimeSeriesSetComplexTypeChoice4 choice4 = new TimeSeriesSetComplexTypeChoice4();
            choice4.setEnsembleMemberIndex(index);
            seriesSet.setTimeSeriesSetComplexTypeChoice4(choice4);
        }
    }
}
