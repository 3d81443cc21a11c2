/*
 * Tells Castor how ConfigUpdateCommandsComplexType maps to XML in the PI namespace: a version
 * attribute bound to getVersion and setVersion, followed by a repeated updateCommand element bound
 * to the list accessors. The constructor registers both field descriptors once. The overridden
 * getters then report a fixed class, namespace and XML name. The descriptor returns itself as
 * validator, so it checks instances against the field validators set up here.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class ConfigUpdateCommandsComplexTypeDescriptor: a configuration update script, an optional version
 * attribute and one or more updateCommand elements.
 */
public class ConfigUpdateCommandsComplexTypeDescriptor extends XMLClassDescriptorImpl {

	/**
	 * Together with nsURI, this is assigned once in the constructor and returned by getXMLName and
	 * getNameSpaceURI.
	 */
	private java.lang.String xmlName;

	/**
	 * No code in this class assigns nsPrefix or identity, so getNameSpacePrefix and getIdentity
	 * return null.
	 */
	private java.lang.String nsPrefix;

	private java.lang.String nsURI;

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public ConfigUpdateCommandsComplexTypeDescriptor() {
		super();
		this.nsURI = "http://www.ixvodex.nl/fews/PI";
		this.xmlName = "ConfigUpdateCommandsComplexType";
		this.setCompositorAsSequence();
		FieldValidator fieldValidator = null;

		// Its validator sets no occurrence bounds, and setRequired is not called for it, unlike
		// updateCommand below.
		XMLFieldDescriptorImpl attr = new XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", NodeType.Attribute);
		attr.setImmutable(true);
		attr.setHandler(new XmlFieldGetterSetter(ConfigUpdateCommandsComplexType::getVersion, ConfigUpdateCommandsComplexType::setVersion));
		addFieldDescriptor(attr);
		attr.setValidator(new FieldValidator());

		XMLFieldDescriptorImpl updateCommand = new XMLFieldDescriptorImpl(ConfigUpdateCommandComplexType.class, "_updateCommandList", "updateCommand", NodeType.Element);
		// The handler takes the list getter, the adder and the ConfigUpdateCommandComplexType
		// constructor; with setMultivalued below, the field is treated as a collection of
		// elements.
		updateCommand.setHandler(new XmlListFieldHandler<ConfigUpdateCommandsComplexType, ConfigUpdateCommandComplexType>(ConfigUpdateCommandsComplexType::getUpdateCommand,
				ConfigUpdateCommandsComplexType::addUpdateCommand, ConfigUpdateCommandComplexType::new));
		updateCommand.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		updateCommand.setRequired(true);
		updateCommand.setMultivalued(true);
		addFieldDescriptor(updateCommand);
		fieldValidator = new FieldValidator();
		// With a minimum of one occurrence, an instance whose update command list is empty fails
		// validation.
		fieldValidator.setMinOccurs(1);
		updateCommand.setValidator(fieldValidator);
	}

	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	@Override
	public java.lang.Class getJavaClass() {
		return ConfigUpdateCommandsComplexType.class;
	}

	@Override
	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	@Override
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	@Override
	public TypeValidator getValidator() {
		return this;
	}

	@Override
	public java.lang.String getXMLName() {
		return this.xmlName;
	}
}
