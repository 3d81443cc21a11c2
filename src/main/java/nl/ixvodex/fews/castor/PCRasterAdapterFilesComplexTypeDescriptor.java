/*
 * Builds a Castor class descriptor in which all seven fields go through one helper that applies
 * the shared namespace, multiplicity, immutability and validator. Each field therefore differs
 * only in its type, names and handler. The order of the addElement calls is the element order,
 * because the compositor is set to sequence before any field is added. Single values use getter
 * and setter pairs, and repeated values use list handlers that read the whole list and add one
 * item at a time.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for PCRasterAdapterFilesComplexType, the adapterfiles element of the PCRaster
 * adapter configuration: the optional elements stateFile, parameterFile, inputFile (any number),
 * outputFile (any number), diagnosticFile, inputMapStackFile (any number) and
 * longTermAverageInputFile (any number), in this order, in the namespace
 * http://www.ixvodex.nl/fews.
 */
public class PCRasterAdapterFilesComplexTypeDescriptor extends XMLClassDescriptorImpl {

	private static final String NS = "http://www.ixvodex.nl/fews";

	public PCRasterAdapterFilesComplexTypeDescriptor() {
		super();
		// Set before the fields are added; with a sequence compositor the elements are expected in
		// the order they are registered below.
		setCompositorAsSequence();

		XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(String.class, "_stateFile", "stateFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(PCRasterAdapterFilesComplexType::getStateFile, PCRasterAdapterFilesComplexType::setStateFile));
		addElement(desc, false);

		desc = new XMLFieldDescriptorImpl(String.class, "_parameterFile", "parameterFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(PCRasterAdapterFilesComplexType::getParameterFile, PCRasterAdapterFilesComplexType::setParameterFile));
		addElement(desc, false);

		desc = new XMLFieldDescriptorImpl(PCRasterFileComplexType.class, "_inputFileList", "inputFile", NodeType.Element);
		// For repeated complex elements, the handler gets the array getter, the single-item adder
		// and a constructor reference used to create a fresh PCRasterFileComplexType for each
		// element read.
		desc.setHandler(new XmlListFieldHandler<PCRasterAdapterFilesComplexType, PCRasterFileComplexType>(PCRasterAdapterFilesComplexType::getInputFile, PCRasterAdapterFilesComplexType::addInputFile, PCRasterFileComplexType::new));
		addElement(desc, true);

		desc = new XMLFieldDescriptorImpl(PCRasterFileComplexType.class, "_outputFileList", "outputFile", NodeType.Element);
		desc.setHandler(new XmlListFieldHandler<PCRasterAdapterFilesComplexType, PCRasterFileComplexType>(PCRasterAdapterFilesComplexType::getOutputFile, PCRasterAdapterFilesComplexType::addOutputFile, PCRasterFileComplexType::new));
		addElement(desc, true);

		desc = new XMLFieldDescriptorImpl(String.class, "_diagnosticFile", "diagnosticFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(PCRasterAdapterFilesComplexType::getDiagnosticFile, PCRasterAdapterFilesComplexType::setDiagnosticFile));
		addElement(desc, false);

		desc = new XMLFieldDescriptorImpl(String.class, "_inputMapStackFileList", "inputMapStackFile", NodeType.Element);
		// inputMapStackFile items are plain strings, so no constructor reference is passed, unlike
		// the other list fields.
		desc.setHandler(new XmlListFieldHandler<PCRasterAdapterFilesComplexType, String>(PCRasterAdapterFilesComplexType::getInputMapStackFile, PCRasterAdapterFilesComplexType::addInputMapStackFile));
		addElement(desc, true);

		desc = new XMLFieldDescriptorImpl(PCRasterLongTermAverageInputFileComplexType.class, "_longTermAverageInputFileList", "longTermAverageInputFile", NodeType.Element);
		desc.setHandler(new XmlListFieldHandler<PCRasterAdapterFilesComplexType, PCRasterLongTermAverageInputFileComplexType>(PCRasterAdapterFilesComplexType::getLongTermAverageInputFile, PCRasterAdapterFilesComplexType::addLongTermAverageInputFile, PCRasterLongTermAverageInputFileComplexType::new));
		addElement(desc, true);
	}

	/**
	 * Called once per field, after its handler is set: addElement(desc, true) leaves the
	 * descriptor mutable, marks it multivalued and attaches a validator with minOccurs 0, while
	 * addElement(desc, false) marks it immutable and single-valued and attaches a validator with
	 * default occurrence bounds.
	 */
	private void addElement(XMLFieldDescriptorImpl desc, boolean multivalued) {
		// Immutable only for the single string values; list fields are filled through their
		// add methods.
		if (!multivalued) desc.setImmutable(true);
		desc.setNameSpaceURI(NS);
		desc.setMultivalued(multivalued);
		addFieldDescriptor(desc);
		FieldValidator fieldValidator = new FieldValidator();
		if (multivalued) fieldValidator.setMinOccurs(0);
		desc.setValidator(fieldValidator);
	}

	@Override
	public AccessMode getAccessMode() {
		return null;
	}

	@Override
	public FieldDescriptor getIdentity() {
		// Returns null: the type has no identity field.
		return null;
	}

	@Override
	public Class getJavaClass() {
		return PCRasterAdapterFilesComplexType.class;
	}

	@Override
	public String getNameSpaceURI() {
		return NS;
	}

	@Override
	public String getXMLName() {
		// Returned as a literal on each call; getNameSpacePrefix and getValidator are not
		// overridden here, so the superclass versions apply.
		return "PCRasterAdapterFilesComplexType";
	}
}
