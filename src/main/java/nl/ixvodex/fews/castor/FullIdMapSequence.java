package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class FullIdMapSequence.
 */
@SuppressWarnings("serial")
public class FullIdMapSequence implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _fullIdMapSequenceChoiceList.
	 */
	private java.util.ArrayList _fullIdMapSequenceChoiceList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public FullIdMapSequence() {
		super();
		// The list is created once here and never replaced, so no method needs a null check. An
		// empty list writes no choice elements.
		_fullIdMapSequenceChoiceList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addFullIdMapSequenceChoice.
	 * 
	 * @param vFullIdMapSequenceChoice
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addFullIdMapSequenceChoice(final FullIdMapSequenceChoice vFullIdMapSequenceChoice)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. List order is the order in which the choices are marshalled.
		// ArrayList accepts null, so a null entry is stored as-is.
		_fullIdMapSequenceChoiceList.add(vFullIdMapSequenceChoice);
	}

	/**
	 * Method addFullIdMapSequenceChoice.
	 * 
	 * @param index
	 * @param vFullIdMapSequenceChoice
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addFullIdMapSequenceChoice(final int index,
			final FullIdMapSequenceChoice vFullIdMapSequenceChoice) throws java.lang.IndexOutOfBoundsException {
		// ArrayList allows an index equal to the current size, which appends. Later elements shift
		// one place to the right.
		_fullIdMapSequenceChoiceList.add(index, vFullIdMapSequenceChoice);
	}

	/**
	 * Method clearFullIdMapSequenceChoice.
	 */
	public void clearFullIdMapSequenceChoice() {
		_fullIdMapSequenceChoiceList.clear();
	}

	/**
	 * Method enumerateFullIdMapSequenceChoice.
	 * 
	 * @return an Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumerateFullIdMapSequenceChoice() {
		// The enumeration reads through the list's own iterator rather than a copy, so the list
		// should not be changed while enumerating.
		return new IteratorEnumeration(_fullIdMapSequenceChoiceList.iterator());
	}

	/**
	 * Method getFullIdMapSequenceChoice.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the FullIdMapSequenceChoice at the given index
	 */
	public FullIdMapSequenceChoice getFullIdMapSequenceChoice(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _fullIdMapSequenceChoiceList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (FullIdMapSequenceChoice) _fullIdMapSequenceChoiceList.get(index);
	}

	/**
	 * Method getFullIdMapSequenceChoice.Returns the contents of the collection
	 * in an Array.
	 * 
	 * @return FullIdMapSequenceChoice[] with the contents of the collection in
	 *         an Array
	 */
	public FullIdMapSequenceChoice[] getFullIdMapSequenceChoice() {
		// Copies the element references into a new array. Changing the array does not change the
		// list, but the elements are shared. An empty list gives a zero-length array, never null.
		int size = _fullIdMapSequenceChoiceList.size();
		FullIdMapSequenceChoice[] array = new FullIdMapSequenceChoice[size];
		for (int index = 0; index < size; index++) {
			array[index] = (FullIdMapSequenceChoice) _fullIdMapSequenceChoiceList.get(index);
		}
		return array;
	}

	/**
	 * Method getFullIdMapSequenceChoiceCount.
	 * 
	 * @return the size of this collection
	 */
	public int getFullIdMapSequenceChoiceCount() {
		return _fullIdMapSequenceChoiceList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only a ValidationException becomes false. Any other exception from validate() still
		// reaches the caller.
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(final java.io.Writer out) throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException,
			ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeFullIdMapSequenceChoice.
	 * 
	 * @param vFullIdMapSequenceChoice
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeFullIdMapSequenceChoice(final FullIdMapSequenceChoice vFullIdMapSequenceChoice) {
		// Matches with equals and removes only the first match, so a duplicate stays in the list.
		final boolean removed = _fullIdMapSequenceChoiceList.remove(vFullIdMapSequenceChoice);
		return removed;
	}

	/**
	 * Method setFullIdMapSequenceChoice.
	 * 
	 * @param index
	 * @param vFullIdMapSequenceChoice
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setFullIdMapSequenceChoice(final int index, final FullIdMapSequenceChoice vFullIdMapSequenceChoice)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _fullIdMapSequenceChoiceList.size())) {
			throw new IndexOutOfBoundsException();
		}

		_fullIdMapSequenceChoiceList.set(index, vFullIdMapSequenceChoice);
	}

	/**
	 * Method setFullIdMapSequenceChoice.
	 * 
	 * @param fullIdMapSequenceChoiceArray
	 */
	public void setFullIdMapSequenceChoice(final FullIdMapSequenceChoice[] fullIdMapSequenceChoiceArray) {
		// -- copy array
		_fullIdMapSequenceChoiceList.clear();

		// The list is already cleared when this loop starts. A null array therefore throws
		// NullPointerException after the previous contents are gone. Null entries in the array are
		// copied as they are.
		for (int i = 0; i < fullIdMapSequenceChoiceArray.length; i++) {
			_fullIdMapSequenceChoiceList.add(fullIdMapSequenceChoiceArray[i]);
		}
	}

	/**
	 * Method unmarshalFullIdMapSequence.
	 * 
	 * @param reader
	 * @return the unmarshaled FullIdMapSequence
	 */
	public static FullIdMapSequence unmarshalFullIdMapSequence(final java.io.Reader reader) throws MarshalException,
			ValidationException {
		// The cast holds because the unmarshaller is asked for this exact class.
		return (FullIdMapSequence) Unmarshaller.unmarshal(FullIdMapSequence.class, reader);
	}

	/**
	 * Method validate.
	 */
	public void validate() throws ValidationException {
		// A new Validator is made on each call, so no validation state carries over between calls.
		final Validator validator = new Validator();
		validator.validate(this);
	}

}
