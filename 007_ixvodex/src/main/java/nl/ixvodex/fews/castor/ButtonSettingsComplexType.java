/*
 * Holds one settings object for each of a fixed set of named buttons and converts the whole set to
 * and from XML with the Castor library. Each of the 84 entries is a private field with a plain
 * getter and setter; 82 use ButtonSettingComplexType, while the search-and-select-forecasts entry
 * uses SearchAndSelectForecastButtonSettingComplexType and the twenty-four-hour entry uses
 * ButtonSettingForcedVisibilityComplexType. An instance is either built by
 * unmarshalButtonSettingsComplexType from a Reader or created empty and filled through the
 * setters. It is then checked with validate or isValid and written with one of the marshal
 * methods. No code here links one entry to another, and validate leaves every rule check to
 * Castor's Validator.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

@SuppressWarnings("UnusedDeclaration")
public class ButtonSettingsComplexType implements Serializable
{

    /**
     * Each getter returns its field exactly as stored, with no copy and no default value. An entry
     * that was never assigned by its setter or during unmarshalling comes back as null, so callers
     * must null-check before use. Because the caller gets the same object this instance holds,
     * changes made to it are seen here too.
     */
    public ButtonSettingComplexType getCancelEdit()
    {
        return _cancelEdit;
    }

    public ButtonSettingComplexType getCopyTimeSeries()
    {
        return _copyTimeSeries;
    }

    public ButtonSettingComplexType getDecreaseValue()
    {
        return _decreaseValue;
    }

    public ButtonSettingComplexType getDeselectPoints()
    {
        return _deselectPoints;
    }

    public ButtonSettingComplexType getGroupTableByTimeSeries()
    {
        return _groupTableByTimeSeries;
    }

    public ButtonSettingComplexType getHideEmptyTimeSeries()
    {
        return _hideEmptyTimeSeries;
    }

    public ButtonSettingComplexType getHideFooter()
    {
        return _hideFooter;
    }

    public ButtonSettingComplexType getHideUnreliableData()
    {
        return _hideUnreliableData;
    }

    public ButtonSettingComplexType getIncreaseValue()
    {
        return _increaseValue;
    }

    public ButtonSettingComplexType getLegendDisplayOptions()
    {
        return _legendDisplayOptions;
    }

    public ButtonSettingComplexType getLockSelection()
    {
        return _lockSelection;
    }

    public ButtonSettingComplexType getMoveBackHalfViewPeriod()
    {
        return _moveBackHalfViewPeriod;
    }

    public ButtonSettingComplexType getMoveBackOneViewPeriod()
    {
        return _moveBackOneViewPeriod;
    }

    public ButtonSettingComplexType getMoveForwardHalfViewPeriod()
    {
        return _moveForwardHalfViewPeriod;
    }

    public ButtonSettingComplexType getMoveForwardOneViewPeriod()
    {
        return _moveForwardOneViewPeriod;
    }

    public ButtonSettingComplexType getMoveHighLightedTimeStepToLeft()
    {
        return _moveHighLightedTimeStepToLeft;
    }

    public ButtonSettingComplexType getMoveHighLightedTimeStepToRight()
    {
        return _moveHighLightedTimeStepToRight;
    }

    public ButtonSettingComplexType getMoveTimeCursorToLeft()
    {
        return _moveTimeCursorToLeft;
    }

    public ButtonSettingComplexType getMoveTimeCursorToRight()
    {
        return _moveTimeCursorToRight;
    }

    public ButtonSettingComplexType getOpenManualEditor()
    {
        return _openManualEditor;
    }

    public ButtonSettingComplexType getPasteTimeSeries()
    {
        return _pasteTimeSeries;
    }

    public ButtonSettingComplexType getPrintChart()
    {
        return _printChart;
    }

    public ButtonSettingComplexType getReverseTimeSeriesOrder()
    {
        return _reverseTimeSeriesOrder;
    }

    public ButtonSettingComplexType getRotateChartAndTable()
    {
        return _rotateChartAndTable;
    }

    public ButtonSettingComplexType getRunWorkflow()
    {
        return _runWorkflow;
    }

    public ButtonSettingComplexType getSaveChartAsPicture()
    {
        return _saveChartAsPicture;
    }

    public ButtonSettingComplexType getSaveTimeSeriesChanges()
    {
        return _saveTimeSeriesChanges;
    }

    public ButtonSettingComplexType getScaleToShowUnreliableData()
    {
        return _scaleToShowUnreliableData;
    }

    /**
     * Its return type differs from the ButtonSettingComplexType used by most entries, so code that
     * walks all getters generically must handle this entry by its own type.
     */
    public SearchAndSelectForecastButtonSettingComplexType getSearchAndSelectForecasts()
    {
        return _searchAndSelectForecasts;
    }

    /**
     * The next and previous zoom-level entries are separate fields, so assigning one never changes
     * the other.
     */
    public ButtonSettingComplexType getSelectNextZoomLevel()
    {
        return _selectNextZoomLevel;
    }

    public ButtonSettingComplexType getSelectOrDeselectPoint()
    {
        return _selectOrDeselectPoint;
    }

    public ButtonSettingComplexType getSelectPoints()
    {
        return _selectPoints;
    }

    public ButtonSettingComplexType getSelectPreviousZoomLevel()
    {
        return _selectPreviousZoomLevel;
    }

    /**
     * The word "set" belongs to the entry name here, which gives a getter called
     * getSetTimeSeriesEditableByClicking. Like its two neighbours, it is a read accessor only.
     */
    public ButtonSettingComplexType getSetTimeSeriesEditableByClicking()
    {
        return _setTimeSeriesEditableByClicking;
    }

    public ButtonSettingComplexType getSetTimeSeriesResampling()
    {
        return _setTimeSeriesResampling;
    }

    public ButtonSettingComplexType getSetTimeSeriesVisibility()
    {
        return _setTimeSeriesVisibility;
    }

    public ButtonSettingComplexType getSetViewPeriod()
    {
        return _setViewPeriod;
    }

    public ButtonSettingComplexType getShowAllData()
    {
        return _showAllData;
    }

    public ButtonSettingComplexType getShowChart()
    {
        return _showChart;
    }

    public ButtonSettingComplexType getShowColumnStatistics()
    {
        return _showColumnStatistics;
    }

    public ButtonSettingComplexType getShowCommentsColumn()
    {
        return _showCommentsColumn;
    }

    public ButtonSettingComplexType getShowDataLabels()
    {
        return _showDataLabels;
    }

    public ButtonSettingComplexType getShowDisplayGroups()
    {
        return _showDisplayGroups;
    }

    public ButtonSettingComplexType getShowForecastTimesInTableHeader()
    {
        return _showForecastTimesInTableHeader;
    }

    public ButtonSettingComplexType getShowHistoricalAnalysis()
    {
        return _showHistoricalAnalysis;
    }

    public ButtonSettingComplexType getShowLocationIdsInTableHeader()
    {
        return _showLocationIdsInTableHeader;
    }

    public ButtonSettingComplexType getShowLocationNamesInTableHeader()
    {
        return _showLocationNamesInTableHeader;
    }

    public ButtonSettingComplexType getShowLongTermScroller()
    {
        return _showLongTermScroller;
    }

    public ButtonSettingComplexType getShowLookupTable()
    {
        return _showLookupTable;
    }

    public ButtonSettingComplexType getShowModuleInstanceInTableHeader()
    {
        return _showModuleInstanceInTableHeader;
    }

    public ButtonSettingComplexType getShowStatistics()
    {
        return _showStatistics;
    }

    public ButtonSettingComplexType getShowTable()
    {
        return _showTable;
    }

    public ButtonSettingComplexType getShowThresholdCrossings()
    {
        return _showThresholdCrossings;
    }

    public ButtonSettingComplexType getShowThresholdWarningLevels()
    {
        return _showThresholdWarningLevels;
    }

    public ButtonSettingComplexType getShowTimeSeriesLister()
    {
        return _showTimeSeriesLister;
    }

    /**
     * This is the second entry whose type is not ButtonSettingComplexType. Its getter and setter
     * both use ButtonSettingForcedVisibilityComplexType, so a value read here can only be passed
     * back to setShowTwentyFourHour, not to the plain setters.
     */
    public ButtonSettingForcedVisibilityComplexType getShowTwentyFourHour()
    {
        return _showTwentyFourHour;
    }

    public ButtonSettingComplexType getShowUnitsColumn()
    {
        return _showUnitsColumn;
    }

    public ButtonSettingComplexType getShowUsersColumn()
    {
        return _showUsersColumn;
    }

    public ButtonSettingComplexType getShowValidationColumn()
    {
        return _showValidationColumn;
    }

    public ButtonSettingComplexType getShowValidationRules()
    {
        return _showValidationRules;
    }

    public ButtonSettingComplexType getShowValidationStepsColumn()
    {
        return _showValidationStepsColumn;
    }

    public ButtonSettingComplexType getStackPlot()
    {
        return _stackPlot;
    }

    public ButtonSettingComplexType getSwitchFilterAndShortcuts()
    {
        return _switchFilterAndShortcuts;
    }

    public ButtonSettingComplexType getSwitchReferenceLevel()
    {
        return _switchReferenceLevel;
    }

    public ButtonSettingComplexType getThresholdDisplayOptions()
    {
        return _thresholdDisplayOptions;
    }

    public ButtonSettingComplexType getToggleCommentsInChart()
    {
        return _toggleCommentsInChart;
    }

    public ButtonSettingComplexType getToggleGraphEqualScale()
    {
        return _toggleGraphEqualScale;
    }

    public ButtonSettingComplexType getToggleGraphSplitting()
    {
        return _toggleGraphSplitting;
    }

    public ButtonSettingComplexType getToggleLongitudinalProfileMarkers()
    {
        return _toggleLongitudinalProfileMarkers;
    }

    public ButtonSettingComplexType getToggleUsersInChart()
    {
        return _toggleUsersInChart;
    }

    public ButtonSettingComplexType getToggleValidationInChart()
    {
        return _toggleValidationInChart;
    }

    /**
     * This field is independent of the twenty-four-hour entry returned by getShowTwentyFourHour.
     * The two live in separate fields of different types, and no code here keeps them consistent.
     */
    public ButtonSettingComplexType getTwentyFourHourOptions()
    {
        return _twentyFourHourOptions;
    }

    public ButtonSettingComplexType getUndoEdit()
    {
        return _undoEdit;
    }

    public ButtonSettingComplexType getUndoTimeSeriesChanges()
    {
        return _undoTimeSeriesChanges;
    }

    public ButtonSettingComplexType getUseColorMap()
    {
        return _useColorMap;
    }

    /**
     * Six graphical-edit mode entries follow: move point, quadratic interpolation, vertical move,
     * interpolate between selected points, no edit, and set to missing between selected points.
     * Each is its own field, and nothing here stops several of them being present at once. Any
     * one-mode-at-a-time rule has to be enforced by the code that reads them.
     */
    public ButtonSettingComplexType getUseGraphicalEditorMovePointMode()
    {
        return _useGraphicalEditorMovePointMode;
    }

    public ButtonSettingComplexType getUseGraphicalEditorQuadraticInterpolationMode()
    {
        return _useGraphicalEditorQuadraticInterpolationMode;
    }

    public ButtonSettingComplexType getUseGraphicalEditorVerticalMoveMode()
    {
        return _useGraphicalEditorVerticalMoveMode;
    }

    public ButtonSettingComplexType getUseInterpolateBetweenSelectedPointsMode()
    {
        return _useInterpolateBetweenSelectedPointsMode;
    }

    public ButtonSettingComplexType getUseNoGraphicalEditMode()
    {
        return _useNoGraphicalEditMode;
    }

    public ButtonSettingComplexType getUseSetToMissingBetweenSelectedPointsMode()
    {
        return _useSetToMissingBetweenSelectedPointsMode;
    }

    public ButtonSettingComplexType getZoomIn()
    {
        return _zoomIn;
    }

    public ButtonSettingComplexType getZoomOut()
    {
        return _zoomOut;
    }

    /**
     * This is the last getter. The getters and setters are sorted alphabetically by entry name,
     * which shows where a new accessor belongs.
     */
    public ButtonSettingComplexType getZoomToDefault()
    {
        return _zoomToDefault;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Only ValidationException is turned into false, so a runtime exception thrown while
        // validating still reaches the caller. The result reflects the nested settings objects as
        // they are at the moment of the call.
        try
        {
            // Delegating to validate means both entry points apply exactly the same checks.
            validate();
        }
        catch (ValidationException vex)
        {
            // Returning false here drops the message that names the broken rule, so call validate
            // directly when that detail is needed.
            return false;
        }
        // Reached only when validate returned without throwing.
        return true;
    }

    /**
     * Method marshal.
     *
     * @param writer a Writer value
     * @throws org.exolab.castor.xml.MarshalException   if object is null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according to the schema
     */
    public void marshal(final Writer writer) throws MarshalException, ValidationException
    {
        // Delegates entirely to Castor's static helper and passes this object. Element names and
        // the structure of the output are decided by Castor's handling of this class, not by any
        // code in this method.
        Marshaller.marshal(this, writer);
    }

    /**
     * Method marshal.
     *
     * @param handler a org.xml.sax.ContentHandler value
     * @throws java.io.IOException                       if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.MarshalException   if object is null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according to the schema
     */
    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException
    {
        // Produces the same document as SAX events delivered to the handler instead of as text.
        // The output can therefore feed another SAX consumer directly. Unlike the Writer variant,
        // this one also declares IOException.
        Marshaller.marshal(this, handler);
    }

    /**
     * Each setter stores the given reference as is, with no null check and no copy, and it touches
     * only its own field. Passing null clears the entry. After the call, the caller and this
     * object share the same settings instance, so later changes made by either side are visible to
     * both.
     */
    public void setCancelEdit(final ButtonSettingComplexType value)
    {
        _cancelEdit = value;
    }

    public void setCopyTimeSeries(final ButtonSettingComplexType value)
    {
        _copyTimeSeries = value;
    }

    public void setDecreaseValue(final ButtonSettingComplexType value)
    {
        _decreaseValue = value;
    }

    public void setDeselectPoints(final ButtonSettingComplexType value)
    {
        _deselectPoints = value;
    }

    public void setGroupTableByTimeSeries(final ButtonSettingComplexType value)
    {
        _groupTableByTimeSeries = value;
    }

    public void setHideEmptyTimeSeries(final ButtonSettingComplexType value)
    {
        _hideEmptyTimeSeries = value;
    }

    public void setHideFooter(final ButtonSettingComplexType value)
    {
        _hideFooter = value;
    }

    public void setHideUnreliableData(final ButtonSettingComplexType value)
    {
        _hideUnreliableData = value;
    }

    public void setIncreaseValue(final ButtonSettingComplexType value)
    {
        _increaseValue = value;
    }

    public void setLegendDisplayOptions(final ButtonSettingComplexType value)
    {
        _legendDisplayOptions = value;
    }

    public void setLockSelection(final ButtonSettingComplexType value)
    {
        _lockSelection = value;
    }

    public void setMoveBackHalfViewPeriod(final ButtonSettingComplexType value)
    {
        _moveBackHalfViewPeriod = value;
    }

    public void setMoveBackOneViewPeriod(final ButtonSettingComplexType value)
    {
        _moveBackOneViewPeriod = value;
    }

    public void setMoveForwardHalfViewPeriod(final ButtonSettingComplexType value)
    {
        _moveForwardHalfViewPeriod = value;
    }

    public void setMoveForwardOneViewPeriod(final ButtonSettingComplexType value)
    {
        _moveForwardOneViewPeriod = value;
    }

    public void setMoveHighLightedTimeStepToLeft(final ButtonSettingComplexType value)
    {
        _moveHighLightedTimeStepToLeft = value;
    }

    public void setMoveHighLightedTimeStepToRight(final ButtonSettingComplexType value)
    {
        _moveHighLightedTimeStepToRight = value;
    }

    public void setMoveTimeCursorToLeft(final ButtonSettingComplexType value)
    {
        _moveTimeCursorToLeft = value;
    }

    public void setMoveTimeCursorToRight(final ButtonSettingComplexType value)
    {
        _moveTimeCursorToRight = value;
    }

    public void setOpenManualEditor(final ButtonSettingComplexType value)
    {
        _openManualEditor = value;
    }

    public void setPasteTimeSeries(final ButtonSettingComplexType value)
    {
        _pasteTimeSeries = value;
    }

    public void setPrintChart(final ButtonSettingComplexType value)
    {
        _printChart = value;
    }

    public void setReverseTimeSeriesOrder(final ButtonSettingComplexType value)
    {
        _reverseTimeSeriesOrder = value;
    }

    public void setRotateChartAndTable(final ButtonSettingComplexType value)
    {
        _rotateChartAndTable = value;
    }

    public void setRunWorkflow(final ButtonSettingComplexType value)
    {
        _runWorkflow = value;
    }

    public void setSaveChartAsPicture(final ButtonSettingComplexType value)
    {
        _saveChartAsPicture = value;
    }

    public void setSaveTimeSeriesChanges(final ButtonSettingComplexType value)
    {
        _saveTimeSeriesChanges = value;
    }

    public void setScaleToShowUnreliableData(final ButtonSettingComplexType value)
    {
        _scaleToShowUnreliableData = value;
    }

    /**
     * Accepts only SearchAndSelectForecastButtonSettingComplexType, so the compiler rejects a
     * plain ButtonSettingComplexType for this entry.
     */
    public void setSearchAndSelectForecasts(final SearchAndSelectForecastButtonSettingComplexType value)
    {
        _searchAndSelectForecasts = value;
    }

    public void setSelectNextZoomLevel(final ButtonSettingComplexType value)
    {
        _selectNextZoomLevel = value;
    }

    public void setSelectOrDeselectPoint(final ButtonSettingComplexType value)
    {
        _selectOrDeselectPoint = value;
    }

    public void setSelectPoints(final ButtonSettingComplexType value)
    {
        _selectPoints = value;
    }

    public void setSelectPreviousZoomLevel(final ButtonSettingComplexType value)
    {
        _selectPreviousZoomLevel = value;
    }

    /**
     * This is the ordinary setter for the entry whose name already starts with "set", which
     * produces the doubled prefix. Its two neighbours follow the same pattern.
     */
    public void setSetTimeSeriesEditableByClicking(final ButtonSettingComplexType value)
    {
        _setTimeSeriesEditableByClicking = value;
    }

    public void setSetTimeSeriesResampling(final ButtonSettingComplexType value)
    {
        _setTimeSeriesResampling = value;
    }

    public void setSetTimeSeriesVisibility(final ButtonSettingComplexType value)
    {
        _setTimeSeriesVisibility = value;
    }

    public void setSetViewPeriod(final ButtonSettingComplexType value)
    {
        _setViewPeriod = value;
    }

    public void setShowAllData(final ButtonSettingComplexType value)
    {
        _showAllData = value;
    }

    public void setShowChart(final ButtonSettingComplexType value)
    {
        _showChart = value;
    }

    public void setShowColumnStatistics(final ButtonSettingComplexType value)
    {
        _showColumnStatistics = value;
    }

    public void setShowCommentsColumn(final ButtonSettingComplexType value)
    {
        _showCommentsColumn = value;
    }

    public void setShowDataLabels(final ButtonSettingComplexType value)
    {
        _showDataLabels = value;
    }

    public void setShowDisplayGroups(final ButtonSettingComplexType value)
    {
        _showDisplayGroups = value;
    }

    public void setShowForecastTimesInTableHeader(final ButtonSettingComplexType value)
    {
        _showForecastTimesInTableHeader = value;
    }

    public void setShowHistoricalAnalysis(final ButtonSettingComplexType value)
    {
        _showHistoricalAnalysis = value;
    }

    public void setShowLocationIdsInTableHeader(final ButtonSettingComplexType value)
    {
        _showLocationIdsInTableHeader = value;
    }

    public void setShowLocationNamesInTableHeader(final ButtonSettingComplexType value)
    {
        _showLocationNamesInTableHeader = value;
    }

    public void setShowLongTermScroller(final ButtonSettingComplexType value)
    {
        _showLongTermScroller = value;
    }

    public void setShowLookupTable(final ButtonSettingComplexType value)
    {
        _showLookupTable = value;
    }

    public void setShowModuleInstanceInTableHeader(final ButtonSettingComplexType value)
    {
        _showModuleInstanceInTableHeader = value;
    }

    public void setShowStatistics(final ButtonSettingComplexType value)
    {
        _showStatistics = value;
    }

    public void setShowTable(final ButtonSettingComplexType value)
    {
        _showTable = value;
    }

    public void setShowThresholdCrossings(final ButtonSettingComplexType value)
    {
        _showThresholdCrossings = value;
    }

    public void setShowThresholdWarningLevels(final ButtonSettingComplexType value)
    {
        _showThresholdWarningLevels = value;
    }

    public void setShowTimeSeriesLister(final ButtonSettingComplexType value)
    {
        _showTimeSeriesLister = value;
    }

    /**
     * Takes ButtonSettingForcedVisibilityComplexType, matching the field and getter of this entry.
     * Storing a value here does not touch the twenty-four-hour options entry.
     */
    public void setShowTwentyFourHour(final ButtonSettingForcedVisibilityComplexType value)
    {
        _showTwentyFourHour = value;
    }

    public void setShowUnitsColumn(final ButtonSettingComplexType value)
    {
        _showUnitsColumn = value;
    }

    public void setShowUsersColumn(final ButtonSettingComplexType value)
    {
        _showUsersColumn = value;
    }

    public void setShowValidationColumn(final ButtonSettingComplexType value)
    {
        _showValidationColumn = value;
    }

    public void setShowValidationRules(final ButtonSettingComplexType value)
    {
        _showValidationRules = value;
    }

    public void setShowValidationStepsColumn(final ButtonSettingComplexType value)
    {
        _showValidationStepsColumn = value;
    }

    public void setStackPlot(final ButtonSettingComplexType value)
    {
        _stackPlot = value;
    }

    public void setSwitchFilterAndShortcuts(final ButtonSettingComplexType value)
    {
        _switchFilterAndShortcuts = value;
    }

    public void setSwitchReferenceLevel(final ButtonSettingComplexType value)
    {
        _switchReferenceLevel = value;
    }

    public void setThresholdDisplayOptions(final ButtonSettingComplexType value)
    {
        _thresholdDisplayOptions = value;
    }

    public void setToggleCommentsInChart(final ButtonSettingComplexType value)
    {
        _toggleCommentsInChart = value;
    }

    public void setToggleGraphEqualScale(final ButtonSettingComplexType value)
    {
        _toggleGraphEqualScale = value;
    }

    public void setToggleGraphSplitting(final ButtonSettingComplexType value)
    {
        _toggleGraphSplitting = value;
    }

    public void setToggleLongitudinalProfileMarkers(final ButtonSettingComplexType value)
    {
        _toggleLongitudinalProfileMarkers = value;
    }

    public void setToggleUsersInChart(final ButtonSettingComplexType value)
    {
        _toggleUsersInChart = value;
    }

    public void setToggleValidationInChart(final ButtonSettingComplexType value)
    {
        _toggleValidationInChart = value;
    }

    /**
     * This setter writes only the options field. The showTwentyFourHour entry stays as it was, so
     * callers that want both entries changed must set each one.
     */
    public void setTwentyFourHourOptions(final ButtonSettingComplexType value)
    {
        _twentyFourHourOptions = value;
    }

    public void setUndoEdit(final ButtonSettingComplexType value)
    {
        _undoEdit = value;
    }

    public void setUndoTimeSeriesChanges(final ButtonSettingComplexType value)
    {
        _undoTimeSeriesChanges = value;
    }

    public void setUseColorMap(final ButtonSettingComplexType value)
    {
        _useColorMap = value;
    }

    /**
     * The six edit-mode setters write independent fields. Setting one mode does not clear another,
     * so a caller that wants a single active mode must null the others itself.
     */
    public void setUseGraphicalEditorMovePointMode(final ButtonSettingComplexType value)
    {
        _useGraphicalEditorMovePointMode = value;
    }

    public void setUseGraphicalEditorQuadraticInterpolationMode(final ButtonSettingComplexType value)
    {
        _useGraphicalEditorQuadraticInterpolationMode = value;
    }

    public void setUseGraphicalEditorVerticalMoveMode(final ButtonSettingComplexType value)
    {
        _useGraphicalEditorVerticalMoveMode = value;
    }

    public void setUseInterpolateBetweenSelectedPointsMode(final ButtonSettingComplexType value)
    {
        _useInterpolateBetweenSelectedPointsMode = value;
    }

    public void setUseNoGraphicalEditMode(final ButtonSettingComplexType value)
    {
        _useNoGraphicalEditMode = value;
    }

    public void setUseSetToMissingBetweenSelectedPointsMode(final ButtonSettingComplexType value)
    {
        _useSetToMissingBetweenSelectedPointsMode = value;
    }

    public void setZoomIn(final ButtonSettingComplexType value)
    {
        _zoomIn = value;
    }

    public void setZoomOut(final ButtonSettingComplexType value)
    {
        _zoomOut = value;
    }

    /**
     * This is the last setter. As with the others, nothing is checked at assignment time; rule
     * violations surface only when validate, isValid or a marshal call runs.
     */
    public void setZoomToDefault(final ButtonSettingComplexType value)
    {
        _zoomToDefault = value;
    }

    /**
     * Method unmarshalButtonSettingsComplexType.
     *
     * @param reader a Reader value
     * @return the constructed ButtonSettingsComplexType
     * @throws org.exolab.castor.xml.MarshalException   if object is null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according to the schema
     */
    public static ButtonSettingsComplexType unmarshalButtonSettingsComplexType(final Reader reader)
            throws MarshalException, ValidationException
    {
        // Castor creates a fresh instance, assigns the entries it reads from the XML, and returns
        // it typed as Object. The cast holds because this class itself is passed as the target
        // type. Entries missing from the input stay null, and no existing instance is changed
        // since the method is static.
        return (ButtonSettingsComplexType) Unmarshaller.unmarshal(ButtonSettingsComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws ValidationException if this object is an invalid instance according to the schema
     */
    public void validate() throws ValidationException
    {
        // A new Validator is created on every call, so no validator state carries over from one
        // check to the next. Any failure is reported by throwing, which is why isValid must catch
        // ValidationException.
        new Validator().validate(this);
    }

    /**
     * Every field starts null, and within this class each one is written only by its own setter.
     * The declaration order here differs from the alphabetical order of the accessors, so when
     * adding an entry, add a field, a getter and a setter together.
     */
    private ButtonSettingComplexType _showDisplayGroups;

    private ButtonSettingComplexType _showTable;

    private ButtonSettingComplexType _showValidationColumn;

    private ButtonSettingComplexType _showValidationStepsColumn;

    private ButtonSettingComplexType _showUsersColumn;

    private ButtonSettingComplexType _showCommentsColumn;

    private ButtonSettingComplexType _showUnitsColumn;

    private ButtonSettingComplexType _showLocationNamesInTableHeader;

    private ButtonSettingComplexType _showLocationIdsInTableHeader;

    private ButtonSettingComplexType _showModuleInstanceInTableHeader;

    private ButtonSettingComplexType _showForecastTimesInTableHeader;

    private ButtonSettingComplexType _showColumnStatistics;

    private ButtonSettingComplexType _showThresholdCrossings;

    /**
     * Declared here with the table-related entries but typed as plain ButtonSettingComplexType,
     * unlike the twenty-four-hour entry two fields below.
     */
    private ButtonSettingComplexType _twentyFourHourOptions;

    private ButtonSettingComplexType _groupTableByTimeSeries;

    private ButtonSettingComplexType _reverseTimeSeriesOrder;

    /**
     * One of the two fields not typed as ButtonSettingComplexType; its getter and setter use the
     * same type.
     */
    private ButtonSettingForcedVisibilityComplexType _showTwentyFourHour;

    private ButtonSettingComplexType _showChart;

    private ButtonSettingComplexType _toggleGraphSplitting;

    private ButtonSettingComplexType _toggleGraphEqualScale;

    private ButtonSettingComplexType _scaleToShowUnreliableData;

    private ButtonSettingComplexType _showDataLabels;

    private ButtonSettingComplexType _switchFilterAndShortcuts;

    private ButtonSettingComplexType _hideUnreliableData;

    private ButtonSettingComplexType _stackPlot;

    private ButtonSettingComplexType _legendDisplayOptions;

    private ButtonSettingComplexType _hideFooter;

    private ButtonSettingComplexType _thresholdDisplayOptions;

    private ButtonSettingComplexType _useColorMap;

    private ButtonSettingComplexType _toggleValidationInChart;

    private ButtonSettingComplexType _toggleUsersInChart;

    private ButtonSettingComplexType _toggleCommentsInChart;

    private ButtonSettingComplexType _toggleLongitudinalProfileMarkers;

    private ButtonSettingComplexType _showStatistics;

    private ButtonSettingComplexType _showLookupTable;

    private ButtonSettingComplexType _rotateChartAndTable;

    /**
     * The zoom, zoom-level and view-period entries that follow are separate references. Two of
     * them may even point to the same settings object if a caller passes one instance to several
     * setters.
     */
    private ButtonSettingComplexType _zoomIn;

    private ButtonSettingComplexType _zoomOut;

    private ButtonSettingComplexType _zoomToDefault;

    private ButtonSettingComplexType _selectPreviousZoomLevel;

    private ButtonSettingComplexType _selectNextZoomLevel;

    private ButtonSettingComplexType _moveBackOneViewPeriod;

    private ButtonSettingComplexType _moveBackHalfViewPeriod;

    private ButtonSettingComplexType _moveForwardHalfViewPeriod;

    private ButtonSettingComplexType _moveForwardOneViewPeriod;

    private ButtonSettingComplexType _showAllData;

    private ButtonSettingComplexType _switchReferenceLevel;

    private ButtonSettingComplexType _setViewPeriod;

    private ButtonSettingComplexType _copyTimeSeries;

    private ButtonSettingComplexType _pasteTimeSeries;

    private ButtonSettingComplexType _lockSelection;

    private ButtonSettingComplexType _runWorkflow;

    private ButtonSettingComplexType _undoTimeSeriesChanges;

    private ButtonSettingComplexType _saveTimeSeriesChanges;

    private ButtonSettingComplexType _setTimeSeriesEditableByClicking;

    /**
     * The six edit-mode fields begin here and are declared together. The getters and setters that
     * use them are spread through the alphabetical lists above.
     */
    private ButtonSettingComplexType _useGraphicalEditorMovePointMode;

    private ButtonSettingComplexType _useSetToMissingBetweenSelectedPointsMode;

    private ButtonSettingComplexType _useInterpolateBetweenSelectedPointsMode;

    private ButtonSettingComplexType _useGraphicalEditorQuadraticInterpolationMode;

    private ButtonSettingComplexType _useGraphicalEditorVerticalMoveMode;

    private ButtonSettingComplexType _useNoGraphicalEditMode;

    private ButtonSettingComplexType _selectPoints;

    private ButtonSettingComplexType _deselectPoints;

    private ButtonSettingComplexType _selectOrDeselectPoint;

    private ButtonSettingComplexType _openManualEditor;

    private ButtonSettingComplexType _moveHighLightedTimeStepToLeft;

    private ButtonSettingComplexType _moveHighLightedTimeStepToRight;

    private ButtonSettingComplexType _moveTimeCursorToLeft;

    private ButtonSettingComplexType _moveTimeCursorToRight;

    private ButtonSettingComplexType _increaseValue;

    private ButtonSettingComplexType _decreaseValue;

    private ButtonSettingComplexType _undoEdit;

    private ButtonSettingComplexType _cancelEdit;

    private ButtonSettingComplexType _showThresholdWarningLevels;

    private ButtonSettingComplexType _printChart;

    private ButtonSettingComplexType _saveChartAsPicture;

    private ButtonSettingComplexType _showLongTermScroller;

    /**
     * The other field with its own type; only getSearchAndSelectForecasts and
     * setSearchAndSelectForecasts read or write it.
     */
    private SearchAndSelectForecastButtonSettingComplexType _searchAndSelectForecasts;

    private ButtonSettingComplexType _setTimeSeriesVisibility;

    private ButtonSettingComplexType _setTimeSeriesResampling;

    private ButtonSettingComplexType _hideEmptyTimeSeries;

    private ButtonSettingComplexType _showValidationRules;

    private ButtonSettingComplexType _showTimeSeriesLister;

    /**
     * This is the last field. Like the rest, it is reached only through its own getter and setter,
     * and it stays null until one of them or the unmarshaller assigns it.
     */
    private ButtonSettingComplexType _showHistoricalAnalysis;
}
