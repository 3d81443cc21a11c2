/*
 * Builds a tab-separated text copy of the selected cells of a time-series JTable and puts it on
 * the system clipboard. copy() first ends any active cell edit, then getCopyText() emits optional
 * header lines built from column captions, followed by one line per selected row from
 * getCopyRowText(). Each row line may start with the formatted time; value cells are filtered by
 * the reliability switches and may be prefixed with a detection-range marker. The lineBuffer and
 * tempDate fields are shared between calls and overwritten for every row.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class TimeSeriesTableBeanClipboard {

    private final JTable table;
    private final TimesColumnModel timesColumnModel;
    private final TimeSeriesTableModel seriesModel;
    private final TableOptions tableOptions;

    private boolean copyTimes = true;
    private boolean copyHeaders = true;
    private boolean copyDoubtfulValues = true;
    private boolean copyReliableValues = true;
    private boolean copyUnreliableValues = true;

    /**
     * Holds the cells of the row being built; getCopyRowText() clears it first, so its contents
     * are only valid until the next row.
     */
    private final List<String> lineBuffer = new ArrayList<>();

    /**
     * A single Date is reused for every row; formatTime() sets its time before each format call.
     */
    private final Date tempDate = new Date(0);

    public TimeSeriesTableBeanClipboard(JTable table, TimesColumnModel timesColumnModel,
                                           TimeSeriesTableModel seriesModel, TableOptions tableOptions) {
        // Only the table is checked for null; the other collaborators are used without a check.
        Arguments.require.notNull(table);
        this.table = table;
        this.timesColumnModel = timesColumnModel;
        this.seriesModel = seriesModel;
        this.tableOptions = tableOptions;
    }

    private String getCopyText() {
        int[] rows = table.getSelectedRows();
        int[] columns = table.getSelectedColumns();
        List<String> lines = new ArrayList<>(rows.length);
        // Headers appear only in NORMAL view mode, the same condition that governs the time cell
        // in each row, so header cells line up with row cells.
        if (copyHeaders && seriesModel.getViewMode() == TimeSeriesTableViewMode.NORMAL) addHeaderLines(columns, lines);
        // With every row switch off, no row lines are added and only the header lines, or an empty
        // string, are returned.
        if (!copyTimes && !copyReliableValues && !copyDoubtfulValues && !copyUnreliableValues) {
            return TextUtils.join(lines.toArray(), TextUtils.LINE_SEPARATOR);
        }
        for (int row : rows) lines.add(getCopyRowText(row, columns));
        return TextUtils.join(lines.toArray(), TextUtils.LINE_SEPARATOR);
    }

    private String getCopyRowText(int viewRow, int[] viewColumns) {
        lineBuffer.clear();

        // The view row is converted to a model row so that sorting or filtering of the table does
        // not pair a row with the wrong time.
        if (copyTimes && seriesModel.getViewMode() == TimeSeriesTableViewMode.NORMAL)
            lineBuffer.add(formatTime(timesColumnModel.getTransferredTime(table.convertRowIndexToModel(viewRow))));

        if (copyReliableValues || copyDoubtfulValues || copyUnreliableValues) {
            for (int viewCol : viewColumns) {
                int modelCol = table.getColumnModel().getColumn(viewCol).getModelIndex();
                // Cells that are not values are copied as displayed, and a null display value
                // becomes an empty cell.
                if (seriesModel.getColumnType(modelCol) != ColumnType.VALUE) {
                    lineBuffer.add(ObjectUtils.defaultIfNull(table.getValueAt(viewRow, viewCol), "").toString());
                } else {
                    TimeSeriesArray tsa = seriesModel.getTimeSeriesArray(modelCol);
                    // The value is looked up by its time in the series, and indexOfTime() gives -1
                    // when that time is absent.
                    int valueIndex = tsa.indexOfTime(seriesModel.getTime(table.convertRowIndexToModel(viewRow), modelCol));
                    if (valueIndex != -1 && !skipValue(tsa, valueIndex)) {
                        String flag = getDetectionFlag(tsa, valueIndex);
                        // A null display value is written as a single space, so a flag prefix
                        // never stands alone.
                        String valueText = table.getValueAt(viewRow, viewCol) == null ? " " : table.getValueAt(viewRow, viewCol).toString();
                        if (flag == null) {
                            lineBuffer.add(valueText);
                        } else {
                            lineBuffer.add(flag + valueText);
                        }
                    } else {
                        // keep an empty cell for regular series or multi-column selections so columns stay aligned
                        if (tsa.getTimeStep().isRegular() || viewColumns.length != 1)
                            lineBuffer.add("");
                    }
                }
            }
        }
        return TextUtils.join(lineBuffer, '\t');
    }

    /**
     * Missing values are always skipped; otherwise a value is skipped when it falls in any
     * category whose copy switch is off.
     */
    private boolean skipValue(TimeSeriesArray tsa, int i) {
        if (!copyReliableValues && tsa.isValueReliable(i)) return true;
        if (!copyDoubtfulValues && tsa.isValueDoubtful(i)) return true;
        if (!copyUnreliableValues && tsa.isValueUnreliable(i)) return true;
        return tsa.isMissingValue(i);
    }

    private String formatTime(final long time) {
        tempDate.setTime(time);
        return timesColumnModel.getDateFormat().format(tempDate);
    }

    private void addHeaderLines(final int[] viewColumns, final List<String> lines) {
        List<List<String>> headerLines = new ArrayList<>();
        // When times are copied, slot 0 of every header line is taken by the time column, shifting
        // the caption of column i to index i + 1.
        int colOffset = copyTimes ? 1 : 0;
        for (int i = 0; i < viewColumns.length; i++) {
            String[] columnHeaderLines = getColumnHeader(viewColumns[i]);
            for (int j = 0; j < columnHeaderLines.length; j++) {
                // Header lines are created only as deep as the tallest caption needs, each
                // starting with its own time cell.
                if (j >= headerLines.size()) headerLines.add(newClipboardHeaderLine(j));
                List<String> columnList = headerLines.get(j);
                while (columnList.size() - colOffset < i) columnList.add("");
                columnList.add(columnHeaderLines[j]);
            }
        }
        for (int headerIdx = 0, headerCount = headerLines.size(); headerIdx < headerCount; headerIdx++) {
            lines.add(TextUtils.join(headerLines.get(headerIdx), '\t'));
        }
    }

    private List<String> newClipboardHeaderLine(int headerRowIdx) {
        List<String> headerLine = new ArrayList<>(0);
        // Without a time column the header line starts empty, matching rows that have no time
        // cell.
        if (!copyTimes) return headerLine;
        if (headerRowIdx == 0) {
            // The first header line labels the time column with the short name of the date
            // format's time zone; deeper lines leave it blank.
            headerLine.add(TimeZoneUtils.getShortDisplayName(timesColumnModel.getDateFormat().getTimeZone()));
        } else {
            headerLine.add("");
        }
        return headerLine;
    }

    private String[] getColumnHeader(int viewColumn) {
        int index = table.getColumnModel().getColumn(viewColumn).getModelIndex();
        TimeSeriesArray timeSeriesArray = seriesModel.getTimeSeriesArray(index);
        String header = tableOptions.getColumnCaption(timeSeriesArray);
        if (header == null)
            header = timeSeriesArray.getHeader().toString();
        // Carriage returns are treated as line breaks, so each caption line becomes a separate
        // header row.
        return TextUtils.split(header.replace('\r', '\n'), '\n');
    }

    private static String getDetectionFlag(final TimeSeriesArray timeSeries, final int seriesIndex) {
        // An index of -1 maps to flag 0, which gives no prefix; flags 1, 2 and 3 give "<", ">" and
        // "?".
        int flag = seriesIndex == -1 ? 0: timeSeries.getOutOfDetectionRangeFlag(seriesIndex);
        if (flag == 1) return "<";
        if (flag == 2) return ">";
        if (flag == 3) return "?";
        return null;
    }

    public void copy() {
        // When a cell editor refuses to commit its value, the copy is cancelled with a beep
        // instead of copying the old value.
        if (table.isEditing() && !table.getCellEditor().stopCellEditing()) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        try {
            ClipboardUtils.setText(getCopyText());
        } catch (OutOfMemoryError e) {
            JOptionPane.showMessageDialog(table, "Too many data selected to fit on clipboard");
        }
    }

    public boolean isCopyTimes() {
        return copyTimes;
    }

    /**
     * The switches are read only while text is built, so a change applies from the next copy()
     * onward.
     */
    public void setCopyTimes(final boolean copyTimes) {
        this.copyTimes = copyTimes;
    }

    public boolean isCopyHeaders() {
        return copyHeaders;
    }

    public void setCopyHeaders(final boolean copyHeaders) {
        this.copyHeaders = copyHeaders;
    }

    public boolean isCopyDoubtfulValues() {
        return copyDoubtfulValues;
    }

    public void setCopyDoubtfulValues(final boolean copyDoubtfulValues) {
        this.copyDoubtfulValues = copyDoubtfulValues;
    }

    public boolean isCopyReliableValues() {
        return copyReliableValues;
    }

    public void setCopyReliableValues(final boolean copyReliableValues) {
        this.copyReliableValues = copyReliableValues;
    }

    public boolean isCopyUnreliableValues() {
        return copyUnreliableValues;
    }

    public void setCopyUnreliableValues(final boolean copyUnreliableValues) {
        this.copyUnreliableValues = copyUnreliableValues;
    }
}
