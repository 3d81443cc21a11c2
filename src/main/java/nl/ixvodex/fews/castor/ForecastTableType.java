/*
 * Holds a header and an ordered list of rows, and converts the whole object to and from XML with
 * Castor. Every row method reads or changes the one private ArrayList, and the getters cast its
 * elements back to ForecastTableRowType. marshal writes this object, unmarshalForecastTableType
 * builds a new one from a reader, and validate runs Castor's Validator over it; isValid turns a
 * ValidationException into false.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

@SuppressWarnings ({ "unchecked", "serial" })
public class ForecastTableType implements java.io.Serializable {
	private ForecastTableHeaderType _header;
	// Starts empty and is never replaced, so a new table has getRowCount 0 and getRow() returns an
	// empty array.
	private java.util.ArrayList _rowList = new java.util.ArrayList();

	public void addRow(final ForecastTableRowType vRow) throws IndexOutOfBoundsException {
		_rowList.add(vRow);
	}

	// Inserts before the row at index and shifts later rows up; an index equal to getRowCount
	// appends, and ArrayList throws for anything outside 0 to size.
	public void addRow(final int index, final ForecastTableRowType vRow) throws IndexOutOfBoundsException {
		_rowList.add(index, vRow);
	}

	public void clearRow() {
		_rowList.clear();
	}

	// Wraps a live iterator over the list, so adding or removing rows while enumerating makes the
	// ArrayList iterator throw ConcurrentModificationException.
	public java.util.Enumeration enumerateRow() {
		return new org.exolab.castor.util.IteratorEnumeration(_rowList.iterator());
	}

	public ForecastTableHeaderType getHeader() {
		return this._header;
	}

	// This check rejects negative indexes; ArrayList.get throws its own IndexOutOfBoundsException
	// for an index at or past the size.
	public ForecastTableRowType getRow(final int index) throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _rowList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (ForecastTableRowType) _rowList.get(index);
	}

	// Builds a new array on each call, so changing the array leaves the table as it is, while the
	// row objects themselves are shared.
	public ForecastTableRowType[] getRow() {
		final int size = _rowList.size();
		final ForecastTableRowType[] mArray = new ForecastTableRowType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (ForecastTableRowType) _rowList.get(index);
		}

		return mArray;
	}

	public int getRowCount() {
		return _rowList.size();
	}

	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}

		return true;
	}

	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	// ArrayList.remove matches by equals and drops only the first matching row; it returns false
	// when none matches.
	public boolean removeRow(final ForecastTableRowType vRow) {
		return _rowList.remove(vRow);
	}

	public void setHeader(final ForecastTableHeaderType header) {
		_header = header;
	}

	public void setRow(final int index, final ForecastTableRowType vRow) throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _rowList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_rowList.set(index, vRow);
	}

	// The list is cleared before the array is read, so a null array leaves the table empty and
	// then throws NullPointerException.
	public void setRow(final ForecastTableRowType[] vRowArray) {
		//-- copy array
		_rowList.clear();

		for (int i = 0; i < vRowArray.length; i++) {
			_rowList.add(vRowArray[i]);
		}
	}

	public static ForecastTableType unmarshalForecastTableType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, ValidationException {
		return (ForecastTableType) Unmarshaller.unmarshal(ForecastTableType.class, reader);
	}

	public void validate() throws ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
