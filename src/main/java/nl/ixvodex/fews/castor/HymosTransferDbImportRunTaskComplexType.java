/*
 * Describes one import task as a Castor-bound bean: the directory to read, ids for an id map, unit
 * conversions and flag conversions, a time zone and an ordered list of time series sets. Scalar
 * settings are plain fields with unchecked getters and setters, so each stays null until set. The
 * time series sets live in a raw ArrayList reached through add, indexed get and set, bulk array
 * get and set, remove, clear and enumerate methods that cast elements to TimeSeriesSetComplexType.
 * Castor's Marshaller, Unmarshaller and Validator handle XML reading, writing and field checks.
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

public class HymosTransferDbImportRunTaskComplexType implements Serializable {
    private String _importDirectory;
    private String _idMapId;
    private String _unitConversionsId;
    private String _flagConversionsId;
    /**
     * Created in the constructor and only cleared or refilled later, so it is never null; elements
     * are cast to TimeSeriesSetComplexType when read.
     */
    private ArrayList _timeSeriesSetList;
    private TimeZoneComplexType _importTimeZone;

    public HymosTransferDbImportRunTaskComplexType() {
        super();
        this._timeSeriesSetList = new ArrayList();
    }

    /**
     * Appending to an ArrayList does not throw IndexOutOfBoundsException; the throws clause only
     * matches the indexed overload.
     */
    public void addTimeSeriesSet(TimeSeriesSetComplexType vTimeSeriesSet) throws
            IndexOutOfBoundsException {
        this._timeSeriesSetList.add(vTimeSeriesSet);
    }

    public void addTimeSeriesSet(int index, TimeSeriesSetComplexType vTimeSeriesSet)
            throws IndexOutOfBoundsException {
        // Accepts indexes 0 through the current size, where size appends; anything else throws
        // IndexOutOfBoundsException from ArrayList.
        this._timeSeriesSetList.add(index, vTimeSeriesSet);
    }

    public void clearTimeSeriesSet() {
        this._timeSeriesSetList.clear();
    }

    public Enumeration enumerateTimeSeriesSet() {
        // Backed by the live list; changing the list during enumeration makes the iterator throw
        // ConcurrentModificationException.
        return new IteratorEnumeration(this._timeSeriesSetList.iterator());
    }

    public String getFlagConversionsId() {
        return this._flagConversionsId;
    }

    public String getIdMapId() {
        return this._idMapId;
    }

    public String getImportDirectory() {
        return this._importDirectory;
    }

    public TimeZoneComplexType getImportTimeZone() {
        return this._importTimeZone;
    }

    public TimeSeriesSetComplexType getTimeSeriesSet(int index)
            throws IndexOutOfBoundsException {
        // Out-of-range indexes end in IndexOutOfBoundsException, thrown here or by ArrayList.get.
        if ((index >= 0) && (index <= this._timeSeriesSetList.size())) {
            return (TimeSeriesSetComplexType) this._timeSeriesSetList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Returns a fresh array in list order; an empty list gives a zero-length array, never null,
     * and editing the array does not touch the list.
     */
    public TimeSeriesSetComplexType[] getTimeSeriesSet() {
        int size = this._timeSeriesSetList.size();
        TimeSeriesSetComplexType[] mArray = new TimeSeriesSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeSeriesSetComplexType) this._timeSeriesSetList.get(index);
        }
        return mArray;
    }

    public int getTimeSeriesSetCount() {
        return this._timeSeriesSetList.size();
    }

    public String getUnitConversionsId() {
        return this._unitConversionsId;
    }

    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException ex) {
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
     * Only the first element equal to the argument by equals is removed; the result says whether
     * any matched.
     */
    public boolean removeTimeSeriesSet(TimeSeriesSetComplexType vTimeSeriesSet) {
        boolean removed = this._timeSeriesSetList.remove(vTimeSeriesSet);
        return removed;
    }

    public void setFlagConversionsId(String flagConversionsId) {
        this._flagConversionsId = flagConversionsId;
    }

    public void setIdMapId(String idMapId) {
        this._idMapId = idMapId;
    }

    public void setImportDirectory(String importDirectory) {
        this._importDirectory = importDirectory;
    }

    public void setImportTimeZone(TimeZoneComplexType importTimeZone) {
        this._importTimeZone = importTimeZone;
    }

    public void setTimeSeriesSet(int index, TimeSeriesSetComplexType vTimeSeriesSet)
            throws IndexOutOfBoundsException {
        // Replaces an existing entry in place, keeping the count the same; bad indexes end in
        // IndexOutOfBoundsException.
        if ((index >= 0) && (index <= this._timeSeriesSetList.size())) {
            this._timeSeriesSetList.set(index, vTimeSeriesSet);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Clears before copying, so the list ends up holding exactly the array's elements; calling
     * twice with the same array adds no duplicates, and a null array throws NullPointerException
     * after the list is already empty.
     */
    public void setTimeSeriesSet(TimeSeriesSetComplexType[] vTimeSeriesSetArray) {
        this._timeSeriesSetList.clear();
        for (int i = 0; i < vTimeSeriesSetArray.length; i++) {
            this._timeSeriesSetList.add(vTimeSeriesSetArray[i]);
        }
    }

    public void setUnitConversionsId(String unitConversionsId) {
        this._unitConversionsId = unitConversionsId;
    }

    public static HymosTransferDbImportRunTaskComplexType unmarshalHymosTransferDbImportRunTaskComplexType(Reader r)
            throws MarshalException, ValidationException {
        // Castor returns Object, hence the cast; unreadable XML comes back as MarshalException.
        return (HymosTransferDbImportRunTaskComplexType) Unmarshaller.unmarshal(HymosTransferDbImportRunTaskComplexType.class, r);
    }

    /**
     * Builds a fresh Validator each call and throws ValidationException when a field rule is
     * broken.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
