package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class UserGroupComplexType.
 */
public class UserGroupComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _id
	 */
	private java.lang.String _id;

	/**
	 * Field _name
	 */
	private java.lang.String _name;

	/**
	 * Field _userGroupComplexTypeChoiceList
	 */
	private java.util.ArrayList _userGroupComplexTypeChoiceList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public UserGroupComplexType() {
		super();
		// Only the choice list is created here. Id and name stay null until set, and no choices
		// means an empty list.
		_userGroupComplexTypeChoiceList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addUserGroupComplexTypeChoice
	 * 
	 * @param vUserGroupComplexTypeChoice
	 */
	public void addUserGroupComplexTypeChoice(final nl.ixvodex.fews.castor.UserGroupComplexTypeChoice vUserGroupComplexTypeChoice)
			throws java.lang.IndexOutOfBoundsException {
		_userGroupComplexTypeChoiceList.add(vUserGroupComplexTypeChoice);
	}

	/**
	 * Method addUserGroupComplexTypeChoice
	 * 
	 * @param index
	 * @param vUserGroupComplexTypeChoice
	 */
	public void addUserGroupComplexTypeChoice(final int index, final nl.ixvodex.fews.castor.UserGroupComplexTypeChoice vUserGroupComplexTypeChoice)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts before the element currently at index and shifts later ones right. The allowed
		// range is 0 to size, and size appends.
		_userGroupComplexTypeChoiceList.add(index, vUserGroupComplexTypeChoice);
	}

	/**
	 * Method clearUserGroupComplexTypeChoice
	 */
	public void clearUserGroupComplexTypeChoice() {
		_userGroupComplexTypeChoiceList.clear();
	}

	/**
	 * Method enumerateUserGroupComplexTypeChoice
	 */
	public java.util.Enumeration enumerateUserGroupComplexTypeChoice() {
		// Enumerates the live list. Adding or removing choices meanwhile makes the iterator throw
		// ConcurrentModificationException.
		return new IteratorEnumeration(_userGroupComplexTypeChoiceList.iterator());
	}

	/**
	 * Returns the value of field 'id'.
	 * 
	 * @return the value of field 'Id'.
	 */
	public java.lang.String getId() {
		return _id;
	}

	/**
	 * Returns the value of field 'name'.
	 * 
	 * @return the value of field 'Name'.
	 */
	public java.lang.String getName() {
		return _name;
	}

	/**
	 * Method getUserGroupComplexTypeChoice
	 * 
	 * @param index
	 */
	public nl.ixvodex.fews.castor.UserGroupComplexTypeChoice getUserGroupComplexTypeChoice(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _userGroupComplexTypeChoiceList.size()))
			throw new IndexOutOfBoundsException();

		return (nl.ixvodex.fews.castor.UserGroupComplexTypeChoice) _userGroupComplexTypeChoiceList.get(index);
	}

	/**
	 * Method getUserGroupComplexTypeChoice
	 */
	public nl.ixvodex.fews.castor.UserGroupComplexTypeChoice[] getUserGroupComplexTypeChoice() {
		// A new array is built on each call. Changes to it leave the list as it was, but the
		// choice objects are shared. An empty list yields a zero-length array, never null.
		int size = _userGroupComplexTypeChoiceList.size();
		nl.ixvodex.fews.castor.UserGroupComplexTypeChoice[] mArray = new nl.ixvodex.fews.castor.UserGroupComplexTypeChoice[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.UserGroupComplexTypeChoice) _userGroupComplexTypeChoiceList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getUserGroupComplexTypeChoiceCount
	 */
	public int getUserGroupComplexTypeChoiceCount() {
		return _userGroupComplexTypeChoiceList.size();
	}

	/**
	 * Method isValid
	 */
	public boolean isValid() {
		// Only ValidationException is reported as false. Any other exception from validate()
		// reaches the caller.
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
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeUserGroupComplexTypeChoice
	 * 
	 * @param vUserGroupComplexTypeChoice
	 */
	public boolean removeUserGroupComplexTypeChoice(final nl.ixvodex.fews.castor.UserGroupComplexTypeChoice vUserGroupComplexTypeChoice) {
		// Removes only the first choice equal to the argument. Duplicates after it remain, and
		// false means nothing matched.
		boolean removed = _userGroupComplexTypeChoiceList.remove(vUserGroupComplexTypeChoice);
		return removed;
	}

	/**
	 * Sets the value of field 'id'.
	 * 
	 * @param id the value of field 'id'.
	 */
	public void setId(final java.lang.String id) {
		// Stored as given with no checks. Null resets it to the unset state.
		this._id = id;
	}

	/**
	 * Sets the value of field 'name'.
	 * 
	 * @param name the value of field 'name'.
	 */
	public void setName(final java.lang.String name) {
		// Stored as given. Null resets the name to unset.
		this._name = name;
	}

	/**
	 * Method setUserGroupComplexTypeChoice
	 * 
	 * @param index
	 * @param vUserGroupComplexTypeChoice
	 */
	public void setUserGroupComplexTypeChoice(final int index, final nl.ixvodex.fews.castor.UserGroupComplexTypeChoice vUserGroupComplexTypeChoice)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _userGroupComplexTypeChoiceList.size()))
			throw new IndexOutOfBoundsException();
		_userGroupComplexTypeChoiceList.set(index, vUserGroupComplexTypeChoice);
	}

	/**
	 * Method setUserGroupComplexTypeChoice
	 * 
	 * @param userGroupComplexTypeChoiceArray
	 */
	public void setUserGroupComplexTypeChoice(final nl.ixvodex.fews.castor.UserGroupComplexTypeChoice[] userGroupComplexTypeChoiceArray) {
		// -- copy array
		_userGroupComplexTypeChoiceList.clear();

		// Clears before reading the array. A null array throws NullPointerException and leaves the
		// list empty. Null entries are stored as they are.
		for (int i = 0; i < userGroupComplexTypeChoiceArray.length; i++) {
			_userGroupComplexTypeChoiceList.add(userGroupComplexTypeChoiceArray[i]);
		}
	}

	/**
	 * Method unmarshalUserGroupComplexType
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.UserGroupComplexType unmarshalUserGroupComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.UserGroupComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.UserGroupComplexType.class, reader);
	}

	/**
	 * Method validate
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	}

}
