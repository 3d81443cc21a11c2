/*
 * Holds the configuration of a set of display buttons as one Castor-bound XML object. Each field
 * holds the setting for one button, mostly of ButtonSettingComplexType, with two forced-visibility
 * entries and two fields of their own types. An object is built either by
 * unmarshalButtonSettingsComplexType, which reads XML from a Reader and fills the fields, or by
 * the implicit no-argument constructor followed by the setters. Fields start null and stay null
 * until assigned, so readers must treat a null getter result as a button with no setting. validate
 * and isValid check the object through Castor's Validator, and the two marshal methods write it
 * back out as XML to a Writer or a SAX ContentHandler.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class for button settings.
 */
public class ButtonSettingsComplexType implements java.io.Serializable {
	/**
	 * Button to display any charts and/or table.
	 */
	private ButtonSettingComplexType _showDisplayGroups;

	/**
	 * Button to display/hide the table
	 */
	private ButtonSettingComplexType _showTable;

	/**
	 * Button to display/hide the Validation column.
	 */
	private ButtonSettingComplexType _showValidationColumn;

	/**
	 * Button to display/hide the ValidationSteps column.
	 */
	private ButtonSettingComplexType _showValidationStepsColumn;

	/**
	 * Button to display/hide the user column
	 */
	private ButtonSettingComplexType _showUsersColumn;

	/**
	 * Button to display/hide the comments column
	 */
	private ButtonSettingComplexType _showCommentsColumn;

	/**
	 * Button to display/hide the unit column
	 */
	private ButtonSettingComplexType _showUnitsColumn;

	/**
	 * Has no description of its own; like the other fields it stays null until
	 * setShowLocationNamesInTableHeader or unmarshalling assigns it, and
	 * getShowLocationNamesInTableHeader hands back that same reference.
	 */
	private ButtonSettingComplexType _showLocationNamesInTableHeader;

	/**
	 * Companion of the location-name header setting above; the two are held independently, so
	 * both, either or neither can be set.
	 */
	private ButtonSettingComplexType _showLocationIdsInTableHeader;

	/**
	 * Held the same way as the other header settings; nothing in this class ties it to the table
	 * settings, so any consistency between them is left to the code that reads these values.
	 */
	private ButtonSettingComplexType _showModuleInstanceInTableHeader;

	/**
	 * Last of the four header-related settings; assigned only through
	 * setShowForecastTimesInTableHeader or by Castor during unmarshalling.
	 */
	private ButtonSettingComplexType _showForecastTimesInTableHeader;

	/**
	 * Button to display/hide the statistics
	 */
	private ButtonSettingComplexType _showColumnStatistics;

	/**
	 * Read through getShowThresholdCrossings, whose body is laid out differently from most getters
	 * but likewise returns the stored reference directly.
	 */
	private ButtonSettingComplexType _showThresholdCrossings;

	/**
	 * A plain ButtonSettingComplexType, unlike _showTwentyFourHour below, which uses the
	 * forced-visibility type; the two are set and read separately.
	 */
	private ButtonSettingComplexType _twentyFourHourOptions;

	/**
	 * Button to group the columns of the table on timeseries
	 */
	private ButtonSettingComplexType _groupTableByTimeSeries;

	/**
	 * Stays null when not configured, so code reading it through getReverseTimeSeriesOrder must
	 * handle that case.
	 */
	private ButtonSettingComplexType _reverseTimeSeriesOrder;

	/**
	 * Button to display/hide the 24 hour view
	 */
	private ButtonSettingForcedVisibilityComplexType _showTwentyFourHour;

	/**
	 * Button to display/hide the chart
	 */
	private ButtonSettingComplexType _showChart;

	/**
	 * Held alongside _toggleGraphEqualScale; the class places no rule on combining them, and each
	 * is stored and returned on its own.
	 */
	private ButtonSettingComplexType _toggleGraphSplitting;

	/**
	 * Stored and returned by reference; setting it does not touch _toggleGraphSplitting.
	 */
	private ButtonSettingComplexType _toggleGraphEqualScale;

	/**
	 * Button to scale the graph to show unreliable data.
	 */
	private ButtonSettingComplexType _scaleToShowUnreliableData;

	/**
	 * Button to show data labels in the chart.
	 */
	private ButtonSettingComplexType _showDataLabels;

	/**
	 * Has no accompanying description; the value is only held and exposed, and nothing in this
	 * class acts on it.
	 */
	private ButtonSettingComplexType _switchFilterAndShortcuts;

	/**
	 * Button to make unreliable data invisible
	 */
	private ButtonSettingComplexType _hideUnreliableData;

	/**
	 * Held as a plain button setting and null until assigned.
	 */
	private ButtonSettingComplexType _stackPlot;

	/**
	 * Button to display chart legend.
	 */
	private ButtonSettingComplexType _legendDisplayOptions;

	/**
	 * Null until assigned through setHideFooter or by unmarshalling.
	 */
	private ButtonSettingComplexType _hideFooter;

	/**
	 * Button to display chart threshold.
	 */
	private ButtonSettingComplexType _thresholdDisplayOptions;

	/**
	 * Stored exactly as given to setUseColorMap; no default object is created when it is missing.
	 */
	private ButtonSettingComplexType _useColorMap;

	/**
	 * Button to display validation data in the chart.
	 */
	private ButtonSettingComplexType _toggleValidationInChart;

	/**
	 * One of the chart toggles together with _toggleCommentsInChart; both follow the same
	 * null-until-set rule.
	 */
	private ButtonSettingComplexType _toggleUsersInChart;

	private ButtonSettingComplexType _toggleCommentsInChart;

	/**
	 * Button to display product data in the chart.
	 */
	private ButtonSettingComplexType _toggleProductInfoInChart;

	/**
	 * Reachable only through getToggleLongitudinalProfileMarkers and
	 * setToggleLongitudinalProfileMarkers.
	 */
	private ButtonSettingComplexType _toggleLongitudinalProfileMarkers;

	/**
	 * Button to display statistic information of the selected timeseries.
	 */
	private ButtonSettingComplexType _showStatistics;

	/**
	 * Button to display the interaction scatter plot.
	 */
	private ButtonSettingForcedVisibilityComplexType _showInteractionScatterPlot;

	/**
	 * Plain button setting, unlike _showInteractionScatterPlot just above, which uses the
	 * forced-visibility type.
	 */
	private ButtonSettingComplexType _showLookupTable;

	/**
	 * Button to rotate the chart and table
	 */
	private ButtonSettingComplexType _rotateChartAndTable;

	/**
	 * "Zoom In" button.
	 */
	private ButtonSettingComplexType _zoomIn;

	/**
	 * "Zoom Out" button.
	 */
	private ButtonSettingComplexType _zoomOut;

	/**
	 * Button to zoom to default.
	 */
	private ButtonSettingComplexType _zoomToDefault;

	/**
	 * The previous and next zoom-level settings are two independent fields; setting one leaves the
	 * other unchanged.
	 */
	private ButtonSettingComplexType _selectPreviousZoomLevel;

	private ButtonSettingComplexType _selectNextZoomLevel;

	/**
	 * Button to move the displayed data to first data point.
	 */
	private ButtonSettingComplexType _moveToFirstDataPoint;

	/**
	 * Button to move the displayed data period to the past.
	 */
	private ButtonSettingComplexType _moveBackOneViewPeriod;

	/**
	 * The back and forward half-period settings are separate fields with separate accessors;
	 * neither is derived from the one-period settings.
	 */
	private ButtonSettingComplexType _moveBackHalfViewPeriod;

	private ButtonSettingComplexType _moveForwardHalfViewPeriod;

	/**
	 * Button to move the displayed data period to the future.
	 */
	private ButtonSettingComplexType _moveForwardOneViewPeriod;

	/**
	 * Button to move the displayed data to last data point.
	 */
	private ButtonSettingComplexType _moveToLastDataPoint;

	/**
	 * Button to reset date range to all dates
	 */
	private ButtonSettingComplexType _showAllData;

	/**
	 * No description; held and returned unchanged through getSwitchReferenceLevel and
	 * setSwitchReferenceLevel.
	 */
	private ButtonSettingComplexType _switchReferenceLevel;

	/**
	 * Null until set; its setter reads setSetViewPeriod because the bean prefix set is followed by
	 * the capitalised field name SetViewPeriod.
	 */
	private ButtonSettingComplexType _setViewPeriod;

	/**
	 * Button to copy complete table
	 */
	private ButtonSettingComplexType _copyTimeSeries;

	/**
	 * button to paste complete table
	 */
	private ButtonSettingComplexType _pasteTimeSeries;

	/**
	 * Only the setting object is held here; the class keeps no selection state of its own.
	 */
	private ButtonSettingComplexType _lockSelection;

	/**
	 * Only a setting object is held; this class itself runs nothing.
	 */
	private ButtonSettingComplexType _runWorkflow;

	/**
	 * The undo and save settings for time series changes are separate fields, so configuring one
	 * does not imply the other.
	 */
	private ButtonSettingComplexType _undoTimeSeriesChanges;

	private ButtonSettingComplexType _saveTimeSeriesChanges;

	/**
	 * Gets the same doubled prefix as _setViewPeriod: its accessors are
	 * setSetTimeSeriesEditableByClicking and getSetTimeSeriesEditableByClicking.
	 */
	private ButtonSettingComplexType _setTimeSeriesEditableByClicking;

	/**
	 * Button to make value editable in table
	 */
	private ButtonSettingComplexType _activateModify;

	/**
	 * Start of the graphical editor mode settings, running through _useNoGraphicalEditMode; each
	 * is a separate field and nothing here enforces that only one mode is configured.
	 */
	private ButtonSettingComplexType _useGraphicalEditorMovePointMode;

	private ButtonSettingComplexType _useSetToMissingBetweenSelectedPointsMode;

	private ButtonSettingComplexType _useInterpolateBetweenSelectedPointsMode;

	private ButtonSettingComplexType _useGraphicalEditorQuadraticInterpolationMode;

	private ButtonSettingComplexType _useGraphicalEditorVerticalMoveMode;

	private ButtonSettingComplexType _useNoGraphicalEditMode;

	/**
	 * The point selection settings here and below are stored independently of the editor modes
	 * above.
	 */
	private ButtonSettingComplexType _selectPoints;

	private ButtonSettingComplexType _deselectPoints;

	private ButtonSettingComplexType _selectOrDeselectPoint;

	private ButtonSettingComplexType _selectPointsByDrawingRectangle;

	private ButtonSettingComplexType _moveSelectedPointsVerticallyByDragging;

	/**
	 * The mark and unmark period settings are separate fields with separate accessors.
	 */
	private ButtonSettingComplexType _markPeriod;

	private ButtonSettingComplexType _unmarkPeriod;

	/**
	 * Null until set through setOpenManualEditor or by unmarshalling.
	 */
	private ButtonSettingComplexType _openManualEditor;

	/**
	 * Button to move the highlighted time step to the left.
	 */
	private ButtonSettingComplexType _moveHighLightedTimeStepToLeft;

	/**
	 * Button to move the highlighted time step to the right.
	 */
	private ButtonSettingComplexType _moveHighLightedTimeStepToRight;

	/**
	 * The time cursor settings are distinct from the highlighted time step settings above, each
	 * with its own field and accessors.
	 */
	private ButtonSettingComplexType _moveTimeCursorToLeft;

	private ButtonSettingComplexType _moveTimeCursorToRight;

	/**
	 * The increase and decrease settings are separate fields; neither is derived from the other.
	 */
	private ButtonSettingComplexType _increaseValue;

	private ButtonSettingComplexType _decreaseValue;

	/**
	 * Button to undo an edit in the table
	 */
	private ButtonSettingComplexType _undoEdit;

	/**
	 * Held next to _undoEdit but independent of it.
	 */
	private ButtonSettingComplexType _cancelEdit;

	/**
	 * No description; null until assigned through setShowThresholdWarningLevels.
	 */
	private ButtonSettingComplexType _showThresholdWarningLevels;

	/**
	 * Typed as ThresholdGroupSelectionButtonComplexType rather than ButtonSettingComplexType, so
	 * its getter and setter take and return that type.
	 */
	private ThresholdGroupSelectionButtonComplexType _thresholdGroupSelectionButton;

	/**
	 * Button to print a chart
	 */
	private ButtonSettingComplexType _printChart;

	/**
	 * Button to save the current chart to a picture file.
	 */
	private ButtonSettingComplexType _saveChartAsPicture;

	/**
	 * Button to show the long term scroller.
	 */
	private ButtonSettingComplexType _showLongTermScroller;

	/**
	 * Typed as SearchAndSelectForecastButtonSettingComplexType; any extra settings that type
	 * carries are reached through the object returned by getSearchAndSelectForecasts.
	 */
	private SearchAndSelectForecastButtonSettingComplexType _searchAndSelectForecasts;

	/**
	 * The three time series settings from here on are plain button settings, each null until
	 * assigned.
	 */
	private ButtonSettingComplexType _setTimeSeriesVisibility;

	private ButtonSettingComplexType _setTimeSeriesResampling;

	private ButtonSettingComplexType _hideEmptyTimeSeries;

	/**
	 * Button to show the validation rules panel.
	 */
	private ButtonSettingComplexType _showValidationRules;

	/**
	 * Button to show the time series lister panel.
	 */
	private ButtonSettingComplexType _showTimeSeriesLister;

	/**
	 * Button to show the historical analysis.
	 */
	private ButtonSettingComplexType _showHistoricalAnalysis;

/**
 * Returns the stored reference itself, not a copy, so changes made through the returned object
 * also appear when this object is later marshalled; null means the setting was never assigned.
 */
public ButtonSettingComplexType getActivateModify(
	) {
		return _activateModify;
	}

public ButtonSettingComplexType getCancelEdit(
	) {
		return _cancelEdit;
	}

public ButtonSettingComplexType getCopyTimeSeries(
	) {
		return _copyTimeSeries;
	}

public ButtonSettingComplexType getDecreaseValue(
	) {
		return _decreaseValue;
	}

public ButtonSettingComplexType getDeselectPoints(
	) {
		return _deselectPoints;
	}

public ButtonSettingComplexType getGroupTableByTimeSeries(
	) {
		return _groupTableByTimeSeries;
	}

public ButtonSettingComplexType getHideEmptyTimeSeries(
	) {
		return _hideEmptyTimeSeries;
	}

public ButtonSettingComplexType getHideFooter(
	) {
		return _hideFooter;
	}

public ButtonSettingComplexType getHideUnreliableData(
	) {
		return _hideUnreliableData;
	}

public ButtonSettingComplexType getIncreaseValue(
	) {
		return _increaseValue;
	}

public ButtonSettingComplexType getLegendDisplayOptions(
	) {
		return _legendDisplayOptions;
	}

public ButtonSettingComplexType getLockSelection(
	) {
		return _lockSelection;
	}

public ButtonSettingComplexType getMarkPeriod(
	) {
		return _markPeriod;
	}

public ButtonSettingComplexType getMoveBackHalfViewPeriod(
	) {
		return _moveBackHalfViewPeriod;
	}

public ButtonSettingComplexType getMoveBackOneViewPeriod(
	) {
		return _moveBackOneViewPeriod;
	}

public ButtonSettingComplexType getMoveForwardHalfViewPeriod(
	) {
		return _moveForwardHalfViewPeriod;
	}

public ButtonSettingComplexType getMoveForwardOneViewPeriod(
	) {
		return _moveForwardOneViewPeriod;
	}

public ButtonSettingComplexType getMoveHighLightedTimeStepToLeft(
	) {
		return _moveHighLightedTimeStepToLeft;
	}

public ButtonSettingComplexType getMoveHighLightedTimeStepToRight(
	) {
		return _moveHighLightedTimeStepToRight;
	}

public ButtonSettingComplexType getMoveSelectedPointsVerticallyByDragging(
	) {
		return _moveSelectedPointsVerticallyByDragging;
	}

public ButtonSettingComplexType getMoveTimeCursorToLeft(
	) {
		return _moveTimeCursorToLeft;
	}

public ButtonSettingComplexType getMoveTimeCursorToRight(
	) {
		return _moveTimeCursorToRight;
	}

public ButtonSettingComplexType getMoveToFirstDataPoint(
	) {
		return _moveToFirstDataPoint;
	}

public ButtonSettingComplexType getMoveToLastDataPoint(
	) {
		return _moveToLastDataPoint;
	}

public ButtonSettingComplexType getOpenManualEditor(
	) {
		return _openManualEditor;
	}

public ButtonSettingComplexType getPasteTimeSeries(
	) {
		return _pasteTimeSeries;
	}

public ButtonSettingComplexType getPrintChart(
	) {
		return _printChart;
	}

public ButtonSettingComplexType getReverseTimeSeriesOrder(
	) {
		return _reverseTimeSeriesOrder;
	}

public ButtonSettingComplexType getRotateChartAndTable(
	) {
		return _rotateChartAndTable;
	}

public ButtonSettingComplexType getRunWorkflow(
	) {
		return _runWorkflow;
	}

public ButtonSettingComplexType getSaveChartAsPicture(
	) {
		return _saveChartAsPicture;
	}

public ButtonSettingComplexType getSaveTimeSeriesChanges(
	) {
		return _saveTimeSeriesChanges;
	}

public ButtonSettingComplexType getScaleToShowUnreliableData(
	) {
		return _scaleToShowUnreliableData;
	}

/**
 * Returns the search-and-select type rather than ButtonSettingComplexType, so callers reach that
 * type's own accessors without a cast.
 */
public SearchAndSelectForecastButtonSettingComplexType getSearchAndSelectForecasts(
	) {
		return _searchAndSelectForecasts;
	}

public ButtonSettingComplexType getSelectNextZoomLevel(
	) {
		return _selectNextZoomLevel;
	}

public ButtonSettingComplexType getSelectOrDeselectPoint(
	) {
		return _selectOrDeselectPoint;
	}

public ButtonSettingComplexType getSelectPoints(
	) {
		return _selectPoints;
	}

public ButtonSettingComplexType getSelectPointsByDrawingRectangle(
	) {
		return _selectPointsByDrawingRectangle;
	}

public ButtonSettingComplexType getSelectPreviousZoomLevel(
	) {
		return _selectPreviousZoomLevel;
	}

public ButtonSettingComplexType getSetTimeSeriesEditableByClicking(
	) {
		return _setTimeSeriesEditableByClicking;
	}

public ButtonSettingComplexType getSetTimeSeriesResampling(
	) {
		return _setTimeSeriesResampling;
	}

public ButtonSettingComplexType getSetTimeSeriesVisibility(
	) {
		return _setTimeSeriesVisibility;
	}

public ButtonSettingComplexType getSetViewPeriod(
	) {
		return _setViewPeriod;
	}

public ButtonSettingComplexType getShowAllData(
	) {
		return _showAllData;
	}

public ButtonSettingComplexType getShowChart(
	) {
		return _showChart;
	}

public ButtonSettingComplexType getShowColumnStatistics(
	) {
		return _showColumnStatistics;
	}

public ButtonSettingComplexType getShowCommentsColumn(
	) {
		return _showCommentsColumn;
	}

public ButtonSettingComplexType getShowDataLabels(
	) {
		return _showDataLabels;
	}

public ButtonSettingComplexType getShowDisplayGroups(
	) {
		return _showDisplayGroups;
	}

public ButtonSettingComplexType getShowForecastTimesInTableHeader(
	) {
		return _showForecastTimesInTableHeader;
	}

public ButtonSettingComplexType getShowHistoricalAnalysis(
	) {
		return _showHistoricalAnalysis;
	}

/**
 * Returns the forced-visibility type to match the field; getShowTwentyFourHour is the only other
 * getter here with that return type.
 */
public ButtonSettingForcedVisibilityComplexType getShowInteractionScatterPlot(
	) {
		return _showInteractionScatterPlot;
	}

public ButtonSettingComplexType getShowLocationIdsInTableHeader(
	) {
		return _showLocationIdsInTableHeader;
	}

public ButtonSettingComplexType getShowLocationNamesInTableHeader(
	) {
		return _showLocationNamesInTableHeader;
	}

public ButtonSettingComplexType getShowLongTermScroller(
	) {
		return _showLongTermScroller;
	}

public ButtonSettingComplexType getShowLookupTable(
	) {
		return _showLookupTable;
	}

public ButtonSettingComplexType getShowModuleInstanceInTableHeader(
	) {
		return _showModuleInstanceInTableHeader;
	}

public ButtonSettingComplexType getShowStatistics(
	) {
		return _showStatistics;
	}

public ButtonSettingComplexType getShowTable(
	) {
		return _showTable;
	}

/**
 * Same contract as the other getters despite the compact layout: the stored reference, possibly
 * null.
 */
public ButtonSettingComplexType getShowThresholdCrossings() {
	return _showThresholdCrossings;
}

public ButtonSettingComplexType getShowThresholdWarningLevels(){
	return _showThresholdWarningLevels;
}

public ButtonSettingComplexType getShowTimeSeriesLister(
	) {
		return _showTimeSeriesLister;
	}

public ButtonSettingForcedVisibilityComplexType getShowTwentyFourHour(
	) {
		// A null result means no twenty-four-hour setting was configured, either by the setter or
		// in unmarshalled XML.
		return _showTwentyFourHour;
	}

public ButtonSettingComplexType getShowUnitsColumn(
	) {
		return _showUnitsColumn;
	}

public ButtonSettingComplexType getShowUsersColumn(
	) {
		return _showUsersColumn;
	}

public ButtonSettingComplexType getShowValidationColumn(
	) {
		return _showValidationColumn;
	}

public ButtonSettingComplexType getShowValidationRules(
	) {
		return _showValidationRules;
	}

public ButtonSettingComplexType getShowValidationStepsColumn(
	) {
		return _showValidationStepsColumn;
	}

public ButtonSettingComplexType getStackPlot(
	) {
		return _stackPlot;
	}

public ButtonSettingComplexType getSwitchFilterAndShortcuts(
	) {
		return _switchFilterAndShortcuts;
	}

public ButtonSettingComplexType getSwitchReferenceLevel(){
	return _switchReferenceLevel;
}

public ButtonSettingComplexType getThresholdDisplayOptions(
	) {
		return _thresholdDisplayOptions;
	}

/**
 * Returns the threshold group selection type; null when neither the setter nor unmarshalling has
 * assigned it.
 */
public ThresholdGroupSelectionButtonComplexType getThresholdGroupSelectionButton(
	) {
		return _thresholdGroupSelectionButton;
	}

public ButtonSettingComplexType getToggleCommentsInChart(
	) {
		return _toggleCommentsInChart;
	}

public ButtonSettingComplexType getToggleGraphEqualScale(
	) {
		return _toggleGraphEqualScale;
	}

public ButtonSettingComplexType getToggleGraphSplitting(
	) {
		return _toggleGraphSplitting;
	}

public ButtonSettingComplexType getToggleLongitudinalProfileMarkers(
	) {
		return _toggleLongitudinalProfileMarkers;
	}

public ButtonSettingComplexType getToggleProductInfoInChart(
	) {
		return _toggleProductInfoInChart;
	}

public ButtonSettingComplexType getToggleUsersInChart(
	) {
		return _toggleUsersInChart;
	}

public ButtonSettingComplexType getToggleValidationInChart(
	) {
		return _toggleValidationInChart;
	}

public ButtonSettingComplexType getTwentyFourHourOptions(
	) {
		return _twentyFourHourOptions;
	}

public ButtonSettingComplexType getUndoEdit(
	) {
		return _undoEdit;
	}

public ButtonSettingComplexType getUndoTimeSeriesChanges(
	) {
		return _undoTimeSeriesChanges;
	}

public ButtonSettingComplexType getUnmarkPeriod(
	) {
		return _unmarkPeriod;
	}

public ButtonSettingComplexType getUseColorMap(
	) {
		return _useColorMap;
	}

public ButtonSettingComplexType getUseGraphicalEditorMovePointMode(
	) {
		return _useGraphicalEditorMovePointMode;
	}

public ButtonSettingComplexType getUseGraphicalEditorQuadraticInterpolationMode(
	) {
		return _useGraphicalEditorQuadraticInterpolationMode;
	}

public ButtonSettingComplexType getUseGraphicalEditorVerticalMoveMode(
	) {
		return _useGraphicalEditorVerticalMoveMode;
	}

public ButtonSettingComplexType getUseInterpolateBetweenSelectedPointsMode(
	) {
		return _useInterpolateBetweenSelectedPointsMode;
	}

public ButtonSettingComplexType getUseNoGraphicalEditMode(
	) {
		return _useNoGraphicalEditMode;
	}

public ButtonSettingComplexType getUseSetToMissingBetweenSelectedPointsMode(
	) {
		return _useSetToMissingBetweenSelectedPointsMode;
	}

public ButtonSettingComplexType getZoomIn(
	) {
		return _zoomIn;
	}

public ButtonSettingComplexType getZoomOut(
	) {
		return _zoomOut;
	}

public ButtonSettingComplexType getZoomToDefault(
	) {
		return _zoomToDefault;
	}

/**
 * Reports validity as a boolean by calling validate and turning a ValidationException into false;
 * any other exception thrown during validation is not caught and reaches the caller. The check
 * itself changes no field.
 */
public boolean isValid(
	) {
		// validate reports failure only by throwing, so reaching the return below means the check
		// passed.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			// The exception and its message are dropped here; callers that need the reason should
			// call validate directly.
			return false;
		}
		return true;
	}

/**
 * Writes this object as XML to the given Writer through Castor's static Marshaller.marshal; the
 * declared ValidationException means Castor can reject the object instead of writing it.
 */
public void marshal(
			final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
				org.exolab.castor.xml.ValidationException {
		// Passing this hands Castor the whole object, so the button setting objects referenced
		// from the fields are written as part of it.
		Marshaller.marshal(this, out);
	}

/**
 * Same as the Writer overload but emits SAX events to the handler, so the output can feed another
 * SAX consumer directly; it also declares IOException, as Castor's ContentHandler overload does.
 */
public void marshal(
			final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
				org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

/**
 * Stores the reference as given, without a copy or null check; passing null clears the setting.
 */
public void setActivateModify(
			final ButtonSettingComplexType activateModify) {
		this._activateModify = activateModify;
	}

public void setCancelEdit(
			final ButtonSettingComplexType cancelEdit) {
		this._cancelEdit = cancelEdit;
	}

public void setCopyTimeSeries(
			final ButtonSettingComplexType copyTimeSeries) {
		this._copyTimeSeries = copyTimeSeries;
	}

public void setDecreaseValue(
			final ButtonSettingComplexType decreaseValue) {
		this._decreaseValue = decreaseValue;
	}

public void setDeselectPoints(
			final ButtonSettingComplexType deselectPoints) {
		this._deselectPoints = deselectPoints;
	}

public void setGroupTableByTimeSeries(
			final ButtonSettingComplexType groupTableByTimeSeries) {
		this._groupTableByTimeSeries = groupTableByTimeSeries;
	}

public void setHideEmptyTimeSeries(
			final ButtonSettingComplexType hideEmptyTimeSeries) {
		this._hideEmptyTimeSeries = hideEmptyTimeSeries;
	}

public void setHideFooter(
			final ButtonSettingComplexType hideFooter) {
		this._hideFooter = hideFooter;
	}

public void setHideUnreliableData(
			final ButtonSettingComplexType hideUnreliableData) {
		this._hideUnreliableData = hideUnreliableData;
	}

public void setIncreaseValue(
			final ButtonSettingComplexType increaseValue) {
		this._increaseValue = increaseValue;
	}

public void setLegendDisplayOptions(
			final ButtonSettingComplexType legendDisplayOptions) {
		this._legendDisplayOptions = legendDisplayOptions;
	}

public void setLockSelection(
			final ButtonSettingComplexType lockSelection) {
		this._lockSelection = lockSelection;
	}

public void setMarkPeriod(
			final ButtonSettingComplexType markPeriod) {
		this._markPeriod = markPeriod;
	}

public void setMoveBackHalfViewPeriod(
			final ButtonSettingComplexType moveBackHalfViewPeriod) {
		this._moveBackHalfViewPeriod = moveBackHalfViewPeriod;
	}

public void setMoveBackOneViewPeriod(
			final ButtonSettingComplexType moveBackOneViewPeriod) {
		this._moveBackOneViewPeriod = moveBackOneViewPeriod;
	}

public void setMoveForwardHalfViewPeriod(
			final ButtonSettingComplexType moveForwardHalfViewPeriod) {
		this._moveForwardHalfViewPeriod = moveForwardHalfViewPeriod;
	}

public void setMoveForwardOneViewPeriod(
			final ButtonSettingComplexType moveForwardOneViewPeriod) {
		this._moveForwardOneViewPeriod = moveForwardOneViewPeriod;
	}

public void setMoveHighLightedTimeStepToLeft(
			final ButtonSettingComplexType moveHighLightedTimeStepToLeft) {
		this._moveHighLightedTimeStepToLeft = moveHighLightedTimeStepToLeft;
	}

public void setMoveHighLightedTimeStepToRight(
			final ButtonSettingComplexType moveHighLightedTimeStepToRight) {
		this._moveHighLightedTimeStepToRight = moveHighLightedTimeStepToRight;
	}

public void setMoveSelectedPointsVerticallyByDragging(
			final ButtonSettingComplexType moveSelectedPointsVerticallyByDragging) {
		this._moveSelectedPointsVerticallyByDragging = moveSelectedPointsVerticallyByDragging;
	}

public void setMoveTimeCursorToLeft(
			final ButtonSettingComplexType moveTimeCursorToLeft) {
		this._moveTimeCursorToLeft = moveTimeCursorToLeft;
	}

public void setMoveTimeCursorToRight(
			final ButtonSettingComplexType moveTimeCursorToRight) {
		this._moveTimeCursorToRight = moveTimeCursorToRight;
	}

public void setMoveToFirstDataPoint(
			final ButtonSettingComplexType moveToFirstDataPoint) {
		this._moveToFirstDataPoint = moveToFirstDataPoint;
	}

public void setMoveToLastDataPoint(
			final ButtonSettingComplexType moveToLastDataPoint) {
		this._moveToLastDataPoint = moveToLastDataPoint;
	}

public void setOpenManualEditor(
			final ButtonSettingComplexType openManualEditor) {
		this._openManualEditor = openManualEditor;
	}

public void setPasteTimeSeries(
			final ButtonSettingComplexType pasteTimeSeries) {
		this._pasteTimeSeries = pasteTimeSeries;
	}

public void setPrintChart(
			final ButtonSettingComplexType printChart) {
		this._printChart = printChart;
	}

public void setReverseTimeSeriesOrder(
			final ButtonSettingComplexType reverseTimeSeriesOrder) {
		this._reverseTimeSeriesOrder = reverseTimeSeriesOrder;
	}

public void setRotateChartAndTable(
			final ButtonSettingComplexType rotateChartAndTable) {
		this._rotateChartAndTable = rotateChartAndTable;
	}

public void setRunWorkflow(
			final ButtonSettingComplexType runWorkflow) {
		this._runWorkflow = runWorkflow;
	}

public void setSaveChartAsPicture(
			final ButtonSettingComplexType saveChartAsPicture) {
		this._saveChartAsPicture = saveChartAsPicture;
	}

public void setSaveTimeSeriesChanges(
			final ButtonSettingComplexType saveTimeSeriesChanges) {
		this._saveTimeSeriesChanges = saveTimeSeriesChanges;
	}

public void setScaleToShowUnreliableData(
			final ButtonSettingComplexType scaleToShowUnreliableData) {
		this._scaleToShowUnreliableData = scaleToShowUnreliableData;
	}

/**
 * Accepts only SearchAndSelectForecastButtonSettingComplexType values or null, matching the
 * field's declared type.
 */
public void setSearchAndSelectForecasts(
			final SearchAndSelectForecastButtonSettingComplexType searchAndSelectForecasts) {
		this._searchAndSelectForecasts = searchAndSelectForecasts;
	}

public void setSelectNextZoomLevel(
			final ButtonSettingComplexType selectNextZoomLevel) {
		this._selectNextZoomLevel = selectNextZoomLevel;
	}

public void setSelectOrDeselectPoint(
			final ButtonSettingComplexType selectOrDeselectPoint) {
		this._selectOrDeselectPoint = selectOrDeselectPoint;
	}

public void setSelectPoints(
			final ButtonSettingComplexType selectPoints) {
		this._selectPoints = selectPoints;
	}

public void setSelectPointsByDrawingRectangle(
			final ButtonSettingComplexType selectPointsByDrawingRectangle) {
		this._selectPointsByDrawingRectangle = selectPointsByDrawingRectangle;
	}

public void setSelectPreviousZoomLevel(
			final ButtonSettingComplexType selectPreviousZoomLevel) {
		this._selectPreviousZoomLevel = selectPreviousZoomLevel;
	}

/**
 * Name is the bean prefix set plus the field name SetTimeSeriesEditableByClicking, hence the
 * doubled set.
 */
public void setSetTimeSeriesEditableByClicking(
			final ButtonSettingComplexType setTimeSeriesEditableByClicking) {
		this._setTimeSeriesEditableByClicking = setTimeSeriesEditableByClicking;
	}

public void setSetTimeSeriesResampling(
			final ButtonSettingComplexType setTimeSeriesResampling) {
		this._setTimeSeriesResampling = setTimeSeriesResampling;
	}

public void setSetTimeSeriesVisibility(
			final ButtonSettingComplexType setTimeSeriesVisibility) {
		this._setTimeSeriesVisibility = setTimeSeriesVisibility;
	}

public void setSetViewPeriod(
			final ButtonSettingComplexType setViewPeriod) {
		this._setViewPeriod = setViewPeriod;
	}

public void setShowAllData(
			final ButtonSettingComplexType showAllData) {
		this._showAllData = showAllData;
	}

public void setShowChart(
			final ButtonSettingComplexType showChart) {
		this._showChart = showChart;
	}

public void setShowColumnStatistics(
			final ButtonSettingComplexType showColumnStatistics) {
		this._showColumnStatistics = showColumnStatistics;
	}

public void setShowCommentsColumn(
			final ButtonSettingComplexType showCommentsColumn) {
		this._showCommentsColumn = showCommentsColumn;
	}

public void setShowDataLabels(
			final ButtonSettingComplexType showDataLabels) {
		this._showDataLabels = showDataLabels;
	}

public void setShowDisplayGroups(
			final ButtonSettingComplexType showDisplayGroups) {
		this._showDisplayGroups = showDisplayGroups;
	}

public void setShowForecastTimesInTableHeader(
			final ButtonSettingComplexType showForecastTimesInTableHeader) {
		this._showForecastTimesInTableHeader = showForecastTimesInTableHeader;
	}

public void setShowHistoricalAnalysis(
			final ButtonSettingComplexType showHistoricalAnalysis) {
		this._showHistoricalAnalysis = showHistoricalAnalysis;
	}

/**
 * Takes the forced-visibility type; this and setShowTwentyFourHour are the only setters here with
 * that parameter type.
 */
public void setShowInteractionScatterPlot(
			final ButtonSettingForcedVisibilityComplexType showInteractionScatterPlot) {
		this._showInteractionScatterPlot = showInteractionScatterPlot;
	}

public void setShowLocationIdsInTableHeader(
			final ButtonSettingComplexType showLocationIdsInTableHeader) {
		this._showLocationIdsInTableHeader = showLocationIdsInTableHeader;
	}

public void setShowLocationNamesInTableHeader(
			final ButtonSettingComplexType showLocationNamesInTableHeader) {
		this._showLocationNamesInTableHeader = showLocationNamesInTableHeader;
	}

public void setShowLongTermScroller(
			final ButtonSettingComplexType showLongTermScroller) {
		this._showLongTermScroller = showLongTermScroller;
	}

public void setShowLookupTable(
			final ButtonSettingComplexType showLookupTable) {
		this._showLookupTable = showLookupTable;
	}

public void setShowModuleInstanceInTableHeader(
			final ButtonSettingComplexType showModuleInstanceInTableHeader) {
		this._showModuleInstanceInTableHeader = showModuleInstanceInTableHeader;
	}

public void setShowStatistics(
			final ButtonSettingComplexType showStatistics) {
		this._showStatistics = showStatistics;
	}

public void setShowTable(
			final ButtonSettingComplexType showTable) {
		this._showTable = showTable;
	}

/**
 * The last assignment wins: calling a setter twice keeps only the second value, as with the other
 * setters.
 */
public void setShowThresholdCrossings(
			final ButtonSettingComplexType showThresholdCrossings) {
		this._showThresholdCrossings = showThresholdCrossings;
	}

public void setShowThresholdWarningLevels(
			final ButtonSettingComplexType showThresholdWarningLevels) {
		this._showThresholdWarningLevels = showThresholdWarningLevels;
	}

public void setShowTimeSeriesLister(
			final ButtonSettingComplexType showTimeSeriesLister) {
		this._showTimeSeriesLister = showTimeSeriesLister;
	}

public void setShowTwentyFourHour(
			final ButtonSettingForcedVisibilityComplexType showTwentyFourHour) {
		this._showTwentyFourHour = showTwentyFourHour;
	}

public void setShowUnitsColumn(
			final ButtonSettingComplexType showUnitsColumn) {
		this._showUnitsColumn = showUnitsColumn;
	}

public void setShowUsersColumn(
			final ButtonSettingComplexType showUsersColumn) {
		this._showUsersColumn = showUsersColumn;
	}

public void setShowValidationColumn(
			final ButtonSettingComplexType showValidationColumn) {
		this._showValidationColumn = showValidationColumn;
	}

public void setShowValidationRules(
			final ButtonSettingComplexType showValidationRules) {
		this._showValidationRules = showValidationRules;
	}

public void setShowValidationStepsColumn(
			final ButtonSettingComplexType showValidationStepsColumn) {
		this._showValidationStepsColumn = showValidationStepsColumn;
	}

public void setStackPlot(
			final ButtonSettingComplexType stackPlot) {
		this._stackPlot = stackPlot;
	}

public void setSwitchFilterAndShortcuts(
			final ButtonSettingComplexType switchFilterAndShortcuts) {
		this._switchFilterAndShortcuts = switchFilterAndShortcuts;
	}

public void setSwitchReferenceLevel(
			final ButtonSettingComplexType switchReferenceLevel) {
		this._switchReferenceLevel = switchReferenceLevel;
	}

public void setThresholdDisplayOptions(
			final ButtonSettingComplexType thresholdDisplayOptions) {
		this._thresholdDisplayOptions = thresholdDisplayOptions;
	}

/**
 * Takes the threshold group selection type; a null argument returns the field to its unset state.
 */
public void setThresholdGroupSelectionButton(
			final ThresholdGroupSelectionButtonComplexType thresholdGroupSelectionButton) {
		this._thresholdGroupSelectionButton = thresholdGroupSelectionButton;
	}

public void setToggleCommentsInChart(
			final ButtonSettingComplexType toggleCommentsInChart) {
		this._toggleCommentsInChart = toggleCommentsInChart;
	}

public void setToggleGraphEqualScale(
			final ButtonSettingComplexType toggleGraphEqualScale) {
		this._toggleGraphEqualScale = toggleGraphEqualScale;
	}

public void setToggleGraphSplitting(
			final ButtonSettingComplexType toggleGraphSplitting) {
		this._toggleGraphSplitting = toggleGraphSplitting;
	}

public void setToggleLongitudinalProfileMarkers(
			final ButtonSettingComplexType toggleLongitudinalProfileMarkers) {
		this._toggleLongitudinalProfileMarkers = toggleLongitudinalProfileMarkers;
	}

public void setToggleProductInfoInChart(
			final ButtonSettingComplexType toggleProductInfoInChart) {
		this._toggleProductInfoInChart = toggleProductInfoInChart;
	}

public void setToggleUsersInChart(
			final ButtonSettingComplexType toggleUsersInChart) {
		this._toggleUsersInChart = toggleUsersInChart;
	}

public void setToggleValidationInChart(
			final ButtonSettingComplexType toggleValidationInChart) {
		this._toggleValidationInChart = toggleValidationInChart;
	}

public void setTwentyFourHourOptions(
			final ButtonSettingComplexType twentyFourHourOptions) {
		this._twentyFourHourOptions = twentyFourHourOptions;
	}

public void setUndoEdit(
			final ButtonSettingComplexType undoEdit) {
		this._undoEdit = undoEdit;
	}

public void setUndoTimeSeriesChanges(
			final ButtonSettingComplexType undoTimeSeriesChanges) {
		this._undoTimeSeriesChanges = undoTimeSeriesChanges;
	}

public void setUnmarkPeriod(
			final ButtonSettingComplexType unmarkPeriod) {
		this._unmarkPeriod = unmarkPeriod;
	}

public void setUseColorMap(
			final ButtonSettingComplexType useColorMap) {
		this._useColorMap = useColorMap;
	}

public void setUseGraphicalEditorMovePointMode(
			final ButtonSettingComplexType useGraphicalEditorMovePointMode) {
		this._useGraphicalEditorMovePointMode = useGraphicalEditorMovePointMode;
	}

public void setUseGraphicalEditorQuadraticInterpolationMode(
			final ButtonSettingComplexType useGraphicalEditorQuadraticInterpolationMode) {
		this._useGraphicalEditorQuadraticInterpolationMode = useGraphicalEditorQuadraticInterpolationMode;
	}

public void setUseGraphicalEditorVerticalMoveMode(
			final ButtonSettingComplexType useGraphicalEditorVerticalMoveMode) {
		this._useGraphicalEditorVerticalMoveMode = useGraphicalEditorVerticalMoveMode;
	}

public void setUseInterpolateBetweenSelectedPointsMode(
			final ButtonSettingComplexType useInterpolateBetweenSelectedPointsMode) {
		this._useInterpolateBetweenSelectedPointsMode = useInterpolateBetweenSelectedPointsMode;
	}

public void setUseNoGraphicalEditMode(
			final ButtonSettingComplexType useNoGraphicalEditMode) {
		this._useNoGraphicalEditMode = useNoGraphicalEditMode;
	}

public void setUseSetToMissingBetweenSelectedPointsMode(
			final ButtonSettingComplexType useSetToMissingBetweenSelectedPointsMode) {
		this._useSetToMissingBetweenSelectedPointsMode = useSetToMissingBetweenSelectedPointsMode;
	}

public void setZoomIn(
			final ButtonSettingComplexType zoomIn) {
		this._zoomIn = zoomIn;
	}

public void setZoomOut(
			final ButtonSettingComplexType zoomOut) {
		this._zoomOut = zoomOut;
	}

/**
 * Like the other setters it performs no validation; an unsuitable value only surfaces when
 * validate or isValid runs, or when Castor marshals the object.
 */
public void setZoomToDefault(
			final ButtonSettingComplexType zoomToDefault) {
		this._zoomToDefault = zoomToDefault;
	}

/**
 * Static factory: Castor's Unmarshaller builds a new ButtonSettingsComplexType from the XML read
 * from reader. Malformed or unreadable input surfaces as MarshalException and content that breaks
 * the constraints as ValidationException; elements absent from the XML leave their fields null.
 */
public static nl.ixvodex.fews.castor.ButtonSettingsComplexType unmarshalButtonSettingsComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
				org.exolab.castor.xml.ValidationException {
		// The cast is needed because Unmarshaller.unmarshal returns Object even when it is given
		// the target class.
		return (nl.ixvodex.fews.castor.ButtonSettingsComplexType) Unmarshaller.unmarshal(
			nl.ixvodex.fews.castor.ButtonSettingsComplexType.class, reader);
	}

/**
 * Checks this object with a Castor Validator; which rules apply is decided by Castor from the
 * class's mapping, not by code in this class. Failure is reported only by throwing
 * ValidationException, which isValid turns into false.
 */
public void validate(
			)
			throws org.exolab.castor.xml.ValidationException {
		// A new Validator per call keeps calls independent; no validator state is held in this
		// object.
		final Validator validator = new Validator();
		// Reads the current field values, so it has to run after all setters have been called for
		// the result to reflect them.
		validator.validate(this);
	}

}
