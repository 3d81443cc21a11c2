/*
 * Decides which externally stored time series may be merged seamlessly, by testing each series'
 * time series set against filters taken from the configuration. Every query shares one three-way
 * rule: when the group is flagged not used, nothing passes; when no filter entries are given,
 * everything passes unchanged; otherwise a set passes if the filters accept it for at least one of
 * its locations. The filters are built lazily from the raw filter entries and a RegionConfig. They
 * are cached in mutable fields shared by all queries until a different config instance arrives.
 */
package nl.ixvodex.fews.system.data.config.system;

import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.castor.SeamlessIntegrationTimeSeriesGroup;
import nl.ixvodex.fews.castor.TimeSeriesFilterComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ExternalStorageSeamlessIntegrationFilter {
    /**
     * Shared empty array used when no filter group is configured; its zero length makes every
     * query pass its input through.
     */
    public static final TimeSeriesFilterComplexType[] NO_FILTERS = new TimeSeriesFilterComplexType[0];

    /**
     * Built on first use by updateFilters and tied to regionConfig below; stays null until a query
     * with filter entries runs.
     */
    private TimeSeriesFilters timeSeriesFilters = null;
    private RegionConfig regionConfig = null;
    private final boolean notUsedForSeamlessIntegration;
    private final TimeSeriesFilterComplexType[] timeSeriesFiltersTimeSeriesFilterComplexTypes;
    private final ConfigFile configFile;

    public ExternalStorageSeamlessIntegrationFilter(TimeSeriesFilterComplexType[] timeSeriesFiltersTimeSeriesFilterComplexTypes,
                                                    boolean notUsedForSeamlessIntegration, ConfigFile configFile) {
        Arguments.require.notNull(timeSeriesFiltersTimeSeriesFilterComplexTypes).notNull(configFile);
        this.timeSeriesFiltersTimeSeriesFilterComplexTypes = timeSeriesFiltersTimeSeriesFilterComplexTypes;
        this.notUsedForSeamlessIntegration = notUsedForSeamlessIntegration;
        this.configFile = configFile;
    }

    public static ExternalStorageSeamlessIntegrationFilter createFromCastor(
            final SeamlessIntegrationTimeSeriesGroup castorFilterGroup, final ConfigFile configFile) {
        // A missing group yields no filters and notUsedForSeamlessIntegration false, so every time
        // series qualifies.
        if (castorFilterGroup == null) {
            return new ExternalStorageSeamlessIntegrationFilter(NO_FILTERS, false, configFile);
        } else {
            return new ExternalStorageSeamlessIntegrationFilter(castorFilterGroup.getSeamlessIntegrationTimeSeries(),
                    castorFilterGroup.getNotUsedForSeamlessIntegration(), configFile);
        }
    }

    private void updateFilters(RegionConfig config) {
        // Compares by reference, so an equal but different RegionConfig instance still triggers a
        // rebuild. config must be non-null whenever a rebuild happens, since its getters are
        // called directly.
        if (regionConfig == null || regionConfig != config) {
            regionConfig = config;
            timeSeriesFilters = TimeSeriesFilter.createFromCastor(timeSeriesFiltersTimeSeriesFilterComplexTypes,
                    config.getLocationSets(), config.getParameters(), config.getQualifiers(),
                    config.getModuleInstanceDescriptors(), config.getModuleInstanceSets(), config.getLocations(),
                    config.getTimeSteps(), TimeZoneUtils.GMT, configFile);
        }
    }

    FewsTimeSeriesHeaders getSuitableHeaders(FewsTimeSeriesHeaders headers, RegionConfig config) {
        if (notUsedForSeamlessIntegration) {
            return FewsTimeSeriesHeaders.NONE;
        }
        if (timeSeriesFiltersTimeSeriesFilterComplexTypes.length == 0) {
            return headers;
        } else {
            // A HashSet drops duplicate headers, and its iteration order is unspecified, so the
            // returned headers need not follow the input order.
            final Set<FewsTimeSeriesHeader> foundHeaders = new HashSet<FewsTimeSeriesHeader>();
            for (int i = 0; i < headers.size(); i++) {
                final FewsTimeSeriesHeader header = headers.get(i);
                if (containsTimeSeries(header.getTimeSeriesSet(), config)) {
                    foundHeaders.add(header);
                }
            }
            // An empty result is returned as the shared NONE constant rather than a new empty
            // instance.
            if (foundHeaders.isEmpty()) {
                return FewsTimeSeriesHeaders.NONE;
            } else {
                return new FewsTimeSeriesHeaders(foundHeaders);
            }
        }
    }

    public TimeSeriesArrays<FewsTimeSeriesHeader> findSuitableTimeSeriesArrays(final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays,
                                                                                final RegionConfig config) {
        if (notUsedForSeamlessIntegration) {
            // The header and set queries return empty constants in this case, but this one returns
            // null, so callers must handle null.
            return null;
        }
        if (timeSeriesFiltersTimeSeriesFilterComplexTypes.length == 0) {
            return timeSeriesArrays;
        } else {
            // Collected in input order, unlike getSuitableHeaders; each containsTimeSeries call
            // reuses the cached filters after the first.
            ArrayBuilder<TimeSeriesArray<FewsTimeSeriesHeader>> foundTimeSeriesArrays = TimeSeriesArray.clasz.newArrayBuilder();
            for (int i = 0; i < timeSeriesArrays.size(); i++) {
                if (containsTimeSeries(timeSeriesArrays.get(i).getHeader().getTimeSeriesSet(), config)) {
                    foundTimeSeriesArrays.add(timeSeriesArrays.get(i));
                }
            }
            return new TimeSeriesArrays<>((TimeSeriesArray[]) TimeSeriesArray.clasz.newArrayFrom(foundTimeSeriesArrays));
        }
    }

    public boolean containsTimeSeries(TimeSeriesSet timeSeriesSet, RegionConfig config) {
        if (notUsedForSeamlessIntegration) {
            return false;
        }
        if (timeSeriesFiltersTimeSeriesFilterComplexTypes.length == 0) {
            return true;
        } else {
            // Must precede the loop: timeSeriesFilters is null until built, and stale if config
            // changed.
            updateFilters(config);
            final Locations regionLocations = timeSeriesSet.getLocations(Long.MIN_VALUE);
            // Stops at the first accepted location. Example: for a set with locations A and B,
            // where the filters accept only B, the check fails for A and then succeeds for B, so
            // the method returns true. A set with no locations returns false.
            for (int j = 0; j < regionLocations.size(); j++) {
                final Location location = (Location) regionLocations.get(j);
                if (timeSeriesFilters.appliesToAny(timeSeriesSet.forAnyLocation(), location)) {
                    return true;
                }
            }
            return false;
        }
    }

    public TimeSeriesSets findSuitableTimeSeriesSets(final TimeSeriesSets timeSeriesSets, final RegionConfig config) {
        if (notUsedForSeamlessIntegration) {
            return TimeSeriesSets.NONE;
        }
        if (timeSeriesFiltersTimeSeriesFilterComplexTypes.length == 0) {
            return timeSeriesSets;
        } else {
            updateFilters(config);
            final Set<TimeSeriesSet> foundTimeSeriesSets = new HashSet<>();
            timeSeriesSets.forEach(timeSeriesSet -> {
                final Locations regionLocations = timeSeriesSet.getLocations(Long.MIN_VALUE);
                for (int j = 0; j < regionLocations.size(); j++) {
                    final Location location = (Location) regionLocations.get(j);
                    if (timeSeriesFilters.appliesToAny(timeSeriesSet.forAnyLocation(), location)) {
                        foundTimeSeriesSets.add(timeSeriesSet);
                        // Returning from the lambda only ends work on this set, and forEach moves
                        // on to the next one, so each set is added at most once.
                        return;
                    }
                }
            });
            // The result is built from a HashSet, so the input order of sets is not kept.
            return new TimeSeriesSets(foundTimeSeriesSets);
        }
    }
}
