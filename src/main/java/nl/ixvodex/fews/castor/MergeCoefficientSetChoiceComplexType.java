package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class MergeCoefficientSetChoiceComplexType.
 */
@SuppressWarnings("serial")
public class MergeCoefficientSetChoiceComplexType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Field _simpleList
     */
    private java.util.ArrayList<MergeSimpleCoefficientSetComplexType> _simpleList;

    /**
     * The list is created here and never replaced, so it is never null. An instance with no
     * elements holds an empty list.
     */
    public MergeCoefficientSetChoiceComplexType() {
        super();
        _simpleList = new java.util.ArrayList<MergeSimpleCoefficientSetComplexType>();
    }

    /**
     * ArrayList.add accepts null and duplicates, so the same element can be held more than once.
     */
    public void addSimple(final MergeSimpleCoefficientSetComplexType vSimple) throws java.lang.IndexOutOfBoundsException {
        this._simpleList.add(vSimple);
    }

    /**
     * An index equal to the current size appends. A larger or negative index makes the list throw
     * IndexOutOfBoundsException.
     */
    public void addSimple(final int index, final MergeSimpleCoefficientSetComplexType vSimple) throws java.lang.IndexOutOfBoundsException {
        this._simpleList.add(index, vSimple);
    }

    /**
     * Method clearSimple.
     */
    public void clearSimple() {
        // Removes every element but keeps the same list object.
        this._simpleList.clear();
    }

    /**
     * Method enumerateSimple.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.MergeSimpleCoefficientSetComplexType
     * elements
     */
    public java.util.Enumeration<? extends MergeSimpleCoefficientSetComplexType> enumerateSimple() {
        // The enumeration walks the live list. Changing the list before it is exhausted makes the
        // next step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._simpleList.iterator());
    }

    /**
     * Method getSimple.
     * 
     * @param index
     * @throws IndexOutOfBoundsException if the index given is outside the
     * bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.MergeSimpleCoefficientSetComplexType
     * at the given index
     */
    public MergeSimpleCoefficientSetComplexType getSimple(final int index) throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._simpleList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return _simpleList.get(index);
    }

    /**
     * Method getSimple.Returns the contents of the collection in an
     * Array.
     * 
     * @return this collection as an Array
     */
    public MergeSimpleCoefficientSetComplexType[] getSimple() {
        // The returned array is a fresh copy of the list, so resizing or reassigning its slots
        // does not affect this object. The elements themselves are shared, not copied.
        final int size = this._simpleList.size();
        final MergeSimpleCoefficientSetComplexType[] mArray = new MergeSimpleCoefficientSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _simpleList.get(index);
        }
        return mArray;
    }

    /**
     * Method getSimpleCount.
     * 
     * @return the size of this collection
     */
    public int getSimpleCount() {
        return this._simpleList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException is turned into false. Other runtime exceptions still propagate.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws MarshalException if object is null or if any SAXException is
     * thrown during marshaling
     * @throws ValidationException if this object is an invalid instance
     * according to the schema
     */
    public void marshal(final java.io.Writer out) throws MarshalException, ValidationException {
        // Marshaller.marshal uses the runtime class of this object to decide what to write.
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws ValidationException if this object is an invalid instance
     * according to the schema
     * @throws MarshalException if object is null or if any SAXException is
     * thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first element that equals vSimple and returns false if none matches.
     * Without an equals override this means the same instance.
     */
    public boolean removeSimple(final MergeSimpleCoefficientSetComplexType vSimple) {
        final boolean removed = _simpleList.remove(vSimple);
        return removed;
    }

    public void setSimple(final int index, final MergeSimpleCoefficientSetComplexType vSimple) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._simpleList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._simpleList.set(index, vSimple);
    }

    /**
     * The array's elements are copied in order, so later changes to the array do not reach this
     * object. A null array throws NullPointerException only after the list has already been
     * cleared, which leaves it empty.
     */
    public void setSimple(final MergeSimpleCoefficientSetComplexType[] simpleArray) {
        // -- copy array
        _simpleList.clear();

        for (int i = 0; i < simpleArray.length; i++) {
            this._simpleList.add(simpleArray[i]);
        }
    }

    /**
     * Method unmarshalMergeCoefficientSetChoiceComplexType.
     * 
     * @param reader
     * @throws MarshalException if object is null or if any SAXException is
     * thrown during marshaling
     * @throws ValidationException if this object is an invalid instance
     * according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.MergeCoefficientSetChoiceComplexType
     */
    public static MergeCoefficientSetChoiceComplexType unmarshalMergeCoefficientSetChoiceComplexType(final java.io.Reader reader) throws MarshalException, ValidationException {
        // The cast holds because the unmarshaller is asked for this exact class. Failures arrive
        // as MarshalException or ValidationException.
        return (MergeCoefficientSetChoiceComplexType) Unmarshaller.unmarshal(MergeCoefficientSetChoiceComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws ValidationException if this object is an invalid instance
     * according to the schema
     */
    public void validate() throws ValidationException {
        // A fresh Validator per call keeps no state between calls.
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
