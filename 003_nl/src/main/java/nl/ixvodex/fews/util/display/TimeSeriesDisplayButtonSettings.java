/*
 * Turns the optional button-settings block of a time series display configuration into yes/no
 * answers for each button, column, toggle and edit mode the display asks about. The constructor
 * keeps the parsed block, converts its forecast search period into a RelativePeriod, and logs a
 * configuration error when every graphical editor mode is hidden but editing by clicking is still
 * available. Each public query takes the caller's own default and returns it unchanged when no
 * block was configured. Otherwise the query passes the matching element to one of two shared
 * checks, which combine the element's visible flag, an optional permission looked up in the
 * Permissions singleton and, for elements of the forced-visibility type, an override of the
 * caller's default. No method changes the fields after the constructor, but the permission lookup
 * runs again on every query.
 */
package nl.ixvodex.fews.util.display;

import nl.ixvodex.fews.castor.ButtonSettingComplexType;
import nl.ixvodex.fews.castor.ButtonSettingForcedVisibilityComplexType;
import nl.ixvodex.fews.castor.ButtonSettingsComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.RelativePeriod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handles all timeSeriesDisplay button configurations.
 */
public class TimeSeriesDisplayButtonSettings
{
	// Logging.
	private final static Logger log = LogManager.getLogger();

	// ButtonSettings.
	private ButtonSettingsComplexType buttonSettingsComplexType = null;
	/**
	 * Period for the search-and-select forecasts panel. It keeps TO_ZERO when there is no button
	 * settings block, no search element, no period inside it, or when the conversion throws.
	 */
	private RelativePeriod searchAndSelectForecastPeriod = RelativePeriod.TO_ZERO;

	/**
	 * Ctor.
	 */
	public TimeSeriesDisplayButtonSettings(final ButtonSettingsComplexType buttonSettingsComplexType, ConfigFile file)
	{
		// Stored even when null, so each query below sees the null and returns its caller's
		// default instead of reading elements.
		this.buttonSettingsComplexType = buttonSettingsComplexType;
		if (buttonSettingsComplexType == null)
			return;

		// Both the search element and its period are optional, so each is checked before the
		// conversion is attempted.
		if (buttonSettingsComplexType.getSearchAndSelectForecasts() != null
				&& buttonSettingsComplexType.getSearchAndSelectForecasts().getForecastSearchPeriod() != null)
		{
			// Any exception from the conversion is logged and swallowed, so a bad period does not
			// abort construction. The field then keeps TO_ZERO and the editor-mode check below
			// still runs.
			try
			{
				this.searchAndSelectForecastPeriod = CastorUtils.createRelativePeriodFromCastor(
						buttonSettingsComplexType.getSearchAndSelectForecasts().getForecastSearchPeriod(), "forecastSearchPeriod", file);
			}
			catch (Exception e)
			{
				log.error(e);
			}
		}

		// This consistency check sits after the early return above. It therefore runs whenever
		// button settings are configured.
		if (allGraphicalEditorModesInvisible(buttonSettingsComplexType))
		{
			// Editing by clicking counts as available when its element is absent or its visible
			// value is true; only an explicitly hidden element suppresses the error. Example: all
			// six modes hidden and no setTimeSeriesEditableByClicking element gives the error,
			// while the same modes with that element hidden log nothing.
			if (buttonSettingsComplexType.getSetTimeSeriesEditableByClicking() == null
					|| buttonSettingsComplexType.getSetTimeSeriesEditableByClicking().getVisible())
				log.error("Config.Error: In button settings, graphical editor is available (setTimeSeriesEditableByClicking), but all editor modes are set to false");
		}
	}


    /**
     * Returns true only when each of the six editor mode elements is present and its visible value
     * is false. One missing element, or one with visible true, makes the result false, so a partly
     * configured set of modes never triggers the constructor's error. Unlike the visibility checks
     * below, this reads getVisible without first consulting hasVisible.
     */
    private boolean allGraphicalEditorModesInvisible(ButtonSettingsComplexType buttonSettingsComplexType) {
        return buttonSettingsComplexType.getUseGraphicalEditorMovePointMode() != null && ! buttonSettingsComplexType.getUseGraphicalEditorMovePointMode().getVisible() &&
                buttonSettingsComplexType.getUseSetToMissingBetweenSelectedPointsMode() != null && ! buttonSettingsComplexType.getUseSetToMissingBetweenSelectedPointsMode().getVisible() &&
                buttonSettingsComplexType.getUseInterpolateBetweenSelectedPointsMode() != null && ! buttonSettingsComplexType.getUseInterpolateBetweenSelectedPointsMode().getVisible() &&
                buttonSettingsComplexType.getUseGraphicalEditorQuadraticInterpolationMode() != null && ! buttonSettingsComplexType.getUseGraphicalEditorQuadraticInterpolationMode().getVisible() &&
                buttonSettingsComplexType.getUseGraphicalEditorVerticalMoveMode() != null && ! buttonSettingsComplexType.getUseGraphicalEditorVerticalMoveMode().getVisible() &&
                buttonSettingsComplexType.getUseNoGraphicalEditMode() != null && ! buttonSettingsComplexType.getUseNoGraphicalEditMode().getVisible();
    }

    /**
	 * Checks if button is visible.
	 *
	 * @param type castor type.
	 * @return true if button is visible.
	 */
	private static boolean isButtonVisible(final boolean defaultValue,
	                                       final ButtonSettingComplexType type)
	{
		// This form always logs a configuration error when the element is missing. Queries whose
		// element is expected in every block use it, and the rest call the three-argument form
		// with false.
		return isButtonVisible(defaultValue, type, true);
	}

	/**
	 * Checks if button is selected and visible.
	 *
	 * @param type castor type.
	 * @return true if button is selected and visible.
	 */
	private static boolean isButtonVisibleAndSelected(final boolean defaultValue,
	                                                  final ButtonSettingComplexType type)
	{
		// Same logging default as the two-argument isButtonVisible. Only the threshold warning
		// levels selection query uses it.
		return isButtonVisibleAndSelected(defaultValue, type, true);
	}

	/**
	 * Checks if button is visible for a given user and logs if type is null.
	 *
	 * @param type      castor type.
	 * @param logIfNull logs if type is null.
	 * @return true if button is visible
	 */
	private static boolean isButtonVisible(final boolean defaultValue,
	                                       final ButtonSettingComplexType type,
	                                       final boolean logIfNull)
	{
		// A missing element yields the caller's default with no visible or permission check, and
		// an error is logged only when the caller asked for it.
		if (type == null)
		{
			if (logIfNull)
				log.error("Config.Error: timeSeriesDisplayConfig.xml is not valid. Not all required buttonSetting elements are set. please refer to the TimSeriesDisplay.xsd for validation");
			return defaultValue;
		}
		// Check if enabled.
		// By default enabled, unless explicitly disabled.
		boolean visible = true;
		// An element without a visible attribute counts as visible; only an explicit false hides
		// it.
		if (type.hasVisible() && !type.getVisible())
			visible = false;

		// Check for permission.
		boolean isPermitted = true;
		// An empty permission string means no restriction. Otherwise the current user must hold
		// that permission in the Permissions singleton, which is asked again on every call, so the
		// answer can change between calls.
		if (!type.getPermission().isEmpty() && !Permissions.getInstance().hasPermission(type.getPermission()))
			isPermitted = false;

		// Return if button is visible.
		if (type instanceof ButtonSettingForcedVisibilityComplexType)
		{
			// Forced-visibility elements override the default: visible and permitted gives true
			// even when the caller's default is false.
			return visible && isPermitted;
		}
		else
		{
			// Plain elements can only hide a button, never show one. Example: with default false,
			// no visible attribute and an empty permission, a forced-visibility element gives true
			// above, while a plain one gives false here.
			return defaultValue && visible && isPermitted;
		}
	}

	/**
	 * Checks if button is visible and selected.
	 *
	 * @param type      castor type.
	 * @param logIfNull logs if type is null.
	 * @return true if button is visible and selected.
	 */
	private static boolean isButtonVisibleAndSelected(final boolean defaultValue,
	                                                  final ButtonSettingComplexType type,
	                                                  final boolean logIfNull)
	{
		// A missing element returns the caller's default unfiltered, so that default also serves
		// as the selection default.
		if (type == null)
		{
			if (logIfNull)
				log.error("Config.Error: timeSeriesDisplayConfig.xml is not valid. Not all required buttonSetting elements are set. please refer to the TimSeriesDisplay.xsd for validation");
			return defaultValue;
		}

		// Check if enabled.
		// By default enabled, unless explicitly disabled.
		boolean visible = true;
		// Visibility and permission follow the same rules as isButtonVisible; the selected value
		// is one more condition on top of them.
		if (type.hasVisible() && !type.getVisible())
			visible = false;

		// Check if selected.
		boolean selected = type.getSelected();

		// check for permission
		boolean isPermitted = true;
		// Permission is checked whatever the selected value is, so a selected but unpermitted
		// button is reported as not selected.
		if (!type.getPermission().isEmpty() && !Permissions.getInstance().hasPermission(type.getPermission()))
			isPermitted = false;

		// Return if button is selected and visible.
		if (type instanceof ButtonSettingForcedVisibilityComplexType)
		{
			// Forced-visibility elements ignore the default here too, but the selected value must
			// still be true.
			return visible && isPermitted && selected;
		}
		else
		{
			// Example: default true, visible, permitted and selected false gives false, so a
			// button that isButtonVisible shows may still start unselected.
			return defaultValue && visible && isPermitted && selected;
		}
	}

    /**
     * @return Search and select panel period.
     */
    public RelativePeriod getRelativePeriodSearchAndSelectForecastPanel()
    {
        // Returns the period computed once in the constructor; no query recomputes it.
        return this.searchAndSelectForecastPeriod;
    }

    // Button settings.

    public boolean showDisplayGroupsVisible(final boolean defaultValue)
    {
    	// Each query below follows the same pattern. When no block is configured, defaultValue
    	// comes back untouched; otherwise the named element goes to a shared check, and a query
    	// that passes false logs nothing when its element is missing.
    	if (this.buttonSettingsComplexType == null) return defaultValue;
    	return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowDisplayGroups());
    }

	public boolean showTableVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowTable());
	}

	/**
	 * Column and table-header options pass false, so an absent element falls back to the default
	 * without reporting the configuration as invalid.
	 */
	public boolean showValidationColumn(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowValidationColumn(), false);
	}

	public boolean showValidationStepsColumn(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowValidationStepsColumn(), false);
	}

	public boolean showUsersColumn(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowUsersColumn(), false);
	}

	public boolean showCommentsColumn(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowCommentsColumn(), false);
	}

	public boolean showUnitsColumn(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowUnitsColumn(), false);
	}

	public boolean showLocationNamesInTableHeader(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowLocationNamesInTableHeader(), false);
	}

	public boolean showLocationIdsInTableHeader(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowLocationIdsInTableHeader(), false);
	}

	public boolean showModuleInstanceInTableHeader(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowModuleInstanceInTableHeader(), false);
	}

	public boolean showForecastTimesInTableHeader(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowForecastTimesInTableHeader(), false);
	}

	public boolean showColumnStatistics(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowColumnStatistics(), false);
	}

	public boolean showThresholdCrossings(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowThresholdCrossings(), false);
	}

	/**
	 * Reads the TwentyFourHourOptions element, which is separate from the ShowTwentyFourHour
	 * element read by showTwentyFourHour further down.
	 */
	public boolean twentyFourHourOptions(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getTwentyFourHourOptions(), false);
	}

	public boolean groupTableByTimeSeries(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getGroupTableByTimeSeries(), false);
	}

	public boolean reverseTimeSeriesOrder(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getReverseTimeSeriesOrder(), false);
	}

	/**
	 * Chart, table and statistics toggles use the logging form, so a block without their elements
	 * reports an invalid configuration.
	 */
	public boolean showChartVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowChart());
	}

	/**
	 * The chart display toggles from here to the lookup table pass false and stay silent when
	 * absent.
	 */
	public boolean showToggleGraphSplitting(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getToggleGraphSplitting(), false);
	}

	public boolean showToggleGraphEqualScale(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getToggleGraphEqualScale(), false);
	}

	public boolean showScaleToShowUnreliableData(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getScaleToShowUnreliableData(), false);
	}

	public boolean showShowDataLabels(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowDataLabels(), false);
	}

	public boolean showSwitchFilterAndShortcuts(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getSwitchFilterAndShortcuts(), false);
	}

	public boolean showHideUnreliableData(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getHideUnreliableData(), false);
	}

	public boolean showLegendDisplayOptions(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getLegendDisplayOptions(), false);
	}

	public boolean showHideFooter(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getHideFooter(), false);
	}

	public boolean showThresholdDisplayOptions(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getThresholdDisplayOptions(), false);
	}

	public boolean showUseColorMap(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getUseColorMap(), false);
	}

	public boolean showToggleValidationInChart(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getToggleValidationInChart(), false);
	}

	public boolean showToggleUsersInChart(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getToggleUsersInChart(), false);
	}

	public boolean showToggleCommentsInChart(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getToggleCommentsInChart(), false);
	}

	public boolean showToggleProductInfoInChart(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getToggleProductInfoInChart(), false);
	}

	public boolean showToggleLongitudinalProfileMarkers(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getToggleLongitudinalProfileMarkers(), false);
	}

	public boolean showStatisticsVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowStatistics());
	}

	public boolean showLookupTable(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowLookupTable(), false);
	}

	/**
	 * The rotate, zoom and view-period navigation queries log when their element is missing.
	 */
	public boolean rotateChartAndTableVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getRotateChartAndTable());
	}

	public boolean zoomInVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getZoomIn());
	}

	public boolean zoomOutVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getZoomOut());
	}

	public boolean zoomToDefaultVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getZoomToDefault());
	}

	public boolean selectPreviousZoomLevelVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getSelectPreviousZoomLevel());
	}

	public boolean selectNextZoomLevelVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getSelectNextZoomLevel());
	}

	/**
	 * Moving to the first or last data point is silent when absent, unlike the view-period moves
	 * between them, which log.
	 */
	public boolean moveToFirstDataPointVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getMoveToFirstDataPoint(), false);
	}

	public boolean moveBackOneViewPeriodVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getMoveBackOneViewPeriod());
	}

	public boolean moveBackHalfViewPeriodVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getMoveBackHalfViewPeriod());
	}

	public boolean moveForwardHalfViewPeriodVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getMoveForwardHalfViewPeriod());
	}

	public boolean moveForwardOneViewPeriodVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getMoveForwardOneViewPeriod());
	}

	public boolean moveToLastDataPointVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getMoveToLastDataPoint(), false);
	}

	/**
	 * The queries from here through setTimeSeriesEditableByClicking all use the logging form.
	 */
	public boolean showAllDataVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowAllData());
	}

	public boolean switchReferenceLevelVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getSwitchReferenceLevel());
	}

	public boolean setViewPeriodVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getSetViewPeriod());
	}

	public boolean copyTimeSeriesVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getCopyTimeSeries());
	}

	public boolean pasteTimeSeriesVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getPasteTimeSeries());
	}

	public boolean lockSelectionVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getLockSelection());
	}

	public boolean runWorkflowVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getRunWorkflow());
	}

	public boolean undoTimeSeriesChangesVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getUndoTimeSeriesChanges());
	}

	public boolean saveTimeSeriesChangesVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getSaveTimeSeriesChanges());
	}

	/**
	 * Reads the same element as selectThresholdWarningLevels. This query answers whether the
	 * button shows, and that one whether it also starts selected.
	 */
	public boolean showThresholdWarningLevelsVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowThresholdWarningLevels());
	}

	/**
	 * Because it also requires the selected value, this answer is false whenever the visibility
	 * answer for the same element is false, given the same default and permissions.
	 */
	public boolean selectThresholdWarningLevels(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisibleAndSelected(defaultValue, this.buttonSettingsComplexType.getShowThresholdWarningLevels());
	}

	public boolean printChartVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getPrintChart());
	}

	public boolean saveChartAsPictureVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getSaveChartAsPicture());
	}

	public boolean showLongTermScrollerVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowLongTermScroller());
	}

	/**
	 * Shares the element whose forecastSearchPeriod the constructor converted; hiding the button
	 * does not reset that period.
	 */
	public boolean searchAndSelectForecastsVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getSearchAndSelectForecasts());
	}

	public boolean setTimeSeriesVisibilityVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getSetTimeSeriesVisibility());
	}

	public boolean showTwentyFourHour(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowTwentyFourHour());
	}

	/**
	 * The constructor compares this element with the six editor modes, but its own answer here
	 * does not depend on them.
	 */
	public boolean setTimeSeriesEditableByClicking(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getSetTimeSeriesEditableByClicking());
	}

	/**
	 * Each of the six editor mode queries from here is silent when absent and is decided on its
	 * own. The constructor only logs an error for them and does not force any of them visible.
	 */
	public boolean useGraphicalEditorMovePointMode(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getUseGraphicalEditorMovePointMode(), false);
	}

	public boolean useSetToMissingBetweenSelectedPointsMode(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getUseSetToMissingBetweenSelectedPointsMode(), false);
	}

	public boolean useInterpolateBetweenSelectedPointsMode(final boolean defaultValue)
    {
        if (this.buttonSettingsComplexType == null) return defaultValue;
        return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getUseInterpolateBetweenSelectedPointsMode(), false);
    }

	public boolean useGraphicalEditorQuadraticInterpolationMode(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getUseGraphicalEditorQuadraticInterpolationMode(), false);
	}

	public boolean useGraphicalEditorVerticalMoveMode(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getUseGraphicalEditorVerticalMoveMode(), false);
	}

	public boolean useNoGraphicalEditMode(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getUseNoGraphicalEditMode(), false);
	}

	/**
	 * The point selection, cursor, value and edit queries that follow all pass false, so an absent
	 * element keeps the caller's default without logging.
	 */
	public boolean selectPoints(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getSelectPoints(), false);
	}

	public boolean deselectPoints(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getDeselectPoints(), false);
	}

	public boolean selectOrDeselectPoint(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getSelectOrDeselectPoint(), false);
	}

	public boolean openManualEditor(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getOpenManualEditor(), false);
	}

	/**
	 * Queries the MoveHighLightedTimeStepToLeft element; the matching right-hand query follows it.
	 */
	public boolean showMoveHighLightedTimeStepToLeft(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getMoveHighLightedTimeStepToLeft(), false);
	}

	public boolean moveHighLightedTimeStepToRight(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getMoveHighLightedTimeStepToRight(), false);
	}

	public boolean moveTimeCursorToLeft(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getMoveTimeCursorToLeft(), false);
	}

	public boolean moveTimeCursorToRight(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getMoveTimeCursorToRight(), false);
	}

	public boolean increaseValue(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getIncreaseValue(), false);
	}

	public boolean decreaseValue(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getDecreaseValue(), false);
	}

	/**
	 * Separate from undoTimeSeriesChangesVisible, which reads the UndoTimeSeriesChanges element
	 * and logs when it is absent.
	 */
	public boolean undoEdit(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getUndoEdit(), false);
	}

	public boolean cancelEdit(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getCancelEdit(), false);
	}

	/**
	 * Despite the Visible suffix, this query and hideEmptyTimeSeriesVisible pass false, unlike
	 * most other Visible queries.
	 */
	public boolean setTimeSeriesResamplingVisible(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getSetTimeSeriesResampling(), false);
	}

	public boolean hideEmptyTimeSeriesVisible(final boolean defaultValue)
    {
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getHideEmptyTimeSeries(), false);
	}

	public boolean showValidationRules(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowValidationRules(), false);
	}

	public boolean showTimeSeriesLister(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowTimeSeriesLister(), false);
	}

	public boolean showHistoricalAnalysis(final boolean defaultValue)
	{
		if (this.buttonSettingsComplexType == null) return defaultValue;
		return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getShowHistoricalAnalysis(), false);
	}

	/**
	 * Reads the StackPlot element and, like the other queries after the editing ones, is silent
	 * when the element is absent.
	 */
	public boolean showStackPlot(final boolean defaultValue)
    {
        if (this.buttonSettingsComplexType == null) return defaultValue;
        return isButtonVisible(defaultValue, this.buttonSettingsComplexType.getStackPlot(), false);
    }

}
