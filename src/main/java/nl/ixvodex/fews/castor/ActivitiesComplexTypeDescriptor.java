package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;

/**
 * Class ActivitiesComplexTypeDescriptor.
 */
public class ActivitiesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	/**
	 * Never assigned in this class, so getNameSpacePrefix returns null and this descriptor fixes
	 * no prefix.
	 */
	private java.lang.String nsPrefix;

	private java.lang.String nsURI;

	private java.lang.String xmlName;

	/**
	 * Never assigned, so getIdentity always returns null: this type has no identity field.
	 */
	private XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ActivitiesComplexTypeDescriptor() {
		// Registers one optional, single-valued child element for each activity phase. Each is in
		// the fews namespace, and each is created through its own no-arg constructor when read.
		super();
		xmlName = "ActivitiesComplexType";
		nsURI = "http://www.ixvodex.nl/fews";
		// The children form a sequence. The order of the addFieldDescriptor calls below is the
		// element order, from startUpActivities through shutDownActivities. Reordering the blocks
		// changes the expected document layout.
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl  elemDesc;
		org.exolab.castor.xml.FieldValidator       fieldValidator;

		//-- initialize element descriptors

		//-- _startUpActivities
		elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StartUpActivitiesComplexType.class, "_startUpActivities", "startUpActivities", org.exolab.castor.xml.NodeType.Element);
		// When unmarshalling, the third argument builds a fresh child object, which is then passed
		// to the setter.
		elemDesc.setHandler(new XmlFieldGetterSetterNewInstance(ActivitiesComplexType::getStartUpActivities,
				ActivitiesComplexType::setStartUpActivities, StartUpActivitiesComplexType::new));
		elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// At most one startUpActivities element; the field holds a single object, not a
		// collection.
		elemDesc.setMultivalued(false);
		addFieldDescriptor(elemDesc);
		
		//-- validation code for: _startUpActivities
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// No minOccurs is set, unlike the required activity choice in
		// ActivityComplexTypeDescriptor, so this element may be absent. The same holds for the
		// five phases below.
		elemDesc.setValidator(fieldValidator);
		
		//-- _exportActivities
		elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportActivitiesComplexType.class, "_exportActivities", "exportActivities", org.exolab.castor.xml.NodeType.Element);
		elemDesc.setHandler(new XmlFieldGetterSetterNewInstance(ActivitiesComplexType::getExportActivities,
				ActivitiesComplexType::setExportActivities, ExportActivitiesComplexType::new));
		elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		elemDesc.setMultivalued(false);
		addFieldDescriptor(elemDesc);
		
		//-- validation code for: _exportActivities
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		elemDesc.setValidator(fieldValidator);
		
		//-- _waitActivities
		elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WaitActivitiesComplexType.class, "_waitActivities", "waitActivities", org.exolab.castor.xml.NodeType.Element);
		elemDesc.setHandler(new XmlFieldGetterSetterNewInstance(ActivitiesComplexType::getWaitActivities,
				ActivitiesComplexType::setWaitActivities, WaitActivitiesComplexType::new));
		elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		elemDesc.setMultivalued(false);
		addFieldDescriptor(elemDesc);
		
		//-- validation code for: _waitActivities
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		elemDesc.setValidator(fieldValidator);
		
		//-- _executeActivities
		elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExecuteActivitiesComplexType.class, "_executeActivities", "executeActivities", org.exolab.castor.xml.NodeType.Element);
		elemDesc.setHandler(new XmlFieldGetterSetterNewInstance(ActivitiesComplexType::getExecuteActivities,
				ActivitiesComplexType::setExecuteActivities, ExecuteActivitiesComplexType::new));
		elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		elemDesc.setMultivalued(false);
		addFieldDescriptor(elemDesc);
		
		//-- validation code for: _executeActivities
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		elemDesc.setValidator(fieldValidator);
		
		//-- _importActivities
		elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportActivitiesComplexType.class, "_importActivities", "importActivities", org.exolab.castor.xml.NodeType.Element);
		elemDesc.setHandler(new XmlFieldGetterSetterNewInstance(ActivitiesComplexType::getImportActivities,
				ActivitiesComplexType::setImportActivities, ImportActivitiesComplexType::new));
		elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		elemDesc.setMultivalued(false);
		addFieldDescriptor(elemDesc);
		
		//-- validation code for: _importActivities
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		elemDesc.setValidator(fieldValidator);
		
		//-- _shutDownActivities
		elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ShutDownActivitiesComplexType.class, "_shutDownActivities", "shutDownActivities", org.exolab.castor.xml.NodeType.Element);
		elemDesc.setHandler(new XmlFieldGetterSetterNewInstance(ActivitiesComplexType::getShutDownActivities,
				ActivitiesComplexType::setShutDownActivities, ShutDownActivitiesComplexType::new));
		elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		elemDesc.setMultivalued(false);
		addFieldDescriptor(elemDesc);
		
		//-- validation code for: _shutDownActivities
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		elemDesc.setValidator(fieldValidator);
		
	} //-- nl.ixvodex.fews.castor.ActivitiesComplexTypeDescriptor()

	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode(
	) {
		// Null means this class declares no access mode.
		return null;
	} //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

	/**
	 * Method getExtends.
	 * 
	 * @return the extends.
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends(
	) {
		// ActivitiesComplexType is not described as extending another type, so there is no parent
		// descriptor.
		return null;
	} //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no
	 * identity.
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity(
	) {
		return identity;
	} //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	public java.lang.Class getJavaClass(
	) {
		// Ties this descriptor to ActivitiesComplexType. A mismatch here would pair the field
		// handlers with the wrong class.
		return nl.ixvodex.fews.castor.ActivitiesComplexType.class;
	} //-- java.lang.Class getJavaClass() 

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	public java.lang.String getNameSpacePrefix(
	) {
		return nsPrefix;
	} //-- java.lang.String getNameSpacePrefix() 

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and
	 * unmarshaling as XML.
	 */
	public java.lang.String getNameSpaceURI(
	) {
		return nsURI;
	} //-- java.lang.String getNameSpaceURI() 

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 * ClassDescriptor.
	 */
	public org.exolab.castor.xml.TypeValidator getValidator(
	) {
		// The descriptor doubles as the type validator, so validation runs the field validators
		// set up in the constructor.
		return this;
	} //-- org.exolab.castor.xml.TypeValidator getValidator() 

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	public java.lang.String getXMLName(
	) {
		return xmlName;
	} //-- java.lang.String getXMLName() 

}
