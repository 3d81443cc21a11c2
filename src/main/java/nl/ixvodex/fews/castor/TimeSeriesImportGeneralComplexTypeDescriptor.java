/*
 * Maps a TimeSeriesImportGeneralComplexType object to and from its XML element in the fews
 * namespace. The constructor registers one field descriptor per child. Each descriptor pairs a
 * Java type and an XML name with a handler built from the object's get, set, has, delete or add
 * methods. Each also gets a FieldValidator that checks occurrence counts, string lengths, patterns
 * or numeric bounds. Because the compositor is a sequence, the order of the addFieldDescriptor
 * calls is the order in which children are written and expected. Castor reads the result through
 * the accessors at the end, and getValidator returns the descriptor itself, so the same field
 * validators check a whole object.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlListPrimitiveFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.FloatValidator;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class TimeSeriesImportGeneralComplexTypeDescriptor.
 */
public class TimeSeriesImportGeneralComplexTypeDescriptor extends XMLClassDescriptorImpl {



	/**
	 * Never assigned in the constructor, so getNameSpacePrefix returns null for this descriptor.
	 */
	private java.lang.String nsPrefix;
	/**
	 * Namespace of this element. Every child that has its own element repeats the same URI through
	 * setNameSpaceURI; the container fields set none because they have no element of their own.
	 */
	private java.lang.String nsURI;
	/**
	 * Local name of the element for this type, returned by getXMLName and combined with nsURI to
	 * identify the element.
	 */
	private java.lang.String xmlName;
	/**
	 * Identity field used by Castor for reference resolution; the constructor never assigns it, so
	 * getIdentity returns null and objects of this type carry no ID field.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	/**
	 * Builds the full field list each time the descriptor is created. Every block follows the same
	 * steps: create a descriptor, attach a handler, set namespace and multiplicity, register it,
	 * then attach a validator. The validator is attached after addFieldDescriptor through the same
	 * object reference, so it still applies to the registered descriptor.
	 */
	public TimeSeriesImportGeneralComplexTypeDescriptor() {
		super();
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "TimeSeriesImportGeneralComplexType";
		// Sequence compositor: children are written in the registration order below and checked as
		// an ordered sequence. Moving a block therefore changes the XML layout; for example,
		// registering the table block before forecastMaxAge would place table elements ahead of
		// forecastMaxAge.
		setCompositorAsSequence();
		// These three locals are reused by every block. Each block must assign desc first and then
		// set handler and fieldValidator, or it would configure the field registered just before
		// it.
		XMLFieldDescriptorImpl  desc           = null;
		XmlFieldGetterSetter    handler        = null;
		FieldValidator          fieldValidator = null;

		//-- initialize element descriptors

		//-- _description
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", NodeType.Element);
		// Strings are immutable, so Castor stores a new value through the setter instead of
		// filling in an existing object. setRequired is never called for this field, so a
		// description may be left out.
		desc.setImmutable(true);
		handler = new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getDescription,
				TimeSeriesImportGeneralComplexType::setDescription);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _description
		fieldValidator = new FieldValidator();
		{ //-- local scope
			// Only a whitespace rule is set and there are no length limits, so any text, including
			// an empty element, is accepted. Preserve keeps leading and trailing spaces exactly as
			// written.
			StringValidator typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _timeSeriesImportGeneralComplexTypeChoice
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice.class, "_timeSeriesImportGeneralComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
		// Container field: the choice object has no wrapper element. Its own descriptor's fields
		// are read and written directly inside this element, so the placeholder XML name is never
		// matched against a document. The constructor reference passed last creates a fresh choice
		// object when the first of its children is read.
		desc.setHandler(new XmlFieldGetterSetterNewInstance( TimeSeriesImportGeneralComplexType::getTimeSeriesImportGeneralComplexTypeChoice,
				TimeSeriesImportGeneralComplexType::setTimeSeriesImportGeneralComplexTypeChoice,
				nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice::new));
		desc.setContainer(true);
		// Nested descriptor that supplies the child fields belonging to the choice; the container
		// flag makes Castor use its element names in place of this field's placeholder name.
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoiceDescriptor());
		// Required, together with minOccurs 1 below. Validating an object whose choice getter
		// returns null fails, so one of the choice's alternatives has to be present in every
		// document.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _timeSeriesImportGeneralComplexTypeChoice
		fieldValidator = new FieldValidator();
		// Zero occurrences of this choice are rejected during validation; this matches the
		// required flag set above.
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		//-- _timeSeriesImportGeneralComplexTypeChoice2
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2.class, "_timeSeriesImportGeneralComplexTypeChoice2", "-error-if-this-is-used-", NodeType.Element);
		// Second mandatory choice, handled like the first one: a container whose members appear
		// directly in this element, created on demand by the constructor reference.
		desc.setHandler(new XmlFieldGetterSetterNewInstance( TimeSeriesImportGeneralComplexType::getTimeSeriesImportGeneralComplexTypeChoice2,
				TimeSeriesImportGeneralComplexType::setTimeSeriesImportGeneralComplexTypeChoice2,
				nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2::new));
		desc.setContainer(true);
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Descriptor());
		// Same required rule as the first choice. An object built in code needs
		// setTimeSeriesImportGeneralComplexTypeChoice2 called before it is validated, or
		// validation reports the field as missing.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _timeSeriesImportGeneralComplexTypeChoice2
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		//-- _userAndPassword
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.UserAndPassword.class, "_userAndPassword", "-error-if-this-is-used-", NodeType.Element);
		// Also a container with a placeholder name, but optional. There is no setRequired call and
		// no minOccurs, so a null value passes validation.
		desc.setHandler(new XmlFieldGetterSetterNewInstance( TimeSeriesImportGeneralComplexType::getUserAndPassword,
				TimeSeriesImportGeneralComplexType::setUserAndPassword,
				nl.ixvodex.fews.castor.UserAndPassword::new));
		desc.setContainer(true);
		// The UserAndPassword descriptor supplies the element names of the members that appear
		// inline at this point in the sequence.
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.UserAndPasswordDescriptor());
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _userAndPassword
		fieldValidator = new FieldValidator();
		// Empty validator: this field adds no occurrence or type constraint beyond what its nested
		// descriptor checks.
		desc.setValidator(fieldValidator);
		//-- _timeSeriesImportGeneralComplexTypeChoice3
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice3.class, "_timeSeriesImportGeneralComplexTypeChoice3", "-error-if-this-is-used-", NodeType.Element);
		// Optional container following the same pattern as userAndPassword; its alternatives, when
		// present, sit at this position in the sequence.
		desc.setHandler(new XmlFieldGetterSetterNewInstance( TimeSeriesImportGeneralComplexType::getTimeSeriesImportGeneralComplexTypeChoice3,
				TimeSeriesImportGeneralComplexType::setTimeSeriesImportGeneralComplexTypeChoice3,
				nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice3::new));
		desc.setContainer(true);
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice3Descriptor());
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _timeSeriesImportGeneralComplexTypeChoice3
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _timeSeriesImportGeneralComplexTypeChoice4
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4.class, "_timeSeriesImportGeneralComplexTypeChoice4", "-error-if-this-is-used-", NodeType.Element);
		// Fourth choice container, optional like the third. Its members must come after those of
		// the third choice because of the sequence compositor.
		desc.setHandler(new XmlFieldGetterSetterNewInstance( TimeSeriesImportGeneralComplexType::getTimeSeriesImportGeneralComplexTypeChoice4,
				TimeSeriesImportGeneralComplexType::setTimeSeriesImportGeneralComplexTypeChoice4,
				nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4::new));
		desc.setContainer(true);
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Descriptor());
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _timeSeriesImportGeneralComplexTypeChoice4
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _forecastMaxAge
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_forecastMaxAge", "forecastMaxAge", NodeType.Element);
		// Unlike the containers, this complex child has its own element, named forecastMaxAge.
		// TimeSpanComplexType::new builds the object when that element is read. No class
		// descriptor is set here, so the nested fields are not described in this file.
		desc.setHandler(new XmlFieldGetterSetterNewInstance( TimeSeriesImportGeneralComplexType::getForecastMaxAge,
				TimeSeriesImportGeneralComplexType::setForecastMaxAge,
				nl.ixvodex.fews.castor.TimeSpanComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _forecastMaxAge
		fieldValidator = new FieldValidator();
		// No occurrence constraint is set, so forecastMaxAge is optional.
		desc.setValidator(fieldValidator);
		//-- _tableList
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TableMetadataComplexType.class, "_tableList", "table", NodeType.Element);
		// Repeated element. Each table element that is read creates a TableMetadataComplexType and
		// passes it to addTable, which appends it. On write, getTable supplies all entries. Three
		// table elements in a document give three entries, in document order.
		desc.setHandler(new XmlListFieldHandler<TimeSeriesImportGeneralComplexType, nl.ixvodex.fews.castor.TableMetadataComplexType>( TimeSeriesImportGeneralComplexType::getTable,
				TimeSeriesImportGeneralComplexType::addTable,
				nl.ixvodex.fews.castor.TableMetadataComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Multivalued tells Castor to call the add method once per occurrence instead of replacing
		// a single value.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		//-- validation code for: _tableList
		fieldValidator = new FieldValidator();
		// Zero tables is valid. No maximum is set, so there is no upper limit on the count.
		fieldValidator.setMinOccurs(0);
		desc.setValidator(fieldValidator);
		//-- _validate
		desc = new XMLFieldDescriptorImpl( Boolean.TYPE, "_validate", "validate", NodeType.Element);
		// A primitive boolean cannot hold an absent state, so the handler also takes hasValidate
		// and deleteValidate. The has method reports whether a value was set, which keeps an unset
		// field apart from an explicit false; delete clears that state again.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getValidate,
				TimeSeriesImportGeneralComplexType::hasValidate,
				TimeSeriesImportGeneralComplexType::setValidate,
				TimeSeriesImportGeneralComplexType::deleteValidate));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _validate
		fieldValidator = new FieldValidator();
		{ //-- local scope
			// BooleanValidator checks the boolean lexical form only; no other facets are set, so
			// both true and false pass.
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _timeSeriesImportGeneralComplexTypeChoice5
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice5.class, "_timeSeriesImportGeneralComplexTypeChoice5", "-error-if-this-is-used-", NodeType.Element);
		// Optional container, placed between validate and the unmappable-series flags in the
		// sequence.
		desc.setHandler(new XmlFieldGetterSetterNewInstance( TimeSeriesImportGeneralComplexType::getTimeSeriesImportGeneralComplexTypeChoice5,
				TimeSeriesImportGeneralComplexType::setTimeSeriesImportGeneralComplexTypeChoice5,
				nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice5::new));
		desc.setContainer(true);
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice5Descriptor());
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _timeSeriesImportGeneralComplexTypeChoice5
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _logWarningsForUnmappableTimeSeries
		desc = new XMLFieldDescriptorImpl( Boolean.TYPE, "_logWarningsForUnmappableTimeSeries", "logWarningsForUnmappableTimeSeries", NodeType.Element);
		// Same optional-primitive pattern as validate. Each boolean flag that follows repeats it,
		// so adding a new flag needs all four accessors on TimeSeriesImportGeneralComplexType:
		// get, has, set and delete.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getLogWarningsForUnmappableTimeSeries,
				TimeSeriesImportGeneralComplexType::hasLogWarningsForUnmappableTimeSeries,
				TimeSeriesImportGeneralComplexType::setLogWarningsForUnmappableTimeSeries,
				TimeSeriesImportGeneralComplexType::deleteLogWarningsForUnmappableTimeSeries));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _logWarningsForUnmappableTimeSeries
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _failOnUnmappableTimeSeries
		desc = new XMLFieldDescriptorImpl( Boolean.TYPE, "_failOnUnmappableTimeSeries", "failOnUnmappableTimeSeries", NodeType.Element);
		// Registration order applies here as well: failOnUnmappableTimeSeries is expected after
		// logWarningsForUnmappableTimeSeries and before logWarningsForUnmappableLocations.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getFailOnUnmappableTimeSeries,
				TimeSeriesImportGeneralComplexType::hasFailOnUnmappableTimeSeries,
				TimeSeriesImportGeneralComplexType::setFailOnUnmappableTimeSeries,
				TimeSeriesImportGeneralComplexType::deleteFailOnUnmappableTimeSeries));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _failOnUnmappableTimeSeries
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _logWarningsForUnmappableLocations
		desc = new XMLFieldDescriptorImpl( Boolean.TYPE, "_logWarningsForUnmappableLocations", "logWarningsForUnmappableLocations", NodeType.Element);
		// Location, parameter and qualifier warning flags follow in that order, each an optional
		// boolean with its own has and delete methods.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getLogWarningsForUnmappableLocations,
				TimeSeriesImportGeneralComplexType::hasLogWarningsForUnmappableLocations,
				TimeSeriesImportGeneralComplexType::setLogWarningsForUnmappableLocations,
				TimeSeriesImportGeneralComplexType::deleteLogWarningsForUnmappableLocations));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _logWarningsForUnmappableLocations
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _logWarningsForUnmappableParameters
		desc = new XMLFieldDescriptorImpl( Boolean.TYPE, "_logWarningsForUnmappableParameters", "logWarningsForUnmappableParameters", NodeType.Element);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getLogWarningsForUnmappableParameters,
				TimeSeriesImportGeneralComplexType::hasLogWarningsForUnmappableParameters,
				TimeSeriesImportGeneralComplexType::setLogWarningsForUnmappableParameters,
				TimeSeriesImportGeneralComplexType::deleteLogWarningsForUnmappableParameters));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _logWarningsForUnmappableParameters
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _logWarningsForUnmappableQualifiers
		desc = new XMLFieldDescriptorImpl( Boolean.TYPE, "_logWarningsForUnmappableQualifiers", "logWarningsForUnmappableQualifiers", NodeType.Element);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getLogWarningsForUnmappableQualifiers,
				TimeSeriesImportGeneralComplexType::hasLogWarningsForUnmappableQualifiers,
				TimeSeriesImportGeneralComplexType::setLogWarningsForUnmappableQualifiers,
				TimeSeriesImportGeneralComplexType::deleteLogWarningsForUnmappableQualifiers));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _logWarningsForUnmappableQualifiers
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _failOnUnmappableLocations
		desc = new XMLFieldDescriptorImpl( Boolean.TYPE, "_failOnUnmappableLocations", "failOnUnmappableLocations", NodeType.Element);
		// failOnUnmappableLocations comes after the three warning flags, so it is not next to
		// failOnUnmappableTimeSeries in the XML.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getFailOnUnmappableLocations,
				TimeSeriesImportGeneralComplexType::hasFailOnUnmappableLocations,
				TimeSeriesImportGeneralComplexType::setFailOnUnmappableLocations,
				TimeSeriesImportGeneralComplexType::deleteFailOnUnmappableLocations));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _failOnUnmappableLocations
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _maxLogWarnings
		desc = new XMLFieldDescriptorImpl( Integer.TYPE, "_maxLogWarnings", "maxLogWarnings", NodeType.Element);
		// Primitive int with has and delete methods, so an absent maxLogWarnings element stays
		// distinct from an explicit 0.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getMaxLogWarnings,
				TimeSeriesImportGeneralComplexType::hasMaxLogWarnings,
				TimeSeriesImportGeneralComplexType::setMaxLogWarnings,
				TimeSeriesImportGeneralComplexType::deleteMaxLogWarnings));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _maxLogWarnings
		fieldValidator = new FieldValidator();
		{ //-- local scope
			IntegerValidator typeValidator = new IntegerValidator();
			// Lower bound only: 0 passes and -1 fails. No maximum is set, so any value up to the
			// int range is accepted.
			typeValidator.setMinInclusive(0);
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _logWarningsToSeparateFile
		desc = new XMLFieldDescriptorImpl( Boolean.TYPE, "_logWarningsToSeparateFile", "logWarningsToSeparateFile", NodeType.Element);
		// Optional boolean following the maxLogWarnings limit in the sequence.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getLogWarningsToSeparateFile,
				TimeSeriesImportGeneralComplexType::hasLogWarningsToSeparateFile,
				TimeSeriesImportGeneralComplexType::setLogWarningsToSeparateFile,
				TimeSeriesImportGeneralComplexType::deleteLogWarningsToSeparateFile));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _logWarningsToSeparateFile
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _ignoreFileNotFoundWarnings
		desc = new XMLFieldDescriptorImpl( Boolean.TYPE, "_ignoreFileNotFoundWarnings", "ignoreFileNotFoundWarnings", NodeType.Element);
		// Optional boolean that uses the same four-method handler as the other flags.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getIgnoreFileNotFoundWarnings,
				TimeSeriesImportGeneralComplexType::hasIgnoreFileNotFoundWarnings,
				TimeSeriesImportGeneralComplexType::setIgnoreFileNotFoundWarnings,
				TimeSeriesImportGeneralComplexType::deleteIgnoreFileNotFoundWarnings));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _ignoreFileNotFoundWarnings
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _idMapId
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_idMapId", "idMapId", NodeType.Element);
		// Immutable String, stored through setIdMapId rather than filled in place.
		desc.setImmutable(true);
		handler = new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getIdMapId,
				TimeSeriesImportGeneralComplexType::setIdMapId);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _idMapId
		fieldValidator = new FieldValidator();
		{ //-- local scope
			StringValidator typeValidator = new StringValidator();
			// Length is checked on the preserved value, so 255 characters pass and 256 fail,
			// surrounding spaces included.
			typeValidator.setMaxLength(255);
			typeValidator.setWhiteSpace("preserve");
			// The value must be either a single non-space character or a string that starts and
			// ends with a non-space character. "a" and "a b" pass, while " a" and "a " fail. An
			// empty value fails because neither alternative matches zero characters.
			typeValidator.addPattern( "([^\\s])|([^\\s].*[^\\s])");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _useStandardName
		desc = new XMLFieldDescriptorImpl( Boolean.TYPE, "_useStandardName", "useStandardName", NodeType.Element);
		// Optional boolean placed between idMapId and maximumSnapDistance.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getUseStandardName,
				TimeSeriesImportGeneralComplexType::hasUseStandardName,
				TimeSeriesImportGeneralComplexType::setUseStandardName,
				TimeSeriesImportGeneralComplexType::deleteUseStandardName));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _useStandardName
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _maximumSnapDistance
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_maximumSnapDistance", "maximumSnapDistance", NodeType.Element);
		// Held as a String with only a whitespace rule, so the descriptor performs no numeric
		// check on the text.
		desc.setImmutable(true);
		handler = new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getMaximumSnapDistance,
				TimeSeriesImportGeneralComplexType::setMaximumSnapDistance);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _maximumSnapDistance
		fieldValidator = new FieldValidator();
		{ //-- local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _timeSeriesImportGeneralComplexTypeChoice6
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice6.class, "_timeSeriesImportGeneralComplexTypeChoice6", "-error-if-this-is-used-", NodeType.Element);
		// Optional container positioned after maximumSnapDistance; its members are written inline
		// at this point.
		desc.setHandler(new XmlFieldGetterSetterNewInstance( TimeSeriesImportGeneralComplexType::getTimeSeriesImportGeneralComplexTypeChoice6,
				TimeSeriesImportGeneralComplexType::setTimeSeriesImportGeneralComplexTypeChoice6,
				nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice6::new));
		desc.setContainer(true);
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice6Descriptor());
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _timeSeriesImportGeneralComplexTypeChoice6
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _unitConversionsId
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_unitConversionsId", "unitConversionsId", NodeType.Element);
		desc.setImmutable(true);
		handler = new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getUnitConversionsId,
				TimeSeriesImportGeneralComplexType::setUnitConversionsId);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _unitConversionsId
		fieldValidator = new FieldValidator();
		{ //-- local scope
			StringValidator typeValidator = new StringValidator();
			// unitConversionsId must be 1 to 64 characters long. An empty element fails the
			// minimum and 65 characters fail the maximum. Unlike idMapId there is no pattern, so
			// leading or trailing spaces are allowed and counted toward the length.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _disableImportOnMissingUnitConversion
		desc = new XMLFieldDescriptorImpl( Boolean.TYPE, "_disableImportOnMissingUnitConversion", "disableImportOnMissingUnitConversion", NodeType.Element);
		// Optional boolean placed between the unit and flag conversion ids.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getDisableImportOnMissingUnitConversion,
				TimeSeriesImportGeneralComplexType::hasDisableImportOnMissingUnitConversion,
				TimeSeriesImportGeneralComplexType::setDisableImportOnMissingUnitConversion,
				TimeSeriesImportGeneralComplexType::deleteDisableImportOnMissingUnitConversion));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _disableImportOnMissingUnitConversion
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _flagConversionsId
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_flagConversionsId", "flagConversionsId", NodeType.Element);
		desc.setImmutable(true);
		handler = new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getFlagConversionsId,
				TimeSeriesImportGeneralComplexType::setFlagConversionsId);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _flagConversionsId
		fieldValidator = new FieldValidator();
		{ //-- local scope
			StringValidator typeValidator = new StringValidator();
			// Same 1 to 64 character range as unitConversionsId, also without a pattern.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _missingValueList
		desc = new XMLFieldDescriptorImpl( Float.TYPE, "_missingValueList", "missingValue", NodeType.Element);
		// Repeated primitive floats. Each missingValue element is parsed and passed to
		// addMissingValue, which appends one value; getMissingValue supplies them all on write.
		// Two elements such as 1.0 and -999.0 give two values, in that order.
		desc.setHandler(new XmlListPrimitiveFieldHandler<TimeSeriesImportGeneralComplexType, java.lang.Float>(TimeSeriesImportGeneralComplexType::getMissingValue,
				TimeSeriesImportGeneralComplexType::addMissingValue));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		//-- validation code for: _missingValueList
		fieldValidator = new FieldValidator();
		// No minimum is set, so a document may omit missing values entirely.
		fieldValidator.setMinOccurs(0);
		{ //-- local scope
			// FloatValidator has no range facets here, so any parsable float value is accepted.
			FloatValidator typeValidator = new FloatValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _traceValueList
		desc = new XMLFieldDescriptorImpl( Float.TYPE, "_traceValueList", "traceValue", NodeType.Element);
		// Same handling as missingValue, kept in its own list and written after all missingValue
		// elements because of the sequence order.
		desc.setHandler(new XmlListPrimitiveFieldHandler<TimeSeriesImportGeneralComplexType, java.lang.Float>(TimeSeriesImportGeneralComplexType::getTraceValue,
				TimeSeriesImportGeneralComplexType::addTraceValue));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		//-- validation code for: _traceValueList
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(0);
		{ //-- local scope
			FloatValidator typeValidator = new FloatValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _importTimeZone
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeZoneComplexType.class, "_importTimeZone", "importTimeZone", NodeType.Element);
		// Optional complex child with its own importTimeZone element; TimeZoneComplexType::new
		// creates the object when that element is read.
		desc.setHandler(new XmlFieldGetterSetterNewInstance( TimeSeriesImportGeneralComplexType::getImportTimeZone,
				TimeSeriesImportGeneralComplexType::setImportTimeZone,
				nl.ixvodex.fews.castor.TimeZoneComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _importTimeZone
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _gridStartPoint
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.GridStartPointSimpleType.class, "_gridStartPoint", "gridStartPoint", NodeType.Element);
		// The plain getter/setter handler is wrapped by EnumFieldHandler below. The wrapper
		// converts between element text and GridStartPointSimpleType, and the wrapped handler only
		// moves the enum value in and out of the object.
		handler = new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getGridStartPoint,
				TimeSeriesImportGeneralComplexType::setGridStartPoint);
		desc.setHandler(new EnumFieldHandler(nl.ixvodex.fews.castor.types.GridStartPointSimpleType.class, handler));
		// Enum values are immutable, so Castor sets a new value instead of changing an existing
		// one; this is set after the handler, which has no effect on the order.
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _gridStartPoint
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _geoDatum
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_geoDatum", "geoDatum", NodeType.Element);
		desc.setImmutable(true);
		// geoDatum is a plain optional string, with only a whitespace rule in its validator.
		handler = new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getGeoDatum,
				TimeSeriesImportGeneralComplexType::setGeoDatum);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _geoDatum
		fieldValidator = new FieldValidator();
		{ //-- local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _importTypeConfig
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_importTypeConfig", "importTypeConfig", NodeType.Element);
		desc.setImmutable(true);
		handler = new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getImportTypeConfig,
				TimeSeriesImportGeneralComplexType::setImportTypeConfig);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _importTypeConfig
		fieldValidator = new FieldValidator();
		{ //-- local scope
			StringValidator typeValidator = new StringValidator();
			// Same 255-character limit and non-space-at-both-ends pattern as idMapId: "csv"
			// passes, while " csv" fails.
			typeValidator.setMaxLength(255);
			typeValidator.setWhiteSpace("preserve");
			typeValidator.addPattern( "([^\\s])|([^\\s].*[^\\s])");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _timeSeriesImportGeneralComplexTypeChoice7
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice7.class, "_timeSeriesImportGeneralComplexTypeChoice7", "-error-if-this-is-used-", NodeType.Element);
		// Optional container placed after importTypeConfig; its alternatives appear inline before
		// convertDatum.
		desc.setHandler(new XmlFieldGetterSetterNewInstance( TimeSeriesImportGeneralComplexType::getTimeSeriesImportGeneralComplexTypeChoice7,
				TimeSeriesImportGeneralComplexType::setTimeSeriesImportGeneralComplexTypeChoice7,
				nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice7::new));
		desc.setContainer(true);
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice7Descriptor());
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _timeSeriesImportGeneralComplexTypeChoice7
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _convertDatum
		desc = new XMLFieldDescriptorImpl( Boolean.TYPE, "_convertDatum", "convertDatum", NodeType.Element);
		// The boolean flags from convertDatum through reportChangedValues share the optional
		// has/delete handler and have only a BooleanValidator.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getConvertDatum,
				TimeSeriesImportGeneralComplexType::hasConvertDatum,
				TimeSeriesImportGeneralComplexType::setConvertDatum,
				TimeSeriesImportGeneralComplexType::deleteConvertDatum));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _convertDatum
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _skipMissingValues
		desc = new XMLFieldDescriptorImpl( Boolean.TYPE, "_skipMissingValues", "skipMissingValues", NodeType.Element);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getSkipMissingValues,
				TimeSeriesImportGeneralComplexType::hasSkipMissingValues,
				TimeSeriesImportGeneralComplexType::setSkipMissingValues,
				TimeSeriesImportGeneralComplexType::deleteSkipMissingValues));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _skipMissingValues
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _ignoreNonExistingLocationSets
		desc = new XMLFieldDescriptorImpl( Boolean.TYPE, "_ignoreNonExistingLocationSets", "ignoreNonExistingLocationSets", NodeType.Element);
		// Optional boolean placed after skipMissingValues in the sequence.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getIgnoreNonExistingLocationSets,
				TimeSeriesImportGeneralComplexType::hasIgnoreNonExistingLocationSets,
				TimeSeriesImportGeneralComplexType::setIgnoreNonExistingLocationSets,
				TimeSeriesImportGeneralComplexType::deleteIgnoreNonExistingLocationSets));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _ignoreNonExistingLocationSets
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _reportChangedValues
		desc = new XMLFieldDescriptorImpl( Boolean.TYPE, "_reportChangedValues", "reportChangedValues", NodeType.Element);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getReportChangedValues,
				TimeSeriesImportGeneralComplexType::hasReportChangedValues,
				TimeSeriesImportGeneralComplexType::setReportChangedValues,
				TimeSeriesImportGeneralComplexType::deleteReportChangedValues));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _reportChangedValues
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _actionLogEventTypeId
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_actionLogEventTypeId", "actionLogEventTypeId", NodeType.Element);
		desc.setImmutable(true);
		// Immutable String handler; the validator below limits its length.
		handler = new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getActionLogEventTypeId,
				TimeSeriesImportGeneralComplexType::setActionLogEventTypeId);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _actionLogEventTypeId
		fieldValidator = new FieldValidator();
		{ //-- local scope
			StringValidator typeValidator = new StringValidator();
			// actionLogEventTypeId must have 1 to 64 characters, so an empty element is rejected.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _comment
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CommentComplexType.class, "_comment", "comment", NodeType.Element);
		// Optional complex child with its own comment element, built by CommentComplexType::new
		// when that element is read.
		desc.setHandler(new XmlFieldGetterSetterNewInstance( TimeSeriesImportGeneralComplexType::getComment,
				TimeSeriesImportGeneralComplexType::setComment,
				nl.ixvodex.fews.castor.CommentComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _comment
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _synchLevel
		desc = new XMLFieldDescriptorImpl( Integer.TYPE, "_synchLevel", "synchLevel", NodeType.Element);
		// Optional int with the has/delete pattern. The IntegerValidator below sets no bounds, so
		// negative values pass, unlike maxLogWarnings.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getSynchLevel,
				TimeSeriesImportGeneralComplexType::hasSynchLevel,
				TimeSeriesImportGeneralComplexType::setSynchLevel,
				TimeSeriesImportGeneralComplexType::deleteSynchLevel));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _synchLevel
		fieldValidator = new FieldValidator();
		{ //-- local scope
			IntegerValidator typeValidator = new IntegerValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _expiryTime
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CalendarTimeSpanComplexType.class, "_expiryTime", "expiryTime", NodeType.Element);
		// Optional complex child; CalendarTimeSpanComplexType::new builds it when an expiryTime
		// element is read.
		desc.setHandler(new XmlFieldGetterSetterNewInstance( TimeSeriesImportGeneralComplexType::getExpiryTime,
				TimeSeriesImportGeneralComplexType::setExpiryTime,
				nl.ixvodex.fews.castor.CalendarTimeSpanComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _expiryTime
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _relativeForecastTime
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativeTimeComplexType.class, "_relativeForecastTime", "relativeForecastTime", NodeType.Element);
		// Optional complex child named relativeForecastTime, built on demand like expiryTime.
		desc.setHandler(new XmlFieldGetterSetterNewInstance( TimeSeriesImportGeneralComplexType::getRelativeForecastTime,
				TimeSeriesImportGeneralComplexType::setRelativeForecastTime,
				nl.ixvodex.fews.castor.RelativeTimeComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _relativeForecastTime
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _skipFirstLinesCount
		desc = new XMLFieldDescriptorImpl( Integer.TYPE, "_skipFirstLinesCount", "skipFirstLinesCount", NodeType.Element);
		// Optional int; no minimum is set, so a value such as -1 still passes validation.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getSkipFirstLinesCount,
				TimeSeriesImportGeneralComplexType::hasSkipFirstLinesCount,
				TimeSeriesImportGeneralComplexType::setSkipFirstLinesCount,
				TimeSeriesImportGeneralComplexType::deleteSkipFirstLinesCount));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _skipFirstLinesCount
		fieldValidator = new FieldValidator();
		{ //-- local scope
			IntegerValidator typeValidator = new IntegerValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _gotoLineWhichStartsWith
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_gotoLineWhichStartsWith", "gotoLineWhichStartsWith", NodeType.Element);
		desc.setImmutable(true);
		// Immutable String handler for a text value; the validator keeps whitespace as written.
		handler = new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getGotoLineWhichStartsWith,
				TimeSeriesImportGeneralComplexType::setGotoLineWhichStartsWith);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _gotoLineWhichStartsWith
		fieldValidator = new FieldValidator();
		{ //-- local scope
			StringValidator typeValidator = new StringValidator();
			// With preserve and no pattern, a value with leading spaces is stored exactly as it
			// appears, spaces included.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _commentIgnoreFilter
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CommentIgnoreFilter.class, "_commentIgnoreFilter", "commentIgnoreFilter", NodeType.Element);
		// Optional complex child named commentIgnoreFilter, created by its constructor reference
		// when the element is read.
		desc.setHandler(new XmlFieldGetterSetterNewInstance( TimeSeriesImportGeneralComplexType::getCommentIgnoreFilter,
				TimeSeriesImportGeneralComplexType::setCommentIgnoreFilter,
				nl.ixvodex.fews.castor.CommentIgnoreFilter::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _commentIgnoreFilter
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _ignoreEmptyComments
		desc = new XMLFieldDescriptorImpl( Boolean.TYPE, "_ignoreEmptyComments", "ignoreEmptyComments", NodeType.Element);
		// The boolean flags from ignoreEmptyComments through
		// trimPeriodWhenLastImportedTimeStepAfterPeriod use the same optional handler and
		// BooleanValidator as the earlier flags.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getIgnoreEmptyComments,
				TimeSeriesImportGeneralComplexType::hasIgnoreEmptyComments,
				TimeSeriesImportGeneralComplexType::setIgnoreEmptyComments,
				TimeSeriesImportGeneralComplexType::deleteIgnoreEmptyComments));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _ignoreEmptyComments
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _mergeWithExistingSampleData
		desc = new XMLFieldDescriptorImpl( Boolean.TYPE, "_mergeWithExistingSampleData", "mergeWithExistingSampleData", NodeType.Element);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getMergeWithExistingSampleData,
				TimeSeriesImportGeneralComplexType::hasMergeWithExistingSampleData,
				TimeSeriesImportGeneralComplexType::setMergeWithExistingSampleData,
				TimeSeriesImportGeneralComplexType::deleteMergeWithExistingSampleData));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _mergeWithExistingSampleData
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _rejectCompleteSampleOnUnmappableId
		desc = new XMLFieldDescriptorImpl( Boolean.TYPE, "_rejectCompleteSampleOnUnmappableId", "rejectCompleteSampleOnUnmappableId", NodeType.Element);
		// Optional boolean; has and delete keep an omitted element apart from an explicit false.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getRejectCompleteSampleOnUnmappableId,
				TimeSeriesImportGeneralComplexType::hasRejectCompleteSampleOnUnmappableId,
				TimeSeriesImportGeneralComplexType::setRejectCompleteSampleOnUnmappableId,
				TimeSeriesImportGeneralComplexType::deleteRejectCompleteSampleOnUnmappableId));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _rejectCompleteSampleOnUnmappableId
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _rejectCompleteSampleOnDuplicateValues
		desc = new XMLFieldDescriptorImpl( Boolean.TYPE, "_rejectCompleteSampleOnDuplicateValues", "rejectCompleteSampleOnDuplicateValues", NodeType.Element);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getRejectCompleteSampleOnDuplicateValues,
				TimeSeriesImportGeneralComplexType::hasRejectCompleteSampleOnDuplicateValues,
				TimeSeriesImportGeneralComplexType::setRejectCompleteSampleOnDuplicateValues,
				TimeSeriesImportGeneralComplexType::deleteRejectCompleteSampleOnDuplicateValues));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _rejectCompleteSampleOnDuplicateValues
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _trimPeriodWhenLastImportedTimeStepAfterPeriod
		desc = new XMLFieldDescriptorImpl( Boolean.TYPE, "_trimPeriodWhenLastImportedTimeStepAfterPeriod", "trimPeriodWhenLastImportedTimeStepAfterPeriod", NodeType.Element);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexType::getTrimPeriodWhenLastImportedTimeStepAfterPeriod,
				TimeSeriesImportGeneralComplexType::hasTrimPeriodWhenLastImportedTimeStepAfterPeriod,
				TimeSeriesImportGeneralComplexType::setTrimPeriodWhenLastImportedTimeStepAfterPeriod,
				TimeSeriesImportGeneralComplexType::deleteTrimPeriodWhenLastImportedTimeStepAfterPeriod));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _trimPeriodWhenLastImportedTimeStepAfterPeriod
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _timeSeriesImportGeneralComplexTypeSequence
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeSequence.class, "_timeSeriesImportGeneralComplexTypeSequence", "-error-if-this-is-used-", NodeType.Element);
		// Container for a nested sequence group: its members appear inline at this point, in the
		// order its own descriptor defines, and the placeholder name is never matched.
		desc.setHandler(new XmlFieldGetterSetterNewInstance( TimeSeriesImportGeneralComplexType::getTimeSeriesImportGeneralComplexTypeSequence,
				TimeSeriesImportGeneralComplexType::setTimeSeriesImportGeneralComplexTypeSequence,
				nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeSequence::new));
		desc.setContainer(true);
		// The nested descriptor supplies the member element names; the field has no required flag,
		// so the whole group may be absent.
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeSequenceDescriptor());
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _timeSeriesImportGeneralComplexTypeSequence
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _dateTimePattern
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_dateTimePattern", "dateTimePattern", NodeType.Element);
		desc.setImmutable(true);
		// Immutable String handler; the value is stored as given.
		handler = new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getDateTimePattern,
				TimeSeriesImportGeneralComplexType::setDateTimePattern);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _dateTimePattern
		fieldValidator = new FieldValidator();
		{ //-- local scope
			StringValidator typeValidator = new StringValidator();
			// Minimum length 1 with no maximum: an empty element fails, while a pattern of any
			// length from one character upward passes.
			typeValidator.setMinLength(1);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _charset
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.CharsetEnumStringType.class, "_charset", "charset", NodeType.Element);
		// Plain handler that is wrapped for enum conversion on the next line, in the same way as
		// gridStartPoint.
		handler = new XmlFieldGetterSetter(TimeSeriesImportGeneralComplexType::getCharset,
				TimeSeriesImportGeneralComplexType::setCharset);
		// EnumFieldHandler converts between the charset element text and CharsetEnumStringType;
		// text that names no constant of that type cannot be converted.
		desc.setHandler(new EnumFieldHandler(nl.ixvodex.fews.castor.types.CharsetEnumStringType.class, handler));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _charset
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
	}


	/**
	 * Returns null, so no access mode is declared for this type.
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	/**
	 * No parent descriptor: every field comes from the constructor above, and none are inherited.
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * Returns the identity field, which stays null because the constructor never assigns it.
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	/**
	 * Class whose objects this descriptor handles. Every method reference in the handlers targets
	 * this class, so the two must stay in agreement.
	 */
	public java.lang.Class getJavaClass() {
		return TimeSeriesImportGeneralComplexType.class;
	}

	/**
	 * Returns nsPrefix, which no code here sets, so the result is null.
	 */
	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	/**
	 * Returns the fews namespace set in the constructor, the same URI the child fields carry.
	 */
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * The descriptor is its own TypeValidator. Validating an object runs each registered field's
	 * FieldValidator, for example the required check on the first two choices and the length
	 * limits on the id strings.
	 */
	@Override
	public TypeValidator getValidator() {
		return this;
	}

	/**
	 * Returns the element name set in the constructor; together with getNameSpaceURI it identifies
	 * this type's element.
	 */
	public java.lang.String getXMLName() {
		return xmlName;
	}

}
