package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * defines content for tabs showing history on import of specific configuration
 * (importtypes). These importhistory tabs must be defined before
 * systemmonitorconfig can be done. One importstatustab per importtype must be
 * defined.
 * 
 */
public class SystemMonitorImportStatusComplexType implements
		java.io.Serializable {
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Description only
	 * 
	 */
	private java.lang.String _description;

	/**
	 * Title on tab that on user interface will be used to identify type of
	 * import-history asked for.
	 * 
	 */
	private java.lang.String _tabName;

	/**
	 * Mnemonic that on user interface can be used to select tab with specific
	 * type of import-history asked for
	 * 
	 */
	private java.lang.String _tabMnemonic;

	/**
	 * Default settings for thresholds on tab.
	 * 
	 */
	private DefaultTimeThresholdComplexType _defaultTimeThreshold;

	/**
	 * Extra settings for thresholds on specific imports on tab.
	 * 
	 */
	private java.util.ArrayList _extraTimeThresholdList;

	// -----------/
	// - Methods -/
	// -----------/

	public SystemMonitorImportStatusComplexType() {
		super();
		// The list is created here, so count, get and enumerate work on an empty list instead of
		// null.
		this._extraTimeThresholdList = new java.util.ArrayList();
	}

	/**
	 * 
	 * 
	 * @param vExtraTimeThreshold
	 */
	public void addExtraTimeThreshold(
			ExtraTimeThresholdComplexType vExtraTimeThreshold)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Duplicates and null are accepted, and thresholds keep the order they
		// were added in.
		this._extraTimeThresholdList.add(vExtraTimeThreshold);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vExtraTimeThreshold
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addExtraTimeThreshold(int index,
			ExtraTimeThresholdComplexType vExtraTimeThreshold)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts and shifts later thresholds up. ArrayList accepts an index from 0 up to the
		// current size.
		this._extraTimeThresholdList.add(index, vExtraTimeThreshold);
	}

	public void clearExtraTimeThreshold() {
		this._extraTimeThresholdList.clear();
	}

	/**
	 * Method enumerateExtraTimeThreshold.
	 * 
	 * @return an Enumeration over all ExtraTimeThresholdComplexType elements
	 */
	public java.util.Enumeration enumerateExtraTimeThreshold() {
		// Wraps a live iterator. Changing the list while enumerating makes the next step throw
		// ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(
				this._extraTimeThresholdList.iterator());
	}

	/**
	 * Returns the value of field 'defaultTimeThreshold'. The field
	 * 'defaultTimeThreshold' has the following description: Default settings
	 * for thresholds on tab.
	 * 
	 * @return the value of field 'defaultTimeThreshold'.
	 */
	public DefaultTimeThresholdComplexType getDefaultTimeThreshold() {
		// Null when unset. Nothing here falls back to another threshold.
		return this._defaultTimeThreshold;
	}

	/**
	 * Returns the value of field 'description'. The field 'description' has the
	 * following description: Description only
	 * 
	 * @return the value of field 'description'.
	 */
	public java.lang.String getDescription() {
		return this._description;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public ExtraTimeThresholdComplexType getExtraTimeThreshold(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._extraTimeThresholdList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (ExtraTimeThresholdComplexType) _extraTimeThresholdList
				.get(index);
	}

	/**
	 * Method getExtraTimeThreshold.Returns the contents of the collection in an
	 * Array.
	 * 
	 * @return this collection as an Array
	 */
	public ExtraTimeThresholdComplexType[] getExtraTimeThreshold() {
		int size = this._extraTimeThresholdList.size();
		// The array is sized from the list once, then filled. It is a new array, but it holds the
		// same threshold objects as the list.
		ExtraTimeThresholdComplexType[] mArray = new ExtraTimeThresholdComplexType[size];
		for (int index = 0; index < size; index++) {
			// The cast holds while only ExtraTimeThresholdComplexType values go into the list
			// through the typed add and set methods.
			mArray[index] = (ExtraTimeThresholdComplexType) this._extraTimeThresholdList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getExtraTimeThresholdCount.
	 * 
	 * @return the size of this collection
	 */
	public int getExtraTimeThresholdCount() {
		return this._extraTimeThresholdList.size();
	}

	/**
	 * Returns the value of field 'tabMnemonic'. The field 'tabMnemonic' has the
	 * following description: Mnemonic that on user interface can be used to
	 * select tab with specific type of import-history asked for
	 * 
	 * @return the value of field 'tabMnemonic'.
	 */
	public java.lang.String getTabMnemonic() {
		return this._tabMnemonic;
	}

	/**
	 * Returns the value of field 'tabName'. The field 'tabName' has the
	 * following description: Title on tab that on user interface will be used
	 * to identify type of import-history asked for.
	 * 
	 * @return the value of field 'tabName'.
	 */
	public java.lang.String getTabName() {
		return this._tabName;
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
	 * Method removeExtraTimeThreshold.
	 * 
	 * @param vExtraTimeThreshold
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeExtraTimeThreshold(
			ExtraTimeThresholdComplexType vExtraTimeThreshold) {
		// Removes only the first element equal to the argument. Any later duplicates stay.
		boolean removed = _extraTimeThresholdList.remove(vExtraTimeThreshold);
		return removed;
	}

	/**
	 * Sets the value of field 'defaultTimeThreshold'. The field
	 * 'defaultTimeThreshold' has the following description: Default settings
	 * for thresholds on tab.
	 * 
	 * @param defaultTimeThreshold
	 *            the value of field 'defaultTimeThreshold'.
	 */
	public void setDefaultTimeThreshold(
			DefaultTimeThresholdComplexType defaultTimeThreshold) {
		// Replacing the default leaves the extra thresholds untouched. The two are stored
		// separately.
		this._defaultTimeThreshold = defaultTimeThreshold;
	}

	/**
	 * Sets the value of field 'description'. The field 'description' has the
	 * following description: Description only
	 * 
	 * @param description
	 *            the value of field 'description'.
	 */
	public void setDescription(java.lang.String description) {
		this._description = description;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vExtraTimeThreshold
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setExtraTimeThreshold(int index,
			ExtraTimeThresholdComplexType vExtraTimeThreshold)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._extraTimeThresholdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place. The list size stays the same.
		this._extraTimeThresholdList.set(index, vExtraTimeThreshold);
	}

	/**
	 * 
	 * 
	 * @param extraTimeThresholdArray
	 */
	public void setExtraTimeThreshold(
			ExtraTimeThresholdComplexType[] extraTimeThresholdArray) {
		// -- copy array
		_extraTimeThresholdList.clear();

		// The list is already cleared when this runs, so a null array throws NullPointerException
		// and leaves the list empty. An empty array just empties it.
		for (int i = 0; i < extraTimeThresholdArray.length; i++) {
			this._extraTimeThresholdList.add(extraTimeThresholdArray[i]);
		}
	}

	/**
	 * Sets the value of field 'tabMnemonic'. The field 'tabMnemonic' has the
	 * following description: Mnemonic that on user interface can be used to
	 * select tab with specific type of import-history asked for
	 * 
	 * @param tabMnemonic
	 *            the value of field 'tabMnemonic'.
	 */
	public void setTabMnemonic(java.lang.String tabMnemonic) {
		// Any string is stored, including null or a multi-character value. No length check is made
		// here.
		this._tabMnemonic = tabMnemonic;
	}

	/**
	 * Sets the value of field 'tabName'. The field 'tabName' has the following
	 * description: Title on tab that on user interface will be used to identify
	 * type of import-history asked for.
	 * 
	 * @param tabName
	 *            the value of field 'tabName'.
	 */
	public void setTabName(java.lang.String tabName) {
		this._tabName = tabName;
	}

	public static nl.ixvodex.fews.castor.SystemMonitorImportStatusComplexType unmarshalSystemMonitorImportStatusComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast holds because the target class is passed to the unmarshaller.
		return (nl.ixvodex.fews.castor.SystemMonitorImportStatusComplexType) Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.SystemMonitorImportStatusComplexType.class,
						reader);
	}

	/**
	 * Method validate.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created on every call, so calls keep no state between them.
		Validator validator = new Validator();
		validator.validate(this);
	}
}
