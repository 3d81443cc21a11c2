package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class GeneralAdapterRunComplexType.
 * 
 */
public class GeneralAdapterRunComplexType implements java.io.Serializable {
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/** Field _general. */
	private GeneralComplexType _general;

	/** Field _burnInProfileList. */
	private java.util.ArrayList _burnInProfileList;

	/** Field _activities. */
	private ActivitiesComplexType _activities;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public GeneralAdapterRunComplexType() {
		super();
		// Created here so the list is never null. Add, count and clear work on a fresh instance,
		// and the array getter returns an empty array rather than null.
		this._burnInProfileList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vBurnInProfile
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addBurnInProfile(final nl.ixvodex.fews.castor.BurnInProfileComplexType vBurnInProfile)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Null and duplicate profiles are kept, so each call adds exactly one
		// entry.
		this._burnInProfileList.add(vBurnInProfile);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vBurnInProfile
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addBurnInProfile(final int index,
			final nl.ixvodex.fews.castor.BurnInProfileComplexType vBurnInProfile)
			throws java.lang.IndexOutOfBoundsException {
		// Allowed positions run from 0 to the current count inclusive. Later entries shift up by
		// one: inserting at 0 into a list of two moves them to positions 1 and 2.
		this._burnInProfileList.add(index, vBurnInProfile);
	}

	/**
	 * Method clearBurnInProfile.
	 */
	public void clearBurnInProfile() {
		this._burnInProfileList.clear();
	}

	/**
	 * Method enumerateBurnInProfile.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.BurnInProfileComplexType elements
	 */
	public java.util.Enumeration enumerateBurnInProfile() {
		// The enumeration reads the live list through its iterator. Adding or removing profiles
		// before it is finished makes the ArrayList iterator throw
		// ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._burnInProfileList.iterator());
	}

	/**
	 * Returns the value of field 'activities'.
	 * 
	 * @return the value of field 'Activities'.
	 */
	public ActivitiesComplexType getActivities() {
		return this._activities;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 * @return the value of the
	 *         nl.ixvodex.fews.castor.BurnInProfileComplexType at the given
	 *         index
	 */
	public nl.ixvodex.fews.castor.BurnInProfileComplexType getBurnInProfile(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._burnInProfileList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (BurnInProfileComplexType) this._burnInProfileList.get(index);
	}

	/**
	 * Method getBurnInProfile.Returns the contents of the collection in an
	 * Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.BurnInProfileComplexType[] getBurnInProfile() {
		final int size = this._burnInProfileList.size();
		// A new array is built on each call, so replacing its slots leaves the list unchanged. The
		// profile objects themselves are shared with the list.
		final nl.ixvodex.fews.castor.BurnInProfileComplexType[] mArray = new nl.ixvodex.fews.castor.BurnInProfileComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (BurnInProfileComplexType) this._burnInProfileList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getBurnInProfileCount.
	 * 
	 * @return the size of this collection
	 */
	public int getBurnInProfileCount() {
		return this._burnInProfileList.size();
	}

	/**
	 * Returns the value of field 'general'.
	 * 
	 * @return the value of field 'General'.
	 */
	public GeneralComplexType getGeneral() {
		return this._general;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			// The ValidationException and its message are dropped here. Call validate directly to
			// learn why an instance fails.
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 *             any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 *             any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * 
	 * 
	 * @param vBurnInProfile
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeBurnInProfile(final nl.ixvodex.fews.castor.BurnInProfileComplexType vBurnInProfile) {
		// Removes only the first entry equal to the argument, and further duplicates stay. Returns
		// false and changes nothing when no entry matches.
		final boolean removed = this._burnInProfileList.remove(vBurnInProfile);
		return removed;
	}

	/**
	 * Sets the value of field 'activities'.
	 * 
	 * @param activities the value of field 'activities'.
	 */
	public void setActivities(final ActivitiesComplexType activities) {
		this._activities = activities;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vBurnInProfile
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void setBurnInProfile(final int index,
			final nl.ixvodex.fews.castor.BurnInProfileComplexType vBurnInProfile)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._burnInProfileList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place, so the count does not change.
		this._burnInProfileList.set(index, vBurnInProfile);
	}

	/**
	 * 
	 * 
	 * @param burnInProfileArray
	 */
	public void setBurnInProfile(
			final nl.ixvodex.fews.castor.BurnInProfileComplexType[] burnInProfileArray) {
		// -- copy array
		this._burnInProfileList.clear();

		// The list is already cleared at this point, so a null array leaves it empty when the
		// NullPointerException is thrown. Elements are copied as references, and later changes to
		// the array itself do not reach the list.
		for (int i = 0; i < burnInProfileArray.length; i++) {
			this._burnInProfileList.add(burnInProfileArray[i]);
		}
	}

	/**
	 * Sets the value of field 'general'.
	 * 
	 * @param general the value of field 'general'.
	 */
	public void setGeneral(final GeneralComplexType general) {
		this._general = general;
	}

	/**
	 * Method unmarshalGeneralAdapterRunComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 *             any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.GeneralAdapterRunComplexType
	 */
	public static nl.ixvodex.fews.castor.GeneralAdapterRunComplexType unmarshalGeneralAdapterRunComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Builds a fresh instance from the reader's content. No existing instance is reused.
		return (nl.ixvodex.fews.castor.GeneralAdapterRunComplexType) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.GeneralAdapterRunComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is made per call, so nothing carries over between validations.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
