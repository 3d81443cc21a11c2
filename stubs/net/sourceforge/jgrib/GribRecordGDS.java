// Stand-in for jgrib (net.sourceforge.jgrib): the grid description section of a record, the
// number of cells, the first and last cell centres and the cell steps (negative for a grid
// running west or south).
package net.sourceforge.jgrib;

public class GribRecordGDS {
    private final int gridNX;
    private final int gridNY;
    private final double gridLat1;
    private final double gridLon1;
    private final double gridLat2;
    private final double gridLon2;
    private final double gridDX;
    private final double gridDY;

    public GribRecordGDS(int gridNX, int gridNY, double gridLat1, double gridLon1, double gridLat2, double gridLon2, double gridDX, double gridDY) {
        this.gridNX = gridNX;
        this.gridNY = gridNY;
        this.gridLat1 = gridLat1;
        this.gridLon1 = gridLon1;
        this.gridLat2 = gridLat2;
        this.gridLon2 = gridLon2;
        this.gridDX = gridDX;
        this.gridDY = gridDY;
    }

    public int getGridNX() {
        return gridNX;
    }

    public int getGridNY() {
        return gridNY;
    }

    public double getGridLat1() {
        return gridLat1;
    }

    public double getGridLon1() {
        return gridLon1;
    }

    public double getGridLat2() {
        return gridLat2;
    }

    public double getGridLon2() {
        return gridLon2;
    }

    public double getGridDX() {
        return gridDX;
    }

    public double getGridDY() {
        return gridDY;
    }
}
