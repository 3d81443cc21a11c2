/*
 * Holds one scroller element: an optional choice between a relative view period and a show-all
 * flag, plus an ordered list of time series sets. The list methods add, insert, replace, remove
 * and read entries of an untyped ArrayList and cast them back to TimeSeriesSetComplexType on read.
 * marshal and the static unmarshal method hand the object to Castor, which finds the mapping by
 * class, and validate and isValid check the object against that mapping.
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

public class RelativeViewPeriodScrollerComplexType implements Serializable {
    private RelativeViewPeriodScrollerComplexTypeChoice _relativeViewPeriodScrollerComplexTypeChoice;
    /**
     * Raw list: only the typed add and set methods keep its entries TimeSeriesSetComplexType, and
     * the casts in the getters rely on that.
     */
    private ArrayList _timeSeriesSetList = new ArrayList<>();

    public void addTimeSeriesSet(TimeSeriesSetComplexType vTimeSeriesSet) throws IndexOutOfBoundsException {
        _timeSeriesSetList.add(vTimeSeriesSet);
    }

    public void addTimeSeriesSet(int index, TimeSeriesSetComplexType vTimeSeriesSet) throws IndexOutOfBoundsException {
        _timeSeriesSetList.add(index, vTimeSeriesSet);
    }

    public void clearTimeSeriesSet() {
        _timeSeriesSetList.clear();
    }

    public Enumeration enumerateTimeSeriesSet() {
        // Enumerates the list in insertion order through its iterator.
        return new IteratorEnumeration(_timeSeriesSetList.iterator());
    }

    /**
     * The relative view period of the choice; null when the choice shows all data.
     */
    public TimeSeriesSetRelativePeriodComplexType getRelativeViewPeriod() {
        // Delegates to the choice when one is set and otherwise returns null; no choice is created
        // as a side effect.
        return _relativeViewPeriodScrollerComplexTypeChoice == null ? null : _relativeViewPeriodScrollerComplexTypeChoice.getRelativeViewPeriod();
    }

    public RelativeViewPeriodScrollerComplexTypeChoice getRelativeViewPeriodScrollerComplexTypeChoice() {
        return this._relativeViewPeriodScrollerComplexTypeChoice;
    }

    public TimeSeriesSetComplexType getTimeSeriesSet(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _timeSeriesSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
    }

    public TimeSeriesSetComplexType[] getTimeSeriesSet() {
        int size = _timeSeriesSetList.size();
        // Copies the references into a fresh array, so replacing array slots does not change the
        // list, but the TimeSeriesSetComplexType objects themselves are shared.
        TimeSeriesSetComplexType[] mArray = new TimeSeriesSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
        }
        return mArray;
    }

    public int getTimeSeriesSetCount() {
        return _timeSeriesSetList.size();
    }

    public boolean isValid() {
        // Turns the outcome into a boolean by catching the ValidationException; the reason for the
        // failure is discarded.
        try {
            this.validate();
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

    public boolean removeTimeSeriesSet(TimeSeriesSetComplexType vTimeSeriesSet) {
        // Removes the first entry equal to the argument and returns whether one was found; any
        // further duplicates stay.
        return _timeSeriesSetList.remove(vTimeSeriesSet);
    }

    public void setRelativeViewPeriodScrollerComplexTypeChoice(RelativeViewPeriodScrollerComplexTypeChoice cTypeChoice) {
        this._relativeViewPeriodScrollerComplexTypeChoice = cTypeChoice;
    }

    public void setTimeSeriesSet(int index, TimeSeriesSetComplexType vTimeSeriesSet) throws IndexOutOfBoundsException {
        if (index < 0 || index > _timeSeriesSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _timeSeriesSetList.set(index, vTimeSeriesSet);
    }

    public void setTimeSeriesSet(TimeSeriesSetComplexType[] tSSArray) {
        // Clears the list first and then appends in array order, so afterwards the list matches
        // the array exactly. A null array throws NullPointerException after the list has already
        // been emptied.
        _timeSeriesSetList.clear();
        for (int i = 0; i < tSSArray.length; i++) {
            _timeSeriesSetList.add(tSSArray[i]);
        }
    }

    public static RelativeViewPeriodScrollerComplexType unmarshalRelativeViewPeriodScrollerComplexType(Reader reader) throws MarshalException, ValidationException {
        // Castor builds the object from the reader's XML using the mapping for this class; the
        // cast holds because that class is passed explicitly.
        return (RelativeViewPeriodScrollerComplexType) Unmarshaller.unmarshal(RelativeViewPeriodScrollerComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        // Creates a new Validator on each call; it checks this object against its class descriptor
        // and throws ValidationException when a constraint fails.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
