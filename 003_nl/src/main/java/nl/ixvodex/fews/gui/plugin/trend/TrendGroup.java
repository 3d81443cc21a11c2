/*
 * Holds one configured trend group built from its castor definition, plus display state: a
 * selection flag, an ago period, a threshold id and a sub-group flag. A group either lists child
 * group ids or carries time series sets; createGroupFromCastor fills at most one of the two and
 * leaves the other empty. The sets are resolved against the environment's current system time,
 * both when listing unique parameter-location-module combinations and when testing a
 * location-parameter pair. Equality and hashing use the id alone, and toString is built once and
 * cached.
 */
package nl.ixvodex.fews.gui.plugin.trend;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TrendGroupChildComplexType;
import nl.ixvodex.fews.castor.TrendGroupComplexType;
import nl.ixvodex.fews.castor.TrendGroupComplexTypeChoice;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.ParameterLocationModule;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.TimeZoneUtils;

import org.exolab.castor.xml.ValidationException;

/**
 * Class combines the castor group configuration and additional field(s) needed to control the display and behaviour of the group.
 */
public class TrendGroup {
    /**
     * Threshold id used when the configuration gives none or an empty one.
     */
    private static final String NOT_DEFINED = "unknown";

    private final String id;
    private final String name;
    private final String description;
    private final TimeSeriesSets timeSeriesSets;
    /**
     * Child group ids in configuration order, each stored as both key and value; the map is empty
     * for a group that has time series sets.
     */
    private final LinkedHashMap<String, String> subGroupIds;

    private boolean selected = false;
    /**
     * Long.MIN_VALUE means no period is set; createGroupFromCastor always leaves it that way, and
     * only setAgoPeriodLength changes it.
     */
    private long agoPeriodLength = Long.MIN_VALUE;
    private String thresholdId = NOT_DEFINED;
    private boolean subGroup = false;

    /**
     * Captured from FewsInstance at construction and used for the system time whenever locations
     * are resolved.
     */
    private final FewsEnvironment environment;

    /**
     * only used for toString().
     */
    private String toString = null;

    /**
     * Rejects any null reference argument with IllegalArgumentException; the primitive
     * agoPeriodLength is taken as given.
     */
    public TrendGroup(String id, String name, String description,
                      long agoPeriodLength,
                      String thresholdId,
                      TimeSeriesSets timeSeriesSets,
                      LinkedHashMap<String, String> subGroupIds) {
        super();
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

        this.environment = FewsInstance.getEnvironment();

        this.id = id;
        this.name = name;
        this.description = description;
        this.agoPeriodLength = agoPeriodLength;
        this.thresholdId = thresholdId;
        this.timeSeriesSets = timeSeriesSets;
        this.subGroupIds = subGroupIds;
    }

    /**
     * Fills in defaults from the castor object: the name falls back to the id, the description to
     * an empty string, and the threshold id to NOT_DEFINED when absent or empty.
     */
    public static TrendGroup createGroupFromCastor(TrendGroupComplexType castor, RegionConfig regionConfig) throws ValidationException {
        if (castor == null)
            throw new IllegalArgumentException("Argument castor is null !");
        if (regionConfig == null)
            throw new IllegalArgumentException("Argument regionConfig is null !");

        String id = castor.getId();
        String name = castor.getName();
        if (name == null)
            name = id;
        String description = castor.getDescription();
        if (description == null)
            description = "";
        // Always starts unset here; the period can only be set later through setAgoPeriodLength.
        long agoPeriodLength = Long.MIN_VALUE;
        String thresholdId = NOT_DEFINED;
        String tId = castor.getThresholdId();
        if (tId != null && tId.length() > 0)
            thresholdId = tId;

        LinkedHashMap<String, String> childIds;
        TrendGroupComplexTypeChoice choice = castor.getTrendGroupComplexTypeChoice();
        int numChildren = choice.getChildCount();
        TimeSeriesSet[] timeSeriesSets;
        // Any child entry makes this a parent group; its time series sets are then not read and
        // the group gets an empty set list.
        if (numChildren > 0) {
            /* the group has sub groups */
            timeSeriesSets = new TimeSeriesSet[0];
            childIds = createSubGroupIds(id, choice);

        } else {
            /* no sub groups present: the group contains time series sets */
            childIds = new LinkedHashMap<>(0); // no sub groups
            timeSeriesSets = new TimeSeriesSet[choice.getTimeSeriesSetCount()];
            TimeSeriesSetComplexType[] timeSeriesSetComplexType = choice.getTimeSeriesSet();
            // Each set is converted against the region config with GMT as its time zone.
            for (int i = 0; i < timeSeriesSetComplexType.length; i++)
                timeSeriesSets[i] = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType[i], regionConfig, TimeZoneUtils.GMT);
        }

        return new TrendGroup(id, name, description, agoPeriodLength, thresholdId, new TimeSeriesSets(timeSeriesSets), childIds);
    }

    /**
     * Builds the child id map in enumeration order; a foreign key seen twice raises
     * ValidationException naming the group and the repeated id.
     */
    private static LinkedHashMap<String, String> createSubGroupIds(String id, TrendGroupComplexTypeChoice choice) throws ValidationException {
        LinkedHashMap<String, String> childrenIds = new LinkedHashMap<String, String>(choice.getChildCount());
        for (Enumeration enumeration = choice.enumerateChild(); enumeration.hasMoreElements(); ) {
            TrendGroupChildComplexType child = (TrendGroupChildComplexType) enumeration.nextElement();
            String foreignKey = child.getForeignKey();
            if (childrenIds.containsKey(foreignKey))
                throw new ValidationException("Group ID " + id + ": child group id " + foreignKey + " occurs more that once !");
            childrenIds.put(foreignKey, foreignKey);
        }

        return childrenIds;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean aSelected) {
        selected = aSelected;
    }

    public void setAgoPeriodLength(long agoPeriodLength) {
        this.agoPeriodLength = agoPeriodLength;
    }

    public void setThresholdId(String thresholdId) {
        this.thresholdId = thresholdId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public long getAgoPeriodLength() {
        return agoPeriodLength;
    }

    public String getThresholdId() {
        return thresholdId;
    }

    public void setSubGroup(boolean subGroup) {
        this.subGroup = subGroup;
    }

    public boolean getIsSubGroup() {
        return subGroup;
    }

    /**
     * Iterates the child ids in configuration order.
     */
    public Iterator<String> subGroupIterator() {
        return subGroupIds.values().iterator();
    }

    /**
     * Test whether a parameter is part of this group
     *
     * @param parameter parameter to test
     * @return whether the parameter is in this group
     */
    public boolean isParameterVisible(Parameter parameter) {
        // A null argument gets a NullPointerException here, whereas the other checks in this class
        // use IllegalArgumentException.
        if (parameter == null)
            throw new NullPointerException("argument parameter");
        // Returns true at the first set whose parameter matches; a parent group has no sets and so
        // always answers false.
        int n = timeSeriesSets.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            if (timeSeriesSet.parameterEquals(parameter))
                return true;
        }
        return false;
    }

    /**
     * Expands each set into every location-and-module pair for its parameter. For example, a set
     * with 2 locations and 3 modules adds 6 entries. A combination already added from an earlier
     * set, as judged by ParameterLocationModule.equals, is skipped, so the list keeps first-seen
     * order without duplicates. A parent group returns an empty list.
     */
    public ArrayList<ParameterLocationModule> getLocationsParametersModules() {
        ArrayList<ParameterLocationModule> locParModList = new ArrayList();

        int n = timeSeriesSets.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            Parameter parameter = timeSeriesSet.getParameter();
            // Locations are looked up for the environment's system time at the moment of this
            // call.
            Locations locations = timeSeriesSet.getLocations(environment.getSystemTime());
            ModuleInstanceDescriptors modules = timeSeriesSet.getModuleInstanceDescriptors();
            int m = locations.size();
            for (int j = 0; j < m; j++) {
                Location location = (Location) locations.get(j);
                int mm = modules.size();
                for (int jj = 0; jj < mm; jj++) {
                    ModuleInstanceDescriptor module = (ModuleInstanceDescriptor) modules.get(jj);
                    ParameterLocationModule parLocMod = new ParameterLocationModule(parameter, location, module);
                    if (!locParModList.contains(parLocMod))
                        locParModList.add(parLocMod);
                }
            }
        }
        return locParModList;
    }

    /**
     * Check whether a location-parameter combination is  part of this group
     *
     * @param location  location to test
     * @param parameter parameter to test
     * @return whether the location-parameter combination is in this group
     */
    public boolean hasLocationParameter(Location location, Parameter parameter) {
        // Matches only when a single set has both the parameter and, at the current system time,
        // the location; a parameter in one set and the location in another does not count.
        if (location == null)
            throw new IllegalArgumentException("argument location is null");
        if (parameter == null)
            throw new IllegalArgumentException("argument parameter is null");
        int n = timeSeriesSets.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            if (timeSeriesSet.parameterEquals(parameter) && timeSeriesSet.getLocations(this.environment.getSystemTime()).contains(location))
                return true;
        }
        return false;
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    /**
     * Groups are equal when their ids are equal; name, sets and display state play no part.
     * Comparing hash codes first rejects objects with a different id hash before the type check.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (hashCode() != o.hashCode())
            return false;
        if (!(o instanceof TrendGroup))
            return false;
        TrendGroup group = (TrendGroup) o;
        if (!this.id.equals(group.id))
            return false;

        return true;
    }

    public int hashCode() {
        return this.id.hashCode();
    }

    /**
     * Built once and cached. It is the id alone when name and id match, as for a group configured
     * without a name; otherwise name Rivers and id G1, for example, give "Rivers (G1)".
     */
    public String toString() {
        if (toString == null) {
            if (name.equals(id))
                toString = id;
            else
                toString = name + " (" + id + ")";
        }
        return toString;
    }
}
