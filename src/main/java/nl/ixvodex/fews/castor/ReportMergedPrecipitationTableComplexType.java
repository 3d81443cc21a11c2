package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.TableStyleEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Data about a merged precipitation table
 */
public class ReportMergedPrecipitationTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Id of the table
     */
    private java.lang.String _id;

    /**
     * Has no has-flag; null means no style was given.
     */
    private TableStyleEnumStringType _tableStyle;

    private java.lang.String _headerRow1Text;

    private java.lang.String _headerRow2Text;

    /**
     * Raw list filled with DataColumn only through the typed add and set methods below. The
     * constructor creates it, so it is never null here.
     */
    private java.util.ArrayList _dataColumnsList;

    private java.lang.String _nameColumnText;

    /**
     * Defaults to 200 even when hasNameColumnWidth is false, so the getter never reports "unset"
     * by itself.
     */
    private int _nameColumnWidth = 200;

    /**
     * keeps track of state for field: _nameColumnWidth
     */
    private boolean _has_nameColumnWidth;

    /**
     * Defaults to 50 even when hasDataColumnWidth is false.
     */
    private int _dataColumnWidth = 50;

    /**
     * keeps track of state for field: _dataColumnWidth
     */
    private boolean _has_dataColumnWidth;

    /**
     * Starts as true while hasSuppressNameColumn starts as false.
     */
    private boolean _suppressNameColumn = true;

    /**
     * keeps track of state for field: _suppressNameColumn
     */
    private boolean _has_suppressNameColumn;

    /**
     * add scrollbar to the table in case the table length
     * reaches the end of the main panel height.
     */
    private boolean _scrollableTable = false;

    /**
     * keeps track of state for field: _scrollableTable
     */
    private boolean _has_scrollableTable;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportMergedPrecipitationTableComplexType() {
        super();
        // Created up front so every collection method can use the list without a null check.
        _dataColumnsList = new ArrayList();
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
    public void addDataColumns(
            final DataColumn vDataColumns)
    throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList allows null and duplicate entries. Neither is rejected here.
        this._dataColumnsList.add(vDataColumns);
    }

    /**
     * 
     * 
     * @param index
     * @param vDataColumns
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDataColumns(
            final int index,
            final DataColumn vDataColumns)
    throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList.add throws IndexOutOfBoundsException for index < 0 or index > size. index ==
        // size appends.
        this._dataColumnsList.add(index, vDataColumns);
    }

    /**
     * Empties the list in place. Arrays returned earlier by getDataColumns() keep their elements.
     */
    public void clearDataColumns()
    {
        this._dataColumnsList.clear();
    }

    /**
     * Clears only the presence flag; _scrollableTable keeps its last value.
     */
    public void deleteScrollableTable()
    {
        this._has_scrollableTable= false;
    }

    /**
     * Method enumerateDataColumns.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.DataColumn elements
     */
    public java.util.Enumeration enumerateDataColumns()
    {
        // Wraps the live list iterator. Changing the list while enumerating makes the ArrayList
        // iterator fail fast.
        return new org.exolab.castor.util.IteratorEnumeration(this._dataColumnsList.iterator());
    }

    /**
     * Returns the value of field 'dataColumnWidth'.
     * 
     * @return the value of field 'DataColumnWidth'.
     */
    public int getDataColumnWidth()
    {
        return this._dataColumnWidth;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.DataColumn
     * at the given index
     */
    public DataColumn getDataColumns(
            final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._dataColumnsList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast relies on the list holding only DataColumn, which the typed add and set methods
        // ensure.
        return (DataColumn) _dataColumnsList.get(index);
    }

    /**
     * Method getDataColumns.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public DataColumn[] getDataColumns()
    {
        int size = this._dataColumnsList.size();
        // Returns a new array on each call. Changing the array does not change the list, but the
        // DataColumn elements are shared.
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
    public int getDataColumnsCount()
    {
        // Returns 0 for an empty list, never a negative number.
        return this._dataColumnsList.size();
    }

    /**
     * Returns the value of field 'headerRow1Text'.
     * 
     * @return the value of field 'HeaderRow1Text'.
     */
    public java.lang.String getHeaderRow1Text()
    {
        return this._headerRow1Text;
    }

    /**
     * Returns the value of field 'headerRow2Text'.
     * 
     * @return the value of field 'HeaderRow2Text'.
     */
    public java.lang.String getHeaderRow2Text()
    {
        return this._headerRow2Text;
    }

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: Id of the table
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId()
    {
        return this._id;
    }

    /**
     * Returns the value of field 'nameColumnText'.
     * 
     * @return the value of field 'NameColumnText'.
     */
    public java.lang.String getNameColumnText()
    {
        return this._nameColumnText;
    }

    /**
     * Returns the value of field 'nameColumnWidth'.
     * 
     * @return the value of field 'NameColumnWidth'.
     */
    public int getNameColumnWidth()
    {
        return this._nameColumnWidth;
    }

    /**
     * Returns the value of field 'scrollableTable'. The field
     * 'scrollableTable' has the following description: add
     * scrollbar to the table in case the table length reaches the
     * end of the main panel height.
     * 
     * @return the value of field 'ScrollableTable'.
     */
    public boolean getScrollableTable()
    {
        return this._scrollableTable;
    }

    /**
     * Returns the value of field 'suppressNameColumn'. The field
     * 'suppressNameColumn' has the following description: rename
     * to hideNameColumn?
     * 
     * @return the value of field 'SuppressNameColumn'.
     */
    public boolean getSuppressNameColumn()
    {
        return this._suppressNameColumn;
    }

    /**
     * Returns the value of field 'tableStyle'.
     * 
     * @return the value of field 'TableStyle'.
     */
    public TableStyleEnumStringType getTableStyle()
    {
        return this._tableStyle;
    }

    /**
     * Method hasDataColumnWidth
     * 
     * 
     * 
     * @return true if at least one DataColumnWidth has been added
     */
    public boolean hasDataColumnWidth()
    {
        return this._has_dataColumnWidth;
    }

    /**
     * Method hasNameColumnWidth
     * 
     * 
     * 
     * @return true if at least one NameColumnWidth has been added
     */
    public boolean hasNameColumnWidth()
    {
        return this._has_nameColumnWidth;
    }

    /**
     * Method hasScrollableTable
     * 
     * 
     * 
     * @return true if at least one ScrollableTable has been added
     */
    public boolean hasScrollableTable()
    {
        return this._has_scrollableTable;
    }

    /**
     * Method hasSuppressNameColumn
     * 
     * 
     * 
     * @return true if at least one SuppressNameColumn has been
     * added
     */
    public boolean hasSuppressNameColumn()
    {
        return this._has_suppressNameColumn;
    }

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // Any ValidationException becomes false and its message is dropped.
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
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vDataColumns
     * @return true if the object was removed from the collection.
     */
    public boolean removeDataColumns(
            final DataColumn vDataColumns)
    {
        // ArrayList.remove uses equals and removes only the first match. It returns false if
        // nothing matched.
        boolean removed = _dataColumnsList.remove(vDataColumns);
        return removed;
    }

    /**
     * Sets the value of field 'dataColumnWidth'.
     * 
     * @param dataColumnWidth the value of field 'dataColumnWidth'.
     */
    public void setDataColumnWidth(
            int dataColumnWidth)
    {
        this._dataColumnWidth = dataColumnWidth;
        // Setting 50, the same as the default, still marks the width as present.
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
    public void setDataColumns(
            final int index,
            final DataColumn vDataColumns)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._dataColumnsList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element at index; the list size does not change.
        this._dataColumnsList.set(index, vDataColumns);
    }

    /**
     * 
     * 
     * @param vDataColumnsArray
     */
    public void setDataColumns(
            final DataColumn[] vDataColumnsArray)
    {
        //-- copy array
        _dataColumnsList.clear();

        // The list is cleared before copying. A null array throws NullPointerException after the
        // old contents are already gone. An empty array leaves an empty list.
        for (int i = 0; i < vDataColumnsArray.length; i++) {
                this._dataColumnsList.add(vDataColumnsArray[i]);
        }
    }

    /**
     * Sets the value of field 'headerRow1Text'.
     * 
     * @param headerRow1Text the value of field 'headerRow1Text'.
     */
    public void setHeaderRow1Text(
            java.lang.String headerRow1Text)
    {
        this._headerRow1Text = headerRow1Text;
    }

    /**
     * Sets the value of field 'headerRow2Text'.
     * 
     * @param headerRow2Text the value of field 'headerRow2Text'.
     */
    public void setHeaderRow2Text(
            java.lang.String headerRow2Text)
    {
        this._headerRow2Text = headerRow2Text;
    }

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: Id of the table
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            java.lang.String id)
    {
        this._id = id;
    }

    /**
     * Sets the value of field 'nameColumnText'.
     * 
     * @param nameColumnText the value of field 'nameColumnText'.
     */
    public void setNameColumnText(
            java.lang.String nameColumnText)
    {
        this._nameColumnText = nameColumnText;
    }

    /**
     * Sets the value of field 'nameColumnWidth'.
     * 
     * @param nameColumnWidth the value of field 'nameColumnWidth'.
     */
    public void setNameColumnWidth(
            int nameColumnWidth)
    {
        this._nameColumnWidth = nameColumnWidth;
        // Setting 200, the same as the default, still marks the width as present.
        this._has_nameColumnWidth = true;
    }

    /**
     * Sets the value of field 'scrollableTable'. The field
     * 'scrollableTable' has the following description: add
     * scrollbar to the table in case the table length reaches the
     * end of the main panel height.
     * 
     * @param scrollableTable the value of field 'scrollableTable'.
     */
    public void setScrollableTable(
            boolean scrollableTable)
    {
        this._scrollableTable = scrollableTable;
        this._has_scrollableTable = true;
    }

    /**
     * Sets the value of field 'suppressNameColumn'. The field
     * 'suppressNameColumn' has the following description: rename
     * to hideNameColumn?
     * 
     * @param suppressNameColumn the value of field
     * 'suppressNameColumn'.
     */
    public void setSuppressNameColumn(
            boolean suppressNameColumn)
    {
        this._suppressNameColumn = suppressNameColumn;
        this._has_suppressNameColumn = true;
    }

    /**
     * Sets the value of field 'tableStyle'.
     * 
     * @param tableStyle the value of field 'tableStyle'.
     */
    public void setTableStyle(
            TableStyleEnumStringType tableStyle)
    {
        this._tableStyle = tableStyle;
    }

    /**
     * Method unmarshalReportMergedPrecipitationTableComplexType
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ReportMergedPrecipitationTableComplexType
     */
    public static nl.ixvodex.fews.castor.ReportMergedPrecipitationTableComplexType unmarshalReportMergedPrecipitationTableComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because the target class is passed to Unmarshaller.unmarshal.
        return (nl.ixvodex.fews.castor.ReportMergedPrecipitationTableComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportMergedPrecipitationTableComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
