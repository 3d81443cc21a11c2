package nl.ixvodex.fews.castor.pi;

/**
 * Class ModelParameterGroupComplexTypeChoice.
 */
public class ModelParameterGroupComplexTypeChoice implements java.io.Serializable {
	
	
	  //--------------------------/
	 //- Class/Member Variables -/
	//--------------------------/

	private java.util.ArrayList _parameterList;

	private java.util.ArrayList _ensembleList;


	  //----------------/
	 //- Constructors -/
	//----------------/

	public ModelParameterGroupComplexTypeChoice() {
		super();
		// Both lists are created here and never reassigned; later changes only clear or refill
		// them, so the accessors never meet a null list. Elements may still be null, since
		// ArrayList accepts them.
		this._parameterList = new java.util.ArrayList();
		this._ensembleList = new java.util.ArrayList();
	}


	  //-----------/
	 //- Methods -/
	//-----------/

	/**
	 * 
	 * 
	 * @param vEnsemble
	 */
	public void addEnsemble(
			final nl.ixvodex.fews.castor.pi.EnsembleComplexType vEnsemble)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end and accepts null and duplicates. The descriptor's unmarshalling
		// handler calls this once per element, so list order follows document order.
		this._ensembleList.add(vEnsemble);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vEnsemble
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addEnsemble(
			final int index,
			final nl.ixvodex.fews.castor.pi.EnsembleComplexType vEnsemble)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts and shifts later elements right. ArrayList throws IndexOutOfBoundsException for
		// an index below 0 or above the size, and an index equal to the size appends.
		this._ensembleList.add(index, vEnsemble);
	}

	/**
	 * 
	 * 
	 * @param vParameter
	 */
	public void addParameter(
			final nl.ixvodex.fews.castor.pi.ModelParameterComplexType vParameter)
			throws java.lang.IndexOutOfBoundsException {
		this._parameterList.add(vParameter);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vParameter
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addParameter(
			final int index,
			final nl.ixvodex.fews.castor.pi.ModelParameterComplexType vParameter)
			throws java.lang.IndexOutOfBoundsException {
		this._parameterList.add(index, vParameter);
	}

	public void clearEnsemble() {
		this._ensembleList.clear();
	}

	public void clearParameter() {
		this._parameterList.clear();
	}

	/**
	 * Method enumerateEnsemble.
	 * 
	 * @return an Enumeration over all possible elements of this
	 * collection
	 */
	public java.util.Enumeration enumerateEnsemble(
	) {
		// The enumeration walks the live list. If elements are added or removed before it
		// finishes, the next nextElement call throws ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._ensembleList.iterator());
	}

	/**
	 * Method enumerateParameter.
	 * 
	 * @return an Enumeration over all possible elements of this
	 * collection
	 */
	public java.util.Enumeration enumerateParameter(
	) {
		return new org.exolab.castor.util.IteratorEnumeration(this._parameterList.iterator());
	}

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return the value of the
	 * nl.ixvodex.fews.castor.pi.EnsembleComplexType at the given
	 * index
	 */
	public nl.ixvodex.fews.castor.pi.EnsembleComplexType getEnsemble(
			final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._ensembleList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.pi.EnsembleComplexType) _ensembleList.get(index);
	}

	/**
	 * Method getEnsemble.Returns the contents of the collection
	 * in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.pi.EnsembleComplexType[] getEnsemble(
	) {
		// Builds a fresh array on every call, so changing the array leaves the list alone, though
		// the elements are shared. An empty list yields a zero-length array, never null.
		final int size = this._ensembleList.size();
		final nl.ixvodex.fews.castor.pi.EnsembleComplexType[] mArray = new nl.ixvodex.fews.castor.pi.EnsembleComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.pi.EnsembleComplexType) _ensembleList.get(index);
		}

		return mArray;
	}

	/**
	 * Method getEnsembleCount.
	 * 
	 * @return the size of this collection
	 */
	public int getEnsembleCount(
	) {
		return this._ensembleList.size();
	}

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return the value of the
	 * nl.ixvodex.fews.castor.pi.ModelParameterComplexType at the
	 * given index
	 */
	public nl.ixvodex.fews.castor.pi.ModelParameterComplexType getParameter(
			final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._parameterList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.pi.ModelParameterComplexType) _parameterList.get(index);
	}

	/**
	 * Method getParameter.Returns the contents of the collection
	 * in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.pi.ModelParameterComplexType[] getParameter(
	) {
		final int size = this._parameterList.size();
		final nl.ixvodex.fews.castor.pi.ModelParameterComplexType[] mArray = new nl.ixvodex.fews.castor.pi.ModelParameterComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.pi.ModelParameterComplexType) _parameterList.get(index);
		}

		return mArray;
	}

	/**
	 * Method getParameterCount.
	 * 
	 * @return the size of this collection
	 */
	public int getParameterCount(
	) {
		return this._parameterList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the
	 * schema
	 */
	public boolean isValid(
	) {
		// Any ValidationException becomes false and its message is dropped; call validate directly
		// to learn which rule failed.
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
	 * @param vEnsemble
	 */
	public boolean removeEnsemble(
			final nl.ixvodex.fews.castor.pi.EnsembleComplexType vEnsemble) {
		// Removes only the first element equal to the argument. Returns false and leaves the list
		// unchanged when nothing matches.
		boolean removed = _ensembleList.remove(vEnsemble);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param vParameter
	 */
	public boolean removeParameter(
			final nl.ixvodex.fews.castor.pi.ModelParameterComplexType vParameter) {
		boolean removed = _parameterList.remove(vParameter);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vEnsemble
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setEnsemble(
			final int index,
			final nl.ixvodex.fews.castor.pi.EnsembleComplexType vEnsemble)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._ensembleList.size()) {
			throw new IndexOutOfBoundsException();
		}

		this._ensembleList.set(index, vEnsemble);
	}

	/**
	 * 
	 * 
	 * @param ensembleArray
	 */
	public void setEnsemble(
			final nl.ixvodex.fews.castor.pi.EnsembleComplexType[] ensembleArray) {
		//-- copy array
		_ensembleList.clear();

		// The list is already cleared at this point, so a null array throws NullPointerException
		// and leaves the list empty. Null entries in the array are copied as they are.
		for (int i = 0; i < ensembleArray.length; i++) {
			this._ensembleList.add(ensembleArray[i]);
		}
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vParameter
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setParameter(
			final int index,
			final nl.ixvodex.fews.castor.pi.ModelParameterComplexType vParameter)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._parameterList.size()) {
			throw new IndexOutOfBoundsException();
		}

		this._parameterList.set(index, vParameter);
	}

	/**
	 * 
	 * 
	 * @param parameterArray
	 */
	public void setParameter(
			final nl.ixvodex.fews.castor.pi.ModelParameterComplexType[] parameterArray) {
		//-- copy array
		_parameterList.clear();

		for (int i = 0; i < parameterArray.length; i++) {
			this._parameterList.add(parameterArray[i]);
		}
	}

	/**
	 * Method unmarshalModelParameterGroupComplexTypeChoice.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice
	 */
	public static nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice unmarshalModelParameterGroupComplexTypeChoice(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Builds a new instance from the XML on the reader rather than filling this one.
		return (nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate(
	) throws org.exolab.castor.xml.ValidationException {
		// Checks this object against its class descriptor, including the minimum occurrence counts
		// registered there.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
