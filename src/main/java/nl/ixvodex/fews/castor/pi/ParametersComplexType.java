package nl.ixvodex.fews.castor.pi;

/**
 * Versielijst van parameters voor een module.
 */
public class ParametersComplexType implements java.io.Serializable {
	
	
	  //--------------------------/
	 //- Class/Member Variables -/
	//--------------------------/

	private nl.ixvodex.fews.castor.pi.types.VersionString _version = nl.ixvodex.fews.castor.pi.types.VersionString.valueOf("1.2");

	/**
	 * Optional text that stays null until setDescription is called.
	 */
	private java.lang.String _description;

	private java.util.ArrayList _paramList;


	  //----------------/
	 //- Constructors -/
	//----------------/

	public ParametersComplexType() {
		super();
		// New instances carry version 1.2 until setVersion replaces it. The field initializer
		// already holds the same value.
		setVersion(nl.ixvodex.fews.castor.pi.types.VersionString.valueOf("1.2"));
		// The list is created once and never reassigned, so the accessors never meet a null list.
		this._paramList = new java.util.ArrayList();
	}


	  //-----------/
	 //- Methods -/
	//-----------/

	/**
	 * 
	 * 
	 * @param vParam
	 */
	public void addParam(
			final nl.ixvodex.fews.castor.pi.ParameterComplexType vParam)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end and accepts null and duplicate parameters.
		this._paramList.add(vParam);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vParam
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addParam(
			final int index,
			final nl.ixvodex.fews.castor.pi.ParameterComplexType vParam)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts and shifts later entries right. An index from 0 through the size is accepted,
		// and anything else makes ArrayList throw IndexOutOfBoundsException.
		this._paramList.add(index, vParam);
	}

	public void clearParam() {
		this._paramList.clear();
	}

	/**
	 * Method enumerateParam.
	 * 
	 * @return an Enumeration over all possible elements of this
	 * collection
	 */
	public java.util.Enumeration enumerateParam(
	) {
		// Iterates the live list. Changing it before the enumeration ends makes the next
		// nextElement throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._paramList.iterator());
	}

	/**
	 * Returns the value of field 'description'.
	 * 
	 * @return the value of field 'Description'.
	 */
	public java.lang.String getDescription(
	) {
		return this._description;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return the value of the
	 * nl.ixvodex.fews.castor.pi.ParameterComplexType at the given
	 * index
	 */
	public nl.ixvodex.fews.castor.pi.ParameterComplexType getParam(
			final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._paramList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.pi.ParameterComplexType) _paramList.get(index);
	}

	/**
	 * Method getParam.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.pi.ParameterComplexType[] getParam(
	) {
		// Builds a new array on each call, with parameter objects shared and not copied. An empty
		// list gives a zero-length array, never null.
		final int size = this._paramList.size();
		final nl.ixvodex.fews.castor.pi.ParameterComplexType[] mArray = new nl.ixvodex.fews.castor.pi.ParameterComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.pi.ParameterComplexType) _paramList.get(index);
		}

		return mArray;
	}

	/**
	 * Method getParamCount.
	 * 
	 * @return the size of this collection
	 */
	public int getParamCount(
	) {
		return this._paramList.size();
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
		// A ValidationException becomes false and its message is discarded; call validate for the
		// reason.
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
	 * @param vParam
	 */
	public boolean removeParam(
			final nl.ixvodex.fews.castor.pi.ParameterComplexType vParam) {
		// Removes only the first parameter equal to the argument. Returns false and leaves the
		// list unchanged when none matches.
		boolean removed = _paramList.remove(vParam);
		return removed;
	}

	/**
	 * Sets the value of field 'description'.
	 * 
	 * @param description the value of field 'description'.
	 */
	public void setDescription(
			final java.lang.String description) {
		this._description = description;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vParam
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setParam(
			final int index,
			final nl.ixvodex.fews.castor.pi.ParameterComplexType vParam)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._paramList.size()) {
			throw new IndexOutOfBoundsException();
		}

		this._paramList.set(index, vParam);
	}

	/**
	 * 
	 * 
	 * @param paramArray
	 */
	public void setParam(
			final nl.ixvodex.fews.castor.pi.ParameterComplexType[] paramArray) {
		//-- copy array
		_paramList.clear();

		// The list is cleared before the array is read, so a null array throws
		// NullPointerException and leaves the list empty. Later changes to the array do not reach
		// the list.
		for (int i = 0; i < paramArray.length; i++) {
			this._paramList.add(paramArray[i]);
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
	 * Method unmarshalParametersComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.pi.ParametersComplexType
	 */
	public static nl.ixvodex.fews.castor.pi.ParametersComplexType unmarshalParametersComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.pi.ParametersComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.pi.ParametersComplexType.class, reader);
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
