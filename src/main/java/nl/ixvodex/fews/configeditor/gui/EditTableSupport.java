/*
 * Adds spreadsheet-style cut, copy, paste, delete and one-step undo to a JTable through keyboard
 * bindings on a single ActionListener. Selected cells travel as text, with a tab between cells and
 * a newline after each row, either to the system clipboard or to a static undo record. Pasting
 * parses that text into a grid, checks it against the selection size and the column classes, then
 * writes each cell through the table model. Cut, Delete and each paste that passes the size check
 * overwrite the shared record of rows, columns and prior text, so Ctrl+Z restores whatever the
 * last of these replaced.
 */
package nl.ixvodex.fews.configeditor.gui;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableModel;

import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;

/**
 * Static helper whose state is shared by every table registered through it.
 */
public class EditTableSupport {
    private static final Logger log = Logger.getLogger(EditTableSupport.class);
    private static final String PASTE_WARNING_TITLE = "Paste";
    /**
     * Undo record: the view rows and columns last cut, deleted or pasted over, and their text
     * before that change; null content means there is nothing to undo.
     */
    private static int[] lastColumnSelection;
    private static int[] lastRowSelection;
    private static String lastSelectionContent;
    /**
     * When false, pasting skips the per-cell checks and writes the whole target selection, using
     * empty text for cells the parsed text lacks; UndoDelete turns it off only for its own paste.
     */
    public static boolean validate = true;
    /**
     * Holds the listener from the most recent registerEditTable call; each call replaces it.
     */
    private static ActionListener tableActionListener;

    /**
     * No instances; everything is reached statically.
     */
    private EditTableSupport() {
    }

    public static ActionListener getTableActionListener() {
        return tableActionListener;
    }

    /**
     * Binds Ctrl+C, Ctrl+V, Ctrl+X, Delete and Ctrl+Z on the given table to a new listener that
     * closes over that table; condition 0 is WHEN_FOCUSED, so the keys act only while the table
     * has focus.
     */
    public static void registerEditTable(final JTable table) {
        tableActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // These give the first selected row and column, which become the single selected
                // cell once the action is done.
                int selectedRow = table.getSelectedRow();
                int selectedColumn = table.getSelectedColumn();

                // Nothing to do when no cell is selected
                if (selectedColumn == -1 || selectedRow == -1) {
                    return;
                }

                Clipboard system = Toolkit.getDefaultToolkit().getSystemClipboard();

                // Cut sends the text to the clipboard and also keeps it for undo before clearing
                // the cells.
                if (e.getActionCommand().equals("Cut")) {
                    lastSelectionContent = copySelectionToClipboard(table);
                    lastColumnSelection = table.getSelectedColumns();
                    lastRowSelection = table.getSelectedRows();
                    EditTableSupport.cutSelection(table, lastRowSelection, lastColumnSelection);
                } else if (e.getActionCommand().equals("Delete")) {
                    // Delete keeps the text only for undo and leaves the clipboard untouched.
                    lastSelectionContent = copySelection(table, table.getSelectedRows(), table.getSelectedColumns());
                    lastColumnSelection = table.getSelectedColumns();
                    lastRowSelection = table.getSelectedRows();
                    EditTableSupport.cutSelection(table, lastRowSelection, lastColumnSelection);
                } else if (e.getActionCommand().equals("Copy")) {
                    copySelectionToClipboard(table);
                } else if (e.getActionCommand().equals("Paste")) {
                    pasteSelectionFromClipboard(system, table);
                } else if (e.getActionCommand().equals("UndoDelete") && lastSelectionContent != null) {
                    // Validation is off so the restore writes every recorded cell, including
                    // trailing empty cells that parsing drops.
                    validate = false;
                    pasteSelection(lastSelectionContent, table, lastRowSelection, lastColumnSelection);
                    validate = true;
                    // Clearing the record makes a second Ctrl+Z do nothing.
                    lastSelectionContent = null;
                }

                // Restore original selection
                table.setRowSelectionInterval(selectedRow, selectedRow);
                table.setColumnSelectionInterval(selectedColumn, selectedColumn);
            }

            private void pasteSelectionFromClipboard(Clipboard system, JTable table) {
                // Process clipboard data 
                try {
                    // A clipboard without plain text raises UnsupportedFlavorException, which is
                    // only logged, so nothing is pasted.
                    final String text = (String) system.getContents(this).getTransferData(DataFlavor.stringFlavor);
                    pasteSelection(text, table, table.getSelectedRows(), table.getSelectedColumns());
                } catch (UnsupportedFlavorException e) {
                    log.error("Error pasting selection from clipboard: " + ExceptionUtils.getMessage(e));
                } catch (IOException e) {
                    log.error("Error pasting selection from clipboard: " + ExceptionUtils.getMessage(e));
                }
            }

            private void pasteSelection(String selection, JTable table, int[] rows, int[] cols) {
                try {
                    if (log.isDebugEnabled()) {
                        log.debug("Pasting:" + selection);
                    }

                    // Example: "1\t2\n3\t4\n" gives the grid [[1, 2], [3, 4]].
                    final List<List<String>> cells = parseEditString(selection);
                    final TableModel tableModel = table.getModel();

                    // Size is checked against the selection as given, before a single anchor cell
                    // is grown into a block below.
                    if (cells.size() > 0 && !validateSize(cells, tableModel, rows, cols)) {
                        return;
                    }

                    // Nothing to paste
                    if (cells.size() == 0 || cells.get(0).size() == 0) {
                        if (log.isDebugEnabled()) {
                            log.debug("Nothing to paste.");
                        }
                        return;
                    }

                    // Convert single cell selection to block
                    if (cols.length == 1 && rows.length == 1) {
                        // Example: anchor row 5, column 2 with a grid of 2 rows by 3 cells gives
                        // rows {5, 6} and columns {2, 3, 4}.
                        rows = createSequentialIndices(rows[0], cells.size());
                        cols = createSequentialIndices(cols[0], cells.get(0).size());
                    }

                    // Rows stay view rows: the table's model is the TableSorter, which maps each
                    // view row to its model row itself. Columns are mapped to the model where cells
                    // are checked and written.
                    lastRowSelection = rows;
                    lastColumnSelection = cols;
                    // The target's current text is recorded before any write, so Ctrl+Z after a
                    // paste puts it back.
                    lastSelectionContent = copySelection(table, lastRowSelection, lastColumnSelection);

                    // Not validating; do parsing
                    if (!validate) {
                        doParse(cells, tableModel, rows, cols);
                    } else {
                        // Do only parsing when validation is succesfull
                        if (validateParse(cells, tableModel, rows, cols)) {
                            doParse(cells, tableModel, rows, cols);
                        }
                    }
                } catch (Exception ex) {
                    // Any runtime failure while parsing or writing ends here as a warning dialog;
                    // cells already written stay written.
                    log.error("Error pasting selection: " + ExceptionUtils.getMessage(ex), ex);
                    JOptionPane.showMessageDialog(table.getTableHeader(),
                            "Cannot paste: " + ExceptionUtils.getMessage(ex),
                            EditTableSupport.PASTE_WARNING_TITLE, JOptionPane.WARNING_MESSAGE);
                }
            }

            // Shows a warning and returns false when the grid cannot fit; only the first parsed
            // row's width is compared.
            private boolean validateSize(List<List<String>> cells, TableModel tableModel, int[] rows, int[] cols) {
                // We have a single cell selected, if the selection clipboard fits in lower right corner its ok
                if (cols.length == 1 && rows.length == 1) {
                    // Example: 10 columns, anchor column 8, grid 3 wide: 10 - 8 = 2 < 3, so the
                    // paste is refused.
                    if (tableModel.getColumnCount() - cols[0] < cells.get(0).size()) {
                        JOptionPane.showMessageDialog(table.getTableHeader(),
                                "The number of columns in the selection exceeds the size of the table",                                
                                EditTableSupport.PASTE_WARNING_TITLE, JOptionPane.WARNING_MESSAGE);
                        return false;
                    } else if (tableModel.getRowCount() - rows[0] < cells.size()) {
                        JOptionPane.showMessageDialog(table.getTableHeader(),
                                "The number of rows in the selection exceeds the size of the table",
                                EditTableSupport.PASTE_WARNING_TITLE, JOptionPane.WARNING_MESSAGE);
                        return false;

                    }
                } else if (cols.length < cells.get(0).size()) {
                    JOptionPane.showMessageDialog(table.getTableHeader(),
                            "The number of columns to paste does not match the number of selected columns",
                            EditTableSupport.PASTE_WARNING_TITLE, JOptionPane.WARNING_MESSAGE);
                    return false;
                } else if (rows.length < cells.size()) {
                    JOptionPane.showMessageDialog(table.getTableHeader(),
                            "The number of rows to paste (" + cells.size() + ") does not match the number of selected rows (" + rows.length + ")",
                            EditTableSupport.PASTE_WARNING_TITLE, JOptionPane.WARNING_MESSAGE);
                    return false;
                }
                return true;
            }

            // Checks every grid cell before any write, so a refused paste changes nothing; stops
            // at the first read-only cell, unparsable number, or column class other than String or
            // Double.
            private boolean validateParse(List<List<String>> cells, TableModel tableModel, int[] rows, int[] cols) {
                // First validate if selected block can contain the pasted values
                for (int i = 0; i < cells.size(); i++) {
                    int rowIndex = rows[i];
                    final List<String> row = cells.get(i);

                    for (int j = 0; j < row.size(); j++) {
                        int column = table.convertColumnIndexToModel(cols[j]);

                        if (!tableModel.isCellEditable(rowIndex, column)) {
                            JOptionPane.showMessageDialog(table.getTableHeader(),
                                    "Cannot paste: cell is read-only",
                                    EditTableSupport.PASTE_WARNING_TITLE, JOptionPane.WARNING_MESSAGE);
                            return false;
                        }

                        Class<?> columnClass = tableModel.getColumnClass(column);
                        // String columns take any text; Double columns only text that
                        // Double.parseDouble accepts.
                        if (columnClass != String.class) {
                            if (columnClass == Double.class) {
                                try {
                                    Double.parseDouble(row.get(j));
                                } catch (NumberFormatException e) {
                                    JOptionPane.showMessageDialog(table.getTableHeader(),
                                            "Cannot paste: " + ExceptionUtils.getMessage(e),
                                            EditTableSupport.PASTE_WARNING_TITLE, JOptionPane.WARNING_MESSAGE);
                                    return false;
                                }
                            } else {
                                JOptionPane.showMessageDialog(table.getTableHeader(),
                                        "Cannot paste: unknown column class: " + columnClass,
                                        EditTableSupport.PASTE_WARNING_TITLE, JOptionPane.WARNING_MESSAGE);
                                return false;
                            }
                        }
                    }
                }
                return true;
            }

            // Create a sequential integer array 
            // If startIndex = -1 --> {-1,0,1,2,...}
            // If startIndex = 0 --> {0,1,2,...}
            private int[] createSequentialIndices(int start, int count) {
                // A count of 0 gives an empty array.
                final int[] indices= new int[count];
                for (int i = 0; i < count; i++) {
                    indices[i] = start + i;
                }
                return indices;
            }

            private void doParse(List<List<String>> cells, TableModel tableModel, int[] rows, int[] cols) {
                // We have a single cell selected, copy cells across the selection
                if (cols.length == 1 && rows.length == 1) {
                    rows = createSequentialIndices(rows[0], cells.size());
                    cols = createSequentialIndices(cols[0], cells.get(0).size());
                }

                // Fill selection with copied cells
                for (int i = 0; i < rows.length && (i < cells.size() || !validate); i++) {
                    int rowIndex = rows[i];
                    List<String> row = i < cells.size() ? cells.get(i) : new ArrayList<String>();

                    for (int j = 0; j < cols.length && (j < row.size() || !validate); j++) {
                        int column = table.convertColumnIndexToModel(cols[j]);

                        Class<?> columnClass = tableModel.getColumnClass(column);
                        Object value;

                        // Cells dropped by split were empty strings when restoring.
                        String cell = j < row.size() ? row.get(j) : "";
                        if (columnClass == String.class) {
                            // The text "null" is what copySelection writes for a null value, so
                            // undoing a cut of an empty String cell turns it back into null.
                            if (cell != null && cell.equals("null")) {
                                value = null;
                            } else {
                                value = cell;
                            }
                        } else if (columnClass == Double.class) {
                            try {
                                // With validation off, empty or non-numeric text in a Double
                                // column is logged and that cell is left as it is.
                                value = Double.parseDouble(cell);
                            } catch (NumberFormatException e) {
                                log.warn("Cannot paste: " + cell, e);
                                continue;
                            }
                        } else {
                            log.warn("Cannot paste: unknown column class: " + columnClass);
                            continue;
                        }

                        // Read-only cells are skipped with a warning and the remaining cells are
                        // still written.
                        if (tableModel.isCellEditable(rowIndex, column)) {
                            tableModel.setValueAt(value, rowIndex, column);
                        } else {
                            log.warn("Cannot paste: Cell not editable row: " + rowIndex + " column: " + column);
                        }
                    }
                }
            }

            // String.split drops trailing empty strings: the final newline adds no empty row, and
            // "1\t\t" becomes the single cell [1], which is why doParse pads missing cells when
            // validation is off.
            private List<List<String>> parseEditString(String string) {
                List<List<String>> list = new ArrayList<List<String>>();
                String[] rows = string.split("\n");

                for (String row : rows) {
                    List<String> cells = new ArrayList<String>();
                    cells.addAll(Arrays.asList(row.split("\t")));
                    list.add(cells);
                }

                return list;
            }
        };

        // Register keystrokes for table
        KeyStroke undoDelete = KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK, false);
        KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false);
        KeyStroke cut = KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK, false);
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false);
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK, false);
        // Each binding's command string picks the branch in actionPerformed; Ctrl+Z undoes the
        // last cut, delete or paste, not only deletes.
        table.registerKeyboardAction(tableActionListener, "Copy", copy, 0);
        table.registerKeyboardAction(tableActionListener, "Paste", paste, 0);
        table.registerKeyboardAction(tableActionListener, "Cut", cut, 0);
        table.registerKeyboardAction(tableActionListener, "Delete", delete, 0);
        table.registerKeyboardAction(tableActionListener, "UndoDelete", undoDelete, 0);

    }

    /**
     * Returns the copied text so Cut can keep it as the undo record; the StringSelection serves as
     * both the content and its owner.
     */
    private static String copySelectionToClipboard(final JTable table) {
        String text = copySelection(table, table.getSelectedRows(), table.getSelectedColumns());
        StringSelection stringSelection = new StringSelection(text);
        Clipboard system = Toolkit.getDefaultToolkit().getSystemClipboard();
        system.setContents(stringSelection, stringSelection);
        if (log.isDebugEnabled()) {
            log.debug("Copied " + table.getSelectedRowCount() + " rows x " +
                    table.getSelectedColumnCount() + " columns to the clipboard");
        }
        return text;
    }

    /**
     * Reads through the table's view indices, so the text follows the displayed order. Example: a
     * row holding 1.5 and null gives "1.5\tnull\n"; every row, the last included, ends with a
     * newline.
     */
    private static String copySelection(final JTable table, int[] rowSelection, int[] columnSelection) {
        StringBuffer sbf = new StringBuffer();

        for (int row : rowSelection) {
            for (int j = 0; j < columnSelection.length; j++) {
                sbf.append(table.getValueAt(row, columnSelection[j]));
                if (j < columnSelection.length - 1) {
                    sbf.append("\t");
                }
            }
            sbf.append("\n");
        }
        return sbf.toString();
    }

    /**
     * Clears each editable cell by writing null through the table in view coordinates; read-only
     * cells keep their values.
     */
    private static void cutSelection(final JTable table, int[] rowSelection, int[] columnSelection) {
        // Cut selection
        for (int row : rowSelection) {
            for (int col : columnSelection) {
                if (table.isCellEditable(row, col)) {
                    table.setValueAt(null, row, col);
                }
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("Cut " + rowSelection.length + " rows x " + columnSelection.length + " columns");
        }
    }
}
