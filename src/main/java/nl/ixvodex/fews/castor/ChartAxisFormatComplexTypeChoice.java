/*
 * Holds an axis's tick settings: an optional tick unit, an ordered list of tick entries, and an
 * optional number of ticks. The two numeric options use has-flags like the other beans, and the
 * ticks live in a raw ArrayList. The typed accessors cast each element to ChartAxisTickComplexType
 * on the way out. The add, set, remove and clear methods all change that single list, so the array
 * getter, the count and the enumeration reflect every change made through them. XML conversion and
 * validation delegate to Castor.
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

public class ChartAxisFormatComplexTypeChoice implements Serializable {
    private double _tickUnit;
    private boolean _has_tickUnit;
    /**
     * Created with the object, so the list is never null through the methods shown. It is raw, so
     * it relies on the typed add/set methods to hold only ChartAxisTickComplexType.
     */
    private ArrayList _tickList = new ArrayList();
    private int _numberOfTicks;
    private boolean _has_numberOfTicks;

    public ChartAxisFormatComplexTypeChoice() {
        super();
    }

    public void addTick(ChartAxisTickComplexType vTick) throws IndexOutOfBoundsException {
        this._tickList.add(vTick);
    }

    /**
     * Inserts at index 0..size and shifts later ticks up, so adding at 0 to [a, b] gives [v, a,
     * b]; an index above size throws IndexOutOfBoundsException.
     */
    public void addTick(int index, ChartAxisTickComplexType vTick) throws IndexOutOfBoundsException {
        this._tickList.add(index, vTick);
    }

    public void clearTick() {
        this._tickList.clear();
    }

    public void deleteNumberOfTicks() {
        this._has_numberOfTicks = false;
    }

    public void deleteTickUnit() {
        this._has_tickUnit = false;
    }

    public Enumeration enumerateTick() {
        // Walks the live list, so changing the list while enumerating leads to
        // ConcurrentModificationException from the ArrayList iterator.
        return new IteratorEnumeration(this._tickList.iterator());
    }

    public int getNumberOfTicks() {
        return this._numberOfTicks;
    }

    public ChartAxisTickComplexType getTick(int index) throws IndexOutOfBoundsException {
        // Every index outside 0..size-1 ends in IndexOutOfBoundsException. Negative indexes and
        // those above size are caught by this check, and an index equal to size (2 for two ticks)
        // fails in ArrayList.get instead.
        if (index >= 0 && index <= this._tickList.size()) {
            return (ChartAxisTickComplexType) this._tickList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public ChartAxisTickComplexType[] getTick() {
        int size = this._tickList.size();
        // The result is a new array, so reordering it does not touch the list, but the tick
        // objects inside are shared.
        ChartAxisTickComplexType[] mArray = new ChartAxisTickComplexType[size];

        int index;
        for (index = 0; index < size; ++index) {
            mArray[index] = (ChartAxisTickComplexType) this._tickList.get(index);
        }

        return mArray;
    }

    public int getTickCount() {
        return this._tickList.size();
    }

    public double getTickUnit() {
        return this._tickUnit;
    }

    public boolean hasNumberOfTicks() {
        return this._has_numberOfTicks;
    }

    public boolean hasTickUnit() {
        return this._has_tickUnit;
    }

    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException e) {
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

    public boolean removeTick(ChartAxisTickComplexType vTick) {
        // Removes the first tick equal to vTick by equals and returns false if none matches.
        return this._tickList.remove(vTick);
    }

    public void setNumberOfTicks(int numberOfTicks) {
        this._numberOfTicks = numberOfTicks;
        this._has_numberOfTicks = true;
    }

    public void setTick(int index, ChartAxisTickComplexType vTick) throws IndexOutOfBoundsException {
        // Replaces in place without changing the count; an index outside 0..size-1 ends in
        // IndexOutOfBoundsException, here or in ArrayList.set.
        if (index >= 0 && index <= this._tickList.size()) {
            this._tickList.set(index, vTick);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setTick(ChartAxisTickComplexType[] tickArray) {
        // The list is cleared before copying, so a null array throws NullPointerException after
        // the old ticks are gone. Null elements in the array are copied as they are.
        this._tickList.clear();

        for (int i = 0; i < tickArray.length; ++i) {
            this._tickList.add(tickArray[i]);
        }

    }

    public void setTickUnit(double tickUnit) {
        this._tickUnit = tickUnit;
        this._has_tickUnit = true;
    }

    public static ChartAxisFormatComplexTypeChoice unmarshalChartAxisFormatComplexTypeChoice(Reader reader)
            throws MarshalException, ValidationException {
        // Castor uses this class's descriptor to rebuild the tick list and flags from the reader.
        return (ChartAxisFormatComplexTypeChoice) Unmarshaller.unmarshal(ChartAxisFormatComplexTypeChoice.class, reader);
    }

    public void validate() throws ValidationException {
        (new Validator()).validate(this);
    }
}
