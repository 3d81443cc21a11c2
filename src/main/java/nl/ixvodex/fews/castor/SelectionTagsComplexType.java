/*
 * Holds a list of tag strings and one choice object, with accessors that add, replace, remove and
 * copy tags and an include flag read and written through the choice. The list is created empty in
 * the constructor and never replaced, so every accessor works on the same list. Marshalling and
 * validation go through Castor's static Marshaller and a new Validator.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class SelectionTagsComplexType implements Serializable {
    /**
     * Untyped list whose entries are cast to String on read; only the String-typed methods here
     * add to it.
     */
    private ArrayList _tagList;
    private SelectionTagsComplexTypeChoice _selectionTagsComplexTypeChoice;

    public SelectionTagsComplexType() {
        this._tagList = new ArrayList();
    }

    /**
     * Appends at the end; duplicates are kept.
     */
    public void addTag(String vTag) throws IndexOutOfBoundsException {
        this._tagList.add(vTag);
    }

    /**
     * ArrayList shifts later tags up one place, and an index above the current size throws.
     */
    public void addTag(int index, String vTag) throws IndexOutOfBoundsException {
        this._tagList.add(index, vTag);
    }

    public void clearTag() {
        this._tagList.clear();
    }

    public Enumeration enumerateTag() {
        // Wraps a live iterator, so changing the list while enumerating makes the next step throw
        // ConcurrentModificationException.
        return new IteratorEnumeration(this._tagList.iterator());
    }

    public SelectionTagsComplexTypeChoice getSelectionTagsComplexTypeChoice() {
        return this._selectionTagsComplexTypeChoice;
    }

    public String getTag(int index) throws IndexOutOfBoundsException {
        // An out-of-range index throws IndexOutOfBoundsException, either from this check or from
        // the list.
        if (index < 0 || index > _tagList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return ((String) _tagList.get(index));
    }

    /**
     * Returns a copy, so writing to the array leaves the list unchanged; an empty list gives a
     * zero-length array.
     */
    public String[] getTag() {
        int size = _tagList.size();
        String[] mArray = new String[size];

        for(int index = 0; index < size; index++) {
            mArray[index] = ((String) _tagList.get(index));
        }

        return mArray;
    }

    public int getTagCount() {
        return this._tagList.size();
    }

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }

        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeTag(String vTag) {
        // Removes only the first equal tag: for ["a","b","a"], removing "a" leaves ["b","a"].
        boolean removed = _tagList.remove(vTag);
        return removed;
    }

    public void setSelectionTagsComplexTypeChoice(SelectionTagsComplexTypeChoice selectionTagsComplexTypeChoice) {
        this._selectionTagsComplexTypeChoice = selectionTagsComplexTypeChoice;
    }

    public void setTag(int index, String vTag) throws IndexOutOfBoundsException {
        if (index < 0 || index > _tagList.size()) {
            throw new IndexOutOfBoundsException();
        }

        _tagList.set(index, vTag);
    }

    public void setTag(String[] vTagArray) {
        // The list is cleared first, so an empty array leaves no tags; a null array throws
        // NullPointerException after the clear, leaving the list empty.
        _tagList.clear();

        for(int i = 0; i < vTagArray.length; i++) {
            _tagList.add(vTagArray[i]);
        }
    }

    public static SelectionTagsComplexType unmarshalSelectionTagsComplexType(Reader reader) throws MarshalException, ValidationException {
        return (SelectionTagsComplexType) Unmarshaller.unmarshal(SelectionTagsComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

    // S5b (correlation SelectionCriteria): the include of the choice; false without a choice
    public boolean getInclude() {
        return _selectionTagsComplexTypeChoice != null && _selectionTagsComplexTypeChoice.getInclude();
    }

    // the correlation display sets the include of the choice, making the choice when there is none
    public void setInclude(boolean include) {
        // The created choice is kept, so getSelectionTagsComplexTypeChoice returns it afterwards
        // instead of null.
        if (_selectionTagsComplexTypeChoice == null) _selectionTagsComplexTypeChoice = new SelectionTagsComplexTypeChoice();
        _selectionTagsComplexTypeChoice.setInclude(include);
    }
}
