/*
 * Builds the warning levels for a region, either from the threshold warning levels config file or,
 * when that file is absent or unreadable, from generated defaults with severities 0 to 19. Each
 * level is stored twice, keyed by id and by severity, and the same levels are also exported as a
 * value attribute map whose values are the severities. Configured levels get severities in order
 * of appearance starting at 0, and the first one becomes the shared ThresholdWarningLevel.NONE. A
 * missing-data entry reuses the shared NO_DATA. Because create rewrites the id, name and colour of
 * these two static objects, each call also changes them for instances built earlier.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;

import nl.ixvodex.fews.castor.AttributesComplexType;
import nl.ixvodex.fews.castor.ThresholdWarningLevelComplexType;
import nl.ixvodex.fews.castor.ThresholdWarningLevelsComplexType;
import nl.ixvodex.fews.castor.ValueAttributeMapComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.IntSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ThresholdWarningLevels {

    private static final Logger log = LogManager.getLogger();

    /**
     * Empty instance with no levels and ValueAttributeMap.NONE; toString prints it as "NONE".
     */
    public static final ThresholdWarningLevels NONE = new ThresholdWarningLevels();
    private final HashMap<String, ThresholdWarningLevel> idThresholdWarningLevelHashMap;
    /**
     * Filled by the constructor from the id map with one level per severity; the severity lookup,
     * getAllLevels and getMaxWarningLevel read only this map.
     */
    private final HashMap<Integer, ThresholdWarningLevel> severityThresholdWarningLevelHashMap = new HashMap<>();
    private final ValueAttributeMap valueAttributesMap;

    private ThresholdWarningLevels() {
        this.idThresholdWarningLevelHashMap = new HashMap<>();
        this.valueAttributesMap = ValueAttributeMap.NONE;
    }

    /**
     * The given id map is kept as it is, and the severity map is derived from its values.
     */
    private ThresholdWarningLevels(HashMap<String, ThresholdWarningLevel> idThresholdWarningLevelHashMap,
                                   ValueAttributeMap valueAttributesMap) {
        Arguments.require
                .notNull(idThresholdWarningLevelHashMap)
                .notNull(valueAttributesMap);
        this.idThresholdWarningLevelHashMap = idThresholdWarningLevelHashMap;
        // add thresholdWarningLevels to severityThresholdWarningLevelHashMap AND check uniqueness of severity
        for (ThresholdWarningLevel thresholdWarningLevel : this.idThresholdWarningLevelHashMap.values()) {
            final int severity = thresholdWarningLevel.getSeverity();
            // Two levels with the same severity are rejected with IllegalArgumentException, so a
            // severity lookup can never be ambiguous.
            if (severityThresholdWarningLevelHashMap.containsKey(severity)) {
                throw new IllegalArgumentException(String.format("Multiple thresholdWarningLevels defined with severity %d. Each thresholdWarningLevel must have a unique severity.", severity));
            }
            severityThresholdWarningLevelHashMap.put(severity, thresholdWarningLevel);
        }

        this.valueAttributesMap = valueAttributesMap;
    }

    static ThresholdWarningLevels create(ConfigFileSelection<RegionConfigType> configSelection, Icons icons) {
        Arguments.require
                .notNull(configSelection)
                .notNull(icons);

        // A null result means the region has no such file, and the generated defaults are used
        // instead.
        ConfigFile thresholdWarningLevelsConfig = configSelection.get(RegionConfigType.THRESHOLD_WARNING_LEVELS);

        if (thresholdWarningLevelsConfig == null) {
            return generateWarningLevels(icons);
        }

        ThresholdWarningLevelsComplexType levelsConfig;
        try {
            levelsConfig = thresholdWarningLevelsConfig.unmarshal(ThresholdWarningLevelsComplexType.class);
        } catch (Exception e) {
            // An unreadable file is logged and also falls back to the generated defaults instead
            // of failing the caller.
            log.error("Config.Error: %s", e);
            return generateWarningLevels(icons);
        }

        HashMap<String, ThresholdWarningLevel> idThresholdWarningLevelHashMap = new HashMap<>();
        ValueAttributeMapComplexType valueAttributes = new ValueAttributeMapComplexType();
        valueAttributes.setId("ThresholdWarningLevels");

        // The missing-data entry goes into the id map before the ordinary levels, so a later level
        // with the same id is skipped as a duplicate. It keeps NO_DATA's severity of -1 and gets
        // no value attribute entry.
        if (levelsConfig.getMissingDataThreshold() != null) {
            ThresholdWarningLevelComplexType noDataLevelConfig = levelsConfig.getMissingDataThreshold();
            final Color color = validateColorFromCastor(noDataLevelConfig, Color.WHITE, thresholdWarningLevelsConfig);
            ThresholdWarningLevel.initNoData(noDataLevelConfig.getId(), noDataLevelConfig.getName(), color);
            idThresholdWarningLevelHashMap.put(noDataLevelConfig.getId(), ThresholdWarningLevel.NO_DATA);
        }

        // Starts at NONE's severity, which is always 0 because that field is final. Example:
        // levels A, B, C in the file give A severity 0 (as NONE), B severity 1 and C severity 2.
        int severity = ThresholdWarningLevel.NONE.getSeverity();
        for (ThresholdWarningLevelComplexType thresholdLevelConfig : levelsConfig.getThresholdWarningLevel()) {
            String id = thresholdLevelConfig.getId();

            // Duplicates are skipped before severity is incremented, so they use up no number; ids
            // A, A, B give severities 0 and 1.
            if (idThresholdWarningLevelHashMap.containsKey(id)) {
                log.error("Config.Error:Multiple threshold warning levels defined with id '%s'. Please change threshold warning levels configuration so that each threshold warning level has a unique id.%n%s", id, thresholdWarningLevelsConfig);
                continue;
            }

            String name = thresholdLevelConfig.getName();

            Color color = validateColorFromCastor(thresholdLevelConfig, Color.RED, thresholdWarningLevelsConfig);

            // Each icon is looked up only when its name is configured; otherwise it stays null.
            BufferedImageIcon warningIcon = (thresholdLevelConfig.getIconName() == null) ? null : icons.get(thresholdLevelConfig.getIconName(), null, thresholdWarningLevelsConfig);

            BufferedImageIcon historicWarningOverlayIcon = (thresholdLevelConfig.getHistoricOverlayIconName() == null) ? null : icons.get(thresholdLevelConfig.getHistoricOverlayIconName(), null, thresholdWarningLevelsConfig);

            BufferedImageIcon forecastWarningOverlayIcon = (thresholdLevelConfig.getForecastOverlayIconName() == null) ? null : icons.get(thresholdLevelConfig.getForecastOverlayIconName(), null, thresholdWarningLevelsConfig);

            String symbolId = thresholdLevelConfig.getSymbolId();

            // The first accepted level becomes the shared NONE. Only its id, name and colour are
            // replaced, so the icons and symbol id read above are not stored for it.
            if (severity == ThresholdWarningLevel.NONE.getSeverity()) {
                ThresholdWarningLevel.initNone(id, name, color);
                idThresholdWarningLevelHashMap.put(id, ThresholdWarningLevel.NONE);
            } else {
                idThresholdWarningLevelHashMap.put(
                        id,
                        new ThresholdWarningLevel(
                                id,
                                name,
                                color,
                                warningIcon,
                                historicWarningOverlayIcon,
                                forecastWarningOverlayIcon,
                                symbolId,
                                severity));
            }

            // The attribute entry uses the raw colour string and icon name from the config, not
            // the validated Color or the loaded icon.
            valueAttributes.addAttributes(createAttributes(severity, name, thresholdLevelConfig.getColor(), thresholdLevelConfig.getIconName()));
            severity++;
        }

        ValueAttributeMap castorValueAttributeMap = new ValueAttributeMap(valueAttributes);
        return new ThresholdWarningLevels(idThresholdWarningLevelHashMap, castorValueAttributeMap);
    }

    /**
     * Converts the configured colour and applies the opaqueness percentage as alpha; 50 percent
     * gives (int) (0.5 * 255) = 127, and no percentage gives 255. Only a thrown exception yields
     * defaultColor; a null colour from CastorUtils is returned as null.
     */
    private static Color validateColorFromCastor(ThresholdWarningLevelComplexType levelConfig, Color defaultColor, ConfigFile thresholdWarningLevelsConfig) {
        Color color;
        try {
             color = CastorUtils.createColorFromCastor(levelConfig.getColor(), thresholdWarningLevelsConfig);
             if (color != null) {
                 color = ColorUtils.createAlphaColor(color, levelConfig.hasOpaquenessPercentage() ?
                         (int) (levelConfig.getOpaquenessPercentage() / 100D * 255) : 255);
             }
         } catch (Exception e) {
             log.error(e);
             color = defaultColor;
         }
        return color;
    }

    private static ThresholdWarningLevels generateWarningLevels(Icons icons) {
        Arguments.require.notNull(icons);
        HashMap<String, ThresholdWarningLevel> idThresholdWarningLevelHashMap = new HashMap<>();
        ValueAttributeMapComplexType valueAttributesElement = new ValueAttributeMapComplexType();
        valueAttributesElement.setId("ThresholdWarningLevels");

        // Add NONE as a thresholdWarningLevel
        final int severity = ThresholdWarningLevel.NONE.getSeverity();
        // Keyed "0" from NONE's fixed severity, whatever id initNone may have given NONE.
        idThresholdWarningLevelHashMap.put(String.valueOf(severity), ThresholdWarningLevel.NONE);
        valueAttributesElement.addAttributes(createAttributes(severity, ThresholdWarningLevel.NONE.getName(), "green", null));
        int actualNumberOfLevelsAdded = 0;
        // Adds levels 1 to 19, each in red with id and severity both equal to i.
        for (int i = severity + 1; i < severity + 20; i++) {
            String warningIconName = String.format("warninglevel%d.gif", i);
            // A missing icon leaves that field null, but the level is added anyway.
            BufferedImageIcon warningIcon = icons.contains(warningIconName) ? icons.get(warningIconName, null, null) : null;
            String historicOverlayIconName = String.format("historicwarninglevel%d.gif", i);
            BufferedImageIcon historicOverlayIcon = icons.contains(historicOverlayIconName) ? icons.get(historicOverlayIconName, null, null) : null;
            String forecastOverlayIconName = String.format("forecastwarninglevel%d.gif", i);
            BufferedImageIcon forecastOverlayIcon = icons.contains(forecastOverlayIconName) ? icons.get(forecastOverlayIconName, null, null) : null;
            // Only levels with all three icons count towards the check below.
            if (warningIcon != null && historicOverlayIcon != null && forecastOverlayIcon != null) {
                actualNumberOfLevelsAdded++;
            }

            String id = String.valueOf(i);
            String name = String.format("Warning Level %d", i);
            Color color = Color.RED;
            idThresholdWarningLevelHashMap.put(id, new ThresholdWarningLevel(id, name, color, warningIcon, historicOverlayIcon, forecastOverlayIcon, null, i));

            valueAttributesElement.addAttributes(createAttributes(i, name, "red", warningIconName));
        }

        // One less than the map size to exclude NONE, so 19 levels are expected; having fewer
        // fully iconed levels only produces a debug message.
        int expectedNumberOfLevelsAdded = idThresholdWarningLevelHashMap.size() - 1;
        if (actualNumberOfLevelsAdded < expectedNumberOfLevelsAdded) {
            log.debug("Icons required for %d warning levels, but there are only icons present for %d warning levels.", expectedNumberOfLevelsAdded, actualNumberOfLevelsAdded);
        }

        ValueAttributeMap castorValueAttributes = new ValueAttributeMap(valueAttributesElement);
        return new ThresholdWarningLevels(idThresholdWarningLevelHashMap, castorValueAttributes);
    }

    public ThresholdWarningLevel getThresholdWarningLevel(String id) {
        return this.idThresholdWarningLevelHashMap.get(id);
    }

    /**
     * Returns null when no level has this severity, e.g. -1 when no missing-data entry was
     * configured.
     */
    public ThresholdWarningLevel getThresholdWarningLevel(int severity) {
        return severityThresholdWarningLevelHashMap.get(severity);
    }

    /**
     * value holds the severity, description the level name, colour a colour string and image an
     * icon file name, which may be null.
     */
    private static AttributesComplexType createAttributes(int value, String name, String color, String icon) {
        AttributesComplexType newAttributesElement = new AttributesComplexType();
        newAttributesElement.setValue(value);
        newAttributesElement.setDescription(name);
        newAttributesElement.setColour(color);
        newAttributesElement.setImage(icon);
        return newAttributesElement;
    }

    public ValueAttributeMap getAsValueAttributeMap() {
        return valueAttributesMap;
    }

    /**
     * Collects every severity present, including -1 when a missing-data level exists.
     */
    public IntSet getAllLevels() {
        IntSet allLevels = new IntSet(severityThresholdWarningLevelHashMap.size());
        severityThresholdWarningLevelHashMap.keySet().forEach(allLevels::add);
        return allLevels;
    }

    /**
     * Collections.max throws NoSuchElementException on an empty key set, as in NONE.
     */
    public int getMaxWarningLevel(){
        return Collections.max(severityThresholdWarningLevelHashMap.keySet());
    }

    @Override
    public String toString() {
        // Other instances fall back to Object's identity string.
        return this == NONE ? "NONE" : super.toString();
    }
}
