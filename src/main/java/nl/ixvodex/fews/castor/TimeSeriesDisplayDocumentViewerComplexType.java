package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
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
 * Class TimeSeriesDisplayDocumentViewerComplexType.
 */
public class TimeSeriesDisplayDocumentViewerComplexType implements Serializable
{

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private ArrayList _externalImagesSourceList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public TimeSeriesDisplayDocumentViewerComplexType() {
		super();
		// The list starts empty and is never null after construction, so the array getter returns
		// an empty array rather than null.
		_externalImagesSourceList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	public void addExternalImagesSource(final ExternalImagesSourceComplexType vExternalImagesSource)
			throws IndexOutOfBoundsException {
		// Appends at the end. Null entries and duplicates are kept as given, and this one-argument
		// add does not throw the declared exception.
		_externalImagesSourceList.add(vExternalImagesSource);
	}

	public void addExternalImagesSource(final int index, final ExternalImagesSourceComplexType vExternalImagesSource)
			throws IndexOutOfBoundsException {
		// Inserts at index and shifts later entries right. ArrayList throws
		// IndexOutOfBoundsException when index is below 0 or above size.
		_externalImagesSourceList.add(index, vExternalImagesSource);
	}

	/**
	 * Method clearExternalImagesSource.
	 */
	public void clearExternalImagesSource() {
		_externalImagesSourceList.clear();
	}

	/**
	 * Method enumerateExternalImagesSource.
	 * 
	 * @return an Enumeration over all ExternalImagesSourceComplexType
	 *         elements
	 */
	public Enumeration enumerateExternalImagesSource() {
		// Wraps the live iterator. Changing the list while enumerating makes the iterator fail
		// with ConcurrentModificationException.
		return new IteratorEnumeration(_externalImagesSourceList.iterator());
	}

	/**
	 * Method getExternalImagesSource.
	 * 
	 * @param index
	 * @return the value of the ExternalImagesSourceComplexType
	 *         at the given index
	 */
	public ExternalImagesSourceComplexType getExternalImagesSource(final int index) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _externalImagesSourceList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast relies on the list holding only ExternalImagesSourceComplexType, which the
		// typed add and set methods keep.
		return (ExternalImagesSourceComplexType) _externalImagesSourceList.get(index);
	}

	/**
	 * Method getExternalImagesSource.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public ExternalImagesSourceComplexType[] getExternalImagesSource() {
		// Returns a new array. Changing the array leaves the list alone, but the elements are the
		// same objects.
		final int size = _externalImagesSourceList.size();
		final ExternalImagesSourceComplexType[] mArray = new ExternalImagesSourceComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ExternalImagesSourceComplexType) _externalImagesSourceList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getExternalImagesSourceCount.
	 * 
	 * @return the size of this collection
	 */
	public int getExternalImagesSourceCount() {
		return _externalImagesSourceList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException becomes false. Other runtime exceptions from validate
		// propagate.
		try {
			validate();
		}
		catch (final ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown
	 *             during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according
	 *             to the schema
	 */
	public void marshal(final Writer out)
			throws MarshalException, ValidationException {
		// Castor may throw ValidationException when this object breaks the schema rules, for
		// example an empty externalImagesSource list.
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according
	 *             to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown
	 *             during marshaling
	 */
	public void marshal(final ContentHandler handler) throws IOException,
			MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeExternalImagesSource.
	 * 
	 * @param vExternalImagesSource
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeExternalImagesSource(final ExternalImagesSourceComplexType vExternalImagesSource) {
		// Removes the first entry equal to the argument. Returns false when no entry matches.
		boolean removed = _externalImagesSourceList.remove(vExternalImagesSource);
		return removed;
	}

	public void setExternalImagesSource(final int index, final ExternalImagesSourceComplexType vExternalImagesSource)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _externalImagesSourceList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces one entry. The list size does not change.
		_externalImagesSourceList.set(index, vExternalImagesSource);
	}

	/**
	 * The list is cleared before the loop, so a null array throws NullPointerException and leaves
	 * the list empty.
	 */
	public void setExternalImagesSource(final ExternalImagesSourceComplexType[] vExternalImagesSourceArray) {
		// -- copy array
		_externalImagesSourceList.clear();

		for (int i = 0; i < vExternalImagesSourceArray.length; i++) {
			this._externalImagesSourceList.add(vExternalImagesSourceArray[i]);
		}
	}

	/**
	 * Method unmarshalTimeSeriesDisplayDocumentViewerComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown
	 *             during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according
	 *             to the schema
	 * @return the unmarshaled
	 *         TimeSeriesDisplayDocumentViewerComplexType
	 */
	public static TimeSeriesDisplayDocumentViewerComplexType unmarshalTimeSeriesDisplayDocumentViewerComplexType(
			final Reader reader) throws MarshalException,
					ValidationException {
		// The cast assumes the XML root maps to this class. Any other root throws
		// ClassCastException.
		return (TimeSeriesDisplayDocumentViewerComplexType) Unmarshaller.unmarshal(TimeSeriesDisplayDocumentViewerComplexType.class,
				reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according
	 *             to the schema
	 */
	public void validate() throws ValidationException {
		// A new Validator on each call keeps no state between runs. It applies the descriptor
		// rules, including minOccurs 1 for externalImagesSource.
		final Validator validator = new Validator();
		validator.validate(this);
	}
}
