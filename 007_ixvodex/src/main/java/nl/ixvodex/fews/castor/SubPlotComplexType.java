package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.GridPlotDirectionTypeEnumStringType;
import nl.ixvodex.fews.castor.types.SubPlotEnumStringType;
import nl.ixvodex.fews.castor.types.ThresholdAxisScalingEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class SubPlotComplexType.
 * 
 */
public class SubPlotComplexType implements java.io.Serializable {

    // ----------------/
    // - Constructors -/
    // ----------------/

    public SubPlotComplexType() {
        super();
        // These defaults match the initializers at the field declarations, which run before this
        // body. A changed default must be changed in both places. valueOf looks each value up by
        // its schema string.
        setSubPlotType(SubPlotEnumStringType.valueOf("standard"));
        setThresholdAxisScaling(ThresholdAxisScalingEnumStringType.valueOf("two thresholds"));
        // Every list starts empty rather than null. The count, enumerate, array-get and clear
        // methods therefore work before anything is added.
        _lineList = new ArrayList();
        _areaList = new ArrayList();
        _variableLineWidthList = new ArrayList();
        setDirection(GridPlotDirectionTypeEnumStringType.valueOf("from"));
        _subPlotComplexTypeSequenceList = new ArrayList();
        _additionalTimeSeriesList = new ArrayList();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vAdditionalTimeSeries
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addAdditionalTimeSeries(final AdditionalDisplayGroupsTimeSeriesComplexType vAdditionalTimeSeries)
    throws java.lang.IndexOutOfBoundsException
    {
        // Duplicates and null are accepted, and insertion order is kept. ArrayList.add without an
        // index never throws, despite the throws clause.
        _additionalTimeSeriesList.add(vAdditionalTimeSeries);
    }

    /**
     * 
     * 
     * @param index
     * @param vAdditionalTimeSeries
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addAdditionalTimeSeries(final int index, final AdditionalDisplayGroupsTimeSeriesComplexType vAdditionalTimeSeries)
    throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList.add accepts an index from 0 to size inclusive, and an index equal to size
        // appends. Any other index throws IndexOutOfBoundsException and leaves the list unchanged.
        _additionalTimeSeriesList.add(index, vAdditionalTimeSeries);
    }

    /**
     * 
     * 
     * @param vArea
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addArea(final SubPlotAreaComplexType vArea)
    throws java.lang.IndexOutOfBoundsException
    {
        _areaList.add(vArea);
    }

    /**
     * 
     * 
     * @param index
     * @param vArea
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addArea(final int index, final SubPlotAreaComplexType vArea)
    throws java.lang.IndexOutOfBoundsException
    {
        // An index from 0 to size is accepted, and size appends. Others throw
        // IndexOutOfBoundsException.
        _areaList.add(index, vArea);
    }

    /**
     * 
     * 
     * @param vLine
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addLine(final SubPlotLineComplexType vLine)
    throws java.lang.IndexOutOfBoundsException
    {
        _lineList.add(vLine);
    }

    /**
     * 
     * 
     * @param index
     * @param vLine
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addLine(final int index, final SubPlotLineComplexType vLine)
    throws java.lang.IndexOutOfBoundsException
    {
        // An index from 0 to size is accepted, and size appends. Others throw
        // IndexOutOfBoundsException.
        _lineList.add(index, vLine);
    }

    /**
     * 
     * 
     * @param vSubPlotComplexTypeSequence
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addSubPlotComplexTypeSequence(final SubPlotComplexTypeSequence vSubPlotComplexTypeSequence)
    throws java.lang.IndexOutOfBoundsException
    {
        _subPlotComplexTypeSequenceList.add(vSubPlotComplexTypeSequence);
    }

    /**
     * 
     * 
     * @param index
     * @param vSubPlotComplexTypeSequence
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addSubPlotComplexTypeSequence(final int index, final SubPlotComplexTypeSequence vSubPlotComplexTypeSequence)
    throws java.lang.IndexOutOfBoundsException
    {
        // An index from 0 to size is accepted, and size appends. Others throw
        // IndexOutOfBoundsException.
        _subPlotComplexTypeSequenceList.add(index, vSubPlotComplexTypeSequence);
    }

    /**
     * 
     * 
     * @param vVariableLineWidth
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addVariableLineWidth(final SubPlotVariableLineWidthComplexType vVariableLineWidth)
    throws java.lang.IndexOutOfBoundsException
    {
        _variableLineWidthList.add(vVariableLineWidth);
    }

    /**
     * 
     * 
     * @param index
     * @param vVariableLineWidth
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addVariableLineWidth(final int index, final SubPlotVariableLineWidthComplexType vVariableLineWidth)
    throws java.lang.IndexOutOfBoundsException
    {
        // An index from 0 to size is accepted, and size appends. Others throw
        // IndexOutOfBoundsException.
        _variableLineWidthList.add(index, vVariableLineWidth);
    }

    /**
     * The list is emptied but stays non-null, so the count becomes 0 and the array getter returns
     * a zero-length array.
     */
    public void clearAdditionalTimeSeries()
    {
        _additionalTimeSeriesList.clear();
    }

    public void clearArea()
    {
        _areaList.clear();
    }

    public void clearLine()
    {
        _lineList.clear();
    }

    public void clearSubPlotComplexTypeSequence()
    {
        _subPlotComplexTypeSequenceList.clear();
    }

    public void clearVariableLineWidth()
    {
        _variableLineWidthList.clear();
    }

    /**
     * Method deleteAxisScaleUnit
     */
    public void deleteAxisScaleUnit()
    {
        // Only the flag is cleared. _axisScaleUnit keeps its last value, so getAxisScaleUnit()
        // still returns it. Callers must check hasAxisScaleUnit() to know whether the value counts
        // as present.
        this._has_axisScaleUnit= false;
    }

    /**
     * Method deleteBarMarginPercentage
     */
    public void deleteBarMarginPercentage()
    {
        this._has_barMarginPercentage= false;
    }

    /**
     * Method deleteConvertDatum
     */
    public void deleteConvertDatum()
    {
        this._has_convertDatum= false;
    }

    /**
     * Method deleteDrawingOrderInverted
     */
    public void deleteDrawingOrderInverted()
    {
        this._has_drawingOrderInverted= false;
    }

    /**
     * Method deleteInverted
     */
    public void deleteInverted()
    {
        this._has_inverted= false;
    }

    /**
     * Method deleteLowerMarginPercentage
     */
    public void deleteLowerMarginPercentage()
    {
        this._has_lowerMarginPercentage= false;
    }

    /**
     * Method deleteMax
     */
    public void deleteMax()
    {
        // The flag alone is cleared. getMax() keeps returning the old number, so hasMax() decides
        // whether it counts.
        this._has_max= false;
    }

    /**
     * Method deleteMin
     */
    public void deleteMin()
    {
        // The flag alone is cleared. getMin() keeps returning the old number, so hasMin() decides
        // whether it counts.
        this._has_min= false;
    }

    /**
     * Method deletePlotSeparatorWeight
     */
    public void deletePlotSeparatorWeight()
    {
        this._has_plotSeparatorWeight= false;
    }

    /**
     * Method deletePlotWeight
     */
    public void deletePlotWeight()
    {
        this._has_plotWeight= false;
    }

    /**
     * Method deleteStackPlot
     */
    public void deleteStackPlot()
    {
        this._has_stackPlot= false;
    }

    /**
     * Method deleteUpperMarginPercentage
     */
    public void deleteUpperMarginPercentage()
    {
        this._has_upperMarginPercentage= false;
    }

    /**
     * Method enumerateAdditionalTimeSeries
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateAdditionalTimeSeries()
    {
        // The enumeration walks the live list. Adding or removing through this object while it is
        // in use makes ArrayList's iterator throw ConcurrentModificationException on the next
        // step.
        return new org.exolab.castor.util.IteratorEnumeration(_additionalTimeSeriesList.iterator());
    }

    /**
     * Method enumerateArea
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateArea()
    {
        // The enumeration reads the live list, so changing the list during it throws
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_areaList.iterator());
    }

    /**
     * Method enumerateLine
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateLine()
    {
        // The enumeration reads the live list, so changing the list during it throws
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_lineList.iterator());
    }

    /**
     * Method enumerateSubPlotComplexTypeSequence
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateSubPlotComplexTypeSequence()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_subPlotComplexTypeSequenceList.iterator());
    }

    /**
     * Method enumerateVariableLineWidth
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateVariableLineWidth()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_variableLineWidthList.iterator());
    }

    /**
     * 
     * 
     * @param index
     * @return AdditionalDisplayGroupsTimeSeriesComplexType
     * @throws java.lang.IndexOutOfBoundsException
     */
    public AdditionalDisplayGroupsTimeSeriesComplexType getAdditionalTimeSeries(final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _additionalTimeSeriesList.size())) {
            // An index equal to the size passes this test, and ArrayList.get then throws
            // IndexOutOfBoundsException itself. Any index outside 0 to size-1 therefore ends in
            // the same exception type. With three entries, index 3 gets past this check and fails
            // in get.
            throw new IndexOutOfBoundsException();
        }
        
        return (AdditionalDisplayGroupsTimeSeriesComplexType) _additionalTimeSeriesList.get(index);
    }

    /**
     * Method getAdditionalTimeSeries
     * 
     * @return AdditionalDisplayGroupsTimeSeriesComplexType
     */
    public AdditionalDisplayGroupsTimeSeriesComplexType[] getAdditionalTimeSeries()
    {
        // The returned array is a new copy of the list, but its elements are the same objects.
        // Replacing array slots does not change this object, while changing an element does. An
        // empty list gives a zero-length array, never null.
        int size = _additionalTimeSeriesList.size();
        AdditionalDisplayGroupsTimeSeriesComplexType[] mArray = new AdditionalDisplayGroupsTimeSeriesComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (AdditionalDisplayGroupsTimeSeriesComplexType) _additionalTimeSeriesList.get(index);
        }
        return mArray;
    }

    /**
     * Method getAdditionalTimeSeriesCount
     * 
     * @return int
     */
    public int getAdditionalTimeSeriesCount()
    {
        return _additionalTimeSeriesList.size();
    }

    /**
     * 
     * 
     * @param index
     * @return SubPlotAreaComplexType
     * @throws java.lang.IndexOutOfBoundsException
     */
    public SubPlotAreaComplexType getArea(final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _areaList.size())) {
            // Index equal to size is let through here and rejected by ArrayList.get, so the caller
            // sees IndexOutOfBoundsException either way.
            throw new IndexOutOfBoundsException();
        }
        
        return (SubPlotAreaComplexType) _areaList.get(index);
    }

    /**
     * Method getArea
     * 
     * @return SubPlotAreaComplexType
     */
    public SubPlotAreaComplexType[] getArea()
    {
        // The returned array is a fresh copy holding shared elements. An empty list yields a
        // zero-length array.
        int size = _areaList.size();
        SubPlotAreaComplexType[] mArray = new SubPlotAreaComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SubPlotAreaComplexType) _areaList.get(index);
        }
        return mArray;
    }

    /**
     * Method getAreaCount
     * 
     * @return int
     */
    public int getAreaCount()
    {
        return _areaList.size();
    }

    /**
     * Returns the value of field 'axisLabel'.
     * 
     * @return String
     * @return the value of field 'axisLabel'.
     */
    public String getAxisLabel()
    {
        return this._axisLabel;
    }

    /**
     * Returns the value of field 'axisScaleUnit'.
     * 
     * @return double
     * @return the value of field 'axisScaleUnit'.
     */
    public double getAxisScaleUnit()
    {
        return this._axisScaleUnit;
    }

    /**
     * Returns the value of field 'barMarginPercentage'.
     * 
     * @return int
     * @return the value of field 'barMarginPercentage'.
     */
    public int getBarMarginPercentage()
    {
        return this._barMarginPercentage;
    }

    /**
     * Returns the value of field 'classBreaksChoice'. The field
     * 'classBreaksChoice' has the following description: internal
     * content/choice field
     * 
     * @return ClassBreaksChoice
     * @return the value of field 'classBreaksChoice'.
     */
    public ClassBreaksChoice getClassBreaksChoice()
    {
        return this._classBreaksChoice;
    }

    /**
     * Returns the value of field 'clusteredBars'.
     * 
     * @return SubPlotClusteredBarsComplexType
     * @return the value of field 'clusteredBars'.
     */
    public SubPlotClusteredBarsComplexType getClusteredBars()
    {
        return this._clusteredBars;
    }

    /**
     * Returns the value of field 'convertDatum'.
     * 
     * @return boolean
     * @return the value of field 'convertDatum'.
     */
    public boolean getConvertDatum()
    {
        return this._convertDatum;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return String
     * @return the value of field 'description'.
     */
    public String getDescription()
    {
        return this._description;
    }

    /**
     * Returns the value of field 'direction'.
     * 
     * @return GridPlotDirectionTypeEnumStringType
     * @return the value of field 'direction'.
     */
    public GridPlotDirectionTypeEnumStringType getDirection()
    {
        return this._direction;
    }

    /**
     * Returns the value of field 'drawingOrderInverted'.
     * 
     * @return boolean
     * @return the value of field 'drawingOrderInverted'.
     */
    public boolean getDrawingOrderInverted()
    {
        return this._drawingOrderInverted;
    }

    /**
     * Returns the value of field 'forecastConfidenceTimeSpan1'.
     * 
     * @return TimeSpanComplexType
     * @return the value of field 'forecastConfidenceTimeSpan1'.
     */
    public TimeSpanComplexType getForecastConfidenceTimeSpan1()
    {
        return this._forecastConfidenceTimeSpan1;
    }

    /**
     * Returns the value of field 'forecastConfidenceTimeSpan2'.
     * 
     * @return TimeSpanComplexType
     * @return the value of field 'forecastConfidenceTimeSpan2'.
     */
    public TimeSpanComplexType getForecastConfidenceTimeSpan2()
    {
        return this._forecastConfidenceTimeSpan2;
    }

    /**
     * Returns the value of field 'forecastConfidenceTimeSpan3'.
     * 
     * @return TimeSpanComplexType
     * @return the value of field 'forecastConfidenceTimeSpan3'.
     */
    public TimeSpanComplexType getForecastConfidenceTimeSpan3()
    {
        return this._forecastConfidenceTimeSpan3;
    }

    /**
     * Returns the value of field 'inverted'.
     * 
     * @return boolean
     * @return the value of field 'inverted'.
     */
    public boolean getInverted()
    {
        return this._inverted;
    }

    /**
     * 
     * 
     * @param index
     * @return SubPlotLineComplexType
     * @throws java.lang.IndexOutOfBoundsException
     */
    public SubPlotLineComplexType getLine(final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _lineList.size())) {
            // Index equal to size is let through here and rejected by ArrayList.get, so the caller
            // sees IndexOutOfBoundsException either way.
            throw new IndexOutOfBoundsException();
        }
        
        return (SubPlotLineComplexType) _lineList.get(index);
    }

    /**
     * Method getLine
     * 
     * @return SubPlotLineComplexType
     */
    public SubPlotLineComplexType[] getLine()
    {
        // The returned array is a fresh copy holding shared elements. An empty list yields a
        // zero-length array.
        int size = _lineList.size();
        SubPlotLineComplexType[] mArray = new SubPlotLineComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SubPlotLineComplexType) _lineList.get(index);
        }
        return mArray;
    }

    /**
     * Method getLineCount
     * 
     * @return int
     */
    public int getLineCount()
    {
        return _lineList.size();
    }

    /**
     * Returns the value of field 'lowerMarginPercentage'.
     * 
     * @return int
     * @return the value of field 'lowerMarginPercentage'.
     */
    public int getLowerMarginPercentage()
    {
        return this._lowerMarginPercentage;
    }

    /**
     * Returns the value of field 'max'.
     * 
     * @return double
     * @return the value of field 'max'.
     */
    public double getMax()
    {
        return this._max;
    }

    /**
     * Returns the value of field 'min'.
     * 
     * @return double
     * @return the value of field 'min'.
     */
    public double getMin()
    {
        return this._min;
    }

    /**
     * Returns the value of field 'plotSeparatorWeight'.
     * 
     * @return double
     * @return the value of field 'plotSeparatorWeight'.
     */
    public double getPlotSeparatorWeight()
    {
        return this._plotSeparatorWeight;
    }

    /**
     * Returns the value of field 'plotWeight'.
     * 
     * @return int
     * @return the value of field 'plotWeight'.
     */
    public int getPlotWeight()
    {
        return this._plotWeight;
    }

    /**
     * Returns the value of field 'stackPlot'.
     * 
     * @return boolean
     * @return the value of field 'stackPlot'.
     */
    public boolean getStackPlot()
    {
        return this._stackPlot;
    }

    /**
     * 
     * 
     * @param index
     * @return SubPlotComplexTypeSequence
     * @throws java.lang.IndexOutOfBoundsException
     */
    public SubPlotComplexTypeSequence getSubPlotComplexTypeSequence(final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _subPlotComplexTypeSequenceList.size())) {
            // Index equal to size is let through here and rejected by ArrayList.get, so the caller
            // sees IndexOutOfBoundsException either way.
            throw new IndexOutOfBoundsException();
        }
        
        return (SubPlotComplexTypeSequence) _subPlotComplexTypeSequenceList.get(index);
    }

    /**
     * Method getSubPlotComplexTypeSequence
     * 
     * @return SubPlotComplexTypeSequence
     */
    public SubPlotComplexTypeSequence[] getSubPlotComplexTypeSequence()
    {
        // The returned array is a fresh copy holding shared elements. An empty list yields a
        // zero-length array.
        int size = _subPlotComplexTypeSequenceList.size();
        SubPlotComplexTypeSequence[] mArray = new SubPlotComplexTypeSequence[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SubPlotComplexTypeSequence) _subPlotComplexTypeSequenceList.get(index);
        }
        return mArray;
    }

    /**
     * Method getSubPlotComplexTypeSequenceCount
     * 
     * @return int
     */
    public int getSubPlotComplexTypeSequenceCount()
    {
        return _subPlotComplexTypeSequenceList.size();
    }

    /**
     * Returns the value of field 'subPlotType'.
     * 
     * @return SubPlotEnumStringType
     * @return the value of field 'subPlotType'.
     */
    public SubPlotEnumStringType getSubPlotType()
    {
        return this._subPlotType;
    }

    /**
     * Returns the value of field 'thresholdAxisScaling'.
     * 
     * @return ThresholdAxisScalingEnumStringType
     * @return the value of field 'thresholdAxisScaling'.
     */
    public ThresholdAxisScalingEnumStringType getThresholdAxisScaling()
    {
        return this._thresholdAxisScaling;
    }

    /**
     * Returns the value of field 'upperMarginPercentage'.
     * 
     * @return int
     * @return the value of field 'upperMarginPercentage'.
     */
    public int getUpperMarginPercentage()
    {
        return this._upperMarginPercentage;
    }

    /**
     * 
     * 
     * @param index
     * @return SubPlotVariableLineWidthComplexType
     * @throws java.lang.IndexOutOfBoundsException
     */
    public SubPlotVariableLineWidthComplexType getVariableLineWidth(final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _variableLineWidthList.size())) {
            // Index equal to size is let through here and rejected by ArrayList.get, so the caller
            // sees IndexOutOfBoundsException either way.
            throw new IndexOutOfBoundsException();
        }
        
        return (SubPlotVariableLineWidthComplexType) _variableLineWidthList.get(index);
    }

    /**
     * Method getVariableLineWidth
     * 
     * @return SubPlotVariableLineWidthComplexType
     */
    public SubPlotVariableLineWidthComplexType[] getVariableLineWidth()
    {
        // The returned array is a fresh copy holding shared elements. An empty list yields a
        // zero-length array.
        int size = _variableLineWidthList.size();
        SubPlotVariableLineWidthComplexType[] mArray = new SubPlotVariableLineWidthComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SubPlotVariableLineWidthComplexType) _variableLineWidthList.get(index);
        }
        return mArray;
    }

    /**
     * Method getVariableLineWidthCount
     * 
     * @return int
     */
    public int getVariableLineWidthCount()
    {
        return _variableLineWidthList.size();
    }

    /**
     * Method hasAxisScaleUnit
     * 
     * @return boolean
     */
    public boolean hasAxisScaleUnit()
    {
        return this._has_axisScaleUnit;
    }

    /**
     * Method hasBarMarginPercentage
     * 
     * @return boolean
     */
    public boolean hasBarMarginPercentage()
    {
        return this._has_barMarginPercentage;
    }

    /**
     * Method hasConvertDatum
     * 
     * @return boolean
     */
    public boolean hasConvertDatum()
    {
        return this._has_convertDatum;
    }

    /**
     * Method hasDrawingOrderInverted
     * 
     * @return boolean
     */
    public boolean hasDrawingOrderInverted()
    {
        return this._has_drawingOrderInverted;
    }

    /**
     * Method hasInverted
     * 
     * @return boolean
     */
    public boolean hasInverted()
    {
        return this._has_inverted;
    }

    /**
     * Method hasLowerMarginPercentage
     * 
     * @return boolean
     */
    public boolean hasLowerMarginPercentage()
    {
        return this._has_lowerMarginPercentage;
    }

    /**
     * Method hasMax
     * 
     * @return boolean
     */
    public boolean hasMax()
    {
        return this._has_max;
    }

    /**
     * Method hasMin
     * 
     * @return boolean
     */
    public boolean hasMin()
    {
        return this._has_min;
    }

    /**
     * Method hasPlotSeparatorWeight
     * 
     * @return boolean
     */
    public boolean hasPlotSeparatorWeight()
    {
        return this._has_plotSeparatorWeight;
    }

    /**
     * Method hasPlotWeight
     * 
     * @return boolean
     */
    public boolean hasPlotWeight()
    {
        return this._has_plotWeight;
    }

    /**
     * Method hasStackPlot
     * 
     * @return boolean
     */
    public boolean hasStackPlot()
    {
        return this._has_stackPlot;
    }

    /**
     * Method hasUpperMarginPercentage
     * 
     * @return boolean
     */
    public boolean hasUpperMarginPercentage()
    {
        return this._has_upperMarginPercentage;
    }

    /**
     * Method isValid
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        // isValid turns a ValidationException from validate() into false, and the reason is lost.
        // Call validate() directly when the cause is needed. Other exceptions are not caught and
        // still reach the caller.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The static Castor Marshaller writes this object as XML to out. MarshalException and
        // ValidationException from it pass straight to the caller.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeAdditionalTimeSeries
     * 
     * @param vAdditionalTimeSeries
     * @return boolean
     */
    public boolean removeAdditionalTimeSeries(final AdditionalDisplayGroupsTimeSeriesComplexType vAdditionalTimeSeries)
    {
        // This removes only the first element equal to the argument by equals(). It returns false
        // and leaves the list unchanged when none matches, so a duplicate added twice needs two
        // calls.
        boolean removed = _additionalTimeSeriesList.remove(vAdditionalTimeSeries);
        return removed;
    }

    /**
     * Method removeArea
     * 
     * @param vArea
     * @return boolean
     */
    public boolean removeArea(final SubPlotAreaComplexType vArea)
    {
        // Only the first equal element is removed. The result is false when none matches.
        boolean removed = _areaList.remove(vArea);
        return removed;
    }

    /**
     * Method removeLine
     * 
     * @param vLine
     * @return boolean
     */
    public boolean removeLine(final SubPlotLineComplexType vLine)
    {
        // Only the first equal element is removed. The result is false when none matches.
        boolean removed = _lineList.remove(vLine);
        return removed;
    }

    /**
     * Method removeSubPlotComplexTypeSequence
     * 
     * @param vSubPlotComplexTypeSequence
     * @return boolean
     */
    public boolean removeSubPlotComplexTypeSequence(final SubPlotComplexTypeSequence vSubPlotComplexTypeSequence)
    {
        // Only the first equal element is removed. The result is false when none matches.
        boolean removed = _subPlotComplexTypeSequenceList.remove(vSubPlotComplexTypeSequence);
        return removed;
    }

    /**
     * Method removeVariableLineWidth
     * 
     * @param vVariableLineWidth
     * @return boolean
     */
    public boolean removeVariableLineWidth(final SubPlotVariableLineWidthComplexType vVariableLineWidth)
    {
        // Only the first equal element is removed. The result is false when none matches.
        boolean removed = _variableLineWidthList.remove(vVariableLineWidth);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vAdditionalTimeSeries
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void setAdditionalTimeSeries(final int index, final AdditionalDisplayGroupsTimeSeriesComplexType vAdditionalTimeSeries)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _additionalTimeSeriesList.size())) {
            // An index equal to the size passes this test, but ArrayList.set rejects it. This
            // method therefore only replaces an existing entry and can never append; use
            // addAdditionalTimeSeries to grow the list.
            throw new IndexOutOfBoundsException();
        }
        _additionalTimeSeriesList.set(index, vAdditionalTimeSeries);
    }

    /**
     * 
     * 
     * @param vAdditionalTimeSeriesArray
     */
    public void setAdditionalTimeSeries(final AdditionalDisplayGroupsTimeSeriesComplexType[] vAdditionalTimeSeriesArray)
    {
        //-- copy array
        _additionalTimeSeriesList.clear();
        
        // The list is cleared before the array is read. A null array therefore leaves the list
        // empty and then throws NullPointerException. Null elements are copied in as they are.
        // Passing in the array returned by getAdditionalTimeSeries() works, because that array is
        // separate from the list.
        for (int i = 0; i < vAdditionalTimeSeriesArray.length; i++) {
                _additionalTimeSeriesList.add(vAdditionalTimeSeriesArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vArea
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void setArea(final int index, final SubPlotAreaComplexType vArea)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _areaList.size())) {
            // As in setAdditionalTimeSeries, index equal to size gets past this test and is then
            // rejected by ArrayList.set, so only existing slots can be replaced.
            throw new IndexOutOfBoundsException();
        }
        _areaList.set(index, vArea);
    }

    /**
     * 
     * 
     * @param vAreaArray
     */
    public void setArea(final SubPlotAreaComplexType[] vAreaArray)
    {
        //-- copy array
        _areaList.clear();
        
        // The list is emptied first, so a null array leaves no areas and then throws
        // NullPointerException. Null elements are stored as given.
        for (int i = 0; i < vAreaArray.length; i++) {
                _areaList.add(vAreaArray[i]);
        }
    }

    /**
     * Sets the value of field 'axisLabel'.
     * 
     * @param axisLabel the value of field 'axisLabel'.
     */
    public void setAxisLabel(final String axisLabel)
    {
        this._axisLabel = axisLabel;
    }

    /**
     * Sets the value of field 'axisScaleUnit'.
     * 
     * @param axisScaleUnit the value of field 'axisScaleUnit'.
     */
    public void setAxisScaleUnit(final double axisScaleUnit)
    {
        // The value and its flag are written together so hasAxisScaleUnit agrees with
        // getAxisScaleUnit. Every setter of a flagged field keeps this pairing, and a new flagged
        // field needs the same two lines.
        this._axisScaleUnit = axisScaleUnit;
        this._has_axisScaleUnit = true;
    }

    /**
     * Sets the value of field 'barMarginPercentage'.
     * 
     * @param barMarginPercentage the value of field
     * 'barMarginPercentage'.
     */
    public void setBarMarginPercentage(final int barMarginPercentage)
    {
        this._barMarginPercentage = barMarginPercentage;
        this._has_barMarginPercentage = true;
    }

    /**
     * Sets the value of field 'classBreaksChoice'. The field
     * 'classBreaksChoice' has the following description: internal
     * content/choice field
     * 
     * @param classBreaksChoice the value of field
     * 'classBreaksChoice'.
     */
    public void setClassBreaksChoice(final ClassBreaksChoice classBreaksChoice)
    {
        // Object-valued fields such as this one have no has-flag. Null stands for absent, and this
        // setter accepts null.
        this._classBreaksChoice = classBreaksChoice;
    }

    /**
     * Sets the value of field 'clusteredBars'.
     * 
     * @param clusteredBars the value of field 'clusteredBars'.
     */
    public void setClusteredBars(final SubPlotClusteredBarsComplexType clusteredBars)
    {
        this._clusteredBars = clusteredBars;
    }

    /**
     * Sets the value of field 'convertDatum'.
     * 
     * @param convertDatum the value of field 'convertDatum'.
     */
    public void setConvertDatum(final boolean convertDatum)
    {
        this._convertDatum = convertDatum;
        this._has_convertDatum = true;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(final String description)
    {
        this._description = description;
    }

    /**
     * Sets the value of field 'direction'.
     * 
     * @param direction the value of field 'direction'.
     */
    public void setDirection(final GridPlotDirectionTypeEnumStringType direction)
    {
        // Passing null replaces the constructor default, and nothing here restores it.
        this._direction = direction;
    }

    /**
     * Sets the value of field 'drawingOrderInverted'.
     * 
     * @param drawingOrderInverted the value of field
     * 'drawingOrderInverted'.
     */
    public void setDrawingOrderInverted(final boolean drawingOrderInverted)
    {
        this._drawingOrderInverted = drawingOrderInverted;
        this._has_drawingOrderInverted = true;
    }

    /**
     * Sets the value of field 'forecastConfidenceTimeSpan1'.
     * 
     * @param forecastConfidenceTimeSpan1 the value of field
     * 'forecastConfidenceTimeSpan1'.
     */
    public void setForecastConfidenceTimeSpan1(final TimeSpanComplexType forecastConfidenceTimeSpan1)
    {
        this._forecastConfidenceTimeSpan1 = forecastConfidenceTimeSpan1;
    }

    /**
     * Sets the value of field 'forecastConfidenceTimeSpan2'.
     * 
     * @param forecastConfidenceTimeSpan2 the value of field
     * 'forecastConfidenceTimeSpan2'.
     */
    public void setForecastConfidenceTimeSpan2(final TimeSpanComplexType forecastConfidenceTimeSpan2)
    {
        this._forecastConfidenceTimeSpan2 = forecastConfidenceTimeSpan2;
    }

    /**
     * Sets the value of field 'forecastConfidenceTimeSpan3'.
     * 
     * @param forecastConfidenceTimeSpan3 the value of field
     * 'forecastConfidenceTimeSpan3'.
     */
    public void setForecastConfidenceTimeSpan3(final TimeSpanComplexType forecastConfidenceTimeSpan3)
    {
        this._forecastConfidenceTimeSpan3 = forecastConfidenceTimeSpan3;
    }

    /**
     * Sets the value of field 'inverted'.
     * 
     * @param inverted the value of field 'inverted'.
     */
    public void setInverted(final boolean inverted)
    {
        this._inverted = inverted;
        this._has_inverted = true;
    }

    /**
     * 
     * 
     * @param index
     * @param vLine
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void setLine(final int index, final SubPlotLineComplexType vLine)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _lineList.size())) {
            // Only slots 0 to size-1 can be replaced. Index equal to size passes this test but
            // ArrayList.set throws IndexOutOfBoundsException for it.
            throw new IndexOutOfBoundsException();
        }
        _lineList.set(index, vLine);
    }

    /**
     * 
     * 
     * @param vLineArray
     */
    public void setLine(final SubPlotLineComplexType[] vLineArray)
    {
        //-- copy array
        _lineList.clear();
        
        // The list is emptied first, so a null array leaves no lines and then throws
        // NullPointerException. Null elements are stored as given.
        for (int i = 0; i < vLineArray.length; i++) {
                _lineList.add(vLineArray[i]);
        }
    }

    /**
     * Sets the value of field 'lowerMarginPercentage'.
     * 
     * @param lowerMarginPercentage the value of field
     * 'lowerMarginPercentage'.
     */
    public void setLowerMarginPercentage(final int lowerMarginPercentage)
    {
        this._lowerMarginPercentage = lowerMarginPercentage;
        this._has_lowerMarginPercentage = true;
    }

    /**
     * Sets the value of field 'max'.
     * 
     * @param max the value of field 'max'.
     */
    public void setMax(final double max)
    {
        // Setting any value, including 0.0 or NaN, marks max as present.
        this._max = max;
        this._has_max = true;
    }

    /**
     * Sets the value of field 'min'.
     * 
     * @param min the value of field 'min'.
     */
    public void setMin(final double min)
    {
        this._min = min;
        this._has_min = true;
    }

    /**
     * Sets the value of field 'plotSeparatorWeight'.
     * 
     * @param plotSeparatorWeight the value of field
     * 'plotSeparatorWeight'.
     */
    public void setPlotSeparatorWeight(final double plotSeparatorWeight)
    {
        this._plotSeparatorWeight = plotSeparatorWeight;
        this._has_plotSeparatorWeight = true;
    }

    /**
     * Sets the value of field 'plotWeight'.
     * 
     * @param plotWeight the value of field 'plotWeight'.
     */
    public void setPlotWeight(final int plotWeight)
    {
        this._plotWeight = plotWeight;
        this._has_plotWeight = true;
    }

    /**
     * Sets the value of field 'stackPlot'.
     * 
     * @param stackPlot the value of field 'stackPlot'.
     */
    public void setStackPlot(final boolean stackPlot)
    {
        this._stackPlot = stackPlot;
        this._has_stackPlot = true;
    }

    /**
     * 
     * 
     * @param index
     * @param vSubPlotComplexTypeSequence
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void setSubPlotComplexTypeSequence(final int index, final SubPlotComplexTypeSequence vSubPlotComplexTypeSequence)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _subPlotComplexTypeSequenceList.size())) {
            // Only existing slots can be replaced. Index equal to size is rejected by
            // ArrayList.set rather than by this test, with the same exception type.
            throw new IndexOutOfBoundsException();
        }
        _subPlotComplexTypeSequenceList.set(index, vSubPlotComplexTypeSequence);
    }

    /**
     * 
     * 
     * @param vSubPlotComplexTypeSequenceArray
     */
    public void setSubPlotComplexTypeSequence(final SubPlotComplexTypeSequence[] vSubPlotComplexTypeSequenceArray)
    {
        //-- copy array
        _subPlotComplexTypeSequenceList.clear();
        
        // The list is emptied first, so a null array leaves it empty and then throws
        // NullPointerException. Null elements are stored as given.
        for (int i = 0; i < vSubPlotComplexTypeSequenceArray.length; i++) {
                _subPlotComplexTypeSequenceList.add(vSubPlotComplexTypeSequenceArray[i]);
        }
    }

    /**
     * Sets the value of field 'subPlotType'.
     * 
     * @param subPlotType the value of field 'subPlotType'.
     */
    public void setSubPlotType(final SubPlotEnumStringType subPlotType)
    {
        this._subPlotType = subPlotType;
    }

    /**
     * Sets the value of field 'thresholdAxisScaling'.
     * 
     * @param thresholdAxisScaling the value of field
     * 'thresholdAxisScaling'.
     */
    public void setThresholdAxisScaling(final ThresholdAxisScalingEnumStringType thresholdAxisScaling)
    {
        this._thresholdAxisScaling = thresholdAxisScaling;
    }

    /**
     * Sets the value of field 'upperMarginPercentage'.
     * 
     * @param upperMarginPercentage the value of field
     * 'upperMarginPercentage'.
     */
    public void setUpperMarginPercentage(final int upperMarginPercentage)
    {
        this._upperMarginPercentage = upperMarginPercentage;
        this._has_upperMarginPercentage = true;
    }

    /**
     * 
     * 
     * @param index
     * @param vVariableLineWidth
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void setVariableLineWidth(final int index, final SubPlotVariableLineWidthComplexType vVariableLineWidth)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _variableLineWidthList.size())) {
            // Only existing slots can be replaced. Index equal to size is rejected by
            // ArrayList.set rather than by this test.
            throw new IndexOutOfBoundsException();
        }
        _variableLineWidthList.set(index, vVariableLineWidth);
    }

    /**
     * 
     * 
     * @param vVariableLineWidthArray
     */
    public void setVariableLineWidth(final SubPlotVariableLineWidthComplexType[] vVariableLineWidthArray)
    {
        //-- copy array
        _variableLineWidthList.clear();
        
        // The list is emptied first, so a null array leaves it empty and then throws
        // NullPointerException. Null elements are stored as given.
        for (int i = 0; i < vVariableLineWidthArray.length; i++) {
                _variableLineWidthList.add(vVariableLineWidthArray[i]);
        }
    }

    /**
     * Method unmarshalSubPlotComplexType
     * 
     * @param reader
     * @return SubPlotComplexType
     */
    public static nl.ixvodex.fews.castor.SubPlotComplexType unmarshalSubPlotComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The class argument tells Castor which type to build, which is why the cast to this class
        // holds for a successful result.
        return (nl.ixvodex.fews.castor.SubPlotComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SubPlotComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is made on each call. It signals failure only by throwing
        // ValidationException, which isValid relies on.
        Validator validator = new Validator();
        validator.validate(this);
    }

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private double _min;

    /**
     * keeps track of state for field: _min
     */
    private boolean _has_min;

    /**
     * A double cannot be null, so _has_max records whether a value was given. Until setMax is
     * called, getMax returns 0.0 and hasMax returns false.
     */
    private double _max;

    /**
     * keeps track of state for field: _max
     */
    private boolean _has_max;

    /**
     * getConvertDatum returns false both when set to false and when never set; hasConvertDatum
     * tells the two apart. The other boolean and int fields below follow the same pattern with
     * their own flags.
     */
    private boolean _convertDatum;

    /**
     * keeps track of state for field: _convertDatum
     */
    private boolean _has_convertDatum;

    private boolean _stackPlot;

    /**
     * keeps track of state for field: _stackPlot
     */
    private boolean _has_stackPlot;

    private String _description;

    /**
     * This is the same default the constructor sets again through setSubPlotType.
     */
    private SubPlotEnumStringType _subPlotType = SubPlotEnumStringType.valueOf("standard");

    private String _axisLabel;

    private double _axisScaleUnit;

    /**
     * keeps track of state for field: _axisScaleUnit
     */
    private boolean _has_axisScaleUnit;

    /**
     * Until setLowerMarginPercentage is called this reads 0, which looks like a real percentage.
     * Check hasLowerMarginPercentage before using it.
     */
    private int _lowerMarginPercentage;

    /**
     * keeps track of state for field: _lowerMarginPercentage
     */
    private boolean _has_lowerMarginPercentage;

    private int _upperMarginPercentage;

    /**
     * keeps track of state for field: _upperMarginPercentage
     */
    private boolean _has_upperMarginPercentage;

    private int _barMarginPercentage;

    /**
     * keeps track of state for field: _barMarginPercentage
     */
    private boolean _has_barMarginPercentage;

    private boolean _inverted;

    /**
     * keeps track of state for field: _inverted
     */
    private boolean _has_inverted;

    private boolean _drawingOrderInverted;

    /**
     * keeps track of state for field: _drawingOrderInverted
     */
    private boolean _has_drawingOrderInverted;

    private int _plotWeight;

    /**
     * keeps track of state for field: _plotWeight
     */
    private boolean _has_plotWeight;

    private double _plotSeparatorWeight;

    /**
     * keeps track of state for field: _plotSeparatorWeight
     */
    private boolean _has_plotSeparatorWeight;

    /**
     * This is the same default the constructor sets again through setThresholdAxisScaling.
     */
    private ThresholdAxisScalingEnumStringType _thresholdAxisScaling = ThresholdAxisScalingEnumStringType.valueOf("two thresholds");

    private TimeSpanComplexType _forecastConfidenceTimeSpan1;

    private TimeSpanComplexType _forecastConfidenceTimeSpan2;

    private TimeSpanComplexType _forecastConfidenceTimeSpan3;

    /**
     * This is a raw ArrayList. The typed add and set methods put only SubPlotLineComplexType or
     * null into it, which the casts in getLine rely on.
     */
    private java.util.ArrayList _lineList;

    /**
     * The typed add and set methods put only SubPlotAreaComplexType or null into this raw list,
     * which the casts in getArea rely on.
     */
    private java.util.ArrayList _areaList;

    private SubPlotClusteredBarsComplexType _clusteredBars;

    /**
     * The typed add and set methods put only SubPlotVariableLineWidthComplexType or null into this
     * raw list, which the casts in getVariableLineWidth rely on.
     */
    private java.util.ArrayList _variableLineWidthList;

    /**
     * internal content/choice field
     */
    private ClassBreaksChoice _classBreaksChoice;

    /**
     * This is the same default the constructor sets again through setDirection.
     */
    private GridPlotDirectionTypeEnumStringType _direction = GridPlotDirectionTypeEnumStringType.valueOf("from");

    /**
     * The typed add and set methods put only SubPlotComplexTypeSequence or null into this raw
     * list, which the casts in its getters rely on.
     */
    private java.util.ArrayList _subPlotComplexTypeSequenceList;

    /**
     * The typed add and set methods put only AdditionalDisplayGroupsTimeSeriesComplexType or null
     * into this raw list, which the casts in its getters rely on.
     */
    private java.util.ArrayList _additionalTimeSeriesList;

}
