/*
 * Castor-bound data object holding the three directory strings importDir, backupDir and failedDir.
 * The setters store values without any check; the required, length and pattern rules are applied
 * only when validate runs, through ConfigUpdateImportComplexTypeDescriptor.
 */
package nl.ixvodex.fews.castor;

public class ConfigUpdateImportComplexType implements java.io.Serializable {

    private String _importDir;
    private String _backupDir;
    private String _failedDir;

    public ConfigUpdateImportComplexType() {
        super();
    }

    public String getBackupDir() {
        return this._backupDir;
    }

    public String getFailedDir() {
        return this._failedDir;
    }

    public String getImportDir() {
        return this._importDir;
    }

    /**
     * Returns false instead of throwing when a ValidationException occurs, for example while any
     * of the three directories is still null.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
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

    public void setBackupDir(final String backupDir) {
        this._backupDir = backupDir;
    }

    public void setFailedDir(final String failedDir) {
        this._failedDir = failedDir;
    }

    public void setImportDir(final String importDir) {
        this._importDir = importDir;
    }

    /**
     * Builds a new instance from the XML read through the given reader and casts Castor's result
     * to this type.
     */
    public static ConfigUpdateImportComplexType unmarshalConfigUpdateImportComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (ConfigUpdateImportComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(ConfigUpdateImportComplexType.class, reader);
    }

    /**
     * Runs the checks defined in the descriptor and throws on the first one that fails.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        new org.exolab.castor.xml.Validator().validate(this);
    }

}
