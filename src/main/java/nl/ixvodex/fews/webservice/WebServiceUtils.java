/*
 * Converts between the web service TimeSeries value type and the library's TimeSeriesArray types
 * in both directions. Values are placed at the start time plus successive steps, with the step
 * rebuilt from whole seconds. In the other direction, each series takes its step, period and
 * values from the array. The array forms map one to one, in the same order.
 */
package nl.ixvodex.fews.webservice;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Simple utils to convert FEWS Steering webservice time series arrays into TimeSeriesArray(s) and back again
 *
 */
public class WebServiceUtils
{
   // Helper class
   private WebServiceUtils()
   {
   }

   public static TimeSeriesArrays convert(TimeSeries[] timeSeries) {
     TimeSeriesArrays res = new TimeSeriesArrays(DefaultTimeSeriesHeader.class, timeSeries.length);
     for (int i = 0; i < timeSeries.length; i++) {
       res.add(convert(timeSeries[i] ));
     }
     return res;
   }

   public static TimeSeriesArray convert(TimeSeries timeSeries) {
     DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
     header.setLocationId(timeSeries.getLocationId());
     header.setParameterId(timeSeries.getParameterId());
     // The step is built first because the header, the array and the time loop below all use it.
     TimeStep timeStep = getTimeStep(timeSeries);
     header.setTimeStep(timeStep);

     TimeSeriesArray res = new TimeSeriesArray(header, header.getTimeStep(), 0);
     if (timeSeries.getStartDateTime() != null) {
        Period period = new Period(timeSeries.getStartDateTime(), timeSeries.getEndDateTime());
        // Reserving the full period up front avoids repeated growth while values are put.
        res.ensureCapacity(period);
     }
     float[] floats = timeSeries.getValues();
     long time = (timeSeries.getStartDateTime().getTime());
     // With a start of 00:00, a 3600 s step and three values, the values are put at 00:00, 01:00
     // and 02:00. The end date is not used to place values.
     for (int i = 0; i < floats.length; i++) {
       res.put(time, floats[i]);
       time = timeStep.nextTime(time);
     }
     return res;
   }

   public static TimeSeries[] convert(TimeSeriesArrays timeSeriesArrays) {
     TimeSeries[] res = new TimeSeries[timeSeriesArrays.size()];
     for (int i = 0; i < res.length; i++) {
       res[i] = convert(timeSeriesArrays.get(i));
     }
     return res;
   }

   public static TimeSeries convert(TimeSeriesArray timeSeriesArray) {
     TimeSeriesHeader header = timeSeriesArray.getHeader();
     Period period = timeSeriesArray.getPeriod();

     // An empty array is given a time step of 0 instead of reading its time step.
     if(timeSeriesArray.isEmpty()) {
       return new TimeSeries(
          header.getParameterId(),
          header.getLocationId(),
          0,
          period.getStartDate(),
          period.getEndDate(),
          Float.NaN,
          timeSeriesArray.toFloatArray());
     } else {
       return new TimeSeries(
          header.getParameterId(),
          header.getLocationId(),
          (int) (timeSeriesArray.getTimeStep().getStepMillis() / 1000),
          period.getStartDate(),
          period.getEndDate(),
          Float.NaN,
          timeSeriesArray.toFloatArray());
     }
   }

   public static TimeStep getTimeStep(TimeSeries timeSeries) {
     long timeStepMillis = timeSeries.getTimeStepSeconds()*1000L;
     // The step must be a whole number of minutes. For example, 300 s gives 300000 ms, which is
     // accepted, while 90 s gives 90000 ms and is rejected.
     if (timeStepMillis % (1000*60) != 0) {
       throw new IllegalArgumentException("Time step should whole number of minuted and not "+timeSeries.getTimeStepSeconds()+
           " seconds");
     }
     // The step is anchored at the series start time, so a start that is not on a whole hour still
     // gives steps aligned to that start.
     return SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(timeStepMillis, timeSeries.getStartDateTime().getTime());
   }
}
