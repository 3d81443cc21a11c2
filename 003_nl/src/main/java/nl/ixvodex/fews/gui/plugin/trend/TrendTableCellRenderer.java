/*
 * Renders every cell of the trend table through one reusable label that is reconfigured on each
 * call. It chooses colours by selection state, shows missing values as "---", formats whole
 * numbers and floats with the supplied number format, and caps column 8 at ">99". When the table
 * has enough data columns it reads the latest and ago times from columns 9 and 10 of the same row
 * and appends them to the values in columns 4 and 5. With more than 13 columns it builds a tooltip
 * from the threshold data in columns 8, 11, 12 and 13.
 */
package nl.ixvodex.fews.gui.plugin.trend;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.system.data.config.system.PredefinedColor;

public class TrendTableCellRenderer implements TableCellRenderer
{
  /**
   * Swing reuses the returned component only for painting, so one label serves every cell; each
   * call must reset text, colours and tooltip.
   */
  private JLabel label = new JLabel();
  /**
   * Rounds to a whole number, used for the hour counts in column 8 and in the tooltip.
   */
  private static NumberFormat wholeNumberFormat = new DecimalFormat("0");
  private static String labelTextPrefix = " ";
  private SimpleDateFormat dateFormat;
  private NumberFormat numberFormat;
  /**
   * Guards the fixed column reads below so tables with fewer columns never ask the model for
   * missing indices.
   */
  private int numDataColumns;

  public TrendTableCellRenderer(SimpleDateFormat dateFormat,NumberFormat numberFormat, int numDataColumns)
  {
    label.setOpaque(true);
    label.setHorizontalAlignment(SwingConstants.LEFT);
    label.setBackground(PredefinedColor.TABLE_CELL_BACKGROUND.getColor());
    label.setBorder(null);
    label.setBorder(BorderFactory.createEmptyBorder());
    this.dateFormat = dateFormat;
    this.numberFormat = numberFormat;
    this.numDataColumns = numDataColumns;
  }


  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    // These colours replace the background set in the constructor on every render.
    if (isSelected)
    {
      label.setBackground(UIManager.getColor("List.selectionBackground"));
      label.setForeground(UIManager.getColor("List.selectionForeground"));
    }
    else
    {
      label.setBackground(UIManager.getColor("List.background"));
      label.setForeground(UIManager.getColor("List.foreground"));
    }

    TrendTableModel tablemodel = (TrendTableModel)table.getModel();
    String latestTime = "";
    String agoTime = "";
    Object objLatestTime = null;
    Object objAgoTime = null;
    // Columns 9 and 10 exist only when there are at least 11 data columns; otherwise the times
    // stay empty and nothing is appended.
    if (numDataColumns > 10) {
      objLatestTime = tablemodel.getValueAt(row, 9);
      objAgoTime = tablemodel.getValueAt(row, 10);
    }

    if (objLatestTime != null && objLatestTime instanceof Date) {
     latestTime = dateFormat.format(objLatestTime);
    }
    if (objAgoTime != null && objAgoTime instanceof Date) {
      agoTime = dateFormat.format(objAgoTime);
    }

    if (value != null)
    {
      if (value instanceof Long)
      {
        long longValue = ((Long) value).longValue();
        // Long.MIN_VALUE marks a missing long value and is shown as "---".
        if (longValue == Long.MIN_VALUE)
        {
          label.setText(labelTextPrefix + "---");
        }
        else
        {
          label.setText(labelTextPrefix + numberFormat.format(longValue));
        }
      }
      else if (value instanceof Float)
      {
        Float floatValue = (Float) value;
        if (floatValue.isNaN())
        {
          label.setText(labelTextPrefix + "---");
        }
        else
        {
          String numberText;
          try {
            // Example: 123.7 becomes int 123 and shows as ">99"; 42.9 is truncated to 42 and shows
            // as "42".
            if (column == 8) {
              int intNumber = floatValue.intValue();
              if (intNumber > 99) {
                numberText = ">99";
              } else {
                numberText = wholeNumberFormat.format(intNumber);
              }
            }
            else {
              numberText = numberFormat.format(floatValue);
            }
          }
          catch (Exception e)
          {
            // If the format rejects the value, the plain Float text is shown instead.
            numberText = String.valueOf(floatValue);
          }
          // A length above one means a date was actually formatted, so the time is appended in
          // brackets.
          if (column == 4 && latestTime.length() > 1) {
            label.setText(labelTextPrefix + numberText + " (" + latestTime + ")");
          } else if (column == 5 && agoTime.length() > 1){
            label.setText(labelTextPrefix + numberText + " (" + agoTime + ")");
          } else {
            label.setText(labelTextPrefix + numberText);
          }
        }
      }
      else
      {
        label.setText(labelTextPrefix + String.valueOf(value));
      }
    }
    else {
      // Null cells show the same "---" as missing numbers.
      label.setText(labelTextPrefix + "---");
    }

    String toolTipText = null;
    // The tooltip reads columns up to 13, so it needs at least 14 data columns; otherwise the
    // tooltip is cleared.
    if (numDataColumns > 13) {
      toolTipText = getToolTipText(tablemodel.getValueAt(row, 8), tablemodel.getValueAt(row,11), tablemodel.getValueAt(row,12), tablemodel.getValueAt(row,13));
    }
    label.setToolTipText(toolTipText);
    return label;

  }

  /**
   * Returns null unless the crossed value is a Float; the text fragments come from
   * TrendDisplay.getLanguage() by key and are joined with fixed runs of spaces.
   */
  private String getToolTipText(Object objNumHours, Object objThresholdCrossedValue, Object objThresholdName, Object objThresholdValue) {
    String toolTipText = null;
    if (objThresholdCrossedValue != null && objThresholdCrossedValue instanceof Float) {
      String thresholdName = String.valueOf(objThresholdName);
      // "notconfigured" as the threshold name gets a separate fixed message instead of the name
      // and value.
      if (thresholdName.equalsIgnoreCase("notconfigured")) {
        toolTipText = TrendDisplay.getLanguage().getString("TrendDisplayTableToolTip.Text5");
      }
      else {
        String thresholdValue;
        // A non-Float threshold value is shown as "?".
        if (objThresholdValue instanceof Float) {
          thresholdValue = numberFormat.format(objThresholdValue);
        }
        else {
          thresholdValue = "?";
        }
        toolTipText = TrendDisplay.getLanguage().getString("TrendDisplayTableToolTip.Text1") + " "
                      + thresholdName + "   " + TrendDisplay.getLanguage().getString("TrendDisplayTableToolTip.Text2") + " "
                      + thresholdValue;
      }
      Float floatValue = (Float) objThresholdCrossedValue;
      // The hours and crossed value are appended only for a real number; a NaN leaves just the
      // threshold part.
      if (!floatValue.isNaN()) {
        String numHours;
        if (objNumHours instanceof Float) {
          int num = ((Float) objNumHours).intValue();
          // Unlike column 8 in the table, which shows ">99", the tooltip clamps the count to 99,
          // so 150.0 hours shows as "99".
          if (num > 99) {
            num = 99;
          }
          numHours = wholeNumberFormat.format(num);
        }
        else {
          numHours = "?";
        }
        toolTipText = toolTipText + "      " + TrendDisplay.getLanguage().getString("TrendDisplayTableToolTip.Text3") + " " + numHours + " "
                      + TrendDisplay.getLanguage().getString("TrendDisplayTableToolTip.Text4") + " " + numberFormat.format(floatValue);
      }
    }
    return toolTipText;
  }
}
