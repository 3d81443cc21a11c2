/*
 * Holds five independent ordered lists for one mass-balance entry: horizontal flux, horizontal
 * velocity, vertical flux, vertical velocity and storage change, each typed by its own slice
 * class. Each list has the same operations: append, insert at an index, clear, enumerate, get by
 * index, copy to an array, count, remove by equality, replace at an index and replace everything
 * from an array. Each of these methods reads or changes only its own list, so an operation on one
 * kind never alters the other four. Unlike MassBalanceComplexType, the class declares no marshal,
 * unmarshal or validate methods.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;

/**
 * Contains the individual Mass Balance contribution for a specific slice.
 * 
 */
public class MassBalanceComplexTypeItem implements Serializable {

    /**
     * Horizontal flux entries in insertion order. Like the other four lists, it is created in the
     * constructor and never reassigned, so it is never null.
     */
    private ArrayList _horizontalFluxList;

    /**
     * Horizontal velocity entries in insertion order, kept apart from the flux list.
     */
    private ArrayList _horizontalVelocityList;

    /**
     * Vertical flux entries in insertion order.
     */
    private ArrayList _verticalFluxList;

    /**
     * Vertical velocity entries in insertion order.
     */
    private ArrayList _verticalVelocityList;

    /**
     * Storage change entries in insertion order. Duplicates are allowed here, as in all five
     * lists.
     */
    private ArrayList _storageChangeList;

    public MassBalanceComplexTypeItem() {
        super();
        // All five lists start empty. A new item therefore reports a count of zero for every kind,
        // and each array getter returns an empty array rather than null.
        _horizontalFluxList = new ArrayList();
        _horizontalVelocityList = new ArrayList();
        _verticalFluxList = new ArrayList();
        _verticalVelocityList = new ArrayList();
        _storageChangeList = new ArrayList();
    } // -- nl.ixvodex.fews.castor.MassBalanceComplexTypeItem()

    public void addHorizontalFlux(final SliceHorizontalFluxComplexType vHorizontalFlux) throws IndexOutOfBoundsException {
        // Appends to the end of the horizontal flux list. Duplicates and null are stored as given,
        // because ArrayList accepts both.
        _horizontalFluxList.add(vHorizontalFlux);
    } // -- void addHorizontalFlux(SliceHorizontalFluxComplexType)

    public void addHorizontalFlux(final int index, final SliceHorizontalFluxComplexType vHorizontalFlux) throws IndexOutOfBoundsException {
        // ArrayList.add(int, E) accepts an index from 0 through the current size and shifts later
        // entries right. Outside that range it throws IndexOutOfBoundsException; for example, with
        // two entries the valid indexes are 0, 1 and 2.
        _horizontalFluxList.add(index, vHorizontalFlux);
    } // -- void addHorizontalFlux(int, SliceHorizontalFluxComplexType)

    public void addHorizontalVelocity(final SliceHorizontalVelocityComplexType vHorizontalVelocity) throws IndexOutOfBoundsException {
        // Appends only to the horizontal velocity list.
        _horizontalVelocityList.add(vHorizontalVelocity);
    } // -- void addHorizontalVelocity(SliceHorizontalVelocityComplexType)

    public void addHorizontalVelocity(final int index, final SliceHorizontalVelocityComplexType vHorizontalVelocity)
            throws IndexOutOfBoundsException {
        // Inserts into the horizontal velocity list. Valid indexes run from 0 through that list's
        // own size.
        _horizontalVelocityList.add(index, vHorizontalVelocity);
    } // -- void addHorizontalVelocity(int, SliceHorizontalVelocityComplexType)

    public void addStorageChange(final SliceStorageChangeComplexType vStorageChange) throws IndexOutOfBoundsException {
        // Appends only to the storage change list.
        _storageChangeList.add(vStorageChange);
    } // -- void addStorageChange(SliceStorageChangeComplexType)

    public void addStorageChange(final int index, final SliceStorageChangeComplexType vStorageChange) throws IndexOutOfBoundsException {
        // Inserts into the storage change list. Valid indexes run from 0 through its size.
        _storageChangeList.add(index, vStorageChange);
    } // -- void addStorageChange(int, SliceStorageChangeComplexType)

    public void addVerticalFlux(final SliceVerticalFluxComplexType vVerticalFlux) throws IndexOutOfBoundsException {
        // Appends only to the vertical flux list.
        _verticalFluxList.add(vVerticalFlux);
    } // -- void addVerticalFlux(SliceVerticalFluxComplexType)

    public void addVerticalFlux(final int index, final SliceVerticalFluxComplexType vVerticalFlux) throws IndexOutOfBoundsException {
        // Inserts into the vertical flux list. Valid indexes run from 0 through its size.
        _verticalFluxList.add(index, vVerticalFlux);
    } // -- void addVerticalFlux(int, SliceVerticalFluxComplexType)

    public void addVerticalVelocity(final SliceVerticalVelocityComplexType vVerticalVelocity) throws IndexOutOfBoundsException {
        // Appends only to the vertical velocity list.
        _verticalVelocityList.add(vVerticalVelocity);
    } // -- void addVerticalVelocity(SliceVerticalVelocityComplexType)

    public void addVerticalVelocity(final int index, final SliceVerticalVelocityComplexType vVerticalVelocity)
            throws IndexOutOfBoundsException {
        // Inserts into the vertical velocity list. Valid indexes run from 0 through its size.
        _verticalVelocityList.add(index, vVerticalVelocity);
    } // -- void addVerticalVelocity(int, SliceVerticalVelocityComplexType)

    public void clearHorizontalFlux() {
        // Empties only the horizontal flux list; the other four lists keep their entries.
        _horizontalFluxList.clear();
    } // -- void clearHorizontalFlux()

    public void clearHorizontalVelocity() {
        // Empties only the horizontal velocity list.
        _horizontalVelocityList.clear();
    } // -- void clearHorizontalVelocity()

    public void clearStorageChange() {
        // Empties only the storage change list.
        _storageChangeList.clear();
    } // -- void clearStorageChange()

    public void clearVerticalFlux() {
        // Empties only the vertical flux list.
        _verticalFluxList.clear();
    } // -- void clearVerticalFlux()

    public void clearVerticalVelocity() {
        // Empties only the vertical velocity list.
        _verticalVelocityList.clear();
    } // -- void clearVerticalVelocity()

    public Enumeration enumerateHorizontalFlux() {
        // The enumeration wraps an iterator over the live list, not a snapshot, so it reflects the
        // list as it currently stands.
        return new IteratorEnumeration(_horizontalFluxList.iterator());
    } // -- Enumeration enumerateHorizontalFlux()

    public Enumeration enumerateHorizontalVelocity() {
        // Live enumeration over the horizontal velocity list.
        return new IteratorEnumeration(_horizontalVelocityList.iterator());
    } // -- Enumeration enumerateHorizontalVelocity()

    public Enumeration enumerateStorageChange() {
        // Live enumeration over the storage change list.
        return new IteratorEnumeration(_storageChangeList.iterator());
    } // -- Enumeration enumerateStorageChange()

    public Enumeration enumerateVerticalFlux() {
        // Live enumeration over the vertical flux list.
        return new IteratorEnumeration(_verticalFluxList.iterator());
    } // -- Enumeration enumerateVerticalFlux()

    public Enumeration enumerateVerticalVelocity() {
        // Live enumeration over the vertical velocity list.
        return new IteratorEnumeration(_verticalVelocityList.iterator());
    } // -- Enumeration enumerateVerticalVelocity()

    public SliceHorizontalFluxComplexType getHorizontalFlux(final int index) throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _horizontalFluxList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The check above lets an index equal to the size through, and ArrayList.get then throws
        // IndexOutOfBoundsException itself. With two entries, indexes 0 and 1 return values, while
        // 2 and -1 both throw.
        return (SliceHorizontalFluxComplexType) _horizontalFluxList.get(index);
    } // -- SliceHorizontalFluxComplexType getHorizontalFlux(int)

    public SliceHorizontalFluxComplexType[] getHorizontalFlux() {
        final int size = _horizontalFluxList.size();
        // Allocates an array of exactly the list size and copies the references in order. The
        // array is new on every call, but its elements are the stored objects, so editing an
        // element changes the item's contents.
        final SliceHorizontalFluxComplexType[] mArray = new SliceHorizontalFluxComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SliceHorizontalFluxComplexType) _horizontalFluxList.get(index);
        }
        return mArray;
    } // -- SliceHorizontalFluxComplexType[] getHorizontalFlux()

    public int getHorizontalFluxCount() {
        // Number of horizontal flux entries only; it is 0 after construction or after
        // clearHorizontalFlux.
        return _horizontalFluxList.size();
    } // -- int getHorizontalFluxCount()

    public SliceHorizontalVelocityComplexType getHorizontalVelocity(final int index) throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _horizontalVelocityList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The same bounds rule as getHorizontalFlux applies: an index equal to the size is finally
        // rejected by ArrayList.get.
        return (SliceHorizontalVelocityComplexType) _horizontalVelocityList.get(index);
    } // -- SliceHorizontalVelocityComplexType getHorizontalVelocity(int)

    public SliceHorizontalVelocityComplexType[] getHorizontalVelocity() {
        final int size = _horizontalVelocityList.size();
        // A new array on each call, holding the same velocity objects in list order.
        final SliceHorizontalVelocityComplexType[] mArray = new SliceHorizontalVelocityComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SliceHorizontalVelocityComplexType) _horizontalVelocityList.get(index);
        }
        return mArray;
    } // -- SliceHorizontalVelocityComplexType[] getHorizontalVelocity()

    public int getHorizontalVelocityCount() {
        return _horizontalVelocityList.size();
    } // -- int getHorizontalVelocityCount()

    public SliceStorageChangeComplexType getStorageChange(final int index) throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _storageChangeList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The same bounds rule applies: negative indexes fail the check, and an index equal to the
        // size fails in ArrayList.get.
        return (SliceStorageChangeComplexType) _storageChangeList.get(index);
    } // -- SliceStorageChangeComplexType getStorageChange(int)

    public SliceStorageChangeComplexType[] getStorageChange() {
        final int size = _storageChangeList.size();
        // A new array on each call, holding the same storage change objects in list order.
        final SliceStorageChangeComplexType[] mArray = new SliceStorageChangeComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SliceStorageChangeComplexType) _storageChangeList.get(index);
        }
        return mArray;
    } // -- SliceStorageChangeComplexType[] getStorageChange()

    public int getStorageChangeCount() {
        return _storageChangeList.size();
    } // -- int getStorageChangeCount()

    public SliceVerticalFluxComplexType getVerticalFlux(final int index) throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _verticalFluxList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The same bounds rule applies; an index equal to the size ends in
        // IndexOutOfBoundsException from ArrayList.get.
        return (SliceVerticalFluxComplexType) _verticalFluxList.get(index);
    } // -- SliceVerticalFluxComplexType getVerticalFlux(int)

    public SliceVerticalFluxComplexType[] getVerticalFlux() {
        final int size = _verticalFluxList.size();
        // A new array on each call, holding the same vertical flux objects in list order.
        final SliceVerticalFluxComplexType[] mArray = new SliceVerticalFluxComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SliceVerticalFluxComplexType) _verticalFluxList.get(index);
        }
        return mArray;
    } // -- SliceVerticalFluxComplexType[] getVerticalFlux()

    public int getVerticalFluxCount() {
        return _verticalFluxList.size();
    } // -- int getVerticalFluxCount()

    public SliceVerticalVelocityComplexType getVerticalVelocity(final int index) throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _verticalVelocityList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The same bounds rule applies; an index equal to the size ends in
        // IndexOutOfBoundsException from ArrayList.get.
        return (SliceVerticalVelocityComplexType) _verticalVelocityList.get(index);
    } // -- SliceVerticalVelocityComplexType getVerticalVelocity(int)

    public SliceVerticalVelocityComplexType[] getVerticalVelocity() {
        final int size = _verticalVelocityList.size();
        // A new array on each call, holding the same vertical velocity objects in list order.
        final SliceVerticalVelocityComplexType[] mArray = new SliceVerticalVelocityComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SliceVerticalVelocityComplexType) _verticalVelocityList.get(index);
        }
        return mArray;
    } // -- SliceVerticalVelocityComplexType[] getVerticalVelocity()

    public int getVerticalVelocityCount() {
        return _verticalVelocityList.size();
    } // -- int getVerticalVelocityCount()

    public boolean removeHorizontalFlux(final SliceHorizontalFluxComplexType vHorizontalFlux) {
        // Removes only the first entry equal to the argument, per ArrayList.remove(Object). It
        // returns false and leaves the list unchanged when nothing matches.
        final boolean removed = _horizontalFluxList.remove(vHorizontalFlux);
        return removed;
    } // -- boolean removeHorizontalFlux(SliceHorizontalFluxComplexType)

    public boolean removeHorizontalVelocity(final SliceHorizontalVelocityComplexType vHorizontalVelocity) {
        // Removes the first equal entry from the horizontal velocity list only.
        final boolean removed = _horizontalVelocityList.remove(vHorizontalVelocity);
        return removed;
    } // -- boolean removeHorizontalVelocity(SliceHorizontalVelocityComplexType)

    public boolean removeStorageChange(final SliceStorageChangeComplexType vStorageChange) {
        // Removes the first equal entry from the storage change list only.
        final boolean removed = _storageChangeList.remove(vStorageChange);
        return removed;
    } // -- boolean removeStorageChange(SliceStorageChangeComplexType)

    public boolean removeVerticalFlux(final SliceVerticalFluxComplexType vVerticalFlux) {
        // Removes the first equal entry from the vertical flux list only.
        final boolean removed = _verticalFluxList.remove(vVerticalFlux);
        return removed;
    } // -- boolean removeVerticalFlux(SliceVerticalFluxComplexType)

    public boolean removeVerticalVelocity(final SliceVerticalVelocityComplexType vVerticalVelocity) {
        // Removes the first equal entry from the vertical velocity list only.
        final boolean removed = _verticalVelocityList.remove(vVerticalVelocity);
        return removed;
    } // -- boolean removeVerticalVelocity(SliceVerticalVelocityComplexType)

    public void setHorizontalFlux(final int index, final SliceHorizontalFluxComplexType vHorizontalFlux)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _horizontalFluxList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place without changing the size. An index equal to the size passes
        // the check above, but ArrayList.set throws.
        _horizontalFluxList.set(index, vHorizontalFlux);
    } // -- void setHorizontalFlux(int, SliceHorizontalFluxComplexType)

    public void setHorizontalFlux(final SliceHorizontalFluxComplexType[] HorizontalFluxArray) {
        //-- copy array
        _horizontalFluxList.clear();

        // The list is emptied before the array is read, so a null array leaves it empty and throws
        // NullPointerException. An empty array also leaves it empty.
        for (int i = 0; i < HorizontalFluxArray.length; i++) {
            _horizontalFluxList.add(HorizontalFluxArray[i]);
        }
    } // -- void setHorizontalFlux(SliceHorizontalFluxComplexType[])

    public void setHorizontalVelocity(final int index, final SliceHorizontalVelocityComplexType vHorizontalVelocity)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _horizontalVelocityList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; an index equal to the size ends in IndexOutOfBoundsException from
        // ArrayList.set.
        _horizontalVelocityList.set(index, vHorizontalVelocity);
    } // -- void setHorizontalVelocity(int, SliceHorizontalVelocityComplexType)

    public void setHorizontalVelocity(final SliceHorizontalVelocityComplexType[] HorizontalVelocityArray) {
        //-- copy array
        _horizontalVelocityList.clear();

        // The old contents are cleared first, and the list then matches the array element by
        // element.
        for (int i = 0; i < HorizontalVelocityArray.length; i++) {
            _horizontalVelocityList.add(HorizontalVelocityArray[i]);
        }
    } // -- void setHorizontalVelocity(SliceHorizontalVelocityComplexType[])

    public void setStorageChange(final int index, final SliceStorageChangeComplexType vStorageChange)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _storageChangeList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; an index equal to the size ends in IndexOutOfBoundsException from
        // ArrayList.set.
        _storageChangeList.set(index, vStorageChange);
    } // -- void setStorageChange(int, SliceStorageChangeComplexType)

    public void setStorageChange(final SliceStorageChangeComplexType[] StorageChangeArray) {
        //-- copy array
        _storageChangeList.clear();

        // The old contents are cleared first. A null array leaves the list empty and throws
        // NullPointerException.
        for (int i = 0; i < StorageChangeArray.length; i++) {
            _storageChangeList.add(StorageChangeArray[i]);
        }
    } // -- void setStorageChange(SliceStorageChangeComplexType[])

    public void setVerticalFlux(final int index, final SliceVerticalFluxComplexType vVerticalFlux)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _verticalFluxList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; an index equal to the size ends in IndexOutOfBoundsException from
        // ArrayList.set.
        _verticalFluxList.set(index, vVerticalFlux);
    } // -- void setVerticalFlux(int, SliceVerticalFluxComplexType)

    public void setVerticalFlux(final SliceVerticalFluxComplexType[] VerticalFluxArray) {
        //-- copy array
        _verticalFluxList.clear();

        // The old contents are cleared first, and the list then matches the array in order.
        for (int i = 0; i < VerticalFluxArray.length; i++) {
            _verticalFluxList.add(VerticalFluxArray[i]);
        }
    } // -- void setVerticalFlux(SliceVerticalFluxComplexType[])

    public void setVerticalVelocity(final int index, final SliceVerticalVelocityComplexType vVerticalVelocity)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _verticalVelocityList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; an index equal to the size ends in IndexOutOfBoundsException from
        // ArrayList.set.
        _verticalVelocityList.set(index, vVerticalVelocity);
    } // -- void setVerticalVelocity(int, SliceVerticalVelocityComplexType)

    public void setVerticalVelocity(final SliceVerticalVelocityComplexType[] VerticalVelocityArray) {
        //-- copy array
        _verticalVelocityList.clear();

        for (int i = 0; i < VerticalVelocityArray.length; i++) {
            // The old contents are cleared first. A null array leaves the list empty and throws
            // NullPointerException.
            _verticalVelocityList.add(VerticalVelocityArray[i]);
        }
    } // -- void setVerticalVelocity(SliceVerticalVelocityComplexType[])

}
