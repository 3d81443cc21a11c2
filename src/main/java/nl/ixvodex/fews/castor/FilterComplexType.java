package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * The TimeSeries Manager displays a number of filters on the screen for
 * examination. When the user double-clicks a filter a filter window is
 * opened. This window displays all the time series that correspond to the
 * filter.
 */
public class FilterComplexType implements java.io.Serializable {


	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Internal storage of the id, used as unique id to refer to it.
	 */
	private java.lang.String _id;

	/**
	 * Internal storage of the viewable name, used on the filter tree.
	 */
	private java.lang.String _name;
	private java.lang.String _description;

	private FilterComplexTypeSequence _filterComplexTypeSequence;

	/**
	 * A primitive cannot be null, so false here can mean either unset or set to false.
	 * _has_lastValueVisible tells the two apart.
	 */
	private boolean _lastValueVisible;

	/**
	 * keeps track of state for field: _lastValueVisible
	 */
	private boolean _has_lastValueVisible;

	/**
	 * When set to true, the deleted values outside the historicalDuration
	 * and fcstDuration will not be shown on the filter level. The deleted
	 * values from outside this viewRange will be shown upon double-click on
	 * the timeSeries. Default value is: true
	 */
	private boolean _ignoreDeletionsOutsideViewPeriod = true;

	/**
	 * keeps track of state for field: _ignoreDeletionsOutsideViewPeriod
	 */
	private boolean _has_ignoreDeletionsOutsideViewPeriod;

	/**
	 * When true, icons shown in forecasting end column on filter/timeseries
	 * column will be based on last not missing value and not on the last
	 * value. Default is false.
	 */
	private boolean _thresholdIconsBasedOnLastNonMissingValue;

	/**
	 * keeps track of state for field: _thresholdIconsBasedOnLastNonMissingValue
	 */
	private boolean _has_thresholdIconsBasedOnLastNonMissingValue;

	/**
	 * The mapExtentId for the 'Zoom To Filter' button.
	 */
	private java.lang.String _mapExtentId;

	/**
	 * Permission required to view this filter. If not provided, no
	 * permission is required.
	 */
	private java.lang.String _viewPermission;

	/**
	 * Permission required to view the timeseries table corresponding to this
	 * filter. If not provided, no permission is required.
	 */
	private java.lang.String _tableViewPermission;

	/**
	 * Permission required to edit data corresponding to this filter. If not
	 * provided, no permission is required.
	 */
	private java.lang.String _editPermission;

	/**
	 * Defines the children of this filter.
	 */
	private FilterComplexTypeChoice _filterComplexTypeChoice;

	/**
	 * Additional timeseries other than the ones shown in the filter. This is
	 * applicable for series related on dampening factors,totals,relations,
	 * for example: water depth aggregated for an area
	 */
	private java.util.ArrayList _additionalTimeSeriesList = new java.util.ArrayList();

	public FilterComplexType()
	{
		super();
	} //-- nl.ixvodex.fews.castor.FilterComplexType()

	/**
	 * Appends to the end of the list. Null and duplicate entries are kept.
	 */
	public void addAdditionalTimeSeries(AdditionalFilterTimeSeriesComplexType vAdditionalTimeSeries)
			throws java.lang.IndexOutOfBoundsException
	{
		_additionalTimeSeriesList.add(vAdditionalTimeSeries);
	} //-- void addAdditionalTimeSeries(AdditionalFilterTimeSeriesComplexType)

	/**
	 * Index must lie between 0 and the current count inclusive, or the list throws
	 * IndexOutOfBoundsException.
	 */
	public void addAdditionalTimeSeries(int index, AdditionalFilterTimeSeriesComplexType vAdditionalTimeSeries)
			throws java.lang.IndexOutOfBoundsException
	{
		_additionalTimeSeriesList.add(index, vAdditionalTimeSeries);
	} //-- void addAdditionalTimeSeries(int, AdditionalFilterTimeSeriesComplexType)

	public void clearAdditionalTimeSeries()
	{
		_additionalTimeSeriesList.clear();
	} //-- void clearAdditionalTimeSeries()

	/**
	 * Clears only the presence flag. The stored value stays, so the getter still returns the last
	 * value set, or true if none was ever set.
	 */
	public void deleteIgnoreDeletionsOutsideViewPeriod()
	{
		this._has_ignoreDeletionsOutsideViewPeriod = false;
	} //-- void deleteIgnoreDeletionsOutsideViewPeriod()

	/**
	 * Clears only the flag. getLastValueVisible keeps returning the last value set, or false if it
	 * was never set.
	 */
	public void deleteLastValueVisible()
	{
		this._has_lastValueVisible = false;
	} //-- void deleteLastValueVisible()

	/**
	 * Clears only the flag. The getter keeps returning the last value set, or false if it was
	 * never set.
	 */
	public void deleteThresholdIconsBasedOnLastNonMissingValue()
	{
		this._has_thresholdIconsBasedOnLastNonMissingValue = false;
	} //-- void deleteThresholdIconsBasedOnLastNonMissingValue()

	/**
	 * Walks the live list, so changing the list mid-enumeration makes the next step throw
	 * ConcurrentModificationException.
	 */
	public java.util.Enumeration enumerateAdditionalTimeSeries()
	{
		return new org.exolab.castor.util.IteratorEnumeration(_additionalTimeSeriesList.iterator());
	} //-- java.util.Enumeration enumerateAdditionalTimeSeries()

	public AdditionalFilterTimeSeriesComplexType getAdditionalTimeSeries(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _additionalTimeSeriesList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		// Any index outside 0 to count-1 ends in IndexOutOfBoundsException, from the check above
		// or from the list itself.
		return (AdditionalFilterTimeSeriesComplexType) _additionalTimeSeriesList.get(index);
	} //-- AdditionalFilterTimeSeriesComplexType getAdditionalTimeSeries(int)

	/**
	 * Returns a new array on each call, zero-length when the list is empty. The elements are
	 * shared with the list.
	 */
	public AdditionalFilterTimeSeriesComplexType[] getAdditionalTimeSeries()
	{
		int size = _additionalTimeSeriesList.size();
		AdditionalFilterTimeSeriesComplexType[] mArray = new AdditionalFilterTimeSeriesComplexType[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (AdditionalFilterTimeSeriesComplexType) _additionalTimeSeriesList.get(index);
		}
		return mArray;
	} //-- AdditionalFilterTimeSeriesComplexType[] getAdditionalTimeSeries()

	public int getAdditionalTimeSeriesCount()
	{
		return _additionalTimeSeriesList.size();
	} //-- int getAdditionalTimeSeriesCount()

	public java.lang.String getDescription()
	{
		return this._description;
	} //-- java.lang.String getDescription()

	public java.lang.String getEditPermission()
	{
		return this._editPermission;
	} //-- java.lang.String getEditPermission()

	/**
	 * Null until a choice is set.
	 */
	public FilterComplexTypeChoice getFilterComplexTypeChoice()
	{
		return this._filterComplexTypeChoice;
	} //-- FilterComplexTypeChoice getFilterComplexTypeChoice()

	public FilterComplexTypeSequence getFilterComplexTypeSequence()
	{
		return this._filterComplexTypeSequence;
	} //-- FilterComplexTypeSequence getFilterComplexTypeSequence()

	public boolean hasValidationIconsVisible() {
		return _filterComplexTypeSequence != null && _filterComplexTypeSequence.getFilterComplexTypeSequenceChoice() != null
				&& _filterComplexTypeSequence.getFilterComplexTypeSequenceChoice().hasValidationIconsVisible();
	}

	public boolean getValidationIconsVisible() {
		return hasValidationIconsVisible() && _filterComplexTypeSequence.getFilterComplexTypeSequenceChoice().getValidationIconsVisible();
	}

	public java.lang.String getId()
	{
		return this._id;
	} //-- java.lang.String getId()

	/**
	 * Returns true by default even when hasIgnoreDeletionsOutsideViewPeriod is false. Use the has
	 * method to tell the default from an explicit setting.
	 */
	public boolean getIgnoreDeletionsOutsideViewPeriod()
	{
		return this._ignoreDeletionsOutsideViewPeriod;
	} //-- boolean getIgnoreDeletionsOutsideViewPeriod()

	public boolean getLastValueVisible()
	{
		return this._lastValueVisible;
	} //-- boolean getLastValueVisible()

	public java.lang.String getMapExtentId()
	{
		return this._mapExtentId;
	} //-- java.lang.String getMapExtentId()

	public java.lang.String getName()
	{
		return this._name;
	} //-- java.lang.String getName()

	public java.lang.String getTableViewPermission()
	{
		return this._tableViewPermission;
	} //-- java.lang.String getTableViewPermission()

	/**
	 * Returns false both when unset and when explicitly set to false. Use
	 * hasThresholdIconsBasedOnLastNonMissingValue to tell them apart.
	 */
	public boolean getThresholdIconsBasedOnLastNonMissingValue()
	{
		return this._thresholdIconsBasedOnLastNonMissingValue;
	} //-- boolean getThresholdIconsBasedOnLastNonMissingValue()

	/**
	 * A null return means no view permission was configured. The edit and table-view permissions
	 * follow the same rule.
	 */
	public java.lang.String getViewPermission()
	{
		return this._viewPermission;
	} //-- java.lang.String getViewPermission()

	public boolean hasIgnoreDeletionsOutsideViewPeriod()
	{
		return this._has_ignoreDeletionsOutsideViewPeriod;
	} //-- boolean hasIgnoreDeletionsOutsideViewPeriod()

	public boolean hasLastValueVisible()
	{
		return this._has_lastValueVisible;
	} //-- boolean hasLastValueVisible()

	public boolean hasThresholdIconsBasedOnLastNonMissingValue()
	{
		return this._has_thresholdIconsBasedOnLastNonMissingValue;
	} //-- boolean hasThresholdIconsBasedOnLastNonMissingValue()

	/**
	 * Only ValidationException becomes false. Other exceptions propagate to the caller.
	 */
	public boolean isValid()
	{
		try
		{
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex)
		{
			return false;
		}
		return true;
	} //-- boolean isValid()

	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer)

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler)

	/**
	 * Removes only the first entry equal by equals, and returns false if there is none.
	 */
	public boolean removeAdditionalTimeSeries(AdditionalFilterTimeSeriesComplexType vAdditionalTimeSeries)
	{
		boolean removed = _additionalTimeSeriesList.remove(vAdditionalTimeSeries);
		return removed;
	} //-- boolean removeAdditionalTimeSeries(AdditionalFilterTimeSeriesComplexType)

	/**
	 * Replaces an entry in place. The list never grows here.
	 */
	public void setAdditionalTimeSeries(int index, AdditionalFilterTimeSeriesComplexType vAdditionalTimeSeries)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _additionalTimeSeriesList.size()))
		{
			throw new IndexOutOfBoundsException();
		}
		_additionalTimeSeriesList.set(index, vAdditionalTimeSeries);
	} //-- void setAdditionalTimeSeries(int, AdditionalFilterTimeSeriesComplexType)

	/**
	 * Clears before reading the array, so a null array throws NullPointerException with the list
	 * already empty. Entries are stored by reference.
	 */
	public void setAdditionalTimeSeries(AdditionalFilterTimeSeriesComplexType[] additionalTimeSeriesArray)
	{
		//-- copy array
		_additionalTimeSeriesList.clear();
		for (int i = 0; i < additionalTimeSeriesArray.length; i++)
		{
			_additionalTimeSeriesList.add(additionalTimeSeriesArray[i]);
		}
	} //-- void setAdditionalTimeSeries(AdditionalFilterTimeSeriesComplexType[])

	public void setDescription(java.lang.String description)
	{
		this._description = description;
	} //-- void setDescription(java.lang.String)

	public void setEditPermission(java.lang.String editPermission)
	{
		this._editPermission = editPermission;
	} //-- void setEditPermission(java.lang.String)

	public void setFilterComplexTypeChoice(FilterComplexTypeChoice filterComplexTypeChoice)
	{
		this._filterComplexTypeChoice = filterComplexTypeChoice;
	} //-- void setFilterComplexTypeChoice(FilterComplexTypeChoice)

	public void setFilterComplexTypeSequence(FilterComplexTypeSequence filterComplexTypeSequence)
	{
		this._filterComplexTypeSequence = filterComplexTypeSequence;
	} //-- void setFilterComplexTypeSequence(FilterComplexTypeSequence)

	public void setId(java.lang.String id)
	{
		this._id = id;
	} //-- void setId(java.lang.String)

	/**
	 * Any call marks the field as present, even one that stores the default true.
	 */
	public void setIgnoreDeletionsOutsideViewPeriod(boolean ignoreDeletionsOutsideViewPeriod)
	{
		this._ignoreDeletionsOutsideViewPeriod = ignoreDeletionsOutsideViewPeriod;
		this._has_ignoreDeletionsOutsideViewPeriod = true;
	} //-- void setIgnoreDeletionsOutsideViewPeriod(boolean)

	/**
	 * Marks the field present even when the value given is false, the same as the unset default.
	 */
	public void setLastValueVisible(boolean lastValueVisible)
	{
		this._lastValueVisible = lastValueVisible;
		this._has_lastValueVisible = true;
	} //-- void setLastValueVisible(boolean)

	public void setMapExtentId(java.lang.String mapExtentId)
	{
		this._mapExtentId = mapExtentId;
	} //-- void setMapExtentId(java.lang.String)

	public void setName(java.lang.String name)
	{
		this._name = name;
	} //-- void setName(java.lang.String)

	public void setTableViewPermission(java.lang.String tableViewPermission)
	{
		this._tableViewPermission = tableViewPermission;
	} //-- void setTableViewPermission(java.lang.String)

	public void setThresholdIconsBasedOnLastNonMissingValue(boolean thresholdIconsBasedOnLastNonMissingValue)
	{
		this._thresholdIconsBasedOnLastNonMissingValue = thresholdIconsBasedOnLastNonMissingValue;
		this._has_thresholdIconsBasedOnLastNonMissingValue = true;
	} //-- void setThresholdIconsBasedOnLastNonMissingValue(boolean)

	public void setViewPermission(java.lang.String viewPermission)
	{
		this._viewPermission = viewPermission;
	} //-- void setViewPermission(java.lang.String)

	/**
	 * Castor parses the reader into a new instance. The cast holds because this class is the
	 * requested target type.
	 */
	public static FilterComplexType unmarshalFilterComplexType(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		return (FilterComplexType) Unmarshaller.unmarshal(FilterComplexType.class, reader);
	} //-- FilterComplexType unmarshalFilterComplexType(java.io.Reader)

	/**
	 * Each call uses a fresh Castor Validator against this class's descriptor rules.
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} //-- void validate()

}
