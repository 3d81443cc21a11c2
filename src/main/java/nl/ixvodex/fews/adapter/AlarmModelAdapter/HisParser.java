/*
 * Reads a his file of values per parameter, location and time, and turns it into one time series
 * for each parameter–location pair. readHisFile reads the names, the times and the flat value
 * array up front. It derives one time step from the first two times, and getSelectionFloats pulls
 * each pair's values out of the flat array by stride. The file is closed on every path, including
 * the early return for a file without times.
 */
package nl.ixvodex.fews.adapter.AlarmModelAdapter;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class HisParser
{

    /**
     * The flat array is ordered by time, then location, then parameter, so a value sits at par +
     * loc*nPars + t*nLocs*nPars. With 2 parameters and 3 locations, par 1 at loc 2 starts at index
     * 5 and moves 6 per time: 5, 11, 17.
     */
    private static float[] getSelectionFloats(DBamHisFile hisFile, int par, int loc, float[] floatArr) {
        float[] res = new float[hisFile.getTimes().length];

        int offset = par + loc * hisFile.getNPars();
        int step = hisFile.getNLocs() * hisFile.getNPars();

        for (int j = 0; j < hisFile.getNTimes(); j++) {
            res[j] = floatArr[offset + step * j];
        }

        return res;
    }
	
	public static TimeSeriesArrays readHisFile(File hisFile) throws Exception
	{
		
		if (!hisFile.exists()) throw new Exception("File does not exist: " + hisFile.getPath());
		
		try
		{
		    DBamHisFile dfio = new DBamHisFile(hisFile, DateUtils.GMT);

            try {

                String[] locIds = dfio.getLocNames();
                String[] parIds = dfio.getParNames();
                long[] times = dfio.getTimes();
                float[] floatArr = dfio.getAllValues();

                TimeSeriesArrays series = new TimeSeriesArrays(PiTimeSeriesHeader.class, locIds.length * parIds.length);

                // With no times the result is an empty collection, not a set of zero-length
                // series.
                if (times.length == 0)
                    return series;

                long t0 = times[0];
                long t1 = times[0];
                if (times.length > 1)
                    t1 = times[1];

                // One time gives an irregular step; otherwise the gap between the first two times
                // is used as the step for the whole file, e.g. times 0 and 3600000 give an hourly
                // step starting at 0.
                TimeStep ts;
                if (times.length == 1) {
                    ts = IrregularTimeStep.INSTANCE;
                } else {
                    ts = SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(t1 - t0, t0);
                }

                File file = FileUtils.getFileWithOtherExtension(hisFile, "xml");

                // Create a series for all Parameters for all Locations.
                for (int iPar = 0; iPar < parIds.length; iPar++) {
                    // Parameters form the outer loop, so all locations of the first parameter come
                    // before any of the second.
                    for (int iLoc = 0; iLoc < locIds.length; iLoc++) {

                        float[] selectionFloats = getSelectionFloats(dfio, iPar, iLoc, floatArr);

                        PiTimeSeriesHeader header = new PiTimeSeriesHeader();
                        header.setParameterType(ParameterType.INSTANTANEOUS);
                        header.setLocationId(locIds[iLoc]);
                        header.setParameterId(parIds[iPar]);
                        header.setTimeStep(ts);
                        header.setFileDescription(file.getName());

                        TimeSeriesArray timeSeriesArray = new TimeSeriesArray(header, ts, selectionFloats.length);
                        for (int i=0; i<selectionFloats.length; i++)
                            timeSeriesArray.putOriginal(times[i], selectionFloats[i]);

                        series.add(timeSeriesArray);
                    }
                }

                return series;

            } finally {
                dfio.close();
            }
		} catch (IOException e)
		{
			// Only IOException is rewrapped, keeping its message and cause; the existence check
			// and other failures pass through unchanged.
			throw new Exception(e.getMessage(), e);
		}

	}
	
}
