package nl.ixvodex.fews.castor;

import java.util.Enumeration;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Class EnabledModifierGroups.
 */
@SuppressWarnings({"ComparableImplementedButEqualsNotOverridden", "InstanceMethodNamingConvention"})
public class EnabledModifierGroups implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

    //- Instance Members ---------------/

	private java.util.ArrayList _groupIdList = new java.util.ArrayList();

    // -----------/
	// - Methods -/
	// -----------/

	public void addGroupId(String vGroupId) throws IndexOutOfBoundsException {
		// Null and duplicate ids are accepted, and the list keeps insertion order.
		_groupIdList.add(vGroupId);
	}

	// Index may equal the current size, which appends; ArrayList throws for any index outside
	// 0..size.
	public void addGroupId(int index, String vGroupId) throws IndexOutOfBoundsException {
		_groupIdList.add(index, vGroupId);
	}

	public void clearGroupId() {
		_groupIdList.clear();
	}

	/**
	 * Method enumerateGroupId.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public Enumeration enumerateGroupId() {
		// The enumeration walks the live list. Adding or removing ids while it is in use makes the
		// next step throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_groupIdList.iterator());
	}

	/**
	 * Method getGroupId.
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public String getGroupId(int index) throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _groupIdList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (String) _groupIdList.get(index);
	}

	/**
	 * Method getGroupId.Returns the contents of the collection in another
	 * Object[]
	 * 
	 * @return String[] an array containing all the elements of the
	 * collection
	 */
	public String[] getGroupId() {
		// Returns a snapshot; writing into the returned array does not change the list.
		int size = _groupIdList.size();
		String[] mArray = new String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (String) _groupIdList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getGroupIdCount.
	 * 
	 * @return the size of this collection
	 */
	public int getGroupIdCount() {
		return _groupIdList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}

		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws MarshalException if object is null or if any
	 * SAXException is thrown during marshaling
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 */
	public void marshal(java.io.Writer out) throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws IOException if an IOException occurs during
	 * marshaling
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 * @throws MarshalException if object is null or if any
	 * SAXException is thrown during marshaling
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	public boolean removeGroupId(String vGroupId) {
		// Removes only the first entry equal to vGroupId and returns false if there is none.
		boolean removed = _groupIdList.remove(vGroupId);
		return removed;
	}

	public void setGroupId(int index, String vGroupId) throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _groupIdList.size()) {
			throw new IndexOutOfBoundsException();
		}

		_groupIdList.set(index, vGroupId);
	}

	// Replaces the whole list. A null array throws NullPointerException after the list has already
	// been cleared.
	public void setGroupId(String[] groupIdArray) {
		//-- copy array
		_groupIdList.clear();

		for (int i = 0; i < groupIdArray.length; i++) {
			_groupIdList.add(groupIdArray[i]);
		}
	}

	/**
	 * Method unmarshalEnabledModifierGroups.
	 * 
	 * @param reader
	 * @throws MarshalException if object is null or if any
	 * SAXException is thrown during marshaling
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 * @return the unmarshaled EnabledModifierGroups
	 */
	public static EnabledModifierGroups unmarshalEnabledModifierGroups(java.io.Reader reader) throws MarshalException, ValidationException {
		return (EnabledModifierGroups) Unmarshaller.unmarshal(EnabledModifierGroups.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 */
	public void validate() throws ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
