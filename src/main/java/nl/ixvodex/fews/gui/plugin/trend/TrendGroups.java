/*
 * Holds a configuration's trend groups by id and resolves the subgroup hierarchy between them. The
 * constructor indexes the groups in insertion order and merges the time series sets of every group
 * into one list. validate() must run next. It checks that each subgroup id resolves, flags the
 * referenced groups as subgroups, and then fills in missing period lengths and threshold ids.
 * Lookups and selection then start from the top-level groups, which are those never referenced as
 * a subgroup, and walk down through subgroup ids.
 */
package nl.ixvodex.fews.gui.plugin.trend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.TrendDisplayComplexType;
import nl.ixvodex.fews.castor.TrendGroupComplexType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.ParameterLocation;

import org.exolab.castor.xml.ValidationException;

/**
 * The set of groups in a configuration. Used to create a group hierarchy
 * according to which parameter locations are shown in the table.
 */
public class TrendGroups
{
	/**
	 * Sentinel threshold id, matched case-insensitively. A group still holding it receives
	 * defaultThresholdId during validate().
	 */
	private static String NOT_DEFINED = "unknown";
	/**
	 * Empty instance with no groups or sets, a period length of Long.MIN_VALUE and the sentinel
	 * threshold id.
	 */
	public static final TrendGroups NONE = new TrendGroups();
	/**
	 * The array keeps the given order for index access. The map holds the same groups by id in
	 * insertion order and drives iterator(), equals() and hashCode(). With a repeated id, the map
	 * keeps only the later group while the array keeps both.
	 */
	private final TrendGroup[] array;
	private final Map map;
	private final TimeSeriesSets timeSeriesSets;
	private final long defaultAgoPeriodLength;
	private final String defaultThresholdId;
	
	public static TrendGroups createGroupsFromCastor(TrendDisplayComplexType displayComplexType,
		RegionConfig regionConfig, long defaultAgoPeriodLength, String defaultThresholdId)
		throws ValidationException
	{
		if(displayComplexType == null)
			throw new IllegalArgumentException("argument displayComplexType is null !");
		if(regionConfig == null)
			throw new IllegalArgumentException("argument regionConfig is null !");
		
		// The array is sized by getGroupCount() and filled from getGroup(). If getGroup() returns
		// fewer entries, the empty slots stay null and the constructor rejects them.
		TrendGroup[] groups = new TrendGroup[displayComplexType.getGroupCount()];
		TrendGroupComplexType[] groupComplexTypes = displayComplexType.getGroup();
		for(int i = 0; i < groupComplexTypes.length; i++)
		{
			TrendGroupComplexType groupComplexType = groupComplexTypes[i];
			groups[i] = TrendGroup.createGroupFromCastor(groupComplexType, regionConfig);
		}
		return new TrendGroups(groups, defaultAgoPeriodLength, defaultThresholdId);
	}
	
	public TrendGroups(TrendGroup[] groups, long defaultAgoPeriodLength, String defaultThresholdId)
	{
		this.array = groups;
		this.map = new LinkedHashMap(groups.length);
		// Collects the sets of each group, in group order, to build the combined TimeSeriesSets.
		List sets = new ArrayList(100);
		for(int i = 0; i < groups.length; i++)
		{
			TrendGroup group = groups[i];
			if(group == null)
				throw new IllegalArgumentException("groups[" + i + "] == null");
			map.put(group.getId(), group);
			TimeSeriesSets groupSets = group.getTimeSeriesSets();
			int n = groupSets.size();
			for(int j = 0; j < n; j++)
				sets.add(groupSets.get(j));
		}
		TimeSeriesSet[] seriesSets = (TimeSeriesSet[]) sets.toArray(new TimeSeriesSet[sets.size()]);
		this.timeSeriesSets = new TimeSeriesSets(seriesSets);
		this.defaultAgoPeriodLength = defaultAgoPeriodLength;
		this.defaultThresholdId = defaultThresholdId;
	}
	
	private TrendGroups()
	{
		this.array = new TrendGroup[0];
		this.map = new HashMap(0);
		this.timeSeriesSets = TimeSeriesSets.NONE;
		this.defaultAgoPeriodLength = Long.MIN_VALUE;
		this.defaultThresholdId = NOT_DEFINED;
	}
	
	public void validate() throws ValidationException
	{
		// Every subgroup id must name a known group, or validation fails. These flags must be set
		// before supplyAgoPeriodLength() runs, because inheritance starts only from unflagged
		// groups.
		for(Iterator i = iterator(); i.hasNext();)
		{
			TrendGroup group = (TrendGroup)i.next();
			for(Iterator j = group.subGroupIterator(); j.hasNext();)
			{
				String id = (String)j.next();
				TrendGroup subGroup = (TrendGroup)map.get(id);
				if(subGroup == null)
					throw new ValidationException("Group ID " + group.getId() + ": subgroup id " + id +
						" does not exist !");
				subGroup.setSubGroup(true);
			}
		}
		
		// use the default value of agoPeriodLength to groups having agoPeriodLength equal to
		// Long.MIN_VALUE, the subgroups of the groups having agoPeriodLength != Long.MIN_VALUE
		supplyAgoPeriodLength();
	}
	
	/**
	 * A group left at Long.MIN_VALUE takes the default as soon as the map loop reaches it. So a
	 * subgroup inherits its parent's period only if it comes after that parent in map order.
	 * Example: parent P has period 6 and subgroup S is unset. With order P, S, S gets 6; with
	 * order S, P, S gets the default.
	 */
	private void supplyAgoPeriodLength()
	{
		for(Iterator i = iterator(); i.hasNext();)
		{
			TrendGroup group = (TrendGroup)i.next();
			if(group.getAgoPeriodLength() == Long.MIN_VALUE)
			{
				group.setAgoPeriodLength(defaultAgoPeriodLength);
			}
			if(group.getThresholdId().equalsIgnoreCase(NOT_DEFINED))
			{
				group.setThresholdId(defaultThresholdId);
			}
			if(!group.getIsSubGroup())
			{
				supplyAgoPeriodLength(group);
			}
		}
	}
	
	// use agoPeriodLength != Long.MIN_VALUE of the parent to its subgroups having
	// agoPeriodLength equal to Long.MIN_VALUE
	private void supplyAgoPeriodLength(TrendGroup group)
	{
		// Recurses depth first through subgroup ids that validate() has already resolved. A
		// subgroup with the sentinel threshold gets defaultThresholdId, not the parent's threshold
		// id.
		long periodLength = group.getAgoPeriodLength();
		group.getThresholdId();
		for(Iterator i = group.subGroupIterator(); i.hasNext();)
		{
			String id = (String)i.next();
			TrendGroup subGroup = get(id);
			if(subGroup.getAgoPeriodLength() == Long.MIN_VALUE)
			{
				subGroup.setAgoPeriodLength(periodLength);
			}
			if(subGroup.getThresholdId().equalsIgnoreCase(NOT_DEFINED))
			{
				subGroup.setThresholdId(defaultThresholdId);
			}
			supplyAgoPeriodLength(subGroup);
		}
	}
	
	/**
	 * Returns null when no subgroup holds the pair. A top-level group is searched only through its
	 * subgroups, so its own id is never returned. Each match overwrites the previous one, so the
	 * last match in map order wins.
	 */
	public String getGroupId(Location location, Parameter parameter)
	{
		String groupId = null;
		if(location == null)
		{
			throw new IllegalArgumentException("argument locId is null !");
		}
		if(parameter == null)
		{
			throw new IllegalArgumentException("argument parId is null !");
		}
		
		for(Iterator i = iterator(); i.hasNext();)
		{
			TrendGroup group = (TrendGroup)i.next();
			if(!group.getIsSubGroup())
			{
				String subGroupId = getGroupId(group, location, parameter);
				if (subGroupId != null)
					groupId = subGroupId;
			}
			else
			{
				if(group.hasLocationParameter(location, parameter))
					groupId = group.getId();
			}
		}
		return groupId;
	}
	
	/**
	 * A subgroup's own match is replaced by any match found beneath it, and later subgroups
	 * replace earlier ones. Example: if A holds the pair and so does A's child C, the result is C.
	 */
	private String getGroupId(TrendGroup group, Location location, Parameter parameter)
	{
		String groupId = null;
		for(Iterator i = group.subGroupIterator(); i.hasNext();)
		{
			String id = (String) i.next();
			TrendGroup subGroup = get(id);
			if(subGroup.hasLocationParameter(location, parameter))
				groupId = subGroup.getId();
			String subGroupId = getGroupId(subGroup, location, parameter);
			if (subGroupId != null)
				groupId = subGroupId;
		}
		return groupId;
	}
	
	public int size()
	{
		return array.length;
	}
	
	public TrendGroup get(int index)
	{
		return array[index];
	}
	
	public TrendGroup get(String id)
	{
		return (TrendGroup)map.get(id);
	}
	
	public Iterator iterator()
	{
		return map.values().iterator();
	}
	
	/**
	 * Asks each group's own sets for the subsets matching the given parameters and locations, and
	 * concatenates them in group order.
	 */
	public TimeSeriesSets createTimeSeriesSets(Parameters parameters, Locations locations)
	{
		List res = new ArrayList(locations.size());
		for(Iterator i = iterator(); i.hasNext();)
		{
			TrendGroup group = (TrendGroup)i.next();
			TimeSeriesSets subSets = group.getTimeSeriesSets().createSubSets(parameters, locations);
			for(int j = 0; j < subSets.size(); j++)
				res.add(subSets.get(j));
		}
		return new TimeSeriesSets(res);
	}
	
	/**
	 * Keeps, in order, only the combined sets whose parameter is in the given Parameters.
	 */
	public TimeSeriesSets getTimeSeriesSets(Parameters parameters)
	{
		List res = new ArrayList();
		for(int i = 0, n = timeSeriesSets.size(); i < n; i++)
		{
			TimeSeriesSet set = timeSeriesSets.get(i);
			if(!parameters.contains(set.getParameter()))
				continue;
			res.add(set);
			
		}
		return new TimeSeriesSets(res);
	}
	
	public TimeSeriesSets getTimeSeriesSets()
	{
		return timeSeriesSets;
	}
	
	/**
	 * Equality and the hash depend only on the id-to-group map; the defaults and the combined sets
	 * are not compared.
	 */
	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;
		if(obj == null || getClass() != obj.getClass())
			return false;
		TrendGroups groups = (TrendGroups)obj;
		if(!map.equals(groups.map))
			return false;
		return true;
	}
	
	public int hashCode()
	{
		return map.hashCode();
	}
	
	public void deselectAll()
	{
		for(Iterator i = iterator(); i.hasNext();)
		{
			TrendGroup item = (TrendGroup)i.next();
			item.setSelected(false);
		}
	}
	
	/**
	 * Merges the location-parameter values of selected groups, keyed by the value itself, so a
	 * pair shared by several groups appears once, at its first position. Only the selection flags
	 * count; marking whole subtrees is up to the caller.
	 */
	public LinkedHashMap getSelectedParameterLocation()
	{
		LinkedHashMap locParMap = new LinkedHashMap();
		for(Iterator i = iterator(); i.hasNext();)
		{
			TrendGroup group = (TrendGroup)i.next();
			if(group.isSelected())
			{
				LinkedHashMap groupLocPar = group.getLocationsParameters();
				for(Iterator j = groupLocPar.values().iterator(); j.hasNext();)
				{
					Object parLoc = j.next();
					if(!locParMap.containsKey(parLoc))
						locParMap.put(parLoc, parLoc);
				}
			}
		}
		return locParMap;
	}
}
