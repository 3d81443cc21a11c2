/*
 * Renders one threshold overview table cell into a single reused JLabel, which is restyled from
 * scratch on every call. When both a crossings map and a value attribute map were supplied, the
 * cell background comes from the row time's highest crossing, looked up through the attribute map.
 * Otherwise it falls back to the default label background. The text depends on the value's type:
 * Long values are shown as a signed relative time, Float values are formatted with the optional
 * linear transformation, and anything else goes through String.valueOf.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.HtmlColor;

/**
 * Swing calls this renderer for every cell it paints, so each call must set the border, background
 * and text again; otherwise state from the previously painted cell would leak through.
 */
public class ThresholdOverviewFloatTableCellRenderer implements TableCellRenderer {

    private JLabel label = new JLabel();
    private DecimalFormat numberFormat;
    private Border selectionBorder = new LineBorder(PredefinedColor.TABLE_CELL_SELECTION_BORDER.getColor(), 1);
    /**
     * Only the four- and six-argument constructors turn this on, so the one- and three-argument
     * forms show floats untransformed.
     */
    private boolean transformationDefined = false;
    private float multiplier = 1.0f;
    private float divider = 1.0f;
    private float incrementer = 0.0f;
    ValueAttributeMap valueAttributeMap = null;
    private HashMap<Long, Crossings> timeCrossingsMap = null;

    public ThresholdOverviewFloatTableCellRenderer(DecimalFormat numberFormat) {
        this(numberFormat, null, null);
    }

    /**
     * Transformation without colouring: passing null maps means the background check in
     * getTableCellRendererComponent always keeps the default colour.
     */
    public ThresholdOverviewFloatTableCellRenderer(DecimalFormat numberFormat, float multiplier, float divider, float incrementer) {
        this(numberFormat, multiplier, divider, incrementer, null, null);
    }

    /**
     * Stores the transform as given; a divider of 0 is not rejected and makes every float divide
     * by zero.
     */
    public ThresholdOverviewFloatTableCellRenderer(DecimalFormat numberFormat, float multiplier, float divider, float incrementer, ValueAttributeMap valueAttributeMap, HashMap<Long, Crossings> timeCrossingsMap) {
        label.setOpaque(true);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        this.numberFormat = numberFormat;
        this.valueAttributeMap = valueAttributeMap;
        this.timeCrossingsMap = timeCrossingsMap;
        this.multiplier = multiplier;
        this.divider = divider;
        this.incrementer = incrementer;
        this.transformationDefined = true;
    }

    /**
     * The default multiplier, divider and incrementer are kept, and the transformation stays off.
     */
    public ThresholdOverviewFloatTableCellRenderer(DecimalFormat numberFormat, ValueAttributeMap valueAttributeMap, HashMap<Long, Crossings> timeCrossingsMap) {
        label.setOpaque(true);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        this.numberFormat = numberFormat;
        this.valueAttributeMap = valueAttributeMap;
        this.timeCrossingsMap = timeCrossingsMap;
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {

        // Swing's isSelected flag adds a one-pixel border; the explicit null in the else branch
        // clears the border left by a previously painted selected cell.
        if (isSelected)
            label.setBorder(selectionBorder);
        else
            label.setBorder(null);

        Color timeWarningLevelBackgroundColor = PredefinedColor.LABEL_BACKGROUND.getColor();
        if (timeCrossingsMap != null && valueAttributeMap != null) {
            long time;
            Crossings crossings;

            // Relies on the table's model being a TableModelTab4; any other model throws
            // ClassCastException here, but only when both maps are set.
            time = ((TableModelTab4) table.getModel()).getTimeInRow(row);
            crossings = timeCrossingsMap.get(new Long(time));
            if ((crossings == null))
                ;
            else {
                // Of all crossings at this time, only the one with the highest value decides the
                // colour. A severity without attributes, or with no colour, keeps the default
                // background.
                Crossing crossing = crossings.getCrossingWithHighestValue();
                ValueAttributeMap.Attributes a = valueAttributeMap.getAttributes(crossing.getWarningLevelSeverity());
                if (a != null && a.getColour() != null) {
                    timeWarningLevelBackgroundColor = HtmlColor.get(a.getColour());
                }
            }
        }

        label.setBackground(timeWarningLevelBackgroundColor);

        if (value != null) {
            if (value instanceof Long) {
                String s = "";
                long l = ((Long)value).longValue();
                // The sign is printed separately because only the absolute value is converted; a
                // zero Long leaves s empty, so the cell shows blank.
                if (l < 0)
                    s = "- " + FewsUtils.relativeTimeToHHMMString(Math.abs(l));
                else
                    if (l > 0)
                        s = FewsUtils.relativeTimeToHHMMString(l);
                label.setText(s);
            }
            else if (value instanceof Float) {
                float f = ((Float)value).floatValue();
                if (Float.isNaN(f))
                    label.setText("");
                else {
                    // Example: with f = 250, divider = 100, multiplier = 2 and incrementer = -1,
                    // the result is 250 / 100 * 2 - 1 = 4.0 before formatting.
                    if (transformationDefined)
                        f = (f/divider)*multiplier + incrementer;
                    label.setText(numberFormat.format(f));
                }
            }
            else {
                label.setText(String.valueOf(value));
            }
        } else {
            label.setText("");
        }

        return label;
    }
}
