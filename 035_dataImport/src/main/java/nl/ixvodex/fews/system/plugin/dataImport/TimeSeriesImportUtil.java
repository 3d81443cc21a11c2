package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;

import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Fills gaps of unreliable or missing values in imported time series by linear interpolation.
 */
public final class TimeSeriesImportUtil {
    /**
     * Longest run of bad values that is filled. Integer.MAX_VALUE fills runs of any length, and
     * zero or less turns interpolation off.
     */
    private static int gapLength = Integer.MAX_VALUE;

    private TimeSeriesImportUtil() {
    }

    /**
     * Fills each run of unreliable or missing values that has a good value on both sides,
     * interpolating linearly. Bad values before the first good one or after the last are left as
     * they are. Returns false only for a two-step series or when interpolation is off.
     */
    public static boolean interpolate(TimeSeriesArray series) throws IOException {
        int count = 0;

        if (series.size() == 2)
            return false;
        //gapLength <= 0 => no interpolation
        if (gapLength <= 0)
            return false;

        // Starting at the first good value means every counted run has a good value just before
        // it.
        int start = getFirstReliableValue(series);

        int ilength = series.size();
        for (int i = start; i < ilength; i++) {
            if (series.isValueUnreliable(i) || series.isMissingValue(i))
                count++;
            else if (count <= 0)
                count = 0;
            else {
                //we have current value which is good, but we have unreliables before
                //we have to interpolate
                if (count <= gapLength) {
                    if (series.isCoverage())
                        fillGridGaps(series, i, count); //each count, i-th is good, and there were 'count' unreliables before
                    else
                        fillGaps(series, i, count); //each count, i-th is good, and there were 'count' unreliables before
                }
                // Runs longer than gapLength are left unfilled but still reset the count.
                count = 0;
            }
        }
        return true;
    }

    //fills at most "count" missing steps ending at time step (not inclusive)
    public static void fillGaps(TimeSeriesArray series, int timestep, int count) {
        // For example, 10 just before a gap of 2 and 16 at timestep gives a diff of 6. The gap
        // becomes 12 and 14. Each step adds to the one before it, so the loop must run forward.
        float diff = series.getValue(timestep) - series.getValue(timestep - count - 1);

        for (int k = (timestep - count); k < timestep; k++)
            series.setValue(k, series.getValue(k - 1) + diff / (count + 1));
    }

    public static void fillGridGaps(TimeSeriesArray series, int timestep, int count) throws IOException {
        //get grid at timestep
        Coverage gridCoverage = series.getCoverage(timestep);
        float[] value1 = new float[gridCoverage.getGeometry().getCellCount()];
        gridCoverage.read(value1);

        //get grid at timestep-count-1
        gridCoverage = series.getCoverage(timestep - count - 1);
        float[] value2 = new float[gridCoverage.getGeometry().getCellCount()];
        gridCoverage.read(value2);

        //calculate difference

        // subtract two float arrays
        float[] diff = arraySubstract(value1, value2);

        // Same linear fill as fillGaps, done per cell. Each step reads back the grid just written
        // for k - 1.
        for (int k = (timestep - count); k < timestep; k++) {
            //get grid at the previous step k-1
            gridCoverage = series.getCoverage(k - 1);
            float[] value = new float[gridCoverage.getGeometry().getCellCount()];
            gridCoverage.read(value);
            float[] valueNew = new float[gridCoverage.getGeometry().getCellCount()];

            // add one step of the difference
            for (int indx = 0; indx < valueNew.length; indx++)
                valueNew[indx] = value[indx] + diff[indx] / (count + 1);
            series.setValue(k, valueNew, gridCoverage.getGeometry());
        }
    }

    /**
     * Grids of different sizes cannot be interpolated, so the import fails.
     */
    private static float[] arraySubstract(float[] value1, float[] value2) throws IOException {
        float[] valueNew = null;
        if (value1.length == value2.length) {
            valueNew = new float[value1.length];
            for (int i = 0; i < value1.length; i++)
                valueNew[i] = value1[i] - value2[i];
        } else
            throw new IOException("value1.length != value2.length");
        return valueNew;
    }

    public static int getFirstReliableValue(TimeSeriesArray series) {
        return getFirstReliableValue(series, 0, series.size());
    }

    /**
     * When no good value is found, it returns series.size() rather than end, so callers loop zero
     * times.
     */
    public static int getFirstReliableValue(TimeSeriesArray series, int first, int end) {
        int iLength = end;
        for (int i = first; i < iLength; i++) {
            if (!series.isValueUnreliable(i) && !series.isMissingValue(i))
                return i;
        }
        return series.size();
    }

}
