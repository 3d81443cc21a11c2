/*
 * Holds three independent ordered lists for a multi-dimensional table lookup: a row-wise and a
 * column-wise list of ListComplexType, and a row data list of ColumnDataComplexType. Each list has
 * the same set of methods to append, insert, read, count, replace, remove, clear and enumerate.
 * Every list starts empty and is never null, because its field is initialised once and afterwards
 * only cleared, never reassigned. The shown code does not tie the sizes of the three lists
 * together. Marshal and unmarshal hand the object to Castor's XML Marshaller and Unmarshaller,
 * validate runs a Castor Validator on it, and isValid turns a ValidationException into false.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Class MultiDimensionalTableLookUpComplexTypeChoice.
 */
public class MultiDimensionalTableLookUpComplexTypeChoice implements Serializable {
	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private ArrayList					_rowwiseList	= new ArrayList();

	/**
	 * Column-wise lists are kept in insertion order. The typed add and set methods accept only
	 * ListComplexType or null, which keeps the casts in the getters valid.
	 */
	private ArrayList					_columnwiseList	= new ArrayList();

	/**
	 * Row data entries are managed separately from the two ListComplexType lists, and nothing here
	 * requires their count to match theirs.
	 */
	private ArrayList					_rowdataList	= new ArrayList();

	//----------------/
	//- Constructors -/
	//----------------/

	public MultiDimensionalTableLookUpComplexTypeChoice() {
		// Nothing else needs setting up here, because the field initialisers have already created
		// all three lists empty.
		super();
	}

	//-----------/
	//- Methods -/
	//-----------/

	public void addColumnwise(final ListComplexType vColumnwise) throws IndexOutOfBoundsException {
		// Appends at the end of the list, and a null argument is stored like any other element.
		_columnwiseList.add(vColumnwise);
	}

	public void addColumnwise(final int index, final ListComplexType vColumnwise) throws IndexOutOfBoundsException {
		// Inserts at index and shifts later elements right. ArrayList.add accepts an index from 0
		// to size, so on a list of 3, index 3 appends and index 4 throws
		// IndexOutOfBoundsException.
		_columnwiseList.add(index, vColumnwise);
	}

	public void addRowdata(final ColumnDataComplexType vRowdata) throws IndexOutOfBoundsException {
		_rowdataList.add(vRowdata);
	}

	public void addRowdata(final int index, final ColumnDataComplexType vRowdata) throws IndexOutOfBoundsException {
		_rowdataList.add(index, vRowdata);
	}

	public void addRowwise(final ListComplexType vRowwise) throws IndexOutOfBoundsException {
		_rowwiseList.add(vRowwise);
	}

	public void addRowwise(final int index, final ListComplexType vRowwise) throws IndexOutOfBoundsException {
		_rowwiseList.add(index, vRowwise);
	}

	public void clearColumnwise() {
		_columnwiseList.clear();
	}

	public void clearRowdata() {
		_rowdataList.clear();
	}

	public void clearRowwise() {
		_rowwiseList.clear();
	}

	/**
	 * Method enumerateColumnwise.
	 * 
	 * @return Enumeration
	 */
	public Enumeration enumerateColumnwise() {
		// The enumeration reads the live list through its iterator. Adding or removing elements
		// before it finishes makes ArrayList's fail-fast iterator throw
		// ConcurrentModificationException on the next read.
		return new org.exolab.castor.util.IteratorEnumeration(_columnwiseList.iterator());
	}

	/**
	 * Method enumerateRowdata.
	 * 
	 * @return Enumeration
	 */
	public Enumeration enumerateRowdata() {
		return new org.exolab.castor.util.IteratorEnumeration(_rowdataList.iterator());
	}

	/**
	 * Method enumerateRowwise.
	 * 
	 * @return Enumeration
	 */
	public Enumeration enumerateRowwise() {
		return new org.exolab.castor.util.IteratorEnumeration(_rowwiseList.iterator());
	}

	public ListComplexType getColumnwise(final int index) throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _columnwiseList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// This cast holds for elements added through this class, because only ListComplexType
		// values or null are ever put into this list.
		return (ListComplexType)_columnwiseList.get(index);
	}

	/**
	 * Method getColumnwise.Returns the contents of the collection in an Array.
	 * 
	 * @return ListComplexType[]
	 */
	public ListComplexType[] getColumnwise() {
		int size = _columnwiseList.size();
		// Copies the references into a fresh array sized to the list, so changing array slots
		// leaves the list untouched while the element objects stay shared. An empty list yields a
		// zero-length array, not null.
		ListComplexType[] mArray = new ListComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ListComplexType)_columnwiseList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getColumnwiseCount.
	 * 
	 * @return int
	 */
	public int getColumnwiseCount() {
		return _columnwiseList.size();
	}

	public ColumnDataComplexType getRowdata(final int index) throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _rowdataList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (ColumnDataComplexType)_rowdataList.get(index);
	}

	/**
	 * Method getRowdata.Returns the contents of the collection in an Array.
	 * 
	 * @return ColumnDataComplexType[]
	 */
	public ColumnDataComplexType[] getRowdata() {
		int size = _rowdataList.size();
		ColumnDataComplexType[] mArray = new ColumnDataComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ColumnDataComplexType)_rowdataList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getRowdataCount.
	 * 
	 * @return int
	 */
	public int getRowdataCount() {
		return _rowdataList.size();
	}

	public ListComplexType getRowwise(final int index) throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _rowwiseList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (ListComplexType)_rowwiseList.get(index);
	}

	/**
	 * Method getRowwise.Returns the contents of the collection in an Array.
	 * 
	 * @return ListComplexType[]
	 */
	public ListComplexType[] getRowwise() {
		int size = _rowwiseList.size();
		ListComplexType[] mArray = new ListComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ListComplexType)_rowwiseList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getRowwiseCount.
	 * 
	 * @return int
	 */
	public int getRowwiseCount() {
		return _rowwiseList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException becomes false, and any other exception raised while validating
		// propagates to the caller.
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
		// Castor writes this object as XML to the writer, and the declared ValidationException can
		// surface from this call.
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

	public boolean removeColumnwise(final ListComplexType vColumnwise) {
		// ArrayList.remove(Object) drops only the first element that equals the argument, so with
		// duplicates one copy stays. It returns false and changes nothing when no element matches.
		boolean removed = _columnwiseList.remove(vColumnwise);
		return removed;
	}

	public boolean removeRowdata(final ColumnDataComplexType vRowdata) {
		boolean removed = _rowdataList.remove(vRowdata);
		return removed;
	}

	public boolean removeRowwise(final ListComplexType vRowwise) {
		boolean removed = _rowwiseList.remove(vRowwise);
		return removed;
	}

	public void setColumnwise(final int index, final ListComplexType vColumnwise) throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _columnwiseList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces the element in place, leaving the list size and the order of the other elements
		// unchanged.
		_columnwiseList.set(index, vColumnwise);
	}

	public void setColumnwise(final ListComplexType[] columnwiseArray) {
		//-- copy array
		_columnwiseList.clear();

		// The list is cleared before the array is read, so a null array leaves the list empty and
		// then throws NullPointerException. Null slots are copied in as nulls, and a list [a, b,
		// c] given the array {d} ends as [d].
		for (int i = 0; i < columnwiseArray.length; i++) {
			_columnwiseList.add(columnwiseArray[i]);
		}
	}

	public void setRowdata(final int index, final ColumnDataComplexType vRowdata) throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _rowdataList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_rowdataList.set(index, vRowdata);
	}

	public void setRowdata(final ColumnDataComplexType[] rowdataArray) {
		//-- copy array
		_rowdataList.clear();

		for (int i = 0; i < rowdataArray.length; i++) {
			_rowdataList.add(rowdataArray[i]);
		}
	}

	public void setRowwise(final int index, final ListComplexType vRowwise) throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _rowwiseList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_rowwiseList.set(index, vRowwise);
	}

	public void setRowwise(final ListComplexType[] rowwiseArray) {
		//-- copy array
		_rowwiseList.clear();

		for (int i = 0; i < rowwiseArray.length; i++) {
			_rowwiseList.add(rowwiseArray[i]);
		}
	}

	/**
	 * Method unmarshalMultiDimensionalTableLookUpComplexTypeChoice.
	 * 
	 * @param reader
	 * @return MultiDimensionalTableLookUpComplexTypeChoice
	 */
	public static nl.ixvodex.fews.castor.MultiDimensionalTableLookUpComplexTypeChoice unmarshalMultiDimensionalTableLookUpComplexTypeChoice(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor builds a new instance from the XML in the reader, and the result is cast to this
		// class; no existing object is filled.
		return (nl.ixvodex.fews.castor.MultiDimensionalTableLookUpComplexTypeChoice)org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.MultiDimensionalTableLookUpComplexTypeChoice.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created on each call, and it throws ValidationException when this
		// object breaks a rule it checks.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
