/*
 * Adapts an ArchiveStatus snapshot into a fixed table of two columns and eight rows of labels and
 * values. Callers push a new snapshot with updateStatus, which fires a full data-changed event so
 * the table reads every cell again through getValueAt.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.archive.server.status.ArchiveStatus;
import nl.ixvodex.util.StringJoiner;

/**
 * Table model for the Archive Status
 */
public final class ArchiveStatusTableModel extends AbstractTableModel {
    private static final String unknown = "unknown";
    private static final String RUNNING_STATUS = "running";

    public ArchiveStatusTableModel(String archiveServerUrl) {
        // The label order must match the row numbers of the switch in getValueAt, and getRowCount
        // returns 8 for these eight labels.
        labels = new String[]{"Version", "Server at " + archiveServerUrl + "example-archive-server",
                "Task scheduler", "Data server (Thredds)", "Records in catalogue", "Disk size", "Free disk space", "Reported errors"};
    }

    public boolean errorsReported() {
        return !archiveStatus.getReportedErrors().isEmpty();
    }

    private final String[] headers = {"Info", "Status"};
    private final String[] labels;

    private ArchiveStatus archiveStatus = null;
    private boolean archiveConnected = false;

    public void updateStatus(ArchiveStatus archiveStatus, boolean archiveConnected) {
        this.archiveStatus = archiveStatus;
        this.archiveConnected = archiveConnected;
        fireTableDataChanged();
    }

    @Override
    public String getColumnName(int column) {
        return this.headers[column];
    }

    @Override
    public int getRowCount() {
        return 8;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Column 0 is answered before any status check, so the labels show even before the first
        // updateStatus.
        if (column==0)
            return labels[row];

        // The NONE sentinel is checked before null: with NONE every status cell reads "unknown",
        // while before any snapshot arrives the status cells are null.
        if (archiveStatus == ArchiveStatus.NONE)
            return unknown;

        if (archiveStatus == null)
            return null;

        switch (row) {
            case 0:
                return archiveStatus.getVersion();

            case 1:
                return RUNNING_STATUS;   // If archive responds we consider the archive server up and running

            case 2:
                return archiveStatus.getList().isEmpty() ? unknown : RUNNING_STATUS;

            case 3:
                return archiveStatus.isDataServerAvailable() ? RUNNING_STATUS : unknown;

            case 4:
                // A record count of -1 or a lost connection both give the not-available text;
                // otherwise the count is printed as a decimal number.
                return (archiveStatus.getRecordsInCatalog()== -1L || !archiveConnected) ? "catalogue is not available" : String.valueOf(archiveStatus.getRecordsInCatalog());

            case 5:
                // Integer division truncates: 2147483648 bytes gives "2 GB", and anything under
                // 1073741824 bytes gives "0 GB".
                return  (archiveStatus.getSizeOnDiskInBytes()/1073741824L) + " GB";   // Convert bytes into GB

            case 6:
                return (archiveStatus.getFreeSpaceOnDiskInBytes()/1073741824L) + " GB";

            case 7:
                // Several errors are joined with semicolons into one cell value; an empty list
                // gives the fixed no-errors text instead.
                if (!archiveStatus.getReportedErrors().isEmpty()) {
                    StringJoiner sj = StringJoiner.newSkipMissing(";");
                    sj.add(archiveStatus.getReportedErrors());
                    return sj;
                }
                return "no errors reported";

            default:
                return null;
        }
    }
}
