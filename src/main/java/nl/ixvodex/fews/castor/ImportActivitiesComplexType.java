/*
 * Holds nine separate ordered lists of import activity objects for one import task and converts
 * the whole object to and from XML through Castor. Every list gets the same set of operations:
 * append or insert, replace at an index or refill from an array, remove by equality, clear, count,
 * read one element by index, copy out to a typed array, or enumerate. Each list method touches
 * exactly one list, so the nine lists share no state. The marshal methods write the object with
 * Castor's Marshaller, the static unmarshal method builds a new instance from a Reader, and
 * validate and isValid check it with Castor's Validator. No call order is required, and a new
 * instance starts with all nine lists empty.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Container for the activities of an import task.
 */
public class ImportActivitiesComplexType implements java.io.Serializable {
    /**
     * Each of the nine list fields is created empty by its initializer and never reassigned, so
     * only its contents change. Elements are stored as plain Objects and cast back to the element
     * type when read by index.
     */
    private ArrayList _importStateActivityList = new ArrayList();
    /**
     * Shares its element type with the map-stacks and profiles lists but is a distinct list, so an
     * item added here is not visible through the map-stacks or profiles methods.
     */
    private ArrayList _importTimeSeriesActivityList = new ArrayList();
    /**
     * Takes and returns ImportTimeSeriesActivityComplexType in its add, set, get and remove
     * methods rather than a type of its own.
     */
    private ArrayList _importMapStacksActivityList = new ArrayList();
    /**
     * Holds ImportNetcdfActivityComplexType, the same element type as the PiNetcdf list below, but
     * the two lists are filled and read independently.
     */
    private ArrayList _importNetcdfActivityList = new ArrayList();
    private ArrayList _importPiNetcdfActivityList = new ArrayList();
    private ArrayList _importProfilesActivityList = new ArrayList();
    private ArrayList _importShapeFileActivityList = new ArrayList();
    private ArrayList _importCustomFormatTimeSeriesActivityList = new ArrayList();
    /**
     * Like every list here, order is insertion order unless an index-based add or set places an
     * element elsewhere.
     */
    private ArrayList _importCsvModuleRunTablesActivityList = new ArrayList();

    /**
     * Has nothing to set up beyond the field initializers, so after construction every count is 0
     * and every array getter returns an empty array.
     */
    public ImportActivitiesComplexType() {
        super();
    }

    /**
     * Appends at the end. ArrayList.add(E) does no index check, so this overload never throws the
     * declared IndexOutOfBoundsException, and a null argument is stored like any other element.
     */
    public void addImportCsvModuleRunTablesActivity(ImportCsvModuleRunTablesActivityComplexType vImportCsvModuleRunTablesActivity) throws IndexOutOfBoundsException {
        _importCsvModuleRunTablesActivityList.add(vImportCsvModuleRunTablesActivity);
    }

    /**
     * Inserts before the element currently at index and shifts it and later elements up by one.
     * The allowed range is 0 to count inclusive: with two items, index 2 appends, while index 3 or
     * -1 makes ArrayList throw IndexOutOfBoundsException.
     */
    public void addImportCsvModuleRunTablesActivity(int index, ImportCsvModuleRunTablesActivityComplexType vImportCsvModuleRunTablesActivity) throws IndexOutOfBoundsException {
        _importCsvModuleRunTablesActivityList.add(index, vImportCsvModuleRunTablesActivity);
    }

    /**
     * Appends without an index check, same as the other single-argument add methods.
     */
    public void addImportCustomFormatTimeSeriesActivity(ImportCustomFormatTimeSeriesActivityComplexType vImportCustomFormatTimeSeriesActivity) throws IndexOutOfBoundsException {
        _importCustomFormatTimeSeriesActivityList.add(vImportCustomFormatTimeSeriesActivity);
    }

    /**
     * Index 0 puts the new item first; index equal to the current count appends.
     */
    public void addImportCustomFormatTimeSeriesActivity(int index, ImportCustomFormatTimeSeriesActivityComplexType vImportCustomFormatTimeSeriesActivity) throws IndexOutOfBoundsException {
        _importCustomFormatTimeSeriesActivityList.add(index, vImportCustomFormatTimeSeriesActivity);
    }

    /**
     * Accepts the time-series activity type, so one instance may be added both here and to the
     * time-series list and would then appear in both.
     */
    public void addImportMapStacksActivity(ImportTimeSeriesActivityComplexType vImportMapStacksActivity) throws IndexOutOfBoundsException {
        _importMapStacksActivityList.add(vImportMapStacksActivity);
    }

    /**
     * ArrayList throws IndexOutOfBoundsException for an index below 0 or above the current count.
     */
    public void addImportMapStacksActivity(int index, ImportTimeSeriesActivityComplexType vImportMapStacksActivity) throws IndexOutOfBoundsException {
        _importMapStacksActivityList.add(index, vImportMapStacksActivity);
    }

    public void addImportNetcdfActivity(ImportNetcdfActivityComplexType vImportNetcdfActivity) throws IndexOutOfBoundsException {
        _importNetcdfActivityList.add(vImportNetcdfActivity);
    }

    public void addImportNetcdfActivity(int index, ImportNetcdfActivityComplexType vImportNetcdfActivity) throws IndexOutOfBoundsException {
        _importNetcdfActivityList.add(index, vImportNetcdfActivity);
    }

    /**
     * Adds to the PiNetcdf list only; the plain Netcdf list is unaffected even though both take
     * the same type.
     */
    public void addImportPiNetcdfActivity(ImportNetcdfActivityComplexType vImportPiNetcdfActivity) throws IndexOutOfBoundsException {
        _importPiNetcdfActivityList.add(vImportPiNetcdfActivity);
    }

    public void addImportPiNetcdfActivity(int index, ImportNetcdfActivityComplexType vImportPiNetcdfActivity) throws IndexOutOfBoundsException {
        _importPiNetcdfActivityList.add(index, vImportPiNetcdfActivity);
    }

    /**
     * Appends to the profiles list, which holds the time-series activity type.
     */
    public void addImportProfilesActivity(ImportTimeSeriesActivityComplexType vImportProfilesActivity) throws IndexOutOfBoundsException {
        _importProfilesActivityList.add(vImportProfilesActivity);
    }

    public void addImportProfilesActivity(int index, ImportTimeSeriesActivityComplexType vImportProfilesActivity) throws IndexOutOfBoundsException {
        _importProfilesActivityList.add(index, vImportProfilesActivity);
    }

    public void addImportShapeFileActivity(ImportShapeFileActivityComplexType vImportShapeFileActivity) throws IndexOutOfBoundsException {
        _importShapeFileActivityList.add(vImportShapeFileActivity);
    }

    public void addImportShapeFileActivity(int index, ImportShapeFileActivityComplexType vImportShapeFileActivity) throws IndexOutOfBoundsException {
        _importShapeFileActivityList.add(index, vImportShapeFileActivity);
    }

    /**
     * Appends; duplicates are kept, so adding the same object twice raises the count by two.
     */
    public void addImportStateActivity(ImportStateActivityComplexType vImportStateActivity) throws IndexOutOfBoundsException {
        _importStateActivityList.add(vImportStateActivity);
    }

    public void addImportStateActivity(int index, ImportStateActivityComplexType vImportStateActivity) throws IndexOutOfBoundsException {
        _importStateActivityList.add(index, vImportStateActivity);
    }

    public void addImportTimeSeriesActivity(ImportTimeSeriesActivityComplexType vImportTimeSeriesActivity) throws IndexOutOfBoundsException {
        _importTimeSeriesActivityList.add(vImportTimeSeriesActivity);
    }

    public void addImportTimeSeriesActivity(int index, ImportTimeSeriesActivityComplexType vImportTimeSeriesActivity) throws IndexOutOfBoundsException {
        _importTimeSeriesActivityList.add(index, vImportTimeSeriesActivity);
    }

    /**
     * Empties only this list; the other eight keep their contents. ArrayList.clear counts as a
     * structural change, so an enumeration already taken from this list may throw
     * ConcurrentModificationException on its next element.
     */
    public void clearImportCsvModuleRunTablesActivity() {
        _importCsvModuleRunTablesActivityList.clear();
    }

    public void clearImportCustomFormatTimeSeriesActivity() {
        _importCustomFormatTimeSeriesActivityList.clear();
    }

    public void clearImportMapStacksActivity() {
        _importMapStacksActivityList.clear();
    }

    public void clearImportNetcdfActivity() {
        _importNetcdfActivityList.clear();
    }

    public void clearImportPiNetcdfActivity() {
        _importPiNetcdfActivityList.clear();
    }

    public void clearImportProfilesActivity() {
        _importProfilesActivityList.clear();
    }

    public void clearImportShapeFileActivity() {
        _importShapeFileActivityList.clear();
    }

    public void clearImportStateActivity() {
        _importStateActivityList.clear();
    }

    /**
     * Leaves the field itself in place, so the list can be refilled with the add methods right
     * away.
     */
    public void clearImportTimeSeriesActivity() {
        _importTimeSeriesActivityList.clear();
    }

    /**
     * Wraps a live iterator over the list itself, not a copy. The ArrayList iterator is fail-fast,
     * so adding, removing or clearing before the enumeration is finished can make the next element
     * request throw ConcurrentModificationException; set(index, ...) does not count as structural.
     */
    public Enumeration enumerateImportCsvModuleRunTablesActivity() {
        return new org.exolab.castor.util.IteratorEnumeration(_importCsvModuleRunTablesActivityList.iterator());
    }

    public Enumeration enumerateImportCustomFormatTimeSeriesActivity() {
        return new org.exolab.castor.util.IteratorEnumeration(_importCustomFormatTimeSeriesActivityList.iterator());
    }

    public Enumeration enumerateImportMapStacksActivity() {
        return new org.exolab.castor.util.IteratorEnumeration(_importMapStacksActivityList.iterator());
    }

    /**
     * Yields the elements in list order, from index 0 to count minus 1; an empty list gives an
     * enumeration with no elements.
     */
    public Enumeration enumerateImportNetcdfActivity() {
        return new org.exolab.castor.util.IteratorEnumeration(_importNetcdfActivityList.iterator());
    }

    public Enumeration enumerateImportPiNetcdfActivity() {
        return new org.exolab.castor.util.IteratorEnumeration(_importPiNetcdfActivityList.iterator());
    }

    public Enumeration enumerateImportProfilesActivity() {
        return new org.exolab.castor.util.IteratorEnumeration(_importProfilesActivityList.iterator());
    }

    public Enumeration enumerateImportShapeFileActivity() {
        return new org.exolab.castor.util.IteratorEnumeration(_importShapeFileActivityList.iterator());
    }

    public Enumeration enumerateImportStateActivity() {
        return new org.exolab.castor.util.IteratorEnumeration(_importStateActivityList.iterator());
    }

    public Enumeration enumerateImportTimeSeriesActivity() {
        return new org.exolab.castor.util.IteratorEnumeration(_importTimeSeriesActivityList.iterator());
    }

    /**
     * Any index outside 0 to count minus 1 ends in IndexOutOfBoundsException: a negative index or
     * one above the count is rejected by the check here, and an index exactly equal to the count
     * gets past it and is rejected by ArrayList.get instead.
     */
    public ImportCsvModuleRunTablesActivityComplexType getImportCsvModuleRunTablesActivity(int index) throws IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _importCsvModuleRunTablesActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast succeeds because the add and set methods for this list only accept this element
        // type; a stored null comes back as null.
        return (ImportCsvModuleRunTablesActivityComplexType)_importCsvModuleRunTablesActivityList.get(index);
    }

    /**
     * Passing a zero-length array lets ArrayList.toArray allocate a new array of the exact size,
     * so callers get a fresh array each time and changing its slots does not change the list. With
     * an empty list the zero-length array itself is returned.
     */
    public ImportCsvModuleRunTablesActivityComplexType[] getImportCsvModuleRunTablesActivity() {
        ImportCsvModuleRunTablesActivityComplexType[] array = new ImportCsvModuleRunTablesActivityComplexType[0];
        return (ImportCsvModuleRunTablesActivityComplexType[]) _importCsvModuleRunTablesActivityList.toArray(array);
    }

    /**
     * Upper bound for the index getters and setters: valid indices run from 0 to this value minus
     * 1.
     */
    public int getImportCsvModuleRunTablesActivityCount() {
        return _importCsvModuleRunTablesActivityList.size();
    }

    /**
     * Same bounds rule as the other index getters: with three items, index 2 returns the last one,
     * while index 3 passes the explicit check and then ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    public ImportCustomFormatTimeSeriesActivityComplexType getImportCustomFormatTimeSeriesActivity(int index) throws IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _importCustomFormatTimeSeriesActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (ImportCustomFormatTimeSeriesActivityComplexType)_importCustomFormatTimeSeriesActivityList.get(index);
    }

    public ImportCustomFormatTimeSeriesActivityComplexType[] getImportCustomFormatTimeSeriesActivity() {
        ImportCustomFormatTimeSeriesActivityComplexType[] array = new ImportCustomFormatTimeSeriesActivityComplexType[0];
        return (ImportCustomFormatTimeSeriesActivityComplexType[]) _importCustomFormatTimeSeriesActivityList.toArray(array);
    }

    public int getImportCustomFormatTimeSeriesActivityCount() {
        return _importCustomFormatTimeSeriesActivityList.size();
    }

    public ImportTimeSeriesActivityComplexType getImportMapStacksActivity(int index) throws IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _importMapStacksActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (ImportTimeSeriesActivityComplexType)_importMapStacksActivityList.get(index);
    }

    /**
     * Returns the map-stacks items typed as the time-series activity type, in insertion order.
     */
    public ImportTimeSeriesActivityComplexType[] getImportMapStacksActivity() {
        ImportTimeSeriesActivityComplexType[] array = new ImportTimeSeriesActivityComplexType[0];
        return (ImportTimeSeriesActivityComplexType[]) _importMapStacksActivityList.toArray(array);
    }

    /**
     * Counts only the map-stacks list, not the time-series or profiles lists that share its
     * element type.
     */
    public int getImportMapStacksActivityCount() {
        return _importMapStacksActivityList.size();
    }

    public ImportNetcdfActivityComplexType getImportNetcdfActivity(int index) throws IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _importNetcdfActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (ImportNetcdfActivityComplexType)_importNetcdfActivityList.get(index);
    }

    public ImportNetcdfActivityComplexType[] getImportNetcdfActivity() {
        ImportNetcdfActivityComplexType[] array = new ImportNetcdfActivityComplexType[0];
        return (ImportNetcdfActivityComplexType[]) _importNetcdfActivityList.toArray(array);
    }

    public int getImportNetcdfActivityCount() {
        return _importNetcdfActivityList.size();
    }

    public ImportNetcdfActivityComplexType getImportPiNetcdfActivity(int index) throws IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _importPiNetcdfActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (ImportNetcdfActivityComplexType)_importPiNetcdfActivityList.get(index);
    }

    /**
     * Copies out the PiNetcdf list only; items added through the plain Netcdf methods are not
     * included.
     */
    public ImportNetcdfActivityComplexType[] getImportPiNetcdfActivity() {
        ImportNetcdfActivityComplexType[] array = new ImportNetcdfActivityComplexType[0];
        return (ImportNetcdfActivityComplexType[]) _importPiNetcdfActivityList.toArray(array);
    }

    public int getImportPiNetcdfActivityCount() {
        return _importPiNetcdfActivityList.size();
    }

    public ImportTimeSeriesActivityComplexType getImportProfilesActivity(int index) throws IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _importProfilesActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (ImportTimeSeriesActivityComplexType)_importProfilesActivityList.get(index);
    }

    public ImportTimeSeriesActivityComplexType[] getImportProfilesActivity() {
        ImportTimeSeriesActivityComplexType[] array = new ImportTimeSeriesActivityComplexType[0];
        return (ImportTimeSeriesActivityComplexType[]) _importProfilesActivityList.toArray(array);
    }

    public int getImportProfilesActivityCount() {
        return _importProfilesActivityList.size();
    }

    public ImportShapeFileActivityComplexType getImportShapeFileActivity(int index) throws IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _importShapeFileActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (ImportShapeFileActivityComplexType)_importShapeFileActivityList.get(index);
    }

    public ImportShapeFileActivityComplexType[] getImportShapeFileActivity() {
        ImportShapeFileActivityComplexType[] array = new ImportShapeFileActivityComplexType[0];
        return (ImportShapeFileActivityComplexType[]) _importShapeFileActivityList.toArray(array);
    }

    public int getImportShapeFileActivityCount() {
        return _importShapeFileActivityList.size();
    }

    /**
     * An empty list rejects every index: 0 passes the explicit check but ArrayList.get throws
     * because there is no element.
     */
    public ImportStateActivityComplexType getImportStateActivity(int index) throws IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _importStateActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (ImportStateActivityComplexType)_importStateActivityList.get(index);
    }

    public ImportStateActivityComplexType[] getImportStateActivity() {
        ImportStateActivityComplexType[] array = new ImportStateActivityComplexType[0];
        return (ImportStateActivityComplexType[]) _importStateActivityList.toArray(array);
    }

    public int getImportStateActivityCount() {
        return _importStateActivityList.size();
    }

    public ImportTimeSeriesActivityComplexType getImportTimeSeriesActivity(int index) throws IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _importTimeSeriesActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (ImportTimeSeriesActivityComplexType)_importTimeSeriesActivityList.get(index);
    }

    public ImportTimeSeriesActivityComplexType[] getImportTimeSeriesActivity() {
        ImportTimeSeriesActivityComplexType[] array = new ImportTimeSeriesActivityComplexType[0];
        return (ImportTimeSeriesActivityComplexType[]) _importTimeSeriesActivityList.toArray(array);
    }

    /**
     * Returns 0 for a new instance or after the matching clear call.
     */
    public int getImportTimeSeriesActivityCount() {
        return _importTimeSeriesActivityList.size();
    }

    /**
     * Turns a ValidationException from validate into false and returns true when validate
     * completes. Other exceptions thrown during validation are not caught and reach the caller.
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
     * Writes this object, including all nine lists, as XML to the Writer through Castor's static
     * Marshaller; Castor validates while marshalling, which is why ValidationException is
     * declared.
     */
    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Same as the Writer overload but sends SAX events to the given ContentHandler instead of
     * writing characters, so the caller decides what to build from the output.
     */
    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Removes the first element equal to the argument by equals, shifting later elements down by
     * one. Returns false and changes nothing when no element matches; with duplicates only the
     * first match goes.
     */
    public boolean removeImportCsvModuleRunTablesActivity(ImportCsvModuleRunTablesActivityComplexType vImportCsvModuleRunTablesActivity) {
        return _importCsvModuleRunTablesActivityList.remove(vImportCsvModuleRunTablesActivity);
    }

    public boolean removeImportCustomFormatTimeSeriesActivity(ImportCustomFormatTimeSeriesActivityComplexType vImportCustomFormatTimeSeriesActivity) {
        return _importCustomFormatTimeSeriesActivityList.remove(vImportCustomFormatTimeSeriesActivity);
    }

    public boolean removeImportMapStacksActivity(ImportTimeSeriesActivityComplexType vImportMapStacksActivity) {
        return _importMapStacksActivityList.remove(vImportMapStacksActivity);
    }

    /**
     * Searches only the Netcdf list; an equal object held in the PiNetcdf list stays there.
     */
    public boolean removeImportNetcdfActivity(ImportNetcdfActivityComplexType vImportNetcdfActivity) {
        return _importNetcdfActivityList.remove(vImportNetcdfActivity);
    }

    public boolean removeImportPiNetcdfActivity(ImportNetcdfActivityComplexType vImportPiNetcdfActivity) {
        return _importPiNetcdfActivityList.remove(vImportPiNetcdfActivity);
    }

    public boolean removeImportProfilesActivity(ImportTimeSeriesActivityComplexType vImportProfilesActivity) {
        return _importProfilesActivityList.remove(vImportProfilesActivity);
    }

    public boolean removeImportShapeFileActivity(ImportShapeFileActivityComplexType vImportShapeFileActivity) {
        return _importShapeFileActivityList.remove(vImportShapeFileActivity);
    }

    /**
     * A null argument removes the first null element, if one was added.
     */
    public boolean removeImportStateActivity(ImportStateActivityComplexType vImportStateActivity) {
        return _importStateActivityList.remove(vImportStateActivity);
    }

    public boolean removeImportTimeSeriesActivity(ImportTimeSeriesActivityComplexType vImportTimeSeriesActivity) {
        return _importTimeSeriesActivityList.remove(vImportTimeSeriesActivity);
    }

    /**
     * Replaces the element at index without changing the count; the old element is dropped and not
     * returned. Index 0 to count minus 1 succeeds, a negative index or one above the count fails
     * the check, and an index equal to the count fails inside ArrayList.set, so set cannot be used
     * to append.
     */
    public void setImportCsvModuleRunTablesActivity(int index, ImportCsvModuleRunTablesActivityComplexType vImportCsvModuleRunTablesActivity) throws IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _importCsvModuleRunTablesActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _importCsvModuleRunTablesActivityList.set(index, vImportCsvModuleRunTablesActivity);
    }

    /**
     * Replaces the whole list with the array's elements in array order. The list is cleared before
     * the array's length is read, so a null array leaves the list empty and then throws
     * NullPointerException; null elements inside the array are stored as they are.
     */
    public void setImportCsvModuleRunTablesActivity(ImportCsvModuleRunTablesActivityComplexType[] importCsvModuleRunTablesActivityArray) {
        _importCsvModuleRunTablesActivityList.clear();
        // Copies element by element into the existing list, so later changes to the caller's array
        // do not reach the list.
        for (int i = 0; i < importCsvModuleRunTablesActivityArray.length; i++) {
            _importCsvModuleRunTablesActivityList.add(importCsvModuleRunTablesActivityArray[i]);
        }
    }

    public void setImportCustomFormatTimeSeriesActivity(int index, ImportCustomFormatTimeSeriesActivityComplexType vImportCustomFormatTimeSeriesActivity) throws IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _importCustomFormatTimeSeriesActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _importCustomFormatTimeSeriesActivityList.set(index, vImportCustomFormatTimeSeriesActivity);
    }

    public void setImportCustomFormatTimeSeriesActivity(ImportCustomFormatTimeSeriesActivityComplexType[] importCustomFormatTimeSeriesActivityArray) {
        _importCustomFormatTimeSeriesActivityList.clear();
        for (int i = 0; i < importCustomFormatTimeSeriesActivityArray.length; i++) {
            _importCustomFormatTimeSeriesActivityList.add(importCustomFormatTimeSeriesActivityArray[i]);
        }
    }

    public void setImportMapStacksActivity(int index, ImportTimeSeriesActivityComplexType vImportMapStacksActivity) throws IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _importMapStacksActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _importMapStacksActivityList.set(index, vImportMapStacksActivity);
    }

    /**
     * An empty array leaves the map-stacks list empty, the same result as
     * clearImportMapStacksActivity.
     */
    public void setImportMapStacksActivity(ImportTimeSeriesActivityComplexType[] importMapStacksActivityArray) {
        _importMapStacksActivityList.clear();
        for (int i = 0; i < importMapStacksActivityArray.length; i++) {
            _importMapStacksActivityList.add(importMapStacksActivityArray[i]);
        }
    }

    public void setImportNetcdfActivity(int index, ImportNetcdfActivityComplexType vImportNetcdfActivity) throws IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _importNetcdfActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _importNetcdfActivityList.set(index, vImportNetcdfActivity);
    }

    public void setImportNetcdfActivity(ImportNetcdfActivityComplexType[] importNetcdfActivityArray) {
        _importNetcdfActivityList.clear();
        for (int i = 0; i < importNetcdfActivityArray.length; i++) {
            _importNetcdfActivityList.add(importNetcdfActivityArray[i]);
        }
    }

    public void setImportPiNetcdfActivity(int index, ImportNetcdfActivityComplexType vImportPiNetcdfActivity) throws IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _importPiNetcdfActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _importPiNetcdfActivityList.set(index, vImportPiNetcdfActivity);
    }

    /**
     * Refills the PiNetcdf list only; the Netcdf list keeps its contents.
     */
    public void setImportPiNetcdfActivity(ImportNetcdfActivityComplexType[] importPiNetcdfActivityArray) {
        _importPiNetcdfActivityList.clear();
        for (int i = 0; i < importPiNetcdfActivityArray.length; i++) {
            _importPiNetcdfActivityList.add(importPiNetcdfActivityArray[i]);
        }
    }

    public void setImportProfilesActivity(int index, ImportTimeSeriesActivityComplexType vImportProfilesActivity) throws IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _importProfilesActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _importProfilesActivityList.set(index, vImportProfilesActivity);
    }

    public void setImportProfilesActivity(ImportTimeSeriesActivityComplexType[] importProfilesActivityArray) {
        _importProfilesActivityList.clear();
        for (int i = 0; i < importProfilesActivityArray.length; i++) {
            _importProfilesActivityList.add(importProfilesActivityArray[i]);
        }
    }

    public void setImportShapeFileActivity(int index, ImportShapeFileActivityComplexType vImportShapeFileActivity) throws IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _importShapeFileActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _importShapeFileActivityList.set(index, vImportShapeFileActivity);
    }

    public void setImportShapeFileActivity(ImportShapeFileActivityComplexType[] importShapeFileActivityArray) {
        _importShapeFileActivityList.clear();
        for (int i = 0; i < importShapeFileActivityArray.length; i++) {
            _importShapeFileActivityList.add(importShapeFileActivityArray[i]);
        }
    }

    public void setImportStateActivity(int index, ImportStateActivityComplexType vImportStateActivity) throws IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _importStateActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _importStateActivityList.set(index, vImportStateActivity);
    }

    public void setImportStateActivity(ImportStateActivityComplexType[] importStateActivityArray) {
        _importStateActivityList.clear();
        for (int i = 0; i < importStateActivityArray.length; i++) {
            _importStateActivityList.add(importStateActivityArray[i]);
        }
    }

    /**
     * Like the other index setters, the slot must already exist: with an empty list even index 0
     * throws IndexOutOfBoundsException from ArrayList.set.
     */
    public void setImportTimeSeriesActivity(int index, ImportTimeSeriesActivityComplexType vImportTimeSeriesActivity) throws IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _importTimeSeriesActivityList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _importTimeSeriesActivityList.set(index, vImportTimeSeriesActivity);
    }

    /**
     * Clearing first means items left from an earlier fill do not survive: setting a two-element
     * array over five existing items leaves a count of 2.
     */
    public void setImportTimeSeriesActivity(ImportTimeSeriesActivityComplexType[] importTimeSeriesActivityArray) {
        _importTimeSeriesActivityList.clear();
        for (int i = 0; i < importTimeSeriesActivityArray.length; i++) {
            _importTimeSeriesActivityList.add(importTimeSeriesActivityArray[i]);
        }
    }

    /**
     * Static factory: Castor's Unmarshaller reads XML from the Reader and builds a new instance of
     * this class, and the cast narrows its Object result. Malformed input surfaces as
     * MarshalException, and input that breaks the declared constraints surfaces as
     * ValidationException.
     */
    public static ImportActivitiesComplexType unmarshalImportActivitiesComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (ImportActivitiesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(ImportActivitiesComplexType.class, reader);
    }

    /**
     * Creates a new Castor Validator for each call and checks this object with it, throwing
     * ValidationException on the first rule broken. No state is kept between calls, so calling it
     * again after changing the lists checks the current contents.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
