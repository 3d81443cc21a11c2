package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ReservoirMethodEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Algemene informatie over het reservoir
 */
public class ReservoirComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Definitie van het reservoir als tabel
	 * (elevationStorageTable)
	 */
	private java.util.ArrayList _elevationStorageTableList;

	/**
	 * Interval hoogte voor de definitie via formules
	 */
	private float _elevationInterval;

	/**
	 * keeps track of state for field: _elevationInterval
	 */
	private boolean _has_elevationInterval;

	/**
	 * Keuze van de functies om het reservoir te definieren
	 */
	private ReservoirMethodEnumStringType _functionType;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ReservoirComplexType() {
		super();
		// The list is created here and never reassigned, so the collection methods below can use
		// it without null checks; a fresh instance has zero tables.
		this._elevationStorageTableList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	public void addElevationStorageTable(final ElevationStorageTableComplexType vElevationStorageTable)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. ArrayList accepts null, so a null table is stored as an element and
		// counted.
		this._elevationStorageTableList.add(vElevationStorageTable);
	}

	public void addElevationStorageTable(final int index, final ElevationStorageTableComplexType vElevationStorageTable)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts and shifts the later tables up by one; index equal to the current count appends,
		// a larger or negative index throws.
		this._elevationStorageTableList.add(index, vElevationStorageTable);
	}

	public void clearElevationStorageTable() {
		this._elevationStorageTableList.clear();
	}

	/**
	* Method enumerateElevationStorageTable.
	* 
	* @return an Enumeration over all possible elements of this
	* collection
	*/
	public java.util.Enumeration enumerateElevationStorageTable() {
		// Wraps a live iterator over the list, so adding or removing tables while enumerating
		// makes the next step fail with ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._elevationStorageTableList.iterator());
	}

	/**
	* Returns the value of field 'elevationInterval'. The field
	* 'elevationInterval' has the following description:
	* Interval hoogte voor de definitie via
	* formules
	* 
	* @return the value of field 'ElevationInterval'.
	*/
	public float getElevationInterval() {
		// Gives 0 when no interval was ever set; use hasElevationInterval to tell that apart from
		// an explicit 0.
		return this._elevationInterval;
	}

	/**
	* 
	* 
	* @param index
	* @throws java.lang.IndexOutOfBoundsException if the index
	* given is outside the bounds of the collection
	* @return the value of the
	* elevationStorageTableComplexType at the given index
	*/
	public ElevationStorageTableComplexType getElevationStorageTable(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._elevationStorageTableList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (ElevationStorageTableComplexType) _elevationStorageTableList.get(index);
	}

	/**
	* 
	* 
	* @return this collection as an Array
	*/
	public ElevationStorageTableComplexType[] getElevationStorageTable() {
		// Builds a new array on every call, so writing into it leaves the list unchanged, though
		// the table objects are shared. An empty list gives a zero-length array, never null.
		final int size = this._elevationStorageTableList.size();
		final ElevationStorageTableComplexType[] mArray = new ElevationStorageTableComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (ElevationStorageTableComplexType) this._elevationStorageTableList.get(index);
		}

		return mArray;
	}

	/**
	*
	* 
	* @return the size of this collection
	*/
	public int getElevationStorageTableCount() {
		return this._elevationStorageTableList.size();
	}

	/**
	* Returns the value of field 'functionType'. The field
	* 'functionType' has the following description: Keuze van de
	* functies om het reservoir te definieren
	* 
	* @return the value of field 'FunctionType'.
	*/
	public ReservoirMethodEnumStringType getFunctionType() {
		return this._functionType;
	}

	/**
	* Method hasElevationInterval.
	* 
	* @return true if at least one ElevationInterval has been added
	*/
	public boolean hasElevationInterval() {
		// Only setElevationInterval sets this flag, and nothing in this class clears it again.
		return this._has_elevationInterval;
	}

	/**
	* Method isValid.
	* 
	* @return true if this object is valid according to the schema
	*/
	public boolean isValid() {
		// The ValidationException and its message are dropped here; call validate directly to
		// learn which rule failed.
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	*
	* 
	* @param vElevationStorageTable
	* @return true if the object was removed from the collection.
	*/
	public boolean removeElevationStorageTable(final ElevationStorageTableComplexType vElevationStorageTable) {
		// Removes only the first element matched by equals; any later duplicate stays in the list.
		final boolean removed = _elevationStorageTableList.remove(vElevationStorageTable);
		return removed;
	}

	/**
	* Sets the value of field 'elevationInterval'. The field
	* 'elevationInterval' has the following description: Interval
	* hoogte voor de definitie via formules
	* 
	* @param elevationInterval the value of field
	* 'elevationInterval'.
	*/
	public void setElevationInterval(final float elevationInterval) {
		this._elevationInterval = elevationInterval;
		// The flag is set even for 0, so hasElevationInterval reports true for any explicit value.
		this._has_elevationInterval = true;
	}

	/**
	* 
	* 
	* @param index
	* @param vElevationStorageTable
	* @throws java.lang.IndexOutOfBoundsException if the index
	* given is outside the bounds of the collection
	*/
	public void setElevationStorageTable(final int index, final ElevationStorageTableComplexType vElevationStorageTable)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._elevationStorageTableList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._elevationStorageTableList.set(index, vElevationStorageTable);
	}

	public void setElevationStorageTable(final ElevationStorageTableComplexType[] elevationStorageTableArray) {
		// -- copy array
		this._elevationStorageTableList.clear();

		// The list is already cleared at this point, so a null array throws NullPointerException
		// and leaves it empty. Null elements are copied as they are.
		for (int i = 0; i < elevationStorageTableArray.length; i++) {
			this._elevationStorageTableList.add(elevationStorageTableArray[i]);
		}
	}

	/**
	* Sets the value of field 'functionType'. The field
	* 'functionType' has the following description: Keuze van de
	* functies om het reservoir te definieren
	* 
	* @param functionType the value of field 'functionType'.
	*/
	public void setFunctionType(final ReservoirMethodEnumStringType functionType) {
		this._functionType = functionType;
	}

	/**
	* Method unmarshal.
	* 
	* @param reader
	* @return the unmarshaled
	* nl.ixvodex.fews.castor.ReservoirComplexType
	*/
	public static ReservoirComplexType unmarshalReservoirComplexType(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Reads a whole document whose root maps to this class; schema violations come back as
		// ValidationException.
		return (ReservoirComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReservoirComplexType.class, reader);
	}

	/**
	* 
	* 
	* @throws org.exolab.castor.xml.ValidationException if this
	* object is an invalid instance according to the schema
	*/
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is made on each call, so no state carries over between validations.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
