/*
 * Castor XML class descriptor for PCRasterLongTermAverageInputFileComplexType. The constructor
 * registers the string elements inputFile and outputFile, in that sequence order, each bound
 * through the bean's getter and setter references. addElement makes every registered element
 * required, single-valued and part of the shared namespace. The overrides report the bound class,
 * namespace and XML name.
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
 * Castor descriptor for PCRasterLongTermAverageInputFileComplexType: the required elements
 * inputFile (grid in the long-term average directory) and outputFile (grid written into the input
 * directory), in this order, in the namespace http://www.ixvodex.nl/fews.
 */
public class PCRasterLongTermAverageInputFileComplexTypeDescriptor extends XMLClassDescriptorImpl {

	private static final String NS = "http://www.ixvodex.nl/fews";

	public PCRasterLongTermAverageInputFileComplexTypeDescriptor() {
		super();
		// Sequence: inputFile must come before outputFile in the XML, matching the order of the
		// two addElement calls.
		setCompositorAsSequence();

		XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(String.class, "_inputFile", "inputFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(PCRasterLongTermAverageInputFileComplexType::getInputFile, PCRasterLongTermAverageInputFileComplexType::setInputFile));
		addElement(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_outputFile", "outputFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(PCRasterLongTermAverageInputFileComplexType::getOutputFile, PCRasterLongTermAverageInputFileComplexType::setOutputFile));
		addElement(desc);
	}

	/**
	 * Takes no required flag: every element passed here is marked required with minOccurs 1, so a
	 * document lacking inputFile or outputFile fails validation.
	 */
	private void addElement(XMLFieldDescriptorImpl desc) {
		// Immutable: the String is set as a whole through the setter, not modified in place.
		desc.setImmutable(true);
		desc.setNameSpaceURI(NS);
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		FieldValidator fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
	}

	@Override
	public AccessMode getAccessMode() {
		return null;
	}

	@Override
	public FieldDescriptor getIdentity() {
		// null: the type has no identity field.
		return null;
	}

	@Override
	public Class getJavaClass() {
		return PCRasterLongTermAverageInputFileComplexType.class;
	}

	@Override
	public String getNameSpaceURI() {
		return NS;
	}

	@Override
	public String getXMLName() {
		return "PCRasterLongTermAverageInputFileComplexType";
	}
}
