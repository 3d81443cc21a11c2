/*
 * Holds two ordered lists of AdapterActivityComplexType, pre and post, and gives each the same
 * operations: append or insert, indexed get and set, whole-array get and replace, count, remove,
 * clear and enumeration. Castor reaches the lists through the array getters and single-argument
 * add methods passed as method references in AdapterActivitiesComplexTypeDescriptor, so their
 * signatures are bound to that descriptor. The two lists are independent; no method touches both.
 * Marshal, unmarshal and validate delegate to Castor's static Marshaller, Unmarshaller and a new
 * Validator.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.ContentHandler;

public class AdapterActivitiesComplexType implements java.io.Serializable {
    /**
     * Raw lists accept any object at compile time; every adding method here takes
     * AdapterActivityComplexType, which is what lets the getters cast entries back to it.
     */
    private ArrayList _preAdapterActivitiesList = new ArrayList<>();
    private ArrayList _postAdapterActivitiesList = new ArrayList<>();

    public AdapterActivitiesComplexType() {
        super();
    }

    public void addPostAdapterActivities(AdapterActivityComplexType vPostAdapterActivities)
            throws IndexOutOfBoundsException {
        // Appends at the end; duplicates and null are accepted as given.
        this._postAdapterActivitiesList.add(vPostAdapterActivities);
    }

    public void addPostAdapterActivities(int index, AdapterActivityComplexType vPostAdapterActivities)
            throws IndexOutOfBoundsException {
        // Inserts and shifts later entries right: [A, B] with index 1 and C becomes [A, C, B]; the
        // index must lie in 0..size or ArrayList throws IndexOutOfBoundsException.
        this._postAdapterActivitiesList.add(index, vPostAdapterActivities);
    }

    public void addPreAdapterActivities(AdapterActivityComplexType vPreAdapterActivities)
            throws IndexOutOfBoundsException {
        this._preAdapterActivitiesList.add(vPreAdapterActivities);
    }

    public void addPreAdapterActivities(int index, AdapterActivityComplexType vPreAdapterActivities)
            throws IndexOutOfBoundsException {
        this._preAdapterActivitiesList.add(index, vPreAdapterActivities);
    }

    public void clearPostAdapterActivities() {
        _postAdapterActivitiesList.clear();
    }

    public void clearPreAdapterActivities() {
        _preAdapterActivitiesList.clear();
    }

    public java.util.Enumeration enumeratePostAdapterActivities() {
        // The enumeration wraps a live iterator over the list, so adding or removing entries while
        // enumerating can make ArrayList's fail-fast iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_postAdapterActivitiesList.iterator());
    }

    public java.util.Enumeration enumeratePreAdapterActivities() {
        return new org.exolab.castor.util.IteratorEnumeration(_preAdapterActivitiesList.iterator());
    }

    public AdapterActivityComplexType getPostAdapterActivities(int index)
            throws IndexOutOfBoundsException {
        // Any index outside 0..size-1 ends in IndexOutOfBoundsException, either from this check or
        // from ArrayList.get.
        if (index < 0 || index > _postAdapterActivitiesList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (AdapterActivityComplexType) _postAdapterActivitiesList.get(index);
    }

    public AdapterActivityComplexType[] getPostAdapterActivities() {
        int size = _postAdapterActivitiesList.size();
        // Copies into a new array sized to the current count, so an empty list gives a zero-length
        // array and writing into the array leaves the list unchanged.
        AdapterActivityComplexType[] mArray = new AdapterActivityComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (AdapterActivityComplexType) _postAdapterActivitiesList.get(index);
        }
        return mArray;
    }

    public int getPostAdapterActivitiesCount() {
        return this._postAdapterActivitiesList.size();
    }

    public AdapterActivityComplexType getPreAdapterActivities(int index)
            throws IndexOutOfBoundsException {
        // Same bounds rule as getPostAdapterActivities(int).
        if (index < 0 || index > _preAdapterActivitiesList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (AdapterActivityComplexType) _preAdapterActivitiesList.get(index);
    }

    public AdapterActivityComplexType[] getPreAdapterActivities() {
        int size = _preAdapterActivitiesList.size();
        // Snapshot copy in list order, as for the post list.
        AdapterActivityComplexType[] mArray = new AdapterActivityComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (AdapterActivityComplexType) _preAdapterActivitiesList.get(index);
        }
        return mArray;
    }

    public int getPreAdapterActivitiesCount() {
        return this._preAdapterActivitiesList.size();
    }

    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removePostAdapterActivities(AdapterActivityComplexType vPostAdapterActivities) {
        // ArrayList.remove matches by equals and drops only the first match, returning false when
        // nothing matched.
        boolean removed = _postAdapterActivitiesList.remove(vPostAdapterActivities);
        return removed;
    }

    public boolean removePreAdapterActivities(AdapterActivityComplexType vPreAdapterActivities) {
        boolean removed = _preAdapterActivitiesList.remove(vPreAdapterActivities);
        return removed;
    }

    public void setPostAdapterActivities(int index, AdapterActivityComplexType vPostAdapterActivities)
            throws IndexOutOfBoundsException {
        // set replaces in place without changing the size; any index outside 0..size-1 ends in
        // IndexOutOfBoundsException.
        if (index < 0 || index > _postAdapterActivitiesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _postAdapterActivitiesList.set(index, vPostAdapterActivities);
    }

    public void setPostAdapterActivities(AdapterActivityComplexType[] vPostAdapterActivitiesArray) {
        // The list is cleared before the array is read, so a null array leaves the list empty and
        // then throws NullPointerException; null entries in the array are copied as they are.
        _postAdapterActivitiesList.clear();
        for (int i = 0; i < vPostAdapterActivitiesArray.length; i++) {
            _postAdapterActivitiesList.add(vPostAdapterActivitiesArray[i]);
        }
    }

    public void setPreAdapterActivities(int index, AdapterActivityComplexType vPreAdapterActivities)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _preAdapterActivitiesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _preAdapterActivitiesList.set(index, vPreAdapterActivities);
    }

    public void setPreAdapterActivities(AdapterActivityComplexType[] vPreAdapterActivitiesArray) {
        // Replaces the whole pre list with the array's entries in array order, with the same
        // clearing behaviour as the post variant.
        _preAdapterActivitiesList.clear();
        for (int i = 0; i < vPreAdapterActivitiesArray.length; i++) {
            _preAdapterActivitiesList.add(vPreAdapterActivitiesArray[i]);
        }
    }

    public static nl.ixvodex.fews.castor.AdapterActivitiesComplexType unmarshalAdapterActivitiesComplexType(Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Casts Castor's Object result to this type; bad input surfaces as MarshalException or
        // ValidationException.
        return (nl.ixvodex.fews.castor.AdapterActivitiesComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AdapterActivitiesComplexType.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // Builds a new Validator per call and throws ValidationException when a descriptor rule is
        // broken.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
