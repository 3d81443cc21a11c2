package nl.ixvodex.fews.gui.plugin.trend;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TrendGroupChildComplexType;
import nl.ixvodex.fews.castor.TrendGroupComplexType;
import nl.ixvodex.fews.castor.TrendGroupComplexTypeChoice;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;

import org.exolab.castor.xml.ValidationException;

/**
 * 
 * A trend group consists of a collection of time series sets of certain
 * parameters and locations, or of a collection of sub groups.
 * 
 */
public class TrendGroup {

	/**
	 * A String constant indicating that a threshold id is undefined
	 */
	private static final String NOT_DEFINED = "unknown";

	/**
	 * The unique id of the trend group
	 */
	private final String id;

	/**
	 * The name of the trend group. The name can be viewed in the UI
	 */
	private final String name;

	/**
	 * A description of the trend group
	 */
	private final String description;

	/**
	 * A collection of timeseries sets configured for this group
	 */
	private final TimeSeriesSets timeSeriesSets;

	/**
	 * A map of childs when this group has child groups.
	 */
	private final LinkedHashMap<String, String> subGroupIds;

	/**
	 * Flag that indicates that the trendgroup is selected by the user in the
	 * user interface.
	 */
	private boolean selected = false;

	/**
	 * The ago period length of this group, Long.MIN_VALUE when not set.
	 */
	private long agoPeriodLength = Long.MIN_VALUE;

	/**
	 * The id of the threshold configured for this trend group
	 */
	private String thresholdId = NOT_DEFINED;

	/**
	 * Internal boolean saying if this trendGroup is an sub-group of another
	 * group
	 */
	private boolean subGroup = false;

	/**
	 * Field storing a created toString String.
	 */
	private String toString = null;

	/**
	 * Constructor of a TrendGroup
	 * 
	 * @param id
	 * @param name
	 * @param description
	 * @param agoPeriodLength
	 * @param thresholdId
	 * @param timeSeriesSets
	 * @param subGroupIds
	 */
	public TrendGroup(String id, String name, String description, long agoPeriodLength, String thresholdId,
			TimeSeriesSets timeSeriesSets, LinkedHashMap<String, String> subGroupIds) {
		// All arguments except agoPeriodLength must be non-null. agoPeriodLength may be
		// Long.MIN_VALUE, meaning not set.
		if (id == null)
			throw new IllegalArgumentException("argument id is null");
		if (name == null)
			throw new IllegalArgumentException("argument name is null");
		if (description == null)
			throw new IllegalArgumentException("argument description is null");
		if (thresholdId == null)
			throw new IllegalArgumentException("argument thresholdId is null");
		if (timeSeriesSets == null)
			throw new IllegalArgumentException("argument timeSeriesSets is null");
		if (subGroupIds == null)
			throw new IllegalArgumentException("argument subGroupIds is null");
		this.id = id;
		this.name = name;
		this.description = description;
		this.agoPeriodLength = agoPeriodLength;
		this.thresholdId = thresholdId;
		this.timeSeriesSets = timeSeriesSets;
		this.subGroupIds = subGroupIds;
	}

	/**
	 * Parse the castor 'TrendGroup' into a TrendGroup instance
	 * 
	 * @param castor
	 * @param regionConfig
	 * @return a new TrendGroup instance
	 * @throws ValidationException
	 */
	public static TrendGroup createGroupFromCastor(TrendGroupComplexType castor, RegionConfig regionConfig)
			throws ValidationException {
		if (castor == null)
			throw new IllegalArgumentException("Argument castor is null !");
		if (regionConfig == null)
			throw new IllegalArgumentException("Argument regionConfig is null !");
		String id = castor.getId();
		String name = castor.getName();
		// A missing name falls back to the id, which makes toString return the id alone.
		if (name == null)
			name = id;
		String description = castor.getDescription();
		if (description == null)
			description = "";
		// The configuration gives no ago period. It stays Long.MIN_VALUE until setAgoPeriodLength
		// is called.
		long agoPeriodLength = Long.MIN_VALUE;
		String thresholdId = NOT_DEFINED;
		String tId = castor.getThresholdId();
		// An empty threshold id counts as not configured and keeps NOT_DEFINED.
		if (tId != null && tId.length() > 0)
			thresholdId = tId;
		TrendGroupComplexTypeChoice castorChoice = castor.getTrendGroupComplexTypeChoice();
		TimeSeriesSet[] timeSeriesSets;
		LinkedHashMap<String, String> subGroupIds;
		int numChildren = castorChoice.getChildCount();
		// Child groups and time series sets exclude each other. A group with children gets no time
		// series sets, so isParameterVisible, hasLocationParameter and getLocationsParameters find
		// nothing in it.
		if (numChildren > 0) {
			timeSeriesSets = new TimeSeriesSet[0];
			subGroupIds = createSubGroupIds(id, castorChoice);
		} else {
			subGroupIds = new LinkedHashMap<String, String>(0);
			timeSeriesSets = new TimeSeriesSet[castorChoice.getTimeSeriesSetCount()];
			TimeSeriesSetComplexType[] timeSeriesSetComplexType = castorChoice.getTimeSeriesSet();
			for (int i = 0; i < timeSeriesSetComplexType.length; i++)
				timeSeriesSets[i] = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType[i], regionConfig,
						DateUtils.GMT);
		}
		return new TrendGroup(id, name, description, agoPeriodLength, thresholdId, new TimeSeriesSets(timeSeriesSets),
				subGroupIds);
	}

	/**
	 * @param id
	 * @param castorChoice
	 * @return a map of the child group ids, each mapped to itself
	 * @throws ValidationException
	 */
	private static LinkedHashMap<String, String> createSubGroupIds(String id, TrendGroupComplexTypeChoice castorChoice)
			throws ValidationException {
		// Insertion order keeps the configured child order. A child id listed twice fails
		// validation.
		LinkedHashMap<String, String> childrenIds = new LinkedHashMap<String, String>(castorChoice.getChildCount());
		Enumeration enumeration = castorChoice.enumerateChild();
		while (enumeration.hasMoreElements()) {
			TrendGroupChildComplexType child = (TrendGroupChildComplexType) enumeration.nextElement();
			String foreignKey = child.getForeignKey();
			if (childrenIds.containsKey(foreignKey))
				throw new ValidationException("Group ID " + id + ": child group id " + foreignKey
						+ " occurs more that once !");
			childrenIds.put(foreignKey, foreignKey);
		}
		return childrenIds;
	}

	/**
	 * 
	 * @return true if the group is selected.
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Set the selected flag
	 * 
	 * @param aSelected
	 */
	public void setSelected(boolean aSelected) {
		selected = aSelected;
	}

	/**
	 * @param agoPeriodLength
	 */
	public void setAgoPeriodLength(long agoPeriodLength) {
		this.agoPeriodLength = agoPeriodLength;
	}

	/**
	 * Set the tresholdId
	 * 
	 * @param thresholdId
	 */
	public void setThresholdId(String thresholdId) {
		this.thresholdId = thresholdId;
	}

	/**
	 * 
	 * @return the id of this trend group
	 */
	public String getId() {
		return id;
	}

	/**
	 * 
	 * @return the name of this trend group instance
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @return a description for this trend group instance
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the ago period length
	 */
	public long getAgoPeriodLength() {
		return agoPeriodLength;
	}

	/**
	 * @return the configured threshold id (or TrendGroup.NOT_DEFINED)
	 */
	public String getThresholdId() {
		return thresholdId;
	}

	/**
	 * @param subGroup
	 */
	public void setSubGroup(boolean subGroup) {
		this.subGroup = subGroup;
	}

	/**
	 * @return true when this group is an sub-group of another group
	 */
	public boolean getIsSubGroup() {
		return subGroup;
	}

	/**
	 * 
	 * @return an iterator over the sub group ids, empty when no sub groups were
	 *         configured for this group
	 */
	public Iterator<String> subGroupIterator() {
		// Yields child ids in their configured order.
		return subGroupIds.values().iterator();
	}

	/**
	 * Compares a parameter with the configured timeseries sets. Returns true if
	 * one of the configured timeseries sets matches the given parameter.
	 * 
	 * @param parameter
	 * @return true if param is equal to one of the configured parameters
	 */
	public boolean isParameterVisible(Parameter parameter) {
		if (parameter == null)
			throw new NullPointerException("argument parameter");
		int n = this.timeSeriesSets.size();
		for (int i = 0; i < n; i++) {
			if (timeSeriesSets.get(i).parameterEquals(parameter))
				return true;
		}
		return false;
	}

	/**
	 * Returns a map with a collection of all locations and parameters for this
	 * group.
	 * 
	 * @return a LinkedHashMap with a collection of all locations and
	 *         parameters for this group
	 */
	public LinkedHashMap<CompoundKey<Parameter, Location>, CompoundKey<Parameter, Location>> getLocationsParameters() {
		// Used as an ordered set, with each key mapped to itself. A combination found in several
		// time series sets appears once, at its first position: sets (H, [A, B]) and (H, [B, C])
		// give H-A, H-B, H-C.
		LinkedHashMap<CompoundKey<Parameter, Location>, CompoundKey<Parameter, Location>> locParMap = new LinkedHashMap<CompoundKey<Parameter, Location>, CompoundKey<Parameter, Location>>();
		int n = this.timeSeriesSets.size();
		for (int i = 0; i < n; i++) {
			TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
			Parameter parameter = timeSeriesSet.getParameter();
			Locations locations = timeSeriesSet.getLocations();
			int m = locations.size();
			for (int j = 0; j < m; j++) {
				Location location = locations.get(j);
				CompoundKey<Parameter, Location> parLoc = new CompoundKey<Parameter, Location>(parameter, location);
				if (!locParMap.containsKey(parLoc))
					locParMap.put(parLoc, parLoc);
			}
		}
		return locParMap;
	}

	/**
	 * @param location
	 * @param parameter
	 * @return true if the location parameter combination for this trend group
	 */
	public boolean hasLocationParameter(Location location, Parameter parameter) {
		if (location == null)
			throw new IllegalArgumentException("argument location is null");
		if (parameter == null)
			throw new IllegalArgumentException("argument parameter is null");
		int n = timeSeriesSets.size();
		for (int i = 0; i < n; i++) {
			TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
			// Parameter and location must match within the same time series set, not in two
			// different ones.
			if (timeSeriesSet.parameterEquals(parameter))
				if (timeSeriesSet.containsLocation(location))
					return true;
		}
		return false;
	}

	/**
	 * Get the list of timeseries sets of this group
	 * 
	 * @return a list of timeseries sets
	 */
	public TimeSeriesSets getTimeSeriesSets() {
		return timeSeriesSets;
	}

	/**
	 * Since TrendGroup overrides its equals function, a hashCode function is
	 * needed too.
	 * 
	 * @return this.id.hashCode
	 */
	public int hashCode() {
		// Consistent with equals, which compares ids only.
		return this.id.hashCode();
	}

	/**
	 * @param o
	 * @return true if two TrendGroups have the same id
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		// Unequal hash codes mean unequal ids, so most other groups are rejected here. Equal
		// hashes still fall through to the id comparison.
		if (this.hashCode() != o.hashCode())
			return false;
		if (!(o instanceof TrendGroup))
			return false;
		TrendGroup group = (TrendGroup) o;
		if (!this.id.equals(group.id))
			return false;
		return true;
	}

	/**
	 * Returns name (id) if name is not equals id otherwise returns id.
	 * 
	 * @return name (id) or id
	 */
	public String toString() {
		// Cached on the first call. Name and id are final, so the cached text stays valid.
		if (this.toString == null)
			if (this.name.equals(this.id))
				this.toString = id;
			else
				this.toString = name + " (" + id + ")";
		return toString;
	}
}
