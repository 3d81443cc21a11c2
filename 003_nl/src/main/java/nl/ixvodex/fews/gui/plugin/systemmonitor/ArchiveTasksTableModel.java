/*
 * Table model for the archive task table, with one row per task status and three columns for name,
 * repeat interval and running state. The task array is replaced in full by setTasks, which
 * notifies listeners, and each cell is formatted when the table asks for it. Every method asserts
 * it runs on the Swing event thread, so callers must update it from there.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.EventQueue;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.archive.server.status.ArchiveTaskStatus;
import nl.ixvodex.util.TimeSpan;

public class ArchiveTasksTableModel extends AbstractTableModel {
    /**
     * Starts as an empty array, never null, so getRowCount works before the first setTasks.
     */
    private ArchiveTaskStatus[] tasks = ArchiveTaskStatus.clasz.emptyArray();

    public enum Column {
        NAME("Tasks"),
        REPEAT_TIME("Repeat Time"),
        STATUS("Status");

        /**
         * Caches values() once, because each values() call returns a new array; the column index
         * is the ordinal.
         */
        final static Column[] ALL = values();

        String name;

        Column(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

    }

    ArchiveTasksTableModel() {
    }

    /**
     * Swaps in the whole array and fires a full data change, so the table re-reads row count and
     * cells.
     */
    public void setTasks(final ArchiveTaskStatus[] tasks) {
        assert EventQueue.isDispatchThread();
        this.tasks = tasks;
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        assert EventQueue.isDispatchThread();
        return tasks.length;
    }

    @Override
    public int getColumnCount() {
        assert EventQueue.isDispatchThread();
        return Column.ALL.length;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        assert EventQueue.isDispatchThread();
        return Column.ALL[columnIndex].getName();
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        assert EventQueue.isDispatchThread();

        // The row index comes from the table and must be below tasks.length.
        return getValue(tasks[rowIndex], Column.ALL[columnIndex]);
    }

    private Object getValue(final ArchiveTaskStatus archiveTaskStatus, final Column column) {
        assert EventQueue.isDispatchThread();

        return switch (column) {
            case NAME -> archiveTaskStatus.getName();
            case REPEAT_TIME -> formatTimeSpan(archiveTaskStatus.getRunIntervalInSeconds());
            case STATUS -> formatStatus(archiveTaskStatus.isRunning());
            default -> throw new IllegalStateException("Unknown column " + column);
        };
    }

    /**
     * Turns an interval given as text seconds into a readable span, e.g. "60" becomes 60000 ms and
     * is then formatted; text that is not a whole number, including null, gives "-".
     */
    private String formatTimeSpan(final String runIntervalInSeconds) {
        long runIntervalInMilliSeconds;
        try {
            runIntervalInMilliSeconds = Long.parseLong(runIntervalInSeconds) * 1000L;
        } catch (NumberFormatException e) {
            return "-";
        }

        // Zero and the extreme long values are shown as "-" instead of a formatted span.
        return (runIntervalInMilliSeconds == Long.MIN_VALUE ||
                runIntervalInMilliSeconds == Long.MAX_VALUE ||
                runIntervalInMilliSeconds == 0) ? "-" : TimeSpan.formatTimeSpanLocalized(runIntervalInMilliSeconds);
    }

    private static String formatStatus(final boolean running) {
        return running ? "running" : "pending";
    }

}
