/*
 * Decides which time series sets, locations, headers and arrays a data source covers for seamless
 * integration. It works from castor filter definitions in one of three ways. When the instance is
 * flagged as not used, nothing matches. When there are no definitions, everything passes
 * unchanged. Otherwise the definitions are resolved against a RegionConfig into TimeSeriesFilters,
 * and each candidate is tested with appliesToAny. The resolved filters are cached with the config
 * they came from and rebuilt when a different config instance is passed, so the instance carries
 * mutable state shared across calls.
 */
package nl.ixvodex.fews.system.data.config.system;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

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

public final class SeamlessIntegrationFilter   {


    /**
     * Shared empty array used when no filter definitions are configured; it makes every check
     * pass.
     */
    public static final TimeSeriesFilterComplexType[] NO_FILTERS = new TimeSeriesFilterComplexType[0];

    /**
     * Cache built by updateFilters; it stays null until the first call that needs real filtering.
     */
    private TimeSeriesFilters timeSeriesFilters = null;
    private RegionConfig regionConfig = null;

    private final boolean notUsedForSeamlessIntegration;
    private final TimeSeriesFilterComplexType[] timeSeriesFiltersTimeSeriesFilterComplexTypes;
    private final ConfigFile configFile;


    /**
     * A missing group gives no filters with the flag false, so such a filter matches everything.
     */
    public static SeamlessIntegrationFilter createFromCastor(SeamlessIntegrationTimeSeriesGroup seamlessIntegrationTimeSeriesGroup, ConfigFile configFile) {
        if (seamlessIntegrationTimeSeriesGroup == null) {
            return new SeamlessIntegrationFilter(NO_FILTERS, false, configFile);
        } else {
            return new SeamlessIntegrationFilter(seamlessIntegrationTimeSeriesGroup.getSeamlessIntegrationTimeSeries(), seamlessIntegrationTimeSeriesGroup.getNotUsedForSeamlessIntegration(), configFile);
        }
    }


    public static SeamlessIntegrationFilter createFromCastor(TimeSeriesFilterComplexType[] complexTypes, ConfigFile configFile) {
        if (complexTypes == null) {
            return new SeamlessIntegrationFilter(NO_FILTERS, false, configFile);
        } else {
            return new SeamlessIntegrationFilter(complexTypes, false, configFile);
        }
    }


    public SeamlessIntegrationFilter(TimeSeriesFilterComplexType[] filters, boolean notUsedForSeamlessIntegration, ConfigFile configFile) {
        // An empty filters array is allowed and means everything passes.
        Arguments.require.notNull(filters).notNull(configFile);
        this.timeSeriesFiltersTimeSeriesFilterComplexTypes = filters;
        this.notUsedForSeamlessIntegration = notUsedForSeamlessIntegration;
        this.configFile = configFile;
    }

    private void updateFilters(RegionConfig regionConfig) {
        // Compares by identity, so an equal but distinct config instance still rebuilds the
        // filters.
        if (this.regionConfig == null || this.regionConfig != regionConfig) {
            this.regionConfig = regionConfig;
            try {
                // Resolves the filter definitions against the config's locations, parameters,
                // qualifiers, module instances and time steps, in GMT.
                timeSeriesFilters = TimeSeriesFilter.createFromCastor(timeSeriesFiltersTimeSeriesFilterComplexTypes, regionConfig.getLocationSets(), regionConfig.getParameters(), regionConfig.getQualifiers(),
                        regionConfig.getModuleInstanceDescriptors(), regionConfig.getModuleInstanceSets(), regionConfig.getLocations(), regionConfig.getTimeSteps(), TimeZoneUtils.GMT, configFile);
            } catch (org.exolab.castor.xml.ValidationException e) {
                // The filters are read when first used, from callers that cannot report a checked
                // config error.
                throw new IllegalStateException("Config.Error: " + e.getMessage(), e);
            }
        }
    }

    public FewsTimeSeriesHeaders getSuitableHeaders(FewsTimeSeriesHeaders headers, RegionConfig regionConfig) {
        // The flag is checked first, so a source marked not used matches nothing even when no
        // filters are defined.
        if (notUsedForSeamlessIntegration) {
            return FewsTimeSeriesHeaders.NONE;
        } else if (timeSeriesFiltersTimeSeriesFilterComplexTypes.length == 0) {
            return headers;
        }
        // A HashSet drops the input order and collapses headers that are equal.
        final Set<FewsTimeSeriesHeader> filteredHeaders = new HashSet<>();

        for (int i = 0; i < headers.size(); i++) {
            FewsTimeSeriesHeader header = headers.get(i);
            if (containsTimeSeries(header.getTimeSeriesSet(), header.getLocation(), regionConfig)) {
                filteredHeaders.add(header);
            }

        }
        // An empty result gives the shared NONE value instead of a new empty collection.
        if (filteredHeaders.isEmpty()) {
            return FewsTimeSeriesHeaders.NONE;
        }
        return new FewsTimeSeriesHeaders(filteredHeaders);
    }

    @Nullable
    public TimeSeriesArrays<FewsTimeSeriesHeader> findSuitableTimeSeriesArrays(TimeSeriesArrays<FewsTimeSeriesHeader> headers, RegionConfig regionConfig) {
        if (notUsedForSeamlessIntegration) {
            return null;
        } else if (timeSeriesFiltersTimeSeriesFilterComplexTypes.length == 0) {
            return headers;
        }
        // Keeps the input order. Unlike getSuitableHeaders, an empty result still yields a new
        // empty TimeSeriesArrays.
        ArrayBuilder<TimeSeriesArray> timeSeriesArrayBuilder = TimeSeriesArray.clasz.clasz().newArrayBuilder();

        for (int i = 0; i < headers.size(); i++) {
            FewsTimeSeriesHeader header = headers.get(i).getHeader();
            if (containsTimeSeries(header.getTimeSeriesSet(), header.getLocation(), regionConfig)) {
                timeSeriesArrayBuilder.add(headers.get(i));
            }

        }
        return new TimeSeriesArrays<>(timeSeriesArrayBuilder.build());

    }


    public boolean containsTimeSeries(TimeSeriesSet timeSeriesSet, Location location, RegionConfig regionConfig) {
        if (notUsedForSeamlessIntegration) {
            return false;
        } else if (timeSeriesFiltersTimeSeriesFilterComplexTypes.length == 0) {
            return true;
        }
        // Must run before timeSeriesFilters is read, because the cache is null until this first
        // resolution.
        updateFilters(regionConfig);
        return timeSeriesFilters.appliesToAny(timeSeriesSet, location);
    }


    public TimeSeriesSets findSuitableTimeSeriesSets(TimeSeriesSets timeSeriesSets, RegionConfig regionConfig) {
        if (notUsedForSeamlessIntegration) {
            return TimeSeriesSets.NONE;
        } else if (timeSeriesFiltersTimeSeriesFilterComplexTypes.length == 0) {
            return timeSeriesSets;
        }
        updateFilters(regionConfig);

        final HashSet<TimeSeriesSet> suitableSets = new HashSet<>();
        timeSeriesSets.forEach(timeSeriesSet -> {
            // A set qualifies as soon as any one of its locations passes the filters.
            Locations locations = timeSeriesSet.getLocations(Long.MIN_VALUE);
            for (int i = 0; i < locations.size(); i++) {
                Location l = locations.get(i);
                if (timeSeriesFilters.appliesToAny(timeSeriesSet, l)) {
                    suitableSets.add(timeSeriesSet);
                    // Returning from the lambda ends only this set's location loop; forEach
                    // continues with the next set.
                    return;
                }
            }
        });

        // Built from a HashSet, so the order of the input sets is not kept.
        return new TimeSeriesSets(suitableSets);
    }

}
