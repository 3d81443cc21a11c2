/*
 * Data object for a named, ordered list of NoteGroupComplexTypeItem entries. The list methods are
 * thin wrappers over one ArrayList. marshal, unmarshalNoteGroupComplexType and validate hand the
 * object to Castor, which maps it with the matching descriptor in this package.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class NoteGroupComplexType implements java.io.Serializable {

	private String _name;
    private ArrayList<NoteGroupComplexTypeItem> _items;

    {
        // Created eagerly, so every list method works on a new instance without null checks.
        _items = new ArrayList<NoteGroupComplexTypeItem>();
    }

    public void addNoteGroupComplexTypeItem(NoteGroupComplexTypeItem vNoteGroupComplexTypeItem)
            throws IndexOutOfBoundsException {
        // Appending never throws despite the declared exception. Null items are accepted.
        _items.add(vNoteGroupComplexTypeItem);
    }

    public void addNoteGroupComplexTypeItem(int index, NoteGroupComplexTypeItem vNoteGroupComplexTypeItem)
            throws IndexOutOfBoundsException {
        // index may equal the current size (append). Anything outside 0..size makes ArrayList
        // throw.
        _items.add(index, vNoteGroupComplexTypeItem);
    }

    public void clearNoteGroupComplexTypeItem() { _items.clear(); }

    public Enumeration enumerateNoteGroupComplexTypeItem() {
        // Wraps the live iterator, so changing the list while enumerating makes the next access
        // throw ConcurrentModificationException.
        return new IteratorEnumeration(_items.iterator());
    }

    public String getName() { return this._name; }

    public NoteGroupComplexTypeItem getNoteGroupComplexTypeItem(int index) throws IndexOutOfBoundsException {
        // Bounds are checked here before get. With 2 items, index 2 or -1 throws.
        if (index < 0 || index >= _items.size()) {
            throw new IndexOutOfBoundsException();
        }

        return _items.get(index);
    }

    /**
     * Returns a new array: reordering it leaves the list unchanged, but the item objects are
     * shared.
     */
    public NoteGroupComplexTypeItem[] getNoteGroupComplexTypeItem() {
        int size = _items.size();
        NoteGroupComplexTypeItem[] mArray = new NoteGroupComplexTypeItem[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _items.get(index);
        }
        return mArray;
    }

    public int getNoteGroupComplexTypeItemCount() { return _items.size(); }

    public boolean isValid() {
        try {
            // Only ValidationException turns into false. Any other exception still propagates.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) { return false; }

        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeNoteGroupComplexTypeItem(NoteGroupComplexTypeItem vNoteGroupComplexTypeItem) {
        // Removes the first entry equal to the argument. Since the item class defines no equals,
        // this means the same instance.
        return _items.remove(vNoteGroupComplexTypeItem);
    }

    public void setName(String name) { _name = name; }

    public void setNoteGroupComplexTypeItem(int index, NoteGroupComplexTypeItem vNoteGroupComplexTypeItem)
            throws IndexOutOfBoundsException {
        if (index < 0 || index >= _items.size()) {
            throw new IndexOutOfBoundsException();
        }
        _items.set(index, vNoteGroupComplexTypeItem);
    }

    public void setNoteGroupComplexTypeItem(NoteGroupComplexTypeItem[] nNoteGroupComplexTypeItemArray) {
        // -- copy array
        _items.clear();

        for (int i = 0; i < nNoteGroupComplexTypeItemArray.length; i++) {
            _items.add(nNoteGroupComplexTypeItemArray[i]);
        }
    }

    public static NoteGroupComplexType unmarshalNoteGroupComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (NoteGroupComplexType) Unmarshaller.unmarshal(NoteGroupComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
