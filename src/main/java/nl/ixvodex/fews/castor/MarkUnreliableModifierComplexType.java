/*
 * Extends TimeSeriesModifierBaseComplexType with an ordered list of TimeSeriesFilterComplexType
 * entries, optional default start and end time values, and a PeriodModifierDatesGroup. The list
 * has the usual append, insert, get, copy, count, remove and replace operations. The three
 * single-valued fields have plain getters and setters. isValid, validate and both marshal
 * overloads are overridden to run Castor on this object, and the static unmarshal method builds an
 * instance from XML.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.DefaultEndTimeEnumStringType;
import nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class MarkUnreliableModifierComplexType extends TimeSeriesModifierBaseComplexType implements Serializable {
    /**
     * Stays null until setPeriodModifierDatesGroup is called, because the constructor does not
     * create it.
     */
    private PeriodModifierDatesGroup _periodModifierDatesGroup;


    /**
     * Time series filters in insertion order. The list is created in the constructor and never
     * reassigned, so it is never null.
     */
    private ArrayList _timeSeriesList;

    /**
     * Null until setDefaultStartTime is called.
     */
    private DefaultStartTimeEnumStringType _defaultStartTime;

    /**
     * Null until setDefaultEndTime is called.
     */
    private DefaultEndTimeEnumStringType _defaultEndTime;

    public MarkUnreliableModifierComplexType() {
        super();
        // super() runs the base constructor first. Only the list is created here, so the other
        // three fields start as null.
        _timeSeriesList = new ArrayList();
    } // -- nl.ixvodex.fews.castor.MarkUnreliableModifierComplexType()

    public void addTimeSeries(final TimeSeriesFilterComplexType vTimeSeries) throws IndexOutOfBoundsException {
        _timeSeriesList.add(vTimeSeries);
    } // -- void addTimeSeries(TimeSeriesFilterComplexType)

    public void addTimeSeries(final int index, final TimeSeriesFilterComplexType vTimeSeries) throws IndexOutOfBoundsException {
        // ArrayList accepts indexes from 0 through the current size and shifts later entries
        // right.
        _timeSeriesList.add(index, vTimeSeries);
    } // -- void addTimeSeries(int, TimeSeriesFilterComplexType)

    public void clearTimeSeries() {
        _timeSeriesList.clear();
    } // -- void clearTimeSeries()

    public Enumeration enumerateTimeSeries() {
        // Wraps an iterator over the live list rather than a copy.
        return new IteratorEnumeration(_timeSeriesList.iterator());
    } // -- Enumeration enumerateTimeSeries()

    public DefaultEndTimeEnumStringType getDefaultEndTime() {
        return _defaultEndTime;
    } // -- nl.ixvodex.fews.castor.types.DefaultEndTimeEnumStringType
    // getDefaultEndTime()

    public DefaultStartTimeEnumStringType getDefaultStartTime() {
        return _defaultStartTime;
    } // -- nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType
    // getDefaultStartTime()

    public TimeSeriesFilterComplexType getTimeSeries(final int index) throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _timeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // An index equal to the size passes the check above, and ArrayList.get then throws
        // IndexOutOfBoundsException. With one filter, only index 0 returns a value.
        return (TimeSeriesFilterComplexType) _timeSeriesList.get(index);
    } // -- TimeSeriesFilterComplexType getTimeSeries(int)

    public TimeSeriesFilterComplexType[] getTimeSeries() {
        final int size = _timeSeriesList.size();
        // A new array on each call, holding the same filter objects in list order.
        final TimeSeriesFilterComplexType[] mArray = new TimeSeriesFilterComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeSeriesFilterComplexType) _timeSeriesList.get(index);
        }
        return mArray;
    } // -- TimeSeriesFilterComplexType[] getTimeSeries()

    public int getTimeSeriesCount() {
        return _timeSeriesList.size();
    } // -- int getTimeSeriesCount()

    /**
     * Only a ValidationException from validate becomes false; any other exception propagates.
     */
    @Override
    public boolean isValid() {
        try {
            validate();
        } catch (final ValidationException vex) {
            return false;
        }
        return true;
    } // -- boolean isValid()

    /**
     * Castor's Marshaller writes this object as XML to the writer.
     */
    @Override
    public void marshal(final Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    } // -- void marshal(java.io.Writer)

    /**
     * Same as the writer overload, but Castor sends SAX events to the handler.
     */
    @Override
    public void marshal(final ContentHandler handler) throws IOException, MarshalException,
            ValidationException {
        Marshaller.marshal(this, handler);
    } // -- void marshal(org.xml.sax.ContentHandler)

    public boolean removeTimeSeries(final TimeSeriesFilterComplexType vTimeSeries) {
        // Removes only the first entry equal to the argument and returns false when none matches.
        final boolean removed = _timeSeriesList.remove(vTimeSeries);
        return removed;
    } // -- boolean removeTimeSeries(TimeSeriesFilterComplexType)

    public void setDefaultEndTime(final DefaultEndTimeEnumStringType defaultEndTime) {
        // Stores the reference as given, so passing null clears the value.
        _defaultEndTime = defaultEndTime;
    } // -- void setDefaultEndTime(nl.ixvodex.fews.castor.types.DefaultEndTimeEnumStringType)

    public void setDefaultStartTime(final DefaultStartTimeEnumStringType defaultStartTime) {
        _defaultStartTime = defaultStartTime;
    } // -- void setDefaultStartTime(nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType)

    public void setTimeSeries(final int index, final TimeSeriesFilterComplexType vTimeSeries) throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _timeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; an index equal to the size ends in IndexOutOfBoundsException from
        // ArrayList.set.
        _timeSeriesList.set(index, vTimeSeries);
    } // -- void setTimeSeries(int, TimeSeriesFilterComplexType)

    public void setTimeSeries(final TimeSeriesFilterComplexType[] timeSeriesArray) {
        //-- copy array
        _timeSeriesList.clear();

        // The list is cleared before the array is read, so a null array leaves it empty and throws
        // NullPointerException.
        for (int i = 0; i < timeSeriesArray.length; i++) {
            _timeSeriesList.add(timeSeriesArray[i]);
        }
    } // -- void setTimeSeries(TimeSeriesFilterComplexType[])

    public static MarkUnreliableModifierComplexType unmarshalMarkUnreliableModifierComplexType(final Reader reader)
            throws MarshalException, ValidationException {
        // Castor builds a new instance from the XML read through the reader, and the result is
        // cast to this class.
        return (MarkUnreliableModifierComplexType) Unmarshaller.unmarshal(MarkUnreliableModifierComplexType.class, reader);
    } // -- nl.ixvodex.fews.castor.MarkUnreliableModifierComplexType unmarshalMarkUnreliableModifierComplexType(java.io.Reader)

    @Override
    public void validate() throws ValidationException {
        // A new Castor Validator is created on each call and throws ValidationException when this
        // object fails the check.
        final Validator validator = new Validator();
        validator.validate(this);
    } // -- void validate()


    public PeriodModifierDatesGroup getPeriodModifierDatesGroup() {
        // Returns the stored reference, which is null unless setPeriodModifierDatesGroup has been
        // called.
        return this._periodModifierDatesGroup;
    }


    public void setPeriodModifierDatesGroup(final PeriodModifierDatesGroup periodModifierDatesGroup) {
        // Stores the reference as given; null is accepted.
        this._periodModifierDatesGroup = periodModifierDatesGroup;
    }

}
