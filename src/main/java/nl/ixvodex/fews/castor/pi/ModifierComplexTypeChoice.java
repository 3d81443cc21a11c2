package nl.ixvodex.fews.castor.pi;

import java.util.ArrayList;

/**
 * Class ModifierComplexTypeChoice.
 * 
 */
public class ModifierComplexTypeChoice implements java.io.Serializable
{

	// //////////////////////////////
	// -- Instance Variables
	// //////////////////////////////

	private java.util.ArrayList _locationAttributeModifierList;

	private java.util.ArrayList _locationAttributeMultiValueModifierList;

	private java.util.ArrayList _typicalProfileTimeSeriesModifierList;

	/**
	 * The single-valued alternatives stay null until a setter stores a value. The four lists are
	 * created in the constructor instead, so their accessors never meet a null list.
	 */
	private nl.ixvodex.fews.castor.pi.TableRatingCurveModifierComplexType _tableRatingCurveModifier;

	private nl.ixvodex.fews.castor.pi.TransformationRatingCurveModifierComplexType _transformationRatingCurveModifier;

	private java.util.ArrayList _timeValueTimeSeriesModifierList;

	private nl.ixvodex.fews.castor.pi.QualityTimeSeriesModifierComplexType _qualityTimeSeriesModifier;

	private java.util.ArrayList _constantValueTimeSeriesModifierList;

	private java.util.ArrayList _transformationTimeSeriesModifierList;

	private nl.ixvodex.fews.castor.pi.ModuleParameterModifierComplexType _moduleParameterModifier;

	private nl.ixvodex.fews.castor.pi.MultipleModelModuleParameterModifierComplexType _multipleModelModuleParameterModifier;

	public ModifierComplexTypeChoice()
	{
		super();
		// These lists are created once and never reassigned. Count, array getter, clear and array
		// setter can therefore use them without a null check. A fresh instance reports a count of
		// 0 and returns an empty array, never null.
		_locationAttributeModifierList = new ArrayList();
		_locationAttributeMultiValueModifierList = new ArrayList();
		_typicalProfileTimeSeriesModifierList = new ArrayList();
		_timeValueTimeSeriesModifierList = new ArrayList();
		_constantValueTimeSeriesModifierList = new ArrayList();
		_transformationTimeSeriesModifierList = new ArrayList();
	}

	// //////////////////////////////
	// -- Methods
	// //////////////////////////////

	/**
	 * 
	 * 
	 * @param vConstantValueTimeSeriesModifier
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addConstantValueTimeSeriesModifier(final nl.ixvodex.fews.castor.pi.ConstantValueTimeSeriesModifierComplexType vConstantValueTimeSeriesModifier)
			throws java.lang.IndexOutOfBoundsException
	{
		// Appends at the end, so repeated adds keep insertion order. Duplicates and null
		// references are stored as given, since ArrayList accepts both.
		this._constantValueTimeSeriesModifierList.add(vConstantValueTimeSeriesModifier);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vConstantValueTimeSeriesModifier
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addConstantValueTimeSeriesModifier(final int index, final nl.ixvodex.fews.castor.pi.ConstantValueTimeSeriesModifierComplexType vConstantValueTimeSeriesModifier)
			throws java.lang.IndexOutOfBoundsException
	{
		// The index may run from 0 to the current size inclusive, where size means append.
		// Elements from that index onward shift up by one. Outside that range ArrayList.add throws
		// the declared IndexOutOfBoundsException.
		this._constantValueTimeSeriesModifierList.add(index, vConstantValueTimeSeriesModifier);
	}

	/**
	 * 
	 * 
	 * @param vLocationAttributeModifier
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addLocationAttributeModifier(final nl.ixvodex.fews.castor.pi.LocationAttributeModifierComplexType vLocationAttributeModifier)
			throws java.lang.IndexOutOfBoundsException
	{
		this._locationAttributeModifierList.add(vLocationAttributeModifier);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vLocationAttributeModifier
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addLocationAttributeModifier(final int index, final nl.ixvodex.fews.castor.pi.LocationAttributeModifierComplexType vLocationAttributeModifier)
			throws java.lang.IndexOutOfBoundsException
	{
		// Same range as the other indexed adds: 0 to size inclusive, with later elements shifted
		// up by one.
		this._locationAttributeModifierList.add(index, vLocationAttributeModifier);
	}

	/**
	 * 
	 * 
	 * @param vTimeSeriesModifier
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addTimeValueTimeSeriesModifier(final nl.ixvodex.fews.castor.pi.TimeSeriesModifierComplexType vTimeSeriesModifier)
			throws java.lang.IndexOutOfBoundsException
	{
		this._timeValueTimeSeriesModifierList.add(vTimeSeriesModifier);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vTimeSeriesModifier
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addTimeValueTimeSeriesModifier(final int index, final nl.ixvodex.fews.castor.pi.TimeSeriesModifierComplexType vTimeSeriesModifier)
			throws java.lang.IndexOutOfBoundsException
	{
		// Same 0-to-size range as above; an index equal to the count appends.
		this._timeValueTimeSeriesModifierList.add(index, vTimeSeriesModifier);
	}

	/**
	 * 
	 * 
	 * @param vTransformationTimeSeriesModifier
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addTransformationTimeSeriesModifier(
			final nl.ixvodex.fews.castor.pi.TransformationTimeSeriesModifierComplexType vTransformationTimeSeriesModifier)
			throws java.lang.IndexOutOfBoundsException
	{
		// Appends at the end; a duplicate reference becomes a second, separate entry.
		this._transformationTimeSeriesModifierList.add(vTransformationTimeSeriesModifier);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vTransformationTimeSeriesModifier
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addTransformationTimeSeriesModifier(final int index,
			final nl.ixvodex.fews.castor.pi.TransformationTimeSeriesModifierComplexType vTransformationTimeSeriesModifier)
			throws java.lang.IndexOutOfBoundsException
	{
		this._transformationTimeSeriesModifierList.add(index, vTransformationTimeSeriesModifier);
	}

	/**
	 * Method clearConstantValueTimeSeriesModifier.
	 */
	public void clearConstantValueTimeSeriesModifier()
	{
		// Empties the list but keeps the same ArrayList instance, so the count drops to 0 and the
		// array getter returns a length-0 array.
		this._constantValueTimeSeriesModifierList.clear();
	}

	/**
	 * Method clearLocationAttributeModifier.
	 */
	public void clearLocationAttributeModifier()
	{
		this._locationAttributeModifierList.clear();
	}

	/**
	 * Method clearTimeValueTimeSeriesModifier.
	 */
	public void clearTimeValueTimeSeriesModifier()
	{
		this._timeValueTimeSeriesModifierList.clear();
	}

	/**
	 * Method clearTransformationTimeSeriesModifier.
	 */
	public void clearTransformationTimeSeriesModifier()
	{
		this._transformationTimeSeriesModifierList.clear();
	}

	/**
	 * Method enumerateConstantValueTimeSeriesModifier.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.pi.ConstantValueTimeSeriesModifierComplexType
	 *         elements
	 */
	public java.util.Enumeration enumerateConstantValueTimeSeriesModifier()
	{
		// The Enumeration wraps a live iterator over this list, not a snapshot. If add, remove,
		// set-array or clear runs while it is still being read, the ArrayList iterator fails with
		// ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._constantValueTimeSeriesModifierList.iterator());
	}

	/**
	 * Method enumerateLocationAttributeModifier.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.pi.LocationAttributeModifierComplexType
	 *         elements
	 */
	public java.util.Enumeration enumerateLocationAttributeModifier()
	{
		return new org.exolab.castor.util.IteratorEnumeration(this._locationAttributeModifierList.iterator());
	}

	/**
	 * Method enumerateTimeValueTimeSeriesModifier.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.pi.TimeSeriesModifierComplexType elements
	 */
	public java.util.Enumeration enumerateTimeValueTimeSeriesModifier()
	{
		return new org.exolab.castor.util.IteratorEnumeration(this._timeValueTimeSeriesModifierList.iterator());
	}

	/**
	 * Method enumerateTransformationTimeSeriesModifier.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.pi.TransformationTimeSeriesModifierComplexType
	 *         elements
	 */
	public java.util.Enumeration enumerateTransformationTimeSeriesModifier()
	{
		return new org.exolab.castor.util.IteratorEnumeration(this._transformationTimeSeriesModifierList.iterator());
	}

	/**
	 * Method getConstantValueTimeSeriesModifier.
	 * 
	 * @param index
	 * @return the value of the
	 *         nl.ixvodex.fews.castor.pi.ConstantValueTimeSeriesModifierComplexType
	 *         at the given index
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public nl.ixvodex.fews.castor.pi.ConstantValueTimeSeriesModifierComplexType getConstantValueTimeSeriesModifier(final int index)
			throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if ((index < 0) || (index > this._constantValueTimeSeriesModifierList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		// This cast relies on the list holding only this element type. The add and set methods
		// accept only that type, but the raw list itself does not enforce it.
		return (nl.ixvodex.fews.castor.pi.ConstantValueTimeSeriesModifierComplexType) _constantValueTimeSeriesModifierList.get(index);
	}

	/**
	 * Method getConstantValueTimeSeriesModifier.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.pi.ConstantValueTimeSeriesModifierComplexType[] getConstantValueTimeSeriesModifier()
	{
		int size = this._constantValueTimeSeriesModifierList.size();
		// A new array is built on every call. Writing into it leaves the list unchanged, but the
		// elements are the same object references held by the list. An empty list gives a length-0
		// array.
		nl.ixvodex.fews.castor.pi.ConstantValueTimeSeriesModifierComplexType[] mArray = new nl.ixvodex.fews.castor.pi.ConstantValueTimeSeriesModifierComplexType[size];
		for (int index = 0; index < size; index++)
		{
			// Copying by index keeps list order, so element i of the array is element i of the
			// list.
			mArray[index] = (nl.ixvodex.fews.castor.pi.ConstantValueTimeSeriesModifierComplexType) _constantValueTimeSeriesModifierList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getConstantValueTimeSeriesModifierCount.
	 * 
	 * @return the size of this collection
	 */
	public int getConstantValueTimeSeriesModifierCount()
	{
		return this._constantValueTimeSeriesModifierList.size();
	}

	/**
	 * Method getLocationAttributeModifier.
	 * 
	 * @param index
	 * @return the value of the
	 *         nl.ixvodex.fews.castor.pi.LocationAttributeModifierComplexType
	 *         at the given index
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public nl.ixvodex.fews.castor.pi.LocationAttributeModifierComplexType getLocationAttributeModifier(final int index)
			throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if ((index < 0) || (index > this._locationAttributeModifierList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		// Same cast rule as the other indexed getters: only LocationAttributeModifierComplexType
		// instances are ever added through this class.
		return (nl.ixvodex.fews.castor.pi.LocationAttributeModifierComplexType) _locationAttributeModifierList.get(index);
	}

	/**
	 * Method getLocationAttributeModifier.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.pi.LocationAttributeModifierComplexType[] getLocationAttributeModifier()
	{
		int size = this._locationAttributeModifierList.size();
		// As with the other array getters, the result is a fresh array sharing the element
		// references; for example, three added modifiers give a length-3 array in insertion order.
		nl.ixvodex.fews.castor.pi.LocationAttributeModifierComplexType[] mArray = new nl.ixvodex.fews.castor.pi.LocationAttributeModifierComplexType[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (nl.ixvodex.fews.castor.pi.LocationAttributeModifierComplexType) _locationAttributeModifierList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getLocationAttributeModifierCount.
	 * 
	 * @return the size of this collection
	 */
	public int getLocationAttributeModifierCount()
	{
		return this._locationAttributeModifierList.size();
	}

	/**
	 * Returns the value of field 'moduleParameterModifier'.
	 * 
	 * @return the value of field 'ModuleParameterModifier'.
	 */
	public nl.ixvodex.fews.castor.pi.ModuleParameterModifierComplexType getModuleParameterModifier()
	{
		// Returns null when this alternative was never set or was last set to null.
		return this._moduleParameterModifier;
	}

	/**
	 * Returns the value of field 'multipleModelModuleParameterModifier'.
	 * 
	 * @return the value of field 'MultipleModelModuleParameterModifier'.
	 */
	public nl.ixvodex.fews.castor.pi.MultipleModelModuleParameterModifierComplexType getMultipleModelModuleParameterModifier()
	{
		// Null means this alternative is absent.
		return this._multipleModelModuleParameterModifier;
	}

	/**
	 * Returns the value of field 'qualityTimeSeriesModifier'.
	 * 
	 * @return the value of field 'QualityTimeSeriesModifier'.
	 */
	public nl.ixvodex.fews.castor.pi.QualityTimeSeriesModifierComplexType getQualityTimeSeriesModifier()
	{
		return this._qualityTimeSeriesModifier;
	}

	/**
	 * Returns the value of field 'tableRatingCurveModifier'.
	 * 
	 * @return the value of field 'TableRatingCurveModifier'.
	 */
	public nl.ixvodex.fews.castor.pi.TableRatingCurveModifierComplexType getTableRatingCurveModifier()
	{
		return this._tableRatingCurveModifier;
	}

	/**
	 * Method getTimeValueTimeSeriesModifier.
	 * 
	 * @param index
	 * @return the value of the
	 *         nl.ixvodex.fews.castor.pi.TimeSeriesModifierComplexType at the
	 *         given index
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public nl.ixvodex.fews.castor.pi.TimeSeriesModifierComplexType getTimeValueTimeSeriesModifier(final int index)
			throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if ((index < 0) || (index > this._timeValueTimeSeriesModifierList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		// The cast assumes only TimeSeriesModifierComplexType instances were put in this list.
		return (nl.ixvodex.fews.castor.pi.TimeSeriesModifierComplexType) _timeValueTimeSeriesModifierList.get(index);
	}

	/**
	 * Method getTimeValueTimeSeriesModifier.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.pi.TimeSeriesModifierComplexType[] getTimeValueTimeSeriesModifier()
	{
		int size = this._timeValueTimeSeriesModifierList.size();
		nl.ixvodex.fews.castor.pi.TimeSeriesModifierComplexType[] mArray = new nl.ixvodex.fews.castor.pi.TimeSeriesModifierComplexType[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (nl.ixvodex.fews.castor.pi.TimeSeriesModifierComplexType) _timeValueTimeSeriesModifierList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getTimeValueTimeSeriesModifierCount.
	 * 
	 * @return the size of this collection
	 */
	public int getTimeValueTimeSeriesModifierCount()
	{
		return this._timeValueTimeSeriesModifierList.size();
	}

	/**
	 * Returns the value of field 'transformationRatingCurveModifier'.
	 * 
	 * @return the value of field 'TransformationRatingCurveModifier'.
	 */
	public nl.ixvodex.fews.castor.pi.TransformationRatingCurveModifierComplexType getTransformationRatingCurveModifier()
	{
		// Null means this alternative is absent.
		return this._transformationRatingCurveModifier;
	}

	/**
	 * Method getTransformationTimeSeriesModifier.
	 * 
	 * @param index
	 * @return the value of the
	 *         nl.ixvodex.fews.castor.pi.TransformationTimeSeriesModifierComplexType
	 *         at the given index
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public nl.ixvodex.fews.castor.pi.TransformationTimeSeriesModifierComplexType getTransformationTimeSeriesModifier(final int index)
			throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if ((index < 0) || (index > this._transformationTimeSeriesModifierList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.pi.TransformationTimeSeriesModifierComplexType) _transformationTimeSeriesModifierList.get(index);
	}

	/**
	 * Method getTransformationTimeSeriesModifier.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.pi.TransformationTimeSeriesModifierComplexType[] getTransformationTimeSeriesModifier()
	{
		int size = this._transformationTimeSeriesModifierList.size();
		nl.ixvodex.fews.castor.pi.TransformationTimeSeriesModifierComplexType[] mArray = new nl.ixvodex.fews.castor.pi.TransformationTimeSeriesModifierComplexType[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (nl.ixvodex.fews.castor.pi.TransformationTimeSeriesModifierComplexType) _transformationTimeSeriesModifierList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getTransformationTimeSeriesModifierCount.
	 * 
	 * @return the size of this collection
	 */
	public int getTransformationTimeSeriesModifierCount()
	{
		return this._transformationTimeSeriesModifierList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		// Only ValidationException is turned into false. Any other exception thrown while
		// validating still propagates to the caller.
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
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Castor's Marshaller writes this object to the writer. The declared exceptions, including
		// ValidationException for content that fails the schema, come from this call.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Same as the Writer variant, but the output goes as SAX events to the given handler.
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeConstantValueTimeSeriesModifier.
	 * 
	 * @param vConstantValueTimeSeriesModifier
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeConstantValueTimeSeriesModifier(
			final nl.ixvodex.fews.castor.pi.ConstantValueTimeSeriesModifierComplexType vConstantValueTimeSeriesModifier)
	{
		// ArrayList.remove(Object) drops only the first element equal to the argument, so a
		// duplicate added twice stays once. It returns false and changes nothing when no element
		// matches.
		boolean removed = _constantValueTimeSeriesModifierList.remove(vConstantValueTimeSeriesModifier);
		return removed;
	}

	/**
	 * Method removeLocationAttributeModifier.
	 * 
	 * @param vLocationAttributeModifier
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeLocationAttributeModifier(final nl.ixvodex.fews.castor.pi.LocationAttributeModifierComplexType vLocationAttributeModifier)
	{
		// Removes the first equal element only; returns false if none matches.
		boolean removed = _locationAttributeModifierList.remove(vLocationAttributeModifier);
		return removed;
	}

	/**
	 * Method removeTimeValueTimeSeriesModifier.
	 * 
	 * @param vTimeSeriesModifier
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeTimeValueTimeSeriesModifier(final nl.ixvodex.fews.castor.pi.TimeSeriesModifierComplexType vTimeSeriesModifier)
	{
		boolean removed = _timeValueTimeSeriesModifierList.remove(vTimeSeriesModifier);
		return removed;
	}

	/**
	 * Method removeTransformationTimeSeriesModifier.
	 * 
	 * @param vTransformationTimeSeriesModifier
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeTransformationTimeSeriesModifier(
			final nl.ixvodex.fews.castor.pi.TransformationTimeSeriesModifierComplexType vTransformationTimeSeriesModifier)
	{
		boolean removed = _transformationTimeSeriesModifierList.remove(vTransformationTimeSeriesModifier);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vConstantValueTimeSeriesModifier
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void setConstantValueTimeSeriesModifier(final int index,
			final nl.ixvodex.fews.castor.pi.ConstantValueTimeSeriesModifierComplexType vConstantValueTimeSeriesModifier)
			throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if ((index < 0) || (index > this._constantValueTimeSeriesModifierList.size()))
		{
			throw new IndexOutOfBoundsException();
		}
		// Replaces the element in place; the list size never changes here.
		this._constantValueTimeSeriesModifierList.set(index, vConstantValueTimeSeriesModifier);
	}

	/**
	 * 
	 * 
	 * @param vConstantValueTimeSeriesModifierArray
	 */
	public void setConstantValueTimeSeriesModifier(
			final nl.ixvodex.fews.castor.pi.ConstantValueTimeSeriesModifierComplexType[] vConstantValueTimeSeriesModifierArray)
	{
		// -- copy array
		_constantValueTimeSeriesModifierList.clear();

		// The list is cleared before the loop runs. A null array therefore throws
		// NullPointerException at length after the old contents are gone, and an empty array
		// leaves the list empty.
		for (int i = 0; i < vConstantValueTimeSeriesModifierArray.length; i++)
		{
			// Elements are copied one by one into the existing list. Later writes to the caller's
			// array do not reach the list, though the element objects are shared.
			this._constantValueTimeSeriesModifierList.add(vConstantValueTimeSeriesModifierArray[i]);
		}
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vLocationAttributeModifier
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void setLocationAttributeModifier(final int index, final nl.ixvodex.fews.castor.pi.LocationAttributeModifierComplexType vLocationAttributeModifier)
			throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if ((index < 0) || (index > this._locationAttributeModifierList.size()))
		{
			throw new IndexOutOfBoundsException();
		}
		this._locationAttributeModifierList.set(index, vLocationAttributeModifier);
	}

	/**
	 * 
	 * 
	 * @param vLocationAttributeModifierArray
	 */
	public void setLocationAttributeModifier(final nl.ixvodex.fews.castor.pi.LocationAttributeModifierComplexType[] vLocationAttributeModifierArray)
	{
		// -- copy array
		_locationAttributeModifierList.clear();

		for (int i = 0; i < vLocationAttributeModifierArray.length; i++)
		{
			// Same copy rule: the old contents are dropped first, then the array is copied in
			// order.
			this._locationAttributeModifierList.add(vLocationAttributeModifierArray[i]);
		}
	}

	/**
	 * Sets the value of field 'moduleParameterModifier'.
	 * 
	 * @param moduleParameterModifier
	 *            the value of field 'moduleParameterModifier'.
	 */
	public void setModuleParameterModifier(final nl.ixvodex.fews.castor.pi.ModuleParameterModifierComplexType moduleParameterModifier)
	{
		// Stores the reference as given, and null clears this alternative. Setting one alternative
		// does not clear the others or empty the lists.
		this._moduleParameterModifier = moduleParameterModifier;
	}

	/**
	 * Sets the value of field 'multipleModelModuleParameterModifier'.
	 * 
	 * @param multipleModelModuleParameterModifier
	 *            the value of field
	 *            'multipleModelModuleParameterModifier'.
	 */
	public void setMultipleModelModuleParameterModifier(
			final nl.ixvodex.fews.castor.pi.MultipleModelModuleParameterModifierComplexType multipleModelModuleParameterModifier)
	{
		// Only this field changes; no other alternative is reset.
		this._multipleModelModuleParameterModifier = multipleModelModuleParameterModifier;
	}

	/**
	 * Sets the value of field 'qualityTimeSeriesModifier'.
	 * 
	 * @param qualityTimeSeriesModifier
	 *            the value of field 'qualityTimeSeriesModifier'.
	 */
	public void setQualityTimeSeriesModifier(final nl.ixvodex.fews.castor.pi.QualityTimeSeriesModifierComplexType qualityTimeSeriesModifier)
	{
		// Null clears this alternative; other fields stay as they are.
		this._qualityTimeSeriesModifier = qualityTimeSeriesModifier;
	}

	/**
	 * Sets the value of field 'tableRatingCurveModifier'.
	 * 
	 * @param tableRatingCurveModifier
	 *            the value of field 'tableRatingCurveModifier'.
	 */
	public void setTableRatingCurveModifier(final nl.ixvodex.fews.castor.pi.TableRatingCurveModifierComplexType tableRatingCurveModifier)
	{
		// Null clears this alternative; other fields stay as they are.
		this._tableRatingCurveModifier = tableRatingCurveModifier;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vTimeSeriesModifier
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void setTimeValueTimeSeriesModifier(final int index, final nl.ixvodex.fews.castor.pi.TimeSeriesModifierComplexType vTimeSeriesModifier)
			throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if ((index < 0) || (index > this._timeValueTimeSeriesModifierList.size()))
		{
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place without changing the count.
		this._timeValueTimeSeriesModifierList.set(index, vTimeSeriesModifier);
	}

	/**
	 * 
	 * 
	 * @param vTimeSeriesModifierArray
	 */
	public void setTimeValueTimeSeriesModifier(final nl.ixvodex.fews.castor.pi.TimeSeriesModifierComplexType[] vTimeSeriesModifierArray)
	{
		// -- copy array
		_timeValueTimeSeriesModifierList.clear();

		for (int i = 0; i < vTimeSeriesModifierArray.length; i++)
		{
			// Old entries are cleared first; the array is then copied in order.
			this._timeValueTimeSeriesModifierList.add(vTimeSeriesModifierArray[i]);
		}
	}

	/**
	 * Sets the value of field 'transformationRatingCurveModifier'.
	 * 
	 * @param transformationRatingCurveModifier
	 *            the value of field 'transformationRatingCurveModifier'.
	 */
	public void setTransformationRatingCurveModifier(
			final nl.ixvodex.fews.castor.pi.TransformationRatingCurveModifierComplexType transformationRatingCurveModifier)
	{
		// Null clears this alternative; other fields stay as they are.
		this._transformationRatingCurveModifier = transformationRatingCurveModifier;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vTransformationTimeSeriesModifier
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void setTransformationTimeSeriesModifier(final int index,
			final nl.ixvodex.fews.castor.pi.TransformationTimeSeriesModifierComplexType vTransformationTimeSeriesModifier)
			throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if ((index < 0) || (index > this._transformationTimeSeriesModifierList.size()))
		{
			throw new IndexOutOfBoundsException();
		}
		this._transformationTimeSeriesModifierList.set(index, vTransformationTimeSeriesModifier);
	}

	/**
	 * 
	 * 
	 * @param vTransformationTimeSeriesModifierArray
	 */
	public void setTransformationTimeSeriesModifier(
			final nl.ixvodex.fews.castor.pi.TransformationTimeSeriesModifierComplexType[] vTransformationTimeSeriesModifierArray)
	{
		// -- copy array
		_transformationTimeSeriesModifierList.clear();

		for (int i = 0; i < vTransformationTimeSeriesModifierArray.length; i++)
		{
			// Old entries are cleared first; the array is then copied in order.
			this._transformationTimeSeriesModifierList.add(vTransformationTimeSeriesModifierArray[i]);
		}
	}

	/**
	 * Method unmarshalModifierComplexTypeChoice.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.pi.ModifierComplexTypeChoice
	 */
	public static nl.ixvodex.fews.castor.pi.ModifierComplexTypeChoice unmarshalModifierComplexTypeChoice(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Castor's Unmarshaller builds a new instance of the given class from the reader.
		// Malformed input surfaces as MarshalException and content that fails validation as
		// ValidationException.
		return (nl.ixvodex.fews.castor.pi.ModifierComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.pi.ModifierComplexTypeChoice.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		// A new Validator is made on every call. The first violation it finds ends the check with
		// ValidationException, which isValid turns into false.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}


	public void addLocationAttributeMultiValueModifier(
			final nl.ixvodex.fews.castor.pi.LocationAttributeMultiValueModifierComplexType vLocationAttributeMultiValueModifier) throws java.lang.IndexOutOfBoundsException {
		_locationAttributeMultiValueModifierList.add(vLocationAttributeMultiValueModifier);
	}

	public nl.ixvodex.fews.castor.pi.LocationAttributeMultiValueModifierComplexType[] getLocationAttributeMultiValueModifier() {
		int size = _locationAttributeMultiValueModifierList.size();
		nl.ixvodex.fews.castor.pi.LocationAttributeMultiValueModifierComplexType[] mArray = new nl.ixvodex.fews.castor.pi.LocationAttributeMultiValueModifierComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.pi.LocationAttributeMultiValueModifierComplexType) _locationAttributeMultiValueModifierList.get(index);
		}
		return mArray;
	}

	public int getLocationAttributeMultiValueModifierCount() {
		return _locationAttributeMultiValueModifierList.size();
	}

	public void addTypicalProfileTimeSeriesModifier(
			final nl.ixvodex.fews.castor.pi.TypicalProfileTimeSeriesModifierComplexType vTypicalProfileTimeSeriesModifier) throws java.lang.IndexOutOfBoundsException {
		_typicalProfileTimeSeriesModifierList.add(vTypicalProfileTimeSeriesModifier);
	}

	public nl.ixvodex.fews.castor.pi.TypicalProfileTimeSeriesModifierComplexType[] getTypicalProfileTimeSeriesModifier() {
		int size = _typicalProfileTimeSeriesModifierList.size();
		nl.ixvodex.fews.castor.pi.TypicalProfileTimeSeriesModifierComplexType[] mArray = new nl.ixvodex.fews.castor.pi.TypicalProfileTimeSeriesModifierComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.pi.TypicalProfileTimeSeriesModifierComplexType) _typicalProfileTimeSeriesModifierList.get(index);
		}
		return mArray;
	}

	public int getTypicalProfileTimeSeriesModifierCount() {
		return _typicalProfileTimeSeriesModifierList.size();
	}
}
