/*
 * Describes to Castor how RateThresholdValueComplexType maps to and from elements in the fews
 * namespace. The constructor builds one field descriptor per element, in sequence order. Each
 * descriptor gets a handler made of the type's accessor method references and a FieldValidator
 * that checks how often the element occurs and, for strings and booleans, its value. Two container
 * descriptors hand off to the descriptors of the two choice classes. The descriptor returns itself
 * as the type validator, so validating an instance runs the field validators set up here.
 */
package nl.ixvodex.fews.castor;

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
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

@SuppressWarnings({"JavaDoc"})
public class RateThresholdValueComplexTypeDescriptor extends XMLClassDescriptorImpl {
	// Returns null, so this type declares no access mode of its own.
	public AccessMode getAccessMode() {
		return null;
	}

	// nsPrefix is never assigned, so getNameSpacePrefix returns null and no fixed prefix is
	// declared.
	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName = "RateThresholdValueComplexType";
	// No field is made the identity, so getIdentity returns null.
	private XMLFieldDescriptor identity;

	// Null here means the type extends no other described type.
	public ClassDescriptor getExtends() {
		return null;
	}

	public FieldDescriptor getIdentity() {
		return identity;
	}

	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.RateThresholdValueComplexType.class;
	}

	public String getNameSpacePrefix() {
		return nsPrefix;
	}

	public String getNameSpaceURI() {
		return nsURI;
	}

	// The descriptor itself acts as the type validator, through the field validators attached in
	// the constructor.
	public TypeValidator getValidator() {
		return this;
	}

	public String getXMLName() {
		return xmlName;
	}

	public RateThresholdValueComplexTypeDescriptor() {
		super();
		// With a sequence compositor, the elements are expected in the order of the
		// addFieldDescriptor calls below: rateThresholdId, description, the two choice groups,
		// upActionLogEventTypeId, downEventTypeId, timeSpan, relativeViewPeriod, rainRate, then
		// visibleInEventsDisplay.
		setCompositorAsSequence();
		// desc and fieldValidator are reused for every field, so each validator must be set on its
		// desc before desc is replaced by the next field's descriptor.
		XMLFieldDescriptorImpl desc = null;
		FieldValidator fieldValidator = null;

		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_rateThresholdId", "rateThresholdId", NodeType.Element);
		// String values are marked immutable, so they are set as a whole rather than changed in
		// place.
		desc.setImmutable(true);
		desc.setHandler(new XmlFieldGetterSetter(RateThresholdValueComplexType::getRateThresholdId,
				RateThresholdValueComplexType::setRateThresholdId));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Required, and matched by minOccurs 1 below, so an instance without a rateThresholdId
		// fails validation.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//validation code
		fieldValidator = new FieldValidator();
		{ //initialize FieldValidator
			fieldValidator.setMinOccurs(1);
			StringValidator typeValidator;
			typeValidator = new StringValidator();
			// Length bounds are 1 to 64: an empty id fails the minimum and a 65-character id fails
			// the maximum. Preserve keeps whitespace exactly as written.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", NodeType.Element);
		desc.setImmutable(true);
		desc.setHandler(new XmlFieldGetterSetter(RateThresholdValueComplexType::getDescription,
				RateThresholdValueComplexType::setDescription));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Not required and no minOccurs is set, so description may be absent, and its string has
		// no length bounds.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//validation code
		fieldValidator = new FieldValidator();
		{ //initialize FieldValidator
			StringValidator typeValidator;
			typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

		// Container field: its elements are described by
		// RateThresholdValueComplexTypeChoiceDescriptor and sit directly in this sequence, so the
		// XML name given here is not written as an element.
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RateThresholdValueComplexTypeChoice.class, "_rateThresholdValueComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
		// Besides get and set, the handler receives the choice constructor reference, so it can
		// create a choice object when that group's elements are read.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(RateThresholdValueComplexType::getRateThresholdValueComplexTypeChoice,
				RateThresholdValueComplexType::setRateThresholdValueComplexTypeChoice,
				RateThresholdValueComplexTypeChoice::new));
		desc.setContainer(true);
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.RateThresholdValueComplexTypeChoiceDescriptor());
		// The first choice group is required with minOccurs 1. The second group below sets
		// neither, so it may be missing.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//validation code
		fieldValidator = new FieldValidator();
		{ //initialize FieldValidator
			fieldValidator.setMinOccurs(1);
		}
		desc.setValidator(fieldValidator);

		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RateThresholdValueComplexTypeChoice2.class, "_rateThresholdValueComplexTypeChoice2", "-error-if-this-is-used-", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(RateThresholdValueComplexType::getRateThresholdValueComplexTypeChoice2,
				RateThresholdValueComplexType::setRateThresholdValueComplexTypeChoice2,
				RateThresholdValueComplexTypeChoice2::new));
		desc.setContainer(true);
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.RateThresholdValueComplexTypeChoice2Descriptor());
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//validation code
		fieldValidator = new FieldValidator();
		// An empty FieldValidator gives the second choice group no minimum and no value check.
		desc.setValidator(fieldValidator);

		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_upActionLogEventTypeId", "upActionLogEventTypeId", NodeType.Element);
		desc.setImmutable(true);
		desc.setHandler(new XmlFieldGetterSetter(RateThresholdValueComplexType::getUpActionLogEventTypeId,
				RateThresholdValueComplexType::setUpActionLogEventTypeId));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//validation code
		fieldValidator = new FieldValidator();
		{ //initialize FieldValidator
			StringValidator typeValidator;
			typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_downEventTypeId", "downEventTypeId", NodeType.Element);
		desc.setImmutable(true);
		desc.setHandler(new XmlFieldGetterSetter(RateThresholdValueComplexType::getDownEventTypeId,
				RateThresholdValueComplexType::setDownEventTypeId));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//validation code
		fieldValidator = new FieldValidator();
		{ //initialize FieldValidator
			StringValidator typeValidator;
			typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

		// timeSpan is a required nested complex element, created through its constructor
		// reference. relativeViewPeriod below is optional.
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_timeSpan", "timeSpan", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(RateThresholdValueComplexType::getTimeSpan,
				RateThresholdValueComplexType::setTimeSpan, TimeSpanComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//validation code
		fieldValidator = new FieldValidator();
		{ //initialize FieldValidator
			fieldValidator.setMinOccurs(1);
		}
		desc.setValidator(fieldValidator);

		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_relativeViewPeriod", "relativeViewPeriod", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(RateThresholdValueComplexType::getRelativeViewPeriod,
				RateThresholdValueComplexType::setRelativeViewPeriod, RelativePeriodComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//validation code
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);

		// Boolean.TYPE maps the element to a primitive boolean field.
		desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_rainRate", "rainRate", NodeType.Element);
		// A primitive cannot be null, so the handler takes a has reference to tell whether
		// rainRate was set and a delete reference to clear it, besides get and set.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(RateThresholdValueComplexType::getRainRate,
				RateThresholdValueComplexType::hasRainRate, RateThresholdValueComplexType::setRainRate,
				RateThresholdValueComplexType::deleteRainRate));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//validation code
		fieldValidator = new FieldValidator();
		{ //initialize FieldValidator
			BooleanValidator typeValidator;
			// No settings are made on the BooleanValidator, so only its default check applies.
			typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

		// Same optional-primitive handling as rainRate, with its own has and delete references.
		desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_visibleInEventsDisplay", "visibleInEventsDisplay", NodeType.Element);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(RateThresholdValueComplexType::getVisibleInEventsDisplay,
				RateThresholdValueComplexType::hasVisibleInEventsDisplay,
				RateThresholdValueComplexType::setVisibleInEventsDisplay,
				RateThresholdValueComplexType::deleteVisibleInEventsDisplay));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//validation code
		fieldValidator = new FieldValidator();
		{ //initialize FieldValidator
			BooleanValidator typeValidator;
			typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
	}

}
