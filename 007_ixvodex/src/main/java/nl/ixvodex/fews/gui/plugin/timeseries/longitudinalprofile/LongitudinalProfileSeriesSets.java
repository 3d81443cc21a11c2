/*
 * Builds one LongitudinalProfileSeries per array in a TimeSeriesArrays, keeps them in input order,
 * and indexes them by the identity of each array's header. If a location has no branch, one is
 * built from a profile geometry. That geometry is resolved from chainage attributes, from the
 * array or its header, from the first geometry in the collection, or from a two-point fallback.
 * After construction every series is positioned at one time, and update later moves all of them
 * together.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Branch;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LongitudinalProfileSeriesSets {
    private static final Logger log = LogManager.getLogger();

    /**
     * Identity-keyed, so get(Object) only finds a series when given the exact header instance the
     * array returned, not an equal copy.
     */
    private final IdentityHashMap<Object, LongitudinalProfileSeries> map = new IdentityHashMap<Object, LongitudinalProfileSeries>(0);
    /**
     * Kept alongside the map so index access follows the order of timeSeriesArrays.
     */
    private final ArrayList<LongitudinalProfileSeries> values = new ArrayList<LongitudinalProfileSeries>(0);

    public LongitudinalProfileSeriesSets(final TimeSeriesArrays timeSeriesArrays,
                                         final RegionConfig regionConfig,
                                         final TimeSeriesDisplayOptions timeSeriesDisplayOptions,
                                         final boolean waterLevelIsVertical,
                                         final long changedTimestamp,
                                         final boolean useChainages) {
        Arguments.require.notNull(timeSeriesArrays).notNull(regionConfig).notNull(timeSeriesDisplayOptions);
        // Only non-scalar arrays are accepted; a scalar in the collection fails the whole
        // construction.
        if (timeSeriesArrays.containsScalars()) {
            throw new IllegalArgumentException("timeSeriesArrays.containsScalars()");
        }
        for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            Branch branch = header.getLocation().getBranch();

            // A location with its own branch is used as is; otherwise a branch is created from the
            // resolved profile geometry.
            if (branch == null) {
                final Geometry geometry = getGeometry(timeSeriesArrays, changedTimestamp, timeSeriesArray, header);
                // The location set is only handed to the branch when the set is an on-the-fly
                // longitudinal profile.
                final LocationSet locationSet = header.getTimeSeriesSet().isOnTheFlyLongitudinalProfile() ? header.getTimeSeriesSet().getLocationSet() : null;
                branch = Branch.createBranchFromProfileGeometry((ProfileGeometry) geometry, header.getLocation(), locationSet, changedTimestamp);
            }

            final LongitudinalProfileSeries timeSeriesSet = new LongitudinalProfileSeries(timeSeriesArray, branch, timeSeriesDisplayOptions, waterLevelIsVertical, useChainages);
            map.put(timeSeriesArray.getHeader(), timeSeriesSet);
            values.add(timeSeriesSet);
        }
        final Period visiblePeriod = timeSeriesArrays.getPeriod();
        // With a NEVER period no initial update happens and the series stay unpositioned.
        if (visiblePeriod != Period.NEVER) {
            // Long.MIN_VALUE means no changed time was given; a given time outside the visible
            // period also falls back to the period start.
            if (changedTimestamp != Long.MIN_VALUE && visiblePeriod.contains(changedTimestamp)) {
                update(changedTimestamp);
            }
            else {
                update(visiblePeriod.getStartTime());
            }
        }
    }

    private static Geometry getGeometry(final TimeSeriesArrays timeSeriesArrays,
                                        final long changedTimestamp,
                                        final TimeSeriesArray timeSeriesArray,
                                        final FewsTimeSeriesHeader header) {
        // A location set with a chainage attribute overrides any geometry stored on the arrays.
        if(header.getTimeSeriesSet().getLocationSet() != null &&
                header.getTimeSeriesSet().getLocationSet().getChainageAttributeDef() != null){
            return getGeometryFromChainage(changedTimestamp, header);
        }
        Geometry geometry = timeSeriesArray.getFirstGeometryDefinition();
        // The header geometry is only used when the header has no domain parameters and it already
        // is a ProfileGeometry.
        if (geometry == null && header.getDomainParameterCount() == 0 && header.getGeometry() instanceof ProfileGeometry) {
            geometry = header.getGeometry();
        }
        if (geometry == null) {
            geometry = timeSeriesArrays.getFirstGeometry();
        }
        if (geometry == null) {
            // With no geometry anywhere, a two-point profile at 0 and 1 still lets a branch be
            // built.
            return new ProfileGeometry(new double[]{0, 1}, new String[]{"a", "b"});
        }
        else if (geometry instanceof ProfileGeometry) {
            return geometry;
        }
        else {
            // A grid geometry is reported as a configuration error but still gets the two-point
            // fallback.
            if(geometry instanceof RegularGridGeometry){
                log.error("Config.Error: grid type time series should not be configured in the filters, as they cannot be displayed in the TimeSeriesDisplay. Please use spacial display instead.");
            }
            if (log.isDebugEnabled()) log.debug(header + ", unsupported geometry : " + geometry);
            return new ProfileGeometry(new double[]{0, 1}, new String[]{"a", "b"});
        }
    }

    /**
     * Prefers the points geometry of the locations valid at changedTimestamp. Otherwise it builds
     * a profile from every location over any time, labelled by location id and positioned by its
     * chainage attribute.
     */
    private static Geometry getGeometryFromChainage(final long changedTimestamp, final FewsTimeSeriesHeader header) {

        Arguments.require.notNull(header.getTimeSeriesSet().getLocationSet());
        Locations locations = header.getTimeSeriesSet().getOriginalLocations(changedTimestamp);
        final Geometry geometry = locations.getPointsGeometry(changedTimestamp);
        // A single location or a missing geometry is not enough for a profile, so chainages are
        // read instead.
        if (geometry != null && locations.size() > 1) return geometry;
        locations = header.getTimeSeriesSet().getOriginalLocations(Period.ANY_TIME);
        final double[] chainages = new double[locations.size()];
        final String[] labels = new String[locations.size()];
        for (int i = 0; i < locations.size(); i++) {
            final Location location = locations.get(i);
            labels[i] = location.getId();

            assert header.getTimeSeriesSet().getLocationSet() != null;
            final LocationSet locationSet = header.getTimeSeriesSet().getLocationSet();
            final AttributeDef chainageAttributeDef = locationSet.getChainageAttributeDef();
            // The attribute is read at the end of the location's visibility period, so a chainage
            // that changed over time yields its latest value.
            chainages[i] = location.getAttributes(location.getVisibilityPeriod().getEndTime()).
                    getNumber(TaskRunDescriptor.NONE, chainageAttributeDef);
        }
        return new ProfileGeometry(chainages, labels);
    }

    public LongitudinalProfileSeries get(final Object objectWithGeometry) {
        return map.get(objectWithGeometry);
    }

    public LongitudinalProfileSeries get(final int index) {
        return values.get(index);
    }

    public int size() {
        return values.size();
    }

    /**
     * Each series is moved to the same timestamp in list order.
     */
    public void update(final long changedTimestamp) {
        for (int i = 0; i < values.size(); i++) {
            values.get(i).update(changedTimestamp);
        }
    }
}
