package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.EventMatchingCriteriaComplexType;
import nl.ixvodex.fews.castor.EventMatchingCriteriaGroup;
import nl.ixvodex.fews.castor.LocationEventMatchingCriteriaComplexType;
import nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType;
import nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType;
import nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.gui.plugin.ParameterLocationModule;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.TimeZoneUtils;

import org.exolab.castor.xml.ValidationException;

/**
 * A <i>ThresholdSkillScoreGroup</i> is either a Taskrun group, or a grouping of other groups. This
 * object will be the foundation of the group tree structure.  
 */
public class ThresholdSkillScoreGroup implements ThresholdSkillScoreTreeItem{
	public static final Clasz<ThresholdSkillScoreGroup> clasz =
		Clasz.get(ThresholdSkillScoreGroup.class);

	private final String id;
	private final String name;
	private final String description;
	private final TimeSeriesSets timeSeriesSets;
	private final HashMap<String,String> subGroupIds;
	/**
	 * Raw map from location id to ThresholdSkillScoreLocation. It is always a LinkedHashMap,
	 * iterated in location name order.
	 */
	private final HashMap locations; // Contains a map of ThresholdSkillScoreLocation and String-ids of all locations belonging to this group.
	private final SkillScorePeriods defaultGroupCriteria;

	/**
	 * Starts as defaultGroupCriteria, which may be null. It becomes null again after
	 * clearCriteria. setCriteria never accepts null.
	 */
	private SkillScorePeriods criteria = null;

	private boolean selected = false;
	private boolean subGroup = false;

	/**
	 * Cached result of toString.
	 */
	private String toString = null;

	/**
	 * @param name cannot be null
	 * @param timeSeriesSets cannot be null
	 * @param locationCriteria location ids where a user can specify another time window than the default group criteria in this list
	 * @param time the time for which the locations are retrieved
	 */
	public ThresholdSkillScoreGroup(String id, String name, String description, TimeSeriesSets timeSeriesSets, HashMap<String, String> subGroupIds,
			SkillScorePeriods defaultGroupCriteria, HashMap<String, SkillScorePeriods> locationCriteria, long time){
		// Every reference argument except defaultGroupCriteria must be non-null.
		if (id == null) {
			throw new IllegalArgumentException("argument id is null");
		}
		if (name == null) {
			throw new IllegalArgumentException("argument name is null");
		}
		if (description == null) {
			throw new IllegalArgumentException("argument description is null");
		}
		if (timeSeriesSets == null) {
			throw new IllegalArgumentException("argument timeSeriesSets is null");
		}
		if (subGroupIds == null) {
			throw new IllegalArgumentException("argument subGroupIds is null");
		}
		if (locationCriteria == null) {
			throw new IllegalArgumentException("argument locationIdCriteriaMap is null");
		}
		this.id = id;
		this.name = name;
		this.description = description;
		this.timeSeriesSets = timeSeriesSets;
		this.subGroupIds = subGroupIds;
		// creates location map in the constructor to make sure locations are unique and other information retrieved last in the member variable initialisation
		this.locations = createLocationMap(this.timeSeriesSets, locationCriteria, time);
		this.defaultGroupCriteria = defaultGroupCriteria;
		this.criteria = defaultGroupCriteria;
	}

	/**
	 * Create a group tree item from a castor complex type.
	 */
	public static ThresholdSkillScoreGroup createGroupFromCastor(
			ThresholdSkillScoreGroupComplexType castor, RegionConfig regionConfig, long now) throws Exception {
		if (castor == null) {
			throw new IllegalArgumentException("Argument castor is null !");
		}
		if (regionConfig == null) {
			throw new IllegalArgumentException("Argument regionConfig is null !");
		}
		String id = castor.getId();
		String name = castor.getName();

		// A missing name falls back to the id, and a missing description to "". A null id is only
		// rejected later, by the constructor.
		if (name == null){name = id;}
		String description = castor.getDescription();
		if (description == null){description = "";}

		// default group criteria may be null
		SkillScorePeriods defaultCriteria = null;
		EventMatchingCriteriaComplexType castorGroupDefaultCriteria = castor.getGroupDefaultCriteria();
		if (castorGroupDefaultCriteria != null) {
			defaultCriteria = createSkillScorePeriodsFromCastor(castorGroupDefaultCriteria.getEventMatchingCriteriaGroup(), ConfigFile.NONE);
		}

		ThresholdSkillScoreGroupComplexTypeChoice castorChoice = castor.getThresholdSkillScoreGroupComplexTypeChoice();
		TimeSeriesSet[] timeSeriesSets ;
		LinkedHashMap<String,String> subGroupIds;
		HashMap<String, SkillScorePeriods> locationCriteria;
		// subgroups and series sets are exclusive
		if (castorChoice.getChildCount() > 0) {
			// A group with child groups gets no time series sets. Its location map is therefore
			// empty, and location criteria are not read from the config.
			timeSeriesSets = TimeSeriesSet.clasz.emptyArray();
			// HashMap of locations not taken into account for subgroups, empty HashMap constructed
			locationCriteria = new HashMap<String, SkillScorePeriods> (0);
			subGroupIds = createSubGroupIds(id, castorChoice);
		} else {
			subGroupIds = new LinkedHashMap<String, String>(0);
			ThresholdSkillScoreGroupComplexTypeChoiceSequence castorSequence = castorChoice.getThresholdSkillScoreGroupComplexTypeChoiceSequence();
			timeSeriesSets = new TimeSeriesSet[castorSequence.getTimeSeriesSetCount()];
			TimeSeriesSetComplexType[] castorTsSets = castorSequence.getTimeSeriesSet();
			// Create TimeSeriesSet for each time series set
			for (int i = 0; i<castorTsSets.length; i++){
				// Time series sets from this display configuration are always parsed in GMT.
				TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(castorTsSets[i], regionConfig, TimeZoneUtils.GMT, ConfigFile.NONE);
				timeSeriesSets[i] = timeSeriesSet;
			}
			// create location selection map which is also used when creating the locations
			LocationEventMatchingCriteriaComplexType[] castorLocationMatchCriteria = castorSequence.getLocationDefaultCriteria();
			// location selection map is empty if there are no locationMatching
			locationCriteria = new HashMap<String, SkillScorePeriods> ();
			for (LocationEventMatchingCriteriaComplexType lemcc : castorLocationMatchCriteria){
				String locationId = lemcc.getLocationId();
				// The periods are built before the duplicate check, so invalid period settings
				// fail before a duplicate location id is reported.
				SkillScorePeriods criteria = createSkillScorePeriodsFromCastor(lemcc.getEventMatchingCriteriaGroup(), ConfigFile.NONE);
				// Each location id may appear only once. A repeat raises ValidationException
				// naming the location and the group.
				if (locationCriteria.containsKey(locationId)){
					throw new ValidationException("Location id '" + locationId + "' occurs more than once in locationDefaultCriteria list in group with id '" + id + "' in thresholdSkillScoreDisplay configuration file.");
				}
				locationCriteria.put(locationId, criteria);
			}
		}
		TimeSeriesSets timeSeriesSetsRef = new TimeSeriesSets(timeSeriesSets);
		return new ThresholdSkillScoreGroup(id, name, description, timeSeriesSetsRef, subGroupIds, defaultCriteria, locationCriteria, now);
	}

	private static SkillScorePeriods createSkillScorePeriodsFromCastor(EventMatchingCriteriaGroup castor, ConfigFile configFile) throws Exception {
		if (castor == null) {
			throw new IllegalArgumentException("Argument castor is null.");
		}
		return new SkillScorePeriods(ThresholdSkillScoreUtil.getPeriodLength(castor.getMinTimeZeroDifference(), configFile)
				, ThresholdSkillScoreUtil.getPeriodLength(castor.getMaxTimeZeroDifference(), configFile)
				, ThresholdSkillScoreUtil.getPeriodLength(castor.getMaxTimeZeroDifference(), configFile)
				, ThresholdSkillScoreUtil.getPeriodLength(castor.getEarlyDifference(), configFile)
				, ThresholdSkillScoreUtil.getPeriodLength(castor.getLateDifference(), configFile));
	}

	/**
	 * Both key and value are the child id. Insertion order keeps the configured order, which
	 * subGroupIterator returns. A repeated child id throws ValidationException.
	 */
	private static LinkedHashMap<String, String> createSubGroupIds(String groupId, ThresholdSkillScoreGroupComplexTypeChoice childrenParent) throws Exception {
		LinkedHashMap<String,String> subGroupIds = new LinkedHashMap<String, String>(childrenParent.getChildCount());
		Enumeration children = childrenParent.enumerateChild();
		while(children.hasMoreElements()){
			ThresholdSkillScoreGroupChildComplexType childGroup =
					(ThresholdSkillScoreGroupChildComplexType) children.nextElement();
			String childId = childGroup.getForeignKey();
			if (subGroupIds.containsKey(childId)) {
				throw new ValidationException("Group ID " + groupId + ": child group id "
					+ childId + " occurs more that once !");
			}
			subGroupIds.put(childId, childId);
		}
		return subGroupIds;
	}

	/**
	 * Wraps each location valid at time with its own periods, or null when no location criteria
	 * exist for its id. The wrappers are sorted by name so the map iterates alphabetically. If two
	 * locations share an id, the later one in name order replaces the value but the key keeps its
	 * first position.
	 */
	private static LinkedHashMap createLocationMap(TimeSeriesSets timeSeriesSets, HashMap<String, SkillScorePeriods> locationCriteria, long time) {
		LinkedHashMap map = new LinkedHashMap(0);
		// make sure no locations are present twice
		Locations locs = timeSeriesSets.getLocations(time);
		ThresholdSkillScoreLocation [] locations = new ThresholdSkillScoreLocation[locs.size()];
		int i = 0;
		for (int j = 0, length = locs.size(); j < length; j++) {
			Location loc = (Location) locs.get(j);
			SkillScorePeriods sp = locationCriteria.get(loc.getId());
			locations[i] = new ThresholdSkillScoreLocation(loc, sp);
			i++;
		}
		Arrays.sort(locations, new Comparator<ThresholdSkillScoreLocation>(){
			public int compare(ThresholdSkillScoreLocation a, ThresholdSkillScoreLocation b){
				return (a).getName().compareTo((b).getName());
			}
		} );
		for (int k = 0; k<locations.length; k++) {
			ThresholdSkillScoreLocation loc = locations[k];
			map.put(loc.getId(), loc);
		}
		return map;
	}

	public boolean isSelected(){
		return selected;
	}

	/**
	 * Selection is copied down to every location of the group.
	 */
	public void setSelected(boolean selected){
		this.selected = selected;
		// also locations below this group are set to the same value as the group so that they also get selected when
		// any children are used for tree selection
		for (ThresholdSkillScoreLocation location : (Collection<ThresholdSkillScoreLocation>)locations.values()){
			location.setSelected(selected);
		}
	}

	// group and children criteria are reset if restoreDefault is called on a group with children
	public void restoreDefaultCriteria() {
		// defaultGroupCriteria may be null, in which case this behaves like clearing the group's
		// own criteria.
		criteria = defaultGroupCriteria;
		for (ThresholdSkillScoreLocation loc : (Collection<ThresholdSkillScoreLocation>)locations.values()){
			loc.restoreDefaultCriteria();
		}
	}

	// group and children criteria are cleared if clearCriteria is called on a group with children
	public void clearCriteria() {
		criteria = null;
		for (ThresholdSkillScoreLocation loc : (Collection<ThresholdSkillScoreLocation>)locations.values()){
			loc.clearCriteria();
		}
	}

	public String getId(){
		return this.id;
	}

	public String getName(){
		return name;
	}

	public String getDescription(){
		return this.description;
	}

	public void setSubGroup(boolean isSubGroup){
		this.subGroup = isSubGroup;
	}

	public boolean getIsSubGroup(){
		return subGroup;
	}

	/**
	 * Determines whether this group is a leaf node (contains no children groups).
	 */
	public boolean isLeaf(){
		// A leaf has no subgroup ids. It may still have no locations when its time series sets
		// yield none.
		if (subGroupIds.size() > 0){ return false; }
		else{ return true; }
	}

	/**
	 * @return a iterator over id Strings.
	 */
	public Iterator<String> subGroupIterator(){
		return subGroupIds.values().iterator();
	}


	/**
	 * Does a Group visible time series, of which the given <b>parameter</b> is an
	 * element, exist ?
	 *
	 */
	public boolean isParameterVisible(Parameter parameter){
		if (parameter == null){throw new IllegalArgumentException("argument 'parameter' is null ! ");}
		int nSeries = timeSeriesSets.size();
		for(int i=0; i < nSeries; i++){
			TimeSeriesSet tsSet = timeSeriesSets.get(i);
			if (tsSet.parameterEquals(parameter)){ return true; }
		}
		return false;
	}


	/**
	 * Returns the internal map itself, ordered by location name, so changes made through it affect
	 * the group.
	 */
	public HashMap<String, ThresholdSkillScoreLocation> getLocations(){
		return locations;
	}

	/**
	 * @param location if not null, only give output for this location, otherwise all selected locations are included
	 * @param time to get the location set
	 * @return a map with all parameter-location-moduleInstance combinations defined by this group and selected.
	 * Each ParameterLocationModule combination is used both as key and as value.
	 */
	public LinkedHashMap<ParameterLocationModule, ParameterLocationModule> getSelectedParameterLocationModule(Location location, long time){
		// With a null location, only selected locations contribute. With a given location, only
		// that location contributes, whether or not it is selected. A combination found in several
		// sets is kept once, at its first position.
		LinkedHashMap<ParameterLocationModule, ParameterLocationModule> plmis = new LinkedHashMap<ParameterLocationModule, ParameterLocationModule>();
		int nSeries = timeSeriesSets.size();
		for(int i=0; i < nSeries; i++){
            TimeSeriesSet tsSet = timeSeriesSets.get(i);
            ModuleInstanceDescriptors modInsts = tsSet.getModuleInstanceDescriptors();
            Parameter param = tsSet.getParameter();
            Locations locations = tsSet.getLocations(time);
            for (int j = 0, length = locations.size(); j < length; j++) {
                Location loc = (Location) locations.get(j);
                if (location != null && !location.fastEquals((Entry) loc)) {
                	continue;
                }
                // Looked up by id in the map built at construction, which holds one wrapper per
                // location id.
                ThresholdSkillScoreLocation skillScoreLocation = (ThresholdSkillScoreLocation)(this.locations.get(loc.getId()));
                if ((skillScoreLocation != null && skillScoreLocation.isSelected()) || location != null) {
                	for (int mi = 0; mi < modInsts.size(); mi++ ){
                		ModuleInstanceDescriptor m = (ModuleInstanceDescriptor)modInsts.get(mi);
                		ParameterLocationModule plmi = new ParameterLocationModule(param, loc, m);
                		// if map does not yet contain this combination
						if (!plmis.containsKey(plmi)){
							plmis.put(plmi, plmi);
						}
                	}
                }
            }
        }
		return plmis;
	}

	/**
	 * Get a HashMap with the ModuleInstanceDescriptor of all module instances used in this
	 * groups timeSeriesSets.
	 * @param thresholdTimeSeriesType threshold time series type of the time series sets to include.
	 */
	public Map<String, ModuleInstanceDescriptor> getModuleInstances(int thresholdTimeSeriesType){
		Map<String,ModuleInstanceDescriptor> modInsts = new HashMap<String, ModuleInstanceDescriptor>();
		int nSeries = timeSeriesSets.size();
		for(int i=0; i < nSeries; i++){
			TimeSeriesSet tsSet = timeSeriesSets.get(i);
			// Only sets whose threshold time series type matches contribute. For a repeated module
			// instance id, the first descriptor found is kept.
			int currentTimeSeriesType = ThresholdSkillScoreUtil.getThresholdTimeSeriesType(tsSet.getTimeSeriesType());
			if (currentTimeSeriesType == thresholdTimeSeriesType){
				ModuleInstanceDescriptors modInstDescriptors = tsSet.getModuleInstanceDescriptors();
				for( int j = 0; j < modInstDescriptors.size(); j++ ){
					ModuleInstanceDescriptor modInst = (ModuleInstanceDescriptor)modInstDescriptors.get(j);
						// add modInst only if it does not exist in map yet
						if (modInsts.get(modInst.getId()) == null){
							modInsts.put(modInst.getId(), modInst);
						}
					}
			}
		}
		return modInsts;
	}

	/**
	 * Checks, if one or more of the group's time series apply to the specified location and parameter.
	 *
	 */
	public boolean hasLocationParameter(Location location, Parameter parameter, long time){
		if (location == null){throw new IllegalArgumentException("argument location is null !");}
		if (parameter == null){throw new IllegalArgumentException("argument parameter is null !");}

		int nSeries = timeSeriesSets.size();
		for(int i=0; i < nSeries; i++){
			TimeSeriesSet tsSet = timeSeriesSets.get(i);
			if (tsSet.parameterEquals(parameter)) {
				// Location membership is evaluated at the given time, not the construction time.
				if (tsSet.getLocations(time).contains(location)) {
					return true;
				}
			}
		}
		return false;
	}

	public TimeSeriesSets getTimeSeriesSets() {
		return timeSeriesSets;
	}

	// hash code, equals, toString
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Groups are equal exactly when their ids are equal. The hash check only rejects early;
		// instanceof still guards the cast.
		if (hashCode() != obj.hashCode()) {
			return false;
		}
		if (!(obj instanceof ThresholdSkillScoreGroup)) {
			return false;
		}
		ThresholdSkillScoreGroup that = (ThresholdSkillScoreGroup) obj;
		if (!this.id.equals(that.id)) {
			return false;
		}
		return true;
	}


	public int hashCode() {
		return this.id.hashCode();
	}

	/**
	 * @return name unless name == id
	 */
	public String toString(){
		// Computed once. name and id are final, so the cached value never goes stale.
		if (toString == null) {
			if (name.equals(id)) {
				toString = id;
			} else {
				toString = name;
			}
		}
		return toString;
	}

	/**
	 * Criteria can only become null through clearCriteria, or through restoreDefaultCriteria when
	 * there is no default.
	 */
	public void setCriteria(SkillScorePeriods criteria) {
		if (criteria == null) {
			throw new IllegalArgumentException("Criteria == null");
		}
		this.criteria = criteria;
	}

	public SkillScorePeriods getCriteria() {
		return criteria;
	}

}
