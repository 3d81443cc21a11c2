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
 * Class CorrelationEventSetsComplexType.
 */
public class CorrelationEventSetsComplexType implements Serializable 
{

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/



	private ArrayList _correlationEventSetList = new ArrayList();

	/**
	 * Optional free text, null until setComment is called; setComment also accepts null.
	 */
	private String _comment;



	//-----------/
	//- Methods -/
	//-----------/



	/**
	 * Method addCorrelationEventSet.
	 * 
	 * @param vCorrelationEventSet
	 */
	public void addCorrelationEventSet(
			final CorrelationEventSetComplexType vCorrelationEventSet)
			throws IndexOutOfBoundsException {
		// The list is raw, but every add and set path takes a CorrelationEventSetComplexType, so
		// the casts in the getters hold. Null entries are accepted and kept.
		this._correlationEventSetList.add(vCorrelationEventSet);
	}



	/**
	 * Method addCorrelationEventSet.
	 * 
	 * @param vCorrelationEventSet
	 */
	public void addCorrelationEventSet(final int index,
			final CorrelationEventSetComplexType vCorrelationEventSet)
			throws IndexOutOfBoundsException {
		// Valid positions run from 0 to the current size. An index equal to size appends; anything
		// outside that range makes ArrayList throw IndexOutOfBoundsException and the list stays
		// unchanged.
		this._correlationEventSetList.add(index, vCorrelationEventSet);
	} // -- void addCorrelationEventSet(int, CorrelationEventSet)



	public void clearCorrelationEventSet() {
		// Empties the list in place; arrays returned earlier by getCorrelationEventSet keep their
		// contents.
		this._correlationEventSetList.clear();
	} // -- void clearCorrelationEventSet()



	/**
	 * Method enumerateCorrelationEventSet.
	 * 
	 * @return an Enumeration over all
	 *         include elements of type CorrelationEventSet
	 */
	public Enumeration enumerateCorrelationEventSet() {
		// The enumeration walks a live iterator over the list, so adding or removing entries
		// before it finishes makes the next step throw ConcurrentModificationException.
		return new IteratorEnumeration(this._correlationEventSetList.iterator());
	} // -- Enumeration enumerateCorrelationEventSet()



	/**
	 * Returns the value of field 'comment'.
	 * 
	 * @return the value of field 'comment'.
	 */
	public String getComment() {
		return this._comment;
	} // -- String getComment()



	/**
	 * Method getCorrelationEventSet.
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside
	 *             the bounds of the collection
	 * @return the value of the CorrelationEventSet at the given index
	 */
	public CorrelationEventSetComplexType getCorrelationEventSet(final int index)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _correlationEventSetList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// An entry added as null comes back as null.
		return (CorrelationEventSetComplexType) _correlationEventSetList
				.get(index);
	} // -- CorrelationEventSet getCorrelationEventSet(int)



	/**
	 * Method getCorrelationEventSet.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return this collection as an Array
	 */
	public CorrelationEventSetComplexType[] getCorrelationEventSet() {
		final int size = this._correlationEventSetList.size();
		// A new array is built on every call. It is zero-length when the list is empty and never
		// null. It shares the element objects, but writing into it does not change the list.
		final CorrelationEventSetComplexType[] mArray = new CorrelationEventSetComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (CorrelationEventSetComplexType) this._correlationEventSetList
					.get(index);
		}
		return mArray;
	} // -- CorrelationEventSet[] getCorrelationEventSet()



	/**
	 * Method getCorrelationEventSetCount.
	 * 
	 * @return the size of this collection
	 */
	public int getCorrelationEventSetCount() {
		return this._correlationEventSetList.size();
	} // -- int getCorrelationEventSetCount()



	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (final ValidationException vex) {
			// Only ValidationException becomes false; any other exception from validate still
			// propagates.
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
	 * Method removeCorrelationEventSet.
	 * 
	 * @param vCorrelationEventSet
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeCorrelationEventSet(
			final CorrelationEventSetComplexType vCorrelationEventSet) {
		// Removes only the first entry equal to the argument, so a duplicate needs one call per
		// copy. Returns false when nothing matches.
		final boolean removed = _correlationEventSetList
				.remove(vCorrelationEventSet);
		return removed;
	} // -- boolean removeCorrelationEventSet(CorrelationEventSet)



	/**
	 * Sets the value of field 'comment'.
	 * 
	 * @param comment
	 *            the value of field 'comment'.
	 */
	public void setComment(final String comment) {
		this._comment = comment;
	} // -- void setComment(String)



	/**
	 * Method setCorrelationEventSet.
	 * 
	 * @param index
	 * @param vCorrelationEventSet
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside
	 *             the bounds of the collection
	 */
	public void setCorrelationEventSet(final int index,
			final CorrelationEventSetComplexType vCorrelationEventSet)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _correlationEventSetList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces the entry at index and keeps the size; it never inserts.
		_correlationEventSetList.set(index, vCorrelationEventSet);
	} // -- void setCorrelationEventSet(int, CorrelationEventSet)



	/**
	 * Method setCorrelationEventSet.
	 * 
	 * @param correlationEventSetArray
	 */
	public void setCorrelationEventSet(
			final CorrelationEventSetComplexType[] correlationEventSetArray) {
		// -- copy array
		_correlationEventSetList.clear();

		// The list is cleared before this loop, so a null array throws NullPointerException with
		// the list already empty. Only references are copied; later writes to the array do not
		// reach the list.
		for (int i = 0; i < correlationEventSetArray.length; i++) {
			this._correlationEventSetList.add(correlationEventSetArray[i]);
		}
	} // -- void setCorrelationEventSet(CorrelationEventSet)



	/**
	 * Method unmarshalCorrelationEventSetsComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.CorrelationEventSetsComplexType
	 */
	public static CorrelationEventSetsComplexType unmarshalCorrelationEventSetsComplexType(
			final java.io.Reader reader) throws MarshalException,
			ValidationException {
		// The unmarshaller is bound to this class, which makes the cast match.
		return (CorrelationEventSetsComplexType) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.CorrelationEventSetsComplexType.class,
				reader);
	} // -- nl.ixvodex.fews.castor.CorrelationEventSetsComplexType
	// unmarshalCorrelationEventSetsComplexType(java.io.Reader)



	/**
	 * Method validate.
	 */
	public void validate() throws ValidationException {
		// A fresh Validator is created on each call, so no state carries over between validations.
		final Validator validator = new Validator();
		validator.validate(this);
	} // -- void validate()
}
