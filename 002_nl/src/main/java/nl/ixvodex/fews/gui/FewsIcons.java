/*
 * Builds and caches the Swing icons shown for forecasts, time series and history-bar locations by
 * layering shared image constants. Callers pass a bit mask of display options (the public
 * constants from bit 21 up) together with the object's own status flags. getTimeSeriesIcon and
 * getHistoryBarTimeSeriesIcon first check the last icon returned, then a static map of earlier
 * results, and only then compose a new icon. The compose step stacks a background, validation,
 * missing-data and threshold overlays. Separate importance-level methods rank the same inputs as
 * small integers.
 */
package nl.ixvodex.fews.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IconMargin;
import nl.ixvodex.util.IconStack;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Period;

public final class FewsIcons
{
// ------------------------------------------------------------------------
// public constants
// ------------------------------------------------------------------------

	public static final int DISABLED = 1 << 21;
	public static final int DEFAULT_ICON_AS_BACKGROUND_VISIBLE = 1 << 22;
	public static final int VALIDATION_VISIBLE = 1 << 23;
	public static final int THRESHOLDS_VISIBLE = 1 << 24;
	public static final int THRESHOLD_OVERLAY_VISIBLE = 1 << 25;
	public static final int SOME_SERIES_COMPLETELY_MISSING_VISIBLE = 1 << 26;
	public static final int COMPLETELY_MISSING_VISIBLE = 1 << 27;

	public static final int HISTORY_BAR_REMOVED_LOCATION = 1 << 28;
	public static final int HISTORY_BAR_CHANGED_LOCATION = 1 << 29;
	public static final int HISTORY_BAR_NEW_LOCATION = 1 << 30;
	/**
	 * 1 << 31 is the sign bit, so this constant is negative, but the bitwise tests that use it
	 * still work.
	 */
	public static final int USE_WEB_FOR_EVERYWHERE_MISSING = 1 << 31;
	public static final ImageIcon LOG_LEVEL_DEFAULT = getIcon("log/log_level_default.gif");
	public static final ImageIcon LOG_LEVEL_WARN = getIcon("log/log_level_warning.gif");
	public static final ImageIcon LOG_LEVEL_ERROR = getIcon("log/log_level_error.gif");
	public static final ImageIcon LOG_LEVEL_FATAL = getIcon("log/log_level_fatal.gif");
	public static final ImageIcon MESSAGE_ACKNOWLEDGED = getIcon("log/message_acknowledged.gif");
	public static final ImageIcon MESSAGE_UNACKN_WARNING = getIcon("log/message_unackn_warning.gif");
	public static final ImageIcon MESSAGE_UNACKN_ERROR = getIcon("log/message_unackn_error.gif");
	public static final ImageIcon MESSAGE_UNACKN_FATAL = getIcon("log/message_unackn_fatal.gif");
	public static final ImageIcon INVISIBLE = getIcon("invisible.gif");
	public static final ImageIcon APPROVED_FORECAST = getIcon("forecast/approved_forecast.gif");
	public static final ImageIcon CURRENT_FORECAST = getIcon("forecast/current_forecast.gif");
	public static final ImageIcon FORECAST_ONLY_IN_ARCHIVE = getIcon("archive/archived_forecast.png");
	public static final ImageIcon DOWNLOADED_ARCHIVED_FORECAST = getIcon("archive/download_archived_forecast.png");
	public static final ImageIcon FORECAST_IN_DATABASE = getIcon("archive/forecast_in_database.png");
	public static final ImageIcon CURRENT_LOCAL_FORECAST = getIcon("forecast/current_local_forecast.gif");
	public static final ImageIcon APPROVED_LOCAL_FORECAST = getIcon("forecast/approved_local_forecast.gif");
	public static final ImageIcon FAILED_FORECAST = getIcon("forecast/failed_forecast.gif");
	public static final ImageIcon PARTLY_SUCCESSFUL_FORECAST = getIcon("forecast/partly_successful_forecast.gif");
	public static final ImageIcon RUNNING_FORECAST = getIcon("forecast/running_forecast.png");
	public static final ImageIcon WAIT = getIcon("validation/wait.gif");
	public static final ImageIcon CORRECTED = getIcon("validation/corrected.gif");
	public static final ImageIcon COMPLETED = getIcon("validation/completed.gif");
	public static final ImageIcon UNRELIABLE = getIcon("validation/unreliable.gif");
	public static final ImageIcon DOUBTFUL = getIcon("validation/doubtful.gif");
	public static final ImageIcon EVERYWHERE_COMPLETELY_MISSING_VALUES = getIcon("validation/everywhere_missing.gif");
	public static final ImageIcon INVISIBLE_EVERYWHERE_COMPLETELY_MISSING_VALUES = getIcon("validation/invisible_everywhere_missing.gif");
	public static final ImageIcon INVISIBLE_SOMEWHERE_AVAILABLE = getIcon("validation/invisible_somewhere_available.gif");
	public static final ImageIcon COMPLETELY_MISSING_VALUES = getIcon("validation/completely_missing.gif");
	public static final ImageIcon SOME_SERIES_COMPLETELY_MISSING = getIcon("validation/one_or_more_time_series_completely_missing.gif");
	public static final ImageIcon PARTLY_MISSING_VALUES = getIcon("validation/partly_missing.gif");
	public static final ImageIcon WEB = getIcon("validation/web_whiteFill.png");
	/**
	 * Holds the validation overlays, so getLargestValidationIconSize can size a column to fit any
	 * of them.
	 */
	public static final ImageIcon[] VALIDATION_ICONS = new ImageIcon[]{
		CORRECTED, COMPLETED, UNRELIABLE, DOUBTFUL, EVERYWHERE_COMPLETELY_MISSING_VALUES,
		COMPLETELY_MISSING_VALUES, SOME_SERIES_COMPLETELY_MISSING,
		PARTLY_MISSING_VALUES
	};

	/**
	 * These three load the same image files as DOUBTFUL, CORRECTED and COMPLETELY_MISSING_VALUES,
	 * so history-bar markers look like validation markers.
	 */
	public static final ImageIcon NEW_LOCATION = getIcon("validation/doubtful.gif");
	public static final ImageIcon CHANGED_LOCATION = getIcon("validation/corrected.gif");
	public static final ImageIcon REMOVED_LOCATION = getIcon("validation/completely_missing.gif");


	public static final ImageIcon OK = getIcon("ok.gif");
	public static final ImageIcon HELP = getIcon("help.png");
	public static final ImageIcon FEWS_LARGE = getIcon("fews_large.png");
	public static final ImageIcon FEWS_SMALL = getIcon("fews_small.png");
	public static final ImageIcon EMAIL = getIcon("email.png");
	public static final ImageIcon EMAIL_ERROR = getIcon("email_error.png");
	public static final ImageIcon WORLD = getIcon("world.png");
	/**
	 * Holds both FEWS logo sizes, large first, as plain Images rather than Icons.
	 */
	public static final List<Image> FEWS_ICONS =
		Arrays.asList(FEWS_LARGE.getImage(), FEWS_SMALL.getImage());
	/**
	 * Maps each cache key to the entry that holds the built icon; the lookup key is built with a
	 * null icon, and the stored entry carries the icon.
	 */
	private static final Map<Info, Info> cachedIcons = new HashMap<Info, Info>();
	/**
	 * A single-entry fast path checked before the map, which saves allocating a key when the same
	 * icon is asked for many times in a row.
	 */
	private static Info lastInfo = null;
	private static int nextBit = 21;

	static
	{
		assert nextBit <= 32;
	}

	private FewsIcons()
	{
	}

	/**
	 * Loads an image from the "icons" resource folder beside this class.
	 */
	private static ImageIcon getIcon(final String fileName)
	{
		return IconUtils.getIcon(FewsIcons.class, "icons", fileName);
	}

	/**
	 * Skips null icons, so the layer lists only hold icons that can be painted, for example when a
	 * warning level has no overlay image.
	 */
	private static void addIcon(final List<Icon> list, final Icon icon)
	{
		if (icon == null) return;
		list.add(icon);
	}

	/**
	 * The left icon shows the run's state: active wins over approved, and each has a local variant
	 * for temporary runs. The right icon shows the run's outcome. An ordinary finished run with no
	 * outcome flag gets INVISIBLE on the right.
	 */
	public static Icon getForecastIcon(final TaskRunDescriptor taskRunDescriptor, final boolean activeState)
	{
		final TaskRunStatus taskRunStatus = taskRunDescriptor.getStatus();
		final boolean isTemporary = taskRunDescriptor.getSystemActivityDescriptor().isTemporary();
		final ImageIcon stateIcon;
		if (activeState)
			stateIcon = isTemporary ? CURRENT_LOCAL_FORECAST : CURRENT_FORECAST;
		else if (taskRunStatus.isApproved())
			stateIcon = isTemporary ? APPROVED_LOCAL_FORECAST : APPROVED_FORECAST;
		else
			stateIcon = INVISIBLE;
		final ImageIcon statusIcon;
		if (taskRunStatus.isFailed())
			statusIcon = FAILED_FORECAST;
		else if (taskRunStatus.isPartlySuccessful())
			statusIcon = PARTLY_SUCCESSFUL_FORECAST;
		else if (taskRunStatus == TaskRunStatus.RUNNING)
			statusIcon = RUNNING_FORECAST;
		else
		{
			assert taskRunStatus.isFullySuccessful();
			statusIcon = INVISIBLE;
		}
		// If either icon is null, the other is returned alone rather than combined.
		if (stateIcon == null) return statusIcon;
		if (statusIcon == null) return stateIcon;
		return combineIcons(stateIcon, statusIcon);
	}

	/**
	 * Cache lookup is keyed on the default icon, display options, series flags, the history and
	 * forecast warning severities, and the requested size. A hit on lastInfo or on the map returns
	 * the stored icon. A miss composes the icon, turns it into a buffered image, pads it, stores
	 * it and makes it the new lastInfo.
	 */
	public static Icon getTimeSeriesIcon(final Icon defaultIcon, final TimeSeriesInfo timeSeriesInfo, final int visibleTypes, final int width, final int height)
	{
		assert (visibleTypes & timeSeriesInfo.getFlags()) == 0;
		final Info info = FewsIcons.lastInfo;
		if (info != null && info.equalsKey(defaultIcon, visibleTypes, timeSeriesInfo.getFlags(), timeSeriesInfo.getMaxHistoryWarningLevel().getSeverity(), timeSeriesInfo.getMaxForecastWarningLevel().getSeverity(), width, height))
			return info.getIcon();
		final Info key = new Info(defaultIcon, visibleTypes, timeSeriesInfo.getFlags(), timeSeriesInfo.getMaxHistoryWarningLevel().getSeverity(), timeSeriesInfo.getMaxForecastWarningLevel().getSeverity(), width, height, null, null);
		final Info info2 = cachedIcons.get(key);
		if (info2 != null)
			return info2.getIcon();
		Icon icon = IconUtils.toBufferedImageIcon(createTimeSeriesIcon(defaultIcon, timeSeriesInfo, visibleTypes));
		// Pads only when the icon is smaller than the requested size in either dimension. A 16x16
		// icon asked for at 20x16 is wrapped; a larger icon is left as it is.
		if (icon.getIconWidth() < width || icon.getIconHeight() < height)
			icon = new IconMargin(icon, width, height);
		final Info info3 = new Info(defaultIcon, visibleTypes, timeSeriesInfo.getFlags(), timeSeriesInfo.getMaxHistoryWarningLevel().getSeverity(), timeSeriesInfo.getMaxForecastWarningLevel().getSeverity(), width, height, icon, null);
		cachedIcons.put(info3, info3);
		lastInfo = info3;
		return icon;
	}

	/**
	 * Works like getTimeSeriesIcon, but the key carries the history-bar flag with DISABLED added
	 * when the location is not visible at the given time. Display options and severities are fixed
	 * at zero, so only the icon, flag and size tell entries apart.
	 */
	public static Icon getHistoryBarTimeSeriesIcon(final Location locationAtDateTime, final int width, final int height, final long time, final boolean checkNew, final boolean checkRemoved, final AttributeDef[] attributeDefs, final LocationRelation[] locationRelations)
	{
		final int iconFlags = getHistoryBarIconFlag(locationAtDateTime, time, checkNew, checkRemoved, attributeDefs, locationRelations);
		final int flag = locationAtDateTime.isVisible(time) ? iconFlags : iconFlags | DISABLED;
		final Info info = FewsIcons.lastInfo;
		if (info != null && info.equalsKey(locationAtDateTime.getIcon(), 0, flag, 0, 0, width, height))
			return info.getIcon();
		final Info key = new Info(locationAtDateTime.getIcon(), 0, flag, 0, 0, width, height, null, null);
		final Info info2 = cachedIcons.get(key);
		if (info2 != null)
			return info2.getIcon();
		Icon icon = IconUtils.toBufferedImageIcon(createHistoryBarTimeSeriesIcon(locationAtDateTime.getIcon(), flag));
		if (icon.getIconWidth() < width || icon.getIconHeight() < height)
			icon = new IconMargin(icon, width, height);
		final Info info3 = new Info(locationAtDateTime.getIcon(), 0, flag, 0, 0, width, height, icon, null);
		cachedIcons.put(info3, info3);
		lastInfo = info3;
		return icon;
	}

	/**
	 * Ranks the location at a time: 4 new, 3 removed, 0 outside its visibility period, 2 changed,
	 * 1 unchanged. For example, with checkRemoved and a period ending at 999, the time 1000 gives
	 * 3. The location is removed starting at the time just after its period ends.
	 */
	public static int getHistoryBarIconImportanceLevel(final Location historyBarLocation, final long time, final boolean checkNew, final boolean checkRemoved, final AttributeDef[] attributeDefs, final LocationRelation[] locationRelations)
	{
		final Period visibilityPeriod = historyBarLocation.getVisibilityPeriod();
		if (checkNew && visibilityPeriod.getStartTime() == time)
			return 4;
		if (checkRemoved && visibilityPeriod.getEndTime() == time - 1L)
			return 3;
		if (!visibilityPeriod.contains(time))
			return 0;
		if (historyBarLocation.isChangeAt(time, checkNew, checkRemoved, attributeDefs, locationRelations))
			return 2;
		return 1;
	}

	/**
	 * Uses the same new, removed and changed tests as the importance level, in the same order. It
	 * has no outside-period case, so a location outside its period can still get the changed flag
	 * or 0.
	 */
	private static int getHistoryBarIconFlag(final Location historyBarLocation, final long time, final boolean checkNew, final boolean checkRemoved, final AttributeDef[] attributeDefs, final LocationRelation[] locationRelations)
	{
		final Period visibilityPeriod = historyBarLocation.getVisibilityPeriod();
		if (checkNew && visibilityPeriod.getStartTime() == time)
			return HISTORY_BAR_NEW_LOCATION;
		if (checkRemoved && visibilityPeriod.getEndTime() == time - 1L)
			return HISTORY_BAR_REMOVED_LOCATION;
		if (historyBarLocation.isChangeAt(time, checkNew, checkRemoved, attributeDefs, locationRelations))
			return HISTORY_BAR_CHANGED_LOCATION;
		return 0;
	}

	/**
	 * Flags 0 return the default icon unchanged, and DISABLED alone returns the greyed icon. Any
	 * other value stacks the greyed or plain icon under one history-bar overlay.
	 */
	private static Icon createHistoryBarTimeSeriesIcon(final Icon defaultIcon, final int visibleTypes)
	{
		if (visibleTypes == 0)
			return defaultIcon;
		final Icon icon = (visibleTypes & DISABLED) == 0 ? defaultIcon : IconUtils.toDisabledImageIcon(defaultIcon);
		if (visibleTypes == DISABLED)
			return icon;
		final Icon historyBarOverlayIcon = getHistoryBarOverlayIcon(visibleTypes);
		return new IconStack(new Icon[]{icon, historyBarOverlayIcon});
	}

	/**
	 * Removed beats changed, and changed beats new, when several bits are set. The exception is
	 * reached only if none of the three bits is set.
	 */
	private static Icon getHistoryBarOverlayIcon(final int flags)
	{
		if ((flags & HISTORY_BAR_REMOVED_LOCATION) != 0)
			return REMOVED_LOCATION;
		if ((flags & HISTORY_BAR_CHANGED_LOCATION) != 0)
			return CHANGED_LOCATION;
		if ((flags & HISTORY_BAR_NEW_LOCATION) != 0)
			return NEW_LOCATION;
		throw new RuntimeException();
	}

	/**
	 * DISABLED overrides everything and greys the icon. If nothing needs showing, the plain icon
	 * is returned. When thresholds are visible and the series has a warning icon, that icon
	 * replaces the background, validation and missing-data layers. Threshold overlays are always
	 * added last, on top.
	 */
	private static Icon createTimeSeriesIcon(final Icon timeSeriesIcon, final TimeSeriesInfo timeSeriesInfo, final int visibleTypes)
	{
		if ((visibleTypes & DISABLED) != 0)
			return IconUtils.toDisabledImageIcon(timeSeriesIcon);
		if (!isSomethingSpecial(timeSeriesInfo, visibleTypes))
			return timeSeriesIcon;
		final int flags = timeSeriesInfo.getFlags();
		final List<Icon> spUsers = new ArrayList<Icon>(10);
		final Icon ws = (visibleTypes & THRESHOLDS_VISIBLE) != 0 ? timeSeriesInfo.getMaxWarningLevel().getWarningIcon() : null;
		if (ws == null)
		{
			if (timeSeriesIcon != null && (visibleTypes & DEFAULT_ICON_AS_BACKGROUND_VISIBLE) != 0)
				spUsers.add(timeSeriesIcon);
			if ((visibleTypes & VALIDATION_VISIBLE) != 0)
				addValidationExceptCompletelyMissingOverlayTimeSeriesIcons(spUsers, flags);
			// With bit 0x80000 clear, one of the two invisible markers is chosen by bit 0x10000.
			// With it set, missing-data markers follow only when COMPLETELY_MISSING_VISIBLE is on.
			if ((flags & 0x80000) == 0)
				addIcon(spUsers, (flags & 0x10000) != 0 ? INVISIBLE_SOMEWHERE_AVAILABLE : INVISIBLE_EVERYWHERE_COMPLETELY_MISSING_VALUES);
			else if ((visibleTypes & COMPLETELY_MISSING_VISIBLE) != 0)
				if ((flags & 0x10000) == 0)
				{
					// Without 0x10000, USE_WEB_FOR_EVERYWHERE_MISSING swaps the everywhere-missing
					// marker for WEB. With 0x10000, a clear 0x2 gives COMPLETELY_MISSING_VALUES.
					// Otherwise SOME_SERIES_COMPLETELY_MISSING appears only if its option and bit
					// 0x40000 are both set.
					if ((visibleTypes & USE_WEB_FOR_EVERYWHERE_MISSING) == 0)
						addIcon(spUsers, EVERYWHERE_COMPLETELY_MISSING_VALUES);
					else
						addIcon(spUsers, WEB);
				}
				else if ((flags & 0x2) == 0)
					addIcon(spUsers, COMPLETELY_MISSING_VALUES);
				else if ((visibleTypes & SOME_SERIES_COMPLETELY_MISSING_VISIBLE) != 0 && (flags & 0x40000) != 0)
					addIcon(spUsers, SOME_SERIES_COMPLETELY_MISSING);
		}
		else
			spUsers.add(ws);
		if ((visibleTypes & THRESHOLD_OVERLAY_VISIBLE) != 0)
		{
			addIcon(spUsers, timeSeriesInfo.getMaxHistoryWarningLevel().getHistoricWarningOverlayIcon());
			addIcon(spUsers, timeSeriesInfo.getMaxForecastWarningLevel().getForecastWarningOverlayIcon());
		}
		// An empty layer list falls back to the plain icon, and a single layer is returned without
		// a stack. Two layers get a two-element IconStack, and more get an array copied from the
		// list.
		if (spUsers.isEmpty())
			return timeSeriesIcon;
		if (spUsers.size() == 1)
			return spUsers.get(0);
		if (spUsers.size() == 2)
			return new IconStack(new Icon[]{spUsers.get(0), spUsers.get(1)});
		return new IconStack(Clasz.icons.newArrayFrom(spUsers));
	}

	/**
	 * Tests are tried in a fixed order, and the first match wins. A threshold warning scores 9
	 * plus its severity, so severity 1 gives 10, above every validation level. After that come
	 * unreliable (8), doubtful (7), corrected (6), completed (5), bit 0x2 clear (4), 0x40000 (3)
	 * and 0x4 (2). Disabled scores 0 and anything else scores 1.
	 */
	public static int getTimeSeriesIconImportanceLevel(final TimeSeriesInfo timeSeriesInfo, final int visibleTypes)
	{
		if ((visibleTypes & DISABLED) != 0)
			return 0;
		if ((visibleTypes & THRESHOLDS_VISIBLE) != 0 && timeSeriesInfo.getMaxWarningLevel() != ThresholdWarningLevel.NONE)
			return 9 + timeSeriesInfo.getMaxWarningLevel().getSeverity();
		final int flags = timeSeriesInfo.getFlags();
		if ((visibleTypes & VALIDATION_VISIBLE) != 0 && (flags & 0x20) != 0)
			return 8;
		if ((visibleTypes & VALIDATION_VISIBLE) != 0 && (flags & 0x40) != 0)
			return 7;
		if ((visibleTypes & VALIDATION_VISIBLE) != 0 && (flags & 0x8) != 0)
			return 6;
		if ((visibleTypes & VALIDATION_VISIBLE) != 0 && (flags & 0x10) != 0)
			return 5;
		if ((visibleTypes & COMPLETELY_MISSING_VISIBLE) != 0 && (flags & 0x2) == 0)
			return 4;
		if ((visibleTypes & SOME_SERIES_COMPLETELY_MISSING_VISIBLE) != 0 && (flags & 0x40000) != 0)
			return 3;
		if ((visibleTypes & VALIDATION_VISIBLE) != 0 && (flags & 0x4) != 0)
			return 2;
		return 1;
	}

	/**
	 * The partly-missing marker needs both bits 0x2 and 0x4. Corrected and completed exclude each
	 * other with corrected first, and so do unreliable and doubtful with unreliable first. At most
	 * three icons are added.
	 */
	private static void addValidationExceptCompletelyMissingOverlayTimeSeriesIcons(final List<Icon> spUsers, final int flags)
	{
		if ((flags & 0x2) != 0 && (flags & 0x4) != 0)
			addIcon(spUsers, PARTLY_MISSING_VALUES);
		if ((flags & 0x8) != 0)
			addIcon(spUsers, CORRECTED);
		else if ((flags & 0x10) != 0)
			addIcon(spUsers, COMPLETED);
		if ((flags & 0x20) != 0)
			addIcon(spUsers, UNRELIABLE);
		else if ((flags & 0x40) != 0)
			addIcon(spUsers, DOUBTFUL);
	}

	/**
	 * Places the right icon 3 pixels after the left. With two 16-pixel icons, the width is 35 and
	 * the right icon is painted at x + 19. The height is the taller of the two.
	 */
	@Deprecated
	public static Icon combineIcons(final Icon leftIcon, final Icon rightIcon)
	{
		assert leftIcon != null;
		assert rightIcon != null;
		return new Icon()
		{
			public int getIconHeight()
			{
				return Math.max(leftIcon.getIconHeight(), rightIcon.getIconHeight());
			}

			public int getIconWidth()
			{
				return leftIcon.getIconWidth() + rightIcon.getIconWidth() + 3;
			}

			// Widths are read at paint time, not when the icon is combined.
			public void paintIcon(final Component c, final Graphics g, final int x, final int y)
			{
				leftIcon.paintIcon(c, g, x, y);
				rightIcon.paintIcon(c, g, x + leftIcon.getIconWidth() + 3, y);
			}
		};
	}

	/**
	 * Mirrors the tests in createTimeSeriesIcon, so the plain icon is returned without building
	 * layers when nothing would change. With validation visible, any flag value other than 65538
	 * counts as special.
	 */
	private static boolean isSomethingSpecial(final TimeSeriesInfo timeSeriesInfo, final int visibleTypes)
	{
		final int flags = timeSeriesInfo.getFlags();
		if ((visibleTypes & VALIDATION_VISIBLE) != 0 && flags != 65538)
			return true;
		if ((visibleTypes & THRESHOLDS_VISIBLE) != 0 && timeSeriesInfo.getMaxWarningLevel() != ThresholdWarningLevel.NONE)
			return true;
		if ((visibleTypes & THRESHOLD_OVERLAY_VISIBLE) != 0 && timeSeriesInfo.getMaxHistoryWarningLevel() != ThresholdWarningLevel.NONE)
			return true;
		if ((visibleTypes & THRESHOLD_OVERLAY_VISIBLE) != 0 && timeSeriesInfo.getMaxForecastWarningLevel() != ThresholdWarningLevel.NONE)
			return true;
		if ((visibleTypes & COMPLETELY_MISSING_VISIBLE) != 0 && (flags & 0x2) == 0)
			return true;
		return (visibleTypes & SOME_SERIES_COMPLETELY_MISSING_VISIBLE) != 0 && (flags & 0x40000) != 0;
	}

	/**
	 * Returns the largest size found among VALIDATION_ICONS, for reserving room for any validation
	 * overlay.
	 */
	public static Dimension getLargestValidationIconSize()
	{
		return IconUtils.getMaxSize(VALIDATION_ICONS);
	}
}
