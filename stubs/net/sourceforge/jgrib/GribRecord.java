// Stand-in for jgrib (net.sourceforge.jgrib): one GRIB record, its product and grid sections and
// its decoded values.
package net.sourceforge.jgrib;

public class GribRecord {
    private final GribRecordPDS pds;
    private final GribRecordGDS gds;
    private final String unit;
    private final float scale;
    private float[] values;

    public GribRecord(GribRecordPDS pds, GribRecordGDS gds, String unit, float scale, float[] values) {
        this.pds = pds;
        this.gds = gds;
        this.unit = unit;
        this.scale = scale;
        this.values = values;
    }

    public GribRecordPDS getPDS() {
        return pds;
    }

    public GribRecordGDS getGDS() {
        return gds;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * The resolution of the values, the step between two values the record can hold.
     */
    public float getScale() {
        return scale;
    }

    public float[] getValues() throws NoValidGribException {
        if (values == null) throw new NoValidGribException("record disposed");
        return values;
    }

    /**
     * Releases the values.
     */
    public void dispose() {
        values = null;
    }
}
