/*
 * Registers with Castor the element layout of ImportCsvModuleRunTablesActivityComplexType in the
 * fews namespace. It declares six child elements in sequence: charset, description, importFile,
 * displayName, table and onFailWarnAndContinue. Each descriptor pairs a handler, built from the
 * bean's accessor method references, with a FieldValidator holding its limits; importFile and
 * displayName are the ones marked required. Because getValidator returns the descriptor itself,
 * validate on the bean runs these field validators.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.CharsetEnumStringType;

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

public class ImportCsvModuleRunTablesActivityComplexTypeDescriptor
		extends XMLClassDescriptorImpl
{
	private String nsPrefix;
	private String nsURI;
	private String xmlName;
	private XMLFieldDescriptor identity;

	public ImportCsvModuleRunTablesActivityComplexTypeDescriptor()
	{
		super();
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "ImportCsvModuleRunTablesActivityComplexType";
		setCompositorAsSequence();
		XMLFieldDescriptorImpl temp = null;
		XmlFieldGetterSetter handler = null;
		FieldValidator fieldValidator = null;

		// -- initialize element descriptors

		// -- _charset
		temp = new XMLFieldDescriptorImpl(CharsetEnumStringType.class,
				"_charset",
				"charset",
				NodeType.Element);
		// The plain getter/setter handler is wrapped in an EnumFieldHandler, which converts
		// between CharsetEnumStringType and the element's text.
		handler = new XmlFieldGetterSetter(
				ImportCsvModuleRunTablesActivityComplexType::getCharset,
				ImportCsvModuleRunTablesActivityComplexType::setCharset);
		temp.setHandler(
				new EnumFieldHandler(CharsetEnumStringType.class, handler));

		temp.setImmutable(true);
		temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
		temp.setMultivalued(false);
		addFieldDescriptor(temp);

		fieldValidator = new FieldValidator();
		// No type validator is attached to charset; only the enum conversion constrains its value.
		temp.setValidator(fieldValidator);

		// -- _description

		temp = new XMLFieldDescriptorImpl(String.class,
				"_description",
				"description",
				NodeType.Element);
		temp.setImmutable(true);
		temp.setHandler(new XmlFieldGetterSetter(
				ImportCsvModuleRunTablesActivityComplexType::getDescription,
				ImportCsvModuleRunTablesActivityComplexType::setDescription));
		temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
		temp.setMultivalued(false);
		addFieldDescriptor(temp);

		fieldValidator = new FieldValidator();
		{ // -- local scope
			StringValidator typeValidator;
			typeValidator = new StringValidator();
			// Description keeps its whitespace, and no length limit or pattern is set for it.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		temp.setValidator(fieldValidator);

		// -- _importFile

		temp = new XMLFieldDescriptorImpl(String.class,
				"_importFile",
				"importFile",
				NodeType.Element);
		temp.setImmutable(true);
		temp.setHandler(new XmlFieldGetterSetter(
				ImportCsvModuleRunTablesActivityComplexType::getImportFile,
				ImportCsvModuleRunTablesActivityComplexType::setImportFile));
		temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Together with setMinOccurs(1) below, this makes a missing importFile element fail
		// validation.
		temp.setRequired(true);
		temp.setMultivalued(false);
		addFieldDescriptor(temp);

		fieldValidator = new FieldValidator();
		{ // -- local scope
			StringValidator typeValidator;
			fieldValidator.setMinOccurs(1);
			typeValidator = new StringValidator();
			// At most 255 characters, and the pattern forbids leading or trailing whitespace:
			// "data.csv" passes, " data.csv" fails, and a lone "x" matches the first alternative.
			typeValidator.setMaxLength(255);
			typeValidator.setWhiteSpace("preserve");
			typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
			fieldValidator.setValidator(typeValidator);
		}
		temp.setValidator(fieldValidator);

		// -- _displayName

		temp = new XMLFieldDescriptorImpl(String.class,
				"_displayName",
				"displayName",
				NodeType.Element);
		temp.setImmutable(true);
		temp.setHandler(new XmlFieldGetterSetter(
				ImportCsvModuleRunTablesActivityComplexType::getDisplayName,
				ImportCsvModuleRunTablesActivityComplexType::setDisplayName));
		temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
		temp.setRequired(true);
		temp.setMultivalued(false);
		addFieldDescriptor(temp);

		fieldValidator = new FieldValidator();
		{ // -- local scope
			StringValidator typeValidator;
			fieldValidator.setMinOccurs(1);
			typeValidator = new StringValidator();
			// displayName must have 1 to 64 characters, so an empty name fails even when the
			// element is present.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		temp.setValidator(fieldValidator);

		// -- _table

		temp = new XMLFieldDescriptorImpl(CsvTableMetadataComplexType.class,
				"_table",
				"table",
				NodeType.Element);
		// The third reference, CsvTableMetadataComplexType::new, gives the handler a constructor
		// for the nested table object used while unmarshalling.
		temp.setHandler(new XmlFieldGetterSetterNewInstance(
				ImportCsvModuleRunTablesActivityComplexType::getTable,
				ImportCsvModuleRunTablesActivityComplexType::setTable,
				CsvTableMetadataComplexType::new));
		temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
		temp.setMultivalued(false);
		addFieldDescriptor(temp);

		fieldValidator = new FieldValidator();
		temp.setValidator(fieldValidator);

		// -- _onFailWarnAndContinue

		temp = new XMLFieldDescriptorImpl(boolean.class,
				"_onFailWarnAndContinue",
				"onFailWarnAndContinue",
				NodeType.Element);
		// The has and delete references let the handler report and clear the explicit-set flag, so
		// an unset value can be told apart from false.
		temp.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(
				ImportCsvModuleRunTablesActivityComplexType::getOnFailWarnAndContinue,
				ImportCsvModuleRunTablesActivityComplexType::hasOnFailWarnAndContinue,
				ImportCsvModuleRunTablesActivityComplexType::setOnFailWarnAndContinue,
				ImportCsvModuleRunTablesActivityComplexType::deleteOnFailWarnAndContinue));
		temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
		temp.setMultivalued(false);
		addFieldDescriptor(temp);

		fieldValidator = new FieldValidator();
		{ // -- local scope
			BooleanValidator typeValidator;
			typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		temp.setValidator(fieldValidator);
	}

	public AccessMode getAccessMode()
	{
		return null;
	}

	public ClassDescriptor getExtends()
	{
		// Null because this descriptor extends no other class descriptor.
		return null;
	}

	public FieldDescriptor getIdentity()
	{
		return identity;
	}

	public Class getJavaClass()
	{
		// Ties this descriptor to the bean class that Castor instantiates when unmarshalling.
		return nl.ixvodex.fews.castor.ImportCsvModuleRunTablesActivityComplexType.class;
	}

	public String getNameSpacePrefix()
	{
		return nsPrefix;
	}

	public String getNameSpaceURI()
	{
		return nsURI;
	}

	public TypeValidator getValidator()
	{
		// Returning itself makes the descriptor the TypeValidator, so validation runs the
		// FieldValidators added in the constructor.
		return this;
	}

	public String getXMLName()
	{
		return xmlName;
	}

}
