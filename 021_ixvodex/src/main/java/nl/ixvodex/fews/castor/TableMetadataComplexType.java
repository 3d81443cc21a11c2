/*
 * Holds a table's name plus an ordered list of TableMetadataComplexTypeChoice entries, and maps
 * them to and from XML through Castor. The list is a raw ArrayList created in the constructor. Its
 * typed add and set methods are how entries get in from this class, which is what the casts in the
 * getters rely on. Callers can edit the list one entry at a time, replace it from an array, or
 * read it back as a copied array or a live enumeration. validate and isValid delegate checking to
 * Castor's Validator.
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

public class TableMetadataComplexType implements Serializable {
    private String _name;

    /**
     * Never null after construction. ArrayList keeps the entries in the order they were added or
     * inserted, and allows duplicates and null.
     */
    private ArrayList _tableMetadataComplexTypeChoiceList;

    public TableMetadataComplexType() {
        super();
        this._tableMetadataComplexTypeChoiceList=new ArrayList();
    }

    public void addTableMetadataComplexTypeChoice(final nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice vTableMetadataComplexTypeChoice) throws IndexOutOfBoundsException {
        this._tableMetadataComplexTypeChoiceList.add(vTableMetadataComplexTypeChoice);
    }

    /**
     * ArrayList throws IndexOutOfBoundsException for a negative index or one past the current
     * size. An index equal to the size appends.
     */
    public void addTableMetadataComplexTypeChoice(final int index,final nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice vTableMetadataComplexTypeChoice) throws IndexOutOfBoundsException {
        this._tableMetadataComplexTypeChoiceList.add(index,vTableMetadataComplexTypeChoice);
    }

    public void clearTableMetadataComplexTypeChoice() {
        this._tableMetadataComplexTypeChoiceList.clear();
    }

    /**
     * Walks the live list. Editing it during the walk makes the next nextElement call throw
     * ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateTableMetadataComplexTypeChoice() {
        return new org.exolab.castor.util.IteratorEnumeration(this._tableMetadataComplexTypeChoiceList.iterator());
    }

    public String getName() {
        return this._name;
    }

    /**
     * Indices outside the list end in IndexOutOfBoundsException, from this check or from
     * ArrayList.get.
     */
    public nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice getTableMetadataComplexTypeChoice(final int index) throws IndexOutOfBoundsException {
        if ((index<0) || (index>this._tableMetadataComplexTypeChoiceList.size()))
        {
            throw new IndexOutOfBoundsException();
        }
        return (nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice)_tableMetadataComplexTypeChoiceList.get(index);
    }

    /**
     * Returns a new array each call, so changes to it don't reach the list. Example: with two
     * entries the array has length 2, in list order.
     */
    public nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice[] getTableMetadataComplexTypeChoice() {
        final int size=this._tableMetadataComplexTypeChoiceList.size();
        final nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice[] mArray=new nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice[size];
        for (int index=0;index<size;index++) {
            mArray[index]=(nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice)this._tableMetadataComplexTypeChoiceList.get(index);
        }
        return mArray;
    }

    public int getTableMetadataComplexTypeChoiceCount() {
        return this._tableMetadataComplexTypeChoiceList.size();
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
     * Uses equals and removes only the first match. It returns false when nothing matched.
     */
    public boolean removeTableMetadataComplexTypeChoice(final nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice vTableMetadataComplexTypeChoice) {
        final boolean removed=_tableMetadataComplexTypeChoiceList.remove(vTableMetadataComplexTypeChoice);
        return removed;
    }

    public void setName(final String name) {
        this._name=name;
    }

    /**
     * Overwrites one entry and keeps the count. Out-of-range indices throw
     * IndexOutOfBoundsException.
     */
    public void setTableMetadataComplexTypeChoice(final int index,final nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice vTableMetadataComplexTypeChoice) throws IndexOutOfBoundsException {
        if ((index<0) || (index>this._tableMetadataComplexTypeChoiceList.size()))
        {
            throw new IndexOutOfBoundsException();
        }
        this._tableMetadataComplexTypeChoiceList.set(index,vTableMetadataComplexTypeChoice);
    }

    /**
     * Clears before copying, so a null array throws NullPointerException after the list is already
     * empty, and an empty array leaves it empty.
     */
    public void setTableMetadataComplexTypeChoice(final nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice[] tableMetadataComplexTypeChoiceArray) {
        //-- copy array
        _tableMetadataComplexTypeChoiceList.clear();
        for (int i=0;i<tableMetadataComplexTypeChoiceArray.length;i++) {
            this._tableMetadataComplexTypeChoiceList.add(tableMetadataComplexTypeChoiceArray[i]);
        }
    }

    /**
     * Castor reads the XML from reader into a new instance of this class. The cast matches the
     * class passed in.
     */
    public static nl.ixvodex.fews.castor.TableMetadataComplexType unmarshalTableMetadataComplexType(final java.io.Reader reader) throws MarshalException, ValidationException {
        return (nl.ixvodex.fews.castor.TableMetadataComplexType)Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TableMetadataComplexType.class,reader);
    }

    public void validate() throws ValidationException {
        final Validator validator=new Validator();
        validator.validate(this);
    }
}
