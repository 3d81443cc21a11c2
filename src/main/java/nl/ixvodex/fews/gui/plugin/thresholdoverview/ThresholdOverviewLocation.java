/*
 * Plain holder for one location in the threshold overview: its id and name, the row data of its
 * crossing (null until set) and its per-cell colours.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Color;

public class ThresholdOverviewLocation
{
	private String id = "";
	private String name = "";
	private ThresholdOverviewTabRowData crossing = null;
	/**
	 * Starts as an empty array, so callers never get null before colours are set.
	 */
	private Color[] cellColors = new Color[0];

	public ThresholdOverviewLocation(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public void setCrossing(ThresholdOverviewTabRowData crossing)
	{
		this.crossing = crossing;
	}

	public ThresholdOverviewTabRowData getCrossing()
	{
		return crossing;
	}

	public void setCellColors(Color[] cellColors)
	{
		this.cellColors = cellColors;
	}

	public Color[] getCellColors()
	{
		return cellColors;
	}
}
