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
 * Class CorrelationSetComplexType.
 */
public class CorrelationSetComplexType implements Serializable {

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private ArrayList _inputTimeSerieSetList = new ArrayList();

	/**
	 * Single child, null until setCorrelation is called. The getter returns this same object, not
	 * a copy.
	 */
	private CorrelationComplexType _correlation;

	/**
	 * Kept apart from the input list: setting it does not add to _inputTimeSerieSetList, and the
	 * same object can appear in both.
	 */
	private TimeSeriesSetComplexType _outputTimeSerieSet;


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method addInputTimeSerieSet.
	 * 
	 * @param vInputTimeSerieSet
	 */
	public void addInputTimeSerieSet(
			final TimeSeriesSetComplexType vInputTimeSerieSet)
			throws IndexOutOfBoundsException {
		// The list is raw, but both add methods and both set methods take
		// TimeSeriesSetComplexType, so the casts in the getters hold. Null entries are accepted.
		this._inputTimeSerieSetList.add(vInputTimeSerieSet);
	}

	/**
	 * Method addInputTimeSerieSet.
	 * 
	 * @param vInputTimeSerieSet
	 */
	public void addInputTimeSerieSet(
			final int index,
			final TimeSeriesSetComplexType vInputTimeSerieSet)
			throws IndexOutOfBoundsException {
		// The index may run from 0 through the current size; size appends. Outside that range
		// ArrayList throws IndexOutOfBoundsException and the list is left as it was.
		this._inputTimeSerieSetList.add(index, vInputTimeSerieSet);
	} // -- void addInputTimeSerieSet(int, TimeSeriesSet)

	public void clearInputTimeSerieSet() {
		// Only the input list is emptied; the correlation and the output set are kept.
		this._inputTimeSerieSetList.clear();
	} // -- void clearInputTimeSerieSet()

	/**
	 * Method enumerateInputTimeSerieSet.
	 * 
	 * @return an Enumeration over all
	 *         possible elements of this collection
	 */
	public Enumeration enumerateInputTimeSerieSet() {
		// Uses a live iterator: adding or removing inputs while enumerating makes the next step
		// throw ConcurrentModificationException.
		return new IteratorEnumeration(this._inputTimeSerieSetList.iterator());
	} // -- Enumeration enumerateInputTimeSerieSet()

	/**
	 * Returns the value of field 'correlation'.
	 * 
	 * @return the value of field 'correlation'.
	 */
	public CorrelationComplexType getCorrelation() {
		return this._correlation;
	} // -- CorrelationComplexType getCorrelation()

	/**
	 * Method getInputTimeSerieSet.
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside
	 *             the bounds of the collection
	 * @return the value of the TimeSeriesSet at the
	 *         given index
	 */
	public TimeSeriesSetComplexType getInputTimeSerieSet(final int index)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _inputTimeSerieSetList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (TimeSeriesSetComplexType) _inputTimeSerieSetList.get(index);
	} // -- TimeSeriesSet getInputTimeSerieSet(int)

	/**
	 * Method getInputTimeSerieSet.Returns the contents of
	 * the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public TimeSeriesSetComplexType[] getInputTimeSerieSet() {
		final int size = this._inputTimeSerieSetList.size();
		// A new array is built on every call. It is zero-length for an empty list, never null, and
		// shares the element objects with the list.
		final TimeSeriesSetComplexType[] mArray = new TimeSeriesSetComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (TimeSeriesSetComplexType) this._inputTimeSerieSetList
					.get(index);
		}
		return mArray;
	} // -- TimeSeriesSet[] getInputTimeSerieSet()

	/**
	 * Method getInputTimeSerieSetCount.
	 * 
	 * @return the size of this collection
	 */
	public int getInputTimeSerieSetCount() {
		return this._inputTimeSerieSetList.size();
	} // -- int getInputTimeSerieSetCount()

	/**
	 * Returns the value of field 'outputTimeSerieSet'.
	 * 
	 * @return the value of field 'outputTimeSerieSet'.
	 */
	public TimeSeriesSetComplexType getOutputTimeSerieSet() {
		return this._outputTimeSerieSet;
	} // -- TimeSeriesSetComplexType getOutputTimeSerieSet()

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
			// Only ValidationException turns into false; other exceptions still propagate.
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
	 * Method removeInputTimeSerieSet.
	 * 
	 * @param vInputTimeSerieSet
	 * @return true if the object was removed from the
	 *         collection.
	 */
	public boolean removeInputTimeSerieSet(
			final TimeSeriesSetComplexType vInputTimeSerieSet) {
		// Removes only the first input equal to the argument; returns false when none matches.
		final boolean removed = _inputTimeSerieSetList
				.remove(vInputTimeSerieSet);
		return removed;
	} // -- boolean removeInputTimeSerieSet(TimeSeriesSet)

	/**
	 * Sets the value of field 'correlation'.
	 * 
	 * @param correlation
	 *            the value of field 'correlation'.
	 */
	public void setCorrelation(final CorrelationComplexType correlation) {
		this._correlation = correlation;
	} // -- void setCorrelation(CorrelationComplexType)

	/**
	 * Method setInputTimeSerieSet.
	 * 
	 * @param index
	 * @param vInputTimeSerieSet
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside
	 *             the bounds of the collection
	 */
	public void setInputTimeSerieSet(
			final int index,
			final TimeSeriesSetComplexType vInputTimeSerieSet)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _inputTimeSerieSetList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place without changing the count or the order of the other inputs.
		_inputTimeSerieSetList.set(index, vInputTimeSerieSet);
	} // -- void setInputTimeSerieSet(int, TimeSeriesSet)

	/**
	 * Method setInputTimeSerieSet.
	 * 
	 * @param inputTimeSerieSetArray
	 */
	public void setInputTimeSerieSet(
			final TimeSeriesSetComplexType[] inputTimeSerieSetArray) {
		// -- copy array
		_inputTimeSerieSetList.clear();

		// Runs after the clear, so a null array throws NullPointerException and leaves no inputs.
		// The array's order is kept.
		for (int i = 0; i < inputTimeSerieSetArray.length; i++) {
			this._inputTimeSerieSetList.add(inputTimeSerieSetArray[i]);
		}
	} // -- void setInputTimeSerieSet(TimeSeriesSet)

	/**
	 * Sets the value of field 'outputTimeSerieSet'.
	 * 
	 * @param outputTimeSerieSet
	 *            the value of field 'outputTimeSerieSet'.
	 */
	public void setOutputTimeSerieSet(
			final TimeSeriesSetComplexType outputTimeSerieSet) {
		// Accepts null, which clears the output set.
		this._outputTimeSerieSet = outputTimeSerieSet;
	} // -- void setOutputTimeSerieSet(TimeSeriesSetComplexType)

	/**
	 * Method unmarshalCorrelationSetComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.CorrelationSetComplexType
	 */
	public static CorrelationSetComplexType unmarshalCorrelationSetComplexType(
			final java.io.Reader reader) throws MarshalException,
			ValidationException {
		// The unmarshaller is bound to this class, so the cast matches the returned object.
		return (CorrelationSetComplexType) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.CorrelationSetComplexType.class, reader);
	} // -- nl.ixvodex.fews.castor.CorrelationSetComplexType
	// unmarshalCorrelationSetComplexType(java.io.Reader)

	/**
	 * Method validate.
	 */
	public void validate() throws ValidationException {
		// A fresh Validator is created on each call.
		final Validator validator = new Validator();
		validator.validate(this);
	} // -- void validate()
}
