/*
 * Castor XML class descriptor for PCRasterFileComplexType. The constructor registers seven string
 * element fields, each bound through the bean's getter and setter method references. The helper
 * addElement gives each field the shared namespace, single-valued cardinality and a validator. The
 * order of registration fixes the sequence the XML must follow, and only the first three calls
 * pass required = true. The overridden getters report the bound class, namespace and XML name that
 * Castor uses to match this descriptor to PCRasterFileComplexType.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for PCRasterFileComplexType, an input or output file of the PCRaster adapter:
 * fileType, file and xmlFile are required, conversionFile, parameterID, locationID and
 * locationIdPrefix optional, in this order. Every element is in the namespace
 * http://www.ixvodex.nl/fews.
 */
public class PCRasterFileComplexTypeDescriptor extends XMLClassDescriptorImpl {

	private static final String NS = "http://www.ixvodex.nl/fews";

	public PCRasterFileComplexTypeDescriptor() {
		super();
		// Sequence compositor: elements are expected in the order of the addElement calls below,
		// so moving a call changes the expected XML order.
		setCompositorAsSequence();

		XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(String.class, "_fileType", "fileType", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(PCRasterFileComplexType::getFileType, PCRasterFileComplexType::setFileType));
		// true makes fileType required; file and xmlFile below follow the same pattern.
		addElement(desc, true);

		desc = new XMLFieldDescriptorImpl(String.class, "_file", "file", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(PCRasterFileComplexType::getFile, PCRasterFileComplexType::setFile));
		addElement(desc, true);

		desc = new XMLFieldDescriptorImpl(String.class, "_xmlFile", "xmlFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(PCRasterFileComplexType::getXmlFile, PCRasterFileComplexType::setXmlFile));
		addElement(desc, true);

		desc = new XMLFieldDescriptorImpl(String.class, "_conversionFile", "conversionFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(PCRasterFileComplexType::getConversionFile, PCRasterFileComplexType::setConversionFile));
		// false from here on: conversionFile and the three elements after it are optional.
		addElement(desc, false);

		desc = new XMLFieldDescriptorImpl(String.class, "_parameterID", "parameterID", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(PCRasterFileComplexType::getParameterID, PCRasterFileComplexType::setParameterID));
		addElement(desc, false);

		desc = new XMLFieldDescriptorImpl(String.class, "_locationID", "locationID", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(PCRasterFileComplexType::getLocationID, PCRasterFileComplexType::setLocationID));
		addElement(desc, false);

		desc = new XMLFieldDescriptorImpl(String.class, "_locationIdPrefix", "locationIdPrefix", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(PCRasterFileComplexType::getLocationIdPrefix, PCRasterFileComplexType::setLocationIdPrefix));
		addElement(desc, false);
	}

	private void addElement(XMLFieldDescriptorImpl desc, boolean required) {
		// Immutable: the String value is replaced as a whole through the setter rather than
		// changed in place.
		desc.setImmutable(true);
		desc.setNameSpaceURI(NS);
		desc.setRequired(required);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		FieldValidator fieldValidator = new FieldValidator();
		// Only required fields get minOccurs 1, so validation rejects a document missing fileType,
		// file or xmlFile; optional fields keep the validator's defaults.
		if (required) fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
	}

	@Override
	public AccessMode getAccessMode() {
		// No access mode is declared for this class.
		return null;
	}

	@Override
	public FieldDescriptor getIdentity() {
		// null: the type has no identity field.
		return null;
	}

	@Override
	public Class getJavaClass() {
		return PCRasterFileComplexType.class;
	}

	@Override
	public String getNameSpaceURI() {
		return NS;
	}

	@Override
	public String getXMLName() {
		return "PCRasterFileComplexType";
	}
}
