package nl.ixvodex.fews.system.plugin.errormodel;

@Deprecated
public class Utils {
    private Utils() {}

    /**
     * Gets a part from a array and puts it into a new array.
     *
     * @param anArray    array to be picked from.
     * @param beginIndex the begin index to start from.
     * @return new array containing the selected values.
     */
    @Deprecated
    public static double[] subArray(final double[] anArray, final int beginIndex) {
        // Copies from beginIndex through the last element.
        return subArray(anArray, beginIndex, anArray.length);
    }

    /**
     * Gets the rough equivalent for Matlab e([index1:index2]) command with a doubles array.
     *
     * @param anArray    Array to be picked from.
     * @param beginIndex The begin index to start from.
     * @param endIndex   The end index to end at.
     * @return New array containing the selected values.
     */
    @Deprecated
    public static double[] subArray(final double[] anArray, final int beginIndex, final int endIndex) {
        if (anArray == null) throw new IllegalArgumentException("anArray == null");

        // endIndex is exclusive, so beginIndex 2 and endIndex 5 give the three values at 2, 3 and
        // 4. If endIndex is less than beginIndex, the array allocation throws.
        final int length = endIndex - beginIndex;
        final double[] res = new double[length];
        System.arraycopy(anArray, beginIndex, res, 0, length);
        return res;
    }
}
