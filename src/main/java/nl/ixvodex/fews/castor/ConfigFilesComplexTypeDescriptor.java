/*
 * Tells Castor how ConfigFilesComplexType maps to XML: its type name, its namespace, and nine
 * child elements in a sequence, one for each field of the bound class. The constructor registers
 * each child with a field descriptor whose handler reads and writes the field through the bound
 * class's getter and setter. That handler also creates the child object with the child type's
 * no-argument constructor. Castor's marshalling, unmarshalling and validation use these registered
 * entries, and the overridden getters only report values fixed here, with null for prefix,
 * identity, access mode and parent descriptor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;

/**
 * Class ConfigFilesComplexTypeDescriptor.
 * 
 */
public class ConfigFilesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl{
	
	/**
	 * Never assigned, so getNameSpacePrefix returns null.
	 */
	private java.lang.String nsPrefix;
	private java.lang.String nsURI;
	private java.lang.String xmlName;
	/**
	 * Never assigned, so getIdentity reports that the type has no identity field.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;
	
	
	public ConfigFilesComplexTypeDescriptor() {
		super();
		// Every child element below is given this same URI, so all nine children sit in one
		// namespace with their parent.
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "ConfigFilesComplexType";
		
		// Marks the children as an ordered sequence whose order is the order of the
		// addFieldDescriptor calls below, so reordering those blocks changes the expected element
		// order.
		setCompositorAsSequence();
		// Both locals are reused for all nine children, and each new descriptor replaces the
		// previous reference only after that one has been registered.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
		org.exolab.castor.xml.FieldValidator      fieldValidator = null;
		
		//-- initialize element descriptors
		
		//-- _regionConfigFiles
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RegionConfigFileComplexType.class, "_regionConfigFiles", "regionConfigFiles", org.exolab.castor.xml.NodeType.Element);
		// The handler takes three method references: the getter supplies the value when
		// marshalling, the setter stores it when unmarshalling, and the constructor reference
		// creates the RegionConfigFileComplexType child.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(ConfigFilesComplexType::getRegionConfigFiles,
				ConfigFilesComplexType::setRegionConfigFiles, RegionConfigFileComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Single-valued, so the element maps to one plain field rather than a list.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		//-- validation code for: _regionConfigFiles
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// The validator is attached after addFieldDescriptor and still takes effect, because the
		// registered descriptor is this same desc object.
		desc.setValidator(fieldValidator);
		//-- _idMapFiles
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.IdMapFilesComplexType.class, "_idMapFiles", "idMapFiles", org.exolab.castor.xml.NodeType.Element);
		// Same pattern for idMapFiles: getter, setter and IdMapFilesComplexType constructor, each
		// matched to that one element.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(ConfigFilesComplexType::getIdMapFiles,
				ConfigFilesComplexType::setIdMapFiles, IdMapFilesComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		//-- validation code for: _idMapFiles
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _unitConversionsFiles
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.UnitConversionsFilesComplexType.class, "_unitConversionsFiles", "unitConversionsFiles", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(ConfigFilesComplexType::getUnitConversionsFiles,
				ConfigFilesComplexType::setUnitConversionsFiles, UnitConversionsFilesComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		//-- validation code for: _unitConversionsFiles
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _flagConversionsFiles
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FlagConversionsFilesComplexType.class, "_flagConversionsFiles", "flagConversionsFiles", org.exolab.castor.xml.NodeType.Element);
		// The flag conversions entry follows the unit conversions entry, and that position in the
		// sequence is its expected place in the XML.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(ConfigFilesComplexType::getFlagConversionsFiles,
				ConfigFilesComplexType::setFlagConversionsFiles, FlagConversionsFilesComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		//-- validation code for: _flagConversionsFiles
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _workflowConfigFiles
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WorkFlowConfigFilesComplexType.class, "_workflowConfigFiles", "workflowConfigFiles", org.exolab.castor.xml.NodeType.Element);
		// The workflowConfigFiles entry holds a WorkFlowConfigFilesComplexType, while the next
		// entry, workflowConfigFile, holds a single ConfigFileComplexType. Field and element names
		// differ only by the trailing s, so these two handlers must not be swapped.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(ConfigFilesComplexType::getWorkflowConfigFiles,
				ConfigFilesComplexType::setWorkflowConfigFiles, WorkFlowConfigFilesComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		//-- validation code for: _workflowConfigFiles
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _workflowConfigFile
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConfigFileComplexType.class, "_workflowConfigFile", "workflowConfigFile", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(ConfigFilesComplexType::getWorkflowConfigFile,
				ConfigFilesComplexType::setWorkflowConfigFile, ConfigFileComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		//-- validation code for: _workflowConfigFile
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _moduleConfigFiles
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleConfigFilesComplexType.class, "_moduleConfigFiles", "moduleConfigFiles", org.exolab.castor.xml.NodeType.Element);
		// Module config, parameter and data set files follow in that order as the last three
		// children of the sequence.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(ConfigFilesComplexType::getModuleConfigFiles,
				ConfigFilesComplexType::setModuleConfigFiles, ModuleConfigFilesComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		//-- validation code for: _moduleConfigFiles
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _moduleParameterFiles
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleParameterFilesComplexType.class, "_moduleParameterFiles", "moduleParameterFiles", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(ConfigFilesComplexType::getModuleParameterFiles,
				ConfigFilesComplexType::setModuleParameterFiles, ModuleParameterFilesComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		//-- validation code for: _moduleParameterFiles
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _moduleDataSetFiles
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleDataSetFilesComplexType.class, "_moduleDataSetFiles", "moduleDataSetFiles", org.exolab.castor.xml.NodeType.Element);
		// The final registration, so moduleDataSetFiles comes after every other child in the
		// sequence.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(ConfigFilesComplexType::getModuleDataSetFiles,
				ConfigFilesComplexType::setModuleDataSetFiles, ModuleDataSetFilesComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		//-- validation code for: _moduleDataSetFiles
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
	} //-- nl.ixvodex.fews.castor.ConfigFilesComplexTypeDescriptor()
	
	
	
	//-----------/
	//- Methods -/
	//-----------/
	
	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		// Returns null, so no access mode is declared for this class.
		return null;
	} //-- org.exolab.castor.mapping.AccessMode getAccessMode() 
	
	/**
	 * Method getExtends.
	 * 
	 * @return the extends of this class.
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		// Returns null, so the described class has no parent class descriptor.
		return null;
	} //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 
	
	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no
	 * identity.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// Always null, since identity is never assigned.
		return identity;
	} //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 
	
	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public java.lang.Class getJavaClass() {
		// Ties this descriptor to ConfigFilesComplexType, the class whose getters, setters and
		// fields the handlers above use.
		return nl.ixvodex.fews.castor.ConfigFilesComplexType.class;
	} //-- java.lang.Class getJavaClass() 
	
	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	} //-- java.lang.String getNameSpacePrefix() 
	
	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and
	 * unmarshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpaceURI() {
		// The URI fixed in the constructor, the same one given to every child element.
		return nsURI;
	} //-- java.lang.String getNameSpaceURI() 
	
	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 * ClassDescriptor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// This descriptor acts as its own TypeValidator, so class validation runs
		// XMLClassDescriptorImpl's checks over the registered field descriptors and their
		// validators.
		return this;
	} //-- org.exolab.castor.xml.TypeValidator getValidator() 
	
	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName() {
		// Returns the complex type name set in the constructor.
		return xmlName;
	} //-- java.lang.String getXMLName() 
	
}
