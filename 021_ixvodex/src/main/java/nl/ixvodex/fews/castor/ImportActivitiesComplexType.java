package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class ImportActivitiesComplexType.
 */
public class ImportActivitiesComplexType implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportActivitiesComplexType() {
        super();
        // Each of the five lists is created here and never replaced, so none of the accessors
        // checks for null.
        _importStateActivityList = new ArrayList();
        _importTimeSeriesActivityList = new ArrayList();
        // Map stacks, PiNetcdf and profiles share the time series element type, so the compiler
        // cannot stop an activity landing in the wrong list.
        _importMapStacksActivityList = new ArrayList();
        _importPiNetcdfActivityList = new ArrayList();
        _importProfilesActivityList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addImportMapStacksActivity.
     * 
     * @param vImportMapStacksActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addImportMapStacksActivity(
            final ImportTimeSeriesActivityComplexType vImportMapStacksActivity)
    throws java.lang.IndexOutOfBoundsException {
        // Appends; the raw list accepts null and the same activity more than once.
        _importMapStacksActivityList.add(vImportMapStacksActivity);
    } //-- void addImportMapStacksActivity(nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType) 

    /**
     * Method addImportMapStacksActivity.
     * 
     * @param index
     * @param vImportMapStacksActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addImportMapStacksActivity(
            final int index,
            final ImportTimeSeriesActivityComplexType vImportMapStacksActivity)
    throws java.lang.IndexOutOfBoundsException {
        // Insert positions run from 0 to size inclusive; later map stack activities shift one
        // place right.
        _importMapStacksActivityList.add(index, vImportMapStacksActivity);
    } //-- void addImportMapStacksActivity(int, nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType) 

    /**
     * Method addImportPiNetcdfActivity.
     * 
     * @param vImportPiNetcdfActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addImportPiNetcdfActivity(
            final ImportTimeSeriesActivityComplexType vImportPiNetcdfActivity)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the PiNetcdf list only; the time series list is not touched, even though the
        // element type is the same.
        _importPiNetcdfActivityList.add(vImportPiNetcdfActivity);
    } //-- void addImportPiNetcdfActivity(nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType) 

    /**
     * Method addImportPiNetcdfActivity.
     * 
     * @param index
     * @param vImportPiNetcdfActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addImportPiNetcdfActivity(
            final int index,
            final ImportTimeSeriesActivityComplexType vImportPiNetcdfActivity)
    throws java.lang.IndexOutOfBoundsException {
        // Valid positions are 0 to size inclusive; later entries shift right.
        _importPiNetcdfActivityList.add(index, vImportPiNetcdfActivity);
    } //-- void addImportPiNetcdfActivity(int, nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType) 

    /**
     * Method addImportProfilesActivity.
     * 
     * @param vImportProfilesActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addImportProfilesActivity(
            final ImportTimeSeriesActivityComplexType vImportProfilesActivity)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the profiles list; null and duplicates are kept as given.
        _importProfilesActivityList.add(vImportProfilesActivity);
    } //-- void addImportProfilesActivity(nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType) 

    /**
     * Method addImportProfilesActivity.
     * 
     * @param index
     * @param vImportProfilesActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addImportProfilesActivity(
            final int index,
            final ImportTimeSeriesActivityComplexType vImportProfilesActivity)
    throws java.lang.IndexOutOfBoundsException {
        // Positions 0 to size inclusive are accepted; later profiles activities shift right.
        _importProfilesActivityList.add(index, vImportProfilesActivity);
    } //-- void addImportProfilesActivity(int, nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType) 

    /**
     * Method addImportStateActivity.
     * 
     * @param vImportStateActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addImportStateActivity(
            final ImportStateActivityComplexType vImportStateActivity)
    throws java.lang.IndexOutOfBoundsException {
        // The only list typed for state activities; appends, accepting null and duplicates.
        _importStateActivityList.add(vImportStateActivity);
    } //-- void addImportStateActivity(nl.ixvodex.fews.castor.ImportStateActivityComplexType) 

    /**
     * Method addImportStateActivity.
     * 
     * @param index
     * @param vImportStateActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addImportStateActivity(
            final int index,
            final ImportStateActivityComplexType vImportStateActivity)
    throws java.lang.IndexOutOfBoundsException {
        // Positions 0 to size inclusive are accepted; later state activities shift right.
        _importStateActivityList.add(index, vImportStateActivity);
    } //-- void addImportStateActivity(int, nl.ixvodex.fews.castor.ImportStateActivityComplexType) 

    /**
     * Method addImportTimeSeriesActivity.
     * 
     * @param vImportTimeSeriesActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addImportTimeSeriesActivity(
            final ImportTimeSeriesActivityComplexType vImportTimeSeriesActivity)
    throws java.lang.IndexOutOfBoundsException {
        // Appends; an activity already held by one of the other lists of the same type is not
        // detected.
        _importTimeSeriesActivityList.add(vImportTimeSeriesActivity);
    } //-- void addImportTimeSeriesActivity(nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType) 

    /**
     * Method addImportTimeSeriesActivity.
     * 
     * @param index
     * @param vImportTimeSeriesActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addImportTimeSeriesActivity(
            final int index,
            final ImportTimeSeriesActivityComplexType vImportTimeSeriesActivity)
    throws java.lang.IndexOutOfBoundsException {
        // Positions 0 to size inclusive are accepted; later time series activities shift right.
        _importTimeSeriesActivityList.add(index, vImportTimeSeriesActivity);
    } //-- void addImportTimeSeriesActivity(int, nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType) 

    /**
     * Method clearImportMapStacksActivity.
     */
    public void clearImportMapStacksActivity(
    ) {
        // Each clear method empties only its own list; the other four are untouched.
        _importMapStacksActivityList.clear();
    } //-- void clearImportMapStacksActivity() 

    /**
     * Method clearImportPiNetcdfActivity.
     */
    public void clearImportPiNetcdfActivity(
    ) {
        _importPiNetcdfActivityList.clear();
    } //-- void clearImportPiNetcdfActivity() 

    /**
     * Method clearImportProfilesActivity.
     */
    public void clearImportProfilesActivity(
    ) {
        _importProfilesActivityList.clear();
    } //-- void clearImportProfilesActivity() 

    /**
     * Method clearImportStateActivity.
     */
    public void clearImportStateActivity(
    ) {
        _importStateActivityList.clear();
    } //-- void clearImportStateActivity() 

    /**
     * Method clearImportTimeSeriesActivity.
     */
    public void clearImportTimeSeriesActivity(
    ) {
        _importTimeSeriesActivityList.clear();
    } //-- void clearImportTimeSeriesActivity() 

    /**
     * Method enumerateImportMapStacksActivity.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType
     * elements
     */
    public java.util.Enumeration enumerateImportMapStacksActivity(
    ) {
        // Each enumeration walks its live list; changing that list while enumerating makes the
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_importMapStacksActivityList.iterator());
    } //-- java.util.Enumeration enumerateImportMapStacksActivity() 

    /**
     * Method enumerateImportPiNetcdfActivity.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType
     * elements
     */
    public java.util.Enumeration enumerateImportPiNetcdfActivity(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(_importPiNetcdfActivityList.iterator());
    } //-- java.util.Enumeration enumerateImportPiNetcdfActivity() 

    /**
     * Method enumerateImportProfilesActivity.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType
     * elements
     */
    public java.util.Enumeration enumerateImportProfilesActivity(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(_importProfilesActivityList.iterator());
    } //-- java.util.Enumeration enumerateImportProfilesActivity() 

    /**
     * Method enumerateImportStateActivity.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ImportStateActivityComplexType
     * elements
     */
    public java.util.Enumeration enumerateImportStateActivity(
    ) {
        // Elements come back as Object; cast to ImportStateActivityComplexType, not the time
        // series type used by the other lists.
        return new org.exolab.castor.util.IteratorEnumeration(_importStateActivityList.iterator());
    } //-- java.util.Enumeration enumerateImportStateActivity() 

    /**
     * Method enumerateImportTimeSeriesActivity.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType
     * elements
     */
    public java.util.Enumeration enumerateImportTimeSeriesActivity(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(_importTimeSeriesActivityList.iterator());
    } //-- java.util.Enumeration enumerateImportTimeSeriesActivity() 

    /**
     * Method getImportMapStacksActivity.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType
     * at the given index
     */
    public ImportTimeSeriesActivityComplexType getImportMapStacksActivity(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _importMapStacksActivityList.size()) {
            // Negative indexes are refused here before the list is read.
            throw new IndexOutOfBoundsException();
        }

        // The cast holds only while this list is filled through the typed add and set methods.
        return (ImportTimeSeriesActivityComplexType) _importMapStacksActivityList.get(index);
    } //-- nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType getImportMapStacksActivity(int) 

    /**
     * Method getImportMapStacksActivity.Returns the contents of
     * the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public ImportTimeSeriesActivityComplexType[] getImportMapStacksActivity(
    ) {
        // A new array each call, so the caller may change it freely; the activities in it are the
        // same objects the list holds. Empty gives a zero-length array, never null.
        int size = this._importMapStacksActivityList.size();
        ImportTimeSeriesActivityComplexType[] array = new ImportTimeSeriesActivityComplexType[size];
        for (int index = 0; index < size; index++) {
            array[index] = (ImportTimeSeriesActivityComplexType) this._importMapStacksActivityList.get(index);
        }
        return array;
    } //-- nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType[] getImportMapStacksActivity() 

    /**
     * Method getImportMapStacksActivityCount.
     * 
     * @return the size of this collection
     */
    public int getImportMapStacksActivityCount(
    ) {
        // Counts null entries as well.
        return this._importMapStacksActivityList.size();
    } //-- int getImportMapStacksActivityCount() 

    /**
     * Method getImportPiNetcdfActivity.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType
     * at the given index
     */
    public ImportTimeSeriesActivityComplexType getImportPiNetcdfActivity(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _importPiNetcdfActivityList.size()) {
            // Negative indexes stop here before the list is read.
            throw new IndexOutOfBoundsException();
        }

        return (ImportTimeSeriesActivityComplexType) _importPiNetcdfActivityList.get(index);
    } //-- nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType getImportPiNetcdfActivity(int) 

    /**
     * Method getImportPiNetcdfActivity.Returns the contents of
     * the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public ImportTimeSeriesActivityComplexType[] getImportPiNetcdfActivity(
    ) {
        // Same copying rule: new array, shared activities, zero-length when empty.
        int size = this._importPiNetcdfActivityList.size();
        ImportTimeSeriesActivityComplexType[] array = new ImportTimeSeriesActivityComplexType[size];
        for (int index = 0; index < size; index++) {
            array[index] = (ImportTimeSeriesActivityComplexType) this._importPiNetcdfActivityList.get(index);
        }
        return array;
    } //-- nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType[] getImportPiNetcdfActivity() 

    /**
     * Method getImportPiNetcdfActivityCount.
     * 
     * @return the size of this collection
     */
    public int getImportPiNetcdfActivityCount(
    ) {
        return this._importPiNetcdfActivityList.size();
    } //-- int getImportPiNetcdfActivityCount() 

    /**
     * Method getImportProfilesActivity.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType
     * at the given index
     */
    public ImportTimeSeriesActivityComplexType getImportProfilesActivity(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _importProfilesActivityList.size()) {
            // Negative indexes stop here before the list is read.
            throw new IndexOutOfBoundsException();
        }

        return (ImportTimeSeriesActivityComplexType) _importProfilesActivityList.get(index);
    } //-- nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType getImportProfilesActivity(int) 

    /**
     * Method getImportProfilesActivity.Returns the contents of
     * the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public ImportTimeSeriesActivityComplexType[] getImportProfilesActivity(
    ) {
        // New array per call with shared elements; zero-length when the list is empty.
        int size = this._importProfilesActivityList.size();
        ImportTimeSeriesActivityComplexType[] array = new ImportTimeSeriesActivityComplexType[size];
        for (int index = 0; index < size; index++) {
            array[index] = (ImportTimeSeriesActivityComplexType) this._importProfilesActivityList.get(index);
        }
        return array;
    } //-- nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType[] getImportProfilesActivity() 

    /**
     * Method getImportProfilesActivityCount.
     * 
     * @return the size of this collection
     */
    public int getImportProfilesActivityCount(
    ) {
        return this._importProfilesActivityList.size();
    } //-- int getImportProfilesActivityCount() 

    /**
     * Method getImportStateActivity.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ImportStateActivityComplexType at
     * the given index
     */
    public ImportStateActivityComplexType getImportStateActivity(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _importStateActivityList.size()) {
            // Negative indexes stop here before the list is read.
            throw new IndexOutOfBoundsException();
        }

        // The cast holds while state activities enter only through the typed methods.
        return (ImportStateActivityComplexType) _importStateActivityList.get(index);
    } //-- nl.ixvodex.fews.castor.ImportStateActivityComplexType getImportStateActivity(int) 

    /**
     * Method getImportStateActivity.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public ImportStateActivityComplexType[] getImportStateActivity(
    ) {
        // New array per call with shared elements; zero-length when empty.
        int size = this._importStateActivityList.size();
        ImportStateActivityComplexType[] array = new ImportStateActivityComplexType[size];
        for (int index = 0; index < size; index++) {
            array[index] = (ImportStateActivityComplexType) this._importStateActivityList.get(index);
        }
        return array;
    } //-- nl.ixvodex.fews.castor.ImportStateActivityComplexType[] getImportStateActivity() 

    /**
     * Method getImportStateActivityCount.
     * 
     * @return the size of this collection
     */
    public int getImportStateActivityCount(
    ) {
        return this._importStateActivityList.size();
    } //-- int getImportStateActivityCount() 

    /**
     * Method getImportTimeSeriesActivity.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType
     * at the given index
     */
    public ImportTimeSeriesActivityComplexType getImportTimeSeriesActivity(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _importTimeSeriesActivityList.size()) {
            // Negative indexes stop here before the list is read.
            throw new IndexOutOfBoundsException();
        }

        return (ImportTimeSeriesActivityComplexType) _importTimeSeriesActivityList.get(index);
    } //-- nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType getImportTimeSeriesActivity(int) 

    /**
     * Method getImportTimeSeriesActivity.Returns the contents of
     * the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public ImportTimeSeriesActivityComplexType[] getImportTimeSeriesActivity(
    ) {
        // New array per call with shared elements; zero-length when empty.
        int size = this._importTimeSeriesActivityList.size();
        ImportTimeSeriesActivityComplexType[] array = new ImportTimeSeriesActivityComplexType[size];
        for (int index = 0; index < size; index++) {
            array[index] = (ImportTimeSeriesActivityComplexType) this._importTimeSeriesActivityList.get(index);
        }
        return array;
    } //-- nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType[] getImportTimeSeriesActivity() 

    /**
     * Method getImportTimeSeriesActivityCount.
     * 
     * @return the size of this collection
     */
    public int getImportTimeSeriesActivityCount(
    ) {
        // Counts only the time series list, not the other lists of the same element type.
        return this._importTimeSeriesActivityList.size();
    } //-- int getImportTimeSeriesActivityCount() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Validates the object together with whatever the validator reaches from it; only
            // ValidationException becomes false.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The declared ValidationException allows an invalid object to be refused instead of
        // written.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeImportMapStacksActivity.
     * 
     * @param vImportMapStacksActivity
     * @return true if the object was removed from the collection.
     */
    public boolean removeImportMapStacksActivity(
            final ImportTimeSeriesActivityComplexType vImportMapStacksActivity) {
        // Removes the first element equal to the argument from this list only; false leaves the
        // list unchanged.
        boolean removed = _importMapStacksActivityList.remove(vImportMapStacksActivity);
        return removed;
    } //-- boolean removeImportMapStacksActivity(nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType) 

    /**
     * Method removeImportPiNetcdfActivity.
     * 
     * @param vImportPiNetcdfActivity
     * @return true if the object was removed from the collection.
     */
    public boolean removeImportPiNetcdfActivity(
            final ImportTimeSeriesActivityComplexType vImportPiNetcdfActivity) {
        boolean removed = _importPiNetcdfActivityList.remove(vImportPiNetcdfActivity);
        return removed;
    } //-- boolean removeImportPiNetcdfActivity(nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType) 

    /**
     * Method removeImportProfilesActivity.
     * 
     * @param vImportProfilesActivity
     * @return true if the object was removed from the collection.
     */
    public boolean removeImportProfilesActivity(
            final ImportTimeSeriesActivityComplexType vImportProfilesActivity) {
        // Searches only the profiles list, even if the same activity also sits in another list.
        boolean removed = _importProfilesActivityList.remove(vImportProfilesActivity);
        return removed;
    } //-- boolean removeImportProfilesActivity(nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType) 

    /**
     * Method removeImportStateActivity.
     * 
     * @param vImportStateActivity
     * @return true if the object was removed from the collection.
     */
    public boolean removeImportStateActivity(
            final ImportStateActivityComplexType vImportStateActivity) {
        // Equality is by the element's equals; only the first match is dropped.
        boolean removed = _importStateActivityList.remove(vImportStateActivity);
        return removed;
    } //-- boolean removeImportStateActivity(nl.ixvodex.fews.castor.ImportStateActivityComplexType) 

    /**
     * Method removeImportTimeSeriesActivity.
     * 
     * @param vImportTimeSeriesActivity
     * @return true if the object was removed from the collection.
     */
    public boolean removeImportTimeSeriesActivity(
            final ImportTimeSeriesActivityComplexType vImportTimeSeriesActivity) {
        boolean removed = _importTimeSeriesActivityList.remove(vImportTimeSeriesActivity);
        return removed;
    } //-- boolean removeImportTimeSeriesActivity(nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType) 

    /**
     * Method setImportMapStacksActivity.
     * 
     * @param index
     * @param vImportMapStacksActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setImportMapStacksActivity(
            final int index,
            final ImportTimeSeriesActivityComplexType vImportMapStacksActivity)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _importMapStacksActivityList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; the size is unchanged and the old entry simply drops out of this
        // list.
        _importMapStacksActivityList.set(index, vImportMapStacksActivity);
    } //-- void setImportMapStacksActivity(int, nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType) 

    /**
     * Method setImportMapStacksActivity.
     * 
     * @param importMapStacksActivityArray
     */
    public void setImportMapStacksActivity(
            final ImportTimeSeriesActivityComplexType[] importMapStacksActivityArray) {
        //-- copy array
        _importMapStacksActivityList.clear();

        // The list is cleared before the array is read, so a null array throws
        // NullPointerException with the list already empty; array order is kept.
        for (int i = 0; i < importMapStacksActivityArray.length; i++) {
            this._importMapStacksActivityList.add(importMapStacksActivityArray[i]);
        }
    } //-- void setImportMapStacksActivity(nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType[]) 

    /**
     * Method setImportPiNetcdfActivity.
     * 
     * @param index
     * @param vImportPiNetcdfActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setImportPiNetcdfActivity(
            final int index,
            final ImportTimeSeriesActivityComplexType vImportPiNetcdfActivity)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _importPiNetcdfActivityList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _importPiNetcdfActivityList.set(index, vImportPiNetcdfActivity);
    } //-- void setImportPiNetcdfActivity(int, nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType) 

    /**
     * Method setImportPiNetcdfActivity.
     * 
     * @param importPiNetcdfActivityArray
     */
    public void setImportPiNetcdfActivity(
            final ImportTimeSeriesActivityComplexType[] importPiNetcdfActivityArray) {
        //-- copy array
        _importPiNetcdfActivityList.clear();

        // Clear first, then copy in array order; a null array leaves this list empty and throws
        // NullPointerException.
        for (int i = 0; i < importPiNetcdfActivityArray.length; i++) {
            this._importPiNetcdfActivityList.add(importPiNetcdfActivityArray[i]);
        }
    } //-- void setImportPiNetcdfActivity(nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType[]) 

    /**
     * Method setImportProfilesActivity.
     * 
     * @param index
     * @param vImportProfilesActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setImportProfilesActivity(
            final int index,
            final ImportTimeSeriesActivityComplexType vImportProfilesActivity)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _importProfilesActivityList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _importProfilesActivityList.set(index, vImportProfilesActivity);
    } //-- void setImportProfilesActivity(int, nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType) 

    /**
     * Method setImportProfilesActivity.
     * 
     * @param importProfilesActivityArray
     */
    public void setImportProfilesActivity(
            final ImportTimeSeriesActivityComplexType[] importProfilesActivityArray) {
        //-- copy array
        _importProfilesActivityList.clear();

        // Same order: clear, then copy; a zero-length array just empties the list.
        for (int i = 0; i < importProfilesActivityArray.length; i++) {
            this._importProfilesActivityList.add(importProfilesActivityArray[i]);
        }
    } //-- void setImportProfilesActivity(nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType[]) 

    /**
     * Method setImportStateActivity.
     * 
     * @param index
     * @param vImportStateActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setImportStateActivity(
            final int index,
            final ImportStateActivityComplexType vImportStateActivity)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _importStateActivityList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _importStateActivityList.set(index, vImportStateActivity);
    } //-- void setImportStateActivity(int, nl.ixvodex.fews.castor.ImportStateActivityComplexType) 

    /**
     * Method setImportStateActivity.
     * 
     * @param importStateActivityArray
     */
    public void setImportStateActivity(
            final ImportStateActivityComplexType[] importStateActivityArray) {
        //-- copy array
        _importStateActivityList.clear();

        // Clearing precedes reading the array; null array means empty list plus
        // NullPointerException.
        for (int i = 0; i < importStateActivityArray.length; i++) {
            this._importStateActivityList.add(importStateActivityArray[i]);
        }
    } //-- void setImportStateActivity(nl.ixvodex.fews.castor.ImportStateActivityComplexType[]) 

    /**
     * Method setImportTimeSeriesActivity.
     * 
     * @param index
     * @param vImportTimeSeriesActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setImportTimeSeriesActivity(
            final int index,
            final ImportTimeSeriesActivityComplexType vImportTimeSeriesActivity)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _importTimeSeriesActivityList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _importTimeSeriesActivityList.set(index, vImportTimeSeriesActivity);
    } //-- void setImportTimeSeriesActivity(int, nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType) 

    /**
     * Method setImportTimeSeriesActivity.
     * 
     * @param importTimeSeriesActivityArray
     */
    public void setImportTimeSeriesActivity(
            final ImportTimeSeriesActivityComplexType[] importTimeSeriesActivityArray) {
        //-- copy array
        _importTimeSeriesActivityList.clear();

        // Clear, then copy in order; entries of the array are shared, not copied.
        for (int i = 0; i < importTimeSeriesActivityArray.length; i++) {
            this._importTimeSeriesActivityList.add(importTimeSeriesActivityArray[i]);
        }
    } //-- void setImportTimeSeriesActivity(nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType[]) 

    /**
     * Method unmarshalImportActivitiesComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ImportActivitiesComplexType
     */
    public static nl.ixvodex.fews.castor.ImportActivitiesComplexType unmarshalImportActivitiesComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Static factory; the cast holds because this class is passed as the target.
        return (nl.ixvodex.fews.castor.ImportActivitiesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ImportActivitiesComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ImportActivitiesComplexType unmarshalImportActivitiesComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator per call, so no state carries between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

      //-----------/
     //- Members -/
    //-----------/

    /**
     * Field _importStateActivityList
     */
    private ArrayList _importStateActivityList;

    /**
     * Field _importTimeSeriesActivityList
     */
    private ArrayList _importTimeSeriesActivityList;

    /**
     * Field _importMapStacksActivityList
     */
    private ArrayList _importMapStacksActivityList;

    /**
     * Field _importPiNetcdfActivityList
     */
    private ArrayList _importPiNetcdfActivityList;

    /**
     * Field _importProfilesActivityList
     */
    private ArrayList _importProfilesActivityList;


}
