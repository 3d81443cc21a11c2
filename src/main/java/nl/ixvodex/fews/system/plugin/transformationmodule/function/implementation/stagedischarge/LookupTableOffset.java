/*
 * Holds a step table that maps a stage to a stage offset. It keeps two parallel arrays filled slot
 * by slot through setOffset. getOffset returns the offset of the band the value falls in. The
 * empty instance from getEmptyLookupOffset has null arrays, so size is 0 and every lookup yields
 * 0.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.stagedischarge;

/**
 * used for defining a lookup table that also contains a stage offset.
 */
public class LookupTableOffset {

    /**
     * table and offset always have the same length, because both are created together in the sized
     * constructor.
     */
    private float[] table = null;
    private float[] offset = null;

    private LookupTableOffset() {
    }


    public LookupTableOffset(int size) {
        table = new float[size];
        offset = new float[size];
    }

    public void setOffset(int position, float tableValue, float offsetValue) {
        table[position] = tableValue;
        offset[position] = offsetValue;
    }

    /**
     * Bands are half-open [table[i-1], table[i]), and the last band is open-ended. Example: table
     * {1,3} with offsets {0.5,0.8} gives 0 for 0, 0.5 for 2 and 0.8 for 5.
     */
    public float getOffset(float tableValue) {
        if (table == null || table.length == 0) {
            return 0;
        } else if (table.length == 1) {
            if (table[0] <= tableValue) {
                return offset[0];
            } else {
                return 0.0f; // equal 0.0 offset
            }
        } else {
            if (tableValue < table[0]) {
                return 0.0f; // equal 0.0 offset
            }
            for (int i = 1; i < table.length; i++) {
                if (tableValue >= table[i - 1] && tableValue < table[i]) {
                    return offset[i - 1];
                }
            }
            return offset[table.length - 1];
        }
    }

    static public LookupTableOffset getEmptyLookupOffset() {
        return new LookupTableOffset();
    }

    public int size() {
        return table == null ? 0 : table.length;
    }

    /**
     * The NaN pair is returned only for the empty instance; a position outside a sized table
     * throws from the array access.
     */
    public float[] getOffsetRecord(int position) {
        float[] record = new float[2];
        if (table != null) {
            record[0] = table[position];
            record[1] = offset[position];
        } else {
            record[0] = Float.NaN;
            record[1] = Float.NaN;
        }
        return record;
    }
}
