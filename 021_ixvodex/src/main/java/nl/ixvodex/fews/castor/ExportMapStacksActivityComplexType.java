/*
 * Holds the settings of one map-stack export activity as a plain serializable bean: a description,
 * an export file name, an optional ignore-run-period flag, one time series set, a grid format,
 * properties and an ordered list of grid files. Each boolean option is paired with a presence
 * flag, so callers can tell an explicit false from a value that was never set. marshal,
 * unmarshalExportMapStacksActivityComplexType and validate pass the whole object to Castor's
 * Marshaller, Unmarshaller and Validator. isValid runs validate and turns a ValidationException
 * into false.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.GridFormatType;

public class ExportMapStacksActivityComplexType implements java.io.Serializable {
    private String _description;
    private String _exportFile;
    /**
     * Starts as false. It means something only together with _has_ignoreRunPeriod, because a false
     * here can be either the default or an explicit setting.
     */
    private boolean _ignoreRunPeriod = false;
    /**
     * Only setIgnoreRunPeriod sets this to true, and deleteIgnoreRunPeriod resets it to false.
     */
    private boolean _has_ignoreRunPeriod;
    private TimeSeriesSetComplexType _timeSeriesSet;
    /**
     * Untyped list of GridFile objects in insertion order. It is assigned only in the constructor,
     * so no method here sees it null, and setGridFile(GridFile[]) refills the same list.
     */
    private java.util.ArrayList _gridFileList;
    private GridFormatType _gridFormat;
    private PropertiesComplexType _properties;


    public ExportMapStacksActivityComplexType() {
        super();
        // The list is created up front, so a fresh instance has a count of 0 and an empty array
        // rather than a null list.
        _gridFileList = new java.util.ArrayList();
    }


    public void addGridFile(nl.ixvodex.fews.castor.GridFile vGridFile)
            throws IndexOutOfBoundsException {
        _gridFileList.add(vGridFile);
    }


    /**
     * ArrayList.add accepts indexes from 0 to size and shifts later elements right. For example,
     * inserting at 0 into a list of 2 moves the old items to positions 1 and 2.
     */
    public void addGridFile(int index, nl.ixvodex.fews.castor.GridFile vGridFile)
            throws IndexOutOfBoundsException {
        _gridFileList.add(index, vGridFile);
    }


    public void clearGridFile() {
        _gridFileList.clear();
    }


    /**
     * Only the presence flag is cleared. getIgnoreRunPeriod keeps returning the last stored value.
     */
    public void deleteIgnoreRunPeriod() {
        this._has_ignoreRunPeriod = false;
    }


    public java.util.Enumeration enumerateGridFile() {
        // The enumeration wraps a live ArrayList iterator, so changing the list while enumerating
        // makes the iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_gridFileList.iterator());
    }


    public String getDescription() {
        return this._description;
    }


    public String getExportFile() {
        return this._exportFile;
    }


    public nl.ixvodex.fews.castor.GridFile getGridFile(int index)
            throws IndexOutOfBoundsException {
        if ((index < 0) || (index > _gridFileList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.GridFile) _gridFileList.get(index);
    }


    /**
     * Copies the list into a new array of the exact size, giving a zero-length array when the list
     * is empty. Reordering the returned array does not change the list, but the GridFile objects
     * themselves are shared.
     */
    public nl.ixvodex.fews.castor.GridFile[] getGridFile() {
        int size = _gridFileList.size();
        nl.ixvodex.fews.castor.GridFile[] mArray = new nl.ixvodex.fews.castor.GridFile[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.GridFile) _gridFileList.get(index);
        }

        return mArray;
    }


    public int getGridFileCount() {
        return _gridFileList.size();
    }


    public GridFormatType getGridFormat() {
        return this._gridFormat;
    }


    public boolean getIgnoreRunPeriod() {
        return this._ignoreRunPeriod;
    }


    public PropertiesComplexType getProperties() {
        return this._properties;
    }


    public TimeSeriesSetComplexType getTimeSeriesSet() {
        return this._timeSeriesSet;
    }


    public boolean hasIgnoreRunPeriod() {
        return this._has_ignoreRunPeriod;
    }


    /**
     * Only a ValidationException becomes false. Any other exception thrown by the validator
     * propagates to the caller.
     */
    public boolean isValid() {
        try {
            this.validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }


    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }


    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }


    /**
     * ArrayList.remove(Object) drops the first element that is equal under equals. It returns
     * false and leaves the list unchanged when there is no match.
     */
    public boolean removeGridFile(nl.ixvodex.fews.castor.GridFile vGridFile) {
        boolean removed = _gridFileList.remove(vGridFile);
        return removed;
    }


    public void setDescription(String description) {
        this._description = description;
    }


    public void setExportFile(String exportFile) {
        this._exportFile = exportFile;
    }


    public void setGridFile(int index, nl.ixvodex.fews.castor.GridFile vGridFile)
            throws IndexOutOfBoundsException {
        if ((index < 0) || (index > _gridFileList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _gridFileList.set(index, vGridFile);
    }


    /**
     * The list is cleared before the array is read, so a null array throws NullPointerException
     * and leaves the list empty.
     */
    public void setGridFile(nl.ixvodex.fews.castor.GridFile[] gridFileArray) {
        //-- copy array
        _gridFileList.clear();

        for (int i = 0; i < gridFileArray.length; i++) {
            _gridFileList.add(gridFileArray[i]);
        }
    }


    public void setGridFormat(GridFormatType gridFormat) {
        this._gridFormat = gridFormat;
    }


    /**
     * Stores the value and marks it present in one step, so hasIgnoreRunPeriod becomes true even
     * when false is passed.
     */
    public void setIgnoreRunPeriod(boolean ignoreRunPeriod) {
        this._ignoreRunPeriod = ignoreRunPeriod;
        this._has_ignoreRunPeriod = true;
    }


    public void setProperties(PropertiesComplexType properties) {
        this._properties = properties;
    }


    public void setTimeSeriesSet(TimeSeriesSetComplexType timeSeriesSet) {
        this._timeSeriesSet = timeSeriesSet;
    }


    public static nl.ixvodex.fews.castor.ExportMapStacksActivityComplexType unmarshalExportMapStacksActivityComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ExportMapStacksActivityComplexType)
                org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExportMapStacksActivityComplexType.class, reader);
    }


    /**
     * A new Validator is created on each call, so repeated validations share no validator state.
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
