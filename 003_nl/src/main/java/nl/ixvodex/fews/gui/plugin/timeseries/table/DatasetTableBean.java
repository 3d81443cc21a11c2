/*
 * Abstract panel that shows a dataset in a JTable inside a scroll pane, with column headers drawn
 * by a custom border. For each column, the header renderer stores its colour, caption, font and
 * model index in shared fields and sizes the header; the border then reads those fields when the
 * header cell is painted. Colours and captions come from registered DatasetTableBeanListener
 * objects through the fire methods. Subclasses implement updateDataset and isValidDataset and call
 * update after the columns change, which installs widths and renderers. Clicks on the header
 * toggle column selection, and right clicks open a context menu that is built lazily.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.TableToolTipProvider;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.SwingUtils;

import org.jfree.data.general.Dataset;

/**
 * DatasetTableBean shows a dataset in a table with custom painted column headers.
 *
 */
public abstract class DatasetTableBean extends JPanel {

    /**
     * Preferred width in pixels that update gives every column. Automatic resizing is off, so the
     * columns keep this width.
     */
    private static final int COLUMN_WIDTH = 90;
    /**
     * These fields are written by headerRenderer for the column being rendered and read by
     * tableHeaderBorder while that cell is painted. The painting must therefore follow the
     * renderer call for the same column.
     */
    private Color currentColumnHeaderColor = null;
    private String currentColumnHeaderCaption = null;
    private int currentColumnIndex;
    private Font currentColumnHeaderFont = null;
    /**
     * The header renderer's own border, captured the first time the renderer runs. Its insets are
     * reused for measuring and painting.
     */
    private Border originalColumnHeaderBorder = null;
    private JPopupMenuPlus contextMenu;
    private JScrollPane tableScrollPane = new JScrollPane();
    protected final DatasetTableBeanListeners listeners;
    protected JTable table;

    /**
     * init runs before listeners is assigned. This is acceptable because init only wires up
     * components and never calls the fire methods.
     */
    protected DatasetTableBean() {
        super();
        init();
        listeners = new DatasetTableBeanListeners();
    }

    private MouseAdapter tableHeaderMouseListener = new MouseAdapter() {
        // The press position, kept so that mouseReleased can tell a click from a drag.
        int mousePressedX = 0;
        int mousePressedY = 0;

        public void mousePressed(MouseEvent e) {
            mousePressedX = e.getX();
            mousePressedY = e.getY();
        }

        public void mouseReleased(MouseEvent e) {
            if (SwingUtilities.isRightMouseButton(e)) return;
            // A squared distance above 4 (more than about 2 pixels) counts as a drag and leaves
            // the selection unchanged. For example, pressing at (10,10) and releasing at (12,11)
            // gives 4+1=5.
            final boolean draggingDetected = (mousePressedX - e.getX()) * (mousePressedX - e.getX()) + (mousePressedY - e.getY()) * (mousePressedY - e.getY()) > 4;
            if(draggingDetected) return;
            TableColumnModel columnModel = table.getColumnModel();

            int columnIndex = columnModel.getColumnIndexAtX(e.getX());
            ListSelectionModel selectionModel = columnModel.getSelectionModel();
            // With Shift or Ctrl held down, the column is toggled and other selected columns stay
            // selected. Without them, clicking a selected column removes only that column, and
            // clicking an unselected one replaces the whole selection with it.
            if (e.isShiftDown() || e.isControlDown()) {
                if (selectionModel.isSelectedIndex(columnIndex))
                    selectionModel.removeSelectionInterval(columnIndex, columnIndex);
                else
                    selectionModel.addSelectionInterval(columnIndex, columnIndex);
            } else {
                if (selectionModel.isSelectedIndex(columnIndex))
                    selectionModel.removeSelectionInterval(columnIndex, columnIndex);
                else {
                    selectionModel.setSelectionInterval(columnIndex, columnIndex);
                }
            }
        }

        // A right click opens the context menu at the pointer. Any other click moves the keyboard
        // focus to the table.
        public void mouseClicked(MouseEvent e) {
            if (SwingUtilities.isRightMouseButton(e))
                getContextMenu().show(table.getTableHeader(), e.getX(), e.getY());
            else {
                table.requestFocusInWindow();
            }
        }
    };
    /**
     * Shows the context menu where the table was right-clicked and consumes the event. Other
     * buttons are ignored.
     */
    private void tableMouseClickedListener(MouseEvent event) {
        if (!SwingUtilities.isRightMouseButton(event)) return;

        getContextMenu().show(table, event.getX(), event.getY());
        event.consume();
    }

    /**
     * Paints the whole header cell. The renderer clears its text, so everything visible comes from
     * this method: an optional colour bar with the column label, then the caption.
     */
    private Border tableHeaderBorder = new AbstractBorder() {
        public void paintBorder(Component contextMenu, Graphics g, int x, int y, int w, int h) {
            Graphics g2 = g;
            SwingUtils.setDefaultTextRenderingHints(g2);
            Insets i;
            // Without a captured border, fixed side insets of 3 are used. Otherwise the original
            // border is painted first and its side insets are raised to at least 3, the same
            // calculation as getAdjustedBorderInsets.
            if (originalColumnHeaderBorder == null)
                i = new Insets(0, 3, 0, 3);
            else {
                originalColumnHeaderBorder.paintBorder(contextMenu, g2, x, y, w, h);
                Insets insets = originalColumnHeaderBorder.getBorderInsets(contextMenu);
                i = new Insets(insets.top, Math.max(3, insets.left), insets.bottom, Math.max(3, insets.right));
            }
            x += i.left;
            int width = w - i.left - i.right;

            Shape clipBeforeChanging = g2.getClip();
            int clipWidth = width;
            int clipHeight = h - i.top - i.bottom;
            // Clipping to the area inside the insets keeps the bar and caption from drawing over
            // the border. The original clip is restored at the end.
            g2.setClip(new Rectangle(x, y + i.top, clipWidth, clipHeight).intersection(clipBeforeChanging.getBounds()));

            int y0 = y + i.top;
            Color colorBeforeChanginhg = g2.getColor();

            // The bar is 10 pixel rows filled line by line. The label from
            // TableModelUtils.getColumnName is drawn with its baseline 1 pixel above the bar's
            // bottom, starting 6 pixels left of the cell's middle.
            if (currentColumnHeaderColor != null) {
                final int BAR_HEIGHT = 10;
                g2.setColor(currentColumnHeaderColor);
                for (int r = 0; r < BAR_HEIGHT; r++)
                    g2.drawLine(x, y0 + r, width, y0 + r);

                g2.setColor(PredefinedColor.TABLE_CELL_COLUMN_HEADER_ID_FOREGROUND.getColor());
                y0 += BAR_HEIGHT;
                g2.drawString(TableModelUtils.getColumnName(currentColumnIndex), (int)(x + 0.5 * w - 6), y0 - 1);
            }

            // The first caption baseline sits 12 pixels below the bar, or below the top inset when
            // there is no bar.
            y0 += 12;
            g2.setFont(currentColumnHeaderFont);
            if (currentColumnHeaderCaption != null) {
                // paragraphs are separated by '\r' and drawn with a separator line, lines by '\n'
                String[] paragraphs = TextUtils.split(currentColumnHeaderCaption, '\r');
                for (int p = 0; p < paragraphs.length; p++) {
                    String[] lines = TextUtils.split(paragraphs[p], '\n');
                    for (int l = 0; l < lines.length; l++) {
                        // Only the first line of the first paragraph stays on that baseline. Each
                        // later line, including the first line of a new paragraph, moves down by
                        // the font's maximum character height.
                        if (l > 0 || p > 0)
                            y0 += g2.getFontMetrics().getMaxCharBounds(g2).getHeight();
                        String caption = lines[l];
                        g2.setColor(PredefinedColor.TABLE_CELL_COLUMN_HEADER_FOREGROUND.getColor());
                        g2.drawString(caption, x, y0);
                    }
                    // Every paragraph except the last is followed by a 5 pixel gap and a
                    // horizontal separator line.
                    if (p < paragraphs.length-1) {
                        y0 += 5;
                        g2.setColor(PredefinedColor.TABLE_CELL_COLUMN_HEADER_BACKGROUND.getColor());
                        g2.drawLine(x, y0, width, y0);
                    }
                }
            }

            g2.setColor(colorBeforeChanginhg);
            g2.setClip(clipBeforeChanging);
        }
    };

    /**
     * Passes the bottom-right corner of the cell at the selected row and column to the context
     * menu. Its first call also builds the menu through getContextMenu.
     */
    private ListSelectionListener tableSelectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent event) {
            final int row = table.getSelectedRow();
            final int column = table.getSelectedColumn();
            Rectangle r = table.getCellRect(row, column, true);
            int x = r.x + r.width;
            int y = r.y + r.height;
            getContextMenu().setPopupLocation(x, y);
        }
    };

    private void init() {
        table = new JTablePlus(){

            // The header is subclassed only so that its tooltips come from getHeaderToolTipText.
            protected JTableHeader createDefaultTableHeader() {
                return new JTableHeader(columnModel) {
                    public String getToolTipText(MouseEvent event) {
                        return getHeaderToolTipText(event);
                    }
                };
            }

            // Gives a tooltip only when the pointer is over a cell and the model implements
            // TableToolTipProvider. The view column is converted to a model index before the
            // provider is asked; every other case falls back to the default tooltip.
            public String getToolTipText(MouseEvent event) {
                final int rowIndex = rowAtPoint(event.getPoint());
                if (rowIndex == -1) return super.getToolTipText(event);
                final int columnViewIndex = columnAtPoint(event.getPoint());
                if (columnViewIndex == -1) return super.getToolTipText(event);
                final int columnIndex = getColumnModel().getColumn(columnViewIndex).getModelIndex();
                TableModel model = table.getModel();
                if (!(model instanceof TableToolTipProvider)) return super.getToolTipText(event);
                return ((TableToolTipProvider) model).getToolTip(rowIndex, columnIndex);
            }

        };
        table.getTableHeader().addMouseListener(tableHeaderMouseListener);
        table.addMouseListener(new MouseClickedAdapter(event -> tableMouseClickedListener((MouseEvent) event)));
        tableScrollPane.getViewport().add(table, null);
        super.setLayout(new BorderLayout());
        super.add(tableScrollPane, BorderLayout.CENTER);
        // Listening to both the row and the column selection models means that a change in either
        // direction updates the menu position.
        table.getSelectionModel().addListSelectionListener(tableSelectionListener);
        table.getColumnModel().getSelectionModel().addListSelectionListener(tableSelectionListener);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(true);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // With auto-resize off, columns keep their set widths and the scroll pane scrolls
        // horizontally instead of squeezing them.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.requestFocusInWindow();
        table.setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
    }

    /**
     * Takes the header's default renderer component and, when it is a DefaultTableCellRenderer,
     * records this column's header data for tableHeaderBorder. It also sets the preferred height
     * the drawing needs and clears the text, so that only the border paints.
     */
    private TableCellRenderer headerRenderer = new TableCellRenderer() {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            int modelColumn = table.getColumnModel().getColumn(column).getModelIndex();
            Component component = table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (!(component instanceof DefaultTableCellRenderer)) return component;
            DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) component;

            // Captured only once because the same renderer is given tableHeaderBorder below. A
            // later getBorder would return that custom border, which would then wrap itself.
            if (originalColumnHeaderBorder == null) originalColumnHeaderBorder = renderer.getBorder();

            String header = table.getColumnName(column);
            currentColumnHeaderColor = fireGetColumnHeaderColor(header);
            currentColumnHeaderFont = renderer.getFont();
            currentColumnHeaderCaption = fireGetColumnCaption(header, modelColumn);
            // A missing caption becomes empty, so the height counts a single line and the border
            // draws an empty string.
            if (currentColumnHeaderCaption == null)
                currentColumnHeaderCaption = "";
            currentColumnIndex = modelColumn;
            Graphics headerGraphics = table.getGraphics();
            // The height uses the same font and the same inset calculation as the painting, so the
            // header is tall enough for the bar, every caption line and the paragraph gaps.
            int height = (int) getHeight(
                    headerGraphics.getFontMetrics(currentColumnHeaderFont).getMaxCharBounds(headerGraphics).getHeight(),
                    currentColumnHeaderCaption,
                    currentColumnHeaderColor != null,
                    getAdjustedBorderInsets(component));
            headerGraphics.dispose();
            // Only the height matters for the header. The actual column width comes from the
            // column model.
            renderer.setPreferredSize(new Dimension(1000, height));
            renderer.setText("");
            renderer.setBorder(tableHeaderBorder);
            return component;
        }
    };

    /**
     * Repeats the inset rule of tableHeaderBorder so that the measured height matches what is
     * painted.
     */
    private Insets getAdjustedBorderInsets(Component component) {
        Insets i;
        if (originalColumnHeaderBorder == null)
            i = new Insets(0, 3, 0, 3);
        else {
            Insets insets = originalColumnHeaderBorder.getBorderInsets(component);
            i = new Insets(insets.top, Math.max(3, insets.left), insets.bottom, Math.max(3, insets.right));
        }
        return i;
    }

    /**
     * The height is the bar (10 if shown), plus one line per line break or paragraph break plus
     * one, plus 5 per paragraph break and the top and bottom insets. For example, "a\nb\rc" with
     * 15-pixel lines, a bar and insets of 1 and 1 gives 10+3*15+5+2=62.
     */
    private static double getHeight(double singleLineHeight, String str, boolean h, Insets i) {
        int barHeight = h ? 10 : 0;
        final int countLineFeed = TextUtils.countChar(str, '\n');
        final int countCarriageReturn = TextUtils.countChar(str, '\r');
        double lines = barHeight + (countLineFeed + countCarriageReturn + 1) * singleLineHeight + 5 * countCarriageReturn + i.top + i.bottom;
        return lines;
    }

    /**
     * Builds the default menu on first use unless setContextMenu has already supplied one.
     */
    public JPopupMenuPlus getContextMenu() {
        if (contextMenu == null)
            initContextMenu();
        return contextMenu;
    }

    public void setContextMenu(JPopupMenuPlus contextMenu) {
        this.contextMenu = contextMenu;
    }

    private void initContextMenu() {
        DatasetTableBeanContextMenu contextMenu = new DatasetTableBeanContextMenu();
        // The menu is given the root pane, the table and the shared listener collection.
        contextMenu.init(getRootPane(), table, listeners);
        setContextMenu(contextMenu);
    }

    /**
     * Returns the caption for the header column under the pointer, or null when the pointer is
     * past the last column.
     */
    private String getHeaderToolTipText(MouseEvent e) {
        assert EventQueue.isDispatchThread();
        java.awt.Point p = e.getPoint();
        TableColumnModel columnModel = table.getColumnModel();
        int index = columnModel.getColumnIndexAtX(p.x);
        if (index == -1) return null;

        int modelIndex = columnModel.getColumn(index).getModelIndex();
        return fireGetColumnCaption(table.getColumnName(index), modelIndex);
    }

    /**
     * Must run again after the column model changes, because each TableColumn carries its own
     * width and renderers.
     */
    protected void update() {
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setPreferredWidth(COLUMN_WIDTH);
            column.setHeaderRenderer(headerRenderer);
            // A cell renderer that is already set on a column is kept; only columns without one
            // get a DatasetTableCellRenderer.
            if (column.getCellRenderer() == null) column.setCellRenderer(new DatasetTableCellRenderer());
        }
    }

    public abstract void updateDataset(Dataset dataset);

    public abstract boolean isValidDataset(Dataset dataset);

    public void addListener(DatasetTableBeanListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DatasetTableBeanListener listener) {
        listeners.remove(listener);
    }

    /**
     * Both fire methods just ask the listener collection, which decides how the answers of several
     * listeners are combined.
     */
    Color fireGetColumnHeaderColor(Comparable columnName) {
        return listeners.fireGetColumnHeaderColor(columnName);
    }

    String fireGetColumnCaption(Comparable id, int columnIndex) {
        return listeners.fireGetColumnCaption(id, columnIndex);
    }
}
