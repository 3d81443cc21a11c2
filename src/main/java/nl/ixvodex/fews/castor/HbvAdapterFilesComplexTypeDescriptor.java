/*
 * Tells Castor how HbvAdapterFilesComplexType maps to XML. The constructor registers eight
 * single-valued element descriptors, each wired to the bean through method references. Six carry
 * plain String file names. outputFileAsBinary is a primitive boolean handled together with its
 * presence methods. propertiesFile is a nested HbvModelPropertiesFilesComplexType. No descriptor
 * sets a required flag or a validator, so every element here may be absent. The overrides name the
 * Java class, the namespace URI and the XML type name.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for HbvAdapterFilesComplexType: the files in the adapter directory. Every
 * element is in the namespace http://www.ixvodex.nl/fews.
 */
public class HbvAdapterFilesComplexTypeDescriptor extends XMLClassDescriptorImpl {

	public HbvAdapterFilesComplexTypeDescriptor() {
		super();
		XMLFieldDescriptorImpl desc;

		// Each String element follows the same pattern: create the descriptor, attach a
		// getter/setter handler, mark it immutable, set the namespace, mark it single-valued, then
		// add it. Element descriptors are kept in the order they are added, which is the order
		// Castor uses when writing elements.
		desc = new XMLFieldDescriptorImpl(String.class, "_stateFile", "stateFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(HbvAdapterFilesComplexType::getStateFile, HbvAdapterFilesComplexType::setStateFile));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_inputFile", "inputFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(HbvAdapterFilesComplexType::getInputFile, HbvAdapterFilesComplexType::setInputFile));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_outputFile", "outputFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(HbvAdapterFilesComplexType::getOutputFile, HbvAdapterFilesComplexType::setOutputFile));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// The field type is the primitive boolean.class, so the handler cannot use null to mean
		// the element is absent.
		desc = new XMLFieldDescriptorImpl(boolean.class, "_outputFileAsBinary", "outputFileAsBinary", NodeType.Element);
		// Passes four method references: the getter, hasOutputFileAsBinary to tell whether a value
		// is present, the setter, and deleteOutputFileAsBinary to clear it.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(HbvAdapterFilesComplexType::getOutputFileAsBinary, HbvAdapterFilesComplexType::hasOutputFileAsBinary, HbvAdapterFilesComplexType::setOutputFileAsBinary, HbvAdapterFilesComplexType::deleteOutputFileAsBinary));
		// Unlike the String fields, this descriptor is not marked immutable.
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_damFlowFile", "damFlowFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(HbvAdapterFilesComplexType::getDamFlowFile, HbvAdapterFilesComplexType::setDamFlowFile));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_hbvInitializationFile", "hbvInitializationFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(HbvAdapterFilesComplexType::getHbvInitializationFile, HbvAdapterFilesComplexType::setHbvInitializationFile));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_diagnosticFile", "diagnosticFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(HbvAdapterFilesComplexType::getDiagnosticFile, HbvAdapterFilesComplexType::setDiagnosticFile));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// A nested complex type, described by its own descriptor class rather than read as text.
		desc = new XMLFieldDescriptorImpl(HbvModelPropertiesFilesComplexType.class, "_propertiesFile", "propertiesFile", NodeType.Element);
		// The third argument is a constructor reference, so the handler can create a fresh
		// HbvModelPropertiesFilesComplexType for the element's content.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(HbvAdapterFilesComplexType::getPropertiesFile, HbvAdapterFilesComplexType::setPropertiesFile, HbvModelPropertiesFilesComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
	}

	@Override
	public AccessMode getAccessMode() {
		return null;
	}

	@Override
	public ClassDescriptor getExtends() {
		return null;
	}

	@Override
	public FieldDescriptor getIdentity() {
		return null;
	}

	@Override
	public Class getJavaClass() {
		// Links this descriptor to the bean whose getters and setters the handlers above call.
		return HbvAdapterFilesComplexType.class;
	}

	@Override
	public String getNameSpacePrefix() {
		return null;
	}

	@Override
	public String getNameSpaceURI() {
		return "http://www.ixvodex.nl/fews";
	}

	@Override
	public String getXMLName() {
		return "HbvAdapterFilesComplexType";
	}
}
