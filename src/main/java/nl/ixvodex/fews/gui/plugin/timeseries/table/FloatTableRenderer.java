/*
 * Renders the value cells of a time series table, looking up each row's time in one
 * TimeSeriesArray and drawing from that array's per-time data. The value text gets a state suffix
 * and a detection-range marker, the border shows focus and a red corner triangle for commented
 * values, and foreground, background and font follow the value source, flags and edit state. Rows
 * whose time is not in the array get neutral defaults and a distinct background.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;


import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.swing.CompoundBorder;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Renders <code>Float</code> cell
 * in a table, using default <code>DefaultTableCellRenderer</code>.
 */
public class FloatTableRenderer extends DefaultTableCellRenderer {
    /**
     * Localized suffixes appended to a value whose state is 1, 2 or 3.
     */
    private static final Messages MESSAGES = Messages.initLanguage(FloatTableRenderer.class.getPackage().getName(), "messages");
    private static final String DRIED_TEXT = MESSAGES.getString("dried");
    private static final String INUNDATED_TEXT = MESSAGES.getString("inundated");
    private static final String ICE_TEXT = MESSAGES.getString("ice");

    public static final Color EXTRA_LIGHT_GRAY = new Color(230, 230, 230); // very little darker than Color.white
    public static final Color LIGHT_YELLOW = new Color(255, 255, 216);
    public static final Color LIGHTER_BLUE = new Color(0x33, 0x33, 0xff);
    public static final Color DARK_BLUE = new Color(0, 0, 0xa0);
    public static final Color DARK_MAGENTA = new Color(0x80, 0, 0x80); // darkish purple

    private final Border focusCellHighlightBorder;
    private final Border focusCellHighlightWithCommentBorder;
    private final Border noFocusWithCommentBorder;
    private final Border commentBorder;

    private boolean originalValueDisplayed = false;

    private Font defaultFont;
    private Font boldFont;
    /**
     * Time of each table row, indexed by the row passed to the renderer; it is looked up in
     * timeSeriesArray.
     */
    private long[] times;
    private TimeSeriesArray timeSeriesArray;

    public FloatTableRenderer(long[] times, TimeSeriesArray timeSeriesArray) {
        // small red triangle in the top right corner marks a cell with a comment
        commentBorder = new Border() {
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                g.setColor(Color.RED  );
                // Fills a right triangle with its corner at the top right of the cell and 4-pixel
                // legs along the top and right edges.
                int[] xs = {x+width,x+ width-4, x+width};
                int[] ys = {y,y,y+4};
                g.fillPolygon(xs,ys,3);
            }
            public Insets getBorderInsets(Component c) {
                // Zero insets let the triangle overlay the cell without shifting its text.
                return new Insets(0,0,0,0);
            }
            public boolean isBorderOpaque() {
                return true;
            }
        };

        Color innerBorderColor = Color.WHITE;
        Color outerBorderColor = Color.BLUE;

        Border innerBorder = new LineBorder(innerBorderColor, 1);
        Border outerBorder = BorderFactory.createDashedBorder(outerBorderColor, 1, 1);

        // The three compounds are built once here and reused for every cell, chosen by focus and
        // whether a comment exists.
        this.focusCellHighlightBorder = new CompoundBorder(new Border[]{innerBorder, outerBorder});
        this.focusCellHighlightWithCommentBorder = new CompoundBorder(new Border[]{innerBorder, outerBorder, commentBorder});
        this.noFocusWithCommentBorder = new CompoundBorder(new Border[]{noFocusBorder, commentBorder});

        // Numbers line up on their trailing edge.
        setHorizontalAlignment(SwingConstants.TRAILING);
        defaultFont = getFont();
        // Both fonts come from the font at construction; bold marks values whose flag source is 1.
        boldFont = defaultFont.deriveFont(Font.BOLD);

        this.times = times;
        this.timeSeriesArray = timeSeriesArray;
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {


        long time = times[row];
        // An index of -1 means the array has no value at this row's time; every lookup below
        // guards on it.
        int index = timeSeriesArray.indexOfTime(time);
        boolean missing = index == -1 || timeSeriesArray.isMissingValue(index);
        String comment = index == -1 ? null : timeSeriesArray.getComment(index);

        byte state = index == -1 ? 0 : timeSeriesArray.getState(index);
        // Suffix example: value 3.2 with state 1 becomes "3.2 " followed by the dried text.
        if (state == 1) value = value + " " + DRIED_TEXT;
        if (state == 2) value = value + " " + INUNDATED_TEXT;
        if (state == 3) value = value + " " + ICE_TEXT;

        byte outOfDetectionRangeFlag = index == -1 ? 0 : timeSeriesArray.getOutOfDetectionRangeFlag(index);
        // Applied after the suffix, so flag 1 turns that into "<3.2 " plus the dried text; flag 3
        // replaces the whole text with "?".
        if (outOfDetectionRangeFlag == 1) value = "<" + value;
        if (outOfDetectionRangeFlag == 2) value = ">" + value;
        if (outOfDetectionRangeFlag == 3) value = "?";

        setValue(value);

        // Focused cells get the white inner line and blue dashed outer line, with the triangle
        // added when there is a comment.
        if (hasFocus) {
            setBorder(comment == null ? focusCellHighlightBorder : focusCellHighlightWithCommentBorder);
        }
        else {
            setBorder(comment == null ? noFocusBorder : noFocusWithCommentBorder);
        }
        setToolTipText(comment);

        final byte valueSource = index == -1 ? 0 : timeSeriesArray.getValueSource(index);
        final float numericValue = index == -1 ? Float.NaN : timeSeriesArray.getValue(index);
        // Defaults for a time not in the array: source 0, NaN value, flag 8 and not manual.
        byte flag = index == -1 ? 8 : timeSeriesArray.getFlag(index);
        boolean manualValue = index != -1 && timeSeriesArray.isManualValue(index);

        Color foreground;
        Color background;

        final boolean editable = table.isCellEditable(row, column);

        // This branch is taken before the flag tests, so such a cell stays gray even when its flag
        // is corrected or completed.
        if (editable && valueSource == 3) {
            foreground = Color.GRAY;
        }
        else if (TimeSeriesArray.isCorrected(flag)) {
            foreground = manualValue ? DARK_BLUE : LIGHTER_BLUE;
            if (missing) {
                // Overwrites the text set above, so a corrected missing value shows only "-".
                setText("-");
            }
        }
        else if (TimeSeriesArray.isCompleted(flag)) {
            foreground = manualValue ? DARK_MAGENTA : Color.MAGENTA;
        }
        else {
            foreground = Color.black;
        }

        if (editable) {
            // Blanched almond or gray marks a row whose time has no value in the array.
            background = index >= 0 ? Color.white : HtmlColor.BLANCHED_ALMOND;
        }
        else {
            background = index >= 0 ? EXTRA_LIGHT_GRAY : Color.GRAY;
        }

        if (!Float.isNaN(numericValue)) {
            // Only real numbers are highlighted; doubtful takes precedence over unreliable, and
            // unreliable also needs the value not to be missing.
            if (TimeSeriesArray.isDoubtful(flag)) {
                background = LIGHT_YELLOW;
            }
            else if (TimeSeriesArray.isUnreliable(flag) && !missing) {
                background = Color.yellow;
            }
        }

        // Selected cells without focus show both colours inverted; the focused cell keeps its
        // normal colours.
        if (!hasFocus && isSelected) {
            foreground = ColorUtils.invertColor(foreground);
            background = ColorUtils.invertColor(background);
        }

        setForeground(foreground);
        setBackground(background);
        boolean manualFlag = index != -1 && timeSeriesArray.getFlagSource(index) == 1;
        setFont(manualFlag ? boldFont : defaultFont);

        return this;
    }

    public void setOriginalValueDisplayed(boolean newOriginalValueDisplayed) {
        originalValueDisplayed = newOriginalValueDisplayed;
    }

    public boolean isOriginalValueDisplayed() {
        return originalValueDisplayed;
    }
}
