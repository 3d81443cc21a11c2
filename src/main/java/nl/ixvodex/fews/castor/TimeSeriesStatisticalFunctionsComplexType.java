/*
 * Holds an ordered list of TimeSeriesStatisticalFunctionComplexType entries as a Castor-bound XML
 * bean. Every accessor reads or changes the single _statisticalFunctionList, so adds, removals and
 * whole-array replacement are seen by all later calls, including marshal. validate and isValid run
 * Castor's Validator over the current contents.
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

public class TimeSeriesStatisticalFunctionsComplexType implements Serializable {

    /**
     * A raw list whose entries are cast back when read. The typed add and set methods are what
     * keep only TimeSeriesStatisticalFunctionComplexType values in it.
     */
    private ArrayList _statisticalFunctionList = new ArrayList<>();

    public void addStatisticalFunction(TimeSeriesStatisticalFunctionComplexType vStatisticalFunction) throws IndexOutOfBoundsException {
        _statisticalFunctionList.add(vStatisticalFunction);
    }

    /**
     * Inserts at the given position and shifts later entries up by one. ArrayList itself rejects
     * positions outside 0 to size.
     */
    public void addStatisticalFunction(int index, TimeSeriesStatisticalFunctionComplexType vStatisticalFunction) throws IndexOutOfBoundsException {
        _statisticalFunctionList.add(index, vStatisticalFunction);
    }

    public void clearStatisticalFunction() {
        _statisticalFunctionList.clear();
    }

    /**
     * Wraps a live iterator over the list, so changing the list while enumerating makes
     * ArrayList's iterator throw ConcurrentModificationException.
     */
    public Enumeration enumerateStatisticalFunction() {
        return new IteratorEnumeration(_statisticalFunctionList.iterator());
    }

    /**
     * A negative index is rejected here before the list is read.
     */
    public TimeSeriesStatisticalFunctionComplexType getStatisticalFunction(int index) throws IndexOutOfBoundsException {
        if ((index < 0) || (index > _statisticalFunctionList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (TimeSeriesStatisticalFunctionComplexType) _statisticalFunctionList.get(index);
    }

    /**
     * Copies into a new array, so resizing or reassigning the array leaves the list unchanged,
     * though the entry objects themselves are shared.
     */
    public TimeSeriesStatisticalFunctionComplexType[] getStatisticalFunction() {
        int size = _statisticalFunctionList.size();
        TimeSeriesStatisticalFunctionComplexType[] mArray = new TimeSeriesStatisticalFunctionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeSeriesStatisticalFunctionComplexType) _statisticalFunctionList.get(index);
        }
        return mArray;
    }

    public int getStatisticalFunctionCount() {
        return _statisticalFunctionList.size();
    }

    /**
     * Turns a ValidationException into false, so the caller learns only whether the contents are
     * valid, not why they are not.
     */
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
     * Removes the first entry equal to the argument and returns false when none matches.
     */
    public boolean removeStatisticalFunction(TimeSeriesStatisticalFunctionComplexType vStatisticalFunction) {
        return _statisticalFunctionList.remove(vStatisticalFunction);
    }

    public void setStatisticalFunction(int index, TimeSeriesStatisticalFunctionComplexType vStatisticalFunction) throws IndexOutOfBoundsException {
        if ((index < 0) || (index > _statisticalFunctionList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _statisticalFunctionList.set(index, vStatisticalFunction);
    }

    /**
     * Clears the list first, then copies the array in order, so the result holds exactly the
     * array's entries.
     */
    public void setStatisticalFunction(TimeSeriesStatisticalFunctionComplexType[] statisticalFunctionArray) {
        _statisticalFunctionList.clear();
        for (int index = 0; index < statisticalFunctionArray.length; index++) {
            _statisticalFunctionList.add(statisticalFunctionArray[index]);
        }
    }

    /**
     * Builds a new instance from XML read from the given Reader.
     */
    public static TimeSeriesStatisticalFunctionsComplexType unmarshalTimeSeriesStatisticalFunctionsComplexType(Reader reader) throws MarshalException, ValidationException {
        return (TimeSeriesStatisticalFunctionsComplexType) Unmarshaller.unmarshal(TimeSeriesStatisticalFunctionsComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
