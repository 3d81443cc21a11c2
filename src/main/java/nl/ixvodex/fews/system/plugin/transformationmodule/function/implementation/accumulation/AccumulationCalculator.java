/*
 * Turns a running sum and count into an output value: SUM returns the sum unchanged, and MEAN
 * divides it by the count. Any other type throws an exception.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation;

public class AccumulationCalculator
{
    private AccumulationCalculator()
    {
    }

    //TODO Handle NaN?
    public static float calculateAccumulation(AccumulationType type, float previousValue, int previousCount) throws Exception
    {
        switch(type)
        {
            case MEAN:
                // A MEAN over no counted values returns 0 rather than dividing by zero.
                if (previousCount == 0)
                {
                    return 0f;
                }
                else
                {
                    return previousValue / previousCount;
                }
            case SUM:
                return previousValue;
            default:
                throw new Exception("Unknown accumulation type '" + type + "'.");
        }
    }
}
