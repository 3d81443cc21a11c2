/*
 * Holds an archive database section: a nested export section, the archive root folder and two
 * thread counts, read from and written to XML through Castor. The two counts are primitive ints,
 * so each is paired with a flag that its setter raises. The flag, not the value, tells whether a
 * count was ever given. The rules that validate checks are declared in
 * GeneralArchiveDatabaseSectionComplexTypeDescriptor.
 */
package nl.ixvodex.fews.castor;

public class GeneralArchiveDatabaseSectionComplexType implements java.io.Serializable {
    private GeneralExportToArchiveDatabaseSection _generalExportToArchiveDatabaseSection;
    private String _archiveRootFolder;
    private int _numberOfDatabaseThreads;
    /**
     * Stays false until setNumberOfDatabaseThreads is called; no method in this class lowers it
     * again.
     */
    private boolean _has_numberOfDatabaseThreads;
    private int _numberOfNetcdfReadThreads;
    private boolean _has_numberOfNetcdfReadThreads;

    public GeneralArchiveDatabaseSectionComplexType() {
        super();
    }

    public String getArchiveRootFolder() {
        return this._archiveRootFolder;
    }

    public GeneralExportToArchiveDatabaseSection getGeneralExportToArchiveDatabaseSection() {
        return this._generalExportToArchiveDatabaseSection;
    }

    /**
     * Returns 0 while the count has never been set, so callers check hasNumberOfDatabaseThreads to
     * tell that case apart from a stored value.
     */
    public int getNumberOfDatabaseThreads() {
        return this._numberOfDatabaseThreads;
    }

    public int getNumberOfNetcdfReadThreads() {
        return this._numberOfNetcdfReadThreads;
    }

    public boolean hasNumberOfDatabaseThreads() {
        return this._has_numberOfDatabaseThreads;
    }

    public boolean hasNumberOfNetcdfReadThreads() {
        return this._has_numberOfNetcdfReadThreads;
    }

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

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setArchiveRootFolder(String archiveRootFolder) {
        this._archiveRootFolder = archiveRootFolder;
    }

    public void setGeneralExportToArchiveDatabaseSection(GeneralExportToArchiveDatabaseSection generalExportToArchiveDatabaseSection) {
        this._generalExportToArchiveDatabaseSection = generalExportToArchiveDatabaseSection;
    }

    /**
     * Stores any int and marks it present; a value below 1 is only rejected later, when validate
     * runs.
     */
    public void setNumberOfDatabaseThreads(int numberOfDatabaseThreads) {
        this._numberOfDatabaseThreads = numberOfDatabaseThreads;
        this._has_numberOfDatabaseThreads = true;
    }

    public void setNumberOfNetcdfReadThreads(int numberOfNetcdfReadThreads) {
        this._numberOfNetcdfReadThreads = numberOfNetcdfReadThreads;
        this._has_numberOfNetcdfReadThreads = true;
    }

    /**
     * Reads a whole document from the reader. Castor throws MarshalException for input it cannot
     * read and ValidationException for content that breaks the rules.
     */
    public static GeneralArchiveDatabaseSectionComplexType unmarshalGeneralArchiveDatabaseSectionComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (GeneralArchiveDatabaseSectionComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GeneralArchiveDatabaseSectionComplexType.class, reader);
    }

    /**
     * Creates a fresh Castor Validator on each call, which throws ValidationException when a rule
     * is broken, for example a thread count of 0.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
