/*
 * Builds a region's threshold warning levels from its threshold-warning-levels config file, or
 * generates a default set when that file is absent or fails to unmarshal. From the file, the first
 * listed level becomes the shared NONE with severity 0, and later levels get severities 1, 2, … in
 * list order. An optional missing-data entry rewrites NO_DATA (severity -1). Each ordinary level
 * is also written as an attributes entry into a value attribute map, keyed by its severity. The
 * levels are indexed twice: by id hash for lookup by id, and in a CompactIntMap keyed by severity
 * + 1, so that NO_DATA's -1 becomes key 0.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.awt.Color;
import java.util.HashMap;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.AttributesComplexType;
import nl.ixvodex.fews.castor.ThresholdWarningLevelComplexType;
import nl.ixvodex.fews.castor.ThresholdWarningLevelsComplexType;
import nl.ixvodex.fews.castor.ValueAttributeMapComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.CompactIntMap;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ThresholdWarningLevels implements None
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Holds no levels and the empty ValueAttributeMap.NONE; its severity key function is never
	 * applied because the array is empty.
	 */
	public static final ThresholdWarningLevels NONE = new ThresholdWarningLevels();

	private final UnmodifiableSet<ThresholdWarningLevel> set;
	private final CompactIntMap<ThresholdWarningLevel> severityIntMap;
	private final ValueAttributeMap valueAttributesMap;

	@NoneConstructor(ReferencesOtherNones.YES)
	private ThresholdWarningLevels()
	{
		this.set
			= new UnmodifiableSet<ThresholdWarningLevel>(Clasz.get(ThresholdWarningLevel.class).emptyArray());
		this.severityIntMap = new CompactIntMap<ThresholdWarningLevel>(
			Clasz.get(ThresholdWarningLevel.class).emptyArray(), (level) -> 0);
		this.valueAttributesMap
			= ValueAttributeMap.NONE;
	}

	private ThresholdWarningLevels(
		final HashMap<String, ThresholdWarningLevel> levelsMap, final ValueAttributeMap valueAttributesMap)
	{
		Arguments.require.notNull(levelsMap).notNull(valueAttributesMap);
		// create and generateWarningLevels never store two levels under one id, so each array
		// element has a distinct id.
		final ThresholdWarningLevel[] thresholdArray
			= ThresholdWarningLevel.clasz.newArrayFrom(levelsMap.values());
		this.set
			= new UnmodifiableSet<ThresholdWarningLevel>(thresholdArray, (level) -> level.getId().hashCode());

		this.severityIntMap = new CompactIntMap<ThresholdWarningLevel>(
			thresholdArray, (level) -> level.getSeverity() + 1);
		this.valueAttributesMap = valueAttributesMap;
	}

	static ThresholdWarningLevels create(final ConfigFileSelection<Type.Regions> regionFileSelection, final Icons icons)
	{
		Arguments.require.notNull(regionFileSelection).notNull(icons);

		// Must run before any init call below, so that the shared instances do not carry values
		// from a previous configuration.
		ThresholdWarningLevel.resetNoneAndNoData();

		final ConfigFile file
			= regionFileSelection.get(RegionConfigType.THRESHOLD_WARNING_LEVELS);
		if (file == null) return generateWarningLevels(icons);

		final ThresholdWarningLevelsComplexType castorTwos;
		try
		{
			castorTwos = file.unmarshal(ThresholdWarningLevelsComplexType.class);
		}
		catch(Exception e)
		{
			// Unmarshal errors are logged and the default levels are returned instead of the
			// exception propagating.
			log.error ("Config.Error: %s", e);
			return generateWarningLevels (icons);
		}

		final HashMap<String, ThresholdWarningLevel> twls = new HashMap<String, ThresholdWarningLevel>();
		final ValueAttributeMapComplexType castorVam = new ValueAttributeMapComplexType();
		castorVam.setId("ThresholdWarningLevels");

		ThresholdWarningLevelComplexType castorTwo;

		// Missing-data colour falls back to white if it cannot be read. This entry takes no
		// severity and adds nothing to the value attribute map.
		if(castorTwos.getMissingDataThreshold() != null)
		{
			castorTwo = castorTwos.getMissingDataThreshold();
			final Color color = validateColorFromCastor(castorTwo, Color.WHITE, file);
			ThresholdWarningLevel.initNoData(castorTwo.getId(), castorTwo.getName(), color);
			twls.put(castorTwo.getId(), ThresholdWarningLevel.NO_DATA);
		}

		// Starts at NONE's severity 0, so the first loop entry is turned into NONE.
		int severity = ThresholdWarningLevel.NONE.getSeverity();
		ThresholdWarningLevel twl;
		for(ThresholdWarningLevelComplexType warningLevelLoopElement : castorTwos.getThresholdWarningLevel())
		{
			castorTwo = warningLevelLoopElement;
			final String id = TextUtils.intern(castorTwo.getId());
			// First definition wins. A duplicate is skipped before severity is increased, so later
			// levels still get consecutive severities. A level reusing the missing-data id is also
			// skipped here.
			if(twls.containsKey(id))
			{
				log.error("Config.Error:Multiple threshold warning levels defined with id '%s'. Please change threshold warning levels configuration so that each threshold warning level has a unique id.%n%s",
					id, file);
				continue;
			}

			final String name = TextUtils.intern(castorTwo.getName(), id);
			// An unreadable or invalid colour on an ordinary level falls back to red.
			final Color color = validateColorFromCastor(castorTwo, Color.RED, file);

			final BufferedImageIcon icon = castorTwo.getIconName() == null ?
				null : icons.get(castorTwo.getIconName(), null, file);
			final BufferedImageIcon historicWarningOverlayIcon = castorTwo.getHistoricOverlayIconName() == null ?
				null : icons.get(castorTwo.getHistoricOverlayIconName(), null, file);
			final BufferedImageIcon forecastWarningOverlayIcon = castorTwo.getForecastOverlayIconName() == null ?
				null : icons.get(castorTwo.getForecastOverlayIconName(), null, file);
			final String symbolId = castorTwo.getSymbolId();

			// For the first entry only id, name and colour reach NONE; its icons and symbol id are
			// not stored on the level, though its icon name still goes into the attribute map.
			if(severity == ThresholdWarningLevel.NONE.getSeverity())
			{
				ThresholdWarningLevel.initNone(id, name, color);
				twl = ThresholdWarningLevel.NONE;
				twls.put(id, twl);
			}
			else
			{
				twl = new ThresholdWarningLevel(
					id,
					name,
					color,
					icon,
					historicWarningOverlayIcon,
					forecastWarningOverlayIcon,
					symbolId,
					severity);
				twls.put(id, twl);
			}

			// The attribute gets the raw colour string from the config rather than the validated
			// Color, and the icon name rather than the loaded icon.
			castorVam.addAttributes(createAttributes(severity, name, castorTwo.getColor(), castorTwo.getIconName()));
			// With three valid entries the severities are 0 (NONE), 1 and 2.
			severity++;
		}

		final ValueAttributeMap valueAttributesMap = new ValueAttributeMap(castorVam);
		return new ThresholdWarningLevels(twls, valueAttributesMap);
	}

	private static Color validateColorFromCastor(
		final ThresholdWarningLevelComplexType castorTwo, final Color defaultColor, final ConfigFile file)
	{
		final Color color;
		try
		{
			// Any exception from parsing the colour or applying opacity is logged, and the
			// caller's default colour is returned.
			color = CastorUtils.createColorFromCastor(castorTwo.getColor(), file);
			if(castorTwo.hasOpaquenessPercentage())
			{
				// Percentage to alpha 0–255, truncated: 50 gives (0.5 × 255) = 127.5, stored as
				// 127.
				return ColorUtils.createAlphaColor(color, (int)((castorTwo.getOpaquenessPercentage() / 100d) * 255));
			}
		}
		catch(Exception e)
		{
			log.error(e);
			return defaultColor;
		}
		return color;
	}

	/**
	 * Fallback set: NONE under id "0", then red levels "Warning Level 1" to "Warning Level 19".
	 * Each level takes icons from files named by its number when they exist, otherwise null.
	 * NO_DATA is not added here.
	 */
	private static ThresholdWarningLevels generateWarningLevels(final Icons icons)
	{
		Arguments.require.notNull(icons);

		final HashMap<String, ThresholdWarningLevel> twls = new HashMap<String, ThresholdWarningLevel>();
		final ValueAttributeMapComplexType castorVam = new ValueAttributeMapComplexType();
		castorVam.setId("ThresholdWarningLevels");

		int severity = ThresholdWarningLevel.NONE.getSeverity();
		String warningIconName;
		BufferedImageIcon icon;
		String historicIconName;
		BufferedImageIcon historicIcon;
		String forecastIconName;
		BufferedImageIcon forecastIcon;

		String levelId = String.valueOf(severity);
		twls.put(levelId, ThresholdWarningLevel.NONE);
		castorVam.addAttributes(createAttributes(severity, ThresholdWarningLevel.NONE.getName(), "green", null));

		int iconsCount = 0;
		// severity is 0 here, so i runs from 1 to 19: nineteen generated levels.
		for (int i = severity + 1; i < severity + 20; i++)
		{
			warningIconName = String.format("warninglevel%d.gif", i);
			icon = icons.contains(warningIconName) ? icons.get(warningIconName, null, ConfigFile.NONE) : null;

			historicIconName = String.format("historicwarninglevel%d.gif", i);
			historicIcon = icons.contains(historicIconName) ? icons.get(historicIconName, null, ConfigFile.NONE) : null;

			forecastIconName = String.format("forecastwarninglevel%d.gif", i);
			forecastIcon = icons.contains(forecastIconName) ? icons.get(forecastIconName, null, ConfigFile.NONE) : null;

			// Counts levels that have all three icons; the count is used only for the debug
			// message below.
			if(icon != null && historicIcon != null && forecastIcon != null)
			{
				iconsCount++;
			}

			levelId = String.valueOf(i);
			final String levelName = String.format("Warning Level %d", i);
			final Color color = Color.RED;
			twls.put(levelId, new ThresholdWarningLevel(levelId, levelName, color, icon, historicIcon, forecastIcon, null, i));
			// The attribute always names the expected icon file, even when no such icon was found.
			castorVam.addAttributes(createAttributes(i, levelName, "red", warningIconName));
		}

		// The map holds NONE plus 19 levels, so this is 19.
		final int maxWarningLevel = twls.size() - 1; // not take the first NONE into account
		if(iconsCount < maxWarningLevel)
		{
			log.debug("Icons required for %d warning levels, but there are only icons present for %d warning levels.",
				maxWarningLevel, iconsCount);
		}

		final ValueAttributeMap valueAttributesMap = new ValueAttributeMap(castorVam);
		return new ThresholdWarningLevels(twls, valueAttributesMap);
	}

	@Nullable
	public ThresholdWarningLevel getThresholdWarningLevel(final String id)
	{
		// id must be non-null because it is hashed. The method returns null when no level has that
		// id.
		return set.get(id.hashCode(), id, (twl, id2) -> twl.idEquals(id2));
	}

	@Nullable
	public ThresholdWarningLevel getThresholdWarningLevel(final int severity)
	{
		// Applies the same +1 shift as the map: severity -1 finds NO_DATA only when the config
		// file had a missing-data entry.
		return severityIntMap.get(severity + 1);
	}

	private static AttributesComplexType createAttributes(
		final int value, final String description, final String colour, final String image)
	{
		final AttributesComplexType attributes = new AttributesComplexType();
		attributes.setValue(value);
		attributes.setDescription(description);
		attributes.setColour(colour);
		attributes.setImage(image);
		return attributes;
	}

	public ValueAttributeMap getAsValueAttributeMap()
	{
		return this.valueAttributesMap;
	}

	public <E extends Throwable> void forEach(Consumer<ThresholdWarningLevel, E> consumer) throws E
	{
		// Visits every stored level, including NONE and, when configured, NO_DATA.
		this.severityIntMap.forEach(consumer);
	}

	public int getMaxWarningLevel()
	{
		// Subtracts two entries from the stored count. For example, NO_DATA, NONE and severities
		// 1–3 give 5 − 2 = 3.
		return this.severityIntMap.size() - 2; // not take the first NONE into account
	}

	@Override
	public String toString()
	{
		if(this == NONE)
		{
			return "NONE";
		}
		else
		{
			// Non-NONE sets use Object's default string.
			return super.toString();
		}
	}

	@Override
	public boolean isNone()
	{
		return this == NONE;
	}
}
