/*
 * Holds forecast-report export settings: a subdirectory name, an optional count of forecasts to
 * export, and two independent ordered lists of module instance id strings, one to include and one
 * to exclude. The count is paired with a presence flag, because its int default of 0 cannot show
 * whether a value was set. Both lists are created in the constructor and only cleared or refilled
 * afterwards, so the accessors never see null lists. Marshalling, unmarshalling and validation
 * pass the whole object to Castor's Marshaller, Unmarshaller and Validator, and isValid turns a
 * ValidationException into false.
 */
package nl.ixvodex.fews.castor;

public class ExportForecastReportsComplexType implements java.io.Serializable {
    private String _exportForcastSubDir;
    /**
     * Defaults to 0 and is meaningful only when _has_numberForecastsToExport is true.
     */
    private int _numberForecastsToExport;
    /**
     * Only setNumberForecastsToExport sets this, and no method shown here resets it to false.
     */
    private boolean _has_numberForecastsToExport;
    /**
     * Untyped list of String ids. Nothing here stops the same id from appearing in both this list
     * and the exclude list, or appearing twice in one list.
     */
    private java.util.ArrayList _includeModuleInstanceIdList;
    private java.util.ArrayList _excludeModuleInstanceIdList;


    public ExportForecastReportsComplexType() {
        super();
        // Both lists are created eagerly, so the counts start at 0 and the array getters return
        // zero-length arrays.
        _excludeModuleInstanceIdList = new java.util.ArrayList();
        _includeModuleInstanceIdList = new java.util.ArrayList();
    }


    public void addExcludeModuleInstanceId(String vExcludeModuleInstanceId)
            throws IndexOutOfBoundsException {
        _excludeModuleInstanceIdList.add(vExcludeModuleInstanceId);
    }

    /**
     * ArrayList.add accepts indexes from 0 to size and shifts the following ids one place to the
     * right.
     */
    public void addExcludeModuleInstanceId(int index, String vExcludeModuleInstanceId)
            throws IndexOutOfBoundsException {
        _excludeModuleInstanceIdList.add(index, vExcludeModuleInstanceId);
    }


    public void addIncludeModuleInstanceId(String vIncludeModuleInstanceId)
            throws IndexOutOfBoundsException {
        _includeModuleInstanceIdList.add(vIncludeModuleInstanceId);
    }


    public void addIncludeModuleInstanceId(int index, String vIncludeModuleInstanceId)
            throws IndexOutOfBoundsException {
        _includeModuleInstanceIdList.add(index, vIncludeModuleInstanceId);
    }


    public void clearExcludeModuleInstanceId() {
        _excludeModuleInstanceIdList.clear();
    }


    public void clearIncludeModuleInstanceId() {
        _includeModuleInstanceIdList.clear();
    }


    /**
     * Wraps a live iterator. Adding or removing exclude ids during the enumeration makes it throw
     * ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateExcludeModuleInstanceId() {
        return new org.exolab.castor.util.IteratorEnumeration(_excludeModuleInstanceIdList.iterator());
    }


    public java.util.Enumeration enumerateIncludeModuleInstanceId() {
        return new org.exolab.castor.util.IteratorEnumeration(_includeModuleInstanceIdList.iterator());
    }


    public String getExcludeModuleInstanceId(int index)
            throws IndexOutOfBoundsException {
        if ((index < 0) || (index > _excludeModuleInstanceIdList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (String) _excludeModuleInstanceIdList.get(index);
    }


    /**
     * Builds a new String array of the current size. For example, a list holding "a" and "b" gives
     * a two-element array, and changing that array does not touch the list.
     */
    public String[] getExcludeModuleInstanceId() {
        int size = _excludeModuleInstanceIdList.size();
        String[] mArray = new String[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _excludeModuleInstanceIdList.get(index);
        }

        return mArray;
    }


    public int getExcludeModuleInstanceIdCount() {
        return _excludeModuleInstanceIdList.size();
    }


    public String getExportForcastSubDir() {
        return this._exportForcastSubDir;
    }


    public String getIncludeModuleInstanceId(int index)
            throws IndexOutOfBoundsException {
        if ((index < 0) || (index > _includeModuleInstanceIdList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (String) _includeModuleInstanceIdList.get(index);
    }


    public String[] getIncludeModuleInstanceId() {
        int size = _includeModuleInstanceIdList.size();
        String[] mArray = new String[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _includeModuleInstanceIdList.get(index);
        }

        return mArray;
    }


    public int getIncludeModuleInstanceIdCount() {
        return _includeModuleInstanceIdList.size();
    }


    public int getNumberForecastsToExport() {
        return this._numberForecastsToExport;
    }


    public boolean hasNumberForecastsToExport() {
        return this._has_numberForecastsToExport;
    }


    /**
     * Only a ValidationException is converted to false. Any other exception from the validator
     * reaches the caller.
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
     * Removes only the first id that is equal under String.equals. If the id occurs twice, one
     * copy stays and the method returns true.
     */
    public boolean removeExcludeModuleInstanceId(String vExcludeModuleInstanceId) {
        boolean removed = _excludeModuleInstanceIdList.remove(vExcludeModuleInstanceId);
        return removed;
    }


    public boolean removeIncludeModuleInstanceId(String vIncludeModuleInstanceId) {
        boolean removed = _includeModuleInstanceIdList.remove(vIncludeModuleInstanceId);
        return removed;
    }


    public void setExcludeModuleInstanceId(int index, String vExcludeModuleInstanceId)
            throws IndexOutOfBoundsException {
        if ((index < 0) || (index > _excludeModuleInstanceIdList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _excludeModuleInstanceIdList.set(index, vExcludeModuleInstanceId);
    }


    /**
     * The list is cleared before the array is read, so passing null throws NullPointerException
     * and leaves no exclude ids.
     */
    public void setExcludeModuleInstanceId(String[] excludeModuleInstanceIdArray) {
        //-- copy array
        _excludeModuleInstanceIdList.clear();

        for (int i = 0; i < excludeModuleInstanceIdArray.length; i++) {
            _excludeModuleInstanceIdList.add(excludeModuleInstanceIdArray[i]);
        }
    }


    public void setExportForcastSubDir(String exportForcastSubDir) {
        this._exportForcastSubDir = exportForcastSubDir;
    }


    public void setIncludeModuleInstanceId(int index, String vIncludeModuleInstanceId)
            throws IndexOutOfBoundsException {
        if ((index < 0) || (index > _includeModuleInstanceIdList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _includeModuleInstanceIdList.set(index, vIncludeModuleInstanceId);
    }


    /**
     * Replaces the include ids with the array contents in array order, so an empty array leaves an
     * empty list.
     */
    public void setIncludeModuleInstanceId(String[] includeModuleInstanceIdArray) {
        //-- copy array
        _includeModuleInstanceIdList.clear();

        for (int i = 0; i < includeModuleInstanceIdArray.length; i++) {
            _includeModuleInstanceIdList.add(includeModuleInstanceIdArray[i]);
        }
    }


    /**
     * Marks the count as present even for 0, so hasNumberForecastsToExport then returns true.
     */
    public void setNumberForecastsToExport(int numberForecastsToExport) {
        this._numberForecastsToExport = numberForecastsToExport;
        this._has_numberForecastsToExport = true;
    }


    public static nl.ixvodex.fews.castor.ExportForecastReportsComplexType unmarshalExportForecastReportsComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ExportForecastReportsComplexType)
                org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExportForecastReportsComplexType.class, reader);
    }


    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
