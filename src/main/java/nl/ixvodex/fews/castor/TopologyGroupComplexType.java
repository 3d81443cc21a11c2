package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Castor-bound holder for an ordered list of GroupComplexType entries.
 */
public class TopologyGroupComplexType implements java.io.Serializable
{

	// ---------------- instance variables ----------------
	private java.util.ArrayList _groupList;

	// ---------------- constructor(s) ----------------
	public TopologyGroupComplexType()	{this._groupList = new ArrayList<>();}

	// ---------------- method(s) ----------------
	public void addGroup(final GroupComplexType vGroup) throws IndexOutOfBoundsException	{_groupList.add(vGroup);}

	/**
	 * Inserts at index and shifts later entries back. ArrayList throws IndexOutOfBoundsException
	 * when index is negative or greater than the size.
	 */
	public void addGroup(final int index, final GroupComplexType vGroup) throws IndexOutOfBoundsException	{_groupList.add(index, vGroup);}

	public void clearGroup()	{_groupList.clear();}

	/**
	 * The enumeration reads the live list. Adding or removing groups while it is in use makes the
	 * underlying iterator throw ConcurrentModificationException.
	 */
	public java.util.Enumeration enumerateGroup()	{return new org.exolab.castor.util.IteratorEnumeration(_groupList.iterator());}

	public GroupComplexType getGroup(final int index) throws IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _groupList.size())	{throw new IndexOutOfBoundsException();}
		return (GroupComplexType) _groupList.get(index);
	}

	/**
	 * Returns a fresh array on each call. Changing the array does not change the list, but the
	 * elements themselves are shared.
	 */
	public GroupComplexType[] getGroup()
	{
		final int size = _groupList.size();
		final GroupComplexType[] mArray = new GroupComplexType[size];
		for (int index = 0; index < size; index++)	{mArray[index] = (GroupComplexType) _groupList.get(index);}
		return mArray;
	}

	public int getGroupCount()	{return _groupList.size();}

	/**
	 * Only ValidationException is turned into false; any other exception still propagates.
	 */
	public boolean isValid()
	{
		try
		{
			validate();
		}
		catch (final org.exolab.castor.xml.ValidationException vex)	{return false;}
		return true;
	}

	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException	{org.exolab.castor.xml.Marshaller.marshal(this, out);}

	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException	{org.exolab.castor.xml.Marshaller.marshal(this, handler);}

	/**
	 * Removes the first entry equal to vGroup and reports whether one was found.
	 */
	public boolean removeGroup(final GroupComplexType vGroup)	{return _groupList.remove(vGroup);}
	/**
     * Replaces the element at the given index of the '_groupList' field.
	 *
     * @param index
	 *            the position of the element to replace.
     * @param vGroup
	 *            the new element.
	 */
	public void setGroup(final int index, final GroupComplexType vGroup) throws IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _groupList.size())	{throw new IndexOutOfBoundsException();}
		_groupList.set(index, vGroup);
	}

	/**
     * Sets the value of the '_groupList' field. This collection contains
     * instances of GroupComplexType.
	 *
     * @param vGroupArray
	 *            the value of the elements in the '_groupList' field.
	 */
	public void setGroup(final GroupComplexType[] vGroupArray)
	{
		//-- copy array
		_groupList.clear();
		// The list is cleared before the array is read. A null array therefore leaves the list
		// empty and then throws NullPointerException.
		for (int i = 0; i < vGroupArray.length; i++)	{_groupList.add(vGroupArray[i]);}
	}

	public static TopologyGroupComplexType unmarshalTopologyGroupComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// The cast is needed because Unmarshaller.unmarshal returns Object.
		return (TopologyGroupComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TopologyGroupComplexType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException	{new org.exolab.castor.xml.Validator().validate(this);}
}
