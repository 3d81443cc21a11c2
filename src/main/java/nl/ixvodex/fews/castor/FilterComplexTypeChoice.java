/*
 * Holds the children of a filter as an ordered list of child entries, next to two optional nested
 * sequence objects that are only stored and returned. Time series set access is forwarded to the
 * first sequence object. When that object is absent, the count is 0 and any index read throws, so
 * a caller that loops up to the count never reaches the throwing path. Validation and XML
 * conversion go through Castor, as with the other generated types.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class FilterComplexTypeChoice.
 */
public class FilterComplexTypeChoice implements java.io.Serializable {


	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Defines the children of this filter.
	 */
	private FilterComplexTypeChoiceSequence _filterComplexTypeChoiceSequence;

	/**
	 * Set only through its setter; nothing in this class reads it except the getter, and it stays
	 * null until set.
	 */
	private FilterComplexTypeChoiceSequence2 _filterComplexTypeChoiceSequence2;

	/**
	 * A child of this element can be a filter, location, timeseries or
	 * locationGroup.
	 */
	private java.util.ArrayList _childList = new java.util.ArrayList();

	public FilterComplexTypeChoice() {
		super();
	} //-- nl.ixvodex.fews.castor.FilterComplexTypeChoice()

	public void addChild(ChildComplexType vChild)
			throws java.lang.IndexOutOfBoundsException
	{
		// Appends; duplicates and null are kept, as ArrayList allows both.
		_childList.add(vChild);
	} //-- void addChild(ChildComplexType)

	public void addChild(int index, ChildComplexType vChild)
			throws java.lang.IndexOutOfBoundsException
	{
		_childList.add(index, vChild);
	} //-- void addChild(int, ChildComplexType)

	public void clearChild()
	{
		_childList.clear();
	} //-- void clearChild()

	public java.util.Enumeration enumerateChild()
	{
		// Backed by the live list iterator, so the list must not change while the enumeration is
		// in use.
		return new org.exolab.castor.util.IteratorEnumeration(_childList.iterator());
	} //-- java.util.Enumeration enumerateChild()

	public ChildComplexType getChild(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _childList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		// An index equal to the size passes the check above, and ArrayList.get then throws
		// IndexOutOfBoundsException itself. With 3 children, only 0 to 2 succeed.
		return (ChildComplexType) _childList.get(index);
	} //-- ChildComplexType getChild(int)

	public ChildComplexType[] getChild()
	{
		int size = _childList.size();
		// Returns a fresh array each call, zero-length when there are no children; the child
		// objects themselves are shared with the list.
		ChildComplexType[] mArray = new ChildComplexType[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (ChildComplexType) _childList.get(index);
		}
		return mArray;
	} //-- ChildComplexType[] getChild()

	public int getChildCount()
	{
		return _childList.size();
	} //-- int getChildCount()

	public FilterComplexTypeChoiceSequence getFilterComplexTypeChoiceSequence() {
		return this._filterComplexTypeChoiceSequence;
	} //-- FilterComplexTypeChoiceSequence getFilterComplexTypeChoiceSequence()

	public int getTimeSeriesSetCount() {
		// A missing sequence counts as 0 sets, which matches the empty range that getTimeSeriesSet
		// reports in that case.
		return _filterComplexTypeChoiceSequence == null ? 0 : _filterComplexTypeChoiceSequence.getTimeSeriesSetCount();
	}

	public TimeSeriesSetComplexType getTimeSeriesSet(int index) throws java.lang.IndexOutOfBoundsException {
		// With no sequence there are no valid indexes, so every index is rejected; the message
		// states the empty range 0..-1.
		if (_filterComplexTypeChoiceSequence == null) throw new IndexOutOfBoundsException("getTimeSeriesSet: Index value '" + index + "' not in range [0..-1]");
		return _filterComplexTypeChoiceSequence.getTimeSeriesSet(index);
	}

	public FilterComplexTypeChoiceSequence2 getFilterComplexTypeChoiceSequence2() {
		return this._filterComplexTypeChoiceSequence2;
	} //-- FilterComplexTypeChoiceSequence2 getFilterComplexTypeChoiceSequence2()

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

	public boolean removeChild(ChildComplexType vChild)
	{
		// Removes the first entry equal to vChild and returns false if none matches.
		boolean removed = _childList.remove(vChild);
		return removed;
	} //-- boolean removeChild(ChildComplexType)

	public void setChild(int index, ChildComplexType vChild)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _childList.size()))
		{
			throw new IndexOutOfBoundsException();
		}
		// Only replaces an existing slot; index equal to the size passes the check, but
		// ArrayList.set throws, so it cannot append.
		_childList.set(index, vChild);
	} //-- void setChild(int, ChildComplexType)

	public void setChild(ChildComplexType[] childArray)
	{
		//-- copy array
		_childList.clear();
		// Clears first, so a null array empties the list before throwing NullPointerException.
		for (int i = 0; i < childArray.length; i++)
		{
			_childList.add(childArray[i]);
		}
	} //-- void setChild(ChildComplexType[])

	public void setFilterComplexTypeChoiceSequence(FilterComplexTypeChoiceSequence filterComplexTypeChoiceSequence)
	{
		this._filterComplexTypeChoiceSequence = filterComplexTypeChoiceSequence;
	} //-- void setFilterComplexTypeChoiceSequence(FilterComplexTypeChoiceSequence)

	public void setFilterComplexTypeChoiceSequence2(FilterComplexTypeChoiceSequence2 filterComplexTypeChoiceSequence2)
	{
		this._filterComplexTypeChoiceSequence2 = filterComplexTypeChoiceSequence2;
	} //-- void setFilterComplexTypeChoiceSequence2(FilterComplexTypeChoiceSequence2)

	public static FilterComplexTypeChoice unmarshalFilterComplexTypeChoice(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Builds a new instance from XML read through Castor and casts the result.
		return (FilterComplexTypeChoice) Unmarshaller.unmarshal(FilterComplexTypeChoice.class, reader);
	} //-- FilterComplexTypeChoice unmarshalFilterComplexTypeChoice(java.io.Reader)

	public void validate()
			throws org.exolab.castor.xml.ValidationException
	{
		// Any rule the Castor Validator finds broken surfaces as a ValidationException from here,
		// which isValid turns into false.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} //-- void validate()

}
