/*
 * Renders each column header of a time series table as one vertical stack: the delegate header
 * component, then date, day-of-week and optional min/max/mean/sum labels.
 * getTableCellRendererComponent fills the per-column fields (colors, name, caption, icon,
 * selection, font) and swaps the delegate's border for tableHeaderTextRenderer, which reads those
 * fields back when Swing paints the returned panel, so painting must follow the render call for
 * the same column. One panel and one set of labels are reused for every column. updateCorner
 * builds the matching row captions for the table corner, with the same visibility rules driven by
 * the view mode and setColumnStatisticsVisible.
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
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Renders column header in time series table.The column header consists of lines, the top part are the technical ids, the bottom part consist
 * of the column captions.
 */
public class HeaderRenderer implements TableCellRenderer {
    /**
     * Loaded once per renderer; getIcon hands out flagIcon for FLAG_SOURCE, userIcon for USER and
     * commentIcon for COMMENT columns.
     */
    private final Icon flagIcon = IconUtils.getIcon(TimeSeriesDialog.class, "icons", "validation.png");
    private final Icon userIcon = IconUtils.getIcon(TimeSeriesDialog.class, "icons", "user.png");
    private final Icon commentIcon = IconUtils.getIcon(TimeSeriesDialog.class, "icons", "comment.png");
    /**
     * Read by updateHeaderSummary and by the label visibility code; a change only shows after the
     * next header render and the next updateCorner call.
     */
    private boolean columnStatisticsVisible = false;
    /**
     * The four formats are built in the constructor from the header format and share its time zone
     * and locale.
     */
    private final FastDateFormat dateFormat;
    private final FastDateFormat monthFormat;
    private final FastDateFormat dayOfWeekFormat;
    private final FastDateFormat yearFormat;

    /**
     * Produces the base header component; when it is a DefaultTableCellRenderer, its text is
     * cleared and its border replaced on every render.
     */
    private final TableCellRenderer defaultHeaderRenderer;
    private final TimeSeriesTableModel timeSeriesTableModel;
    private final TableOptions tableOptions;

    /**
     * Taken from the first DefaultTableCellRenderer seen and kept after that; it is painted under
     * the custom border and supplies its insets, which default to 0/3/0/3 while it is null.
     */
    private Border originalColumnHeaderBorder = null;

    // data about current column
    private Color currentColumnHeaderColor = null;
    /**
     * Each render call overwrites these, so they always describe the column rendered last.
     */
    private Color currentColumnHeaderBackgroundColor = null;
    private Icon currentColumnHeaderIcon = null;
    private String currentColumnHeaderCaption = null;
    private String currentColumnHeaderName = null;
    private Font currentColumnHeaderFont = null;
    private boolean currentColumnSelected = false;

    /**
     * Returned for every column; defaultRowHeaderPanel comes first and the six labels follow in
     * the order they are added.
     */
    private final JPanel panel = new JPanel();
    private final JPanel defaultRowHeaderPanel = new JPanel();
    private final JLabel dateLabel = new JLabel();
    private final JLabel dayOfWeekLabel = new JLabel();
    private final JLabel meanLabel = new JLabel();
    private final JLabel sumLabel = new JLabel();
    private final JLabel minLabel = new JLabel();
    private final JLabel maxLabel = new JLabel();
    /**
     * Row captions for the corner, in the same order as the per-column labels so each corner row
     * lines up with its header row.
     */
    private final JLabel dateCornerLabel = MnemonicUtils.createLabel(Messages.get("table.header.date"));
    private final JLabel dayOfWeekCornerLabel = MnemonicUtils.createLabel(Messages.get("table.header.day"));
    private final JLabel meanCornerLabel = MnemonicUtils.createLabel(Messages.get("table.header.mean"));
    private final JLabel sumCornerLabel = MnemonicUtils.createLabel(Messages.get("table.header.sum"));
    private final JLabel minCornerLabel = MnemonicUtils.createLabel(Messages.get("table.header.min"));
    private final JLabel maxCornerLabel = MnemonicUtils.createLabel(Messages.get("table.header.max"));
    private final JPanel cornerPanel = new JPanel();

    /**
     * Rejects a null delegate, model or options; headerFormat must be non-null because its
     * pattern, time zone and locale are read, and the table is used here only for its grid color.
     */
    public HeaderRenderer(final JTable table,
                          final TableCellRenderer defaultHeaderRenderer,
                          final TimeSeriesTableModel timeSeriesTableModel,
                          final FastDateFormat headerFormat,
                          final TableOptions tableOptions) {
        if (defaultHeaderRenderer == null) throw new IllegalArgumentException("defaultTableCellRenderer == null");
        if (timeSeriesTableModel == null) throw new IllegalArgumentException("model == null");
        if (tableOptions == null) throw new IllegalArgumentException("tableOptions == null");
        this.defaultHeaderRenderer = defaultHeaderRenderer;
        this.timeSeriesTableModel = timeSeriesTableModel;
        this.tableOptions = tableOptions;

        // Month and date patterns are derived from the header pattern by TimeSeriesTableUtils;
        // day-of-week ("EEE") and year ("yyyy") use fixed patterns in the same zone and locale.
        this.monthFormat = FastDateFormat.getInstance(TimeSeriesTableUtils.getMonthPattern(headerFormat.toPattern()), headerFormat.getTimeZone(), headerFormat.getLocale(), null);
        this.dateFormat = FastDateFormat.getInstance(TimeSeriesTableUtils.getDatePattern(headerFormat.toPattern()), headerFormat.getTimeZone(), headerFormat.getLocale(), null);
        this.dayOfWeekFormat = FastDateFormat.getInstance("EEE", headerFormat.getTimeZone(), headerFormat.getLocale(), null);
        this.yearFormat = FastDateFormat.getInstance("yyyy", headerFormat.getTimeZone(), headerFormat.getLocale(), null);

        // VerticalLayout(0) stacks children top to bottom with no gap, so the order of add calls
        // is the visual order of the header rows.
        panel.setLayout(new VerticalLayout(0));
        defaultRowHeaderPanel.setLayout(new BorderLayout());
        panel.add(defaultRowHeaderPanel);
        panel.setBackground(UIManager.getColor("textBackground"));

        initBorder(table);

        // JLabel is not opaque by default, so without this the backgrounds set in initLabelColors
        // would not be painted.
        makeLabelsOpaque();
        initLabelColors();
        setLabelAlignment();

        panel.add(dateLabel);
        panel.add(dayOfWeekLabel);
        panel.add(meanLabel);
        panel.add(sumLabel);
        panel.add(minLabel);
        panel.add(maxLabel);

        // The corner shows the short name of the date time zone in its center and the row captions
        // at the bottom, so the captions sit level with the labels stacked below each column's
        // header text.
        final JLabel l = new JLabel();
        cornerPanel.setLayout(new BorderLayout());
        cornerPanel.add(l, BorderLayout.CENTER);
        l.setText(TimeZoneUtils.getShortDisplayName(dayOfWeekFormat.getTimeZone()));

        final JPanel p = new JPanel(new VerticalLayout(0));
        p.setLayout(new VerticalLayout(0));
        p.add(dateCornerLabel);
        p.add(dayOfWeekCornerLabel);
        p.add(meanCornerLabel);
        p.add(sumCornerLabel);
        p.add(minCornerLabel);
        p.add(maxCornerLabel);
        cornerPanel.add(p, BorderLayout.SOUTH);
    }

    /**
     * Statistic values are right-aligned like numbers; date and day labels keep the default
     * alignment.
     */
    private void setLabelAlignment() {
        meanLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        sumLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        minLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        maxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    }

    private void initLabelColors() {
        dateLabel.setBackground(PredefinedColor.TABLE_CELL_DATE_BACKGROUND.getColor());
        dayOfWeekLabel.setBackground(PredefinedColor.TABLE_CELL_DATE_BACKGROUND.getColor());
        dateCornerLabel.setBackground(PredefinedColor.TABLE_CELL_DATE_BACKGROUND.getColor());
        dayOfWeekCornerLabel.setBackground(PredefinedColor.TABLE_CELL_DATE_BACKGROUND.getColor());

        meanLabel.setBackground(PredefinedColor.TABLE_CELL_HEADER_BACKGROUND.getColor());
        sumLabel.setBackground(PredefinedColor.TABLE_CELL_HEADER_BACKGROUND.getColor());
        minLabel.setBackground(PredefinedColor.TABLE_CELL_HEADER_BACKGROUND.getColor());
        maxLabel.setBackground(PredefinedColor.TABLE_CELL_HEADER_BACKGROUND.getColor());

        // The statistic corner captions take a plain JLabel's look-and-feel background, while the
        // date and day captions share the date background with the column labels.
        final Color b = new JLabel().getBackground();
        meanCornerLabel.setBackground(b);
        sumCornerLabel.setBackground(b);
        minCornerLabel.setBackground(b);
        maxCornerLabel.setBackground(b);
    }

    private void makeLabelsOpaque() {
        dateLabel.setOpaque(true);
        dayOfWeekLabel.setOpaque(true);
        meanLabel.setOpaque(true);
        sumLabel.setOpaque(true);
        minLabel.setOpaque(true);
        maxLabel.setOpaque(true);
        dateCornerLabel.setOpaque(true);
        dayOfWeekCornerLabel.setOpaque(true);
        meanCornerLabel.setOpaque(true);
        sumCornerLabel.setOpaque(true);
        minCornerLabel.setOpaque(true);
        maxCornerLabel.setOpaque(true);
    }

    private void initBorder(final JTable table) {
        // All twelve labels share this border in the table's grid color; its paint draws only the
        // bottom, right and left edges through drawBorder and restores the graphics color
        // afterwards.
        final LineBorder lineBorder = new LineBorder(table.getGridColor(), 1) {
            public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
                final Color originalColor = g.getColor();
                g.setColor(this.lineColor);
                drawBorder(g, x, y, w, h);
                g.setColor(originalColor);
            }
        };

        dateLabel.setBorder(lineBorder);
        dayOfWeekLabel.setBorder(lineBorder);
        meanLabel.setBorder(lineBorder);
        sumLabel.setBorder(lineBorder);
        minLabel.setBorder(lineBorder);
        maxLabel.setBorder(lineBorder);
        dateCornerLabel.setBorder(lineBorder);
        dayOfWeekCornerLabel.setBorder(lineBorder);
        meanCornerLabel.setBorder(lineBorder);
        sumCornerLabel.setBorder(lineBorder);
        minCornerLabel.setBorder(lineBorder);
        maxCornerLabel.setBorder(lineBorder);
    }

    /**
     * Only stores the flag; the caller has to trigger a header render, updateCorner and a repaint
     * for it to show.
     */
    public void setColumnStatisticsVisible(final boolean v) {
        this.columnStatisticsVisible = v;
    }

    /**
     * No top edge is drawn. For x=0, y=0, w=50, h=20 the lines are bottom (-1,19)-(49,19), right
     * (49,0)-(49,20) and left (-1,0)-(-1,20).
     */
    private static void drawBorder(Graphics g, int x, int y, int w, int h) {
        g.drawLine(x - 1, y + h - 1, (x + w) - 1, y + h - 1);
        g.drawLine((x + w) - 1, y, (x + w) - 1, y + h);
        g.drawLine(x - 1, y, x - 1, y + h);
    }

    /**
     * Empties the given corner and puts the shared cornerPanel into it; the date caption is hidden
     * only in NORMAL mode and the day caption shown only in DAYS mode, the same rules the column
     * labels follow.
     */
    public void updateCorner(final JPanel corner) {
        final TimeSeriesTableViewMode viewMode = timeSeriesTableModel.getViewMode();
        dateCornerLabel.setVisible(viewMode != TimeSeriesTableViewMode.NORMAL);
        dayOfWeekCornerLabel.setVisible(viewMode == TimeSeriesTableViewMode.DAYS);

        meanCornerLabel.setVisible(columnStatisticsVisible);
        sumCornerLabel.setVisible(columnStatisticsVisible);
        minCornerLabel.setVisible(columnStatisticsVisible);
        maxCornerLabel.setVisible(columnStatisticsVisible);

        corner.removeAll();
        corner.setLayout(new BorderLayout());
        corner.add(cornerPanel, BorderLayout.CENTER);
    }

    /**
     * First fills the date and statistic labels, then wraps the delegate component; only for a
     * DefaultTableCellRenderer delegate does it also set the per-column paint state, the custom
     * border, the header height and label visibility.
     */
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int rowIndex, final int columnIndex) {
        final Component defaultRenderer = defaultHeaderRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, columnIndex);
        // The view column index is turned into a model index because columns may be reordered;
        // every model and options lookup below uses modelIndex.
        final int modelIndex = table.getColumnModel().getColumn(columnIndex).getModelIndex();

        final Period period = timeSeriesTableModel.getColumnPeriod(modelIndex);
        // A column whose period is Period.NEVER passes Long.MIN_VALUE, which updateHeaderSummary
        // shows as a blank date and day.
        updateHeaderSummary(modelIndex, period == Period.NEVER ? Long.MIN_VALUE : period.getStartTime());

        defaultRowHeaderPanel.removeAll();
        defaultRowHeaderPanel.add(defaultRenderer, BorderLayout.CENTER);

        // For any other delegate type the panel is returned as is, with label visibility left as
        // set by the previous call.
        if (!(defaultRenderer instanceof DefaultTableCellRenderer)) return panel;

        final DefaultTableCellRenderer defaultTableCellRenderer = (DefaultTableCellRenderer) defaultRenderer;
        // Captured only while null: after the setBorder below, the delegate's border is
        // tableHeaderTextRenderer, so reading it again would store the custom border itself.
        if (originalColumnHeaderBorder == null) {
            originalColumnHeaderBorder = defaultTableCellRenderer.getBorder();
        }

        final TimeSeriesArray timeSeriesArray = timeSeriesTableModel.getTimeSeriesArray(modelIndex);

        currentColumnHeaderColor = tableOptions.getColumnHeaderColor(timeSeriesArray);
        currentColumnHeaderBackgroundColor = tableOptions.getColumnHeaderBackgroundColor(timeSeriesArray);
        currentColumnHeaderFont = defaultTableCellRenderer.getFont();
        currentColumnSelected = table.isColumnSelected(columnIndex);

        // Without a caption from the options, the series header's toString is used.
        String currentColumnCaption = tableOptions.getColumnCaption(timeSeriesArray);
        if (currentColumnCaption == null) currentColumnCaption = timeSeriesArray.getHeader().toString();

        currentColumnHeaderIcon = getIcon(timeSeriesTableModel.getColumnType(modelIndex));
        currentColumnHeaderName = timeSeriesTableModel.getColumnName(modelIndex);

        // The font metrics are taken from the table itself.
        final double fontHeight = table.getFontMetrics(currentColumnHeaderFont).getHeight();

        // Checked over all visible series, so every header reserves the same 20 px icon room and
        // all headers get a consistent height.
        final boolean isIconVisible = isIconVisible();
        final double height = getHeight(fontHeight, currentColumnCaption, currentColumnHeaderColor != null, isIconVisible, getAdjustedBorderInsets(defaultRenderer));

        // The flag source caption comes from the options by flag source index, while the height
        // above is computed from the series caption.
        if (timeSeriesTableModel.getColumnType(modelIndex) == ColumnType.FLAG_SOURCE_COLUMN) {
            currentColumnHeaderCaption = tableOptions.getFlagSourceColumnCaption(timeSeriesArray, timeSeriesTableModel.getFlagSourceColumnIndex(modelIndex));
        } else {
            currentColumnHeaderCaption = currentColumnCaption;
        }

        // The height feeds the header's preferred height; the width of 1000 is only a wide
        // placeholder.
        defaultRowHeaderPanel.setPreferredSize(new Dimension(1000, (int)height));
        // The caption is painted by the border, so the delegate's own text is cleared to avoid
        // drawing it twice.
        defaultTableCellRenderer.setText("");
        defaultTableCellRenderer.setBorder(tableHeaderTextRenderer);

        final TimeSeriesTableViewMode viewMode = timeSeriesTableModel.getViewMode();
        dateLabel.setVisible(viewMode != TimeSeriesTableViewMode.NORMAL);
        dayOfWeekLabel.setVisible(viewMode == TimeSeriesTableViewMode.DAYS);

        meanLabel.setVisible(columnStatisticsVisible);
        sumLabel.setVisible(columnStatisticsVisible);
        minLabel.setVisible(columnStatisticsVisible);
        maxLabel.setVisible(columnStatisticsVisible);

        return panel;
    }

    /**
     * False when no series is visible.
     */
    private boolean isIconVisible() {
        return timeSeriesTableModel.getVisibleTimeSeriesArrays().anyMatch(this::isIconVisible);
    }

    private boolean isIconVisible(final TimeSeriesArray timeSeriesArray) {
        if (tableOptions.isColumnVisible(timeSeriesArray, ColumnType.COMMENT, -1)) return true;
        if (tableOptions.isColumnVisible(timeSeriesArray, ColumnType.USER, -1)) return true;
        return isFlagSourceColumnVisible(timeSeriesArray);
    }

    /**
     * Tests flag source indices 0 to n-1; a count of zero or less gives false.
     */
    private boolean isFlagSourceColumnVisible(final TimeSeriesArray timeSeriesArray) {
        final int n = tableOptions.getFlagSourceColumnCount(timeSeriesArray);
        for (int i = 0; i < n; ++i) {
            if (tableOptions.isColumnVisible(timeSeriesArray, ColumnType.FLAG_SOURCE_COLUMN, i)) return true;
        }
        return false;
    }


    /**
     * columnIndex here is a model index. Non-VALUE columns get a single space in every label,
     * which keeps each label one text line tall so the rows still line up with the corner
     * captions.
     */
    private void updateHeaderSummary(final int columnIndex, final long startTime) {
        if (timeSeriesTableModel.getColumnType(columnIndex) != ColumnType.VALUE) {
            dateLabel.setText(" ");
            dayOfWeekLabel.setText(" ");
            minLabel.setText(" ");
            maxLabel.setText(" ");
            meanLabel.setText(" ");
            sumLabel.setText(" ");
            return;
        }

        final FastDateFormat headerDateFormat = getHeaderDateFormat();
        dateLabel.setText(startTime == Long.MIN_VALUE ? " " : headerDateFormat.format(startTime));
        dayOfWeekLabel.setText(startTime == Long.MIN_VALUE ? " " : dayOfWeekFormat.format(startTime));

        // With statistics hidden, the statistic labels keep their old text, but they are hidden
        // anyway.
        if (!columnStatisticsVisible) return;

        minLabel.setText(timeSeriesTableModel.getMinColumnValue(columnIndex));
        maxLabel.setText(timeSeriesTableModel.getMaxColumnValue(columnIndex));
        meanLabel.setText(timeSeriesTableModel.getMeanColumnValue(columnIndex));
        sumLabel.setText(timeSeriesTableModel.getSumColumnValue(columnIndex));
    }

    /**
     * MONTHS uses the month pattern, YEARS the year pattern, and every other mode the date
     * pattern.
     */
    private FastDateFormat getHeaderDateFormat() {
        if (timeSeriesTableModel.getViewMode() == TimeSeriesTableViewMode.MONTHS) {
            return monthFormat;
        }
        if (timeSeriesTableModel.getViewMode() == TimeSeriesTableViewMode.YEARS) {
            return yearFormat;
        }
        return dateFormat;
    }

    /**
     * A non-null icon makes the border paint that icon instead of the caption; an unknown column
     * type throws a RuntimeException.
     */
    private Icon getIcon(final ColumnType columnType) {
        switch (columnType) {
            case VALUE:
                return null;
            case FLAG:
                return null;
            case FLAG_SOURCE:
                return flagIcon;
            case FLAG_SOURCE_COLUMN:
                return null;
            case USER:
                return userIcon;
            case COMMENT:
                return commentIcon;
            default:
                throw new RuntimeException();
        }
    }

    /**
     * With defaultHeight 16, caption "A\rB\nC", hasColor true, hasOpion false and insets top 1,
     * bottom 1: base 21, min 21, one CR and one LF give 21+3*16+5=74, plus 2 gives 76. An empty
     * caption with no color and no option gives 0, insets included.
     */
    private static double getHeight(final double defaultHeight, final String caption, final boolean hasColor, final boolean hasOpion, final Insets insets) {
        if (caption.isEmpty() && !hasColor && !hasOpion) return 0;

        // The colored id stripe takes one text line plus 5 px.
        int baseHeight = hasColor ? (int) defaultHeight + 5 : 0;
        // 20 px are reserved for the icon row.
        final int minHeight = hasOpion ? baseHeight + 20 : baseHeight;

        final int nCr = TextUtils.countChar(caption, '\r');
        final int nLf = TextUtils.countChar(caption, '\n');

        // Each '\r' adds 5 px, matching the 3 px gap, separator line and 2 px gap the border
        // paints between caption groups.
        double height = baseHeight + (nLf + nCr + 1) * defaultHeight + 5 * nCr;
        if (height < minHeight) height = minHeight;

        height += insets.top + insets.bottom;
        return height;
    }


    /**
     * Border for the headers in time series grid.
     * <p>
     * When currentColumnHeaderColor is set, a stripe in that color with the column name is painted at the top.
     * Below it either the column icon or the column caption is painted; caption parts separated by '\r' are divided by a line.
     * <p>
     * currentColumnHeaderBackgroundColor: Background color of the column header.
     * <p>
     * currentColumnSelected: If true, a selection bar is painted at the bottom of the header.
     */
    private final Border tableHeaderTextRenderer = new AbstractBorder() {

        // Paints in layers: background, original border, optional header background, selection
        // bar, then clipped content (id stripe with name, then icon or caption).
        @Override
        public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int w, final int h) {

            // Fill background
            g.setColor(PredefinedColor.TEXT_BACKGROUND.getColor());
            // Fills the whole header bounds so nothing of the delegate's background shows through.
            g.fillRect(x, y, w, h);

            // Default text rendering hints
            SwingUtils.setDefaultTextRenderingHints(g);

            final Insets insets = getAdjustedBorderInsets(c);

            // The original border goes under the custom layers, so parts of it may be painted
            // over.
            if (originalColumnHeaderBorder != null) {
                originalColumnHeaderBorder.paintBorder(c, g, x, y, w, h);
            }

            final int left = x + insets.left;
            final int right = w - insets.left - insets.right;

            // Covers all but the rightmost two pixels, which keep what was painted before.
            if (currentColumnHeaderBackgroundColor != null) {
                final Color originalColor = g.getColor();
                g.setColor(currentColumnHeaderBackgroundColor);
                g.fillRect(x, y, w - 2, h);
                g.setColor(originalColor);
            }

            // The bar is 3 px tall and spans y+h-4 to y+h-2, leaving the bottom pixel row
            // untouched.
            if (currentColumnSelected) {
                g.setColor(PredefinedColor.TABLE_CELL_SELECTION_BORDER.getColor());
                g.fillRect(x, y + h - 4, w - 2, 3);
            }

            // Content is clipped to the inset area intersected with the current clip bounds; the
            // old clip is restored at the end.
            final Shape oldClip = g.getClip();
            g.setClip(new Rectangle(x + insets.left, y + insets.top, w - insets.left - insets.right, h - insets.top - insets.bottom).intersection(oldClip.getBounds()));

            int yy = y + insets.top;
            final Color originalColor = g.getColor();
            final FontMetrics fontMetrics = g.getFontMetrics();

            // The stripe height comes from the font's maximum character bounds; the name is
            // centered on w/2 and drawn one pixel above the baseline.
            if (currentColumnHeaderColor != null) {
                g.setColor(currentColumnHeaderColor);
                final int topHeaderHeight = (int) fontMetrics.getMaxCharBounds(g).getHeight();
                for (int i = 0; i < topHeaderHeight; i++) {
                    g.drawLine(left, yy + i, right, yy + i);
                }

                g.setColor(PredefinedColor.TABLE_CELL_COLUMN_HEADER_ID_FOREGROUND.getColor());
                final int baseline = yy + fontMetrics.getAscent();
                g.drawString(currentColumnHeaderName, (w / 2) - (fontMetrics.stringWidth(currentColumnHeaderName) / 2), baseline - 1);
                yy = baseline + fontMetrics.getDescent();

                // Gap of 2 px between the stripe and the icon or caption below it.
                yy += 2;
            }

            // The icon is centered horizontally at the current y; no caption is drawn for such
            // columns.
            if (currentColumnHeaderIcon != null) {
                currentColumnHeaderIcon.paintIcon(c, g, x + (w / 2) - (currentColumnHeaderIcon.getIconWidth() / 2), yy);
            } else {
                g.setFont(currentColumnHeaderFont);
                if (currentColumnHeaderCaption != null) {
                    // '\r' splits the caption into groups separated by a drawn line, '\n' only
                    // starts a new text line; "A\nB\rC" draws A, B, a separator, then C.
                    final String[] lines = TextUtils.split(currentColumnHeaderCaption, '\r');

                    for (int i = 0; i < lines.length; i++) {
                        final String line = lines[i];
                        final String[] substrings = TextUtils.split(line, '\n');
                        for (final String substring : substrings) {
                            final int baseline = yy + fontMetrics.getAscent();
                            g.setColor(PredefinedColor.TABLE_CELL_COLUMN_HEADER_FOREGROUND.getColor());
                            g.drawString(substring, x + insets.left, baseline);
                            yy = baseline + fontMetrics.getDescent();
                        }

                        // The separator goes only between groups, never after the last one.
                        if (i < lines.length - 1) {
                            yy += 3;
                            g.setColor(PredefinedColor.TABLE_CELL_COLUMN_HEADER_BACKGROUND.getColor());
                            g.drawLine(left, yy, right, yy);
                            yy += 2;
                        }
                    }
                }
            }

            // Restores color and clip so later painting with the same Graphics is unaffected.
            g.setColor(originalColor);
            g.setClip(oldClip);
        }
    };

    /**
     * Returns a new Insets each call, with left and right at least 3 px; original insets (2,1,2,8)
     * give (2,3,2,8), and without an original border the result is (0,3,0,3).
     */
    private Insets getAdjustedBorderInsets(final Component c) {
        Insets insets = null;
        if (originalColumnHeaderBorder == null) {
            insets = new Insets(0, 3, 0, 3);
        } else {
            Insets originalInsets = originalColumnHeaderBorder.getBorderInsets(c);
            insets = new Insets(originalInsets.top, Math.max(3, originalInsets.left), originalInsets.bottom, Math.max(3, originalInsets.right));
        }
        return insets;
    }
}
