/*
 * Holds an ordered list of OptionComplexType entries and binds it to XML through Castor. marshal
 * writes the object out, the static unmarshal method builds one from a Reader, and validate or
 * isValid check it. All list operations work on the one ArrayList created in the constructor, so
 * the indexes used by get, set and indexed add refer to the same positions.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ConditionalPredefinedLocationAttributeOptionsComplexType.
 */
@SuppressWarnings("serial")
public class ConditionalPredefinedLocationAttributeOptionsComplexType implements Serializable {
    /**
     * Raw list, but every adding method here takes an OptionComplexType, and the getters cast each
     * element back to that type.
     */
    private ArrayList _optionList;

    public ConditionalPredefinedLocationAttributeOptionsComplexType() {
        super();
        // Starts empty, so getOptionCount returns 0 and getOption() returns a zero-length array
        // until something is added.
        _optionList = new ArrayList();
    }

    public void addOption(
            final OptionComplexType vOption)
    throws IndexOutOfBoundsException {
        _optionList.add(vOption);
    }

    public void addOption(
            final int index,
            final OptionComplexType vOption)
    throws IndexOutOfBoundsException {
        // Inserts and shifts later entries right; index may run from 0 to the current size, so
        // index 2 on a list of two appends, and index 3 makes ArrayList throw
        // IndexOutOfBoundsException.
        _optionList.add(index, vOption);
    }

    public void clearOption()
    {
        _optionList.clear();
    }

    public Enumeration enumerateOption()
    {
        // Wraps a live iterator, so adding or removing options while the enumeration is still in
        // use makes its next step throw ConcurrentModificationException.
        return new IteratorEnumeration(_optionList.iterator());
    }

    public OptionComplexType getOption(
            final int index)
    throws IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > _optionList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (OptionComplexType) _optionList.get(index);
    }

    public OptionComplexType[] getOption()
    {
        final int size = _optionList.size();
        // The new array has exactly size slots; replacing slots in it leaves the list unchanged,
        // though the option objects themselves are the same ones the list holds.
        final OptionComplexType[] mArray = new OptionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (OptionComplexType) _optionList.get(index);
        }
        return mArray;
    }

    public int getOptionCount()
    {
        return _optionList.size();
    }

    public boolean isValid()
    {
        try {
            // Only a Castor ValidationException is turned into false; any other exception from
            // validate still propagates.
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public boolean removeOption(
            final OptionComplexType vOption)
    {
        // Removes only the first entry equal to vOption under equals; any duplicate stays, and
        // false means nothing matched.
        final boolean removed = _optionList.remove(vOption);
        return removed;
    }

    public void setOption(
            final int index,
            final OptionComplexType vOption)
    throws IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > _optionList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _optionList.set(index, vOption);
    }

    public void setOption(
            final OptionComplexType[] vOptionArray)
    {
        //-- copy array
        _optionList.clear();

        // The list has already been emptied here, so a null array throws NullPointerException with
        // the old options gone; null entries inside the array are copied as they are.
        for (int i = 0; i < vOptionArray.length; i++) {
                _optionList.add(vOptionArray[i]);
        }
    }

    public static ConditionalPredefinedLocationAttributeOptionsComplexType unmarshalConditionalPredefinedLocationAttributeOptionsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (ConditionalPredefinedLocationAttributeOptionsComplexType) Unmarshaller.unmarshal(ConditionalPredefinedLocationAttributeOptionsComplexType.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
