package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.MarkerVisibilityEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Raw ArrayList fields are typed only by the add and set signatures, so the casts in the getters
 * depend on callers going through those methods. The suppressed warnings cover that raw use.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ScatterPlotElements implements java.io.Serializable {
	
	private String _chartTitle;
	
	// Holds the referencePoints and interactionLine lists. Its descriptor declares those elements
	// as a choice.
	private ScatterPlotElementsChoice _scatterPlotElementsChoice;
	
	private String _referencePointsLegendLabel;
	
	// Starts empty and is never reassigned, only cleared or refilled. The count and array getters
	// therefore return 0 or an empty array, never fail on null.
	private java.util.ArrayList _coloredBackgroundAreaList = new java.util.ArrayList();
	
	private AxisRangeComplexType _xAxisRange;
	
	private String _xAxisTitle;
	
	private AxisRangeComplexType _yAxisRange;
	
	private String _yAxisTitle;
	
	// Same lifecycle as the background area list: created once here and only cleared or refilled.
	private java.util.ArrayList _overrulingSeriesLabelList = new java.util.ArrayList();
	
	// Holds the pairing options. It stays null until a setter or the unmarshaller assigns it.
	private ScatterPlotElementsChoice2 _scatterPlotElementsChoice2;
	
	private MarkerVisibilityEnumStringType _markerVisibility;
	
	
	// -----------/
	// - Methods -/
	// -----------/
	
	public void addColoredBackgroundArea(nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType vColoredBackgroundArea) throws java.lang.IndexOutOfBoundsException
	{
		// Appends without a null check, so a null element is stored as given.
		_coloredBackgroundAreaList.add(vColoredBackgroundArea);
	}
	
	// Inserts and shifts later elements one place right. ArrayList.add throws
	// IndexOutOfBoundsException for an index below 0 or above the current size, so size itself is
	// allowed.
	public void addColoredBackgroundArea(int index, nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType vColoredBackgroundArea) throws java.lang.IndexOutOfBoundsException
	{
		_coloredBackgroundAreaList.add(index, vColoredBackgroundArea);
	}
	
	public void addOverrulingSeriesLabel(String vOverrulingSeriesLabel) throws java.lang.IndexOutOfBoundsException
	{
		_overrulingSeriesLabelList.add(vOverrulingSeriesLabel);
	}
	
	public void addOverrulingSeriesLabel(int index, String vOverrulingSeriesLabel) throws java.lang.IndexOutOfBoundsException
	{
		_overrulingSeriesLabelList.add(index, vOverrulingSeriesLabel);
	}
	
	public void clearColoredBackgroundArea()
	{
		_coloredBackgroundAreaList.clear();
	}
	
	public void clearOverrulingSeriesLabel()
	{
		_overrulingSeriesLabelList.clear();
	}
	
	/**
	 * Method enumerateColoredBackgroundArea.
	 * 
	 * @return an Enumeration over all
	 * nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType elements
	 */
	public java.util.Enumeration enumerateColoredBackgroundArea()
	{
		// Wraps a live iterator of the list. Adding or removing elements while the enumeration is
		// in use makes the next step throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_coloredBackgroundAreaList.iterator());
	}
	
	/**
	 * Method enumerateOverrulingSeriesLabel.
	 * 
	 * @return an Enumeration over all java.lang.String elements
	 */
	public java.util.Enumeration enumerateOverrulingSeriesLabel()
	{
		return new org.exolab.castor.util.IteratorEnumeration(_overrulingSeriesLabelList.iterator());
	}
	
	/**
	 * Returns the value of field 'chartTitle'.
	 * 
	 * @return the value of field 'ChartTitle'.
	 */
	public String getChartTitle()
	{
		return this._chartTitle;
	}
	
	/**
	 * Returns the value of field 'ColoredBackgroundArea'.
	 * 
	 * @param index
	 * @return the value of field 'ColoredBackgroundArea'.
	 */
	public nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType getColoredBackgroundArea(int index) throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _coloredBackgroundAreaList.size())
		{
			throw new IndexOutOfBoundsException();
		}
		
		return (nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType) _coloredBackgroundAreaList.get(index);
	}
	
	/**
	 * Method getColoredBackgroundArea.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType[] getColoredBackgroundArea()
	{
		// Copies into a new array, so changing the returned array does not change the list. The
		// elements themselves are shared. An empty list gives an array of length 0.
		int size = _coloredBackgroundAreaList.size();
		nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType[] mArray = new nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType) _coloredBackgroundAreaList.get(index);
		}
		return mArray;
	}
	
	/**
	 * Method getColoredBackgroundAreaCount.
	 * 
	 * @return the size of this collection
	 */
	public int getColoredBackgroundAreaCount()
	{
		return _coloredBackgroundAreaList.size();
	}
	
	/**
	 * Returns the value of field 'markerVisibility'.
	 * 
	 * @return the value of field 'MarkerVisibility'.
	 */
	public MarkerVisibilityEnumStringType getMarkerVisibility()
	{
		return this._markerVisibility;
	}
	
	/**
	 * Returns the value of field 'OverrulingSeriesLabel'.
	 * 
	 * @param index
	 * @return the value of field 'OverrulingSeriesLabel'.
	 */
	public String getOverrulingSeriesLabel(int index) throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _overrulingSeriesLabelList.size())
		{
			throw new IndexOutOfBoundsException();
		}
		
		return (String) _overrulingSeriesLabelList.get(index);
	}
	
	/**
	 * Method getOverrulingSeriesLabel.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public String[] getOverrulingSeriesLabel()
	{
		int size = _overrulingSeriesLabelList.size();
		String[] mArray = new String[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (String) _overrulingSeriesLabelList.get(index);
		}
		return mArray;
	}
	
	/**
	 * Method getOverrulingSeriesLabelCount.
	 * 
	 * @return the size of this collection
	 */
	public int getOverrulingSeriesLabelCount()
	{
		return _overrulingSeriesLabelList.size();
	}
	
	/**
	 * Returns the value of field 'referencePointsLegendLabel'.
	 * 
	 * @return the value of field 'ReferencePointsLegendLabel'.
	 */
	public String getReferencePointsLegendLabel()
	{
		return this._referencePointsLegendLabel;
	}
	
	/**
	 * Returns the value of field 'scatterPlotElementsChoice'.
	 * 
	 * @return the value of field 'ScatterPlotElementsChoice'.
	 */
	public ScatterPlotElementsChoice getScatterPlotElementsChoice()
	{
		return this._scatterPlotElementsChoice;
	}
	
	/**
	 * Returns the value of field 'scatterPlotElementsChoice2'.
	 * 
	 * @return the value of field 'ScatterPlotElementsChoice2'.
	 */
	public ScatterPlotElementsChoice2 getScatterPlotElementsChoice2()
	{
		return this._scatterPlotElementsChoice2;
	}
	
	/**
	 * Returns the value of field 'xAxisRange'.
	 * 
	 * @return the value of field 'XAxisRange'.
	 */
	public AxisRangeComplexType getXAxisRange()
	{
		return this._xAxisRange;
	}
	
	/**
	 * Returns the value of field 'xAxisTitle'.
	 * 
	 * @return the value of field 'XAxisTitle'.
	 */
	public String getXAxisTitle()
	{
		return this._xAxisTitle;
	}
	
	/**
	 * Returns the value of field 'yAxisRange'.
	 * 
	 * @return the value of field 'YAxisRange'.
	 */
	public AxisRangeComplexType getYAxisRange()
	{
		return this._yAxisRange;
	}
	
	/**
	 * Returns the value of field 'yAxisTitle'.
	 * 
	 * @return the value of field 'YAxisTitle'.
	 */
	public String getYAxisTitle()
	{
		return this._yAxisTitle;
	}
	
	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the
	 * schema
	 */
	public boolean isValid()
	{
		// Only a ValidationException is turned into false. Any other exception from validation
		// still propagates.
		try
		{
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Castor finds the descriptor for this class and writes the fields in the order it
		// declares them.
		Marshaller.marshal(this, out);
	}
	
	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	}
	
	public boolean removeColoredBackgroundArea(nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType vColoredBackgroundArea)
	{
		// Removes only the first element equal to the argument by equals, and returns false when
		// nothing matched.
		boolean removed = _coloredBackgroundAreaList.remove(vColoredBackgroundArea);
		return removed;
	}
	
	public boolean removeOverrulingSeriesLabel(String vOverrulingSeriesLabel)
	{
		// Labels compare by String.equals. Only the first matching label is removed, so duplicates
		// stay.
		boolean removed = _overrulingSeriesLabelList.remove(vOverrulingSeriesLabel);
		return removed;
	}
	
	/**
	 * Sets the value of field 'chartTitle'.
	 * 
	 * @param chartTitle the value of field 'chartTitle'.
	 */
	public void setChartTitle(String chartTitle)
	{
		this._chartTitle = chartTitle;
	}
	
	/**
	 * 
	 * 
	 * @param index
	 * @param vColoredBackgroundArea
	 */
	public void setColoredBackgroundArea(int index, nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType vColoredBackgroundArea) throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _coloredBackgroundAreaList.size())
		{
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place, so the list size does not change.
		_coloredBackgroundAreaList.set(index, vColoredBackgroundArea);
	}
	
	/**
	 * 
	 * 
	 * @param vColoredBackgroundAreaArray
	 */
	public void setColoredBackgroundArea(nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType[] vColoredBackgroundAreaArray)
	{
		//-- copy array
		_coloredBackgroundAreaList.clear();
		// The list is cleared before copying, so afterwards it holds exactly the array's elements
		// in array order. A null array throws NullPointerException after the list has already been
		// emptied.
		for (int i = 0; i < vColoredBackgroundAreaArray.length; i++)
		{
			_coloredBackgroundAreaList.add(vColoredBackgroundAreaArray[i]);
		}
	}
	
	/**
	 * Sets the value of field 'markerVisibility'.
	 * 
	 * @param markerVisibility the value of field 'markerVisibility'
	 */
	public void setMarkerVisibility(MarkerVisibilityEnumStringType markerVisibility)
	{
		this._markerVisibility = markerVisibility;
	}
	
	/**
	 * 
	 * 
	 * @param index
	 * @param vOverrulingSeriesLabel
	 */
	public void setOverrulingSeriesLabel(int index, String vOverrulingSeriesLabel) throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _overrulingSeriesLabelList.size())
		{
			throw new IndexOutOfBoundsException();
		}
		_overrulingSeriesLabelList.set(index, vOverrulingSeriesLabel);
	}
	
	/**
	 * 
	 * 
	 * @param vOverrulingSeriesLabelArray
	 */
	public void setOverrulingSeriesLabel(String[] vOverrulingSeriesLabelArray)
	{
		//-- copy array
		_overrulingSeriesLabelList.clear();
		for (int i = 0; i < vOverrulingSeriesLabelArray.length; i++)
		{
			_overrulingSeriesLabelList.add(vOverrulingSeriesLabelArray[i]);
		}
	}
	
	/**
	 * Sets the value of field 'referencePointsLegendLabel'.
	 * 
	 * @param referencePointsLegendLabel the value of field
	 * 'referencePointsLegendLabel'.
	 */
	public void setReferencePointsLegendLabel(String referencePointsLegendLabel)
	{
		this._referencePointsLegendLabel = referencePointsLegendLabel;
	}
	
	/**
	 * Sets the value of field 'scatterPlotElementsChoice'.
	 * 
	 * @param scatterPlotElementsChoice the value of field
	 * 'scatterPlotElementsChoice'.
	 */
	public void setScatterPlotElementsChoice(ScatterPlotElementsChoice scatterPlotElementsChoice)
	{
		this._scatterPlotElementsChoice = scatterPlotElementsChoice;
	}
	
	/**
	 * Sets the value of field 'scatterPlotElementsChoice2'.
	 * 
	 * @param scatterPlotElementsChoice2 the value of field
	 * 'scatterPlotElementsChoice2'.
	 */
	public void setScatterPlotElementsChoice2(ScatterPlotElementsChoice2 scatterPlotElementsChoice2)
	{
		this._scatterPlotElementsChoice2 = scatterPlotElementsChoice2;
	}
	
	/**
	 * Sets the value of field 'xAxisRange'.
	 * 
	 * @param xAxisRange the value of field 'xAxisRange'.
	 */
	public void setXAxisRange(AxisRangeComplexType xAxisRange)
	{
		this._xAxisRange = xAxisRange;
	}
	
	/**
	 * Sets the value of field 'xAxisTitle'.
	 * 
	 * @param xAxisTitle the value of field 'xAxisTitle'.
	 */
	public void setXAxisTitle(String xAxisTitle)
	{
		this._xAxisTitle = xAxisTitle;
	}
	
	/**
	 * Sets the value of field 'yAxisRange'.
	 * 
	 * @param yAxisRange the value of field 'yAxisRange'.
	 */
	public void setYAxisRange(AxisRangeComplexType yAxisRange)
	{
		this._yAxisRange = yAxisRange;
	}
	
	/**
	 * Sets the value of field 'yAxisTitle'.
	 * 
	 * @param yAxisTitle the value of field 'yAxisTitle'.
	 */
	public void setYAxisTitle(String yAxisTitle)
	{
		this._yAxisTitle = yAxisTitle;
	}
	
	/**
	 * Method unmarshalScatterPlotElements.
	 * 
	 * @param reader
	 * @return the unmarshaled nl.ixvodex.fews.castor.ScatterPlotElements
	 */
	public static ScatterPlotElements unmarshalScatterPlotElements(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Castor builds the instance from the reader using this class's descriptor. Malformed
		// input fails with MarshalException.
		return (ScatterPlotElements) Unmarshaller.unmarshal(ScatterPlotElements.class, reader);
	}
	
	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		// A new Validator per call checks this object against the field validators its descriptor
		// registers.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
	
}
