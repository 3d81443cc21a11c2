/*
 * Renders each trend table cell with one shared JLabel that is restyled and refilled on every
 * call, using list colours from UIManager. Numbers are formatted by type and missing values show
 * "---". When the model has enough data columns, the cell reads the latest and ago times from
 * columns 8 and 9, and builds a threshold tooltip from columns 7, 10, 11 and 12. The table's model
 * must be a TrendTableModel.
 */
package nl.ixvodex.fews.gui.plugin.trend;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * A customized cell renderer for the trend table.
 */
public class TrendTableCellRenderer implements TableCellRenderer
{
	private static NumberFormat wholeNumberFormat = new DecimalFormat("0");
	private static String labelTextPrefix = " ";
	/**
	 * Reused for every cell, so each call resets text, colours and tooltip; anything not reset
	 * would carry over from the previous cell.
	 */
	private JLabel label = new JLabel();
	private SimpleDateFormat dateFormat;
	private NumberFormat numberFormat;
	/**
	 * Number of data columns; the hidden columns 8 to 12 are read only when this count exceeds
	 * their index.
	 */
	private int numDataColumns;
	
	public TrendTableCellRenderer(SimpleDateFormat dateFormat, NumberFormat numberFormat, int numDataColumns)
	{
		label.setOpaque(true);
		label.setHorizontalAlignment(JLabel.LEFT);
		label.setBackground(Color.white);
		label.setBorder(null);
		label.setBorder(BorderFactory.createEmptyBorder());
		this.dateFormat = dateFormat;
		this.numberFormat = numberFormat;
		this.numDataColumns = numDataColumns;
	}
	
 	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
													boolean hasFocus, int row, int column)
	{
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
		// Values that are not Dates leave the time strings empty, so no time is appended below.
		if (numDataColumns > 9)
		{
			objLatestTime = tablemodel.getValueAt(row, 8);
			objAgoTime = tablemodel.getValueAt(row, 9);
		}
		if (objLatestTime != null && objLatestTime instanceof Date)
		{
			latestTime = dateFormat.format(objLatestTime);
		}
		if (objAgoTime != null && objAgoTime instanceof Date)
		{
			agoTime = dateFormat.format(objAgoTime);
		}

		if (value != null)
		{
			if(value instanceof Long)
			{
				long longValue = ((Long)value).longValue();
				// Long.MIN_VALUE, like a NaN float, marks a missing value and renders as "---".
				if(longValue == Long.MIN_VALUE)
					label.setText(labelTextPrefix + "---");
				else
					label.setText(labelTextPrefix + numberFormat.format(longValue));
			}
			else if(value instanceof Float)
			{
				Float floatValue = ((Float)value);
				if(floatValue.isNaN())
					label.setText(labelTextPrefix + "---");
				else
				{
					String numberText;
					try
					{
						// Column 7 shows whole hours, truncated: 150.7 becomes ">99" and 12.9
						// becomes "12".
						if(column == 7)
						{
							int intNumber = floatValue.intValue();
							if (intNumber > 99)
								numberText = ">99";
							else
								numberText = wholeNumberFormat.format(intNumber);
						}
						else
							numberText = numberFormat.format(floatValue);
					}
					catch(Exception e)
					{
						// If formatting throws, the plain Float text is shown instead.
						numberText = String.valueOf(floatValue);
					}
					// display date/time after the number
					// latest value: column 3, ago value: column 4
					if (column == 3 && latestTime.length() > 1)
						label.setText(labelTextPrefix + numberText + " (" + latestTime + ")");
					else if (column == 4 && agoTime.length() > 1)
						label.setText(labelTextPrefix + numberText + " (" + agoTime + ")");
					else
						label.setText(labelTextPrefix + numberText);
				}
			}
			else
			{
				label.setText(labelTextPrefix + String.valueOf(value));
			}
		}
		else
		{
			label.setText(labelTextPrefix + "---");
		}

		// display the tooltip
		String toolTipText = null;
		if (numDataColumns > 12)
		{
			toolTipText = getToolTipText(tablemodel.getValueAt(row, 7), tablemodel.getValueAt(row, 10),
				tablemodel.getValueAt(row, 11), tablemodel.getValueAt(row, 12));
		}
		// Set to null when the tooltip columns are absent, so the shared label does not keep the
		// previous cell's tooltip.
		label.setToolTipText(toolTipText);

		return label;
	}

	/**
	 * Creates the text to be displayed in the tooltip, based on
	 * the table's hidden data columns holding the threshold crossing
	 * value, the threshold name and the threshold value.
	 */
	private String getToolTipText(Object objNumHours, Object objThresholdCrossedValue,
		Object objThresholdName, Object objThresholdValue)
	{
		// No tooltip unless the crossing value from column 10 is a Float. The name
		// "notconfigured", in any case, gives a fixed message. Otherwise the name and the
		// formatted threshold value are shown, or "?" when that value is not a Float.
		String toolTipText = null;
		if (objThresholdCrossedValue != null
			&& objThresholdCrossedValue instanceof Float)
		{
			String thresholdName = String.valueOf(objThresholdName);
			if (thresholdName.equalsIgnoreCase("notconfigured"))
			{
				toolTipText = TrendDisplay.getLanguage().getString("TrendDisplayTableToolTip.Text5");
			}
			else
			{
				String thresholdValue;
				if (objThresholdValue instanceof Float)
					thresholdValue = numberFormat.format((Float)objThresholdValue);
				else
					thresholdValue = "?";
				toolTipText =
					TrendDisplay.getLanguage().getString("TrendDisplayTableToolTip.Text1") + " "
						+ thresholdName + "   "
						+ TrendDisplay.getLanguage().getString("TrendDisplayTableToolTip.Text2") + " "
						+ thresholdValue;
			}
			Float floatValue = (Float)objThresholdCrossedValue;
			if(!floatValue.isNaN())
			{
				// add the number of hours and the crossing value
				String numHours;
				// Hours are capped at 99 here instead of shown as ">99": 150.7 gives "99". A
				// non-NaN crossing value is appended even after the "notconfigured" message.
				if (objNumHours instanceof Float)
				{
					int num = ((Float)objNumHours).intValue();
					if (num > 99)
						num = 99;
					numHours = wholeNumberFormat.format(num);
				}
				else
					numHours = "?";
				toolTipText += 
					"      " 
					+ TrendDisplay.getLanguage().getString("TrendDisplayTableToolTip.Text3") + " "
					+ numHours + " "
					+ TrendDisplay.getLanguage().getString("TrendDisplayTableToolTip.Text4") + " "
					+ numberFormat.format(floatValue);
			}
		}
		return toolTipText;
	}

}
