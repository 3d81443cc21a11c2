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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.DoubleValidator;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class GeneralComplexTypeDescriptor.
 */
public class GeneralComplexTypeDescriptor extends XMLClassDescriptorImpl {
	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/
	private String nsPrefix;
	/**
	 * Returned by getNameSpaceURI; set in the constructor to the same URI that every field
	 * descriptor below is given, so the type and its children share one namespace.
	 */
	private String nsURI;
	private String xmlName;
	/**
	 * Not assigned anywhere in this class, so getIdentity returns null for this type.
	 */
	private XMLFieldDescriptor identity;
	//----------------/
	//- Constructors -/
	//----------------/
	public GeneralComplexTypeDescriptor() {
		// The base descriptor has to exist before addFieldDescriptor can be called on it below.
		super();
		this.nsURI = "http://www.ixvodex.nl/fews";
		this.xmlName = "GeneralComplexType";
		// With a sequence compositor the child elements are expected in the order their
		// descriptors are added, so moving an addFieldDescriptor block changes the element order
		// the type accepts.
		setCompositorAsSequence();
		// One handler variable is reused for every field; each assignment below replaces it before
		// it is passed to setHandler.
		org.exolab.castor.mapping.FieldHandler handler = null;
		// Reassigned to a fresh FieldValidator for each field, so no limits carry over from one
		// element to the next.
		FieldValidator fieldValidator = null;
		//-- initialize element descriptors
		//-- Description
		XMLFieldDescriptorImpl descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", NodeType.Element);
		// Strings are immutable, so the value is stored whole through the handler's setter rather
		// than being filled in after creation.
		descriptor.setImmutable(true);
		// Reads and writes the element through the getter and setter method references on
		// GeneralComplexType.
		handler = new XmlFieldGetterSetter(GeneralComplexType::getDescription, GeneralComplexType::setDescription);
		descriptor.setHandler(handler);
		// The element only matches when it is in this namespace URI, which is the same as nsURI.
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		// Registers the element at this point in the sequence; everything that follows configures
		// validation for the descriptor already added.
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _description
		fieldValidator = new FieldValidator();
		// Declared once and reused for the string fields, but a new StringValidator is created
		// each time, so length and pattern limits stay with the field they were set for.
		StringValidator typeValidator;
		{ //-- Validation for _description
			typeValidator = new StringValidator();
			// With "preserve", leading, trailing and inner whitespace are kept as written and are
			// checked as part of the value.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		descriptor.setValidator(fieldValidator);
		//-- Pi Version
		XMLFieldDescriptorImpl piVersionDescriptor = new XMLFieldDescriptorImpl(PiVersionString.class, "_piVersion", "piVersion", NodeType.Element);
		// The plain getter and setter handler for piVersion is built first, then wrapped on the
		// next line instead of being set directly.
		handler = new XmlFieldGetterSetter(GeneralComplexType::getPiVersion, GeneralComplexType::setPiVersion);
		// EnumFieldHandler converts between the element text and PiVersionString around the
		// wrapped getter and setter; the cast is needed because the handler variable is declared
		// as FieldHandler.
		piVersionDescriptor.setHandler(new EnumFieldHandler(PiVersionString.class, (XmlFieldGetterSetter) handler));
		piVersionDescriptor.setImmutable(true);
		piVersionDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		piVersionDescriptor.setMultivalued(false);
		addFieldDescriptor(piVersionDescriptor);
		
		//-- validation code for: _piVersion
		fieldValidator = new FieldValidator();
		// No type validator and no minOccurs are set, so piVersion may be absent, and any check on
		// its text comes from the enum conversion.
		piVersionDescriptor.setValidator(fieldValidator);
		//-- InMemoryFileTransfer
		descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_inMemoryFileTransfer", "inMemoryFileTransfer", NodeType.Element);
		descriptor.setImmutable(true);
		handler = new XmlFieldGetterSetter(GeneralComplexType::getInMemoryFileTransfer, GeneralComplexType::setInMemoryFileTransfer);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _inMemoryFileTransfer
		fieldValidator = new FieldValidator();
		{ //-- Validation for _inMemoryFileTransfer
			typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		descriptor.setValidator(fieldValidator);
		//-- RootDir
		descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_rootDir", "rootDir", NodeType.Element);
		descriptor.setImmutable(true);
		handler = new XmlFieldGetterSetter(GeneralComplexType::getRootDir, GeneralComplexType::setRootDir);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Marked required together with minOccurs 1 below, so a GeneralComplexType without a
		// rootDir element fails validation.
		descriptor.setRequired(true);
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _rootDir
		fieldValidator = new FieldValidator();
		// minOccurs 1 makes the element mandatory at the validator level as well as on the
		// descriptor.
		fieldValidator.setMinOccurs(1);
		{ //-- Validation for _rootDir
			typeValidator = new StringValidator();
			// A value longer than 255 characters is rejected; a 255-character path passes.
			typeValidator.setMaxLength(255);
			typeValidator.setWhiteSpace("preserve");
			// The whole value must match: either a single non-whitespace character, or a string
			// that starts and ends with non-whitespace. "a" and "my run/dir" pass; " dir", "dir "
			// and "" fail, because neither alternative matches them.
			typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
			fieldValidator.setValidator(typeValidator);
		}
		descriptor.setValidator(fieldValidator);
		//-- WorkDir
		descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_workDir", "workDir", NodeType.Element);
		descriptor.setImmutable(true);
		handler = new XmlFieldGetterSetter(GeneralComplexType::getWorkDir, GeneralComplexType::setWorkDir);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Same required, 255-character and no-edge-whitespace rule as rootDir.
		descriptor.setRequired(true);
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _workDir
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ //-- Validation for _workDir
			typeValidator = new StringValidator();
			typeValidator.setMaxLength(255);
			typeValidator.setWhiteSpace("preserve");
			typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
			fieldValidator.setValidator(typeValidator);
		}
		descriptor.setValidator(fieldValidator);
		//-- ExportDir
		descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_exportDir", "exportDir", NodeType.Element);
		descriptor.setImmutable(true);
		handler = new XmlFieldGetterSetter(GeneralComplexType::getExportDir, GeneralComplexType::setExportDir);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Required like rootDir and workDir, with the same length and pattern limits.
		descriptor.setRequired(true);
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _exportDir
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ //-- Validation for _exportDir
			typeValidator = new StringValidator();
			typeValidator.setMaxLength(255);
			typeValidator.setWhiteSpace("preserve");
			typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
			fieldValidator.setValidator(typeValidator);
		}
		descriptor.setValidator(fieldValidator);
		//-- ExportDataSetDir
		descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_exportDataSetDir", "exportDataSetDir", NodeType.Element);
		descriptor.setImmutable(true);
		handler = new XmlFieldGetterSetter(GeneralComplexType::getExportDataSetDir, GeneralComplexType::setExportDataSetDir);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Neither setRequired nor minOccurs is set, so exportDataSetDir may be omitted; when
		// present it still obeys the 255-character, no-edge-whitespace rule.
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _exportDataSetDir
		fieldValidator = new FieldValidator();
		{ //-- Validation for _exportDataSetDir
			typeValidator = new StringValidator();
			typeValidator.setMaxLength(255);
			typeValidator.setWhiteSpace("preserve");
			typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
			fieldValidator.setValidator(typeValidator);
		}
		descriptor.setValidator(fieldValidator);
		//-- UpdateExportDataSetDirOnlyOnChange
		descriptor = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_updateExportDataSetDirOnlyOnChange", "updateExportDataSetDirOnlyOnChange", NodeType.Element);
		// Besides the getter and setter, this handler is given the bean's has and delete methods,
		// which track whether the primitive was set, so an absent element is not the same as
		// false.
		handler = new XmlOptionalPrimitiveFieldGetterSetter(
				GeneralComplexType::getUpdateExportDataSetDirOnlyOnChange,
				GeneralComplexType::hasUpdateExportDataSetDirOnlyOnChange,
				GeneralComplexType::setUpdateExportDataSetDirOnlyOnChange,
				GeneralComplexType::deleteUpdateExportDataSetDirOnlyOnChange);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _updateExportDataSetDirOnlyOnChange
		fieldValidator = new FieldValidator();
		{ //-- Validation for _updateExportDataSetDirOnlyOnChange
			BooleanValidator booleanValidator;
			// A bare BooleanValidator with no extra limits; only the boolean form of the text is
			// checked.
			booleanValidator = new BooleanValidator();
			fieldValidator.setValidator(booleanValidator);
		}
		descriptor.setValidator(fieldValidator);
		//-- PurgeExportDataSetDirOnUpdate
		descriptor = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_purgeExportDataSetDirOnUpdate", "purgeExportDataSetDirOnUpdate", NodeType.Element);
		// Same optional-primitive handling as updateExportDataSetDirOnlyOnChange, with its own has
		// and delete methods.
		handler = new XmlOptionalPrimitiveFieldGetterSetter(
				GeneralComplexType::getPurgeExportDataSetDirOnUpdate,
				GeneralComplexType::hasPurgeExportDataSetDirOnUpdate,
				GeneralComplexType::setPurgeExportDataSetDirOnUpdate,
				GeneralComplexType::deletePurgeExportDataSetDirOnUpdate);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _purgeExportDataSetDirOnUpdate
		fieldValidator = new FieldValidator();
		{ //-- Validation for _purgeExportDataSetDirOnUpdate
			BooleanValidator booleanValidator;
			booleanValidator = new BooleanValidator();
			fieldValidator.setValidator(booleanValidator);
		}
		descriptor.setValidator(fieldValidator);
		//-- ExportIdMap
		descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_exportIdMap", "exportIdMap", NodeType.Element);
		descriptor.setImmutable(true);
		// Optional element; when it is present the same 255-character and no-edge-whitespace rule
		// applies.
		handler = new XmlFieldGetterSetter(GeneralComplexType::getExportIdMap, GeneralComplexType::setExportIdMap);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _exportIdMap
		fieldValidator = new FieldValidator();
		{ //-- Validation for _exportIdMap
			typeValidator = new StringValidator();
			typeValidator.setMaxLength(255);
			typeValidator.setWhiteSpace("preserve");
			typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
			fieldValidator.setValidator(typeValidator);
		}
		descriptor.setValidator(fieldValidator);
		//-- ExportUnitConversionsId
		descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_exportUnitConversionsId", "exportUnitConversionsId", NodeType.Element);
		descriptor.setImmutable(true);
		handler = new XmlFieldGetterSetter(GeneralComplexType::getExportUnitConversionsId, GeneralComplexType::setExportUnitConversionsId);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _exportUnitConversionsId
		fieldValidator = new FieldValidator();
		{ //-- Validation for _exportUnitConversionsId
			typeValidator = new StringValidator();
			// The minimum length of 1 rejects "", and the maximum of 64 rejects a 65-character id.
			// No pattern is added, so unlike the directory fields, a value such as " id " with
			// edge spaces passes here.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		descriptor.setValidator(fieldValidator);
		//-- ImportDir
		descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_importDir", "importDir", NodeType.Element);
		descriptor.setImmutable(true);
		handler = new XmlFieldGetterSetter(GeneralComplexType::getImportDir, GeneralComplexType::setImportDir);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Required and validated like the other mandatory directory elements.
		descriptor.setRequired(true);
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _importDir
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ //-- Validation for _importDir
			typeValidator = new StringValidator();
			typeValidator.setMaxLength(255);
			typeValidator.setWhiteSpace("preserve");
			typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
			fieldValidator.setValidator(typeValidator);
		}
		descriptor.setValidator(fieldValidator);
		//-- ImportIdMap
		descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_importIdMap", "importIdMap", NodeType.Element);
		descriptor.setImmutable(true);
		handler = new XmlFieldGetterSetter(GeneralComplexType::getImportIdMap, GeneralComplexType::setImportIdMap);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _importIdMap
		fieldValidator = new FieldValidator();
		{ //-- Validation for _importIdMap
			typeValidator = new StringValidator();
			typeValidator.setMaxLength(255);
			typeValidator.setWhiteSpace("preserve");
			typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
			fieldValidator.setValidator(typeValidator);
		}
		descriptor.setValidator(fieldValidator);
		//-- ImportUnitConversionsId
		descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_importUnitConversionsId", "importUnitConversionsId", NodeType.Element);
		descriptor.setImmutable(true);
		handler = new XmlFieldGetterSetter(GeneralComplexType::getImportUnitConversionsId, GeneralComplexType::setImportUnitConversionsId);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _importUnitConversionsId
		fieldValidator = new FieldValidator();
		{ //-- Validation for _importUnitConversionsId
			typeValidator = new StringValidator();
			// Same 1 to 64 character limit as exportUnitConversionsId, again without a whitespace
			// pattern.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		descriptor.setValidator(fieldValidator);
		//-- DumpFileDir
		descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_dumpFileDir", "dumpFileDir", NodeType.Element);
		descriptor.setImmutable(true);
		handler = new XmlFieldGetterSetter(GeneralComplexType::getDumpFileDir, GeneralComplexType::setDumpFileDir);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Required, with the 255-character, no-edge-whitespace rule.
		descriptor.setRequired(true);
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _dumpFileDir
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ //-- Validation for _dumpFileDir
			typeValidator = new StringValidator();
			typeValidator.setMaxLength(255);
			typeValidator.setWhiteSpace("preserve");
			typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
			fieldValidator.setValidator(typeValidator);
		}
		descriptor.setValidator(fieldValidator);
		//-- DumpDir
		descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_dumpDirList", "dumpDir", NodeType.Element);
		descriptor.setImmutable(true);
		// List handler: the getter exposes the current list, and addDumpDir is called once for
		// each dumpDir element read, which appends the values in document order.
		handler = new org.exolab.castor.xml.XmlListFieldHandler<GeneralComplexType, java.lang.String>(
				GeneralComplexType::getDumpDir,
				GeneralComplexType::addDumpDir);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Required plus multivalued: at least one dumpDir must appear. No maxOccurs is set here,
		// so the upper bound is not limited by this validator.
		descriptor.setRequired(true);
		descriptor.setMultivalued(true);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _dumpDirList
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ //-- Validation for _dumpDirList
			typeValidator = new StringValidator();
			typeValidator.setMaxLength(255);
			typeValidator.setWhiteSpace("preserve");
			// Each dumpDir entry is checked on its own against the 255-character,
			// no-edge-whitespace rule.
			typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
			fieldValidator.setValidator(typeValidator);
		}
		descriptor.setValidator(fieldValidator);
		//-- DiagnosticFile
		descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_diagnosticFile", "diagnosticFile", NodeType.Element);
		descriptor.setImmutable(true);
		handler = new XmlFieldGetterSetter(GeneralComplexType::getDiagnosticFile, GeneralComplexType::setDiagnosticFile);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Required, with the same limits as the directory elements.
		descriptor.setRequired(true);
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _diagnosticFile
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ //-- Validation for _diagnosticFile
			typeValidator = new StringValidator();
			typeValidator.setMaxLength(255);
			typeValidator.setWhiteSpace("preserve");
			typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
			fieldValidator.setValidator(typeValidator);
		}
		descriptor.setValidator(fieldValidator);
		//-- MissVal
		descriptor = new XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_missVal", "missVal", NodeType.Element);
		handler = new XmlOptionalPrimitiveFieldGetterSetter(
				GeneralComplexType::getMissVal,
				GeneralComplexType::hasMissVal,
				GeneralComplexType::setMissVal,
				GeneralComplexType::deleteMissVal);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _missVal
		fieldValidator = new FieldValidator();
		{ //-- Validation for _missVal
			DoubleValidator doubleValidator;
			// No minimum or maximum is set, so any double the text parses to is accepted by this
			// validator.
			doubleValidator = new DoubleValidator();
			fieldValidator.setValidator(doubleValidator);
		}
		descriptor.setValidator(fieldValidator);
		//-- ConvertDatum
		descriptor = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_convertDatum", "convertDatum", NodeType.Element);
		// Optional primitive boolean, handled the same way as the other has/delete pairs above.
		handler = new XmlOptionalPrimitiveFieldGetterSetter(
				GeneralComplexType::getConvertDatum,
				GeneralComplexType::hasConvertDatum,
				GeneralComplexType::setConvertDatum,
				GeneralComplexType::deleteConvertDatum);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _convertDatum
		fieldValidator = new FieldValidator();
		{ //-- Validation for _convertDatum
			BooleanValidator booleanValidator;
			booleanValidator = new BooleanValidator();
			fieldValidator.setValidator(booleanValidator);
		}
		descriptor.setValidator(fieldValidator);
		//-- TimeZone
		descriptor = new XMLFieldDescriptorImpl(TimeZoneComplexType.class, "_timeZone", "timeZone", NodeType.Element);
		// A nested complex element; TimeZoneComplexType::new is given as the factory for the
		// object that receives the child content when it is read. The descriptor is not marked
		// immutable, because that object is filled in after it is created.
		handler = new XmlFieldGetterSetterNewInstance(GeneralComplexType::getTimeZone, GeneralComplexType::setTimeZone, TimeZoneComplexType::new);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _timeZone
		fieldValidator = new FieldValidator();
		// Empty FieldValidator: timeZone is optional, and its contents are checked by its own
		// type's rules, not here.
		descriptor.setValidator(fieldValidator);
		//-- Time0 Format
		descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_time0Format", "time0Format", NodeType.Element);
		descriptor.setImmutable(true);
		handler = new XmlFieldGetterSetter(GeneralComplexType::getTime0Format, GeneralComplexType::setTime0Format);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _time0Format
		fieldValidator = new FieldValidator();
		{ //-- Validation for _time0Format
			typeValidator = new StringValidator();
			// Free-form optional string; only whitespace preservation is configured, with no
			// length or pattern limit.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		descriptor.setValidator(fieldValidator);
		//-- StartDateTimeFormat
		descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_startDateTimeFormat", "startDateTimeFormat", NodeType.Element);
		descriptor.setImmutable(true);
		handler = new XmlFieldGetterSetter(GeneralComplexType::getStartDateTimeFormat, GeneralComplexType::setStartDateTimeFormat);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _startDateTimeFormat
		fieldValidator = new FieldValidator();
		{ //-- Validation for _startDateTimeFormat
			typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		descriptor.setValidator(fieldValidator);
		//-- EndDateTimeFormat
		descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_endDateTimeFormat", "endDateTimeFormat", NodeType.Element);
		descriptor.setImmutable(true);
		// Optional, with the same unrestricted string rule as time0Format and startDateTimeFormat.
		handler = new XmlFieldGetterSetter(GeneralComplexType::getEndDateTimeFormat, GeneralComplexType::setEndDateTimeFormat);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _endDateTimeFormat
		fieldValidator = new FieldValidator();
		{ //-- Validation for _endDateTimeFormat
			typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		descriptor.setValidator(fieldValidator);
		//-- DateTimeFormat
		descriptor = new XMLFieldDescriptorImpl(GeneralAdapterDateFormatComplexType.class, "_dateTimeFormatList", "dateTimeFormat", NodeType.Element);
		// Takes a getter, the add method that appends each parsed element, and a factory that
		// creates a new item for every dateTimeFormat element read.
		handler = new XmlListFieldHandler<GeneralComplexType, GeneralAdapterDateFormatComplexType>(
				GeneralComplexType::getDateTimeFormat,
				GeneralComplexType::addDateTimeFormat,
				GeneralAdapterDateFormatComplexType::new);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(true);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _dateTimeFormatList
		fieldValidator = new FieldValidator();
		// minOccurs 0, and the descriptor is not marked required, so the list may be empty and the
		// element may be left out entirely.
		fieldValidator.setMinOccurs(0);
		descriptor.setValidator(fieldValidator);
		//-- Ensemble MemberCount
		descriptor = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_ensembleMemberCount", "ensembleMemberCount", NodeType.Element);
		// Primitive int with has/delete tracking, so an absent ensembleMemberCount is not the same
		// as 0.
		handler = new XmlOptionalPrimitiveFieldGetterSetter(
				GeneralComplexType::getEnsembleMemberCount,
				GeneralComplexType::hasEnsembleMemberCount,
				GeneralComplexType::setEnsembleMemberCount,
				GeneralComplexType::deleteEnsembleMemberCount);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _ensembleMemberCount
		fieldValidator = new FieldValidator();
		{ //-- Validation for _ensembleMemberCount
			IntegerValidator integerValidator;
			// IntegerValidator without bounds, so zero and negative counts are not rejected by
			// this validator.
			integerValidator = new IntegerValidator();
			fieldValidator.setValidator(integerValidator);
		}
		descriptor.setValidator(fieldValidator);
		//-- ModelTimeStep
		descriptor = new XMLFieldDescriptorImpl(TimeStepComplexType.class, "_modelTimeStep", "modelTimeStep", NodeType.Element);
		// Nested optional element created through the TimeStepComplexType::new factory, handled
		// like timeZone.
		handler = new XmlFieldGetterSetterNewInstance(GeneralComplexType::getModelTimeStep, GeneralComplexType::setModelTimeStep, TimeStepComplexType::new);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);
		
		//-- validation code for: _modelTimeStep
		fieldValidator = new FieldValidator();
		descriptor.setValidator(fieldValidator);
	}
	//-----------/
	//- Methods -/
	//-----------/
	public AccessMode getAccessMode() {
		// Returns null: this descriptor does not declare an access mode.
		return null;
	}
	public ClassDescriptor getExtends() {
		// Returns null, so no parent class descriptor contributes fields; the elements registered
		// in the constructor are all this type has.
		return null;
	}
	public FieldDescriptor getIdentity() {
		// Returns the unassigned identity field, which is null.
		return identity;
	}
	public Class getJavaClass() {
		// The class that Castor creates and fills when this descriptor is used for reading.
		return GeneralComplexType.class;
	}
	public String getNameSpacePrefix() {
		// nsPrefix is not assigned in this class, so this returns null and no fixed namespace
		// prefix is specified for this type.
		return nsPrefix;
	}
	public String getNameSpaceURI() {
		// The same namespace the constructor sets on every child element.
		return nsURI;
	}
	public TypeValidator getValidator() {
		// The descriptor is its own TypeValidator; the base class must implement that interface
		// for this return to compile, and validation of the type runs through the field validators
		// registered above.
		return this;
	}
	public String getXMLName() {
		// "GeneralComplexType", as set in the constructor.
		return xmlName;
	}

}
