/*
 * Wraps an ordered list of UserGroupComplexType and reads, writes and validates it as XML through
 * Castor. The constructor creates the list empty. add, set, remove and clear change it in place,
 * getUserGroup() returns an array copy, and enumerateUserGroup walks the live list. isValid calls
 * validate and maps its ValidationException to false.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class UserGroupsComplexType
implements Serializable
{
	/**
	 * Raw ArrayList. The casts in the getters are what keep entries typed as UserGroupComplexType,
	 * and insertion order is the returned order.
	 */
	private ArrayList _userGroupList;

	public UserGroupsComplexType()
	{
		_userGroupList = new ArrayList();
	}

	public void addUserGroup(UserGroupComplexType vUserGroup) throws IndexOutOfBoundsException
	{
		_userGroupList.add(vUserGroup);
	}

	public void addUserGroup(int index, UserGroupComplexType vUserGroup) throws IndexOutOfBoundsException
	{
		// Inserts at index and moves later groups right. ArrayList rejects an index below zero or
		// past the size.
		_userGroupList.add(index, vUserGroup);
	}

	public void clearUserGroup()
	{
		_userGroupList.clear();
	}

	public Enumeration enumerateUserGroup()
	{
		// Iterates the live list, so the list must not change while the enumeration is in use.
		return new IteratorEnumeration(_userGroupList.iterator());
	}

	public UserGroupComplexType getUserGroup(int index) throws IndexOutOfBoundsException
	{
		if ((index < 0) || (index > _userGroupList.size()))
		{
			throw new IndexOutOfBoundsException();
		} 
		return (UserGroupComplexType) _userGroupList.get(index);
	}

	public UserGroupComplexType[] getUserGroup()
	{
		// Copies references into a new array of the list's size. An empty list yields a
		// zero-length array, and the group objects are shared with the list.
		int size = _userGroupList.size();
		UserGroupComplexType[] mArray = new UserGroupComplexType[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (UserGroupComplexType) _userGroupList.get(index);
		}
		return mArray;
	}

	public int getUserGroupCount()
	{
		return _userGroupList.size();
	}

	public boolean isValid()
	{
		try {
			validate();
		}
		catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out)
	throws MarshalException, ValidationException
	{
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
	throws java.io.IOException, MarshalException, ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	public boolean removeUserGroup(UserGroupComplexType vUserGroup)
	{
		// Drops only the first group equal to the argument and returns whether one was removed.
		boolean removed = _userGroupList.remove(vUserGroup);
		return removed;
	}

	public void setUserGroup(int index, UserGroupComplexType vUserGroup)
	throws IndexOutOfBoundsException
	{
		if ((index < 0) || (index > _userGroupList.size()))
		{
			throw new IndexOutOfBoundsException();
		}
		_userGroupList.set(index, vUserGroup);
	}

	public void setUserGroup(UserGroupComplexType[] userGroupArray)
	{
		// Clearing happens before the loop, so a null array empties the list and then throws
		// NullPointerException.
		_userGroupList.clear();
		for (int i = 0; i < userGroupArray.length; i++)
		{
			_userGroupList.add(userGroupArray[i]);
		}
	}

	public static UserGroupsComplexType unmarshalUserGroupsComplexType(java.io.Reader reader)
	throws MarshalException, ValidationException
	{
		// Builds a new instance from the reader and casts it. Errors arrive as MarshalException or
		// ValidationException.
		return (UserGroupsComplexType) Unmarshaller.unmarshal(UserGroupsComplexType.class, reader);
	}

	public void validate()
	throws ValidationException
	{
		Validator validator = new Validator();
		validator.validate(this);
	}
}
