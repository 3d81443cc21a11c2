/*
 * Renders the value cells of one time series column. It appends state text, adds
 * out-of-detection-range markers, picks the foreground from value source and correction or
 * completion flags, and picks the background from editability, a per-time colour table, doubtful
 * or unreliable flags and persistent flag sources. Borders and fonts are built once in the
 * constructor. getCustomBorder chooses among the prebuilt borders by focus, comment and threshold.
 * A single ThresholdBorder is shared by every threshold border and is recoloured for each cell
 * just before that cell is painted.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.util.display.TableBackgroundColors;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.swing.CompoundBorder;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class TimeSeriesValueRenderer extends DefaultTableCellRenderer
{
    /**
     * Looked up once when the class loads, so later message changes are not seen.
     */
    private static final String DRIED_TEXT = Messages.get("dried");
    private static final String INUNDATED_TEXT = Messages.get("inundated");
    private static final String ICE_TEXT = Messages.get("ice");
    private TableOptions tableOptions;
    private TimeSeriesTableModel model;
    private TimeSeriesArray timeSeriesArray;
    private final TableBackgroundColors backgroundColors;

    private Font defaultFont;
    private Font boldFont;
    private Font stripedThroughFont;
    private Font stripedThroughBoldFont;

    private Border focusCellHighlightBorder = null;
    private Border focusCellHighlightWithCommentBorder = null;
    private Border noFocusWithCommentBorder = null;
    private Border focusCellHighlightWithThresholdBorder = null;
    private Border noFocusWithThresholdBorder = null;
    private Border focusCellHighlightWithCommentAndThresholdBorder = null;
    private Border noFocusWithCommentAndThresholdBorder = null;
    /**
     * One mutable instance sits inside all four threshold compound borders. Its colour holds only
     * for the cell rendered last, which works because Swing paints a renderer right after
     * configuring it.
     */
    private ThresholdBorder thresholdBorder = new ThresholdBorder();

    /**
     * Fills a 5-pixel-wide strip along the left edge in the current colour, and paints nothing
     * when the colour is null.
     */
    private static class ThresholdBorder implements Border
    {
        Color color = null;

        public void setColor(Color color)
        {
            this.color = color;
        }

        @Override
        public void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height)
        {
            if(color == null) return;
            graphics.setColor(color);
            graphics.fillPolygon(new int[]{x, x + 5, x + 5, x}, new int[]{y, y, y + height, y + height}, 4);
        }

        @Override
        public Insets getBorderInsets(Component component)
        {
            // Zero insets let the marker paint over the cell without shifting the text.
            return new Insets(0, 0, 0, 0);
        }

        @Override
        public boolean isBorderOpaque()
        {
            return true;
        }
    }

    /**
     * Paints a 4-pixel triangle in the top right corner. Its zero insets keep the text in place.
     */
    private final Border commentBorder = new Border()
    {
        @Override
        public void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height)
        {
            // comment marker: a triangle in the upper right corner
            graphics.setColor(PredefinedColor.VALUE_HAS_COMMENT_MARKER_BACKGROUND.getColor());
            graphics.fillPolygon(new int[]{x + width, x + width - 4, x + width}, new int[]{y, y, y + 4}, 3);
        }

        @Override
        public Insets getBorderInsets(Component component)
        {
            return new Insets(0, 0, 0, 0);
        }

        @Override
        public boolean isBorderOpaque()
        {
            return true;
        }
    };

    /**
     * Right-aligns values unless showTime is set. Every focus, comment and threshold combination
     * is precomposed here so rendering only chooses one.
     */
    public TimeSeriesValueRenderer(TableOptions tableOptions, boolean showTime, TimeSeriesTableModel model,
        TimeSeriesArray timeSeriesArray, TableBackgroundColors backgroundColors)
    {
        super();
        LineBorder internalBorder = new LineBorder(PredefinedColor.TABLE_CELL_LINE_BORDER.getColor(), 1);
        Border externalBorder = BorderFactory.createDashedBorder(PredefinedColor.TABLE_CELL_DASHED_BORDER.getColor());
        focusCellHighlightBorder = new CompoundBorder(new Border[]{internalBorder, externalBorder});
        focusCellHighlightWithCommentBorder = new CompoundBorder(new Border[]{internalBorder, externalBorder, commentBorder});
        noFocusWithCommentBorder = new CompoundBorder(new Border[]{noFocusBorder, commentBorder});
        focusCellHighlightWithThresholdBorder = new CompoundBorder(new Border[]{internalBorder, externalBorder, thresholdBorder});
        noFocusWithThresholdBorder = new CompoundBorder(new Border[]{noFocusBorder, thresholdBorder});
        focusCellHighlightWithCommentAndThresholdBorder = new CompoundBorder(new Border[]{internalBorder, externalBorder, commentBorder, thresholdBorder});
        noFocusWithCommentAndThresholdBorder = new CompoundBorder(new Border[]{noFocusBorder, commentBorder, thresholdBorder});

        setHorizontalAlignment(showTime ? SwingConstants.LEFT : SwingConstants.RIGHT);
        // The derived fonts come from the font at construction time; later font changes on the
        // renderer do not update them.
        defaultFont = getFont();
        boldFont = defaultFont.deriveFont(Font.BOLD);

        Map map = defaultFont.getAttributes();
        map.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        stripedThroughFont = new Font(map);

        map = boldFont.getAttributes();
        map.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        stripedThroughBoldFont = new Font(map);

        this.tableOptions = tableOptions;
        this.backgroundColors = backgroundColors;
        this.model = model;
        this.timeSeriesArray = timeSeriesArray;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int viewRow, int viewColumn)
    {
        int col = table.convertColumnIndexToModel(viewColumn);
        int row = table.convertRowIndexToModel(viewRow);
        int index = model.getTimeIndex(row, col);
        boolean manualDataFlagValue = false;
        // A cell without a time counts as missing, in the same way as a missing value in the
        // array.
        boolean missingValue = index == -1 || timeSeriesArray.isMissingValue(index);

        byte state = index == -1 ? (byte) 0 : timeSeriesArray.getState(index);
        // The state text is appended first and range markers are added afterwards. A value "1.2"
        // with state 1 and range flag 1 becomes "<1.2" followed by a space and the dried text.
        if(state == 1) value = value + " " +  DRIED_TEXT;
        if(state == 2) value = value + " " +  INUNDATED_TEXT;
        if(state == 3) value = value + " " +  ICE_TEXT;

        byte outOfDetectionRange = index == -1 ? (byte) 0 : timeSeriesArray.getOutOfDetectionRangeFlag(index);
        if(outOfDetectionRange == 1) value = "<" + value;
        if(outOfDetectionRange == 2) value = ">" + value;
        // Range flag 3 replaces the whole text with "?", discarding any state suffix.
        if(outOfDetectionRange == 3) value = "?";

        byte valueSource = index == -1 ? (byte) 0 : timeSeriesArray.getValueSource(index);
        byte flagSource = index == -1 ? (byte) 0 : timeSeriesArray.getFlagSource(index);
        float floatValue = index == -1 ? Float.NaN : timeSeriesArray.getValue(index);
        byte displayFlag = index == -1 ? (byte) 8 : timeSeriesArray.getFlag(index);

        if(index != -1) manualDataFlagValue = timeSeriesArray.isManualValue(index);
        boolean editableCell = model.isCellEditable(row,col);
        Color foregroundColor;
        // The first matching branch wins: value source 2, then editable with value source 3, then
        // a corrected flag, then a completed flag.
        if(valueSource == 2)
        {
            foregroundColor = PredefinedColor.VALUE_AUTOMATICALLY_CORRECTED_FOREGROUND.getColor();
            if(missingValue) value = "-"; // for missing values show '-'
        }
        else if(editableCell && valueSource == 3)
        {
            foregroundColor = PredefinedColor.VALUE_SOURCE_CYCLIC_FOREGROUND.getColor();
        }
        else if(TimeSeriesArray.isCorrected(displayFlag))
        {
            // isManualValue decides between manual and automatic colours here, whereas getFont
            // uses the flag source instead.
            foregroundColor = manualDataFlagValue
                ? PredefinedColor.VALUE_MANUAL_CORRECTED_FOREGROUND.getColor()
                : PredefinedColor.VALUE_AUTOMATICALLY_CORRECTED_FOREGROUND.getColor();
            if(missingValue) value = "-"; // for corrected missing values show '-'
        }
        else if(TimeSeriesArray.isCompleted(displayFlag))
            foregroundColor = manualDataFlagValue ? PredefinedColor.VALUE_MANUAL_COMPLETED_FOREGROUND.getColor() :
                              PredefinedColor.VALUE_AUTOMATICALLY_COMPLETED_FOREGROUND.getColor();
        else
            foregroundColor = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();

        Color backgroundColor;
        if(editableCell)
        {
            if(index < 0 || displayFlag == 10)
                backgroundColor = PredefinedColor.TABLE_CELL_EDITABLE_MISSING_BACKGROUND.getColor();
            else
                backgroundColor = PredefinedColor.TABLE_CELL_EDITABLE_BACKGROUND.getColor();
        }
        else if(index >= 0)
            backgroundColor = (Color)ObjectUtils.defaultIfNull(backgroundColors.getColor(timeSeriesArray.getTime(index)), 
                PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor());
        else
            backgroundColor = PredefinedColor.TABLE_CELL_DISABLED_BACKGROUND.getColor();

        // NaN, which includes every cell without a time, and flag 10 skip the quality colours. A
        // doubtful flag takes precedence over an unreliable one.
        if(!Float.isNaN(floatValue) && displayFlag != 10)
        {
            if(TimeSeriesArray.isDoubtful(displayFlag))
                backgroundColor = PredefinedColor.VALUE_DOUBTFUL_BACKGROUND.getColor();
            else if(TimeSeriesArray.isUnreliable(displayFlag) && !missingValue)
            {
                backgroundColor = PredefinedColor.VALUE_UNRELIABLE_BACKGROUND.getColor();
            }
        }

        // Applied after all other background choices, so flag sources 16 and 17 override them.
        if(flagSource == 17
            || flagSource == 16) // persistent cell
            backgroundColor = PredefinedColor.VALUE_PERSISTENT_UNRELIABLE_BACKGROUND.getColor();

        // Computed before the border is chosen, because a null colour leaves the threshold strip
        // out.
        final Color colorToUse = index == -1 ? null : tableOptions.getThresholdColor(timeSeriesArray,
            timeSeriesArray.getTime(index));
        thresholdBorder.setColor(colorToUse);
        setBorder(getCustomBorder(hasFocus, index != -1 && timeSeriesArray.hasComment(index), colorToUse));

        // Inversion comes after every colour decision, so quality and persistent backgrounds are
        // inverted as well; borders keep their colours.
        if(!hasFocus && isSelected)
        {
            foregroundColor = ColorUtils.invertColor(foregroundColor);
            backgroundColor = ColorUtils.invertColor(backgroundColor);
        }

        setValue(value);
        setForeground(foregroundColor);
        setBackground(backgroundColor);

        final Font font = getFont(index, displayFlag);
        setFont(font);

        return this;
    }

    /**
     * Bold when the flag source is 1, strikethrough when the flag is 10, and both together when
     * both apply.
     */
    private Font getFont(int timeIndex, byte displayFlag)
    {
        boolean manualDataFlagValue = (timeIndex != -1) && (timeSeriesArray.getFlagSource(timeIndex) == 1);
        if(manualDataFlagValue && (displayFlag == 10))
            return stripedThroughBoldFont;
        if(manualDataFlagValue) return boldFont;
        if(displayFlag == 10) return stripedThroughFont;
        return defaultFont;
    }

    /**
     * Focused cells get the dashed highlight, and unfocused cells the plain no-focus border. The
     * threshold strip and comment triangle are added in any combination, giving eight possible
     * results.
     */
    private Border getCustomBorder(boolean hasFocus, boolean hasComment, Color thresholdColor)
    {
        if(hasFocus)
        {
            if(thresholdColor != null && hasComment)
            {
                return focusCellHighlightWithCommentAndThresholdBorder;
            }
            else if(thresholdColor != null)
            {
                return focusCellHighlightWithThresholdBorder;
            }
            else if(hasComment)
            {
                return focusCellHighlightWithCommentBorder;
            }
            return focusCellHighlightBorder;
        }
        else
        {
            if(thresholdColor != null && hasComment)
            {
                return noFocusWithCommentAndThresholdBorder;
            }
            else if(thresholdColor != null)
            {
                return noFocusWithThresholdBorder;
            }
            else if(hasComment)
            {
                return noFocusWithCommentBorder;
            }
        }
        return noFocusBorder;
    }
}
