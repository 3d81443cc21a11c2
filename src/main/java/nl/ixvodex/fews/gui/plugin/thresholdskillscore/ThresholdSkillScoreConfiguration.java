/*
 * Reads the threshold skill score display configuration file and turns it into ready-made settings
 * checked against the region configuration: threshold id maps, time zero matching periods, groups,
 * parameter pairs and the colours and texts used to show matching and missing events. All work
 * happens in the constructor, which first unmarshals and builds everything and then checks the
 * four periods, so a finished object has passed every check. Any bad reference or value ends
 * construction with a ValidationException that names the file URL. The getters only hand out the
 * prepared values.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType;
import nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexTypeSequence;
import nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayComplexType;
import nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayGeneralComplexType;
import nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.HtmlColor;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ThresholdSkillScoreConfiguration {
    private static final Logger log = Logger.getLogger(ThresholdSkillScoreConfiguration.class);

    private ConfigFile configFile;
    private RegionConfig regionConfig;
    private ThresholdSkillScoreDisplayComplexType displayComplexType;
    /**
     * Set to true when the threshold int ids are not unique.
     */
    private boolean warningMessage = false;

    /**
     * Periods in milliseconds as returned by ThresholdSkillScoreUtil.getPeriodLength;
     * checkConfiguration requires each of them to lie between 1 minute and 99 weeks.
     */
    private long minTimeZeroDifference;
    private long maxTimeZeroDifference;
    private long defaultEarlyDifference;
    private long defaultLateDifference;

    /**
     * Defaults used when the file has no entry for that attribute; createDisplayAttributes
     * replaces them when an entry is present.
     */
    private DisplayAttribute attributeMatching = new DisplayAttribute(Color.green, "matching");
    private DisplayAttribute attributeMissingObserved = new DisplayAttribute(Color.orange, "missing observed");
    private DisplayAttribute attributeMissingForecast = new DisplayAttribute(Color.yellow, "missing forecast");
    /**
     * Never kept: createDisplayAttributes always replaces it with a light yellow colour.
     */
    private DisplayAttribute attributeMissingObservedNoFalseAlarm = new DisplayAttribute(Color.white, "missing observed");

    private ThresholdSkillScoreGroups groups;
    /**
     * For the level, rate and max maps, each key equals its value, and entries keep the order of
     * first appearance in the file.
     */
    private Map levelThresholdIds;
    private Map rateThresholdIds;
    private Map<String, String> maxThresholdIds;

    /**
     * Holds ParameterObservedParameterForecast objects built by createParameterPairs.
     */
    private ArrayList parameterPairs;
    private Map forecastModulesInstances;


    /**
     * Both arguments are required; construction fails with IllegalArgumentException on null, and
     * with DataStoreException or ValidationException when the file cannot be read or does not
     * agree with the region configuration.
     */
    public ThresholdSkillScoreConfiguration(ConfigFile configFile, RegionConfig regionConfig) throws DataStoreException, ValidationException {
        if (configFile == null)
            throw new IllegalArgumentException("Argument 'configFile' is null !");
        if (regionConfig == null)
            throw new IllegalArgumentException("Argument 'regionConfig' is null !");

        this.configFile = configFile;
        this.regionConfig = regionConfig;

        // Must run first: checkConfiguration reads the periods that unmarshal fills in.
        unmarshal(this.configFile);
        checkConfiguration();
    }

    public String getConfigFile() {
        return configFile.getUrl();
    }

    public String getDisplayName() {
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
     * True as soon as any one of the level, rate or max maps has an entry.
     */
    public boolean isAnyThresholdIdConfigured() {
        if (levelThresholdIds.size() <= 0 && rateThresholdIds.size() <= 0 && maxThresholdIds.size() <= 0) {
            return false;
        }
        return true;
    }

    public Map getForecastModulesInstances() {
        return forecastModulesInstances;
    }

    public Locations getLocations() {
        // Locations and parameters come from the groups' time series sets, so groups must already
        // be built, which the constructor ensures.
        return groups.getTimeSeriesSets().getLocations();
    }

    public Parameters getParameters() {
        return groups.getTimeSeriesSets().getParameters();
    }

    public boolean isWarningMessage() {
        return warningMessage;
    }

    private void unmarshal(ConfigFile displayConfigFile) throws DataStoreException, ValidationException {
        // The whole file is parsed once here; every later step reads from the parsed object.
        displayComplexType = displayConfigFile.unmarshal(ThresholdSkillScoreDisplayComplexType.class);

        ThresholdSkillScoreDisplayGeneralComplexType generalComplexType = displayComplexType.getGeneral();

        // Each of these throws ValidationException when an id is unknown in the threshold
        // configuration.
        levelThresholdIds = createLevelThresholdIds(generalComplexType.enumerateLevelThresholdId());
        rateThresholdIds = createRateThresholdIds(generalComplexType.enumerateRateThresholdId());
        maxThresholdIds = createMaxThresholdIds(generalComplexType.enumerateMaxThresholdId());

        // Non-unique int ids do not stop loading: an error is logged and warningMessage is set so
        // the display can warn the user.
        if (!regionConfig.getThresholdGroups().areAllIntIdsUnique()) {
            warningMessage = true;
            log.error("IntId's in Thresholds.xml are not unique ! Threshold events cannot be identify unambiguously, so the threshold-matching in ThresholdSkillScoreDisplay may be not correct !");
        }
        this.minTimeZeroDifference = ThresholdSkillScoreUtil.getPeriodLength(generalComplexType.getEventMatchingCriteriaGroup().getMinTimeZeroDifference());
        this.maxTimeZeroDifference = ThresholdSkillScoreUtil.getPeriodLength(generalComplexType.getEventMatchingCriteriaGroup().getMaxTimeZeroDifference());
        this.defaultEarlyDifference = ThresholdSkillScoreUtil.getPeriodLength(generalComplexType.getEventMatchingCriteriaGroup().getEarlyDifference());
        this.defaultLateDifference = ThresholdSkillScoreUtil.getPeriodLength(generalComplexType.getEventMatchingCriteriaGroup().getLateDifference());

        // The groups are validated before the module instances are read from them, so invalid
        // groups stop loading at this point.
        groups = ThresholdSkillScoreGroups.createGroupsFromCastor(displayComplexType, regionConfig);
        groups.validate();
        forecastModulesInstances = groups.getModuleInstances(2);
        // Parameter pairs and display attributes are built from the same general section used
        // above.
        parameterPairs = createParameterPairs(displayComplexType.getGeneral());
        createDisplayAttributes(displayComplexType.getGeneral());
    }

    /**
     * Each of the four periods is checked in turn; the first one out of range ends construction
     * with its name in the message.
     */
    private void checkConfiguration() throws ValidationException {
        checkRelativeTime(minTimeZeroDifference, "minTimeZeroDifference");
        checkRelativeTime(maxTimeZeroDifference, "maxTimeZeroDifference");
        checkRelativeTime(defaultEarlyDifference, "earlyDifference");
        checkRelativeTime(defaultLateDifference, "lateDifference");
    }

    /**
     * Every pair in the file must name two known parameter ids that differ when compared without
     * case, and each ordered pair may appear only once. The key is the list of both ids in order,
     * so an observed A with forecast B and an observed B with forecast A are two different pairs.
     * With no pairs configured the result is an empty list.
     */
    private ArrayList createParameterPairs(ThresholdSkillScoreDisplayGeneralComplexType generalComplexType) throws ValidationException {
        HashMap map = new HashMap(0);
        Parameters parameters = regionConfig.getParameters();
        Enumeration e = generalComplexType.enumerateParameterPairs();
        while (e.hasMoreElements()) {
            ThresholdSkillScoreParameterPairComplexType pairComplexType = (ThresholdSkillScoreParameterPairComplexType) e.nextElement();

            String parIdObs = pairComplexType.getParameterIdObs();
            String parIdFor = pairComplexType.getParameterIdFor();
            Parameter parObs = parameters.get(parIdObs);
            Parameter parFor = parameters.get(parIdFor);
            if (parObs == null)
                throw new ValidationException("Wrong observed parameter Id in parameterPairs: " + parIdObs + " . File" + configFile.getUrl());
            if (parFor == null)
                throw new ValidationException("Wrong forecast parameter Id in parameterPairs: " + parIdFor + " . File" + configFile.getUrl());
            // Rejects pairs such as "H" and "h" as well as identical ids, because the comparison
            // ignores case.
            if (parIdObs.equalsIgnoreCase(parIdFor))
                throw new ValidationException("Parameters in the pair are equal: " + parIdObs + " - " + parIdFor + " . File" + configFile.getUrl());
            ParameterObservedParameterForecast parameterPair = new ParameterObservedParameterForecast(parObs, parFor);
            // A List compares by its elements, so two pairs with the same ids in the same order
            // produce equal keys.
            Object key = Arrays.asList(parIdObs, parIdFor);
            if (map.get(key) != null)
                throw new ValidationException("Parameter pair already exists: " + parIdObs + " - " + parIdFor + " . File" + configFile.getUrl());
            map.put(key, parameterPair);
        }
        // Built from HashMap values, so the list order does not follow the order in the file.
        return new ArrayList(map.values());
    }

    /**
     * For each of the three configurable attributes: no entry keeps the default; an entry with a
     * sequence takes colour and text from a value attribute map; an entry without one uses its
     * single colour with a fixed text.
     */
    private void createDisplayAttributes(ThresholdSkillScoreDisplayGeneralComplexType generalComplexType) throws ValidationException {
        ThresholdSkillScoreAttributeComplexType attributeComplexType = generalComplexType.getAttributeMatching();
        if (attributeComplexType != null) {
            ThresholdSkillScoreAttributeComplexTypeSequence sequence = attributeComplexType.getThresholdSkillScoreAttributeComplexTypeSequence();
            if (sequence != null) {
                attributeMatching = getDisplayAttribute(sequence.getAttributeMapId(), sequence.getAttributeValue(), Color.green);
            } else { //There is only one color
                Color color = CastorUtils.createColorFromCastor(attributeComplexType.getColor());
                attributeMatching = new DisplayAttribute(color, "matching");
            }
        }
        attributeComplexType = generalComplexType.getAttributeMissingObserved();
        if (attributeComplexType != null) {
            ThresholdSkillScoreAttributeComplexTypeSequence sequence = attributeComplexType.getThresholdSkillScoreAttributeComplexTypeSequence();
            if (sequence != null) {
                attributeMissingObserved = getDisplayAttribute(sequence.getAttributeMapId(), sequence.getAttributeValue(), Color.orange);
            } else { //There is only one color
                Color color = CastorUtils.createColorFromCastor(attributeComplexType.getColor());
                attributeMissingObserved = new DisplayAttribute(color, "missing observed");
            }
        }

        attributeComplexType = generalComplexType.getAttributeMissingForecast();
        if (attributeComplexType != null) {
            ThresholdSkillScoreAttributeComplexTypeSequence sequence = attributeComplexType.getThresholdSkillScoreAttributeComplexTypeSequence();
            if (sequence != null) {
                attributeMissingForecast = getDisplayAttribute(sequence.getAttributeMapId(), sequence.getAttributeValue(), Color.yellow);
            } else { //There is only one color
                Color color = CastorUtils.createColorFromCastor(attributeComplexType.getColor());
                attributeMissingForecast = new DisplayAttribute(color, "missing forecast");
            }
        }
        // Always set here, whatever the file says, to a pale yellow of RGB 255, 255, 200 with the
        // same text as missing observed.
        attributeMissingObservedNoFalseAlarm = new DisplayAttribute(new Color(255, 255, 200), "missing observed");
    }

    /**
     * Looks up the attribute map by id and then the attributes for the given value, and fails if
     * either is absent. For example, an entry for missing observed whose attributes have an empty
     * colour gets orange, the default passed in, with the trimmed description as its text.
     */
    private DisplayAttribute getDisplayAttribute(String mapId, float value, Color defaultColor) throws ValidationException {
        ValueAttributeMap attMap = regionConfig.getValueAttributeMaps().getValueAttributeMap(mapId);
        if (attMap == null)
            throw new ValidationException("No ValueAttributeMap found for map id " + mapId + ".  File" + configFile.getUrl());

        ValueAttributeMap.Attributes attributes = attMap.getAttributes(value);
        if (attributes == null)
            throw new ValidationException("No attributes found in att.map " + mapId + " for value " + value + ".  File" + configFile.getUrl());

        String strColor = attributes.getColour();
        Color color;
        // An empty colour string means none was configured, so the caller's default colour is
        // used.
        if (strColor.length() < 1)
            color = defaultColor;
        else color = HtmlColor.get(strColor);
        String text = attributes.getDescription().trim();

        return new DisplayAttribute(color, text);
    }

    /**
     * Period must lie between 1 minute and 99 weeks (in milliseconds).
     */
    private void checkRelativeTime(long relTime, String info) throws ValidationException {
        // 60000 ms is 1 minute and 59875200000 ms is 99 weeks (99 × 7 × 24 × 3600 × 1000); both
        // bounds are allowed.
        if (relTime < 60000L || relTime > 59875200000L)
            throw new ValidationException("Period specifying " + info + " must be between 1 minute and " + "99 weeks ! File" + configFile.getUrl());
    }

    /**
     * Return map where key and values are threshold ids of level thresholds.
     */
    private Map createLevelThresholdIds(Enumeration confThrIds) throws ValidationException {
        // Listing ids when the threshold configuration has no level thresholds at all is an error;
        // each listed id must exist there, and repeated ids are silently kept once. No ids listed
        // gives an empty map.
        LinkedHashMap thresholdIds = new LinkedHashMap(0);
        ThresholdGroups thresholdGroups = regionConfig.getThresholdGroups();
        if (thresholdGroups.getLevelThresholdsCount() < 1 && confThrIds.hasMoreElements())
            throw new ValidationException("You cannot configure levelThresholdId because  there are no level thresholds configured in thresholds.xml !");

        Enumeration e = confThrIds;
        while (e.hasMoreElements()) {
            String thrId = (String) e.nextElement();
            if (thresholdGroups.getLevelThreshold(thrId) == null)
                throw new ValidationException("levelThresholdId " + thrId + " does not exist in thresholds.xml !");
            if (thresholdIds.get(thrId) == null) {
                thresholdIds.put(thrId, thrId);
            }
        }
        return thresholdIds;
    }

    /**
     * Returns map where key and values are threshold ids of rate thresholds.
     */
    private Map createRateThresholdIds(Enumeration confThrIds) throws ValidationException {
        // Follows the same rules as the level map, against rate thresholds: ids listed with none
        // configured is an error, unknown ids fail, and repeats are kept once.
        LinkedHashMap thresholdIds = new LinkedHashMap(0);
        ThresholdGroups thresholdGroups = regionConfig.getThresholdGroups();
        if (thresholdGroups.getRateThresholdsCount() < 1 && confThrIds.hasMoreElements())
            throw new ValidationException("You cannot configure rateThresholdId because  there are no rate thresholds configured in thresholds.xml !");

        Enumeration e = confThrIds;
        while (e.hasMoreElements()) {
            String thrId = (String) e.nextElement();
            if (thresholdGroups.getRateThreshold(thrId) == null)
                throw new ValidationException("rateThresholdId " + thrId + " does not exist in thresholds.xml !");
            if (thresholdIds.get(thrId) == null) {
                thresholdIds.put(thrId, thrId);
            }
        }
        return thresholdIds;
    }

    /**
     * Returns map where key and values are threshold ids of max thresholds.
     */
    private Map<String, String> createMaxThresholdIds(Enumeration<String> confThrIds) throws ValidationException {
        // Follows the same rules again, against max thresholds.
        LinkedHashMap<String, String> thresholdIds = new LinkedHashMap<String, String>(0);
        ThresholdGroups thresholdGroups = regionConfig.getThresholdGroups();
        if (thresholdGroups.getMaxThresholdsCount() < 1 && confThrIds.hasMoreElements())
            throw new ValidationException("You cannot configure maxThresholdId because there are no max thresholds configured in thresholds.xml !");

        Enumeration<String> e = confThrIds;
        while (e.hasMoreElements()) {
            String thrId = e.nextElement();
            if (thresholdGroups.getMaxThreshold(thrId) == null)
                throw new ValidationException("maxThresholdId " + thrId + " does not exist in thresholds.xml !");
            if (thresholdIds.get(thrId) == null) {
                thresholdIds.put(thrId, thrId);
            }
        }
        return thresholdIds;
    }


    /**
     * One colour with its legend text, used for matching and missing events in the display.
     */
    private class DisplayAttribute {
        private Color color;
        private String text;

        public DisplayAttribute(Color color, String text) {
            this.color = color;
            this.text = text;
        }
    }
}
