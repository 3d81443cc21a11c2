/*
 * Keeps two independent ordered lists of TimeSpanComplexType objects for XML binding through the
 * Castor library: one read as moving-average spans and one as moving-accumulation spans. Both
 * lists are created in the constructor, and the list objects are never reassigned afterwards, so
 * every accessor can call list methods without a null check. Each list has the same accessors:
 * append, insert, indexed get and set, whole-array get and replace, count, enumeration, remove and
 * clear. marshal writes the current state through Castor's Marshaller, and the static unmarshal
 * method builds a new instance from a reader. validate and isValid check the object against
 * Castor's descriptors.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class GridPlotComplexTypeChoice2.
 */
public class GridPlotComplexTypeChoice2 implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _movingAverageTimeSpanList
     */
    private java.util.ArrayList _movingAverageTimeSpanList;
    /**
     * Field _movingAccumulationTimeSpanList
     */
    private java.util.ArrayList _movingAccumulationTimeSpanList;

    //----------------/
    //- Constructors -/
    //----------------/

    public GridPlotComplexTypeChoice2() {
        super();
        // Raw ArrayLists hold Object, so element types rest on the typed add and set methods
        // below. If anything else got in, the casts in the getters would throw ClassCastException.
        _movingAverageTimeSpanList = new ArrayList();
        _movingAccumulationTimeSpanList = new ArrayList();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addMovingAccumulationTimeSpan
     *
     * @param vMovingAccumulationTimeSpan
     */
    public void addMovingAccumulationTimeSpan(TimeSpanComplexType vMovingAccumulationTimeSpan)
            throws IndexOutOfBoundsException {
        // Appends at the end. ArrayList accepts null, and it accepts the same instance more than
        // once.
        _movingAccumulationTimeSpanList.add(vMovingAccumulationTimeSpan);
    }

    /**
     * Method addMovingAccumulationTimeSpan
     *
     * @param index
     * @param vMovingAccumulationTimeSpan
     */
    public void addMovingAccumulationTimeSpan(int index, TimeSpanComplexType vMovingAccumulationTimeSpan)
            throws IndexOutOfBoundsException {
        // ArrayList.add(index, ...) accepts 0 through the current size and shifts later elements
        // right. For example, inserting x at 1 into [a, b] gives [a, x, b]. Any other index throws
        // IndexOutOfBoundsException from the list itself.
        _movingAccumulationTimeSpanList.add(index, vMovingAccumulationTimeSpan);
    }

    /**
     * Method addMovingAverageTimeSpan
     *
     * @param vMovingAverageTimeSpan
     */
    public void addMovingAverageTimeSpan(TimeSpanComplexType vMovingAverageTimeSpan)
            throws IndexOutOfBoundsException {
        // Appends in the same way as the accumulation list, but only to the moving-average list.
        _movingAverageTimeSpanList.add(vMovingAverageTimeSpan);
    }

    /**
     * Method addMovingAverageTimeSpan
     *
     * @param index
     * @param vMovingAverageTimeSpan
     */
    public void addMovingAverageTimeSpan(int index, TimeSpanComplexType vMovingAverageTimeSpan)
            throws IndexOutOfBoundsException {
        // Inserts and shifts later elements right. An index equal to the current count appends to
        // the end.
        _movingAverageTimeSpanList.add(index, vMovingAverageTimeSpan);
    }

    /**
     * Empties the list in place, so the field stays non-null. Arrays handed out earlier by the
     * array getter keep their elements, because they are separate arrays.
     */
    public void clearMovingAccumulationTimeSpan() {
        _movingAccumulationTimeSpanList.clear();
    }

    public void clearMovingAverageTimeSpan() {
        _movingAverageTimeSpanList.clear();
    }

    /**
     * Method enumerateMovingAccumulationTimeSpan
     */
    public Enumeration enumerateMovingAccumulationTimeSpan() {
        // Wraps a live iterator, so the Enumeration reads the list as it currently stands. Adding
        // or removing elements while it is in use makes the ArrayList iterator throw
        // ConcurrentModificationException on its next step.
        return new org.exolab.castor.util.IteratorEnumeration(_movingAccumulationTimeSpanList.iterator());
    }

    /**
     * Method enumerateMovingAverageTimeSpan
     */
    public Enumeration enumerateMovingAverageTimeSpan() {
        return new org.exolab.castor.util.IteratorEnumeration(_movingAverageTimeSpanList.iterator());
    }

    /**
     * Method getMovingAccumulationTimeSpan
     *
     * @param index
     */
    public TimeSpanComplexType getMovingAccumulationTimeSpan(int index)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _movingAccumulationTimeSpanList.size()) {
            // Rejects a negative index with an exception that carries no message, before the list
            // is read.
            throw new IndexOutOfBoundsException();
        }

        // The cast holds as long as elements enter only through the typed add and set methods of
        // this class. The returned object is the stored one, not a copy.
        return (TimeSpanComplexType) _movingAccumulationTimeSpanList.get(index);
    }

    /**
     * Method getMovingAccumulationTimeSpan
     */
    public TimeSpanComplexType[] getMovingAccumulationTimeSpan() {
        // Builds a new array of exactly the current size and fills it in list order. Changing the
        // array does not change the list, but its elements are the stored objects, so changing one
        // of them does. An empty list gives a zero-length array, never null.
        int size = _movingAccumulationTimeSpanList.size();
        TimeSpanComplexType[] mArray = new TimeSpanComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeSpanComplexType) _movingAccumulationTimeSpanList.get(index);
        }
        return mArray;
    }

    /**
     * Method getMovingAccumulationTimeSpanCount
     */
    public int getMovingAccumulationTimeSpanCount() {
        // Counts every element, including nulls and repeated instances.
        return _movingAccumulationTimeSpanList.size();
    }

    /**
     * Method getMovingAverageTimeSpan
     *
     * @param index
     */
    public TimeSpanComplexType getMovingAverageTimeSpan(int index)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _movingAverageTimeSpanList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TimeSpanComplexType) _movingAverageTimeSpanList.get(index);
    }

    /**
     * Method getMovingAverageTimeSpan
     */
    public TimeSpanComplexType[] getMovingAverageTimeSpan() {
        int size = _movingAverageTimeSpanList.size();
        TimeSpanComplexType[] mArray = new TimeSpanComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeSpanComplexType) _movingAverageTimeSpanList.get(index);
        }
        return mArray;
    }

    /**
     * Method getMovingAverageTimeSpanCount
     */
    public int getMovingAverageTimeSpanCount() {
        return _movingAverageTimeSpanList.size();
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            // Turns a ValidationException from validate into false, so the caller gets a yes or no
            // without the detail of what failed. Any other exception type still propagates.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     *
     * @param out
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor's Marshaller writes this object to the writer as XML, driven by the descriptor
        // for this class. Failures surface as MarshalException or ValidationException.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     *
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Does the same marshalling, but emits SAX events to the handler instead of text.
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeMovingAccumulationTimeSpan
     *
     * @param vMovingAccumulationTimeSpan
     */
    public boolean removeMovingAccumulationTimeSpan(TimeSpanComplexType vMovingAccumulationTimeSpan) {
        // ArrayList.remove(Object) drops only the first element equal to the argument. It returns
        // false when none matches and leaves the list unchanged. A second copy of the same
        // instance stays.
        boolean removed = _movingAccumulationTimeSpanList.remove(vMovingAccumulationTimeSpan);
        return removed;
    }

    /**
     * Method removeMovingAverageTimeSpan
     *
     * @param vMovingAverageTimeSpan
     */
    public boolean removeMovingAverageTimeSpan(TimeSpanComplexType vMovingAverageTimeSpan) {
        boolean removed = _movingAverageTimeSpanList.remove(vMovingAverageTimeSpan);
        return removed;
    }

    /**
     * Method setMovingAccumulationTimeSpan
     *
     * @param index
     * @param vMovingAccumulationTimeSpan
     */
    public void setMovingAccumulationTimeSpan(int index, TimeSpanComplexType vMovingAccumulationTimeSpan)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _movingAccumulationTimeSpanList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // The old element returned by ArrayList.set is discarded, and the list size does not
        // change.
        _movingAccumulationTimeSpanList.set(index, vMovingAccumulationTimeSpan);
    }

    /**
     * Method setMovingAccumulationTimeSpan
     *
     * @param movingAccumulationTimeSpanArray
     */
    public void setMovingAccumulationTimeSpan(TimeSpanComplexType[] movingAccumulationTimeSpanArray) {
        //-- copy array
        _movingAccumulationTimeSpanList.clear();

        // The list is cleared before the array is read. A null array therefore throws
        // NullPointerException and leaves the list empty, and an empty array also leaves it empty.
        // Elements are added one by one, so later changes to the array do not reach the list.
        for (int i = 0; i < movingAccumulationTimeSpanArray.length; i++) {
            _movingAccumulationTimeSpanList.add(movingAccumulationTimeSpanArray[i]);
        }
    }

    /**
     * Method setMovingAverageTimeSpan
     *
     * @param index
     * @param vMovingAverageTimeSpan
     */
    public void setMovingAverageTimeSpan(int index, TimeSpanComplexType vMovingAverageTimeSpan)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _movingAverageTimeSpanList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _movingAverageTimeSpanList.set(index, vMovingAverageTimeSpan);
    }

    /**
     * Method setMovingAverageTimeSpan
     *
     * @param movingAverageTimeSpanArray
     */
    public void setMovingAverageTimeSpan(TimeSpanComplexType[] movingAverageTimeSpanArray) {
        //-- copy array
        _movingAverageTimeSpanList.clear();

        for (int i = 0; i < movingAverageTimeSpanArray.length; i++) {
            _movingAverageTimeSpanList.add(movingAverageTimeSpanArray[i]);
        }
    }

    /**
     * Method unmarshalGridPlotComplexTypeChoice2
     *
     * @param reader
     */
    public static nl.ixvodex.fews.castor.GridPlotComplexTypeChoice2 unmarshalGridPlotComplexTypeChoice2(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor's Unmarshaller reads XML from the reader and builds a new instance. The cast
        // holds because this class is passed in as the target.
        return (nl.ixvodex.fews.castor.GridPlotComplexTypeChoice2) Unmarshaller.unmarshal(GridPlotComplexTypeChoice2.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // Creates a new Validator on each call. It checks this object against the constraints in
        // its Castor descriptor and throws ValidationException when one is broken.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
