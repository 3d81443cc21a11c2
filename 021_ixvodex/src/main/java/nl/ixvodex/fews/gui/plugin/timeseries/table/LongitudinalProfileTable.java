/*
 * Shows a set of longitudinal profile time series as a scrollable table. It has one value column
 * per array, a separate row-header table for chainage that shares the main table's row selection,
 * and a corner label. updateTimeSeriesArrays stores the arrays and calls update, which rebuilds
 * both models, the per-column number formats, the renderers and the editor, and then restores the
 * selected cell. Column headers are drawn by a custom border that paints an optional colour band
 * and a multi-line caption taken from TableListeners; the header renderer sets the fields that
 * border reads just before it paints. Mouse listeners on the header, corner, table and chainage
 * column drive selection and the context menu, which exists only after initContextMenu has been
 * called.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile.LongitudinalProfileListeners;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * This component shows the values of longitudinal profile timeseries arrays
 * in a table.
 */
public class LongitudinalProfileTable extends JPanel
{
    /**
     * Shared format for chainage values, passed to both the chainage column model and its
     * renderer; value columns get their own per-array formats in update.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.00##");

    private final TableListeners listeners;
    private final LongitudinalProfileListeners longitudinalProfileListeners;
    /**
     * State written by headerRenderer for the column being rendered and read by
     * tableHeaderTextRenderer when it paints, so each header paint uses the values from the latest
     * renderer call.
     */
    private Color currentColumnHeaderColor = null;
    private String currentColumnHeaderCaption = null;
    private Font currentColumnHeaderFont = null;
    /**
     * Taken from the default header renderer on first use so that its look is still painted
     * beneath the custom caption.
     */
    private Border originalColumnHeaderBorder = null;
    private String cornerText = "Chainage";
    private TimeSeriesArrays timeSeriesArrays = null;
    private LongitudinalProfileTableModel timeSeriesTableModel = null;
    private JScrollPane tableScrollPane = new JScrollPane();
    private JTablePlus table = null;
    private JLabel cornerLabel = new JLabel();
    /**
     * Preferred width in pixels of each value column.
     */
    private static final int COLUMN_WIDTH = 90;
    /**
     * Row-header table showing the chainage for each row of the value table.
     */
    private JTable chainageColumn;
    private LongitudinalProfileTableContextMenu contextMenu = null;
    /**
     * Kept here so that a model built later by update receives the current setting.
     */
    private boolean datumLocal = true;

    /**
     * Does all header painting, because the renderer text is blanked. From the top it draws an
     * optional 10 pixel colour band, a 12 pixel baseline offset, then one line per caption line,
     * with a light gray separator below each '\r'-separated section except the last.
     */
    private Border tableHeaderTextRenderer = new AbstractBorder()
    {
        public void paintBorder(final Component c, final Graphics g, int x, int y, final int width, final int height)
        {
            Insets borderInsets;
            if (originalColumnHeaderBorder == null)
            {
                // Without a captured border, use the same 3 pixel horizontal padding as a
                // DefaultTableCellRenderer.
                borderInsets = new Insets(0, 3, 0, 3);
            }
            else
            {
                // paint the original header border
                originalColumnHeaderBorder.paintBorder(c, g, x, y, width, height);
                borderInsets = originalColumnHeaderBorder.getBorderInsets(c);
                // Make sure horizontal border is at least as large as normal DefaultTableCellRenderer
                borderInsets = new Insets(borderInsets.top, Math.max(3, borderInsets.left), borderInsets.bottom, Math.max(3, borderInsets.right));
            }
            int lineLeft = x + borderInsets.left;
            int lineRight = x + width - borderInsets.right;

            // set clip size
            Shape oldClip = g.getClip();
            // Clip to the area inside the insets, intersected with the existing clip, so a long
            // caption or the colour band cannot paint over the border; the old clip is restored at
            // the end.
            Rectangle bounds = new Rectangle(x + borderInsets.left, y + borderInsets.top, width - borderInsets.left - borderInsets.right, height - borderInsets.top - borderInsets.bottom);
            g.setClip(bounds.intersection(oldClip.getBounds()));
            y += borderInsets.top;

            // draw header colour
            final Color oldColor = g.getColor();
            if (currentColumnHeaderColor != null)
            {
                g.setColor(currentColumnHeaderColor);
                // Fills the band with ten one-pixel horizontal lines.
                for (int i = 0; i < 10; i++)
                g.drawLine(lineLeft, y + i, lineRight, y + i);
                y += 10;
            }

            // draw text
            y += 12;
            // Font is the default renderer's font, captured by headerRenderer.
            g.setFont(currentColumnHeaderFont);

            if (currentColumnHeaderCaption != null)
            {
                // '\r' separates sections and '\n' separates lines within a section; for example
                // "A\nB\rC" draws A, B, a separator, then C.
                final String[] segments = TextUtils.splitString(currentColumnHeaderCaption, '\r');
                for (int i = 0; i < segments.length; i++)
                {
                    final String[] lines = TextUtils.splitString(segments[i], '\n');
                    for (int j = 0; j < lines.length; j++)
                    {
                        // Every line after the very first moves down by the font's maximum
                        // character height; the first line stays on the initial baseline.
                        if (j > 0 || i > 0)
                        y = (int) (y + g.getFontMetrics().getMaxCharBounds(g).getHeight());
                        String line = lines[j];
                        g.setColor(Color.BLACK);
                        g.drawString(line, x + borderInsets.left, y);
                    }
                    // The separator sits 5 pixels below a section's last line, which matches the
                    // sectionCount * 5 term in getHeight.
                    if (i < segments.length - 1)
                    {
                        y += 5;
                        g.setColor(Color.LIGHT_GRAY);
                        g.drawLine(lineLeft, y, lineRight, y);
                    }
                }
            }
            g.setColor(oldColor);
            g.setClip(oldClip);
        }
    };

    /**
     * Lets the default header renderer build its component, stores the colour, font and caption
     * for the column's array, then blanks the text and swaps in tableHeaderTextRenderer as the
     * border. The preferred height comes from getHeight, so the header grows to fit multi-line
     * captions.
     */
    private TableCellRenderer headerRenderer = new TableCellRenderer()
    {
        public Component getTableCellRendererComponent(final JTable table,
                                                       final Object value,
                                                       final boolean hasFocus,
                                                       final boolean isSelected,
                                                       final int row,
                                                       final int col)
        {

            // Arrays are indexed in model order, so the view column is mapped to its model index.
            int seriesIndex = table.getColumnModel().getColumn(col).getModelIndex();

            TableCellRenderer defaultRenderer = table.getTableHeader().getDefaultRenderer();

            // render default cell
            Component component = defaultRenderer.getTableCellRendererComponent(table, value, hasFocus, isSelected, row, col);
            // Any other component type is returned unchanged, because the text and border changes
            // rely on DefaultTableCellRenderer.
            if (!(component instanceof DefaultTableCellRenderer))
                return component;

            TimeSeriesArray array = timeSeriesArrays.get(seriesIndex);
            DefaultTableCellRenderer defaultTableCellRenderer = (DefaultTableCellRenderer) component;

            // Captured only once, so later calls that see the border set below cannot replace the
            // original.
            if (originalColumnHeaderBorder == null)
                originalColumnHeaderBorder = defaultTableCellRenderer.getBorder();

            currentColumnHeaderColor = listeners.fireGetColumnHeaderColor(array);
            currentColumnHeaderFont = defaultTableCellRenderer.getFont();
            currentColumnHeaderCaption = listeners.fireGetColumnCaption(array);

            // A Graphics is needed for getMaxCharBounds, and it is disposed as soon as the line
            // height has been measured.
            Graphics graphics = table.getGraphics();
            FontMetrics fontMetrics = graphics.getFontMetrics(currentColumnHeaderFont);
            final double rowHeight = fontMetrics.getMaxCharBounds(graphics).getHeight();
            graphics.dispose();
            // Example: caption "A\nB\rC" with a colour and 15 pixel lines gives 10 + 3 * 15 + 2 *
            // 5 = 65.
            double headerHeight = getHeight(rowHeight, currentColumnHeaderCaption, currentColumnHeaderColor != null);

            defaultTableCellRenderer.setPreferredSize(new Dimension(1000, (int) headerHeight));
            defaultTableCellRenderer.setText("");
            defaultTableCellRenderer.setBorder(tableHeaderTextRenderer);
            return component;
        }
    };

    /**
     * A left click on the header selects a whole column over all rows. Ctrl adds or toggles a
     * column within the existing selection, and shift extends the selection. The press position is
     * stored so that drags, such as column moves or resizes, are ignored.
     */
    private MouseAdapter tableHeaderMouseListener = new MouseAdapter()
    {
        int mousePressedX = 0;
        int mousePressedY = 0;

        public void mousePressed(MouseEvent e)
        {
            mousePressedX = e.getX();
            mousePressedY = e.getY();
        }

        public void mouseReleased(MouseEvent e)
        {
            if (SwingUtilities.isRightMouseButton(e))
                return;

            // Do nothing when the mouse was dragged
            int dx = mousePressedX - e.getX();
            int dy = mousePressedY - e.getY();
            // Squared distance, so a release more than 2 pixels from the press counts as a drag.
            final boolean moved = dx * dx + dy * dy > 4;
            if (moved)
                return;
            TableColumnModel columnModel = table.getColumnModel();
            final int column = columnModel.getColumnIndexAtX(e.getX());
            ListSelectionModel columnSelectionModel = table.getColumnModel().getSelectionModel();
            ListSelectionModel rowSelectionModel = table.getSelectionModel();

            // Deselect all rows and columns, except when holding ctrl or shift
            if (!e.isControlDown() && !e.isShiftDown())
                table.clearSelection();

            // Computed after clearSelection, so without ctrl it is false and a plain click always
            // selects. With ctrl, a column whose first and last rows are both selected is removed
            // instead.
            boolean allRowsSelected = rowSelectionModel.isSelectedIndex(0) && rowSelectionModel.isSelectedIndex(table.getRowCount() - 1);
            boolean colAlreadySelected = columnSelectionModel.isSelectedIndex(column) && allRowsSelected;

            // Shift click selects from last selected column to current column
            if (e.isShiftDown())
            {
                // JTable.getSelectedColumn gives the lowest selected column, so the range runs
                // from there to the clicked column.
                columnSelectionModel.addSelectionInterval(table.getSelectedColumn(), column);
            }
            else
            {
                if (colAlreadySelected)
                    // Deselecting a column is done by removing the entire interval
                    columnSelectionModel.removeSelectionInterval(column, column);
                else
                    columnSelectionModel.addSelectionInterval(column, column);
            }

            // Always select all rows
            rowSelectionModel.setSelectionInterval(0, table.getRowCount() - 1);
        }

        // A right click opens the context menu at the click point, and does nothing if
        // initContextMenu has not been called.
        public void mouseClicked(MouseEvent e)
        {
            if (!SwingUtilities.isRightMouseButton(e))
                return;
            if (contextMenu == null)
                return;
            contextMenu.show(table.getTableHeader(), e.getX(), e.getY());
        }
    };

    /**
     * A left click on the corner selects every cell; a right click opens the context menu.
     */
    private MouseAdapter cornerMouseListener = new MouseAdapter()
    {
        public void mouseClicked(MouseEvent e)
        {
            if (SwingUtilities.isRightMouseButton(e))
            {
                if (contextMenu == null)
                    return;

                contextMenu.show(cornerLabel, e.getX(), e.getY());
            }
            else
                table.selectAll();
        }
    };
    /**
     * A right click in the value table opens the menu and consumes the event.
     */
    private MouseAdapter tableMouseListener = new MouseAdapter()
    {
        public void mouseClicked(MouseEvent e)
        {
            if (!SwingUtilities.isRightMouseButton(e))
                return;
            if (contextMenu == null)
                return;
            contextMenu.show(table, e.getX(), e.getY());
            e.consume();
        }
    };
    /**
     * The same right-click behaviour as the value table, for the chainage column.
     */
    private MouseAdapter timesColumnMouseListener = new MouseAdapter()
    {
        public void mouseClicked(MouseEvent e)
        {
            if (!SwingUtilities.isRightMouseButton(e))
                return;
            if (contextMenu == null)
                return;
            contextMenu.show(chainageColumn, e.getX(), e.getY());
            e.consume();
        }
    };
    /**
     * Focus on the chainage column is passed to the value table, so keyboard focus stays on the
     * values.
     */
    private FocusListener timesColumnFocusListener = new FocusListener()
    {
        public void focusGained(FocusEvent e)
        {
            table.requestFocus();
        }

        public void focusLost(FocusEvent e)
        {
        }
    };
    /**
     * On each row or column selection change, moves the popup location to the bottom-right corner
     * of the selected cell. The position is the panel position plus the table offset, plus the
     * chainage column width and header height, plus the cell bounds.
     */
    private ListSelectionListener tableSelectionListener = new ListSelectionListener()
    {
        public void valueChanged(ListSelectionEvent e)
        {
            if (contextMenu == null)
                return;
            Rectangle cellRect = table.getCellRect(table.getSelectedRow(), table.getSelectedColumn(), true);
            contextMenu.setPopupLocation(getX() + table.getX() + chainageColumn.getWidth() + cellRect.x + cellRect.width, getY() + table.getY() + table.getTableHeader().getHeight() + cellRect.y + cellRect.height);
        }
    };
    private ChainageColumnModel chainageColumnModel = null;


    /**
     * Builds the empty components; data appears only after updateTimeSeriesArrays.
     */
    public LongitudinalProfileTable(String cornerText, final TableListeners listeners, final LongitudinalProfileListeners longitudinalProfileListeners)
    {
        this.cornerText = cornerText;
        this.listeners = listeners;
        this.longitudinalProfileListeners = longitudinalProfileListeners;
        init();
    }

    /**
     * Rejects null and arrays without coverages, rebuilds everything, and scrolls back to the
     * top-left cell.
     */
    public void updateTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays)
    {
        if (timeSeriesArrays == null)
            throw new NullPointerException("argument timeSeriesArrays");
        if (!timeSeriesArrays.containsCoverages())
            throw new IllegalArgumentException("argument timeSeriesArrays should contain only longitudinal profile timeseries");

        this.timeSeriesArrays = timeSeriesArrays;
        update();
        Rectangle rect = table.getCellRect(0, 0, true);
        table.scrollRectToVisible(rect);
    }

    /**
     * The header subclass shows the column caption as its tooltip.
     */
    private void init()
    {
        table = new JTablePlus()
        {
            protected JTableHeader createDefaultTableHeader()
            {
                return new JTableHeader(columnModel)
                {
                    public String getToolTipText(MouseEvent e)
                    {
                        return getHeaderToolTipText(e);
                    }
                };
            }
        };
        table.getTableHeader().addMouseListener(tableHeaderMouseListener);
        table.addMouseListener(tableMouseListener);
        tableScrollPane.getViewport().add(table, null);

        super.setLayout(new BorderLayout());
        super.add(tableScrollPane, BorderLayout.CENTER);

        table.getSelectionModel().addListSelectionListener(tableSelectionListener);
        table.getColumnModel().getSelectionModel().addListSelectionListener(tableSelectionListener);

        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(true);

        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.requestFocus();

        chainageColumn = new JTablePlus();
        chainageColumn.setAutoscrolls(false);
        chainageColumn.addFocusListener(timesColumnFocusListener);
        // Sharing the row selection model means selecting rows in either table highlights them in
        // both.
        chainageColumn.setSelectionModel(table.getSelectionModel());
        chainageColumn.addMouseListener(timesColumnMouseListener);

        // As the scroll pane's row header, the chainage column scrolls vertically with the value
        // table.
        tableScrollPane.setRowHeaderView(chainageColumn);
        cornerLabel.setBorder(new EtchedBorder());
        cornerLabel.addMouseListener(cornerMouseListener);
        tableScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, cornerLabel);
    }

    /**
     * Remembers the selected cell, rebuilds the models, columns and renderers for the current
     * arrays, and then restores that cell.
     */
    private void update()
    {
        int selectedRow = table.getSelectedRow();
        int selectedColumn = table.getSelectedColumn();

        // configure number formats based on precision in array attributes
        NumberFormat[] numberFormats = new NumberFormat[timeSeriesArrays.size()];
        // The default "0.000##" gives 3 to 5 fraction digits, so 2.5 shows as 2.500. A precision
        // fixes both limits, so precision 1 shows 2.345 as 2.3.
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            DecimalFormat decimalFormat = new DecimalFormat("0.000##"); // default format
            numberFormats[i] = decimalFormat;
            TimeSeriesArray array = timeSeriesArrays.get(i);
            Integer precision = listeners.fireGetPrecision(array);
            if (precision != null) {
                decimalFormat.setMinimumFractionDigits(precision);
                decimalFormat.setMaximumFractionDigits(precision);
            }
        }

        timeSeriesTableModel = new LongitudinalProfileTableModel(timeSeriesArrays, numberFormats, longitudinalProfileListeners);
        timeSeriesTableModel.setDatumLocal(datumLocal);
        // setModel rebuilds the columns from the model, so the per-column settings below must be
        // applied again on every update.
        table.setModel(timeSeriesTableModel);

        chainageColumnModel = new ChainageColumnModel(timeSeriesArrays, longitudinalProfileListeners, decimalFormat);
        chainageColumn.setModel(chainageColumnModel);

        cornerLabel.setText(cornerText);

        // A single editor is shared by all value columns: a right-aligned text field in the table
        // font with a black line border.
        JTextField editorTextField = new JTextField();
        editorTextField.setFont(table.getFont());
        editorTextField.setHorizontalAlignment(JTextField.TRAILING);
        editorTextField.setBorder(new LineBorder(Color.black));
        DefaultCellEditor editor = new DefaultCellEditor(editorTextField);

        for (int i = 0; i < timeSeriesArrays.size(); i++)
        {
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setPreferredWidth(COLUMN_WIDTH);
            column.setHeaderRenderer(headerRenderer);
            LongitudinalProfileFloatTableRenderer renderer = new LongitudinalProfileFloatTableRenderer();
            column.setCellRenderer(renderer);
            column.setCellEditor(editor);
            // The model index is set equal to the view index, which the header renderer and
            // tooltip rely on when looking up arrays.
            column.setModelIndex(i);
        }

        ChainageTableRenderer chainageCellRenderer = new ChainageTableRenderer(decimalFormat, table.getSelectionModel());
        TableColumn timeColumn = chainageColumn.getColumnModel().getColumn(0);
        timeColumn.setCellRenderer(chainageCellRenderer);

        // The row header viewport takes the chainage renderer's width, and its row height is
        // copied so the rows line up with the value table.
        Dimension d = chainageColumn.getPreferredScrollableViewportSize();
        d.width = chainageCellRenderer.getWidth();
        chainageColumn.setPreferredScrollableViewportSize(d);
        chainageColumn.setRowHeight(table.getRowHeight());

        if (contextMenu != null)
        {
        }

        // Only one cell is restored, using the lowest previously selected row and column, so a
        // multi-cell selection collapses to a single cell.
        if (selectedColumn != -1 && selectedRow != -1)
        {
            table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
            table.getColumnModel().getSelectionModel().setSelectionInterval(selectedColumn, selectedColumn);
        }
    }

    /**
     * The section count is the number of '\r' characters plus one, and the line count is the
     * number of '\n' characters plus the sections. The height is the band plus one line height per
     * line plus 5 per section.
     */
    private static double getHeight(final double rowHeight, final String caption, final boolean hasColor)
    {
        int colorHeight = hasColor ? 10 : 0;
        int sectionCount = TextUtils.countChar(caption, '\r') + 1;
        int lineCount = TextUtils.countChar(caption, '\n') + sectionCount;
        return colorHeight +
               lineCount * rowHeight +
               sectionCount * 5;
    }

    /**
     * Returns the caption of the array under the mouse, or null when the pointer is past the last
     * column, in which case no tooltip is shown.
     */
    private String getHeaderToolTipText(final MouseEvent e)
    {
        Point p = e.getPoint();
        TableColumnModel columnModel = table.getColumnModel();
        int index = columnModel.getColumnIndexAtX(p.x);
        if (index == -1) return null;
        int realIndex = columnModel.getColumn(index).getModelIndex();

        TimeSeriesArray array = timeSeriesArrays.get(realIndex);
        return listeners.fireGetColumnCaption(array);
    }

    /**
     * Builds the menu with the current root pane and arrays. Until this is called, the right-click
     * handlers and the selection listener do nothing.
     */
    public void initContextMenu()
    {
        contextMenu = new LongitudinalProfileTableContextMenu();
        contextMenu.init(getRootPane(), timeSeriesArrays, table, chainageColumn, cornerText, listeners);
    }

    public boolean isDatumLocal() {
        return datumLocal;
    }

    /**
     * Applied to the current model at once and stored for models built by later updates.
     */
    public void setDatumLocal(boolean datumLocal) {
        if (timeSeriesTableModel != null) {
            timeSeriesTableModel.setDatumLocal(datumLocal);
        }
        this.datumLocal = datumLocal;
    }

    /**
     * Width is the table's preferred width plus 30, clamped to 200–300; for example, a table 270
     * wide gives 300. The height follows the table.
     */
    public Dimension getPreferredSize()
    {
        int width = table.getPreferredSize().width + 30;
        if (width > 300)
        {
            width = 300;
        }

        if (width < 200)
        {
            width = 200;
        }

        return new Dimension(width, (table.getPreferredSize()).height);
    }
}
