package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ChartComplexType.
 */
public class ChartComplexType implements java.io.Serializable {
    private ChartRightAxisElements _chartRightAxisElements;



      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id
     */
    private java.lang.String _id;

    /**
     * Field _formatId
     */
    private java.lang.String _formatId;

    /**
     * Field _width
     */
    private int _width;

    /**
     * keeps track of state for field: _width
     */
    private boolean _has_width;

    /**
     * Field _height
     */
    private int _height;

    /**
     * keeps track of state for field: _height
     */
    private boolean _has_height;

    /**
     * Field _title
     */
    private java.lang.String _title;

    /**
     * Field _backgroundColor
     */
    private java.lang.String _backgroundColor;

    /**
     * Field _backgroundOpaquenessPercentage.
     * The default value of this field is "100".
     */
    private int _backgroundOpaquenessPercentage = 100;

    /**
     * keeps track of state for field:
     * _backgroundOpaquenessPercentage
     */
    private boolean _has_backgroundOpaquenessPercentage;

    /**
     * Field _chartComplexTypeSequence
     */
    private ChartComplexTypeSequence _chartComplexTypeSequence;

    /**
     * Field _plotBackgroundReportImage
     */
    private java.lang.String _plotBackgroundReportImage;

    /**
     * Field _plotForegroundReportImage
     */
    private java.lang.String _plotForegroundReportImage;

    /**
     * Field _chartComplexTypeChoice
     */
    private ChartComplexTypeChoice _chartComplexTypeChoice;

    /**
     * Field _chartComplexTypeChoice2
     */
    private ChartComplexTypeChoice2 _chartComplexTypeChoice2;

    /**
     * Field _leftAxisScaleUnit
     */
    private double _leftAxisScaleUnit;

    /**
     * keeps track of state for field: _leftAxisScaleUnit
     */
    private boolean _has_leftAxisScaleUnit;

    /**
     * Field _rightAxisScaleUnit
     */
    private double _rightAxisScaleUnit;

    /**
     * keeps track of state for field: _rightAxisScaleUnit
     */
    private boolean _has_rightAxisScaleUnit;

    /**
     * Field _leftAxis
     */
    private ChartAxisFormatComplexType _leftAxis;

    /**
     * Field _rightAxis
     */
    private ChartAxisFormatComplexType _rightAxis;

    /**
     * Field _forecastConfidenceTimeSpan1
     */
    private TimeSpanComplexType _forecastConfidenceTimeSpan1;

    /**
     * Field _forecastConfidenceTimeSpan2
     */
    private TimeSpanComplexType _forecastConfidenceTimeSpan2;

    /**
     * Field _forecastConfidenceTimeSpan3
     */
    private TimeSpanComplexType _forecastConfidenceTimeSpan3;

    /**
     * Field _thresholdGroupId
     */
    private java.lang.String _thresholdGroupId;

    /**
     * Field _areaList
     */
    private java.util.ArrayList _areaList;

    /**
     * Field _timeSeriesList
     */
    private java.util.ArrayList _timeSeriesList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ChartComplexType() {
        // Both lists are created here and never reassigned, so every list method below can rely on
        // them being non-null. An instance with nothing added has empty lists, and the primitive
        // fields start unset: width, height and both scale units at 0, and the opaqueness at its
        // default of 100.
        super();
        _areaList = new ArrayList();
        _timeSeriesList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addArea(
            final nl.ixvodex.fews.castor.ChartAreaComplexType vArea)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. ArrayList accepts null, so a null area is stored like any other
        // element.
        _areaList.add(vArea);
    }

    public void addArea(
            final int index,
            final nl.ixvodex.fews.castor.ChartAreaComplexType vArea)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList accepts indexes from 0 up to the current size here, and an index equal to the
        // size appends. Any other index throws IndexOutOfBoundsException and leaves the list
        // unchanged.
        _areaList.add(index, vArea);
    }

    public void addTimeSeries(
            final nl.ixvodex.fews.castor.ChartTimeSeriesComplexType vTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. A null time series is stored like any other element.
        _timeSeriesList.add(vTimeSeries);
    }

    public void addTimeSeries(
            final int index,
            final nl.ixvodex.fews.castor.ChartTimeSeriesComplexType vTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        // Valid indexes run from 0 up to the current size, where the size itself appends. For
        // example, with 2 entries, index 2 appends and index 3 throws.
        _timeSeriesList.add(index, vTimeSeries);
    }

    public void clearArea(
    ) {
        _areaList.clear();
    }

    public void clearTimeSeries(
    ) {
        _timeSeriesList.clear();
    }

    public void deleteBackgroundOpaquenessPercentage(
    ) {
        // Only the presence flag is cleared. The field keeps its last value, so
        // getBackgroundOpaquenessPercentage still returns it, or 100 if it was never set.
        this._has_backgroundOpaquenessPercentage= false;
    }

    public void deleteLeftAxisScaleUnit(
    ) {
        // Only the flag is cleared, so getLeftAxisScaleUnit keeps returning the last value set, or
        // 0.0 if none was.
        this._has_leftAxisScaleUnit= false;
    }

    public void deleteRightAxisScaleUnit(
    ) {
        // Only the flag is cleared, so getRightAxisScaleUnit keeps returning the last value set.
        this._has_rightAxisScaleUnit= false;
    }

    /**
     * Method enumerateArea.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateArea(
    ) {
        // The enumeration wraps a live iterator over the list. Adding or removing areas while it
        // is in use makes ArrayList's fail-fast iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_areaList.iterator());
    }

    /**
     * Method enumerateTimeSeries.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateTimeSeries(
    ) {
        // This is a live view over the list, so do not change the time series while enumerating.
        return new org.exolab.castor.util.IteratorEnumeration(_timeSeriesList.iterator());
    }

    /**
     * Method getArea.
     * 
     * @param index
     * @return the value of the ChartAreaComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ChartAreaComplexType getArea(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _areaList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because every method here that puts elements into the list takes a
        // ChartAreaComplexType.
        return (ChartAreaComplexType) _areaList.get(index);
    }

    /**
     * Method getArea. Returns the contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ChartAreaComplexType[] getArea(
    ) {
        int size = this._areaList.size();
        // A fresh array is built on each call, so changing the array leaves the list untouched,
        // though the elements themselves are shared. Three areas give a new array of length 3, and
        // no areas give an empty array, never null.
        nl.ixvodex.fews.castor.ChartAreaComplexType[] array = new nl.ixvodex.fews.castor.ChartAreaComplexType[size];
        for (int index = 0; index < size; index++) {
            array[index] = (nl.ixvodex.fews.castor.ChartAreaComplexType) this._areaList.get(index);
        }
        return array;
    }

    /**
     * Method getAreaCount.
     * 
     * @return the size of this collection
     */
    public int getAreaCount(
    ) {
        return this._areaList.size();
    }

    /**
     * Returns the value of field 'backgroundColor'.
     * 
     * @return the value of field 'backgroundColor'.
     */
    public java.lang.String getBackgroundColor(
    ) {
        return this._backgroundColor;
    }

    /**
     * Returns the value of field 'backgroundOpaquenessPercentage'.
     * 
     * @return the value of field
     * 'backgroundOpaquenessPercentage'.
     */
    public int getBackgroundOpaquenessPercentage(
    ) {
        // Returns 100 when nothing was set, even though hasBackgroundOpaquenessPercentage then
        // reports false.
        return this._backgroundOpaquenessPercentage;
    }

    /**
     * Returns the value of field 'chartComplexTypeChoice'.
     * 
     * @return the value of field 'chartComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.ChartComplexTypeChoice getChartComplexTypeChoice(
    ) {
        return this._chartComplexTypeChoice;
    }

    /**
     * Returns the value of field 'chartComplexTypeChoice2'.
     * 
     * @return the value of field 'chartComplexTypeChoice2'.
     */
    public nl.ixvodex.fews.castor.ChartComplexTypeChoice2 getChartComplexTypeChoice2(
    ) {
        return this._chartComplexTypeChoice2;
    }

    /**
     * Returns the value of field 'chartComplexTypeSequence'.
     * 
     * @return the value of field 'chartComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.ChartComplexTypeSequence getChartComplexTypeSequence(
    ) {
        return this._chartComplexTypeSequence;
    }

    /**
     * Returns the value of field 'forecastConfidenceTimeSpan1'.
     * 
     * @return the value of field 'forecastConfidenceTimeSpan1'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getForecastConfidenceTimeSpan1(
    ) {
        return this._forecastConfidenceTimeSpan1;
    }

    /**
     * Returns the value of field 'forecastConfidenceTimeSpan2'.
     * 
     * @return the value of field 'forecastConfidenceTimeSpan2'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getForecastConfidenceTimeSpan2(
    ) {
        return this._forecastConfidenceTimeSpan2;
    }

    /**
     * Returns the value of field 'forecastConfidenceTimeSpan3'.
     * 
     * @return the value of field 'forecastConfidenceTimeSpan3'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getForecastConfidenceTimeSpan3(
    ) {
        return this._forecastConfidenceTimeSpan3;
    }

    /**
     * Returns the value of field 'formatId'.
     * 
     * @return the value of field 'formatId'.
     */
    public java.lang.String getFormatId(
    ) {
        return this._formatId;
    }

    /**
     * Returns the value of field 'height'.
     * 
     * @return the value of field 'height'.
     */
    public int getHeight(
    ) {
        // Returns 0 when no height was set. Use hasHeight to tell that apart from an explicit 0.
        return this._height;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'leftAxis'.
     * 
     * @return the value of field 'leftAxis'.
     */
    public nl.ixvodex.fews.castor.ChartAxisFormatComplexType getLeftAxis(
    ) {
        return this._leftAxis;
    }

    /**
     * Returns the value of field 'leftAxisScaleUnit'.
     * 
     * @return the value of field 'leftAxisScaleUnit'.
     */
    public double getLeftAxisScaleUnit(
    ) {
        // Returns 0.0 when unset. Only hasLeftAxisScaleUnit distinguishes that from an explicit
        // 0.0.
        return this._leftAxisScaleUnit;
    }

    /**
     * Returns the value of field 'plotBackgroundReportImage'.
     * 
     * @return the value of field 'plotBackgroundReportImage'.
     */
    public java.lang.String getPlotBackgroundReportImage(
    ) {
        return this._plotBackgroundReportImage;
    }

    /**
     * Returns the value of field 'plotForegroundReportImage'.
     * 
     * @return the value of field 'plotForegroundReportImage'.
     */
    public java.lang.String getPlotForegroundReportImage(
    ) {
        return this._plotForegroundReportImage;
    }

    /**
     * Returns the value of field 'rightAxis'.
     * 
     * @return the value of field 'rightAxis'.
     */
    public nl.ixvodex.fews.castor.ChartAxisFormatComplexType getRightAxis(
    ) {
        return this._rightAxis;
    }

    /**
     * Returns the value of field 'rightAxisScaleUnit'.
     * 
     * @return the value of field 'rightAxisScaleUnit'.
     */
    public double getRightAxisScaleUnit(
    ) {
        return this._rightAxisScaleUnit;
    }

    /**
     * Returns the value of field 'thresholdGroupId'.
     * 
     * @return the value of field 'thresholdGroupId'.
     */
    public java.lang.String getThresholdGroupId(
    ) {
        return this._thresholdGroupId;
    }

    /**
     * Method getTimeSeries.
     * 
     * @param index
     * @return the value of the ChartTimeSeriesComplexType at the
     * given index
     */
    public nl.ixvodex.fews.castor.ChartTimeSeriesComplexType getTimeSeries(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _timeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (ChartTimeSeriesComplexType) _timeSeriesList.get(index);
    }

    /**
     * Method getTimeSeries. Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ChartTimeSeriesComplexType[] getTimeSeries(
    ) {
        int size = this._timeSeriesList.size();
        // The array is a new snapshot in list order. Later additions to the list do not appear in
        // it.
        nl.ixvodex.fews.castor.ChartTimeSeriesComplexType[] array = new nl.ixvodex.fews.castor.ChartTimeSeriesComplexType[size];
        for (int index = 0; index < size; index++) {
            array[index] = (nl.ixvodex.fews.castor.ChartTimeSeriesComplexType) this._timeSeriesList.get(index);
        }
        return array;
    }

    /**
     * Method getTimeSeriesCount.
     * 
     * @return the size of this collection
     */
    public int getTimeSeriesCount(
    ) {
        return this._timeSeriesList.size();
    }

    /**
     * Returns the value of field 'title'.
     * 
     * @return the value of field 'title'.
     */
    public java.lang.String getTitle(
    ) {
        return this._title;
    }

    /**
     * Returns the value of field 'width'.
     * 
     * @return the value of field 'width'.
     */
    public int getWidth(
    ) {
        // Returns 0 when no width was set. Check hasWidth first.
        return this._width;
    }

    /**
     * Method hasBackgroundOpaquenessPercentage.
     * 
     * @return true if BackgroundOpaquenessPercentage has been set
     */
    public boolean hasBackgroundOpaquenessPercentage(
    ) {
        return this._has_backgroundOpaquenessPercentage;
    }

    /**
     * Method hasHeight.
     * 
     * @return true if Height has been set
     */
    public boolean hasHeight(
    ) {
        return this._has_height;
    }

    /**
     * Method hasLeftAxisScaleUnit.
     * 
     * @return true if LeftAxisScaleUnit has been set
     */
    public boolean hasLeftAxisScaleUnit(
    ) {
        return this._has_leftAxisScaleUnit;
    }

    /**
     * Method hasRightAxisScaleUnit.
     * 
     * @return true if RightAxisScaleUnit has been set
     */
    public boolean hasRightAxisScaleUnit(
    ) {
        return this._has_rightAxisScaleUnit;
    }

    /**
     * Method hasWidth.
     * 
     * @return true if Width has been set
     */
    public boolean hasWidth(
    ) {
        return this._has_width;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // The exception and its message are dropped here. Call validate directly to learn
            // which rule failed.
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // MarshalException and ValidationException from Castor pass straight to the caller, and
        // nothing is caught here.
        Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeArea.
     * 
     * @param vArea
     * @return true if the object was removed from the collection.
     */
    public boolean removeArea(
            final nl.ixvodex.fews.castor.ChartAreaComplexType vArea) {
        // ArrayList.remove(Object) removes only the first element that matches by equals, so with
        // duplicates the later copies stay. A false result means nothing matched and the list is
        // unchanged.
        boolean removed = _areaList.remove(vArea);
        return removed;
    }

    /**
     * Method removeTimeSeries.
     * 
     * @param vTimeSeries
     * @return true if the object was removed from the collection.
     */
    public boolean removeTimeSeries(
            final nl.ixvodex.fews.castor.ChartTimeSeriesComplexType vTimeSeries) {
        boolean removed = _timeSeriesList.remove(vTimeSeries);
        return removed;
    }

    public void setArea(
            final int index,
            final nl.ixvodex.fews.castor.ChartAreaComplexType vArea)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _areaList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // ArrayList.set replaces an element in place and never grows the list.
        _areaList.set(index, vArea);
    }

    public void setArea(
            final nl.ixvodex.fews.castor.ChartAreaComplexType[] areaArray) {
        //-- copy array
        _areaList.clear();

        // The list is emptied before the array is read, so a null array throws
        // NullPointerException after the old areas are already gone. Elements are copied by
        // reference in array order, and null elements are kept.
        for (int i = 0; i < areaArray.length; i++) {
            _areaList.add(areaArray[i]);
        }
    }

    /**
     * Sets the value of field 'backgroundColor'.
     * 
     * @param backgroundColor the value of field 'backgroundColor'.
     */
    public void setBackgroundColor(
            final java.lang.String backgroundColor) {
        this._backgroundColor = backgroundColor;
    }

    /**
     * Sets the value of field 'backgroundOpaquenessPercentage'.
     * 
     * @param backgroundOpaquenessPercentage the value of field
     * 'backgroundOpaquenessPercentage'.
     */
    public void setBackgroundOpaquenessPercentage(
            final int backgroundOpaquenessPercentage) {
        this._backgroundOpaquenessPercentage = backgroundOpaquenessPercentage;
        // The flag makes hasBackgroundOpaquenessPercentage true even when the value equals the
        // default of 100.
        this._has_backgroundOpaquenessPercentage = true;
    }

    /**
     * Sets the value of field 'chartComplexTypeChoice'.
     * 
     * @param chartComplexTypeChoice the value of field
     * 'chartComplexTypeChoice'.
     */
    public void setChartComplexTypeChoice(
            final nl.ixvodex.fews.castor.ChartComplexTypeChoice chartComplexTypeChoice) {
        this._chartComplexTypeChoice = chartComplexTypeChoice;
    }

    /**
     * Sets the value of field 'chartComplexTypeChoice2'.
     * 
     * @param chartComplexTypeChoice2 the value of field
     * 'chartComplexTypeChoice2'.
     */
    public void setChartComplexTypeChoice2(
            final nl.ixvodex.fews.castor.ChartComplexTypeChoice2 chartComplexTypeChoice2) {
        this._chartComplexTypeChoice2 = chartComplexTypeChoice2;
    }

    /**
     * Sets the value of field 'chartComplexTypeSequence'.
     * 
     * @param chartComplexTypeSequence the value of field
     * 'chartComplexTypeSequence'.
     */
    public void setChartComplexTypeSequence(
            final nl.ixvodex.fews.castor.ChartComplexTypeSequence chartComplexTypeSequence) {
        this._chartComplexTypeSequence = chartComplexTypeSequence;
    }

    /**
     * Sets the value of field 'forecastConfidenceTimeSpan1'.
     * 
     * @param forecastConfidenceTimeSpan1 the value of field
     * 'forecastConfidenceTimeSpan1'.
     */
    public void setForecastConfidenceTimeSpan1(
            final nl.ixvodex.fews.castor.TimeSpanComplexType forecastConfidenceTimeSpan1) {
        this._forecastConfidenceTimeSpan1 = forecastConfidenceTimeSpan1;
    }

    /**
     * Sets the value of field 'forecastConfidenceTimeSpan2'.
     * 
     * @param forecastConfidenceTimeSpan2 the value of field
     * 'forecastConfidenceTimeSpan2'.
     */
    public void setForecastConfidenceTimeSpan2(
            final nl.ixvodex.fews.castor.TimeSpanComplexType forecastConfidenceTimeSpan2) {
        this._forecastConfidenceTimeSpan2 = forecastConfidenceTimeSpan2;
    }

    /**
     * Sets the value of field 'forecastConfidenceTimeSpan3'.
     * 
     * @param forecastConfidenceTimeSpan3 the value of field
     * 'forecastConfidenceTimeSpan3'.
     */
    public void setForecastConfidenceTimeSpan3(
            final nl.ixvodex.fews.castor.TimeSpanComplexType forecastConfidenceTimeSpan3) {
        this._forecastConfidenceTimeSpan3 = forecastConfidenceTimeSpan3;
    }

    /**
     * Sets the value of field 'formatId'.
     * 
     * @param formatId the value of field 'formatId'.
     */
    public void setFormatId(
            final java.lang.String formatId) {
        this._formatId = formatId;
    }

    /**
     * Sets the value of field 'height'.
     * 
     * @param height the value of field 'height'.
     */
    public void setHeight(
            final int height) {
        this._height = height;
        // Without this flag, an explicit height of 0 could not be told apart from an unset one.
        this._has_height = true;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'leftAxis'.
     * 
     * @param leftAxis the value of field 'leftAxis'.
     */
    public void setLeftAxis(
            final nl.ixvodex.fews.castor.ChartAxisFormatComplexType leftAxis) {
        this._leftAxis = leftAxis;
    }

    /**
     * Sets the value of field 'leftAxisScaleUnit'.
     * 
     * @param leftAxisScaleUnit the value of field
     * 'leftAxisScaleUnit'.
     */
    public void setLeftAxisScaleUnit(
            final double leftAxisScaleUnit) {
        this._leftAxisScaleUnit = leftAxisScaleUnit;
        // Any double is stored as given, including NaN or negative values. This class does no
        // range check.
        this._has_leftAxisScaleUnit = true;
    }

    /**
     * Sets the value of field 'plotBackgroundReportImage'.
     * 
     * @param plotBackgroundReportImage the value of field
     * 'plotBackgroundReportImage'.
     */
    public void setPlotBackgroundReportImage(
            final java.lang.String plotBackgroundReportImage) {
        this._plotBackgroundReportImage = plotBackgroundReportImage;
    }

    /**
     * Sets the value of field 'plotForegroundReportImage'.
     * 
     * @param plotForegroundReportImage the value of field
     * 'plotForegroundReportImage'.
     */
    public void setPlotForegroundReportImage(
            final java.lang.String plotForegroundReportImage) {
        this._plotForegroundReportImage = plotForegroundReportImage;
    }

    /**
     * Sets the value of field 'rightAxis'.
     * 
     * @param rightAxis the value of field 'rightAxis'.
     */
    public void setRightAxis(
            final nl.ixvodex.fews.castor.ChartAxisFormatComplexType rightAxis) {
        this._rightAxis = rightAxis;
    }

    /**
     * Sets the value of field 'rightAxisScaleUnit'.
     * 
     * @param rightAxisScaleUnit the value of field
     * 'rightAxisScaleUnit'.
     */
    public void setRightAxisScaleUnit(
            final double rightAxisScaleUnit) {
        this._rightAxisScaleUnit = rightAxisScaleUnit;
        this._has_rightAxisScaleUnit = true;
    }

    /**
     * Sets the value of field 'thresholdGroupId'.
     * 
     * @param thresholdGroupId the value of field 'thresholdGroupId'
     */
    public void setThresholdGroupId(
            final java.lang.String thresholdGroupId) {
        this._thresholdGroupId = thresholdGroupId;
    }

    public void setTimeSeries(
            final int index,
            final nl.ixvodex.fews.castor.ChartTimeSeriesComplexType vTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _timeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }

        _timeSeriesList.set(index, vTimeSeries);
    }

    public void setTimeSeries(
            final nl.ixvodex.fews.castor.ChartTimeSeriesComplexType[] timeSeriesArray) {
        //-- copy array
        _timeSeriesList.clear();

        // The same rules apply as for setArea: the old entries are cleared first, and a null array
        // fails after they are gone.
        for (int i = 0; i < timeSeriesArray.length; i++) {
            _timeSeriesList.add(timeSeriesArray[i]);
        }
    }

    /**
     * Sets the value of field 'title'.
     * 
     * @param title the value of field 'title'.
     */
    public void setTitle(
            final java.lang.String title) {
        this._title = title;
    }

    /**
     * Sets the value of field 'width'.
     * 
     * @param width the value of field 'width'.
     */
    public void setWidth(
            final int width) {
        this._width = width;
        // The flag is set on every call, whatever the value, including 0 or a negative width.
        this._has_width = true;
    }

    /**
     * Method unmarshalChartComplexType.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.ChartComplexType
     */
    public static nl.ixvodex.fews.castor.ChartComplexType unmarshalChartComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the instance from the reader's XML, and the cast holds because the
        // requested class is this one. Parse failures surface as MarshalException, and schema
        // failures as ValidationException.
        return (nl.ixvodex.fews.castor.ChartComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ChartComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is used on each call. It throws ValidationException when the instance
        // breaks a rule and returns normally otherwise.
        validator.validate(this);
    }


    public ChartRightAxisElements getChartRightAxisElements() {
        return this._chartRightAxisElements;
    }

}
