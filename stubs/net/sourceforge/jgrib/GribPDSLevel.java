// Stand-in for jgrib (net.sourceforge.jgrib): the level of a record, its type index (GRIB table
// 3), name, units and value.
package net.sourceforge.jgrib;

public class GribPDSLevel {
    private final int index;
    private final String name;
    private final String units;
    private final float level;

    public GribPDSLevel(int index, String name, String units, float level) {
        this.index = index;
        this.name = name;
        this.units = units;
        this.level = level;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getUnits() {
        return units;
    }

    public float getLevel() {
        return level;
    }
}
