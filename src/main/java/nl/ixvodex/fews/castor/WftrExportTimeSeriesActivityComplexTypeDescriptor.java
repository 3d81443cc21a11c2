/*
 * Describes to Castor how WftrExportTimeSeriesActivityComplexType maps to an element in the fews
 * namespace whose content is the sequence description, exportFile, exportBinFile, timeSeriesSets,
 * omitMissingValues and piVersion. Each property gets a field descriptor wired to the entity's
 * accessors through a handler suited to its type: a getter/setter pair for strings, a
 * get/has/set/delete handler for the two optional booleans, a factory-backed handler for the
 * nested timeSeriesSets object, and an enum handler for piVersion. Only exportFile and
 * timeSeriesSets are required; the other four children may be left out.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.PiVersionString;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class Descriptor for WftrExportTimeSeriesActivityComplexType
 */
public class WftrExportTimeSeriesActivityComplexTypeDescriptor extends XMLClassDescriptorImpl {


	/**
	 * Left null, so no fixed prefix is declared and only nsURI identifies the element.
	 */
	private String nsPrefix;

	private String nsURI = "http://www.ixvodex.nl/fews";

	private String xmlName = "WftrExportTimeSeriesActivityComplexType";

	private XMLFieldDescriptor identity;


	public WftrExportTimeSeriesActivityComplexTypeDescriptor() {
		super();
		// Makes the children a sequence, so their order in the XML must match the order of the
		// addFieldDescriptor calls below.
		setCompositorAsSequence();

		FieldValidator fieldValidator;

		// -- _description
		XMLFieldDescriptorImpl descriptionField = new XMLFieldDescriptorImpl(java.lang.String.class, "_description",
				"description", NodeType.Element);
		descriptionField.setImmutable(true);
		descriptionField.setHandler(new XmlFieldGetterSetter(WftrExportTimeSeriesActivityComplexType::getDescription,
						WftrExportTimeSeriesActivityComplexType::setDescription));
		descriptionField.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptionField.setMultivalued(false);
		addFieldDescriptor(descriptionField);
		// Validation code for: _description
		fieldValidator = new FieldValidator();
		{
			StringValidator stringValidator = new StringValidator();
			// description is optional and checked as written, with no length or pattern limit.
			stringValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(stringValidator);
		}
		descriptionField.setValidator(fieldValidator);
		// -- _exportFile
		XMLFieldDescriptorImpl exportFileField = new XMLFieldDescriptorImpl(java.lang.String.class, "_exportFile",
				"exportFile", NodeType.Element);
		exportFileField.setImmutable(true);
		exportFileField
				.setHandler(new XmlFieldGetterSetter(
						WftrExportTimeSeriesActivityComplexType::getExportFile,
						WftrExportTimeSeriesActivityComplexType::setExportFile));
		exportFileField.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Required here and via minOccurs 1 below, so a null exportFile makes validation fail.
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
			// exportFile must be 1 to 255 characters that start and end with non-whitespace:
			// "series.xml" passes, "series.xml " fails on its trailing space, and an empty string
			// fails both alternatives.
			stringValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
		fieldValidator.setValidator(stringValidator);
		}
		exportFileField.setValidator(fieldValidator);
		// -- _exportBinFile
		XMLFieldDescriptorImpl exportBinFileField = new XMLFieldDescriptorImpl(boolean.class, "_exportBinFile",
				"exportBinFile", NodeType.Element);
		// boolean is primitive and cannot be null, so the has and delete references are supplied
		// alongside get and set to let an absent exportBinFile be told apart from a false one.
		XmlOptionalPrimitiveFieldGetterSetter fieldGetterSetter2 =
				new XmlOptionalPrimitiveFieldGetterSetter(WftrExportTimeSeriesActivityComplexType::getExportBinFile,
						WftrExportTimeSeriesActivityComplexType::hasExportBinFile,
						WftrExportTimeSeriesActivityComplexType::setExportBinFile,
						WftrExportTimeSeriesActivityComplexType::deleteExportBinFile);

		exportBinFileField.setHandler(fieldGetterSetter2);
		exportBinFileField.setNameSpaceURI("http://www.ixvodex.nl/fews");
		exportBinFileField.setMultivalued(false);
		addFieldDescriptor(exportBinFileField);
		// Validation code for: _exportBinFile
		fieldValidator = new FieldValidator();
		{
			// Only the boolean type check applies; exportBinFile is not required, so it may be
			// omitted entirely.
			BooleanValidator booleanValidator = new BooleanValidator();
			fieldValidator.setValidator(booleanValidator);
		}
		exportBinFileField.setValidator(fieldValidator);
		// -- _timeSeriesSets
		XMLFieldDescriptorImpl timeSeriesSetsField = new XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.WftrTimeSeriesSetsComplexType.class, "_timeSeriesSets", "timeSeriesSets",
				NodeType.Element);
		// The constructor reference gives the handler a way to create a new
		// WftrTimeSeriesSetsComplexType for the nested element when unmarshalling.
		XmlFieldGetterSetterNewInstance getterSetterHandler2 =
				new XmlFieldGetterSetterNewInstance(WftrExportTimeSeriesActivityComplexType::getTimeSeriesSets,
						WftrExportTimeSeriesActivityComplexType::setTimeSeriesSets, WftrTimeSeriesSetsComplexType::new);

		timeSeriesSetsField.setHandler(getterSetterHandler2);
		timeSeriesSetsField.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Marked required and given minOccurs 1 below, so an instance without timeSeriesSets fails
		// validation.
		timeSeriesSetsField.setRequired(true);
		timeSeriesSetsField.setMultivalued(false);
		addFieldDescriptor(timeSeriesSetsField);
		// Validation code for: _timeSeriesSets
		fieldValidator = new FieldValidator();
		{
			fieldValidator.setMinOccurs(1);
		}
		timeSeriesSetsField.setValidator(fieldValidator);
		// -- _omitMissingValues
		XMLFieldDescriptorImpl omitMissingValuesField = new XMLFieldDescriptorImpl(boolean.class,
				"_omitMissingValues", "omitMissingValues", NodeType.Element);
		// Built the same way as the exportBinFile handler, so a missing omitMissingValues element
		// stays distinguishable from false.
		XmlOptionalPrimitiveFieldGetterSetter fieldGetterSetter =
				new XmlOptionalPrimitiveFieldGetterSetter(WftrExportTimeSeriesActivityComplexType::getOmitMissingValues,
						WftrExportTimeSeriesActivityComplexType::hasOmitMissingValues,
						WftrExportTimeSeriesActivityComplexType::setOmitMissingValues,
						WftrExportTimeSeriesActivityComplexType::deleteOmitMissingValues);

		omitMissingValuesField.setHandler(fieldGetterSetter);
		omitMissingValuesField.setNameSpaceURI("http://www.ixvodex.nl/fews");
		omitMissingValuesField.setMultivalued(false);
		addFieldDescriptor(omitMissingValuesField);
		// Validation code for: _omitMissingValues
		fieldValidator = new FieldValidator();
		{
			BooleanValidator booleanValidator = new BooleanValidator();
			fieldValidator.setValidator(booleanValidator);
		}
		omitMissingValuesField.setValidator(fieldValidator);
		// -- _piVersion
		XMLFieldDescriptorImpl piVersionField = new XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.types.PiVersionString.class, "_piVersion", "piVersion", NodeType.Element);
		XmlFieldGetterSetter fieldGetterSetter3 =
				new XmlFieldGetterSetter(WftrExportTimeSeriesActivityComplexType::getPiVersion,
						WftrExportTimeSeriesActivityComplexType::setPiVersion);
		// Wraps the getter and setter so piVersion is handled as a PiVersionString value rather
		// than raw text.
		EnumFieldHandler enumFieldHandler =
				new EnumFieldHandler(PiVersionString.class, fieldGetterSetter3);

		piVersionField.setHandler(enumFieldHandler);
		piVersionField.setImmutable(true);
		piVersionField.setNameSpaceURI("http://www.ixvodex.nl/fews");
		piVersionField.setMultivalued(false);
		addFieldDescriptor(piVersionField);
		// Validation code for: _piVersion
		fieldValidator = new FieldValidator();
		// An empty FieldValidator with no minOccurs set leaves piVersion optional and free of
		// string facets.
		piVersionField.setValidator(fieldValidator);
	}


	@Override
	public AccessMode getAccessMode() {
		return null;
	}

	@Override
	public ClassDescriptor getExtends() {
		// No parent descriptor, so the six fields registered above are the full content model.
		return null;
	}

	@Override
	public FieldDescriptor getIdentity() {
		return identity;
	}

	@Override
	public Class<WftrExportTimeSeriesActivityComplexType> getJavaClass() {
		// Names the class this descriptor applies to, which is also the type created when the
		// element is unmarshalled.
		return WftrExportTimeSeriesActivityComplexType.class;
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
		// The descriptor itself acts as the type validator, applying each field's FieldValidator.
		return this;
	}

	@Override
	public String getXMLName() {
		return xmlName;
	}
}
