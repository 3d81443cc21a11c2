/*
 * Pairs a parameter with a location as an immutable key whose equality and hash depend only on the
 * two fields; the hash is computed lazily and cached, and key() builds an id-based string.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;

public class ParameterLocation {

    private final Parameter parameter;
    private final Location location;
    /**
     * Zero means not yet computed; a pair whose real hash is zero is simply recomputed on every
     * call, with the same result.
     */
    private transient int cachedHashCode = 0;

    public ParameterLocation(Parameter parameter,Location location) {
        this.parameter = parameter;
        this.location = location;
    }

    public Parameter getParameter() {
        return parameter;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ParameterLocation)) return false;

        final ParameterLocation parLocKey = (ParameterLocation) o;

        if(!location.equals(parLocKey.location) ) return false;
        if(!parameter.equals(parLocKey.parameter)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        if (cachedHashCode == 0) {
            int h = parameter.hashCode();
            // For example, a parameter hash of 3 and a location hash of 5 give 29*3+5 = 92.
            h = 29 * h + location.hashCode();
            cachedHashCode = h;
        }
        return cachedHashCode;
    }

    @Override
    public String toString() {
        return parameter + ":" + location;
    }

    public String key() {
        return parameter.getId() + ":" + location.getId();
    }
}
