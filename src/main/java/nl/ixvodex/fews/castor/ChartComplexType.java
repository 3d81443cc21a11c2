/*
 * Holds one chart definition that Castor reads from and writes to XML. Strings and object
 * references stand for optional parts, and each int or double is paired with a boolean presence
 * flag. There are also two ordered lists, one of areas and one of time series. Setters of the
 * paired primitives raise the flag, delete methods only lower it and the has methods report it, so
 * a getter alone cannot tell a set value from a default. Both lists share one set of methods: add,
 * insert, replace, remove, clear, copy out as an array and enumerate, while marshal, unmarshal and
 * validate pass the whole object to Castor's static marshaller, unmarshaller and validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;

public class ChartComplexType implements java.io.Serializable {

    private String _id;

    private String _formatId;

    private int _width;

    /**
     * True only after setWidth has been called, while the int width stays 0 until then, so check
     * hasWidth before trusting getWidth; the height pair below follows the same rule.
     */
    private boolean _has_width;

    private int _height;

    private boolean _has_height;

    private String _title;

    private String _backgroundColor;

    /**
     * Starts at 100 while its presence flag starts false, so getBackgroundOpaquenessPercentage
     * returns 100 for a chart that never set it. It also keeps the last value after
     * deleteBackgroundOpaquenessPercentage.
     */
    private int _backgroundOpaquenessPercentage = 100;

    private boolean _has_backgroundOpaquenessPercentage;

    private ChartComplexTypeSequence _chartComplexTypeSequence;

    private String _plotBackgroundReportImage;

    private String _plotForegroundReportImage;

    private ChartComplexTypeChoice _chartComplexTypeChoice;

    private ChartComplexTypeChoice2 _chartComplexTypeChoice2;

    private double _leftAxisScaleUnit;

    /**
     * Presence flag for the left scale unit; deleteLeftAxisScaleUnit clears it without resetting
     * the double, which keeps its last value, or 0.0 if it was never set. The right scale unit
     * pair works the same way.
     */
    private boolean _has_leftAxisScaleUnit;

    private double _rightAxisScaleUnit;

    private boolean _has_rightAxisScaleUnit;

    private ChartAxisFormatComplexType _leftAxis;

    /**
     * Also carries the right axis, which getRightAxis reads through this reference.
     */
    private ChartRightAxisElements _chartRightAxisElements;

    private TimeSpanComplexType _forecastConfidenceTimeSpan1;

    private TimeSpanComplexType _forecastConfidenceTimeSpan2;

    private TimeSpanComplexType _forecastConfidenceTimeSpan3;

    private String _thresholdGroupId;

    /**
     * Raw ArrayList of ChartAreaComplexType, created in the constructor and never reassigned, so
     * the list methods need no null check. Reads cast each entry back to ChartAreaComplexType.
     */
    private ArrayList _areaList;

    /**
     * Raw ArrayList of ChartTimeSeriesComplexType, managed the same way as the area list.
     */
    private ArrayList _timeSeriesList;


    public ChartComplexType() {
        super();
        // Both lists are created here, so a fresh chart reports counts of 0 and returns empty
        // arrays rather than null.
        _areaList = new ArrayList();
        _timeSeriesList = new ArrayList();
    }

    public void addArea(ChartAreaComplexType vArea) throws java.lang.IndexOutOfBoundsException {
        _areaList.add(vArea);
    }

    /**
     * Inserts before the element at index and shifts later ones up. ArrayList throws
     * IndexOutOfBoundsException for an index below 0 or above the current count, so an index equal
     * to the count appends.
     */
    public void addArea(int index, ChartAreaComplexType vArea) throws java.lang.IndexOutOfBoundsException {
        _areaList.add(index, vArea);
    }

    public void addTimeSeries(ChartTimeSeriesComplexType vTimeSeries) throws java.lang.IndexOutOfBoundsException {
        _timeSeriesList.add(vTimeSeries);
    }

    public void addTimeSeries(int index, ChartTimeSeriesComplexType vTimeSeries) throws java.lang.IndexOutOfBoundsException {
        _timeSeriesList.add(index, vTimeSeries);
    }

    public void clearArea() {
        _areaList.clear();
    }

    public void clearTimeSeries() {
        _timeSeriesList.clear();
    }

    /**
     * Only lowers the flag; the stored int keeps its value, 100 if it was never set.
     */
    public void deleteBackgroundOpaquenessPercentage() {
        this._has_backgroundOpaquenessPercentage = false;
    }

    public void deleteLeftAxisScaleUnit() {
        this._has_leftAxisScaleUnit = false;
    }

    public void deleteRightAxisScaleUnit() {
        this._has_rightAxisScaleUnit = false;
    }

    /**
     * Wraps a live iterator over the list. Adding or removing areas while the enumeration is being
     * walked makes ArrayList's iterator throw ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateArea() {
        return new IteratorEnumeration(_areaList.iterator());
    }

    public java.util.Enumeration enumerateTimeSeries() {
        return new IteratorEnumeration(_timeSeriesList.iterator());
    }

    /**
     * Negative indices are rejected here and any index not below the count is rejected by
     * ArrayList.get, so both cases end in IndexOutOfBoundsException.
     */
    public ChartAreaComplexType getArea(int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _areaList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (ChartAreaComplexType) _areaList.get(index);
    }

    /**
     * Copies the references into a new array sized to the current count, so the caller can reorder
     * the array without touching the list, though the area objects themselves stay shared. An
     * empty list gives a zero-length array.
     */
    public ChartAreaComplexType[] getArea() {
        int size = _areaList.size();
        ChartAreaComplexType[] mArray = new ChartAreaComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ChartAreaComplexType) _areaList.get(index);
        }
        return mArray;
    }

    public int getAreaCount() {
        return _areaList.size();
    }

    public String getBackgroundColor() {
        return this._backgroundColor;
    }

    public int getBackgroundOpaquenessPercentage() {
        return this._backgroundOpaquenessPercentage;
    }

    public ChartComplexTypeChoice getChartComplexTypeChoice() {
        return this._chartComplexTypeChoice;
    }

    public ChartComplexTypeChoice2 getChartComplexTypeChoice2() {
        return this._chartComplexTypeChoice2;
    }

    public ChartComplexTypeSequence getChartComplexTypeSequence() {
        return this._chartComplexTypeSequence;
    }

    public ChartRightAxisElements getChartRightAxisElements() {
        return this._chartRightAxisElements;
    }

    /**
     * The right axis of the older schema, now held by the right axis elements; null when absent.
     */
    public ChartAxisFormatComplexType getRightAxis() {
        return this._chartRightAxisElements == null ? null : this._chartRightAxisElements.getRightAxis();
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

    public String getFormatId() {
        return this._formatId;
    }

    public int getHeight() {
        return this._height;
    }

    public String getId() {
        return this._id;
    }

    public ChartAxisFormatComplexType getLeftAxis() {
        return this._leftAxis;
    }

    public double getLeftAxisScaleUnit() {
        return this._leftAxisScaleUnit;
    }

    public String getPlotBackgroundReportImage() {
        return this._plotBackgroundReportImage;
    }

    public String getPlotForegroundReportImage() {
        return this._plotForegroundReportImage;
    }

    public double getRightAxisScaleUnit() {
        return this._rightAxisScaleUnit;
    }

    public String getThresholdGroupId() {
        return this._thresholdGroupId;
    }

    /**
     * Uses the same bounds handling as getArea(int): out-of-range indices end in
     * IndexOutOfBoundsException, either here or from ArrayList.get.
     */
    public ChartTimeSeriesComplexType getTimeSeries(int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _timeSeriesList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (ChartTimeSeriesComplexType) _timeSeriesList.get(index);
    }

    public ChartTimeSeriesComplexType[] getTimeSeries() {
        int size = _timeSeriesList.size();
        ChartTimeSeriesComplexType[] mArray = new ChartTimeSeriesComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ChartTimeSeriesComplexType) _timeSeriesList.get(index);
        }
        return mArray;
    }

    public int getTimeSeriesCount() {
        return _timeSeriesList.size();
    }

    public String getTitle() {
        return this._title;
    }

    public int getWidth() {
        return this._width;
    }

    public boolean hasBackgroundOpaquenessPercentage() {
        return this._has_backgroundOpaquenessPercentage;
    }

    public boolean hasHeight() {
        return this._has_height;
    }

    public boolean hasLeftAxisScaleUnit() {
        return this._has_leftAxisScaleUnit;
    }

    public boolean hasRightAxisScaleUnit() {
        return this._has_rightAxisScaleUnit;
    }

    public boolean hasWidth() {
        return this._has_width;
    }

    /**
     * Turns the validator's ValidationException into false; any other runtime exception from
     * validation still propagates to the caller.
     */
    public boolean isValid() {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Writes this chart as XML through Castor's static Marshaller, which reports an object that
     * breaks its constraints through the declared ValidationException.
     */
    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first element equal to vArea under equals and returns whether one was
     * found; a null argument removes the first null entry.
     */
    public boolean removeArea(ChartAreaComplexType vArea) {
        return _areaList.remove(vArea);
    }

    public boolean removeTimeSeries(ChartTimeSeriesComplexType vTimeSeries) {
        return _timeSeriesList.remove(vTimeSeries);
    }

    /**
     * Replaces the element at index without growing the list, with the same bounds handling as
     * getArea(int).
     */
    public void setArea(int index, ChartAreaComplexType vArea) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _areaList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _areaList.set(index, vArea);
    }

    /**
     * Clears the list first, then copies each array element in order. A null array throws
     * NullPointerException after the list is already empty, and null elements are stored as they
     * are.
     */
    public void setArea(ChartAreaComplexType[] areaArray) {
        _areaList.clear();
        for (int i = 0; i < areaArray.length; i++) {
            _areaList.add(areaArray[i]);
        }
    }

    public void setBackgroundColor(String _backgroundColor) {
        this._backgroundColor = _backgroundColor;
    }

    /**
     * Raises the presence flag together with the value, so hasBackgroundOpaquenessPercentage turns
     * true even when 100, the default, is set explicitly.
     */
    public void setBackgroundOpaquenessPercentage(int _backgroundOpaquenessPercentage) {
        this._backgroundOpaquenessPercentage = _backgroundOpaquenessPercentage;
        this._has_backgroundOpaquenessPercentage = true;
    }

    public void setChartComplexTypeChoice(ChartComplexTypeChoice _chartComplexTypeChoice) {
        this._chartComplexTypeChoice = _chartComplexTypeChoice;
    }

    public void setChartComplexTypeChoice2(ChartComplexTypeChoice2 _chartComplexTypeChoice2) {
        this._chartComplexTypeChoice2 = _chartComplexTypeChoice2;
    }

    public void setChartComplexTypeSequence(ChartComplexTypeSequence _chartComplexTypeSequence) {
        this._chartComplexTypeSequence = _chartComplexTypeSequence;
    }

    public void setChartRightAxisElements(ChartRightAxisElements _chartRightAxisElements) {
        this._chartRightAxisElements = _chartRightAxisElements;
    }

    public void setForecastConfidenceTimeSpan1(TimeSpanComplexType _forecastConfidenceTimeSpan1) {
        this._forecastConfidenceTimeSpan1 = _forecastConfidenceTimeSpan1;
    }

    public void setForecastConfidenceTimeSpan2(TimeSpanComplexType _forecastConfidenceTimeSpan2) {
        this._forecastConfidenceTimeSpan2 = _forecastConfidenceTimeSpan2;
    }

    public void setForecastConfidenceTimeSpan3(TimeSpanComplexType _forecastConfidenceTimeSpan3) {
        this._forecastConfidenceTimeSpan3 = _forecastConfidenceTimeSpan3;
    }

    public void setFormatId(String _formatId) {
        this._formatId = _formatId;
    }

    public void setHeight(int _height) {
        this._height = _height;
        this._has_height = true;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public void setLeftAxis(ChartAxisFormatComplexType _leftAxis) {
        this._leftAxis = _leftAxis;
    }

    public void setLeftAxisScaleUnit(double _leftAxisScaleUnit) {
        this._leftAxisScaleUnit = _leftAxisScaleUnit;
        this._has_leftAxisScaleUnit = true;
    }

    public void setPlotBackgroundReportImage(String _plotBackgroundReportImage) {
        this._plotBackgroundReportImage = _plotBackgroundReportImage;
    }

    public void setPlotForegroundReportImage(String _plotForegroundReportImage) {
        this._plotForegroundReportImage = _plotForegroundReportImage;
    }

    public void setRightAxisScaleUnit(double _rightAxisScaleUnit) {
        this._rightAxisScaleUnit = _rightAxisScaleUnit;
        this._has_rightAxisScaleUnit = true;
    }

    public void setThresholdGroupId(String _thresholdGroupId) {
        this._thresholdGroupId = _thresholdGroupId;
    }

    public void setTimeSeries(int index, ChartTimeSeriesComplexType vTimeSeries) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _timeSeriesList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _timeSeriesList.set(index, vTimeSeries);
    }

    /**
     * Replaces the whole time series list the same way setArea(ChartAreaComplexType[]) replaces
     * the areas, including the clear-before-copy order.
     */
    public void setTimeSeries(ChartTimeSeriesComplexType[] timeSeriesArray) {
        _timeSeriesList.clear();
        for (int i = 0; i < timeSeriesArray.length; i++) {
            _timeSeriesList.add(timeSeriesArray[i]);
        }
    }

    public void setTitle(String _title) {
        this._title = _title;
    }

    public void setWidth(int _width) {
        this._width = _width;
        this._has_width = true;
    }

    /**
     * Static factory: Castor's Unmarshaller builds a ChartComplexType from the XML on the reader,
     * and the returned Object is cast back to this class.
     */
    public static nl.ixvodex.fews.castor.ChartComplexType unmarshalChartComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ChartComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ChartComplexType.class, reader);
    }

    /**
     * Builds a new Validator on every call and checks this object against the constraints Castor
     * holds for its class, throwing ValidationException when one fails.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
