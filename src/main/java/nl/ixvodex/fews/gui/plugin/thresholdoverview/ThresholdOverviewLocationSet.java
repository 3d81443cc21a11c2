/*
 * Groups overview locations under an id and name, keeping them in insertion order both in a map
 * keyed by location id and in an array for index access, alongside the group's own crossing row
 * data and cell colours.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Color;
import java.util.Collection;
import java.util.LinkedHashMap;

public class ThresholdOverviewLocationSet
{
	private String id = "";
	private String name = "";
	private LinkedHashMap<String,ThresholdOverviewLocation> locationsMap = new LinkedHashMap<String, ThresholdOverviewLocation>(0);
	private ThresholdOverviewLocation[] locationsArray = new ThresholdOverviewLocation[0];
	private ThresholdOverviewTabRowData crossing = null;
	private Color[] cellColors = new Color[0];

	public ThresholdOverviewLocationSet(String id, String name)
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

	/**
	 * Returns the live map; changes made through it reach get(int) only after the next addLocation
	 * rebuilds the array.
	 */
	public LinkedHashMap<String,ThresholdOverviewLocation> getLocations()
	{
		return locationsMap;
	}

	public int size()
	{
		return locationsMap.size();
	}

	public ThresholdOverviewLocation get(int indx)
	{
		return locationsArray[indx];
	}

	/**
	 * The array is rebuilt from the map after each put, so get(i) follows map order; re-adding an
	 * existing id replaces the location but keeps its original position.
	 */
	public void addLocation(ThresholdOverviewLocation location)
	{
		locationsMap.put(location.getId(),location);
		Collection<ThresholdOverviewLocation> values = locationsMap.values();
		locationsArray = values.toArray(new ThresholdOverviewLocation[values.size()]);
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
