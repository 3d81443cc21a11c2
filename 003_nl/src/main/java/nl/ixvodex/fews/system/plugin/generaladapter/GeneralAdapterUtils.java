/*
 * Utility methods the general adapter uses around its import and export steps. They work out a
 * model run period from adapter overrides and a minimum start time, and canonicalize file paths
 * through a caller-owned cache. They turn internal time series into PI series, one per external
 * id. They also build export time series sets from config, filtering them by task-property
 * location selection and location constraints, and pick a NetCDF export type from what the sets
 * contain. All methods are static and keep no state of their own; the only shared state is the
 * path cache map the caller passes in.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.ConstraintUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class GeneralAdapterUtils {

    private static final Logger log = LogManager.getLogger();

    private GeneralAdapterUtils() {
    }

    /**
     * Builds the run period one bound at a time: each bound comes from the adapter's override if
     * set, otherwise from the configured run period. When both overrides are set, the configured
     * period may stay null because neither of its bounds is read. When not both are set and no
     * period is configured, the fallback ends at the task run's overruling end time, or at
     * minimumRunStartTime if there is none. For example, with no overrides, no configured period
     * and a minimum of 1000, the result is the zero-length period 1000..1000.
     */
    static Period determineRunPeriod(final GeneralAdapter generalAdapter,
                                     final long minimumRunStartTime) throws GeneralAdapterException {

        // Long.MIN_VALUE and Long.MAX_VALUE are the adapter's markers for "not overruled".
        boolean overrulingStartTime = generalAdapter.getOverrulingStartTime() != Long.MIN_VALUE;
        boolean overrulingEndTime = generalAdapter.getNextImportedLoopStateTime() != Long.MAX_VALUE;
        boolean overrulingTimes = overrulingStartTime && overrulingEndTime;
        Period runperiod = generalAdapter.getRunPeriod();
        if (!overrulingTimes && runperiod == null) {
            long endTime = generalAdapter.getTaskRunDescriptor().getRunTime().getOverrulingEndTime(generalAdapter.getEnsemble());
            if (endTime == Long.MAX_VALUE) {
                endTime = minimumRunStartTime;
            }
            runperiod = new Period(minimumRunStartTime, endTime);
        }
        // Identity check against the shared NEVER instance; a null period (both bounds overruled)
        // passes this check.
        if (runperiod == Period.NEVER) {
            throw new GeneralAdapterException("Only empty time series exported, cannot calculate run period.");
        }
        long runStartTime = overrulingStartTime ? generalAdapter.getOverrulingStartTime() : runperiod.getStartTime();
        long runEndTime = overrulingEndTime ? generalAdapter.getNextImportedLoopStateTime() : runperiod.getEndTime();
        return new Period(runStartTime, runEndTime);
    }

    /**
     * Returns the canonical form of a file, caching results in canonicalPathsMap, which the caller
     * owns and keeps between calls. Files under tempDir are cached by their path relative to
     * tempDir, and the cached value is the canonical path relative to tempDir, so hits are rebuilt
     * by prefixing tempDir's path again. For example, with tempDir "/t" and file "/t/a/../b", the
     * key is "/a/../b", the stored value is "/b" if the canonical path is "/t/b", and a later hit
     * returns "/t" + "/b". Other files are cached by full path. If canonicalization throws
     * IOException, the file is returned unchanged and nothing is cached.
     */
    public static File getCanonical(File file, File tempDir, Map<String, String> canonicalPathsMap, TaskRunDescriptor taskRunDescriptor) {
        try {

            if(tempDir != null && file.getPath().startsWith(tempDir.getPath())) {

                // The temp dir itself needs no lookup; returning early also avoids an empty
                // mapping key.
                if(tempDir.getPath().length() == file.getPath().length()) {
                    return tempDir;
                }

                // paths inside the temp dir are cached relative to the temp dir
                String mappingKey = file.getPath().substring(tempDir.getPath().length());
                String mapped = canonicalPathsMap.get(mappingKey);
                if (mapped != null) {
                    return new File(tempDir.getPath() + mapped);
                }
                mapped = FileUtils.getCanonicalPath(file);

                // This IllegalArgumentException is not caught by the IOException handler below, so
                // it reaches the caller.
                if(!mapped.startsWith(tempDir.getPath()))
                    throw new IllegalArgumentException("Relative path (with ..) should not leave temp dir " + TextUtils.replaceAll(file.getPath(), tempDir.getPath(), "%TEMP_DIR%"));
                canonicalPathsMap.put(mappingKey, mapped.substring(tempDir.getPath().length()));
                return new File(mapped);

            } else {
                String mapped = canonicalPathsMap.get(file.getPath());

                if (mapped != null) {
                    return new File(mapped);
                }
            }
            // Reached only for files outside tempDir (or with a null tempDir) that were not yet
            // cached.
            String mapped = FileUtils.getCanonicalPath(file);
            canonicalPathsMap.put(file.getPath(), mapped);
            return new File(mapped);
        } catch (IOException e) {
            log.debug("Invalid characters in path name %s", file);
            return file;
        }
    }

    /**
     * Converts each internal series into PI series, one output series per external id its header
     * maps to. A series that maps to no external id is skipped with a debug message, so the output
     * can hold fewer or more series than the input. Each PI header starts as a copy of the
     * internal header; parameter, qualifiers and location are then always replaced. Ensemble,
     * ensemble member and module instance are replaced only when the external id gives them. A
     * failure to add a series is rethrown as GeneralAdapterException.
     */
    public static TimeSeriesArrays createPiTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays,
                                                                   IdMap idMap,
                                                                   boolean addDatumToLevels) throws GeneralAdapterException {
        Arguments.require.notNull(timeSeriesArrays).notNull(idMap);
        TimeSeriesArrays piTimeSeriesArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class,
                                                                   timeSeriesArrays.size());
        // One InternalId and one ExternalIds instance are reused for every series instead of being
        // allocated per iteration.
        InternalId internalId = new InternalId();
        ExternalIds externalIds = new ExternalIds();
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            internalId.copyFrom(fewsTimeSeriesHeader);
            idMap.toExternal(internalId, externalIds);
            if (externalIds.isEmpty()) {
                log.debug("Can not map internal id to external id %s", internalId);
                continue;
            }

            if (externalIds.isEmpty()) {
                log.debug("Can not map internal id to external id %s", internalId);
                continue;
            }
            for (int j = 0, m = externalIds.size(); j < m; j++) {
                ExternalId externalId = externalIds.get(j);

                PiTimeSeriesHeader piTimeSeriesHeader = new PiTimeSeriesHeader(fewsTimeSeriesHeader);
                piTimeSeriesHeader.setParameterId(externalId.getParameterId());
                piTimeSeriesHeader.setQualifierIds(externalId.getQualifierIds());
                piTimeSeriesHeader.setLocationId(externalId.getLocationId());

                if (externalId.getEnsembleId() != null) {
                    piTimeSeriesHeader.setEnsembleId(externalId.getEnsembleId());
                }

                if (externalId.getEnsembleMemberId() != null) {
                    piTimeSeriesHeader.setEnsembleMemberId(externalId.getEnsembleMemberId());
                }

                if (externalId.getModuleInstanceId() != null) {
                    piTimeSeriesHeader.setModuleInstanceId(externalId.getModuleInstanceId());
                }

                TimeSeriesArray piTimeSeriesArray = timeSeriesArray.clone(piTimeSeriesHeader);
                // For parameters whose group has a datum, the location's datum, its z at the
                // latest time (Long.MAX_VALUE), is added to every value of the cloned series. The
                // original input series is left as it was.
                if (fewsTimeSeriesHeader.getParameter().getGroup().hasDatum() && addDatumToLevels) {
                    float datum = (float) fewsTimeSeriesHeader.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
                    TimeSeriesUtils.put(piTimeSeriesArray, TwoArgFloatMathFunctions.ADD, piTimeSeriesArray, datum);
                }
                try {
                    piTimeSeriesArrays.add(piTimeSeriesArray);
                } catch (IllegalArgumentException e) {
                    throw new GeneralAdapterException(
                            "Could not add time series to array: " + ExceptionUtils.getMessage(e), e);
                }
            }
        }
        return piTimeSeriesArrays;
    }

    /**
     * Narrows the sets to the task properties' location selection when filtering is enabled; with
     * filtering off, the sets are returned as they are. With filtering on, an empty or missing
     * selection gives NONE, not the unfiltered sets. Selected ids that are unknown in the region,
     * or not among the sets' locations at runStartTime, are ignored. NONE is returned whenever no
     * location remains or no subset matches.
     */
    static TimeSeriesSets filterTaskPropertiesLocationSelection(final boolean filterTaskPropTimeSeries,
                                                                final TaskProperties taskProperties,
                                                                final TimeSeriesSets timeSeriesSets,
                                                                final long runStartTime,
                                                                final RegionLocations regionLocations) {
        if (!filterTaskPropTimeSeries) {
            return timeSeriesSets;
        }
        String[] taskPropertiesLocationSelection = taskProperties.getLocationSelection();
        if (taskPropertiesLocationSelection == null || taskPropertiesLocationSelection.length == 0) {
            return TimeSeriesSets.NONE;
        }
        Locations timeSeriesLocations = timeSeriesSets.getLocations(runStartTime);
        Set<Location> locations = new HashSet<>();
        for (String locId : taskPropertiesLocationSelection) {
            Location location = regionLocations.get(locId);
            if (location != null && timeSeriesLocations.contains(location)) {
                locations.add(location);
            }
        }
        if (locations.isEmpty()) {
            if (log.isDebugEnabled()) {
                log.debug("No overlapping locations found in " + TextUtils.join(taskPropertiesLocationSelection, ',') + " and location set " + timeSeriesLocations);
            }
            return TimeSeriesSets.NONE;
        }
        // ls is captured by the lambda below, which keeps only series locations that are in the
        // overlap.
        Locations ls = timeSeriesLocations.retainAll(locations);
        TimeSeriesSets filteredSets = timeSeriesSets.createSubSets(((location, runTime) -> ls.contains(location)), new HashMap<>());
        if (filteredSets.isEmpty()) {
            log.debug("No matching locations in time series for TaskProperties.getLocationSelection()");
            return TimeSeriesSets.NONE;
        }
        return filteredSets;
    }

    /**
     * Chooses the NetCDF export type. DOMAIN wins when every set has domain parameters, including
     * the case of no sets at all. Otherwise ZLAYERS is chosen for scalar or sample-only content
     * when z-layers are available, TIMESERIES for such content without them, and GRID for anything
     * else.
     */
    public static String determineExportType(TimeSeriesSets timeSeriesSets, boolean zlayersAvalible){

        boolean onlyDomains = true;
        for(int i =0;i < timeSeriesSets.size();i++){
            TimeSeriesSet tss = timeSeriesSets.get(i);
            if(tss.getDomainParameters().isEmpty()){
                onlyDomains = false;
                break;
            }
        }
        if(onlyDomains){
            return "NETCDF-CF_DOMAIN";
        }
        if(timeSeriesSets.containsOnlyScalarsAndSamples() && zlayersAvalible){
            return "NETCDF-CF_ZLAYERS";
        }else if(timeSeriesSets.containsOnlyScalarsAndSamples()){
            return "NETCDF-CF_TIMESERIES";
        }else{
            return "NETCDF-CF_GRID";
        }
    }

    /**
     * Builds one TimeSeriesSets per configured block. Each block's location constraints are
     * applied, and the per-block results are merged into one. Blocks that getTimeSeriesSets drops,
     * by returning null when location-set checking removes all their entries, are left out before
     * merging.
     */
    static TimeSeriesSets determineTimeSeriesSetsForExport(final GeneralAdapter generalAdapter,
                                                           final TaskProperties taskProperties,
                                                           final AttributeDefs attributeDefs,
                                                           final RegionLocations regionLocations,
                                                           final TimeSeriesSetsWithConstraintsComplexType[] contents,
                                                           final boolean filterTaskPropTimeSeries,
                                                           final boolean checkLocationSets) throws Exception {
        TimeSeriesSets[] tsSets = new TimeSeriesSets[contents.length];

        for(int i =0; i < contents.length; i++){
            TimeSeriesSetComplexType[] tscs = contents[i].getTimeSeriesSet();
            Constraint<Location> constraints = ConstraintUtils.createAllValidConstraintFromCastor(attributeDefs, regionLocations.getRelations(), contents[i].getLocationConstraints(),
                                                                                                  generalAdapter.getConfigFile().getBareName(), RegionConfigType.LOCATION_SETS, ConfigFile.NONE);
            tsSets[i] = getTimeSeriesSets(generalAdapter, taskProperties, constraints, regionLocations, filterTaskPropTimeSeries, checkLocationSets, tscs);
        }
        tsSets = (TimeSeriesSets[]) TimeSeriesSets.clasz.removeNull(tsSets);
        return new TimeSeriesSets(tsSets);
    }

    /**
     * Builds the sets for one config block. With checkLocationSets, entries that reference a
     * location set missing from the region config are dropped first, and null is returned if none
     * remain. The sets are then filtered by the task-property location selection, evaluated at the
     * task run's time0. The remaining series are reduced to those whose locations pass the given
     * constraint.
     */
    public static TimeSeriesSets getTimeSeriesSets(final GeneralAdapter generalAdapter,
                                                    final TaskProperties taskProperties,
                                                    final Constraint<Location> constraint,
                                                    final RegionLocations regionLocations,
                                                    final boolean filterTaskPropTimeSeries,
                                                    final boolean checkLocationSets,
                                                    TimeSeriesSetComplexType[] timeSeriesSetContents) throws Exception {

        if(checkLocationSets){
            LocationSets locationSets = generalAdapter.getRegionConfig().getLocationSets();
            timeSeriesSetContents = Clasz.get(TimeSeriesSetComplexType.class).newArrayFromWhere(timeSeriesSetContents, p -> !DataStoreCastorUtils.referencesNonExistingLocationSet(p, locationSets));
            if (timeSeriesSetContents.length == 0) {
                return null;
            }
        }

        TimeSeriesSets timeSeriesSets = TimeSeriesSet.createFromCastor(timeSeriesSetContents,
                                                                       generalAdapter.getTaskRunDescriptor(),
                                                                       generalAdapter.getConfigFile());
        timeSeriesSets = filterTaskPropertiesLocationSelection(filterTaskPropTimeSeries,
                                                               taskProperties,
                                                               timeSeriesSets,
                                                               generalAdapter.getTaskRunDescriptor().getTime0(),
                                                               regionLocations);
        return timeSeriesSets.createSubSets(constraint, new HashMap<>());
    }

}
