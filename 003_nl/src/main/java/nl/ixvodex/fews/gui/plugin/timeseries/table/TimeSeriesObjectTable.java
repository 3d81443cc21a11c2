/*
 * Shows a set of time series as a scrollable Swing table of value columns, with a fixed row-header
 * table for row keys (and descriptions when the model supplies them) and a clickable corner label,
 * all in one scroll pane. The constructor builds the empty tables; updateTimeSeriesArrays then
 * checks the series against the viewer type and rebuilds the models, number formats, renderers,
 * editor and widths through update. Column headers work in two steps: the header renderer stores
 * the colour, font and caption of the column it is rendering in shared fields, and the shared
 * border then reads them to draw that header. Mouse listeners on the header, corner, table and row
 * header drive column selection and a context menu that only exists after initContextMenu.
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.timeseries.CustomViewerType;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class TimeSeriesObjectTable extends JPanel {
    /**
     * Passed to each CustomColumnModel that update builds, so it governs how the row-header keys
     * are shown.
     */
    private final NumberFormat firstColumnNumberFormat;

    /**
     * Every model set on the value table is cast to this by the header renderer and by update; a
     * null array for a column means it gets the plain default header and COLUMN_WIDTH.
     */
    public interface TimeSeriesObjectTableModel {
        TimeSeriesArray getTimeSeriesArray(int modelIndex);
    }

    private final TableOptions tableOptions;
    private final TimeSeriesObjectListener timeSeriesObjectListener;
    private final CustomViewerType viewerType;
    /**
     * These three fields are scratch state shared by all columns: headerRenderer sets them just
     * before a header cell is painted and tableHeaderTextRenderer reads them while painting it, so
     * they only hold the column being rendered.
     */
    private Color currentColumnHeaderColor = null;
    private String currentColumnHeaderCaption = null;
    private Font currentColumnHeaderFont = null;
    /**
     * Captured from the first default header renderer seen and then painted under every custom
     * header, so the look-and-feel frame stays visible.
     */
    private Border originalColumnHeaderBorder = null;
    /**
     * Shown in the corner only for standard viewers; other viewer types show their own name there.
     */
    private String cornerText = "x";
    /**
     * Only stored and handed to the context menu; the table itself never displays it.
     */
    private String dateString = null;

    private TimeSeriesArrays timeSeriesArrays = null;
    private TableModel timeSeriesTableModel = null;

    private JScrollPane tableScrollPane = new JScrollPane();
    private JTablePlus table = null;
    private JLabel cornerLabel = new JLabel();

    /**
     * Width in pixels for columns without a series, and the minimum width getColumnWidth returns.
     */
    private static final int COLUMN_WIDTH = 90;

    /**
     * Row header whose selection model is the value table's own, so both tables always highlight
     * the same rows.
     */
    private JTable firstColumnTable;
    private CustomColumnModel firstColumnTableModel = null;

    private TimeSeriesObjectTableBeanContextMenu contextMenu = null;
    /**
     * Kept so that each longitudinal model built later by update gets the same setting.
     */
    private boolean datumLocal = true;

    /**
     * Draws the whole header content, since the renderer clears its own text. Insets are at least
     * 3 px left and right, and the clip is narrowed to the inner area. An optional 10 px colour
     * bar comes first, then a baseline 12 px lower. The caption is split on '\r' into sections
     * separated by a rule, and each section is split on '\n' into lines.
     */
    private Border tableHeaderTextRenderer = new AbstractBorder() {
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            SwingUtils.setDefaultTextRenderingHints(g);
            Insets insets;
            int top;
            int left1;

            // With no captured border the insets are 0 top and bottom and 3 on each side.
            if (originalColumnHeaderBorder == null) {
                left1 = 3;
                top = 0;
                int bottom = 0;
                int right = 3;
                insets = new Insets(top, left1, bottom, right);
            } else {
                // The original border is painted first; its insets are kept but widened to at
                // least 3 px on the left and right so the text never touches the frame.
                originalColumnHeaderBorder.paintBorder(c, g, x, y, width, height);
                Insets orgBorderInsets = originalColumnHeaderBorder.getBorderInsets(c);

                top = orgBorderInsets.top;
                left1 = Math.max(3, orgBorderInsets.left);
                int bottom = orgBorderInsets.bottom;
                int right = Math.max(3, orgBorderInsets.right);
                insets = new Insets(top, left1, bottom, right);
            }

            int left = x + insets.left;
            int right = x + width - insets.right;

            Shape currentClip = g.getClip();
            Rectangle newClip = new Rectangle(x + insets.left, y + insets.top,
                    width - insets.left - insets.right, height - insets.top - insets.bottom);
            // Intersecting with the current clip keeps the header text from drawing outside the
            // area Swing asked to repaint; the old clip is restored at the end.
            newClip = newClip.intersection(currentClip.getBounds());
            g.setClip(newClip);

            y += insets.top;
            Color curColor = g.getColor();
            // The colour bar is filled line by line, 10 rows high; without a colour the text
            // simply starts higher.
            if (currentColumnHeaderColor != null) {
                g.setColor(currentColumnHeaderColor);
                for (int i = 0; i < 10; i++) {
                    g.drawLine(left, y + i, right, y + i);
                }
                g.setColor(PredefinedColor.TABLE_CELL_COLUMN_HEADER_ID_FOREGROUND.getColor());
                y += 10;
            }
            // drawString places text by its baseline, so y moves 12 px down before the first line
            // is drawn.
            y += 12;
            g.setFont(currentColumnHeaderFont);
            if (currentColumnHeaderCaption != null) {
                String[] colTextNewLines = TextUtils.split(currentColumnHeaderCaption, '\r');
                for (int i = 0; i < colTextNewLines.length; i++) {
                    String colTextNewLine = colTextNewLines[i];
                    String[] vals = TextUtils.split(colTextNewLine, '\n'); // draw also text that are separated by '\n'
                    for (int j = 0; j < vals.length; j++) {
                        // Only the very first line of the caption stays at the starting baseline;
                        // each later line, whether it follows '\r' or '\n', moves down one maximum
                        // character height.
                        if (j > 0 || i > 0) {
                            y += g.getFontMetrics().getMaxCharBounds(g).getHeight();
                        }
                        String val = vals[j];
                        g.setColor(PredefinedColor.TABLE_CELL_COLUMN_HEADER_FOREGROUND.getColor());
                        g.drawString(val, x + insets.left, y);
                    }
                    // A rule is drawn 5 px below every section except the last, matching the 5 px
                    // per section that getHeight reserves.
                    if (i < colTextNewLines.length - 1) {
                        // draw horizontal line to separate textlines
                        y += 5;
                        g.setColor(PredefinedColor.TABLE_CELL_COLUMN_HEADER_BACKGROUND.getColor());
                        g.drawLine(left, y, right, y);
                    }
                }
            }
            // Colour and clip are put back so painting that follows this border is not affected.
            g.setColor(curColor);
            g.setClip(currentClip);
        }
    };
    /**
     * Starts from the header's default renderer and only customises it when it is a
     * DefaultTableCellRenderer for a column with a series. It stores the state the border reads
     * and sets a preferred height from getHeight. The header takes its height from these preferred
     * sizes, while column widths come from the column model, so the 1000 width does not size the
     * column.
     */
    private TableCellRenderer headerRenderer = new TableCellRenderer() {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            Component component = table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (!(component instanceof DefaultTableCellRenderer)) {
                return component;
            }
            // Read from the UIManager under the key "textBackground".
            component.setBackground(UIManager.getColor("textBackground"));

            TableColumnModel columnModel = table.getColumnModel();
            TableColumn tableColumn = columnModel.getColumn(column);
            int modelIndex = tableColumn.getModelIndex();
            TimeSeriesArray timeSeriesArray = ((TimeSeriesObjectTableModel) table.getModel()).getTimeSeriesArray(modelIndex);
            if (timeSeriesArray == null) {
                return component;
            }
            DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) component;
            // Only the first border is captured; later calls already get tableHeaderTextRenderer
            // back from the renderer, and it must not be wrapped in itself.
            if (originalColumnHeaderBorder == null) {
                originalColumnHeaderBorder = renderer.getBorder();
            }

            currentColumnHeaderColor = tableOptions.getColumnHeaderColor(timeSeriesArray);
            currentColumnHeaderFont = renderer.getFont();
            // HTML captions are requested for every viewer type except STANDARD; update uses the
            // same rule when it measures widths.
            boolean asHtmlCaption = viewerType != CustomViewerType.STANDARD;
            currentColumnHeaderCaption = timeSeriesObjectListener.getColumnCaption(timeSeriesArray, asHtmlCaption);
            if (currentColumnHeaderCaption == null)
                currentColumnHeaderCaption = "";
            // The table's graphics are only used to measure the font and are disposed right away.
            Graphics tableGraphics = table.getGraphics();
            FontMetrics metrics = tableGraphics.getFontMetrics(currentColumnHeaderFont);
            double lineHeight = metrics.getMaxCharBounds(tableGraphics).getHeight();
            tableGraphics.dispose();
            // The height is computed from the same line and section counts the border uses to
            // paint, so the whole caption fits.
            double headerHeight = TimeSeriesObjectTable.getHeight(lineHeight, currentColumnHeaderCaption, currentColumnHeaderColor != null);
            renderer.setPreferredSize(new Dimension(1000, (int) headerHeight));
            // The text is cleared so the default renderer draws nothing; the caption is drawn only
            // by tableHeaderTextRenderer.
            renderer.setText("");
            renderer.setBorder(tableHeaderTextRenderer);
            return component;
        }
    };
    /**
     * A left-button press and release within 2 px of each other counts as a click that changes the
     * column selection; anything further is a drag, such as moving a column, and is ignored.
     */
    private MouseAdapter tableHeaderMouseListener = new MouseAdapter() {
        int mousePressedX = 0;
        int mousePressedY = 0;

        public void mousePressed(MouseEvent e) { // save mousePressed coordinates
            mousePressedX = e.getX();
            mousePressedY = e.getY();
        }

        public void mouseReleased(MouseEvent e) {
            if (SwingUtilities.isRightMouseButton(e))
                return;

            // test: check if mouse pressed and released at the same location
            boolean isSameLocation = false;

            int deltaX = mousePressedX - e.getX();
            int deltaY = mousePressedY - e.getY();
            int distanceSquared = deltaX * deltaX + deltaY * deltaY;
            // Example: a move of (1,1) gives 2 and counts as a click; a move of (2,1) gives 5 and
            // counts as a drag.
            if (distanceSquared > 4) {
                isSameLocation = false;
            } else
                isSameLocation = true;

            if (!isSameLocation) {
                // drag detected, e.g. to rearrange columns ..
                return;
            }

            int col = table.getColumnModel().getColumnIndexAtX(e.getX());

            ListSelectionModel columnModel = table.getColumnModel().getSelectionModel();
            ListSelectionModel rowModel = table.getSelectionModel();
            // A plain click replaces the selection; Ctrl or Shift keep it so columns can be added
            // or removed.
            if (!e.isControlDown() && !e.isShiftDown()) {
                table.clearSelection();
            }
            // A column only counts as fully selected when both its first and last rows are
            // selected.
            boolean allRowsSelected = rowModel.isSelectedIndex(0) && rowModel.isSelectedIndex(table.getRowCount() - 1);

            // After a plain click the selection was just cleared, so colSelected is false and the
            // column gets selected. A Ctrl-click on a fully selected column is the only way it
            // gets removed.
            boolean colSelected = columnModel.isSelectedIndex(col) && allRowsSelected;
            // With Shift the interval runs from the lowest selected column to the clicked one.
            if (e.isShiftDown()) {
                // add selection range
                columnModel.addSelectionInterval(table.getSelectedColumn(), col);
            } else if (colSelected) {
                // sub selection range
                columnModel.removeSelectionInterval(col, col);
            } else {
                // select the clicked column
                columnModel.addSelectionInterval(col, col);
            }
            // Selecting every row turns the chosen columns into whole-column selections.
            rowModel.setSelectionInterval(0, table.getRowCount() - 1);
        }

        // Right clicks open the context menu at the header, once it exists; other clicks give
        // focus to the value table for keyboard use.
        public void mouseClicked(MouseEvent e) {
            if (SwingUtilities.isRightMouseButton(e)) {
                if (contextMenu != null) {
                    contextMenu.show(table.getTableHeader(), e.getX(), e.getY());
                }
            } else {
                table.requestFocusInWindow();
            }
        }
    };
    /**
     * Right click opens the context menu at the corner; any other click selects every cell of the
     * value table.
     */
    private MouseAdapter cornerMouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent evt) {
            if (SwingUtilities.isRightMouseButton(evt)) {
                if (contextMenu == null) {
                    return;
                }
                contextMenu.show(cornerLabel, evt.getX(), evt.getY());
            } else {
                table.selectAll();
                table.requestFocusInWindow();
            }
        }
    };
    /**
     * The event is consumed after showing the menu so other listeners do not also act on the right
     * click.
     */
    private MouseAdapter tableMouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent evt) {
            if (!SwingUtilities.isRightMouseButton(evt)) {
                return;
            }
            if (contextMenu == null) {
                return;
            }
            contextMenu.show(table, evt.getX(), evt.getY());
            evt.consume();
        }
    };
    private MouseAdapter timesColumnMouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent evt) {
            if (!SwingUtilities.isRightMouseButton(evt)) {
                return;
            }
            if (contextMenu == null) {
                return;
            }
            contextMenu.show(firstColumnTable, evt.getX(), evt.getY());
            evt.consume();
        }
    };
    /**
     * Focus that lands on the row header is passed on to the value table, so keyboard navigation
     * and editing always happen there.
     */
    private FocusListener timesColumnFocusListener = new FocusListener() {
        public void focusGained(FocusEvent e) {
            table.requestFocusInWindow();
        }

        public void focusLost(FocusEvent e) {
        }
    };

    /**
     * Null options or a null listener are rejected at once; viewerType is used without a check by
     * update and the setters.
     */
    public TimeSeriesObjectTable(CustomViewerType viewerType, String cornerText, NumberFormat firstColumnNumberFormat,
            TableOptions tableOptions, TimeSeriesObjectListener timeSeriesObjectListener) {
        super();
        if (tableOptions == null)
            throw new IllegalArgumentException("tableOptions == null");
        if (timeSeriesObjectListener == null)
            throw new IllegalArgumentException("timeSeriesObjectListener == null");
        this.viewerType = viewerType;
        this.cornerText = cornerText;
        this.tableOptions = tableOptions;
        this.timeSeriesObjectListener = timeSeriesObjectListener;
        this.firstColumnNumberFormat = firstColumnNumberFormat;

        init();
    }

    /**
     * CATEGORY viewers accept no coverages or rating curves; every other type needs coverages, a
     * rating curve or scalar maps. An empty set passes either check. After the rebuild the view
     * scrolls back to the top-left cell.
     */
    public void updateTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays) {
        if (timeSeriesArrays == null)
            throw new NullPointerException("argument timeSeriesArrays");

        if (viewerType ==CustomViewerType.CATEGORY) {
            if (timeSeriesArrays.size() > 0
                    && (timeSeriesArrays.containsCoverages() || timeSeriesArrays.containsRatingCurve()))
                throw new IllegalStateException("argument timeSeriesArrays should contain SCALAR timeseries !");
        } else {
            if (timeSeriesArrays.size() > 0
                    && !timeSeriesArrays.containsCoverages() && !timeSeriesArrays.containsRatingCurve() && !timeSeriesArrays.containsScalarMaps())
                throw new IllegalStateException("argument timeSeriesArrays should contain NON-scalar timeseries !");
        }

        this.timeSeriesArrays = timeSeriesArrays;
        update();

        Rectangle cell = table.getCellRect(0, 0, true);
        table.scrollRectToVisible(cell); //scroll to topleft of table
    }

    public TimeSeriesArrays getTimeSeriesArrays() {
        return timeSeriesArrays;
    }

    private void init() {
        // The header is replaced so its tooltips come from getHeaderToolTipText instead of the
        // renderer.
        table = new JTablePlus() {
            protected JTableHeader createDefaultTableHeader() {
                return new JTableHeader(columnModel) {
                    public String getToolTipText(MouseEvent evt) {
                        return getHeaderToolTipText(evt);
                    }
                };
            }
        };

        table.setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
        table.getTableHeader().addMouseListener(tableHeaderMouseListener);
        table.addMouseListener(tableMouseListener);

        tableScrollPane.getViewport().add(table, null);
        super.setLayout(new BorderLayout());
        super.add(tableScrollPane, BorderLayout.CENTER);
        // The same listener is on the row and the column selection models, so the popup location
        // follows changes in either direction.
        table.getSelectionModel().addListSelectionListener(tableSelectionListener);
        table.getColumnModel().getSelectionModel().addListSelectionListener(tableSelectionListener);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(true);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.requestFocusInWindow();

        firstColumnTable = new JTablePlus();
        firstColumnTable.setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
        firstColumnTable.setAutoscrolls(false);
        firstColumnTable.addFocusListener(timesColumnFocusListener);
        firstColumnTable.setSelectionModel(table.getSelectionModel());
        firstColumnTable.addMouseListener(timesColumnMouseListener);
        // As the row header view it stays fixed horizontally and scrolls vertically with the value
        // table.
        tableScrollPane.setRowHeaderView(firstColumnTable);

        cornerLabel.addMouseListener(cornerMouseListener);
        tableScrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, cornerLabel);
    }

    /**
     * Rebuilds everything from timeSeriesArrays, which must already be set. The lowest selected
     * row and column are read first because setModel drops the selection; only that one cell is
     * selected again at the end.
     */
    private void update() {
        int row = table.getSelectedRow();
        int col = table.getSelectedColumn();

        // One format per series, by index: by default "0.000##" gives 3 to 5 decimals (2 shows as
        // 2.000, 1.234567 as 1.23457). Any precision other than Integer.MAX_VALUE fixes the
        // digits, so precision 1 turns 2.345 into 2.3.
        final NumberFormat[] numberFormats = new NumberFormat[timeSeriesArrays.size()];
        for (int j = 0; j < timeSeriesArrays.size(); j++) {
            DecimalFormat tableNf = new DecimalFormat("0.000##");
            numberFormats[j] = tableNf;

            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(j);
            int precision = tableOptions.getPrecision(timeSeriesArray);
            if (precision != Integer.MAX_VALUE) {
                tableNf.setMinimumFractionDigits(precision);
                tableNf.setMaximumFractionDigits(precision);
            }
        }
        // CATEGORY uses the category model and a row header without descriptions; every other type
        // uses the longitudinal model, which gets datumLocal and supplies descriptions.
        if (viewerType.equals(CustomViewerType.CATEGORY)) {
            TimeSeriesCategoryTableModel longitudinalTableModel;
            longitudinalTableModel = new TimeSeriesCategoryTableModel(timeSeriesArrays, numberFormats, timeSeriesObjectListener);
            firstColumnTableModel = new CustomColumnModel(longitudinalTableModel.getRowKeys(), null, firstColumnNumberFormat);
            timeSeriesTableModel = longitudinalTableModel;
        } else {
            TimeSeriesLongitudinalTableModel longitudinalTableModel = new TimeSeriesLongitudinalTableModel(timeSeriesArrays, numberFormats, timeSeriesObjectListener);
            longitudinalTableModel.setDatumLocal(datumLocal);
            firstColumnTableModel = new CustomColumnModel(longitudinalTableModel.getRowKeys(), longitudinalTableModel.getDescriptions(), firstColumnNumberFormat);
            timeSeriesTableModel = longitudinalTableModel;
        }

        table.setModel(timeSeriesTableModel);

        firstColumnTable.setModel(firstColumnTableModel);

        if (!viewerType.isStandard()) {
            cornerLabel.setText(viewerType.getName());
        } else {
            cornerLabel.setText(cornerText);
        }

        // One right-aligned editor with the table's font and border is shared by all columns.
        JTextField editor = new JTextField();
        editor.setFont(table.getFont());
        editor.setHorizontalAlignment(JTextField.TRAILING);

        Border border = new LineBorder(PredefinedColor.TABLE_CELL_TIME_SERIES_BORDER.getColor());
        editor.setBorder(border);
        TableCellEditor tce = new DefaultCellEditor(editor);
        // Widths are measured with the header font because they must fit the caption text.
        FontMetrics metrics = getFontMetrics(table.getTableHeader().getFont());

        int count = table.getColumnModel().getColumnCount();
        for (int i = 0; i < count; i++) {
            TableColumn tableColumn = table.getColumnModel().getColumn(i);

            int modelIndex = tableColumn.getModelIndex();
            TimeSeriesArray timeSeriesArray = ((TimeSeriesObjectTableModel) table.getModel()).getTimeSeriesArray(modelIndex);
            if (timeSeriesArray != null) {
                boolean asHtmlCaption = viewerType != CustomViewerType.STANDARD;
                String caption = timeSeriesObjectListener.getColumnCaption(timeSeriesArray, asHtmlCaption);
                if (caption == null)
                    caption = "";
                int prefWidth = getColumnWidth(metrics, caption);
                tableColumn.setPreferredWidth(prefWidth);
            } else {
                tableColumn.setPreferredWidth(COLUMN_WIDTH);
            }
            tableColumn.setHeaderRenderer(headerRenderer);
            tableColumn.setCellRenderer(new FloatTableCellRenderer());
            tableColumn.setCellEditor(tce);
            // The model index is set to the view position; the header renderer and
            // getHeaderToolTipText look up the series by this index.
            tableColumn.setModelIndex(i); // set model index for column to its view position
        }

        // Each row-header renderer is sized from the longest text it must show, and the viewport
        // width is the sum of those widths, so the row header fits its content without a
        // horizontal scrollbar.
        NumberTableCellRenderer numberTableCellRenderParent = new NumberTableCellRenderer(firstColumnTableModel.getLongestColumnStringValue(), table.getSelectionModel(), false);
        firstColumnTable.getColumnModel().getColumn(0).setCellRenderer(numberTableCellRenderParent);
        Dimension preferredSize = firstColumnTable.getPreferredScrollableViewportSize();
        preferredSize.width = numberTableCellRenderParent.getCellWidth();
        // A second row-header column only exists when the model supplied descriptions, which is
        // the non-CATEGORY case.
        if (firstColumnTable.getColumnCount() > 1) {
            // column with description
            NumberTableCellRenderer numberTableCellRenderer = new NumberTableCellRenderer(firstColumnTableModel.getLongestDescriptionValue(), table.getSelectionModel(), true);
            TableColumn column = firstColumnTable.getColumnModel().getColumn(1);
            column.setCellRenderer(numberTableCellRenderer);
            column.setPreferredWidth(numberTableCellRenderer.getCellWidth());
            preferredSize.width += numberTableCellRenderer.getCellWidth();
        }
        firstColumnTable.setPreferredScrollableViewportSize(preferredSize);
        // Matching row heights keep each row-header row aligned with its value row.
        firstColumnTable.setRowHeight(table.getRowHeight());
        if (col != -1 && row != -1) {
            table.getSelectionModel().setSelectionInterval(row, row);
            table.getColumnModel().getSelectionModel().setSelectionInterval(col, col);
        }
    }

    /**
     * Lines are the '\r' count plus 1 plus the '\n' count; each '\r'-section adds 5 px, the bar
     * adds 10 and margins add 4. Example: line height 15, caption "A\nB\rC" with a bar gives 10 +
     * 3*15 + 2*5 + 4 = 69.
     */
    private static double getHeight(double lineHeight, String s, boolean hasColorBar) {
        int extraHeight = 0;
        if (hasColorBar)
            extraHeight = 10;
        int numberOfLinesAccordingToReturn = TextUtils.countChar(s, '\r') + 1;
        //TODO: text can wrap without hard return also if no break is in string
        int nrOfLines = TextUtils.countChar(s, '\n') + numberOfLinesAccordingToReturn;
        double strHeight = nrOfLines * lineHeight;
        double areasHeight = (numberOfLinesAccordingToReturn) * 5;
        double margins = 4;
        return extraHeight + strHeight + areasHeight + margins;
    }

    /**
     * Each '\r'-section is measured as one string, '\n' included, and 10 px of padding is added;
     * the result never drops below COLUMN_WIDTH. Example: a 120 px section gives 130, a 50 px one
     * gives 90.
     */
    private static int getColumnWidth(FontMetrics metrics, String s) {
        String[] colTextNewLines = TextUtils.split(s, '\r');

        int maxWidth = COLUMN_WIDTH;
        for (int i = 0; i < colTextNewLines.length; i++) {
            String colTextNewLine = colTextNewLines[i];
            int stringWidth = metrics.stringWidth(colTextNewLine);
            if (stringWidth + 10 > maxWidth) {
                maxWidth = stringWidth + 10;
            }
        }
        return maxWidth;
    }

    // construct tooltip text for column headers
    private String getHeaderToolTipText(MouseEvent event) {
        // Finds the column under the mouse and shows the caption from tableOptions, or the series
        // header text when that caption is null; with no column there, no tooltip is shown.
        String tipText = null;
        Point p = event.getPoint();
        // Locate the column under the event location
        TableColumnModel columnModel = table.getColumnModel();
        int index = columnModel.getColumnIndexAtX(p.x);
        if (index == -1) {
            return null;
        }

        int modelIndex = columnModel.getColumn(index).getModelIndex();
        // timeSeriesArrays is indexed by the column's model index, which update set to the
        // column's view position.
        TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(modelIndex);
        String tipCaption = tableOptions.getColumnCaption(timeSeriesArray);
        if (tipCaption == null) {
            tipCaption = timeSeriesArray.getHeader().toString();
        }
        tipText = tipCaption;
        return tipText;
    }

    /**
     * The menu gets the current series, corner text and date string. It must exist before
     * setCornerText or setDateString are used on a standard viewer, because those call it
     * directly.
     */
    public void initContextMenu() {
        contextMenu = new TimeSeriesObjectTableBeanContextMenu();
        contextMenu.init(table, timeSeriesArrays, table, firstColumnTable, cornerText, dateString, tableOptions);
    }

    /**
     * Applied to the current longitudinal model at once and stored so later updates keep it.
     */
    public void setDatumLocal(boolean datumLocal) {
        if (timeSeriesTableModel != null && timeSeriesTableModel instanceof TimeSeriesLongitudinalTableModel) {
            ((TimeSeriesLongitudinalTableModel)timeSeriesTableModel).setDatumLocal(datumLocal);
        }

        this.datumLocal = datumLocal;
    }

    /**
     * Puts the popup at the bottom-right corner of the lowest selected cell. The position is in
     * the parent's coordinates: the panel and table offsets, plus the row-header width and the
     * header height, plus the cell's far edge.
     */
    private ListSelectionListener tableSelectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            if (contextMenu == null) {
                return;
            }
            Rectangle cellRect = table.getCellRect(table.getSelectedRow(), table.getSelectedColumn(), true);
            contextMenu.setPopupLocation(getX() + table.getX() + firstColumnTable.getWidth() + cellRect.x + cellRect.width, getY() + table.getY() + table.getTableHeader().getHeight() + cellRect.y + cellRect.height);
        }
    };

    /**
     * Width is the table width plus 30, limited to 200–300 px: a 150 px table gives 200, a 500 px
     * table gives 300. Height is the table's own height.
     */
    public Dimension getPreferredSize() {
        int prefTableWidth = table.getPreferredSize().width + 30;
        if (prefTableWidth > 300) {
            prefTableWidth = 300;
        }
        if (prefTableWidth < 200) {
            prefTableWidth = 200;
        }
        return new Dimension(prefTableWidth, table.getPreferredSize().height);
    }

    /**
     * Non-standard viewers keep showing their own name in the corner; only standard viewers show
     * this text and pass it to the menu.
     */
    public void setCornerText(String cornerText) {
        this.cornerText = cornerText;
        if (!viewerType.isStandard()) {
            cornerLabel.setText(viewerType.getName());
        } else {
            cornerLabel.setText(cornerText);
            contextMenu.setCornerText(cornerText);
        }
    }

    /**
     * Only standard viewers pass the date string to the context menu; it is stored in all cases
     * for a later initContextMenu.
     */
    public void setDateString(String dateString) {
        this.dateString = dateString;
        if (viewerType.isStandard())
            contextMenu.setDateString(dateString);
    }

}
