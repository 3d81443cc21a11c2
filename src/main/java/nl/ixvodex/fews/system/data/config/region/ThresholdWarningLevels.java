/*
 * Builds and holds the set of threshold warning levels, either from a parsed Castor configuration
 * or as a generated default of twenty levels. Both factory methods assign severities in ascending
 * order starting at LOWEST_SEVERITY and load each level's icons. They also build a
 * ValueAttributeMap whose entries mirror the levels by severity, name, color string and icon file
 * name. The private constructor then indexes the levels by id and by severity and rejects
 * duplicate severities. After construction the object is only read: levels are looked up by id or
 * severity, and the attribute map is handed out as built.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import nl.ixvodex.fews.castor.AttributesComplexType;
import nl.ixvodex.fews.castor.ThresholdWarningLevelComplexType;
import nl.ixvodex.fews.castor.ThresholdWarningLevelsComplexType;
import nl.ixvodex.fews.castor.ValueAttributeMapComplexType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.util.CastorUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ThresholdWarningLevels
{
    private static final Logger log = Logger.getLogger(ThresholdWarningLevels.class);
    /**
     * Severity given to the first level in either factory, and each later level gets the next
     * integer.
     */
    public static final int LOWEST_SEVERITY = 0;
    /**
     * Keyed by level id, and the map passed to the constructor is kept as given, not copied.
     */
    private final HashMap<String, ThresholdWarningLevel> idThresholdWarningLevelHashMap;
    /**
     * Filled in the constructor from the id map, and the uniqueness check there keeps it a
     * one-to-one index of the same levels.
     */
    private final HashMap<Integer, ThresholdWarningLevel> severityThresholdWarningLevelHashMap = new HashMap<>();
    /**
     * Severity-keyed attribute description of the same levels, built by the same factory call that
     * built the levels.
     */
    private final ValueAttributeMap valueAttributesMap;

    private ThresholdWarningLevels(HashMap<String, ThresholdWarningLevel> thresholdWarningLevelsHashMap,
                                   ValueAttributeMap valueAttributesMap)
    {
        if (thresholdWarningLevelsHashMap == null)
            throw new IllegalArgumentException("ThresholdWarningLevels: thresholdWarningLevelsHashMap is null.");
        if (valueAttributesMap == null)
            throw new IllegalArgumentException("ThresholdWarningLevels: valueAttributesMap is null.");
        this.idThresholdWarningLevelHashMap = thresholdWarningLevelsHashMap;
        // Iterates the id map in HashMap order, so a duplicate severity is reported on whichever
        // clashing level is reached second in that order.
        for (ThresholdWarningLevel thresholdWarningLevel : this.idThresholdWarningLevelHashMap.values())
        {
            int severity = thresholdWarningLevel.getSeverity();
            if (this.severityThresholdWarningLevelHashMap.containsKey(severity))
                throw new IllegalArgumentException("Multiple thresholdWarningLevels defined with severity " + severity +
                    ". Each thresholdWarningLevel must have a unique severity.");
             this.severityThresholdWarningLevelHashMap.put(severity, thresholdWarningLevel);
        }
        this.valueAttributesMap = valueAttributesMap;
    }

    /**
     * Severity comes from each level's position in the configuration, not from a configured value:
     * three levels listed as a, b, c get severities 0, 1 and 2. Icons are mandatory here, so any
     * missing or unreadable icon aborts the whole load with a ValidationException.
     */
    public static ThresholdWarningLevels createFromCastor(ThresholdWarningLevelsComplexType thresholdWarningLevelsComplexType,
                                                          ConfigFileSelection<IconDescriptor> iconFiles)
    throws ValidationException
    {
        if (thresholdWarningLevelsComplexType == null)
            throw new IllegalArgumentException("ThresholdWarningLevels.createFromCastor: thresholdWarningLevelsComplexType is null.");
        if (iconFiles == null)
            throw new IllegalArgumentException("ThresholdWarningLevels.createFromCastor: iconFiles is null.");

        HashMap<String, ThresholdWarningLevel> thresholdWarningLevelsHashMap = new HashMap<String, ThresholdWarningLevel>();
        ValueAttributeMapComplexType valueAttributesMapComplexType = new ValueAttributeMapComplexType();
        valueAttributesMapComplexType.setId("ThresholdWarningLevels");

        int severity = LOWEST_SEVERITY;
        for (ThresholdWarningLevelComplexType thresholdWarningLevelComplexType : thresholdWarningLevelsComplexType.getThresholdWarningLevel())
        {
            String id = thresholdWarningLevelComplexType.getId();
            // Without this check a repeated id would replace the earlier level in the map while
            // its attribute entry stayed, leaving the two structures out of step.
            if (thresholdWarningLevelsHashMap.containsKey(id))
                throw new ValidationException("Multiple threshold warning levels defined with id '" + id +
                    "'. Please change threshold warning levels configuration so that each threshold warning level has a unique id.");
            String name = thresholdWarningLevelComplexType.getName();
            Color color = CastorUtils.createColorFromCastor(thresholdWarningLevelComplexType.getColor());
            // loadImageIcon throws rather than returning null, so a level built from configuration
            // has every icon loaded.
            ImageIcon warningIcon = loadImageIcon(thresholdWarningLevelComplexType.getIconName(), iconFiles);
            ImageIcon historicWarningOverlayIcon = loadImageIcon(thresholdWarningLevelComplexType.getHistoricOverlayIconName(), iconFiles);
            ImageIcon forecastWarningOverlayIcon = loadImageIcon(thresholdWarningLevelComplexType.getForecastOverlayIconName(), iconFiles);
            ThresholdWarningLevel newThresholdWarningLevel =
                new ThresholdWarningLevel(id, name, color, warningIcon, historicWarningOverlayIcon, forecastWarningOverlayIcon, severity);
            thresholdWarningLevelsHashMap.put(id, newThresholdWarningLevel);
            // The attribute entry stores the raw color string and icon file name from
            // configuration, not the decoded Color or the loaded icon.
            valueAttributesMapComplexType.addAttributes(createAttributes(severity, name,
                thresholdWarningLevelComplexType.getColor(), thresholdWarningLevelComplexType.getIconName()));
            // Incremented only after a level is fully built, so the assigned severities have no
            // gaps.
            severity++;
        }
        ValueAttributeMap valueAttributeMap = new ValueAttributeMap(valueAttributesMapComplexType);
        return new ThresholdWarningLevels(thresholdWarningLevelsHashMap, valueAttributeMap);
    }

    /**
     * Builds a fixed default of twenty levels with ids and severities 0 to 19: level 0 is green
     * and has no icons, and levels 1 to 19 are red with icons looked up by file name. Missing
     * icons are tolerated and only reported at debug level.
     */
    public static ThresholdWarningLevels generateWarningLevels(ConfigFileSelection<IconDescriptor> iconFiles)
        throws ValidationException
    {
        if (iconFiles == null)
            throw new IllegalArgumentException("ThresholdWarningLevels.createFromCastor: iconFiles is null.");

        HashMap<String, ThresholdWarningLevel> thresholdWarningLevelsHashMap = new HashMap<String, ThresholdWarningLevel>();
        ValueAttributeMapComplexType valueAttributesMapComplexType = new ValueAttributeMapComplexType();
        valueAttributesMapComplexType.setId("ThresholdWarningLevels");

        // create the lowest level warning level with id 0 and zero severity - specified separately because of different name and color
        int lowestLevelSeverity = LOWEST_SEVERITY;
        String lowestLevelId = String.valueOf(lowestLevelSeverity);
        String lowestLevelName = "No Thresholds Crossed";
        Color lowestLevelColor = Color.GREEN;
        ThresholdWarningLevel lowestThresholdWarningLevel =
            new ThresholdWarningLevel(lowestLevelId, lowestLevelName, lowestLevelColor, null, null, null, 0);
        thresholdWarningLevelsHashMap.put(lowestLevelId, lowestThresholdWarningLevel);
        // Passes null as the image so this entry carries no icon, matching the null icons of the
        // level itself.
        valueAttributesMapComplexType.addAttributes(createAttributes(lowestLevelSeverity, lowestLevelName, "green", null));

        // create all other warning levels with ids from the actual warning level
        int warningIconCount = 0;
        // The upper bound is exclusive, so the last severity is 19; for severity 3 the icon names
        // are warninglevel3.gif, historicwarninglevel3.gif and forecastwarninglevel3.gif.
        for (int severity = 1; severity < 20; severity++)
        {
            String warningIconFileName = "warninglevel" + severity + ".gif";
            ImageIcon warningIcon = loadRegionalImageIcon(warningIconFileName, iconFiles);
            ImageIcon historicWarningOverlayIcon = loadRegionalImageIcon("historicwarninglevel" + severity + ".gif", iconFiles);
            ImageIcon forecastWarningOverlayIcon = loadRegionalImageIcon("forecastwarninglevel" + severity + ".gif", iconFiles);
            // A level counts only when all three icons loaded, and a level with one or two icons
            // is still created but not counted.
            if (warningIcon != null && historicWarningOverlayIcon != null && forecastWarningOverlayIcon != null)
                warningIconCount++;
            String id = String.valueOf(severity);
            String name = "Warning Level " + severity;
            Color color = Color.RED;
            ThresholdWarningLevel newThresholdWarningLevel =
                new ThresholdWarningLevel(id, name, color, warningIcon, historicWarningOverlayIcon, forecastWarningOverlayIcon, severity);
            thresholdWarningLevelsHashMap.put(id, newThresholdWarningLevel);
            // The attribute entry names the warning icon file even when that icon was not found.
            valueAttributesMapComplexType.addAttributes(createAttributes(severity, name, "red", warningIconFileName));
        }
        // Level 0 needs no icons, so with twenty levels 20 - 1 = 19 levels are expected to have a
        // full icon set.
        int requiredIconCount = thresholdWarningLevelsHashMap.size() - 1;
        if (warningIconCount < requiredIconCount)
        {
            if (log.isDebugEnabled())
                log.debug("Icons required for " + requiredIconCount + " warning levels, but there are only icons present for " + warningIconCount + " warning levels.");
        }
        ValueAttributeMap valueAttributeMap = new ValueAttributeMap(valueAttributesMapComplexType);
        return new ThresholdWarningLevels(thresholdWarningLevelsHashMap, valueAttributeMap);
    }

    /**
     * Strict loader for configured icons: an icon absent from the selection, or one that fails to
     * load, raises ValidationException instead of yielding null.
     */
    private static ImageIcon loadImageIcon(String iconFileName, ConfigFileSelection<IconDescriptor> iconFiles)
    throws ValidationException
    {
        ConfigFile iconConfigFile = iconFiles.get(new IconDescriptor(iconFileName));
        if (iconConfigFile == null)
            throw new ValidationException("Threshold warning icon file '" + iconFileName +
                    "' is defined in thresholdWarningLevels configuration but is not found in IconFiles configuration directory.");
        try
        {
            InputStream inputStream = iconConfigFile.createInputStream();
            try
            {
                BufferedImage image = ImageIO.read(inputStream);
                ImageIcon imageIcon = new ImageIcon(image);
                // ImageIcon reports a width of -1 when its image could not be loaded.
                if (imageIcon.getIconWidth() == -1)
                    throw new ValidationException("Failed to load threshold warning icon file '" + iconFileName +
                        "' from IconFiles configuration directory.");
                return imageIcon;
            }
            finally
            {
                // Closed in finally so the stream is released even when the width check throws.
                inputStream.close();
            }
        }
        catch (Exception e)
        {
            // Any failure while opening, reading or decoding the stream is reported as a
            // ValidationException with the original exception as cause.
            throw new ValidationException("Exception while trying to read threshold warning icon file '" + iconFileName +
                "' from IconFiles configuration directory.", e);
        }
    }

    // This methods is supposed to read the static icons from the regional directory. If this fails it will use possible
    // icons provided in IconFiles directory.
    private static ImageIcon loadRegionalImageIcon(String iconFileName, ConfigFileSelection<IconDescriptor> iconFiles)
        throws ValidationException
    {
        // First try to find the icon in region dir
        String iconDir = FewsInstance.getRegionDir() + "/Icons";
        // Looks first in the Icons subfolder of the region directory, so a file there takes
        // precedence over one with the same name in the icon selection.
        File file = new File(iconDir, iconFileName);
        if (file.exists())
        {
            ImageIcon imageIcon = new ImageIcon(file.getPath());
            // A file that exists but cannot be decoded falls through to the icon selection instead
            // of failing.
            if (imageIcon.getIconWidth() != -1)
                return imageIcon;
        }
        // If failed to read icon in region dir try to get it via IconFiles directory
        ConfigFile iconConfigFile = iconFiles.get(new IconDescriptor(iconFileName));
        if (iconConfigFile == null)
            return null; // icons are optional here
        try
        {
            InputStream inputStream = iconConfigFile.createInputStream();
            try
            {
                BufferedImage image = ImageIO.read(inputStream);
                // ImageIO.read returns null when no installed reader recognises the format, and
                // this is treated as a missing icon, not an error.
                if (image == null)
                    return null;
                ImageIcon imageIcon = new ImageIcon(image);
                if (imageIcon.getIconWidth() == -1)
                    return null;
                return imageIcon;
            }
            finally
            {
                inputStream.close();
            }
        }
        catch (IOException e)
        {
            // Only I/O failures are fatal here, while an unknown or undecodable icon yields null.
            throw new ValidationException("Exception while trying to read threshold warning icon file '" + iconFileName +
                "' from IconFiles configuration directory.", e);
        }
    }

    public ThresholdWarningLevel getThresholdWarningLevel(String id)
    {
        // Returns null for an unknown id, so callers must check the result.
        if (this.idThresholdWarningLevelHashMap.containsKey(id))
            return this.idThresholdWarningLevelHashMap.get(id);
        return null;
    }

    public ThresholdWarningLevel getThresholdWarningLevel(int severity)
    {
        // Same lookup by severity; for example, severity 5 in a set of three configured levels
        // (severities 0 to 2) returns null.
        if (this.severityThresholdWarningLevelHashMap.containsKey(severity))
            return this.severityThresholdWarningLevelHashMap.get(severity);
        return null;
    }

    public nl.ixvodex.util.IntSet getAllLevels() {
        // Collects every severity present, sized to the number of levels; for the generated
        // default this is 0 to 19.
        nl.ixvodex.util.IntSet allLevels = new nl.ixvodex.util.IntSet(severityThresholdWarningLevelHashMap.size());
        severityThresholdWarningLevelHashMap.keySet().forEach(allLevels::add);
        return allLevels;
    }

    /**
     * Maps one level onto an attribute entry: severity becomes the value and the name becomes the
     * description, while color and image are passed through as strings and may be null.
     */
    private static AttributesComplexType createAttributes(int severity, String name, String color, String warningIconFileName)
    {
        AttributesComplexType attributesComplexType = new AttributesComplexType();
        attributesComplexType.setValue(severity);
        attributesComplexType.setDescription(name);
        attributesComplexType.setColour(color);
        attributesComplexType.setImage(warningIconFileName);
        return attributesComplexType;
    }

    public ValueAttributeMap getAsValueAttributeMap()
    {
        // Returns the map built at construction, not a copy.
        return this.valueAttributesMap;
    }


}
