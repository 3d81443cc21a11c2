package nl.ixvodex.fews.castor;

/**
 * Class ColdModuleInstanceStateGroupsComplexType.
 */
@SuppressWarnings({"unchecked", "UnusedDeclaration", "ALL"})
public class ColdModuleInstanceStateGroupsComplexType
    implements java.io.Serializable
{

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Field _version.
	 */
	private java.lang.String _version = "1.0";

	/**
	 * Field _defaultGroup.
	 */
	private nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType _defaultGroup;

	/**
	 * Field _seasonalGroupList.
	 */
	private java.util.List _seasonalGroupList;

	/**
	 * Field _additionalGroupList.
	 */
	private java.util.List _additionalGroupList;

	//----------------/
	//- Constructors -/
	//----------------/

	public ColdModuleInstanceStateGroupsComplexType() {
		// Version starts at "1.0" from both the field initializer and the setVersion call below;
		// both lists start empty.
		super();
		setVersion("1.0");
		// The list fields are assigned only here, and the array setters clear and refill rather
		// than replace them, so the lists are never null and counts and enumerations work on a new
		// instance.
		this._seasonalGroupList = new java.util.ArrayList();
		this._additionalGroupList = new java.util.ArrayList();
	}

	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method addAdditionalGroup.
	 *
	 * @param vAdditionalGroup
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addAdditionalGroup(
			final nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType vAdditionalGroup
	) throws java.lang.IndexOutOfBoundsException {
		// Appends to the end; ArrayList accepts null and duplicates, and neither is rejected here.
		this._additionalGroupList.add(vAdditionalGroup);
	}

	/**
	 * Method addAdditionalGroup.
	 *
	 * @param index
	 * @param vAdditionalGroup
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addAdditionalGroup(
			final int index,
			final nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType vAdditionalGroup
	) throws java.lang.IndexOutOfBoundsException {
		// Valid positions run from 0 to the current size inclusive, where size appends; any other
		// index makes ArrayList throw IndexOutOfBoundsException. Later elements shift up by one.
		this._additionalGroupList.add(index, vAdditionalGroup);
	}

	/**
	 * Method addSeasonalGroup.
	 *
	 * @param vSeasonalGroup
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addSeasonalGroup(
			final nl.ixvodex.fews.castor.SeasonalColdModuleInstanceStateGroupComplexType vSeasonalGroup
	) throws java.lang.IndexOutOfBoundsException {
		this._seasonalGroupList.add(vSeasonalGroup);
	}

	/**
	 * Method addSeasonalGroup.
	 *
	 * @param index
	 * @param vSeasonalGroup
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addSeasonalGroup(
			final int index,
			final nl.ixvodex.fews.castor.SeasonalColdModuleInstanceStateGroupComplexType vSeasonalGroup
	) throws java.lang.IndexOutOfBoundsException {
		this._seasonalGroupList.add(index, vSeasonalGroup);
	}

	/**
	 * Method clearAdditionalGroup.
	 */
	public void clearAdditionalGroup(
	) {
		// Removes all additional groups; the default group and seasonal groups are untouched.
		this._additionalGroupList.clear();
	}

	/**
	 * Method clearSeasonalGroup.
	 */
	public void clearSeasonalGroup(
	) {
		this._seasonalGroupList.clear();
	}

	/**
	 * Method enumerateAdditionalGroup.
	 *
	 * @return an Enumeration over all
	 * nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType
	 * elements
	 */
	public java.util.Enumeration enumerateAdditionalGroup(
	) {
		// The enumeration reads the live list; adding or removing groups while it is in use makes
		// the underlying iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._additionalGroupList.iterator());
	}

	/**
	 * Method enumerateSeasonalGroup.
	 *
	 * @return an Enumeration over all
	 * nl.ixvodex.fews.castor.SeasonalColdModuleInstanceStateGroupComplexType
	 * elements
	 */
	public java.util.Enumeration enumerateSeasonalGroup(
	) {
		return new org.exolab.castor.util.IteratorEnumeration(this._seasonalGroupList.iterator());
	}

	/**
	 * Method getAdditionalGroup.
	 *
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return the value of the
	 * nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType
	 * at the given index
	 */
	public nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType getAdditionalGroup(
			final int index
	) throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if ((index < 0) || (index > this._additionalGroupList.size())) {
			throw new java.lang.IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType) _additionalGroupList.get(index);
	}

	/**
	 * Method getAdditionalGroup.Returns the contents of the
	 * collection in an Array.  <p>Note:  Just in case the
	 * collection contents are changing in another thread, we
	 * pass a 0-length Array of the correct type into the API. 
	 * This way we <i>know</i> that the Array returned is of
	 * exactly the correct length.
	 *
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType[] getAdditionalGroup(
	) {
		final nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType[] array = new nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType[0];
		// The returned array is separate from the list, so changing it does not change the list,
		// but the group objects in it are shared.
		return (nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType[]) this._additionalGroupList.toArray(array);
	}

	/**
	 * Method getAdditionalGroupCount.
	 *
	 * @return the size of this collection
	 */
	public int getAdditionalGroupCount(
	) {
		return this._additionalGroupList.size();
	}

	/**
	 * Returns the value of field 'defaultGroup'.
	 *
	 * @return the value of field 'DefaultGroup'.
	 */
	public nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType getDefaultGroup(
	) {
		// Null until setDefaultGroup is called.
		return this._defaultGroup;
	}

	/**
	 * Method getSeasonalGroup.
	 *
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return the value of the
	 * nl.ixvodex.fews.castor.SeasonalColdModuleInstanceStateGroupComplexType
	 * at the given index
	 */
	public nl.ixvodex.fews.castor.SeasonalColdModuleInstanceStateGroupComplexType getSeasonalGroup(
			final int index
	) throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if ((index < 0) || (index > this._seasonalGroupList.size())) {
			throw new java.lang.IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.SeasonalColdModuleInstanceStateGroupComplexType) _seasonalGroupList.get(index);
	}

	/**
	 * Method getSeasonalGroup.Returns the contents of the
	 * collection in an Array.  <p>Note:  Just in case the
	 * collection contents are changing in another thread, we
	 * pass a 0-length Array of the correct type into the API. 
	 * This way we <i>know</i> that the Array returned is of
	 * exactly the correct length.
	 *
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.SeasonalColdModuleInstanceStateGroupComplexType[] getSeasonalGroup(
	) {
		final nl.ixvodex.fews.castor.SeasonalColdModuleInstanceStateGroupComplexType[] array = new nl.ixvodex.fews.castor.SeasonalColdModuleInstanceStateGroupComplexType[0];
		return (nl.ixvodex.fews.castor.SeasonalColdModuleInstanceStateGroupComplexType[]) this._seasonalGroupList.toArray(array);
	}

	/**
	 * Method getSeasonalGroupCount.
	 *
	 * @return the size of this collection
	 */
	public int getSeasonalGroupCount(
	) {
		return this._seasonalGroupList.size();
	}

	/**
	 * Returns the value of field 'version'.
	 *
	 * @return the value of field 'Version'.
	 */
	public java.lang.String getVersion(
	) {
		return this._version;
	}

	/**
	 * Method isValid.
	 *
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid(
	) {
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
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(
			final java.io.Writer out
	) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 *
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 * marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 */
	public void marshal(
			final org.xml.sax.ContentHandler handler
	) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeAdditionalGroup.
	 *
	 * @param vAdditionalGroup
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeAdditionalGroup(
			final nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType vAdditionalGroup
	) {
		// Uses equals to find the group and removes only the first match; returns false and
		// changes nothing when none matches.
		boolean removed = _additionalGroupList.remove(vAdditionalGroup);
		return removed;
	}

	/**
	 * Method removeSeasonalGroup.
	 *
	 * @param vSeasonalGroup
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeSeasonalGroup(
			final nl.ixvodex.fews.castor.SeasonalColdModuleInstanceStateGroupComplexType vSeasonalGroup
	) {
		boolean removed = _seasonalGroupList.remove(vSeasonalGroup);
		return removed;
	}

	/**
	 * Method setAdditionalGroup.
	 *
	 * @param index
	 * @param vAdditionalGroup
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setAdditionalGroup(
			final int index,
			final nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType vAdditionalGroup
	) throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if ((index < 0) || (index > this._additionalGroupList.size())) {
			throw new java.lang.IndexOutOfBoundsException();
		}
		// Replaces the element in place; the list size stays the same.
		this._additionalGroupList.set(index, vAdditionalGroup);
	}

	/**
	 * Method setAdditionalGroup.
	 *
	 * @param vAdditionalGroupArray
	 */
	public void setAdditionalGroup(
			final nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType[] vAdditionalGroupArray
	) {
		//-- copy array
		_additionalGroupList.clear();

		// The list is cleared before the loop, so a null array throws NullPointerException with
		// the list already empty; an empty array leaves it empty. Elements are added by reference
		// and the array itself is not kept.
		for (int i = 0; i < vAdditionalGroupArray.length; i++) {
				this._additionalGroupList.add(vAdditionalGroupArray[i]);
		}
	}

	/**
	 * Sets the value of field 'defaultGroup'.
	 *
	 * @param defaultGroup the value of field 'defaultGroup'.
	 */
	public void setDefaultGroup(
			final nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType defaultGroup
	) {
		this._defaultGroup = defaultGroup;
	}

	/**
	 * Method setSeasonalGroup.
	 *
	 * @param index
	 * @param vSeasonalGroup
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setSeasonalGroup(
			final int index,
			final nl.ixvodex.fews.castor.SeasonalColdModuleInstanceStateGroupComplexType vSeasonalGroup
	) throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if ((index < 0) || (index > this._seasonalGroupList.size())) {
			throw new java.lang.IndexOutOfBoundsException();
		}
		this._seasonalGroupList.set(index, vSeasonalGroup);
	}

	/**
	 * Method setSeasonalGroup.
	 *
	 * @param vSeasonalGroupArray
	 */
	public void setSeasonalGroup(
			final nl.ixvodex.fews.castor.SeasonalColdModuleInstanceStateGroupComplexType[] vSeasonalGroupArray
	) {
		//-- copy array
		_seasonalGroupList.clear();

		for (int i = 0; i < vSeasonalGroupArray.length; i++) {
				this._seasonalGroupList.add(vSeasonalGroupArray[i]);
		}
	}

	/**
	 * Sets the value of field 'version'.
	 *
	 * @param version the value of field 'version'.
	 */
	public void setVersion(
			final java.lang.String version
	) {
		// No check is made; any string, including null, is stored.
		this._version = version;
	}

	/**
	 * Method unmarshalColdModuleInstanceStateGroupsComplexType.
	 *
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupsComplexType
	 */
	public static nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupsComplexType unmarshalColdModuleInstanceStateGroupsComplexType(
			final java.io.Reader reader
	) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The cast holds because Unmarshaller is given this class as the target type.
		return (nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupsComplexType.class, reader);
	}

	/**
	 * Method validate.
	 *
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate(
	) throws org.exolab.castor.xml.ValidationException {
		// A new Validator is made per call; it checks this object against its Castor descriptor.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
