/*
 * Describes to Castor how SouthernTransferFunctionsFileNamesComplexType maps to XML: nine child
 * elements, all String-valued and all in one namespace. The constructor registers one descriptor
 * per element, each pairing an element name with getter and setter method references. Only
 * outputOutFile is repeatable; its values are collected into a list through an add method. The
 * overrides report the Java class and XML name, and return null for superclass, identity, access
 * mode and prefix.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for SouthernTransferFunctionsFileNamesComplexType: the file names the STF adapters read and write. Every element is in the namespace http://www.ixvodex.nl/fews.
 */
public class SouthernTransferFunctionsFileNamesComplexTypeDescriptor extends XMLClassDescriptorImpl {

	/**
	 * Elements are written in the order their descriptors are added here, so the outputOutFile
	 * entries come after outputXmlFile and before stfLogFile.
	 */
	public SouthernTransferFunctionsFileNamesComplexTypeDescriptor() {
		super();
		XMLFieldDescriptorImpl desc;

		// Each single-valued file name is stored and returned as one String through the setter and
		// getter.
		desc = new XMLFieldDescriptorImpl(String.class, "_inputXmlFile", "inputXmlFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(SouthernTransferFunctionsFileNamesComplexType::getInputXmlFile, SouthernTransferFunctionsFileNamesComplexType::setInputXmlFile));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_inputInpFile", "inputInpFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(SouthernTransferFunctionsFileNamesComplexType::getInputInpFile, SouthernTransferFunctionsFileNamesComplexType::setInputInpFile));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_configCsvFile", "configCsvFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(SouthernTransferFunctionsFileNamesComplexType::getConfigCsvFile, SouthernTransferFunctionsFileNamesComplexType::setConfigCsvFile));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_parameterCsvFile", "parameterCsvFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(SouthernTransferFunctionsFileNamesComplexType::getParameterCsvFile, SouthernTransferFunctionsFileNamesComplexType::setParameterCsvFile));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_ratingsCsvFile", "ratingsCsvFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(SouthernTransferFunctionsFileNamesComplexType::getRatingsCsvFile, SouthernTransferFunctionsFileNamesComplexType::setRatingsCsvFile));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_diagnosticFile", "diagnosticFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(SouthernTransferFunctionsFileNamesComplexType::getDiagnosticFile, SouthernTransferFunctionsFileNamesComplexType::setDiagnosticFile));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_outputXmlFile", "outputXmlFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(SouthernTransferFunctionsFileNamesComplexType::getOutputXmlFile, SouthernTransferFunctionsFileNamesComplexType::setOutputXmlFile));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// The Java field name is _outputOutFileList, while the element name is outputOutFile, one
		// element per list entry. On reading, each occurrence calls addOutputOutFile once, so
		// three outputOutFile elements give a list of three names in document order. On writing,
		// the list from getOutputOutFile produces one element per entry.
		desc = new XMLFieldDescriptorImpl(String.class, "_outputOutFileList", "outputOutFile", NodeType.Element);
		desc.setHandler(new XmlListFieldHandler<SouthernTransferFunctionsFileNamesComplexType, String>(SouthernTransferFunctionsFileNamesComplexType::getOutputOutFile, SouthernTransferFunctionsFileNamesComplexType::addOutputOutFile));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Marks the element as repeatable, which matches the list handler set above.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_stfLogFile", "stfLogFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(SouthernTransferFunctionsFileNamesComplexType::getStfLogFile, SouthernTransferFunctionsFileNamesComplexType::setStfLogFile));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
	}

	@Override
	public AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Null: there is no superclass descriptor, so these nine elements make up the whole content.
	 */
	@Override
	public ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * No identity field among the nine elements.
	 */
	@Override
	public FieldDescriptor getIdentity() {
		return null;
	}

	@Override
	public Class getJavaClass() {
		return SouthernTransferFunctionsFileNamesComplexType.class;
	}

	@Override
	public String getNameSpacePrefix() {
		// No prefix is fixed; the namespace URI alone qualifies the element names.
		return null;
	}

	@Override
	public String getNameSpaceURI() {
		// This literal has to stay equal to the URI set on each element descriptor in the
		// constructor.
		return "http://www.ixvodex.nl/fews";
	}

	@Override
	public String getXMLName() {
		return "SouthernTransferFunctionsFileNamesComplexType";
	}
}
