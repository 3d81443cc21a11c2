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

/**
 * Holds a list of time series sets and one sequence object; setting either does not clear the
 * other.
 */
public class InterpolationSetComplexTypeChoice2 implements Serializable {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Internal choice value storage
     */
    private ArrayList _timeSeriesSetList;

    /**
     * A single object, unlike the time series sets, which may repeat.
     */
    private InterpolationSetComplexTypeChoice2Sequence _interpolationSetComplexTypeChoice2Sequence;

    //----------------/
    //- Constructors -/
    //----------------/

    public InterpolationSetComplexTypeChoice2() {
        super();
        // The list is created here and never replaced, so it is never null; with no entries the
        // count is 0 and the array getter returns an empty array.
        this._timeSeriesSetList = new ArrayList();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vTimeSeriesSet
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSet(final TimeSeriesSetComplexType vTimeSeriesSet)
    throws IndexOutOfBoundsException {
        // Appends; null and duplicate time series sets are both accepted.
        this._timeSeriesSetList.add(vTimeSeriesSet);
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeSeriesSet
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSet(final int index, final TimeSeriesSetComplexType vTimeSeriesSet)
    throws IndexOutOfBoundsException {
        // index may equal the current size to append at the end; a larger or negative index throws
        // IndexOutOfBoundsException from the list.
        this._timeSeriesSetList.add(index, vTimeSeriesSet);
    }

    /**
     * Method clearTimeSeriesSet
     */
    public void clearTimeSeriesSet() {
        this._timeSeriesSetList.clear();
    }

    /**
     * Method enumerateTimeSeriesSet
     */
    public Enumeration enumerateTimeSeriesSet() {
        // Enumerates the live list; adding or removing entries while enumerating makes the
        // iterator fail with ConcurrentModificationException.
        return new IteratorEnumeration(this._timeSeriesSetList.iterator());
    }

    /**
     * Returns the value of field 'interpolationSetComplexTypeChoice2Sequence'.
     * 
     * @return the value of field 'interpolationSetComplexTypeChoice2Sequence'.
     */
    public InterpolationSetComplexTypeChoice2Sequence getInterpolationSetComplexTypeChoice2Sequence() {
        return this._interpolationSetComplexTypeChoice2Sequence;
    }

    /**
     * Method getTimeSeriesSet
     * 
     * 
     * 
     * @param index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public TimeSeriesSetComplexType getTimeSeriesSet(final int index)
    throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._timeSeriesSetList.size()) {
            // Any index outside 0 to size-1 ends in IndexOutOfBoundsException, thrown either here
            // or by the list.
            throw new IndexOutOfBoundsException();
        }

        return (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
    }

    /**
     * Method getTimeSeriesSet
     */
    public TimeSeriesSetComplexType[] getTimeSeriesSet() {
        int size = this._timeSeriesSetList.size();
        // New array per call; replacing its slots does not change the list, but the sets are
        // shared references.
        TimeSeriesSetComplexType[] mArray = new TimeSeriesSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeSeriesSetComplexType) this._timeSeriesSetList.get(index);
        }
        return mArray;
    }

    /**
     * Method getTimeSeriesSetCount
     */
    public int getTimeSeriesSetCount() {
        return this._timeSeriesSetList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final Writer out)
    throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final ContentHandler handler)
    throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeTimeSeriesSet
     * 
     * 
     * 
     * @param vTimeSeriesSet
     */
    public boolean removeTimeSeriesSet(final TimeSeriesSetComplexType vTimeSeriesSet) {
        // Removes only the first entry equal to the argument; returns false if there is none.
        boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
        return removed;
    }

    /**
     * Sets the value of field 'interpolationSetComplexTypeChoice2Sequence'.
     * 
     * @param interpolationSetComplexTypeChoice2Sequence the value of field
     * 'interpolationSetComplexTypeChoice2Sequence'.
     */
    public void setInterpolationSetComplexTypeChoice2Sequence(final InterpolationSetComplexTypeChoice2Sequence interpolationSetComplexTypeChoice2Sequence) {
        this._interpolationSetComplexTypeChoice2Sequence = interpolationSetComplexTypeChoice2Sequence;
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeSeriesSet
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTimeSeriesSet(final int index, final TimeSeriesSetComplexType vTimeSeriesSet)
    throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._timeSeriesSetList.size()) {
            // Any index outside 0 to size-1 ends in IndexOutOfBoundsException, thrown either here
            // or by the list.
            throw new IndexOutOfBoundsException();
        }
        this._timeSeriesSetList.set(index, vTimeSeriesSet);
    }

    /**
     * 
     * 
     * @param timeSeriesSetArray
     */
    public void setTimeSeriesSet(final TimeSeriesSetComplexType[] timeSeriesSetArray) {
        //-- copy array
        _timeSeriesSetList.clear();

        // The list is already cleared, so a null array throws NullPointerException here and leaves
        // it empty; entries are stored by reference.
        for (int i = 0; i < timeSeriesSetArray.length; i++) {
            this._timeSeriesSetList.add(timeSeriesSetArray[i]);
        }
    }

    /**
     * Method unmarshalInterpolationSetComplexTypeChoice2
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoice2 unmarshalInterpolationSetComplexTypeChoice2(
            final Reader reader) throws MarshalException, ValidationException {
        return (nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoice2) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoice2.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws ValidationException {
        Validator validator = new Validator();
        // Rules come from the Castor descriptor for this class; a failure is thrown as
        // ValidationException.
        validator.validate(this);
    }

}
