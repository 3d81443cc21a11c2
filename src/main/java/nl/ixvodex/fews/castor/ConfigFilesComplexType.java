package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Holder for the sections of a config file set, each a single child object. Every field starts
 * null and the setters accept null, so callers must check each getter's result.
 */
public class ConfigFilesComplexType implements java.io.Serializable {
	
	private RegionConfigFileComplexType _regionConfigFiles;
	
	private IdMapFilesComplexType _idMapFiles;
	
	private UnitConversionsFilesComplexType _unitConversionsFiles;
	
	private FlagConversionsFilesComplexType _flagConversionsFiles;
	
	private WorkFlowConfigFilesComplexType _workflowConfigFiles;
	
	/**
	 * Separate from _workflowConfigFiles: this holds one ConfigFileComplexType, that one a
	 * WorkFlowConfigFilesComplexType, and both can be set at the same time.
	 */
	private ConfigFileComplexType _workflowConfigFile;
	
	private ModuleConfigFilesComplexType _moduleConfigFiles;
	
	private ModuleParameterFilesComplexType _moduleParameterFiles;
	
	private ModuleDataSetFilesComplexType _moduleDataSetFiles;
	
	public ConfigFilesComplexType() {
		super();
	}
	
	/**
	 * @return the value of field 'flagConversionsFiles'.
	 */
	public FlagConversionsFilesComplexType getFlagConversionsFiles() {
		return this._flagConversionsFiles;
	}
	
	/**
	 * @return the value of field 'idMapFiles'.
	 */
	public IdMapFilesComplexType getIdMapFiles() {
		return this._idMapFiles;
	}
	
	/**
	 * @return the value of field 'moduleConfigFiles'.
	 */
	public ModuleConfigFilesComplexType getModuleConfigFiles() {
		return this._moduleConfigFiles;
	}
	
	/**
	 * @return the value of field 'moduleDataSetFiles'.
	 */
	public ModuleDataSetFilesComplexType getModuleDataSetFiles() {
		return this._moduleDataSetFiles;
	}
	
	/**
	 * @return the value of field 'moduleParameterFiles'.
	 */
	public ModuleParameterFilesComplexType getModuleParameterFiles() {
		return this._moduleParameterFiles;
	}
	
	/**
	 * @return the value of field 'regionConfigFiles'.
	 */
	public RegionConfigFileComplexType getRegionConfigFiles() {
		return this._regionConfigFiles;
	}
	
	/**
	 * @return the value of field 'unitConversionsFiles'.
	 */
	public UnitConversionsFilesComplexType getUnitConversionsFiles() {
		return this._unitConversionsFiles;
	}
	
	/**
	 * @return the value of field 'workflowConfigFile'.
	 */
	public ConfigFileComplexType getWorkflowConfigFile() {
		return this._workflowConfigFile;
	}
	
	/**
	 * @return the value of field 'workflowConfigFiles'.
	 */
	public WorkFlowConfigFilesComplexType getWorkflowConfigFiles() {
		return this._workflowConfigFiles;
	}
	
	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Any ValidationException maps to false and its message is dropped; call validate() to get
		// the reason.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}
	
	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Castor finds ConfigFilesComplexTypeDescriptor by name and takes the element names and
		// their order from it.
		Marshaller.marshal(this, out);
	}
	
	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
	throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}
	
	/**
	 * Sets the value of field 'flagConversionsFiles'.
	 * 
	 * @param flagConversionsFiles the value of field
	 * 'flagConversionsFiles'.
	 */
	public void setFlagConversionsFiles(FlagConversionsFilesComplexType flagConversionsFiles) {
		this._flagConversionsFiles = flagConversionsFiles;
	}
	
	/**
	 * Sets the value of field 'idMapFiles'.
	 * 
	 * @param idMapFiles the value of field 'idMapFiles'.
	 */
	public void setIdMapFiles(IdMapFilesComplexType idMapFiles) {
		this._idMapFiles = idMapFiles;
	}
	
	/**
	 * Sets the value of field 'moduleConfigFiles'.
	 * 
	 * @param moduleConfigFiles the value of field 'moduleConfigFiles'.
	 */
	public void setModuleConfigFiles(ModuleConfigFilesComplexType moduleConfigFiles) {
		this._moduleConfigFiles = moduleConfigFiles;
	}
	
	/**
	 * Sets the value of field 'moduleDataSetFiles'.
	 * 
	 * @param moduleDataSetFiles the value of field
	 * 'moduleDataSetFiles'.
	 */
	public void setModuleDataSetFiles(ModuleDataSetFilesComplexType moduleDataSetFiles) {
		this._moduleDataSetFiles = moduleDataSetFiles;
	}
	
	/**
	 * Sets the value of field 'moduleParameterFiles'.
	 * 
	 * @param moduleParameterFiles the value of field
	 * 'moduleParameterFiles'.
	 */
	public void setModuleParameterFiles(ModuleParameterFilesComplexType moduleParameterFiles) {
		this._moduleParameterFiles = moduleParameterFiles;
	}
	
	/**
	 * Sets the value of field 'regionConfigFiles'.
	 * 
	 * @param regionConfigFiles the value of field
	 * 'regionConfigFiles'.
	 */
	public void setRegionConfigFiles(RegionConfigFileComplexType regionConfigFiles) {
		this._regionConfigFiles = regionConfigFiles;
	}
	
	/**
	 * Sets the value of field 'unitConversionsFiles'.
	 * 
	 * @param unitConversionsFiles the value of field
	 * 'unitConversionsFiles'.
	 */
	public void setUnitConversionsFiles(UnitConversionsFilesComplexType unitConversionsFiles) {
		this._unitConversionsFiles = unitConversionsFiles;
	}
	
	/**
	 * Sets the value of field 'workflowConfigFile'.
	 * 
	 * @param workflowConfigFile the value of field
	 * 'workflowConfigFile'.
	 */
	public void setWorkflowConfigFile(ConfigFileComplexType workflowConfigFile) {
		this._workflowConfigFile = workflowConfigFile;
	}
	
	/**
	 * Sets the value of field 'workflowConfigFiles'.
	 * 
	 * @param workflowConfigFiles the value of field
	 * 'workflowConfigFiles'.
	 */
	public void setWorkflowConfigFiles(WorkFlowConfigFilesComplexType workflowConfigFiles) {
		this._workflowConfigFiles = workflowConfigFiles;
	}
	
	/**
	 * Method unmarshalConfigFilesComplexType.
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.ConfigFilesComplexType unmarshalConfigFilesComplexType(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Static factory returning a new object built from the reader; it does not fill an
		// existing instance.
		return (nl.ixvodex.fews.castor.ConfigFilesComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ConfigFilesComplexType.class,
				reader);
	}
	
	/**
	 * Method validate.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator on every call, checking this object against the field validators in its
		// descriptor.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
	
}
