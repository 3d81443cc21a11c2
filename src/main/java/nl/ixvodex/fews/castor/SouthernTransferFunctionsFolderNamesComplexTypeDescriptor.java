/*
 * Maps the five directory-path strings of SouthernTransferFunctionsFolderNamesComplexType to XML
 * child elements for Castor marshalling and unmarshalling. The constructor registers one field
 * descriptor per element, and each descriptor reads and writes the bean through its getter and
 * setter method references. The type's class, XML name and namespace come from the overridden
 * getters below rather than from setters in the constructor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for SouthernTransferFunctionsFolderNamesComplexType: the module directory and its config, import, export and work directories. Every element is in the namespace http://www.ixvodex.nl/fews.
 */
public class SouthernTransferFunctionsFolderNamesComplexTypeDescriptor extends XMLClassDescriptorImpl {

	/**
	 * Descriptors are added in the order moduleDir, configDir, importDir, exportDir, workDir. No
	 * compositor and no field validator are set in this constructor, unlike the other descriptors
	 * in this package.
	 */
	public SouthernTransferFunctionsFolderNamesComplexTypeDescriptor() {
		super();
		XMLFieldDescriptorImpl desc;

		// The Java field name keeps its underscore and the XML element name drops it;
		// NodeType.Element makes the value a child element rather than an attribute.
		desc = new XMLFieldDescriptorImpl(String.class, "_moduleDir", "moduleDir", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(SouthernTransferFunctionsFolderNamesComplexType::getModuleDir, SouthernTransferFunctionsFolderNamesComplexType::setModuleDir));
		// All five fields are single String values, and each is marked immutable.
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		// The one desc variable is reused for every field, so each descriptor must be added before
		// desc is reassigned.
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_configDir", "configDir", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(SouthernTransferFunctionsFolderNamesComplexType::getConfigDir, SouthernTransferFunctionsFolderNamesComplexType::setConfigDir));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_importDir", "importDir", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(SouthernTransferFunctionsFolderNamesComplexType::getImportDir, SouthernTransferFunctionsFolderNamesComplexType::setImportDir));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_exportDir", "exportDir", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(SouthernTransferFunctionsFolderNamesComplexType::getExportDir, SouthernTransferFunctionsFolderNamesComplexType::setExportDir));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_workDir", "workDir", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(SouthernTransferFunctionsFolderNamesComplexType::getWorkDir, SouthernTransferFunctionsFolderNamesComplexType::setWorkDir));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
	}

	/**
	 * Returns null, so no access mode is given for this type.
	 */
	@Override
	public AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Returns null because no parent class descriptor is declared.
	 */
	@Override
	public ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * Returns null because no field serves as identity.
	 */
	@Override
	public FieldDescriptor getIdentity() {
		return null;
	}

	/**
	 * The bean class that this descriptor reads into and writes from.
	 */
	@Override
	public Class getJavaClass() {
		return SouthernTransferFunctionsFolderNamesComplexType.class;
	}

	/**
	 * No prefix is fixed here.
	 */
	@Override
	public String getNameSpacePrefix() {
		return null;
	}

	/**
	 * Kept equal to the URI set on each field descriptor above, so the type and its elements share
	 * one namespace.
	 */
	@Override
	public String getNameSpaceURI() {
		return "http://www.ixvodex.nl/fews";
	}

	/**
	 * The XML name is the complex type's own name.
	 */
	@Override
	public String getXMLName() {
		return "SouthernTransferFunctionsFolderNamesComplexType";
	}
}
