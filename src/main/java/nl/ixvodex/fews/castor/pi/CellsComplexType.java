package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Describes a grid of cells for one location: version, datum, row and column counts, an ordered
 * list of CellPtComplexType points, and a comment.
 */
public class CellsComplexType implements Serializable {

    //--------------------------/
      //- Class/Member Variables -/
      //--------------------------/

    private nl.ixvodex.fews.castor.pi.types.VersionString _version;

    private String _geoDatum;

    private String _locationId;

    /**
     * rows and columns are primitives with has-flags. Unset, they read 0, so use hasRows and
     * hasColumns to tell an unset value from a real 0.
     */
    private int _rows;

    /**
     * keeps track of state for field: _rows
     */
    private boolean _has_rows;

    private int _columns;

    /**
     * keeps track of state for field: _columns
     */
    private boolean _has_columns;

    /**
     * The point list is created once and never reassigned, so it is never null.
     */
    private ArrayList _ptList;

    private String _comment;

      //----------------/
      //- Constructors -/
      //----------------/

    public CellsComplexType() {
        super();
        // Every new instance starts with version "1.2" and datum "LOCAL" until a setter replaces
        // them.
        setVersion(nl.ixvodex.fews.castor.pi.types.VersionString.valueOf("1.2"));
        setGeoDatum("LOCAL");
        _ptList = new ArrayList();
    }

      //-----------/
      //- Methods -/
      //-----------/

    /**
     * 
     * 
     * @param vPt
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPt(CellPtComplexType vPt)
        throws java.lang.IndexOutOfBoundsException
    {
        _ptList.add(vPt);
    }

    /**
     * 
     * 
     * @param index
     * @param vPt
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPt(int index, CellPtComplexType vPt)
        throws java.lang.IndexOutOfBoundsException
    {
        // The index may run from 0 to the current count. For 4 points, index 4 appends and index 5
        // throws IndexOutOfBoundsException.
        _ptList.add(index, vPt);
    }

    /**
     * Method clearPt.
     */
    public void clearPt()
    {
        _ptList.clear();
    }

    /**
     * Method enumeratePt.Returns an enumeration of all the CellPtComplexType
     * elements
     * 
     * @return an Enumeration.
     */
    public Enumeration enumeratePt()
    {
        // The enumeration is live. Changing the point list while it is in use makes the iterator
        // throw ConcurrentModificationException.
        return new IteratorEnumeration(_ptList.iterator());
    }

    /**
     * Returns the value of field 'columns'.
     * 
     * @return the value of field 'Columns'.
     */
    public int getColumns()
    {
        return this._columns;
    }

    /**
     * Returns the value of field 'comment'.
     * 
     * @return the value of field 'Comment'.
     */
    public String getComment()
    {
        return this._comment;
    }

    /**
     * Returns the value of field 'geoDatum'.
     * 
     * @return the value of field 'GeoDatum'.
     */
    public String getGeoDatum()
    {
        return this._geoDatum;
    }

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'LocationId'.
     */
    public String getLocationId()
    {
        return this._locationId;
    }

    /**
     * Method getPt.Returns the value of the CellPtComplexType at
     * the given index.
     * 
     * @param index
     * @return the value of the CellPtComplexType at the given
     * index.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public CellPtComplexType getPt(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _ptList.size())) {
            // Negative indexes are rejected before the list is read.
            throw new IndexOutOfBoundsException();
        }
        
        return (CellPtComplexType) _ptList.get(index);
    }

    /**
     * Method getPt.Returns the contents of the collection in an
     * Array.
     * 
     * @return this collection as an Array
     */
    public CellPtComplexType[] getPt()
    {
        // Builds a fresh array on each call. An empty list yields a zero-length array. The point
        // objects are shared, not copied.
        int size = _ptList.size();
        CellPtComplexType[] mArray = new CellPtComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (CellPtComplexType) _ptList.get(index);
        }
        return mArray;
    }

    /**
     * Method getPtCount.
     * 
     * @return the size of this collection
     */
    public int getPtCount()
    {
        return _ptList.size();
    }

    /**
     * Returns the value of field 'rows'.
     * 
     * @return the value of field 'Rows'.
     */
    public int getRows()
    {
        return this._rows;
    }

    /**
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'Version'.
     */
    public nl.ixvodex.fews.castor.pi.types.VersionString getVersion()
    {
        return this._version;
    }

    /**
     * Method hasColumns.
     * 
     * @return true if Columns has been set
     */
    public boolean hasColumns()
    {
        return this._has_columns;
    }

    /**
     * Method hasRows.
     * 
     * @return true if Rows has been set
     */
    public boolean hasRows()
    {
        return this._has_rows;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // The ValidationException is dropped; call validate to learn what failed.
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
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removePt.
     * 
     * @param vPt
     * @return true if the object was removed from the collection.
     */
    public boolean removePt(CellPtComplexType vPt)
    {
        // Removes the first point equal to vPt by equals, and reports whether one was found.
        boolean removed = _ptList.remove(vPt);
        return removed;
    }

    /**
     * Sets the value of field 'columns'.
     * 
     * @param columns the value of field 'columns'.
     */
    public void setColumns(int columns)
    {
        this._columns = columns;
        // There is no delete method for columns, so hasColumns stays true once set.
        this._has_columns = true;
    }

    /**
     * Sets the value of field 'comment'.
     * 
     * @param comment the value of field 'comment'.
     */
    public void setComment(String comment)
    {
        this._comment = comment;
    }

    /**
     * Sets the value of field 'geoDatum'.
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(String geoDatum)
    {
        this._geoDatum = geoDatum;
    }

    /**
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(String locationId)
    {
        this._locationId = locationId;
    }

    /**
     * 
     * 
     * @param index
     * @param vPt
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setPt(int index, CellPtComplexType vPt)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _ptList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _ptList.set(index, vPt);
    }

    /**
     * The point list is independent of rows and columns in this class. Setting rows 2 and columns
     * 3 does not size the list to 6. A null array throws NullPointerException after the list has
     * been cleared.
     */
    public void setPt(CellPtComplexType[] vPtArray)
    {
        //-- copy array
        _ptList.clear();
        
        for (int i = 0; i < vPtArray.length; i++) {
                _ptList.add(vPtArray[i]);
        }
    }

    /**
     * Sets the value of field 'rows'.
     * 
     * @param rows the value of field 'rows'.
     */
    public void setRows(int rows)
    {
        this._rows = rows;
        // As with setColumns, hasRows stays true once set, and nothing here keeps rows in step
        // with the point list.
        this._has_rows = true;
    }

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(nl.ixvodex.fews.castor.pi.types.VersionString version)
    {
        this._version = version;
    }

    /**
     * Method unmarshalCellsComplexType.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.pi.CellsComplexType
     */
    public static nl.ixvodex.fews.castor.pi.CellsComplexType unmarshalCellsComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.pi.CellsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.CellsComplexType.class, reader);
    }

    /**
     * Method validate.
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
