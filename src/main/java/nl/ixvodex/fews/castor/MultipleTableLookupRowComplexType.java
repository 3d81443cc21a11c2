/*
 * Holds an ordered list of strings, one per lookup table row, with methods to append, insert,
 * read, count, replace, remove, clear and enumerate. The list starts empty and is never
 * reassigned. Rows are stored exactly as given, with no parsing or splitting here. Castor's
 * Marshaller, Unmarshaller and Validator handle the XML form.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Class MultipleTableLookupRowComplexType.
 */
public class MultipleTableLookupRowComplexType implements Serializable {
	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private java.util.ArrayList	_lookupTableRowList	= new ArrayList();

	//----------------/
	//- Constructors -/
	//----------------/

	public MultipleTableLookupRowComplexType() {
		super();
	}

	//-----------/
	//- Methods -/
	//-----------/

	public void addLookupTableRow(final String vLookupTableRow) throws IndexOutOfBoundsException {
		// Appends the row text as given, and both duplicates and null are kept.
		_lookupTableRowList.add(vLookupTableRow);
	}

	public void addLookupTableRow(final int index, final String vLookupTableRow) throws IndexOutOfBoundsException {
		_lookupTableRowList.add(index, vLookupTableRow);
	}

	public void clearLookupTableRow() {
		_lookupTableRowList.clear();
	}

	/**
	 * Method enumerateLookupTableRow.
	 * 
	 * @return Enumeration
	 */
	public Enumeration enumerateLookupTableRow() {
		return new org.exolab.castor.util.IteratorEnumeration(_lookupTableRowList.iterator());
	}

	public String getLookupTableRow(final int index) throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _lookupTableRowList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast holds because only String values or null are ever added to this list.
		return (String)_lookupTableRowList.get(index);
	}

	/**
	 * Method getLookupTableRow.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return String[]
	 */
	public String[] getLookupTableRow() {
		int size = _lookupTableRowList.size();
		// Returns a separate array of the same String references, so replacing array slots does
		// not change the stored rows.
		String[] mArray = new String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (String)_lookupTableRowList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getLookupTableRowCount.
	 * 
	 * @return int
	 */
	public int getLookupTableRowCount() {
		return _lookupTableRowList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removeLookupTableRow(final String vLookupTableRow) {
		// String.equals compares content, so removing "1 2" drops the first row with exactly that
		// text, even when it is a different String object.
		boolean removed = _lookupTableRowList.remove(vLookupTableRow);
		return removed;
	}

	public void setLookupTableRow(final int index, final String vLookupTableRow) throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _lookupTableRowList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_lookupTableRowList.set(index, vLookupTableRow);
	}

	public void setLookupTableRow(final String[] lookupTableRowArray) {
		//-- copy array
		_lookupTableRowList.clear();

		// Clears first and then copies, so the array {"a", "b"} replaces any earlier rows, and a
		// null array leaves the list empty before throwing NullPointerException.
		for (int i = 0; i < lookupTableRowArray.length; i++) {
			_lookupTableRowList.add(lookupTableRowArray[i]);
		}
	}

	/**
	 * Method unmarshalMultipleTableLookupRowComplexType.
	 * 
	 * @param reader
	 * @return MultipleTableLookupRowComplexType
	 */
	public static nl.ixvodex.fews.castor.MultipleTableLookupRowComplexType unmarshalMultipleTableLookupRowComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor builds a new row list from the reader, and the result is cast to this class.
		return (nl.ixvodex.fews.castor.MultipleTableLookupRowComplexType)org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.MultipleTableLookupRowComplexType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
