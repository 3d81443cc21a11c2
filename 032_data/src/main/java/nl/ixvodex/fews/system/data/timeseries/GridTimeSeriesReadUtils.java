/*
 * Splits a series of grid coverages into one plain series per cell bin: for each time step it
 * reads the coverage into a buffer indexed by destination bin and appends each bin's value, with
 * that step's time and flag, to the matching output series.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.io.IOException;
import java.util.Arrays;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public final class GridTimeSeriesReadUtils {

  private GridTimeSeriesReadUtils(){
  }

  public static void toTimeSeriesFloatArrays(final TimeSeriesArray<?> timeSeriesArray,
                                             final IndexMap cellBinsIndexMap,
                                             final TimeSeriesArray<?>[] cellBinTimeSeriesFloatArray) throws IOException{
    // Destination indexes must start at 0 and the output array must hold exactly maxDstIndex + 1
    // series, e.g. a max index of 4 requires 5 series.
    Arguments.require
      .notNull(timeSeriesArray)
      .notNull(cellBinsIndexMap)
      .equals(0, cellBinsIndexMap.getMinDstIndex())
      .not(cellBinTimeSeriesFloatArray[0].isCoverage())
      .notNullAndLengthOf(cellBinsIndexMap.getMaxDstIndex() + 1, cellBinTimeSeriesFloatArray);

    // One buffer is reused across all time steps.
    float[] cellBinsValues = new float[cellBinsIndexMap.getMaxDstIndex()+1];
    int pos = 0;
    for(int size = timeSeriesArray.size(); pos < size; pos++){
      Coverage cov = timeSeriesArray.getCoverage(pos);
      if ( cov != null ){
        cov.read(cellBinsValues,cellBinsIndexMap);
      } else{
        // A step without a coverage is still appended to every bin, as NaN.
        Arrays.fill(cellBinsValues, Float.NaN);
      }
      long time = timeSeriesArray.getTime(pos);
      byte flag = timeSeriesArray.getFlag(pos);
      // The same time and flag go to every bin for this step.
      for(int i = 0; i < cellBinsValues.length; i++){
        cellBinTimeSeriesFloatArray[i].putValue(time, cellBinsValues[i], flag);
      }
    }
  }

}
