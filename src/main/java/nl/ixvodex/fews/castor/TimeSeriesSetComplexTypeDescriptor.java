/*
 * Describes to Castor's XML binding how a TimeSeriesSetComplexType object maps to and from
 * elements in the fews namespace. The constructor builds one field descriptor per child element or
 * grouped choice. Each descriptor gets a handler that reads and writes the bean through method
 * references, and a validator that checks occurrence counts and string lengths. Because the
 * compositor is a sequence, the order in which descriptors are added is the order in which child
 * elements are expected. The remaining getters report the bound class, the XML name and the
 * namespace, and return this descriptor as its own type validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class TimeSeriesSetComplexTypeDescriptor extends XMLClassDescriptorImpl {

	/**
	 * Namespace reported by getNameSpaceURI. The same literal is also set on each element
	 * descriptor, so changing it here does not change them.
	 */
	private String nsURI;
	/**
	 * Nothing in this class assigns it, so getNameSpacePrefix returns null.
	 */
	private String nsPrefix;
	private String xmlName;
	/**
	 * Nothing in this class assigns it, so getIdentity returns null and no field is declared as
	 * the identity.
	 */
	private XMLFieldDescriptor identity;

	/**
	 * Descriptors are added in the order of the element sequence. A new field inserted anywhere
	 * but its sequence position would make output and validation expect elements in the wrong
	 * order.
	 */
	public TimeSeriesSetComplexTypeDescriptor() {
		super();
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "TimeSeriesSetComplexType";
		// With a sequence compositor, child elements are expected in the order of the
		// addFieldDescriptor calls below.
		this.setCompositorAsSequence();
		// These three locals are reused for every field, and each block overwrites them. A block
		// that forgot to create a new FieldValidator would attach the previous field's validator
		// to its own descriptor.
		XMLFieldDescriptorImpl desc           = null;
		FieldHandler           handler        = null;
		FieldValidator         fieldValidator = null;


		// Optional description element: there is no setRequired call and no minimum occurrence, so
		// a missing element is accepted.
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
		// String and enum fields in this descriptor are flagged immutable, while complex-typed and
		// primitive fields are not.
		desc.setImmutable(true);
		handler = (new XmlFieldGetterSetter(TimeSeriesSetComplexType::getDescription, TimeSeriesSetComplexType::setDescription));
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		
		
		fieldValidator = new FieldValidator();
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			// "preserve" keeps the element text exactly as read, so leading and trailing spaces
			// stay part of the value.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

		// The choice group is marked as a container below. Its alternatives are resolved through
		// the nested TimeSeriesSetComplexTypeChoiceDescriptor rather than through a wrapper
		// element of its own.
		desc = new XMLFieldDescriptorImpl(TimeSeriesSetComplexTypeChoice.class, "_timeSeriesSetComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
		// The NewInstance handler also takes a constructor reference, so unmarshalling can create
		// an empty choice object before filling it.
		handler = (new XmlFieldGetterSetterNewInstance(TimeSeriesSetComplexType::getTimeSeriesSetComplexTypeChoice, TimeSeriesSetComplexType::setTimeSeriesSetComplexTypeChoice, TimeSeriesSetComplexTypeChoice::new));
		desc.setHandler(handler);
		desc.setContainer(true);
		desc.setClassDescriptor(new TimeSeriesSetComplexTypeChoiceDescriptor());
		// Required with minOccurs 1: one of the choice's alternatives must be present, or
		// validation fails.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		
		
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);

		// Required enumerated valueType element.
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.TimeSeriesValueTypeEnumStringType.class, "_valueType", "valueType", org.exolab.castor.xml.NodeType.Element);
		handler = new XmlFieldGetterSetter(TimeSeriesSetComplexType::getValueType, TimeSeriesSetComplexType::setValueType);
		//-- set custom handler for enumeration
		handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.TimeSeriesValueTypeEnumStringType.class, handler);
		desc.setImmutable(true);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);

		// parameterId is required and must be 1 to 64 characters long. An empty element fails the
		// minimum, and a 65-character id fails the maximum.
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_parameterId", "parameterId", org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		handler = (new XmlFieldGetterSetter(TimeSeriesSetComplexType::getParameterId, TimeSeriesSetComplexType::setParameterId));
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		
		
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

		// Repeated domainParameterId element with zero or more occurrences. The field name ends in
		// List, while the XML name is singular.
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_domainParameterIdList", "domainParameterId", org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		// The list handler reads the whole list through getDomainParameterId and adds values one
		// at a time through addDomainParameterId. Three domainParameterId elements therefore
		// produce three add calls, in document order.
		handler = (new XmlListFieldHandler<TimeSeriesSetComplexType, java.lang.String>(TimeSeriesSetComplexType::getDomainParameterId, TimeSeriesSetComplexType::addDomainParameterId));
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
		
		
		
		fieldValidator = new FieldValidator();
		// minOccurs 0 allows the list to be empty, but each entry that is present must still be 1
		// to 64 characters.
		fieldValidator.setMinOccurs(0);
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

		// Same pattern as domainParameterId: repeatable, optional, and each value 1 to 64
		// characters long.
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_qualifierIdList", "qualifierId", org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		handler = (new XmlListFieldHandler<TimeSeriesSetComplexType, java.lang.String>(TimeSeriesSetComplexType::getQualifierId, TimeSeriesSetComplexType::addQualifierId));
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
		
		
		
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(0);
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

		// Optional sequence group. It has no setRequired call, and its FieldValidator keeps the
		// default settings.
		desc = new XMLFieldDescriptorImpl(TimeSeriesSetComplexTypeSequence.class, "_timeSeriesSetComplexTypeSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
		handler = (new XmlFieldGetterSetterNewInstance(TimeSeriesSetComplexType::getTimeSeriesSetComplexTypeSequence, TimeSeriesSetComplexType::setTimeSeriesSetComplexTypeSequence, TimeSeriesSetComplexTypeSequence::new));
		desc.setHandler(handler);
		desc.setContainer(true);
		desc.setClassDescriptor(new TimeSeriesSetComplexTypeSequenceDescriptor());
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		// The validator is set on the same desc object after addFieldDescriptor. This order recurs
		// for every field in the constructor.
		desc.setValidator(new org.exolab.castor.xml.FieldValidator());

		// Second choice group. Unlike the sequence group above, it is required, with minOccurs 1
		// below.
		desc = new XMLFieldDescriptorImpl(TimeSeriesSetComplexTypeChoice2.class, "_timeSeriesSetComplexTypeChoice2", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
		handler = (new XmlFieldGetterSetterNewInstance(TimeSeriesSetComplexType::getTimeSeriesSetComplexTypeChoice2, TimeSeriesSetComplexType::setTimeSeriesSetComplexTypeChoice2, TimeSeriesSetComplexTypeChoice2::new));
		desc.setHandler(handler);
		desc.setContainer(true);
		desc.setClassDescriptor(new TimeSeriesSetComplexTypeChoice2Descriptor());
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		        
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);

		// Required enumerated timeSeriesType, wrapped in an enum handler in the same way as
		// valueType.
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.TimeSeriesTypeEnumStringType.class, "_timeSeriesType", "timeSeriesType", org.exolab.castor.xml.NodeType.Element);
		handler = new XmlFieldGetterSetter(TimeSeriesSetComplexType::getTimeSeriesType, TimeSeriesSetComplexType::setTimeSeriesType);
		//-- set custom handler for enumeration
		handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.TimeSeriesTypeEnumStringType.class, handler);
		desc.setImmutable(true);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);

		// Required timeStep element of complex type. The handler constructs a new
		// TimeStepComplexType when one is read.
		desc = new XMLFieldDescriptorImpl(TimeStepComplexType.class, "_timeStep", "timeStep", org.exolab.castor.xml.NodeType.Element);
		handler = (new XmlFieldGetterSetterNewInstance(TimeSeriesSetComplexType::getTimeStep, TimeSeriesSetComplexType::setTimeStep, TimeStepComplexType::new));
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		        
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);

		// Optional aggregationPeriod; its default validator imposes no minimum occurrence.
		desc = new XMLFieldDescriptorImpl(RelativePeriodComplexType.class, "_aggregationPeriod", "aggregationPeriod", org.exolab.castor.xml.NodeType.Element);
		handler = (new XmlFieldGetterSetterNewInstance(TimeSeriesSetComplexType::getAggregationPeriod, TimeSeriesSetComplexType::setAggregationPeriod, RelativePeriodComplexType::new));
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		desc.setValidator(new org.exolab.castor.xml.FieldValidator());

		// cycle and expiryTime both use CalendarTimeSpanComplexType. Each has its own getter and
		// setter, so they stay separate fields on the bean.
		desc = new XMLFieldDescriptorImpl(CalendarTimeSpanComplexType.class, "_cycle", "cycle", org.exolab.castor.xml.NodeType.Element);
		handler = (new XmlFieldGetterSetterNewInstance(TimeSeriesSetComplexType::getCycle, TimeSeriesSetComplexType::setCycle, CalendarTimeSpanComplexType::new));
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		desc.setValidator(new org.exolab.castor.xml.FieldValidator());

		// Third choice group, which is optional, unlike the first two.
		desc = new XMLFieldDescriptorImpl(TimeSeriesSetComplexTypeChoice3.class, "_timeSeriesSetComplexTypeChoice3", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
		handler = (new XmlFieldGetterSetterNewInstance(TimeSeriesSetComplexType::getTimeSeriesSetComplexTypeChoice3, TimeSeriesSetComplexType::setTimeSeriesSetComplexTypeChoice3, TimeSeriesSetComplexTypeChoice3::new));
		desc.setHandler(handler);
		desc.setContainer(true);
		desc.setClassDescriptor(new TimeSeriesSetComplexTypeChoice3Descriptor());
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		desc.setValidator(new org.exolab.castor.xml.FieldValidator());

		// Another optional container choice, whose alternatives are listed in
		// ExternalForecastSearchChoiceDescriptor.
		desc = new XMLFieldDescriptorImpl(ExternalForecastSearchChoice.class, "_externalForecastSearchChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
		handler = (new XmlFieldGetterSetterNewInstance(TimeSeriesSetComplexType::getExternalForecastSearchChoice, TimeSeriesSetComplexType::setExternalForecastSearchChoice, ExternalForecastSearchChoice::new));
		desc.setHandler(handler);
		desc.setContainer(true);
		desc.setClassDescriptor(new ExternalForecastSearchChoiceDescriptor());
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		desc.setValidator(new org.exolab.castor.xml.FieldValidator());

		// Two optional TimeStepComplexType fields follow. They use the same class as timeStep but
		// bind to distinct getters and setters.
		desc = new XMLFieldDescriptorImpl(TimeStepComplexType.class, "_externalForecastSearchTimeStep", "externalForecastSearchTimeStep", org.exolab.castor.xml.NodeType.Element);
		handler = (new XmlFieldGetterSetterNewInstance(TimeSeriesSetComplexType::getExternalForecastSearchTimeStep, TimeSeriesSetComplexType::setExternalForecastSearchTimeStep, TimeStepComplexType::new));
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		desc.setValidator(new org.exolab.castor.xml.FieldValidator());

		desc = new XMLFieldDescriptorImpl(TimeStepComplexType.class, "_externalForecastTimeCardinalTimeStep", "externalForecastTimeCardinalTimeStep", org.exolab.castor.xml.NodeType.Element);
		handler = (new XmlFieldGetterSetterNewInstance(TimeSeriesSetComplexType::getExternalForecastTimeCardinalTimeStep, TimeSeriesSetComplexType::setExternalForecastTimeCardinalTimeStep, TimeStepComplexType::new));
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		desc.setValidator(new org.exolab.castor.xml.FieldValidator());

		// Optional string that preserves whitespace but, unlike the id fields, has no length
		// limits.
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_qualifierAggregation", "qualifierAggregation", org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		handler = (new XmlFieldGetterSetter(TimeSeriesSetComplexType::getQualifierAggregation, TimeSeriesSetComplexType::setQualifierAggregation));
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		
		
		fieldValidator = new FieldValidator();
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

		// Required enumerated readWriteMode, wrapped in an EnumFieldHandler like the other enum
		// fields.
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.TimeSeriesReadWriteModeEnumStringType.class, "_readWriteMode", "readWriteMode", org.exolab.castor.xml.NodeType.Element);
		handler = new XmlFieldGetterSetter(TimeSeriesSetComplexType::getReadWriteMode, TimeSeriesSetComplexType::setReadWriteMode);
		//-- set custom handler for enumeration
		handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.TimeSeriesReadWriteModeEnumStringType.class, handler);
		desc.setImmutable(true);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);

		// Integer.TYPE is the primitive int class, so the bean stores an int that cannot be null.
		desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_synchLevel", "synchLevel", org.exolab.castor.xml.NodeType.Element);
		// Because an int cannot be null, the has and delete references let the handler tell an
		// absent synchLevel apart from an explicit 0.
		handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesSetComplexType::getSynchLevel,
				TimeSeriesSetComplexType::hasSynchLevel, TimeSeriesSetComplexType::setSynchLevel, TimeSeriesSetComplexType::deleteSynchLevel);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		fieldValidator = new FieldValidator();
		{ // -- local scope
			// IntValidator with no bounds set, so any int value is accepted.
			org.exolab.castor.xml.validators.IntValidator typeValidator = new org.exolab.castor.xml.validators.IntValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

		desc = new XMLFieldDescriptorImpl(CalendarTimeSpanComplexType.class, "_expiryTime", "expiryTime", org.exolab.castor.xml.NodeType.Element);
		handler = (new XmlFieldGetterSetterNewInstance(TimeSeriesSetComplexType::getExpiryTime, TimeSeriesSetComplexType::setExpiryTime, CalendarTimeSpanComplexType::new));
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		desc.setValidator(new org.exolab.castor.xml.FieldValidator());

		// Optional delay of type TimeShiftComplexType.
		desc = new XMLFieldDescriptorImpl(TimeShiftComplexType.class, "_delay", "delay", org.exolab.castor.xml.NodeType.Element);
		handler = (new XmlFieldGetterSetterNewInstance(TimeSeriesSetComplexType::getDelay, TimeSeriesSetComplexType::setDelay, TimeShiftComplexType::new));
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		desc.setValidator(new org.exolab.castor.xml.FieldValidator());

		// multiplier, divider and incrementer are optional primitive floats. Each has has and
		// delete methods so that an absent element is not confused with 0.0.
		desc = new XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_multiplier", "multiplier", org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesSetComplexType::getMultiplier,
				TimeSeriesSetComplexType::hasMultiplier, TimeSeriesSetComplexType::setMultiplier, TimeSeriesSetComplexType::deleteMultiplier);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		fieldValidator = new FieldValidator();
		{ // -- local scope
			// FloatValidator with no bounds configured.
			org.exolab.castor.xml.validators.FloatValidator typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

		desc = new XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_divider", "divider", org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesSetComplexType::getDivider,
				TimeSeriesSetComplexType::hasDivider, TimeSeriesSetComplexType::setDivider, TimeSeriesSetComplexType::deleteDivider);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		fieldValidator = new FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.FloatValidator typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

		desc = new XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_incrementer", "incrementer", org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesSetComplexType::getIncrementer,
				TimeSeriesSetComplexType::hasIncrementer, TimeSeriesSetComplexType::setIncrementer, TimeSeriesSetComplexType::deleteIncrementer);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		fieldValidator = new FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.FloatValidator typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

		// Optional ensembleId, limited to 1 to 64 characters when present.
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_ensembleId", "ensembleId", org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		handler = (new XmlFieldGetterSetter(TimeSeriesSetComplexType::getEnsembleId, TimeSeriesSetComplexType::setEnsembleId));
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		
		
		fieldValidator = new FieldValidator();
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

		// Fourth choice group, optional, with its alternatives in
		// TimeSeriesSetComplexTypeChoice4Descriptor.
		desc = new XMLFieldDescriptorImpl(TimeSeriesSetComplexTypeChoice4.class, "_timeSeriesSetComplexTypeChoice4", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
		handler = (new XmlFieldGetterSetterNewInstance(TimeSeriesSetComplexType::getTimeSeriesSetComplexTypeChoice4, TimeSeriesSetComplexType::setTimeSeriesSetComplexTypeChoice4, TimeSeriesSetComplexTypeChoice4::new));
		desc.setHandler(handler);
		desc.setContainer(true);
		desc.setClassDescriptor(new TimeSeriesSetComplexTypeChoice4Descriptor());
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		desc.setValidator(new org.exolab.castor.xml.FieldValidator());

		// Optional id string of 1 to 64 characters. The next field uses the same constraints.
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_visibilityControllingFlagSourceColumnId", "visibilityControllingFlagSourceColumnId", org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		handler = (new XmlFieldGetterSetter(TimeSeriesSetComplexType::getVisibilityControllingFlagSourceColumnId, TimeSeriesSetComplexType::setVisibilityControllingFlagSourceColumnId));
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		
		
		fieldValidator = new FieldValidator();
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_onlyReliableFlagSourceColumnId", "onlyReliableFlagSourceColumnId", org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		handler = (new XmlFieldGetterSetter(TimeSeriesSetComplexType::getOnlyReliableFlagSourceColumnId, TimeSeriesSetComplexType::setOnlyReliableFlagSourceColumnId));
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		
		
		fieldValidator = new FieldValidator();
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

	}

	/**
	 * Returns null, so no access mode is declared for this class.
	 */
	public AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Returns null, so there is no base class descriptor, and every mapped field comes from this
	 * constructor.
	 */
	public ClassDescriptor getExtends() {
		return null;
	}

	public FieldDescriptor getIdentity() {
		return identity;
	}

	/**
	 * The class bound by these descriptors; every getter and setter reference in the constructor
	 * targets it.
	 */
	public Class getJavaClass() {
		return TimeSeriesSetComplexType.class;
	}

	public String getNameSpacePrefix() {
		return nsPrefix;
	}

	public String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Returns this, so the class descriptor doubles as the validator for the whole type.
	 */
	public TypeValidator getValidator() {
		return this;
	}

	/**
	 * Returns the type name set in the constructor.
	 */
	public String getXMLName() {
		return xmlName;
	}

}
