/*
 * Declares the read-only, ordered list of locations used across region configuration. It adds
 * geometry, subset, sorting and time-visibility queries to the list and lookup defaults it
 * inherits. NONE is the same object as Location.NONE, so that constant is itself a Locations
 * holding no entry.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IdentityKeyProvider;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.NotNone;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;

public interface Locations extends MemorySizeProvider, LocationsDefaults, IdentityKeyProvider, NotNone {
    Clasz<Locations> clasz = Clasz.get(Locations.class);

    /**
     * The empty list: Location.NONE, which holds no location.
     */
    Locations NONE = Location.NONE;

    @Nullable Location getFirst();

    int indexOf(Location location);

    Locations retainAll(Locations locations);

    Locations retainAll(Set<Location> locations);

    Geometry getPointsGeometry(long time);

    Geometry getPointsGeometry(long time, AttributeDef xField, AttributeDef yField);

    /**
     * Unlike getPointsGeometry, this and getLinesGeometry may return null.
     */
    @Nullable Geometry getPolygonsGeometry(GeoDatum geoDatum, long time);

    @Nullable Geometry getLinesGeometry(long time);

    Location[] getPolygonlessLocations();

    boolean isPolygonAvailableForEveryLocation();

    boolean isLineAvailableForEveryLocation();

    Locations getSorted();

    Locations getSubSet(Constraint<Location> constraint);

    Locations getVisible(Period period);

    void addTo(Collection<Location> locations, Constraint<Location> constraint);

    void addTo(Period period, long[] times);

    boolean hasVisibilityPeriod();

    boolean isTimeDependentSet();

    boolean isModifierDependentSet();

}
