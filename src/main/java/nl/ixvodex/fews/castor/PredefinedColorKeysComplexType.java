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

/**
 * Holds one optional PredefinedColorKeyComplexType for each named color slot, and reads or writes
 * the whole set as XML through Castor. Every slot starts as null and stays null until its setter
 * is called, so callers must treat each getter result as possibly null. Nothing in this class
 * checks one slot against another. The only rules applied are the ones run by validate(),
 * marshal() and the static unmarshal method. Getters and setters pass references straight through
 * without copying, so changing a returned key changes what this object will marshal.
 */
public class PredefinedColorKeysComplexType implements Serializable {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private PredefinedColorKeyComplexType _alertYellow;

    private PredefinedColorKeyComplexType _alternateRow;

    private PredefinedColorKeyComplexType _base;

    private PredefinedColorKeyComplexType _blankIcon;

    private PredefinedColorKeyComplexType _blueGray;

    private PredefinedColorKeyComplexType _border;

    private PredefinedColorKeyComplexType _borderActive;

    private PredefinedColorKeyComplexType _borderButton;

    private PredefinedColorKeyComplexType _borderDragging;

    private PredefinedColorKeyComplexType _borderHighlight;

    private PredefinedColorKeyComplexType _borderInactive;

    private PredefinedColorKeyComplexType _buttonPressed;

    private PredefinedColorKeyComplexType _buttonRollover;

    private PredefinedColorKeyComplexType _caret;

    private PredefinedColorKeyComplexType _cellCheckboxBackground;

    private PredefinedColorKeyComplexType _chartBackground;

    private PredefinedColorKeyComplexType _chartPanelValueMarker;

    private PredefinedColorKeyComplexType _classBreakDefaultGrad1;

    private PredefinedColorKeyComplexType _classBreakDefaultGrad2;

    private PredefinedColorKeyComplexType _colorChooser;

    private PredefinedColorKeyComplexType _control;

    private PredefinedColorKeyComplexType _correlationItem;

    private PredefinedColorKeyComplexType _correlationItemLabel;

    private PredefinedColorKeyComplexType _defaultArrow;

    private PredefinedColorKeyComplexType _defaultLine;

    private PredefinedColorKeyComplexType _defaultMapBackground;

    private PredefinedColorKeyComplexType _desktop;

    private PredefinedColorKeyComplexType _desktopBackground;

    private PredefinedColorKeyComplexType _doubleMassCurveValueMarker;

    private PredefinedColorKeyComplexType _dropLine;

    private PredefinedColorKeyComplexType _dummy;

    private PredefinedColorKeyComplexType _errorMessageForeground;

    private PredefinedColorKeyComplexType _etchedBorderHighlight;

    private PredefinedColorKeyComplexType _etchedBorderShadow;

    private PredefinedColorKeyComplexType _etchedSelectionBorderHighlight;

    private PredefinedColorKeyComplexType _etchedSelectionBorderShadow;

    private PredefinedColorKeyComplexType _flagBarBackground;

    private PredefinedColorKeyComplexType _floatingForeground;

    private PredefinedColorKeyComplexType _flowDomainMarker;

    private PredefinedColorKeyComplexType _forecastListBoxTitle;

    private PredefinedColorKeyComplexType _generalBackground;

    private PredefinedColorKeyComplexType _generalBackgroundActive;

    private PredefinedColorKeyComplexType _generalBackgroundDisabled;

    private PredefinedColorKeyComplexType _generalBackgroundInactive;

    private PredefinedColorKeyComplexType _generalBackgroundSelected;

    private PredefinedColorKeyComplexType _generalDisabled;

    private PredefinedColorKeyComplexType _generalDragging;

    private PredefinedColorKeyComplexType _generalFocus;

    private PredefinedColorKeyComplexType _generalForeground;

    private PredefinedColorKeyComplexType _generalForegroundDisabled;

    private PredefinedColorKeyComplexType _generalForegroundDocking;

    private PredefinedColorKeyComplexType _generalForegroundInactive;

    private PredefinedColorKeyComplexType _generalHighlight;

    private PredefinedColorKeyComplexType _generalLight;

    private PredefinedColorKeyComplexType _generalShadow;

    private PredefinedColorKeyComplexType _generalShadowDark;

    private PredefinedColorKeyComplexType _generalShadowDisabled;

    private PredefinedColorKeyComplexType _green;

    private PredefinedColorKeyComplexType _gridContour;

    private PredefinedColorKeyComplexType _gridDisplayCompassRoseBorder;

    private PredefinedColorKeyComplexType _gridDisplayCompassRoseLeftHalf;

    private PredefinedColorKeyComplexType _gridDisplayCompassRoseRightHalf;

    private PredefinedColorKeyComplexType _gridDisplayComponentBorder;

    private PredefinedColorKeyComplexType _gridDisplayDefaultCircleBorder;

    private PredefinedColorKeyComplexType _gridDisplayEmptyImage;

    private PredefinedColorKeyComplexType _gridDisplayScaleBarSegmentEven;

    private PredefinedColorKeyComplexType _gridDisplayScaleBarSegmentOdd;

    private PredefinedColorKeyComplexType _gridDisplaySelectionForeground;

    private PredefinedColorKeyComplexType _gridDisplaySelectionRectangle;

    private PredefinedColorKeyComplexType _gridDisplaySketchPoint;

    private PredefinedColorKeyComplexType _gridDisplayXorAlternation;

    private PredefinedColorKeyComplexType _gridExcluded1;

    private PredefinedColorKeyComplexType _gridExcluded2;

    private PredefinedColorKeyComplexType _gridExcluded3;

    private PredefinedColorKeyComplexType _gridLines;

    private PredefinedColorKeyComplexType _hash;

    private PredefinedColorKeyComplexType _iconLine;

    private PredefinedColorKeyComplexType _info;

    private PredefinedColorKeyComplexType _infoBlue;

    private PredefinedColorKeyComplexType _labelBackground;

    private PredefinedColorKeyComplexType _labelForeground;

    private PredefinedColorKeyComplexType _locationResultsBorder;

    private PredefinedColorKeyComplexType _longitudinalValueMarker;

    private PredefinedColorKeyComplexType _lookupRuleDefault;

    private PredefinedColorKeyComplexType _mapLabelBackground;

    private PredefinedColorKeyComplexType _mapLabelCurrentTime;

    private PredefinedColorKeyComplexType _mapSelectionHighlight;

    private PredefinedColorKeyComplexType _mapSelectionHighlightAlternate;

    private PredefinedColorKeyComplexType _mapTrackCurrentTime;

    private PredefinedColorKeyComplexType _mapTrackLine;

    private PredefinedColorKeyComplexType _menu;

    private PredefinedColorKeyComplexType _modelStatusFailedBackground;

    private PredefinedColorKeyComplexType _modelStatusRunningBackground;

    private PredefinedColorKeyComplexType _modelStatusSuccessfulBackground;

    private PredefinedColorKeyComplexType _modelUserProfileBackground;

    private PredefinedColorKeyComplexType _modelValueSetBackground;

    private PredefinedColorKeyComplexType _modelValueTunedBackground;

    private PredefinedColorKeyComplexType _modifierLocked;

    private PredefinedColorKeyComplexType _modifierPartlyActive;

    private PredefinedColorKeyComplexType _orange;

    private PredefinedColorKeyComplexType _originalValueMarker;

    private PredefinedColorKeyComplexType _panelBackground;

    private PredefinedColorKeyComplexType _pcaValueMarker;

    private PredefinedColorKeyComplexType _percentageDomainMarker;

    private PredefinedColorKeyComplexType _plotAnnotationForeground;

    private PredefinedColorKeyComplexType _plotAxisLabel;

    private PredefinedColorKeyComplexType _plotBackground;

    private PredefinedColorKeyComplexType _plotGridLine;

    private PredefinedColorKeyComplexType _plotLabel;

    private PredefinedColorKeyComplexType _plotLegendLabel;

    private PredefinedColorKeyComplexType _plotLegendLabelSelected;

    private PredefinedColorKeyComplexType _plotLongitudinalMaximum;

    private PredefinedColorKeyComplexType _plotLongitudinalMinimum;

    private PredefinedColorKeyComplexType _plotLongitudinalRiverBed;

    private PredefinedColorKeyComplexType _plotLongitudinalValue;

    private PredefinedColorKeyComplexType _plotLongitudinalValueMarker;

    private PredefinedColorKeyComplexType _plotSlideBackground;

    private PredefinedColorKeyComplexType _plotTickLabel;

    private PredefinedColorKeyComplexType _plotTickMark;

    private PredefinedColorKeyComplexType _plotUnitInside;

    private PredefinedColorKeyComplexType _plotUnitOutside;

    private PredefinedColorKeyComplexType _plotWhatIfAxisLabel;

    private PredefinedColorKeyComplexType _plotWhatIfTickLabel;

    private PredefinedColorKeyComplexType _plotWhatIfTickMark;

    private PredefinedColorKeyComplexType _polygon;

    private PredefinedColorKeyComplexType _polygonSelected;

    private PredefinedColorKeyComplexType _rainDomainMarker;

    private PredefinedColorKeyComplexType _red;

    private PredefinedColorKeyComplexType _scalarPlotMarker;

    private PredefinedColorKeyComplexType _scatterPlotSelectionBackground;

    private PredefinedColorKeyComplexType _scenarioEditorDialogBackground;

    private PredefinedColorKeyComplexType _scenarioEditorTitleBackground;

    private PredefinedColorKeyComplexType _scrollbar;

    private PredefinedColorKeyComplexType _selectionBackground;

    private PredefinedColorKeyComplexType _selectionBorder;

    private PredefinedColorKeyComplexType _selectionBorderBackground;

    private PredefinedColorKeyComplexType _selectionForeground;

    private PredefinedColorKeyComplexType _separatorForeground;

    private PredefinedColorKeyComplexType _shapeDefaultBackground;

    private PredefinedColorKeyComplexType _shapeFillColor;

    private PredefinedColorKeyComplexType _shapeIconFill;

    private PredefinedColorKeyComplexType _shapeIconLine;

    private PredefinedColorKeyComplexType _sliderPanelBackgroundChanged;

    private PredefinedColorKeyComplexType _sliderThumb;

    private PredefinedColorKeyComplexType _sortIcon;

    private PredefinedColorKeyComplexType _statisticsXyEditable;

    private PredefinedColorKeyComplexType _statisticsXyNonEditable;

    private PredefinedColorKeyComplexType _statusBarCapacity;

    private PredefinedColorKeyComplexType _statusBarCapacityWarning;

    private PredefinedColorKeyComplexType _statusBarConnecting;

    private PredefinedColorKeyComplexType _statusBarFailover;

    private PredefinedColorKeyComplexType _statusBarForeground;

    private PredefinedColorKeyComplexType _statusBarIndexingBackground;

    private PredefinedColorKeyComplexType _statusBarLabelHoverColor;

    private PredefinedColorKeyComplexType _statusBarLoggedOff;

    private PredefinedColorKeyComplexType _statusBarLoggedOn;

    private PredefinedColorKeyComplexType _statusBarOkForeground;

    private PredefinedColorKeyComplexType _statusBarProgress;

    private PredefinedColorKeyComplexType _statusBarFinished;

    private PredefinedColorKeyComplexType _statusBarProgressOc;

    private PredefinedColorKeyComplexType _statusBarRollingBarrel;

    private PredefinedColorKeyComplexType _statusBarSynchronising;

    private PredefinedColorKeyComplexType _statusBarTimePausedBackground;

    private PredefinedColorKeyComplexType _tableBackground;

    private PredefinedColorKeyComplexType _tableCellBackground;

    private PredefinedColorKeyComplexType _tableCellBoxWhiskerCategoryBackground;

    private PredefinedColorKeyComplexType _tableCellBoxWhiskerValuesBackground;

    private PredefinedColorKeyComplexType _tableCellCalibrationBackground;

    private PredefinedColorKeyComplexType _tableCellCalibrationBackgroundChanged;

    private PredefinedColorKeyComplexType _tableCellCalibrationForeground;

    private PredefinedColorKeyComplexType _tableCellCalibrationForegroundSelected;

    private PredefinedColorKeyComplexType _tableCellChangedAndCommitted;

    private PredefinedColorKeyComplexType _tableCellChangedAndUncommitted;

    private PredefinedColorKeyComplexType _tableCellChangedBackground;

    private PredefinedColorKeyComplexType _tableCellChangedForeground;

    private PredefinedColorKeyComplexType _tableCellColorPendingBackground;

    private PredefinedColorKeyComplexType _tableCellColorUnknownBackground;

    private PredefinedColorKeyComplexType _tableCellColumnHeaderBackground;

    private PredefinedColorKeyComplexType _tableCellColumnHeaderForeground;

    private PredefinedColorKeyComplexType _tableCellColumnHeaderIdForeground;

    private PredefinedColorKeyComplexType _tableCellConfigActiveBackground;

    private PredefinedColorKeyComplexType _tableCellConfigActiveForeground;

    private PredefinedColorKeyComplexType _tableCellConfigInactiveBackground;

    private PredefinedColorKeyComplexType _tableCellConfigInactiveForeground;

    private PredefinedColorKeyComplexType _tableCellDashedBorder;

    private PredefinedColorKeyComplexType _tableCellDateBackground;

    private PredefinedColorKeyComplexType _tableCellDateBeforeTzeroBackground;

    private PredefinedColorKeyComplexType _tableCellDateMidnightBackground;

    private PredefinedColorKeyComplexType _tableCellDateText;

    private PredefinedColorKeyComplexType _tableCellDateTextInvalidDate;

    private PredefinedColorKeyComplexType _tableCellDisabledBackground;

    private PredefinedColorKeyComplexType _tableCellEditableBackground;

    private PredefinedColorKeyComplexType _tableCellEditableMissingBackground;

    private PredefinedColorKeyComplexType _tableCellFilteredBackground;

    private PredefinedColorKeyComplexType _tableCellForecastExpiredForeground;

    private PredefinedColorKeyComplexType _tableCellForeground;

    private PredefinedColorKeyComplexType _tableCellHeaderBackground;

    private PredefinedColorKeyComplexType _tableCellLineBorder;

    private PredefinedColorKeyComplexType _tableCellNeverImportedBackground;

    private PredefinedColorKeyComplexType _tableCellNotEditableBackground;

    private PredefinedColorKeyComplexType _tableCellRunInfoRowSelectedBackground;

    private PredefinedColorKeyComplexType _tableCellRunningBackground;

    private PredefinedColorKeyComplexType _tableCellSavedForeground;

    private PredefinedColorKeyComplexType _tableCellSelectedBackground;

    private PredefinedColorKeyComplexType _tableCellSelectedForeground;

    private PredefinedColorKeyComplexType _tableCellSelectionBorder;

    private PredefinedColorKeyComplexType _tableCellTimeSeriesBorder;

    private PredefinedColorKeyComplexType _tableRowTabBackground;

    private PredefinedColorKeyComplexType _text;

    private PredefinedColorKeyComplexType _textBackground;

    private PredefinedColorKeyComplexType _textBorder;

    private PredefinedColorKeyComplexType _textDisabled;

    private PredefinedColorKeyComplexType _textForeground;

    private PredefinedColorKeyComplexType _textForegroundDisabled;

    private PredefinedColorKeyComplexType _textHighlight;

    private PredefinedColorKeyComplexType _textSelected;

    private PredefinedColorKeyComplexType _thresholdAttributeMissingValue;

    private PredefinedColorKeyComplexType _thresholdAttributeNoCrossing;

    private PredefinedColorKeyComplexType _thresholdDefaultClassBreak;

    private PredefinedColorKeyComplexType _thresholdSkillScoreMatching;

    private PredefinedColorKeyComplexType _thresholdSkillScoreMissingForecast;

    private PredefinedColorKeyComplexType _thresholdSkillScoreMissingObserved;

    private PredefinedColorKeyComplexType _thresholdSkillScoreMissingObservedNoFalseAlarm;

    private PredefinedColorKeyComplexType _thumb;

    private PredefinedColorKeyComplexType _thumbnailDialogLineBorder;

    private PredefinedColorKeyComplexType _tick;

    private PredefinedColorKeyComplexType _timeNavigationStartDay;

    private PredefinedColorKeyComplexType _timeSeriesCalibrationLabelForeground;

    private PredefinedColorKeyComplexType _timeSeriesCompare1;

    private PredefinedColorKeyComplexType _timeSeriesCompare2;

    private PredefinedColorKeyComplexType _timeSeriesDefault;

    private PredefinedColorKeyComplexType _timeSeriesDialogColumnHeaderColor;

    private PredefinedColorKeyComplexType _timeSeriesFilteredBackground;

    private PredefinedColorKeyComplexType _timeSeriesGroupBasisStatistics;

    private PredefinedColorKeyComplexType _timeSeriesGroupCompletedDoubtful;

    private PredefinedColorKeyComplexType _timeSeriesGroupCompletedReliable;

    private PredefinedColorKeyComplexType _timeSeriesGroupCompletedUnreliable;

    private PredefinedColorKeyComplexType _timeSeriesGroupCorrectedDoubtful;

    private PredefinedColorKeyComplexType _timeSeriesGroupCorrectedReliable;

    private PredefinedColorKeyComplexType _timeSeriesGroupCorrectedUnreliable;

    private PredefinedColorKeyComplexType _timeSeriesGroupFlagComparison;

    private PredefinedColorKeyComplexType _timeSeriesGroupGeneral;

    private PredefinedColorKeyComplexType _timeSeriesGroupHardMax;

    private PredefinedColorKeyComplexType _timeSeriesGroupHardMin;

    private PredefinedColorKeyComplexType _timeSeriesGroupMissing;

    private PredefinedColorKeyComplexType _timeSeriesGroupOriginalDoubtful;

    private PredefinedColorKeyComplexType _timeSeriesGroupOriginalReliable;

    private PredefinedColorKeyComplexType _timeSeriesGroupOriginalUnreliable;

    private PredefinedColorKeyComplexType _timeSeriesGroupOscillation;

    private PredefinedColorKeyComplexType _timeSeriesGroupRateOfChange;

    private PredefinedColorKeyComplexType _timeSeriesGroupSameReading;

    private PredefinedColorKeyComplexType _timeSeriesGroupSeriesComparison;

    private PredefinedColorKeyComplexType _timeSeriesGroupSoftMax;

    private PredefinedColorKeyComplexType _timeSeriesGroupSoftMin;

    private PredefinedColorKeyComplexType _timeSeriesGroupSpatialHomogeneity;

    private PredefinedColorKeyComplexType _timeSeriesGroupTemporaryShift;

    private PredefinedColorKeyComplexType _timeSeriesHydrograph;

    private PredefinedColorKeyComplexType _timeSeriesHydrographModified;

    private PredefinedColorKeyComplexType _timeSeriesListerConstantBackground;

    private PredefinedColorKeyComplexType _timeSeriesListerWarningForeground;

    private PredefinedColorKeyComplexType _timeSeriesSelectedBackground;

    private PredefinedColorKeyComplexType _title;

    private PredefinedColorKeyComplexType _titleBorderDisabled;

    private PredefinedColorKeyComplexType _toolScrollBarUiBackEnd;

    private PredefinedColorKeyComplexType _toolScrollBarUiBackStart;

    private PredefinedColorKeyComplexType _toolTipBackground;

    private PredefinedColorKeyComplexType _track;

    private PredefinedColorKeyComplexType _trackForeground;

    private PredefinedColorKeyComplexType _trackHighlight;

    private PredefinedColorKeyComplexType _trackHighlightForeground;

    private PredefinedColorKeyComplexType _valueAboveDetectionRangeBackground;

    private PredefinedColorKeyComplexType _valueAutomaticallyCompletedBackground;

    private PredefinedColorKeyComplexType _valueAutomaticallyCompletedForeground;

    private PredefinedColorKeyComplexType _valueAutomaticallyCorrectedBackground;

    private PredefinedColorKeyComplexType _valueAutomaticallyCorrectedForeground;

    private PredefinedColorKeyComplexType _valueBelowDetectionRangeBackground;

    private PredefinedColorKeyComplexType _valueDoubtfulBackground;

    private PredefinedColorKeyComplexType _valueDriedBackground;

    private PredefinedColorKeyComplexType _valueHasCommentMarkerBackground;

    private PredefinedColorKeyComplexType _valueIceBackground;

    private PredefinedColorKeyComplexType _valueInundatedBackground;

    private PredefinedColorKeyComplexType _valueManualCompletedBackground;

    private PredefinedColorKeyComplexType _valueManualCompletedForeground;

    private PredefinedColorKeyComplexType _valueManualCorrectedBackground;

    private PredefinedColorKeyComplexType _valueManualCorrectedForeground;

    private PredefinedColorKeyComplexType _valueMissingBackground;

    private PredefinedColorKeyComplexType _valueModifiedBackground;

    private PredefinedColorKeyComplexType _valueNormalBackground;

    private PredefinedColorKeyComplexType _valuePersistentUnreliableBackground;

    private PredefinedColorKeyComplexType _valueAccumulationResetBackground;

    private PredefinedColorKeyComplexType _valueSourceCyclicForeground;

    private PredefinedColorKeyComplexType _valueUnmodifiedBackground;

    private PredefinedColorKeyComplexType _valueUnreliableBackground;

    private PredefinedColorKeyComplexType _waterCoachBorder;

    private PredefinedColorKeyComplexType _window;

    private PredefinedColorKeyComplexType _windowButtonBackgroundActiveEnd;

    private PredefinedColorKeyComplexType _windowButtonBackgroundActiveStart;

    private PredefinedColorKeyComplexType _windowButtonBackgroundInactive;

    private PredefinedColorKeyComplexType _windowButtonForeground;

    private PredefinedColorKeyComplexType _windowButtonForegroundUnavailable;

    private PredefinedColorKeyComplexType _windowButtonMouseInBorder;

    private PredefinedColorKeyComplexType _windowButtonMouseOutBorder;

    private PredefinedColorKeyComplexType _windowTitleBarBackgroundActiveEnd;

    private PredefinedColorKeyComplexType _windowTitleBarBackgroundActiveStart;

    private PredefinedColorKeyComplexType _windowTitleBarBackgroundInactiveEnd;

    private PredefinedColorKeyComplexType _windowTitleBarBackgroundInactiveStart;

    private PredefinedColorKeyComplexType _windowTitleBarIdBackgroundActive;

    private PredefinedColorKeyComplexType _windowTitleBarIdBackgroundAnimating;

    private PredefinedColorKeyComplexType _windowTitleBarIdBackgroundFlashingOne;

    private PredefinedColorKeyComplexType _windowTitleBarIdBackgroundFlashingZero;

    private PredefinedColorKeyComplexType _windowTitleBarIdBackgroundGradientTop;

    private PredefinedColorKeyComplexType _windowTitleBarIdBackgroundInactive;

    private PredefinedColorKeyComplexType _windowTitleBarIdForegroundActive;

    private PredefinedColorKeyComplexType _windowTitleBarIdForegroundInactive;

    private PredefinedColorKeyComplexType _windowTitleBarTabForegroundSelected;

    private PredefinedColorKeyComplexType _windowTitleBarTabForegroundUnselected;

    private PredefinedColorKeyComplexType _zoomSelectionBackground;

    //----------------/
    //- Constructors -/
    //----------------/

    public PredefinedColorKeysComplexType() {
        // The superclass is Object, so after this call every slot is still null and the instance
        // holds no color keys until setters run.
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'alertYellow'.
     *
     * @return the value of field 'AlertYellow'.
     */
    public PredefinedColorKeyComplexType getAlertYellow(
    ) {
        // Each getter in this class returns the stored reference itself. It returns null when the
        // slot was never set or was last set to null.
        return this._alertYellow;
    }

    /**
     * Returns the value of field 'alternateRow'.
     *
     * @return the value of field 'AlternateRow'.
     */
    public PredefinedColorKeyComplexType getAlternateRow(
    ) {
        return this._alternateRow;
    }

    /**
     * Returns the value of field 'base'.
     *
     * @return the value of field 'Base'.
     */
    public PredefinedColorKeyComplexType getBase(
    ) {
        return this._base;
    }

    /**
     * Returns the value of field 'blankIcon'.
     *
     * @return the value of field 'BlankIcon'.
     */
    public PredefinedColorKeyComplexType getBlankIcon(
    ) {
        return this._blankIcon;
    }

    /**
     * Returns the value of field 'blueGray'.
     *
     * @return the value of field 'BlueGray'.
     */
    public PredefinedColorKeyComplexType getBlueGray(
    ) {
        return this._blueGray;
    }

    /**
     * Returns the value of field 'border'.
     *
     * @return the value of field 'Border'.
     */
    public PredefinedColorKeyComplexType getBorder(
    ) {
        return this._border;
    }

    /**
     * Returns the value of field 'borderActive'.
     *
     * @return the value of field 'BorderActive'.
     */
    public PredefinedColorKeyComplexType getBorderActive(
    ) {
        return this._borderActive;
    }

    /**
     * Returns the value of field 'borderButton'.
     *
     * @return the value of field 'BorderButton'.
     */
    public PredefinedColorKeyComplexType getBorderButton(
    ) {
        return this._borderButton;
    }

    /**
     * Returns the value of field 'borderDragging'.
     *
     * @return the value of field 'BorderDragging'.
     */
    public PredefinedColorKeyComplexType getBorderDragging(
    ) {
        return this._borderDragging;
    }

    /**
     * Returns the value of field 'borderHighlight'.
     *
     * @return the value of field 'BorderHighlight'.
     */
    public PredefinedColorKeyComplexType getBorderHighlight(
    ) {
        return this._borderHighlight;
    }

    /**
     * Returns the value of field 'borderInactive'.
     *
     * @return the value of field 'BorderInactive'.
     */
    public PredefinedColorKeyComplexType getBorderInactive(
    ) {
        return this._borderInactive;
    }

    /**
     * Returns the value of field 'buttonPressed'.
     *
     * @return the value of field 'ButtonPressed'.
     */
    public PredefinedColorKeyComplexType getButtonPressed(
    ) {
        return this._buttonPressed;
    }

    /**
     * Returns the value of field 'buttonRollover'.
     *
     * @return the value of field 'ButtonRollover'.
     */
    public PredefinedColorKeyComplexType getButtonRollover(
    ) {
        return this._buttonRollover;
    }

    /**
     * Returns the value of field 'caret'.
     *
     * @return the value of field 'Caret'.
     */
    public PredefinedColorKeyComplexType getCaret(
    ) {
        return this._caret;
    }

    /**
     * Returns the value of field 'cellCheckboxBackground'.
     *
     * @return the value of field 'CellCheckboxBackground'.
     */
    public PredefinedColorKeyComplexType getCellCheckboxBackground(
    ) {
        return this._cellCheckboxBackground;
    }

    /**
     * Returns the value of field 'chartBackground'.
     *
     * @return the value of field 'ChartBackground'.
     */
    public PredefinedColorKeyComplexType getChartBackground(
    ) {
        return this._chartBackground;
    }

    /**
     * Returns the value of field 'chartPanelValueMarker'.
     *
     * @return the value of field 'ChartPanelValueMarker'.
     */
    public PredefinedColorKeyComplexType getChartPanelValueMarker(
    ) {
        return this._chartPanelValueMarker;
    }

    /**
     * Returns the value of field 'classBreakDefaultGrad1'.
     *
     * @return the value of field 'ClassBreakDefaultGrad1'.
     */
    public PredefinedColorKeyComplexType getClassBreakDefaultGrad1(
    ) {
        return this._classBreakDefaultGrad1;
    }

    /**
     * Returns the value of field 'classBreakDefaultGrad2'.
     *
     * @return the value of field 'ClassBreakDefaultGrad2'.
     */
    public PredefinedColorKeyComplexType getClassBreakDefaultGrad2(
    ) {
        return this._classBreakDefaultGrad2;
    }

    /**
     * Returns the value of field 'colorChooser'.
     *
     * @return the value of field 'ColorChooser'.
     */
    public PredefinedColorKeyComplexType getColorChooser(
    ) {
        return this._colorChooser;
    }

    /**
     * Returns the value of field 'control'.
     *
     * @return the value of field 'Control'.
     */
    public PredefinedColorKeyComplexType getControl(
    ) {
        return this._control;
    }

    /**
     * Returns the value of field 'correlationItem'.
     *
     * @return the value of field 'CorrelationItem'.
     */
    public PredefinedColorKeyComplexType getCorrelationItem(
    ) {
        return this._correlationItem;
    }

    /**
     * Returns the value of field 'correlationItemLabel'.
     *
     * @return the value of field 'CorrelationItemLabel'.
     */
    public PredefinedColorKeyComplexType getCorrelationItemLabel(
    ) {
        return this._correlationItemLabel;
    }

    /**
     * Returns the value of field 'defaultArrow'.
     *
     * @return the value of field 'DefaultArrow'.
     */
    public PredefinedColorKeyComplexType getDefaultArrow(
    ) {
        return this._defaultArrow;
    }

    /**
     * Returns the value of field 'defaultLine'.
     *
     * @return the value of field 'DefaultLine'.
     */
    public PredefinedColorKeyComplexType getDefaultLine(
    ) {
        return this._defaultLine;
    }

    /**
     * Returns the value of field 'defaultMapBackground'.
     *
     * @return the value of field 'DefaultMapBackground'.
     */
    public PredefinedColorKeyComplexType getDefaultMapBackground(
    ) {
        return this._defaultMapBackground;
    }

    /**
     * Returns the value of field 'desktop'.
     *
     * @return the value of field 'Desktop'.
     */
    public PredefinedColorKeyComplexType getDesktop(
    ) {
        return this._desktop;
    }

    /**
     * Returns the value of field 'desktopBackground'.
     *
     * @return the value of field 'DesktopBackground'.
     */
    public PredefinedColorKeyComplexType getDesktopBackground(
    ) {
        return this._desktopBackground;
    }

    /**
     * Returns the value of field 'doubleMassCurveValueMarker'.
     *
     * @return the value of field 'DoubleMassCurveValueMarker'.
     */
    public PredefinedColorKeyComplexType getDoubleMassCurveValueMarker(
    ) {
        return this._doubleMassCurveValueMarker;
    }

    /**
     * Returns the value of field 'dropLine'.
     *
     * @return the value of field 'DropLine'.
     */
    public PredefinedColorKeyComplexType getDropLine(
    ) {
        return this._dropLine;
    }

    /**
     * Returns the value of field 'dummy'.
     *
     * @return the value of field 'Dummy'.
     */
    public PredefinedColorKeyComplexType getDummy(
    ) {
        return this._dummy;
    }

    /**
     * Returns the value of field 'errorMessageForeground'.
     *
     * @return the value of field 'ErrorMessageForeground'.
     */
    public PredefinedColorKeyComplexType getErrorMessageForeground(
    ) {
        return this._errorMessageForeground;
    }

    /**
     * Returns the value of field 'etchedBorderHighlight'.
     *
     * @return the value of field 'EtchedBorderHighlight'.
     */
    public PredefinedColorKeyComplexType getEtchedBorderHighlight(
    ) {
        return this._etchedBorderHighlight;
    }

    /**
     * Returns the value of field 'etchedBorderShadow'.
     *
     * @return the value of field 'EtchedBorderShadow'.
     */
    public PredefinedColorKeyComplexType getEtchedBorderShadow(
    ) {
        return this._etchedBorderShadow;
    }

    /**
     * Returns the value of field 'etchedSelectionBorderHighlight'.
     *
     * @return the value of field 'EtchedSelectionBorderHighlight'.
     */
    public PredefinedColorKeyComplexType getEtchedSelectionBorderHighlight(
    ) {
        return this._etchedSelectionBorderHighlight;
    }

    /**
     * Returns the value of field 'etchedSelectionBorderShadow'.
     *
     * @return the value of field 'EtchedSelectionBorderShadow'.
     */
    public PredefinedColorKeyComplexType getEtchedSelectionBorderShadow(
    ) {
        return this._etchedSelectionBorderShadow;
    }

    /**
     * Returns the value of field 'flagBarBackground'.
     *
     * @return the value of field 'FlagBarBackground'.
     */
    public PredefinedColorKeyComplexType getFlagBarBackground(
    ) {
        return this._flagBarBackground;
    }

    /**
     * Returns the value of field 'floatingForeground'.
     *
     * @return the value of field 'FloatingForeground'.
     */
    public PredefinedColorKeyComplexType getFloatingForeground(
    ) {
        return this._floatingForeground;
    }

    /**
     * Returns the value of field 'flowDomainMarker'.
     *
     * @return the value of field 'FlowDomainMarker'.
     */
    public PredefinedColorKeyComplexType getFlowDomainMarker(
    ) {
        return this._flowDomainMarker;
    }

    /**
     * Returns the value of field 'forecastListBoxTitle'.
     *
     * @return the value of field 'ForecastListBoxTitle'.
     */
    public PredefinedColorKeyComplexType getForecastListBoxTitle(
    ) {
        return this._forecastListBoxTitle;
    }

    /**
     * Returns the value of field 'generalBackground'.
     *
     * @return the value of field 'GeneralBackground'.
     */
    public PredefinedColorKeyComplexType getGeneralBackground(
    ) {
        return this._generalBackground;
    }

    /**
     * Returns the value of field 'generalBackgroundActive'.
     *
     * @return the value of field 'GeneralBackgroundActive'.
     */
    public PredefinedColorKeyComplexType getGeneralBackgroundActive(
    ) {
        return this._generalBackgroundActive;
    }

    /**
     * Returns the value of field 'generalBackgroundDisabled'.
     *
     * @return the value of field 'GeneralBackgroundDisabled'.
     */
    public PredefinedColorKeyComplexType getGeneralBackgroundDisabled(
    ) {
        return this._generalBackgroundDisabled;
    }

    /**
     * Returns the value of field 'generalBackgroundInactive'.
     *
     * @return the value of field 'GeneralBackgroundInactive'.
     */
    public PredefinedColorKeyComplexType getGeneralBackgroundInactive(
    ) {
        return this._generalBackgroundInactive;
    }

    /**
     * Returns the value of field 'generalBackgroundSelected'.
     *
     * @return the value of field 'GeneralBackgroundSelected'.
     */
    public PredefinedColorKeyComplexType getGeneralBackgroundSelected(
    ) {
        return this._generalBackgroundSelected;
    }

    /**
     * Returns the value of field 'generalDisabled'.
     *
     * @return the value of field 'GeneralDisabled'.
     */
    public PredefinedColorKeyComplexType getGeneralDisabled(
    ) {
        return this._generalDisabled;
    }

    /**
     * Returns the value of field 'generalDragging'.
     *
     * @return the value of field 'GeneralDragging'.
     */
    public PredefinedColorKeyComplexType getGeneralDragging(
    ) {
        return this._generalDragging;
    }

    /**
     * Returns the value of field 'generalFocus'.
     *
     * @return the value of field 'GeneralFocus'.
     */
    public PredefinedColorKeyComplexType getGeneralFocus(
    ) {
        return this._generalFocus;
    }

    /**
     * Returns the value of field 'generalForeground'.
     *
     * @return the value of field 'GeneralForeground'.
     */
    public PredefinedColorKeyComplexType getGeneralForeground(
    ) {
        return this._generalForeground;
    }

    /**
     * Returns the value of field 'generalForegroundDisabled'.
     *
     * @return the value of field 'GeneralForegroundDisabled'.
     */
    public PredefinedColorKeyComplexType getGeneralForegroundDisabled(
    ) {
        return this._generalForegroundDisabled;
    }

    /**
     * Returns the value of field 'generalForegroundDocking'.
     *
     * @return the value of field 'GeneralForegroundDocking'.
     */
    public PredefinedColorKeyComplexType getGeneralForegroundDocking(
    ) {
        return this._generalForegroundDocking;
    }

    /**
     * Returns the value of field 'generalForegroundInactive'.
     *
     * @return the value of field 'GeneralForegroundInactive'.
     */
    public PredefinedColorKeyComplexType getGeneralForegroundInactive(
    ) {
        return this._generalForegroundInactive;
    }

    /**
     * Returns the value of field 'generalHighlight'.
     *
     * @return the value of field 'GeneralHighlight'.
     */
    public PredefinedColorKeyComplexType getGeneralHighlight(
    ) {
        return this._generalHighlight;
    }

    /**
     * Returns the value of field 'generalLight'.
     *
     * @return the value of field 'GeneralLight'.
     */
    public PredefinedColorKeyComplexType getGeneralLight(
    ) {
        return this._generalLight;
    }

    /**
     * Returns the value of field 'generalShadow'.
     *
     * @return the value of field 'GeneralShadow'.
     */
    public PredefinedColorKeyComplexType getGeneralShadow(
    ) {
        return this._generalShadow;
    }

    /**
     * Returns the value of field 'generalShadowDark'.
     *
     * @return the value of field 'GeneralShadowDark'.
     */
    public PredefinedColorKeyComplexType getGeneralShadowDark(
    ) {
        return this._generalShadowDark;
    }

    /**
     * Returns the value of field 'generalShadowDisabled'.
     *
     * @return the value of field 'GeneralShadowDisabled'.
     */
    public PredefinedColorKeyComplexType getGeneralShadowDisabled(
    ) {
        return this._generalShadowDisabled;
    }

    /**
     * Returns the value of field 'green'.
     *
     * @return the value of field 'Green'.
     */
    public PredefinedColorKeyComplexType getGreen(
    ) {
        return this._green;
    }

    /**
     * Returns the value of field 'gridContour'.
     *
     * @return the value of field 'GridContour'.
     */
    public PredefinedColorKeyComplexType getGridContour(
    ) {
        return this._gridContour;
    }

    /**
     * Returns the value of field 'gridDisplayCompassRoseBorder'.
     *
     * @return the value of field 'GridDisplayCompassRoseBorder'.
     */
    public PredefinedColorKeyComplexType getGridDisplayCompassRoseBorder(
    ) {
        return this._gridDisplayCompassRoseBorder;
    }

    /**
     * Returns the value of field 'gridDisplayCompassRoseLeftHalf'.
     *
     * @return the value of field 'GridDisplayCompassRoseLeftHalf'.
     */
    public PredefinedColorKeyComplexType getGridDisplayCompassRoseLeftHalf(
    ) {
        return this._gridDisplayCompassRoseLeftHalf;
    }

    /**
     * Returns the value of field 'gridDisplayCompassRoseRightHalf'.
     *
     * @return the value of field 'GridDisplayCompassRoseRightHalf'.
     */
    public PredefinedColorKeyComplexType getGridDisplayCompassRoseRightHalf(
    ) {
        return this._gridDisplayCompassRoseRightHalf;
    }

    /**
     * Returns the value of field 'gridDisplayComponentBorder'.
     *
     * @return the value of field 'GridDisplayComponentBorder'.
     */
    public PredefinedColorKeyComplexType getGridDisplayComponentBorder(
    ) {
        return this._gridDisplayComponentBorder;
    }

    /**
     * Returns the value of field 'gridDisplayDefaultCircleBorder'.
     *
     * @return the value of field 'GridDisplayDefaultCircleBorder'.
     */
    public PredefinedColorKeyComplexType getGridDisplayDefaultCircleBorder(
    ) {
        return this._gridDisplayDefaultCircleBorder;
    }

    /**
     * Returns the value of field 'gridDisplayEmptyImage'.
     *
     * @return the value of field 'GridDisplayEmptyImage'.
     */
    public PredefinedColorKeyComplexType getGridDisplayEmptyImage(
    ) {
        return this._gridDisplayEmptyImage;
    }

    /**
     * Returns the value of field 'gridDisplayScaleBarSegmentEven'.
     *
     * @return the value of field 'GridDisplayScaleBarSegmentEven'.
     */
    public PredefinedColorKeyComplexType getGridDisplayScaleBarSegmentEven(
    ) {
        return this._gridDisplayScaleBarSegmentEven;
    }

    /**
     * Returns the value of field 'gridDisplayScaleBarSegmentOdd'.
     *
     * @return the value of field 'GridDisplayScaleBarSegmentOdd'.
     */
    public PredefinedColorKeyComplexType getGridDisplayScaleBarSegmentOdd(
    ) {
        return this._gridDisplayScaleBarSegmentOdd;
    }

    /**
     * Returns the value of field 'gridDisplaySelectionForeground'.
     *
     * @return the value of field 'GridDisplaySelectionForeground'.
     */
    public PredefinedColorKeyComplexType getGridDisplaySelectionForeground(
    ) {
        return this._gridDisplaySelectionForeground;
    }

    /**
     * Returns the value of field 'gridDisplaySelectionRectangle'.
     *
     * @return the value of field 'GridDisplaySelectionRectangle'.
     */
    public PredefinedColorKeyComplexType getGridDisplaySelectionRectangle(
    ) {
        return this._gridDisplaySelectionRectangle;
    }

    /**
     * Returns the value of field 'gridDisplaySketchPoint'.
     *
     * @return the value of field 'GridDisplaySketchPoint'.
     */
    public PredefinedColorKeyComplexType getGridDisplaySketchPoint(
    ) {
        return this._gridDisplaySketchPoint;
    }

    /**
     * Returns the value of field 'gridDisplayXorAlternation'.
     *
     * @return the value of field 'GridDisplayXorAlternation'.
     */
    public PredefinedColorKeyComplexType getGridDisplayXorAlternation(
    ) {
        return this._gridDisplayXorAlternation;
    }

    /**
     * Returns the value of field 'gridExcluded1'.
     *
     * @return the value of field 'GridExcluded1'.
     */
    public PredefinedColorKeyComplexType getGridExcluded1(
    ) {
        return this._gridExcluded1;
    }

    /**
     * Returns the value of field 'gridExcluded2'.
     *
     * @return the value of field 'GridExcluded2'.
     */
    public PredefinedColorKeyComplexType getGridExcluded2(
    ) {
        return this._gridExcluded2;
    }

    /**
     * Returns the value of field 'gridExcluded3'.
     *
     * @return the value of field 'GridExcluded3'.
     */
    public PredefinedColorKeyComplexType getGridExcluded3(
    ) {
        return this._gridExcluded3;
    }

    /**
     * Returns the value of field 'gridLines'.
     *
     * @return the value of field 'GridLines'.
     */
    public PredefinedColorKeyComplexType getGridLines(
    ) {
        return this._gridLines;
    }

    /**
     * Returns the value of field 'hash'.
     *
     * @return the value of field 'Hash'.
     */
    public PredefinedColorKeyComplexType getHash(
    ) {
        return this._hash;
    }

    /**
     * Returns the value of field 'iconLine'.
     *
     * @return the value of field 'IconLine'.
     */
    public PredefinedColorKeyComplexType getIconLine(
    ) {
        return this._iconLine;
    }

    /**
     * Returns the value of field 'info'.
     *
     * @return the value of field 'Info'.
     */
    public PredefinedColorKeyComplexType getInfo(
    ) {
        return this._info;
    }

    /**
     * Returns the value of field 'infoBlue'.
     *
     * @return the value of field 'InfoBlue'.
     */
    public PredefinedColorKeyComplexType getInfoBlue(
    ) {
        return this._infoBlue;
    }

    /**
     * Returns the value of field 'labelBackground'.
     *
     * @return the value of field 'LabelBackground'.
     */
    public PredefinedColorKeyComplexType getLabelBackground(
    ) {
        return this._labelBackground;
    }

    /**
     * Returns the value of field 'labelForeground'.
     *
     * @return the value of field 'LabelForeground'.
     */
    public PredefinedColorKeyComplexType getLabelForeground(
    ) {
        return this._labelForeground;
    }

    /**
     * Returns the value of field 'locationResultsBorder'.
     *
     * @return the value of field 'LocationResultsBorder'.
     */
    public PredefinedColorKeyComplexType getLocationResultsBorder(
    ) {
        return this._locationResultsBorder;
    }

    /**
     * Returns the value of field 'longitudinalValueMarker'.
     *
     * @return the value of field 'LongitudinalValueMarker'.
     */
    public PredefinedColorKeyComplexType getLongitudinalValueMarker(
    ) {
        return this._longitudinalValueMarker;
    }

    /**
     * Returns the value of field 'lookupRuleDefault'.
     *
     * @return the value of field 'LookupRuleDefault'.
     */
    public PredefinedColorKeyComplexType getLookupRuleDefault(
    ) {
        return this._lookupRuleDefault;
    }

    /**
     * Returns the value of field 'mapLabelBackground'.
     *
     * @return the value of field 'MapLabelBackground'.
     */
    public PredefinedColorKeyComplexType getMapLabelBackground(
    ) {
        return this._mapLabelBackground;
    }

    /**
     * Returns the value of field 'mapLabelCurrentTime'.
     *
     * @return the value of field 'MapLabelCurrentTime'.
     */
    public PredefinedColorKeyComplexType getMapLabelCurrentTime(
    ) {
        return this._mapLabelCurrentTime;
    }

    /**
     * Returns the value of field 'mapSelectionHighlight'.
     *
     * @return the value of field 'MapSelectionHighlight'.
     */
    public PredefinedColorKeyComplexType getMapSelectionHighlight(
    ) {
        return this._mapSelectionHighlight;
    }

    /**
     * Returns the value of field 'mapSelectionHighlightAlternate'.
     *
     * @return the value of field 'MapSelectionHighlightAlternate'.
     */
    public PredefinedColorKeyComplexType getMapSelectionHighlightAlternate(
    ) {
        return this._mapSelectionHighlightAlternate;
    }

    /**
     * Returns the value of field 'mapTrackCurrentTime'.
     *
     * @return the value of field 'MapTrackCurrentTime'.
     */
    public PredefinedColorKeyComplexType getMapTrackCurrentTime(
    ) {
        return this._mapTrackCurrentTime;
    }

    /**
     * Returns the value of field 'mapTrackLine'.
     *
     * @return the value of field 'MapTrackLine'.
     */
    public PredefinedColorKeyComplexType getMapTrackLine(
    ) {
        return this._mapTrackLine;
    }

    /**
     * Returns the value of field 'menu'.
     *
     * @return the value of field 'Menu'.
     */
    public PredefinedColorKeyComplexType getMenu(
    ) {
        return this._menu;
    }

    /**
     * Returns the value of field 'modelStatusFailedBackground'.
     *
     * @return the value of field 'ModelStatusFailedBackground'.
     */
    public PredefinedColorKeyComplexType getModelStatusFailedBackground(
    ) {
        return this._modelStatusFailedBackground;
    }

    /**
     * Returns the value of field 'modelStatusRunningBackground'.
     *
     * @return the value of field 'ModelStatusRunningBackground'.
     */
    public PredefinedColorKeyComplexType getModelStatusRunningBackground(
    ) {
        return this._modelStatusRunningBackground;
    }

    /**
     * Returns the value of field 'modelStatusSuccessfulBackground'.
     *
     * @return the value of field 'ModelStatusSuccessfulBackground'.
     */
    public PredefinedColorKeyComplexType getModelStatusSuccessfulBackground(
    ) {
        return this._modelStatusSuccessfulBackground;
    }

    /**
     * Returns the value of field 'modelUserProfileBackground'.
     *
     * @return the value of field 'ModelUserProfileBackground'.
     */
    public PredefinedColorKeyComplexType getModelUserProfileBackground(
    ) {
        return this._modelUserProfileBackground;
    }

    /**
     * Returns the value of field 'modelValueSetBackground'.
     *
     * @return the value of field 'ModelValueSetBackground'.
     */
    public PredefinedColorKeyComplexType getModelValueSetBackground(
    ) {
        return this._modelValueSetBackground;
    }

    /**
     * Returns the value of field 'modelValueTunedBackground'.
     *
     * @return the value of field 'ModelValueTunedBackground'.
     */
    public PredefinedColorKeyComplexType getModelValueTunedBackground(
    ) {
        return this._modelValueTunedBackground;
    }

    /**
     * Returns the value of field 'modifierLocked'.
     *
     * @return the value of field 'ModifierLocked'.
     */
    public PredefinedColorKeyComplexType getModifierLocked(
    ) {
        return this._modifierLocked;
    }

    /**
     * Returns the value of field 'modifierPartlyActive'.
     *
     * @return the value of field 'ModifierPartlyActive'.
     */
    public PredefinedColorKeyComplexType getModifierPartlyActive(
    ) {
        return this._modifierPartlyActive;
    }

    /**
     * Returns the value of field 'orange'.
     *
     * @return the value of field 'Orange'.
     */
    public PredefinedColorKeyComplexType getOrange(
    ) {
        return this._orange;
    }

    /**
     * Returns the value of field 'originalValueMarker'.
     *
     * @return the value of field 'OriginalValueMarker'.
     */
    public PredefinedColorKeyComplexType getOriginalValueMarker(
    ) {
        return this._originalValueMarker;
    }

    /**
     * Returns the value of field 'panelBackground'.
     *
     * @return the value of field 'PanelBackground'.
     */
    public PredefinedColorKeyComplexType getPanelBackground(
    ) {
        return this._panelBackground;
    }

    /**
     * Returns the value of field 'pcaValueMarker'.
     *
     * @return the value of field 'PcaValueMarker'.
     */
    public PredefinedColorKeyComplexType getPcaValueMarker(
    ) {
        return this._pcaValueMarker;
    }

    /**
     * Returns the value of field 'percentageDomainMarker'.
     *
     * @return the value of field 'PercentageDomainMarker'.
     */
    public PredefinedColorKeyComplexType getPercentageDomainMarker(
    ) {
        return this._percentageDomainMarker;
    }

    /**
     * Returns the value of field 'plotAnnotationForeground'.
     *
     * @return the value of field 'PlotAnnotationForeground'.
     */
    public PredefinedColorKeyComplexType getPlotAnnotationForeground(
    ) {
        return this._plotAnnotationForeground;
    }

    /**
     * Returns the value of field 'plotAxisLabel'.
     *
     * @return the value of field 'PlotAxisLabel'.
     */
    public PredefinedColorKeyComplexType getPlotAxisLabel(
    ) {
        return this._plotAxisLabel;
    }

    /**
     * Returns the value of field 'plotBackground'.
     *
     * @return the value of field 'PlotBackground'.
     */
    public PredefinedColorKeyComplexType getPlotBackground(
    ) {
        return this._plotBackground;
    }

    /**
     * Returns the value of field 'plotGridLine'.
     *
     * @return the value of field 'PlotGridLine'.
     */
    public PredefinedColorKeyComplexType getPlotGridLine(
    ) {
        return this._plotGridLine;
    }

    /**
     * Returns the value of field 'plotLabel'.
     *
     * @return the value of field 'PlotLabel'.
     */
    public PredefinedColorKeyComplexType getPlotLabel(
    ) {
        return this._plotLabel;
    }

    /**
     * Returns the value of field 'plotLegendLabel'.
     *
     * @return the value of field 'PlotLegendLabel'.
     */
    public PredefinedColorKeyComplexType getPlotLegendLabel(
    ) {
        return this._plotLegendLabel;
    }

    /**
     * Returns the value of field 'plotLegendLabelSelected'.
     *
     * @return the value of field 'PlotLegendLabelSelected'.
     */
    public PredefinedColorKeyComplexType getPlotLegendLabelSelected(
    ) {
        return this._plotLegendLabelSelected;
    }

    /**
     * Returns the value of field 'plotLongitudinalMaximum'.
     *
     * @return the value of field 'PlotLongitudinalMaximum'.
     */
    public PredefinedColorKeyComplexType getPlotLongitudinalMaximum(
    ) {
        return this._plotLongitudinalMaximum;
    }

    /**
     * Returns the value of field 'plotLongitudinalMinimum'.
     *
     * @return the value of field 'PlotLongitudinalMinimum'.
     */
    public PredefinedColorKeyComplexType getPlotLongitudinalMinimum(
    ) {
        return this._plotLongitudinalMinimum;
    }

    /**
     * Returns the value of field 'plotLongitudinalRiverBed'.
     *
     * @return the value of field 'PlotLongitudinalRiverBed'.
     */
    public PredefinedColorKeyComplexType getPlotLongitudinalRiverBed(
    ) {
        return this._plotLongitudinalRiverBed;
    }

    /**
     * Returns the value of field 'plotLongitudinalValue'.
     *
     * @return the value of field 'PlotLongitudinalValue'.
     */
    public PredefinedColorKeyComplexType getPlotLongitudinalValue(
    ) {
        return this._plotLongitudinalValue;
    }

    /**
     * Returns the value of field 'plotLongitudinalValueMarker'.
     *
     * @return the value of field 'PlotLongitudinalValueMarker'.
     */
    public PredefinedColorKeyComplexType getPlotLongitudinalValueMarker(
    ) {
        return this._plotLongitudinalValueMarker;
    }

    /**
     * Returns the value of field 'plotSlideBackground'.
     *
     * @return the value of field 'PlotSlideBackground'.
     */
    public PredefinedColorKeyComplexType getPlotSlideBackground(
    ) {
        return this._plotSlideBackground;
    }

    /**
     * Returns the value of field 'plotTickLabel'.
     *
     * @return the value of field 'PlotTickLabel'.
     */
    public PredefinedColorKeyComplexType getPlotTickLabel(
    ) {
        return this._plotTickLabel;
    }

    /**
     * Returns the value of field 'plotTickMark'.
     *
     * @return the value of field 'PlotTickMark'.
     */
    public PredefinedColorKeyComplexType getPlotTickMark(
    ) {
        return this._plotTickMark;
    }

    /**
     * Returns the value of field 'plotUnitInside'.
     *
     * @return the value of field 'PlotUnitInside'.
     */
    public PredefinedColorKeyComplexType getPlotUnitInside(
    ) {
        return this._plotUnitInside;
    }

    /**
     * Returns the value of field 'plotUnitOutside'.
     *
     * @return the value of field 'PlotUnitOutside'.
     */
    public PredefinedColorKeyComplexType getPlotUnitOutside(
    ) {
        return this._plotUnitOutside;
    }

    /**
     * Returns the value of field 'plotWhatIfAxisLabel'.
     *
     * @return the value of field 'PlotWhatIfAxisLabel'.
     */
    public PredefinedColorKeyComplexType getPlotWhatIfAxisLabel(
    ) {
        return this._plotWhatIfAxisLabel;
    }

    /**
     * Returns the value of field 'plotWhatIfTickLabel'.
     *
     * @return the value of field 'PlotWhatIfTickLabel'.
     */
    public PredefinedColorKeyComplexType getPlotWhatIfTickLabel(
    ) {
        return this._plotWhatIfTickLabel;
    }

    /**
     * Returns the value of field 'plotWhatIfTickMark'.
     *
     * @return the value of field 'PlotWhatIfTickMark'.
     */
    public PredefinedColorKeyComplexType getPlotWhatIfTickMark(
    ) {
        return this._plotWhatIfTickMark;
    }

    /**
     * Returns the value of field 'polygon'.
     *
     * @return the value of field 'Polygon'.
     */
    public PredefinedColorKeyComplexType getPolygon(
    ) {
        return this._polygon;
    }

    /**
     * Returns the value of field 'polygonSelected'.
     *
     * @return the value of field 'PolygonSelected'.
     */
    public PredefinedColorKeyComplexType getPolygonSelected(
    ) {
        return this._polygonSelected;
    }

    /**
     * Returns the value of field 'rainDomainMarker'.
     *
     * @return the value of field 'RainDomainMarker'.
     */
    public PredefinedColorKeyComplexType getRainDomainMarker(
    ) {
        return this._rainDomainMarker;
    }

    /**
     * Returns the value of field 'red'.
     *
     * @return the value of field 'Red'.
     */
    public PredefinedColorKeyComplexType getRed(
    ) {
        return this._red;
    }

    /**
     * Returns the value of field 'scalarPlotMarker'.
     *
     * @return the value of field 'ScalarPlotMarker'.
     */
    public PredefinedColorKeyComplexType getScalarPlotMarker(
    ) {
        return this._scalarPlotMarker;
    }

    /**
     * Returns the value of field 'scatterPlotSelectionBackground'.
     *
     * @return the value of field 'ScatterPlotSelectionBackground'.
     */
    public PredefinedColorKeyComplexType getScatterPlotSelectionBackground(
    ) {
        return this._scatterPlotSelectionBackground;
    }

    /**
     * Returns the value of field 'scenarioEditorDialogBackground'.
     *
     * @return the value of field 'ScenarioEditorDialogBackground'.
     */
    public PredefinedColorKeyComplexType getScenarioEditorDialogBackground(
    ) {
        return this._scenarioEditorDialogBackground;
    }

    /**
     * Returns the value of field 'scenarioEditorTitleBackground'.
     *
     * @return the value of field 'ScenarioEditorTitleBackground'.
     */
    public PredefinedColorKeyComplexType getScenarioEditorTitleBackground(
    ) {
        return this._scenarioEditorTitleBackground;
    }

    /**
     * Returns the value of field 'scrollbar'.
     *
     * @return the value of field 'Scrollbar'.
     */
    public PredefinedColorKeyComplexType getScrollbar(
    ) {
        return this._scrollbar;
    }

    /**
     * Returns the value of field 'selectionBackground'.
     *
     * @return the value of field 'SelectionBackground'.
     */
    public PredefinedColorKeyComplexType getSelectionBackground(
    ) {
        return this._selectionBackground;
    }

    /**
     * Returns the value of field 'selectionBorder'.
     *
     * @return the value of field 'SelectionBorder'.
     */
    public PredefinedColorKeyComplexType getSelectionBorder(
    ) {
        return this._selectionBorder;
    }

    /**
     * Returns the value of field 'selectionBorderBackground'.
     *
     * @return the value of field 'SelectionBorderBackground'.
     */
    public PredefinedColorKeyComplexType getSelectionBorderBackground(
    ) {
        return this._selectionBorderBackground;
    }

    /**
     * Returns the value of field 'selectionForeground'.
     *
     * @return the value of field 'SelectionForeground'.
     */
    public PredefinedColorKeyComplexType getSelectionForeground(
    ) {
        return this._selectionForeground;
    }

    /**
     * Returns the value of field 'separatorForeground'.
     *
     * @return the value of field 'SeparatorForeground'.
     */
    public PredefinedColorKeyComplexType getSeparatorForeground(
    ) {
        return this._separatorForeground;
    }

    /**
     * Returns the value of field 'shapeDefaultBackground'.
     *
     * @return the value of field 'ShapeDefaultBackground'.
     */
    public PredefinedColorKeyComplexType getShapeDefaultBackground(
    ) {
        return this._shapeDefaultBackground;
    }

    /**
     * Returns the value of field 'shapeFillColor'.
     *
     * @return the value of field 'ShapeFillColor'.
     */
    public PredefinedColorKeyComplexType getShapeFillColor(
    ) {
        return this._shapeFillColor;
    }

    /**
     * Returns the value of field 'shapeIconFill'.
     *
     * @return the value of field 'ShapeIconFill'.
     */
    public PredefinedColorKeyComplexType getShapeIconFill(
    ) {
        return this._shapeIconFill;
    }

    /**
     * Returns the value of field 'shapeIconLine'.
     *
     * @return the value of field 'ShapeIconLine'.
     */
    public PredefinedColorKeyComplexType getShapeIconLine(
    ) {
        return this._shapeIconLine;
    }

    /**
     * Returns the value of field 'sliderPanelBackgroundChanged'.
     *
     * @return the value of field 'SliderPanelBackgroundChanged'.
     */
    public PredefinedColorKeyComplexType getSliderPanelBackgroundChanged(
    ) {
        return this._sliderPanelBackgroundChanged;
    }

    /**
     * Returns the value of field 'sliderThumb'.
     *
     * @return the value of field 'SliderThumb'.
     */
    public PredefinedColorKeyComplexType getSliderThumb(
    ) {
        return this._sliderThumb;
    }

    /**
     * Returns the value of field 'sortIcon'.
     *
     * @return the value of field 'SortIcon'.
     */
    public PredefinedColorKeyComplexType getSortIcon(
    ) {
        return this._sortIcon;
    }

    /**
     * Returns the value of field 'statisticsXyEditable'.
     *
     * @return the value of field 'StatisticsXyEditable'.
     */
    public PredefinedColorKeyComplexType getStatisticsXyEditable(
    ) {
        return this._statisticsXyEditable;
    }

    /**
     * Returns the value of field 'statisticsXyNonEditable'.
     *
     * @return the value of field 'StatisticsXyNonEditable'.
     */
    public PredefinedColorKeyComplexType getStatisticsXyNonEditable(
    ) {
        return this._statisticsXyNonEditable;
    }

    /**
     * Returns the value of field 'statusBarCapacity'.
     *
     * @return the value of field 'StatusBarCapacity'.
     */
    public PredefinedColorKeyComplexType getStatusBarCapacity(
    ) {
        return this._statusBarCapacity;
    }

    /**
     * Returns the value of field 'statusBarCapacityWarning'.
     *
     * @return the value of field 'StatusBarCapacityWarning'.
     */
    public PredefinedColorKeyComplexType getStatusBarCapacityWarning(
    ) {
        return this._statusBarCapacityWarning;
    }

    /**
     * Returns the value of field 'statusBarConnecting'.
     *
     * @return the value of field 'StatusBarConnecting'.
     */
    public PredefinedColorKeyComplexType getStatusBarConnecting(
    ) {
        return this._statusBarConnecting;
    }

    /**
     * Returns the value of field 'statusBarFailover'.
     *
     * @return the value of field 'StatusBarFailover'.
     */
    public PredefinedColorKeyComplexType getStatusBarFailover(
    ) {
        return this._statusBarFailover;
    }

    /**
     * Returns the value of field 'statusBarFinished'.
     *
     * @return the value of field 'StatusBarFinished'.
     */
    public PredefinedColorKeyComplexType getStatusBarFinished(
    ) {
        return this._statusBarFinished;
    }

    /**
     * Returns the value of field 'statusBarForeground'.
     *
     * @return the value of field 'StatusBarForeground'.
     */
    public PredefinedColorKeyComplexType getStatusBarForeground(
    ) {
        return this._statusBarForeground;
    }

    /**
     * Returns the value of field 'statusBarIndexingBackground'.
     *
     * @return the value of field 'StatusBarIndexingBackground'.
     */
    public PredefinedColorKeyComplexType getStatusBarIndexingBackground(
    ) {
        return this._statusBarIndexingBackground;
    }

    /**
     * Returns the value of field 'statusBarLabelHoverColor'.
     *
     * @return the value of field 'StatusBarLabelHoverColor'.
     */
    public PredefinedColorKeyComplexType getStatusBarLabelHoverColor(
    ) {
        return this._statusBarLabelHoverColor;
    }

    /**
     * Returns the value of field 'statusBarLoggedOff'.
     *
     * @return the value of field 'StatusBarLoggedOff'.
     */
    public PredefinedColorKeyComplexType getStatusBarLoggedOff(
    ) {
        return this._statusBarLoggedOff;
    }

    /**
     * Returns the value of field 'statusBarLoggedOn'.
     *
     * @return the value of field 'StatusBarLoggedOn'.
     */
    public PredefinedColorKeyComplexType getStatusBarLoggedOn(
    ) {
        return this._statusBarLoggedOn;
    }

    /**
     * Returns the value of field 'statusBarOkForeground'.
     *
     * @return the value of field 'StatusBarOkForeground'.
     */
    public PredefinedColorKeyComplexType getStatusBarOkForeground(
    ) {
        return this._statusBarOkForeground;
    }

    /**
     * Returns the value of field 'statusBarProgress'.
     *
     * @return the value of field 'StatusBarProgress'.
     */
    public PredefinedColorKeyComplexType getStatusBarProgress(
    ) {
        return this._statusBarProgress;
    }

    /**
     * Returns the value of field 'statusBarProgressOc'.
     *
     * @return the value of field 'StatusBarProgressOc'.
     */
    public PredefinedColorKeyComplexType getStatusBarProgressOc(
    ) {
        return this._statusBarProgressOc;
    }

    /**
     * Returns the value of field 'statusBarRollingBarrel'.
     *
     * @return the value of field 'StatusBarRollingBarrel'.
     */
    public PredefinedColorKeyComplexType getStatusBarRollingBarrel(
    ) {
        return this._statusBarRollingBarrel;
    }

    /**
     * Returns the value of field 'statusBarSynchronising'.
     *
     * @return the value of field 'StatusBarSynchronising'.
     */
    public PredefinedColorKeyComplexType getStatusBarSynchronising(
    ) {
        return this._statusBarSynchronising;
    }

    /**
     * Returns the value of field 'statusBarTimePausedBackground'.
     *
     * @return the value of field 'StatusBarTimePausedBackground'.
     */
    public PredefinedColorKeyComplexType getStatusBarTimePausedBackground(
    ) {
        return this._statusBarTimePausedBackground;
    }

    /**
     * Returns the value of field 'tableBackground'.
     *
     * @return the value of field 'TableBackground'.
     */
    public PredefinedColorKeyComplexType getTableBackground(
    ) {
        return this._tableBackground;
    }

    /**
     * Returns the value of field 'tableCellBackground'.
     *
     * @return the value of field 'TableCellBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellBackground(
    ) {
        return this._tableCellBackground;
    }

    /**
     * Returns the value of field 'tableCellBoxWhiskerCategoryBackground'.
     *
     * @return the value of field 'TableCellBoxWhiskerCategoryBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellBoxWhiskerCategoryBackground(
    ) {
        return this._tableCellBoxWhiskerCategoryBackground;
    }

    /**
     * Returns the value of field 'tableCellBoxWhiskerValuesBackground'.
     *
     * @return the value of field 'TableCellBoxWhiskerValuesBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellBoxWhiskerValuesBackground(
    ) {
        return this._tableCellBoxWhiskerValuesBackground;
    }

    /**
     * Returns the value of field 'tableCellCalibrationBackground'.
     *
     * @return the value of field 'TableCellCalibrationBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellCalibrationBackground(
    ) {
        return this._tableCellCalibrationBackground;
    }

    /**
     * Returns the value of field 'tableCellCalibrationBackgroundChanged'.
     *
     * @return the value of field 'TableCellCalibrationBackgroundChanged'.
     */
    public PredefinedColorKeyComplexType getTableCellCalibrationBackgroundChanged(
    ) {
        return this._tableCellCalibrationBackgroundChanged;
    }

    /**
     * Returns the value of field 'tableCellCalibrationForeground'.
     *
     * @return the value of field 'TableCellCalibrationForeground'.
     */
    public PredefinedColorKeyComplexType getTableCellCalibrationForeground(
    ) {
        return this._tableCellCalibrationForeground;
    }

    /**
     * Returns the value of field 'tableCellCalibrationForegroundSelected'.
     *
     * @return the value of field 'TableCellCalibrationForegroundSelected'.
     */
    public PredefinedColorKeyComplexType getTableCellCalibrationForegroundSelected(
    ) {
        return this._tableCellCalibrationForegroundSelected;
    }

    /**
     * Returns the value of field 'tableCellChangedAndCommitted'.
     *
     * @return the value of field 'TableCellChangedAndCommitted'.
     */
    public PredefinedColorKeyComplexType getTableCellChangedAndCommitted(
    ) {
        return this._tableCellChangedAndCommitted;
    }

    /**
     * Returns the value of field 'tableCellChangedAndUncommitted'.
     *
     * @return the value of field 'TableCellChangedAndUncommitted'.
     */
    public PredefinedColorKeyComplexType getTableCellChangedAndUncommitted(
    ) {
        return this._tableCellChangedAndUncommitted;
    }

    /**
     * Returns the value of field 'tableCellChangedBackground'.
     *
     * @return the value of field 'TableCellChangedBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellChangedBackground(
    ) {
        return this._tableCellChangedBackground;
    }

    /**
     * Returns the value of field 'tableCellChangedForeground'.
     *
     * @return the value of field 'TableCellChangedForeground'.
     */
    public PredefinedColorKeyComplexType getTableCellChangedForeground(
    ) {
        return this._tableCellChangedForeground;
    }

    /**
     * Returns the value of field 'tableCellColorPendingBackground'.
     *
     * @return the value of field 'TableCellColorPendingBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellColorPendingBackground(
    ) {
        return this._tableCellColorPendingBackground;
    }

    /**
     * Returns the value of field 'tableCellColorUnknownBackground'.
     *
     * @return the value of field 'TableCellColorUnknownBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellColorUnknownBackground(
    ) {
        return this._tableCellColorUnknownBackground;
    }

    /**
     * Returns the value of field 'tableCellColumnHeaderBackground'.
     *
     * @return the value of field 'TableCellColumnHeaderBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellColumnHeaderBackground(
    ) {
        return this._tableCellColumnHeaderBackground;
    }

    /**
     * Returns the value of field 'tableCellColumnHeaderForeground'.
     *
     * @return the value of field 'TableCellColumnHeaderForeground'.
     */
    public PredefinedColorKeyComplexType getTableCellColumnHeaderForeground(
    ) {
        return this._tableCellColumnHeaderForeground;
    }

    /**
     * Returns the value of field 'tableCellColumnHeaderIdForeground'.
     *
     * @return the value of field 'TableCellColumnHeaderIdForeground'.
     */
    public PredefinedColorKeyComplexType getTableCellColumnHeaderIdForeground(
    ) {
        return this._tableCellColumnHeaderIdForeground;
    }

    /**
     * Returns the value of field 'tableCellConfigActiveBackground'.
     *
     * @return the value of field 'TableCellConfigActiveBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellConfigActiveBackground(
    ) {
        return this._tableCellConfigActiveBackground;
    }

    /**
     * Returns the value of field 'tableCellConfigActiveForeground'.
     *
     * @return the value of field 'TableCellConfigActiveForeground'.
     */
    public PredefinedColorKeyComplexType getTableCellConfigActiveForeground(
    ) {
        return this._tableCellConfigActiveForeground;
    }

    /**
     * Returns the value of field
     * 'tableCellConfigInactiveBackground'.
     *
     * @return the value of field
     * 'TableCellConfigInactiveBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellConfigInactiveBackground(
    ) {
        return this._tableCellConfigInactiveBackground;
    }

    /**
     * Returns the value of field
     * 'tableCellConfigInactiveForeground'.
     *
     * @return the value of field
     * 'TableCellConfigInactiveForeground'.
     */
    public PredefinedColorKeyComplexType getTableCellConfigInactiveForeground(
    ) {
        return this._tableCellConfigInactiveForeground;
    }

    /**
     * Returns the value of field 'tableCellDashedBorder'.
     *
     * @return the value of field 'TableCellDashedBorder'.
     */
    public PredefinedColorKeyComplexType getTableCellDashedBorder(
    ) {
        return this._tableCellDashedBorder;
    }

    /**
     * Returns the value of field 'tableCellDateBackground'.
     *
     * @return the value of field 'TableCellDateBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellDateBackground(
    ) {
        return this._tableCellDateBackground;
    }

    /**
     * Returns the value of field 'tableCellDateBeforeTzeroBackground'.
     *
     * @return the value of field 'TableCellDateBeforeTzeroBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellDateBeforeTzeroBackground(
    ) {
        return this._tableCellDateBeforeTzeroBackground;
    }

    /**
     * Returns the value of field 'tableCellDateMidnightBackground'.
     *
     * @return the value of field 'TableCellDateMidnightBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellDateMidnightBackground(
    ) {
        return this._tableCellDateMidnightBackground;
    }

    /**
     * Returns the value of field 'tableCellDateText'.
     *
     * @return the value of field 'TableCellDateText'.
     */
    public PredefinedColorKeyComplexType getTableCellDateText(
    ) {
        return this._tableCellDateText;
    }

    /**
     * Returns the value of field 'tableCellDateTextInvalidDate'.
     *
     * @return the value of field 'TableCellDateTextInvalidDate'.
     */
    public PredefinedColorKeyComplexType getTableCellDateTextInvalidDate(
    ) {
        return this._tableCellDateTextInvalidDate;
    }

    /**
     * Returns the value of field 'tableCellDisabledBackground'.
     *
     * @return the value of field 'TableCellDisabledBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellDisabledBackground(
    ) {
        return this._tableCellDisabledBackground;
    }

    /**
     * Returns the value of field 'tableCellEditableBackground'.
     *
     * @return the value of field 'TableCellEditableBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellEditableBackground(
    ) {
        return this._tableCellEditableBackground;
    }

    /**
     * Returns the value of field
     * 'tableCellEditableMissingBackground'.
     *
     * @return the value of field
     * 'TableCellEditableMissingBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellEditableMissingBackground(
    ) {
        return this._tableCellEditableMissingBackground;
    }

    /**
     * Returns the value of field 'tableCellFilteredBackground'.
     *
     * @return the value of field 'TableCellFilteredBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellFilteredBackground(
    ) {
        return this._tableCellFilteredBackground;
    }

    /**
     * Returns the value of field
     * 'tableCellForecastExpiredForeground'.
     *
     * @return the value of field
     * 'TableCellForecastExpiredForeground'.
     */
    public PredefinedColorKeyComplexType getTableCellForecastExpiredForeground(
    ) {
        return this._tableCellForecastExpiredForeground;
    }

    /**
     * Returns the value of field 'tableCellForeground'.
     *
     * @return the value of field 'TableCellForeground'.
     */
    public PredefinedColorKeyComplexType getTableCellForeground(
    ) {
        return this._tableCellForeground;
    }

    /**
     * Returns the value of field 'tableCellHeaderBackground'.
     *
     * @return the value of field 'TableCellHeaderBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellHeaderBackground(
    ) {
        return this._tableCellHeaderBackground;
    }

    /**
     * Returns the value of field 'tableCellLineBorder'.
     *
     * @return the value of field 'TableCellLineBorder'.
     */
    public PredefinedColorKeyComplexType getTableCellLineBorder(
    ) {
        return this._tableCellLineBorder;
    }

    /**
     * Returns the value of field 'tableCellNeverImportedBackground'.
     *
     * @return the value of field 'TableCellNeverImportedBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellNeverImportedBackground(
    ) {
        return this._tableCellNeverImportedBackground;
    }

    /**
     * Returns the value of field
     * 'tableCellNotEditableBackground'.
     *
     * @return the value of field
     * 'TableCellNotEditableBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellNotEditableBackground(
    ) {
        return this._tableCellNotEditableBackground;
    }

    /**
     * Returns the value of field
     * 'tableCellRunInfoRowSelectedBackground'.
     *
     * @return the value of field
     * 'TableCellRunInfoRowSelectedBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellRunInfoRowSelectedBackground(
    ) {
        return this._tableCellRunInfoRowSelectedBackground;
    }

    /**
     * Returns the value of field 'tableCellRunningBackground'.
     *
     * @return the value of field 'TableCellRunningBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellRunningBackground(
    ) {
        return this._tableCellRunningBackground;
    }

    /**
     * Returns the value of field 'tableCellSavedForeground'.
     *
     * @return the value of field 'TableCellSavedForeground'.
     */
    public PredefinedColorKeyComplexType getTableCellSavedForeground(
    ) {
        return this._tableCellSavedForeground;
    }

    /**
     * Returns the value of field 'tableCellSelectedBackground'.
     *
     * @return the value of field 'TableCellSelectedBackground'.
     */
    public PredefinedColorKeyComplexType getTableCellSelectedBackground(
    ) {
        return this._tableCellSelectedBackground;
    }

    /**
     * Returns the value of field 'tableCellSelectedForeground'.
     *
     * @return the value of field 'TableCellSelectedForeground'.
     */
    public PredefinedColorKeyComplexType getTableCellSelectedForeground(
    ) {
        return this._tableCellSelectedForeground;
    }

    /**
     * Returns the value of field 'tableCellSelectionBorder'.
     *
     * @return the value of field 'TableCellSelectionBorder'.
     */
    public PredefinedColorKeyComplexType getTableCellSelectionBorder(
    ) {
        return this._tableCellSelectionBorder;
    }

    /**
     * Returns the value of field 'tableCellTimeSeriesBorder'.
     *
     * @return the value of field 'TableCellTimeSeriesBorder'.
     */
    public PredefinedColorKeyComplexType getTableCellTimeSeriesBorder(
    ) {
        return this._tableCellTimeSeriesBorder;
    }

    /**
     * Returns the value of field 'tableRowTabBackground'.
     *
     * @return the value of field 'TableRowTabBackground'.
     */
    public PredefinedColorKeyComplexType getTableRowTabBackground(
    ) {
        return this._tableRowTabBackground;
    }

    /**
     * Returns the value of field 'text'.
     *
     * @return the value of field 'Text'.
     */
    public PredefinedColorKeyComplexType getText(
    ) {
        return this._text;
    }

    /**
     * Returns the value of field 'textBackground'.
     *
     * @return the value of field 'TextBackground'.
     */
    public PredefinedColorKeyComplexType getTextBackground(
    ) {
        return this._textBackground;
    }

    /**
     * Returns the value of field 'textBorder'.
     *
     * @return the value of field 'TextBorder'.
     */
    public PredefinedColorKeyComplexType getTextBorder(
    ) {
        return this._textBorder;
    }

    /**
     * Returns the value of field 'textDisabled'.
     *
     * @return the value of field 'TextDisabled'.
     */
    public PredefinedColorKeyComplexType getTextDisabled(
    ) {
        return this._textDisabled;
    }

    /**
     * Returns the value of field 'textForeground'.
     *
     * @return the value of field 'TextForeground'.
     */
    public PredefinedColorKeyComplexType getTextForeground(
    ) {
        return this._textForeground;
    }

    /**
     * Returns the value of field 'textForegroundDisabled'.
     *
     * @return the value of field 'TextForegroundDisabled'.
     */
    public PredefinedColorKeyComplexType getTextForegroundDisabled(
    ) {
        return this._textForegroundDisabled;
    }

    /**
     * Returns the value of field 'textHighlight'.
     *
     * @return the value of field 'TextHighlight'.
     */
    public PredefinedColorKeyComplexType getTextHighlight(
    ) {
        return this._textHighlight;
    }

    /**
     * Returns the value of field 'textSelected'.
     *
     * @return the value of field 'TextSelected'.
     */
    public PredefinedColorKeyComplexType getTextSelected(
    ) {
        return this._textSelected;
    }

    /**
     * Returns the value of field
     * 'thresholdAttributeMissingValue'.
     *
     * @return the value of field 'ThresholdAttributeMissingValue'.
     */
    public PredefinedColorKeyComplexType getThresholdAttributeMissingValue(
    ) {
        return this._thresholdAttributeMissingValue;
    }

    /**
     * Returns the value of field
     * 'thresholdAttributeNoCrossing'.
     *
     * @return the value of field 'ThresholdAttributeNoCrossing'.
     */
    public PredefinedColorKeyComplexType getThresholdAttributeNoCrossing(
    ) {
        return this._thresholdAttributeNoCrossing;
    }

    /**
     * Returns the value of field 'thresholdDefaultClassBreak'.
     *
     * @return the value of field 'ThresholdDefaultClassBreak'.
     */
    public PredefinedColorKeyComplexType getThresholdDefaultClassBreak(
    ) {
        return this._thresholdDefaultClassBreak;
    }

    /**
     * Returns the value of field 'thresholdSkillScoreMatching'.
     *
     * @return the value of field 'ThresholdSkillScoreMatching'.
     */
    public PredefinedColorKeyComplexType getThresholdSkillScoreMatching(
    ) {
        return this._thresholdSkillScoreMatching;
    }

    /**
     * Returns the value of field
     * 'thresholdSkillScoreMissingForecast'.
     *
     * @return the value of field 'ThresholdSkillScoreMissingForecast'
     */
    public PredefinedColorKeyComplexType getThresholdSkillScoreMissingForecast(
    ) {
        return this._thresholdSkillScoreMissingForecast;
    }

    /**
     * Returns the value of field
     * 'thresholdSkillScoreMissingObserved'.
     *
     * @return the value of field 'ThresholdSkillScoreMissingObserved'
     */
    public PredefinedColorKeyComplexType getThresholdSkillScoreMissingObserved(
    ) {
        return this._thresholdSkillScoreMissingObserved;
    }

    /**
     * Returns the value of field
     * 'thresholdSkillScoreMissingObservedNoFalseAlarm'.
     *
     * @return the value of field
     * 'ThresholdSkillScoreMissingObservedNoFalseAlarm'.
     */
    public PredefinedColorKeyComplexType getThresholdSkillScoreMissingObservedNoFalseAlarm(
    ) {
        return this._thresholdSkillScoreMissingObservedNoFalseAlarm;
    }

    /**
     * Returns the value of field 'thumb'.
     *
     * @return the value of field 'Thumb'.
     */
    public PredefinedColorKeyComplexType getThumb(
    ) {
        return this._thumb;
    }

    /**
     * Returns the value of field 'thumbnailDialogLineBorder'.
     *
     * @return the value of field 'ThumbnailDialogLineBorder'.
     */
    public PredefinedColorKeyComplexType getThumbnailDialogLineBorder(
    ) {
        return this._thumbnailDialogLineBorder;
    }

    /**
     * Returns the value of field 'tick'.
     *
     * @return the value of field 'Tick'.
     */
    public PredefinedColorKeyComplexType getTick(
    ) {
        return this._tick;
    }

    /**
     * Returns the value of field 'timeNavigationStartDay'.
     *
     * @return the value of field 'TimeNavigationStartDay'.
     */
    public PredefinedColorKeyComplexType getTimeNavigationStartDay(
    ) {
        return this._timeNavigationStartDay;
    }

    /**
     * Returns the value of field
     * 'timeSeriesCalibrationLabelForeground'.
     *
     * @return the value of field
     * 'TimeSeriesCalibrationLabelForeground'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesCalibrationLabelForeground(
    ) {
        return this._timeSeriesCalibrationLabelForeground;
    }

    /**
     * Returns the value of field 'timeSeriesCompare1'.
     *
     * @return the value of field 'TimeSeriesCompare1'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesCompare1(
    ) {
        return this._timeSeriesCompare1;
    }

    /**
     * Returns the value of field 'timeSeriesCompare2'.
     *
     * @return the value of field 'TimeSeriesCompare2'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesCompare2(
    ) {
        return this._timeSeriesCompare2;
    }

    /**
     * Returns the value of field 'timeSeriesDefault'.
     *
     * @return the value of field 'TimeSeriesDefault'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesDefault(
    ) {
        return this._timeSeriesDefault;
    }

    /**
     * Returns the value of field 'timeSeriesDialogColumnHeaderColor'.
     *
     * @return the value of field
     * 'TimeSeriesDialogColumnHeaderColor'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesDialogColumnHeaderColor(
    ) {
        return this._timeSeriesDialogColumnHeaderColor;
    }

    /**
     * Returns the value of field 'timeSeriesFilteredBackground'.
     *
     * @return the value of field 'TimeSeriesFilteredBackground'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesFilteredBackground(
    ) {
        return this._timeSeriesFilteredBackground;
    }

    /**
     * Returns the value of field
     * 'timeSeriesGroupBasisStatistics'.
     *
     * @return the value of field 'TimeSeriesGroupBasisStatistics'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupBasisStatistics(
    ) {
        return this._timeSeriesGroupBasisStatistics;
    }

    /**
     * Returns the value of field
     * 'timeSeriesGroupCompletedDoubtful'.
     *
     * @return the value of field 'TimeSeriesGroupCompletedDoubtful'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupCompletedDoubtful(
    ) {
        return this._timeSeriesGroupCompletedDoubtful;
    }

    /**
     * Returns the value of field
     * 'timeSeriesGroupCompletedReliable'.
     *
     * @return the value of field 'TimeSeriesGroupCompletedReliable'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupCompletedReliable(
    ) {
        return this._timeSeriesGroupCompletedReliable;
    }

    /**
     * Returns the value of field
     * 'timeSeriesGroupCompletedUnreliable'.
     *
     * @return the value of field 'TimeSeriesGroupCompletedUnreliable'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupCompletedUnreliable(
    ) {
        return this._timeSeriesGroupCompletedUnreliable;
    }

    /**
     * Returns the value of field
     * 'timeSeriesGroupCorrectedDoubtful'.
     *
     * @return the value of field 'TimeSeriesGroupCorrectedDoubtful'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupCorrectedDoubtful(
    ) {
        return this._timeSeriesGroupCorrectedDoubtful;
    }

    /**
     * Returns the value of field
     * 'timeSeriesGroupCorrectedReliable'.
     *
     * @return the value of field 'TimeSeriesGroupCorrectedReliable'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupCorrectedReliable(
    ) {
        return this._timeSeriesGroupCorrectedReliable;
    }

    /**
     * Returns the value of field
     * 'timeSeriesGroupCorrectedUnreliable'.
     *
     * @return the value of field 'TimeSeriesGroupCorrectedUnreliable'
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupCorrectedUnreliable(
    ) {
        return this._timeSeriesGroupCorrectedUnreliable;
    }

    /**
     * Returns the value of field
     * 'timeSeriesGroupFlagComparison'.
     *
     * @return the value of field 'TimeSeriesGroupFlagComparison'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupFlagComparison(
    ) {
        return this._timeSeriesGroupFlagComparison;
    }

    /**
     * Returns the value of field 'timeSeriesGroupGeneral'.
     *
     * @return the value of field 'TimeSeriesGroupGeneral'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupGeneral(
    ) {
        return this._timeSeriesGroupGeneral;
    }

    /**
     * Returns the value of field 'timeSeriesGroupHardMax'.
     *
     * @return the value of field 'TimeSeriesGroupHardMax'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupHardMax(
    ) {
        return this._timeSeriesGroupHardMax;
    }

    /**
     * Returns the value of field 'timeSeriesGroupHardMin'.
     *
     * @return the value of field 'TimeSeriesGroupHardMin'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupHardMin(
    ) {
        return this._timeSeriesGroupHardMin;
    }

    /**
     * Returns the value of field 'timeSeriesGroupMissing'.
     *
     * @return the value of field 'TimeSeriesGroupMissing'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupMissing(
    ) {
        return this._timeSeriesGroupMissing;
    }

    /**
     * Returns the value of field
     * 'timeSeriesGroupOriginalDoubtful'.
     *
     * @return the value of field 'TimeSeriesGroupOriginalDoubtful'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupOriginalDoubtful(
    ) {
        return this._timeSeriesGroupOriginalDoubtful;
    }

    /**
     * Returns the value of field
     * 'timeSeriesGroupOriginalReliable'.
     *
     * @return the value of field 'TimeSeriesGroupOriginalReliable'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupOriginalReliable(
    ) {
        return this._timeSeriesGroupOriginalReliable;
    }

    /**
     * Returns the value of field
     * 'timeSeriesGroupOriginalUnreliable'.
     *
     * @return the value of field 'TimeSeriesGroupOriginalUnreliable'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupOriginalUnreliable(
    ) {
        return this._timeSeriesGroupOriginalUnreliable;
    }

    /**
     * Returns the value of field 'timeSeriesGroupOscillation'.
     *
     * @return the value of field 'TimeSeriesGroupOscillation'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupOscillation(
    ) {
        return this._timeSeriesGroupOscillation;
    }

    /**
     * Returns the value of field 'timeSeriesGroupRateOfChange'.
     *
     * @return the value of field 'TimeSeriesGroupRateOfChange'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupRateOfChange(
    ) {
        return this._timeSeriesGroupRateOfChange;
    }

    /**
     * Returns the value of field 'timeSeriesGroupSameReading'.
     *
     * @return the value of field 'TimeSeriesGroupSameReading'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupSameReading(
    ) {
        return this._timeSeriesGroupSameReading;
    }

    /**
     * Returns the value of field
     * 'timeSeriesGroupSeriesComparison'.
     *
     * @return the value of field 'TimeSeriesGroupSeriesComparison'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupSeriesComparison(
    ) {
        return this._timeSeriesGroupSeriesComparison;
    }

    /**
     * Returns the value of field 'timeSeriesGroupSoftMax'.
     *
     * @return the value of field 'TimeSeriesGroupSoftMax'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupSoftMax(
    ) {
        return this._timeSeriesGroupSoftMax;
    }

    /**
     * Returns the value of field 'timeSeriesGroupSoftMin'.
     *
     * @return the value of field 'TimeSeriesGroupSoftMin'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupSoftMin(
    ) {
        return this._timeSeriesGroupSoftMin;
    }

    /**
     * Returns the value of field
     * 'timeSeriesGroupSpatialHomogeneity'.
     *
     * @return the value of field 'TimeSeriesGroupSpatialHomogeneity'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupSpatialHomogeneity(
    ) {
        return this._timeSeriesGroupSpatialHomogeneity;
    }

    /**
     * Returns the value of field
     * 'timeSeriesGroupTemporaryShift'.
     *
     * @return the value of field 'TimeSeriesGroupTemporaryShift'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesGroupTemporaryShift(
    ) {
        return this._timeSeriesGroupTemporaryShift;
    }

    /**
     * Returns the value of field 'timeSeriesHydrograph'.
     *
     * @return the value of field 'TimeSeriesHydrograph'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesHydrograph(
    ) {
        return this._timeSeriesHydrograph;
    }

    /**
     * Returns the value of field 'timeSeriesHydrographModified'.
     *
     * @return the value of field 'TimeSeriesHydrographModified'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesHydrographModified(
    ) {
        return this._timeSeriesHydrographModified;
    }

    /**
     * Returns the value of field
     * 'timeSeriesListerConstantBackground'.
     *
     * @return the value of field 'TimeSeriesListerConstantBackground'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesListerConstantBackground(
    ) {
        return this._timeSeriesListerConstantBackground;
    }

    /**
     * Returns the value of field
     * 'timeSeriesListerWarningForeground'.
     *
     * @return the value of field 'TimeSeriesListerWarningForeground'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesListerWarningForeground(
    ) {
        return this._timeSeriesListerWarningForeground;
    }

    /**
     * Returns the value of field 'timeSeriesSelectedBackground'.
     *
     * @return the value of field 'TimeSeriesSelectedBackground'.
     */
    public PredefinedColorKeyComplexType getTimeSeriesSelectedBackground(
    ) {
        return this._timeSeriesSelectedBackground;
    }

    /**
     * Returns the value of field 'title'.
     *
     * @return the value of field 'Title'.
     */
    public PredefinedColorKeyComplexType getTitle(
    ) {
        return this._title;
    }

    /**
     * Returns the value of field 'titleBorderDisabled'.
     *
     * @return the value of field 'TitleBorderDisabled'.
     */
    public PredefinedColorKeyComplexType getTitleBorderDisabled(
    ) {
        return this._titleBorderDisabled;
    }

    /**
     * Returns the value of field 'toolScrollBarUiBackEnd'.
     *
     * @return the value of field 'ToolScrollBarUiBackEnd'.
     */
    public PredefinedColorKeyComplexType getToolScrollBarUiBackEnd(
    ) {
        return this._toolScrollBarUiBackEnd;
    }

    /**
     * Returns the value of field 'toolScrollBarUiBackStart'.
     *
     * @return the value of field 'ToolScrollBarUiBackStart'.
     */
    public PredefinedColorKeyComplexType getToolScrollBarUiBackStart(
    ) {
        return this._toolScrollBarUiBackStart;
    }

    /**
     * Returns the value of field 'toolTipBackground'.
     *
     * @return the value of field 'ToolTipBackground'.
     */
    public PredefinedColorKeyComplexType getToolTipBackground(
    ) {
        return this._toolTipBackground;
    }

    /**
     * Returns the value of field 'track'.
     *
     * @return the value of field 'Track'.
     */
    public PredefinedColorKeyComplexType getTrack(
    ) {
        return this._track;
    }

    /**
     * Returns the value of field 'trackForeground'.
     *
     * @return the value of field 'TrackForeground'.
     */
    public PredefinedColorKeyComplexType getTrackForeground(
    ) {
        return this._trackForeground;
    }

    /**
     * Returns the value of field 'trackHighlight'.
     *
     * @return the value of field 'TrackHighlight'.
     */
    public PredefinedColorKeyComplexType getTrackHighlight(
    ) {
        return this._trackHighlight;
    }

    /**
     * Returns the value of field 'trackHighlightForeground'.
     *
     * @return the value of field 'TrackHighlightForeground'.
     */
    public PredefinedColorKeyComplexType getTrackHighlightForeground(
    ) {
        return this._trackHighlightForeground;
    }

    /**
     * Returns the value of field
     * 'valueAboveDetectionRangeBackground'.
     *
     * @return the value of field
     * 'ValueAboveDetectionRangeBackground'.
     */
    public PredefinedColorKeyComplexType getValueAboveDetectionRangeBackground(
    ) {
        return this._valueAboveDetectionRangeBackground;
    }

    /**
     * Returns the value of field
     * 'valueAutomaticallyCompletedBackground'.
     *
     * @return the value of field
     * 'ValueAutomaticallyCompletedBackground'.
     */
    public PredefinedColorKeyComplexType getValueAutomaticallyCompletedBackground(
    ) {
        return this._valueAutomaticallyCompletedBackground;
    }

    /**
     * Returns the value of field
     * 'valueAutomaticallyCompletedForeground'.
     *
     * @return the value of field
     * 'ValueAutomaticallyCompletedForeground'.
     */
    public PredefinedColorKeyComplexType getValueAutomaticallyCompletedForeground(
    ) {
        return this._valueAutomaticallyCompletedForeground;
    }

    /**
     * Returns the value of field
     * 'valueAutomaticallyCorrectedBackground'.
     *
     * @return the value of field
     * 'ValueAutomaticallyCorrectedBackground'.
     */
    public PredefinedColorKeyComplexType getValueAutomaticallyCorrectedBackground(
    ) {
        return this._valueAutomaticallyCorrectedBackground;
    }

    /**
     * Returns the value of field
     * 'valueAutomaticallyCorrectedForeground'.
     *
     * @return the value of field
     * 'ValueAutomaticallyCorrectedForeground'.
     */
    public PredefinedColorKeyComplexType getValueAutomaticallyCorrectedForeground(
    ) {
        return this._valueAutomaticallyCorrectedForeground;
    }

    /**
     * Returns the value of field
     * 'valueBelowDetectionRangeBackground'.
     *
     * @return the value of field
     * 'ValueBelowDetectionRangeBackground'.
     */
    public PredefinedColorKeyComplexType getValueBelowDetectionRangeBackground(
    ) {
        return this._valueBelowDetectionRangeBackground;
    }

    /**
     * Returns the value of field 'valueDoubtfulBackground'.
     *
     * @return the value of field 'ValueDoubtfulBackground'.
     */
    public PredefinedColorKeyComplexType getValueDoubtfulBackground(
    ) {
        return this._valueDoubtfulBackground;
    }

    /**
     * Returns the value of field 'valueDriedBackground'.
     *
     * @return the value of field 'ValueDriedBackground'.
     */
    public PredefinedColorKeyComplexType getValueDriedBackground(
    ) {
        return this._valueDriedBackground;
    }

    /**
     * Returns the value of field
     * 'valueHasCommentMarkerBackground'.
     *
     * @return the value of field 'ValueHasCommentMarkerBackground'.
     */
    public PredefinedColorKeyComplexType getValueHasCommentMarkerBackground(
    ) {
        return this._valueHasCommentMarkerBackground;
    }

    /**
     * Returns the value of field 'valueIceBackground'.
     *
     * @return the value of field 'ValueIceBackground'.
     */
    public PredefinedColorKeyComplexType getValueIceBackground(
    ) {
        return this._valueIceBackground;
    }

    /**
     * Returns the value of field 'valueInundatedBackground'.
     *
     * @return the value of field 'ValueInundatedBackground'.
     */
    public PredefinedColorKeyComplexType getValueInundatedBackground(
    ) {
        return this._valueInundatedBackground;
    }

    /**
     * Returns the value of field 'valueManualCompletedBackground'.
     *
     * @return the value of field 'ValueManualCompletedBackground'.
     */
    public PredefinedColorKeyComplexType getValueManualCompletedBackground(
    ) {
        return this._valueManualCompletedBackground;
    }

    /**
     * Returns the value of field 'valueManualCompletedForeground'.
     *
     * @return the value of field 'ValueManualCompletedForeground'.
     */
    public PredefinedColorKeyComplexType getValueManualCompletedForeground(
    ) {
        return this._valueManualCompletedForeground;
    }

    /**
     * Returns the value of field 'valueManualCorrectedBackground'.
     *
     * @return the value of field 'ValueManualCorrectedBackground'.
     */
    public PredefinedColorKeyComplexType getValueManualCorrectedBackground(
    ) {
        return this._valueManualCorrectedBackground;
    }

    /**
     * Returns the value of field 'valueManualCorrectedForeground'.
     *
     * @return the value of field 'ValueManualCorrectedForeground'.
     */
    public PredefinedColorKeyComplexType getValueManualCorrectedForeground(
    ) {
        return this._valueManualCorrectedForeground;
    }

    /**
     * Returns the value of field 'valueMissingBackground'.
     *
     * @return the value of field 'ValueMissingBackground'.
     */
    public PredefinedColorKeyComplexType getValueMissingBackground(
    ) {
        return this._valueMissingBackground;
    }

    /**
     * Returns the value of field 'valueModifiedBackground'.
     *
     * @return the value of field 'ValueModifiedBackground'.
     */
    public PredefinedColorKeyComplexType getValueModifiedBackground(
    ) {
        return this._valueModifiedBackground;
    }

    /**
     * Returns the value of field 'valueNormalBackground'.
     *
     * @return the value of field 'ValueNormalBackground'.
     */
    public PredefinedColorKeyComplexType getValueNormalBackground(
    ) {
        return this._valueNormalBackground;
    }

    /**
     * Returns the value of field
     * 'valuePersistentUnreliableBackground'.
     *
     * @return the value of field
     * 'ValuePersistentUnreliableBackground'.
     */
    public PredefinedColorKeyComplexType getValuePersistentUnreliableBackground(
    ) {
        return this._valuePersistentUnreliableBackground;
    }

    /**
     * Returns the value of field
     * 'valueAccumulationResetBackground'.
     *
     * @return the value of field 'ValueAccumulationResetBackground'.
     */
    public PredefinedColorKeyComplexType getValueAccumulationResetBackground(
    ) {
        return this._valueAccumulationResetBackground;
    }

    /**
     * Returns the value of field 'valueSourceCyclicForeground'.
     *
     * @return the value of field 'ValueSourceCyclicForeground'.
     */
    public PredefinedColorKeyComplexType getValueSourceCyclicForeground(
    ) {
        return this._valueSourceCyclicForeground;
    }

    /**
     * Returns the value of field 'valueUnmodifiedBackground'.
     *
     * @return the value of field 'ValueUnmodifiedBackground'.
     */
    public PredefinedColorKeyComplexType getValueUnmodifiedBackground(
    ) {
        return this._valueUnmodifiedBackground;
    }

    /**
     * Returns the value of field 'valueUnreliableBackground'.
     *
     * @return the value of field 'ValueUnreliableBackground'.
     */
    public PredefinedColorKeyComplexType getValueUnreliableBackground(
    ) {
        return this._valueUnreliableBackground;
    }

    /**
     * Returns the value of field 'waterCoachBorder'.
     *
     * @return the value of field 'WaterCoachBorder'.
     */
    public PredefinedColorKeyComplexType getWaterCoachBorder(
    ) {
        return this._waterCoachBorder;
    }

    /**
     * Returns the value of field 'window'.
     *
     * @return the value of field 'Window'.
     */
    public PredefinedColorKeyComplexType getWindow(
    ) {
        return this._window;
    }

    /**
     * Returns the value of field 'windowButtonBackgroundActiveEnd'.
     *
     * @return the value of field 'WindowButtonBackgroundActiveEnd'.
     */
    public PredefinedColorKeyComplexType getWindowButtonBackgroundActiveEnd(
    ) {
        return this._windowButtonBackgroundActiveEnd;
    }

    /**
     * Returns the value of field 'windowButtonBackgroundActiveStart'.
     *
     * @return the value of field 'WindowButtonBackgroundActiveStart'.
     */
    public PredefinedColorKeyComplexType getWindowButtonBackgroundActiveStart(
    ) {
        return this._windowButtonBackgroundActiveStart;
    }

    /**
     * Returns the value of field 'windowButtonBackgroundInactive'.
     *
     * @return the value of field 'WindowButtonBackgroundInactive'.
     */
    public PredefinedColorKeyComplexType getWindowButtonBackgroundInactive(
    ) {
        return this._windowButtonBackgroundInactive;
    }

    /**
     * Returns the value of field 'windowButtonForeground'.
     *
     * @return the value of field 'WindowButtonForeground'.
     */
    public PredefinedColorKeyComplexType getWindowButtonForeground(
    ) {
        return this._windowButtonForeground;
    }

    /**
     * Returns the value of field 'windowButtonForegroundUnavailable'.
     *
     * @return the value of field
     * 'WindowButtonForegroundUnavailable'.
     */
    public PredefinedColorKeyComplexType getWindowButtonForegroundUnavailable(
    ) {
        return this._windowButtonForegroundUnavailable;
    }

    /**
     * Returns the value of field 'windowButtonMouseInBorder'.
     *
     * @return the value of field 'WindowButtonMouseInBorder'.
     */
    public PredefinedColorKeyComplexType getWindowButtonMouseInBorder(
    ) {
        return this._windowButtonMouseInBorder;
    }

    /**
     * Returns the value of field 'windowButtonMouseOutBorder'.
     *
     * @return the value of field 'WindowButtonMouseOutBorder'.
     */
    public PredefinedColorKeyComplexType getWindowButtonMouseOutBorder(
    ) {
        return this._windowButtonMouseOutBorder;
    }

    /**
     * Returns the value of field
     * 'windowTitleBarBackgroundActiveEnd'.
     *
     * @return the value of field 'WindowTitleBarBackgroundActiveEnd'.
     */
    public PredefinedColorKeyComplexType getWindowTitleBarBackgroundActiveEnd(
    ) {
        return this._windowTitleBarBackgroundActiveEnd;
    }

    /**
     * Returns the value of field
     * 'windowTitleBarBackgroundActiveStart'.
     *
     * @return the value of field
     * 'WindowTitleBarBackgroundActiveStart'.
     */
    public PredefinedColorKeyComplexType getWindowTitleBarBackgroundActiveStart(
    ) {
        return this._windowTitleBarBackgroundActiveStart;
    }

    /**
     * Returns the value of field
     * 'windowTitleBarBackgroundInactiveEnd'.
     *
     * @return the value of field
     * 'WindowTitleBarBackgroundInactiveEnd'.
     */
    public PredefinedColorKeyComplexType getWindowTitleBarBackgroundInactiveEnd(
    ) {
        return this._windowTitleBarBackgroundInactiveEnd;
    }

    /**
     * Returns the value of field
     * 'windowTitleBarBackgroundInactiveStart'.
     *
     * @return the value of field
     * 'WindowTitleBarBackgroundInactiveStart'.
     */
    public PredefinedColorKeyComplexType getWindowTitleBarBackgroundInactiveStart(
    ) {
        return this._windowTitleBarBackgroundInactiveStart;
    }

    /**
     * Returns the value of field
     * 'windowTitleBarIdBackgroundActive'.
     *
     * @return the value of field 'WindowTitleBarIdBackgroundActive'.
     */
    public PredefinedColorKeyComplexType getWindowTitleBarIdBackgroundActive(
    ) {
        return this._windowTitleBarIdBackgroundActive;
    }

    /**
     * Returns the value of field
     * 'windowTitleBarIdBackgroundAnimating'.
     *
     * @return the value of field
     * 'WindowTitleBarIdBackgroundAnimating'.
     */
    public PredefinedColorKeyComplexType getWindowTitleBarIdBackgroundAnimating(
    ) {
        return this._windowTitleBarIdBackgroundAnimating;
    }

    /**
     * Returns the value of field
     * 'windowTitleBarIdBackgroundFlashingOne'.
     *
     * @return the value of field
     * 'WindowTitleBarIdBackgroundFlashingOne'.
     */
    public PredefinedColorKeyComplexType getWindowTitleBarIdBackgroundFlashingOne(
    ) {
        return this._windowTitleBarIdBackgroundFlashingOne;
    }

    /**
     * Returns the value of field
     * 'windowTitleBarIdBackgroundFlashingZero'.
     *
     * @return the value of field
     * 'WindowTitleBarIdBackgroundFlashingZero'.
     */
    public PredefinedColorKeyComplexType getWindowTitleBarIdBackgroundFlashingZero(
    ) {
        return this._windowTitleBarIdBackgroundFlashingZero;
    }

    /**
     * Returns the value of field
     * 'windowTitleBarIdBackgroundGradientTop'.
     *
     * @return the value of field
     * 'WindowTitleBarIdBackgroundGradientTop'.
     */
    public PredefinedColorKeyComplexType getWindowTitleBarIdBackgroundGradientTop(
    ) {
        return this._windowTitleBarIdBackgroundGradientTop;
    }

    /**
     * Returns the value of field
     * 'windowTitleBarIdBackgroundInactive'.
     *
     * @return the value of field
     * 'WindowTitleBarIdBackgroundInactive'.
     */
    public PredefinedColorKeyComplexType getWindowTitleBarIdBackgroundInactive(
    ) {
        return this._windowTitleBarIdBackgroundInactive;
    }

    /**
     * Returns the value of field
     * 'windowTitleBarIdForegroundActive'.
     *
     * @return the value of field 'WindowTitleBarIdForegroundActive'.
     */
    public PredefinedColorKeyComplexType getWindowTitleBarIdForegroundActive(
    ) {
        return this._windowTitleBarIdForegroundActive;
    }

    /**
     * Returns the value of field
     * 'windowTitleBarIdForegroundInactive'.
     *
     * @return the value of field
     * 'WindowTitleBarIdForegroundInactive'.
     */
    public PredefinedColorKeyComplexType getWindowTitleBarIdForegroundInactive(
    ) {
        return this._windowTitleBarIdForegroundInactive;
    }

    /**
     * Returns the value of field
     * 'windowTitleBarTabForegroundSelected'.
     *
     * @return the value of field
     * 'WindowTitleBarTabForegroundSelected'.
     */
    public PredefinedColorKeyComplexType getWindowTitleBarTabForegroundSelected(
    ) {
        return this._windowTitleBarTabForegroundSelected;
    }

    /**
     * Returns the value of field
     * 'windowTitleBarTabForegroundUnselected'.
     *
     * @return the value of field
     * 'WindowTitleBarTabForegroundUnselected'.
     */
    public PredefinedColorKeyComplexType getWindowTitleBarTabForegroundUnselected(
    ) {
        return this._windowTitleBarTabForegroundUnselected;
    }

    /**
     * Returns the value of field 'zoomSelectionBackground'.
     *
     * @return the value of field 'ZoomSelectionBackground'.
     */
    public PredefinedColorKeyComplexType getZoomSelectionBackground(
    ) {
        return this._zoomSelectionBackground;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // validate() runs again on every call and its result is not kept, so a later setter call
        // can change the answer.
        try {
            // A fresh validation pass over the current state of this object.
            validate();
        } catch (ValidationException vex) {
            // Only ValidationException turns into false. Any other exception thrown while
            // validating still reaches the caller.
            return false;
        }
        // Reached only when validate() returned without throwing.
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     * @throws MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     */
    public void marshal(
            final Writer out)
            throws MarshalException, ValidationException {
        // Hands this object to Castor's static Marshaller, which writes the XML to out. The
        // declared ValidationException means an invalid instance can fail here instead of being
        // written.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws IOException if an IOException occurs during
     * marshaling
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     * @throws MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     */
    public void marshal(
            final ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        // Same as the Writer form, but the output goes to handler as SAX events, and this form
        // also declares IOException.
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'alertYellow'.
     *
     * @param alertYellow
     * the value of field 'alertYellow'.
     */
    public void setAlertYellow(
            final PredefinedColorKeyComplexType alertYellow) {
        // Each setter in this class stores the reference it is given, null included, and replaces
        // any earlier value without checking it. Passing null clears the slot.
        this._alertYellow = alertYellow;
    }

    /**
     * Sets the value of field 'alternateRow'.
     *
     * @param alternateRow
     * the value of field 'alternateRow'.
     */
    public void setAlternateRow(
            final PredefinedColorKeyComplexType alternateRow) {
        this._alternateRow = alternateRow;
    }

    /**
     * Sets the value of field 'base'.
     *
     * @param base
     * the value of field 'base'.
     */
    public void setBase(
            final PredefinedColorKeyComplexType base) {
        this._base = base;
    }

    /**
     * Sets the value of field 'blankIcon'.
     *
     * @param blankIcon
     * the value of field 'blankIcon'.
     */
    public void setBlankIcon(
            final PredefinedColorKeyComplexType blankIcon) {
        this._blankIcon = blankIcon;
    }

    /**
     * Sets the value of field 'blueGray'.
     *
     * @param blueGray
     * the value of field 'blueGray'.
     */
    public void setBlueGray(
            final PredefinedColorKeyComplexType blueGray) {
        this._blueGray = blueGray;
    }

    /**
     * Sets the value of field 'border'.
     *
     * @param border
     * the value of field 'border'.
     */
    public void setBorder(
            final PredefinedColorKeyComplexType border) {
        this._border = border;
    }

    /**
     * Sets the value of field 'borderActive'.
     *
     * @param borderActive
     * the value of field 'borderActive'.
     */
    public void setBorderActive(
            final PredefinedColorKeyComplexType borderActive) {
        this._borderActive = borderActive;
    }

    /**
     * Sets the value of field 'borderButton'.
     *
     * @param borderButton
     * the value of field 'borderButton'.
     */
    public void setBorderButton(
            final PredefinedColorKeyComplexType borderButton) {
        this._borderButton = borderButton;
    }

    /**
     * Sets the value of field 'borderDragging'.
     *
     * @param borderDragging
     * the value of field 'borderDragging'.
     */
    public void setBorderDragging(
            final PredefinedColorKeyComplexType borderDragging) {
        this._borderDragging = borderDragging;
    }

    /**
     * Sets the value of field 'borderHighlight'.
     *
     * @param borderHighlight
     * the value of field 'borderHighlight'.
     */
    public void setBorderHighlight(
            final PredefinedColorKeyComplexType borderHighlight) {
        this._borderHighlight = borderHighlight;
    }

    /**
     * Sets the value of field 'borderInactive'.
     *
     * @param borderInactive
     * the value of field 'borderInactive'.
     */
    public void setBorderInactive(
            final PredefinedColorKeyComplexType borderInactive) {
        this._borderInactive = borderInactive;
    }

    /**
     * Sets the value of field 'buttonPressed'.
     *
     * @param buttonPressed
     * the value of field 'buttonPressed'.
     */
    public void setButtonPressed(
            final PredefinedColorKeyComplexType buttonPressed) {
        this._buttonPressed = buttonPressed;
    }

    /**
     * Sets the value of field 'buttonRollover'.
     *
     * @param buttonRollover
     * the value of field 'buttonRollover'.
     */
    public void setButtonRollover(
            final PredefinedColorKeyComplexType buttonRollover) {
        this._buttonRollover = buttonRollover;
    }

    /**
     * Sets the value of field 'caret'.
     *
     * @param caret
     * the value of field 'caret'.
     */
    public void setCaret(
            final PredefinedColorKeyComplexType caret) {
        this._caret = caret;
    }

    /**
     * Sets the value of field 'cellCheckboxBackground'.
     *
     * @param cellCheckboxBackground
     * the value of field 'cellCheckboxBackground'.
     */
    public void setCellCheckboxBackground(
            final PredefinedColorKeyComplexType cellCheckboxBackground) {
        this._cellCheckboxBackground = cellCheckboxBackground;
    }

    /**
     * Sets the value of field 'chartBackground'.
     *
     * @param chartBackground
     * the value of field 'chartBackground'.
     */
    public void setChartBackground(
            final PredefinedColorKeyComplexType chartBackground) {
        this._chartBackground = chartBackground;
    }

    /**
     * Sets the value of field 'chartPanelValueMarker'.
     *
     * @param chartPanelValueMarker
     * the value of field 'chartPanelValueMarker'.
     */
    public void setChartPanelValueMarker(
            final PredefinedColorKeyComplexType chartPanelValueMarker) {
        this._chartPanelValueMarker = chartPanelValueMarker;
    }

    /**
     * Sets the value of field 'classBreakDefaultGrad1'.
     *
     * @param classBreakDefaultGrad1
     * the value of field 'classBreakDefaultGrad1'.
     */
    public void setClassBreakDefaultGrad1(
            final PredefinedColorKeyComplexType classBreakDefaultGrad1) {
        this._classBreakDefaultGrad1 = classBreakDefaultGrad1;
    }

    /**
     * Sets the value of field 'classBreakDefaultGrad2'.
     *
     * @param classBreakDefaultGrad2
     * the value of field 'classBreakDefaultGrad2'.
     */
    public void setClassBreakDefaultGrad2(
            final PredefinedColorKeyComplexType classBreakDefaultGrad2) {
        this._classBreakDefaultGrad2 = classBreakDefaultGrad2;
    }

    /**
     * Sets the value of field 'colorChooser'.
     *
     * @param colorChooser
     * the value of field 'colorChooser'.
     */
    public void setColorChooser(
            final PredefinedColorKeyComplexType colorChooser) {
        this._colorChooser = colorChooser;
    }

    /**
     * Sets the value of field 'control'.
     *
     * @param control
     * the value of field 'control'.
     */
    public void setControl(
            final PredefinedColorKeyComplexType control) {
        this._control = control;
    }

    /**
     * Sets the value of field 'correlationItem'.
     *
     * @param correlationItem
     * the value of field 'correlationItem'.
     */
    public void setCorrelationItem(
            final PredefinedColorKeyComplexType correlationItem) {
        this._correlationItem = correlationItem;
    }

    /**
     * Sets the value of field 'correlationItemLabel'.
     *
     * @param correlationItemLabel
     * the value of field 'correlationItemLabel'.
     */
    public void setCorrelationItemLabel(
            final PredefinedColorKeyComplexType correlationItemLabel) {
        this._correlationItemLabel = correlationItemLabel;
    }

    /**
     * Sets the value of field 'defaultArrow'.
     *
     * @param defaultArrow
     * the value of field 'defaultArrow'.
     */
    public void setDefaultArrow(
            final PredefinedColorKeyComplexType defaultArrow) {
        this._defaultArrow = defaultArrow;
    }

    /**
     * Sets the value of field 'defaultLine'.
     *
     * @param defaultLine
     * the value of field 'defaultLine'.
     */
    public void setDefaultLine(
            final PredefinedColorKeyComplexType defaultLine) {
        this._defaultLine = defaultLine;
    }

    /**
     * Sets the value of field 'defaultMapBackground'.
     *
     * @param defaultMapBackground
     * the value of field 'defaultMapBackground'.
     */
    public void setDefaultMapBackground(
            final PredefinedColorKeyComplexType defaultMapBackground) {
        this._defaultMapBackground = defaultMapBackground;
    }

    /**
     * Sets the value of field 'desktop'.
     *
     * @param desktop
     * the value of field 'desktop'.
     */
    public void setDesktop(
            final PredefinedColorKeyComplexType desktop) {
        this._desktop = desktop;
    }

    /**
     * Sets the value of field 'desktopBackground'.
     *
     * @param desktopBackground
     * the value of field 'desktopBackground'.
     */
    public void setDesktopBackground(
            final PredefinedColorKeyComplexType desktopBackground) {
        this._desktopBackground = desktopBackground;
    }

    /**
     * Sets the value of field 'doubleMassCurveValueMarker'.
     *
     * @param doubleMassCurveValueMarker
     * the value of field 'doubleMassCurveValueMarker'.
     */
    public void setDoubleMassCurveValueMarker(
            final PredefinedColorKeyComplexType doubleMassCurveValueMarker) {
        this._doubleMassCurveValueMarker = doubleMassCurveValueMarker;
    }

    /**
     * Sets the value of field 'dropLine'.
     *
     * @param dropLine
     * the value of field 'dropLine'.
     */
    public void setDropLine(
            final PredefinedColorKeyComplexType dropLine) {
        this._dropLine = dropLine;
    }

    /**
     * Sets the value of field 'dummy'.
     *
     * @param dummy
     * the value of field 'dummy'.
     */
    public void setDummy(
            final PredefinedColorKeyComplexType dummy) {
        this._dummy = dummy;
    }

    /**
     * Sets the value of field 'errorMessageForeground'.
     *
     * @param errorMessageForeground
     * the value of field 'errorMessageForeground'.
     */
    public void setErrorMessageForeground(
            final PredefinedColorKeyComplexType errorMessageForeground) {
        this._errorMessageForeground = errorMessageForeground;
    }

    /**
     * Sets the value of field 'etchedBorderHighlight'.
     *
     * @param etchedBorderHighlight
     * the value of field 'etchedBorderHighlight'.
     */
    public void setEtchedBorderHighlight(
            final PredefinedColorKeyComplexType etchedBorderHighlight) {
        this._etchedBorderHighlight = etchedBorderHighlight;
    }

    /**
     * Sets the value of field 'etchedBorderShadow'.
     *
     * @param etchedBorderShadow
     * the value of field 'etchedBorderShadow'.
     */
    public void setEtchedBorderShadow(
            final PredefinedColorKeyComplexType etchedBorderShadow) {
        this._etchedBorderShadow = etchedBorderShadow;
    }

    /**
     * Sets the value of field 'etchedSelectionBorderHighlight'.
     *
     * @param etchedSelectionBorderHighlight
     * the value of field 'etchedSelectionBorderHighlight'.
     */
    public void setEtchedSelectionBorderHighlight(
            final PredefinedColorKeyComplexType etchedSelectionBorderHighlight) {
        this._etchedSelectionBorderHighlight = etchedSelectionBorderHighlight;
    }

    /**
     * Sets the value of field 'etchedSelectionBorderShadow'.
     *
     * @param etchedSelectionBorderShadow
     * the value of field 'etchedSelectionBorderShadow'.
     */
    public void setEtchedSelectionBorderShadow(
            final PredefinedColorKeyComplexType etchedSelectionBorderShadow) {
        this._etchedSelectionBorderShadow = etchedSelectionBorderShadow;
    }

    /**
     * Sets the value of field 'flagBarBackground'.
     *
     * @param flagBarBackground
     * the value of field 'flagBarBackground'.
     */
    public void setFlagBarBackground(
            final PredefinedColorKeyComplexType flagBarBackground) {
        this._flagBarBackground = flagBarBackground;
    }

    /**
     * Sets the value of field 'floatingForeground'.
     *
     * @param floatingForeground
     * the value of field 'floatingForeground'.
     */
    public void setFloatingForeground(
            final PredefinedColorKeyComplexType floatingForeground) {
        this._floatingForeground = floatingForeground;
    }

    /**
     * Sets the value of field 'flowDomainMarker'.
     *
     * @param flowDomainMarker
     * the value of field 'flowDomainMarker'.
     */
    public void setFlowDomainMarker(
            final PredefinedColorKeyComplexType flowDomainMarker) {
        this._flowDomainMarker = flowDomainMarker;
    }

    /**
     * Sets the value of field 'forecastListBoxTitle'.
     *
     * @param forecastListBoxTitle
     * the value of field 'forecastListBoxTitle'.
     */
    public void setForecastListBoxTitle(
            final PredefinedColorKeyComplexType forecastListBoxTitle) {
        this._forecastListBoxTitle = forecastListBoxTitle;
    }

    /**
     * Sets the value of field 'generalBackground'.
     *
     * @param generalBackground
     * the value of field 'generalBackground'.
     */
    public void setGeneralBackground(
            final PredefinedColorKeyComplexType generalBackground) {
        this._generalBackground = generalBackground;
    }

    /**
     * Sets the value of field 'generalBackgroundActive'.
     *
     * @param generalBackgroundActive
     * the value of field 'generalBackgroundActive'.
     */
    public void setGeneralBackgroundActive(
            final PredefinedColorKeyComplexType generalBackgroundActive) {
        this._generalBackgroundActive = generalBackgroundActive;
    }

    /**
     * Sets the value of field 'generalBackgroundDisabled'.
     *
     * @param generalBackgroundDisabled
     * the value of field 'generalBackgroundDisabled'.
     */
    public void setGeneralBackgroundDisabled(
            final PredefinedColorKeyComplexType generalBackgroundDisabled) {
        this._generalBackgroundDisabled = generalBackgroundDisabled;
    }

    /**
     * Sets the value of field 'generalBackgroundInactive'.
     *
     * @param generalBackgroundInactive
     * the value of field 'generalBackgroundInactive'.
     */
    public void setGeneralBackgroundInactive(
            final PredefinedColorKeyComplexType generalBackgroundInactive) {
        this._generalBackgroundInactive = generalBackgroundInactive;
    }

    /**
     * Sets the value of field 'generalBackgroundSelected'.
     *
     * @param generalBackgroundSelected
     * the value of field 'generalBackgroundSelected'.
     */
    public void setGeneralBackgroundSelected(
            final PredefinedColorKeyComplexType generalBackgroundSelected) {
        this._generalBackgroundSelected = generalBackgroundSelected;
    }

    /**
     * Sets the value of field 'generalDisabled'.
     *
     * @param generalDisabled
     * the value of field 'generalDisabled'.
     */
    public void setGeneralDisabled(
            final PredefinedColorKeyComplexType generalDisabled) {
        this._generalDisabled = generalDisabled;
    }

    /**
     * Sets the value of field 'generalDragging'.
     *
     * @param generalDragging
     * the value of field 'generalDragging'.
     */
    public void setGeneralDragging(
            final PredefinedColorKeyComplexType generalDragging) {
        this._generalDragging = generalDragging;
    }

    /**
     * Sets the value of field 'generalFocus'.
     *
     * @param generalFocus
     * the value of field 'generalFocus'.
     */
    public void setGeneralFocus(
            final PredefinedColorKeyComplexType generalFocus) {
        this._generalFocus = generalFocus;
    }

    /**
     * Sets the value of field 'generalForeground'.
     *
     * @param generalForeground
     * the value of field 'generalForeground'.
     */
    public void setGeneralForeground(
            final PredefinedColorKeyComplexType generalForeground) {
        this._generalForeground = generalForeground;
    }

    /**
     * Sets the value of field 'generalForegroundDisabled'.
     *
     * @param generalForegroundDisabled
     * the value of field 'generalForegroundDisabled'.
     */
    public void setGeneralForegroundDisabled(
            final PredefinedColorKeyComplexType generalForegroundDisabled) {
        this._generalForegroundDisabled = generalForegroundDisabled;
    }

    /**
     * Sets the value of field 'generalForegroundDocking'.
     *
     * @param generalForegroundDocking
     * the value of field 'generalForegroundDocking'.
     */
    public void setGeneralForegroundDocking(
            final PredefinedColorKeyComplexType generalForegroundDocking) {
        this._generalForegroundDocking = generalForegroundDocking;
    }

    /**
     * Sets the value of field 'generalForegroundInactive'.
     *
     * @param generalForegroundInactive
     * the value of field 'generalForegroundInactive'.
     */
    public void setGeneralForegroundInactive(
            final PredefinedColorKeyComplexType generalForegroundInactive) {
        this._generalForegroundInactive = generalForegroundInactive;
    }

    /**
     * Sets the value of field 'generalHighlight'.
     *
     * @param generalHighlight
     * the value of field 'generalHighlight'.
     */
    public void setGeneralHighlight(
            final PredefinedColorKeyComplexType generalHighlight) {
        this._generalHighlight = generalHighlight;
    }

    /**
     * Sets the value of field 'generalLight'.
     *
     * @param generalLight
     * the value of field 'generalLight'.
     */
    public void setGeneralLight(
            final PredefinedColorKeyComplexType generalLight) {
        this._generalLight = generalLight;
    }

    /**
     * Sets the value of field 'generalShadow'.
     *
     * @param generalShadow
     * the value of field 'generalShadow'.
     */
    public void setGeneralShadow(
            final PredefinedColorKeyComplexType generalShadow) {
        this._generalShadow = generalShadow;
    }

    /**
     * Sets the value of field 'generalShadowDark'.
     *
     * @param generalShadowDark
     * the value of field 'generalShadowDark'.
     */
    public void setGeneralShadowDark(
            final PredefinedColorKeyComplexType generalShadowDark) {
        this._generalShadowDark = generalShadowDark;
    }

    /**
     * Sets the value of field 'generalShadowDisabled'.
     *
     * @param generalShadowDisabled
     * the value of field 'generalShadowDisabled'.
     */
    public void setGeneralShadowDisabled(
            final PredefinedColorKeyComplexType generalShadowDisabled) {
        this._generalShadowDisabled = generalShadowDisabled;
    }

    /**
     * Sets the value of field 'green'.
     *
     * @param green
     * the value of field 'green'.
     */
    public void setGreen(
            final PredefinedColorKeyComplexType green) {
        this._green = green;
    }

    /**
     * Sets the value of field 'gridContour'.
     *
     * @param gridContour
     * the value of field 'gridContour'.
     */
    public void setGridContour(
            final PredefinedColorKeyComplexType gridContour) {
        this._gridContour = gridContour;
    }

    /**
     * Sets the value of field 'gridDisplayCompassRoseBorder'.
     *
     * @param gridDisplayCompassRoseBorder
     * the value of field 'gridDisplayCompassRoseBorder'.
     */
    public void setGridDisplayCompassRoseBorder(
            final PredefinedColorKeyComplexType gridDisplayCompassRoseBorder) {
        this._gridDisplayCompassRoseBorder = gridDisplayCompassRoseBorder;
    }

    /**
     * Sets the value of field 'gridDisplayCompassRoseLeftHalf'.
     *
     * @param gridDisplayCompassRoseLeftHalf
     * the value of field 'gridDisplayCompassRoseLeftHalf'.
     */
    public void setGridDisplayCompassRoseLeftHalf(
            final PredefinedColorKeyComplexType gridDisplayCompassRoseLeftHalf) {
        this._gridDisplayCompassRoseLeftHalf = gridDisplayCompassRoseLeftHalf;
    }

    /**
     * Sets the value of field 'gridDisplayCompassRoseRightHalf'.
     *
     * @param gridDisplayCompassRoseRightHalf
     * the value of field 'gridDisplayCompassRoseRightHalf'.
     */
    public void setGridDisplayCompassRoseRightHalf(
            final PredefinedColorKeyComplexType gridDisplayCompassRoseRightHalf) {
        this._gridDisplayCompassRoseRightHalf = gridDisplayCompassRoseRightHalf;
    }

    /**
     * Sets the value of field 'gridDisplayComponentBorder'.
     *
     * @param gridDisplayComponentBorder
     * the value of field 'gridDisplayComponentBorder'.
     */
    public void setGridDisplayComponentBorder(
            final PredefinedColorKeyComplexType gridDisplayComponentBorder) {
        this._gridDisplayComponentBorder = gridDisplayComponentBorder;
    }

    /**
     * Sets the value of field 'gridDisplayDefaultCircleBorder'.
     *
     * @param gridDisplayDefaultCircleBorder
     * the value of field 'gridDisplayDefaultCircleBorder'.
     */
    public void setGridDisplayDefaultCircleBorder(
            final PredefinedColorKeyComplexType gridDisplayDefaultCircleBorder) {
        this._gridDisplayDefaultCircleBorder = gridDisplayDefaultCircleBorder;
    }

    /**
     * Sets the value of field 'gridDisplayEmptyImage'.
     *
     * @param gridDisplayEmptyImage
     * the value of field 'gridDisplayEmptyImage'.
     */
    public void setGridDisplayEmptyImage(
            final PredefinedColorKeyComplexType gridDisplayEmptyImage) {
        this._gridDisplayEmptyImage = gridDisplayEmptyImage;
    }

    /**
     * Sets the value of field 'gridDisplayScaleBarSegmentEven'.
     *
     * @param gridDisplayScaleBarSegmentEven
     * the value of field 'gridDisplayScaleBarSegmentEven'.
     */
    public void setGridDisplayScaleBarSegmentEven(
            final PredefinedColorKeyComplexType gridDisplayScaleBarSegmentEven) {
        this._gridDisplayScaleBarSegmentEven = gridDisplayScaleBarSegmentEven;
    }

    /**
     * Sets the value of field 'gridDisplayScaleBarSegmentOdd'.
     *
     * @param gridDisplayScaleBarSegmentOdd
     * the value of field 'gridDisplayScaleBarSegmentOdd'.
     */
    public void setGridDisplayScaleBarSegmentOdd(
            final PredefinedColorKeyComplexType gridDisplayScaleBarSegmentOdd) {
        this._gridDisplayScaleBarSegmentOdd = gridDisplayScaleBarSegmentOdd;
    }

    /**
     * Sets the value of field 'gridDisplaySelectionForeground'.
     *
     * @param gridDisplaySelectionForeground
     * the value of field 'gridDisplaySelectionForeground'.
     */
    public void setGridDisplaySelectionForeground(
            final PredefinedColorKeyComplexType gridDisplaySelectionForeground) {
        this._gridDisplaySelectionForeground = gridDisplaySelectionForeground;
    }

    /**
     * Sets the value of field 'gridDisplaySelectionRectangle'.
     *
     * @param gridDisplaySelectionRectangle
     * the value of field 'gridDisplaySelectionRectangle'.
     */
    public void setGridDisplaySelectionRectangle(
            final PredefinedColorKeyComplexType gridDisplaySelectionRectangle) {
        this._gridDisplaySelectionRectangle = gridDisplaySelectionRectangle;
    }

    /**
     * Sets the value of field 'gridDisplaySketchPoint'.
     *
     * @param gridDisplaySketchPoint
     * the value of field 'gridDisplaySketchPoint'.
     */
    public void setGridDisplaySketchPoint(
            final PredefinedColorKeyComplexType gridDisplaySketchPoint) {
        this._gridDisplaySketchPoint = gridDisplaySketchPoint;
    }

    /**
     * Sets the value of field 'gridDisplayXorAlternation'.
     *
     * @param gridDisplayXorAlternation
     * the value of field 'gridDisplayXorAlternation'.
     */
    public void setGridDisplayXorAlternation(
            final PredefinedColorKeyComplexType gridDisplayXorAlternation) {
        this._gridDisplayXorAlternation = gridDisplayXorAlternation;
    }

    /**
     * Sets the value of field 'gridExcluded1'.
     *
     * @param gridExcluded1
     * the value of field 'gridExcluded1'.
     */
    public void setGridExcluded1(
            final PredefinedColorKeyComplexType gridExcluded1) {
        this._gridExcluded1 = gridExcluded1;
    }

    /**
     * Sets the value of field 'gridExcluded2'.
     *
     * @param gridExcluded2
     * the value of field 'gridExcluded2'.
     */
    public void setGridExcluded2(
            final PredefinedColorKeyComplexType gridExcluded2) {
        this._gridExcluded2 = gridExcluded2;
    }

    /**
     * Sets the value of field 'gridExcluded3'.
     *
     * @param gridExcluded3
     * the value of field 'gridExcluded3'.
     */
    public void setGridExcluded3(
            final PredefinedColorKeyComplexType gridExcluded3) {
        this._gridExcluded3 = gridExcluded3;
    }

    /**
     * Sets the value of field 'gridLines'.
     *
     * @param gridLines
     * the value of field 'gridLines'.
     */
    public void setGridLines(
            final PredefinedColorKeyComplexType gridLines) {
        this._gridLines = gridLines;
    }

    /**
     * Sets the value of field 'hash'.
     *
     * @param hash
     * the value of field 'hash'.
     */
    public void setHash(
            final PredefinedColorKeyComplexType hash) {
        this._hash = hash;
    }

    /**
     * Sets the value of field 'iconLine'.
     *
     * @param iconLine
     * the value of field 'iconLine'.
     */
    public void setIconLine(
            final PredefinedColorKeyComplexType iconLine) {
        this._iconLine = iconLine;
    }

    /**
     * Sets the value of field 'info'.
     *
     * @param info
     * the value of field 'info'.
     */
    public void setInfo(
            final PredefinedColorKeyComplexType info) {
        this._info = info;
    }

    /**
     * Sets the value of field 'infoBlue'.
     *
     * @param infoBlue
     * the value of field 'infoBlue'.
     */
    public void setInfoBlue(
            final PredefinedColorKeyComplexType infoBlue) {
        this._infoBlue = infoBlue;
    }

    /**
     * Sets the value of field 'labelBackground'.
     *
     * @param labelBackground
     * the value of field 'labelBackground'.
     */
    public void setLabelBackground(
            final PredefinedColorKeyComplexType labelBackground) {
        this._labelBackground = labelBackground;
    }

    /**
     * Sets the value of field 'labelForeground'.
     *
     * @param labelForeground
     * the value of field 'labelForeground'.
     */
    public void setLabelForeground(
            final PredefinedColorKeyComplexType labelForeground) {
        this._labelForeground = labelForeground;
    }

    /**
     * Sets the value of field 'locationResultsBorder'.
     *
     * @param locationResultsBorder
     * the value of field 'locationResultsBorder'.
     */
    public void setLocationResultsBorder(
            final PredefinedColorKeyComplexType locationResultsBorder) {
        this._locationResultsBorder = locationResultsBorder;
    }

    /**
     * Sets the value of field 'longitudinalValueMarker'.
     *
     * @param longitudinalValueMarker
     * the value of field 'longitudinalValueMarker'.
     */
    public void setLongitudinalValueMarker(
            final PredefinedColorKeyComplexType longitudinalValueMarker) {
        this._longitudinalValueMarker = longitudinalValueMarker;
    }

    /**
     * Sets the value of field 'lookupRuleDefault'.
     *
     * @param lookupRuleDefault
     * the value of field 'lookupRuleDefault'.
     */
    public void setLookupRuleDefault(
            final PredefinedColorKeyComplexType lookupRuleDefault) {
        this._lookupRuleDefault = lookupRuleDefault;
    }

    /**
     * Sets the value of field 'mapLabelBackground'.
     *
     * @param mapLabelBackground
     * the value of field 'mapLabelBackground'.
     */
    public void setMapLabelBackground(
            final PredefinedColorKeyComplexType mapLabelBackground) {
        this._mapLabelBackground = mapLabelBackground;
    }

    /**
     * Sets the value of field 'mapLabelCurrentTime'.
     *
     * @param mapLabelCurrentTime
     * the value of field 'mapLabelCurrentTime'.
     */
    public void setMapLabelCurrentTime(
            final PredefinedColorKeyComplexType mapLabelCurrentTime) {
        this._mapLabelCurrentTime = mapLabelCurrentTime;
    }

    /**
     * Sets the value of field 'mapSelectionHighlight'.
     *
     * @param mapSelectionHighlight
     * the value of field 'mapSelectionHighlight'.
     */
    public void setMapSelectionHighlight(
            final PredefinedColorKeyComplexType mapSelectionHighlight) {
        this._mapSelectionHighlight = mapSelectionHighlight;
    }

    /**
     * Sets the value of field 'mapSelectionHighlightAlternate'.
     *
     * @param mapSelectionHighlightAlternate
     * the value of field 'mapSelectionHighlightAlternate'.
     */
    public void setMapSelectionHighlightAlternate(
            final PredefinedColorKeyComplexType mapSelectionHighlightAlternate) {
        this._mapSelectionHighlightAlternate = mapSelectionHighlightAlternate;
    }

    /**
     * Sets the value of field 'mapTrackCurrentTime'.
     *
     * @param mapTrackCurrentTime
     * the value of field 'mapTrackCurrentTime'.
     */
    public void setMapTrackCurrentTime(
            final PredefinedColorKeyComplexType mapTrackCurrentTime) {
        this._mapTrackCurrentTime = mapTrackCurrentTime;
    }

    /**
     * Sets the value of field 'mapTrackLine'.
     *
     * @param mapTrackLine
     * the value of field 'mapTrackLine'.
     */
    public void setMapTrackLine(
            final PredefinedColorKeyComplexType mapTrackLine) {
        this._mapTrackLine = mapTrackLine;
    }

    /**
     * Sets the value of field 'menu'.
     *
     * @param menu
     * the value of field 'menu'.
     */
    public void setMenu(
            final PredefinedColorKeyComplexType menu) {
        this._menu = menu;
    }

    /**
     * Sets the value of field 'modelStatusFailedBackground'.
     *
     * @param modelStatusFailedBackground
     * the value of field 'modelStatusFailedBackground'.
     */
    public void setModelStatusFailedBackground(
            final PredefinedColorKeyComplexType modelStatusFailedBackground) {
        this._modelStatusFailedBackground = modelStatusFailedBackground;
    }

    /**
     * Sets the value of field 'modelStatusRunningBackground'.
     *
     * @param modelStatusRunningBackground
     * the value of field 'modelStatusRunningBackground'.
     */
    public void setModelStatusRunningBackground(
            final PredefinedColorKeyComplexType modelStatusRunningBackground) {
        this._modelStatusRunningBackground = modelStatusRunningBackground;
    }

    /**
     * Sets the value of field 'modelStatusSuccessfulBackground'.
     *
     * @param modelStatusSuccessfulBackground
     * the value of field 'modelStatusSuccessfulBackground'.
     */
    public void setModelStatusSuccessfulBackground(
            final PredefinedColorKeyComplexType modelStatusSuccessfulBackground) {
        this._modelStatusSuccessfulBackground = modelStatusSuccessfulBackground;
    }

    /**
     * Sets the value of field 'modelUserProfileBackground'.
     *
     * @param modelUserProfileBackground
     * the value of field 'modelUserProfileBackground'.
     */
    public void setModelUserProfileBackground(
            final PredefinedColorKeyComplexType modelUserProfileBackground) {
        this._modelUserProfileBackground = modelUserProfileBackground;
    }

    /**
     * Sets the value of field 'modelValueSetBackground'.
     *
     * @param modelValueSetBackground
     * the value of field 'modelValueSetBackground'.
     */
    public void setModelValueSetBackground(
            final PredefinedColorKeyComplexType modelValueSetBackground) {
        this._modelValueSetBackground = modelValueSetBackground;
    }

    /**
     * Sets the value of field 'modelValueTunedBackground'.
     *
     * @param modelValueTunedBackground
     * the value of field 'modelValueTunedBackground'.
     */
    public void setModelValueTunedBackground(
            final PredefinedColorKeyComplexType modelValueTunedBackground) {
        this._modelValueTunedBackground = modelValueTunedBackground;
    }

    /**
     * Sets the value of field 'modifierLocked'.
     *
     * @param modifierLocked
     * the value of field 'modifierLocked'.
     */
    public void setModifierLocked(
            final PredefinedColorKeyComplexType modifierLocked) {
        this._modifierLocked = modifierLocked;
    }

    /**
     * Sets the value of field 'modifierPartlyActive'.
     *
     * @param modifierPartlyActive
     * the value of field 'modifierPartlyActive'.
     */
    public void setModifierPartlyActive(
            final PredefinedColorKeyComplexType modifierPartlyActive) {
        this._modifierPartlyActive = modifierPartlyActive;
    }

    /**
     * Sets the value of field 'orange'.
     *
     * @param orange
     * the value of field 'orange'.
     */
    public void setOrange(
            final PredefinedColorKeyComplexType orange) {
        this._orange = orange;
    }

    /**
     * Sets the value of field 'originalValueMarker'.
     *
     * @param originalValueMarker
     * the value of field 'originalValueMarker'.
     */
    public void setOriginalValueMarker(
            final PredefinedColorKeyComplexType originalValueMarker) {
        this._originalValueMarker = originalValueMarker;
    }

    /**
     * Sets the value of field 'panelBackground'.
     *
     * @param panelBackground
     * the value of field 'panelBackground'.
     */
    public void setPanelBackground(
            final PredefinedColorKeyComplexType panelBackground) {
        this._panelBackground = panelBackground;
    }

    /**
     * Sets the value of field 'pcaValueMarker'.
     *
     * @param pcaValueMarker
     * the value of field 'pcaValueMarker'.
     */
    public void setPcaValueMarker(
            final PredefinedColorKeyComplexType pcaValueMarker) {
        this._pcaValueMarker = pcaValueMarker;
    }

    /**
     * Sets the value of field 'percentageDomainMarker'.
     *
     * @param percentageDomainMarker
     * the value of field 'percentageDomainMarker'.
     */
    public void setPercentageDomainMarker(
            final PredefinedColorKeyComplexType percentageDomainMarker) {
        this._percentageDomainMarker = percentageDomainMarker;
    }

    /**
     * Sets the value of field 'plotAnnotationForeground'.
     *
     * @param plotAnnotationForeground
     * the value of field 'plotAnnotationForeground'.
     */
    public void setPlotAnnotationForeground(
            final PredefinedColorKeyComplexType plotAnnotationForeground) {
        this._plotAnnotationForeground = plotAnnotationForeground;
    }

    /**
     * Sets the value of field 'plotAxisLabel'.
     *
     * @param plotAxisLabel
     * the value of field 'plotAxisLabel'.
     */
    public void setPlotAxisLabel(
            final PredefinedColorKeyComplexType plotAxisLabel) {
        this._plotAxisLabel = plotAxisLabel;
    }

    /**
     * Sets the value of field 'plotBackground'.
     *
     * @param plotBackground
     * the value of field 'plotBackground'.
     */
    public void setPlotBackground(
            final PredefinedColorKeyComplexType plotBackground) {
        this._plotBackground = plotBackground;
    }

    /**
     * Sets the value of field 'plotGridLine'.
     *
     * @param plotGridLine
     * the value of field 'plotGridLine'.
     */
    public void setPlotGridLine(
            final PredefinedColorKeyComplexType plotGridLine) {
        this._plotGridLine = plotGridLine;
    }

    /**
     * Sets the value of field 'plotLabel'.
     *
     * @param plotLabel
     * the value of field 'plotLabel'.
     */
    public void setPlotLabel(
            final PredefinedColorKeyComplexType plotLabel) {
        this._plotLabel = plotLabel;
    }

    /**
     * Sets the value of field 'plotLegendLabel'.
     *
     * @param plotLegendLabel
     * the value of field 'plotLegendLabel'.
     */
    public void setPlotLegendLabel(
            final PredefinedColorKeyComplexType plotLegendLabel) {
        this._plotLegendLabel = plotLegendLabel;
    }

    /**
     * Sets the value of field 'plotLegendLabelSelected'.
     *
     * @param plotLegendLabelSelected
     * the value of field 'plotLegendLabelSelected'.
     */
    public void setPlotLegendLabelSelected(
            final PredefinedColorKeyComplexType plotLegendLabelSelected) {
        this._plotLegendLabelSelected = plotLegendLabelSelected;
    }

    /**
     * Sets the value of field 'plotLongitudinalMaximum'.
     *
     * @param plotLongitudinalMaximum
     * the value of field 'plotLongitudinalMaximum'.
     */
    public void setPlotLongitudinalMaximum(
            final PredefinedColorKeyComplexType plotLongitudinalMaximum) {
        this._plotLongitudinalMaximum = plotLongitudinalMaximum;
    }

    /**
     * Sets the value of field 'plotLongitudinalMinimum'.
     *
     * @param plotLongitudinalMinimum
     * the value of field 'plotLongitudinalMinimum'.
     */
    public void setPlotLongitudinalMinimum(
            final PredefinedColorKeyComplexType plotLongitudinalMinimum) {
        this._plotLongitudinalMinimum = plotLongitudinalMinimum;
    }

    /**
     * Sets the value of field 'plotLongitudinalRiverBed'.
     *
     * @param plotLongitudinalRiverBed
     * the value of field 'plotLongitudinalRiverBed'.
     */
    public void setPlotLongitudinalRiverBed(
            final PredefinedColorKeyComplexType plotLongitudinalRiverBed) {
        this._plotLongitudinalRiverBed = plotLongitudinalRiverBed;
    }

    /**
     * Sets the value of field 'plotLongitudinalValue'.
     *
     * @param plotLongitudinalValue
     * the value of field 'plotLongitudinalValue'.
     */
    public void setPlotLongitudinalValue(
            final PredefinedColorKeyComplexType plotLongitudinalValue) {
        this._plotLongitudinalValue = plotLongitudinalValue;
    }

    /**
     * Sets the value of field 'plotLongitudinalValueMarker'.
     *
     * @param plotLongitudinalValueMarker
     * the value of field 'plotLongitudinalValueMarker'.
     */
    public void setPlotLongitudinalValueMarker(
            final PredefinedColorKeyComplexType plotLongitudinalValueMarker) {
        this._plotLongitudinalValueMarker = plotLongitudinalValueMarker;
    }

    /**
     * Sets the value of field 'plotSlideBackground'.
     *
     * @param plotSlideBackground
     * the value of field 'plotSlideBackground'.
     */
    public void setPlotSlideBackground(
            final PredefinedColorKeyComplexType plotSlideBackground) {
        this._plotSlideBackground = plotSlideBackground;
    }

    /**
     * Sets the value of field 'plotTickLabel'.
     *
     * @param plotTickLabel
     * the value of field 'plotTickLabel'.
     */
    public void setPlotTickLabel(
            final PredefinedColorKeyComplexType plotTickLabel) {
        this._plotTickLabel = plotTickLabel;
    }

    /**
     * Sets the value of field 'plotTickMark'.
     *
     * @param plotTickMark
     * the value of field 'plotTickMark'.
     */
    public void setPlotTickMark(
            final PredefinedColorKeyComplexType plotTickMark) {
        this._plotTickMark = plotTickMark;
    }

    /**
     * Sets the value of field 'plotUnitInside'.
     *
     * @param plotUnitInside
     * the value of field 'plotUnitInside'.
     */
    public void setPlotUnitInside(
            final PredefinedColorKeyComplexType plotUnitInside) {
        this._plotUnitInside = plotUnitInside;
    }

    /**
     * Sets the value of field 'plotUnitOutside'.
     *
     * @param plotUnitOutside
     * the value of field 'plotUnitOutside'.
     */
    public void setPlotUnitOutside(
            final PredefinedColorKeyComplexType plotUnitOutside) {
        this._plotUnitOutside = plotUnitOutside;
    }

    /**
     * Sets the value of field 'plotWhatIfAxisLabel'.
     *
     * @param plotWhatIfAxisLabel
     * the value of field 'plotWhatIfAxisLabel'.
     */
    public void setPlotWhatIfAxisLabel(
            final PredefinedColorKeyComplexType plotWhatIfAxisLabel) {
        this._plotWhatIfAxisLabel = plotWhatIfAxisLabel;
    }

    /**
     * Sets the value of field 'plotWhatIfTickLabel'.
     *
     * @param plotWhatIfTickLabel
     * the value of field 'plotWhatIfTickLabel'.
     */
    public void setPlotWhatIfTickLabel(
            final PredefinedColorKeyComplexType plotWhatIfTickLabel) {
        this._plotWhatIfTickLabel = plotWhatIfTickLabel;
    }

    /**
     * Sets the value of field 'plotWhatIfTickMark'.
     *
     * @param plotWhatIfTickMark
     * the value of field 'plotWhatIfTickMark'.
     */
    public void setPlotWhatIfTickMark(
            final PredefinedColorKeyComplexType plotWhatIfTickMark) {
        this._plotWhatIfTickMark = plotWhatIfTickMark;
    }

    /**
     * Sets the value of field 'polygon'.
     *
     * @param polygon
     * the value of field 'polygon'.
     */
    public void setPolygon(
            final PredefinedColorKeyComplexType polygon) {
        this._polygon = polygon;
    }

    /**
     * Sets the value of field 'polygonSelected'.
     *
     * @param polygonSelected
     * the value of field 'polygonSelected'.
     */
    public void setPolygonSelected(
            final PredefinedColorKeyComplexType polygonSelected) {
        this._polygonSelected = polygonSelected;
    }

    /**
     * Sets the value of field 'rainDomainMarker'.
     *
     * @param rainDomainMarker
     * the value of field 'rainDomainMarker'.
     */
    public void setRainDomainMarker(
            final PredefinedColorKeyComplexType rainDomainMarker) {
        this._rainDomainMarker = rainDomainMarker;
    }

    /**
     * Sets the value of field 'red'.
     *
     * @param red
     * the value of field 'red'.
     */
    public void setRed(
            final PredefinedColorKeyComplexType red) {
        this._red = red;
    }

    /**
     * Sets the value of field 'scalarPlotMarker'.
     *
     * @param scalarPlotMarker
     * the value of field 'scalarPlotMarker'.
     */
    public void setScalarPlotMarker(
            final PredefinedColorKeyComplexType scalarPlotMarker) {
        this._scalarPlotMarker = scalarPlotMarker;
    }

    /**
     * Sets the value of field 'scatterPlotSelectionBackground'.
     *
     * @param scatterPlotSelectionBackground
     * the value of field 'scatterPlotSelectionBackground'.
     */
    public void setScatterPlotSelectionBackground(
            final PredefinedColorKeyComplexType scatterPlotSelectionBackground) {
        this._scatterPlotSelectionBackground = scatterPlotSelectionBackground;
    }

    /**
     * Sets the value of field 'scenarioEditorDialogBackground'.
     *
     * @param scenarioEditorDialogBackground
     * the value of field 'scenarioEditorDialogBackground'.
     */
    public void setScenarioEditorDialogBackground(
            final PredefinedColorKeyComplexType scenarioEditorDialogBackground) {
        this._scenarioEditorDialogBackground = scenarioEditorDialogBackground;
    }

    /**
     * Sets the value of field 'scenarioEditorTitleBackground'.
     *
     * @param scenarioEditorTitleBackground
     * the value of field 'scenarioEditorTitleBackground'.
     */
    public void setScenarioEditorTitleBackground(
            final PredefinedColorKeyComplexType scenarioEditorTitleBackground) {
        this._scenarioEditorTitleBackground = scenarioEditorTitleBackground;
    }

    /**
     * Sets the value of field 'scrollbar'.
     *
     * @param scrollbar
     * the value of field 'scrollbar'.
     */
    public void setScrollbar(
            final PredefinedColorKeyComplexType scrollbar) {
        this._scrollbar = scrollbar;
    }

    /**
     * Sets the value of field 'selectionBackground'.
     *
     * @param selectionBackground
     * the value of field 'selectionBackground'.
     */
    public void setSelectionBackground(
            final PredefinedColorKeyComplexType selectionBackground) {
        this._selectionBackground = selectionBackground;
    }

    /**
     * Sets the value of field 'selectionBorder'.
     *
     * @param selectionBorder
     * the value of field 'selectionBorder'.
     */
    public void setSelectionBorder(
            final PredefinedColorKeyComplexType selectionBorder) {
        this._selectionBorder = selectionBorder;
    }

    /**
     * Sets the value of field 'selectionBorderBackground'.
     *
     * @param selectionBorderBackground
     * the value of field 'selectionBorderBackground'.
     */
    public void setSelectionBorderBackground(
            final PredefinedColorKeyComplexType selectionBorderBackground) {
        this._selectionBorderBackground = selectionBorderBackground;
    }

    /**
     * Sets the value of field 'selectionForeground'.
     *
     * @param selectionForeground
     * the value of field 'selectionForeground'.
     */
    public void setSelectionForeground(
            final PredefinedColorKeyComplexType selectionForeground) {
        this._selectionForeground = selectionForeground;
    }

    /**
     * Sets the value of field 'separatorForeground'.
     *
     * @param separatorForeground
     * the value of field 'separatorForeground'.
     */
    public void setSeparatorForeground(
            final PredefinedColorKeyComplexType separatorForeground) {
        this._separatorForeground = separatorForeground;
    }

    /**
     * Sets the value of field 'shapeDefaultBackground'.
     *
     * @param shapeDefaultBackground
     * the value of field 'shapeDefaultBackground'.
     */
    public void setShapeDefaultBackground(
            final PredefinedColorKeyComplexType shapeDefaultBackground) {
        this._shapeDefaultBackground = shapeDefaultBackground;
    }

    /**
     * Sets the value of field 'shapeFillColor'.
     *
     * @param shapeFillColor
     * the value of field 'shapeFillColor'.
     */
    public void setShapeFillColor(
            final PredefinedColorKeyComplexType shapeFillColor) {
        this._shapeFillColor = shapeFillColor;
    }

    /**
     * Sets the value of field 'shapeIconFill'.
     *
     * @param shapeIconFill
     * the value of field 'shapeIconFill'.
     */
    public void setShapeIconFill(
            final PredefinedColorKeyComplexType shapeIconFill) {
        this._shapeIconFill = shapeIconFill;
    }

    /**
     * Sets the value of field 'shapeIconLine'.
     *
     * @param shapeIconLine
     * the value of field 'shapeIconLine'.
     */
    public void setShapeIconLine(
            final PredefinedColorKeyComplexType shapeIconLine) {
        this._shapeIconLine = shapeIconLine;
    }

    /**
     * Sets the value of field 'sliderPanelBackgroundChanged'.
     *
     * @param sliderPanelBackgroundChanged
     * the value of field 'sliderPanelBackgroundChanged'.
     */
    public void setSliderPanelBackgroundChanged(
            final PredefinedColorKeyComplexType sliderPanelBackgroundChanged) {
        this._sliderPanelBackgroundChanged = sliderPanelBackgroundChanged;
    }

    /**
     * Sets the value of field 'sliderThumb'.
     *
     * @param sliderThumb
     * the value of field 'sliderThumb'.
     */
    public void setSliderThumb(
            final PredefinedColorKeyComplexType sliderThumb) {
        this._sliderThumb = sliderThumb;
    }

    /**
     * Sets the value of field 'sortIcon'.
     *
     * @param sortIcon
     * the value of field 'sortIcon'.
     */
    public void setSortIcon(
            final PredefinedColorKeyComplexType sortIcon) {
        this._sortIcon = sortIcon;
    }

    /**
     * Sets the value of field 'statisticsXyEditable'.
     *
     * @param statisticsXyEditable
     * the value of field 'statisticsXyEditable'.
     */
    public void setStatisticsXyEditable(
            final PredefinedColorKeyComplexType statisticsXyEditable) {
        this._statisticsXyEditable = statisticsXyEditable;
    }

    /**
     * Sets the value of field 'statisticsXyNonEditable'.
     *
     * @param statisticsXyNonEditable
     * the value of field 'statisticsXyNonEditable'.
     */
    public void setStatisticsXyNonEditable(
            final PredefinedColorKeyComplexType statisticsXyNonEditable) {
        this._statisticsXyNonEditable = statisticsXyNonEditable;
    }

    /**
     * Sets the value of field 'statusBarCapacity'.
     *
     * @param statusBarCapacity
     * the value of field 'statusBarCapacity'.
     */
    public void setStatusBarCapacity(
            final PredefinedColorKeyComplexType statusBarCapacity) {
        this._statusBarCapacity = statusBarCapacity;
    }

    /**
     * Sets the value of field 'statusBarCapacityWarning'.
     *
     * @param statusBarCapacityWarning
     * the value of field 'statusBarCapacityWarning'.
     */
    public void setStatusBarCapacityWarning(
            final PredefinedColorKeyComplexType statusBarCapacityWarning) {
        this._statusBarCapacityWarning = statusBarCapacityWarning;
    }

    /**
     * Sets the value of field 'statusBarConnecting'.
     *
     * @param statusBarConnecting
     * the value of field 'statusBarConnecting'.
     */
    public void setStatusBarConnecting(
            final PredefinedColorKeyComplexType statusBarConnecting) {
        this._statusBarConnecting = statusBarConnecting;
    }

    /**
     * Sets the value of field 'statusBarFailover'.
     *
     * @param statusBarFailover
     * the value of field 'statusBarFailover'.
     */
    public void setStatusBarFailover(
            final PredefinedColorKeyComplexType statusBarFailover) {
        this._statusBarFailover = statusBarFailover;
    }

    /**
     * Sets the value of field 'statusBarFinished'.
     *
     * @param statusBarFinished
     * the value of field 'statusBarFinished'.
     */
    public void setStatusBarFinished(
            final PredefinedColorKeyComplexType statusBarFinished) {
        this._statusBarFinished = statusBarFinished;
    }

    /**
     * Sets the value of field 'statusBarForeground'.
     *
     * @param statusBarForeground
     * the value of field 'statusBarForeground'.
     */
    public void setStatusBarForeground(
            final PredefinedColorKeyComplexType statusBarForeground) {
        this._statusBarForeground = statusBarForeground;
    }

    /**
     * Sets the value of field 'statusBarIndexingBackground'.
     *
     * @param statusBarIndexingBackground
     * the value of field 'statusBarIndexingBackground'.
     */
    public void setStatusBarIndexingBackground(
            final PredefinedColorKeyComplexType statusBarIndexingBackground) {
        this._statusBarIndexingBackground = statusBarIndexingBackground;
    }

    /**
     * Sets the value of field 'statusBarLabelHoverColor'.
     *
     * @param statusBarLabelHoverColor
     * the value of field 'statusBarLabelHoverColor'.
     */
    public void setStatusBarLabelHoverColor(
            final PredefinedColorKeyComplexType statusBarLabelHoverColor) {
        this._statusBarLabelHoverColor = statusBarLabelHoverColor;
    }

    /**
     * Sets the value of field 'statusBarLoggedOff'.
     *
     * @param statusBarLoggedOff
     * the value of field 'statusBarLoggedOff'.
     */
    public void setStatusBarLoggedOff(
            final PredefinedColorKeyComplexType statusBarLoggedOff) {
        this._statusBarLoggedOff = statusBarLoggedOff;
    }

    /**
     * Sets the value of field 'statusBarLoggedOn'.
     *
     * @param statusBarLoggedOn
     * the value of field 'statusBarLoggedOn'.
     */
    public void setStatusBarLoggedOn(
            final PredefinedColorKeyComplexType statusBarLoggedOn) {
        this._statusBarLoggedOn = statusBarLoggedOn;
    }

    /**
     * Sets the value of field 'statusBarOkForeground'.
     *
     * @param statusBarOkForeground
     * the value of field 'statusBarOkForeground'.
     */
    public void setStatusBarOkForeground(
            final PredefinedColorKeyComplexType statusBarOkForeground) {
        this._statusBarOkForeground = statusBarOkForeground;
    }

    /**
     * Sets the value of field 'statusBarProgress'.
     *
     * @param statusBarProgress
     * the value of field 'statusBarProgress'.
     */
    public void setStatusBarProgress(
            final PredefinedColorKeyComplexType statusBarProgress) {
        this._statusBarProgress = statusBarProgress;
    }

    /**
     * Sets the value of field 'statusBarProgressOc'.
     *
     * @param statusBarProgressOc
     * the value of field 'statusBarProgressOc'.
     */
    public void setStatusBarProgressOc(
            final PredefinedColorKeyComplexType statusBarProgressOc) {
        this._statusBarProgressOc = statusBarProgressOc;
    }

    /**
     * Sets the value of field 'statusBarRollingBarrel'.
     *
     * @param statusBarRollingBarrel
     * the value of field 'statusBarRollingBarrel'.
     */
    public void setStatusBarRollingBarrel(
            final PredefinedColorKeyComplexType statusBarRollingBarrel) {
        this._statusBarRollingBarrel = statusBarRollingBarrel;
    }

    /**
     * Sets the value of field 'statusBarSynchronising'.
     *
     * @param statusBarSynchronising
     * the value of field 'statusBarSynchronising'.
     */
    public void setStatusBarSynchronising(
            final PredefinedColorKeyComplexType statusBarSynchronising) {
        this._statusBarSynchronising = statusBarSynchronising;
    }

    /**
     * Sets the value of field 'statusBarTimePausedBackground'.
     *
     * @param statusBarTimePausedBackground
     * the value of field 'statusBarTimePausedBackground'.
     */
    public void setStatusBarTimePausedBackground(
            final PredefinedColorKeyComplexType statusBarTimePausedBackground) {
        this._statusBarTimePausedBackground = statusBarTimePausedBackground;
    }

    /**
     * Sets the value of field 'tableBackground'.
     *
     * @param tableBackground
     * the value of field 'tableBackground'.
     */
    public void setTableBackground(
            final PredefinedColorKeyComplexType tableBackground) {
        this._tableBackground = tableBackground;
    }

    /**
     * Sets the value of field 'tableCellBackground'.
     *
     * @param tableCellBackground
     * the value of field 'tableCellBackground'.
     */
    public void setTableCellBackground(
            final PredefinedColorKeyComplexType tableCellBackground) {
        this._tableCellBackground = tableCellBackground;
    }

    /**
     * Sets the value of field 'tableCellBoxWhiskerCategoryBackground'.
     *
     * @param tableCellBoxWhiskerCategoryBackground
     * the value of field 'tableCellBoxWhiskerCategoryBackground'.
     */
    public void setTableCellBoxWhiskerCategoryBackground(
            final PredefinedColorKeyComplexType tableCellBoxWhiskerCategoryBackground) {
        this._tableCellBoxWhiskerCategoryBackground = tableCellBoxWhiskerCategoryBackground;
    }

    /**
     * Sets the value of field 'tableCellBoxWhiskerValuesBackground'
     * .
     *
     * @param tableCellBoxWhiskerValuesBackground
     * the value of field 'tableCellBoxWhiskerValuesBackground'.
     */
    public void setTableCellBoxWhiskerValuesBackground(
            final PredefinedColorKeyComplexType tableCellBoxWhiskerValuesBackground) {
        this._tableCellBoxWhiskerValuesBackground = tableCellBoxWhiskerValuesBackground;
    }

    /**
     * Sets the value of field 'tableCellCalibrationBackground'.
     *
     * @param tableCellCalibrationBackground
     * the value of field 'tableCellCalibrationBackground'.
     */
    public void setTableCellCalibrationBackground(
            final PredefinedColorKeyComplexType tableCellCalibrationBackground) {
        this._tableCellCalibrationBackground = tableCellCalibrationBackground;
    }

    /**
     * Sets the value of field 'tableCellCalibrationBackgroundChanged'.
     *
     * @param tableCellCalibrationBackgroundChanged
     * the value of field 'tableCellCalibrationBackgroundChanged'.
     */
    public void setTableCellCalibrationBackgroundChanged(
            final PredefinedColorKeyComplexType tableCellCalibrationBackgroundChanged) {
        this._tableCellCalibrationBackgroundChanged = tableCellCalibrationBackgroundChanged;
    }

    /**
     * Sets the value of field 'tableCellCalibrationForeground'.
     *
     * @param tableCellCalibrationForeground
     * the value of field 'tableCellCalibrationForeground'.
     */
    public void setTableCellCalibrationForeground(
            final PredefinedColorKeyComplexType tableCellCalibrationForeground) {
        this._tableCellCalibrationForeground = tableCellCalibrationForeground;
    }

    /**
     * Sets the value of field 'tableCellCalibrationForegroundSelected'.
     *
     * @param tableCellCalibrationForegroundSelected
     * the value of field 'tableCellCalibrationForegroundSelected'.
     */
    public void setTableCellCalibrationForegroundSelected(
            final PredefinedColorKeyComplexType tableCellCalibrationForegroundSelected) {
        this._tableCellCalibrationForegroundSelected = tableCellCalibrationForegroundSelected;
    }

    /**
     * Sets the value of field 'tableCellChangedAndCommitted'.
     *
     * @param tableCellChangedAndCommitted
     * the value of field 'tableCellChangedAndCommitted'.
     */
    public void setTableCellChangedAndCommitted(
            final PredefinedColorKeyComplexType tableCellChangedAndCommitted) {
        this._tableCellChangedAndCommitted = tableCellChangedAndCommitted;
    }

    /**
     * Sets the value of field 'tableCellChangedAndUncommitted'.
     *
     * @param tableCellChangedAndUncommitted
     * the value of field 'tableCellChangedAndUncommitted'.
     */
    public void setTableCellChangedAndUncommitted(
            final PredefinedColorKeyComplexType tableCellChangedAndUncommitted) {
        this._tableCellChangedAndUncommitted = tableCellChangedAndUncommitted;
    }

    /**
     * Sets the value of field 'tableCellChangedBackground'.
     *
     * @param tableCellChangedBackground
     * the value of field 'tableCellChangedBackground'.
     */
    public void setTableCellChangedBackground(
            final PredefinedColorKeyComplexType tableCellChangedBackground) {
        this._tableCellChangedBackground = tableCellChangedBackground;
    }

    /**
     * Sets the value of field 'tableCellChangedForeground'.
     *
     * @param tableCellChangedForeground
     * the value of field 'tableCellChangedForeground'.
     */
    public void setTableCellChangedForeground(
            final PredefinedColorKeyComplexType tableCellChangedForeground) {
        this._tableCellChangedForeground = tableCellChangedForeground;
    }

    /**
     * Sets the value of field 'tableCellColorPendingBackground'.
     *
     * @param tableCellColorPendingBackground
     * the value of field 'tableCellColorPendingBackground'.
     */
    public void setTableCellColorPendingBackground(
            final PredefinedColorKeyComplexType tableCellColorPendingBackground) {
        this._tableCellColorPendingBackground = tableCellColorPendingBackground;
    }

    /**
     * Sets the value of field 'tableCellColorUnknownBackground'.
     *
     * @param tableCellColorUnknownBackground
     * the value of field 'tableCellColorUnknownBackground'.
     */
    public void setTableCellColorUnknownBackground(
            final PredefinedColorKeyComplexType tableCellColorUnknownBackground) {
        this._tableCellColorUnknownBackground = tableCellColorUnknownBackground;
    }

    /**
     * Sets the value of field 'tableCellColumnHeaderBackground'.
     *
     * @param tableCellColumnHeaderBackground
     * the value of field 'tableCellColumnHeaderBackground'.
     */
    public void setTableCellColumnHeaderBackground(
            final PredefinedColorKeyComplexType tableCellColumnHeaderBackground) {
        this._tableCellColumnHeaderBackground = tableCellColumnHeaderBackground;
    }

    /**
     * Sets the value of field 'tableCellColumnHeaderForeground'.
     *
     * @param tableCellColumnHeaderForeground
     * the value of field 'tableCellColumnHeaderForeground'.
     */
    public void setTableCellColumnHeaderForeground(
            final PredefinedColorKeyComplexType tableCellColumnHeaderForeground) {
        this._tableCellColumnHeaderForeground = tableCellColumnHeaderForeground;
    }

    /**
     * Sets the value of field 'tableCellColumnHeaderIdForeground'.
     *
     * @param tableCellColumnHeaderIdForeground
     * the value of field 'tableCellColumnHeaderIdForeground'.
     */
    public void setTableCellColumnHeaderIdForeground(
            final PredefinedColorKeyComplexType tableCellColumnHeaderIdForeground) {
        this._tableCellColumnHeaderIdForeground = tableCellColumnHeaderIdForeground;
    }

    /**
     * Sets the value of field 'tableCellConfigActiveBackground'.
     *
     * @param tableCellConfigActiveBackground
     * the value of field 'tableCellConfigActiveBackground'.
     */
    public void setTableCellConfigActiveBackground(
            final PredefinedColorKeyComplexType tableCellConfigActiveBackground) {
        this._tableCellConfigActiveBackground = tableCellConfigActiveBackground;
    }

    /**
     * Sets the value of field 'tableCellConfigActiveForeground'.
     *
     * @param tableCellConfigActiveForeground
     * the value of field 'tableCellConfigActiveForeground'.
     */
    public void setTableCellConfigActiveForeground(
            final PredefinedColorKeyComplexType tableCellConfigActiveForeground) {
        this._tableCellConfigActiveForeground = tableCellConfigActiveForeground;
    }

    /**
     * Sets the value of field
     * 'tableCellConfigInactiveBackground'.
     *
     * @param tableCellConfigInactiveBackground
     * the value of field 'tableCellConfigInactiveBackground'.
     */
    public void setTableCellConfigInactiveBackground(
            final PredefinedColorKeyComplexType tableCellConfigInactiveBackground) {
        this._tableCellConfigInactiveBackground = tableCellConfigInactiveBackground;
    }

    /**
     * Sets the value of field
     * 'tableCellConfigInactiveForeground'.
     *
     * @param tableCellConfigInactiveForeground
     * the value of field 'tableCellConfigInactiveForeground'.
     */
    public void setTableCellConfigInactiveForeground(
            final PredefinedColorKeyComplexType tableCellConfigInactiveForeground) {
        this._tableCellConfigInactiveForeground = tableCellConfigInactiveForeground;
    }

    /**
     * Sets the value of field 'tableCellDashedBorder'.
     *
     * @param tableCellDashedBorder
     * the value of field 'tableCellDashedBorder'.
     */
    public void setTableCellDashedBorder(
            final PredefinedColorKeyComplexType tableCellDashedBorder) {
        this._tableCellDashedBorder = tableCellDashedBorder;
    }

    /**
     * Sets the value of field 'tableCellDateBackground'.
     *
     * @param tableCellDateBackground
     * the value of field 'tableCellDateBackground'.
     */
    public void setTableCellDateBackground(
            final PredefinedColorKeyComplexType tableCellDateBackground) {
        this._tableCellDateBackground = tableCellDateBackground;
    }

    /**
     * Sets the value of field 'tableCellDateBeforeTzeroBackground'
     * .
     *
     * @param tableCellDateBeforeTzeroBackground
     * the value of field 'tableCellDateBeforeTzeroBackground'.
     */
    public void setTableCellDateBeforeTzeroBackground(
            final PredefinedColorKeyComplexType tableCellDateBeforeTzeroBackground) {
        this._tableCellDateBeforeTzeroBackground = tableCellDateBeforeTzeroBackground;
    }

    /**
     * Sets the value of field 'tableCellDateMidnightBackground'.
     *
     * @param tableCellDateMidnightBackground
     * the value of field 'tableCellDateMidnightBackground'.
     */
    public void setTableCellDateMidnightBackground(
            final PredefinedColorKeyComplexType tableCellDateMidnightBackground) {
        this._tableCellDateMidnightBackground = tableCellDateMidnightBackground;
    }

    /**
     * Sets the value of field 'tableCellDateText'.
     *
     * @param tableCellDateText
     * the value of field 'tableCellDateText'.
     */
    public void setTableCellDateText(
            final PredefinedColorKeyComplexType tableCellDateText) {
        this._tableCellDateText = tableCellDateText;
    }

    /**
     * Sets the value of field 'tableCellDateTextInvalidDate'.
     *
     * @param tableCellDateTextInvalidDate
     * the value of field 'tableCellDateTextInvalidDate'.
     */
    public void setTableCellDateTextInvalidDate(
            final PredefinedColorKeyComplexType tableCellDateTextInvalidDate) {
        this._tableCellDateTextInvalidDate = tableCellDateTextInvalidDate;
    }

    /**
     * Sets the value of field 'tableCellDisabledBackground'.
     *
     * @param tableCellDisabledBackground
     * the value of field 'tableCellDisabledBackground'.
     */
    public void setTableCellDisabledBackground(
            final PredefinedColorKeyComplexType tableCellDisabledBackground) {
        this._tableCellDisabledBackground = tableCellDisabledBackground;
    }

    /**
     * Sets the value of field 'tableCellEditableBackground'.
     *
     * @param tableCellEditableBackground
     * the value of field 'tableCellEditableBackground'.
     */
    public void setTableCellEditableBackground(
            final PredefinedColorKeyComplexType tableCellEditableBackground) {
        this._tableCellEditableBackground = tableCellEditableBackground;
    }

    /**
     * Sets the value of field
     * 'tableCellEditableMissingBackground'.
     *
     * @param tableCellEditableMissingBackground
     * the value of field 'tableCellEditableMissingBackground'.
     */
    public void setTableCellEditableMissingBackground(
            final PredefinedColorKeyComplexType tableCellEditableMissingBackground) {
        this._tableCellEditableMissingBackground = tableCellEditableMissingBackground;
    }

    /**
     * Sets the value of field 'tableCellFilteredBackground'.
     *
     * @param tableCellFilteredBackground
     * the value of field 'tableCellFilteredBackground'.
     */
    public void setTableCellFilteredBackground(
            final PredefinedColorKeyComplexType tableCellFilteredBackground) {
        this._tableCellFilteredBackground = tableCellFilteredBackground;
    }

    /**
     * Sets the value of field
     * 'tableCellForecastExpiredForeground'.
     *
     * @param tableCellForecastExpiredForeground
     * the value of field 'tableCellForecastExpiredForeground'.
     */
    public void setTableCellForecastExpiredForeground(
            final PredefinedColorKeyComplexType tableCellForecastExpiredForeground) {
        this._tableCellForecastExpiredForeground = tableCellForecastExpiredForeground;
    }

    /**
     * Sets the value of field 'tableCellForeground'.
     *
     * @param tableCellForeground
     * the value of field 'tableCellForeground'.
     */
    public void setTableCellForeground(
            final PredefinedColorKeyComplexType tableCellForeground) {
        this._tableCellForeground = tableCellForeground;
    }

    /**
     * Sets the value of field 'tableCellHeaderBackground'.
     *
     * @param tableCellHeaderBackground
     * the value of field 'tableCellHeaderBackground'.
     */
    public void setTableCellHeaderBackground(
            final PredefinedColorKeyComplexType tableCellHeaderBackground) {
        this._tableCellHeaderBackground = tableCellHeaderBackground;
    }

    /**
     * Sets the value of field 'tableCellLineBorder'.
     *
     * @param tableCellLineBorder
     * the value of field 'tableCellLineBorder'.
     */
    public void setTableCellLineBorder(
            final PredefinedColorKeyComplexType tableCellLineBorder) {
        this._tableCellLineBorder = tableCellLineBorder;
    }

    /**
     * Sets the value of field 'tableCellNeverImportedBackground'.
     *
     * @param tableCellNeverImportedBackground
     * the value of field 'tableCellNeverImportedBackground'.
     */
    public void setTableCellNeverImportedBackground(
            final PredefinedColorKeyComplexType tableCellNeverImportedBackground) {
        this._tableCellNeverImportedBackground = tableCellNeverImportedBackground;
    }

    /**
     * Sets the value of field
     * 'tableCellNotEditableBackground'.
     *
     * @param tableCellNotEditableBackground
     * the value of field 'tableCellNotEditableBackground'.
     */
    public void setTableCellNotEditableBackground(
            final PredefinedColorKeyComplexType tableCellNotEditableBackground) {
        this._tableCellNotEditableBackground = tableCellNotEditableBackground;
    }

    /**
     * Sets the value of field
     * 'tableCellRunInfoRowSelectedBackground'.
     *
     * @param tableCellRunInfoRowSelectedBackground
     * the value of field 'tableCellRunInfoRowSelectedBackground'.
     */
    public void setTableCellRunInfoRowSelectedBackground(
            final PredefinedColorKeyComplexType tableCellRunInfoRowSelectedBackground) {
        this._tableCellRunInfoRowSelectedBackground = tableCellRunInfoRowSelectedBackground;
    }

    /**
     * Sets the value of field 'tableCellRunningBackground'.
     *
     * @param tableCellRunningBackground
     * the value of field 'tableCellRunningBackground'.
     */
    public void setTableCellRunningBackground(
            final PredefinedColorKeyComplexType tableCellRunningBackground) {
        this._tableCellRunningBackground = tableCellRunningBackground;
    }

    /**
     * Sets the value of field 'tableCellSavedForeground'.
     *
     * @param tableCellSavedForeground
     * the value of field 'tableCellSavedForeground'.
     */
    public void setTableCellSavedForeground(
            final PredefinedColorKeyComplexType tableCellSavedForeground) {
        this._tableCellSavedForeground = tableCellSavedForeground;
    }

    /**
     * Sets the value of field 'tableCellSelectedBackground'.
     *
     * @param tableCellSelectedBackground
     * the value of field 'tableCellSelectedBackground'.
     */
    public void setTableCellSelectedBackground(
            final PredefinedColorKeyComplexType tableCellSelectedBackground) {
        this._tableCellSelectedBackground = tableCellSelectedBackground;
    }

    /**
     * Sets the value of field 'tableCellSelectedForeground'.
     *
     * @param tableCellSelectedForeground
     * the value of field 'tableCellSelectedForeground'.
     */
    public void setTableCellSelectedForeground(
            final PredefinedColorKeyComplexType tableCellSelectedForeground) {
        this._tableCellSelectedForeground = tableCellSelectedForeground;
    }

    /**
     * Sets the value of field 'tableCellSelectionBorder'.
     *
     * @param tableCellSelectionBorder
     * the value of field 'tableCellSelectionBorder'.
     */
    public void setTableCellSelectionBorder(
            final PredefinedColorKeyComplexType tableCellSelectionBorder) {
        this._tableCellSelectionBorder = tableCellSelectionBorder;
    }

    /**
     * Sets the value of field 'tableCellTimeSeriesBorder'.
     *
     * @param tableCellTimeSeriesBorder
     * the value of field 'tableCellTimeSeriesBorder'.
     */
    public void setTableCellTimeSeriesBorder(
            final PredefinedColorKeyComplexType tableCellTimeSeriesBorder) {
        this._tableCellTimeSeriesBorder = tableCellTimeSeriesBorder;
    }

    /**
     * Sets the value of field 'tableRowTabBackground'.
     *
     * @param tableRowTabBackground
     * the value of field 'tableRowTabBackground'.
     */
    public void setTableRowTabBackground(
            final PredefinedColorKeyComplexType tableRowTabBackground) {
        this._tableRowTabBackground = tableRowTabBackground;
    }

    /**
     * Sets the value of field 'text'.
     *
     * @param text
     * the value of field 'text'.
     */
    public void setText(
            final PredefinedColorKeyComplexType text) {
        this._text = text;
    }

    /**
     * Sets the value of field 'textBackground'.
     *
     * @param textBackground
     * the value of field 'textBackground'.
     */
    public void setTextBackground(
            final PredefinedColorKeyComplexType textBackground) {
        this._textBackground = textBackground;
    }

    /**
     * Sets the value of field 'textBorder'.
     *
     * @param textBorder
     * the value of field 'textBorder'.
     */
    public void setTextBorder(
            final PredefinedColorKeyComplexType textBorder) {
        this._textBorder = textBorder;
    }

    /**
     * Sets the value of field 'textDisabled'.
     *
     * @param textDisabled
     * the value of field 'textDisabled'.
     */
    public void setTextDisabled(
            final PredefinedColorKeyComplexType textDisabled) {
        this._textDisabled = textDisabled;
    }

    /**
     * Sets the value of field 'textForeground'.
     *
     * @param textForeground
     * the value of field 'textForeground'.
     */
    public void setTextForeground(
            final PredefinedColorKeyComplexType textForeground) {
        this._textForeground = textForeground;
    }

    /**
     * Sets the value of field 'textForegroundDisabled'.
     *
     * @param textForegroundDisabled
     * the value of field 'textForegroundDisabled'.
     */
    public void setTextForegroundDisabled(
            final PredefinedColorKeyComplexType textForegroundDisabled) {
        this._textForegroundDisabled = textForegroundDisabled;
    }

    /**
     * Sets the value of field 'textHighlight'.
     *
     * @param textHighlight
     * the value of field 'textHighlight'.
     */
    public void setTextHighlight(
            final PredefinedColorKeyComplexType textHighlight) {
        this._textHighlight = textHighlight;
    }

    /**
     * Sets the value of field 'textSelected'.
     *
     * @param textSelected
     * the value of field 'textSelected'.
     */
    public void setTextSelected(
            final PredefinedColorKeyComplexType textSelected) {
        this._textSelected = textSelected;
    }

    /**
     * Sets the value of field 'thresholdAttributeMissingValue'.
     *
     * @param thresholdAttributeMissingValue
     * the value of field 'thresholdAttributeMissingValue'.
     */
    public void setThresholdAttributeMissingValue(
            final PredefinedColorKeyComplexType thresholdAttributeMissingValue) {
        this._thresholdAttributeMissingValue = thresholdAttributeMissingValue;
    }

    /**
     * Sets the value of field 'thresholdAttributeNoCrossing'.
     *
     * @param thresholdAttributeNoCrossing
     * the value of field 'thresholdAttributeNoCrossing'.
     */
    public void setThresholdAttributeNoCrossing(
            final PredefinedColorKeyComplexType thresholdAttributeNoCrossing) {
        this._thresholdAttributeNoCrossing = thresholdAttributeNoCrossing;
    }

    /**
     * Sets the value of field 'thresholdDefaultClassBreak'.
     *
     * @param thresholdDefaultClassBreak
     * the value of field 'thresholdDefaultClassBreak'.
     */
    public void setThresholdDefaultClassBreak(
            final PredefinedColorKeyComplexType thresholdDefaultClassBreak) {
        this._thresholdDefaultClassBreak = thresholdDefaultClassBreak;
    }

    /**
     * Sets the value of field 'thresholdSkillScoreMatching'.
     *
     * @param thresholdSkillScoreMatching
     * the value of field 'thresholdSkillScoreMatching'.
     */
    public void setThresholdSkillScoreMatching(
            final PredefinedColorKeyComplexType thresholdSkillScoreMatching) {
        this._thresholdSkillScoreMatching = thresholdSkillScoreMatching;
    }

    /**
     * Sets the value of field '
     * thresholdSkillScoreMissingForecast'.
     *
     * @param thresholdSkillScoreMissingForecast
     * the value of field '
     * thresholdSkillScoreMissingForecast'.
     */
    public void setThresholdSkillScoreMissingForecast(
            final PredefinedColorKeyComplexType thresholdSkillScoreMissingForecast) {
        this._thresholdSkillScoreMissingForecast = thresholdSkillScoreMissingForecast;
    }

    /**
     * Sets the value of field '
     * thresholdSkillScoreMissingObserved'.
     *
     * @param thresholdSkillScoreMissingObserved
     * the value of field '
     * thresholdSkillScoreMissingObserved'.
     */
    public void setThresholdSkillScoreMissingObserved(
            final PredefinedColorKeyComplexType thresholdSkillScoreMissingObserved) {
        this._thresholdSkillScoreMissingObserved = thresholdSkillScoreMissingObserved;
    }

    /**
     * Sets the value of field '
     * thresholdSkillScoreMissingObservedNoFalseAlarm'.
     *
     * @param thresholdSkillScoreMissingObservedNoFalseAlarm
     * the value of field '
     * thresholdSkillScoreMissingObservedNoFalseAlarm'.
     */
    public void setThresholdSkillScoreMissingObservedNoFalseAlarm(
            final PredefinedColorKeyComplexType thresholdSkillScoreMissingObservedNoFalseAlarm) {
        this._thresholdSkillScoreMissingObservedNoFalseAlarm = thresholdSkillScoreMissingObservedNoFalseAlarm;
    }

    /**
     * Sets the value of field 'thumb'.
     *
     * @param thumb
     * the value of field 'thumb'.
     */
    public void setThumb(
            final PredefinedColorKeyComplexType thumb) {
        this._thumb = thumb;
    }

    /**
     * Sets the value of field 'thumbnailDialogLineBorder'.
     *
     * @param thumbnailDialogLineBorder
     * the value of field 'thumbnailDialogLineBorder'.
     */
    public void setThumbnailDialogLineBorder(
            final PredefinedColorKeyComplexType thumbnailDialogLineBorder) {
        this._thumbnailDialogLineBorder = thumbnailDialogLineBorder;
    }

    /**
     * Sets the value of field 'tick'.
     *
     * @param tick
     * the value of field 'tick'.
     */
    public void setTick(
            final PredefinedColorKeyComplexType tick) {
        this._tick = tick;
    }

    /**
     * Sets the value of field 'timeNavigationStartDay'.
     *
     * @param timeNavigationStartDay
     * the value of field 'timeNavigationStartDay'.
     */
    public void setTimeNavigationStartDay(
            final PredefinedColorKeyComplexType timeNavigationStartDay) {
        this._timeNavigationStartDay = timeNavigationStartDay;
    }

    /**
     * Sets the value of field
     * 'timeSeriesCalibrationLabelForeground'.
     *
     * @param timeSeriesCalibrationLabelForeground
     * the value of field 'timeSeriesCalibrationLabelForeground'.
     */
    public void setTimeSeriesCalibrationLabelForeground(
            final PredefinedColorKeyComplexType timeSeriesCalibrationLabelForeground) {
        this._timeSeriesCalibrationLabelForeground = timeSeriesCalibrationLabelForeground;
    }

    /**
     * Sets the value of field 'timeSeriesCompare1'.
     *
     * @param timeSeriesCompare1
     * the value of field 'timeSeriesCompare1'.
     */
    public void setTimeSeriesCompare1(
            final PredefinedColorKeyComplexType timeSeriesCompare1) {
        this._timeSeriesCompare1 = timeSeriesCompare1;
    }

    /**
     * Sets the value of field 'timeSeriesCompare2'.
     *
     * @param timeSeriesCompare2
     * the value of field 'timeSeriesCompare2'.
     */
    public void setTimeSeriesCompare2(
            final PredefinedColorKeyComplexType timeSeriesCompare2) {
        this._timeSeriesCompare2 = timeSeriesCompare2;
    }

    /**
     * Sets the value of field 'timeSeriesDefault'.
     *
     * @param timeSeriesDefault
     * the value of field 'timeSeriesDefault'.
     */
    public void setTimeSeriesDefault(
            final PredefinedColorKeyComplexType timeSeriesDefault) {
        this._timeSeriesDefault = timeSeriesDefault;
    }

    /**
     * Sets the value of field
     * 'timeSeriesDialogColumnHeaderColor'.
     *
     * @param timeSeriesDialogColumnHeaderColor
     * the value of field 'timeSeriesDialogColumnHeaderColor'.
     */
    public void setTimeSeriesDialogColumnHeaderColor(
            final PredefinedColorKeyComplexType timeSeriesDialogColumnHeaderColor) {
        this._timeSeriesDialogColumnHeaderColor = timeSeriesDialogColumnHeaderColor;
    }

    /**
     * Sets the value of field 'timeSeriesFilteredBackground'.
     *
     * @param timeSeriesFilteredBackground
     * the value of field 'timeSeriesFilteredBackground'.
     */
    public void setTimeSeriesFilteredBackground(
            final PredefinedColorKeyComplexType timeSeriesFilteredBackground) {
        this._timeSeriesFilteredBackground = timeSeriesFilteredBackground;
    }

    /**
     * Sets the value of field
     * 'timeSeriesGroupBasisStatistics'.
     *
     * @param timeSeriesGroupBasisStatistics
     * the value of field 'timeSeriesGroupBasisStatistics'.
     */
    public void setTimeSeriesGroupBasisStatistics(
            final PredefinedColorKeyComplexType timeSeriesGroupBasisStatistics) {
        this._timeSeriesGroupBasisStatistics = timeSeriesGroupBasisStatistics;
    }

    /**
     * Sets the value of field
     * 'timeSeriesGroupCompletedDoubtful'.
     *
     * @param timeSeriesGroupCompletedDoubtful
     * the value of field 'timeSeriesGroupCompletedDoubtful'.
     */
    public void setTimeSeriesGroupCompletedDoubtful(
            final PredefinedColorKeyComplexType timeSeriesGroupCompletedDoubtful) {
        this._timeSeriesGroupCompletedDoubtful = timeSeriesGroupCompletedDoubtful;
    }

    /**
     * Sets the value of field
     * 'timeSeriesGroupCompletedReliable'.
     *
     * @param timeSeriesGroupCompletedReliable
     * the value of field 'timeSeriesGroupCompletedReliable'.
     */
    public void setTimeSeriesGroupCompletedReliable(
            final PredefinedColorKeyComplexType timeSeriesGroupCompletedReliable) {
        this._timeSeriesGroupCompletedReliable = timeSeriesGroupCompletedReliable;
    }

    /**
     * Sets the value of field
     * 'timeSeriesGroupCompletedUnreliable'.
     *
     * @param timeSeriesGroupCompletedUnreliable
     * the value of field 'timeSeriesGroupCompletedUnreliable'.
     */
    public void setTimeSeriesGroupCompletedUnreliable(
            final PredefinedColorKeyComplexType timeSeriesGroupCompletedUnreliable) {
        this._timeSeriesGroupCompletedUnreliable = timeSeriesGroupCompletedUnreliable;
    }

    /**
     * Sets the value of field
     * 'timeSeriesGroupCorrectedDoubtful'.
     *
     * @param timeSeriesGroupCorrectedDoubtful
     * the value of field 'timeSeriesGroupCorrectedDoubtful'.
     */
    public void setTimeSeriesGroupCorrectedDoubtful(
            final PredefinedColorKeyComplexType timeSeriesGroupCorrectedDoubtful) {
        this._timeSeriesGroupCorrectedDoubtful = timeSeriesGroupCorrectedDoubtful;
    }

    /**
     * Sets the value of field
     * 'timeSeriesGroupCorrectedReliable'.
     *
     * @param timeSeriesGroupCorrectedReliable
     * the value of field 'timeSeriesGroupCorrectedReliable'.
     */
    public void setTimeSeriesGroupCorrectedReliable(
            final PredefinedColorKeyComplexType timeSeriesGroupCorrectedReliable) {
        this._timeSeriesGroupCorrectedReliable = timeSeriesGroupCorrectedReliable;
    }

    /**
     * Sets the value of field
     * 'timeSeriesGroupCorrectedUnreliable'.
     *
     * @param timeSeriesGroupCorrectedUnreliable
     * the value of field 'timeSeriesGroupCorrectedUnreliable'.
     */
    public void setTimeSeriesGroupCorrectedUnreliable(
            final PredefinedColorKeyComplexType timeSeriesGroupCorrectedUnreliable) {
        this._timeSeriesGroupCorrectedUnreliable = timeSeriesGroupCorrectedUnreliable;
    }

    /**
     * Sets the value of field 'timeSeriesGroupFlagComparison'.
     *
     * @param timeSeriesGroupFlagComparison
     * the value of field 'timeSeriesGroupFlagComparison'.
     */
    public void setTimeSeriesGroupFlagComparison(
            final PredefinedColorKeyComplexType timeSeriesGroupFlagComparison) {
        this._timeSeriesGroupFlagComparison = timeSeriesGroupFlagComparison;
    }

    /**
     * Sets the value of field 'timeSeriesGroupGeneral'.
     *
     * @param timeSeriesGroupGeneral
     * the value of field 'timeSeriesGroupGeneral'.
     */
    public void setTimeSeriesGroupGeneral(
            final PredefinedColorKeyComplexType timeSeriesGroupGeneral) {
        this._timeSeriesGroupGeneral = timeSeriesGroupGeneral;
    }

    /**
     * Sets the value of field 'timeSeriesGroupHardMax'.
     *
     * @param timeSeriesGroupHardMax
     * the value of field 'timeSeriesGroupHardMax'.
     */
    public void setTimeSeriesGroupHardMax(
            final PredefinedColorKeyComplexType timeSeriesGroupHardMax) {
        this._timeSeriesGroupHardMax = timeSeriesGroupHardMax;
    }

    /**
     * Sets the value of field 'timeSeriesGroupHardMin'.
     *
     * @param timeSeriesGroupHardMin
     * the value of field 'timeSeriesGroupHardMin'.
     */
    public void setTimeSeriesGroupHardMin(
            final PredefinedColorKeyComplexType timeSeriesGroupHardMin) {
        this._timeSeriesGroupHardMin = timeSeriesGroupHardMin;
    }

    /**
     * Sets the value of field 'timeSeriesGroupMissing'.
     *
     * @param timeSeriesGroupMissing
     * the value of field 'timeSeriesGroupMissing'.
     */
    public void setTimeSeriesGroupMissing(
            final PredefinedColorKeyComplexType timeSeriesGroupMissing) {
        this._timeSeriesGroupMissing = timeSeriesGroupMissing;
    }

    /**
     * Sets the value of field
     * 'timeSeriesGroupOriginalDoubtful'.
     *
     * @param timeSeriesGroupOriginalDoubtful
     * the value of field 'timeSeriesGroupOriginalDoubtful'.
     */
    public void setTimeSeriesGroupOriginalDoubtful(
            final PredefinedColorKeyComplexType timeSeriesGroupOriginalDoubtful) {
        this._timeSeriesGroupOriginalDoubtful = timeSeriesGroupOriginalDoubtful;
    }

    /**
     * Sets the value of field 'timeSeriesGroupOriginalReliable'.
     *
     * @param timeSeriesGroupOriginalReliable
     * the value of field 'timeSeriesGroupOriginalReliable'.
     */
    public void setTimeSeriesGroupOriginalReliable(
            final PredefinedColorKeyComplexType timeSeriesGroupOriginalReliable) {
        this._timeSeriesGroupOriginalReliable = timeSeriesGroupOriginalReliable;
    }

    /**
     * Sets the value of field
     * 'timeSeriesGroupOriginalUnreliable'.
     *
     * @param timeSeriesGroupOriginalUnreliable
     * the value of field 'timeSeriesGroupOriginalUnreliable'.
     */
    public void setTimeSeriesGroupOriginalUnreliable(
            final PredefinedColorKeyComplexType timeSeriesGroupOriginalUnreliable) {
        this._timeSeriesGroupOriginalUnreliable = timeSeriesGroupOriginalUnreliable;
    }

    /**
     * Sets the value of field 'timeSeriesGroupOscillation'.
     *
     * @param timeSeriesGroupOscillation
     * the value of field 'timeSeriesGroupOscillation'.
     */
    public void setTimeSeriesGroupOscillation(
            final PredefinedColorKeyComplexType timeSeriesGroupOscillation) {
        this._timeSeriesGroupOscillation = timeSeriesGroupOscillation;
    }

    /**
     * Sets the value of field 'timeSeriesGroupRateOfChange'.
     *
     * @param timeSeriesGroupRateOfChange
     * the value of field 'timeSeriesGroupRateOfChange'.
     */
    public void setTimeSeriesGroupRateOfChange(
            final PredefinedColorKeyComplexType timeSeriesGroupRateOfChange) {
        this._timeSeriesGroupRateOfChange = timeSeriesGroupRateOfChange;
    }

    /**
     * Sets the value of field 'timeSeriesGroupSameReading'.
     *
     * @param timeSeriesGroupSameReading
     * the value of field 'timeSeriesGroupSameReading'.
     */
    public void setTimeSeriesGroupSameReading(
            final PredefinedColorKeyComplexType timeSeriesGroupSameReading) {
        this._timeSeriesGroupSameReading = timeSeriesGroupSameReading;
    }

    /**
     * Sets the value of field
     * 'timeSeriesGroupSeriesComparison'.
     *
     * @param timeSeriesGroupSeriesComparison
     * the value of field 'timeSeriesGroupSeriesComparison'.
     */
    public void setTimeSeriesGroupSeriesComparison(
            final PredefinedColorKeyComplexType timeSeriesGroupSeriesComparison) {
        this._timeSeriesGroupSeriesComparison = timeSeriesGroupSeriesComparison;
    }

    /**
     * Sets the value of field 'timeSeriesGroupSoftMax'.
     *
     * @param timeSeriesGroupSoftMax
     * the value of field 'timeSeriesGroupSoftMax'.
     */
    public void setTimeSeriesGroupSoftMax(
            final PredefinedColorKeyComplexType timeSeriesGroupSoftMax) {
        this._timeSeriesGroupSoftMax = timeSeriesGroupSoftMax;
    }

    /**
     * Sets the value of field 'timeSeriesGroupSoftMin'.
     *
     * @param timeSeriesGroupSoftMin
     * the value of field 'timeSeriesGroupSoftMin'.
     */
    public void setTimeSeriesGroupSoftMin(
            final PredefinedColorKeyComplexType timeSeriesGroupSoftMin) {
        this._timeSeriesGroupSoftMin = timeSeriesGroupSoftMin;
    }

    /**
     * Sets the value of field
     * 'timeSeriesGroupSpatialHomogeneity'.
     *
     * @param timeSeriesGroupSpatialHomogeneity
     * the value of field 'timeSeriesGroupSpatialHomogeneity'.
     */
    public void setTimeSeriesGroupSpatialHomogeneity(
            final PredefinedColorKeyComplexType timeSeriesGroupSpatialHomogeneity) {
        this._timeSeriesGroupSpatialHomogeneity = timeSeriesGroupSpatialHomogeneity;
    }

    /**
     * Sets the value of field 'timeSeriesGroupTemporaryShift'.
     *
     * @param timeSeriesGroupTemporaryShift
     * the value of field 'timeSeriesGroupTemporaryShift'.
     */
    public void setTimeSeriesGroupTemporaryShift(
            final PredefinedColorKeyComplexType timeSeriesGroupTemporaryShift) {
        this._timeSeriesGroupTemporaryShift = timeSeriesGroupTemporaryShift;
    }

    /**
     * Sets the value of field 'timeSeriesHydrograph'.
     *
     * @param timeSeriesHydrograph
     * the value of field 'timeSeriesHydrograph'.
     */
    public void setTimeSeriesHydrograph(
            final PredefinedColorKeyComplexType timeSeriesHydrograph) {
        this._timeSeriesHydrograph = timeSeriesHydrograph;
    }

    /**
     * Sets the value of field 'timeSeriesHydrographModified'.
     *
     * @param timeSeriesHydrographModified
     * the value of field 'timeSeriesHydrographModified'.
     */
    public void setTimeSeriesHydrographModified(
            final PredefinedColorKeyComplexType timeSeriesHydrographModified) {
        this._timeSeriesHydrographModified = timeSeriesHydrographModified;
    }

    /**
     * Sets the value of field
     * 'timeSeriesListerConstantBackground'.
     *
     * @param timeSeriesListerConstantBackground
     * the value of field 'timeSeriesListerConstantBackground'.
     */
    public void setTimeSeriesListerConstantBackground(
            final PredefinedColorKeyComplexType timeSeriesListerConstantBackground) {
        this._timeSeriesListerConstantBackground = timeSeriesListerConstantBackground;
    }

    /**
     * Sets the value of field
     * 'timeSeriesListerWarningForeground'.
     *
     * @param timeSeriesListerWarningForeground
     * the value of field 'timeSeriesListerWarningForeground'.
     */
    public void setTimeSeriesListerWarningForeground(
            final PredefinedColorKeyComplexType timeSeriesListerWarningForeground) {
        this._timeSeriesListerWarningForeground = timeSeriesListerWarningForeground;
    }

    /**
     * Sets the value of field 'timeSeriesSelectedBackground'.
     *
     * @param timeSeriesSelectedBackground
     * the value of field 'timeSeriesSelectedBackground'.
     */
    public void setTimeSeriesSelectedBackground(
            final PredefinedColorKeyComplexType timeSeriesSelectedBackground) {
        this._timeSeriesSelectedBackground = timeSeriesSelectedBackground;
    }

    /**
     * Sets the value of field 'title'.
     *
     * @param title
     * the value of field 'title'.
     */
    public void setTitle(
            final PredefinedColorKeyComplexType title) {
        this._title = title;
    }

    /**
     * Sets the value of field 'titleBorderDisabled'.
     *
     * @param titleBorderDisabled
     * the value of field 'titleBorderDisabled'.
     */
    public void setTitleBorderDisabled(
            final PredefinedColorKeyComplexType titleBorderDisabled) {
        this._titleBorderDisabled = titleBorderDisabled;
    }

    /**
     * Sets the value of field 'toolScrollBarUiBackEnd'.
     *
     * @param toolScrollBarUiBackEnd
     * the value of field 'toolScrollBarUiBackEnd'.
     */
    public void setToolScrollBarUiBackEnd(
            final PredefinedColorKeyComplexType toolScrollBarUiBackEnd) {
        this._toolScrollBarUiBackEnd = toolScrollBarUiBackEnd;
    }

    /**
     * Sets the value of field 'toolScrollBarUiBackStart'.
     *
     * @param toolScrollBarUiBackStart
     * the value of field 'toolScrollBarUiBackStart'.
     */
    public void setToolScrollBarUiBackStart(
            final PredefinedColorKeyComplexType toolScrollBarUiBackStart) {
        this._toolScrollBarUiBackStart = toolScrollBarUiBackStart;
    }

    /**
     * Sets the value of field 'toolTipBackground'.
     *
     * @param toolTipBackground
     * the value of field 'toolTipBackground'.
     */
    public void setToolTipBackground(
            final PredefinedColorKeyComplexType toolTipBackground) {
        this._toolTipBackground = toolTipBackground;
    }

    /**
     * Sets the value of field 'track'.
     *
     * @param track
     * the value of field 'track'.
     */
    public void setTrack(
            final PredefinedColorKeyComplexType track) {
        this._track = track;
    }

    /**
     * Sets the value of field 'trackForeground'.
     *
     * @param trackForeground
     * the value of field 'trackForeground'.
     */
    public void setTrackForeground(
            final PredefinedColorKeyComplexType trackForeground) {
        this._trackForeground = trackForeground;
    }

    /**
     * Sets the value of field 'trackHighlight'.
     *
     * @param trackHighlight
     * the value of field 'trackHighlight'.
     */
    public void setTrackHighlight(
            final PredefinedColorKeyComplexType trackHighlight) {
        this._trackHighlight = trackHighlight;
    }

    /**
     * Sets the value of field 'trackHighlightForeground'.
     *
     * @param trackHighlightForeground
     * the value of field 'trackHighlightForeground'.
     */
    public void setTrackHighlightForeground(
            final PredefinedColorKeyComplexType trackHighlightForeground) {
        this._trackHighlightForeground = trackHighlightForeground;
    }

    /**
     * Sets the value of field
     * 'valueAboveDetectionRangeBackground'.
     *
     * @param valueAboveDetectionRangeBackground
     * the value of field 'valueAboveDetectionRangeBackground'.
     */
    public void setValueAboveDetectionRangeBackground(
            final PredefinedColorKeyComplexType valueAboveDetectionRangeBackground) {
        this._valueAboveDetectionRangeBackground = valueAboveDetectionRangeBackground;
    }

    /**
     * Sets the value of field
     * 'valueAutomaticallyCompletedBackground'.
     *
     * @param valueAutomaticallyCompletedBackground
     * the value of field 'valueAutomaticallyCompletedBackground'.
     */
    public void setValueAutomaticallyCompletedBackground(
            final PredefinedColorKeyComplexType valueAutomaticallyCompletedBackground) {
        this._valueAutomaticallyCompletedBackground = valueAutomaticallyCompletedBackground;
    }

    /**
     * Sets the value of field
     * 'valueAutomaticallyCompletedForeground'.
     *
     * @param valueAutomaticallyCompletedForeground
     * the value of field 'valueAutomaticallyCompletedForeground'.
     */
    public void setValueAutomaticallyCompletedForeground(
            final PredefinedColorKeyComplexType valueAutomaticallyCompletedForeground) {
        this._valueAutomaticallyCompletedForeground = valueAutomaticallyCompletedForeground;
    }

    /**
     * Sets the value of field
     * 'valueAutomaticallyCorrectedBackground'.
     *
     * @param valueAutomaticallyCorrectedBackground
     * the value of field 'valueAutomaticallyCorrectedBackground'.
     */
    public void setValueAutomaticallyCorrectedBackground(
            final PredefinedColorKeyComplexType valueAutomaticallyCorrectedBackground) {
        this._valueAutomaticallyCorrectedBackground = valueAutomaticallyCorrectedBackground;
    }

    /**
     * Sets the value of field
     * 'valueAutomaticallyCorrectedForeground'.
     *
     * @param valueAutomaticallyCorrectedForeground
     * the value of field 'valueAutomaticallyCorrectedForeground'.
     */
    public void setValueAutomaticallyCorrectedForeground(
            final PredefinedColorKeyComplexType valueAutomaticallyCorrectedForeground) {
        this._valueAutomaticallyCorrectedForeground = valueAutomaticallyCorrectedForeground;
    }

    /**
     * Sets the value of field
     * 'valueBelowDetectionRangeBackground'.
     *
     * @param valueBelowDetectionRangeBackground
     * the value of field 'valueBelowDetectionRangeBackground'.
     */
    public void setValueBelowDetectionRangeBackground(
            final PredefinedColorKeyComplexType valueBelowDetectionRangeBackground) {
        this._valueBelowDetectionRangeBackground = valueBelowDetectionRangeBackground;
    }

    /**
     * Sets the value of field 'valueDoubtfulBackground'.
     *
     * @param valueDoubtfulBackground
     * the value of field 'valueDoubtfulBackground'.
     */
    public void setValueDoubtfulBackground(
            final PredefinedColorKeyComplexType valueDoubtfulBackground) {
        this._valueDoubtfulBackground = valueDoubtfulBackground;
    }

    /**
     * Sets the value of field 'valueDriedBackground'.
     *
     * @param valueDriedBackground
     * the value of field 'valueDriedBackground'.
     */
    public void setValueDriedBackground(
            final PredefinedColorKeyComplexType valueDriedBackground) {
        this._valueDriedBackground = valueDriedBackground;
    }

    /**
     * Sets the value of field 'valueHasCommentMarkerBackground'.
     *
     * @param valueHasCommentMarkerBackground
     * the value of field 'valueHasCommentMarkerBackground'.
     */
    public void setValueHasCommentMarkerBackground(
            final PredefinedColorKeyComplexType valueHasCommentMarkerBackground) {
        this._valueHasCommentMarkerBackground = valueHasCommentMarkerBackground;
    }

    /**
     * Sets the value of field 'valueIceBackground'.
     *
     * @param valueIceBackground
     * the value of field 'valueIceBackground'.
     */
    public void setValueIceBackground(
            final PredefinedColorKeyComplexType valueIceBackground) {
        this._valueIceBackground = valueIceBackground;
    }

    /**
     * Sets the value of field 'valueInundatedBackground'.
     *
     * @param valueInundatedBackground
     * the value of field 'valueInundatedBackground'.
     */
    public void setValueInundatedBackground(
            final PredefinedColorKeyComplexType valueInundatedBackground) {
        this._valueInundatedBackground = valueInundatedBackground;
    }

    /**
     * Sets the value of field 'valueManualCompletedBackground'.
     *
     * @param valueManualCompletedBackground
     * the value of field 'valueManualCompletedBackground'.
     */
    public void setValueManualCompletedBackground(
            final PredefinedColorKeyComplexType valueManualCompletedBackground) {
        this._valueManualCompletedBackground = valueManualCompletedBackground;
    }

    /**
     * Sets the value of field 'valueManualCompletedForeground'.
     *
     * @param valueManualCompletedForeground
     * the value of field 'valueManualCompletedForeground'.
     */
    public void setValueManualCompletedForeground(
            final PredefinedColorKeyComplexType valueManualCompletedForeground) {
        this._valueManualCompletedForeground = valueManualCompletedForeground;
    }

    /**
     * Sets the value of field 'valueManualCorrectedBackground'.
     *
     * @param valueManualCorrectedBackground
     * the value of field 'valueManualCorrectedBackground'.
     */
    public void setValueManualCorrectedBackground(
            final PredefinedColorKeyComplexType valueManualCorrectedBackground) {
        this._valueManualCorrectedBackground = valueManualCorrectedBackground;
    }

    /**
     * Sets the value of field 'valueManualCorrectedForeground'.
     *
     * @param valueManualCorrectedForeground
     * the value of field 'valueManualCorrectedForeground'.
     */
    public void setValueManualCorrectedForeground(
            final PredefinedColorKeyComplexType valueManualCorrectedForeground) {
        this._valueManualCorrectedForeground = valueManualCorrectedForeground;
    }

    /**
     * Sets the value of field 'valueMissingBackground'.
     *
     * @param valueMissingBackground
     * the value of field 'valueMissingBackground'.
     */
    public void setValueMissingBackground(
            final PredefinedColorKeyComplexType valueMissingBackground) {
        this._valueMissingBackground = valueMissingBackground;
    }

    /**
     * Sets the value of field 'valueModifiedBackground'.
     *
     * @param valueModifiedBackground
     * the value of field 'valueModifiedBackground'.
     */
    public void setValueModifiedBackground(
            final PredefinedColorKeyComplexType valueModifiedBackground) {
        this._valueModifiedBackground = valueModifiedBackground;
    }

    /**
     * Sets the value of field 'valueNormalBackground'.
     *
     * @param valueNormalBackground
     * the value of field 'valueNormalBackground'.
     */
    public void setValueNormalBackground(
            final PredefinedColorKeyComplexType valueNormalBackground) {
        this._valueNormalBackground = valueNormalBackground;
    }

    /**
     * Sets the value of field
     * 'valuePersistentUnreliableBackground'.
     *
     * @param valuePersistentUnreliableBackground
     * the value of field 'valuePersistentUnreliableBackground'.
     */
    public void setValuePersistentUnreliableBackground(
            final PredefinedColorKeyComplexType valuePersistentUnreliableBackground) {
        this._valuePersistentUnreliableBackground = valuePersistentUnreliableBackground;
    }

    /**
     * Sets the value of field
     * 'valueAccumulationResetBackground'.
     *
     * @param valueAccumulationResetBackground
     * the value of field 'valueAccumulationResetBackground'.
     */
    public void setValueAccumulationResetBackground(
            final PredefinedColorKeyComplexType valueAccumulationResetBackground) {
        this._valueAccumulationResetBackground = valueAccumulationResetBackground;
    }

    /**
     * Sets the value of field 'valueSourceCyclicForeground'.
     *
     * @param valueSourceCyclicForeground
     * the value of field 'valueSourceCyclicForeground'.
     */
    public void setValueSourceCyclicForeground(
            final PredefinedColorKeyComplexType valueSourceCyclicForeground) {
        this._valueSourceCyclicForeground = valueSourceCyclicForeground;
    }

    /**
     * Sets the value of field 'valueUnmodifiedBackground'.
     *
     * @param valueUnmodifiedBackground
     * the value of field 'valueUnmodifiedBackground'.
     */
    public void setValueUnmodifiedBackground(
            final PredefinedColorKeyComplexType valueUnmodifiedBackground) {
        this._valueUnmodifiedBackground = valueUnmodifiedBackground;
    }

    /**
     * Sets the value of field 'valueUnreliableBackground'.
     *
     * @param valueUnreliableBackground
     * the value of field 'valueUnreliableBackground'.
     */
    public void setValueUnreliableBackground(
            final PredefinedColorKeyComplexType valueUnreliableBackground) {
        this._valueUnreliableBackground = valueUnreliableBackground;
    }

    /**
     * Sets the value of field 'waterCoachBorder'.
     *
     * @param waterCoachBorder
     * the value of field 'waterCoachBorder'.
     */
    public void setWaterCoachBorder(
            final PredefinedColorKeyComplexType waterCoachBorder) {
        this._waterCoachBorder = waterCoachBorder;
    }

    /**
     * Sets the value of field 'window'.
     *
     * @param window
     * the value of field 'window'.
     */
    public void setWindow(
            final PredefinedColorKeyComplexType window) {
        this._window = window;
    }

    /**
     * Sets the value of field 'windowButtonBackgroundActiveEnd'.
     *
     * @param windowButtonBackgroundActiveEnd
     * the value of field 'windowButtonBackgroundActiveEnd'.
     */
    public void setWindowButtonBackgroundActiveEnd(
            final PredefinedColorKeyComplexType windowButtonBackgroundActiveEnd) {
        this._windowButtonBackgroundActiveEnd = windowButtonBackgroundActiveEnd;
    }

    /**
     * Sets the value of field
     * 'windowButtonBackgroundActiveStart'.
     *
     * @param windowButtonBackgroundActiveStart
     * the value of field 'windowButtonBackgroundActiveStart'.
     */
    public void setWindowButtonBackgroundActiveStart(
            final PredefinedColorKeyComplexType windowButtonBackgroundActiveStart) {
        this._windowButtonBackgroundActiveStart = windowButtonBackgroundActiveStart;
    }

    /**
     * Sets the value of field
     * 'windowButtonBackgroundInactive'.
     *
     * @param windowButtonBackgroundInactive
     * the value of field 'windowButtonBackgroundInactive'.
     */
    public void setWindowButtonBackgroundInactive(
            final PredefinedColorKeyComplexType windowButtonBackgroundInactive) {
        this._windowButtonBackgroundInactive = windowButtonBackgroundInactive;
    }

    /**
     * Sets the value of field 'windowButtonForeground'.
     *
     * @param windowButtonForeground
     * the value of field 'windowButtonForeground'.
     */
    public void setWindowButtonForeground(
            final PredefinedColorKeyComplexType windowButtonForeground) {
        this._windowButtonForeground = windowButtonForeground;
    }

    /**
     * Sets the value of field
     * 'windowButtonForegroundUnavailable'.
     *
     * @param windowButtonForegroundUnavailable
     * the value of field 'windowButtonForegroundUnavailable'.
     */
    public void setWindowButtonForegroundUnavailable(
            final PredefinedColorKeyComplexType windowButtonForegroundUnavailable) {
        this._windowButtonForegroundUnavailable = windowButtonForegroundUnavailable;
    }

    /**
     * Sets the value of field 'windowButtonMouseInBorder'.
     *
     * @param windowButtonMouseInBorder
     * the value of field 'windowButtonMouseInBorder'.
     */
    public void setWindowButtonMouseInBorder(
            final PredefinedColorKeyComplexType windowButtonMouseInBorder) {
        this._windowButtonMouseInBorder = windowButtonMouseInBorder;
    }

    /**
     * Sets the value of field 'windowButtonMouseOutBorder'.
     *
     * @param windowButtonMouseOutBorder
     * the value of field 'windowButtonMouseOutBorder'.
     */
    public void setWindowButtonMouseOutBorder(
            final PredefinedColorKeyComplexType windowButtonMouseOutBorder) {
        this._windowButtonMouseOutBorder = windowButtonMouseOutBorder;
    }

    /**
     * Sets the value of field
     * 'windowTitleBarBackgroundActiveEnd'.
     *
     * @param windowTitleBarBackgroundActiveEnd
     * the value of field 'windowTitleBarBackgroundActiveEnd'.
     */
    public void setWindowTitleBarBackgroundActiveEnd(
            final PredefinedColorKeyComplexType windowTitleBarBackgroundActiveEnd) {
        this._windowTitleBarBackgroundActiveEnd = windowTitleBarBackgroundActiveEnd;
    }

    /**
     * Sets the value of field
     * 'windowTitleBarBackgroundActiveStart'.
     *
     * @param windowTitleBarBackgroundActiveStart
     * the value of field 'windowTitleBarBackgroundActiveStart'.
     */
    public void setWindowTitleBarBackgroundActiveStart(
            final PredefinedColorKeyComplexType windowTitleBarBackgroundActiveStart) {
        this._windowTitleBarBackgroundActiveStart = windowTitleBarBackgroundActiveStart;
    }

    /**
     * Sets the value of field
     * 'windowTitleBarBackgroundInactiveEnd'.
     *
     * @param windowTitleBarBackgroundInactiveEnd
     * the value of field 'windowTitleBarBackgroundInactiveEnd'.
     */
    public void setWindowTitleBarBackgroundInactiveEnd(
            final PredefinedColorKeyComplexType windowTitleBarBackgroundInactiveEnd) {
        this._windowTitleBarBackgroundInactiveEnd = windowTitleBarBackgroundInactiveEnd;
    }

    /**
     * Sets the value of field
     * 'windowTitleBarBackgroundInactiveStart'.
     *
     * @param windowTitleBarBackgroundInactiveStart
     * the value of field 'windowTitleBarBackgroundInactiveStart'.
     */
    public void setWindowTitleBarBackgroundInactiveStart(
            final PredefinedColorKeyComplexType windowTitleBarBackgroundInactiveStart) {
        this._windowTitleBarBackgroundInactiveStart = windowTitleBarBackgroundInactiveStart;
    }

    /**
     * Sets the value of field
     * 'windowTitleBarIdBackgroundActive'.
     *
     * @param windowTitleBarIdBackgroundActive
     * the value of field 'windowTitleBarIdBackgroundActive'.
     */
    public void setWindowTitleBarIdBackgroundActive(
            final PredefinedColorKeyComplexType windowTitleBarIdBackgroundActive) {
        this._windowTitleBarIdBackgroundActive = windowTitleBarIdBackgroundActive;
    }

    /**
     * Sets the value of field
     * 'windowTitleBarIdBackgroundAnimating'.
     *
     * @param windowTitleBarIdBackgroundAnimating
     * the value of field 'windowTitleBarIdBackgroundAnimating'.
     */
    public void setWindowTitleBarIdBackgroundAnimating(
            final PredefinedColorKeyComplexType windowTitleBarIdBackgroundAnimating) {
        this._windowTitleBarIdBackgroundAnimating = windowTitleBarIdBackgroundAnimating;
    }

    /**
     * Sets the value of field
     * 'windowTitleBarIdBackgroundFlashingOne'.
     *
     * @param windowTitleBarIdBackgroundFlashingOne
     * the value of field 'windowTitleBarIdBackgroundFlashingOne'.
     */
    public void setWindowTitleBarIdBackgroundFlashingOne(
            final PredefinedColorKeyComplexType windowTitleBarIdBackgroundFlashingOne) {
        this._windowTitleBarIdBackgroundFlashingOne = windowTitleBarIdBackgroundFlashingOne;
    }

    /**
     * Sets the value of field
     * 'windowTitleBarIdBackgroundFlashingZero'.
     *
     * @param windowTitleBarIdBackgroundFlashingZero
     * the value of field 'windowTitleBarIdBackgroundFlashingZero'.
     */
    public void setWindowTitleBarIdBackgroundFlashingZero(
            final PredefinedColorKeyComplexType windowTitleBarIdBackgroundFlashingZero) {
        this._windowTitleBarIdBackgroundFlashingZero = windowTitleBarIdBackgroundFlashingZero;
    }

    /**
     * Sets the value of field
     * 'windowTitleBarIdBackgroundGradientTop'.
     *
     * @param windowTitleBarIdBackgroundGradientTop
     * the value of field 'windowTitleBarIdBackgroundGradientTop'.
     */
    public void setWindowTitleBarIdBackgroundGradientTop(
            final PredefinedColorKeyComplexType windowTitleBarIdBackgroundGradientTop) {
        this._windowTitleBarIdBackgroundGradientTop = windowTitleBarIdBackgroundGradientTop;
    }

    /**
     * Sets the value of field
     * 'windowTitleBarIdBackgroundInactive'.
     *
     * @param windowTitleBarIdBackgroundInactive
     * the value of field 'windowTitleBarIdBackgroundInactive'.
     */
    public void setWindowTitleBarIdBackgroundInactive(
            final PredefinedColorKeyComplexType windowTitleBarIdBackgroundInactive) {
        this._windowTitleBarIdBackgroundInactive = windowTitleBarIdBackgroundInactive;
    }

    /**
     * Sets the value of field 'windowTitleBarIdForegroundActive'.
     *
     * @param windowTitleBarIdForegroundActive
     * the value of field 'windowTitleBarIdForegroundActive'.
     */
    public void setWindowTitleBarIdForegroundActive(
            final PredefinedColorKeyComplexType windowTitleBarIdForegroundActive) {
        this._windowTitleBarIdForegroundActive = windowTitleBarIdForegroundActive;
    }

    /**
     * Sets the value of field
     * 'windowTitleBarIdForegroundInactive'.
     *
     * @param windowTitleBarIdForegroundInactive
     * the value of field 'windowTitleBarIdForegroundInactive'.
     */
    public void setWindowTitleBarIdForegroundInactive(
            final PredefinedColorKeyComplexType windowTitleBarIdForegroundInactive) {
        this._windowTitleBarIdForegroundInactive = windowTitleBarIdForegroundInactive;
    }

    /**
     * Sets the value of field
     * 'windowTitleBarTabForegroundSelected'.
     *
     * @param windowTitleBarTabForegroundSelected
     * the value of field 'windowTitleBarTabForegroundSelected'.
     */
    public void setWindowTitleBarTabForegroundSelected(
            final PredefinedColorKeyComplexType windowTitleBarTabForegroundSelected) {
        this._windowTitleBarTabForegroundSelected = windowTitleBarTabForegroundSelected;
    }

    /**
     * Sets the value of field
     * 'windowTitleBarTabForegroundUnselected'.
     *
     * @param windowTitleBarTabForegroundUnselected
     * the value of field 'windowTitleBarTabForegroundUnselected'.
     */
    public void setWindowTitleBarTabForegroundUnselected(
            final PredefinedColorKeyComplexType windowTitleBarTabForegroundUnselected) {
        this._windowTitleBarTabForegroundUnselected = windowTitleBarTabForegroundUnselected;
    }

    /**
     * Sets the value of field 'zoomSelectionBackground'.
     *
     * @param zoomSelectionBackground
     * the value of field 'zoomSelectionBackground'.
     */
    public void setZoomSelectionBackground(
            final PredefinedColorKeyComplexType zoomSelectionBackground) {
        this._zoomSelectionBackground = zoomSelectionBackground;
    }

    /**
     * Method unmarshalPredefinedColorKeysComplexType.
     *
     * @param reader
     * @throws MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     * @return the unmarshaled nl.ixvodex.fews.castor.
     * PredefinedColorKeysComplexType
     */
    public static nl.ixvodex.fews.castor.PredefinedColorKeysComplexType unmarshalPredefinedColorKeysComplexType(
            final Reader reader)
            throws MarshalException, ValidationException {
        // Unmarshaller.unmarshal returns Object, so the cast is needed. Because this class is
        // named as the target type, a call that throws nothing returns an instance of it.
        return (nl.ixvodex.fews.castor.PredefinedColorKeysComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PredefinedColorKeysComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     */
    public void validate(
    )
            throws ValidationException {
        // A new Validator is built on each call, so no validation state carries over between calls
        // or between instances.
        final Validator validator = new Validator();
        // Throws ValidationException when this object breaks a schema rule. Returning normally
        // means it passed.
        validator.validate(this);
    }

}
