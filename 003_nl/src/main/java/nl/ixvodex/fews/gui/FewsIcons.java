/*
 * Builds the Swing icons shown for forecast task runs, time series and location history bars by
 * stacking small overlay images from the class's "icons" resource folder on top of a base icon.
 * getTimeSeriesIcon and getHistoryBarTimeSeriesIcon share one static cache: they check a single
 * most-recent entry first, then a map keyed by the base icon's identity and the integer inputs.
 * Only when both miss do they compose the stacked icon, turn it into a buffered image, pad it to
 * the minimum size and store it. Caller option bits and TimeSeriesInfo flag bits are tested with
 * masks to pick the overlays and their order, and the importance-level methods rank the same
 * conditions as plain integers. Entries are removed only by clearIconCache.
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

import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.system.FewsInstance;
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

public final class FewsIcons {

	/**
	 * Each entry maps to itself, so looking up with a key built with a null result icon returns
	 * the stored Info that carries the composed icon.
	 */
	private static final Map<Info, Info> cachedIcons = new HashMap<Info, Info>();
	/**
	 * One-entry fast path, checked before the map so a repeated request needs no key allocation or
	 * hashing; it is replaced on every map miss, but a map hit leaves it unchanged.
	 */
	private static Info lastInfo = null;

	/**
	 * Option bits are handed out from bit 21 upward, so the eleven constants below take bits 21 to
	 * 31; USE_WEB_FOR_EVERYWHERE_MISSING is 1 << 31, the int sign bit, and the counter ends at 32.
	 */
	private static int nextFlagShift = 21;
	public static final int DISABLED = 1 << nextFlagShift++;
	public static final int DEFAULT_ICON_AS_BACKGROUND_VISIBLE = 1 << nextFlagShift++;
	public static final int VALIDATION_VISIBLE = 1 << nextFlagShift++;
	public static final int THRESHOLDS_VISIBLE = 1 << nextFlagShift++;
	public static final int THRESHOLD_OVERLAY_VISIBLE = 1 << nextFlagShift++;
	public static final int SOME_SERIES_COMPLETELY_MISSING_VISIBLE = 1 << nextFlagShift++;
	public static final int COMPLETELY_MISSING_VISIBLE = 1 << nextFlagShift++;
	public static final int HISTORY_BAR_REMOVED_LOCATION = 1 << nextFlagShift++;
	public static final int HISTORY_BAR_CHANGED_LOCATION = 1 << nextFlagShift++;
	public static final int HISTORY_BAR_NEW_LOCATION = 1 << nextFlagShift++;
	public static final int USE_WEB_FOR_EVERYWHERE_MISSING = 1 << nextFlagShift++;

	static {
		// A twelfth option would shift by 32, which Java reduces to a shift by 0 and so reuses bit
		// 0; this assert catches that when assertions are enabled.
		assert nextFlagShift <= 32;
	}

	/**
	 * Cache key and value in one object: every input that shapes the composed icon takes part in
	 * equals and hashCode, while resultIcon is carried along but ignored by both.
	 */
	private static final class Info {

		private final Icon defaultIcon;
		private final int options;
		private final int flags;
		private final int maxHistoryWarningLevelSeverity;
		private final int maxForecastWarningLevelSeverity;
		private final int minWidth;
		private final int minHeight;

		private final Icon resultIcon;
		/**
		 * Computed once in the constructor because the fields are final and the key is hashed on
		 * every map lookup.
		 */
		private final int hashCode;

		private Info(final Icon defaultIcon, final int options, final int flags, final int maxHistoryWarningLevelSeverity, final int maxForecastWarningLevelSeverity, final int minWidth, final int minHeight, final Icon resultIcon) {

			this.defaultIcon = defaultIcon;
			this.options = options;
			this.flags = flags;
			this.maxHistoryWarningLevelSeverity = maxHistoryWarningLevelSeverity;
			this.maxForecastWarningLevelSeverity = maxForecastWarningLevelSeverity;
			this.minWidth = minWidth;
			this.minHeight = minHeight;
			this.resultIcon = resultIcon;

			// Combines the fields with the usual 31-multiplier scheme; the icon's own hashCode
			// fits its identity comparison in equals, because the same instance always gives the
			// same hash.
			int hashCode = defaultIcon != null ? defaultIcon.hashCode() : 0;
			hashCode = 31 * hashCode + options;
			hashCode = 31 * hashCode + flags;
			hashCode = 31 * hashCode + maxHistoryWarningLevelSeverity;
			hashCode = 31 * hashCode + maxForecastWarningLevelSeverity;
			hashCode = 31 * hashCode + minWidth;
			hashCode = 31 * hashCode + minHeight;
			this.hashCode = hashCode;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) return true;
			if (obj == null || getClass() != obj.getClass()) return false;
			return equals((Info) obj);
		}

		public boolean equals(final Info that) {
			if (this.options != that.options) return false;
			if (this.flags != that.flags) return false;
			if (this.maxHistoryWarningLevelSeverity != that.maxHistoryWarningLevelSeverity) return false;
			if (this.maxForecastWarningLevelSeverity != that.maxForecastWarningLevelSeverity) return false;
			if (this.minWidth != that.minWidth) return false;
			if (this.minHeight != that.minHeight) return false;
			// The base icon is compared by reference, so two distinct icon objects showing the
			// same image produce separate cache entries.
			return this.defaultIcon == that.defaultIcon;
		}

		/**
		 * Same comparison as equals(Info) but on loose values, so the lastInfo fast path can test
		 * a match without first building a key.
		 */
		private boolean equals(final Icon defaultIcon, final int options, final int flags, final int maxHistoryWarningLevelSeverity, final int maxForecastWarningLevelSeverity, final int minWidth, final int minHeight) {
			if (options != this.options) return false;
			if (flags != this.flags) return false;
			if (maxHistoryWarningLevelSeverity != this.maxHistoryWarningLevelSeverity) return false;
			if (maxForecastWarningLevelSeverity != this.maxForecastWarningLevelSeverity) return false;
			if (minWidth != this.minWidth) return false;
			if (minHeight != this.minHeight) return false;
			return defaultIcon == this.defaultIcon;
		}

		@Override
		public int hashCode() {
			return hashCode;
		}
	}

	public static final String LOG_LEVEL_DEFAULT = "log/log_level_default.gif";
	public static final String LOG_LEVEL_WARN = "log/log_level_warning.gif";
	public static final String LOG_LEVEL_ERROR = "log/log_level_error.gif";
	public static final String LOG_LEVEL_FATAL = "log/log_level_fatal.gif";

	public static final String MESSAGE_UNACKN_WARNING = "log/message_unackn_warning.gif";
	public static final String MESSAGE_UNACKN_ERROR  = "log/message_unackn_error.gif";
	public static final String MESSAGE_UNACKN_FATAL = "log/message_unackn_fatal.gif";
	private FewsIcons() {
	}

	public static ImageIcon getIcon(final String name) {
		// Resolves the name as a path under the "icons" resource folder next to this class, so all
		// the path constants below are relative to that folder.
		return IconUtils.getIcon(FewsIcons.class, "icons", name);
	}

	public static List<Image> getFewsIcons() {
		// Returns the large image first, then the small one.
		return Arrays.asList(FewsIcons.getIcon("fews_large.png").getImage(), FewsIcons.getIcon("fews_small.png").getImage());
	}

	public static final String INVISIBLE = "invisible.gif";
	public static final String APPROVED_FORECAST = "forecast/approved_forecast.gif";
	public static final String CURRENT_FORECAST = "forecast/current_forecast.gif";
	public static final String PARTLY_CURRENT_FORECAST = "forecast/partly_current_forecast.gif";
	public static final String PARTLY_CURRENT_LOCAL_FORECAST = "forecast/partly_current_local_forecast.gif";
	public static final String END_SCHEDULED_TASK_WARNING = "scheduledTasks/endScheduledTaskWarning.png";
	public static final String FORECAST_ONLY_IN_ARCHIVE = "archive/archived_forecast.png";
	public static final String DOWNLOADED_ARCHIVED_FORECAST = "archive/download_archived_forecast.png";
	public static final String FORECAST_IN_DATABASE = "archive/forecast_in_database.png";
	public static final String CURRENT_LOCAL_FORECAST = "forecast/current_local_forecast.gif";
	public static final String APPROVED_LOCAL_FORECAST = "forecast/approved_local_forecast.gif";

	public static final String FAILED_FORECAST = "forecast/failed_forecast.gif";
	public static final String PARTLY_SUCCESSFUL_FORECAST = "forecast/partly_successful_forecast.gif";
	public static final String RUNNING_FORECAST = "forecast/running_forecast.png";

	/**
	 * Two icons are chosen on their own and then placed side by side: one for how much of the run
	 * is current (or approved) and one for its run status.
	 */
	@SuppressWarnings("ConstantConditions")
	public static Icon getForecastIcon(final TaskRunDescriptor taskRunDescriptor, final int maxModuleRunCount) {

		// a task run that is still pending synchronization is shown as waiting
		final Synchronizer synchronizer = FewsInstance.getSynchronizer();
		// The pending check runs before the status is read, so a pending run shows only the wait
		// icon whatever its status.
		if (synchronizer != null && synchronizer.isPending(taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId())) return getIcon("validation/wait.gif");

		final TaskRunStatus status = taskRunDescriptor.getStatus();
		final boolean local = taskRunDescriptor.getSystemActivityDescriptor().isTemporary();

		final ImageIcon fc;
		// With maxModuleRunCount 3, a run count of 3 gives the current icon, 1 or 2 gives the
		// partly current icon, and 0 falls through to the approved test; a max of 0 always falls
		// through.
		if (maxModuleRunCount > 0 && taskRunDescriptor.getModuleRunCount() == maxModuleRunCount) {
			fc = local ? FewsIcons.getIcon(CURRENT_LOCAL_FORECAST) : FewsIcons.getIcon(FewsIcons.CURRENT_FORECAST);
		} else {
			if (maxModuleRunCount > 0 && taskRunDescriptor.getModuleRunCount() > 0) {
				fc = local ? FewsIcons.getIcon(PARTLY_CURRENT_LOCAL_FORECAST) : FewsIcons.getIcon(FewsIcons.PARTLY_CURRENT_FORECAST);
			} else {
				if (status.isApproved()) {
					fc = local ? FewsIcons.getIcon(APPROVED_LOCAL_FORECAST) : FewsIcons.getIcon(APPROVED_FORECAST);
				} else {
					fc = FewsIcons.getIcon(FewsIcons.INVISIBLE);
				}
			}
		}

		final ImageIcon statusIcon;
		// Terminated is handled like failed; any other status not listed here is expected to be
		// fully successful, which the assert checks.
		if (status.isFailed() || status == TaskRunStatus.TERMINATED) {
			statusIcon = FewsIcons.getIcon(FAILED_FORECAST);
		} else if (status.isPartlySuccessful()) {
			statusIcon = FewsIcons.getIcon(PARTLY_SUCCESSFUL_FORECAST);
		} else if (status == TaskRunStatus.RUNNING) {
			statusIcon = FewsIcons.getIcon(FewsIcons.RUNNING_FORECAST);
		} else {
			assert status.isFullySuccessful();
			statusIcon = FewsIcons.getIcon(FewsIcons.INVISIBLE);
		}

		// When neither side is null they are combined with a 3-pixel gap, for example 16 + 3 + 16
		// = 35 pixels wide.
		if (fc == null) {
			return statusIcon;
		} else if (statusIcon == null) {
			return fc;
		} else return combineIcons(fc, statusIcon);
	}

	public static Icon getTimeSeriesIcon(final Icon icon, final TimeSeriesInfo timeSeriesInfo, final int options, final int minWidth, final int minHeight) {
		// Options and the series' flag bits go into separate fields of the key and are tested by
		// separate masks, so the assert requires that they share no bit.
		assert (options & timeSeriesInfo.getFlags()) == 0;
		final Info lastInfo = FewsIcons.lastInfo;
		if (lastInfo != null && lastInfo.equals(icon, options, timeSeriesInfo.getFlags(), timeSeriesInfo.getMaxHistoryWarningLevel().getSeverity(), timeSeriesInfo.getMaxForecastWarningLevel().getSeverity(), minWidth, minHeight)) {
			return lastInfo.resultIcon;
		}

		final Info key = new Info(icon, options, timeSeriesInfo.getFlags(), timeSeriesInfo.getMaxHistoryWarningLevel().getSeverity(), timeSeriesInfo.getMaxForecastWarningLevel().getSeverity(), minWidth, minHeight, null);
		final Info cachedInfo = cachedIcons.get(key);
		if (cachedInfo != null) {
			return cachedInfo.resultIcon;
		}

		// The composition is turned into a buffered image once, so later paints reuse the image
		// instead of repainting each layer of the stack.
		Icon resultingIcon = IconUtils.toBufferedImageIcon(createTimeSeriesIcon(icon, timeSeriesInfo, options));
		// Padding applies when either side is too small; with a 16x16 result and minimum 20x16, it
		// is wrapped in a 20x16 margin icon.
		if (resultingIcon.getIconWidth() < minWidth || resultingIcon.getIconHeight() < minHeight) {
			resultingIcon = new IconMargin(resultingIcon, minWidth, minHeight);
		}

		final Info cachedIcon = new Info(icon, options, timeSeriesInfo.getFlags(), timeSeriesInfo.getMaxHistoryWarningLevel().getSeverity(), timeSeriesInfo.getMaxForecastWarningLevel().getSeverity(), minWidth, minHeight, resultingIcon);
		cachedIcons.put(cachedIcon, cachedIcon);
		FewsIcons.lastInfo = cachedIcon;
		return resultingIcon;
	}


	/**
	 * Uses the same cache as getTimeSeriesIcon, with options and both severities fixed at 0 and
	 * the history flag, plus DISABLED when the location is not visible at the given time, placed
	 * in the flags field.
	 */
	public static Icon getHistoryBarTimeSeriesIcon(final Location location, final int width, final int height, final long timeMillis, final boolean checkPredecessors, final boolean checkSuccessors, final AttributeDef[] attributeDefs, final LocationRelation[] locationRelations) {
		int iconFlag = getHistoryBarIconFlag(location, timeMillis, checkPredecessors, checkSuccessors, attributeDefs, locationRelations);
		if (!location.isVisible(timeMillis)) {
			iconFlag |= DISABLED;
		}

		final Info lastInfo = FewsIcons.lastInfo;
		if (lastInfo != null && lastInfo.equals(location.getIcon(), 0, iconFlag, 0, 0, width, height)) {
			return lastInfo.resultIcon;
		}

		final Info key = new Info(location.getIcon(), 0, iconFlag, 0, 0, width, height, null);
		final Info cachedInfo = cachedIcons.get(key);
		if (cachedInfo != null) {
			return cachedInfo.resultIcon;
		}

		Icon iconEntity = IconUtils.toBufferedImageIcon(createHistoryBarTimeSeriesIcon(location.getIcon(), iconFlag));
		if (iconEntity.getIconWidth() < width || iconEntity.getIconHeight() < height) {
			iconEntity = new IconMargin(iconEntity, width, height);
		}

		final Info cachedIcon = new Info(location.getIcon(), 0, iconFlag, 0, 0, width, height, iconEntity);
		cachedIcons.put(cachedIcon, cachedIcon);
		FewsIcons.lastInfo = cachedIcon;
		return iconEntity;
	}

	/**
	 * Ranks in check order: new location 4, removed 3, outside the visibility period 0, changed 2,
	 * otherwise 1; the first two checks come before the period test because they also match at
	 * times outside the period.
	 */
	public static int getHistoryBarIconImportanceLevel(final Location location, final long timeInMilis, final boolean hasPredecessor, final boolean hasSuccessor, final AttributeDef[] attributeDefs, final LocationRelation[] locationRelations) {
		final Period visibilityPeriod = location.getVisibilityPeriod();

		if (hasPredecessor && visibilityPeriod.getStartTime() == timeInMilis) return 4;
		// The end time is compared with one millisecond before the requested time, so with an end
		// of 999 a request at 1000 counts as the removal moment.
		if (hasSuccessor && visibilityPeriod.getEndTime() == timeInMilis - 1) return 3;

		if (!visibilityPeriod.contains(timeInMilis)) return 0;

		if (location.isChangeAt(timeInMilis, hasPredecessor, hasSuccessor, attributeDefs, locationRelations)) return 2;

		return 1;
	}

	/**
	 * Returns at most one history bit, with the same precedence as the importance level;
	 * visibility is not checked here, because the caller adds DISABLED itself.
	 */
	private static int getHistoryBarIconFlag(final Location location, final long timeInMilis, final boolean hasPredecessor, final boolean hasSuccessor, final AttributeDef[] attributeDefs, final LocationRelation[] locationRelations) {
		final Period visibilityPeriod = location.getVisibilityPeriod();

		if (hasPredecessor && visibilityPeriod.getStartTime() == timeInMilis) return HISTORY_BAR_NEW_LOCATION;
		if (hasSuccessor && visibilityPeriod.getEndTime() == timeInMilis - 1L) return HISTORY_BAR_REMOVED_LOCATION;

		if (location.isChangeAt(timeInMilis, hasPredecessor, hasSuccessor, attributeDefs, locationRelations)) return HISTORY_BAR_CHANGED_LOCATION;

		return 0;
	}

	private static Icon createHistoryBarTimeSeriesIcon(final Icon icon, final int historyBarIconFlag) {
		// No bits means the location's own icon is used unchanged; DISABLED alone means only the
		// greyed version, with no overlay.
		if (historyBarIconFlag == 0) return icon;

		final Icon disabledIcon = (historyBarIconFlag & DISABLED) != 0 ? IconUtils.toDisabledImageIcon(icon) : icon;
		if (historyBarIconFlag == DISABLED) return disabledIcon;

		// When control reaches this call the flag always holds one history bit, because
		// getHistoryBarIconFlag returned a non-zero value, so the throw in
		// getHistoryBarOverlayIcon is not reached from here.
		final Icon overlayIcon = getHistoryBarOverlayIcon(historyBarIconFlag);
		return new IconStack(new Icon[]{disabledIcon, overlayIcon});
	}

	private static Icon getHistoryBarOverlayIcon(final int historyBarIconFlag) {
		if ((historyBarIconFlag & HISTORY_BAR_REMOVED_LOCATION) != 0) return getIcon(REMOVED_LOCATION);
		if ((historyBarIconFlag & HISTORY_BAR_CHANGED_LOCATION) != 0) return getIcon(CHANGED_LOCATION);
		if ((historyBarIconFlag & HISTORY_BAR_NEW_LOCATION) != 0) return getIcon(NEW_LOCATION);
		// Thrown when none of the three history bits is set.
		throw new RuntimeException();
	}

	/**
	 * Collects layers in stacking order: optional background icon, validation overlays and a
	 * missing-values marker, or the threshold warning icon in place of all of those, then the
	 * history and forecast threshold overlays.
	 */
	private static Icon createTimeSeriesIcon(final Icon icon, final TimeSeriesInfo timeSeriesInfo, final int options) {
		// DISABLED wins over every other option and yields only the greyed base icon.
		if ((options & DISABLED) != 0) return IconUtils.toDisabledImageIcon(icon);
		if (!isSomethingSpecial(timeSeriesInfo, options)) return icon;

		final int flags = timeSeriesInfo.getFlags();

		final List<Icon> icons = new ArrayList<Icon>(10);
		final Icon warningIcon = (options & THRESHOLDS_VISIBLE) != 0 ? timeSeriesInfo.getMaxWarningLevel().getWarningIcon() : null;
		// A threshold warning icon, when present, replaces the background, validation and
		// missing-value layers, and only the threshold overlays can be added on top of it.
		if (warningIcon == null) {
			// Needs to be added before alarm/decoration icons.
			if (icon != null && (options & DEFAULT_ICON_AS_BACKGROUND_VISIBLE) != 0) {
				icons.add(icon);
			}

			if ((options & VALIDATION_VISIBLE) != 0) {
				addValidationExceptCompletelyMissingOverlayTimeSeriesIcons(icons, flags);
			}
			// With bit 0x80000 clear one of the two invisible icons is always added and the
			// missing-value options are ignored; bit 0x10000 chooses which.
			if ((flags & 0x80000) == 0) {
				// We always want this, time series with no values
				addIcon(icons, (flags & 0x10000) != 0 ? INVISIBLE_SOMEWHERE_AVAILABLE : INVISIBLE_EVERYWHERE_COMPLETELY_MISSING_VALUES);
			} else if ((options & COMPLETELY_MISSING_VISIBLE) != 0) {
				// Checked in order: bit 0x10000 clear gives the everywhere-missing icon or the web
				// icon by option, else bit 2 clear gives the completely-missing icon, else the
				// some-series icon only when its option is on and bit 0x40000 is set.
				if ((flags & 0x10000) == 0) {
					if ((options & USE_WEB_FOR_EVERYWHERE_MISSING) == 0) {
						addIcon(icons, EVERYWHERE_COMPLETELY_MISSING_VALUES);
					} else {
						addIcon(icons, WEB);
					}
				} else if ((flags & 2) == 0) {
					addIcon(icons, COMPLETELY_MISSING_VALUES);
				} else if ((options & SOME_SERIES_COMPLETELY_MISSING_VISIBLE) != 0) {
					if ((flags & 0x40000) != 0) {
						addIcon(icons, SOME_SERIES_COMPLETELY_MISSING);
					}
				}
			}
		} else {
			icons.add(warningIcon);
		}

		if ((options & THRESHOLD_OVERLAY_VISIBLE) != 0) {
			addIcon(icons, timeSeriesInfo.getMaxHistoryWarningLevel().getHistoricWarningOverlayIcon());
			addIcon(icons, timeSeriesInfo.getMaxForecastWarningLevel().getForecastWarningOverlayIcon());
		}

		// An empty list falls back to the base icon; a single layer is returned on its own, so the
		// base icon shows only when it was added as a layer itself.
		if (icons.isEmpty()) return icon;

		if (icons.size() == 1) return icons.get(0);

		if (icons.size() == 2) return new IconStack(new Icon[]{icons.get(0), icons.get(1)});

		// Three or more layers are copied into an icon array for the stack.
		return new IconStack(Clasz.icons.newArrayFrom(icons));
	}

	/**
	 * The check order sets precedence: disabled 0, then a threshold warning, then the validation
	 * conditions from 8 down to 5, missing values 4, some series missing 3, partly missing 2, and
	 * 1 when nothing applies.
	 */
	public static int getTimeSeriesIconImportanceLevel(final TimeSeriesInfo timeSeriesDescriptor, final int options) {
		if ((options & DISABLED) != 0) return 0;

		// The warning severity is added to 9, so severity 2 gives 11 and ranks above any
		// validation condition.
		if ((options & THRESHOLDS_VISIBLE) != 0 && timeSeriesDescriptor.getMaxWarningLevel() != ThresholdWarningLevel.NONE) return 9 + timeSeriesDescriptor.getMaxWarningLevel().getSeverity();

		final int flags = timeSeriesDescriptor.getFlags();
		if ((options & VALIDATION_VISIBLE) != 0 && (flags & 0x20) != 0) return 8;
		if ((options & VALIDATION_VISIBLE) != 0 && (flags & 0x40) != 0) return 7;
		if ((options & VALIDATION_VISIBLE) != 0 && (flags & 8) != 0) return 6;
		if ((options & VALIDATION_VISIBLE) != 0 && (flags & 0x10) != 0) return 5;
		if ((options & COMPLETELY_MISSING_VISIBLE) != 0 && (flags & 2) == 0) return 4;
		if ((options & SOME_SERIES_COMPLETELY_MISSING_VISIBLE) != 0 && (flags & 0x40000) != 0) return 3;
		// Unlike the overlay code, this test needs only bit 4 and does not also require bit 2.
		if ((options & VALIDATION_VISIBLE) != 0 && (flags & 4) != 0) return 2;

		return 1;
	}

	/**
	 * Adds at most three overlays: partly missing only when bits 2 and 4 are both set, corrected
	 * ahead of completed, and unreliable ahead of doubtful.
	 */
	private static void addValidationExceptCompletelyMissingOverlayTimeSeriesIcons(final List<Icon> icons, final int flags) {

		if ((flags & 2) != 0 && (flags & 4) != 0) {
			addIcon(icons, PARTLY_MISSING_VALUES);
		}
		if ((flags & 8) != 0) {
			addIcon(icons, CORRECTED);
		} else if ((flags & 0x10) != 0) {
			addIcon(icons, COMPLETED);
		}
		if ((flags & 0x20) != 0) {
			addIcon(icons, UNRELIABLE);
		} else if ((flags & 0x40) != 0) {
			addIcon(icons, DOUBTFUL);
		}
	}

	/**
	 * A null path adds nothing, and so does a path whose loaded icon is null, through the overload
	 * below.
	 */
	private static void addIcon(final List<Icon> icons, final String iconPath) {
		if (iconPath == null) return;
		addIcon(icons, getIcon(iconPath));
	}

	private static void addIcon(final List<Icon> icons, final Icon icon) {
		if (icon == null) return;
		icons.add(icon);
	}

	@Deprecated
	public static Icon combineIcons(final Icon leftIcon, final Icon rightIcon) {
		assert leftIcon != null;
		assert rightIcon != null;
		return new Icon() {
			@Override
			public int getIconHeight() {
				return Math.max(leftIcon.getIconHeight(), rightIcon.getIconHeight());
			}

			@Override
			public int getIconWidth() {
				return leftIcon.getIconWidth() + rightIcon.getIconWidth() + 3;
			}

			@Override
			public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
				leftIcon.paintIcon(c, g, x, y);
				rightIcon.paintIcon(c, g, x + leftIcon.getIconWidth() + 3, y);
			}
		};
	}

	/**
	 * These overlay paths reuse validation images, so a history-bar overlay looks the same as the
	 * matching validation overlay.
	 */
	public static final String NEW_LOCATION = "validation/doubtful.gif";
	public static final String CHANGED_LOCATION = "validation/corrected.gif";
	public static final String REMOVED_LOCATION = "validation/completely_missing.gif";
	public static final String OK = "ok.gif";
	public static final String HELP = "help.png";
	public static final String FEWS_LARGE = "fews_large.png";
	public static final String FEWS_SMALL = "fews_small.png";
	public static final String EMAIL = "email.png";
	public static final String EMAIL_ERROR = "email_error.png";
	public static final String REPORT = "report.png";
	public static final String WAIT = "validation/wait.gif";
	public static final String CORRECTED = "validation/corrected.gif";
	public static final String COMPLETED = "validation/completed.gif";
	public static final String UNRELIABLE = "validation/unreliable.gif";
	public static final String DOUBTFUL = "validation/doubtful.gif";
	public static final String EVERYWHERE_COMPLETELY_MISSING_VALUES = "validation/everywhere_missing.gif";
	public static final String INVISIBLE_EVERYWHERE_COMPLETELY_MISSING_VALUES = "validation/invisible_everywhere_missing.gif";
	public static final String INVISIBLE_SOMEWHERE_AVAILABLE = "validation/invisible_somewhere_available.gif";
	public static final String COMPLETELY_MISSING_VALUES = "validation/completely_missing.gif";
	public static final String SOME_SERIES_COMPLETELY_MISSING = "validation/one_or_more_time_series_completely_missing.gif";
	public static final String PARTLY_MISSING_VALUES = "validation/partly_missing.gif";
	public static final String WEB = "validation/web_whiteFill.png";
	public static final String WRENCH = "validation/wrench.png";
	/**
	 * Lists the validation overlay paths measured by getLargestValidationIconSize.
	 */
	public static final String[] VALIDATION_ICONS = { CORRECTED, COMPLETED, UNRELIABLE, DOUBTFUL, EVERYWHERE_COMPLETELY_MISSING_VALUES, COMPLETELY_MISSING_VALUES, SOME_SERIES_COMPLETELY_MISSING, PARTLY_MISSING_VALUES };
	public static final String[] HISTORY_OVERLAY_ICONS = { COMPLETELY_MISSING_VALUES, CORRECTED, DOUBTFUL };

	/**
	 * Decides whether createTimeSeriesIcon builds layers at all; when none of these conditions
	 * holds it returns the base icon at once, even when the flag tests there would have added an
	 * invisible marker.
	 */
	private static boolean isSomethingSpecial(final TimeSeriesInfo timeSeriesDescriptor, final int options) {
		final int flags = timeSeriesDescriptor.getFlags();
		// With validation visible, any flag value other than exactly 0x10002 counts as special.
		if ((options & VALIDATION_VISIBLE) != 0 && flags != 0x10002) return true;
		if ((options & THRESHOLDS_VISIBLE) != 0 && timeSeriesDescriptor.getMaxWarningLevel() != ThresholdWarningLevel.NONE) return true;
		if ((options & THRESHOLD_OVERLAY_VISIBLE) != 0 && timeSeriesDescriptor.getMaxHistoryWarningLevel() != ThresholdWarningLevel.NONE) return true;
		if ((options & THRESHOLD_OVERLAY_VISIBLE) != 0 && timeSeriesDescriptor.getMaxForecastWarningLevel() != ThresholdWarningLevel.NONE) return true;
		if ((options & COMPLETELY_MISSING_VISIBLE) != 0 && (flags & 2) == 0) return true;
		if ((options & SOME_SERIES_COMPLETELY_MISSING_VISIBLE) != 0 && (flags & 0x40000) != 0) return true;
		return false;
	}

	public static Dimension getLargestValidationIconSize() {
		// Loads every listed path through getIcon and returns the largest width and height found
		// among them.
		return IconUtils.getMaxSize(Clasz.icons.newArrayFromMapped(VALIDATION_ICONS, FewsIcons::getIcon));
	}

	public static Dimension getLargestHistoryOverlayIconSize() {
		return IconUtils.getMaxSize(Clasz.icons.newArrayFromMapped(HISTORY_OVERLAY_ICONS, FewsIcons::getIcon));
	}

	/**
	 * lastInfo is cleared along with the map, because otherwise the fast path would keep returning
	 * the last composed icon after the cache was emptied.
	 */
	public static void clearIconCache() {
		cachedIcons.clear();
		lastInfo = null;
	}
}
