package nl.ixvodex.fews.castor.pi;

/**
 * Versielijst van (mogelijke) parameters voor een bepaald
 * model.
 */
public class ModelParametersComplexType implements java.io.Serializable {
	
	
	  //--------------------------/
	 //- Class/Member Variables -/
	//--------------------------/

	private nl.ixvodex.fews.castor.pi.types.VersionString _version = nl.ixvodex.fews.castor.pi.types.VersionString.valueOf("1.5");

	private java.util.ArrayList _modifierTypeList;

	private java.util.ArrayList _groupList;


	  //----------------/
	 //- Constructors -/
	//----------------/

	public ModelParametersComplexType() {
		super();
		// New instances carry version 1.5 until setVersion replaces it. The field initializer
		// already holds the same value.
		setVersion(nl.ixvodex.fews.castor.pi.types.VersionString.valueOf("1.5"));
		// The lists are created once and never reassigned, so the accessors never see a null list.
		this._modifierTypeList = new java.util.ArrayList();
		this._groupList = new java.util.ArrayList();
	}


	  //-----------/
	 //- Methods -/
	//-----------/

	/**
	 * 
	 * 
	 * @param vGroup
	 */
	public void addGroup(
			final nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType vGroup)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end and accepts null and duplicate groups.
		this._groupList.add(vGroup);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vGroup
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addGroup(
			final int index,
			final nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType vGroup)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts and shifts later groups right. ArrayList rejects an index below 0 or above the
		// size, and an index equal to the size appends.
		this._groupList.add(index, vGroup);
	}

	/**
	 * 
	 * 
	 * @param vModifierType
	 */
	public void addModifierType(
			final java.lang.String vModifierType)
			throws java.lang.IndexOutOfBoundsException {
		// Strings are stored as given; null, empty and duplicate values are all kept.
		this._modifierTypeList.add(vModifierType);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vModifierType
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addModifierType(
			final int index,
			final java.lang.String vModifierType)
			throws java.lang.IndexOutOfBoundsException {
		// Same insertion rule as addGroup with an index: 0 through the size is accepted.
		this._modifierTypeList.add(index, vModifierType);
	}

	public void clearGroup() {
		this._groupList.clear();
	}

	public void clearModifierType() {
		this._modifierTypeList.clear();
	}

	/**
	 * Method enumerateGroup.
	 * 
	 * @return an Enumeration over all possible elements of this
	 * collection
	 */
	public java.util.Enumeration enumerateGroup(
	) {
		// Iterates the live list. Changing the list before the enumeration finishes makes the next
		// nextElement throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._groupList.iterator());
	}

	/**
	 * Method enumerateModifierType.
	 * 
	 * @return an Enumeration over all possible elements of this
	 * collection
	 */
	public java.util.Enumeration enumerateModifierType(
	) {
		// Same live-list behaviour as enumerateGroup.
		return new org.exolab.castor.util.IteratorEnumeration(this._modifierTypeList.iterator());
	}

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return the value of the
	 * nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType
	 * at the given index
	 */
	public nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType getGroup(
			final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._groupList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType) _groupList.get(index);
	}

	/**
	 * Method getGroup.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType[] getGroup(
	) {
		// Builds a fresh array on each call, with group objects shared and not copied. An empty
		// list gives a zero-length array.
		final int size = this._groupList.size();
		final nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType[] mArray = new nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType) _groupList.get(index);
		}

		return mArray;
	}

	/**
	 * Method getGroupCount.
	 * 
	 * @return the size of this collection
	 */
	public int getGroupCount(
	) {
		return this._groupList.size();
	}

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return the value of the java.lang.String at the given
	 * index
	 */
	public java.lang.String getModifierType(
			final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._modifierTypeList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (java.lang.String) _modifierTypeList.get(index);
	}

	/**
	 * Method getModifierType.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public java.lang.String[] getModifierType(
	) {
		// A new String array on each call; writing into it does not affect the stored list.
		final int size = this._modifierTypeList.size();
		final java.lang.String[] mArray = new java.lang.String[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _modifierTypeList.get(index);
		}

		return mArray;
	}

	/**
	 * Method getModifierTypeCount.
	 * 
	 * @return the size of this collection
	 */
	public int getModifierTypeCount(
	) {
		return this._modifierTypeList.size();
	}

	/**
	 * Returns the value of field 'version'.
	 * 
	 * @return the value of field 'Version'.
	 */
	public nl.ixvodex.fews.castor.pi.types.VersionString getVersion(
	) {
		return this._version;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the
	 * schema
	 */
	public boolean isValid(
	) {
		// A ValidationException becomes false and its details are lost; call validate to see them.
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}

		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException when
	 * objects within the structure contain invalid values
	 * @throws org.exolab.castor.xml.ValidationException when this
	 * object is an invalid state with respect to its schema
	 * definition
	 */
	public void marshal(
			final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 * marshaling
	 * @throws org.exolab.castor.xml.ValidationException when this
	 * object is an invalid state with respect to its schema
	 * definition
	 * @throws org.exolab.castor.xml.MarshalException when
	 * objects within the structure contain invalid values
	 */
	public void marshal(
			final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * 
	 * 
	 * @param vGroup
	 */
	public boolean removeGroup(
			final nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType vGroup) {
		// Removes the first group equal to the argument only. Returns false when none matches.
		boolean removed = _groupList.remove(vGroup);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param vModifierType
	 */
	public boolean removeModifierType(
			final java.lang.String vModifierType) {
		// Matches with String.equals, so it removes the first equal string, not necessarily the
		// same instance.
		boolean removed = _modifierTypeList.remove(vModifierType);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vGroup
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setGroup(
			final int index,
			final nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType vGroup)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._groupList.size()) {
			throw new IndexOutOfBoundsException();
		}

		this._groupList.set(index, vGroup);
	}

	/**
	 * 
	 * 
	 * @param groupArray
	 */
	public void setGroup(
			final nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType[] groupArray) {
		//-- copy array
		_groupList.clear();

		// The list is cleared before the array is read, so a null array throws
		// NullPointerException and leaves the list empty.
		for (int i = 0; i < groupArray.length; i++) {
			this._groupList.add(groupArray[i]);
		}
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vModifierType
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setModifierType(
			final int index,
			final java.lang.String vModifierType)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._modifierTypeList.size()) {
			throw new IndexOutOfBoundsException();
		}

		this._modifierTypeList.set(index, vModifierType);
	}

	/**
	 * 
	 * 
	 * @param modifierTypeArray
	 */
	public void setModifierType(
			final java.lang.String[] modifierTypeArray) {
		//-- copy array
		_modifierTypeList.clear();

		// The array is copied element by element, so changing it afterwards does not touch the
		// list.
		for (int i = 0; i < modifierTypeArray.length; i++) {
			this._modifierTypeList.add(modifierTypeArray[i]);
		}
	}

	/**
	 * Sets the value of field 'version'.
	 * 
	 * @param version the value of field 'version'.
	 */
	public void setVersion(
			final nl.ixvodex.fews.castor.pi.types.VersionString version) {
		// No check is made here: null is accepted and replaces the default version.
		this._version = version;
	}

	/**
	 * Method unmarshalModelParametersComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.pi.ModelParametersComplexType
	 */
	public static nl.ixvodex.fews.castor.pi.ModelParametersComplexType unmarshalModelParametersComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.pi.ModelParametersComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.pi.ModelParametersComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate(
	) throws org.exolab.castor.xml.ValidationException {
		// Checks this object against its class descriptor.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
