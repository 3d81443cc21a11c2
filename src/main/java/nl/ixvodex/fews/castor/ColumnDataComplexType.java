package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class ColumnDataComplexType.
**/
public class ColumnDataComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Optional; ZeroBased rownumber, when not set line will be
     * appended
     * 
     */
    private int _rownumber;

    /**
     * keeps track of state for field: _rownumber
     */
    private boolean _has_rownumber;

    /**
     * Keeps track of data per cursor (the cursor with id="" is the
     * most outside cursor)
     * 
     */
    private java.util.ArrayList _columndataList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ColumnDataComplexType() {
        super();
        // The list is created here and never replaced, so collection methods never meet a null
        // list.
        this._columndataList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vColumndata
    **/
    public void addColumndata(nl.ixvodex.fews.castor.Columndata vColumndata)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Null and duplicate entries are accepted.
        this._columndataList.add(vColumndata);
    }

    /**
     * 
     * 
     * @param index
     * @param vColumndata
    **/
    public void addColumndata(int index, nl.ixvodex.fews.castor.Columndata vColumndata)
        throws java.lang.IndexOutOfBoundsException
    {
        // index may run from 0 to the current count. Other values make ArrayList throw
        // IndexOutOfBoundsException.
        this._columndataList.add(index, vColumndata);
    }

    public void clearColumndata()
    {
        this._columndataList.clear();
    }

    public void deleteRownumber()
    {
        // Clears only the flag. getRownumber keeps returning the old row.
        this._has_rownumber= false;
    }

    public java.util.Enumeration enumerateColumndata()
    {
        // Wraps the live iterator. Modifying the list during enumeration throws
        // ConcurrentModificationException on the next access.
        return new org.exolab.castor.util.IteratorEnumeration(this._columndataList.iterator());
    }

    /**
     * Method getColumndata.
     * 
     * @param index
     * @return the value of the Columndata at the given index
     */
    public nl.ixvodex.fews.castor.Columndata getColumndata(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > this._columndataList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Indexes that hold an entry run from 0 to getColumndataCount() - 1.
        return (nl.ixvodex.fews.castor.Columndata) _columndataList.get(index);
    }

    /**
     * Method getColumndata.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.Columndata[] getColumndata()
    {
        int size = this._columndataList.size();
        // A fresh array on every call. Changing it does not affect the list, but the Columndata
        // objects are shared.
        nl.ixvodex.fews.castor.Columndata[] mArray = new nl.ixvodex.fews.castor.Columndata[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.Columndata) this._columndataList.get(index);
        }
        return mArray;
    }

    /**
     * Method getColumndataCount.
     * 
     * @return the size of this collection
     */
    public int getColumndataCount()
    {
        return this._columndataList.size();
    }

    /**
     * Returns the value of field 'rownumber'. The field 'rownumber'
     * has the following description: Optional; ZeroBased rownumber,
     * when not set line will be appended
     * 
     * @return the value of field 'Rownumber'.
    **/
    public int getRownumber()
    {
        // Returns 0 if never set, which is also the first zero-based row. Only hasRownumber
        // separates "row 0" from "append".
        return this._rownumber;
    }

    /**
     * Method hasRownumber
     */
     public boolean hasRownumber()
    {
        return this._has_rownumber;
    }

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     */
    public void marshal(java.io.Writer out)
        throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeColumndata
     * 
     * 
     * 
     * @param vColumndata
     * @return true if the object was removed from the collection.
     */
    public boolean removeColumndata(nl.ixvodex.fews.castor.Columndata vColumndata)
    {
        // Removes the first equal entry only. Returns false if none matched.
        boolean removed = _columndataList.remove(vColumndata);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vColumndata
    **/
    public void setColumndata(int index, nl.ixvodex.fews.castor.Columndata vColumndata)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > this._columndataList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place without changing the count.
        this._columndataList.set(index, vColumndata);
    }

    /**
     * 
     * 
     * @param columndataArray
     */
    public void setColumndata(nl.ixvodex.fews.castor.Columndata[] columndataArray)
    {
        //-- copy array
        _columndataList.clear();
        // A null array throws NullPointerException after the list has already been cleared.
        for (int i = 0; i < columndataArray.length; i++) {
            this._columndataList.add(columndataArray[i]);
        }
    }

    /**
     * Sets the value of field 'rownumber'. The field 'rownumber'
     * has the following description: Optional; ZeroBased rownumber,
     * when not set line will be appended
     * 
     * @param rownumber the value of field 'rownumber'.
    **/
    public void setRownumber(int rownumber)
    {
        this._rownumber = rownumber;
        // Negative values are stored as given and still mark the row number as present.
        this._has_rownumber = true;
    }

    /**
     * Method unmarshalColumnDataComplexType
     * 
     * 
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.ColumnDataComplexType unmarshalColumnDataComplexType(java.io.Reader reader)
        throws MarshalException, ValidationException
    {
        return (nl.ixvodex.fews.castor.ColumnDataComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ColumnDataComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
        throws ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
