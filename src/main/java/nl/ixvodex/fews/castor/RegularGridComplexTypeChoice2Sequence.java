/*
 * Holds three independent lists of double values, z, zBottom and zTop, for Castor XML binding.
 * Each list has the same set of operations: append or insert, clear, enumerate, read one value or
 * copy all of them to a double array, count, remove by value, replace one, or replace all from an
 * array. Values are boxed into Double objects on the way in and unboxed on the way out, so callers
 * see only primitives. The matching descriptor class hands Castor the getters and add methods of
 * these lists.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class RegularGridComplexTypeChoice2Sequence implements Serializable {
    /**
     * The three lists are not kept in step: nothing here ties their lengths or orders together, so
     * a caller may fill one and leave the others empty.
     */
    private ArrayList _zList = new ArrayList();
    private ArrayList _zBottomList = new ArrayList();
    private ArrayList _zTopList = new ArrayList();

    public RegularGridComplexTypeChoice2Sequence() {
        super();
    }

    /**
     * Boxes the value into a Double and appends it; any double is accepted, including NaN and
     * infinities.
     */
    public void addZ(final double vZ) throws IndexOutOfBoundsException {
        this._zList.add(new Double(vZ));
    }

    /**
     * Inserts before the given position; ArrayList throws IndexOutOfBoundsException for an index
     * below 0 or above the current size, and an index equal to size appends.
     */
    public void addZ(final int index, final double vZ) throws IndexOutOfBoundsException {
        this._zList.add(index, new Double(vZ));
    }

    public void addZBottom(final double vZBottom) throws IndexOutOfBoundsException {
        this._zBottomList.add(new Double(vZBottom));
    }

    public void addZBottom(final int index, final double vZBottom) throws IndexOutOfBoundsException {
        this._zBottomList.add(index, new Double(vZBottom));
    }

    public void addZTop(final double vZTop) throws IndexOutOfBoundsException {
        this._zTopList.add(new Double(vZTop));
    }

    public void addZTop(final int index, final double vZTop) throws IndexOutOfBoundsException {
        this._zTopList.add(index, new Double(vZTop));
    }

    public void clearZ() {
        this._zList.clear();
    }

    public void clearZBottom() {
        this._zBottomList.clear();
    }

    public void clearZTop() {
        this._zTopList.clear();
    }

    public Enumeration enumerateZ() {
        return new org.exolab.castor.util.IteratorEnumeration(this._zList.iterator());
    }

    public Enumeration enumerateZBottom() {
        return new org.exolab.castor.util.IteratorEnumeration(this._zBottomList.iterator());
    }

    public Enumeration enumerateZTop() {
        return new org.exolab.castor.util.IteratorEnumeration(this._zTopList.iterator());
    }

    /**
     * Unboxes the stored Double at the position; a negative index throws IndexOutOfBoundsException
     * from the guard.
     */
    public double getZ(final int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= this._zList.size()) {
            return ((Double) this._zList.get(index)).doubleValue();
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Copies every stored value into a new primitive array, so the list [1.5, 2.0] gives {1.5,
     * 2.0}; later changes to the list do not show in the returned array.
     */
    public double[] getZ() {
        final int size = this._zList.size();
        final double[] mArray = new double[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = ((Double) this._zList.get(index)).doubleValue();
        }
        return mArray;
    }

    public double getZBottom(final int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= this._zBottomList.size()) {
            return ((Double) this._zBottomList.get(index)).doubleValue();
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public double[] getZBottom() {
        final int size = this._zBottomList.size();
        final double[] mArray = new double[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = ((Double) this._zBottomList.get(index)).doubleValue();
        }
        return mArray;
    }

    public int getZBottomCount() {
        return this._zBottomList.size();
    }

    public int getZCount() {
        return this._zList.size();
    }

    public double getZTop(final int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= this._zTopList.size()) {
            return ((Double) this._zTopList.get(index)).doubleValue();
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public double[] getZTop() {
        final int size = this._zTopList.size();
        final double[] mArray = new double[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = ((Double) this._zTopList.get(index)).doubleValue();
        }
        return mArray;
    }

    public int getZTopCount() {
        return this._zTopList.size();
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
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
            MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Boxes the argument and removes the first element equal to it by Double.equals, which
     * compares bit patterns: removeZ(Double.NaN) finds a stored NaN, but removeZ(-0.0) does not
     * match a stored 0.0. Returns false when nothing matched.
     */
    public boolean removeZ(final double vZ) {
        return this._zList.remove(new Double(vZ));
    }

    public boolean removeZBottom(final double vZBottom) {
        return this._zBottomList.remove(new Double(vZBottom));
    }

    public boolean removeZTop(final double vZTop) {
        return this._zTopList.remove(new Double(vZTop));
    }

    /**
     * Overwrites one position in place, so the length of the list stays the same.
     */
    public void setZ(final int index, final double vZ) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= this._zList.size()) {
            this._zList.set(index, new Double(vZ));
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Clears the list and then appends each array value in order, boxing each one; {3.0, 4.0}
     * leaves the z list holding exactly those two values, whatever it held before.
     */
    public void setZ(final double[] vZArray) {
        // -- copy array
        this._zList.clear();

        for (int i = 0; i < vZArray.length; i++) {
            this._zList.add(new Double(vZArray[i]));
        }
    }

    public void setZBottom(final int index, final double vZBottom) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= this._zBottomList.size()) {
            this._zBottomList.set(index, new Double(vZBottom));
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Same replace-all as setZ, but for the zBottom list only; the z and zTop lists are untouched.
     */
    public void setZBottom(final double[] vZBottomArray) {
        // -- copy array
        this._zBottomList.clear();

        for (int i = 0; i < vZBottomArray.length; i++) {
            this._zBottomList.add(new Double(vZBottomArray[i]));
        }
    }

    public void setZTop(final int index, final double vZTop) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= this._zTopList.size()) {
            this._zTopList.set(index, new Double(vZTop));
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Same replace-all again, affecting only zTop.
     */
    public void setZTop(final double[] vZTopArray) {
        // -- copy array
        this._zTopList.clear();

        for (int i = 0; i < vZTopArray.length; i++) {
            this._zTopList.add(new Double(vZTopArray[i]));
        }
    }

    /**
     * Static factory that asks Castor to parse the reader into a new object of this class.
     */
    public static RegularGridComplexTypeChoice2Sequence unmarshalRegularGridComplexTypeChoice2Sequence(
            final java.io.Reader reader) throws MarshalException, ValidationException {
        return (RegularGridComplexTypeChoice2Sequence) Unmarshaller.unmarshal(
                RegularGridComplexTypeChoice2Sequence.class, reader);
    }

    public void validate() throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
