/*
 * Tells Castor how to map LisFloodOutputFileComplexType to and from XML. The constructor builds
 * one field descriptor per bean property and wires it to the bean's getter and setter by method
 * reference. It then passes the descriptor to addElement, which applies the shared settings and
 * registers it.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.LisFloodOutputFileTypeEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for LisFloodOutputFileComplexType: fileType, file and xmlFile are required,
 * conversionFile, parameterID, locationID and locationIdPrefix optional, in this order. Every
 * element is in the namespace http://www.ixvodex.nl/fews.
 */
public class LisFloodOutputFileComplexTypeDescriptor extends XMLClassDescriptorImpl {

	private static final String NS = "http://www.ixvodex.nl/fews";

	public LisFloodOutputFileComplexTypeDescriptor() {
		super();
		// With a sequence compositor, the order of the addElement calls below is the order the
		// elements must have in the XML, so reordering them changes which documents are accepted.
		setCompositorAsSequence();

		// fileType is not a string, so its getter-setter pair is wrapped in an EnumFieldHandler
		// that does the text conversion.
		XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(LisFloodOutputFileTypeEnumStringType.class, "_fileType", "fileType", NodeType.Element);
		// The element text becomes a LisFloodOutputFileTypeEnumStringType through its valueOf.
		desc.setHandler(new EnumFieldHandler(LisFloodOutputFileTypeEnumStringType.class, new XmlFieldGetterSetter(LisFloodOutputFileComplexType::getFileType, LisFloodOutputFileComplexType::setFileType)));
		addElement(desc, true);

		desc = new XMLFieldDescriptorImpl(String.class, "_file", "file", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(LisFloodOutputFileComplexType::getFile, LisFloodOutputFileComplexType::setFile));
		addElement(desc, true);

		desc = new XMLFieldDescriptorImpl(String.class, "_xmlFile", "xmlFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(LisFloodOutputFileComplexType::getXmlFile, LisFloodOutputFileComplexType::setXmlFile));
		addElement(desc, true);

		desc = new XMLFieldDescriptorImpl(String.class, "_conversionFile", "conversionFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(LisFloodOutputFileComplexType::getConversionFile, LisFloodOutputFileComplexType::setConversionFile));
		addElement(desc, false);

		desc = new XMLFieldDescriptorImpl(String.class, "_parameterID", "parameterID", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(LisFloodOutputFileComplexType::getParameterID, LisFloodOutputFileComplexType::setParameterID));
		addElement(desc, false);

		desc = new XMLFieldDescriptorImpl(String.class, "_locationID", "locationID", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(LisFloodOutputFileComplexType::getLocationID, LisFloodOutputFileComplexType::setLocationID));
		addElement(desc, false);

		desc = new XMLFieldDescriptorImpl(String.class, "_locationIdPrefix", "locationIdPrefix", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(LisFloodOutputFileComplexType::getLocationIdPrefix, LisFloodOutputFileComplexType::setLocationIdPrefix));
		addElement(desc, false);
	}

	/**
	 * Applies the settings shared by all seven elements and registers the descriptor; required
	 * sets both the required flag and the validator's lower bound.
	 */
	private void addElement(XMLFieldDescriptorImpl desc, boolean required) {
		// String and the enum type are immutable values, so Castor replaces them through the
		// setter rather than changing them in place.
		desc.setImmutable(true);
		desc.setNameSpaceURI(NS);
		desc.setRequired(required);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		FieldValidator fieldValidator = new FieldValidator();
		// Only required elements get a minimum of one. A document without xmlFile fails
		// validation, because it has zero occurrences against a minimum of 1, while one without
		// locationID passes because that validator keeps its default lower bound.
		if (required) fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
	}

	@Override
	public AccessMode getAccessMode() {
		return null;
	}

	@Override
	public FieldDescriptor getIdentity() {
		return null;
	}

	@Override
	public Class getJavaClass() {
		return LisFloodOutputFileComplexType.class;
	}

	@Override
	public String getNameSpaceURI() {
		// This is the same constant that addElement sets on every element, so the class and its
		// elements share one namespace value.
		return NS;
	}

	@Override
	public String getXMLName() {
		return "LisFloodOutputFileComplexType";
	}
}
