package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.profile;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformation.HarmonicComponentsFortranDll;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Example:
 * <pre>
 *
 *     public class HarmonicProfile implements MultipleTimeSingleArrayInputMultipleArrayOutput
 *     {
 *        private static final String[] COMPONENT = new String[]{"M1", "M2", "S2"};
 *        private static final float[] AMPLITUDE = new float[]{100f, 200f, 300f};
 *        private static final float[] PHASE;
 *        private TimeSeriesArray input;
 *        private TimeSeriesArray output;
 *
 *        static
 *        {
 *            PHASE = new float[COMPONENT.length];
 *            Arrays.fill(PHASE, 0);
 *        }
 *
 *        @Override
 *        public void calculate() throws Exception
 *        {
 *           ProfileHarmonicsFunction.getValues(input, AMPLITUDE, COMPONENT, PHASE);
 *           output = input;
 *        }
 *     }
 * </pre>
 */
public class ProfileHarmonicsFunction
{
    /**
     * Overwrites the series in place with harmonic values; component and phase must be at least as
     * long as amplitude, whose length sets the component count.
     */
    public static void getValues(TimeSeriesArray timeSeries, float[] amplitude, String[] component, float[] phase)
    {

        float[] values = new float[timeSeries.size()];
        if (!timeSeries.getTimeStep().isEquidistantMillis())
        {
            throw new IllegalArgumentException("TimeSeries should be EquiDistant millis");
        }

        // Step in whole seconds; any sub-second part is truncated, e.g. 90500 ms becomes 90.
        long timeStep = timeSeries.getTimeStep().getStepMillis() / 1000;


        // Throws ClassCastException unless the header is a FewsTimeSeriesHeader; generated values
        // start at the view period start.
        FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader)timeSeries.getHeader();
        long viewPeriodStartTime = fewsTimeSeriesHeader.getViewPeriod().getStartTime();


        int numberComponents = amplitude.length;
        int numberStations = 1;
        int numberTimes = timeSeries.size();

        // GMT keeps the start-of-year boundary independent of the default time zone.
        GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        gc.setTimeInMillis(viewPeriodStartTime);
        int year = gc.get(Calendar.YEAR);

        gc.set(year, 0, 1, 0, 0, 0); // month is zero-based
        // Seconds since 1 January 00:00 GMT, e.g. a start on 2 January gives 86400; beyond 2^24
        // seconds (about 194 days) the float holds only multiples of 2.
        float startTime = (viewPeriodStartTime - gc.getTimeInMillis()) / 1000.0f;

        HarmonicComponentsFortranDll.generate(component, amplitude, phase, numberComponents, numberStations,
            year, startTime, timeStep, numberTimes, values);

        for (int i = 0; i < timeSeries.size(); i++)
        {
            // Long arithmetic; with a 3600 s step, i = 3 is 10800000 ms after the view period
            // start.
            long nearestTimeStep = viewPeriodStartTime + i * timeStep * 1000L;
            timeSeries.putValue(nearestTimeStep, values[i]);
        }
    }

}
