/*
 * Supplies the Swing icons used for log messages, forecast runs, tree nodes and time series, all
 * kept in one static table indexed by the int constants below. init must run first: it stores the
 * threshold warning levels and fills the table, and the getters return null for slots it has not
 * filled. The time series methods decide which badges apply to a series from its TimeSeriesInfo,
 * collect them in drawing order and merge them into an IconStack. When requested, the result is
 * scaled to a fixed size. Greyed copies for disabled series are built lazily and cached until
 * clearIconCache.
 */
package nl.ixvodex.fews.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.util.IconStack;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;

public class FewsIcons {
    private static final Logger log = Logger.getLogger(FewsIcons.class);

    /**
     * Keyed by object identity, so each distinct ImageIcon instance gets its own greyed copy.
     * getDisabledIcon fills it on demand and clearIconCache empties it.
     */
    private static Map<ImageIcon, ImageIcon> disabledIcons = new IdentityHashMap<ImageIcon, ImageIcon>();
    private static boolean loadingIconsSuccessful = true;
    private static StringBuffer message = new StringBuffer();

    /**
     * The constants from here to DOWNLOAD_REQUIRED are slots in the icons table, so each must stay
     * below its length of 131.
     */
    public static final int DEFAULT_LOCATION_ICON = 0;

    public static final int WAIT = 1;
    public static final int CORRECTED = 10;
    public static final int COMPLETED = 11;
    public static final int COMPLETELY_MISSING_VALUES = 12;
    public static final int EVERYWHERE_COMPLETELY_MISSING_VALUES = 16;
    public static final int PARTLY_MISSING_VALUES = 13;
    public static final int DOWNLOAD_REQUIRED = 130;
    public static final int UNRELIABLE = 14;
    public static final int DOUBTFUL = 15;

    public static final int DEF = 19;
    public static final int LOGLEVEL_DEFAULT = 31;
    public static final int LOGLEVEL_ERROR = 32;
    public static final int LOGLEVEL_FATAL = 33;
    public static final int MESSAGE_ACKNOWLEDGED = 34;
    public static final int MESSAGE_UNACKN_ERROR = 35;
    public static final int MESSAGE_UNACKN_FATAL = 36;
    public static final int OK = 37;
    public static final int HELP = 38;
    public static final int FEWS = 39;

    // index 41-50 for tree explorer icons
    public static final int TREEVIEW_CLOSED = 45;
    public static final int TREEVIEW_OPEN = 46;
    public static final int TREEVIEW_LEAF = 47;

    public static final int INVISIBLE = 55; // invisible icon

    // Bits of the visibility mode of getTimeSeriesIcon(Icon, TimeSeriesInfo, int, int, int).
    public static final int COMPLETELY_MISSING_VISIBLE = 1;
    /**
     * The bits are combined with OR: for example THRESHOLDS_VISIBLE | THRESHOLD_OVERLAY_VISIBLE is
     * 6, which asks for the warning icon plus the historic and forecast overlay badges.
     */
    public static final int THRESHOLDS_VISIBLE = 2;
    public static final int THRESHOLD_OVERLAY_VISIBLE = 4;
    public static final int DEFAULT_ICON_AS_BACKGROUND_VISIBLE = 8;
    public static final int SOME_SERIES_COMPLETELY_MISSING_VISIBLE = 16;
    public static final int USE_WEB_FOR_EVERYWHERE_MISSING = 32;

    public static final int APPROVED_FORECAST = 56; // approved forecast icon
    public static final int CURRENT_FORECAST = 57; // current forecast icon
    public static final int FAILED_FORECAST = 58; // failed forecast icon
    public static final int PARTLY_SUCCESSFUL_FORECAST = 59; // partly successful forecast icon

    /**
     * Slots that init does not assign stay null, and getIcon returns that null, so every caller
     * handles a missing icon.
     */
    private static Icon[] icons = new Icon[131];
    /**
     * Read by getWarningIcon and addThresholdOverlayTimeSeriesIcons, so init must have run before
     * any icon that shows a warning level is asked for.
     */
    private static ThresholdWarningLevels thresholdWarningLevels;

    private FewsIcons() {
    }

    /**
     * Rejects a null argument before touching the table. If an image is missing, getSystemIcon
     * throws on it, and every slot assigned after that point stays null.
     */
    public static void init(ThresholdWarningLevels aThresholdWarningLevels) {
        if (aThresholdWarningLevels == null)
            throw new IllegalArgumentException("FewsIcons.init: thresholdWarningLevels is null.");
        thresholdWarningLevels = aThresholdWarningLevels;
        icons[LOGLEVEL_DEFAULT] = getSystemIcon("log/loglevel-default.gif");
        icons[LOGLEVEL_ERROR] = getSystemIcon("log/loglevel-error.gif");
        icons[LOGLEVEL_FATAL] = getSystemIcon("log/loglevel-fatal.gif");
        icons[MESSAGE_ACKNOWLEDGED] = getSystemIcon("log/message_acknowledged.gif");
        icons[MESSAGE_UNACKN_ERROR] = getSystemIcon("log/message_unackn_error.gif");
        icons[MESSAGE_UNACKN_FATAL] = getSystemIcon("log/message_unackn_fatal.gif");
        icons[INVISIBLE] = getSystemIcon("invisible.gif");

        // forecast icons
        icons[APPROVED_FORECAST] = getSystemIcon("forecast/approved_forecast.gif");
        icons[CURRENT_FORECAST] = getSystemIcon("forecast/current_forecast.gif");
        icons[FAILED_FORECAST] = getSystemIcon("forecast/failed_forecast.gif");
        icons[PARTLY_SUCCESSFUL_FORECAST] = getSystemIcon("forecast/partly_successful_forecast.gif");

        // tree view icons
        icons[TREEVIEW_CLOSED] = getSystemIcon("tree/treeviewclosed.gif");
        icons[TREEVIEW_OPEN] = getSystemIcon("tree/treeviewopen.gif");
        icons[TREEVIEW_LEAF] = getSystemIcon("tree/treeviewleaf.gif");

        // parameter icons
        icons[TREEVIEW_LEAF] = getSystemIcon("tree/treeviewleaf.gif");
        icons[WAIT] = getSystemIcon("validation/wait.gif");
        icons[CORRECTED] = getSystemIcon("validation/corrected.gif");
        icons[COMPLETED] = getSystemIcon("validation/completed.gif");
        icons[UNRELIABLE] = getSystemIcon("validation/unreliable.gif");
        icons[DOUBTFUL] = getSystemIcon("validation/doubtful.gif");
        icons[EVERYWHERE_COMPLETELY_MISSING_VALUES] = getSystemIcon("validation/everywhere_missing.gif");
        icons[COMPLETELY_MISSING_VALUES] = getSystemIcon("validation/completely_missing.gif");
        icons[PARTLY_MISSING_VALUES] = getSystemIcon("validation/partly_missing.gif");
        icons[PARTLY_MISSING_VALUES] = getSystemIcon("validation/partly_missing.gif");
        icons[DOWNLOAD_REQUIRED] = getSystemIcon("validation/download_required.gif");

        //Other icons
        icons[OK] = getSystemIcon("ok.gif");
        icons[HELP] = getSystemIcon("help.gif");
        icons[FEWS] = getSystemIcon("wl.gif");

        // location icons
        icons[DEFAULT_LOCATION_ICON] = getSystemIcon("location/default.gif");
    }

    /**
     * Class.getResource resolves the relative path against this class's package, so
     * "log/loglevel-error.gif" is looked up under the icons folder beside FewsIcons. Each call
     * builds a new ImageIcon, with no caching.
     */
    public static ImageIcon getSystemIcon(final String name) {
        final URL resource = FewsIcons.class.getResource("icons/" + name);
        if (resource == null) {
            throw new RuntimeException("can not find system icon " + name);
        }
        return new ImageIcon(resource);
    }

    /**
     * Null slots are skipped, so an icon that was never loaded does not end up in a stack.
     */
    private static void addIcon(final List<Icon> icons, final int iconIndex) {
        final Icon icon = getIcon(iconIndex);
        if (icon == null) return;
        icons.add(icon);
    }

    /**
     * Forgets the disabled (greyed) icons made so far, so they are made again from the icons of the
     * current look and feel.
     */
    /**
     * The images of the program's window icon (the system icon wl.gif), for dialogs of their own.
     */
    public static java.util.List<java.awt.Image> getFewsIcons() {
        return java.util.Collections.singletonList(getSystemIcon("wl.gif").getImage());
    }

    public static void clearIconCache() {
        disabledIcons.clear();
    }

    /**
     * An index outside 0..130 gives null rather than an exception.
     */
    public static Icon getIcon(int anIconIndex) {
        if (anIconIndex >= 0 && anIconIndex < icons.length) return icons[anIconIndex];
        return null;
    }
    public static int getIconIndex(Icon anIcon) {
        return ObjectArrayUtils.indexOf(icons, anIcon);
    }

    public static boolean isLoadingIconsSuccessful() {
        return loadingIconsSuccessful;
    }

    public static String getMessage(){
        return message.toString();
    }

    /**
     * The left slot shows the current or approved state and the right slot shows the failure
     * state, with INVISIBLE as the filler for each. A current, failed run therefore gives
     * CURRENT_FORECAST and FAILED_FORECAST side by side.
     */
    public static Icon getForecastIcon(final TaskRunDescriptor taskRunDescriptor, final boolean current) {
        final TaskRunStatus status = taskRunDescriptor.getStatus();

        final Icon leftIcon;
        if (current) leftIcon = getIcon(CURRENT_FORECAST);
        else if (status.isApproved()) leftIcon = getIcon(APPROVED_FORECAST);
        else leftIcon = getIcon(INVISIBLE);

        final Icon rightIcon;
        if (status.isFailed()) rightIcon = getIcon(FAILED_FORECAST);
        else if (status.isPartlySuccessFul()) rightIcon = getIcon(PARTLY_SUCCESSFUL_FORECAST);
        else {
            assert status.isFullySuccessFul();
            rightIcon = getIcon(INVISIBLE);
        }

        // A slot is null only if the table was not filled. In that case the other slot is returned
        // on its own instead of being combined.
        if (leftIcon == null) return rightIcon;
        else if (rightIcon == null) return leftIcon;
        else return combineIcons(leftIcon, rightIcon);
    }

    /**
     * There is no default icon, so a disabled parameter yields null from getTimeSeriesIcon and
     * falls back to the INVISIBLE placeholder.
     */
    public static Icon getParameterIcon(final boolean enabled, final boolean validationVisible,
                                        final boolean thresholdVisible, final boolean thresholdOverlayIconsVisible, final TimeSeriesInfo info) {
        Icon res = getTimeSeriesIcon(null, enabled, validationVisible, thresholdVisible,
                thresholdOverlayIconsVisible, info);
        if (res == null)
            res = getIcon(INVISIBLE);
        return res;
    }

    /**
     * Same as the seven-argument form with warningIconVisible set to true.
     */
    public static Icon getTimeSeriesIcon(final Icon defaultIcon, final boolean enabled, final boolean validationVisible,
                                         final boolean thresholdVisible, final boolean thresholdOverlayIconsVisible, final TimeSeriesInfo info) {
        return getTimeSeriesIcon(defaultIcon, enabled, validationVisible, thresholdVisible, thresholdOverlayIconsVisible, info, true);
    }

    public static Icon getTimeSeriesIcon(final Icon defaultIcon, final boolean enabled, final boolean validationVisible,
                                         final boolean thresholdVisible, final boolean thresholdOverlayIconsVisible,
                                         final TimeSeriesInfo info, boolean warningIconVisible) {
        // A disabled series needs a default icon to grey out. Without one there is nothing to
        // show.
        if (!enabled && defaultIcon == null) return null;

        // The default icon must be an ImageIcon here, because the cast feeds the cached GrayFilter
        // copy.
        if (!enabled) return getDisabledIcon((ImageIcon) defaultIcon);
        
        // A series whose data must first be downloaded shows only this icon, whatever the other
        // flags say.
        if (info.isDownloadRequired()) return getIcon(DOWNLOAD_REQUIRED);
        
        // When no validation or threshold state applies, the default icon is returned unchanged,
        // so no stack is built.
        if (!info.isSomethingSpecial(validationVisible, thresholdVisible)) return defaultIcon;

        // something is special
        final List<Icon> icons = new ArrayList<Icon>(10);
        Icon warningIcon = null;
        if (warningIconVisible)
            warningIcon = getWarningIcon(thresholdVisible, info);
        // A warning icon takes the place of the default icon and of the validation and missing
        // badges.
        if (warningIcon == null) {
            if (defaultIcon != null) icons.add(defaultIcon);

            if (validationVisible) addValidatonExceptCompletelyMissingOverlayTimeSeriesIcons(icons, info);
            // "Missing everywhere" is checked before "completely missing", so at most one of these
            // two badges is added.
            if (!info.isSomewhereAvailable()) addIcon(icons, FewsIcons.EVERYWHERE_COMPLETELY_MISSING_VALUES);
            else if (info.isCompletelyMissing()) addIcon(icons, FewsIcons.COMPLETELY_MISSING_VALUES);

        } else
            icons.add(warningIcon);

        // Overlay badges are added only when warning icons are allowed, so passing false for
        // warningIconVisible suppresses both the warning icon and the overlays.
        if (thresholdOverlayIconsVisible && warningIconVisible) addThresholdOverlayTimeSeriesIcons(icons, info);

        if (icons.size() == 0) return null;
        // A list holding only the default icon is returned as that icon itself, not wrapped in a
        // one-layer stack.
        if (icons.size() == 1 && icons.get(0) == defaultIcon) return defaultIcon;
        final Icon[] array = icons.toArray(new Icon[icons.size()]);
        return new IconStack(array);
    }

    /**
     * The icon of a series (or group of series) in a tree, from the bits of visibleMode. The warning
     * icon replaces the default icon unless DEFAULT_ICON_AS_BACKGROUND_VISIBLE keeps it underneath.
     * A missing badge is shown for COMPLETELY_MISSING_VISIBLE or SOME_SERIES_COMPLETELY_MISSING_VISIBLE;
     * with USE_WEB_FOR_EVERYWHERE_MISSING (web layers, which hold no local data) "missing
     * everywhere" gets no badge. The result is drawn at width x height.
     */
    public static Icon getTimeSeriesIcon(final Icon defaultIcon, final TimeSeriesInfo info, final int visibleMode,
                                         final int width, final int height) {
        // Download-required wins here too, and is still scaled to the requested size.
        if (info.isDownloadRequired()) return fitIcon(getIcon(DOWNLOAD_REQUIRED), width, height);
        final boolean thresholdVisible = (visibleMode & THRESHOLDS_VISIBLE) != 0;
        final boolean missingVisible = (visibleMode & (COMPLETELY_MISSING_VISIBLE | SOME_SERIES_COMPLETELY_MISSING_VISIBLE)) != 0;
        final List<Icon> icons = new ArrayList<Icon>(5);
        final Icon warningIcon = getWarningIcon(thresholdVisible, info);
        // The default icon is dropped under a warning icon unless the
        // DEFAULT_ICON_AS_BACKGROUND_VISIBLE bit keeps it as the first layer.
        if (defaultIcon != null && (warningIcon == null || (visibleMode & DEFAULT_ICON_AS_BACKGROUND_VISIBLE) != 0))
            icons.add(defaultIcon);
        if (warningIcon != null) icons.add(warningIcon);
        // As in the boolean form, missing badges are shown only when no warning icon is shown.
        if (missingVisible && warningIcon == null) {
            if (!info.isSomewhereAvailable()) {
                // With the USE_WEB_FOR_EVERYWHERE_MISSING bit set, a series missing everywhere
                // gets no badge at all.
                if ((visibleMode & USE_WEB_FOR_EVERYWHERE_MISSING) == 0) addIcon(icons, EVERYWHERE_COMPLETELY_MISSING_VALUES);
            } else if (info.isCompletelyMissing()) {
                addIcon(icons, COMPLETELY_MISSING_VALUES);
            }
        }
        if ((visibleMode & THRESHOLD_OVERLAY_VISIBLE) != 0) addThresholdOverlayTimeSeriesIcons(icons, info);
        if (icons.isEmpty()) return null;
        // One layer is used as it is. Two or more are merged into an IconStack in list order.
        final Icon res = icons.size() == 1 ? icons.get(0) : new IconStack(icons.toArray(new Icon[icons.size()]));
        return fitIcon(res, width, height);
    }

    /**
     * Returns the icon unchanged when it is null or already width x height. Otherwise it wraps the
     * icon in one that reports the requested size.
     */
    private static Icon fitIcon(final Icon icon, final int width, final int height) {
        if (icon == null || icon.getIconWidth() == width && icon.getIconHeight() == height) return icon;
        return new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
                // create(x, y, width, height) moves the origin to the icon position and clips to
                // the target area. The inner icon is then painted at 0,0.
                java.awt.Graphics2D g2 = (java.awt.Graphics2D) g.create(x, y, width, height);
                try {
                    // The scale factors map the natural size onto the target: a 16x16 icon fitted
                    // to 24x24 is drawn at 1.5 in each direction. Math.max(1, ...) keeps a
                    // zero-sized icon from causing division by zero.
                    g2.scale((double) width / Math.max(1, icon.getIconWidth()), (double) height / Math.max(1, icon.getIconHeight()));
                    icon.paintIcon(c, g2, 0, 0);
                } finally {
                    // Only the copy made by create is disposed, so the scale never carries over to
                    // the caller's Graphics.
                    g2.dispose();
                }
            }

            public int getIconWidth() {
                return width;
            }

            public int getIconHeight() {
                return height;
            }
        };
    }

    /**
     * Returns null when thresholds are hidden or the series has no warning level. Otherwise it
     * returns the icon configured for the series' highest warning level.
     */
    private static Icon getWarningIcon(final boolean thresholdVisible, final TimeSeriesInfo info) {
        Icon res = null;
        if (!thresholdVisible)
            return res;
        if (info.getMaxWarningLevel() != 0) {
            final int severity = info.getMaxWarningLevel();
            assert severity > 0;
            final ThresholdWarningLevel warningLevel = thresholdWarningLevels
                    .getThresholdWarningLevel(severity);

            if (warningLevel != null && warningLevel.getWarningIcon() != null)
                res = warningLevel.getWarningIcon();
            if (res != null)
                return res;
            // If no icon is configured for that level, an error is logged and the icon of level 1
            // is used instead. If level 1 has none either, the result is null.
            log
                    .error("Config.Error: Can not find warning icon for level "
                            + info.getMaxWarningLevel());
            // Try well known level 1
            final ThresholdWarningLevel warningLevelWithSeverityOne = thresholdWarningLevels.getThresholdWarningLevel(1);
            if (warningLevelWithSeverityOne != null && warningLevelWithSeverityOne.getWarningIcon() != null)
                res = warningLevelWithSeverityOne.getWarningIcon();
        }
        return res;
    }

    /**
     * Ranks a series by the badge it would show, so callers can order or pick the most important
     * series. A disabled series ranks 0, and a plain series ranks 1.
     */
    public static int getTimeSeriesIconImportanceLevel(final TimeSeriesInfo info, final boolean enabled,
                                                       final boolean validationVisible, final boolean thresholdVisible) {
        if (!enabled) return 0;
        // Warning levels are offset by 8 so they rank above every validation state (2 to 7): a
        // level 2 warning scores 10.
        if (thresholdVisible && info.getMaxWarningLevel() != 0) return 8 + info.getMaxWarningLevel();
        if (validationVisible && info.isSomeNoneMissingValueUnreliable()) return 7;
        if (validationVisible && info.isSomeValueDoubtful()) return 6;
        if (validationVisible && info.isSomeValueCorrected()) return 5;
        if (validationVisible && info.isSomeValueCompleted()) return 4;
        if (info.isCompletelyMissing()) return 3;
        if (validationVisible && info.isSomeValueMissing()) return 2;
        return 1; // normal state, without visible validation badges (icons)
    }

    /**
     * Adds up to two badges, one for the worst historic warning level and one for the worst
     * forecast level. Each is added only if its level is nonzero and its overlay icon is
     * configured.
     */
    private static void addThresholdOverlayTimeSeriesIcons(List<Icon> icons, TimeSeriesInfo info) {
        // Show historical warning level icon for the worst historical warning level, if available
        if (info.getMaxHistoryWarningLevel() != 0) {
            final int severity = info.getMaxHistoryWarningLevel();
            final ThresholdWarningLevel warningLevel = thresholdWarningLevels
                    .getThresholdWarningLevel(severity);

            Icon icon = null;
            if (warningLevel != null && warningLevel.getHistoricWarningOverlayIcon() != null)
                icon = warningLevel.getHistoricWarningOverlayIcon();
            if (icon != null)
                icons.add(icon);
        }
        // Show forecast warning level icon for the worst forecast warning level, if available
        if (info.getMaxForecastWarningLevel() != 0) {
            final int severity = info.getMaxForecastWarningLevel();
            final ThresholdWarningLevel warningLevel = thresholdWarningLevels
                    .getThresholdWarningLevel(severity);

            Icon icon = null;
            if (warningLevel != null && warningLevel.getForecastWarningOverlayIcon() != null)
                icon = warningLevel.getForecastWarningOverlayIcon();
            if (icon != null)
                icons.add(icon);
        }
    }

    /**
     * Adds at most three badges. "Partly missing" appears only when the series is not completely
     * missing. "Corrected" hides "completed", and "unreliable" hides "doubtful".
     */
    private static void addValidatonExceptCompletelyMissingOverlayTimeSeriesIcons(final List<Icon> icons,
                                                                                  final TimeSeriesInfo info) {
        if (!info.isCompletelyMissing() && info.isSomeValueMissing())
            addIcon(icons, FewsIcons.PARTLY_MISSING_VALUES);
        if (info.isSomeValueCorrected())
            addIcon(icons, FewsIcons.CORRECTED);
        else if (info.isSomeValueCompleted())
            addIcon(icons, FewsIcons.COMPLETED);
        if (info.isSomeNoneMissingValueUnreliable())
            addIcon(icons, FewsIcons.UNRELIABLE);
        else if (info.isSomeValueDoubtful())
            addIcon(icons, FewsIcons.DOUBTFUL);
    }

    /**
     * Places the two icons side by side with a 3-pixel gap, vertically aligned at the top. Two
     * 16-pixel icons give a width of 16 + 3 + 16 = 35.
     */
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
     * Builds the greyed copy once per icon instance and reuses it from the cache on later calls.
     */
    private static ImageIcon getDisabledIcon(final ImageIcon icon) {
        ImageIcon res = disabledIcons.get(icon);
        if (res == null) {
            res = new ImageIcon(GrayFilter.createDisabledImage(icon.getImage()));
            disabledIcons.put(icon, res);
        }
        return res;
    }
}
