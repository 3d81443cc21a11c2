/*
 * Builds the right-click menu for a longitudinal profile table, with entries and keyboard
 * shortcuts for selecting cells, widening a row selection and copying the selection to the
 * clipboard as tab-separated text. init must run first: it stores the main table, a separate
 * chainage table that shares its row indices, the corner label and the caption listeners that the
 * menu actions read later. Every action works on the current selection of the main table. The copy
 * actions all share copySelectionToClipboard and pass two flags that decide whether the header
 * line and the chainage column are included.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class LongitudinalProfileTableContextMenu {

    private JTable table = null;
    private JTable chainageColumn = null;
    private String cornerText = null;

    private TableListeners listeners = null;
    private TimeSeriesArrays timeSeriesArrays = null;

    private JPopupMenuPlus contextMenu = new JPopupMenuPlus();

    /**
     * The message bundle is looked up by the package name of TimeSeriesTableBeanContextMenu, which
     * is this same package, so both menus use one bundle.
     */
    private static Messages messages = Messages.initLanguage(TimeSeriesTableBeanContextMenu.class.getPackage().getName(), "messages");

    /**
     * Stores the collaborators and then registers the menu items. The menu actions read these
     * fields when they fire, so calling them before init would hit null fields.
     */
    public void init(JRootPane rootPane, TimeSeriesArrays timeSeriesArrays, JTable table,
                     JTable chainageColumn, String cornerText, TableListeners listeners) {
        this.timeSeriesArrays = timeSeriesArrays;
        this.table = table;
        this.chainageColumn = chainageColumn;
        this.cornerText = cornerText;
        this.listeners = listeners;

        contextMenu.setInvoker(rootPane);
        contextMenu.setIconResource(getClass(), "icons");
        contextMenu.setTextPrexixedWithNumber(false);
        contextMenu.registerAsContextMenu();

        contextMenu.add(messages.getString("select.all"), "ctrl A", selectAllActionListener);
        contextMenu.add(messages.getString("select.column"), "ctrl SPACE", selectColumnActionListener);
        contextMenu.add(messages.getString("select.row"), "shift SPACE", selectRowActionListener);
        contextMenu.addSeparator();
        contextMenu.add(messages.getString("expand.selection"), "ctrl E", expandSelectionActionListener);
        contextMenu.addSeparator();
        contextMenu.add(messages.getString("copy"), "ctrl C", "copy.gif", copyActionListener);
        contextMenu.add(messages.getString("copy.values.only"), "ctrl shift C", copyValuesOnlyActionListener);
        contextMenu.add(messages.getString("copy.chainage.only"), copyChainageOnlyActionListener);
        contextMenu.add(messages.getString("copy.headers.only"), copyHeadersOnlyActionListener);
    }

    private ActionListener selectAllActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                table.selectAll();
            }
        };

        /**
         * Selects every row in the row selection model. Because the column selection is left as it
         * is, the selected columns end up covering all rows.
         */
        private ActionListener selectColumnActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (table.getRowCount() == 0) return;
                table.getSelectionModel().setSelectionInterval(0, table.getRowCount() - 1);
            }
        };

        /**
         * Selects every column through the column model's selection model. The row selection is
         * left as it is, so the selected rows end up covering all columns.
         */
        private ActionListener selectRowActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (table.getColumnCount() == 0) return;
                table.getColumnModel().getSelectionModel().setSelectionInterval(0, table.getColumnCount() - 1);
            }
        };

        /**
         * Repeats the row spacing of the current selection down to the end of the table. It starts
         * at the first selected row and steps by the gaps between selected rows in turn. At the
         * wrap-around it reuses the last gap. With rows {2,5} in a 12-row table the steps are
         * 3,3,3, which gives {2,5,8,11}, and the next row, 14, stops the loop.
         */
        private ActionListener expandSelectionActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (table.getColumnCount() == 0) return;
                int[] selectedRows = table.getSelectedRows();
                if (selectedRows.length == 0) return;
                // Sized to the row count because the expanded selection can hold at most one entry
                // per row.
                int[] newSelectedRows = new int[table.getRowCount()];
                int lastRow = selectedRows[0];
                newSelectedRows[0] = lastRow;
                for (int i = 1; i < newSelectedRows.length; i++) {
                    int index = i % selectedRows.length;
                    int step;
                    if (index > 0) {
                        step = selectedRows[index] - selectedRows[index - 1];
                    } else if (selectedRows.length > 1) {
                        step = selectedRows[selectedRows.length - 1] - selectedRows[selectedRows.length - 2];
                    } else {
                        // With a single selected row the step is 1, so every row from that row to
                        // the end gets selected.
                        step = 1;
                    }
                    int row = lastRow + step;
                    if (row >= table.getRowCount()) {
                        // Resized to length i, the count of rows filled so far, so no zero entries
                        // are left from the preallocated array.
                        newSelectedRows = IntArrayUtils.resize(newSelectedRows, i);
                        break;
                    }
                    newSelectedRows[i] = row;
                    lastRow = row;
                }
                setSelectedIndices(table.getSelectionModel(), newSelectedRows);
            }
        };

        private ActionListener copyActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copySelectionToClipboard(true, true);
            }
        };

        private ActionListener copyValuesOnlyActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copySelectionToClipboard(false, false);
            }
        };

        private ActionListener copyChainageOnlyActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copySelectionToClipboard(true, false);
            }
        };

        private ActionListener copyHeadersOnlyActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copySelectionToClipboard(false, true);
            }
        };

    /**
     * Writes selected rows as lines and selected columns as tab-separated cells. copyHeaders adds
     * a caption line first, and copyChainage adds the chainage cell before each row plus the
     * corner text before the captions. With both flags false only the values are copied. With
     * (true,false) each row carries its chainage and its values.
     */
    private void copySelectionToClipboard(boolean copyChainage, boolean copyHeaders) {
        StringBuffer res = new StringBuffer();
        int[] selectedRows = table.getSelectedRows();
        int[] selectedColumns = table.getSelectedColumns();
        if (copyHeaders) {
            if (copyChainage) {
                res.append(cornerText);
            }
            // Selected column indices are view indices, so each one is mapped to its model index
            // before the matching time series array is looked up.
            TableColumnModel columnModel = table.getColumnModel();
            for (int i = 0; i < selectedColumns.length; i++) {
                // The tab is skipped only while the buffer is still empty, so the first caption
                // has no leading tab when no corner text was written.
                if (res.length() > 0) {
                    res.append('\t');
                }
                int realIndex = columnModel.getColumn(selectedColumns[i]).getModelIndex();
                TimeSeriesArray array = timeSeriesArrays.get(realIndex);
                String caption = listeners.fireGetColumnCaption(array);
                // Carriage returns become line feeds, and line feeds then become the platform
                // separator. A caption with a tab or a line break is wrapped in double quotes so
                // it stays in one cell when pasted.
                caption = caption.replace('\r', '\n');
                caption = TextUtils.replaceAll(caption, "\n", TextUtils.LINE_SEPARATOR);
                if (caption.indexOf('\t') != -1 || caption.indexOf(TextUtils.LINE_SEPARATOR) != -1) {
                    caption = '"' + caption + '"';
                }
                res.append(caption);
            }
        }
        // With headers but no chainage, only the caption line is copied and no values follow.
        if (!copyChainage && copyHeaders) {
            ClipboardUtils.setText(res.toString());
            return;
        }
        for (int i = 0; i < selectedRows.length; i++) {
            // Rows are split by "\n" and not by the platform separator. The first row gets a
            // leading newline only when a header line comes before it.
            if (i > 0 || copyHeaders) {
                res.append("\n");
            }
            int row = selectedRows[i];
            if (copyChainage) {
                // Chainage is read from column 0 of the separate chainage table with the same row
                // index, so both tables must have the same row order.
                res.append(chainageColumn.getValueAt(row, 0));
            }
            for (int j = 0; j < selectedColumns.length; j++) {
                if (j > 0 || copyChainage) {
                    res.append('\t');
                }
                int col = selectedColumns[j];
                res.append(table.getValueAt(row, col));
            }
        }
        ClipboardUtils.setText(res.toString());
    }

    /**
     * Turns a sorted list of row indices into as few selection intervals as possible. For example,
     * {2,3,4,7,8} becomes intervals [2,4] and [7,8]. The array must be non-empty, since index 0 is
     * read without a check.
     */
    private void setSelectedIndices(ListSelectionModel selectionModel, int[] selectedIndices) {
        selectionModel.clearSelection();
        int startIndex = selectedIndices[0];
        int previousIndex = startIndex;
        for (int i = 1; i < selectedIndices.length; i++) {
            int index = selectedIndices[i];
            // A gap larger than one closes the current run and starts a new one at this index.
            if (index > previousIndex + 1) {
                selectionModel.addSelectionInterval(startIndex, previousIndex);
                startIndex = index;
            }
            previousIndex = index;
        }
        // Adds the final run, which the loop never closes.
        selectionModel.addSelectionInterval(startIndex, previousIndex);
    }

    public void show(Component component, int x, int y) {
        contextMenu.show(component, x, y);
    }

    public void setPopupLocation(int x, int y) {
        contextMenu.setPopupLocation(x, y);
    }
}
