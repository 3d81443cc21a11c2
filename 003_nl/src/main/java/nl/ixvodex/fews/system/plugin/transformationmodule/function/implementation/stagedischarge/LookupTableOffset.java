/*
 * Holds a stepwise lookup from a key to an offset. setOffset fills two parallel arrays by index.
 * getOffset returns the offset of the interval that contains a stage. size and getOffsetRecord
 * expose the rows one at a time.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.stagedischarge;

public class LookupTableOffset {

    private float[] table = null;
    private float[] offset = null;

    private LookupTableOffset() {
    }

    public LookupTableOffset(int size) {
        table = new float[size];
        offset = new float[size];
    }

    /**
     * The index must be below the size given to the constructor, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public void setOffset(int index, float discharge, float offset) {
        this.table[index] = discharge;
        this.offset[index] = offset;
    }

    /**
     * With one row, the offset applies only from its key upward, and below it 0 is returned. With
     * more rows, the offset of the row starting interval [table[i-1], table[i]) is used. Any stage
     * in no interval, including NaN or one below the first key, gets the last offset. For example,
     * with keys {0,1,2} and offsets {a,b,c}, 1.5 gives b, and both 5 and -1 give c.
     */
    public float getOffset(float stage) {
        float offsetOut = 0.0f;
        if (table == null || table.length == 0) {
            return offsetOut;
        }
        if (table.length == 1) {
            if (table[0] <= stage) {
                offsetOut = offset[0];
            }
        } else {
            for (int i = 1; i < table.length; i++) {
                if (stage >= table[i - 1] && stage < table[i]) {
                    // take the offset between table[i-1] and table[i]
                    offsetOut = offset[i - 1];
                    break;
                }
                // stage not within any interval of the table: take the last offset
                if (i == table.length - 1) {
                    offsetOut = offset[i];
                }
            }
        }
        return offsetOut;
    }

    /**
     * Uses the private constructor, so both arrays stay null. As a result size is 0, getOffset
     * returns 0 and getOffsetRecord returns two NaN values.
     */
    public static LookupTableOffset getEmptyLookupOffset() {
        return new LookupTableOffset();
    }

    public int size() {
        return table == null ? 0 : table.length;
    }

    public float[] getOffsetRecord(int i) {
        float[] result = new float[2];
        if (table != null) {
            result[0] = table[i];
            result[1] = offset[i];
        } else {
            result[0] = Float.NaN;
            result[1] = Float.NaN;
        }
        return result;
    }
}
