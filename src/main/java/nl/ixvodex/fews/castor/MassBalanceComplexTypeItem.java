/*
 * Holds five independent lists of slice results for one mass-balance entry: horizontal flux,
 * horizontal velocity, vertical flux, vertical velocity and storage change. Each list has the same
 * family of accessors: add at the end or at an index, clear, enumerate, indexed and array getters,
 * count, remove, and set by index or from a whole array. Every method touches only its own list,
 * so filling one kind never changes another. MassBalanceComplexTypeItemDescriptor binds each list
 * to XML through its array getter, its add method and its slice constructor.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;

public class MassBalanceComplexTypeItem implements java.io.Serializable {
    /**
     * Raw lists, each meant to hold only the slice type its add methods accept; the getters cast
     * elements back to that type on every read.
     */
    private ArrayList _horizontalFluxList;
    private ArrayList _horizontalVelocityList;
    private ArrayList _verticalFluxList;
    private ArrayList _verticalVelocityList;
    private ArrayList _storageChangeList;

    /**
     * All five lists start empty rather than null, so the counts are zero and the array getters
     * return zero-length arrays before anything is added.
     */
    public MassBalanceComplexTypeItem() {
        super();
        _horizontalFluxList = new ArrayList<>();
        _horizontalVelocityList = new ArrayList<>();
        _verticalFluxList = new ArrayList<>();
        _verticalVelocityList = new ArrayList<>();
        _storageChangeList = new ArrayList<>();
    }

    public void addHorizontalFlux(SliceHorizontalFluxComplexType vHorizontalFlux) throws java.lang.IndexOutOfBoundsException {
        // Appends after any existing horizontal flux slices; null is accepted and stored like any
        // other element.
        _horizontalFluxList.add(vHorizontalFlux);
    }

    public void addHorizontalFlux(int index, SliceHorizontalFluxComplexType vHorizontalFlux) throws java.lang.IndexOutOfBoundsException {
        // Inserts at the position and shifts later slices right; ArrayList rejects an index below
        // zero or above the size, for example 4 on a list of three.
        _horizontalFluxList.add(index, vHorizontalFlux);
    }

    public void addHorizontalVelocity(SliceHorizontalVelocityComplexType vHorizontalVelocity) throws java.lang.IndexOutOfBoundsException {
        // The order in which velocity slices are appended is the order the array getter and the
        // enumeration return them.
        _horizontalVelocityList.add(vHorizontalVelocity);
    }

    public void addHorizontalVelocity(int index, SliceHorizontalVelocityComplexType vHorizontalVelocity) throws java.lang.IndexOutOfBoundsException {
        // Same positional rules as the flux insert: the index may range from zero up to the
        // current size, and an index equal to the size appends.
        _horizontalVelocityList.add(index, vHorizontalVelocity);
    }

    public void addStorageChange(SliceStorageChangeComplexType vStorageChange) throws java.lang.IndexOutOfBoundsException {
        // Appends a storage change slice without checking for duplicates, so the same object can
        // appear more than once.
        _storageChangeList.add(vStorageChange);
    }

    public void addStorageChange(int index, SliceStorageChangeComplexType vStorageChange) throws java.lang.IndexOutOfBoundsException {
        _storageChangeList.add(index, vStorageChange);
    }

    public void addVerticalFlux(SliceVerticalFluxComplexType vVerticalFlux) throws java.lang.IndexOutOfBoundsException {
        // Appends to the vertical flux list only; the horizontal flux list with the same slice
        // role is untouched.
        _verticalFluxList.add(vVerticalFlux);
    }

    public void addVerticalFlux(int index, SliceVerticalFluxComplexType vVerticalFlux) throws java.lang.IndexOutOfBoundsException {
        _verticalFluxList.add(index, vVerticalFlux);
    }

    public void addVerticalVelocity(SliceVerticalVelocityComplexType vVerticalVelocity) throws java.lang.IndexOutOfBoundsException {
        _verticalVelocityList.add(vVerticalVelocity);
    }

    public void addVerticalVelocity(int index, SliceVerticalVelocityComplexType vVerticalVelocity) throws java.lang.IndexOutOfBoundsException {
        _verticalVelocityList.add(index, vVerticalVelocity);
    }

    public void clearHorizontalFlux() {
        // Empties only the horizontal flux list; the other four lists keep their contents.
        _horizontalFluxList.clear();
    }

    public void clearHorizontalVelocity() {
        _horizontalVelocityList.clear();
    }

    public void clearStorageChange() {
        _storageChangeList.clear();
    }

    public void clearVerticalFlux() {
        _verticalFluxList.clear();
    }

    public void clearVerticalVelocity() {
        _verticalVelocityList.clear();
    }

    public java.util.Enumeration enumerateHorizontalFlux() {
        // Wraps a live iterator, so adding or removing flux slices during the enumeration makes
        // the iterator throw ConcurrentModificationException.
        return new IteratorEnumeration(_horizontalFluxList.iterator());
    }

    public java.util.Enumeration enumerateHorizontalVelocity() {
        return new IteratorEnumeration(_horizontalVelocityList.iterator());
    }

    public java.util.Enumeration enumerateStorageChange() {
        return new IteratorEnumeration(_storageChangeList.iterator());
    }

    public java.util.Enumeration enumerateVerticalFlux() {
        return new IteratorEnumeration(_verticalFluxList.iterator());
    }

    public java.util.Enumeration enumerateVerticalVelocity() {
        return new IteratorEnumeration(_verticalVelocityList.iterator());
    }

    public SliceHorizontalFluxComplexType getHorizontalFlux(int index) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( index < 0 || index > _horizontalFluxList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Returns the stored slice itself, cast to the flux type; no copy is made, so changes to
        // it are seen through the list.
        return (SliceHorizontalFluxComplexType) _horizontalFluxList.get(index);
    }

    /**
     * Builds a new array sized to the list on each call; changing the array's slots afterwards
     * does not alter the list.
     */
    public SliceHorizontalFluxComplexType[] getHorizontalFlux() {
        int size = _horizontalFluxList.size();
        SliceHorizontalFluxComplexType[] mArray = new SliceHorizontalFluxComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SliceHorizontalFluxComplexType) _horizontalFluxList.get(index);
        }
        return mArray;
    }

    public int getHorizontalFluxCount() {
        // Counts elements, including any null entries that were added.
        return _horizontalFluxList.size();
    }
    public SliceHorizontalVelocityComplexType getHorizontalVelocity(int index) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( index < 0 || index > _horizontalVelocityList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Returns the shared velocity slice at that position, cast back from the raw list.
        return (SliceHorizontalVelocityComplexType) _horizontalVelocityList.get(index);
    }

    /**
     * Each call allocates a new array, so callers that only need the size should prefer the count
     * method.
     */
    public SliceHorizontalVelocityComplexType[] getHorizontalVelocity() {
        int size = _horizontalVelocityList.size();
        SliceHorizontalVelocityComplexType[] mArray = new SliceHorizontalVelocityComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SliceHorizontalVelocityComplexType) _horizontalVelocityList.get(index);
        }
        return mArray;
    }

    public int getHorizontalVelocityCount() {
        return _horizontalVelocityList.size();
    }

    public SliceStorageChangeComplexType getStorageChange(int index) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( index < 0 || index > _storageChangeList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Returns the storage change slice held at the position.
        return (SliceStorageChangeComplexType) _storageChangeList.get(index);
    }

    /**
     * A snapshot of the storage change list at call time; later adds are not reflected in an array
     * already returned.
     */
    public SliceStorageChangeComplexType[] getStorageChange() {
        int size = _storageChangeList.size();
        SliceStorageChangeComplexType[] mArray = new SliceStorageChangeComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SliceStorageChangeComplexType) _storageChangeList.get(index);
        }
        return mArray;
    }

    public int getStorageChangeCount() {
        return _storageChangeList.size();
    }

    public SliceVerticalFluxComplexType getVerticalFlux(int index) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( index < 0 || index > _verticalFluxList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (SliceVerticalFluxComplexType) _verticalFluxList.get(index);
    }

    /**
     * Copies the vertical flux slices into a new array in list order.
     */
    public SliceVerticalFluxComplexType[] getVerticalFlux() {
        int size = _verticalFluxList.size();
        SliceVerticalFluxComplexType[] mArray = new SliceVerticalFluxComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SliceVerticalFluxComplexType) _verticalFluxList.get(index);
        }
        return mArray;
    }

    public int getVerticalFluxCount() {
        return _verticalFluxList.size();
    }

    public SliceVerticalVelocityComplexType getVerticalVelocity(int index) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( index < 0 || index > _verticalVelocityList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (SliceVerticalVelocityComplexType) _verticalVelocityList.get(index);
    }

    /**
     * Copies the vertical velocity slices into a new array in list order; an empty list yields
     * length zero.
     */
    public SliceVerticalVelocityComplexType[] getVerticalVelocity() {
        int size = _verticalVelocityList.size();
        SliceVerticalVelocityComplexType[] mArray = new SliceVerticalVelocityComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SliceVerticalVelocityComplexType) _verticalVelocityList.get(index);
        }
        return mArray;
    }

    public int getVerticalVelocityCount() {
        return _verticalVelocityList.size();
    }

    public boolean removeHorizontalFlux(SliceHorizontalFluxComplexType vHorizontalFlux) {
        // Removes the first element equal to the argument and returns false when none matches,
        // leaving the list unchanged.
        return _horizontalFluxList.remove(vHorizontalFlux);
    }

    public boolean removeHorizontalVelocity(SliceHorizontalVelocityComplexType vHorizontalVelocity) {
        return _horizontalVelocityList.remove(vHorizontalVelocity);
    }

    public boolean removeStorageChange(SliceStorageChangeComplexType vStorageChange) {
        // Only one matching storage change is removed even if the same slice was added several
        // times.
        return _storageChangeList.remove(vStorageChange);
    }

    public boolean removeVerticalFlux(SliceVerticalFluxComplexType vVerticalFlux) {
        return _verticalFluxList.remove(vVerticalFlux);
    }

    public boolean removeVerticalVelocity(SliceVerticalVelocityComplexType vVerticalVelocity) {
        return _verticalVelocityList.remove(vVerticalVelocity);
    }

    public void setHorizontalFlux(int index, SliceHorizontalFluxComplexType vHorizontalFlux) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( index < 0 || index > _horizontalFluxList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the slice in place, so the list size and the positions of the other elements
        // stay the same.
        _horizontalFluxList.set(index, vHorizontalFlux);
    }

    public void setHorizontalFlux(SliceHorizontalFluxComplexType[] horizontalFluxArray) {
        //-- copy array
        _horizontalFluxList.clear();
        // The list is cleared before the array is read, so a null array throws
        // NullPointerException and leaves the list empty; null elements are copied as they are.
        for (int i = 0; i < horizontalFluxArray.length; i++) {
            _horizontalFluxList.add(horizontalFluxArray[i]);
        }
    }

    public void setHorizontalVelocity(int index, SliceHorizontalVelocityComplexType vHorizontalVelocity) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( index < 0 || index > _horizontalVelocityList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites the velocity slice at the position without shifting its neighbours.
        _horizontalVelocityList.set(index, vHorizontalVelocity);
    }

    public void setHorizontalVelocity(SliceHorizontalVelocityComplexType[] horizontalVelocityArray) {
        //-- copy array
        _horizontalVelocityList.clear();
        for (int i = 0; i < horizontalVelocityArray.length; i++) {
            // Copies element by element, so the list does not share the array; later changes to
            // the array do not reach the list.
            _horizontalVelocityList.add(horizontalVelocityArray[i]);
        }
    }

    public void setStorageChange(int index, SliceStorageChangeComplexType vStorageChange) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( index < 0 || index > _storageChangeList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _storageChangeList.set(index, vStorageChange);
    }

    public void setStorageChange(SliceStorageChangeComplexType[] storageChangeArray) {
        //-- copy array
        _storageChangeList.clear();
        for (int i = 0; i < storageChangeArray.length; i++) {
            // Replaces the whole storage change list with the array's elements in array order; an
            // empty array leaves the list empty.
            _storageChangeList.add(storageChangeArray[i]);
        }
    }

    public void setVerticalFlux(int index, SliceVerticalFluxComplexType vVerticalFlux) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( index < 0 || index > _verticalFluxList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites the vertical flux slice at the position.
        _verticalFluxList.set(index, vVerticalFlux);
    }

    public void setVerticalFlux(SliceVerticalFluxComplexType[] verticalFluxArray) {
        //-- copy array
        _verticalFluxList.clear();
        for (int i = 0; i < verticalFluxArray.length; i++) {
            // Clears and refills only the vertical flux list, leaving the other four kinds as they
            // were.
            _verticalFluxList.add(verticalFluxArray[i]);
        }
    }

    public void setVerticalVelocity(int index, SliceVerticalVelocityComplexType vVerticalVelocity) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( index < 0 || index > _verticalVelocityList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites the vertical velocity slice at the position.
        _verticalVelocityList.set(index, vVerticalVelocity);
    }

    public void setVerticalVelocity(SliceVerticalVelocityComplexType[] verticalVelocityArray) {
        //-- copy array
        _verticalVelocityList.clear();
        for (int i = 0; i < verticalVelocityArray.length; i++) {
            // Refills the vertical velocity list from the array in order; a null array fails only
            // after the old contents are gone.
            _verticalVelocityList.add(verticalVelocityArray[i]);
        }
    }
}
