/*
 * Builds and handles the right-click menu of a time series table, with selection helpers and
 * clipboard copies as tab-separated text. init must be called first: it stores the table, the
 * companion chainage column table, the arrays and the caption texts that every action reads, and
 * it fills the menu. The menu omits column, row and expand-selection items and the chainage copy
 * when the arrays contain a rating curve. Copies assemble optional date and header lines from the
 * column captions, then one line per selected row, led by the chainage value.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class TimeSeriesObjectTableBeanContextMenu {
    private JTable table = null;
    /**
     * A separate one-column table whose rows line up with the main table; the copy reads its
     * column 0 using the main table's row indices.
     */
    private JTable chainageColumn = null;
    private String cornerText = null;
    private TableOptions tableOptions = null;
    private TimeSeriesArrays timeSeriesArrays = null;
    private JPopupMenuPlus contextMenu = new JPopupMenuPlus();
    private String dateString = null;

    public TimeSeriesObjectTableBeanContextMenu() {
    }

    /**
     * tableOptions must be non-null. timeSeriesArrays is dereferenced here, so it must be non-null
     * too.
     */
    public void init(Component component,
        TimeSeriesArrays timeSeriesArrays,
        JTable table,
        JTable chainageColumn,
        String cornerText,
        String dateString ,
        TableOptions tableOptions) {
        if ( tableOptions == null)
            throw new IllegalArgumentException("tableOptions == null");
        this.timeSeriesArrays = timeSeriesArrays;
        this.table       = table;
        this.chainageColumn = chainageColumn;
        this.cornerText  = cornerText;
        this.dateString  = dateString;
        this.tableOptions = tableOptions;
        contextMenu.setInvoker(component);
        contextMenu.setIconResource(getClass(), "icons");
        contextMenu.setTextPrefixedWithNumber(false);
        contextMenu.registerAsContextMenu();
        contextMenu.add(Messages.get("select.all"), KeyStrokes.CTRL_A, selectAllActionListener);
        if (!this.timeSeriesArrays.containsRatingCurve()){
            contextMenu.add(Messages.get("select.column"), KeyStrokes.CTRL_SPACE, selectColumnActionListener);
            contextMenu.add(Messages.get("select.row"), KeyStrokes.SHIFT_SPACE, selectRowActionListener);
            contextMenu.addSeparator();
            contextMenu.add(Messages.get("expand.selection"), KeyStrokes.CTRL_E, expandSelectionActionListener);
        }
        contextMenu.addSeparator();
        contextMenu.add(Messages.get("copy"), KeyStrokes.CTRL_C, "copy.gif", copyActionListener);
        contextMenu.add(Messages.get("copy.values.only"), KeyStrokes.CTRL_SHIFT_C, copyValuesOnlyActionListener);
        contextMenu.add(Messages.get("copy.headers.only"), copyHeadersOnlyActionListener);
        if (!this.timeSeriesArrays.containsRatingCurve())
            contextMenu.add(Messages.get("copy.chainage.only"), copyChainageOnlyActionListener);
    }

    private ActionListener selectAllActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            table.selectAll();
        }
    };

    /**
     * Selects every row so that, combined with the current column selection, whole columns become
     * selected.
     */
    private ActionListener selectColumnActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            if (table.getRowCount() == 0) {
                return;
            }
            table.getSelectionModel().setSelectionInterval(0, table.getRowCount() - 1);
        }
    };

    /**
     * Selects every column in the column model, so the currently selected rows become full rows.
     */
    private ActionListener selectRowActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            if (table.getColumnCount() == 0) {
                return;
            }
            table.getColumnModel().getSelectionModel().setSelectionInterval(0, table.getColumnCount() - 1);
        }
    };

    /**
     * Repeats the gaps of the current row selection to the bottom of the table. For rows {2,4} in
     * a 10-row table: each step is 2, giving 2, 4, 6, 8, and 10 stops the loop. A single selected
     * row uses step 1, so {3} becomes 3 through 9. When j wraps to 0, the last gap of the
     * selection is reused.
     */
    private ActionListener expandSelectionActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            if (table.getColumnCount() == 0) {
                return;
            }

            int[] selection = table.getSelectedRows();
            if (selection.length == 0) {
                return;
            }
            int[] values = new int[table.getRowCount()];

            // repeat the step pattern of the current row selection down to the end of the table
            int value = selection[0];
            values[0] = value;
            for (int i = 1; i < values.length; i++) {
                int j = i % selection.length;
                int step;
                if (j > 0) {
                    step = selection[j] - selection[j - 1];
                }
                else if (selection.length > 1) {
                    step = selection[selection.length - 1] - selection[selection.length - 2];
                }
                else {
                    step = 1;
                }
                value += step;
                if (value >= table.getRowCount()) {
                    // i is the number of entries filled so far. The array is cut there so that no
                    // trailing zeros are selected as row 0.
                    values = Clasz.ints.resizeArray(values, i);
                    break;
                }
                values[i] = value;
            }
            setSelectedIndices(table.getSelectionModel(), values);
        }
    };

    private ActionListener copyActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            copySelectionToClipboard(true, true, true);
        }
    };
    private ActionListener copyValuesOnlyActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            copySelectionToClipboard( true, false, true);
        }
    };
    private ActionListener copyChainageOnlyActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            copySelectionToClipboard( true, false, true);
        }
    };
    private ActionListener copyHeadersOnlyActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            copySelectionToClipboard( true, true, false);
        }
    };
    /**
     * Column captions come from tableOptions, or else from the header's toString. Each view column
     * is turned into its model index, which is used as the index into timeSeriesArrays. With
     * values requested, each selected row gives one line: the chainage cell, then a tab and a cell
     * per selected column. Rows are joined by newlines, with no final newline.
     */
    private void copySelectionToClipboard( boolean copyChainage, boolean writeHeadersToClipboard, boolean writeValuesToClipboard) {
        StringBuilder text = new StringBuilder(1000);
        int[] rows = table.getSelectedRows();
        int[] columns = table.getSelectedColumns();

        if (writeHeadersToClipboard) {
            if (dateString != null && !dateString.trim().isEmpty()) {
                text.append(dateString + "\n");
            }
            TableColumnModel tcm = table.getColumnModel();
            String[] headers;
            headers = new String[columns.length + 1];
            headers[0] = cornerText;
            for (int i = 0; i < columns.length; i++) {
                int modelIndex = tcm.getColumn(columns[i]).getModelIndex();
                TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(modelIndex);
                String caption = tableOptions.getColumnCaption(timeSeriesArray);
                if ( caption ==null)
                     caption = timeSeriesArray.getHeader().toString();
                headers[i + 1] = caption;
            }
            text.append(createHeaderLines(headers,copyChainage));
        }


        // The headers-only copy stops here, after the optional date line and the header lines.
        if (!writeValuesToClipboard) {
            ClipboardUtils.setText(text.toString());
            return;
        }

        for (int i = 0; i < rows.length; i++) {
            if (i > 0) {
                text.append('\n');
            }
            int row = rows[i];

            text.append(chainageColumn.getValueAt(row, 0));

            for (int j = 0; j < columns.length; j++) {
                text.append('\t');
                int column = columns[j];
                text.append(table.getValueAt(row, column));
            }
        }

        ClipboardUtils.setText(text.toString());
    }

    /**
     * Lays multi-line captions side by side. Line j of each caption goes into row j, and each cell
     * ends with a tab. At most 10 lines per caption are kept. Carriage returns count as line
     * breaks. Element 0, the corner text, is skipped unless copyChainage is set. Unused rows are
     * dropped, and each remaining row ends with a newline.
     */
    private static String createHeaderLines(String[] text, boolean copyChainage) {
        StringBuilder[] strings = new StringBuilder[10];
        for (int i = 0; i < text.length; i++) {
            if (i == 0 && !copyChainage) {
                continue;
            }
            String value = text[i];
            value = value.replace('\r', '\n');

            String[] lines = TextUtils.split(value, '\n');
            for (int j = 0; j < lines.length && j <= 9; j++) {
                if (strings[j] == null) {
                    strings[j] = new StringBuilder(20);
                }
                strings[j].append(lines[j]);
                strings[j].append('\t');
            }
        }

        strings = Clasz.stringBuilders.removeNull(strings);
        StringBuilder result = new StringBuilder(100);
        for (int i = 0; i < strings.length; i++) {
            result.append(strings[i].toString());
            result.append('\n');
        }
        return result.toString();
    }

    /**
     * Turns ascending indices into as few intervals as possible. For example, {2,3,4,7,8} gives
     * [2,4] and [7,8]. values must hold at least one entry, which the expand action guarantees.
     */
    private static void setSelectedIndices(ListSelectionModel selectionModel, int[] values) {
        selectionModel.clearSelection();
        int first = values[0];
        int last = first;
        for (int i = 1; i < values.length; i++) {
            int value = values[i];
            if (value > (last + 1)) {
                selectionModel.addSelectionInterval(first, last);
                first = value;
            }
            last = value;
        }
        selectionModel.addSelectionInterval(first, last);
    }

    public void show(Component component, int x, int y) {
        contextMenu.show(component, x, y);
    }

    public void setPopupLocation(int x, int y) {
        contextMenu.setPopupLocation(x, y);
    }

    /**
     * Only affects later copies. The menu items built by init stay as they are.
     */
    public void setCornerText(String cornerText) {
        this.cornerText = cornerText;
    }

    public void setDateString(String dateString){
        this.dateString = dateString;
    }
}
