package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.TableStyleEnumStringType;

/**
 * Class ReportMergedPrecipitationTableComplexType.
 */
public class ReportMergedPrecipitationTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    /**
     * No initializer, so getTableStyle returns null until setTableStyle is called.
     */
    private TableStyleEnumStringType _tableStyle;

    private java.lang.String _headerRow1Text;

    private java.lang.String _headerRow2Text;

    /**
     * Holds DataColumn elements in insertion order. Every read casts the raw list entries, so only
     * the typed add and set methods below should put entries in it.
     */
    private java.util.ArrayList _dataColumnsList;

    private java.lang.String _nameColumnText;

    /**
     * getNameColumnWidth returns 200 even when no width was ever set. Use hasNameColumnWidth to
     * tell this default from an explicit 200.
     */
    private int _nameColumnWidth = 200;

    /**
     * False until setNameColumnWidth runs. This class has no delete method for it, so once set it
     * stays true.
     */
    private boolean _has_nameColumnWidth;

    /**
     * Works like the name column width: the getter returns 50 before any set, and only
     * hasDataColumnWidth shows whether 50 was given explicitly.
     */
    private int _dataColumnWidth = 50;

    private boolean _has_dataColumnWidth;

    /**
     * getSuppressNameColumn returns true on a new instance, while hasSuppressNameColumn stays
     * false until the setter runs.
     */
    private boolean _suppressNameColumn = true;

    private boolean _has_suppressNameColumn;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportMergedPrecipitationTableComplexType() {
        super();
        // Created here so the collection methods never see a null list. A new instance reports a
        // count of 0 and returns an empty array.
        _dataColumnsList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vDataColumns
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDataColumns(final DataColumn vDataColumns)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. A null argument is stored as it is and comes back as null from the
        // getters.
        _dataColumnsList.add(vDataColumns);
    }

    /**
     * 
     * 
     * @param index
     * @param vDataColumns
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDataColumns(final int index, final DataColumn vDataColumns)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList accepts an index from 0 to the count. An index equal to the count appends; any
        // other index throws IndexOutOfBoundsException and leaves the list unchanged.
        _dataColumnsList.add(index, vDataColumns);
    }

    public void clearDataColumns() {
        _dataColumnsList.clear();
    }

    public java.util.Enumeration enumerateDataColumns() {
        // Wraps a live iterator over the list. Adding or removing columns while enumerating makes
        // the next read throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_dataColumnsList.iterator());
    }

    /**
     * Returns the value of field 'dataColumnWidth'.
     * 
     * @return the value of field 'DataColumnWidth'.
     */
    public int getDataColumnWidth() {
        return this._dataColumnWidth;
    }

    /**
     * Method getDataColumns.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the DataColumns at the given index
     */
    public DataColumn getDataColumns(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _dataColumnsList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // ArrayList.get throws IndexOutOfBoundsException for an index equal to the count, so the
        // readable range is 0 to count minus one.
        return (DataColumn) _dataColumnsList.get(index);
    }

    /**
     * Method getDataColumns. Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public DataColumn[] getDataColumns() {
        int size = _dataColumnsList.size();
        // Builds a new array on every call. Changing its slots does not touch the list, but the
        // DataColumn objects are shared with it.
        DataColumn[] mArray = new DataColumn[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (DataColumn) _dataColumnsList.get(index);
        }
        return mArray;
    }

    /**
     * Method getDataColumnsCount.
     * 
     * @return the size of this collection
     */
    public int getDataColumnsCount() {
        return _dataColumnsList.size();
    }

    /**
     * Returns the value of field 'headerRow1Text'.
     * 
     * @return the value of field 'HeaderRow1Text'.
     */
    public java.lang.String getHeaderRow1Text() {
        return this._headerRow1Text;
    }

    /**
     * Returns the value of field 'headerRow2Text'.
     * 
     * @return the value of field 'HeaderRow2Text'.
     */
    public java.lang.String getHeaderRow2Text() {
        return this._headerRow2Text;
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
     * Returns the value of field 'nameColumnText'.
     * 
     * @return the value of field 'NameColumnText'.
     */
    public java.lang.String getNameColumnText() {
        return this._nameColumnText;
    }

    /**
     * Returns the value of field 'nameColumnWidth'.
     * 
     * @return the value of field 'NameColumnWidth'.
     */
    public int getNameColumnWidth() {
        return this._nameColumnWidth;
    }

    /**
     * Returns the value of field 'suppressNameColumn'.
     * 
     * @return the value of field 'SuppressNameColumn'.
     */
    public boolean getSuppressNameColumn() {
        return this._suppressNameColumn;
    }

    /**
     * Returns the value of field 'tableStyle'.
     * 
     * @return the value of field 'TableStyle'.
     */
    public TableStyleEnumStringType getTableStyle() {
        return this._tableStyle;
    }

    /**
     * Method hasDataColumnWidth.
     * 
     * @return true if DataColumnWidth has been set
     */
    public boolean hasDataColumnWidth() {
        return this._has_dataColumnWidth;
    }

    /**
     * Method hasNameColumnWidth.
     * 
     * @return true if NameColumnWidth has been set
     */
    public boolean hasNameColumnWidth() {
        return this._has_nameColumnWidth;
    }

    /**
     * Method hasSuppressNameColumn.
     * 
     * @return true if SuppressNameColumn has been set
     */
    public boolean hasSuppressNameColumn() {
        return this._has_suppressNameColumn;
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
            // Only ValidationException turns into false. Any other exception from validate reaches
            // the caller.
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
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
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
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vDataColumns
     * @return true if the object was removed from the collection.
     */
    public boolean removeDataColumns(final DataColumn vDataColumns) {
        // Removes only the first element equal to the argument. Returns false and leaves the list
        // as it was when nothing matches.
        boolean removed = _dataColumnsList.remove(vDataColumns);
        return removed;
    }

    /**
     * Sets the value of field 'dataColumnWidth'.
     * 
     * @param dataColumnWidth the value of field 'dataColumnWidth'.
     */
    public void setDataColumnWidth(final int dataColumnWidth) {
        this._dataColumnWidth = dataColumnWidth;
        // Marks the width as set even when the value equals the default of 50.
        this._has_dataColumnWidth = true;
    }

    /**
     * 
     * 
     * @param index
     * @param vDataColumns
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDataColumns(final int index, final DataColumn vDataColumns)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _dataColumnsList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Only replaces an existing slot. ArrayList.set throws for an index equal to the count, so
        // this method never makes the list longer.
        _dataColumnsList.set(index, vDataColumns);
    }

    /**
     * 
     * 
     * @param dataColumnsArray
     */
    public void setDataColumns(final DataColumn[] dataColumnsArray) {
        //-- copy array
        _dataColumnsList.clear();

        // The list was cleared before this loop, so a null array throws NullPointerException after
        // the old columns are already gone. Null elements are copied as they are.
        for (int i = 0; i < dataColumnsArray.length; i++) {
                _dataColumnsList.add(dataColumnsArray[i]);
        }
    }

    /**
     * Sets the value of field 'headerRow1Text'.
     * 
     * @param headerRow1Text the value of field 'headerRow1Text'.
     */
    public void setHeaderRow1Text(final java.lang.String headerRow1Text) {
        this._headerRow1Text = headerRow1Text;
    }

    /**
     * Sets the value of field 'headerRow2Text'.
     * 
     * @param headerRow2Text the value of field 'headerRow2Text'.
     */
    public void setHeaderRow2Text(final java.lang.String headerRow2Text) {
        this._headerRow2Text = headerRow2Text;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'nameColumnText'.
     * 
     * @param nameColumnText the value of field 'nameColumnText'.
     */
    public void setNameColumnText(final java.lang.String nameColumnText) {
        this._nameColumnText = nameColumnText;
    }

    /**
     * Sets the value of field 'nameColumnWidth'.
     * 
     * @param nameColumnWidth the value of field 'nameColumnWidth'.
     */
    public void setNameColumnWidth(final int nameColumnWidth) {
        this._nameColumnWidth = nameColumnWidth;
        this._has_nameColumnWidth = true;
    }

    /**
     * Sets the value of field 'suppressNameColumn'.
     * 
     * @param suppressNameColumn the value of field
     * 'suppressNameColumn'.
     */
    public void setSuppressNameColumn(final boolean suppressNameColumn) {
        this._suppressNameColumn = suppressNameColumn;
        this._has_suppressNameColumn = true;
    }

    /**
     * Sets the value of field 'tableStyle'.
     * 
     * @param tableStyle the value of field 'tableStyle'.
     */
    public void setTableStyle(final TableStyleEnumStringType tableStyle) {
        this._tableStyle = tableStyle;
    }

    /**
     * Method unmarshalReportMergedPrecipitationTableComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * ReportMergedPrecipitationTableComplexType
     */
    public static ReportMergedPrecipitationTableComplexType unmarshalReportMergedPrecipitationTableComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (ReportMergedPrecipitationTableComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportMergedPrecipitationTableComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is created for each call, so no validator state is kept between calls or
        // instances.
        validator.validate(this);
    }

}
