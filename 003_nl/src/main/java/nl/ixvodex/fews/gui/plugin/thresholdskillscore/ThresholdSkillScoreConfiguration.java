/*
 * Reads a threshold skill score display configuration through Castor and turns it into settings
 * that can be queried directly: threshold id sets, four event matching periods, observed/forecast
 * parameter pairs, forecast module instances, and the colours and texts for matching and missing
 * events. The constructor rejects null inputs, then unmarshal builds every part and checks it
 * against the region configuration, and checkConfiguration bounds the four periods. All state is
 * built during construction, and the getters return the stored objects themselves. An invalid file
 * raises an exception, so no instance is created from it. Non-unique threshold int ids only set a
 * warning flag and log an error.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType;
import nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexTypeSequence;
import nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayComplexType;
import nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayGeneralComplexType;
import nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ThresholdSkillScoreConfiguration {
	
	private static final Logger log = LogManager.getLogger();		

	private ConfigFile configFile;
	private RegionConfig regionConfig;
	private ThresholdSkillScoreDisplayComplexType displayComplexType;
	/**
	 * Set to true only in unmarshal, when the int ids in the thresholds configuration are not
	 * unique; callers read it through isWarningMessage.
	 */
	private boolean warningMessage = false;

	/**
	 * The four periods come from getPeriodLength and are compared as milliseconds by
	 * checkRelativeTime, so they are always between one minute and 99 weeks once construction
	 * succeeds.
	 */
	private long minTimeZeroDifference;
	private long maxTimeZeroDifference;
	private long defaultEarlyDifference;
	private long defaultLateDifference;

	/**
	 * Defaults with predefined colours and fixed texts. createDisplayAttributes replaces each of
	 * the first three only when the matching element is present in the file.
	 */
	private DisplayAttribute attributeMatching = 
		new DisplayAttribute(PredefinedColor.THRESHOLD_SKILL_SCORE_MATCHING.getColor(),"matching");
	private DisplayAttribute attributeMissingObserved = 
		new DisplayAttribute(PredefinedColor.THRESHOLD_SKILL_SCORE_MISSING_OBSERVED.getColor(),"missing observed");
	private DisplayAttribute attributeMissingForecast = 
		new DisplayAttribute(PredefinedColor.THRESHOLD_SKILL_SCORE_MISSING_FORECAST.getColor(),"missing forecast");
	/**
	 * Always rebuilt with these same predefined values at the end of createDisplayAttributes, so
	 * no configuration element affects it.
	 */
	private DisplayAttribute attributeMissingObservedNoFalseAlarm = 
		new DisplayAttribute(PredefinedColor.THRESHOLD_SKILL_SCORE_MISSING_OBSERVED_NO_FALSE_ALARM.getColor(),"missing observed");

	private ThresholdSkillScoreGroups groups;
	/**
	 * Each key is also its own value, kept in the order first read from the file with duplicates
	 * dropped; never null after construction.
	 */
	private Map levelThresholdIds;
	private Map rateThresholdIds;
	private Map<String, String> maxThresholdIds;
	/**
	 * Holds ParameterObservedParameterForecast objects in HashMap iteration order, not in the
	 * order of the file.
	 */
	private ArrayList parameterPairs;
	private Map forecastModulesInstances;
	
	/**
	 * unmarshal must run before checkConfiguration, because the check reads the periods that
	 * unmarshal fills; any exception from either leaves the object unusable.
	 */
	public ThresholdSkillScoreConfiguration(ConfigFile configFile, RegionConfig regionConfig, long startTime) throws Exception {
		
		if (configFile == null)
			throw new IllegalArgumentException("Argument 'configFile' is null !");

		if (regionConfig == null)
			throw new IllegalArgumentException("Argument 'regionConfig' is null !");
		
		this.configFile = configFile;
		this.regionConfig = regionConfig;
		
		unmarshal(this.configFile, startTime); 
		
		checkConfiguration();
	}
	
	public String getConfigFile() {
		
		return configFile.getUrl();
	}
	
	public String getDisplayName() {
		
		// Reads the unmarshalled general section on each call rather than a cached copy.
		return displayComplexType.getGeneral().getDisplayName();
	}
	
	public long getMaxTimeZeroDifference() {
		
		return maxTimeZeroDifference;
	}

	public long getMinTimeZeroDifference() {
		
		return minTimeZeroDifference;
	}
	
	public long getDefaultEarlyDifference() {
		
		return defaultEarlyDifference;
	}
	
	public long getDefaultLateDifference() {
		
		return defaultLateDifference;
	}

	public ThresholdSkillScoreGroups getGroups() {
		
		return groups;
	}
	
	public ArrayList getParameterPairs() {
		
		return parameterPairs;
	}

	public Color getColorMatching() {
		
		return attributeMatching.color;
	}

	public String getTextMatching() {
		
		return attributeMatching.text;
	}

	public Color getColorMissingObserved() {

		return attributeMissingObserved.color;
	}
	
	public Color getColorMissingObservedNoFalseAlarm() {

		return attributeMissingObservedNoFalseAlarm.color;
	}
	
	public String getTextMissingObserved() {
		
		return attributeMissingObserved.text;
	}
	
	public String getTextMissingObservedNoFalseAlarm() {
		
		return attributeMissingObservedNoFalseAlarm.text;
	}

	public Color getColorMissingForecast() {
		
		return attributeMissingForecast.color;
	}
	
	public String getTextMissingForecast() {
		
		return attributeMissingForecast.text;
	}
	
	public Map getLevelThresholdIds() {
		
		return levelThresholdIds;
	}
	
	public Map getRateThresholdIds() {
		
		return rateThresholdIds;
	}

	public Map<String, String> getMaxThresholdIds() {

		return maxThresholdIds;
	}
	
	/**
	 * True when at least one of the three id maps has an entry; the maps are created even when the
	 * file lists no ids, so none of them is null here.
	 */
	public boolean isAnyThresholdIdConfigured() {
		
		if (levelThresholdIds.size() > 0 || rateThresholdIds.size() > 0 || maxThresholdIds.size() > 0)
			return true;
		else
			return false;
	}
	
	public Map getForecastModulesInstances() {
		
		return forecastModulesInstances;
	}
	
	/**
	 * Delegates to the time series sets of the groups and passes the start time through unchanged.
	 */
	public Locations getLocations(long startPeriodDefaultStart) {
		
		return groups.getTimeSeriesSets().getLocations(startPeriodDefaultStart);
	}

	public Parameters getParameters() {
		
		return groups.getTimeSeriesSets().getParameters();
	}
	
	public boolean isWarningMessage() {
		
		return warningMessage;
	}
	
	/**
	 * The three threshold id maps are built and validated first, then the periods, then the
	 * groups, module instances, parameter pairs and display attributes; the first failure stops
	 * the whole load.
	 */
	private void unmarshal(ConfigFile configFile,long startTime) throws Exception {
		
		displayComplexType = (ThresholdSkillScoreDisplayComplexType) configFile.unmarshal(ThresholdSkillScoreDisplayComplexType.class);	
		
		ThresholdSkillScoreDisplayGeneralComplexType displayGeneral = displayComplexType.getGeneral();
		
		levelThresholdIds = createLevelThresholdIds(displayGeneral.enumerateLevelThresholdId());
		rateThresholdIds = createRateThresholdIds(displayGeneral.enumerateRateThresholdId());
		maxThresholdIds = createMaxThresholdIds(displayGeneral.enumerateMaxThresholdId());

		// Non-unique int ids do not stop loading; threshold matching still runs, so only the flag
		// and the log entry record the problem.
		if (!regionConfig.getThresholdGroups().areAllIntIdsUnique()) {
			warningMessage = true;
			String message = "IntId's in Thresholds.xml are not unique ! Threshold events cannot be identify unambiguously, so the threshold-matching in ThresholdSkillScoreDisplay may be not correct !";
			log.error(message);
		}
		minTimeZeroDifference = 
			ThresholdSkillScoreUtil.getPeriodLength(
				displayGeneral.getEventMatchingCriteriaGroup().getMinTimeZeroDifference(), configFile);
		maxTimeZeroDifference = 
			ThresholdSkillScoreUtil.getPeriodLength(
				displayGeneral.getEventMatchingCriteriaGroup().getMaxTimeZeroDifference(), configFile);
		defaultEarlyDifference = 
			ThresholdSkillScoreUtil.getPeriodLength(
				displayGeneral.getEventMatchingCriteriaGroup().getEarlyDifference(), configFile);
		defaultLateDifference =
			ThresholdSkillScoreUtil.getPeriodLength(
				displayGeneral.getEventMatchingCriteriaGroup().getLateDifference(), configFile);
		// startTime is passed on so the groups can be built relative to it.
		groups = ThresholdSkillScoreGroups.createGroupsFromCastor(displayComplexType, regionConfig,startTime);
		//validate entries from castor
		groups.validate();
		
		// source type 2: forecast runs
		forecastModulesInstances = groups.getModuleInstances(2);
		
		parameterPairs = createParameterPairs(displayComplexType.getGeneral());
		
		createDisplayAttributes(displayComplexType.getGeneral());
	}
	
	/**
	 * Each of the four periods is checked in turn, and the first one out of range throws with its
	 * configuration name in the message.
	 */
	private void checkConfiguration() throws Exception {
		
		checkRelativeTime(minTimeZeroDifference, "minTimeZeroDifference");
		checkRelativeTime(maxTimeZeroDifference, "maxTimeZeroDifference");
		checkRelativeTime(defaultEarlyDifference, "earlyDifference");
		checkRelativeTime(defaultLateDifference, "lateDifference");

	}
	
	/**
	 * @param displayGeneral
	 * @return ArrayList with pairs
	 * @throws Exception
	 */
	private ArrayList createParameterPairs(ThresholdSkillScoreDisplayGeneralComplexType displayGeneral) throws Exception {
		
		// Keyed by a composite of both ids, so the map both detects duplicate pairs and collects
		// the result.
		HashMap map = new HashMap(0);
		RegionParameters parameters = regionConfig.getParameters();
		
		ThresholdSkillScoreParameterPairComplexType pairComplexType;
		ParameterObservedParameterForecast parameterPair;
		
		Enumeration enumeration = displayGeneral.enumerateParameterPairs();
		
		while (enumeration.hasMoreElements()) {

			pairComplexType	= (ThresholdSkillScoreParameterPairComplexType) enumeration.nextElement();
			
			String parameterIdObs = pairComplexType.getParameterIdObs();
			String parameterIdFor = pairComplexType.getParameterIdFor();

			// An id unknown to the region parameters gives null, which the next two checks turn
			// into a ValidationException that names the id and the file.
			Parameter observedParameter = parameters.get(parameterIdObs);
			Parameter forecastParameter = parameters.get(parameterIdFor);
			
			if (observedParameter == null)
				throw new ValidationException("Wrong observed parameter Id in parameterPairs: " + parameterIdObs + " . File" + configFile.getUrl());
			
			if (forecastParameter == null)
				throw new ValidationException("Wrong forecast parameter Id in parameterPairs: " + parameterIdFor + " . File" + configFile.getUrl());

			// The equality test ignores case, so "H" paired with "h" is rejected, while the
			// duplicate test below compares keys with case.
			if (parameterIdObs.equalsIgnoreCase(parameterIdFor))
				throw new ValidationException("Parameters in the pair are equal: " + parameterIdObs + " - " + parameterIdFor + " . File" + configFile.getUrl());
			
			parameterPair = new ParameterObservedParameterForecast(observedParameter, forecastParameter);
			
			// The length prefix keeps different pairs apart: observed "AB" with forecast "C" gives
			// "2:ABC", while observed "A" with forecast "BC" gives "1:ABC".
			String key = parameterIdObs.length() + ":" + parameterIdObs + parameterIdFor;
			
			if (map.get(key) != null) 
				throw new ValidationException("Parameter pair already exists: " + parameterIdObs + " - " + parameterIdFor + " . File" + configFile.getUrl());
			
			map.put(key, parameterPair);
		}
		
		// An empty enumeration yields an empty list, not null.
		return new ArrayList(map.values());
	}

	/**
	 * For each of the three configurable attributes: an absent element keeps the field default, an
	 * element with an attribute map reference is resolved through getDisplayAttribute, and an
	 * element without one uses its own colour with a fixed text.
	 */
	private void createDisplayAttributes(ThresholdSkillScoreDisplayGeneralComplexType displayGeneral) throws Exception{
		
		ThresholdSkillScoreAttributeComplexTypeSequence sequence;
		
		ThresholdSkillScoreAttributeComplexType compAttributeMatching = displayGeneral.getAttributeMatching();
		
		if (compAttributeMatching != null) {
			sequence = compAttributeMatching.getThresholdSkillScoreAttributeComplexTypeSequence();
			if (sequence != null)
				attributeMatching = getDisplayAttribute(sequence.getAttributeMapId(), 
										sequence.getAttributeValue(), PredefinedColor.THRESHOLD_SKILL_SCORE_MATCHING.getColor());
			else {
				Color color = CastorUtils.createColorFromCastor(compAttributeMatching.getColor(), configFile);
				attributeMatching = new DisplayAttribute(color, "matching");
			}
		}
			
		ThresholdSkillScoreAttributeComplexType compAttributeMissingObserved = displayGeneral.getAttributeMissingObserved();
		
		if (compAttributeMissingObserved != null) {
			sequence = compAttributeMissingObserved.getThresholdSkillScoreAttributeComplexTypeSequence();
			if (sequence != null)
				attributeMissingObserved = getDisplayAttribute(sequence.getAttributeMapId(), sequence.getAttributeValue(),
														PredefinedColor.THRESHOLD_SKILL_SCORE_MISSING_OBSERVED.getColor());
			else {
				Color color = CastorUtils.createColorFromCastor(compAttributeMissingObserved.getColor(), configFile);
				attributeMissingObserved = new DisplayAttribute(color, "missing observed");
			}
		}

		ThresholdSkillScoreAttributeComplexType compAttributeMissingForecast = displayGeneral.getAttributeMissingForecast();
		
		if (compAttributeMissingForecast != null) {
			sequence = compAttributeMissingForecast.getThresholdSkillScoreAttributeComplexTypeSequence();
			if (sequence != null)
				attributeMissingForecast = getDisplayAttribute(sequence.getAttributeMapId(), sequence.getAttributeValue(), 
														PredefinedColor.THRESHOLD_SKILL_SCORE_MISSING_FORECAST.getColor());
			else{
				Color color = CastorUtils.createColorFromCastor(compAttributeMissingForecast.getColor(), configFile);
				attributeMissingForecast = new DisplayAttribute(color, "missing forecast");
			}
		}

		attributeMissingObservedNoFalseAlarm = 
					new DisplayAttribute(PredefinedColor.THRESHOLD_SKILL_SCORE_MISSING_OBSERVED_NO_FALSE_ALARM.getColor(),"missing observed");
	}

	/**
	 * Looks up the value attribute map by id and picks the attributes for the given value; a
	 * missing map or a value with no attributes raises a ValidationException that names the map
	 * and the file.
	 */
	private DisplayAttribute getDisplayAttribute(String mapId, float value, Color defaultColor) throws Exception {
		
		ValueAttributeMap valueAttributeMap = regionConfig.getValueAttributeMaps().getValueAttributeMap(mapId); 
		if (valueAttributeMap == null)
			throw new ValidationException("No ValueAttributeMap found for map id " + mapId + ".  File" + configFile.getUrl());

		ValueAttributeMap.Attributes attributes = valueAttributeMap.getAttributes(value);
		if (attributes == null)
			throw new ValidationException("No attributes found in att.map " + mapId + " for value " + value + ".  File" + configFile.getUrl());
			
		Color color;
		String colour = attributes.getColour();
		
		// An empty colour entry in the attribute map falls back to the predefined colour for that
		// kind of event.
		if (colour.length() < 1)
			color = defaultColor;
		else {
			// A colour that cannot be parsed is logged and leaves the colour null instead of
			// failing the load, so the colour getters can return null.
			try {
				color = CastorUtils.createColorFromCastor(colour, configFile);
			} catch (Exception e) {
				log.error(e);
				color = null;
			}
		}
		
		// The text comes from the attribute description, trimmed of surrounding spaces.
		String text = (attributes.getDescription()).trim();

		return new DisplayAttribute(color, text);
	}
	
	private void checkRelativeTime(long value, String name) throws Exception {
		
		// The int product 99*7*24*3600 is 59,875,200 and fits, and the final 1000L makes the bound
		// the long 59,875,200,000 ms. A 30 second period (30,000 ms) falls below the 60,000 ms
		// minimum and throws.
		if (value < 60*1000 || value > 99*7*24*3600*1000L) 
			throw new ValidationException("Period specifying " + name + " must be between 1 minute and 99 weeks ! File" + configFile.getUrl());
			
	}

	/**
	 * Throws if ids are configured while the thresholds configuration has no level thresholds, or
	 * if any id is unknown. Repeated ids are kept once in first-seen order, so "a","b","a" gives
	 * {a=a, b=b}.
	 */
	private Map createLevelThresholdIds(Enumeration enumeration) throws Exception {		
		
		Map map = new LinkedHashMap(0);
		String thresholdId;
		ThresholdGroups thresholdGroups = regionConfig.getThresholdGroups();
		
		if (thresholdGroups.getLevelThresholdsCount() < 1 && enumeration.hasMoreElements())
				throw new ValidationException("You cannot configure levelThresholdId because  there are no level thresholds configured in "
											  + "thresholds.xml !");
		
		while (enumeration.hasMoreElements()) {
			
			thresholdId = (String) enumeration.nextElement();	
			
			if (thresholdGroups.getLevelThreshold(thresholdId) == null)
				throw new ValidationException("levelThresholdId " + thresholdId + " does not exist in thresholds.xml !");
				
			if (map.get(thresholdId) == null)
				map.put(thresholdId,thresholdId);
			}
 
		return map;
	}

	/**
	 * Same rules as createLevelThresholdIds, checked against the rate thresholds.
	 */
	private Map createRateThresholdIds(Enumeration enumeration) throws Exception {		
		
		Map map = new LinkedHashMap(0);
		String thresholdId;
		ThresholdGroups thresholdGroups = regionConfig.getThresholdGroups();
		
		if (thresholdGroups.getRateThresholdsCount() < 1 && enumeration.hasMoreElements())
				throw new ValidationException("You cannot configure rateThresholdId because " +
											  " there are no rate thresholds configured in thresholds.xml !");
		
		while (enumeration.hasMoreElements()) {
			
			thresholdId = (String) enumeration.nextElement();	
			
			if (thresholdGroups.getRateThreshold(thresholdId) == null)
				throw new ValidationException("rateThresholdId " + thresholdId + " does not exist in thresholds.xml !");
		 
			if (map.get(thresholdId) == null)
				map.put(thresholdId,thresholdId);
			}
 
		return map;
	}

	/**
	 * Same rules as createLevelThresholdIds, checked against the max thresholds.
	 */
	private Map<String, String> createMaxThresholdIds(Enumeration<String> enumeration) throws Exception {

		Map<String, String> map = new LinkedHashMap<String, String>(0);
		String thresholdId;
		ThresholdGroups thresholdGroups = regionConfig.getThresholdGroups();

		if (thresholdGroups.getMaxThresholdsCount() < 1 && enumeration.hasMoreElements())
			throw new ValidationException("You cannot configure maxThresholdId because there are no max thresholds configured in thresholds.xml !");

		while (enumeration.hasMoreElements()) {

			thresholdId = (String) enumeration.nextElement();

			if (thresholdGroups.getMaxThreshold(thresholdId) == null)
				throw new ValidationException("maxThresholdId " + thresholdId + " does not exist in thresholds.xml !");

			if (map.get(thresholdId) == null)
				map.put(thresholdId, thresholdId);
		}

		return map;
	}

	/**
	 * Pairs a colour with its legend text; the colour may be null when getDisplayAttribute could
	 * not parse the configured value.
	 */
	private static class DisplayAttribute {
		private Color color;
		private String text;
		
		public DisplayAttribute(Color color, String text) {
			
			this.color = color;
			this.text = text;
		}
	}
}
