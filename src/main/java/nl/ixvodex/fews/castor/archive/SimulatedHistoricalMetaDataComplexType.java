/*
 * Holds the metadata for a simulated historical archive entry: a shared settings group, a creation
 * time and an ordered list of netcdf entries. It converts itself to and from XML through Castor.
 * The scalar parts are plain get/set pairs. The netcdf entries live in one raw ArrayList that each
 * add, set, remove, clear, count and enumerate call reads or changes in place. Castor takes the
 * XML names, element order and required-field rules from the companion descriptor, so a field
 * added here also needs an entry there.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class SimulatedHistoricalMetaDataComplexType implements java.io.Serializable {
    private SharedGeneralSettingsGroup _sharedGeneralSettingsGroup;

    private DateTimeComplexType _creationTime;

    /**
     * Raw list of SimulatedHistoricalNetcdfComplexType items in document order. The constructor
     * creates it empty and nothing replaces it, so every netcdf method works on this same
     * instance.
     */
    private java.util.ArrayList _netcdfList;

    public SimulatedHistoricalMetaDataComplexType() {
        super();
        _netcdfList = new java.util.ArrayList();
    }

    /**
     * Appends at the end. ArrayList accepts duplicates and null here; neither is checked until
     * validation runs.
     */
    public void addNetcdf(nl.ixvodex.fews.castor.archive.SimulatedHistoricalNetcdfComplexType vNetcdf)
            throws java.lang.IndexOutOfBoundsException {
        _netcdfList.add(vNetcdf);
    }

    /**
     * Inserts before the element now at index and shifts later ones up. ArrayList throws
     * IndexOutOfBoundsException unless 0 <= index <= size, and index == size appends.
     */
    public void addNetcdf(int index, nl.ixvodex.fews.castor.archive.SimulatedHistoricalNetcdfComplexType vNetcdf)
            throws java.lang.IndexOutOfBoundsException {
        _netcdfList.add(index, vNetcdf);
    }

    public void clearNetcdf() {
        _netcdfList.clear();
    }

    /**
     * Wraps a live iterator over the list, so changing the list while enumerating can make the
     * iterator fail fast with ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateNetcdf() {
        return new org.exolab.castor.util.IteratorEnumeration(_netcdfList.iterator());
    }

    public DateTimeComplexType getCreationTime() {
        return _creationTime;
    }

    public nl.ixvodex.fews.castor.archive.SimulatedHistoricalNetcdfComplexType getNetcdf(int index)
            throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _netcdfList.size()) {} else {
            throw new IndexOutOfBoundsException();
        }
        return (nl.ixvodex.fews.castor.archive.SimulatedHistoricalNetcdfComplexType) _netcdfList.get(index);
    }

    /**
     * Copies the references into a new array sized to the current count, so the caller can reorder
     * or replace slots without touching this object, though the entries themselves are shared. An
     * empty list gives a zero-length array. The descriptor's list handler reads the netcdf
     * elements through this method when marshalling.
     */
    public nl.ixvodex.fews.castor.archive.SimulatedHistoricalNetcdfComplexType[] getNetcdf() {
        int size = _netcdfList.size();
        nl.ixvodex.fews.castor.archive.SimulatedHistoricalNetcdfComplexType[] mArray =
                new nl.ixvodex.fews.castor.archive.SimulatedHistoricalNetcdfComplexType[size];
        for ( int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.archive.SimulatedHistoricalNetcdfComplexType) _netcdfList.get(index);
        }
        return mArray;
    }

    public int getNetcdfCount() {
        return _netcdfList.size();
    }

    public SharedGeneralSettingsGroup getSharedGeneralSettingsGroup() {
        return _sharedGeneralSettingsGroup;
    }

    /**
     * Returns false only when validate throws ValidationException, for example with no creation
     * time or an empty netcdf list; any other exception still propagates.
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
     * Castor finds the descriptor for this class and writes the elements in its declared order; as
     * declared, an object that breaks the descriptor's rules can fail with ValidationException.
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first entry equal to vNetcdf by equals and returns whether one was found.
     */
    public boolean removeNetcdf(nl.ixvodex.fews.castor.archive.SimulatedHistoricalNetcdfComplexType vNetcdf) {
        return _netcdfList.remove(vNetcdf);
    }

    public void setCreationTime(DateTimeComplexType creationTime) {
        _creationTime = creationTime;
    }

    public void setNetcdf(int index, nl.ixvodex.fews.castor.archive.SimulatedHistoricalNetcdfComplexType vNetcdf)
            throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _netcdfList.size()) {} else {
            throw new IndexOutOfBoundsException();
        }
        _netcdfList.set(index, vNetcdf);
    }

    /**
     * Replaces the whole list with the array's contents in order. The clear runs first, so a null
     * array throws NullPointerException after the list has already been emptied.
     */
    public void setNetcdf(nl.ixvodex.fews.castor.archive.SimulatedHistoricalNetcdfComplexType[] netcdfArray) {
        _netcdfList.clear();
        for ( int i = 0; i < netcdfArray.length; i++) {
            _netcdfList.add(netcdfArray[i]);
        }
    }

    public void setSharedGeneralSettingsGroup(SharedGeneralSettingsGroup sharedGeneralSettingsGroup) {
        _sharedGeneralSettingsGroup = sharedGeneralSettingsGroup;
    }

    /**
     * Builds a new instance from the XML in reader, using the descriptor to route elements to the
     * setters and to the netcdf adder.
     */
    public static nl.ixvodex.fews.castor.archive.SimulatedHistoricalMetaDataComplexType unmarshalSimulatedHistoricalMetaDataComplexType(
            java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.archive.SimulatedHistoricalMetaDataComplexType) Unmarshaller.unmarshal(
            nl.ixvodex.fews.castor.archive.SimulatedHistoricalMetaDataComplexType.class, reader);
    }

    /**
     * Checks this object against the field validators registered in the descriptor, such as
     * minOccurs 1 on creationTime and netcdf.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
