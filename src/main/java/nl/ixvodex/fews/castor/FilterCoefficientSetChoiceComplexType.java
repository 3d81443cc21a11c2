/*
 * Holds two separate ordered lists of filter coefficient sets, one of Gaussian sets and one of
 * low-pass sets, and gives each the same family of list operations: add, insert, replace, remove,
 * clear, count, index read, array copy and enumeration. The lists are independent, so a change to
 * one never touches the other. Validation, XML output and XML input are all handed to Castor's
 * Validator, Marshaller and Unmarshaller, which work on this object as a whole.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Definition of the allowed filter coefficient sets.
 */
public class FilterCoefficientSetChoiceComplexType implements java.io.Serializable {


	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private java.util.ArrayList _lowPassList = new java.util.ArrayList();
	/**
	 * Both lists start empty rather than null, so counts, array copies and enumerations work on a
	 * fresh instance with no null checks. They are raw lists, so every read casts the element back
	 * to its declared type.
	 */
	private java.util.ArrayList _gaussianList = new java.util.ArrayList();

	public FilterCoefficientSetChoiceComplexType()
	{
		super();
	} //-- nl.ixvodex.fews.castor.FilterCoefficientSetChoiceComplexType()

	/**
	 * Appends at the end. ArrayList accepts duplicates and null, so the same set can be added
	 * twice or a null entry stored.
	 */
	public void addGaussian(FilterGaussianCoefficientSetComplexType vGaussian)
			throws java.lang.IndexOutOfBoundsException
	{
		_gaussianList.add(vGaussian);
	} //-- void addGaussian(FilterGaussianCoefficientSetComplexType)

	/**
	 * Inserts at index and shifts later entries up by one. ArrayList throws
	 * IndexOutOfBoundsException for an index below 0 or above the size, so an index equal to the
	 * size appends.
	 */
	public void addGaussian(int index, FilterGaussianCoefficientSetComplexType vGaussian)
			throws java.lang.IndexOutOfBoundsException
	{
		_gaussianList.add(index, vGaussian);
	} //-- void addGaussian(int, FilterGaussianCoefficientSetComplexType)

	public void addLowPass(FilterLowPassCoefficientSetComplexType vLowPass)
			throws java.lang.IndexOutOfBoundsException
	{
		_lowPassList.add(vLowPass);
	} //-- void addLowPass(FilterLowPassCoefficientSetComplexType)

	public void addLowPass(int index, FilterLowPassCoefficientSetComplexType vLowPass)
			throws java.lang.IndexOutOfBoundsException
	{
		_lowPassList.add(index, vLowPass);
	} //-- void addLowPass(int, FilterLowPassCoefficientSetComplexType)

	public void clearGaussian()
	{
		_gaussianList.clear();
	} //-- void clearGaussian()

	public void clearLowPass()
	{
		_lowPassList.clear();
	} //-- void clearLowPass()

	public java.util.Enumeration enumerateGaussian()
	{
		// Wraps the list's own iterator, not a copy. ArrayList iterators are fail-fast, so
		// changing the list while walking the enumeration can throw
		// ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_gaussianList.iterator());
	} //-- java.util.Enumeration enumerateGaussian()

	public java.util.Enumeration enumerateLowPass()
	{
		return new org.exolab.castor.util.IteratorEnumeration(_lowPassList.iterator());
	} //-- java.util.Enumeration enumerateLowPass()

	public FilterGaussianCoefficientSetComplexType getGaussian(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _gaussianList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		// The check above rejects negative indexes and those past the size. An index equal to the
		// size gets through, and ArrayList.get then throws IndexOutOfBoundsException itself, so
		// with 2 entries only 0 and 1 return a value.
		return (FilterGaussianCoefficientSetComplexType) _gaussianList.get(index);
	} //-- FilterGaussianCoefficientSetComplexType getGaussian(int)

	public FilterGaussianCoefficientSetComplexType[] getGaussian()
	{
		int size = _gaussianList.size();
		// Builds a new typed array of exactly the list's size, so an empty list gives a
		// zero-length array, never null. The array copies references only, so reordering it leaves
		// the list alone, but the elements are shared.
		FilterGaussianCoefficientSetComplexType[] mArray = new FilterGaussianCoefficientSetComplexType[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (FilterGaussianCoefficientSetComplexType) _gaussianList.get(index);
		}
		return mArray;
	} //-- FilterGaussianCoefficientSetComplexType[] getGaussian()

	public int getGaussianCount()
	{
		return _gaussianList.size();
	} //-- int getGaussianCount()

	public FilterLowPassCoefficientSetComplexType getLowPass(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _lowPassList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		// Same bounds rule as the Gaussian read: index equal to the size fails inside
		// ArrayList.get.
		return (FilterLowPassCoefficientSetComplexType) _lowPassList.get(index);
	} //-- FilterLowPassCoefficientSetComplexType getLowPass(int)

	public FilterLowPassCoefficientSetComplexType[] getLowPass()
	{
		int size = _lowPassList.size();
		FilterLowPassCoefficientSetComplexType[] mArray = new FilterLowPassCoefficientSetComplexType[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (FilterLowPassCoefficientSetComplexType) _lowPassList.get(index);
		}
		return mArray;
	} //-- FilterLowPassCoefficientSetComplexType[] getLowPass()

	public int getLowPassCount()
	{
		return _lowPassList.size();
	} //-- int getLowPassCount()

	public boolean isValid()
	{
		try
		{
			// Any ValidationException from validate becomes false, so callers lose the reason for
			// the failure.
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
		// Castor writes the object's whole state as XML to the writer, including both lists.
		Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer)

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler)

	public boolean removeGaussian(FilterGaussianCoefficientSetComplexType vGaussian)
	{
		// ArrayList.remove uses equals and drops only the first match, so one call removes one
		// copy of a duplicate. It returns false when no entry matches.
		boolean removed = _gaussianList.remove(vGaussian);
		return removed;
	} //-- boolean removeGaussian(FilterGaussianCoefficientSetComplexType)

	public boolean removeLowPass(FilterLowPassCoefficientSetComplexType vLowPass)
	{
		boolean removed = _lowPassList.remove(vLowPass);
		return removed;
	} //-- boolean removeLowPass(FilterLowPassCoefficientSetComplexType)

	public void setGaussian(int index, FilterGaussianCoefficientSetComplexType vGaussian)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _gaussianList.size()))
		{
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place and never grows the list. With 2 entries, index 2 passes the check but
		// ArrayList.set throws, so appending needs addGaussian.
		_gaussianList.set(index, vGaussian);
	} //-- void setGaussian(int, FilterGaussianCoefficientSetComplexType)

	public void setGaussian(FilterGaussianCoefficientSetComplexType[] gaussianArray)
	{
		//-- copy array
		_gaussianList.clear();
		// The list is cleared before copying, so it ends with exactly the array's entries. A null
		// array throws NullPointerException after the old entries are already gone.
		for (int i = 0; i < gaussianArray.length; i++)
		{
			_gaussianList.add(gaussianArray[i]);
		}
	} //-- void setGaussian(FilterGaussianCoefficientSetComplexType[])

	public void setLowPass(int index, FilterLowPassCoefficientSetComplexType vLowPass)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _lowPassList.size()))
		{
			throw new IndexOutOfBoundsException();
		}
		_lowPassList.set(index, vLowPass);
	} //-- void setLowPass(int, FilterLowPassCoefficientSetComplexType)

	public void setLowPass(FilterLowPassCoefficientSetComplexType[] lowPassArray)
	{
		//-- copy array
		_lowPassList.clear();
		// Same clear-then-copy rule as the Gaussian array setter.
		for (int i = 0; i < lowPassArray.length; i++)
		{
			_lowPassList.add(lowPassArray[i]);
		}
	} //-- void setLowPass(FilterLowPassCoefficientSetComplexType[])

	public static FilterCoefficientSetChoiceComplexType unmarshalFilterCoefficientSetChoiceComplexType(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Static factory that returns a new instance built from the reader's XML, cast from the
		// Unmarshaller's Object result.
		return (FilterCoefficientSetChoiceComplexType) Unmarshaller.unmarshal(FilterCoefficientSetChoiceComplexType.class, reader);
	} //-- FilterCoefficientSetChoiceComplexType unmarshalFilterCoefficientSetChoiceComplexType(java.io.Reader)

	public void validate()
			throws org.exolab.castor.xml.ValidationException
	{
		// A new Validator is created per call, so validation keeps no state between calls.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} //-- void validate()

}
