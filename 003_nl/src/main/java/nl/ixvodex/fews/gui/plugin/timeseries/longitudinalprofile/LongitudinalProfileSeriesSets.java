/*
 * Builds one longitudinal profile series per time series array and indexes them both by header
 * identity and by position. For each array the constructor first tries a time-dependent series,
 * which applies when the location has no branch and the location set has a chainage attribute with
 * change times in the period. Otherwise it builds a static series over the location's branch, or
 * over a branch created from a profile geometry. After all series are built, it calls update once,
 * so every series holds data before the first lookup.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.IdentityHashMap;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeUtils;
import nl.ixvodex.fews.system.data.config.region.Branch;
import nl.ixvodex.fews.system.data.config.region.BranchPoint;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewUtils;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LongitudinalProfileSeriesSets {
    private static final Logger log = LogManager.getLogger();

    /**
     * Keyed by object identity rather than equals, so get(Object) only finds a series when given
     * the exact header instance taken from the input arrays.
     */
    private final IdentityHashMap<Object, LongitudinalProfileSeries> map = new IdentityHashMap<Object, LongitudinalProfileSeries>(0);
    /**
     * Keeps the series in input order, so the index passed to get(int) matches the index in the
     * TimeSeriesArrays that were passed in.
     */
    private final ArrayList<LongitudinalProfileSeries> values = new ArrayList<LongitudinalProfileSeries>(0);

    public LongitudinalProfileSeriesSets(TimeSeriesArrays timeSeriesArrays,
                                         RegionConfig regionConfig,
                                         TimeSeriesDisplayOptions options,
                                         boolean suppressMissingValues,
                                         long time,
                                         Period timeAxisPeriod,
                                         boolean profileUnreliable) {
        Arguments.require.notNull(timeSeriesArrays).notNull(regionConfig).notNull(options);
        // Scalar arrays are rejected before any series is built.
        if (timeSeriesArrays.containsScalars()) throw new IllegalArgumentException("timeSeriesArrays.containsScalars()");

        for(int i = 0, m = timeSeriesArrays.size(); i < m; ++i) {
            TimeSeriesArray timeSeries = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)timeSeries.getHeader();
            // A null branch is allowed here; the factory below then derives the profile from
            // chainage attributes or geometry instead.
            final Branch branch = fewsHeader.getLocation().getBranch();
            LongitudinalProfileSeries series = getLongitudinalProfileSeries(
                    timeSeriesArrays,
                    regionConfig,
                    options,
                    suppressMissingValues,
                    time,
                    timeAxisPeriod,
                    profileUnreliable,
                    timeSeries,
                    fewsHeader,
                    branch
            );

            // If two arrays share the same header instance, the later put replaces the earlier map
            // entry while values keeps both series.
            map.put(timeSeries.getHeader(), series);
            values.add(series);
        }

        final Period period = timeSeriesArrays.getPeriod();
        // With Period.NEVER no initial update runs. Long.MIN_VALUE means no time was requested; a
        // requested time outside the period also falls back to the period start, e.g. a time
        // before the start updates at the start time.
        if(period != Period.NEVER) {
            if(time != Long.MIN_VALUE && period.contains(time))
                update(time);
            else
                update(period.getStartTime());
        }
    }

    /**
     * Tries the time-dependent form first and falls back to a static series only when that returns
     * null.
     */
    private static LongitudinalProfileSeries getLongitudinalProfileSeries(TimeSeriesArrays timeSeriesArrays,
                                                                          RegionConfig regionConfig, TimeSeriesDisplayOptions options,
                                                                          boolean suppressMissingValues, long time, Period timeAxisPeriod,
                                                                          boolean profileUnreliable, TimeSeriesArray timeSeries,
                                                                          FewsTimeSeriesHeader fewsHeader, Branch branch) {
        final TimeDependentLongitudinalProfileSeries timeDependentLongitudinalProfileSeries =
                getTimeDependentLongitudinalProfileSeries(
                        options,
                        profileUnreliable,
                        timeSeries,
                        fewsHeader,
                        branch,
                        timeAxisPeriod
                );

        if(timeDependentLongitudinalProfileSeries != null) {
            return timeDependentLongitudinalProfileSeries;
        }

        // Without a branch on the location, one is created from the series geometry and, only for
        // on-the-fly longitudinal profiles, from the location set as well.
        if (branch == null) {
            Geometry geometry = getGeometry(
                    timeSeriesArrays,
                    time,
                    timeSeries,
                    fewsHeader,
                    timeAxisPeriod
            );

            LocationSet locationSet = fewsHeader.getTimeSeriesSet().isOnTheFlyLongitudinalProfile() ? fewsHeader.getTimeSeriesSet().getLocationSet() : null;
            branch = Branch.createBranchFromProfileGeometry(
                    (ProfileGeometry) geometry,
                    fewsHeader.getLocation(),
                    locationSet,
                    time,
                    regionConfig
            );
        }

        return new StaticLongitudinalProfileSeries(timeSeries, branch, options, suppressMissingValues, profileUnreliable);
    }

    /**
     * Returns null whenever a time-dependent profile does not apply: a branch already exists, the
     * time series set has no location set, that set has no chainage attribute, or no change times
     * are found for the period.
     */
    public static TimeDependentLongitudinalProfileSeries getTimeDependentLongitudinalProfileSeries(TimeSeriesDisplayOptions options,
                                                                                                   boolean profileUnreliable,
                                                                                                   TimeSeriesArray timeSeries,
                                                                                                   FewsTimeSeriesHeader fewsHeader,
                                                                                                   Branch branch, Period period) {
        if(branch != null) {
            return null;
        }

        final LocationSet locationSet = fewsHeader.getTimeSeriesSet().getLocationSet();
        if(locationSet == null) {
            return null;
        }

        final AttributeDef chainageAttributeDef = locationSet.getChainageAttributeDef();
        if(chainageAttributeDef == null) {
            return null;
        }

        // Chainage is sampled at each change time; the branch point grid below has one column per
        // change time.
        final long[] changeTimes = AttributeUtils.getChangeTimes(period, locationSet, chainageAttributeDef);
        if(changeTimes == null) {
            return null;
        }

        // create master points and branchpoints
        final Locations locations = locationSet.getVisible(period);
        // points[i][j] holds location i at change time j. masterPoints keeps, per location, the
        // point from the last change time with a non-NaN chainage, or null if there is none,
        // because later columns overwrite earlier ones.
        final BranchPoint[][] points = new BranchPoint[locations.size()][changeTimes.length];
        final BranchPoint[] masterPoints = new BranchPoint[locations.size()];

        for (int i = 0; i < locations.size(); i++) {
            Location location = locations.get(i);
            for (int j = 0; j < changeTimes.length; j++) {
                long changeTime = changeTimes[j];
                // A NaN chainage marks a location without a chainage at that change time.
                double chainage = location.getAttributes(changeTime).getNumber(TaskRunDescriptor.NONE, chainageAttributeDef);
                final GeoPoint geoPoint = location.getGeoPoint(changeTime);

                final BranchPoint branchPoint = new BranchPoint(geoPoint, chainage, location.getId(), location.getName(), null);
                points[i][j] = branchPoint;
                if(!Double.isNaN(chainage)) {
                    masterPoints[i] = branchPoint;
                }
            }
        }

        // The row filter is true when any point in the row has a non-NaN chainage, e.g. a location
        // whose chainage is NaN at both of two change times fails it.
        final BranchPoint[][] array = Clasz.get(BranchPoint[].class).newArrayFromWhere(points, rows -> ObjectArrayUtils.isTrueForAny(rows, s -> !Double.isNaN(s.getChainage())));
        // removeNull drops the locations that never had a chainage, matching the rows rejected by
        // the filter above.
        final BranchPoint[] masterBranchPoints = BranchPoint.clasz.removeNull(masterPoints);

        // Both arrays are sorted by chainage, so the profile follows position along the line
        // rather than the location order in the set.
        Arrays.sort(masterBranchPoints, Comparator.comparingDouble(BranchPoint::getChainage));
        Arrays.sort(array, branchPointChainageComparator);
        return new TimeDependentLongitudinalProfileSeries(timeSeries, options, profileUnreliable, changeTimes, array, masterBranchPoints);
    }

    /**
     * Orders rows of branch points by the chainage of each row's first point with a non-NaN
     * chainage.
     */
    private static Comparator<BranchPoint[]> branchPointChainageComparator = LongitudinalProfileSeriesSets::compareChainageFromBranchPoints;

    /**
     * An empty or all-NaN row yields NaN, which Double.compare places after every number. For
     * example, rows whose first valid chainages are 120.0 and 35.5 sort as 35.5 first, then 120.0.
     */
    private static int compareChainageFromBranchPoints(BranchPoint[] o1, BranchPoint[] o2) {
        double chainage1 = Double.NaN;
        for (BranchPoint branchPoint : o1) {
            chainage1 = branchPoint.getChainage();
            if(!Double.isNaN(chainage1)) break;
        }

        double chainage2 = Double.NaN;
        for (BranchPoint branchPoint : o2) {
            chainage2 = branchPoint.getChainage();
            if(!Double.isNaN(chainage2)) break;
        }
        return Double.compare(chainage1, chainage2);
    }

    /**
     * The geometry is resolved in this order: the chainage-based geometry when the location set
     * has a chainage attribute, then the series' first geometry, then the header's geometry when
     * it is a profile with no domain parameters, then the first geometry across all arrays. A
     * missing or unsupported geometry becomes a two-point profile at offsets 0 and 1, so a branch
     * can still be created from it.
     */
    private static Geometry getGeometry(TimeSeriesArrays arrays, long time, TimeSeriesArray series, FewsTimeSeriesHeader header, Period period) {
        if (header.getTimeSeriesSet().getLocationSet() != null
                && header.getTimeSeriesSet().getLocationSet().getChainageAttributeDef() != null)
            return getGeometryFromChainage(time, header, period);

        Geometry seriesGeometry = series.getFirstGeometryDefinition();
        if(seriesGeometry == null && header.getDomainParameterCount() == 0 && header.getGeometry() instanceof ProfileGeometry) {
            seriesGeometry = header.getGeometry();
        }
        if (seriesGeometry == null) seriesGeometry = arrays.getFirstGeometry();
        if (seriesGeometry == null) return new ProfileGeometry(new double[]{0, 1}, new String[]{"a", "b"});
        if (seriesGeometry instanceof ProfileGeometry) return seriesGeometry;
        if (seriesGeometry instanceof RegularGridGeometry)
            log.error("Config.Error: grid type time series should not be configured in the filters, as they cannot be displayed in the TimeSeriesDisplay. Please use spacial display instead.");
        if (log.isDebugEnabled()) log.debug(header + ", unsupported geometry : " + seriesGeometry);
        return new ProfileGeometry(new double[]{0, 1}, new String[]{"a", "b"});
    }

    private static Geometry getGeometryFromChainage(long time, FewsTimeSeriesHeader header, Period period) {
        TimeSeriesSet set = header.getTimeSeriesSet();
        LocationSet locationSet = set.getLocationSet();
        Arguments.require.notNull(locationSet);

        AttributeDef chainageAttributeDef = getChainageAttributeDef(set);
        // Locations and their points geometry are both taken at the requested time.
        Locations locations = set.getOriginalLocations(time);
        Geometry pointsGeometry = locations.getPointsGeometry(time);

        if (useNonChainageGeometry(chainageAttributeDef, locations, pointsGeometry)) return pointsGeometry;
        return TimeSeriesViewUtils.getProfileGeometryFromChainage(time, locationSet, chainageAttributeDef, period);
    }

    /**
     * Returns true only when chainage is AttributeDef.NONE, a points geometry exists and there is
     * more than one location. For example, two locations without chainage use their point
     * positions, while a single location falls through to the chainage profile.
     */
    private static boolean useNonChainageGeometry(AttributeDef chainageAttributeDef, Locations locations, Geometry pointsGeometry) {
        if (chainageAttributeDef != AttributeDef.NONE) return false;
        if (pointsGeometry == null) return false;
        return locations.size() > 1;
    }

    /**
     * A missing location set maps to AttributeDef.NONE rather than null, which is the value
     * useNonChainageGeometry checks for.
     */
    private static AttributeDef getChainageAttributeDef(TimeSeriesSet set) {
        LocationSet locationSet = set.getLocationSet();
        return locationSet == null ? AttributeDef.NONE : locationSet.getChainageAttributeDef();
    }



    /**
     * Lookup is by identity, so an equal but distinct header object returns null.
     */
    public LongitudinalProfileSeries get(Object header) {
        return map.get(header);
    }

    public LongitudinalProfileSeries get(int index) {
        return values.get(index);
    }

    public int size() {
        return values.size();
    }

    /**
     * Updates all series for a specific time.
     *
     * @param time the time in milliseconds
     */
    public void update(long time) {
        // Calls every series in list order; the constructor relies on this for the initial
        // refresh.
        for(int i = 0; i < values.size(); ++i)
            values.get(i).update(time);
    }
}
