/*
 * Holds the content of a secondary-validation element as two ordered lists, variable definitions
 * and choice entries, and binds it to XML through Castor. Callers fill or edit the lists with the
 * add, set, remove and clear methods. They read the lists back by index, as fresh arrays or as
 * enumerations, and then marshal the object to a Writer or a SAX ContentHandler.
 * unmarshalSecondaryValidationComplexType builds an instance from XML read from a Reader. validate
 * and isValid run Castor's Validator over the whole object, and the marshal methods also declare
 * ValidationException.
 */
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
 * Both lists are raw ArrayLists, so only the typed add and set signatures keep the expected
 * element types in them, and every getter casts on that basis.
 */
public class SecondaryValidationComplexType implements Serializable {
	/**
	 * Keeps variable definitions in insertion order; as with any ArrayList, duplicates and nulls
	 * are accepted.
	 */
	private ArrayList _variableDefinitionList = new ArrayList();
	/**
	 * Keeps choice entries in insertion order, with duplicates and nulls accepted, independently
	 * of the variable definition list.
	 */
	private ArrayList _secondaryValidationComplexTypeChoiceList = new ArrayList();

	public SecondaryValidationComplexType() {

	}

	/**
	 * Appends at the end; ArrayList.add(Object) does not throw IndexOutOfBoundsException, whatever
	 * the declared clause says.
	 */
	public void addSecondaryValidationComplexTypeChoice(
			final SecondaryValidationComplexTypeChoice vSecondaryValidationComplexTypeChoice)
			throws IndexOutOfBoundsException {
		this._secondaryValidationComplexTypeChoiceList
				.add(vSecondaryValidationComplexTypeChoice);
	}

	/**
	 * Inserts at index and shifts later entries right; index may run from 0 to size, so with 3
	 * entries index 3 appends and index 4 throws.
	 */
	public void addSecondaryValidationComplexTypeChoice(
			final int index,
			final SecondaryValidationComplexTypeChoice vSecondaryValidationComplexTypeChoice)
			throws IndexOutOfBoundsException {
		this._secondaryValidationComplexTypeChoiceList.add(index,
				vSecondaryValidationComplexTypeChoice);
	}

	public void addVariableDefinition(
			final SecondaryValidationVariableDefinitionComplexType vVariableDefinition)
			throws IndexOutOfBoundsException {
		this._variableDefinitionList.add(vVariableDefinition);
	}

	public void addVariableDefinition(
			final int index,
			final SecondaryValidationVariableDefinitionComplexType vVariableDefinition)
			throws IndexOutOfBoundsException {
		this._variableDefinitionList.add(index, vVariableDefinition);
	}

	public void clearSecondaryValidationComplexTypeChoice() {
		this._secondaryValidationComplexTypeChoiceList.clear();
	}

	public void clearVariableDefinition() {
		this._variableDefinitionList.clear();
	}

	/**
	 * Wraps a live iterator over the list, not a copy; ArrayList iterators are fail-fast, so
	 * changing the list while the enumeration is in use makes the next step throw
	 * ConcurrentModificationException.
	 */
	public Enumeration enumerateSecondaryValidationComplexTypeChoice() {
		return new IteratorEnumeration(
				this._secondaryValidationComplexTypeChoiceList.iterator());
	}

	public Enumeration enumerateVariableDefinition() {
		return new IteratorEnumeration(this._variableDefinitionList.iterator());
	}

	public SecondaryValidationComplexTypeChoice getSecondaryValidationComplexTypeChoice(
			final int index) throws IndexOutOfBoundsException {
		// Rejects negative indices here; an index equal to the size passes this test but
		// ArrayList.get rejects it, so both cases end in IndexOutOfBoundsException.
		if ((index < 0)
				|| (index > this._secondaryValidationComplexTypeChoiceList
						.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (SecondaryValidationComplexTypeChoice) this._secondaryValidationComplexTypeChoiceList
				.get(index);
	}

	/**
	 * Copies into a new array of exactly the current size, so an empty list gives a zero-length
	 * array. Changing the array does not touch the list, but the elements are the same objects.
	 */
	public SecondaryValidationComplexTypeChoice[] getSecondaryValidationComplexTypeChoice() {
		final int size = this._secondaryValidationComplexTypeChoiceList.size();
		final SecondaryValidationComplexTypeChoice[] mArray = new SecondaryValidationComplexTypeChoice[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (SecondaryValidationComplexTypeChoice) this._secondaryValidationComplexTypeChoiceList
					.get(index);
		}

		return mArray;
	}

	public int getSecondaryValidationComplexTypeChoiceCount() {
		return this._secondaryValidationComplexTypeChoiceList.size();
	}

	public SecondaryValidationVariableDefinitionComplexType getVariableDefinition(
			final int index) throws IndexOutOfBoundsException {
		// Negative indices fail here, and an index at or past the size fails inside ArrayList.get,
		// so valid indices run from 0 to size minus 1.
		if ((index < 0) || (index > this._variableDefinitionList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (SecondaryValidationVariableDefinitionComplexType) this._variableDefinitionList
				.get(index);
	}

	/**
	 * Returns a detached array whose length equals getVariableDefinitionCount at the time of the
	 * call; it holds the same definition objects as the list.
	 */
	public SecondaryValidationVariableDefinitionComplexType[] getVariableDefinition() {
		final int size = this._variableDefinitionList.size();
		final SecondaryValidationVariableDefinitionComplexType[] mArray = new SecondaryValidationVariableDefinitionComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (SecondaryValidationVariableDefinitionComplexType) this._variableDefinitionList
					.get(index);
		}

		return mArray;
	}

	public int getVariableDefinitionCount() {
		return this._variableDefinitionList.size();
	}

	/**
	 * Turns a ValidationException from validate into false; any other exception still propagates
	 * to the caller.
	 */
	public boolean isValid() {
		try {
			this.validate();
		} catch (final ValidationException vex) {
			return false;
		}

		return true;
	}

	/**
	 * Castor writes this object as XML to the writer; the caller owns the writer and must flush or
	 * close it.
	 */
	public void marshal(final Writer out) throws MarshalException,
			ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(final ContentHandler handler)
			throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * ArrayList.remove(Object) removes only the first entry equal to the argument and returns
	 * false when nothing matches.
	 */
	public boolean removeSecondaryValidationComplexTypeChoice(
			final SecondaryValidationComplexTypeChoice vSecondaryValidationComplexTypeChoice) {
		final boolean removed = this._secondaryValidationComplexTypeChoiceList
				.remove(vSecondaryValidationComplexTypeChoice);
		return removed;
	}

	public boolean removeVariableDefinition(
			final SecondaryValidationVariableDefinitionComplexType vVariableDefinition) {
		final boolean removed = this._variableDefinitionList
				.remove(vVariableDefinition);
		return removed;
	}

	public void setSecondaryValidationComplexTypeChoice(
			final int index,
			final SecondaryValidationComplexTypeChoice vSecondaryValidationComplexTypeChoice)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0)
				|| (index > this._secondaryValidationComplexTypeChoiceList
						.size())) {
			throw new IndexOutOfBoundsException();
		}

		this._secondaryValidationComplexTypeChoiceList.set(index,
				vSecondaryValidationComplexTypeChoice);
	}

	/**
	 * Replaces the whole list with the array contents, in array order.
	 */
	public void setSecondaryValidationComplexTypeChoice(
			final SecondaryValidationComplexTypeChoice[] secondaryValidationComplexTypeChoiceArray) {
		// -- copy array
		this._secondaryValidationComplexTypeChoiceList.clear();

		// The list is already cleared when the array is read, so a null array throws
		// NullPointerException and leaves the list empty.
		for (int i = 0; i < secondaryValidationComplexTypeChoiceArray.length; i++) {
			this._secondaryValidationComplexTypeChoiceList
					.add(secondaryValidationComplexTypeChoiceArray[i]);
		}
	}

	public void setVariableDefinition(
			final int index,
			final SecondaryValidationVariableDefinitionComplexType vVariableDefinition)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > this._variableDefinitionList.size())) {
			throw new IndexOutOfBoundsException();
		}

		this._variableDefinitionList.set(index, vVariableDefinition);
	}

	public void setVariableDefinition(
			final SecondaryValidationVariableDefinitionComplexType[] variableDefinitionArray) {
		// -- copy array
		this._variableDefinitionList.clear();

		for (int i = 0; i < variableDefinitionArray.length; i++) {
			this._variableDefinitionList.add(variableDefinitionArray[i]);
		}
	}

	/**
	 * Castor reads XML from the reader and builds a new instance, which is cast back to this type.
	 */
	public static SecondaryValidationComplexType unmarshalSecondaryValidationComplexType(
			final Reader reader) throws MarshalException,
			ValidationException {
		return (SecondaryValidationComplexType) Unmarshaller.unmarshal(
				SecondaryValidationComplexType.class, reader);
	}

	public void validate() throws ValidationException {
		// A new Validator is made on each call and holds no state between validations.
		final Validator validator = new Validator();
		validator.validate(this);
	}
}
