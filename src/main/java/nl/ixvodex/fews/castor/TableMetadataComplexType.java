/*
 * Holds a name and an ordered, growable list of TableMetadataComplexTypeChoice entries, and maps
 * the object to and from XML through Castor. marshal writes it out, the static unmarshal method
 * builds a new one from a Reader, and validate or isValid check it against Castor's rules for the
 * class. Every list method works on the single ArrayList created in the constructor, so the
 * indexes used by add, get and set all refer to that one order.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

public class TableMetadataComplexType implements java.io.Serializable {
    private java.lang.String _name;

    /**
     * Raw ArrayList of choice entries kept in insertion order. It is not null after construction,
     * because the constructor creates it and no method replaces it; the array setter only clears
     * and refills it.
     */
    private java.util.ArrayList _tableMetadataComplexTypeChoiceList;

    public TableMetadataComplexType() {
        super();
        _tableMetadataComplexTypeChoiceList = new ArrayList();
    }

    public void addTableMetadataComplexTypeChoice(
            final nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice vTableMetadataComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        _tableMetadataComplexTypeChoiceList.add(vTableMetadataComplexTypeChoice);
    }

    /**
     * Inserts at index and shifts later entries up by one. ArrayList throws
     * IndexOutOfBoundsException when index is negative or greater than the size, so an index equal
     * to the size appends.
     */
    public void addTableMetadataComplexTypeChoice(
            final int index,
            final nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice vTableMetadataComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        _tableMetadataComplexTypeChoiceList.add(index, vTableMetadataComplexTypeChoice);
    }

    public void clearTableMetadataComplexTypeChoice() {
        _tableMetadataComplexTypeChoiceList.clear();
    }

    /**
     * The enumeration walks the live list through its iterator. Adding or removing entries while
     * enumerating makes the ArrayList iterator throw ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateTableMetadataComplexTypeChoice() {
        return new org.exolab.castor.util.IteratorEnumeration(_tableMetadataComplexTypeChoiceList.iterator());
    }

    public java.lang.String getName() {
        return this._name;
    }

    public nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice getTableMetadataComplexTypeChoice(final int index)
            throws java.lang.IndexOutOfBoundsException {
        // A negative index is rejected here, before the list is read.
        if (index < 0 || index > _tableMetadataComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (TableMetadataComplexTypeChoice) _tableMetadataComplexTypeChoiceList.get(index);
    }

    /**
     * Copies the entries into a new array of exactly size elements. Storing into the returned
     * array does not change the list, but the elements are the same objects.
     */
    public nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice[] getTableMetadataComplexTypeChoice() {
        final int size = _tableMetadataComplexTypeChoiceList.size();
        final nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice[] mArray = new nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TableMetadataComplexTypeChoice) _tableMetadataComplexTypeChoiceList.get(index);
        }
        return mArray;
    }

    public int getTableMetadataComplexTypeChoiceCount() {
        return _tableMetadataComplexTypeChoiceList.size();
    }

    /**
     * Turns the exception from validate into a boolean, so the reason for a failure is lost; call
     * validate directly to see it.
     */
    public boolean isValid() {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler) throws
            java.io.IOException,
            org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * ArrayList.remove(Object) matches by equals and removes only the first match. false means
     * nothing equal was found and the list is unchanged.
     */
    public boolean removeTableMetadataComplexTypeChoice(
            final nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice vTableMetadataComplexTypeChoice) {
        final boolean removed = _tableMetadataComplexTypeChoiceList.remove(vTableMetadataComplexTypeChoice);
        return removed;
    }

    public void setName(final java.lang.String name) {
        this._name = name;
    }

    public void setTableMetadataComplexTypeChoice(
            final int index,
            final nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice vTableMetadataComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _tableMetadataComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _tableMetadataComplexTypeChoiceList.set(index, vTableMetadataComplexTypeChoice);
    }

    /**
     * Replaces the whole list: it is cleared first, then each array element is appended in array
     * order, null elements included. A null array throws NullPointerException after the clear,
     * which leaves the list empty.
     */
    public void setTableMetadataComplexTypeChoice(
            final nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice[] vTableMetadataComplexTypeChoiceArray) {
        //-- copy array
        _tableMetadataComplexTypeChoiceList.clear();

        for (int i = 0; i < vTableMetadataComplexTypeChoiceArray.length; i++) {
            _tableMetadataComplexTypeChoiceList.add(vTableMetadataComplexTypeChoiceArray[i]);
        }
    }

    /**
     * Castor reads XML from reader and builds and fills a new instance. The cast holds because
     * this class itself is passed as the target type.
     */
    public static nl.ixvodex.fews.castor.TableMetadataComplexType unmarshalTableMetadataComplexType(
        final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.TableMetadataComplexType)
            org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TableMetadataComplexType.class, reader);
    }

    /**
     * A new Castor Validator is made on each call and checks this object, throwing
     * ValidationException when a rule is broken.
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
