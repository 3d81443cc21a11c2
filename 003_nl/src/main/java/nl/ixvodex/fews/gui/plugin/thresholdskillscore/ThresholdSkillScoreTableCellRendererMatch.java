/*
 * Paints cells of the match table, colouring each cell by which side of its row's ThresholdPair is
 * present and formatting the value by its type. The base BorderCellRenderer runs first, then
 * background and text are overwritten, and the renderer returns itself as the painted component.
 * Floats get three fraction digits or blank for NaN, Long values are shown as relative HH:MM time,
 * dates go through the given SimpleDateFormat and null shows as "---".
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Custom TableCellRenderer for the match table in which event matching is shown.
 *
 */
public class ThresholdSkillScoreTableCellRendererMatch extends BorderCellRenderer
{
    private SimpleDateFormat dateFormat;
    private NumberFormat numberFormat;
    /**
     * These four colours are chosen per row in getTableCellRendererComponent according to whether
     * forecast and observation are present.
     */
    private Color colorMatching;
    private Color colorMissingObserved;
    private Color colorMissingForecast;
    private Color colorNoFalseAlarm;

    public ThresholdSkillScoreTableCellRendererMatch(SimpleDateFormat in_dateFormat, NumberFormat in_numberFormat, Color in_colorMatching, Color in_colorMissingObserved, Color in_colorMissingForecast, Color in_colorNoFalseAlarm)
    {
        setHorizontalAlignment(SwingConstants.CENTER);
        this.dateFormat = in_dateFormat;
        this.numberFormat = in_numberFormat;
        this.colorMatching = in_colorMatching;
        this.colorMissingObserved = in_colorMissingObserved;
        this.colorMissingForecast = in_colorMissingForecast;
        this.colorNoFalseAlarm = in_colorNoFalseAlarm;
    }

    public Component getTableCellRendererComponent(JTable in_table, Object value, boolean isSelected, boolean in_hasFocus, int in_row, int in_column)
    {
        // Called first so that the background and text set below override whatever the base
        // renderer chose.
        super.getTableCellRendererComponent(in_table, value, isSelected, in_hasFocus, in_row, in_column);

        ThresholdSkillScoreMatchTableModel model = (ThresholdSkillScoreMatchTableModel) in_table.getModel();
        ThresholdPair tableRowData = model.getTableRowData(in_row);
        // The colour depends only on the row, so every cell of a row gets the same background. A
        // missing forecast wins even when the observation is also missing. A forecast with no
        // observation gets the no-false-alarm colour when its T0 is out of criteria, and the
        // missing-observed colour otherwise. A pair with both sides present gets the matching
        // colour.
        if (tableRowData.getForecast() == null)
        {
            setBackground(colorMissingForecast);
        }
        else if (tableRowData.getObserved() == null)
        {
            if (tableRowData.isForecastT0OutOfCriteria())
                setBackground(colorNoFalseAlarm);
            else
                setBackground(colorMissingObserved);
        }
        else
            setBackground(colorMatching);

        // Null shows as "---" here, where the list renderer leaves it blank.
        if (value != null)
        {
            if (value instanceof Float)
            {
                float floatValue = (Float) value;
                if (Float.isNaN(floatValue))
                    setText("");
                else
                {
                    int numberDigits = 3;
                    // The passed-in NumberFormat is changed on each call and keeps three fraction
                    // digits afterwards.
                    numberFormat.setMinimumFractionDigits(numberDigits);
                    numberFormat.setMaximumFractionDigits(numberDigits);
                    setText(numberFormat.format(floatValue));
                }
            }
            else if (value instanceof Long)
            {
                // Long values are treated as relative times and turned into HH:MM text by
                // ThresholdSkillScoreUtil, while Date values fall through to the next branch.
                setText(ThresholdSkillScoreUtil.relativeTimeToHHMMString((Long) value));
            }
            else if (value instanceof Date)
            {
                setText(dateFormat.format(value));
            }
            else
            {
                setText(String.valueOf(value));
            }
        }
        else
            setText("---");

        // The tooltip comes from the row's ThresholdPair, so every cell of the row shows the same
        // text.
        setToolTipText(tableRowData.getToolTipText());
        return this;
    }
}
