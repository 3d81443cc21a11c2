/*
 * Keeps a fixed set of named colors for the user interface, each holding a default color fixed at
 * construction and a current color that starts equal to it. Callers overwrite the current color
 * with setColor and read it with getColor(). hasDefaultColor compares the current color to the
 * default, and clearColorScheme walks every constant to copy each default back over its current
 * color, undoing any applied scheme. Because the current color lives on a shared enum constant, a
 * change made through one reference is seen by every other reader. Each constant can also carry
 * color keys, but every constant declared here passes none, so all of them get the array from
 * Clasz.strings.emptyArray().
 */
package nl.ixvodex.fews.common.colors;

import java.awt.Color;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.HtmlColors;
import nl.ixvodex.util.PredefinedColor;

/**
 * Constants built from one int use the one-argument Color constructor, which reads only the low 24
 * bits as red, green and blue and forces alpha to 255, so every such color is opaque; for example
 * 0xf87a17 gives red 248, green 122, blue 23.
 */
public enum FewsPredefinedColor implements PredefinedColor {
    /**
     * The two-argument constructor with hasAlpha true reads the alpha byte from the value itself,
     * and 0 gives alpha 0, so this is fully transparent black, unlike CARET just below, which is
     * opaque black from the same int.
     */
    BLANK_ICON(new Color(0, true)),
    CARET(new Color(0)),
    CHART_BACKGROUND(new Color(0xffffff)),
    CHART_PANEL_VALUE_MARKER(new Color(0)),
    CLASS_BREAK_DEFAULT_GRAD1(new Color(0x0000ff)),
    CLASS_BREAK_DEFAULT_GRAD2(new Color(0xff0000)),
    CORRELATION_ITEM(new Color(0xA0A0A0)),
    CORRELATION_ITEM_LABEL(new Color(0xfeffdb)),
    DOUBLE_MASS_CURVE_VALUE_MARKER(new Color(0x404040)),
    FLAG_BAR_BACKGROUND(new Color(0xC0C0C0)),
    FLOW_DOMAIN_MARKER(new Color(0xffffaf)),
    FORECAST_LIST_BOX_TITLE(new Color(0)),
    GRID_CONTOUR(new Color(0)),
    GRID_EXCLUDED1(new Color(0x0000ff)),
    GRID_EXCLUDED2(new Color(0xff0000)),
    GRID_EXCLUDED3(new Color(0x43b7ba)),
    LOCATION_RESULTS_BORDER(new Color(0x404040)),
    LONGITUDINAL_VALUE_MARKER(new Color(0xf87a17)),
    LOOKUP_RULE_DEFAULT(new Color(0x00FFFF)),
    MODEL_STATUS_FAILED_BACKGROUND(new Color(0xFF0000)),
    MODEL_STATUS_RUNNING_BACKGROUND(new Color(0xFF00FF)),
    MODEL_STATUS_SUCCESSFUL_BACKGROUND(new Color(0x00FF00)),
    MODEL_USER_PROFILE_BACKGROUND(new Color(0x00FF00)),
    MODEL_VALUE_SET_BACKGROUND(new Color(0x00FF00)),
    MODEL_VALUE_TUNED_BACKGROUND(new Color(0x87CEFA)),
    MODIFIER_LOCKED(new Color(0x808080)),
    MODIFIER_PARTLY_ACTIVE(new Color(0xffff00)),
    NO_AREA_CONFIGURED_FOR_ARCHIVE_UPLOAD_PANEL(new Color(0xff0000)),
    ORIGINAL_VALUE_MARKER(new Color(0x0000ff)),
    PCA_VALUE_MARKER(new Color(0xff0000)),
    PERCENTAGE_DOMAIN_MARKER(new Color(0x0000ff)),
    PLOT_ANNOTATION_FOREGROUND(new Color(0x000000)),
    PLOT_AXIS_LABEL(new Color(0x000000)),
    PLOT_BACKGROUND(new Color(0xffffff)),
    PLOT_GRID_LINE(new Color(0xc0c0c0)),
    PLOT_LABEL(new Color(0x000000)),
    PLOT_LEGEND_LABEL(new Color(0x000000)),
    PLOT_LEGEND_LABEL_SELECTED(new Color(0x0000ff)),
    PLOT_LONGITUDINAL_MAXIMUM(new Color(0xff0000)),
    PLOT_LONGITUDINAL_MINIMUM(new Color(0x00ff00)),
    PLOT_LONGITUDINAL_RIVER_BED(new Color(0x980517)),
    PLOT_LONGITUDINAL_VALUE(new Color(0x0000ff)),
    PLOT_LONGITUDINAL_VALUE_MARKER(new Color(0xf87a17)),
    PLOT_SLIDE_BACKGROUND(new Color(0x404040)),
    PLOT_TICK_LABEL(new Color(0x000000)),
    PLOT_TICK_MARK(new Color(0x000000)),
    PLOT_UNIT_INSIDE(new Color(0xFFFFFF)),
    PLOT_UNIT_OUTSIDE(new Color(0x000000)),
    PLOT_WHAT_IF_AXIS_LABEL(new Color(0xFFFFFF)),
    PLOT_WHAT_IF_TICK_LABEL(new Color(0xFFFFFF)),
    PLOT_WHAT_IF_TICK_MARK(new Color(0xFFFFFF)),
    RAIN_DOMAIN_MARKER(new Color(0xffff00)),
    SCALAR_PLOT_MARKER(new Color(0x000000)),
    SCATTER_PLOT_SELECTION_BACKGROUND(new Color(0x0000ff)),
    SCENARIO_EDITOR_DIALOG_BACKGROUND(new Color(0xff0000)),
    SCENARIO_EDITOR_TITLE_BACKGROUND(new Color(0xC0C0C0)),
    SLIDER_PANEL_BACKGROUND_CHANGED(new Color(0xffff00)),
    STATISTICS_XY_EDITABLE(new Color(0x00ffff)),
    STATISTICS_XY_NON_EDITABLE(new Color(0xe6e6e6)),
    STATUS_BAR_CAPACITY(new Color(0xaddfff)),
    STATUS_BAR_CAPACITY_WARNING(new Color(0xff0000)),
    STATUS_BAR_CONNECTING(new Color(0xf79f81)),
    STATUS_BAR_FAILOVER(new Color(0xffc800)),
    STATUS_BAR_DOWN(new Color(0xffc800)),
    STATUS_BAR_FOREGROUND(new Color(0x000000)),
    STATUS_BAR_INDEXING_BACKGROUND(new Color(0xff00ff)),
    STATUS_BAR_LABEL_HOVER_COLOR(new Color(0x0000ff)),
    STATUS_BAR_LOGGED_OFF_FROM_ARCHIVE(new Color(0xe77471)),
    STATUS_BAR_LOGGED_ON(new Color(0xd0f5a9)),
    STATUS_BAR_SNAPSHOT_UPDATE(new Color(0xff0000)),
    STATUS_BAR_SNAPSHOT(new Color(0xd0f5a9)),
    STATUS_BAR_OK_FOREGROUND(new Color(0x0000ff)),
    STATUS_BAR_PROGRESS(new Color(0xaddfff)),
    STATUS_BAR_FINISHED(new Color(0x5060b0)),
    STATUS_BAR_PROGRESS_OC(new Color(0xff0000)),
    STATUS_BAR_ROLLING_BARREL(new Color(0xf75431)),
    STATUS_BAR_SYNCHRONISING(new Color(0xf5a9f2)),
    STATUS_BAR_TIME_PAUSED_BACKGROUND(new Color(0xf79f81)),
    TABLE_BACKGROUND(new Color(0xffffff)),
    TABLE_CELL_FILTERED_BACKGROUND(new Color(0xaddfff)),
    TABLE_CELL_BOX_WHISKER_CATEGORY_BACKGROUND(new Color(0x00ffff)),
    TABLE_CELL_BOX_WHISKER_VALUES_BACKGROUND(new Color(0x0000ff)),
    TABLE_CELL_CALIBRATION_BACKGROUND(new Color(0xffffff)),
    TABLE_CELL_CALIBRATION_BACKGROUND_CHANGED(new Color(0xffffa4)),
    TABLE_CELL_CALIBRATION_FOREGROUND(new Color(0x000000)),
    TABLE_CELL_CALIBRATION_FOREGROUND_SELECTED(new Color(0x0000ff)),
    TABLE_CELL_CHANGED_AND_COMMITTED(new Color(0xdeebdc)),
    TABLE_CELL_CHANGED_AND_UNCOMMITTED(new Color(0xe77471)),
    TABLE_CELL_CHANGED_BACKGROUND(new Color(0xffffd8)),
    TABLE_CELL_CHANGED_FOREGROUND(new Color(0x0000ff)),
    TABLE_CELL_COLOR_PENDING_BACKGROUND(new Color(0xc0c0c0)),
    TABLE_CELL_COLOR_UNKNOWN_BACKGROUND(new Color(0xff00ff)),
    TABLE_CELL_COLUMN_HEADER_BACKGROUND(new Color(0xc0c0c0)),
    TABLE_CELL_COLUMN_HEADER_FOREGROUND(new Color(0x000000)),
    TABLE_CELL_COLUMN_HEADER_ID_FOREGROUND(new Color(0xffffff)),
    TABLE_CELL_CONFIG_ACTIVE_BACKGROUND(new Color(0xffff00)),
    TABLE_CELL_CONFIG_ACTIVE_FOREGROUND(new Color(0x000000)),
    TABLE_CELL_CONFIG_INACTIVE_BACKGROUND(new Color(0xffffff)),
    TABLE_CELL_CONFIG_INACTIVE_FOREGROUND(new Color(0x000000)),
    TABLE_CELL_DASHED_BORDER(new Color(0x0000ff)),
    /**
     * The three-int constructor takes red, green and blue directly with alpha 255, the same as
     * writing new Color(0xC1DDF3).
     */
    TABLE_CELL_DATE_BACKGROUND(new Color(193, 221, 243)),
    TABLE_CELL_DATE_BEFORE_TZERO_BACKGROUND(HtmlColors.WHEAT),
    TABLE_CELL_DATE_MIDNIGHT_BACKGROUND(HtmlColors.DARK_SEA_GREEN1),
    TABLE_CELL_DATE_TEXT(new Color(0x000000)),
    TABLE_CELL_DATE_TEXT_INVALID_DATE(new Color(0xff0000)),
    TABLE_CELL_INVALID_PROPERTY(new Color(0xff0000)),
    TABLE_CELL_EDITABLE_MISSING_BACKGROUND(new Color(0xFEE8C6)),
    TABLE_CELL_FILES_FAILED_BACKGROUND(new Color(0xff0000)),
    TABLE_CELL_FORECAST_EXPIRED_FOREGROUND(new Color(0xff0000)),
    TABLE_CELL_HEADER_BACKGROUND(new Color(0xece5c6)),
    TABLE_CELL_LINE_BORDER(new Color(0xffffff)),
    TABLE_CELL_NEVER_TRANSFERRED_BACKGROUND(new Color(0xff0000)),
    TABLE_CELL_CHECK_NOT_OK_BACKGROUND(new Color(0xe77471)),
    TABLE_CELL_CHECK_OK_BACKGROUND(new Color(0xd0f5a9)),
    TABLE_CELL_RUN_INFO_ROW_SELECTED_BACKGROUND(new Color(0xffffd8)),
    TABLE_CELL_SAVED_FOREGROUND(new Color(0xff00ff)),
    TABLE_CELL_SELECTION_BORDER(new Color(0x0000ff)),
    TABLE_CELL_TIME_SERIES_BORDER(new Color(0x000000)),
    TABLE_ROW_TAB_BACKGROUND(new Color(0xffffff)),
    THRESHOLD_ATTRIBUTE_MISSING_VALUE(new Color(0xffffc8)),
    THRESHOLD_ATTRIBUTE_NO_CROSSING(new Color(0x00ff00)),
    THRESHOLD_DEFAULT_CLASS_BREAK(new Color(0xffffff)),
    THRESHOLD_SKILL_SCORE_MATCHING(new Color(0x00ff00)),
    THRESHOLD_SKILL_SCORE_MISSING_FORECAST(new Color(0xffff00)),
    THRESHOLD_SKILL_SCORE_MISSING_OBSERVED(new Color(0xffc800)),
    THRESHOLD_SKILL_SCORE_MISSING_OBSERVED_NO_FALSE_ALARM(new Color(0xffffc8)),
    THUMBNAIL_DIALOG_LINE_BORDER(new Color(0x0000ff)),
    TIME_NAVIGATION_START_DAY(new Color(0)),
    TIME_SERIES_CALIBRATION_LABEL_FOREGROUND(new Color(0xff0000)),
    TIME_SERIES_COMPARE1(new Color(0x00ff00)),
    TIME_SERIES_COMPARE2(new Color(0xff0000)),
    TIME_SERIES_DEFAULT(new Color(0x808080)),
    TIME_SERIES_DIALOG_COLUMN_HEADER_COLOR(new Color(0xffffff)),
    TIME_SERIES_FILTERED_BACKGROUND(new Color(0xaddfff)),
    TIME_SERIES_GROUP_BASIS_STATISTICS(new Color(0x0000ff)),
    TIME_SERIES_GROUP_COMPLETED_DOUBTFUL(new Color(0x8A4117)),
    TIME_SERIES_GROUP_COMPLETED_RELIABLE(new Color(0x3EA99F)),
    TIME_SERIES_GROUP_COMPLETED_UNRELIABLE(new Color(0x800517)),
    TIME_SERIES_GROUP_CORRECTED_DOUBTFUL(new Color(0xFA9B3C)),
    TIME_SERIES_GROUP_CORRECTED_RELIABLE(new Color(0x00ff00)),
    TIME_SERIES_GROUP_CORRECTED_UNRELIABLE(new Color(0xf75431)),
    TIME_SERIES_GROUP_FLAG_COMPARISON(new Color(0x152dc6)),
    TIME_SERIES_GROUP_GENERAL(new Color(0x736f6e)),
    TIME_SERIES_GROUP_HARD_MAX(new Color(0xe57ded)),
    TIME_SERIES_GROUP_HARD_MIN(new Color(0x4E387E)),
    TIME_SERIES_GROUP_MISSING(new Color(0x8E35EF)),
    TIME_SERIES_GROUP_ORIGINAL_DOUBTFUL(new Color(0xf87a17)),
    TIME_SERIES_GROUP_ORIGINAL_RELIABLE(new Color(0x41a317)),
    TIME_SERIES_GROUP_ORIGINAL_UNRELIABLE(new Color(0xff0000)),
    TIME_SERIES_GROUP_RATE_OF_CHANGE(new Color(0x3EA99F)),
    TIME_SERIES_GROUP_SAME_READING(new Color(0xe57ded)),
    TIME_SERIES_GROUP_SERIES_COMPARISON(new Color(0x736aff)),
    TIME_SERIES_GROUP_SOFT_MAX(new Color(0x8467d7)),
    TIME_SERIES_GROUP_SOFT_MIN(new Color(0x8E35EF)),
    TIME_SERIES_GROUP_SPATIAL_HOMOGENEITY(new Color(0x4863a0)),
    TIME_SERIES_GROUP_TEMPORARY_SHIFT(new Color(0x82cafa)),
    TIME_SERIES_GROUP_OSCILLATION(new Color(0x12CCCC)),
    TIME_SERIES_HYDROGRAPH(new Color(0x0000ff)),
    TIME_SERIES_HYDROGRAPH_MODIFIED(new Color(0xff0000)),
    TIME_SERIES_LISTER_CONSTANT_BACKGROUND(new Color(0xecd872)),
    TIME_SERIES_LISTER_WARNING_FOREGROUND(new Color(0xff0000)),
    TIME_SERIES_SELECTED_BACKGROUND(new Color(0xEDEBCB)),
    /**
     * The one-argument constructor ignores bits 24 to 31, so the leading FF has no effect and this
     * color equals new Color(0x2C710B); the same holds for the other eight-digit values below,
     * such as 0xFF3333FF, which is opaque 0x3333FF.
     */
    VALUE_ABOVE_DETECTION_RANGE_BACKGROUND(new Color(0xFF2C710B)),
    VALUE_AUTOMATICALLY_COMPLETED_BACKGROUND(new Color(0xff00ff)),
    VALUE_AUTOMATICALLY_COMPLETED_FOREGROUND(new Color(0xff00ff)),
    VALUE_AUTOMATICALLY_CORRECTED_BACKGROUND(new Color(0xFF3333FF)),
    VALUE_AUTOMATICALLY_CORRECTED_FOREGROUND(new Color(0xFF3333FF)),
    VALUE_BELOW_DETECTION_RANGE_BACKGROUND(new Color(0x00ff00)),
    VALUE_DOUBTFUL_BACKGROUND(new Color(0xffc800)),
    VALUE_DRIED_BACKGROUND(new Color(0xff00ff)),
    VALUE_HAS_COMMENT_MARKER_BACKGROUND(new Color(0xff0000)),
    VALUE_ICE_BACKGROUND(new Color(0x0000ff)),
    VALUE_INUNDATED_BACKGROUND(new Color(0xff0000)),
    VALUE_MANUAL_COMPLETED_BACKGROUND(new Color(0xFF800080)),
    VALUE_MANUAL_COMPLETED_FOREGROUND(new Color(0xFF800080)),
    VALUE_MANUAL_CORRECTED_BACKGROUND(new Color(0xFF0000A0)),
    VALUE_MANUAL_CORRECTED_FOREGROUND(new Color(0xFF9D004C)),
    VALUE_MISSING_BACKGROUND(new Color(0xffffff)),
    VALUE_MODIFIED_BACKGROUND(new Color(0xff0000)),
    VALUE_NORMAL_BACKGROUND(new Color(0x3EA99F)),
    VALUE_PERSISTENT_UNRELIABLE_BACKGROUND(new Color(0xe18b6b)),
    VALUE_SOURCE_CYCLIC_FOREGROUND(new Color(0x808080)),
    VALUE_UNMODIFIED_BACKGROUND(new Color(0x3EA99F)),
    VALUE_UNRELIABLE_BACKGROUND(new Color(0xFFFF00)),
    WATER_COACH_BORDER(new Color(0xFFFF00)),
    ZOOM_SELECTION_BACKGROUND(new Color(0x808080)),
    VALUE_ACCUMULATION_RESET_BACKGROUND(HtmlColors.BEIGE),
    ;



    /**
     * Extra keys given after the color at construction; when none are given this holds the array
     * from Clasz.strings.emptyArray() rather than a newly created zero-length array.
     */
    private final String[] colorKeys;
    /**
     * The only mutable field: it starts as the same object as defaultColor, is replaced by
     * setColor and is put back by clearColorScheme.
     */
    private Color currentColor;
    /**
     * Never reassigned after construction, so it stays the reference point for hasDefaultColor and
     * for resetting.
     */
    private final Color defaultColor;

    /**
     * Resets every constant at once, not just one. values() returns a fresh copy of the constants
     * array on each call, so the loop cannot change the enum's own order or contents.
     */
    public static void clearColorScheme() {
        for (final FewsPredefinedColor e : FewsPredefinedColor.values())
            e.currentColor = e.defaultColor;
    }

    /**
     * Both color fields start as the same Color object, so hasDefaultColor is true for every
     * constant until setColor stores a color with a different value.
     */
    FewsPredefinedColor(final Color color, final String... colorKeys) {
        if (colorKeys.length == 0) {
            this.colorKeys = Clasz.strings.emptyArray();
        } else {
            this.colorKeys = colorKeys;
        }
        currentColor = color;
        defaultColor = color;
    }

    /**
     * Stores the argument as given with no null check; a null makes getColor() return null and
     * hasDefaultColor return false, because Color.equals(null) is false, until clearColorScheme or
     * another setColor replaces it.
     */
    public void setColor(Color newColor) {
        currentColor = newColor;
    }

    /**
     * Picks which of the two stored colors to return; for example, after
     * CARET.setColor(Color.RED), getColor(true) gives red while getColor(false) still gives opaque
     * black.
     */
    public Color getColor(boolean current) {
        return current ? currentColor : defaultColor;
    }

    public Color getColor() {
        return currentColor;
    }

    public Color getDefaultColor() {
        return defaultColor;
    }

    /**
     * Returns the declared constant identifier, for example "CARET", which valueOf turns back into
     * the same constant.
     */
    public String getName() {
        return name();
    }

    /**
     * Color.equals compares the packed ARGB value, not object identity, so setting CARET to new
     * Color(0, 0, 0) still counts as default, while setting BLANK_ICON to new Color(0) does not,
     * since that one is opaque and the default is transparent.
     */
    public boolean hasDefaultColor() {
        return defaultColor.equals(currentColor);
    }

    /**
     * Returns the stored array itself rather than a copy, so writing into it changes the keys that
     * every later caller sees.
     */
    public String[] getColorKeys() {
        return colorKeys;
    }

}
