/*
 * Holds the per-cell working arrays for one coverage accumulation range. The arrays are kept by
 * reference, so updates made through the getters persist across time steps.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation;

public class AccumulationFunctionCoverageParameters
{
    private final float[] inputValues;
    /**
     * The number of grid cells; the loops in the coverage step index all three arrays up to this
     * count.
     */
    private final int cellCount;
    private final float[] sumBuffer;
    private final int[] countBuffer;

    public float[] getInputValues()
    {
        return inputValues;
    }

    public int getCellCount()
    {
        return cellCount;
    }

    public float[] getSumBuffer()
    {
        return sumBuffer;
    }

    public int[] getCountBuffer()
    {
        return countBuffer;
    }

    public AccumulationFunctionCoverageParameters(float[] inputValues, int cellCount, float[] sumBuffer, int[] countBuffer)
    {
        this.inputValues = inputValues;
        this.cellCount = cellCount;
        this.sumBuffer = sumBuffer;
        this.countBuffer = countBuffer;
    }
}
