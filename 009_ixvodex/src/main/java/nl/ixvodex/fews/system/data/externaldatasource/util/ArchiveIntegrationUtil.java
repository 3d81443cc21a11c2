/*
 * Turns NetCDF files and configured time series into archive metadata records, and holds small
 * helpers for the archive harvester, id maps and Authorization headers. createTimeSeries walks the
 * variables of a NetCDF file and parses the time series set XML attached to each one with Castor.
 * It resolves location ids through getArchiveLocationIds, which falls back from getLocationIds to
 * the parsed sets, and builds one ArchiveTimeSeriesRecord per variable; irregular records that
 * share parameter, ensemble and qualifiers are merged. The createRecord methods build
 * TimeSeriesRecord values from a configured set or a header, writing "none" where an ensemble or
 * qualifier is absent. Apart from a logger, the class keeps no state.
 */
package nl.ixvodex.fews.system.data.externaldatasource.util;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import nl.ixvodex.archive.client.ElasticSearchUtil;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.NetcdfStorageMetaDataRecord;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContent;
import nl.ixvodex.archive.util.metadata.timeseries.ArchiveTimeSeriesRecord;
import nl.ixvodex.archive.util.metadata.timeseries.ExternalTimeSeriesRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice4;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;
import nl.ixvodex.fews.common.http.HttpHeadersProvider;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMapFactory;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.netcdf.NetcdfUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;

import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

public final class ArchiveIntegrationUtil {

    private static final Logger log = LogManager.getLogger();

    /**
     * The private constructor keeps this static helper class from being instantiated.
     */
    private ArchiveIntegrationUtil() {
    }

    /**
     * Resolves the location ids for one variable. A non-equidistant variable in a non-sparse file
     * must map to a location through NetcdfUtils.getLocationAndParameter, or a RuntimeException is
     * thrown. Otherwise the station ids read from the time series id variable are used. Without
     * them, the content's locations for the given parameters are used only when exactly one
     * matches: locations {A} give [A], while {A, B} give null. A null content also gives null.
     */
    public static String[] getLocationIds(final Variable variable, final NetcdfFile netCdfFile,
                                          final NetcdfContent content,
                                          final Set<String> parameters) throws Exception {
        final Variable station = NetcdfUtils.getTimeSeriesIdVariable(netCdfFile);
        final String[] stationsIds = NetcdfUtils.readStationIds(netCdfFile, station);
        if (NetcdfUtils.isNonEquidistant(variable) && !NetcdfUtils.isSparse(netCdfFile)) {
            final Box<String, String> locationAndParameter = NetcdfUtils.getLocationAndParameter(variable, stationsIds);

            if (locationAndParameter != null) {
                return new String[]{locationAndParameter.getObject0()};
            } else {
                throw new RuntimeException("Cannot determine parameter and location for non-equidistant variable");
            }
        } else {
            if (stationsIds != null) {
                return stationsIds;
            } else {
                if (content == null) {
                    return null;
                }
                final Set<String> locations = content.getLocations(parameters.toArray(new String[parameters.size()]));
                if (locations.size() == 1) {
                    return new String[] {locations.iterator().next()};
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Falls back to the Castor time series sets when the file itself names no locations. With
     * exactly one set, all of its location ids are taken. With any other count, the first location
     * id of each set is taken, so three sets give three ids. A count of zero gives an empty array,
     * not null.
     */
    private static String[] getArchiveLocationIds(final NetcdfFile file, final NetcdfContent netCdfContent,
                                                  final Variable variable,
                                                  final Set<String> parameters,
                                                  final TimeSeriesSetsComplexType timeSeriesSets) throws Exception {
        String[] archiveLocationIds = ArchiveIntegrationUtil.getLocationIds(variable, file, netCdfContent, parameters);
        if (archiveLocationIds == null && timeSeriesSets.getTimeSeriesSetCount() == 1) {
            archiveLocationIds = timeSeriesSets.getTimeSeriesSet(0).getTimeSeriesSetComplexTypeChoice2().getLocationId();
        }
        if (archiveLocationIds == null && timeSeriesSets.getTimeSeriesSetCount() != 1) {
            archiveLocationIds = new String[timeSeriesSets.getTimeSeriesSetCount()];
            for (int i = 0; i < timeSeriesSets.getTimeSeriesSetCount(); i++) {
                archiveLocationIds[i] = timeSeriesSets.getTimeSeriesSet(i).getTimeSeriesSetComplexTypeChoice2().getLocationId(0);
            }
        }
        return archiveLocationIds;
    }

    /**
     * A single known parameter is returned outright. With none or several, ArchiveUtil picks one
     * from the variable, its location ids and the file.
     */
    public static String getParameterId(final Variable variable, final Set<String> parameters, final String[] locationIds, final NetcdfFile netCdfFile) {
        if (parameters.size() == 1) {
            return parameters.iterator().next();
        }
        return ArchiveUtil.getParameter(variable, locationIds, netCdfFile);
    }

    /**
     * Builds archive records for every variable that carries time series set XML. Records are only
     * created when netCdfContent is given, because the data type and period come from it. With a
     * null content the XML is still parsed and locations still resolved, but each variable is then
     * skipped. useElastic decides whether the type is stored as ElasticSearchUtil's archive type
     * or as the type's own integer id.
     */
    public static ArrayList<ArchiveTimeSeriesRecord> createTimeSeries(final NetcdfFile netCdfFile, final String sourceId,
                                                                      final boolean useElastic, final NetcdfContent netCdfContent) throws Exception {
        final ArrayList<ArchiveTimeSeriesRecord> records = new ArrayList<>();
        // Holds the irregular records, keyed by parameter, ensemble id and qualifier set. A later
        // variable with the same key merges its locations and module instances into the first
        // record instead of adding a new one.
        final Map<TripleBox<String, String, Set<String>>, ArchiveTimeSeriesRecord> recordsToAggregate = new HashMap<>();
        // Refilled for each variable, so each record receives the ensemble member ids of its own
        // variable only.
        final Set<String> ensembleMemberIds = new HashSet<>();

        for (final Variable variable : netCdfFile.getVariables()) {
            // Coordinate, station and comment variables hold no time series, so they are skipped
            // by name.
            if (TextUtils.equals(variable.getFullName(), "T") ||
                    TextUtils.equals(variable.getFullName(), "latitude") ||
                    TextUtils.equals(variable.getFullName(), "longitude") ||
                    TextUtils.equals(variable.getFullName(), "Y") ||
                    TextUtils.equals(variable.getFullName(), "X") ||
                    TextUtils.equals(variable.getFullName(), "T") ||
                    TextUtils.equals(variable.getFullName(), "stations") ||
                    TextUtils.equals(variable.getFullName(), "comments")
            ) {
                continue;
            }

            // Variables without the time series set XML are ignored entirely.
            final String timeSeriesSetString = ArchiveUtil.getTimeSeriesSetXml(variable);

            if (timeSeriesSetString != null) {
                final Set<String> parameters;
                if (netCdfContent != null) {
                    parameters = netCdfContent.getParameters();
                } else {
                    parameters = new HashSet<>();
                }

                // Set 0 of the parsed sets supplies the time step, parameter, ensemble and type
                // for the whole record, while the loop below gathers module instance, location and
                // qualifier ids from every set.
                final TimeSeriesSetsComplexType timeSeriesSets =
                        (TimeSeriesSetsComplexType) Unmarshaller.unmarshal(TimeSeriesSetsComplexType.class, new StringReader(timeSeriesSetString));

                final String[] archiveLocationIds = getArchiveLocationIds(netCdfFile, netCdfContent, variable, parameters, timeSeriesSets);
                // A variable with no resolvable location cannot be archived, so it is skipped.
                if (archiveLocationIds == null) {
                    continue;
                }

                final String parameterId = getParameterId(variable, parameters, archiveLocationIds, netCdfFile);

                final List<String> moduleInstanceIds = new ArrayList<>();

                final String timeStep;

                timeStep = getEncodedId(timeSeriesSets.getTimeSeriesSet(0));

                final String fewsParameterId = timeSeriesSets.getTimeSeriesSet(0).getParameterId();
                // A missing ensemble id is stored as "none", the same placeholder the createRecord
                // methods use.
                final String ensembleId = timeSeriesSets.getTimeSeriesSet(0).getEnsembleId() != null ? timeSeriesSets.getTimeSeriesSet(0).getEnsembleId() : "none";
                final List<String> locationIds = new ArrayList<>();
                final Set<String> qualifierIds = new HashSet<>();

                final TimeSeriesType timeSeriesType = TimeSeriesType.get(timeSeriesSets.getTimeSeriesSet(0).getTimeSeriesType());
                final int archiveTimeSeriesType;
                if (useElastic) {
                    archiveTimeSeriesType = ElasticSearchUtil.getArchiveTimeSeriesType(timeSeriesType.toString());
                } else {
                    archiveTimeSeriesType = timeSeriesType.getIntId();
                }

                for (int j = 0; j < timeSeriesSets.getTimeSeriesSetCount(); j++) {
                    final TimeSeriesSetComplexType timeSeriesSet = timeSeriesSets.getTimeSeriesSet(j);
                    moduleInstanceIds.addAll(Arrays.asList(timeSeriesSet.getTimeSeriesSetComplexTypeChoice().getModuleInstanceId()));
                    for (int k = 0; k < timeSeriesSet.getTimeSeriesSetComplexTypeChoice2().getLocationIdCount(); k++) {
                        locationIds.add(timeSeriesSet.getTimeSeriesSetComplexTypeChoice2().getLocationId(k));
                    }
                    // Each set contributes one encoded qualifier identifier. The hash set merges
                    // identical ones, and the whole set later forms part of the aggregation key.
                    qualifierIds.add(ElasticSearchUtil.createQualifiersIdentifiers(timeSeriesSet.getQualifierId()));
                }

                ensembleMemberIds.clear();
                // A set without the fourth choice, or without member ids, adds nothing, so a
                // record can end up with an empty member list.
                Arrays.stream(timeSeriesSets.getTimeSeriesSet()).forEach(timeSeriesSet -> {
                    final TimeSeriesSetComplexTypeChoice4 timeSeriesSetComplexTypeChoice4 = timeSeriesSet.getTimeSeriesSetComplexTypeChoice4();
                    if (timeSeriesSetComplexTypeChoice4 == null) {
                        return;
                    }
                    if (timeSeriesSetComplexTypeChoice4.getEnsembleMemberId() == null) {
                        return;
                    }
                    ensembleMemberIds.addAll(Arrays.asList(timeSeriesSetComplexTypeChoice4.getEnsembleMemberId()));
                });


                final List<String> moduleInstanceIdsList = new ArrayList<>(moduleInstanceIds);

                // The value type and the period exist only on the content, so no record can be
                // built without it.
                if (netCdfContent == null) {
                    continue;
                }
                final int dataType = netCdfContent.getValueType().getType();
                // An attribute that is absent or has no numeric value comes back as
                // Float.MIN_VALUE and is passed to the record as is.
                final float missVal = getAttributeValue(variable, "_FillValue");
                final float scaleFactor = getAttributeValue(variable, "scale_factor");
                final float addOffset = getAttributeValue(variable, "add_offset");
                final boolean sparse = NetcdfUtils.isSparse(netCdfFile);

                final ArchiveTimeSeriesRecord record = new ArchiveTimeSeriesRecord(
                        locationIds,
                        sparse,
                        missVal,
                        scaleFactor,
                        addOffset,
                        Arrays.asList(archiveLocationIds),
                        fewsParameterId,
                        parameterId,
                        moduleInstanceIdsList,
                        new ArrayList<>(ensembleMemberIds),
                        timeStep,
                        new ArrayList<>(qualifierIds),
                        ensembleId,
                        archiveTimeSeriesType,
                        dataType,
                        netCdfContent.getPeriod().getStartTime(),
                        netCdfContent.getPeriod().getEndTime(),
                        sourceId
                );

                // Irregularity is detected by comparing the encoded time step with the encoding of
                // the irregular time step. For example, two irregular variables with parameter P,
                // ensemble "none" and qualifiers {q} yield one record holding both variables'
                // locations, while two regular ones yield two records.
                final boolean irregulair = timeStep.equals(IrregularTimeStep.INSTANCE.getEncoded());
                final TripleBox<String, String, Set<String>> key = new TripleBox<>(fewsParameterId, ensembleId, qualifierIds);

                // The merge runs before putIfAbsent, so a record already in the map stays there
                // and the new record is dropped. When a key is seen for the first time, nothing is
                // merged and the new record is stored.
                if (recordsToAggregate.containsKey(key) && irregulair) {
                    final ArchiveTimeSeriesRecord existingRecord = recordsToAggregate.get(key);
                    existingRecord.add(locationIds, Arrays.asList(archiveLocationIds), moduleInstanceIdsList);
                }

                if (irregulair) {
                    recordsToAggregate.putIfAbsent(key, record);
                } else {
                    records.add(record);
                }
            }
        }

        // Regular records are returned in variable order, followed by the aggregated irregular
        // records.
        final ArrayList<ArchiveTimeSeriesRecord> result = records;
        // The aggregated records come out in HashMap iteration order, which is not tied to the
        // order of the variables.
        result.addAll(recordsToAggregate.values());

        // compress runs only after all merging is done, so each record is compressed in its final
        // form.
        result.forEach(ArchiveTimeSeriesRecord::compress);

        return result;
    }

    /**
     * Finds an attribute by its exact name. If several share the name, whichever the hash set
     * yields first is used. Float.MIN_VALUE marks absence; it is the smallest positive float,
     * about 1.4e-45, not a negative number.
     */
    private static float getAttributeValue(final Variable variable, final String attributeName) {
        final Number result;
        final Set<Attribute> attributes = variable.getAttributes().stream()
                .filter(attribute -> attribute.getName().equals(attributeName))
                .collect(Collectors.toSet());
        if (attributes.isEmpty()) {
            return Float.MIN_VALUE;
        } else {
            result = attributes.iterator().next().getNumericValue();
        }
        if (result == null) {
            return Float.MIN_VALUE;
        } else {
            return result.floatValue();
        }
    }

    /**
     * Does nothing unless at least one of the two storages is used. When both flags are set,
     * netcdf storage wins and selects the "netcdfstorage" harvester type. Each file is sent as its
     * path relative to root. A failed run is only logged as a warning and is not thrown.
     */
    public static void runImmediateHarvester(final boolean netCdfStorageUsed, final boolean openArchiveUsed, final String host, final File root, final Set<File> files, final HttpHeadersProvider request) throws IOException {
        if (!netCdfStorageUsed && !openArchiveUsed) {
            return;
        }

        final List<String> paths = new ArrayList<>();
        files.forEach(file -> {
            final File saveDirectory = ArchiveUtil.getRelativeFile(file, root);
            paths.add(saveDirectory.toString());
        });
        if (!ArchiveUtil.runImmediateHarvester(paths, host, netCdfStorageUsed ? "netcdfstorage" : "openarchive", request)) {
            log.warn("It was not possible to run the immediate harvester!");
        }
    }

    /**
     * An explicit time step id is returned as is. Otherwise the Castor time step is converted with
     * no configured time steps, GMT and no config file, and its encoding is returned.
     */
    public static String getEncodedId(final TimeSeriesSetComplexType timeSeriesSetComplexType) throws Exception {
        if (timeSeriesSetComplexType.getTimeStep().getId() != null) {
            return timeSeriesSetComplexType.getTimeStep().getId();
        } else {
            return DataStoreCastorUtils.createTimeStepFromCastor(timeSeriesSetComplexType.getTimeStep(), TimeSteps.NONE, TimeZoneUtils.GMT, ConfigFile.NONE).getEncoded();
        }
    }

    /**
     * For a positive time step, the times run from start to end inclusive: start 0, end 10 and
     * step 5 give 0, 5 and 10. An end that is not on the step grid is left out, and a start after
     * the end gives an empty list. A zero or negative step means the record's stored explicit
     * times are returned instead.
     */
    public static List<Long> getTimesForRecord(final NetcdfStorageMetaDataRecord record) {
        final List<Long> times;
        if (record.getTimeStep() > 0) {
            times = new ArrayList<>();
            for (long time = record.getStartTime(); time <= record.getEndTime(); time += record.getTimeStep()) {
                times.add(time);
            }
        } else {
            times = record.getTimes();
        }
        return times;
    }

    /**
     * Returns null both when no active id map file has the given id and when building the map
     * throws. In the second case the message and exception are logged, so callers must handle null
     * either way.
     */
    public static IdMap getIdMap(final String mapId, final Config config, final RegionConfig regionConfig) {
        final ConfigFile idMapFile = config.getDefaultConfigFiles().getActiveIdMapFiles().get(mapId);
        if (idMapFile == null) {
            return null;
        } else {
            try {
                return IdMapFactory.createFromConfigFile(idMapFile, regionConfig, true, Long.MAX_VALUE);
            } catch (final Exception e) {
                final String message = String.format("An error was thrown when trying to create an id map with id %s", mapId);
                log.error(message);
                log.error(e);
                return null;
            }
        }
    }

    /**
     * Ensemble.ONLY_MAIN is compared by identity and maps both ids to "none". Any other ensemble
     * gives its own id and the id of its first member.
     */
    public static ExternalTimeSeriesRecord createExternalForecastRecordFromTimeSeriesSet(final String locationId, final String parameterId, final Ensemble ensemble) {
        final String ensembleId = Ensemble.ONLY_MAIN == ensemble ? "none" : ensemble.getEnsembleId();
        final String encodedEnsembleMemberId = Ensemble.ONLY_MAIN == ensemble ? "none" : ensemble.get(0).getId();
        return new ExternalTimeSeriesRecord(locationId, parameterId, ensembleId, encodedEnsembleMemberId);
    }

    /**
     * Qualifier ids are encoded in the order of the qualifier set, and an empty set encodes as
     * "none". The second and fourth record fields are always "none" here, as in
     * createRecordFromHeader.
     */
    public static TimeSeriesRecord createRecordFromTimeSeriesSet(final TimeSeriesSet timeSeriesSet, final Location location, final String moduleInstanceId, final Ensemble ensemble) {
        final String fewsParameterId = timeSeriesSet.getParameter().getId();
        final String[] qualifierIds = new String[timeSeriesSet.getQualifierSet().size()];
        for (int i = 0; i < qualifierIds.length; i++) {
            qualifierIds[i] = timeSeriesSet.getQualifierSet().get(i).getId();
        }
        final String encodedQualifierId = qualifierIds.length == 0 ? "none" : ElasticSearchUtil.createQualifiersIdentifiers(qualifierIds);
        final String ensembleId = Ensemble.ONLY_MAIN == ensemble ? "none" : ensemble.getEnsembleId();
        final String encodedEnsembleMemberId = Ensemble.ONLY_MAIN == ensemble ? "none" : ensemble.get(0).getId();
        final int archiveTimeSeriesType = ElasticSearchUtil.getArchiveTimeSeriesType(timeSeriesSet.getTimeSeriesType().toString());

        return new TimeSeriesRecord(
                location.getId(),
                "none",
                fewsParameterId,
                "none",
                moduleInstanceId,
                timeSeriesSet.getTimeStep().getEncoded(),
                encodedQualifierId,
                ensembleId,
                encodedEnsembleMemberId,
                archiveTimeSeriesType
        );
    }

    /**
     * Uses the header's own time series type.
     */
    public static TimeSeriesRecord createRecordFromHeader(final FewsTimeSeriesHeader header) {
        return createRecordFromHeader(header, header.getTimeSeriesType());
    }

    /**
     * Here an ensemble id that is null or "main" counts as no ensemble. In that case the member id
     * is "none" as well; otherwise the header's member id is used unchanged.
     */
    public static TimeSeriesRecord createRecordFromHeader(
            final TimeSeriesHeader header, final TimeSeriesType type) {
        final String moduleInstanceId = header.getModuleInstanceId();
        final String locationId = header.getLocationId();
        final String fewsParameterId = header.getParameterId();
        final String[] qualifierIds = new String[header.getQualifierCount()];
        for (int i = 0; i < qualifierIds.length; i++) {
            qualifierIds[i] = header.getQualifierId(i);
        }
        final String encodedQualifierId = qualifierIds.length == 0 ? "none" : ElasticSearchUtil.createQualifiersIdentifiers(qualifierIds);
        final String ensembleId = header.getEnsembleId() != null && !TextUtils.equals(header.getEnsembleId(), "main")
                ? header.getEnsembleId() : "none";
        final String encodedEnsembleMemberId = ensembleId.equals("none") ? "none" : header.getEnsembleMemberId();
        final int archiveTimeSeriesType = ElasticSearchUtil.getArchiveTimeSeriesType(type.toString());

        return new TimeSeriesRecord(
                locationId,
                "none",
                fewsParameterId,
                "none",
                moduleInstanceId,
                header.getTimeStep().getEncoded(),
                encodedQualifierId,
                ensembleId,
                encodedEnsembleMemberId,
                archiveTimeSeriesType
        );
    }

    /**
     * Get the authorization scheme and token from the Authorization header.
     *
     * @param httpRequest provider of the http headers
     * @return "Bearer" and the token for a Bearer authorization header, otherwise {@code null}
     */
    @Nullable
    public static Box<String, String> getUserNameAndPassword(final HttpHeadersProvider httpRequest) {
        // Only the first Authorization header value is read.
        final String encoded = httpRequest.getHttpHeaders().firstValue("Authorization").orElse(null);
        if (encoded != null) {
            // Splitting with a limit of 2 keeps spaces inside the token: "Bearer a b" gives the
            // token "a b". A value without a space returns null.
            final String[] splittedAuthorizationString = encoded.split(" ", 2);
            if (splittedAuthorizationString.length != 2) {
                return null;
            }
            final String prefix = splittedAuthorizationString[0];
            // The scheme is matched ignoring case, but the returned scheme is always written
            // "Bearer". Other schemes, such as Basic, fall through to null.
            if ("Bearer".equalsIgnoreCase(prefix)) {
                return new Box<>("Bearer", splittedAuthorizationString[1]);
            }
        }
        return null;
    }
}
