/*
 * Holds one branch of the time axis choice: either a list of tick elements or a single format
 * sequence object. ChartTimeAxisFormatComplexTypeChoiceDescriptor marks the two fields as a
 * choice, so Castor expects only one of them in a given document. The tick list is created empty
 * in the constructor and is changed only through the add, set, remove and clear methods. The
 * Castor list handler reads it through the array getter and fills it one element at a time through
 * addTick.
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

public class ChartTimeAxisFormatComplexTypeChoice implements Serializable {

    /**
     * A raw list that only the tick methods touch, so every element is expected to be a
     * TimeAxisTickComplexType. It is never null after construction.
     */
    private ArrayList _tickList;
    private ChartTimeAxisFormatComplexTypeChoiceSequence _chartTimeAxisFormatComplexTypeChoiceSequence;

    public ChartTimeAxisFormatComplexTypeChoice() {
        super();
        _tickList = new ArrayList();
    }

    public void addTick(TimeAxisTickComplexType vTick) throws IndexOutOfBoundsException {
        _tickList.add(vTick);
    }

    /**
     * Inserts at the given position and shifts later ticks right. ArrayList itself throws
     * IndexOutOfBoundsException for an index below 0 or above the current size.
     */
    public void addTick(int index, TimeAxisTickComplexType vTick) throws IndexOutOfBoundsException {
        _tickList.add(index, vTick);
    }

    public void clearTick() {
        _tickList.clear();
    }

    /**
     * Wraps the live list iterator, so adding or removing ticks while the enumeration is in use
     * makes ArrayList's iterator fail with ConcurrentModificationException.
     */
    public Enumeration enumerateTick() {
        return new IteratorEnumeration(_tickList.iterator());
    }

    public ChartTimeAxisFormatComplexTypeChoiceSequence getChartTimeAxisFormatComplexTypeChoiceSequence() {
        return _chartTimeAxisFormatComplexTypeChoiceSequence;
    }

    /**
     * The cast relies on the list holding only ticks. The lookup itself is done by ArrayList.get.
     */
    public TimeAxisTickComplexType getTick(int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _tickList.size())
            return (TimeAxisTickComplexType) _tickList.get(index);
        else
            throw new IndexOutOfBoundsException();
    }

    /**
     * Copies the references into a new array on each call. Reordering that array leaves the list
     * unchanged, but the tick objects themselves are shared.
     */
    public TimeAxisTickComplexType[] getTick() {
        int size = _tickList.size();
        TimeAxisTickComplexType[] mArray = new TimeAxisTickComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeAxisTickComplexType) _tickList.get(index);
        }
        return mArray;
    }

    public int getTickCount() {
        return _tickList.size();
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

    /**
     * Removes the first element equal to the argument and reports whether one was found.
     */
    public boolean removeTick(TimeAxisTickComplexType vTick) {
        return _tickList.remove(vTick);
    }

    public void setChartTimeAxisFormatComplexTypeChoiceSequence(ChartTimeAxisFormatComplexTypeChoiceSequence chartTimeAxisFormatComplexTypeChoiceSequence) {
        _chartTimeAxisFormatComplexTypeChoiceSequence = chartTimeAxisFormatComplexTypeChoiceSequence;
    }

    public void setTick(int index, TimeAxisTickComplexType vTick) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _tickList.size())
            _tickList.set(index, vTick);
        else
            throw new IndexOutOfBoundsException();
    }

    /**
     * Replaces the whole list. It clears first and then appends in array order, so an array of
     * three ticks leaves exactly three.
     */
    public void setTick(TimeAxisTickComplexType[] tickArray) {
        _tickList.clear();
        for (int i = 0; i < tickArray.length; i++) {
            _tickList.add(tickArray[i]);
        }
    }

    public static ChartTimeAxisFormatComplexTypeChoice unmarshalChartTimeAxisFormatComplexTypeChoice(Reader reader) throws MarshalException, ValidationException {
        return (ChartTimeAxisFormatComplexTypeChoice) Unmarshaller.unmarshal(ChartTimeAxisFormatComplexTypeChoice.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
