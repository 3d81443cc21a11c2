/*
 * Holds the settings of one subplot as a Castor-bound bean. It carries scalar options, enumerated
 * choices, nested choice and time-span objects, and five ordered lists of child elements (lines,
 * areas, variable line widths, sequence entries and additional time series). Primitive options
 * such as min, max, the booleans and the weights sit beside a _has_ flag: the setter raises the
 * flag and the delete method lowers it, so a missing value can be told apart from a configured
 * zero or false. Each list has an append, an indexed insert, an indexed get, an array snapshot, a
 * count, an enumeration, an indexed replace, a replace-all, a remove and a clear. XML conversion
 * goes through Castor's Marshaller and Unmarshaller, and validate and isValid hand the object to
 * Castor's Validator. The constructor has to run before use, because it creates the lists and
 * assigns the enumerated defaults.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.GridPlotDirectionTypeEnumStringType;
import nl.ixvodex.fews.castor.types.SubPlotChartAxisEnumStringType;
import nl.ixvodex.fews.castor.types.SubPlotEnumStringType;
import nl.ixvodex.fews.castor.types.SubplotYAxisScalingTypeEnumStringType;
import nl.ixvodex.fews.castor.types.ThresholdAxisScalingEnumStringType;

@SuppressWarnings({"all"})
public class SubPlotComplexType implements java.io.Serializable {
    // Label text returned by getAxisLabel; it is null until something assigns it, because the
    // field has no initializer and the constructor leaves it alone.
    private String _axisLabel;

    // Value-axis divisor. This field and the two margin percentages below each pair with a _has_
    // flag, and all start at Java defaults of 0 and false until assigned.
    private double _axisScaleUnit;
    private boolean _has_axisScaleUnit;
    private boolean _has_lowerMarginPercentage;
    private boolean _has_upperMarginPercentage;
    private int _lowerMarginPercentage;
    private int _upperMarginPercentage;



    // Lower bound of the value axis. A stored 0.0 cannot say on its own whether a bound was
    // configured, so readers should consult hasMin.
    private double _min;

    /** keeps track of state for field: _min */
    private boolean _has_min;

    // Upper bound of the value axis, paired with _has_max in the same way as _min and its flag.
    private double _max;

    private boolean _has_max;

    // The constructor assigns this same value again through setYAxisScalingType, so changing the
    // default means changing both places.
    private SubplotYAxisScalingTypeEnumStringType _yAxisScalingType
            = SubplotYAxisScalingTypeEnumStringType.valueOf("scaleOutsideMinAndMax");

    // Boolean options like this one need a separate _has_ flag because false is both Java's
    // default and a legal configured value.
    private boolean _convertDatum;

    private boolean _has_convertDatum;

    private boolean _stackPlot;

    private boolean _has_stackPlot;

    // Free-text description without a presence flag; null means no description was set.
    private java.lang.String _description;

    // Default subplot type, assigned again in the constructor through setSubPlotType.
    private SubPlotEnumStringType _subPlotType
            = SubPlotEnumStringType.valueOf("standard");

    // Nested choice object; it stays null until setChartAxisFormatChoice stores one.
    private ChartAxisFormatChoice _chartAxisFormatChoice;


    // Bar margin as a whole-number percentage; its flag separates an explicit 0 from no value at
    // all.
    private int _barMarginPercentage;

    private boolean _has_barMarginPercentage;

    private boolean _inverted;

    private boolean _has_inverted;

    private boolean _logarithmic;

    private boolean _has_logarithmic;

    private boolean _drawingOrderInverted;

    private boolean _has_drawingOrderInverted;

    private boolean _splitForDifferentRuns;

    private boolean _has_splitForDifferentRuns;

    // Relative weight of this subplot, an int that is flagged like the other primitive options.
    private int _plotWeight;

    private boolean _has_plotWeight;

    // Separator weight as a double; 0.0 is the default until setPlotSeparatorWeight stores a value
    // and raises the flag.
    private double _plotSeparatorWeight;

    /** keeps track of state for field: _plotSeparatorWeight */
    private boolean _has_plotSeparatorWeight;

    // Default threshold axis, assigned again in the constructor through setThresholdAxis.
    private SubPlotChartAxisEnumStringType _thresholdAxis
            = SubPlotChartAxisEnumStringType.valueOf("left");

    // Default threshold scaling, assigned again in the constructor through
    // setThresholdAxisScaling.
    private ThresholdAxisScalingEnumStringType _thresholdAxisScaling
            = ThresholdAxisScalingEnumStringType.valueOf("two thresholds");

    // The three forecast confidence time spans are independent and optional, and each one stays
    // null until its own setter runs.
    private TimeSpanComplexType _forecastConfidenceTimeSpan1;

    private TimeSpanComplexType _forecastConfidenceTimeSpan2;

    private TimeSpanComplexType _forecastConfidenceTimeSpan3;


    // Raw ArrayList holding SubPlotLineComplexType entries. The typed add and set methods restrict
    // what enters through this API, and the getters cast back on read.
    private java.util.ArrayList _lineList;

    private java.util.ArrayList _areaList;

    // Single nested clustered-bars element; null until setClusteredBars is called.
    private SubPlotClusteredBarsComplexType _clusteredBars;

    private java.util.ArrayList _variableLineWidthList;

    // Nested class-breaks choice; null until setClassBreaksChoice is called.
    private ClassBreaksChoice _classBreaksChoice;

    // Default direction, assigned again in the constructor through setDirection.
    private GridPlotDirectionTypeEnumStringType _direction = GridPlotDirectionTypeEnumStringType
            .valueOf("from");

    // Ordered list of SubPlotComplexTypeSequence entries, created empty in the constructor.
    private java.util.ArrayList _subPlotComplexTypeSequenceList;

    // Ordered list of additional time series entries, created empty in the constructor.
    private java.util.ArrayList _additionalTimeSeriesList;


    // Creates all five lists, so the list methods never meet a null list, and reapplies the
    // enumerated defaults through their setters. Optional objects stay null and primitives keep
    // Java defaults with their presence flags false.
    public SubPlotComplexType() {
        super();
        // valueOf resolves the enumeration instance from its string form; the other enumerated
        // defaults below are set up the same way.
        setYAxisScalingType(SubplotYAxisScalingTypeEnumStringType.valueOf("scaleOutsideMinAndMax"));
        setSubPlotType(SubPlotEnumStringType.valueOf("standard"));

        setThresholdAxis(SubPlotChartAxisEnumStringType.valueOf("left"));
        setThresholdAxisScaling(ThresholdAxisScalingEnumStringType.valueOf("two thresholds"));
        // An empty list stands for no child elements of that kind, so a fresh instance has no
        // lines, areas or variable line widths.
        _lineList = new java.util.ArrayList();
        _areaList = new java.util.ArrayList();
        _variableLineWidthList = new java.util.ArrayList();

        setDirection(GridPlotDirectionTypeEnumStringType.valueOf("from"));

        _subPlotComplexTypeSequenceList = new java.util.ArrayList();

        _additionalTimeSeriesList = new java.util.ArrayList();
    }


    // Appends at the end. Duplicates and null are both accepted, because ArrayList.add allows
    // them.
    public void addAdditionalTimeSeries(
            final AdditionalDisplayGroupsTimeSeriesComplexType vAdditionalTimeSeries)
            throws IndexOutOfBoundsException {
        _additionalTimeSeriesList.add(vAdditionalTimeSeries);
    }


    // Inserts at index and shifts later elements one place right. Index may run from 0 to the
    // current size: with two elements, index 2 appends and index 3 makes ArrayList throw
    // IndexOutOfBoundsException.
    public void addAdditionalTimeSeries(
            final int index,
            final AdditionalDisplayGroupsTimeSeriesComplexType vAdditionalTimeSeries)
            throws IndexOutOfBoundsException {
        _additionalTimeSeriesList.add(
                index, vAdditionalTimeSeries);
    }


    // Appends an area to the end of the area list, accepting duplicates and null like the other
    // append methods.
    public void addArea(
            final SubPlotAreaComplexType vArea)
            throws IndexOutOfBoundsException {
        _areaList.add(vArea);
    }


    // Inserts an area at index under the same range rule as the indexed addAdditionalTimeSeries.
    public void addArea(
            final int index,
            final SubPlotAreaComplexType vArea)
            throws IndexOutOfBoundsException {
        _areaList.add(
                index, vArea);
    }


    // Appends a line at the end; the list order is the order in which the lines were added.
    public void addLine(
            final SubPlotLineComplexType vLine)
            throws IndexOutOfBoundsException {
        _lineList.add(vLine);
    }


    // Inserts a line at index and shifts the later lines right; an index beyond the size throws.
    public void addLine(
            final int index,
            final SubPlotLineComplexType vLine)
            throws IndexOutOfBoundsException {
        _lineList.add(
                index, vLine);
    }


    // Appends a sequence entry at the end of its list.
    public void addSubPlotComplexTypeSequence(
            final SubPlotComplexTypeSequence vSubPlotComplexTypeSequence)
            throws IndexOutOfBoundsException {
        _subPlotComplexTypeSequenceList.add(vSubPlotComplexTypeSequence);
    }


    // Inserts a sequence entry at index; valid positions run from 0 to the current size.
    public void addSubPlotComplexTypeSequence(
            final int index,
            final SubPlotComplexTypeSequence vSubPlotComplexTypeSequence)
            throws IndexOutOfBoundsException {
        _subPlotComplexTypeSequenceList.add(
                index, vSubPlotComplexTypeSequence);
    }


    // Appends a variable line width entry at the end of its list.
    public void addVariableLineWidth(
            final SubPlotVariableLineWidthComplexType vVariableLineWidth)
            throws IndexOutOfBoundsException {
        _variableLineWidthList.add(vVariableLineWidth);
    }


    // Inserts a variable line width entry at index; out-of-range positions throw
    // IndexOutOfBoundsException.
    public void addVariableLineWidth(
            final int index,
            final SubPlotVariableLineWidthComplexType vVariableLineWidth)
            throws IndexOutOfBoundsException {
        _variableLineWidthList.add(
                index, vVariableLineWidth);
    }


    // Empties the list; the removed elements themselves are left untouched.
    public void clearAdditionalTimeSeries() {
        _additionalTimeSeriesList.clear();
    }


    public void clearArea() {
        _areaList.clear();
    }


    public void clearLine() {
        _lineList.clear();
    }


    public void clearSubPlotComplexTypeSequence() {
        _subPlotComplexTypeSequenceList.clear();
    }


    public void clearVariableLineWidth() {
        _variableLineWidthList.clear();
    }


    // Lowers only the presence flag. The stored number remains, so getBarMarginPercentage still
    // returns it afterwards.
    public void deleteBarMarginPercentage() {
        this._has_barMarginPercentage = false;
    }


    public void deleteConvertDatum() {
        this._has_convertDatum = false;
    }


    public void deleteDrawingOrderInverted() {
        this._has_drawingOrderInverted = false;
    }


    public void deleteInverted() {
        this._has_inverted = false;
    }


    public void deleteLogarithmic() {
        this._has_logarithmic = false;
    }


    // Marks max as absent without resetting _max; a later setMax both overwrites the value and
    // raises the flag again.
    public void deleteMax() {
        this._has_max = false;
    }


    // Marks min as absent while the old value stays in _min.
    public void deleteMin() {
        this._has_min = false;
    }


    public void deletePlotSeparatorWeight() {
        this._has_plotSeparatorWeight = false;
    }


    public void deletePlotWeight() {
        this._has_plotWeight = false;
    }


    public void deleteSplitForDifferentRuns() {
        this._has_splitForDifferentRuns = false;
    }


    public void deleteStackPlot() {
        this._has_stackPlot = false;
    }


    // Wraps a live iterator over the list rather than a copy, so changing the list while
    // enumerating makes the ArrayList iterator throw ConcurrentModificationException.
    public java.util.Enumeration enumerateAdditionalTimeSeries() {
        return new org.exolab.castor.util.IteratorEnumeration(_additionalTimeSeriesList.iterator());
    }


    public java.util.Enumeration enumerateArea() {
        return new org.exolab.castor.util.IteratorEnumeration(_areaList.iterator());
    }


    public java.util.Enumeration enumerateLine() {
        return new org.exolab.castor.util.IteratorEnumeration(_lineList.iterator());
    }


    public java.util.Enumeration enumerateSubPlotComplexTypeSequence() {
        return new org.exolab.castor.util.IteratorEnumeration(_subPlotComplexTypeSequenceList.iterator());
    }


    public java.util.Enumeration enumerateVariableLineWidth() {
        return new org.exolab.castor.util.IteratorEnumeration(_variableLineWidthList.iterator());
    }


    // A negative index fails this check, and an index past the end fails inside ArrayList.get, so
    // any out-of-range index ends in IndexOutOfBoundsException.
    public AdditionalDisplayGroupsTimeSeriesComplexType getAdditionalTimeSeries(
            final int index)
            throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _additionalTimeSeriesList.size()) {
            return (AdditionalDisplayGroupsTimeSeriesComplexType) _additionalTimeSeriesList.get(index);
        }
        throw new IndexOutOfBoundsException();
    }


    // Copies the element references into a new array sized from the list. Later edits to the array
    // do not touch the list, but the elements are shared. An empty list yields a zero-length
    // array, never null.
    public AdditionalDisplayGroupsTimeSeriesComplexType[] getAdditionalTimeSeries() {
        final int size = _additionalTimeSeriesList.size();
        final AdditionalDisplayGroupsTimeSeriesComplexType[] mArray
                = new AdditionalDisplayGroupsTimeSeriesComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (AdditionalDisplayGroupsTimeSeriesComplexType) _additionalTimeSeriesList.get(index);
        }
        return mArray;
    }


    // Current number of additional time series; it can be used as the upper bound for indexed
    // access.
    public int getAdditionalTimeSeriesCount() {
        return _additionalTimeSeriesList.size();
    }


    public SubPlotAreaComplexType getArea(
            final int index)
            throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _areaList.size()) {
            return (SubPlotAreaComplexType) _areaList.get(index);
        }
        throw new IndexOutOfBoundsException();
    }


    // Snapshot of the area list as a typed array, built the same way as getAdditionalTimeSeries().
    public SubPlotAreaComplexType[] getArea() {
        final int size = _areaList.size();
        final SubPlotAreaComplexType[] mArray = new SubPlotAreaComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SubPlotAreaComplexType) _areaList.get(index);
        }
        return mArray;
    }


    public int getAreaCount() {
        return _areaList.size();
    }


    // Returns the stored value whether or not the flag is set, so it is 0 when the value was never
    // set; check hasBarMarginPercentage first.
    public int getBarMarginPercentage() {
        return this._barMarginPercentage;
    }


    public ChartAxisFormatChoice getChartAxisFormatChoice() {
        return this._chartAxisFormatChoice;
    }


    public ClassBreaksChoice getClassBreaksChoice() {
        return this._classBreaksChoice;
    }


    public SubPlotClusteredBarsComplexType getClusteredBars() {
        return this._clusteredBars;
    }


    // Returns false both when the option was never set and when it was set to false;
    // hasConvertDatum tells these two cases apart.
    public boolean getConvertDatum() {
        return this._convertDatum;
    }


    public java.lang.String getDescription() {
        return this._description;
    }


    public GridPlotDirectionTypeEnumStringType getDirection() {
        return this._direction;
    }


    public boolean getDrawingOrderInverted() {
        return this._drawingOrderInverted;
    }


    public TimeSpanComplexType getForecastConfidenceTimeSpan1() {
        return this._forecastConfidenceTimeSpan1;
    }


    public TimeSpanComplexType getForecastConfidenceTimeSpan2() {
        return this._forecastConfidenceTimeSpan2;
    }


    public TimeSpanComplexType getForecastConfidenceTimeSpan3() {
        return this._forecastConfidenceTimeSpan3;
    }


    public boolean getInverted() {
        return this._inverted;
    }


    // Indexed read of a line; out-of-range indexes end in IndexOutOfBoundsException, either from
    // this check or from ArrayList.get.
    public SubPlotLineComplexType getLine(
            final int index)
            throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _lineList.size()) {
            return (SubPlotLineComplexType) _lineList.get(index);
        }
        throw new IndexOutOfBoundsException();
    }


    // Snapshot array of the lines in list order; changing the array does not change the list.
    public SubPlotLineComplexType[] getLine() {
        final int size = _lineList.size();
        final SubPlotLineComplexType[] mArray = new SubPlotLineComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SubPlotLineComplexType) _lineList.get(index);
        }
        return mArray;
    }


    public int getLineCount() {
        return _lineList.size();
    }


    public boolean getLogarithmic() {
        return this._logarithmic;
    }


    // Returns 0.0 when max was never set or was deleted after being set to 0.0; only hasMax tells
    // these cases apart.
    public double getMax() {
        return this._max;
    }


    // Returns the raw lower bound; check hasMin before treating it as configured.
    public double getMin() {
        return this._min;
    }


    public double getPlotSeparatorWeight() {
        return this._plotSeparatorWeight;
    }


    // Returns 0 until setPlotWeight stores a value.
    public int getPlotWeight() {
        return this._plotWeight;
    }


    public boolean getSplitForDifferentRuns() {
        return this._splitForDifferentRuns;
    }


    public boolean getStackPlot() {
        return this._stackPlot;
    }


    // Indexed read of a sequence entry, under the same bounds rules as the other indexed getters.
    public SubPlotComplexTypeSequence getSubPlotComplexTypeSequence(
            final int index)
            throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _subPlotComplexTypeSequenceList.size()) {
            return (SubPlotComplexTypeSequence) _subPlotComplexTypeSequenceList.get(index);
        }
        throw new IndexOutOfBoundsException();
    }


    public SubPlotComplexTypeSequence[] getSubPlotComplexTypeSequence() {
        final int size = _subPlotComplexTypeSequenceList.size();
        final SubPlotComplexTypeSequence[] mArray = new SubPlotComplexTypeSequence[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SubPlotComplexTypeSequence) _subPlotComplexTypeSequenceList.get(index);
        }
        return mArray;
    }


    public int getSubPlotComplexTypeSequenceCount() {
        return _subPlotComplexTypeSequenceList.size();
    }


    // Returns the constructor's default unless setSubPlotType replaced it, and that replacement
    // may be null.
    public SubPlotEnumStringType getSubPlotType() {
        return this._subPlotType;
    }


    public SubPlotChartAxisEnumStringType getThresholdAxis() {
        return this._thresholdAxis;
    }


    public ThresholdAxisScalingEnumStringType getThresholdAxisScaling() {
        return this._thresholdAxisScaling;
    }


    // Indexed read of a variable line width entry; a negative index is rejected before the list is
    // touched.
    public SubPlotVariableLineWidthComplexType getVariableLineWidth(
            final int index)
            throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _variableLineWidthList.size()) {
            return (SubPlotVariableLineWidthComplexType) _variableLineWidthList.get(index);
        }
        throw new IndexOutOfBoundsException();
    }


    public SubPlotVariableLineWidthComplexType[] getVariableLineWidth() {
        final int size = _variableLineWidthList.size();
        final SubPlotVariableLineWidthComplexType[] mArray = new SubPlotVariableLineWidthComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SubPlotVariableLineWidthComplexType) _variableLineWidthList.get(index);
        }
        return mArray;
    }


    public int getVariableLineWidthCount() {
        return _variableLineWidthList.size();
    }


    public SubplotYAxisScalingTypeEnumStringType getYAxisScalingType() {
        return this._yAxisScalingType;
    }


    // True from the first setBarMarginPercentage call until deleteBarMarginPercentage is called.
    public boolean hasBarMarginPercentage() {
        return this._has_barMarginPercentage;
    }


    public boolean hasConvertDatum() {
        return this._has_convertDatum;
    }


    public boolean hasDrawingOrderInverted() {
        return this._has_drawingOrderInverted;
    }


    public boolean hasInverted() {
        return this._has_inverted;
    }


    public boolean hasLogarithmic() {
        return this._has_logarithmic;
    }


    public boolean hasMax() {
        return this._has_max;
    }


    public boolean hasMin() {
        return this._has_min;
    }


    public boolean hasPlotSeparatorWeight() {
        return this._has_plotSeparatorWeight;
    }


    public boolean hasPlotWeight() {
        return this._has_plotWeight;
    }


    public boolean hasSplitForDifferentRuns() {
        return this._has_splitForDifferentRuns;
    }


    public boolean hasStackPlot() {
        return this._has_stackPlot;
    }


    // Turns Castor's ValidationException into false; any other exception raised while validating
    // still propagates to the caller.
    public boolean isValid() {
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }


    // Writes this object as XML to the writer through Castor's static Marshaller, which can raise
    // ValidationException for content that breaks the schema rules.
    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }


    // Same conversion as the writer form, but it streams SAX events to the given handler.
    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException,
            org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }


    // Removes the first element that equals the argument and reports whether one was found; later
    // duplicates stay in the list.
    public boolean removeAdditionalTimeSeries(
            final AdditionalDisplayGroupsTimeSeriesComplexType vAdditionalTimeSeries) {
        return _additionalTimeSeriesList.remove(vAdditionalTimeSeries);
    }


    // Removes the first matching area by equals and returns false if none matched.
    public boolean removeArea(
            final SubPlotAreaComplexType vArea) {
        return _areaList.remove(vArea);
    }


    public boolean removeLine(
            final SubPlotLineComplexType vLine) {
        return _lineList.remove(vLine);
    }


    public boolean removeSubPlotComplexTypeSequence(
            final SubPlotComplexTypeSequence vSubPlotComplexTypeSequence) {
        return _subPlotComplexTypeSequenceList.remove(vSubPlotComplexTypeSequence);
    }


    public boolean removeVariableLineWidth(
            final SubPlotVariableLineWidthComplexType vVariableLineWidth) {
        return _variableLineWidthList.remove(vVariableLineWidth);
    }


    // Replaces the element at index without changing the list size; indexes outside the list end
    // in IndexOutOfBoundsException from this check or from ArrayList.set.
    public void setAdditionalTimeSeries(
            final int index,
            final AdditionalDisplayGroupsTimeSeriesComplexType vAdditionalTimeSeries)
            throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _additionalTimeSeriesList.size()) {
            _additionalTimeSeriesList.set(index, vAdditionalTimeSeries);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }


    // Clears the list before reading the array, so a null array leaves the list empty when the
    // NullPointerException is thrown. The element references are copied in array order.
    public void setAdditionalTimeSeries(
            final AdditionalDisplayGroupsTimeSeriesComplexType[] array) {
        _additionalTimeSeriesList.clear();
        for (int index = 0; index < array.length; index++) {
            _additionalTimeSeriesList.add(array[index]);
        }
    }


    public void setArea(
            final int index,
            final SubPlotAreaComplexType vArea)
            throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _areaList.size()) {
            _areaList.set(index, vArea);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }


    // Replaces the whole area list with the array contents; an empty array leaves the list empty.
    public void setArea(
            final SubPlotAreaComplexType[] array) {
        _areaList.clear();
        for (int index = 0; index < array.length; index++) {
            _areaList.add(array[index]);
        }
    }


    // Stores the value and raises the flag, so hasBarMarginPercentage turns true even for a value
    // of 0.
    public void setBarMarginPercentage(
            final int vBarMarginPercentage) {
        this._barMarginPercentage = vBarMarginPercentage;
        this._has_barMarginPercentage = true;
    }


    // This setter has no flag, so passing null simply clears the choice.
    public void setChartAxisFormatChoice(
            final ChartAxisFormatChoice vChartAxisFormatChoice) {
        this._chartAxisFormatChoice = vChartAxisFormatChoice;
    }


    public void setClassBreaksChoice(
            final ClassBreaksChoice vClassBreaksChoice) {
        this._classBreaksChoice = vClassBreaksChoice;
    }


    public void setClusteredBars(
            final SubPlotClusteredBarsComplexType vClusteredBars) {
        this._clusteredBars = vClusteredBars;
    }


    // Sets the boolean and marks it present, so a stored false is then reported by hasConvertDatum
    // as configured.
    public void setConvertDatum(
            final boolean vConvertDatum) {
        this._convertDatum = vConvertDatum;
        this._has_convertDatum = true;
    }


    public void setDescription(
            final java.lang.String vDescription) {
        this._description = vDescription;
    }


    // Accepts null, which replaces the constructor's default direction.
    public void setDirection(
            final GridPlotDirectionTypeEnumStringType vDirection) {
        this._direction = vDirection;
    }


    public void setDrawingOrderInverted(
            final boolean vDrawingOrderInverted) {
        this._drawingOrderInverted = vDrawingOrderInverted;
        this._has_drawingOrderInverted = true;
    }


    public void setForecastConfidenceTimeSpan1(
            final TimeSpanComplexType vForecastConfidenceTimeSpan1) {
        this._forecastConfidenceTimeSpan1 = vForecastConfidenceTimeSpan1;
    }


    public void setForecastConfidenceTimeSpan2(
            final TimeSpanComplexType vForecastConfidenceTimeSpan2) {
        this._forecastConfidenceTimeSpan2 = vForecastConfidenceTimeSpan2;
    }


    public void setForecastConfidenceTimeSpan3(
            final TimeSpanComplexType vForecastConfidenceTimeSpan3) {
        this._forecastConfidenceTimeSpan3 = vForecastConfidenceTimeSpan3;
    }


    // Stores the inverted option and raises its flag; deleteInverted lowers the flag again.
    public void setInverted(
            final boolean vInverted) {
        this._inverted = vInverted;
        this._has_inverted = true;
    }


    public void setLine(
            final int index,
            final SubPlotLineComplexType vLine)
            throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _lineList.size()) {
            _lineList.set(index, vLine);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }


    // Replaces every line with the array contents, in array order.
    public void setLine(
            final SubPlotLineComplexType[] array) {
        _lineList.clear();
        for (int index = 0; index < array.length; index++) {
            _lineList.add(array[index]);
        }
    }


    public void setLogarithmic(
            final boolean vLogarithmic) {
        this._logarithmic = vLogarithmic;
        this._has_logarithmic = true;
    }


    // Accepts any double without range checks, including values below the current min.
    public void setMax(
            final double vMax) {
        this._max = vMax;
        this._has_max = true;
    }


    public void setMin(
            final double vMin) {
        this._min = vMin;
        this._has_min = true;
    }


    // Stores the separator weight and marks it present.
    public void setPlotSeparatorWeight(
            final double vPlotSeparatorWeight) {
        this._plotSeparatorWeight = vPlotSeparatorWeight;
        this._has_plotSeparatorWeight = true;
    }


    public void setPlotWeight(
            final int vPlotWeight) {
        this._plotWeight = vPlotWeight;
        this._has_plotWeight = true;
    }


    public void setSplitForDifferentRuns(
            final boolean vSplitForDifferentRuns) {
        this._splitForDifferentRuns = vSplitForDifferentRuns;
        this._has_splitForDifferentRuns = true;
    }


    public void setStackPlot(
            final boolean vStackPlot) {
        this._stackPlot = vStackPlot;
        this._has_stackPlot = true;
    }


    // Replaces one sequence entry in place; the positions of the other entries do not change.
    public void setSubPlotComplexTypeSequence(
            final int index,
            final SubPlotComplexTypeSequence vSubPlotComplexTypeSequence)
            throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _subPlotComplexTypeSequenceList.size()) {
            _subPlotComplexTypeSequenceList.set(index, vSubPlotComplexTypeSequence);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }


    public void setSubPlotComplexTypeSequence(
            final SubPlotComplexTypeSequence[] array) {
        _subPlotComplexTypeSequenceList.clear();
        for (int index = 0; index < array.length; index++) {
            _subPlotComplexTypeSequenceList.add(array[index]);
        }
    }


    // Accepts null, which replaces the default subplot type.
    public void setSubPlotType(
            final SubPlotEnumStringType vSubPlotType) {
        this._subPlotType = vSubPlotType;
    }


    public void setThresholdAxis(
            final SubPlotChartAxisEnumStringType vThresholdAxis) {
        this._thresholdAxis = vThresholdAxis;
    }


    public void setThresholdAxisScaling(
            final ThresholdAxisScalingEnumStringType vThresholdAxisScaling) {
        this._thresholdAxisScaling = vThresholdAxisScaling;
    }


    // Replaces the variable line width at index; an index beyond the list size throws.
    public void setVariableLineWidth(
            final int index,
            final SubPlotVariableLineWidthComplexType vVariableLineWidth)
            throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _variableLineWidthList.size()) {
            _variableLineWidthList.set(index, vVariableLineWidth);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }


    // Clears the list and then copies the array, so passing an empty array removes every variable
    // line width.
    public void setVariableLineWidth(
            final SubPlotVariableLineWidthComplexType[] array) {
        _variableLineWidthList.clear();
        for (int index = 0; index < array.length; index++) {
            _variableLineWidthList.add(array[index]);
        }
    }


    // Overwrites the scaling type, including the default from the constructor; null is accepted.
    public void setYAxisScalingType(
            final SubplotYAxisScalingTypeEnumStringType vYAxisScalingType) {
        this._yAxisScalingType = vYAxisScalingType;
    }


    // Static factory: Castor reads XML from the reader and builds a new instance. MarshalException
    // reports input that cannot be read, and ValidationException reports content that breaks the
    // schema rules.
    public static SubPlotComplexType unmarshalSubPlotComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        return (SubPlotComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
                SubPlotComplexType.class, reader);
    }


    // Creates a new Castor Validator on each call and checks this object; any failure surfaces as
    // ValidationException.
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

    /**
     * Returns the value of field 'axisScaleUnit'. The field
     * 'axisScaleUnit' has the following description: The axis
     * scaling unit by which the original values of the value axis
     * will be divided. Optional. If not defined, a scaleUnit of
     * 1.0 will be used.
     * 
     * @return the value of field 'AxisScaleUnit'.
     */
    public double getAxisScaleUnit() {
        // Returns the raw double, which is Java's default 0.0 until the field is assigned; callers
        // can consult hasAxisScaleUnit to tell whether a value is present.
        return this._axisScaleUnit;
    }

    /**
     * Returns the value of field 'lowerMarginPercentage'. The
     * field 'lowerMarginPercentage' has the following description:
     * Percentage of the total value axis pixels that will be left
     * between the upper border of the plotting area and the
     * maximum value that will be displayed in the plotting area.
     * 
     * @return the value of field 'LowerMarginPercentage'.
     */
    public int getLowerMarginPercentage() {
        // Returns the raw int, which is 0 until the field is assigned.
        return this._lowerMarginPercentage;
    }

    /**
     * Returns the value of field 'upperMarginPercentage'. The
     * field 'upperMarginPercentage' has the following description:
     * Percentage of the total value axis pixels that will be left
     * between the lower border of the plotting area and the
     * minimum value that will be displayed in the plotting area.
     * 
     * @return the value of field 'UpperMarginPercentage'.
     */
    public int getUpperMarginPercentage() {
        // Returns the raw int, which is 0 until the field is assigned.
        return this._upperMarginPercentage;
    }

    /**
     * Method hasAxisScaleUnit.
     * 
     * @return true if AxisScaleUnit has been set
     */
    public boolean hasAxisScaleUnit() {
        // Reports the presence flag only; it never looks at the stored value.
        return this._has_axisScaleUnit;
    }

    /**
     * Method hasLowerMarginPercentage.
     * 
     * @return true if LowerMarginPercentage has been set
     */
    public boolean hasLowerMarginPercentage() {
        return this._has_lowerMarginPercentage;
    }

    /**
     * Method hasUpperMarginPercentage.
     * 
     * @return true if UpperMarginPercentage has been set
     */
    public boolean hasUpperMarginPercentage() {
        return this._has_upperMarginPercentage;
    }

    /**
     * Returns the value of field 'axisLabel'.
     * 
     * @return String
     * @return the value of field 'axisLabel'.
     */
    public String getAxisLabel()
    {
        // Returns null until the label has been assigned.
        return this._axisLabel;
    }

}
