/*
 * Holds the array of locations read from a PI locations document, together with its format version
 * and geographic datum, and gives indexed access to the entries. The array passed in is stored and
 * returned by getLocations as is, so changes made through either reference are shared.
 */
package nl.ixvodex.fews.pi;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.geodatum.GeoDatum;

public final class PiLocations {
    private final String version;
    private final PiLocation[] locations;
    private final GeoDatum geoDatum;

    public PiLocations(PiLocation[] locations) {
        this("1.9", GeoDatum.WGS_1984, locations);
    }

    /**
     * A null datum falls back to WGS 1984. The version is stored as given and may be null; only
     * the array is required.
     */
    public PiLocations(String version, GeoDatum geoDatum, PiLocation[] locations) {
        Arguments.require.notNull(locations);
        if (geoDatum == null) {
            this.geoDatum = GeoDatum.WGS_1984;
        }
        else {
            this.geoDatum = geoDatum;
        }

        this.version = version;
        this.locations = locations;
    }

    public PiLocation[] getLocations() {
        return this.locations;
    }

    public String getVersion() {
        return this.version;
    }

    public GeoDatum getGeoDatum() {
        return this.geoDatum;
    }

    public int getLocationCount() {
        return this.locations.length;
    }

    /**
     * The range check is done here so the message carries both the requested index and the length,
     * e.g. index=3 length=3.
     */
    public PiLocation getItem(int index) {
        if (index >= 0 && index < this.locations.length) {
            return this.locations[index];
        }
        else {
            throw new IndexOutOfBoundsException("index=" + index + " length=" + this.locations.length);
        }
    }
}
