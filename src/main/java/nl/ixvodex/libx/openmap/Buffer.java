/*
 * Keeps two int arrays of equal length that grow together and are handed out directly for callers
 * to reuse.
 */
package nl.ixvodex.libx.openmap;

import nl.ixvodex.util.IntArrayUtils;

class Buffer
{
    private int[] xs = IntArrayUtils.EMPTY_ARRAY;
    private int[] ys = IntArrayUtils.EMPTY_ARRAY;

    void ensureCapacity(final int size)
    {
        if (xs.length >= size) return;
        // Grows to half again the request, so a size of 10 gives 15; earlier contents are dropped,
        // not copied.
        xs = new int[size * 3 / 2];
        ys = new int[size * 3 / 2];
    }

    public int[] getXs()
    {
        return xs;
    }

    public int[] getYs()
    {
        return ys;
    }
}
