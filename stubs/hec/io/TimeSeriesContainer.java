// Stand-in for HEC-DSS (hec.io): a time series record; times in HEC minutes (see HecTime), the
// interval in minutes, 0 for an irregular series.
package hec.io;

public class TimeSeriesContainer extends DataContainer {
    public int numberValues = 0;
    public int[] times = null;
    public double[] values = null;
    public int startTime = 0;
    public int endTime = 0;
    public int interval = 0;
    public String units = "";
    public String version = "";
}
