package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Contains a list of synchronise profiles
 * 
 */
public class SynchProfilesComplexType implements java.io.Serializable {
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Id of homeProfile: General locking will only be done for this profile,
	 * taking into account generalBundling settings. Defaults to first profile
	 * in list.
	 * 
	 */
	private java.lang.String _defaultProfileId;

	/**
	 * Profile modules may have different settings for synchronisation. This is
	 * defined in a synchproperties file.
	 * 
	 */
	private java.util.ArrayList _profileList;

	// -----------/
	// - Methods -/
	// -----------/

	public SynchProfilesComplexType() {
		super();
		// The list is created here, so the collection methods never meet a null list.
		this._profileList = new java.util.ArrayList();
	}

	/**
	 * 
	 * 
	 * @param vProfile
	 */
	public void addProfile(SynchProfileComplexType vProfile)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Duplicates and null are accepted, and the order of adding is kept.
		this._profileList.add(vProfile);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vProfile
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addProfile(int index, SynchProfileComplexType vProfile)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts and shifts later profiles one place up. ArrayList accepts an index from 0 up to
		// the current size.
		this._profileList.add(index, vProfile);
	}

	public void clearProfile() {
		this._profileList.clear();
	}

	/**
	 * Method enumerateProfile.
	 * 
	 * @return an Enumeration over all SynchProfileComplexType elements
	 */
	public java.util.Enumeration enumerateProfile() {
		// Wraps a live iterator. Adding or removing profiles while enumerating makes the next step
		// throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._profileList
				.iterator());
	}

	/**
	 * Returns the value of field 'defaultProfileId'. The field
	 * 'defaultProfileId' has the following description: Id of homeProfile:
	 * General locking will only be done for this profile, taking into account
	 * generalBundling settings. Defaults to first profile in list.
	 * 
	 * @return the value of field 'defaultProfileId'.
	 */
	public java.lang.String getDefaultProfileId() {
		// Null when unset. No fallback to the first profile happens here, and the id is not
		// checked against the list.
		return this._defaultProfileId;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public SynchProfileComplexType getProfile(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._profileList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (SynchProfileComplexType) _profileList.get(index);
	}

	/**
	 * Method getProfile.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public SynchProfileComplexType[] getProfile() {
		int size = this._profileList.size();
		// The array is new, but its elements are the same profile objects as in the list, so
		// changing a profile through it changes the list's entry.
		SynchProfileComplexType[] mArray = new SynchProfileComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (SynchProfileComplexType) this._profileList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getProfileCount.
	 * 
	 * @return the size of this collection
	 */
	public int getProfileCount() {
		return this._profileList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeProfile.
	 * 
	 * @param vProfile
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeProfile(SynchProfileComplexType vProfile) {
		// Removes only the first match by equals. No equals override is shown in
		// SynchProfileComplexType, so the match is by reference.
		boolean removed = _profileList.remove(vProfile);
		return removed;
	}

	/**
	 * Sets the value of field 'defaultProfileId'. The field 'defaultProfileId'
	 * has the following description: Id of homeProfile: General locking will
	 * only be done for this profile, taking into account generalBundling
	 * settings. Defaults to first profile in list.
	 * 
	 * @param defaultProfileId
	 *            the value of field 'defaultProfileId'.
	 */
	public void setDefaultProfileId(java.lang.String defaultProfileId) {
		this._defaultProfileId = defaultProfileId;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vProfile
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setProfile(int index, SynchProfileComplexType vProfile)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._profileList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place. The list size stays the same.
		this._profileList.set(index, vProfile);
	}

	/**
	 * 
	 * 
	 * @param profileArray
	 */
	public void setProfile(SynchProfileComplexType[] profileArray) {
		// -- copy array
		_profileList.clear();

		// The list is already cleared when this runs, so a null array throws NullPointerException
		// and leaves the list empty.
		for (int i = 0; i < profileArray.length; i++) {
			this._profileList.add(profileArray[i]);
		}
	}

	public static nl.ixvodex.fews.castor.SynchProfilesComplexType unmarshalSynchProfilesComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast holds because the target class is passed to the unmarshaller.
		return (nl.ixvodex.fews.castor.SynchProfilesComplexType) Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.SynchProfilesComplexType.class,
						reader);
	}

	/**
	 * Method validate.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	}

}
