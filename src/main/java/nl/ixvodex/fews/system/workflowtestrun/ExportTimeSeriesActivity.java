/*
 * Writes the time series of the given sets to a file in PI format. It reads them through a data
 * store view as seen by one system activity at a start time. The constructor only stores its
 * arguments, and all reading and writing happen in run. When no sets are given, nothing is
 * written.
 */
package nl.ixvodex.fews.system.workflowtestrun;

import java.io.File;

import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ExportTimeSeriesActivity implements Activity {

    private long startTime;

    TimeSeriesSet timeSeriesSet = null;

    TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;

    private String exportFileName;
    private TimeSeriesSets timeSeriesSets;
    private DataStore dataStore;
    private SystemActivityDescriptor systemActivityDescriptor;


    /**
     * @param dataStore         datastore for getting the timeseriesview
     * @param startTime         the start time of the view
     * @param exportFile        the file to export to
     * @param descriptor        the systemactivitydescriptor to use for reading the time series.
     * @param timeSeriesSets    the sets to export
     */
    public ExportTimeSeriesActivity(final DataStore dataStore, final long startTime, final String exportFile,
                                    final SystemActivityDescriptor descriptor, final TimeSeriesSets timeSeriesSets) throws WorkflowTestRunException {
        this.dataStore = dataStore;
        this.startTime = startTime;
        this.systemActivityDescriptor = descriptor;
        this.exportFileName = exportFile;
        this.timeSeriesSets = timeSeriesSets;
    }

    /**
     * {@inheritDoc}
     *
     * @throws WorkflowTestRunException if the export fails
     */
    @Override
    public void run() throws WorkflowTestRunException {

        // With an empty set collection the export is skipped entirely, so no file is created or
        // overwritten.
        if (timeSeriesSets.size() > 0) {
            exportTimeSeries(timeSeriesSets, exportFileName);
        }
    }

    private void exportTimeSeries(final TimeSeriesSets sets, final String fileName) throws WorkflowTestRunException {
        // Any failure while building the view, reading, serializing or writing is wrapped in one
        // WorkflowTestRunException that names the sets.
        try {
            // The view is built from the stored descriptor and start time. The export therefore
            // sees the data visible to that activity at that time.
            final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, startTime);
            final TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(sets);
            final Serializer serializer = new PiTimeSeriesSerializer();
            timeSeriesArrays.write(new File(fileName), serializer);
            return;
        } catch (Exception e) {
            throw new WorkflowTestRunException("Cannot export sets: " + sets, e);
        }


    }
}
