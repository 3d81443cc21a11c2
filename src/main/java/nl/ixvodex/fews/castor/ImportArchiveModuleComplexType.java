/*
 * Holds an archive import module's settings as a mutable bean that Castor reads from and writes to
 * XML. It keeps an ordered, growable list of ImportArchiveModuleComplexTypeChoice entries, created
 * in the constructor, and one optional ImportArchiveModuleComplexTypeChoice2 with logging flags.
 * The list methods append, insert, replace, remove, copy out to an array or replace the whole list
 * from an array. The marshal, unmarshal and validate methods pass the whole object to Castor's
 * Marshaller, Unmarshaller and Validator.
 */
package nl.ixvodex.fews.castor;

/**
 * 
 *         Import of archived data files.
 * 
 */
public class ImportArchiveModuleComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	private java.util.ArrayList _importArchiveModuleComplexTypeChoiceList;

	/**
	 * Stays null until set; the constructor does not create it, so callers must check for null
	 * before reading its flags.
	 */
	private ImportArchiveModuleComplexTypeChoice2 _importArchiveModuleComplexTypeChoice2;

	// ----------------/
	// - Constructors -
	// ----------------/

	public ImportArchiveModuleComplexType() {
		super();
		// Created here so that every list method can run without a null check; the list is raw, so
		// entries are cast back when read.
		_importArchiveModuleComplexTypeChoiceList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -
	// -----------/

	public void addImportArchiveModuleComplexTypeChoice(
			final ImportArchiveModuleComplexTypeChoice vImportArchiveModuleComplexTypeChoice)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end; ArrayList accepts null and keeps duplicates.
		_importArchiveModuleComplexTypeChoiceList
				.add(vImportArchiveModuleComplexTypeChoice);
	}

	public void addImportArchiveModuleComplexTypeChoice(final int index,
			final ImportArchiveModuleComplexTypeChoice vImportArchiveModuleComplexTypeChoice)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts at index and shifts later entries up; ArrayList throws IndexOutOfBoundsException
		// for index below 0 or above size, and index equal to size appends.
		_importArchiveModuleComplexTypeChoiceList.add(index,
				vImportArchiveModuleComplexTypeChoice);
	}

	public void clearImportArchiveModuleComplexTypeChoice() {
		_importArchiveModuleComplexTypeChoiceList.clear();
	}

	public java.util.Enumeration enumerateImportArchiveModuleComplexTypeChoice() {
		// The enumeration walks the live list, so changing the list while enumerating can make the
		// ArrayList iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(
				_importArchiveModuleComplexTypeChoiceList.iterator());
	}

	public ImportArchiveModuleComplexTypeChoice getImportArchiveModuleComplexTypeChoice(
			final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0
				|| index > _importArchiveModuleComplexTypeChoiceList.size()) {
			// Catches negative indexes and indexes past the size; an index equal to the size
			// passes this check, and the list's own get then throws the same exception type.
			throw new IndexOutOfBoundsException();
		}

		return (ImportArchiveModuleComplexTypeChoice) _importArchiveModuleComplexTypeChoiceList
				.get(index);
	}

	public ImportArchiveModuleComplexTypeChoice[] getImportArchiveModuleComplexTypeChoice() {
		final int size = _importArchiveModuleComplexTypeChoiceList.size();
		// Builds a new array, so resizing or refilling it leaves the list unchanged, but both hold
		// the same entry objects.
		final ImportArchiveModuleComplexTypeChoice[] mArray = new ImportArchiveModuleComplexTypeChoice[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (ImportArchiveModuleComplexTypeChoice) _importArchiveModuleComplexTypeChoiceList
					.get(index);
		}

		return mArray;
	}

	/**
	 * Returns the value of field 'importArchiveModuleComplexTypeChoice2'.
	 * 
	 * @return the value of field 'ImportArchiveModuleComplexTypeChoice2'.
	 */
	public ImportArchiveModuleComplexTypeChoice2 getImportArchiveModuleComplexTypeChoice2() {
		return this._importArchiveModuleComplexTypeChoice2;
	}

	public int getImportArchiveModuleComplexTypeChoiceCount() {
		return _importArchiveModuleComplexTypeChoiceList.size();
	}

	public boolean isValid() {
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			// Turns a validation failure into false; any other runtime exception from validate
			// still propagates.
			return false;
		}

		return true;
	}

	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {

		// Writes this object as XML to the writer; errors come back as MarshalException or
		// ValidationException.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {

		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removeImportArchiveModuleComplexTypeChoice(
			final ImportArchiveModuleComplexTypeChoice vImportArchiveModuleComplexTypeChoice) {
		// Removes only the first matching entry and returns false when nothing matched.
		final boolean removed = _importArchiveModuleComplexTypeChoiceList
				.remove(vImportArchiveModuleComplexTypeChoice);
		return removed;
	}

	public void setImportArchiveModuleComplexTypeChoice(final int index,
			final ImportArchiveModuleComplexTypeChoice vImportArchiveModuleComplexTypeChoice)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0
				|| index > _importArchiveModuleComplexTypeChoiceList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces the entry in place, so the list size stays the same.
		_importArchiveModuleComplexTypeChoiceList.set(index,
				vImportArchiveModuleComplexTypeChoice);
	}

	public void setImportArchiveModuleComplexTypeChoice(
			final ImportArchiveModuleComplexTypeChoice[] importArchiveModuleComplexTypeChoiceArray) {
		// -- copy array
		_importArchiveModuleComplexTypeChoiceList.clear();

		for (int i = 0; i < importArchiveModuleComplexTypeChoiceArray.length; i++) {
			// The list has already been cleared, so a null array throws NullPointerException and
			// leaves the list empty, and an empty array also leaves it empty.
			_importArchiveModuleComplexTypeChoiceList
					.add(importArchiveModuleComplexTypeChoiceArray[i]);
		}
	}

	/**
	 * Sets the value of field 'importArchiveModuleComplexTypeChoice2'.
	 * 
	 * @param importArchiveModuleComplexTypeChoice2
	 *            the value of field 'importArchiveModuleComplexTypeChoice2'.
	 */
	public void setImportArchiveModuleComplexTypeChoice2(
			final ImportArchiveModuleComplexTypeChoice2 importArchiveModuleComplexTypeChoice2) {
		this._importArchiveModuleComplexTypeChoice2 = importArchiveModuleComplexTypeChoice2;
	}

	public static ImportArchiveModuleComplexType unmarshalImportArchiveModuleComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Returns a new instance built from the reader's XML, not this one.
		return (ImportArchiveModuleComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.ImportArchiveModuleComplexType.class,
						reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created on each call, so no validation state carries over between
		// calls.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
