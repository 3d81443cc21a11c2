/*
 * Carries the import status of one task: identifiers, directory, last import time and file, counts
 * of read and failed files, and a background color string. Values go in through setters and come
 * out through getters. marshal and the static unmarshal method convert between an instance and XML
 * with Castor. StatusTaskComplexTypeDescriptor declares every element required, so the outcome of
 * validate and isValid depends on whether all setters have been called.
 */
package nl.ixvodex.fews.castor.pi;

public class StatusTaskComplexType implements java.io.Serializable {
    private java.lang.String _mcId;
    private java.lang.String _dataFeed;
    private java.lang.String _directory;
    private DateTimeComplexType _lastImportTime;
    private java.lang.String _lastFileImported;
    /**
     * The int counts have separate _has_ flags because an unset int reads 0, the same as a real
     * count of zero.
     */
    private int _filesRead;
    private boolean _has_filesRead;
    private int _filesFailed;
    private boolean _has_filesFailed;
    private java.lang.String _lastImportTimeBackgroundColor;

    public StatusTaskComplexType() {
        super();
    }

    public java.lang.String getDataFeed() {
        return _dataFeed;
    }
    public java.lang.String getDirectory() {
        return _directory;
    }
    public int getFilesFailed() {
        return _filesFailed;
    }
    /**
     * Returns 0 both when nothing was set and when zero files were read; hasFilesRead tells the
     * two apart.
     */
    public int getFilesRead() {
        return _filesRead;
    }
    public java.lang.String getLastFileImported() {
        return _lastFileImported;
    }
    public DateTimeComplexType getLastImportTime() {
        return _lastImportTime;
    }
    public java.lang.String getLastImportTimeBackgroundColor() {
        return _lastImportTimeBackgroundColor;
    }
    public java.lang.String getMcId() {
        return _mcId;
    }
    /**
     * The class has no delete method for either count, so once a count is set its presence flag
     * stays true for the life of the object.
     */
    public boolean hasFilesFailed() {
        return _has_filesFailed;
    }
    public boolean hasFilesRead() {
        return _has_filesRead;
    }
    public boolean isValid() {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }
    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }
    public void setDataFeed(java.lang.String vDataFeed) {
        _dataFeed = vDataFeed;
    }
    public void setDirectory(java.lang.String vDirectory) {
        _directory = vDirectory;
    }
    /**
     * Marks the count present even for 0 or negative values; no range check is done here.
     */
    public void setFilesFailed(int vFilesFailed) {
        _filesFailed = vFilesFailed;
        _has_filesFailed = true;
    }
    public void setFilesRead(int vFilesRead) {
        _filesRead = vFilesRead;
        _has_filesRead = true;
    }
    public void setLastFileImported(java.lang.String vLastFileImported) {
        _lastFileImported = vLastFileImported;
    }
    public void setLastImportTime(DateTimeComplexType vLastImportTime) {
        _lastImportTime = vLastImportTime;
    }
    public void setLastImportTimeBackgroundColor(java.lang.String vLastImportTimeBackgroundColor) {
        _lastImportTimeBackgroundColor = vLastImportTimeBackgroundColor;
    }
    public void setMcId(java.lang.String vMcId) {
        _mcId = vMcId;
    }
    /**
     * Reads one document from the Reader and casts Castor's Object result to this class.
     */
    public static StatusTaskComplexType unmarshalStatusTaskComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (StatusTaskComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(StatusTaskComplexType.class, reader);
    }
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
