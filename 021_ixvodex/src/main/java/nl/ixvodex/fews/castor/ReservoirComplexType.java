/*
 * Holds one reservoir description for XML binding with Castor: a function type from
 * ReservoirMethodEnumStringType, an ordered list of ElevationStorageTableComplexType entries, and
 * an optional float elevation interval. The list is changed through add, insert, set, remove and
 * clear methods. It is read back by index, as a copied array or as an Enumeration. The elevation
 * interval keeps a presence flag beside its value, so an unset interval can be told apart from
 * 0.0. Objects are written with marshal, read with the static unmarshal method, and checked with
 * validate or isValid, and all of these hand the object to Castor.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.ReservoirMethodEnumStringType;

public class ReservoirComplexType implements java.io.Serializable {

    private ReservoirMethodEnumStringType _functionType;
    /**
     * Starts empty and keeps entries in the order they were added or inserted; no method here
     * rejects a null entry.
     */
    private java.util.ArrayList _elevationStorageTableList = new ArrayList();
    private float _elevationInterval;
    /**
     * Becomes true once setElevationInterval has run, and nothing in this class sets it back to
     * false, so a 0.0 from getElevationInterval means a real zero only when this flag is true.
     */
    private boolean _has_elevationInterval;

    public ReservoirComplexType() {
        super();
    }

    public void addElevationStorageTable(final ElevationStorageTableComplexType vElevationStorageTable) throws java.lang.IndexOutOfBoundsException {
        this._elevationStorageTableList.add(vElevationStorageTable);
    }

    public void addElevationStorageTable(final int index, final ElevationStorageTableComplexType vElevationStorageTable) throws java.lang.IndexOutOfBoundsException {
        // ArrayList shifts later entries one place to the right and throws
        // IndexOutOfBoundsException for an index below 0 or above the current size, so an index
        // equal to the size appends.
        this._elevationStorageTableList.add(index, vElevationStorageTable);
    }

    public void clearElevationStorageTable() {
        this._elevationStorageTableList.clear();
    }

    public java.util.Enumeration enumerateElevationStorageTable() {
        return new org.exolab.castor.util.IteratorEnumeration(this._elevationStorageTableList.iterator());
    }

    public float getElevationInterval() {
        return this._elevationInterval;
    }

    public ElevationStorageTableComplexType getElevationStorageTable(final int index) throws java.lang.IndexOutOfBoundsException {
        // Checks the range before ArrayList does, so index 3 on a list of size 3 throws an
        // IndexOutOfBoundsException that carries no message.
        if ((index < 0) || (index >= this._elevationStorageTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (ElevationStorageTableComplexType) _elevationStorageTableList.get(index);
    }

    /**
     * Builds a fresh array on each call, so changing the array leaves the list as it was, but the
     * entries are the same objects the list holds.
     */
    public ElevationStorageTableComplexType[] getElevationStorageTable() {
        final int size = this._elevationStorageTableList.size();
        final ElevationStorageTableComplexType[] mArray = new ElevationStorageTableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ElevationStorageTableComplexType) this._elevationStorageTableList.get(index);
        }
        return mArray;
    }

    public int getElevationStorageTableCount() {
        return this._elevationStorageTableList.size();
    }

    public ReservoirMethodEnumStringType getFunctionType() {
        return this._functionType;
    }

    public boolean hasElevationInterval() {
        return this._has_elevationInterval;
    }

    /**
     * Turns a ValidationException into false; any other exception thrown during validation still
     * reaches the caller.
     */
    public boolean isValid() {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Marshals this object to the given Writer.
     * 
     * @param out
     *        the Writer to use
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Marshals this object to the given ContentHandler.
     * 
     * @param handler
     *        the ContentHandler to use
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first entry that is equal under equals and returns whether one was found,
     * so later duplicates stay in the list.
     */
    public boolean removeElevationStorageTable(final ElevationStorageTableComplexType vElevationStorageTable) {
        final boolean removed = _elevationStorageTableList.remove(vElevationStorageTable);
        return removed;
    }

    public void setElevationInterval(final float elevationInterval) {
        this._elevationInterval = elevationInterval;
        this._has_elevationInterval = true;
    }

    /**
     * Replaces an existing entry only: unlike the insert overload, an index equal to the size is
     * rejected instead of appending.
     */
    public void setElevationStorageTable(final int index, final ElevationStorageTableComplexType vElevationStorageTable) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index >= this._elevationStorageTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._elevationStorageTableList.set(index, vElevationStorageTable);
    }

    /**
     * Replaces the whole list with the array's elements in array order. Because the list is
     * cleared first, a null array leaves it empty when reading the length throws
     * NullPointerException.
     */
    public void setElevationStorageTable(final ElevationStorageTableComplexType[] elevationStorageTableArray) {
        //-- copy array
        _elevationStorageTableList.clear();
        for (int i = 0; i < elevationStorageTableArray.length; i++) {
            this._elevationStorageTableList.add(elevationStorageTableArray[i]);
        }
    }

    public void setFunctionType(final ReservoirMethodEnumStringType functionType) {
        this._functionType = functionType;
    }

    public static ReservoirComplexType unmarshalReservoirComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the object from the XML read from reader, and the cast expects Castor to
        // return the class it was asked for.
        return (ReservoirComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(ReservoirComplexType.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // Each call uses a new Castor Validator, which checks this object against the descriptor
        // Castor finds for its class and reports failures as ValidationException.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
