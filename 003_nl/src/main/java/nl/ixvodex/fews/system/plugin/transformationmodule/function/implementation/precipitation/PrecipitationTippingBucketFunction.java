package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.precipitation;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/*
   Description                To calculate accumulated precipitation over fixed time periods from a precipitation time series with irregular time step.

   Functional                 The input (source) time series is an irregular time series containing the change in recording amount of
                              a rain gauge. The output of the first time step is missing. THe output of each continuing time step is the
                              sum of the reliable input values in the period between the current time step and previous time step.

   Input(s)
   =========== ===================== =========================== ================== ============================== ==============
   Name        Internal id           Units                       Physical           Missing value                  Note
                                                                 parameter
   input       input internal id     Millimeter                  Precipitation      nan
   =========== ===================== =========================== ================== ============================== ==============

   Output(s)
   =========== ===================== =========================== ================== ============================== ==============
   Name        Internal id           Units                       Physical           Missing value                  Note
                                                                 parameter
   output      output internal id    Millimeter                  Precipitation      nan
   =========== ===================== =========================== ================== ============================== ==============
*/
public class PrecipitationTippingBucketFunction implements Calculation {
   @Input TimeSeriesArray input = null;
   @Output TimeSeriesArray output = null;

   /**
    * Input must be irregular and output regular. Output index 0 is never written, since it has no
    * previous output time to start from.
    */
   public void calculate() {
      if (input.getTimeStep().isRegular())
         throw new IllegalArgumentException(getClass().getSimpleName() + " requires an input time series with an irregular time step.");
      if (!output.getTimeStep().isRegular())
         throw new IllegalArgumentException(getClass().getSimpleName() + " requires an output time series with a regular time step.");

      // each output step sums the input values after the previous output time up to and including the current one
      for (int outputIndex = 1; outputIndex < output.size(); outputIndex++) {
         long startTime = output.getTime(outputIndex - 1);
         long endTime = output.getTime(outputIndex);

         // The +1 excludes the previous output time, so an input value exactly on a boundary is
         // counted in one step only.
         Period period = new Period(startTime + 1, endTime);
         TimeSeriesArray subArray = input.subArray(period);
         // Empty or all-missing periods give NaN, not 0.
         if (subArray.isEmpty() || subArray.isCompletelyMissing())
            output.putOriginal(output.getTime(outputIndex), Float.NaN);
         else {
            // Starting from NaN, the first reliable value replaces the sum, so a period with only
            // unreliable values stays NaN instead of 0.
            float sum = Float.NaN;
            for (int index = 0; index < subArray.size(); index++) {
               if (!subArray.isValueUnreliable(index)) {
                  if (Float.isNaN(sum))
                     sum = subArray.getValue(index);
                  else
                     sum += subArray.getValue(index);
               }
            }
            // Example: hourly outputs at 01:00 and 02:00, with inputs 0.2 at 01:10, 0.4 unreliable
            // at 01:40 and 0.2 at 02:00, give 0.4 at 02:00.
            output.putOriginal(output.getTime(outputIndex), sum);
         }
      }
   }
}
