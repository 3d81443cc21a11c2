package nl.ixvodex.fews.castor.pi;

import java.util.ArrayList;

/**
 * Table relation with rows, columns and row data.
 * 
 */
public class RelationComplexType implements java.io.Serializable {


	/**
	 * Always null on a new instance; the descriptor marks info required with at least one
	 * occurrence, so validate() fails until it is set.
	 */
	private nl.ixvodex.fews.castor.pi.InfoComplexType _info;

	/**
	 * Number of rows: storage for field <tt>rows</tt>.
	 */
	private int _rows;

	/**
	 * keeps track of state for field: _rows
	 */
	private boolean _has_rows;

	/**
	 * Number of columns: storage for field <tt>cols</tt>.
	 */
	private int _cols;

	/**
	 * keeps track of state for field: _cols
	 */
	private boolean _has_cols;

	/**
	 * Field _rowdataList
	 */
	private java.util.ArrayList _rowdataList;


	public RelationComplexType() {
		super();
		// The list is created here and never replaced, so the add, count and array accessors never
		// see null; an empty list gives a zero-length array.
		_rowdataList = new ArrayList();
	}


	/**
	 * @param vRowdata
	 * @throws IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addRowdata(final nl.ixvodex.fews.castor.pi.DataComplexType vRowdata)
			throws IndexOutOfBoundsException {
		// Appends at the end; ArrayList accepts both null and duplicate rows, and no check is made
		// against rows or cols.
		_rowdataList.add(vRowdata);
	}


	/**
	 * @param index
	 * @param vRowdata
	 * @throws IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addRowdata(final int index,
			final nl.ixvodex.fews.castor.pi.DataComplexType vRowdata) throws IndexOutOfBoundsException {
		// ArrayList.add(int, E) accepts 0 to size inclusive and shifts later rows up by one; with
		// 3 rows, index 3 appends and index 4 throws.
		_rowdataList.add(index, vRowdata);
	}


	public void clearRowdata() {
		_rowdataList.clear();
	}


	/**
	 * Method enumerateRowdata.
	 * 
	 * @return an Enumeration over all nl.ixvodex.fews.castor.pi.DataComplexType
	 * elements
	 */
	public java.util.Enumeration enumerateRowdata() {
		// Wraps a live iterator over the list, so a structural change while enumerating makes the
		// ArrayList iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_rowdataList.iterator());
	}


	/**
	 * Returns the value of field 'cols'. The field 'cols' has
	 * the following description: Number of columns
	 * 
	 * @return the value of field 'Cols'.
	 */
	public int getCols() {
		return this._cols;
	}


	/**
	 * Returns the value of field 'info'.
	 * 
	 * @return the value of field 'Info'.
	 */
	public nl.ixvodex.fews.castor.pi.InfoComplexType getInfo() {
		return this._info;
	}


	/**
	 * @param index
	 * @throws IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return the value of the nl.ixvodex.fews.castor.pi.DataComplexType at the
	 * given index
	 */
	public nl.ixvodex.fews.castor.pi.DataComplexType getRowdata(final int index)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _rowdataList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.pi.DataComplexType) _rowdataList.get(index);
	}


	/**
	 * Method getRowdata. Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.pi.DataComplexType[] getRowdata() {
		// Builds a new array on each call, so writes to the array do not change the list, but the
		// row objects themselves are shared.
		int size = _rowdataList.size();
		nl.ixvodex.fews.castor.pi.DataComplexType[] mArray = new nl.ixvodex.fews.castor.pi.DataComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.pi.DataComplexType) _rowdataList.get(index);
		}
		return mArray;
	}


	/**
	 * Method getRowdataCount.
	 * 
	 * @return the size of this collection
	 */
	public int getRowdataCount() {
		// Counts list entries only and is independent of the value stored by setRows.
		return _rowdataList.size();
	}


	/**
	 * Returns the value of field 'rows'. The field 'rows' has the
	 * following description: Number of rows
	 * 
	 * @return the value of field 'Rows'.
	 */
	public int getRows() {
		return this._rows;
	}


	/**
	 * Method hasCols.
	 * 
	 * @return true if Cols has been set
	 */
	public boolean hasCols() {
		return this._has_cols;
	}


	/**
	 * Method hasRows.
	 * 
	 * @return true if Rows has been set
	 */
	public boolean hasRows() {
		return this._has_rows;
	}


	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException becomes false; any other exception thrown during validation
		// propagates to the caller.
		try {
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}


	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}


	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 * marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}


	/**
	 * Method removeRowdata.
	 * 
	 * @param vRowdata
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeRowdata(final nl.ixvodex.fews.castor.pi.DataComplexType vRowdata) {
		// remove(Object) matches by equals and removes only the first match; it returns false when
		// no element matches.
		boolean removed = _rowdataList.remove(vRowdata);
		return removed;
	}


	/**
	 * Sets the value of field 'cols'. The field 'cols' has the
	 * following description: Number of columns
	 * 
	 * @param cols the value of field 'cols'.
	 */
	public void setCols(final int cols) {
		// cols is a primitive int, so 0 cannot mean unset; the flag set on the next line records
		// the assignment, and the descriptor reads it through hasCols().
		this._cols = cols;
		this._has_cols = true;
	}


	/**
	 * Sets the value of field 'info'.
	 * 
	 * @param info the value of field 'info'.
	 */
	public void setInfo(final nl.ixvodex.fews.castor.pi.InfoComplexType info) {
		this._info = info;
	}


	/**
	 * @param index
	 * @param vRowdata
	 * @throws IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setRowdata(final int index, final nl.ixvodex.fews.castor.pi.DataComplexType vRowdata)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _rowdataList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_rowdataList.set(index, vRowdata);
	}


	/**
	 * @param vRowdataArray
	 */
	public void setRowdata(final nl.ixvodex.fews.castor.pi.DataComplexType[] vRowdataArray) {
		// -- copy array
		_rowdataList.clear();

		// Clearing first makes this a replacement, not a merge; a null array throws
		// NullPointerException after the list has already been emptied.
		for (int i = 0; i < vRowdataArray.length; i++) {
			_rowdataList.add(vRowdataArray[i]);
		}
	}


	/**
	 * Sets the value of field 'rows'. The field 'rows' has the
	 * following description: Number of rows
	 * 
	 * @param rows the value of field 'rows'.
	 */
	public void setRows(final int rows) {
		// Same pairing as setCols: the value and the has-flag change together, and nothing resets
		// the flag back to false.
		this._rows = rows;
		this._has_rows = true;
	}


	/**
	 * Method unmarshalRelationComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.pi.RelationComplexType
	 */
	public static nl.ixvodex.fews.castor.pi.RelationComplexType unmarshalRelationComplexType(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.pi.RelationComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.pi.RelationComplexType.class, reader);
	}


	/**
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator on each call checks the rules registered in
		// RelationComplexTypeDescriptor, such as the minimum occurrences.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}


}
