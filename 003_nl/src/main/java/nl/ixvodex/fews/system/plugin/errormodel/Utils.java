package nl.ixvodex.fews.system.plugin.errormodel;

/**
 * Utility methods used by various classes.
 */

@Deprecated
public class Utils {

    /**
     * Private so the class only offers static methods.
     */
    private Utils() {
    }

    /**
     * Returns <code>anArray</code> partially copied from <code>fromIndex</code>
     * (inclusive) to the end.  The length of the returned array is
     * <code>anArray.length - fromIndex</code>.
     *
     * @param anArray an array to be copied.
     * @param fromIndex index to start the copy.
     * @return a double[] copy of the original <code>double[]</code>.
     */
    @Deprecated
    public static double[] subArray(double[] anArray, int fromIndex) {
        // fromIndex equal to anArray.length yields an empty array.
        return subArray(anArray, fromIndex, anArray.length);
    }

    /**
     * Returns <code>anArray</code> partially copied from <code>fromIndex</code>
     * (inclusive) to <code>toIndex</code> (exclusive).  The length of the
     * returned array is <code>toIndex - fromIndex</code>.  The specified range
     * must exist within the current range of <code>anArray</code>.  That is,
     * <code>toIndex</code> must not exceed <code>anArray.length</code>,
     * and <code>fromIndex</code> must not exceed <code>toIndex</code>.
     * <p>
     * The new array contains the same elements of the specified range of the
     * original array, up to but excluding the element with index
     * <code>toIndex</code>.  The length of the new array will be
     * <code>toIndex - fromIndex</code>.
     *
     * @param anArray an array to be copied.
     * @param fromIndex index to start the copy.
     * @param toIndex index to stop the copy.
     * @return a double[] copy of the original <code>double[]</code>.
     * @throws IllegalArgumentException if <code>anArray</code> is <code>null</code>
     */
    @Deprecated
    public static double[] subArray(double[] anArray, int fromIndex, int toIndex) {
        if (anArray == null) {
            throw new IllegalArgumentException("anArray == null");
        }
        // Only null is reported as IllegalArgumentException. fromIndex > toIndex gives
        // NegativeArraySizeException here, and indices outside the array make System.arraycopy
        // throw IndexOutOfBoundsException. fromIndex 2, toIndex 5 gives 3 elements.
        int newLength = toIndex - fromIndex;
        double[] newArray = new double[newLength];
        System.arraycopy(anArray, fromIndex, newArray, 0, newLength);
        return newArray;
    }
}
