/*
 * Preallocates work arrays for size float values: a compressed byte buffer sized by CompressUtils
 * for REAL4 data, a raw buffer of four bytes per float, and four float arrays.
 */
package nl.ixvodex.util.coverage;

import nl.ixvodex.util.CompressUtils;
import nl.ixvodex.util.NumberType;

public class TempBuffers {
    final byte[] compressed;
    final byte[] uncompressed;
    final float[] floats;
    final float[] aFloats;
    final float[] bFloats;
    final float[] cFloats;

    public TempBuffers(int size) {
        int maxCompressedSize = CompressUtils.getMaxCompressedSize(size, NumberType.REAL4);
        compressed = new byte[maxCompressedSize];
        uncompressed = new byte[4*size];
        floats = new float[size];
        aFloats= new float[size];
        bFloats= new float[size];
        cFloats= new float[size];
    }
}
