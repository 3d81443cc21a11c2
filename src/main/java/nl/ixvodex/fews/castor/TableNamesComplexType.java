/*
 * Keeps an ordered list of table names as Strings and maps it to and from XML through Castor.
 * Names go in by append, insert or whole-array replacement. They come out by index, as a copied
 * array, or as a live enumeration, and leave by value or by clear. validate and isValid pass the
 * object to Castor's Validator.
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

public class TableNamesComplexType implements Serializable {
    /**
     * Never null after construction. Duplicate and null names are kept, since the add methods
     * don't check.
     */
    private ArrayList _tableList;

    public TableNamesComplexType() {
        super();
        this._tableList=new ArrayList();
    }

    public void addTable(final String vTable) throws IndexOutOfBoundsException {
        this._tableList.add(vTable);
    }

    /**
     * ArrayList throws IndexOutOfBoundsException for a negative index or one past the current
     * size. An index equal to the size appends.
     */
    public void addTable(final int index,final String vTable) throws IndexOutOfBoundsException {
        this._tableList.add(index,vTable);
    }

    public void clearTable() {
        this._tableList.clear();
    }

    public java.util.Enumeration enumerateTable() {
        return new org.exolab.castor.util.IteratorEnumeration(this._tableList.iterator());
    }

    /**
     * Indices outside the list end in IndexOutOfBoundsException, from this check or from
     * ArrayList.get.
     */
    public String getTable(final int index) throws IndexOutOfBoundsException {
        if ((index<0) || (index>this._tableList.size()))
        {
            throw new IndexOutOfBoundsException();
        }
        return (String)_tableList.get(index);
    }

    /**
     * Builds a new array each call. With two names added in order, it has length 2 and keeps that
     * order, and editing it leaves the list alone.
     */
    public String[] getTable() {
        final int size=this._tableList.size();
        final String[] mArray=new String[size];
        for (int index=0;index<size;index++) {
            mArray[index]=(String)this._tableList.get(index);
        }
        return mArray;
    }

    public int getTableCount() {
        return this._tableList.size();
    }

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
     * Matches with String equals, so case matters, and removes only the first match. It returns
     * false if the name was absent.
     */
    public boolean removeTable(final String vTable) {
        final boolean removed=_tableList.remove(vTable);
        return removed;
    }

    public void setTable(final int index,final String vTable) throws IndexOutOfBoundsException {
        if ((index<0) || (index>this._tableList.size()))
        {
            throw new IndexOutOfBoundsException();
        }
        this._tableList.set(index,vTable);
    }

    /**
     * Clears first, so a null array throws NullPointerException after the list is already empty.
     */
    public void setTable(final String[] tableArray) {
        //-- copy array
        _tableList.clear();
        for (int i=0;i<tableArray.length;i++) {
            this._tableList.add(tableArray[i]);
        }
    }

    /**
     * Castor reads the XML from reader into a new instance of this class.
     */
    public static nl.ixvodex.fews.castor.TableNamesComplexType unmarshalTableNamesComplexType(final java.io.Reader reader) throws MarshalException, ValidationException {
        return (nl.ixvodex.fews.castor.TableNamesComplexType)Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TableNamesComplexType.class,reader);
    }

    public void validate() throws ValidationException {
        final Validator validator=new Validator();
        validator.validate(this);
    }
}
