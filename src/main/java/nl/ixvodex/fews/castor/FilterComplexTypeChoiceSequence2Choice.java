/*
 * Keeps an ordered list of time series set id strings next to one optional nested sequence object
 * that is only stored and returned. The list works like the other generated lists: appended or
 * inserted, read by index or as an array copy, replaced in place, removed by value, or replaced as
 * a whole from an array. Validation and XML conversion are handed to Castor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class FilterComplexTypeChoiceSequence2Choice.
 */
public class FilterComplexTypeChoiceSequence2Choice implements java.io.Serializable {


	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * The combination of location,parameter & qualifier identity the
	 * timeseriesSetId.
	 */
	private java.util.ArrayList _timeSeriesSetsIdList = new java.util.ArrayList();

	/**
	 * Stays null until its setter is called; no method here reads it except the getter.
	 */
	private FilterComplexTypeChoiceSequence2ChoiceSequence _filterComplexTypeChoiceSequence2ChoiceSequence;

	public FilterComplexTypeChoiceSequence2Choice() {
		super();
	} //-- nl.ixvodex.fews.castor.FilterComplexTypeChoiceSequence2Choice()

	public void addTimeSeriesSetsId(java.lang.String vTimeSeriesSetsId)
			throws java.lang.IndexOutOfBoundsException
	{
		// Ids are stored as given, with no trimming or uniqueness check, so the same id can appear
		// twice.
		_timeSeriesSetsIdList.add(vTimeSeriesSetsId);
	} //-- void addTimeSeriesSetsId(java.lang.String)

	public void addTimeSeriesSetsId(int index, java.lang.String vTimeSeriesSetsId)
			throws java.lang.IndexOutOfBoundsException
	{
		_timeSeriesSetsIdList.add(index, vTimeSeriesSetsId);
	} //-- void addTimeSeriesSetsId(int, java.lang.String)

	public void clearTimeSeriesSetsId()
	{
		_timeSeriesSetsIdList.clear();
	} //-- void clearTimeSeriesSetsId()

	public java.util.Enumeration enumerateTimeSeriesSetsId()
	{
		// Enumerates over the live list, so adding or removing ids during the walk can fail with
		// ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_timeSeriesSetsIdList.iterator());
	} //-- java.util.Enumeration enumerateTimeSeriesSetsId()

	public FilterComplexTypeChoiceSequence2ChoiceSequence getFilterComplexTypeChoiceSequence2ChoiceSequence() {
		return this._filterComplexTypeChoiceSequence2ChoiceSequence;
	} //-- FilterComplexTypeChoiceSequence2ChoiceSequence getFilterComplexTypeChoiceSequence2ChoiceSequence()

	public java.lang.String getTimeSeriesSetsId(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _timeSeriesSetsIdList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		// An index equal to the size gets past the check and fails inside ArrayList.get. With ids
		// a and b, index 2 throws.
		return (java.lang.String) _timeSeriesSetsIdList.get(index);
	} //-- java.lang.String getTimeSeriesSetsId(int)

	public java.lang.String[] getTimeSeriesSetsId()
	{
		int size = _timeSeriesSetsIdList.size();
		// Copies the id references into a new String array, zero-length when the list is empty, so
		// changes to the array do not reach the list.
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (java.lang.String) _timeSeriesSetsIdList.get(index);
		}
		return mArray;
	} //-- java.lang.String[] getTimeSeriesSetsId()

	public int getTimeSeriesSetsIdCount()
	{
		// This count is what an enclosing type can forward, and it is the loop bound that keeps
		// index reads in range.
		return _timeSeriesSetsIdList.size();
	} //-- int getTimeSeriesSetsIdCount()

	public boolean isValid()
	{
		try
		{
			// A failed validation is reduced to false; the exception and its message are dropped.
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

	public boolean removeTimeSeriesSetsId(java.lang.String vTimeSeriesSetsId)
	{
		// Matching uses String.equals, so an equal id built elsewhere still matches. Only the
		// first occurrence is removed, and the result is false if none is found.
		boolean removed = _timeSeriesSetsIdList.remove(vTimeSeriesSetsId);
		return removed;
	} //-- boolean removeTimeSeriesSetsId(java.lang.String)

	public void setFilterComplexTypeChoiceSequence2ChoiceSequence(FilterComplexTypeChoiceSequence2ChoiceSequence filterComplexTypeChoiceSequence2ChoiceSequence)
	{
		this._filterComplexTypeChoiceSequence2ChoiceSequence = filterComplexTypeChoiceSequence2ChoiceSequence;
	} //-- void setFilterComplexTypeChoiceSequence2ChoiceSequence(FilterComplexTypeChoiceSequence2ChoiceSequence)

	public void setTimeSeriesSetsId(int index, java.lang.String vTimeSeriesSetsId)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _timeSeriesSetsIdList.size()))
		{
			throw new IndexOutOfBoundsException();
		}
		// Replaces an existing id only; to add at the end use addTimeSeriesSetsId.
		_timeSeriesSetsIdList.set(index, vTimeSeriesSetsId);
	} //-- void setTimeSeriesSetsId(int, java.lang.String)

	public void setTimeSeriesSetsId(java.lang.String[] timeSeriesSetsIdArray)
	{
		//-- copy array
		_timeSeriesSetsIdList.clear();
		// The old ids are cleared before copying, so the result holds exactly the array's entries
		// in order. A null array throws after clearing.
		for (int i = 0; i < timeSeriesSetsIdArray.length; i++)
		{
			_timeSeriesSetsIdList.add(timeSeriesSetsIdArray[i]);
		}
	} //-- void setTimeSeriesSetsId(java.lang.String[])

	public static FilterComplexTypeChoiceSequence2Choice unmarshalFilterComplexTypeChoiceSequence2Choice(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Returns a new instance filled from the reader's XML.
		return (FilterComplexTypeChoiceSequence2Choice) Unmarshaller.unmarshal(FilterComplexTypeChoiceSequence2Choice.class, reader);
	} //-- FilterComplexTypeChoiceSequence2Choice unmarshalFilterComplexTypeChoiceSequence2Choice(java.io.Reader)

	public void validate()
			throws org.exolab.castor.xml.ValidationException
	{
		// A fresh Castor Validator checks this object each call and throws ValidationException on
		// failure.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} //-- void validate()

}
