package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.FlagEnumStringType;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class RangeDependentTransformationComplexType.
 * 
 */
public class RangeDependentTransformationComplexType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Field _functionChoiceGroup.
     */
    private FunctionChoiceGroup _functionChoiceGroup;

    /**
     * Field _outputValueFlag.
     */
    private FlagEnumStringType _outputValueFlag;

    /**
     * Field _rangeList.
     */
    private java.util.ArrayList _rangeList;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public RangeDependentTransformationComplexType() {
        super();
        // The list is created here and never replaced, so it is never null. The add, clear and
        // count methods rely on that.
        _rangeList = new ArrayList();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * 
     * 
     * @param vRange
     * @throws java.lang.IndexOutOfBoundsException if the index given is outside
     * the bounds of the collection
     */
    public void addRange(RangeConditionComplexType vRange) throws java.lang.IndexOutOfBoundsException {
        // Appends to the end. Duplicates and null are accepted.
        _rangeList.add(vRange);
    }

    /**
     * 
     * 
     * @param index
     * @param vRange
     * @throws java.lang.IndexOutOfBoundsException if the index given is outside
     * the bounds of the collection
     */
    public void addRange(int index, RangeConditionComplexType vRange) throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later ranges up by one. ArrayList rejects an index below 0 or above
        // the size: on a list of 2, index 2 appends and index 3 throws.
        _rangeList.add(index, vRange);
    }

    /**
     * Removes all range elements.
     */
    public void clearRange() {
        _rangeList.clear();
    }

    /**
     * Method enumerateRange.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.RangeConditionComplexType elements
     */
    public Enumeration enumerateRange() {
        // The enumeration reads the live list. Adding or removing ranges while it runs makes the
        // next element fetched throw ConcurrentModificationException.
        return new IteratorEnumeration(_rangeList.iterator());
    }

    /**
     * Returns the value of field 'functionChoiceGroup'.
     * 
     * @return the value of field 'FunctionChoiceGroup'.
     */
    public FunctionChoiceGroup getFunctionChoiceGroup() {
        return this._functionChoiceGroup;
    }

    /**
     * Returns the value of field 'outputValueFlag'.
     * 
     * @return the value of field 'OutputValueFlag'.
     */
    public FlagEnumStringType getOutputValueFlag() {
        // The flag has no default here and stays null until set.
        return this._outputValueFlag;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index given is outside
     * the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.RangeConditionComplexType
     * at the given index
     */
    public RangeConditionComplexType getRange(int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _rangeList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (RangeConditionComplexType) _rangeList.get(index);
    }

    /**
     * Method getRange.Returns the contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public RangeConditionComplexType[] getRange() {
        // The zero-length array only carries the element type. toArray returns a new array sized
        // to the list, so changing that array does not change the list, though the ranges
        // themselves are shared.
        RangeConditionComplexType[] array = new RangeConditionComplexType[0];
        return (RangeConditionComplexType[]) this._rangeList.toArray(array);
    }

    /**
     * Method getRangeCount.
     * 
     * @return the size of this collection
     */
    public int getRangeCount() {
        return this._rangeList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     * invalid instance according to the schema
     */
    public void marshal(Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     * invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     */
    public void marshal(ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vRange
     * @return true if the object was removed from the collection.
     */
    public boolean removeRange(RangeConditionComplexType vRange) {
        // RangeConditionComplexType does not override equals. This removes the first entry that is
        // the same object, not one with equal limits.
        boolean removed = _rangeList.remove(vRange);
        return removed;
    }

    /**
     * Sets the value of field 'functionChoiceGroup'.
     * 
     * @param functionChoiceGroup the value of field 'functionChoiceGroup'.
     */
    public void setFunctionChoiceGroup(FunctionChoiceGroup functionChoiceGroup) {
        this._functionChoiceGroup = functionChoiceGroup;
    }

    /**
     * Sets the value of field 'outputValueFlag'.
     * 
     * @param outputValueFlag the value of field 'outputValueFlag'.
     */
    public void setOutputValueFlag(FlagEnumStringType outputValueFlag) {
        // Null is accepted and clears the flag.
        this._outputValueFlag = outputValueFlag;
    }

    /**
     * 
     * 
     * @param index
     * @param vRange
     * @throws java.lang.IndexOutOfBoundsException if the index given is outside
     * the bounds of the collection
     */
    public void setRange(int index, RangeConditionComplexType vRange) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _rangeList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place, so the list size is unchanged.
        _rangeList.set(index, vRange);
    }

    /**
     * 
     * 
     * @param vRangeArray
     */
    public void setRange(RangeConditionComplexType[] vRangeArray) {
        //-- copy array
        _rangeList.clear();
        // The list is cleared before the array is read, so a null array leaves the list empty and
        // then throws NullPointerException. Entries are copied by reference.
        for (int i = 0; i < vRangeArray.length; i++) {
                this._rangeList.add(vRangeArray[i]);
        }
    }

    /**
     * Method unmarshalRangeDependentTransformationComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     * invalid instance according to the schema
     * @return the unmarshaled
     * RangeDependentTransformationComplexType
     */
    public static RangeDependentTransformationComplexType unmarshalRangeDependentTransformationComplexType(Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the class passed to the unmarshaller is this one.
        return (RangeDependentTransformationComplexType) Unmarshaller.unmarshal(RangeDependentTransformationComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     * invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // Creates a new Validator on every call. It checks this object and its ranges against
        // their descriptors.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
