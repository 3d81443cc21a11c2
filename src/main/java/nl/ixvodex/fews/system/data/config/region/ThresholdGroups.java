/*
 * Builds and queries the set of threshold groups read from one of two configuration layouts: an
 * older flat thresholds element that becomes a single group, or a list of threshold groups. Each
 * createFromCastor factory checks its input, resolves warning levels through a
 * ThresholdWarningLevels lookup, assigns integer ids and passes the result to the private
 * constructor. In the grouped layout, getConfiguredIntIds must run before any id is generated so
 * that generated ids avoid every configured one. The built object is not changed afterwards, and
 * all lookups scan its groups, apart from the forecast-available threshold, which sits outside
 * every group.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.castor.DefaultThresholdComplexType;
import nl.ixvodex.fews.castor.DeprecatedActionEventsComplexType;
import nl.ixvodex.fews.castor.DeprecatedLevelThresholdComplexType;
import nl.ixvodex.fews.castor.DeprecatedRateThresholdComplexType;
import nl.ixvodex.fews.castor.DeprecatedThresholdChoiceGroup;
import nl.ixvodex.fews.castor.DeprecatedThresholdExpiryTimeComplexType;
import nl.ixvodex.fews.castor.DeprecatedThresholdsComplexType;
import nl.ixvodex.fews.castor.ForecastAvailableThresholdComplexType;
import nl.ixvodex.fews.castor.LevelThresholdComplexType;
import nl.ixvodex.fews.castor.MaxThresholdComplexType;
import nl.ixvodex.fews.castor.RateThresholdComplexType;
import nl.ixvodex.fews.castor.ThresholdChoiceGroup;
import nl.ixvodex.fews.castor.ThresholdGroupComplexType;
import nl.ixvodex.fews.castor.ThresholdGroupsComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.TextUtils;

import org.exolab.castor.xml.ValidationException;

/**
 * Immutable after construction: both factories fill a fresh map, and only the constructor reads
 * it, to make the index array. Lookup by group id goes through the map; lookup by position goes
 * through the array.
 */
public class ThresholdGroups implements ThresholdGroupList {

	/**
	 * Shared empty instance: no groups, no expiry time (-1), a maximum action event duration of
	 * 86400000 ms (24 * 3600 * 1000, the same value both factories use by default), no
	 * forecast-available threshold, and int ids flagged as unique.
	 */
	public static final ThresholdGroups NONE = new ThresholdGroups();

	/**
	 * Keyed by group id. Each factory rejects a repeated group id: the grouped layout throws on
	 * it, and the flat layout only ever puts one fixed key.
	 */
	private final HashMap<String, ThresholdGroup> thresholdGroupsHashMap;
	/**
	 * Snapshot of the map values taken once in the constructor. Its order is the HashMap iteration
	 * order, not configuration order, so get(int) gives no stable position tied to the file.
	 */
	private final ThresholdGroup[] array;
	/**
	 * Milliseconds, or -1 when no expiry time is configured; hasExpiryTime tests for that -1.
	 */
	private final long expiryTime;
	/**
	 * Milliseconds; defaults to 24 hours when the configuration leaves it out.
	 */
	private final long maxActionEventDuration;
	/**
	 * May be null; it is held here rather than in any ThresholdGroup, so getThreshold handles it
	 * apart from the groups.
	 */
	private final ForecastAvailableThreshold forecastAvailableThreshold;
	/**
	 * False only when the flat layout saw a repeated int id; that layout records the repeat
	 * instead of rejecting it. The grouped layout always passes true.
	 */
	private final boolean intIdsUnique;

	/**
	 * The map is kept as given, not copied, and the array is built from its values now. Both
	 * factories hand over a map they built themselves, so the two stay in step as long as the map
	 * is not changed later.
	 */
	private ThresholdGroups(HashMap<String, ThresholdGroup> thresholdGroupsHashMap, long expiryTime, long maxActionEventDuration, ForecastAvailableThreshold forecastAvailableThreshold, boolean intIdsUnique) {
		if (thresholdGroupsHashMap == null) throw new IllegalArgumentException("ThresholdGroups: thresholdGroupsHashMap is null.");
		this.thresholdGroupsHashMap = thresholdGroupsHashMap;
		// Sized from the values collection, so toArray fills the given array and does not allocate
		// a new one.
		array = thresholdGroupsHashMap.values().toArray(new ThresholdGroup[thresholdGroupsHashMap.values().size()]);
		this.expiryTime = expiryTime;
		this.maxActionEventDuration = maxActionEventDuration;
		this.forecastAvailableThreshold = forecastAvailableThreshold;
		this.intIdsUnique = intIdsUnique;
	}

	/**
	 * Used only for NONE; the values match what a configuration with none of the optional elements
	 * would produce.
	 */
	private ThresholdGroups() {
		thresholdGroupsHashMap = new HashMap<String, ThresholdGroup>(0);
		array = new ThresholdGroup[0];
		expiryTime = -1;
		maxActionEventDuration = 86400000;
		forecastAvailableThreshold = null;
		intIdsUnique = true;
	}

    // Deprecated thresholds configuration
	public static ThresholdGroups createFromCastor(DeprecatedThresholdsComplexType thresholdsComplexType, ThresholdWarningLevels thresholdWarningLevels) throws ValidationException {

		// Null arguments are programming errors, so they get IllegalArgumentException; bad
		// configuration content gets ValidationException.
		if (thresholdsComplexType == null) throw new IllegalArgumentException("ThresholdGroups: thresholdsComplexType is null.");
		if (thresholdWarningLevels == null) throw new IllegalArgumentException("ThresholdGroups: thresholdWarningLevels is null.");

		// maxActionEventDuration
		long maxDurationMillisActionEvents;
		// When the action events element is missing, the default is 24 * 3600 * 1000 = 86400000
		// ms, the same as the grouped layout's default.
		DeprecatedActionEventsComplexType deprecatedActionEvents = thresholdsComplexType.getActionEvents();
		if (deprecatedActionEvents != null) {
			TimeSpanComplexType timeSpanComplexType = deprecatedActionEvents.getMaxDuration();
			maxDurationMillisActionEvents = CastorUtils.createTimeSpanFromCastor(timeSpanComplexType);
		}
		else {
			maxDurationMillisActionEvents = 24 * 3600 * 1000;
		}

		// Every up, down and single int id in this layout goes through this set. A failed add
		// means the value was already seen, and it clears the flag rather than stopping the load.
		boolean intIdsUnique = true;
		HashSet<Integer> intIdsSet = new HashSet<Integer>();

		// Threshold
		DeprecatedThresholdChoiceGroup thresholdChoiceGroup = thresholdsComplexType.getDeprecatedThresholdChoiceGroup();
		// Start with empty arrays so that both loops below run zero times when the choice group is
		// missing.
		DeprecatedLevelThresholdComplexType[] levelThresholdComplexTypes = new DeprecatedLevelThresholdComplexType[]{};
		DeprecatedRateThresholdComplexType[] rateThresholdComplexTypes = new DeprecatedRateThresholdComplexType[]{};
		if (thresholdChoiceGroup != null) {
			levelThresholdComplexTypes = thresholdChoiceGroup.getLevelThreshold();
			rateThresholdComplexTypes = thresholdChoiceGroup.getRateThreshold();
		}
		// Level Threshold
		LinkedHashMap<String, LevelThreshold> levelThresholdsList = new LinkedHashMap<String, LevelThreshold>(levelThresholdComplexTypes.length);
		// Each flat level threshold becomes one LevelThreshold. A missing up or down warning level
		// id falls back to the level at index 0, while an id that is given but not known stops the
		// load.
		for (final DeprecatedLevelThresholdComplexType castorLevelThreshold : levelThresholdComplexTypes) {
			String upWarningLevelId = castorLevelThreshold.getUpWarningLevel();
			ThresholdWarningLevel upWarningLevel;
			if (upWarningLevelId != null) {
				upWarningLevel = thresholdWarningLevels.getThresholdWarningLevel(upWarningLevelId);
				if (upWarningLevel == null) {
					throw new ValidationException("Invalid configuration: threshold warning level with id '" + upWarningLevelId + "' not defined. If no thresholdWarningLevels configuration file is used, then this error can occur if more than 20 warning levels are used.");
				}
			}
			else {
				upWarningLevel = thresholdWarningLevels.getThresholdWarningLevel(0);
			}
			String downWarningLevelId = castorLevelThreshold.getDownWarningLevel();
			ThresholdWarningLevel downWarningLevel;
			if (downWarningLevelId != null) {
				downWarningLevel = thresholdWarningLevels.getThresholdWarningLevel(downWarningLevelId);
				if (downWarningLevel == null) {
					throw new ValidationException("Invalid configuration: threshold warning level with id '" + downWarningLevelId + "' not defined. If no thresholdWarningLevels configuration file is used, then this error can occur if more than 20 warning levels are used.");
				}
			}
			else {
				downWarningLevel = thresholdWarningLevels.getThresholdWarningLevel(0);
			}
			// Id and name are interned, and the short name is null because this layout has none.
			// The int ids are read directly, with no has-check and no generation, unlike the
			// grouped layout.
			LevelThreshold levelThreshold = new LevelThreshold(TextUtils.intern(castorLevelThreshold.getId()),
					TextUtils.intern(castorLevelThreshold.getName()),
					null,
					castorLevelThreshold.getUpIntId(),
					castorLevelThreshold.getDownIntId(),
					upWarningLevel,
					downWarningLevel);
			// Duplicate ids are checked only inside the level map here. The rate map below does
			// its own check, so this layout does not compare a level id against a rate id.
			if (levelThresholdsList.get(levelThreshold.getId()) != null) {
				throw new ValidationException("Level-threshold ID '" + levelThreshold.getId() + "' occurs more that once in the file Thresholds !");
			}
			levelThresholdsList.put(levelThreshold.getId(), levelThreshold);
			// Up and down ids share one set, so a level threshold whose up and down int ids are
			// equal also clears the flag.
			if (!intIdsSet.add(levelThreshold.getUpIntId())) {
				intIdsUnique = false;
			}
			if (!intIdsSet.add(levelThreshold.getDownIntId())) {
				intIdsUnique = false;
			}
		}
		// Rate Threshold
		LinkedHashMap<String, RateThreshold> rateThresholdsList = new LinkedHashMap<String, RateThreshold>(rateThresholdComplexTypes.length);
		for (final DeprecatedRateThresholdComplexType castorRateThreshold : rateThresholdComplexTypes) {
			// RateThreshold builds itself from the castor element. Only its id and its two int ids
			// are used here, for the duplicate checks.
			RateThreshold rateThreshold = new RateThreshold(castorRateThreshold);
			if (rateThresholdsList.get(rateThreshold.getId()) != null) {
				throw new ValidationException("Rate-threshold ID '" + rateThreshold.getId() + "' occurs more that once in the file Thresholds !");
			}
			rateThresholdsList.put(rateThreshold.getId(), rateThreshold);
			if (!intIdsSet.add(rateThreshold.getUpIntId())) {
				intIdsUnique = false;
			}
			if (!intIdsSet.add(rateThreshold.getDownIntId())) {
				intIdsUnique = false;
			}
		}
		// Max Threshold
		MaxThreshold maxThreshold = null;
		// At most one max threshold exists in this layout; its single int id joins the same
		// uniqueness set.
		if (thresholdChoiceGroup != null) {
			if (thresholdChoiceGroup.getMaxThreshold() != null) {
				maxThreshold = new MaxThreshold(thresholdChoiceGroup.getMaxThreshold());
				if (!intIdsSet.add(maxThreshold.getIntId())) {
					intIdsUnique = false;
				}
			}
		}
		// Forecast Available Threshold
		ForecastAvailableThreshold forecastAvailableThreshold = null;
		// The forecast-available threshold lives outside the choice group but still takes part in
		// the int id check.
		if (thresholdsComplexType.getForecastAvailableThreshold() != null) {
			forecastAvailableThreshold = new ForecastAvailableThreshold(thresholdsComplexType.getForecastAvailableThreshold());
			if (!intIdsSet.add(forecastAvailableThreshold.getIntId())) {
				intIdsUnique = false;
			}
		}

		// Threshold expiry time
		long expiryTime;
		DeprecatedThresholdExpiryTimeComplexType deprecatedThresholdExpiryTime = thresholdsComplexType.getThresholdExpiryTime();
		// The expiry time is nested one level deeper in this layout than in the grouped one; when
		// it is missing the result is -1, meaning no expiry.
		if (deprecatedThresholdExpiryTime != null) {
			expiryTime = CastorUtils.createTimeSpanFromCastor(deprecatedThresholdExpiryTime.getThresholdExpiryTime());
		}
		else {
			expiryTime = -1;
		}

		// default threshold
		DefaultThreshold defaultThreshold = new DefaultThreshold( "All Clear", thresholdWarningLevels);

		// Build list with 1 ThresholdGroup
		String thresholdGroupId = "DeprecatedThresholdsConfigured";
		// All thresholds go into one group with a fixed id and a null name, so callers of
		// get(String) must use that id to reach it.
		ThresholdGroup thresholdGroup = new ThresholdGroup(thresholdGroupId, null, levelThresholdsList, rateThresholdsList, maxThreshold, defaultThreshold);
		HashMap<String, ThresholdGroup> thresholdGroupsList = new HashMap<String, ThresholdGroup>();
		thresholdGroupsList.put(thresholdGroupId, thresholdGroup);

		// The forecast threshold is passed beside the group, not inside it, matching the grouped
		// layout.
		return new ThresholdGroups(thresholdGroupsList, expiryTime, maxDurationMillisActionEvents, forecastAvailableThreshold, intIdsUnique);
	}

	// Thresholds configuration with threshold groups
	public static ThresholdGroups createFromCastor(ThresholdGroupsComplexType thresholdGroupsComplexType, ThresholdWarningLevels thresholdWarningLevels) throws ValidationException {

		// Same contract as the flat factory, but here every id must be unique across the whole
		// file, and missing int ids are generated instead of being required.
		if (thresholdGroupsComplexType == null) throw new IllegalArgumentException("Thresholds: thresholdGroupsComplexType is null.");
		if (thresholdWarningLevels == null) throw new IllegalArgumentException("ThresholdGroups: thresholdWarningLevels is null.");

		long expiryTime;
		// Absent means -1, no expiry, which is the same sentinel the flat layout uses.
		TimeSpanComplexType expiryTimeSpanComplexType = thresholdGroupsComplexType.getEventExpiryTime();
		if (expiryTimeSpanComplexType != null) {
			expiryTime = CastorUtils.createTimeSpanFromCastor(expiryTimeSpanComplexType);
		}
		else {
			expiryTime = -1;
		}

		long maxActionEventDuration;
		// Absent means 24 * 3600 * 1000 = 86400000 ms.
		TimeSpanComplexType maxActionEventDurationComplexType = thresholdGroupsComplexType.getMaxActionEventDuration();
		if (maxActionEventDurationComplexType != null) {
			maxActionEventDuration = CastorUtils.createTimeSpanFromCastor(maxActionEventDurationComplexType);
		}
		else {
			maxActionEventDuration = 24 * 3600 * 1000;
		}

		// Collect the 'intId' attribute values that are explicitly configured
		ArrayList<Integer> intIds = getConfiguredIntIds(thresholdGroupsComplexType);

		// One list covers the forecast threshold and the level, rate and max thresholds of every
		// group, so an id can appear only once in the whole file. contains is a linear scan, which
		// costs quadratic time in the threshold count.
		ArrayList<String> thresholdIds = new ArrayList<String>(); // this list is used to store used thresholdIds to check if none appears twice in combination with thresholdgroups

		ForecastAvailableThreshold forecastAvailableThreshold = null;
		ForecastAvailableThresholdComplexType forecastAvailableThresholdComplexType = thresholdGroupsComplexType.getForecastAvailableThreshold();
		if (forecastAvailableThresholdComplexType != null) {
			String thresholdId = forecastAvailableThresholdComplexType.getId();
			// The list is still empty at this point, so this check cannot fail; it is kept in the
			// same form as the checks below.
			if (thresholdIds.contains(thresholdId)) {
				throw new ValidationException("Invalid configuration: multiple thresholds defined with id '" + thresholdId +
						"'. Multiple thresholds cannot have the same id. Also thresholds that are in different threshold groups cannot have the same id.");
			}
			thresholdIds.add(thresholdId);
			int intId;
			if (forecastAvailableThresholdComplexType.hasIntId()) {
				intId = forecastAvailableThresholdComplexType.getIntId();
			} else{
				// Each generated id is added at once, so the next call skips it too.
				intId = generateUniqueIntId(intIds);
				intIds.add(intId);
			}
			String thresholdName = forecastAvailableThresholdComplexType.getName();
			forecastAvailableThreshold = new ForecastAvailableThreshold(thresholdId, thresholdName, intId);
		}

		// Build list with all met ThresholdGroups
		HashMap<String, ThresholdGroup> thresholdGroupsList = new HashMap<String, ThresholdGroup>();
		// Groups are handled in file order, so generated int ids depend on that order: moving a
		// threshold to another place can change the ids it and later thresholds receive.
		for (ThresholdGroupComplexType thresholdGroupComplexType : thresholdGroupsComplexType.getThresholdGroup()) {

			// Th group id
			String groupId = thresholdGroupComplexType.getId();
			// The group is put into the map only after all its thresholds are built, so this check
			// sees only groups that finished earlier.
			if (thresholdGroupsList.containsKey(groupId)) {
				throw new ValidationException("Invalid configuration: multiple threshold groups defined with id '" + groupId
						+ "'. Please change thresholds configuration so that each threshold group has a unique id.");
			}

			// Th group name
			String groupName = thresholdGroupComplexType.getName();

			// Default threshold
			DefaultThresholdComplexType defaultThresholdComplexType = thresholdGroupComplexType.getDefaultThreshold();
			// The default threshold element is read without a null check, so this layout expects
			// every group to have one.
			String defaultThresholdShortName = defaultThresholdComplexType.getShortName();
			DefaultThreshold defaultThreshold = new DefaultThreshold(defaultThresholdShortName, thresholdWarningLevels);

			// Threshold
			ThresholdChoiceGroup thresholdChoiceGroup = thresholdGroupComplexType.getThresholdChoiceGroup();
			// Level Threshold
			LinkedHashMap<String, LevelThreshold> levelThresholdsList = new LinkedHashMap<String, LevelThreshold>();
			// The checks run in this order: id uniqueness first, then int ids, then warning
			// levels. A failure at any step stops the whole load, and nothing is returned.
			for (final LevelThresholdComplexType levelThresholdComplexType : thresholdChoiceGroup.getLevelThreshold()) {

				String thresholdId = levelThresholdComplexType.getId();
				if (thresholdIds.contains(thresholdId)) {
					throw new ValidationException("Invalid configuration: multiple thresholds defined with id '" + thresholdId +
							"'. Multiple thresholds cannot have the same id. Also thresholds that are in different threshold groups cannot have the same id.");
				}
				thresholdIds.add(thresholdId);

				int upIntId;
				// A configured value is used as it is, because getConfiguredIntIds has already
				// checked it. Only generated values are added to the list here, since configured
				// ones are in it already.
				if (levelThresholdComplexType.hasUpIntId()) {
					upIntId = levelThresholdComplexType.getUpIntId();
				} else {
					upIntId = generateUniqueIntId(intIds);
					intIds.add(upIntId);
				}
				int downIntId;
				if (levelThresholdComplexType.hasDownIntId()) {
					downIntId = levelThresholdComplexType.getDownIntId();
				} else{
					downIntId = generateUniqueIntId(intIds);
					intIds.add(downIntId);
				}

				// The warning level ids sit inside an optional choice element; when it is absent
				// both ids stay null and fall back to the level at index 0, as in the flat layout.
				String  upWarningLevelId = null;
				if(levelThresholdComplexType.getLevelThresholdComplexTypeChoice() != null)
					upWarningLevelId = levelThresholdComplexType.getLevelThresholdComplexTypeChoice().getUpWarningLevelId();
				ThresholdWarningLevel upWarningLevel;
				if (upWarningLevelId != null) {
					upWarningLevel = thresholdWarningLevels.getThresholdWarningLevel(upWarningLevelId);
					if (upWarningLevel == null) {
						throw new ValidationException("Invalid configuration: threshold warning level with id '" + upWarningLevelId + "' not defined. If no thresholdWarningLevels configuration file is used, then this error can occur if more than 20 warning levels are used.");
					}
				}
				else {
					upWarningLevel = thresholdWarningLevels.getThresholdWarningLevel(0);
				}
				String  downWarningLevelId = null;
				if(levelThresholdComplexType.getLevelThresholdComplexTypeChoice() != null)
					downWarningLevelId= levelThresholdComplexType.getLevelThresholdComplexTypeChoice().getDownWarningLevelId();
				ThresholdWarningLevel downWarningLevel;
				if (downWarningLevelId != null) {
					downWarningLevel = thresholdWarningLevels.getThresholdWarningLevel(downWarningLevelId);
					if (downWarningLevel == null) {
						throw new ValidationException("Invalid configuration: threshold warning level with id '" + downWarningLevelId + "' not defined. If no thresholdWarningLevels configuration file is used, then this error can occur if more than 20 warning levels are used.");
					}
				}
				else {
					downWarningLevel = thresholdWarningLevels.getThresholdWarningLevel(0);
				}
				String thresholdName = levelThresholdComplexType.getName();
				String thresholdShortName = levelThresholdComplexType.getShortName();

				// Unlike the flat layout, the id and name are not interned and a short name is
				// kept. No duplicate check is needed on put because thresholdIds has already
				// rejected repeats.
				LevelThreshold levelThreshold = new LevelThreshold(thresholdId, thresholdName, thresholdShortName, upIntId, downIntId, upWarningLevel, downWarningLevel );
				levelThresholdsList.put(levelThreshold.getId(), levelThreshold);
			}
			// Rate Threshold
			LinkedHashMap<String, RateThreshold> rateThresholdsList = new LinkedHashMap<String, RateThreshold>();
			// Same id and int id rules as for level thresholds; rate thresholds carry no warning
			// levels here.
			for (final RateThresholdComplexType rateThresholdComplexType : thresholdChoiceGroup.getRateThreshold()) {

				String thresholdId = rateThresholdComplexType.getId();
				if (thresholdIds.contains(thresholdId)) {
					throw new ValidationException("Invalid configuration: multiple thresholds defined with id '" + thresholdId +
							"'. Multiple thresholds cannot have the same id. Also thresholds that are in different threshold groups cannot have the same id.");
				}
				thresholdIds.add(thresholdId);

				int upIntId;
				if (rateThresholdComplexType.hasUpIntId()) {
					upIntId = rateThresholdComplexType.getUpIntId();
				} else {
					upIntId = generateUniqueIntId(intIds);
					intIds.add(upIntId);
				}
				int downIntId;
				if (rateThresholdComplexType.hasDownIntId()) {
					downIntId = rateThresholdComplexType.getDownIntId();
				} else{
					downIntId = generateUniqueIntId(intIds);
					intIds.add(downIntId);
				}

				String thresholdName = rateThresholdComplexType.getName();

				RateThreshold rateThreshold = new RateThreshold(thresholdId, thresholdName, upIntId, downIntId );
				rateThresholdsList.put(rateThreshold.getId(), rateThreshold);
			}
			// Max Threshold
			MaxThreshold maxThreshold = null;
			MaxThresholdComplexType maxThresholdComplexType = thresholdChoiceGroup.getMaxThreshold();
			// At most one max threshold per group, with a single int id handled like the others.
			if ( maxThresholdComplexType != null){

				String thresholdId = maxThresholdComplexType.getId();
				if (thresholdIds.contains(thresholdId)) {
					throw new ValidationException("Invalid configuration: multiple thresholds defined with id '" + thresholdId +
							"'. Multiple thresholds cannot have the same id. Also thresholds that are in different threshold groups cannot have the same id.");
				}
				thresholdIds.add(thresholdId);
				int intId;
				if (maxThresholdComplexType.hasIntId()) {
					intId = maxThresholdComplexType.getIntId();
				} else{
					intId = generateUniqueIntId(intIds);
					intIds.add(intId);
				}
				String thresholdName = maxThresholdComplexType.getName();
				maxThreshold = new MaxThreshold(thresholdId, thresholdName, intId );
			}
			ThresholdGroup thresholdGroup = new ThresholdGroup(groupId, groupName, levelThresholdsList, rateThresholdsList, maxThreshold, defaultThreshold);
			thresholdGroupsList.put(groupId, thresholdGroup);
		}
		// True is passed because configured int ids were checked for repeats and generated ones
		// skip every value already taken.
		return new ThresholdGroups(thresholdGroupsList, expiryTime, maxActionEventDuration, forecastAvailableThreshold, true);
	}

	/**
	 * Collects configured int ids in the same order the factory visits them: forecast threshold
	 * first, then for each group the level thresholds (up, then down), rate thresholds (up, then
	 * down) and the max threshold. The first repeated value throws, and its message names that
	 * value.
	 */
	private static ArrayList<Integer> getConfiguredIntIds(ThresholdGroupsComplexType thresholdGroupsComplexType) throws ValidationException {
		ArrayList<Integer> intIds = new ArrayList<Integer>();
		ForecastAvailableThresholdComplexType forecastAvailableThresholdComplexType = thresholdGroupsComplexType.getForecastAvailableThreshold();
		if (forecastAvailableThresholdComplexType != null) {
			if (forecastAvailableThresholdComplexType.hasIntId()) {
				int intId = forecastAvailableThresholdComplexType.getIntId();
				if (intIds.contains(intId)) throw new ValidationException("Invalid configuration: more than one upIntId, downIntId or intId have the value " + intId + ". If an upIntId, downIntId or intId is specified, then its value should be unique throughout the thresholds configuration file.");
				intIds.add(intId);
			}
		}
		for (ThresholdGroupComplexType thresholdGroupComplexType : thresholdGroupsComplexType.getThresholdGroup()) {
			ThresholdChoiceGroup thresholdChoiceGroup = thresholdGroupComplexType.getThresholdChoiceGroup();
			for (final LevelThresholdComplexType levelThresholdComplexType : thresholdChoiceGroup.getLevelThreshold()) {
				if (levelThresholdComplexType.hasUpIntId()) {
					int upIntId = levelThresholdComplexType.getUpIntId();
					if (intIds.contains(upIntId)) throw new ValidationException("Invalid configuration: more than one upIntId, downIntId or intId have the value " + upIntId + ". If an upIntId, downIntId or intId is specified, then its value should be unique throughout the thresholds configuration file.");
					intIds.add(upIntId);
				}
				if (levelThresholdComplexType.hasDownIntId()) {
					int downIntId = levelThresholdComplexType.getDownIntId();
					if (intIds.contains(downIntId)) throw new ValidationException("Invalid configuration: more than one upIntId, downIntId or intId have the value " + downIntId + ". If an upIntId, downIntId or intId is specified, then its value should be unique throughout the thresholds configuration file.");
					intIds.add(downIntId);
				}
			}
			for (final RateThresholdComplexType rateThresholdComplexType : thresholdChoiceGroup.getRateThreshold()) {
				if (rateThresholdComplexType.hasUpIntId()) {
					int upIntId = rateThresholdComplexType.getUpIntId();
					if (intIds.contains(upIntId)) throw new ValidationException("Invalid configuration: more than one upIntId, downIntId or intId have the value " + upIntId + ". If an upIntId, downIntId or intId is specified, then its value should be unique throughout the thresholds configuration file.");
					intIds.add(upIntId);
				}
				if (rateThresholdComplexType.hasDownIntId()) {
					int downIntId = rateThresholdComplexType.getDownIntId();
					if (intIds.contains(downIntId)) throw new ValidationException("Invalid configuration: more than one upIntId, downIntId or intId have the value " + downIntId + ". If an upIntId, downIntId or intId is specified, then its value should be unique throughout the thresholds configuration file.");
					intIds.add(downIntId);
				}
			}
			MaxThresholdComplexType maxThresholdComplexType = thresholdChoiceGroup.getMaxThreshold();
			if ( maxThresholdComplexType != null){
				if (maxThresholdComplexType.hasIntId()) {
					int intId = maxThresholdComplexType.getIntId();
					if (intIds.contains(intId)) throw new ValidationException("Invalid configuration: more than one upIntId, downIntId or intId have the value " + intId + ". If an upIntId, downIntId or intId is specified, then its value should be unique throughout the thresholds configuration file.");
					intIds.add(intId);
				}
			}
		}
		return intIds;
	}

	/**
	 * Returns the smallest positive int not in the list, starting from 1. Example: for the list
	 * [1, 2, 3, 5] the loop tests 1, 2 and 3, stops at 4 and returns 4. The caller must add the
	 * result to the list itself, or the next call returns the same value.
	 */
	private static int generateUniqueIntId(ArrayList<Integer> existingIntIds) {
		int uniqueIntId;
		for (uniqueIntId = 1; existingIntIds.contains(uniqueIntId); uniqueIntId++) {
		}
		return uniqueIntId;
	}

	/**
	 * Returns the first match in map iteration order, or null if no group has the id. In the
	 * grouped layout ids are unique across groups, so at most one group can match.
	 */
	public LevelThreshold getLevelThreshold(String levelThresholdId) {
		for (ThresholdGroup thresholdGroup : thresholdGroupsHashMap.values()) {
			LevelThreshold levelThreshold = thresholdGroup.getLevelThreshold(levelThresholdId);
			if (levelThreshold != null) {
				return levelThreshold;
			}
		}
		return null;
	}

	public RateThreshold getRateThreshold(String rateThresholdId) {
		for (ThresholdGroup thresholdGroup : thresholdGroupsHashMap.values()) {
			RateThreshold rateThreshold = thresholdGroup.getRateThreshold(rateThresholdId);
			if (rateThreshold != null) {
				return rateThreshold;
			}
		}
		return null;
	}

	public MaxThreshold getMaxThreshold(String maxThresholdId) {
		for (ThresholdGroup thresholdGroup : thresholdGroupsHashMap.values()) {
			MaxThreshold maxThreshold = thresholdGroup.getMaxThreshold(maxThresholdId);
			if (maxThreshold != null) {
				return maxThreshold;
			}
		}
		return null;
	}

	/**
	 * Returns null when no threshold matches. An empty name falls back to the threshold id, so
	 * callers get some label for a threshold that was found.
	 */
	public String getThresholdName(String thresholdId, ThresholdEvent.ThresholdType thresholdType) {
		String name = null;
		Threshold threshold = getThreshold(thresholdId, thresholdType);
		if (threshold != null) {
			name = threshold.getName();
			if (name.length() < 1) {
				name = thresholdId;
			}
		}
		return name;
	}

	public Threshold getThreshold(String thresholdId, ThresholdEvent.ThresholdType thresholdType) {
		// The forecast-available threshold is found only through this type and only by an exact id
		// match; asking for it with any other type searches the groups, where it never appears.
		if (thresholdType == ThresholdEvent.ThresholdType.FORECAST_AVAILABLE_THRESHOLD) {
			if (forecastAvailableThreshold != null && forecastAvailableThreshold.getId().equals(thresholdId)) {
				return forecastAvailableThreshold;
			}
		}
		else {
			for (ThresholdGroup thresholdGroup : thresholdGroupsHashMap.values()) {
				Threshold threshold = thresholdGroup.getThreshold(thresholdId, thresholdType);
				if (threshold != null) {
					return threshold;
				}
			}
		}
		return null;
	}

	/**
	 * Sums over all groups; in the flat layout this is just the one group's count.
	 */
	public int getLevelThresholdsCount() {
		int levelThresholdsCount = 0;
		for (ThresholdGroup thresholdGroup : thresholdGroupsHashMap.values()) {
			levelThresholdsCount += thresholdGroup.getLevelThresholdsCount();
		}
		return levelThresholdsCount;
	}

	public int getRateThresholdsCount() {
		int rateThresholdsCount = 0;
		for (ThresholdGroup thresholdGroup : thresholdGroupsHashMap.values()) {
			rateThresholdsCount += thresholdGroup.getRateThresholdsCount();
		}
		return rateThresholdsCount;
	}

	public int getMaxThresholdsCount() {
		int maxThresholdsCount = 0;
		for (ThresholdGroup thresholdGroup : thresholdGroupsHashMap.values()) {
			maxThresholdsCount += thresholdGroup.getMaxThresholdsCount();
		}
		return maxThresholdsCount;
	}

	/**
	 * Each call returns a new list; group order follows the map, and order within a group is
	 * whatever ThresholdGroup returns.
	 */
	public ArrayList<LevelThreshold> getAllLevelThresholdsList(){
		ArrayList<LevelThreshold> allLevelThresholdsList = new ArrayList<LevelThreshold>();
		for (ThresholdGroup thresholdGroup : thresholdGroupsHashMap.values()) {
			allLevelThresholdsList.addAll(thresholdGroup.getLevelThresholdsList());
		}
		return allLevelThresholdsList;
	}

	public ArrayList<RateThreshold> getAllRateThresholdsList(){
		ArrayList<RateThreshold> allRateThresholdsList = new ArrayList<RateThreshold>();
		for (ThresholdGroup thresholdGroup : thresholdGroupsHashMap.values()) {
			allRateThresholdsList.addAll(thresholdGroup.getRateThresholdsList());
		}
		return allRateThresholdsList;
	}

	public ArrayList<MaxThreshold> getAllMaxThresholdsList(){
		ArrayList<MaxThreshold> allMaxThresholdsList = new ArrayList<MaxThreshold>();
		for (ThresholdGroup thresholdGroup : thresholdGroupsHashMap.values()) {
			allMaxThresholdsList.addAll(thresholdGroup.getMaxThresholdsList());
		}
		return allMaxThresholdsList;
	}

	public long getExpiryTime() {
		return expiryTime;
	}

	public boolean hasExpiryTime() {
		// -1 is the sentinel set when no expiry time is configured, so a configured span that is
		// itself -1 would read as absent.
		return expiryTime != -1;
	}

	public long getMaxActionEventDuration() {
		return maxActionEventDuration;
	}

	public ForecastAvailableThreshold getForecastAvailableThreshold() {
		return forecastAvailableThreshold;
	}

	/**
	 * Meaningful mainly for the flat layout, where repeats are allowed through. For the grouped
	 * layout and NONE it is always true.
	 */
	public boolean areAllIntIdsUnique() {
		return intIdsUnique;
	}

	@Override
	public ThresholdGroup get(String thresholdGroupId) {
		return thresholdGroupsHashMap.get(thresholdGroupId);
	}

	@Override
	public ThresholdGroup get(int index) {
		// The index ranges over 0 to size() - 1, and an index outside that range throws
		// ArrayIndexOutOfBoundsException. The order is the array snapshot's, not the file's.
		return array[index];
	}

	@Override
	public int size() {
		return array.length;
	}

	@Override
	public boolean isEmpty() {
		return array.length == 0;
	}

	@Override
	public boolean contains(ThresholdGroup thresholdgroup) {
		// Matches by id only, so a different ThresholdGroup object with the same id counts as
		// contained. A null argument fails when getId is called.
		return thresholdGroupsHashMap.containsKey(thresholdgroup.getId());
	}

	@Override
	public boolean containsId(String id) {
		return thresholdGroupsHashMap.containsKey(id);
	}

}
