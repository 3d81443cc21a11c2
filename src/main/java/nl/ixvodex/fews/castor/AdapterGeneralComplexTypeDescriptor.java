package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for AdapterGeneralComplexType: the directories, state file, diagnostics file and missing value of a module adapter. Every element is in the namespace http://www.ixvodex.nl/fews.
 */
public class AdapterGeneralComplexTypeDescriptor extends XMLClassDescriptorImpl {

	public AdapterGeneralComplexTypeDescriptor() {
		super();
		XMLFieldDescriptorImpl desc;

		desc = new XMLFieldDescriptorImpl(String.class, "_workDir", "workDir", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(AdapterGeneralComplexType::getWorkDir, AdapterGeneralComplexType::setWorkDir));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_importDir", "importDir", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(AdapterGeneralComplexType::getImportDir, AdapterGeneralComplexType::setImportDir));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_exportDir", "exportDir", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(AdapterGeneralComplexType::getExportDir, AdapterGeneralComplexType::setExportDir));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_stateFile", "stateFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(AdapterGeneralComplexType::getStateFile, AdapterGeneralComplexType::setStateFile));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_diagnosticFile", "diagnosticFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(AdapterGeneralComplexType::getDiagnosticFile, AdapterGeneralComplexType::setDiagnosticFile));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(Float.TYPE, "_missingValue", "missingValue", NodeType.Element);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(AdapterGeneralComplexType::getMissingValue, AdapterGeneralComplexType::hasMissingValue, AdapterGeneralComplexType::setMissingValue, AdapterGeneralComplexType::deleteMissingValue));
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
		return AdapterGeneralComplexType.class;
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
		return "AdapterGeneralComplexType";
	}
}
