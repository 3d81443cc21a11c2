package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.StatusTableSubTypeEnumStringType;
import nl.ixvodex.fews.castor.types.TableStyleEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Contains configuration information for one single systemstatus-table.
 * 
 */
public class SystemStatusTableComplexType implements java.io.Serializable {
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Table Id, must be unique within systemstatusconfig
	 * 
	 */
	private java.lang.String _id;

	/**
	 * Style of table
	 */
	private TableStyleEnumStringType _tableStyle;

	/**
	 * Sub type to further define the content of the status table
	 * 
	 */
	private StatusTableSubTypeEnumStringType _statusTableSubType;

	/**
	 * Title of the table
	 * 
	 */
	private java.lang.String _tableTitle;

	/**
	 * Number of header rows in the table
	 * 
	 */
	private int _headerRows;

	/**
	 * keeps track of state for field: _headerRows
	 */
	private boolean _has_headerRows;

	/**
	 * Header of table column showing the items for which status should be
	 * displayed.
	 * 
	 */
	private java.lang.String _itemHeader;

	/**
	 * Header of table column showing benchmark results.
	 * 
	 */
	private java.lang.String _benchmarkHeader;

	/**
	 * Header of table column showing status results.
	 * 
	 */
	private java.lang.String _statusHeader;

	/**
	 * Number of times the statusHeader should be repeated in this table
	 * 
	 */
	private int _statusHeaderSplit = 1;

	/**
	 * keeps track of state for field: _statusHeaderSplit
	 */
	private boolean _has_statusHeaderSplit;

	/**
	 * Sub header of table column showing status results; this may contain
	 * content like status 1, status 2 error, true , false, true,false. One sub
	 * header must be included for each sub column that should be shown in this
	 * column.
	 * 
	 */
	private java.util.ArrayList _statusSubHeaderList;

	/**
	 * Header of any extra table column that also contain information about the
	 * item; for example an extra column containing remarks or and extra column
	 * showing thresholds. In each extra table column there can (but needs not)
	 * be several sub column.
	 * 
	 */
	private java.util.ArrayList _extraOutputFieldHeaderList;

	/**
	 * If this is set to true, all extra table rows and columns not always match
	 * input rows asked for in getsystemstatusdata, defaults to false.
	 * 
	 */
	private boolean _showOutputFieldsOnly = false;

	/**
	 * keeps track of state for field: _showOutputFieldsOnly
	 */
	private boolean _has_showOutputFieldsOnly;

	// -----------/
	// - Methods -/
	// -----------/

	public SystemStatusTableComplexType() {
		// Both lists are created here, so their count, get and enumerate methods never meet null.
		super();
		this._statusSubHeaderList = new java.util.ArrayList();
		// This list is independent of _statusSubHeaderList. Clearing or replacing one leaves the
		// other as it was.
		this._extraOutputFieldHeaderList = new java.util.ArrayList();
	}

	/**
	 * 
	 * 
	 * @param vExtraOutputFieldHeader
	 */
	public void addExtraOutputFieldHeader(String vExtraOutputFieldHeader)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Duplicates and null strings are accepted, and column order follows
		// the order of adding.
		this._extraOutputFieldHeaderList.add(vExtraOutputFieldHeader);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vExtraOutputFieldHeader
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addExtraOutputFieldHeader(int index,
			String vExtraOutputFieldHeader)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts and shifts later headers up. ArrayList accepts an index from 0 up to the current
		// size.
		this._extraOutputFieldHeaderList.add(index, vExtraOutputFieldHeader);
	}

	/**
	 * 
	 * 
	 * @param vStatusSubHeader
	 */
	public void addStatusSubHeader(String vStatusSubHeader)
			throws java.lang.IndexOutOfBoundsException {
		// Appends one sub header. Each call adds a sub column to the status column, so order
		// matters.
		this._statusSubHeaderList.add(vStatusSubHeader);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vStatusSubHeader
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addStatusSubHeader(int index, String vStatusSubHeader)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts and shifts later sub headers up. ArrayList accepts an index from 0 up to the
		// current size.
		this._statusSubHeaderList.add(index, vStatusSubHeader);
	}

	/**
	 * Empties only the extra output headers. The status sub headers stay.
	 */
	public void clearExtraOutputFieldHeader() {
		this._extraOutputFieldHeaderList.clear();
	}

	/**
	 * Empties only the status sub headers. The extra output headers stay.
	 */
	public void clearStatusSubHeader() {
		this._statusSubHeaderList.clear();
	}

	/**
	 * Method enumerateExtraOutputFieldHeader.
	 * 
	 * @return an Enumeration over all String elements
	 */
	public java.util.Enumeration enumerateExtraOutputFieldHeader() {
		// Wraps a live iterator. Changing the list while enumerating makes the next step throw
		// ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(
				this._extraOutputFieldHeaderList.iterator());
	}

	/**
	 * Method enumerateStatusSubHeader.
	 * 
	 * @return an Enumeration over all String elements
	 */
	public java.util.Enumeration enumerateStatusSubHeader() {
		// Wraps a live iterator, with the same ConcurrentModificationException rule as the extra
		// output header enumeration.
		return new org.exolab.castor.util.IteratorEnumeration(
				this._statusSubHeaderList.iterator());
	}

	/**
	 * Returns the value of field 'benchmarkHeader'. The field 'benchmarkHeader'
	 * has the following description: Header of table column showing benchmark
	 * results.
	 * 
	 * @return the value of field 'benchmarkHeader'.
	 */
	public java.lang.String getBenchmarkHeader() {
		return this._benchmarkHeader;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public java.lang.String getExtraOutputFieldHeader(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._extraOutputFieldHeaderList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast holds because every add and set method shown takes a String.
		return (java.lang.String) _extraOutputFieldHeaderList.get(index);
	}

	/**
	 * Method getExtraOutputFieldHeader.Returns the contents of the collection
	 * in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public java.lang.String[] getExtraOutputFieldHeader() {
		int size = this._extraOutputFieldHeaderList.size();
		// Gives a new array in list order. Changing the array does not change the list.
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) this._extraOutputFieldHeaderList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getExtraOutputFieldHeaderCount.
	 * 
	 * @return the size of this collection
	 */
	public int getExtraOutputFieldHeaderCount() {
		return this._extraOutputFieldHeaderList.size();
	}

	/**
	 * Returns the value of field 'headerRows'. The field 'headerRows' has the
	 * following description: Number of header rows in the table
	 * 
	 * @return the value of field 'headerRows'.
	 */
	public int getHeaderRows() {
		// Returns 0 when never set. Use hasHeaderRows to tell an explicit 0 from an absent value.
		return this._headerRows;
	}

	/**
	 * Returns the value of field 'id'. The field 'id' has the following
	 * description: Table Id, must be unique within systemstatusconfig
	 * 
	 * @return the value of field 'id'.
	 */
	public java.lang.String getId() {
		return this._id;
	}

	/**
	 * Returns the value of field 'itemHeader'. The field 'itemHeader' has the
	 * following description: Header of table column showing the items for which
	 * status should be displayed.
	 * 
	 * @return the value of field 'itemHeader'.
	 */
	public java.lang.String getItemHeader() {
		return this._itemHeader;
	}

	/**
	 * Returns the value of field 'showOutputFieldsOnly'. The field
	 * 'showOutputFieldsOnly' has the following description: If this is set to
	 * true, all extra table rows and columns not always match input rows asked
	 * for in getsystemstatusdata, defaults to false.
	 * 
	 * @return the value of field 'showOutputFieldsOnly'.
	 */
	public boolean getShowOutputFieldsOnly() {
		// Returns false when never set, the field's initial value. hasShowOutputFieldsOnly tells
		// the two apart.
		return this._showOutputFieldsOnly;
	}

	/**
	 * Returns the value of field 'statusHeader'. The field 'statusHeader' has
	 * the following description: Header of table column showing status results.
	 * 
	 * @return the value of field 'statusHeader'.
	 */
	public java.lang.String getStatusHeader() {
		return this._statusHeader;
	}

	/**
	 * Returns the value of field 'statusHeaderSplit'. The field
	 * 'statusHeaderSplit' has the following description: Number of times the
	 * statusHeader should be repeated in this table
	 * 
	 * @return the value of field 'statusHeaderSplit'.
	 */
	public int getStatusHeaderSplit() {
		// Returns 1 when never set, because the field starts at 1. An explicit 1 and an absent
		// value are told apart only by hasStatusHeaderSplit.
		return this._statusHeaderSplit;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public java.lang.String getStatusSubHeader(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._statusSubHeaderList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast holds because every add and set method shown takes a String.
		return (java.lang.String) _statusSubHeaderList.get(index);
	}

	/**
	 * Method getStatusSubHeader.Returns the contents of the collection in an
	 * Array.
	 * 
	 * @return this collection as an Array
	 */
	public java.lang.String[] getStatusSubHeader() {
		int size = this._statusSubHeaderList.size();
		// Gives a new array in list order. With a statusHeaderSplit of 2 and three sub headers,
		// the array still holds just three entries.
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) this._statusSubHeaderList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getStatusSubHeaderCount.
	 * 
	 * @return the size of this collection
	 */
	public int getStatusSubHeaderCount() {
		return this._statusSubHeaderList.size();
	}

	/**
	 * Returns the value of field 'statusTableSubType'. The field
	 * 'statusTableSubType' has the following description: Sub type to further
	 * define the content of the status table
	 * 
	 * @return the value of field 'statusTableSubType'.
	 */
	public nl.ixvodex.fews.castor.types.StatusTableSubTypeEnumStringType getStatusTableSubType() {
		// Null when unset. The enum object is returned as stored.
		return this._statusTableSubType;
	}

	/**
	 * Returns the value of field 'tableStyle'. The field 'tableStyle' has the
	 * following description: Style of table
	 * 
	 * @return the value of field 'tableStyle'.
	 */
	public nl.ixvodex.fews.castor.types.TableStyleEnumStringType getTableStyle() {
		// Null when unset, like the status table sub type.
		return this._tableStyle;
	}

	/**
	 * Returns the value of field 'tableTitle'. The field 'tableTitle' has the
	 * following description: Title of the table
	 * 
	 * @return the value of field 'tableTitle'.
	 */
	public java.lang.String getTableTitle() {
		return this._tableTitle;
	}

	/**
	 * Method hasHeaderRows.
	 * 
	 * @return true if at least one HeaderRows has been added
	 */
	public boolean hasHeaderRows() {
		// Set only by setHeaderRows. No delete method clears it, so once true it stays true.
		return this._has_headerRows;
	}

	/**
	 * Method hasShowOutputFieldsOnly.
	 * 
	 * @return true if at least one ShowOutputFieldsOnly has been added
	 */
	public boolean hasShowOutputFieldsOnly() {
		return this._has_showOutputFieldsOnly;
	}

	/**
	 * Method hasStatusHeaderSplit.
	 * 
	 * @return true if at least one StatusHeaderSplit has been added
	 */
	public boolean hasStatusHeaderSplit() {
		// Set only by setStatusHeaderSplit, even when the value given is the default 1.
		return this._has_statusHeaderSplit;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// A failed validation becomes false here. Runtime exceptions from the validator still
			// propagate.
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
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Declares ValidationException, so an invalid table can stop marshalling before it is
		// written.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeExtraOutputFieldHeader.
	 * 
	 * @param vExtraOutputFieldHeader
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeExtraOutputFieldHeader(
			String vExtraOutputFieldHeader) {
		// Matches by String.equals and removes only the first equal header. Later duplicates stay.
		boolean removed = _extraOutputFieldHeaderList
				.remove(vExtraOutputFieldHeader);
		return removed;
	}

	/**
	 * Method removeStatusSubHeader.
	 * 
	 * @param vStatusSubHeader
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeStatusSubHeader(String vStatusSubHeader) {
		// Matches by String.equals and removes only the first equal sub header.
		boolean removed = _statusSubHeaderList.remove(vStatusSubHeader);
		return removed;
	}

	/**
	 * Sets the value of field 'benchmarkHeader'. The field 'benchmarkHeader'
	 * has the following description: Header of table column showing benchmark
	 * results.
	 * 
	 * @param benchmarkHeader
	 *            the value of field 'benchmarkHeader'.
	 */
	public void setBenchmarkHeader(java.lang.String benchmarkHeader) {
		this._benchmarkHeader = benchmarkHeader;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vExtraOutputFieldHeader
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setExtraOutputFieldHeader(int index,
			String vExtraOutputFieldHeader)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._extraOutputFieldHeaderList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place. The list size and the other headers' positions stay the same.
		this._extraOutputFieldHeaderList.set(index, vExtraOutputFieldHeader);
	}

	/**
	 * 
	 * 
	 * @param extraOutputFieldHeaderArray
	 */
	public void setExtraOutputFieldHeader(
			java.lang.String[] extraOutputFieldHeaderArray) {
		// -- copy array
		_extraOutputFieldHeaderList.clear();

		// The list is already cleared when this runs, so a null array throws NullPointerException
		// and leaves the list empty.
		for (int i = 0; i < extraOutputFieldHeaderArray.length; i++) {
			this._extraOutputFieldHeaderList.add(extraOutputFieldHeaderArray[i]);
		}
	}

	/**
	 * Sets the value of field 'headerRows'. The field 'headerRows' has the
	 * following description: Number of header rows in the table
	 * 
	 * @param headerRows
	 *            the value of field 'headerRows'.
	 */
	public void setHeaderRows(int headerRows) {
		// No range check here. Zero and negative counts are stored as given.
		this._headerRows = headerRows;
		// The flag is set after the value and stays set even when the value is 0.
		this._has_headerRows = true;
	}

	/**
	 * Sets the value of field 'id'. The field 'id' has the following
	 * description: Table Id, must be unique within systemstatusconfig
	 * 
	 * @param id
	 *            the value of field 'id'.
	 */
	public void setId(java.lang.String id) {
		this._id = id;
	}

	/**
	 * Sets the value of field 'itemHeader'. The field 'itemHeader' has the
	 * following description: Header of table column showing the items for which
	 * status should be displayed.
	 * 
	 * @param itemHeader
	 *            the value of field 'itemHeader'.
	 */
	public void setItemHeader(java.lang.String itemHeader) {
		this._itemHeader = itemHeader;
	}

	/**
	 * Sets the value of field 'showOutputFieldsOnly'. The field
	 * 'showOutputFieldsOnly' has the following description: If this is set to
	 * true, all extra table rows and columns not always match input rows asked
	 * for in getsystemstatusdata, defaults to false.
	 * 
	 * @param showOutputFieldsOnly
	 *            the value of field 'showOutputFieldsOnly'.
	 */
	public void setShowOutputFieldsOnly(boolean showOutputFieldsOnly) {
		// The flag is set even when false is passed, so an explicit false differs from never
		// setting it.
		this._showOutputFieldsOnly = showOutputFieldsOnly;
		this._has_showOutputFieldsOnly = true;
	}

	/**
	 * Sets the value of field 'statusHeader'. The field 'statusHeader' has the
	 * following description: Header of table column showing status results.
	 * 
	 * @param statusHeader
	 *            the value of field 'statusHeader'.
	 */
	public void setStatusHeader(java.lang.String statusHeader) {
		this._statusHeader = statusHeader;
	}

	/**
	 * Sets the value of field 'statusHeaderSplit'. The field
	 * 'statusHeaderSplit' has the following description: Number of times the
	 * statusHeader should be repeated in this table
	 * 
	 * @param statusHeaderSplit
	 *            the value of field 'statusHeaderSplit'.
	 */
	public void setStatusHeaderSplit(int statusHeaderSplit) {
		// No range check here. A value of 0 or a negative value is stored as given.
		this._statusHeaderSplit = statusHeaderSplit;
		// The flag is set even when the value is the default 1.
		this._has_statusHeaderSplit = true;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vStatusSubHeader
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setStatusSubHeader(int index, String vStatusSubHeader)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._statusSubHeaderList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place. The list size stays the same.
		this._statusSubHeaderList.set(index, vStatusSubHeader);
	}

	/**
	 * 
	 * 
	 * @param statusSubHeaderArray
	 */
	public void setStatusSubHeader(java.lang.String[] statusSubHeaderArray) {
		// -- copy array
		_statusSubHeaderList.clear();

		// The list is already cleared when this runs, so a null array throws NullPointerException
		// and leaves the list empty.
		for (int i = 0; i < statusSubHeaderArray.length; i++) {
			this._statusSubHeaderList.add(statusSubHeaderArray[i]);
		}
	}

	/**
	 * Sets the value of field 'statusTableSubType'. The field
	 * 'statusTableSubType' has the following description: Sub type to further
	 * define the content of the status table
	 * 
	 * @param statusTableSubType
	 *            the value of field 'statusTableSubType'.
	 */
	public void setStatusTableSubType(
            nl.ixvodex.fews.castor.types.StatusTableSubTypeEnumStringType statusTableSubType) {
		// Null is accepted and clears the sub type. No flag tracks it; null itself means absent.
		this._statusTableSubType = statusTableSubType;
	}

	/**
	 * Sets the value of field 'tableStyle'. The field 'tableStyle' has the
	 * following description: Style of table
	 * 
	 * @param tableStyle
	 *            the value of field 'tableStyle'.
	 */
	public void setTableStyle(nl.ixvodex.fews.castor.types.TableStyleEnumStringType tableStyle) {
		// Null is accepted and clears the style, with null meaning absent.
		this._tableStyle = tableStyle;
	}

	/**
	 * Sets the value of field 'tableTitle'. The field 'tableTitle' has the
	 * following description: Title of the table
	 * 
	 * @param tableTitle
	 *            the value of field 'tableTitle'.
	 */
	public void setTableTitle(java.lang.String tableTitle) {
		this._tableTitle = tableTitle;
	}

	public static nl.ixvodex.fews.castor.SystemStatusTableComplexType unmarshalSystemStatusTableComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast holds because the target class is passed to the unmarshaller.
		return (nl.ixvodex.fews.castor.SystemStatusTableComplexType) Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.SystemStatusTableComplexType.class,
						reader);
	}

	/**
	 * Method validate.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created on every call, so calls keep no state between them.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
