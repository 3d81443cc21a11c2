package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Paths to folders used by STF module
 */
public class SouthernTransferFunctionsFolderNamesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Configuration directory containing TopoX format of inport
     * ingdostation list csv file, and STF specific files
     */
    private java.lang.String _configDir;

    /**
     * Random access storage directory where STF input and output
     * files will be archived into and recovered from during runti
     * me
     */
    private java.lang.String _workDir;

    /**
     * Directory
     */
    private java.lang.String _moduleDir;

    /**
     * Directory
     */
    private java.lang.String _importDir;

    /**
     * Directory used for export of results
     */
    private java.lang.String _exportDir;


      //----------------/
     //- Constructors -/
    //----------------/

    public SouthernTransferFunctionsFolderNamesComplexType() {
        // All five directory paths start as null. Nothing in this class checks that they are set,
        // exist or are directories.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'configDir'. The field
     * 'configDir' has the following description: Configuration
     * directory containing TopoX format of inport ingdostation
     * list csv file, and STF specific files
     * 
     * @return String
     * @return the value of field 'configDir'.
     */
    public java.lang.String getConfigDir()
    {
        return this._configDir;
    } //-- java.lang.String getConfigDir() 

    /**
     * Returns the value of field 'exportDir'. The field
     * 'exportDir' has the following description: Directory used
     * for export of results
     * 
     * @return String
     * @return the value of field 'exportDir'.
     */
    public java.lang.String getExportDir()
    {
        return this._exportDir;
    } //-- java.lang.String getExportDir() 

    /**
     * Returns the value of field 'importDir'. The field
     * 'importDir' has the following description: Directory
     * 
     * @return String
     * @return the value of field 'importDir'.
     */
    public java.lang.String getImportDir()
    {
        return this._importDir;
    } //-- java.lang.String getImportDir() 

    /**
     * Returns the value of field 'moduleDir'. The field
     * 'moduleDir' has the following description: Directory
     * 
     * @return String
     * @return the value of field 'moduleDir'.
     */
    public java.lang.String getModuleDir()
    {
        return this._moduleDir;
    } //-- java.lang.String getModuleDir() 

    /**
     * Returns the value of field 'workDir'. The field 'workDir'
     * has the following description: Random access storage
     * directory where STF input and output files will be archived
     * into and recovered from during runtime
     * 
     * @return String
     * @return the value of field 'workDir'.
     */
    public java.lang.String getWorkDir()
    {
        return this._workDir;
    } //-- java.lang.String getWorkDir() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Any validation failure becomes false and the exception detail is dropped. Call
            // validate() directly to learn which constraint failed.
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor writes this object as XML to the writer. A ValidationException aborts marshalling
        // when required content is missing or invalid.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // This variant sends the same XML as SAX events to the handler instead of writing text.
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'configDir'. The field 'configDir'
     * has the following description: Configuration directory
     * containing TopoX format of inport ingdostation list csv
     * file, and STF specific files
     * 
     * @param configDir the value of field 'configDir'.
     */
    public void setConfigDir(java.lang.String configDir)
    {
        // Paths are stored exactly as given, with no trimming, normalisation or existence check.
        // The same holds for the other directory setters.
        this._configDir = configDir;
    } //-- void setConfigDir(java.lang.String) 

    /**
     * Sets the value of field 'exportDir'. The field 'exportDir'
     * has the following description: Directory used for export of
     * results
     * 
     * @param exportDir the value of field 'exportDir'.
     */
    public void setExportDir(java.lang.String exportDir)
    {
        this._exportDir = exportDir;
    } //-- void setExportDir(java.lang.String) 

    /**
     * Sets the value of field 'importDir'. The field 'importDir'
     * has the following description: Directory
     * 
     * @param importDir the value of field 'importDir'.
     */
    public void setImportDir(java.lang.String importDir)
    {
        this._importDir = importDir;
    } //-- void setImportDir(java.lang.String) 

    /**
     * Sets the value of field 'moduleDir'. The field 'moduleDir'
     * has the following description: Directory
     * 
     * @param moduleDir the value of field 'moduleDir'.
     */
    public void setModuleDir(java.lang.String moduleDir)
    {
        this._moduleDir = moduleDir;
    } //-- void setModuleDir(java.lang.String) 

    /**
     * Sets the value of field 'workDir'. The field 'workDir' has
     * the following description: Random access storage directory
     * where STF input and output files will be archived into and
     * recovered from during runtime
     * 
     * @param workDir the value of field 'workDir'.
     */
    public void setWorkDir(java.lang.String workDir)
    {
        this._workDir = workDir;
    } //-- void setWorkDir(java.lang.String) 

    /**
     * Method unmarshalSouthernTransferFunctionsFolderNamesComplexType.
     * 
     * @param reader
     * @return SouthernTransferFunctionsFolderNamesComplexType
     */
    public static nl.ixvodex.fews.castor.SouthernTransferFunctionsFolderNamesComplexType unmarshalSouthernTransferFunctionsFolderNamesComplexType(
            java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds a new instance from the XML read from the reader. The cast holds because
        // this class is passed as the target type.
        return (nl.ixvodex.fews.castor.SouthernTransferFunctionsFolderNamesComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SouthernTransferFunctionsFolderNamesComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.SouthernTransferFunctionsFolderNamesComplexType unmarshalSouthernTransferFunctionsFolderNamesComplexType(java.io.Reader) 

    /**
     * Method validate.
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator checks this object against the constraints Castor holds for the class.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
