/*
 * Holds a list of module instance IDs and one module instance set ID; the time-series set refers
 * to it through its first choice field. The list starts empty and is shared by the add, get, set,
 * remove and enumerate methods, while marshal, unmarshal and validate pass the whole object to
 * Castor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class TimeSeriesSetComplexTypeChoice implements java.io.Serializable {
    /**
     * Ordered and open to duplicates; never null, so the count starts at 0 and the array getter
     * starts by returning a zero-length array.
     */
    private java.util.ArrayList _moduleInstanceIdList = new java.util.ArrayList<String>();

    private String _moduleInstanceSetId;


      public TimeSeriesSetComplexTypeChoice() {
          super();
      } 

    public void addModuleInstanceId(
            final java.lang.String vModuleInstanceId)
            throws java.lang.IndexOutOfBoundsException {
        _moduleInstanceIdList.add(vModuleInstanceId);
    } 

    public void addModuleInstanceId(
            final int index,
            final java.lang.String vModuleInstanceId)
            throws java.lang.IndexOutOfBoundsException {
        // Shifts later IDs right; ArrayList throws for an index below 0 or above the count.
        _moduleInstanceIdList.add(index, vModuleInstanceId);
    } 

    public void clearModuleInstanceId() {
        _moduleInstanceIdList.clear();
    } 

    /**
     * The iterator is live, so changing the list while enumerating makes its next step throw
     * ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateModuleInstanceId()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_moduleInstanceIdList.iterator());
    } 

    /**
     * A negative index or one greater than the count is rejected before the list is read.
     */
    public java.lang.String getModuleInstanceId(
            final int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _moduleInstanceIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (String) _moduleInstanceIdList.get(index);
    } 

    /**
     * Returns a new array, so writing to it does not alter the stored list.
     */
    public java.lang.String[] getModuleInstanceId()
    {
        int size = _moduleInstanceIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _moduleInstanceIdList.get(index);
        }
        return mArray;
    } 

    public int getModuleInstanceIdCount()
    {
        return this._moduleInstanceIdList.size();
    } 

    public java.lang.String getModuleInstanceSetId()
    {
        return this._moduleInstanceSetId;
    } 

    /**
     * Any ValidationException from validate becomes false, and the reason is discarded.
     */
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } 

    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    } 

    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } 

    /**
     * Removes only the first match by equals; returns false and changes nothing when no entry
     * matches.
     */
    public boolean removeModuleInstanceId(
            final java.lang.String vModuleInstanceId)
    {
        boolean removed = _moduleInstanceIdList.remove(vModuleInstanceId);
        return removed;
    } 

    public void setModuleInstanceId(
            final int index,
            final java.lang.String vModuleInstanceId)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _moduleInstanceIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _moduleInstanceIdList.set(index, vModuleInstanceId);
    } 

    /**
     * Clears before copying, so a null array throws on length after the old IDs are already gone;
     * a zero-length array simply empties the list.
     */
    public void setModuleInstanceId(
            final java.lang.String[] moduleInstanceIdArray)
    {
        //-- copy array
        _moduleInstanceIdList.clear();
        for (int i = 0; i < moduleInstanceIdArray.length; i++) {
            _moduleInstanceIdList.add(moduleInstanceIdArray[i]);
        }
    } 

    public void setModuleInstanceSetId(
            final java.lang.String moduleInstanceSetId)
    {
        this._moduleInstanceSetId = moduleInstanceSetId;
    } 

    public static nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice unmarshalTimeSeriesSetComplexTypeChoice(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice.class, reader);
    } 

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    } 

}
