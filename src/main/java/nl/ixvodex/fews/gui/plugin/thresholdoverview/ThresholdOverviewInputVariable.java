/*
 * Holds the settings and computed results of one input variable of the threshold overview: a
 * required id and time series set, display name, unit, precision, analyse/display/datum flags, an
 * optional linear value transformation and, per location, a map from time to threshold crossings.
 * Callers fill it through the setters, attach input time series arrays, then register crossings
 * per location. getTimeSeriesArray and isMissing resolve a location to its array by a
 * case-insensitive header match. Crossings registered for a location are kept until clearCrossings
 * replaces the whole map, so a recalculation must clear before adding again.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.util.HashMap;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ThresholdOverviewInputVariable
{
	private final String id;
	private String name = "";
	private String userUnit = null;
	private TimeSeriesSet timeSeriesSet = null;
	private TimeSeriesArrays inputTimeSeriesArrays = null;
	/**
	 * Outer key is the location id and inner key a time; filled by addTimeCrossingsMapForLocation
	 * and emptied only by clearCrossings.
	 */
	private HashMap<String,HashMap<Long,Crossings>> locationTimeCrossingsMap= new HashMap<String,HashMap<Long,Crossings>>();
	private ValueAttributeMap valueAttributeMap = null;
	private int precision = 3;
	private boolean analyse = false;
	private boolean display = false;
	private boolean datumLocal = true;
	
	/**
	 * Becomes true once any of setMultiplier, setDivider or setIncrementer is called, even with
	 * the neutral values 1, 1 or 0.
	 */
	boolean transformationDefined=false;
	private float multiplier=1f;
	private float divider=1f;
	private float incrementer=0f;
	

	/**
	 * Both arguments are required and are rejected with IllegalArgumentException when null.
	 */
	public ThresholdOverviewInputVariable(String id, TimeSeriesSet timeSeriesSet)
	{
		if (id==null)
			throw new IllegalArgumentException("Argument 'id' is null.");
		if (timeSeriesSet==null)
			throw new IllegalArgumentException("Argument 'timeSeriesSet' is null.");
		this.id = id;
		this.timeSeriesSet = timeSeriesSet;
	}

	public void setName(String name)
	{
		if (name==null)
			throw new IllegalArgumentException("Argument 'name' is null.");
		this.name = name;
	}

	public void setInputTimeSeriesArrays(TimeSeriesArrays inputTimeSeriesArrays)
	{
		if (inputTimeSeriesArrays==null)
			throw new IllegalArgumentException("Argument 'inputTimeSeriesArrays' is null.");
		this.inputTimeSeriesArrays = inputTimeSeriesArrays;
	}

	public void setValueAttributeMap(ValueAttributeMap valueAttributeMap)
	{
		if (valueAttributeMap==null)
			throw new IllegalArgumentException("Argument 'valueAttributeMap' is null.");
		this.valueAttributeMap = valueAttributeMap;
	}

	public void setAnalyse(boolean analyse)
	{
		this.analyse = analyse;
	}

	public void setDisplay(boolean display)
	{
		this.display = display;
	}

	public void setUserUnit(String userUnit)
	{
		 this.userUnit = userUnit;
	}

	public void setPrecision(int precision)
	{
		 this.precision = precision;
	}

	public void clearCrossings()
	{
		locationTimeCrossingsMap= new HashMap<String,HashMap<Long,Crossings>>();
	}

	public void addTimeCrossingsMapForLocation(String locationId, HashMap<Long,Crossings> timeCrossingsMap)
	{
		// The first map registered for a location wins and later ones are ignored; a null map
		// counts as absent, so it can still be replaced.
		if (locationTimeCrossingsMap.get(locationId) == null)
			locationTimeCrossingsMap.put(locationId,timeCrossingsMap);
	}

	public boolean isMissing(String locId)
	{
		boolean missing = true;
		// Missing when no array matches the location, or when its array is empty or holds only
		// missing values.
		TimeSeriesArray array = getTimeSeriesArray(locId);
		if (array != null && !array.isCompletelyMissing() && !array.isEmpty())
			missing = false;
		return missing;
	}

	public HashMap<Long,Crossings> getTimeCrossingsMapForLocation(String locationId)
	{
		HashMap<Long,Crossings> timeCrossingsMap = locationTimeCrossingsMap.get(locationId);
		if (timeCrossingsMap != null)
			return timeCrossingsMap;
		else
			return null;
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
	 * A unit set through setUserUnit takes precedence over the unit of the series' parameter
	 * group.
	 */
	public String getUnit()
	{
		if (userUnit!=null)
			return userUnit;
		else
			return timeSeriesSet.getParameter().getGroup().getUnit();
	}
	
	public int getPrecision()
	{
		return precision;
	}
	
	public TimeSeriesSet getTimeSeriesSet()
	{
		return timeSeriesSet;
	}
	
	public TimeSeriesArrays getInputTimeSeriesArrays()
	{		
		return inputTimeSeriesArrays;
	}
	
	public ValueAttributeMap getValueAttributeMap()
	{
		return valueAttributeMap;
	}
	
	public boolean isAnalyse()
	{
		return analyse;
	}
	
	public boolean isDisplay()
	{
		return display;
	}

	public void setMultiplier(float multiplier)
	{
		this.multiplier = multiplier;
		transformationDefined=true;
	}

	public void setDivider(float divider)
	{
		this.divider = divider;
		transformationDefined=true;
	}

	public void setIncrementer(float incrementer)
	{
		this.incrementer = incrementer;
		transformationDefined=true;
	}

	public boolean isTransformationDefined()
	{
		return transformationDefined;		
	}

	public float getMultiplier()
	{
		return multiplier;		
	}

	public float getDivider()
	{
		return divider;		
	}

	public float getIncrementer()
	{
		return incrementer;		
	}

	public boolean isDatumLocal()
	{
		return datumLocal;		
	}

	public void setDatumLocal(boolean datumLocal)
	{
		this.datumLocal=datumLocal;		
	}

	/**
	 * Linear scan returning the first array whose header location id equals locationId ignoring
	 * case, or null when no arrays are set or none matches.
	 */
	public TimeSeriesArray getTimeSeriesArray(String locationId)
	{
		TimeSeriesArray timeSeriesArray = null;
		if (inputTimeSeriesArrays!=null)
		{			
			for (int j=0;j<inputTimeSeriesArrays.size();j++)
			{
				TimeSeriesArray array = inputTimeSeriesArrays.get(j);
				if (locationId.equalsIgnoreCase(array.getHeader().getLocationId()))
				{
					timeSeriesArray = array;
					break;
				}
			}
		}
		return timeSeriesArray;
	}
	
}
