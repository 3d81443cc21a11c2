package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor-bound table: an optional column count, two variable ids for the columns and an ordered
 * list of TableDataComplexType rows.
 */
public class TableComplexType implements java.io.Serializable {
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _nrOfColumns;

    /**
     * keeps track of state for field: _nrOfColumns
     */
    private boolean _has_nrOfColumns;

    private java.lang.String _variableIdCol1;

    private java.lang.String _variableIdCol2;

    /**
     * Raw ArrayList, so reads cast to TableDataComplexType. Only the typed add and set methods
     * fill it.
     */
    private java.util.ArrayList _dataList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TableComplexType() {
        super();
        // Never reassigned, so the row list is never null and an empty table holds an empty list.
        this._dataList = new ArrayList<TableDataComplexType>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vData
     */
    public void addData(final TableDataComplexType vData)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Nothing checks the row against nrOfColumns or against the two column
        // ids.
        this._dataList.add(vData);
    }

    /**
     * 
     * 
     * @param index
     * @param vData
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addData(final int index, final TableDataComplexType vData)
        throws java.lang.IndexOutOfBoundsException
    {
        // An index equal to the current size appends. Rows from index on shift up by one.
        this._dataList.add(index, vData);
    }

    /**
     * Method clearData.
     */
    public void clearData()
    {
        this._dataList.clear();
    }

    /**
     * Method enumerateData.
     * 
     * @return an Enumeration over all TableDataComplexType
     * elements
     */
    public java.util.Enumeration enumerateData()
    {
        // Live iterator over the rows. Modifying the list during enumeration makes the next step
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._dataList.iterator());
    }

    /**
     * 
     * 
     * @param index
     * @return the value of the TableDataComplexType at the given
     * index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public TableDataComplexType getData(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > this._dataList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (TableDataComplexType) _dataList.get(index);
    }

    /**
     * 
     * 
     * @return the value of the TableDataComplexType
     */
    public TableDataComplexType[] getData()
    {
        // The array is new, but the rows are shared, so edits to a returned row show in this
        // table.
        int size = this._dataList.size();
        TableDataComplexType[] mArray = new TableDataComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TableDataComplexType) _dataList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return the size of this collection
     */
    public int getDataCount()
    {
        return this._dataList.size();
    }

    /**
     * 
     * 
     * @return the value of field 'NrOfColumns'.
     */
    public int getNrOfColumns()
    {
        // Returns 0 when the count was never set. hasNrOfColumns() separates that from an explicit
        // 0.
        return this._nrOfColumns;
    }

    /**
     * 
     * 
     * @return the value of field 'VariableIdCol1'.
     */
    public java.lang.String getVariableIdCol1()
    {
        return this._variableIdCol1;
    }

    /**
     * 
     * 
     * @return the value of field 'VariableIdCol2'.
     */
    public java.lang.String getVariableIdCol2()
    {
        return this._variableIdCol2;
    }

    /**
     * Method hasNrOfColumns.
     * 
     * @return true if NrOfColumns has been set
     */
    public boolean hasNrOfColumns()
    {
        return this._has_nrOfColumns;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // Any ValidationException becomes false here, and the reason is dropped.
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
    public void marshal(final java.io.Writer out)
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
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vData
     * @return true if the object was removed from the collection.
     */
    public boolean removeData(final TableDataComplexType vData)
    {
        // TableDataComplexType does not override equals, so this matches by identity. Only that
        // same object is removed, never a different row with equal values.
        boolean removed = _dataList.remove(vData);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vData
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setData(final int index, final TableDataComplexType vData)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index >= this._dataList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._dataList.set(index, vData);
    }

    /**
     * 
     * 
     * @param dataArray
     */
    public void setData(final TableDataComplexType[] dataArray)
    {
        //-- copy array
        _dataList.clear();
        // The list was cleared before this loop. A null array empties the table and then throws
        // NullPointerException. Null rows are added as they are.
        for (int i = 0; i < dataArray.length; i++) {
                this._dataList.add(dataArray[i]);
        }
    }

    /**
     * Sets the value of field 'NrOfColumns'.
     * 
     * @param nrOfColumns the value of field 'NrOfColumns'.
     */
    public void setNrOfColumns(final int nrOfColumns)
    {
        this._nrOfColumns = nrOfColumns;
        // This class has no method that clears _has_nrOfColumns, so once set, hasNrOfColumns()
        // stays true.
        this._has_nrOfColumns = true;
    }

    /**
     * Sets the value of field 'VariableIdCol1'.
     * 
     * @param variableIdCol1 the value of field 'VariableIdCol1'.
     */
    public void setVariableIdCol1(final java.lang.String variableIdCol1)
    {
        this._variableIdCol1 = variableIdCol1;
    }

    /**
     * Sets the value of field 'VariableIdCol2'.
     * 
     * @param variableIdCol2 the value of field 'VariableIdCol2'.
     */
    public void setVariableIdCol2(final java.lang.String variableIdCol2)
    {
        this._variableIdCol2 = variableIdCol2;
    }

    /**
     * Method unmarshalTableComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled nl.ixvodex.fews.castor.TableComplexType
     */
    public static nl.ixvodex.fews.castor.TableComplexType unmarshalTableComplexType(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.TableComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TableComplexType.class, reader);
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
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
