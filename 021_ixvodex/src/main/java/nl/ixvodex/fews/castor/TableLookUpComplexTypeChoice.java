/*
 * Keeps three independent ordered lists for one table look-up: rowwise and columnwise entries of
 * ListComplexType, and rowdata entries of ColumnDataComplexType. Each list has the same
 * operations: append or insert, clear, enumerate, get by index or as a fresh array, count, remove
 * by value, and replace one entry or the whole list from an array. The lists are raw ArrayLists,
 * so the typed add and set methods are what keep the casts in the getters from failing. Nothing
 * here checks how many of the lists are filled. marshal, unmarshal and validate hand the whole
 * object to Castor.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class TableLookUpComplexTypeChoice implements Serializable {
    /**
     * Each of the three lists is created empty in the constructor and never reassigned, so the
     * list methods never see a null list.
     */
    private ArrayList _rowwiseList;

    private ArrayList _columnwiseList;

    private ArrayList _rowdataList;

    public TableLookUpComplexTypeChoice() {
        super();
        this._rowwiseList=new ArrayList();
        this._columnwiseList=new ArrayList();
        this._rowdataList=new ArrayList();
    }

    /**
     * Appends at the end. Duplicates and null are kept as given, so the count grows by one on
     * every call.
     */
    public void addColumnwise(final nl.ixvodex.fews.castor.ListComplexType vColumnwise) throws IndexOutOfBoundsException {
        this._columnwiseList.add(vColumnwise);
    }

    /**
     * Shifts the element at index and the later ones up by one. ArrayList throws
     * IndexOutOfBoundsException when index is negative or past the current size, so inserting at
     * size appends. Example: inserting at 1 into [A, B] gives [A, new, B].
     */
    public void addColumnwise(final int index,final nl.ixvodex.fews.castor.ListComplexType vColumnwise) throws IndexOutOfBoundsException {
        this._columnwiseList.add(index,vColumnwise);
    }

    public void addRowdata(final nl.ixvodex.fews.castor.ColumnDataComplexType vRowdata) throws IndexOutOfBoundsException {
        this._rowdataList.add(vRowdata);
    }

    public void addRowdata(final int index,final nl.ixvodex.fews.castor.ColumnDataComplexType vRowdata) throws IndexOutOfBoundsException {
        this._rowdataList.add(index,vRowdata);
    }

    public void addRowwise(final nl.ixvodex.fews.castor.ListComplexType vRowwise) throws IndexOutOfBoundsException {
        this._rowwiseList.add(vRowwise);
    }

    public void addRowwise(final int index,final nl.ixvodex.fews.castor.ListComplexType vRowwise) throws IndexOutOfBoundsException {
        this._rowwiseList.add(index,vRowwise);
    }

    public void clearColumnwise() {
        this._columnwiseList.clear();
    }

    public void clearRowdata() {
        this._rowdataList.clear();
    }

    public void clearRowwise() {
        this._rowwiseList.clear();
    }

    /**
     * Wraps the live iterator, so the enumeration walks the list itself rather than a copy.
     * Changing the list while enumerating makes the next nextElement call throw
     * ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateColumnwise() {
        return new org.exolab.castor.util.IteratorEnumeration(this._columnwiseList.iterator());
    }

    public java.util.Enumeration enumerateRowdata() {
        return new org.exolab.castor.util.IteratorEnumeration(this._rowdataList.iterator());
    }

    public java.util.Enumeration enumerateRowwise() {
        return new org.exolab.castor.util.IteratorEnumeration(this._rowwiseList.iterator());
    }

    /**
     * Indices outside the list end in IndexOutOfBoundsException, either from this check or from
     * ArrayList.get.
     */
    public nl.ixvodex.fews.castor.ListComplexType getColumnwise(final int index) throws IndexOutOfBoundsException {
        if ((index<0) || (index>this._columnwiseList.size()))
        {
            throw new IndexOutOfBoundsException();
        }
        return (nl.ixvodex.fews.castor.ListComplexType)_columnwiseList.get(index);
    }

    /**
     * Copies into a new array sized from the current count, so the caller may change the array
     * without touching the list. The elements themselves are shared references. Example: with 3
     * entries the array has length 3, and index 0 holds the first one added.
     */
    public nl.ixvodex.fews.castor.ListComplexType[] getColumnwise() {
        final int size=this._columnwiseList.size();
        final nl.ixvodex.fews.castor.ListComplexType[] mArray=new nl.ixvodex.fews.castor.ListComplexType[size];
        for (int index=0;index<size;index++) {
            mArray[index]=(nl.ixvodex.fews.castor.ListComplexType)this._columnwiseList.get(index);
        }
        return mArray;
    }

    public int getColumnwiseCount() {
        return this._columnwiseList.size();
    }

    /**
     * Same lookup as getColumnwise over the rowdata list, cast to ColumnDataComplexType.
     */
    public nl.ixvodex.fews.castor.ColumnDataComplexType getRowdata(final int index) throws IndexOutOfBoundsException {
        if ((index<0) || (index>this._rowdataList.size()))
        {
            throw new IndexOutOfBoundsException();
        }
        return (nl.ixvodex.fews.castor.ColumnDataComplexType)_rowdataList.get(index);
    }

    public nl.ixvodex.fews.castor.ColumnDataComplexType[] getRowdata() {
        final int size=this._rowdataList.size();
        final nl.ixvodex.fews.castor.ColumnDataComplexType[] mArray=new nl.ixvodex.fews.castor.ColumnDataComplexType[size];
        for (int index=0;index<size;index++) {
            mArray[index]=(nl.ixvodex.fews.castor.ColumnDataComplexType)this._rowdataList.get(index);
        }
        return mArray;
    }

    public int getRowdataCount() {
        return this._rowdataList.size();
    }

    /**
     * Same lookup as getColumnwise over the rowwise list.
     */
    public nl.ixvodex.fews.castor.ListComplexType getRowwise(final int index) throws IndexOutOfBoundsException {
        if ((index<0) || (index>this._rowwiseList.size()))
        {
            throw new IndexOutOfBoundsException();
        }
        return (nl.ixvodex.fews.castor.ListComplexType)_rowwiseList.get(index);
    }

    public nl.ixvodex.fews.castor.ListComplexType[] getRowwise() {
        final int size=this._rowwiseList.size();
        final nl.ixvodex.fews.castor.ListComplexType[] mArray=new nl.ixvodex.fews.castor.ListComplexType[size];
        for (int index=0;index<size;index++) {
            mArray[index]=(nl.ixvodex.fews.castor.ListComplexType)this._rowwiseList.get(index);
        }
        return mArray;
    }

    public int getRowwiseCount() {
        return this._rowwiseList.size();
    }

    /**
     * Maps a ValidationException from validate to false.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this,out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this,handler);
    }

    /**
     * Removes only the first entry equal to the argument under equals. It returns false when none
     * matched, and the list is then unchanged.
     */
    public boolean removeColumnwise(final nl.ixvodex.fews.castor.ListComplexType vColumnwise) {
        final boolean removed=_columnwiseList.remove(vColumnwise);
        return removed;
    }

    public boolean removeRowdata(final nl.ixvodex.fews.castor.ColumnDataComplexType vRowdata) {
        final boolean removed=_rowdataList.remove(vRowdata);
        return removed;
    }

    public boolean removeRowwise(final nl.ixvodex.fews.castor.ListComplexType vRowwise) {
        final boolean removed=_rowwiseList.remove(vRowwise);
        return removed;
    }

    /**
     * Replaces in place without changing the count. The same index rule as getColumnwise applies.
     */
    public void setColumnwise(final int index,final nl.ixvodex.fews.castor.ListComplexType vColumnwise) throws IndexOutOfBoundsException {
        if ((index<0) || (index>this._columnwiseList.size()))
        {
            throw new IndexOutOfBoundsException();
        }
        this._columnwiseList.set(index,vColumnwise);
    }

    /**
     * Replaces the whole list in the array's order. The list is cleared first, so a null array
     * throws NullPointerException with the list already empty, and an empty array simply empties
     * it.
     */
    public void setColumnwise(final nl.ixvodex.fews.castor.ListComplexType[] columnwiseArray) {
        //-- copy array
        _columnwiseList.clear();
        for (int i=0;i<columnwiseArray.length;i++) {
            this._columnwiseList.add(columnwiseArray[i]);
        }
    }

    public void setRowdata(final int index,final nl.ixvodex.fews.castor.ColumnDataComplexType vRowdata) throws IndexOutOfBoundsException {
        if ((index<0) || (index>this._rowdataList.size()))
        {
            throw new IndexOutOfBoundsException();
        }
        this._rowdataList.set(index,vRowdata);
    }

    /**
     * Same replacement as setColumnwise, for the rowdata list.
     */
    public void setRowdata(final nl.ixvodex.fews.castor.ColumnDataComplexType[] rowdataArray) {
        //-- copy array
        _rowdataList.clear();
        for (int i=0;i<rowdataArray.length;i++) {
            this._rowdataList.add(rowdataArray[i]);
        }
    }

    public void setRowwise(final int index,final nl.ixvodex.fews.castor.ListComplexType vRowwise) throws IndexOutOfBoundsException {
        if ((index<0) || (index>this._rowwiseList.size()))
        {
            throw new IndexOutOfBoundsException();
        }
        this._rowwiseList.set(index,vRowwise);
    }

    /**
     * Same replacement as setColumnwise, for the rowwise list.
     */
    public void setRowwise(final nl.ixvodex.fews.castor.ListComplexType[] rowwiseArray) {
        //-- copy array
        _rowwiseList.clear();
        for (int i=0;i<rowwiseArray.length;i++) {
            this._rowwiseList.add(rowwiseArray[i]);
        }
    }

    /**
     * Castor reads the XML from reader into a new instance of this class.
     */
    public static nl.ixvodex.fews.castor.TableLookUpComplexTypeChoice unmarshalTableLookUpComplexTypeChoice(final java.io.Reader reader) throws MarshalException, ValidationException {
        return (nl.ixvodex.fews.castor.TableLookUpComplexTypeChoice)Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TableLookUpComplexTypeChoice.class,reader);
    }

    /**
     * Castor checks this object as a whole, so all three lists go through the one Validator call.
     */
    public void validate() throws ValidationException {
        final Validator validator=new Validator();
        validator.validate(this);
    }
}
