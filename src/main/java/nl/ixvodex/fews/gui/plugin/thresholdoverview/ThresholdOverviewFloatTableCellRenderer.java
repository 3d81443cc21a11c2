/*
 * Renders one threshold overview table cell as a centred, opaque label that is reused for every
 * cell, so each call must reset its border, background and text. The background comes from the
 * crossing with the highest value at the row's time, mapped through the value attribute map by
 * warning level severity, or stays white. Long values are shown as signed hours and minutes. Float
 * values pass through an optional scale-and-offset and then the decimal format, and anything else
 * is shown via String.valueOf.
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

import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.HtmlColor;

public class ThresholdOverviewFloatTableCellRenderer implements TableCellRenderer
{
	private JLabel label = new JLabel();
	private DecimalFormat numberFormat;
	private Border selectionBorder = new LineBorder(Color.blue, 1);
	/**
	 * Set only by the constructor that takes multiplier, divider and incrementer, even when they
	 * are 1, 1 and 0; the three-argument constructor leaves it false.
	 */
	private boolean transformationDefined=false;
	private float multiplier=1f;
	private float divider=1f;
	private float incrementer=0f;
	
	ValueAttributeMap valueAttributeMap = null;
	private HashMap<Long,Crossings> timeCrossingsMap = null;


	/**
	 * Both maps are null here, so cells get neither a transformation nor a colour.
	 */
	public ThresholdOverviewFloatTableCellRenderer(DecimalFormat numberFormat)
	{
		this(numberFormat,null,null);
	}

	public ThresholdOverviewFloatTableCellRenderer(DecimalFormat numberFormat, float multiplier, float divider, float incrementer)
	{
		this(numberFormat,multiplier,divider,incrementer,null,null);
	}
	
	public ThresholdOverviewFloatTableCellRenderer(DecimalFormat numberFormat, float multiplier, float divider, float incrementer,
			ValueAttributeMap valueAttributeMap, HashMap<Long, Crossings> timeCrossingsMap)
	{
		label.setOpaque(true);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		this.numberFormat = numberFormat;
		this.valueAttributeMap = valueAttributeMap;
		this.timeCrossingsMap = timeCrossingsMap;
		this.multiplier=multiplier;
		this.divider=divider;
		this.incrementer=incrementer;
		transformationDefined=true;
	}

	public ThresholdOverviewFloatTableCellRenderer(DecimalFormat numberFormat, ValueAttributeMap valueAttributeMap, HashMap<Long,Crossings> timeCrossingsMap)
	{
		label.setOpaque(true);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		this.numberFormat = numberFormat;
		this.valueAttributeMap = valueAttributeMap;
		this.timeCrossingsMap = timeCrossingsMap;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		if (isSelected)
			label.setBorder(selectionBorder);
		else
			label.setBorder(null);

		Color color = Color.white;
		// Colouring needs both maps, and the table model must then be a TableModelTab4 or the cast
		// throws ClassCastException.
		if (timeCrossingsMap!= null && valueAttributeMap!=null)
		{
			ValueAttributeMap.Attributes attributes = null;
			TableModelTab4 tabModel = (TableModelTab4)table.getModel();
			long time = tabModel.getTimeInRow(row);
			Crossings crossings = timeCrossingsMap.get(new Long(time));
			if (crossings!=null)
			{
				// A time with no crossings, no attributes for the severity, or no colour keeps the
				// white background.
				Crossing crossing = crossings.getCrossingWithHighestValue();
				attributes = valueAttributeMap.getAttributes(crossing.getWarningLevelSeverity());
				if (attributes!=null && attributes.getColour() != null)
				{
					String strColor = attributes.getColour();
					color = HtmlColor.get(strColor);
				}
			}
		}
		label.setBackground(color);

		if (value!=null)
		{
			if (value instanceof Long)
			{
				String labelText = "";
				Long longValue = (Long)value;
				long timeSpan = longValue;
				// A zero span yields empty text, while a negative span is formatted from its
				// absolute value with "- " put in front.
				if (timeSpan < 0)
					labelText = "- "+DateUtils.relativeTimeToHHMMString(Math.abs(timeSpan));
				else if (timeSpan > 0)
					labelText = DateUtils.relativeTimeToHHMMString(timeSpan);
				label.setText(labelText);
			}
			else if (value instanceof Float)
			{
				float fltValue = (Float)value;
				if (Float.isNaN(fltValue))
					label.setText("");
				else
				{
					// Applied as (value / divider) * multiplier + incrementer; e.g. 250 with
					// divider 100, multiplier 2 and incrementer 1 gives 2.5, then 5, then 6.
					if (transformationDefined)
					{
						fltValue = fltValue/divider;
						fltValue = fltValue*multiplier;
						fltValue = fltValue+incrementer;
					}
					label.setText(numberFormat.format(fltValue));
				}
			}
			else
				label.setText(String.valueOf(value));
		}
		else
		{
			label.setText("");
		}
		return label;
	}
}
