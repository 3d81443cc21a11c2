package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.ThresholdAxisScalingEnumStringType;

/**
 * A subplot definition; specifies the location on the plot, the axis scale
 * and the line and areas from the timeseries that are shown in the plot.
**/
public class SubPlotComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Optional min value of the axis with this line. FEWS will determine
     * automatically for the whole vertical axis (in square chart) and both
     * horizontal axes (in circular chart) whether or not to use this min value,
     * the value defined for the vertical axis closes to 0 will be taken. This
     * value will then be also valid for all other axes. Currently, also max
     * overwrites min, so either both values are used or none.
     * 
     */
    private double _min;

    /**
     * keeps track of state for field: _min
     */
    private boolean _has_min;

    /**
     * Optional max value of the axis with this line. FEWS will determine
     * automatically for the whole vertical axis (in square chart) and both
     * horizontal axes (in circular chart) whether or not to use this max value.
     * Currently, also max overwrites min, so either both values are used or
     * none. In the case that a max value is specified, but the plotted graph in
     * a certain application is negative, FEWS will swap min- and max value, if
     * both are defined. The min value will always be the lowest, respectively
     * the closest to the centre in case of a negative circular plot (independent
     * of what is specified there or not in the configuration file). The value
     * defined for the vertical axis closest to 0 will be taken. This value will
     * then be also valid for all other axes.
     * 
     */
    private double _max;

    /**
     * keeps track of state for field: _max
     */
    private boolean _has_max;

    /**
     * If true, the original datum of the plot will be used as axis scaling
     * unit. Default is false.
     * 
     */
    private boolean _convertDatum;

    /**
     * keeps track of state for field: _convertDatum
     */
    private boolean _has_convertDatum;

    /**
     * If set to true, all area plots are stacked onto each other.
     * 
     */
    private boolean _stackPlot;

    /**
     * keeps track of state for field: _stackPlot
     */
    private boolean _has_stackPlot;

    /**
     * Optional description for this subplot. The description will be seen in the
     * legend of the FEWS plot module and as such allows to show other information
     * than the parameter and/or locationSet description (if known in FEWS).
     * 
     */
    private String _description;

    /**
     * The axis scaling unit by which the original values of the value axis will
     * be divided. Optional. If not defined, a scaleUnit of 1.0 will be used.
     * 
     */
    private double _axisScaleUnit;

    /**
     * keeps track of state for field: _axisScaleUnit
     */
    private boolean _has_axisScaleUnit;

    /**
     * Percentage of the total value axis pixels that will be left between the
     * upper border of the plotting area and the maximum value that will be
     * displayed in the plotting area.
     * 
     */
    private int _lowerMarginPercentage;

    /**
     * keeps track of state for field: _lowerMarginPercentage
     */
    private boolean _has_lowerMarginPercentage;

    /**
     * Percentage of the total value axis pixels that will be left between the
     * lower border of the plotting area and the minimum value that will be
     * displayed in the plotting area.
     * 
     */
    private int _upperMarginPercentage;

    /**
     * keeps track of state for field: _upperMarginPercentage
     */
    private boolean _has_upperMarginPercentage;

    /**
     * If true, the axis will not be visible and the plot is inverted. This
     * enables to plot curves one on top of the other but with a common time axis.
     * 
     */
    private boolean _inverted;

    /**
     * keeps track of state for field: _inverted
     */
    private boolean _has_inverted;

    /**
     * plot weight is used to distribute the plot size over different subplots.
     * Only for square charts.
     * 
     */
    private int _plotWeight;

    /**
     * keeps track of state for field: _plotWeight
     */
    private boolean _has_plotWeight;

    /**
     * area of margin percentage will be calculated, using one or two thresholds.
     * Two thresholds only if all of the following requirements are fulfilled: -
     * two or more thresholds; - one threshold should be lower than 0 or negative;
     * - number over all values should be lower than 0 or negative. When using two
     * thresholds, the first threshold is one of the thresholds lower than 0 and
     * the second a threshold higher than 0. These two thresholds are those two
     * thresholds that are closest to 0. In case of exactly two thresholds, a
     * negative and positive threshold are used.
     * 
     */
    private ThresholdAxisScalingEnumStringType _thresholdAxisScaling = ThresholdAxisScalingEnumStringType.valueOf("two thresholds");

    /**
     * Reference to definition of forecast confidence time span. In ensemble plots,
     * the median line will be highlighted on the specific period.
     * 
     */
    private TimeSpanComplexType _forecastConfidenceTimeSpan1;

    /**
     * Reference to definition of forecast confidence time span. In ensemble plots
     * a region will be highlighted on the spiecific period.
     * 
     */
    private TimeSpanComplexType _forecastConfidenceTimeSpan2;

    /**
     * Reference to definition of the second forecast confidence time span In
     * ensemble plots a region will be highlighted on the specific period.
     * 
     */
    private TimeSpanComplexType _forecastConfidenceTimeSpan3;

    /**
     * List of series which should be plotted on a line.
     * 
     */
    private ArrayList _lineList;

    /**
     * List of series which should be plotted as an area.
     * 
     */
    private ArrayList _areaList;

    /**
     * List of series that should be plotted but not leave a visual trace.
     * 
     */
    private ArrayList _subPlotComplexTypeSequenceList;

    //----------------/
    //- Constructors -/
    //----------------/

    public SubPlotComplexType() {
        super();
        // The same default is also set by the field initializer. Either one alone leaves "two
        // thresholds" in place after construction. valueOf resolves the mode by its schema string,
        // not by an enum constant name.
        setThresholdAxisScaling(ThresholdAxisScalingEnumStringType.valueOf("two thresholds"));
        // All three lists are created here and never reassigned. That is why the count, enumerate
        // and array getters need no null checks. A freshly built subplot reports 0 lines, 0 areas
        // and 0 sequences, and returns empty arrays.
        this._lineList = new ArrayList();
        this._areaList = new ArrayList();
        this._subPlotComplexTypeSequenceList = new ArrayList();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addArea.
     * 
     * @param vArea
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addArea(final SubPlotAreaComplexType vArea)
    throws java.lang.IndexOutOfBoundsException {
        // The area is appended, and duplicates and null are accepted. The list keeps insertion
        // order, and that order is the order returned by getArea().
        this._areaList.add(vArea);
    }

    /**
     * Method addArea.
     * 
     * @param index
     * @param vArea
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addArea(
            final int index,
            final SubPlotAreaComplexType vArea)
    throws java.lang.IndexOutOfBoundsException {
        // Accepted indexes run from 0 to the current size inclusive. Later entries shift one place
        // right, and index == size appends.
        this._areaList.add(index, vArea);
    }

    /**
     * Method addLine.
     * 
     * @param vLine
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLine(final SubPlotLineComplexType vLine)
    throws java.lang.IndexOutOfBoundsException {
        // The line is appended, and duplicates and null are accepted. Insertion order is kept.
        this._lineList.add(vLine);
    }

    /**
     * Method addLine.
     * 
     * @param index
     * @param vLine
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLine(
            final int index,
            final SubPlotLineComplexType vLine)
    throws java.lang.IndexOutOfBoundsException {
        // Accepted indexes run from 0 to the current size inclusive. Later lines shift one place
        // right.
        this._lineList.add(index, vLine);
    }

    /**
     * Method addSubPlotComplexTypeSequence.
     * 
     * @param vSubPlotComplexTypeSequence
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSubPlotComplexTypeSequence(final SubPlotComplexTypeSequence vSubPlotComplexTypeSequence)
    throws java.lang.IndexOutOfBoundsException {
        // The entry is appended, and duplicates and null are accepted. Insertion order is kept.
        this._subPlotComplexTypeSequenceList.add(vSubPlotComplexTypeSequence);
    }

    /**
     * Method addSubPlotComplexTypeSequence.
     * 
     * @param index
     * @param vSubPlotComplexTypeSequence
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSubPlotComplexTypeSequence(
            final int index,
            final SubPlotComplexTypeSequence vSubPlotComplexTypeSequence)
    throws java.lang.IndexOutOfBoundsException {
        // Accepted indexes run from 0 to the current size inclusive. Later entries shift one place
        // right.
        this._subPlotComplexTypeSequenceList.add(index, vSubPlotComplexTypeSequence);
    }

    public void clearArea() {
        this._areaList.clear();
    }

    public void clearLine() {
        this._lineList.clear();
    }

    public void clearSubPlotComplexTypeSequence() {
        this._subPlotComplexTypeSequenceList.clear();
    }

    /**
     * Only the presence flag is cleared; _axisScaleUnit keeps its last value. After
     * setAxisScaleUnit(2.5) and then this call, hasAxisScaleUnit() is false but getAxisScaleUnit()
     * still returns 2.5.
     */
    public void deleteAxisScaleUnit() {
        this._has_axisScaleUnit= false;
    }

    public void deleteConvertDatum() {
        this._has_convertDatum= false;
    }

    public void deleteInverted() {
        this._has_inverted= false;
    }

    public void deleteLowerMarginPercentage() {
        this._has_lowerMarginPercentage= false;
    }

    /**
     * Only the presence flag is cleared; _max keeps its last value. After setMax(10.0) and then
     * this call, hasMax() is false but getMax() still returns 10.0. Callers must test hasMax()
     * rather than the value.
     */
    public void deleteMax() {
        this._has_max= false;
    }

    /**
     * Only the presence flag is cleared; _min keeps its last value. After setMin(-3.0) and then
     * this call, hasMin() is false but getMin() still returns -3.0.
     */
    public void deleteMin() {
        this._has_min= false;
    }

    public void deletePlotWeight() {
        this._has_plotWeight= false;
    }

    public void deleteStackPlot() {
        this._has_stackPlot= false;
    }

    public void deleteUpperMarginPercentage() {
        this._has_upperMarginPercentage= false;
    }

    /**
     * Method enumerateArea.
     * 
     * @return an Enumeration over all
     * SubPlotAreaComplexType elements
     */
    public java.util.Enumeration enumerateArea() {
        // The enumeration wraps the list's live iterator. Adding or removing areas before it is
        // exhausted makes the next read throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._areaList.iterator());
    }

    /**
     * Method enumerateLine.
     * 
     * @return an Enumeration over all
     * SubPlotLineComplexType elements
     */
    public java.util.Enumeration enumerateLine() {
        // The enumeration wraps the live iterator. Changing the line list while enumerating makes
        // the next read throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._lineList.iterator());
    }

    /**
     * Method enumerateSubPlotComplexTypeSequence.
     * 
     * @return an Enumeration over all
     * SubPlotComplexTypeSequence elements
     */
    public java.util.Enumeration enumerateSubPlotComplexTypeSequence() {
        // The enumeration wraps the live iterator. Changing the sequence list while enumerating
        // makes the next read throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._subPlotComplexTypeSequenceList.iterator());
    }

    /**
     * Returns the value of field 'area'.
     * 
     * @param index
     * @return the value of field 'Area'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public SubPlotAreaComplexType getArea(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._areaList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Negative indexes are rejected above. ArrayList.get itself rejects any index equal to or
        // beyond the size, so the highest readable index is getAreaCount() - 1.
        return (SubPlotAreaComplexType) _areaList.get(index);
    }

    /**
     * Method getArea.Returns the contents of the collection in an
     * Array.
     * 
     * @return this collection as an Array
     */
    public SubPlotAreaComplexType[] getArea() {
        // A new array is built on every call, sized to the list at that moment. Writing into it
        // does not change the subplot, but the element objects are shared with the list.
        int size = this._areaList.size();
        SubPlotAreaComplexType[] mArray = new SubPlotAreaComplexType[size];
        for (int index= 0; index < size; index++) {
            mArray[index] = (SubPlotAreaComplexType) this._areaList.get(index);
        }
        return mArray;
    }

    /**
     * Method getAreaCount.
     * 
     * @return the size of this collection
     */
    public int getAreaCount() {
        return this._areaList.size();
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
        // The 1.0 default named above is not applied here. Before any setAxisScaleUnit call this
        // returns the field's zero value, 0.0. Dividing axis values by that gives infinity or NaN,
        // so check hasAxisScaleUnit() first and supply 1.0 yourself.
        return this._axisScaleUnit;
    }

    /**
     * Returns the value of field 'convertDatum'. The field
     * 'convertDatum' has the following description: If true, the
     * original datum of the plot will be used as axis scaling
     * unit. Default is false.
     * 
     * @return the value of field 'ConvertDatum'.
     */
    public boolean getConvertDatum() {
        // Returns false both when unset and when explicitly set to false. Only hasConvertDatum()
        // separates the two.
        return this._convertDatum;
    }

    /**
     * Returns the value of field 'description'. The field
     * 'description' has the following description: Optional
     * description for this subplot. The description will be seen
     * in the legend of the FEWS plot module and as such allows to
     * show other information than the parameter and/or
     * locationSet description (if known in FEWS).
     * 
     * @return the value of field 'Description'.
     */
    public String getDescription() {
        return this._description;
    }

    /**
     * Returns the value of field
     * 'forecastConfidenceTimeSpan1'. The field
     * 'forecastConfidenceTimeSpan1' has the following description:
     * Reference to definition of forecast confidence time span.
     * In ensemble plots, the median line will be highlighted on
     * the specific period.
     * 
     * @return the value of field 'ForecastConfidenceTimeSpan1'.
     */
    public TimeSpanComplexType getForecastConfidenceTimeSpan1() {
        return this._forecastConfidenceTimeSpan1;
    }

    /**
     * Returns the value of field
     * 'forecastConfidenceTimeSpan2'. The field
     * 'forecastConfidenceTimeSpan2' has the following description:
     * Reference to definition of forecast confidence time span.
     * In ensemble plots a region will be highlighted on the
     * spiecific period.
     * 
     * @return the value of field 'ForecastConfidenceTimeSpan2'.
     */
    public TimeSpanComplexType getForecastConfidenceTimeSpan2() {
        return this._forecastConfidenceTimeSpan2;
    }

    /**
     * Returns the value of field
     * 'forecastConfidenceTimeSpan3'. The field
     * 'forecastConfidenceTimeSpan3' has the following description:
     * Reference to definition of the second forecast confidence
     * time span In ensemble plots a region will be highlighted on
     * the specific period.
     * 
     * @return the value of field 'ForecastConfidenceTimeSpan3'.
     */
    public TimeSpanComplexType getForecastConfidenceTimeSpan3() {
        return this._forecastConfidenceTimeSpan3;
    }

    /**
     * Returns the value of field 'inverted'. The field 'inverted'
     * has the following description: If true, the axis will not
     * be visible and the plot is inverted. This enables to plot
     * curves one on top of the other but with a common time axis.
     * 
     * @return the value of field 'Inverted'.
     */
    public boolean getInverted() {
        // Returns false both when unset and when set to false; hasInverted() separates them.
        return this._inverted;
    }

    /**
     * Returns the value of field 'line'.
     * 
     * @param index
     * @return the value of field 'Line'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public SubPlotLineComplexType getLine(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._lineList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // ArrayList.get rejects any index equal to or beyond the size. The highest readable index
        // is getLineCount() - 1.
        return (SubPlotLineComplexType) _lineList.get(index);
    }

    /**
     * Method getLine.Returns the contents of the collection in an
     * Array.
     * 
     * @return this collection as an Array
     */
    public SubPlotLineComplexType[] getLine() {
        // A new array is built on every call. The elements are the same objects held in the list.
        int size = this._lineList.size();
        SubPlotLineComplexType[] mArray = new SubPlotLineComplexType[size];
        for (int index= 0; index < size; index++) {
            mArray[index] = (SubPlotLineComplexType) this._lineList.get(index);
        }
        return mArray;
    }

    /**
     * Method getLineCount.
     * 
     * @return the size of this collection
     */
    public int getLineCount() {
        return this._lineList.size();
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
        // Returns 0 when never set. No range check is applied anywhere in this class, so values
        // outside 0..100 are stored as given.
        return this._lowerMarginPercentage;
    }

    /**
     * Returns the value of field 'max'. The field 'max' has the
     * following description: Optional max value of the axis with
     * this line. FEWS will determine automatically for the whole
     * vertical axis (in square chart) and both horizontal axes
     * (in circular chart) whether or not to use this max value.
     * Currently, also max overwrites min, so either both values
     * are used or none. In the case that a max value is
     * specified, but the plotted graph in a certain application
     * is negative, FEWS will swap min- and max value, if both are
     * defined. The min value will always be the lowest,
     * respectively the closest to the centre in case of a
     * negative circular plot (independent of what is specified
     * there or not in the configuration file). The value defined
     * for the vertical axis closest to 0 will be taken. This
     * value will then be also valid for all other axes.
     * 
     * @return the value of field 'Max'.
     */
    public double getMax() {
        // Returns 0.0 when max was never set, and the last set value after deleteMax(). Only
        // hasMax() tells whether a max is configured. The same holds for min, so a configured pair
        // must be checked with both hasMin() and hasMax().
        return this._max;
    }

    /**
     * Returns the value of field 'min'. The field 'min' has the
     * following description: Optional min value of the axis with
     * this line. FEWS will determine automatically for the whole
     * vertical axis (in square chart) and both horizontal axes
     * (in circular chart) whether or not to use this min value,
     * the value defined for the vertical axis closes to 0 will be
     * taken. This value will then be also valid for all other
     * axes. Currently, also max overwrites min, so either both
     * values are used or none.
     * 
     * @return the value of field 'Min'.
     */
    public double getMin() {
        // Returns 0.0 when min was never set, and the last set value after deleteMin(). Test
        // hasMin() before using it.
        return this._min;
    }

    /**
     * Returns the value of field 'plotWeight'. The field
     * 'plotWeight' has the following description: plot weight is
     * used to distribute the plot size over different subplots.
     * Only for square charts.
     * 
     * @return the value of field 'PlotWeight'.
     */
    public int getPlotWeight() {
        // Returns 0 when never set. Test hasPlotWeight() before using it as a share of the plot
        // size.
        return this._plotWeight;
    }

    /**
     * Returns the value of field 'stackPlot'. The field
     * 'stackPlot' has the following description: If set to true,
     * all area plots are stacked onto each other.
     * 
     * @return the value of field 'StackPlot'.
     */
    public boolean getStackPlot() {
        // Returns false both when unset and when set to false; hasStackPlot() separates them.
        return this._stackPlot;
    }

    /**
     * Returns the value of field 'subPlotComplexTypeSequence'.
     * 
     * @param index
     * @return the value of field
     * 'SubPlotComplexTypeSequence'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public SubPlotComplexTypeSequence getSubPlotComplexTypeSequence(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._subPlotComplexTypeSequenceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // ArrayList.get rejects any index equal to or beyond the size. The highest readable index
        // is getSubPlotComplexTypeSequenceCount() - 1.
        return (SubPlotComplexTypeSequence) _subPlotComplexTypeSequenceList.get(index);
    }

    /**
     * Method getSubPlotComplexTypeSequence.Returns the contents
     * of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public SubPlotComplexTypeSequence[] getSubPlotComplexTypeSequence() {
        // A new array is built on every call. The elements are the same objects held in the list.
        int size = this._subPlotComplexTypeSequenceList.size();
        SubPlotComplexTypeSequence[] mArray = new SubPlotComplexTypeSequence[size];
        for (int index= 0; index < size; index++) {
            mArray[index] = (SubPlotComplexTypeSequence) this._subPlotComplexTypeSequenceList.get(index);
        }
        return mArray;
    }

    /**
     * Method getSubPlotComplexTypeSequenceCount.
     * 
     * @return the size of this collection
     */
    public int getSubPlotComplexTypeSequenceCount() {
        return this._subPlotComplexTypeSequenceList.size();
    }

    /**
     * Returns the value of field 'thresholdAxisScaling'. The
     * field 'thresholdAxisScaling' has the following description:
     * area of margin percentage will be calculated, using one or
     * two thresholds. Two thresholds only if all of the following
     * requirements are fulfilled: - two or more thresholds; - one
     * threshold should be lower than 0 or negative; - number over
     * all values should be lower than 0 or negative. When using
     * two thresholds, the first threshold is one of the
     * thresholds lower than 0 and the second a threshold higher
     * than 0. These two thresholds are those two thresholds that
     * are closest to 0. In case of exactly two thresholds, a
     * negative and positive threshold are used.
     * 
     * @return the value of field 'ThresholdAxisScaling'.
     */
    public ThresholdAxisScalingEnumStringType getThresholdAxisScaling() {
        return this._thresholdAxisScaling;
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
        // Returns 0 when never set. No range check is applied, so any int is stored.
        return this._upperMarginPercentage;
    }

    /**
     * Method hasAxisScaleUnit.
     * 
     * @return true if AxisScaleUnit has been set
     */
    public boolean hasAxisScaleUnit() {
        return this._has_axisScaleUnit;
    }

    /**
     * Method hasConvertDatum.
     * 
     * @return true if ConvertDatum has been set
     */
    public boolean hasConvertDatum() {
        return this._has_convertDatum;
    }

    /**
     * Method hasInverted.
     * 
     * @return true if Inverted has been set
     */
    public boolean hasInverted() {
        return this._has_inverted;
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
     * Method hasMax.
     * 
     * @return true if Max has been set
     */
    public boolean hasMax() {
        return this._has_max;
    }

    /**
     * Method hasMin.
     * 
     * @return true if Min has been set
     */
    public boolean hasMin() {
        return this._has_min;
    }

    /**
     * Method hasPlotWeight.
     * 
     * @return true if PlotWeight has been set
     */
    public boolean hasPlotWeight() {
        return this._has_plotWeight;
    }

    /**
     * Method hasStackPlot.
     * 
     * @return true if StackPlot has been set
     */
    public boolean hasStackPlot() {
        return this._has_stackPlot;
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
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid() {
        try {
            // Any ValidationException is turned into false, so the reason is lost. Call validate()
            // directly to see which rule failed.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor's marshaller also validates. An invalid subplot throws ValidationException
        // instead of writing partial output.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same marshalling as the Writer form, but it emits SAX events to the handler instead of
        // text.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeArea.
     * 
     * @param vArea
     * @return true if the object was removed from the collection.
     */
    public boolean removeArea(final SubPlotAreaComplexType vArea) {
        // Matching uses equals. Only the first matching entry is removed, and false means nothing
        // matched.
        boolean removed = _areaList.remove(vArea);
        return removed;
    }

    /**
     * Method removeLine.
     * 
     * @param vLine
     * @return true if the object was removed from the collection.
     */
    public boolean removeLine(final SubPlotLineComplexType vLine) {
        // Matching uses equals. Only the first match is removed, so a line added twice needs two
        // calls.
        boolean removed = _lineList.remove(vLine);
        return removed;
    }

    /**
     * Method removeSubPlotComplexTypeSequence.
     * 
     * @param vSubPlotComplexTypeSequence
     * @return true if the object was removed from the collection.
     */
    public boolean removeSubPlotComplexTypeSequence(final SubPlotComplexTypeSequence vSubPlotComplexTypeSequence) {
        // Matching uses equals. Only the first match is removed.
        boolean removed = _subPlotComplexTypeSequenceList.remove(vSubPlotComplexTypeSequence);
        return removed;
    }

    /**
     * Method setArea.
     * 
     * @param index
     * @param vArea
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setArea(
            final int index,
            final SubPlotAreaComplexType vArea)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._areaList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // This replaces an existing entry and never grows the list; use addArea to append.
        // ArrayList.set rejects any index at or past the current size. For a list of 2 areas, the
        // valid indexes are 0 and 1.
        this._areaList.set(index, vArea);
    }

    /**
     * Method setArea.
     * 
     * @param areaArray
     */
    public void setArea(final SubPlotAreaComplexType[] areaArray) {
        //-- copy array
        _areaList.clear();

        // Elements are copied by reference into the list, in array order. Later changes to the
        // array do not affect the list, but changes to the element objects do. Null entries are
        // added as they are.
        for (int i = 0; i < areaArray.length; i++) {
                this._areaList.add(areaArray[i]);
        }
    }

    /**
     * Sets the value of field 'axisScaleUnit'. The field
     * 'axisScaleUnit' has the following description: The axis
     * scaling unit by which the original values of the value axis
     * will be divided. Optional. If not defined, a scaleUnit of
     * 1.0 will be used.
     * 
     * @param axisScaleUnit the value of field 'axisScaleUnit'.
     */
    public void setAxisScaleUnit(final double axisScaleUnit) {
        // The value and its flag are set together. A value of 0.0 is stored and reported as set.
        this._axisScaleUnit = axisScaleUnit;
        this._has_axisScaleUnit = true;
    }

    /**
     * Sets the value of field 'convertDatum'. The field
     * 'convertDatum' has the following description: If true, the
     * original datum of the plot will be used as axis scaling
     * unit. Default is false.
     * 
     * @param convertDatum the value of field 'convertDatum'.
     */
    public void setConvertDatum(final boolean convertDatum) {
        // Setting false still marks the field as present.
        this._convertDatum = convertDatum;
        this._has_convertDatum = true;
    }

    /**
     * Sets the value of field 'description'. The field
     * 'description' has the following description: Optional
     * description for this subplot. The description will be seen
     * in the legend of the FEWS plot module and as such allows to
     * show other information than the parameter and/or
     * locationSet description (if known in FEWS).
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(final String description) {
        // There is no presence flag here; null means no description.
        this._description = description;
    }

    /**
     * Sets the value of field 'forecastConfidenceTimeSpan1'. The
     * field 'forecastConfidenceTimeSpan1' has the following
     * description: Reference to definition of forecast confidence
     * time span. In ensemble plots, the median line will be
     * highlighted on the specific period.
     * 
     * @param forecastConfidenceTimeSpan1 the value of field
     * 'forecastConfidenceTimeSpan1'.
     */
    public void setForecastConfidenceTimeSpan1(final TimeSpanComplexType forecastConfidenceTimeSpan1) {
        // There is no presence flag; null means this time span is not configured.
        this._forecastConfidenceTimeSpan1 = forecastConfidenceTimeSpan1;
    }

    /**
     * Sets the value of field 'forecastConfidenceTimeSpan2'. The
     * field 'forecastConfidenceTimeSpan2' has the following
     * description: Reference to definition of forecast confidence
     * time span. In ensemble plots a region will be highlighted
     * on the spiecific period.
     * 
     * @param forecastConfidenceTimeSpan2 the value of field
     * 'forecastConfidenceTimeSpan2'.
     */
    public void setForecastConfidenceTimeSpan2(final TimeSpanComplexType forecastConfidenceTimeSpan2) {
        // There is no presence flag; null means this time span is not configured.
        this._forecastConfidenceTimeSpan2 = forecastConfidenceTimeSpan2;
    }

    /**
     * Sets the value of field 'forecastConfidenceTimeSpan3'. The
     * field 'forecastConfidenceTimeSpan3' has the following
     * description: Reference to definition of the second forecast
     * confidence time span In ensemble plots a region will be
     * highlighted on the specific period.
     * 
     * @param forecastConfidenceTimeSpan3 the value of field
     * 'forecastConfidenceTimeSpan3'.
     */
    public void setForecastConfidenceTimeSpan3(final TimeSpanComplexType forecastConfidenceTimeSpan3) {
        // There is no presence flag; null means this time span is not configured.
        this._forecastConfidenceTimeSpan3 = forecastConfidenceTimeSpan3;
    }

    /**
     * Sets the value of field 'inverted'. The field 'inverted'
     * has the following description: If true, the axis will not
     * be visible and the plot is inverted. This enables to plot
     * curves one on top of the other but with a common time axis.
     * 
     * @param inverted the value of field 'inverted'.
     */
    public void setInverted(final boolean inverted) {
        // Setting false still marks the field as present.
        this._inverted = inverted;
        this._has_inverted = true;
    }

    /**
     * Method setLine.
     * 
     * @param index
     * @param vLine
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setLine(
            final int index,
            final SubPlotLineComplexType vLine)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._lineList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // This replaces an existing line and never grows the list. ArrayList.set rejects any index
        // at or past the current size.
        this._lineList.set(index, vLine);
    }

    /**
     * Method setLine.
     * 
     * @param lineArray
     */
    public void setLine(final SubPlotLineComplexType[] lineArray) {
        //-- copy array
        _lineList.clear();

        // Elements are copied by reference, in array order. Null entries are kept.
        for (int i = 0; i < lineArray.length; i++) {
                this._lineList.add(lineArray[i]);
        }
    }

    /**
     * Sets the value of field 'lowerMarginPercentage'. The field
     * 'lowerMarginPercentage' has the following description:
     * Percentage of the total value axis pixels that will be left
     * between the upper border of the plotting area and the
     * maximum value that will be displayed in the plotting area.
     * 
     * @param lowerMarginPercentage the value of field
     * 'lowerMarginPercentage'.
     */
    public void setLowerMarginPercentage(final int lowerMarginPercentage) {
        // The value and its flag are set together. Any int, including a negative one, is accepted.
        this._lowerMarginPercentage = lowerMarginPercentage;
        this._has_lowerMarginPercentage = true;
    }

    /**
     * Sets the value of field 'max'. The field 'max' has the
     * following description: Optional max value of the axis with
     * this line. FEWS will determine automatically for the whole
     * vertical axis (in square chart) and both horizontal axes
     * (in circular chart) whether or not to use this max value.
     * Currently, also max overwrites min, so either both values
     * are used or none. In the case that a max value is
     * specified, but the plotted graph in a certain application
     * is negative, FEWS will swap min- and max value, if both are
     * defined. The min value will always be the lowest,
     * respectively the closest to the centre in case of a
     * negative circular plot (independent of what is specified
     * there or not in the configuration file). The value defined
     * for the vertical axis closest to 0 will be taken. This
     * value will then be also valid for all other axes.
     * 
     * @param max the value of field 'max'.
     */
    public void setMax(final double max) {
        // The value and its presence flag are set together. No ordering against min is enforced
        // here, so a max below min is stored as given.
        this._max = max;
        this._has_max = true;
    }

    /**
     * Sets the value of field 'min'. The field 'min' has the
     * following description: Optional min value of the axis with
     * this line. FEWS will determine automatically for the whole
     * vertical axis (in square chart) and both horizontal axes
     * (in circular chart) whether or not to use this min value,
     * the value defined for the vertical axis closes to 0 will be
     * taken. This value will then be also valid for all other
     * axes. Currently, also max overwrites min, so either both
     * values are used or none.
     * 
     * @param min the value of field 'min'.
     */
    public void setMin(final double min) {
        // The value and its presence flag are set together. No ordering against max is enforced
        // here.
        this._min = min;
        this._has_min = true;
    }

    /**
     * Sets the value of field 'plotWeight'. The field
     * 'plotWeight' has the following description: plot weight is
     * used to distribute the plot size over different subplots.
     * Only for square charts.
     * 
     * @param plotWeight the value of field 'plotWeight'.
     */
    public void setPlotWeight(final int plotWeight) {
        // The value and its flag are set together. Zero and negative weights are accepted here.
        this._plotWeight = plotWeight;
        this._has_plotWeight = true;
    }

    /**
     * Sets the value of field 'stackPlot'. The field 'stackPlot'
     * has the following description: If set to true, all area
     * plots are stacked onto each other.
     * 
     * @param stackPlot the value of field 'stackPlot'.
     */
    public void setStackPlot(final boolean stackPlot) {
        // Setting false still marks the field as present.
        this._stackPlot = stackPlot;
        this._has_stackPlot = true;
    }

    /**
     * Method setSubPlotComplexTypeSequence.
     * 
     * @param index
     * @param vSubPlotComplexTypeSequence
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setSubPlotComplexTypeSequence(
            final int index,
            final SubPlotComplexTypeSequence vSubPlotComplexTypeSequence)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._subPlotComplexTypeSequenceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // This replaces an existing entry and never grows the list. ArrayList.set rejects any
        // index at or past the current size.
        this._subPlotComplexTypeSequenceList.set(index, vSubPlotComplexTypeSequence);
    }

    /**
     * Method setSubPlotComplexTypeSequence.
     * 
     * @param subPlotComplexTypeSequenceArray
     */
    public void setSubPlotComplexTypeSequence(final SubPlotComplexTypeSequence[] subPlotComplexTypeSequenceArray) {
        //-- copy array
        _subPlotComplexTypeSequenceList.clear();

        // Elements are copied by reference, in array order. Null entries are kept.
        for (int i = 0; i < subPlotComplexTypeSequenceArray.length; i++) {
                this._subPlotComplexTypeSequenceList.add(subPlotComplexTypeSequenceArray[i]);
        }
    }

    /**
     * Sets the value of field 'thresholdAxisScaling'. The field
     * 'thresholdAxisScaling' has the following description: area
     * of margin percentage will be calculated, using one or two
     * thresholds. Two thresholds only if all of the following
     * requirements are fulfilled: - two or more thresholds; - one
     * threshold should be lower than 0 or negative; - number over
     * all values should be lower than 0 or negative. When using
     * two thresholds, the first threshold is one of the
     * thresholds lower than 0 and the second a threshold higher
     * than 0. These two thresholds are those two thresholds that
     * are closest to 0. In case of exactly two thresholds, a
     * negative and positive threshold are used.
     * 
     * @param thresholdAxisScaling the value of field
     * 'thresholdAxisScaling'.
     */
    public void setThresholdAxisScaling(final ThresholdAxisScalingEnumStringType thresholdAxisScaling) {
        // There is no presence flag for this field. Passing null replaces the "two thresholds"
        // default with null, and getThresholdAxisScaling() then returns null.
        this._thresholdAxisScaling = thresholdAxisScaling;
    }

    /**
     * Sets the value of field 'upperMarginPercentage'. The field
     * 'upperMarginPercentage' has the following description:
     * Percentage of the total value axis pixels that will be left
     * between the lower border of the plotting area and the
     * minimum value that will be displayed in the plotting area.
     * 
     * @param upperMarginPercentage the value of field
     * 'upperMarginPercentage'.
     */
    public void setUpperMarginPercentage(final int upperMarginPercentage) {
        // The value and its flag are set together. Any int is accepted.
        this._upperMarginPercentage = upperMarginPercentage;
        this._has_upperMarginPercentage = true;
    }

    /**
     * Method unmarshalSubPlotComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SubPlotComplexType
     */
    public static nl.ixvodex.fews.castor.SubPlotComplexType unmarshalSubPlotComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // This is a static factory that builds a new instance from the XML. The result is cast to
        // this type. Invalid input surfaces as MarshalException or ValidationException, never as
        // null.
        return (nl.ixvodex.fews.castor.SubPlotComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SubPlotComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created per call, so no validation state carries over between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
