// Stand-in for jgrib (net.sourceforge.jgrib): the grid description of a regular latitude/longitude
// grid.
package net.sourceforge.jgrib;

public class GribGDSLatLon extends GribRecordGDS {
    public GribGDSLatLon(int gridNX, int gridNY, double gridLat1, double gridLon1, double gridLat2, double gridLon2, double gridDX, double gridDY) {
        super(gridNX, gridNY, gridLat1, gridLon1, gridLat2, gridLon2, gridDX, gridDY);
    }
}
