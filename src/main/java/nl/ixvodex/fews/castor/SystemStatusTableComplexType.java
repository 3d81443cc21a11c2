package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Table definition for a system status table.
 * 
 */
public class SystemStatusTableComplexType implements java.io.Serializable {
    /**
     * Object-valued fields such as this one stay null until a setter assigns them, and their
     * getters return that null without substituting a default.
     */
    private java.lang.String _id;

    private nl.ixvodex.fews.castor.types.TableStyleEnumStringType _tableStyle;

    private nl.ixvodex.fews.castor.types.StatusTableSubTypeEnumStringType _statusTableSubType;

    private java.lang.String _tableTitle;

    /**
     * Number of header rows
     */
    private int _headerRows;

    /**
     * keeps track of state for field: _headerRows
     */
    private boolean _has_headerRows;

    private java.lang.String _itemHeader;

    private java.lang.String _benchmarkHeader;

    private java.lang.String _statusHeader;

    /**
     * Defaults to 1
     */
    private int _statusHeaderSplit = 1;

    /**
     * keeps track of state for field: _statusHeaderSplit
     */
    private boolean _has_statusHeaderSplit;

    /**
     * Both lists are created in the constructor and are only cleared and refilled afterwards,
     * never reassigned, so the collection methods need no null check.
     */
    private java.util.ArrayList _statusSubHeaderList;

    private java.util.ArrayList _extraOutputFieldHeaderList;

    /**
     * These booleans start false, and their _has_ flags tell an explicit false apart from a value
     * that was never set.
     */
    private boolean _showOutputFieldsOnly = false;

    /**
     * keeps track of state for field: _showOutputFieldsOnly
     */
    private boolean _has_showOutputFieldsOnly;

    private boolean _scrollableTable = false;

    /**
     * keeps track of state for field: _scrollableTable
     */
    private boolean _has_scrollableTable;

    /**
     * The lists start empty, so before anything is added the counts are 0 and the array getters
     * return zero-length arrays.
     */
    public SystemStatusTableComplexType() {
        super();
        this._statusSubHeaderList = new ArrayList();
        this._extraOutputFieldHeaderList = new ArrayList();
    }

    public void addExtraOutputFieldHeader(final java.lang.String vExtraOutputFieldHeader)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. The string is not checked, so duplicates and null are kept as given.
        this._extraOutputFieldHeaderList.add(vExtraOutputFieldHeader);
    }

    /**
     * 
     * 
     * @param index
     * @param vExtraOutputFieldHeader
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index goes outside the array
     */
    public void addExtraOutputFieldHeader(final int index, final java.lang.String vExtraOutputFieldHeader)
            throws java.lang.IndexOutOfBoundsException {
        // ArrayList accepts indexes from 0 to size inclusive, and size means append. Later
        // elements shift one place right, and any other index makes the list throw
        // IndexOutOfBoundsException.
        this._extraOutputFieldHeaderList.add(index, vExtraOutputFieldHeader);
    }

    public void addStatusSubHeader(final java.lang.String vStatusSubHeader)
            throws java.lang.IndexOutOfBoundsException {
        this._statusSubHeaderList.add(vStatusSubHeader);
    }

    /**
     * 
     * 
     * @param index
     * @param vStatusSubHeader
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index goes outside the array
     */
    public void addStatusSubHeader(final int index, final java.lang.String vStatusSubHeader)
            throws java.lang.IndexOutOfBoundsException {
        // Same index rule as the other indexed add: 0 to size inclusive, with later elements
        // shifted right.
        this._statusSubHeaderList.add(index, vStatusSubHeader);
    }

    public void clearExtraOutputFieldHeader() {
        // Empties the list in place. Arrays returned earlier by getExtraOutputFieldHeader() are
        // separate copies and keep their contents.
        this._extraOutputFieldHeaderList.clear();
    }

    public void clearStatusSubHeader() {
        this._statusSubHeaderList.clear();
    }

    /**
     * Only the flag is reset. _scrollableTable keeps its last value, so getScrollableTable() still
     * returns it while hasScrollableTable() reports false.
     */
    public void deleteScrollableTable() {
        this._has_scrollableTable = false;
    }

    /**
     * Method enumerateExtraOutputFieldHeader
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateExtraOutputFieldHeader() {
        // The enumeration walks the live list through its iterator. Changing the list before the
        // walk ends makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._extraOutputFieldHeaderList.iterator());
    }

    /**
     * Method enumerateStatusSubHeader
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateStatusSubHeader() {
        return new org.exolab.castor.util.IteratorEnumeration(this._statusSubHeaderList.iterator());
    }

    /**
     * Returns the value of field 'benchmarkHeader'.
     * 
     * @return the value of field 'BenchmarkHeader'.
     */
    public java.lang.String getBenchmarkHeader() {
        return this._benchmarkHeader;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index goes outside the array
     */
    public java.lang.String getExtraOutputFieldHeader(final int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > this._extraOutputFieldHeaderList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // The cast holds because only String-typed add and set methods put elements into this
        // list. An element may still be null.
        return (java.lang.String) _extraOutputFieldHeaderList.get(index);
    }

    /**
     * Method getExtraOutputFieldHeader
     * 
     * Returns the contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getExtraOutputFieldHeader() {
        // A new array is filled on every call, so changing the array does not change the list. The
        // size is read once, before copying.
        final int size = this._extraOutputFieldHeaderList.size();
        final java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) this._extraOutputFieldHeaderList.get(index);
        }
        return mArray;
    }

    /**
     * Method getExtraOutputFieldHeaderCount
     * 
     * @return the size of this collection
     */
    public int getExtraOutputFieldHeaderCount() {
        return this._extraOutputFieldHeaderList.size();
    }

    /**
     * Returns the value of field 'headerRows'.
     * 
     * @return the value of field 'HeaderRows'.
     */
    public int getHeaderRows() {
        // Returns 0 when the value was never set. Only hasHeaderRows() tells that apart from an
        // explicit 0.
        return this._headerRows;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId() {
        return this._id;
    }

    /**
     * Returns the value of field 'itemHeader'.
     * 
     * @return the value of field 'ItemHeader'.
     */
    public java.lang.String getItemHeader() {
        return this._itemHeader;
    }

    /**
     * Returns the value of field 'scrollableTable'.
     * 
     * @return the value of field 'ScrollableTable'.
     */
    public boolean getScrollableTable() {
        return this._scrollableTable;
    }

    /**
     * Returns the value of field 'showOutputFieldsOnly'.
     * 
     * @return the value of field 'ShowOutputFieldsOnly'.
     */
    public boolean getShowOutputFieldsOnly() {
        return this._showOutputFieldsOnly;
    }

    /**
     * Returns the value of field 'statusHeader'.
     * 
     * @return the value of field 'StatusHeader'.
     */
    public java.lang.String getStatusHeader() {
        return this._statusHeader;
    }

    /**
     * Returns the value of field 'statusHeaderSplit'; defaults to 1.
     * 
     * @return the value of field 'StatusHeaderSplit'.
     */
    public int getStatusHeaderSplit() {
        // Returns 1 from the field initializer when never set, while hasStatusHeaderSplit() is
        // still false.
        return this._statusHeaderSplit;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index goes outside the array
     */
    public java.lang.String getStatusSubHeader(final int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > this._statusSubHeaderList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (java.lang.String) _statusSubHeaderList.get(index);
    }

    /**
     * Method getStatusSubHeader
     * 
     * Returns the contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getStatusSubHeader() {
        final int size = this._statusSubHeaderList.size();
        final java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) this._statusSubHeaderList.get(index);
        }
        return mArray;
    }

    /**
     * Method getStatusSubHeaderCount
     * 
     * @return the size of this collection
     */
    public int getStatusSubHeaderCount() {
        return this._statusSubHeaderList.size();
    }

    /**
     * Returns the value of field 'statusTableSubType'.
     * 
     * @return the value of field 'StatusTableSubType'.
     */
    public nl.ixvodex.fews.castor.types.StatusTableSubTypeEnumStringType getStatusTableSubType() {
        return this._statusTableSubType;
    }

    /**
     * Returns the value of field 'tableStyle'.
     * 
     * @return the value of field 'TableStyle'.
     */
    public nl.ixvodex.fews.castor.types.TableStyleEnumStringType getTableStyle() {
        return this._tableStyle;
    }

    /**
     * Returns the value of field 'tableTitle'.
     * 
     * @return the value of field 'TableTitle'.
     */
    public java.lang.String getTableTitle() {
        return this._tableTitle;
    }

    public boolean hasHeaderRows() {
        return this._has_headerRows;
    }

    public boolean hasScrollableTable() {
        return this._has_scrollableTable;
    }

    public boolean hasShowOutputFieldsOnly() {
        return this._has_showOutputFieldsOnly;
    }

    public boolean hasStatusHeaderSplit() {
        return this._has_statusHeaderSplit;
    }

    /**
     * Only ValidationException is turned into false. Any runtime exception from the validator
     * propagates to the caller.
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
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is thrown during
     *             marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the
     *             schema
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException
     *             if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the
     *             schema
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is thrown during
     *             marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeExtraOutputFieldHeader
     * 
     * @param vExtraOutputFieldHeader
     * @return true if the object was removed from the collection.
     */
    public boolean removeExtraOutputFieldHeader(final java.lang.String vExtraOutputFieldHeader) {
        // ArrayList.remove(Object) drops only the first element matched by equals, and later
        // duplicates stay. Returns false when nothing matched.
        boolean removed = _extraOutputFieldHeaderList.remove(vExtraOutputFieldHeader);
        return removed;
    }

    /**
     * Method removeStatusSubHeader
     * 
     * @param vStatusSubHeader
     * @return true if the object was removed from the collection.
     */
    public boolean removeStatusSubHeader(final java.lang.String vStatusSubHeader) {
        boolean removed = _statusSubHeaderList.remove(vStatusSubHeader);
        return removed;
    }

    /**
     * Sets the value of field 'benchmarkHeader'.
     * 
     * @param benchmarkHeader
     *            the value of field 'benchmarkHeader'.
     */
    public void setBenchmarkHeader(final java.lang.String benchmarkHeader) {
        this._benchmarkHeader = benchmarkHeader;
    }

    /**
     * 
     * 
     * @param index
     * @param vExtraOutputFieldHeader
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index goes outside the array
     */
    public void setExtraOutputFieldHeader(final int index, final java.lang.String vExtraOutputFieldHeader)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._extraOutputFieldHeaderList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // ArrayList.set replaces an existing element and never grows the list.
        this._extraOutputFieldHeaderList.set(index, vExtraOutputFieldHeader);
    }

    /**
     * Replaces the whole content in array order, and the array itself is not kept. The list is
     * cleared before length is read, so a null array leaves it empty and then throws
     * NullPointerException.
     */
    public void setExtraOutputFieldHeader(final java.lang.String[] vExtraOutputFieldHeaderArray) {
        // -- copy array
        _extraOutputFieldHeaderList.clear();
        for (int i = 0; i < vExtraOutputFieldHeaderArray.length; i++) {
            this._extraOutputFieldHeaderList.add(vExtraOutputFieldHeaderArray[i]);
        }
    }

    /**
     * Sets the value of field 'headerRows'.
     * 
     * @param headerRows
     *            the value of field 'headerRows'.
     */
    public void setHeaderRows(final int headerRows) {
        this._headerRows = headerRows;
        // The flag is set for every value, including 0, so hasHeaderRows() reports any explicit
        // call.
        this._has_headerRows = true;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id
     *            the value of field 'id'.
     */
    public void setId(final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'itemHeader'.
     * 
     * @param itemHeader
     *            the value of field 'itemHeader'.
     */
    public void setItemHeader(final java.lang.String itemHeader) {
        this._itemHeader = itemHeader;
    }

    /**
     * Sets the value of field 'scrollableTable'.
     * 
     * @param scrollableTable
     *            the value of field 'scrollableTable'.
     */
    public void setScrollableTable(final boolean scrollableTable) {
        this._scrollableTable = scrollableTable;
        this._has_scrollableTable = true;
    }

    /**
     * Sets the value of field 'showOutputFieldsOnly'.
     * 
     * @param showOutputFieldsOnly
     *            the value of field 'showOutputFieldsOnly'.
     */
    public void setShowOutputFieldsOnly(final boolean showOutputFieldsOnly) {
        this._showOutputFieldsOnly = showOutputFieldsOnly;
        this._has_showOutputFieldsOnly = true;
    }

    /**
     * Sets the value of field 'statusHeader'.
     * 
     * @param statusHeader
     *            the value of field 'statusHeader'.
     */
    public void setStatusHeader(final java.lang.String statusHeader) {
        this._statusHeader = statusHeader;
    }

    /**
     * Sets the value of field 'statusHeaderSplit'.
     * 
     * @param statusHeaderSplit
     *            the value of field 'statusHeaderSplit'.
     */
    public void setStatusHeaderSplit(final int statusHeaderSplit) {
        this._statusHeaderSplit = statusHeaderSplit;
        // Even an explicit 1 sets the flag, which lets hasStatusHeaderSplit() tell it apart from
        // the default.
        this._has_statusHeaderSplit = true;
    }

    /**
     * 
     * 
     * @param index
     * @param vStatusSubHeader
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index goes outside the array
     */
    public void setStatusSubHeader(final int index, final java.lang.String vStatusSubHeader)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._statusSubHeaderList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._statusSubHeaderList.set(index, vStatusSubHeader);
    }

    public void setStatusSubHeader(final java.lang.String[] vStatusSubHeaderArray) {
        // -- copy array
        _statusSubHeaderList.clear();
        for (int i = 0; i < vStatusSubHeaderArray.length; i++) {
            // Null entries in the array are copied into the list unchanged.
            this._statusSubHeaderList.add(vStatusSubHeaderArray[i]);
        }
    }

    /**
     * Sets the value of field 'statusTableSubType'.
     * 
     * @param statusTableSubType
     *            the value of field 'statusTableSubType'.
     */
    public void setStatusTableSubType(final nl.ixvodex.fews.castor.types.StatusTableSubTypeEnumStringType statusTableSubType) {
        this._statusTableSubType = statusTableSubType;
    }

    /**
     * Sets the value of field 'tableStyle'.
     * 
     * @param tableStyle
     *            the value of field 'tableStyle'.
     */
    public void setTableStyle(final nl.ixvodex.fews.castor.types.TableStyleEnumStringType tableStyle) {
        this._tableStyle = tableStyle;
    }

    /**
     * Sets the value of field 'tableTitle'.
     * 
     * @param tableTitle
     *            the value of field 'tableTitle'.
     */
    public void setTableTitle(final java.lang.String tableTitle) {
        this._tableTitle = tableTitle;
    }

    /**
     * Method unmarshalSystemStatusTableComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is thrown during
     *             marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the
     *             schema
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.SystemStatusTableComplexType
     */
    public static nl.ixvodex.fews.castor.SystemStatusTableComplexType unmarshalSystemStatusTableComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Builds a new instance from the XML read from reader. The cast relies on Unmarshaller
        // returning an instance of the class it was given.
        return (nl.ixvodex.fews.castor.SystemStatusTableComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SystemStatusTableComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the
     *             schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A fresh Validator is created on each call, so no state carries over between validations.
        validator.validate(this);
    }

}
