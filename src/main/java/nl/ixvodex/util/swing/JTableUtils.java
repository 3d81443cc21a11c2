package nl.ixvodex.util.swing;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class JTableUtils {
    private JTableUtils() {
    }

    /**
     * Width of the look-and-feel sort icon, reserved in every header so a sort arrow fits beside
     * the title. It is 0 when there is no such icon or the lookup throws.
     */
    private static final int ICON_WIDTH;

    static {
        int iconWidth = 0;
        try {
            Icon icon = UIManager.getIcon("Table.ascendingSortIcon");
            if (icon != null) iconWidth = icon.getIconWidth();
        }
        catch (Exception ignore) {
        }
        ICON_WIDTH = iconWidth;
    }

    private static int defaultRowHeight = 0;

  /**
   * If defaultRowHeight is not 0, then every table will be created with this
   * as the default row height.
   */
  public static void setDefaultRowHeight(int defaultRowHeight) {
    JTableUtils.defaultRowHeight = defaultRowHeight;
  }

    /**
     * The row height tables are created with: the one set, else that of a plain table.
     */
    public static int getDefaultRowHeight() {
        return defaultRowHeight != 0 ? defaultRowHeight : new JTable().getRowHeight();
    }

    /**
     * Maps a model index to its current view index, or -1 when no visible column shows it. The
     * assert only runs with assertions enabled.
     */
    public static int getColumnIndex(final TableColumnModel columnModel, final int modelIndex) {
        assert EventQueue.isDispatchThread();
        int n = columnModel.getColumnCount();
        for (int i = 0; i < n; i++)
            if (columnModel.getColumn(i).getModelIndex() == modelIndex) return i;
        return -1;
    }

  /**
   * If defaultRowHeight is not 0, then every table will be created with this
   * as the default row height.
   */
    public static void initRowHeight(final JTable table) {
        if (defaultRowHeight == 0) return;
        table.setRowHeight(defaultRowHeight);
    }

    /**
     * Sets the column to its optimal width to display all information within.
     * This method will respect the min and max column sizes.
     *
     * @param table The table to auto size its columns.
     */
    public static void autoSizeColumns(JTable table) {
        // Resize mode is off, so the preferred widths set below are kept instead of being
        // stretched to fill the viewport.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        int ICON_SPACING = 4;
        // Example: an intercell width of 1 adds 2*1+4 = 6 pixels to each cell's preferred width.
        final int additionalColumnSpace = 2 * table.getIntercellSpacing().width + ICON_SPACING;

        for (int column = 0; column < table.getColumnCount(); column++) {
            TableColumn tableColumn = table.getColumnModel().getColumn(column);
            // Starting from the min width means no column is sized below its minimum.
            int preferredWidth = tableColumn.getMinWidth();
            int maxWidth = tableColumn.getMaxWidth();

            // Header
            TableCellRenderer headerRenderer = tableColumn.getHeaderRenderer();
            if (headerRenderer == null)
                headerRenderer = table.getTableHeader().getDefaultRenderer();
            final Component headerComponent = headerRenderer.getTableCellRendererComponent(table,
                    tableColumn.getHeaderValue(), false, false, -1, column);

            // Column header
            final int ICON_SPACE = JTableUtils.ICON_WIDTH;
            // The header width is not clamped here. setPreferredWidth limits the final value to
            // the column's min and max.
            final int headerWidth = ICON_SPACE + headerComponent.getPreferredSize().width;
            preferredWidth = Math.max(preferredWidth, headerWidth);

            // Cells
            for (int row = 0; row < table.getRowCount(); row++) {
                TableCellRenderer cellRenderer = table.getCellRenderer(row, column);
                Component cellComponent = table.prepareRenderer(cellRenderer, row, column);
                int width = cellComponent.getPreferredSize().width + additionalColumnSpace;
                preferredWidth = Math.max(preferredWidth, width);

                //  We've exceeded the maximum width, no need to check other rows
                if (preferredWidth >= maxWidth) {
                    preferredWidth = maxWidth;
                    break;
                }
            }

            tableColumn.setPreferredWidth(preferredWidth);
        }
    }

    /**
     * Returns the width of all table columns.
     *
     * @param table The table to get the widths from
     * @return The array of widths
     */
    public static int[] getColumnWidths(JTable table) {
        int[] res = new int[table.getColumnCount()];
        TableColumnModel colModel = table.getColumnModel();
        int n = colModel.getColumnCount();
        for (int i = 0; i < n; i++)
            res[i] = colModel.getColumn(i).getWidth();
        return res;
    }

    /**
     * Returns the column model indices  of a all visible table columns.
     *
     * @param table The table to get the indices from
     * @return The array of column model indices
     */
    public static int[] getColumnModelIndices(JTable table) {
        int[] res = new int[table.getColumnCount()];
        TableColumnModel colModel = table.getColumnModel();
        int n = colModel.getColumnCount();
        for (int i = 0; i < n; i++)
            res[i] = colModel.getColumn(i).getModelIndex();
        return res;
    }

    /**
     * Scrolls the selected row to visible
     *
     * @param table             JTable to scroll in
     * @param row               zero based index
     * @param col               zero based index
     * @param verticalAlignment how the row should be aligned afterwards [none, center, top,
     *                          bottom]
     */
    public static void scrollRowToVisible(final JTable table, final int row, final int col,
                                          final VerticalAlignment verticalAlignment) {
        // -1 is JTable's value for no selected row or column. Nothing is scrolled then.
        if (row == -1 || col == -1) return;
        // Validates first so getCellRect reflects the current layout.
        table.validate();
        Rectangle viewRectangle = getViewRectangle(table);
        Rectangle rowRectangle = table.getCellRect(row, col, true); // in view is in table coordinates

        switch (verticalAlignment) {
            case NONE:
                table.scrollRectToVisible(rowRectangle);
                return;
            case TOP:
                // A rectangle as tall as the view that starts at the row puts the row at the top.
                table.scrollRectToVisible(
                        new Rectangle(rowRectangle.x,
                                rowRectangle.y,
                                rowRectangle.width,
                                viewRectangle.height)); // view rectangle height not allowed to exceed
                return;
            case BOTTOM:
                // Example: row y=200, height 20, view height 100 gives a rectangle from 120 to
                // 220, so the row's bottom meets the view's bottom.
                table.scrollRectToVisible(
                        new Rectangle(rowRectangle.x,
                                rowRectangle.y + rowRectangle.height - viewRectangle.height,
                                rowRectangle.width,
                                viewRectangle.height)); // view rectangle height not allowed to exceed
                return;
            case CENTER:
                // Same numbers: 200 + 10 - 50 = 160, a rectangle from 160 to 260, which puts the
                // row centre 210 at the view centre.
                table.scrollRectToVisible(
                        new Rectangle(rowRectangle.x,
                                rowRectangle.y + rowRectangle.height / 2 - viewRectangle.height / 2,
                                rowRectangle.width,
                                viewRectangle.height)); // view rectangle height not allowed to exceed
                return;
        }
    }

    /**
     * Returns the view rectangle for a component in its coordinate system
     *
     * @param table The component to get the view rectangle for
     * @return The view rectangle
     */
    public static Rectangle getViewRectangle(final JComponent table) {
        // A viewport's view rect is in the table's own coordinates, as getCellRect results are.
        // Without a viewport, the visible rect serves the same role.
        if (!(table.getParent() instanceof JViewport))
            return table.getVisibleRect();
        return ((JViewport)table.getParent()).getViewRect();
    }

}
