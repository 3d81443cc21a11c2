package nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import nl.ixvodex.fews.system.data.config.region.Branch;
import nl.ixvodex.fews.system.data.config.region.Branches;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/** Contains a set of longitudinalProfileSeries. */
public class LongitudinalProfileSeriesSets {

    /**
     * Keyed by identity, so get(Object) needs the exact header instance from the array, not an
     * equal copy.
     */
    private final IdentityHashMap<Object, LongitudinalProfileSeries> map =
        new IdentityHashMap<Object, LongitudinalProfileSeries>(0);
    private final ArrayList<LongitudinalProfileSeries> values = new ArrayList<LongitudinalProfileSeries>(0);

    /**
     * Constructor creates a set of longitudinalProfileSeries.
     *
     * @param   timeSeriesArrays               an array of longitudinal profile TimeSeriesArray.
     * @param   regionConfig                   the region configuration with the branches and
     *                                         locations.
     * @param   displayOptions                 the TimeSeriesDisplayOptions.
     * @param   time                           a long.
     * @param   neverDrawBranchCharacteristics when true, only profile series without branch
     *                                         characteristics series are created.
     *
     * @throws  IllegalArgumentException  when timeSeriesArrays contains scalar TimeSeriesArray.
     */
    public LongitudinalProfileSeriesSets(
            TimeSeriesArrays timeSeriesArrays,
            RegionConfig regionConfig,
            TimeSeriesDisplayOptions displayOptions,
            long time,
            boolean neverDrawBranchCharacteristics) {
        // Check arguments.
        if (timeSeriesArrays == null) {
            throw new NullPointerException("argument timeSeriesArrays == null");
        }
        if (regionConfig == null) {
            throw new NullPointerException("argument regionConfig == null");
        }
        if (displayOptions == null) {
            throw new NullPointerException("argument displayOptions == null");
        }
        if (timeSeriesArrays.containsScalars()) {
            throw new IllegalArgumentException(
                "timeSeriesArray must contain only long.profile arrays !");
        }

        // Add series per timeseries array to this LongProfileSeries.
        Branches branches = regionConfig.getBranches();
        Locations locations = regionConfig.getLocations();

        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            String locationId = array.getHeader().getLocationId();
            Branch branch = branches.get(locationId);
            // A location without a configured branch gets a branch built from the array's profile
            // geometry.
            if (branch == null) {
                // Construct a temporary branch.
                Geometry geometry = array.getFirstDefinition();
                if( geometry == null )
                    geometry = new ProfileGeometry(new double[] {0.0, 1.0}, new String[] {"a", "b"});
                // The first definition must be a ProfileGeometry, or this cast throws
                // ClassCastException.
                branch = Branch.createBranchFromProfileGeometry(
                        (ProfileGeometry) geometry,       // give this a proper geometry or construct an artificial geometry if a default branch is added
                        locations.get(locationId));
            }
            LongitudinalProfileSeries profileSeries =
                new LongitudinalProfileSeries(
                    array, branch, displayOptions, neverDrawBranchCharacteristics);

            // Arrays sharing one header instance leave only the last series in map, while values
            // keeps all of them.
            this.map.put(array.getHeader(), profileSeries);
            this.values.add(profileSeries);
        }
        Period period = timeSeriesArrays.getPeriod();
        // With Period.NEVER no update runs, so every profile row stays NaN.
        if (period != Period.NEVER) {
            // Long.MIN_VALUE stands for no requested time. A time outside the period also falls
            // back to the start.
            if (time == Long.MIN_VALUE || !period.contains(time)) {
                update(period.getStartTime());
            } else {
                update(time);
            }
        }
    }

    public LongitudinalProfileSeries get(Object key) {
        return this.map.get(key);
    }

    public LongitudinalProfileSeries get(int index) {
        return this.values.get(index);
    }

    public int size() {
        return this.values.size();
    }

    public void update(long time) {
        for (int i = 0; i < values.size(); i++) {
            LongitudinalProfileSeries profileSeries = values.get(i);
            profileSeries.update(time);
        }
    }
}
