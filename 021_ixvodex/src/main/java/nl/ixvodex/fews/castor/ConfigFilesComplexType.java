package nl.ixvodex.fews.castor;

/**
 * Class ConfigFilesComplexType.
 */
@SuppressWarnings("all")
public class ConfigFilesComplexType implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Region config files
     */
    private nl.ixvodex.fews.castor.RegionConfigFileComplexType _regionConfigFiles;

    /**
     * Field _idMapFiles
     */
    private nl.ixvodex.fews.castor.IdMapFilesComplexType _idMapFiles;

    /**
     * Field _unitConversionsFiles
     */
    private nl.ixvodex.fews.castor.UnitConversionsFilesComplexType _unitConversionsFiles;

    /**
     * Field _flagConversionsFiles
     */
    private nl.ixvodex.fews.castor.FlagConversionsFilesComplexType _flagConversionsFiles;

    /**
     * Field _workflowConfigFiles
     */
    private nl.ixvodex.fews.castor.WorkFlowConfigFilesComplexType _workflowConfigFiles;

    /**
     * Field _workflowConfigFile
     */
    private nl.ixvodex.fews.castor.ConfigFileComplexType _workflowConfigFile;

    /**
     * Field _moduleConfigFiles
     */
    private nl.ixvodex.fews.castor.ModuleConfigFilesComplexType _moduleConfigFiles;

    /**
     * Field _moduleParameterFiles
     */
    private nl.ixvodex.fews.castor.ModuleParameterFilesComplexType _moduleParameterFiles;

    /**
     * Field _moduleDataSetFiles
     */
    private nl.ixvodex.fews.castor.ModuleDataSetFilesComplexType _moduleDataSetFiles;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConfigFilesComplexType() {
        // Nothing is created here. All nine child fields start null, and each getter returns null
        // until its setter is called or unmarshalling fills the field.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'flagConversionsFiles'.
     * 
     * @return the value of field 'FlagConversionsFiles'.
     */
    public nl.ixvodex.fews.castor.FlagConversionsFilesComplexType getFlagConversionsFiles(
    ) {
        // Returns the held object itself, not a copy, so changes made through it show up in this
        // instance. Every getter below behaves the same way.
        return this._flagConversionsFiles;
    }

    /**
     * Returns the value of field 'idMapFiles'.
     * 
     * @return the value of field 'IdMapFiles'.
     */
    public nl.ixvodex.fews.castor.IdMapFilesComplexType getIdMapFiles(
    ) {
        return this._idMapFiles;
    }

    /**
     * Returns the value of field 'moduleConfigFiles'.
     * 
     * @return the value of field 'ModuleConfigFiles'.
     */
    public nl.ixvodex.fews.castor.ModuleConfigFilesComplexType getModuleConfigFiles(
    ) {
        return this._moduleConfigFiles;
    }

    /**
     * Returns the value of field 'moduleDataSetFiles'.
     * 
     * @return the value of field 'ModuleDataSetFiles'.
     */
    public nl.ixvodex.fews.castor.ModuleDataSetFilesComplexType getModuleDataSetFiles(
    ) {
        return this._moduleDataSetFiles;
    }

    /**
     * Returns the value of field 'moduleParameterFiles'.
     * 
     * @return the value of field 'ModuleParameterFiles'.
     */
    public nl.ixvodex.fews.castor.ModuleParameterFilesComplexType getModuleParameterFiles(
    ) {
        return this._moduleParameterFiles;
    }

    /**
     * Returns the value of field 'regionConfigFiles'. The field
     * 'regionConfigFiles' has the following description: Region
     * config files
     * 
     * @return the value of field 'RegionConfigFiles'.
     */
    public nl.ixvodex.fews.castor.RegionConfigFileComplexType getRegionConfigFiles(
    ) {
        return this._regionConfigFiles;
    }

    /**
     * Returns the value of field 'unitConversionsFiles'.
     * 
     * @return the value of field 'UnitConversionsFiles'.
     */
    public nl.ixvodex.fews.castor.UnitConversionsFilesComplexType getUnitConversionsFiles(
    ) {
        return this._unitConversionsFiles;
    }

    /**
     * Returns the value of field 'workflowConfigFile'.
     * 
     * @return the value of field 'WorkflowConfigFile'.
     */
    public nl.ixvodex.fews.castor.ConfigFileComplexType getWorkflowConfigFile(
    ) {
        // workflowConfigFile and workflowConfigFiles are separate fields of different types.
        // Setting one leaves the other as it was.
        return this._workflowConfigFile;
    }

    /**
     * Returns the value of field 'workflowConfigFiles'.
     * 
     * @return the value of field 'WorkflowConfigFiles'.
     */
    public nl.ixvodex.fews.castor.WorkFlowConfigFilesComplexType getWorkflowConfigFiles(
    ) {
        return this._workflowConfigFiles;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only a ValidationException becomes false here. Other exceptions from validate still
            // propagate.
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Writes this object as XML text to out. The declared ValidationException can come from
        // this call as well as the MarshalException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Gives the same output, delivered as SAX events to the handler instead of text.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'flagConversionsFiles'.
     * 
     * @param flagConversionsFiles the value of field
     * 'flagConversionsFiles'.
     */
    public void setFlagConversionsFiles(
            final nl.ixvodex.fews.castor.FlagConversionsFilesComplexType flagConversionsFiles) {
        // Stores the given reference as it is, and passing null clears the field. All setters
        // below behave the same way.
        this._flagConversionsFiles = flagConversionsFiles;
    }

    /**
     * Sets the value of field 'idMapFiles'.
     * 
     * @param idMapFiles the value of field 'idMapFiles'.
     */
    public void setIdMapFiles(
            final nl.ixvodex.fews.castor.IdMapFilesComplexType idMapFiles) {
        this._idMapFiles = idMapFiles;
    }

    /**
     * Sets the value of field 'moduleConfigFiles'.
     * 
     * @param moduleConfigFiles the value of field
     * 'moduleConfigFiles'.
     */
    public void setModuleConfigFiles(
            final nl.ixvodex.fews.castor.ModuleConfigFilesComplexType moduleConfigFiles) {
        this._moduleConfigFiles = moduleConfigFiles;
    }

    /**
     * Sets the value of field 'moduleDataSetFiles'.
     * 
     * @param moduleDataSetFiles the value of field
     * 'moduleDataSetFiles'.
     */
    public void setModuleDataSetFiles(
            final nl.ixvodex.fews.castor.ModuleDataSetFilesComplexType moduleDataSetFiles) {
        this._moduleDataSetFiles = moduleDataSetFiles;
    }

    /**
     * Sets the value of field 'moduleParameterFiles'.
     * 
     * @param moduleParameterFiles the value of field
     * 'moduleParameterFiles'.
     */
    public void setModuleParameterFiles(
            final nl.ixvodex.fews.castor.ModuleParameterFilesComplexType moduleParameterFiles) {
        this._moduleParameterFiles = moduleParameterFiles;
    }

    /**
     * Sets the value of field 'regionConfigFiles'. The field
     * 'regionConfigFiles' has the following description: Region
     * config files
     * 
     * @param regionConfigFiles the value of field
     * 'regionConfigFiles'.
     */
    public void setRegionConfigFiles(
            final nl.ixvodex.fews.castor.RegionConfigFileComplexType regionConfigFiles) {
        this._regionConfigFiles = regionConfigFiles;
    }

    /**
     * Sets the value of field 'unitConversionsFiles'.
     * 
     * @param unitConversionsFiles the value of field
     * 'unitConversionsFiles'.
     */
    public void setUnitConversionsFiles(
            final nl.ixvodex.fews.castor.UnitConversionsFilesComplexType unitConversionsFiles) {
        this._unitConversionsFiles = unitConversionsFiles;
    }

    /**
     * Sets the value of field 'workflowConfigFile'.
     * 
     * @param workflowConfigFile the value of field
     * 'workflowConfigFile'.
     */
    public void setWorkflowConfigFile(
            final nl.ixvodex.fews.castor.ConfigFileComplexType workflowConfigFile) {
        this._workflowConfigFile = workflowConfigFile;
    }

    /**
     * Sets the value of field 'workflowConfigFiles'.
     * 
     * @param workflowConfigFiles the value of field
     * 'workflowConfigFiles'.
     */
    public void setWorkflowConfigFiles(
            final nl.ixvodex.fews.castor.WorkFlowConfigFilesComplexType workflowConfigFiles) {
        this._workflowConfigFiles = workflowConfigFiles;
    }

    /**
     * Method unmarshalConfigFilesComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ConfigFilesComplexType
     */
    public static nl.ixvodex.fews.castor.ConfigFilesComplexType unmarshalConfigFilesComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Reads one ConfigFilesComplexType from reader. The cast relies on the class passed to
        // unmarshal.
        return (nl.ixvodex.fews.castor.ConfigFilesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ConfigFilesComplexType.class, reader);
    }

    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is made on each call. isValid relies on this throwing
        // ValidationException when the object fails its rules.
        validator.validate(this);
    }

}
