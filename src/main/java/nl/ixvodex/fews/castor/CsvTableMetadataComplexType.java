/*
 * Holds an ordered list of CsvTableMetadataComplexTypeChoice entries for Castor XML binding, with
 * accessors to add, insert, read, replace, remove and clear them. The single raw ArrayList is made
 * in the constructor and never replaced. Every accessor, the live enumeration and the array copy
 * therefore work on the same list. Marshal, unmarshal and validate hand the whole object to
 * Castor's static Marshaller and Unmarshaller and to a new Validator, and isValid reports
 * validate's outcome as a boolean.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class CsvTableMetadataComplexType implements Serializable {

	/**
	 * Raw list; the typed add and set methods keep every entry a CsvTableMetadataComplexTypeChoice
	 * or null, which the getters rely on when they cast.
	 */
	private ArrayList _csvTableMetadataComplexTypeChoiceList;


	public CsvTableMetadataComplexType() {
		super();
		_csvTableMetadataComplexTypeChoiceList = new ArrayList();
	}

	/**
	 * Appends at the end; ArrayList accepts duplicates and null, so both are stored as given.
	 */
	public void addCsvTableMetadataComplexTypeChoice(
			final CsvTableMetadataComplexTypeChoice vCsvTableMetadataComplexTypeChoice)
					throws IndexOutOfBoundsException {
		this._csvTableMetadataComplexTypeChoiceList.add(vCsvTableMetadataComplexTypeChoice);
	}

	/**
	 * Shifts later entries one place right; the index must lie from 0 to the size, for example 0
	 * to 2 on a two-entry list, or ArrayList throws IndexOutOfBoundsException.
	 */
	public void addCsvTableMetadataComplexTypeChoice(
			final int index,
			final CsvTableMetadataComplexTypeChoice vCsvTableMetadataComplexTypeChoice)
					throws IndexOutOfBoundsException {
		this._csvTableMetadataComplexTypeChoiceList.add(index, vCsvTableMetadataComplexTypeChoice);
	}

	public void clearCsvTableMetadataComplexTypeChoice(
	) {
		this._csvTableMetadataComplexTypeChoiceList.clear();
	}

	/**
	 * Wraps a live iterator, so changing the list while enumerating can throw
	 * ConcurrentModificationException on the next step.
	 */
	public Enumeration enumerateCsvTableMetadataComplexTypeChoice(
	) {
		return new org.exolab.castor.util.IteratorEnumeration(this._csvTableMetadataComplexTypeChoiceList.iterator());
	}

	public CsvTableMetadataComplexTypeChoice getCsvTableMetadataComplexTypeChoice(
			final int index)
					throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > this._csvTableMetadataComplexTypeChoiceList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (CsvTableMetadataComplexTypeChoice) _csvTableMetadataComplexTypeChoiceList.get(index);
	}

	/**
	 * toArray with a zero-length array returns a new array of the element type, empty when the
	 * list is, so changes to the result do not reach the list.
	 */
	public CsvTableMetadataComplexTypeChoice[] getCsvTableMetadataComplexTypeChoice(
	) {
		final CsvTableMetadataComplexTypeChoice[] array = new CsvTableMetadataComplexTypeChoice[0];
		return (CsvTableMetadataComplexTypeChoice[]) this._csvTableMetadataComplexTypeChoiceList.toArray(array);
	}

	public int getCsvTableMetadataComplexTypeChoiceCount(
	) {
		return this._csvTableMetadataComplexTypeChoiceList.size();
	}

	/**
	 * Any ValidationException becomes false, so the failing rule is not reported.
	 */
	public boolean isValid(
	) {
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(
			final java.io.Writer out)
					throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(
			final org.xml.sax.ContentHandler handler)
					throws java.io.IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Removes only the first entry equal to the argument by equals, and returns false when nothing
	 * matches.
	 */
	public boolean removeCsvTableMetadataComplexTypeChoice(
			final CsvTableMetadataComplexTypeChoice vCsvTableMetadataComplexTypeChoice) {
		return _csvTableMetadataComplexTypeChoiceList.remove(vCsvTableMetadataComplexTypeChoice);
	}

	public void setCsvTableMetadataComplexTypeChoice(
			final int index,
			final CsvTableMetadataComplexTypeChoice vCsvTableMetadataComplexTypeChoice)
					throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > this._csvTableMetadataComplexTypeChoiceList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_csvTableMetadataComplexTypeChoiceList.set(index, vCsvTableMetadataComplexTypeChoice);
	}

	/**
	 * Clears the list before copying, so a null array throws NullPointerException with the old
	 * entries already gone.
	 */
	public void setCsvTableMetadataComplexTypeChoice(
			final CsvTableMetadataComplexTypeChoice[] csvTableMetadataComplexTypeChoiceArray) {
		//-- copy array
		_csvTableMetadataComplexTypeChoiceList.clear();

		for (int i = 0; i < csvTableMetadataComplexTypeChoiceArray.length; i++) {
			this._csvTableMetadataComplexTypeChoiceList.add(csvTableMetadataComplexTypeChoiceArray[i]);
		}
	}

	/**
	 * Builds a new instance from the reader's XML; the cast holds because the target class is
	 * passed to Unmarshaller.
	 */
	public static CsvTableMetadataComplexType unmarshalCsvTableMetadataComplexType(
			final java.io.Reader reader)
					throws MarshalException, ValidationException {
		return (CsvTableMetadataComplexType) Unmarshaller.unmarshal(CsvTableMetadataComplexType.class, reader);
	}

	public void validate(
	)
			throws ValidationException {
		final Validator validator = new Validator();
		validator.validate(this);
	}

}
