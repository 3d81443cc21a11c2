package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class CorrelationSetsComplexType.
 */
public class CorrelationSetsComplexType implements Serializable {

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/


	private String _version = "1.1";



	/**
	 * Not initialised here; the constructor creates it, so every instance has a non-null list.
	 */
	private ArrayList _correlationSetList;

	//----------------/
	//- Constructors -/
	//----------------/

	public CorrelationSetsComplexType() {
		// Repeats the "1.1" already given by the field initializer. setVersion can replace it
		// later, including with null.
		setVersion("1.1");
		_correlationSetList = new ArrayList();
	} //-- nl.ixvodex.fews.castor.CorrelationSetsComplexType()



	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method addCorrelationSet.
	 * 
	 * @param vCorrelationSet
	 */
	public void addCorrelationSet(
			final CorrelationSetComplexType vCorrelationSet)
			throws IndexOutOfBoundsException {
		// The list is raw, but every add and set path takes CorrelationSetComplexType, so the
		// casts in the getters hold. Null entries are accepted.
		this._correlationSetList.add(vCorrelationSet);
	}

	/**
	 * Method addCorrelationSet.
	 * 
	 * @param vCorrelationSet
	 */
	public void addCorrelationSet(final int index,
			final CorrelationSetComplexType vCorrelationSet)
			throws IndexOutOfBoundsException {
		// The allowed index runs from 0 through size; size appends. Other values make ArrayList
		// throw IndexOutOfBoundsException with no change.
		this._correlationSetList.add(index, vCorrelationSet);
	} // -- void addCorrelationSet(int, CorrelationSet)

	public void clearCorrelationSet() {
		this._correlationSetList.clear();
	} // -- void clearCorrelationSet()

	/**
	 * Method enumerateCorrelationSet.
	 * 
	 * @return an Enumeration over all
	 *         possible elements of this collection
	 */
	public Enumeration enumerateCorrelationSet() {
		// Uses a live iterator: changing the list mid-enumeration makes the next step throw
		// ConcurrentModificationException.
		return new IteratorEnumeration(this._correlationSetList.iterator());
	} // -- Enumeration enumerateCorrelationSet()

	/**
	 * Method getCorrelationSet.
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside
	 *             the bounds of the collection
	 * @return the value of the CorrelationSet at the
	 *         given index
	 */
	public CorrelationSetComplexType getCorrelationSet(final int index)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _correlationSetList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (CorrelationSetComplexType) _correlationSetList.get(index);
	} // -- CorrelationSet getCorrelationSet(int)

	/**
	 * Method getCorrelationSet.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public CorrelationSetComplexType[] getCorrelationSet() {
		final int size = this._correlationSetList.size();
		// A new array is built each call. It is zero-length when empty, never null, and its
		// elements are shared with the list.
		final CorrelationSetComplexType[] mArray = new CorrelationSetComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (CorrelationSetComplexType) this._correlationSetList
					.get(index);
		}
		return mArray;
	} // -- CorrelationSet[] getCorrelationSet()

	/**
	 * Method getCorrelationSetCount.
	 * 
	 * @return the size of this collection
	 */
	public int getCorrelationSetCount() {
		return this._correlationSetList.size();
	} // -- int getCorrelationSetCount()

	/**
	 * Returns the value of field 'version'.
	 * 
	 * @return the value of field 'version'.
	 */
	public String getVersion() {
		// A newly constructed instance returns "1.1" here until setVersion is called.
		return this._version;
	} // -- String getVersion()

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to
	 *         the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (final ValidationException vex) {
			// Only ValidationException becomes false; other exceptions propagate.
			return false;
		}
		return true;
	} // -- boolean isValid()

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(final Writer out) throws MarshalException,
	ValidationException {
		Marshaller.marshal(this, out);
	} // -- void marshal(Writer)

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(final ContentHandler handler) throws IOException,
	MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	} // -- void marshal(ContentHandler)

	/**
	 * Method removeCorrelationSet.
	 * 
	 * @param vCorrelationSet
	 * @return true if the object was removed from the
	 *         collection.
	 */
	public boolean removeCorrelationSet(
			final CorrelationSetComplexType vCorrelationSet) {
		// Removes only the first equal entry, so a set added twice needs two calls. Returns false
		// when absent.
		final boolean removed = _correlationSetList.remove(vCorrelationSet);
		return removed;
	} // -- boolean removeCorrelationSet(CorrelationSet)

	/**
	 * Method setCorrelationSet.
	 * 
	 * @param index
	 * @param vCorrelationSet
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside
	 *             the bounds of the collection
	 */
	public void setCorrelationSet(final int index,
			final CorrelationSetComplexType vCorrelationSet)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _correlationSetList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place; the count is unchanged.
		_correlationSetList.set(index, vCorrelationSet);
	} // -- void setCorrelationSet(int, CorrelationSet)

	/**
	 * Method setCorrelationSet.
	 * 
	 * @param correlationSetArray
	 */
	public void setCorrelationSet(
			final CorrelationSetComplexType[] correlationSetArray) {
		// -- copy array
		_correlationSetList.clear();

		// Runs after the clear, so a null array throws NullPointerException with the list empty.
		// Only references are copied.
		for (int i = 0; i < correlationSetArray.length; i++) {
			this._correlationSetList.add(correlationSetArray[i]);
		}
	} // -- void setCorrelationSet(CorrelationSet)

	/**
	 * Sets the value of field 'version'.
	 * 
	 * @param version
	 *            the value of field 'version'.
	 */
	public void setVersion(final String version) {
		this._version = version;
	} // -- void setVersion(String)

	/**
	 * Method unmarshalCorrelationSetsComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.CorrelationSetsComplexType
	 */
	public static CorrelationSetsComplexType unmarshalCorrelationSetsComplexType(
			final java.io.Reader reader) throws MarshalException,
			ValidationException {
		return (CorrelationSetsComplexType) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.CorrelationSetsComplexType.class, reader);
	} // -- nl.ixvodex.fews.castor.CorrelationSetsComplexType
	// unmarshalCorrelationSetsComplexType(java.io.Reader)

	/**
	 * Method validate.
	 */
	public void validate() throws ValidationException {
		// A new Validator is created per call.
		final Validator validator = new Validator();
		validator.validate(this);
	} // -- void validate()
}
