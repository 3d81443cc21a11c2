package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor-bound tab with a name, a description and an ordered list of invisible column numbers. The
 * numbers are held as Integer objects.
 */
public class Tab3ComplexType implements java.io.Serializable {
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _tabName;

    private java.lang.String _description;

    private java.util.ArrayList _invisibleColumnList;


      //----------------/
     //- Constructors -/
    //----------------/

    public Tab3ComplexType() {
        super();
        // Never reassigned, so the list is never null. Duplicates and negative numbers are not
        // rejected anywhere in this class.
        this._invisibleColumnList = new ArrayList<Integer>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vInvisibleColumn
     */
    public void addInvisibleColumn(final int vInvisibleColumn)
        throws java.lang.IndexOutOfBoundsException
    {
        // Boxed into Integer because the list holds objects. No range check is made on the column
        // number.
        this._invisibleColumnList.add(new Integer(vInvisibleColumn));
    }

    /**
     * 
     * 
     * @param index
     * @param vInvisibleColumn
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInvisibleColumn(final int index, final int vInvisibleColumn)
        throws java.lang.IndexOutOfBoundsException
    {
        // An index equal to the current size appends. Existing entries from index on shift up by
        // one.
        this._invisibleColumnList.add(index, new Integer(vInvisibleColumn));
    }

    /**
     * Method clearInvisibleColumn.
     */
    public void clearInvisibleColumn()
    {
        this._invisibleColumnList.clear();
    }

    /**
     * Method enumerateInvisibleColumn.
     * 
     * @return an Enumeration over all int elements
     */
    public java.util.Enumeration enumerateInvisibleColumn()
    {
        // Wraps a live iterator, so elements come out as Integer objects, not int. Changing the
        // list while enumerating makes the next step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._invisibleColumnList.iterator());
    }

    /**
     * 
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription()
    {
        return this._description;
    }

    /**
     * 
     * 
     * @param index
     * @return the value of the int at the given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public int getInvisibleColumn(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > this._invisibleColumnList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return ((Integer)_invisibleColumnList.get(index)).intValue();
    }

    /**
     * 
     * 
     * @return the value of the int
     */
    public int[] getInvisibleColumn()
    {
        // Unboxes every entry into a new int array. Changing the array does not touch the list.
        int size = this._invisibleColumnList.size();
        int[] mArray = new int[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = ((Integer)_invisibleColumnList.get(index)).intValue();
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return the size of this collection
     */
    public int getInvisibleColumnCount()
    {
        return this._invisibleColumnList.size();
    }

    /**
     * 
     * 
     * @return the value of field 'TabName'.
     */
    public java.lang.String getTabName()
    {
        return this._tabName;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // Turns any ValidationException into false without keeping the reason.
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
     * @param vInvisibleColumn
     * @return true if the object was removed from the collection.
     */
    public boolean removeInvisibleColumn(final int vInvisibleColumn)
    {
        // Passing an Integer object selects ArrayList.remove(Object), not remove(int). So this
        // removes the first entry equal to that column number, not the entry at that position. For
        // a list [3, 0, 3], removeInvisibleColumn(3) leaves [0, 3].
        boolean removed = _invisibleColumnList.remove(new Integer(vInvisibleColumn));
        return removed;
    }

    /**
     * Sets the value of field 'Description'.
     * 
     * @param description the value of field 'Description'.
     */
    public void setDescription(final java.lang.String description)
    {
        this._description = description;
    }

    /**
     * 
     * 
     * @param index
     * @param vInvisibleColumn
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setInvisibleColumn(final int index, final int vInvisibleColumn)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > this._invisibleColumnList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._invisibleColumnList.set(index, new Integer(vInvisibleColumn));
    }

    /**
     * 
     * 
     * @param invisibleColumnArray
     */
    public void setInvisibleColumn(final int[] invisibleColumnArray)
    {
        //-- copy array
        _invisibleColumnList.clear();
        // The list was cleared just before this loop. A null array therefore leaves it empty and
        // then throws NullPointerException.
        for (int i = 0; i < invisibleColumnArray.length; i++) {
                this._invisibleColumnList.add(new Integer(invisibleColumnArray[i]));
        }
    }

    /**
     * Sets the value of field 'TabName'.
     * 
     * @param tabName the value of field 'TabName'.
     */
    public void setTabName(final java.lang.String tabName)
    {
        this._tabName = tabName;
    }

    /**
     * Method unmarshalTab3ComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.Tab3ComplexType
     */
    public static nl.ixvodex.fews.castor.Tab3ComplexType unmarshalTab3ComplexType(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.Tab3ComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.Tab3ComplexType.class, reader);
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
