package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * RESERVOIR model definities.
 */
public class ReservoirModelComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private CommonAdapterGeneralComplexType _general;

	/**
	* De definitie van de inkomende stroming
	*/
	private ReservoirInflowComplexType _inflowFunctions;

	/**
	* De lijst van uitstroom functies van het reservoir
	* (outflowFunctions).
	*/
	private java.util.ArrayList _outflowFunctionsList;

	private ReservoirComplexType _reservoir;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ReservoirModelComplexType() {
		super();
		// The outflow list exists from construction and is never replaced; the single-valued parts
		// stay null until set.
		this._outflowFunctionsList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	public void addOutflowFunctions(final ReservoirOutflowComplexType vOutflowFunctions)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end; null is stored as an element.
		this._outflowFunctionsList.add(vOutflowFunctions);
	}

	public void addOutflowFunctions(final int index, final ReservoirOutflowComplexType vOutflowFunctions)
			throws java.lang.IndexOutOfBoundsException {
		// Index equal to the count appends; outside zero to count it throws. Later entries shift
		// up by one.
		this._outflowFunctionsList.add(index, vOutflowFunctions);
	}

	public void clearOutflowFunctions() {
		this._outflowFunctionsList.clear();
	}

	/**
	* Method enumerateOutflowFunctions.
	* 
	* @return an Enumeration over all possible elements of this
	* collection
	*/
	public java.util.Enumeration enumerateOutflowFunctions() {
		// Backed by a live iterator; changing the list while enumerating fails on the next step.
		return new org.exolab.castor.util.IteratorEnumeration(this._outflowFunctionsList.iterator());
	}

	/**
	* Returns the value of field 'general'.
	* 
	* @return the value of field 'General'.
	*/
	public CommonAdapterGeneralComplexType getGeneral() {
		// Null until setGeneral is called; there is no presence flag for object fields, null means
		// absent.
		return this._general;
	}

	/**
	* Returns the value of field 'inflowFunctions'.
	* 
	* @return the value of field 'InflowFunctions'.
	*/
	public ReservoirInflowComplexType getInflowFunctions() {
		// Null until setInflowFunctions is called.
		return this._inflowFunctions;
	}

	/**
	* 
	* 
	* @param index
	* @throws java.lang.IndexOutOfBoundsException if the index
	* given is outside the bounds of the collection
	* @return the value of the reservoirOutflowComplexType at the
	* given index
	*/
	public ReservoirOutflowComplexType getOutflowFunctions(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._outflowFunctionsList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (ReservoirOutflowComplexType) _outflowFunctionsList.get(index);
	}

	/**
	* 
	* 
	* @return this collection as an Array
	*/
	public ReservoirOutflowComplexType[] getOutflowFunctions() {
		// A new array per call, zero-length when the list is empty; the outflow objects are the
		// same instances as in the list.
		final int size = this._outflowFunctionsList.size();
		final ReservoirOutflowComplexType[] mArray = new ReservoirOutflowComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (ReservoirOutflowComplexType) this._outflowFunctionsList.get(index);
		}

		return mArray;
	}

	/**
	*
	* 
	* @return the size of this collection
	*/
	public int getOutflowFunctionsCount() {
		return this._outflowFunctionsList.size();
	}

	/**
	* Returns the value of field 'reservoir'.
	* 
	* @return the value of field 'Reservoir'.
	*/
	public ReservoirComplexType getReservoir() {
		// Null until setReservoir is called.
		return this._reservoir;
	}

	/**
	* Method isValid.
	* 
	* @return true if this object is valid according to the schema
	*/
	public boolean isValid() {
		try {
			// Any ValidationException becomes false, so the failing rule is not reported.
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
	* @param vOutflowFunctions
	* @return true if the object was removed from the collection.
	*/
	public boolean removeOutflowFunctions(final ReservoirOutflowComplexType vOutflowFunctions) {
		// Removes only the first entry matched by equals.
		final boolean removed = _outflowFunctionsList.remove(vOutflowFunctions);
		return removed;
	}

	/**
	* Sets the value of field 'general'.
	* 
	* @param general the value of field 'general'.
	*/
	public void setGeneral(final CommonAdapterGeneralComplexType general) {
		this._general = general;
	}

	/**
	* Sets the value of field 'inflowFunctions'.
	* 
	* @param inflowFunctions the value of field 'inflowFunctions'.
	*/
	public void setInflowFunctions(final ReservoirInflowComplexType inflowFunctions) {
		// Stores the given object itself, so later changes to it are seen through this model.
		this._inflowFunctions = inflowFunctions;
	}

	/**
	* 
	* 
	* @param index
	* @param vOutflowFunctions
	* @throws java.lang.IndexOutOfBoundsException if the index
	* given is outside the bounds of the collection
	*/
	public void setOutflowFunctions(final int index, final ReservoirOutflowComplexType vOutflowFunctions)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._outflowFunctionsList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._outflowFunctionsList.set(index, vOutflowFunctions);
	}

	public void setOutflowFunctions(final ReservoirOutflowComplexType[] outflowFunctionsArray) {
		// -- copy array
		this._outflowFunctionsList.clear();

		// Runs after clear, so a null array leaves the list empty before the NullPointerException.
		for (int i = 0; i < outflowFunctionsArray.length; i++) {
			this._outflowFunctionsList.add(outflowFunctionsArray[i]);
		}
	}

	/**
	* Sets the value of field 'reservoir'.
	* 
	* @param reservoir the value of field 'reservoir'.
	*/
	public void setReservoir(final ReservoirComplexType reservoir) {
		// Stores the reference as given; passing null removes the reservoir part.
		this._reservoir = reservoir;
	}

	/**
	* Method unmarshal.
	* 
	* @param reader
	* @return the unmarshaled
	* nl.ixvodex.fews.castor.ReservoirModelComplexType
	*/
	public static ReservoirModelComplexType unmarshalReservoirModelComplexType(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Reads a whole document with this model at the root; schema violations raise
		// ValidationException.
		return (ReservoirModelComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReservoirModelComplexType.class, reader);
	}

	/**
	* 
	* 
	* @throws org.exolab.castor.xml.ValidationException if this
	* object is an invalid instance according to the schema
	*/
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// A fresh Validator per call.
		validator.validate(this);
	}

}
