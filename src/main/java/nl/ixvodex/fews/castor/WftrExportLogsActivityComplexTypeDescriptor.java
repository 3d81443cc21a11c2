/*
 * Describes to Castor how WftrExportLogsActivityComplexType maps to an element in the fews
 * namespace whose four properties are child elements in a fixed order: description, exportFile,
 * logLevel and moduleInstanceId. The constructor builds one field descriptor per property, wires
 * it to the entity's getter and setter through a handler, attaches a FieldValidator and registers
 * it; the registration order is the order the sequence expects. Only exportFile is required and
 * restricted in length and form. logLevel is read and written through an enum handler, and the
 * entity's own constructor sets it to INFO, so a freshly built instance already carries a level.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.LogLevelEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class Descriptor for WftrExportLogsActivityComplexType
 */
public class WftrExportLogsActivityComplexTypeDescriptor extends XMLClassDescriptorImpl {


	/**
	 * Left null, so the marshaller gets no fixed prefix and relies on nsURI alone.
	 */
	private String nsPrefix;

	private String nsURI = "http://www.ixvodex.nl/fews";

	private String xmlName = "WftrExportLogsActivityComplexType";

	private XMLFieldDescriptor identity;


	public WftrExportLogsActivityComplexTypeDescriptor() {
		super();
		// Declares the children a sequence, so they must appear in the order the
		// addFieldDescriptor calls below register them; reordering those calls changes the order
		// the XML has to follow.
		setCompositorAsSequence();

		FieldValidator fieldValidator;

		// -- _description
		XMLFieldDescriptorImpl descriptionField = new XMLFieldDescriptorImpl(java.lang.String.class, "_description",
				"description", NodeType.Element);
		descriptionField.setImmutable(true);
		descriptionField.setHandler(new XmlFieldGetterSetter(WftrExportLogsActivityComplexType::getDescription, WftrExportLogsActivityComplexType::setDescription));
		// Each child element is qualified with the same namespace as the parent element.
		descriptionField.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptionField.setMultivalued(false);
		addFieldDescriptor(descriptionField);
		// Validation code for: _description
		fieldValidator = new FieldValidator();
		{
			StringValidator stringValidator = new StringValidator();
			// description has no length or pattern limit; preserving whitespace means its text is
			// checked exactly as written.
			stringValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(stringValidator);
		}
		descriptionField.setValidator(fieldValidator);
		// -- _exportFile
		XMLFieldDescriptorImpl exportFileField = new XMLFieldDescriptorImpl(java.lang.String.class, "_exportFile",
				"exportFile", NodeType.Element);
		exportFileField.setImmutable(true);
		exportFileField.setHandler(new XmlFieldGetterSetter(WftrExportLogsActivityComplexType::getExportFile, WftrExportLogsActivityComplexType::setExportFile));
		exportFileField.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// setRequired here and setMinOccurs(1) below both demand exportFile, so an instance whose
		// exportFile is null fails validation.
		exportFileField.setRequired(true);
		exportFileField.setMultivalued(false);
		addFieldDescriptor(exportFileField);
		// Validation code for: _exportFile
		fieldValidator = new FieldValidator();
		{
			fieldValidator.setMinOccurs(1);
			StringValidator stringValidator = new StringValidator();
			stringValidator.setMaxLength(255);
			stringValidator.setWhiteSpace("preserve");
			// exportFile must be 1 to 255 characters that begin and end with non-whitespace:
			// "logs.zip" passes, while " logs.zip" or "logs.zip " fail on the edge space, and an
			// empty string fails outright.
			stringValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
		fieldValidator.setValidator(stringValidator);
		}
		exportFileField.setValidator(fieldValidator);
		// -- _logLevel
		XMLFieldDescriptorImpl logLevelField = new XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.types.LogLevelEnumStringType.class, "_logLevel", "logLevel",
				NodeType.Element);
		XmlFieldGetterSetter fieldGetterSetter =
				new XmlFieldGetterSetter(WftrExportLogsActivityComplexType::getLogLevel,
						WftrExportLogsActivityComplexType::setLogLevel);
		// Wraps the plain getter and setter pair so the field is handled as a
		// LogLevelEnumStringType value rather than as raw text.
		EnumFieldHandler enumFieldHandler =
				new EnumFieldHandler(LogLevelEnumStringType.class, fieldGetterSetter);

		logLevelField.setHandler(enumFieldHandler);
		logLevelField.setImmutable(true);
		logLevelField.setNameSpaceURI("http://www.ixvodex.nl/fews");
		logLevelField.setMultivalued(false);
		addFieldDescriptor(logLevelField);
		// Validation code for: _logLevel
		fieldValidator = new FieldValidator();
		// An empty FieldValidator is attached, so no string facets such as length or pattern apply
		// to logLevel.
		logLevelField.setValidator(fieldValidator);
		// -- _moduleInstanceId
		XMLFieldDescriptorImpl moduleInstanceIdField = new XMLFieldDescriptorImpl(java.lang.String.class,
				"_moduleInstanceId", "moduleInstanceId", NodeType.Element);
		moduleInstanceIdField.setImmutable(true);
		moduleInstanceIdField.setHandler(new XmlFieldGetterSetter(WftrExportLogsActivityComplexType::getModuleInstanceId,
						WftrExportLogsActivityComplexType::setModuleInstanceId));
		moduleInstanceIdField.setNameSpaceURI("http://www.ixvodex.nl/fews");
		moduleInstanceIdField.setMultivalued(false);
		addFieldDescriptor(moduleInstanceIdField);
		// Validation code for: _moduleInstanceId
		fieldValidator = new FieldValidator();
		{
			// Like description, moduleInstanceId is optional and only whitespace-preserving, with
			// no length or pattern restriction.
			StringValidator stringValidator = new StringValidator();
			stringValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(stringValidator);
		}
		moduleInstanceIdField.setValidator(fieldValidator);
	}


	@Override
	public AccessMode getAccessMode() {
		return null;
	}

	@Override
	public ClassDescriptor getExtends() {
		// No parent descriptor, so the four children registered above are the complete content
		// model.
		return null;
	}

	@Override
	public FieldDescriptor getIdentity() {
		return identity;
	}

	@Override
	public Class<WftrExportLogsActivityComplexType> getJavaClass() {
		return WftrExportLogsActivityComplexType.class;
	}

	@Override
	public String getNameSpacePrefix() {
		return nsPrefix;
	}

	@Override
	public String getNameSpaceURI() {
		return nsURI;
	}

	@Override
	public TypeValidator getValidator() {
		// The descriptor itself acts as the type validator, applying each field's registered
		// FieldValidator.
		return this;

	}

	@Override
	public String getXMLName() {
		return xmlName;
	}
}
