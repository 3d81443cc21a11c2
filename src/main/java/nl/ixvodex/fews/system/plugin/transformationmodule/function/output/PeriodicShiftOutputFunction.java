package nl.ixvodex.fews.system.plugin.transformationmodule.function.output;

/**
 * Function with a periodic output, e.g. a direction in degrees: values outside the range are
 * shifted by whole periods (upper limit minus lower limit) into it.
 */
public interface PeriodicShiftOutputFunction
{
   float getPeriodicOutputRangeLowerLimit();

   float getPeriodicOutputRangeUpperLimit();
}
