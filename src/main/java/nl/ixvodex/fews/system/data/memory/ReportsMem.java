/*
 * Holds reports in a list for scanning, and keeps each report's blob in a map keyed by the report,
 * read once at add time. continueScan ignores the task and module run filters and returns all
 * reports in add order.
 */
package nl.ixvodex.fews.system.data.memory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Report;
import nl.ixvodex.fews.system.data.runs.ReportsStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;

public class ReportsMem implements ReportsStorage {
    private List<Report> list = new ArrayList<Report>();

    /**
     * Lookup goes through Report's equals and hashCode; getBlob returns null for a report that was
     * never added.
     */
    private Map<Report, byte[]> blobs = new HashMap<Report, byte[]>();


    /**
     * Package-private, so only code in this package, such as MemoryStorage, can create one.
     */
    ReportsMem() {
    }

    @Override
    public Report[] continueScan(TaskRunDescriptors taskRunDescriptors, ModuleInstanceRunDescriptors moduleInstanceDescriptors) throws DataStoreException {
        return list.toArray(new Report[list.size()]);
    }

    @Override
    public void addAll(Report[] reports) throws DataStoreException {
        if (reports == null) throw new NullPointerException("argument reports");
        list.addAll(Arrays.asList(reports));
        // The list has already taken every element, so a null element lands in the list and then
        // throws NullPointerException here, after the blobs of earlier reports were stored.
        for (int i = 0; i < reports.length; i++) {
            Report report = reports[i];
            blobs.put(report, report.getBlob());
        }
    }

    @Override
    public byte[] getBlob(Report report) {
        if (report == null) throw new NullPointerException("argument report");
        return blobs.get(report);
    }

}
