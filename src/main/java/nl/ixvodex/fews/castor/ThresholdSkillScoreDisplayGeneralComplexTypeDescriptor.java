/*
 * Maps ThresholdSkillScoreDisplayGeneralComplexType to and from XML for Castor as an ordered
 * sequence of ten fields. First come two text fields, description and displayName, and three lists
 * of threshold id strings. Then come three optional attribute settings, an inline group of event
 * matching criteria and a required list of parameter pairs. Each block builds a field descriptor
 * with a handler bound to the bean's accessors, plus a validator holding occurrence and length
 * rules. The order of the blocks fixes the element order. The event matching group differs from
 * the rest: it is a container whose own descriptor places its child elements directly inside this
 * element.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class ThresholdSkillScoreDisplayGeneralComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class ThresholdSkillScoreDisplayGeneralComplexTypeDescriptor extends XMLClassDescriptorImpl {

	/**
	 * Never assigned, so no particular namespace prefix is requested.
	 */
	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName = "ThresholdSkillScoreDisplayGeneralComplexType";
	private XMLFieldDescriptor identity;

	public ThresholdSkillScoreDisplayGeneralComplexTypeDescriptor() {

		// The sequence compositor means the ten children below are read and written in exactly the
		// order their descriptors are added.
		this.setCompositorAsSequence();

		XMLFieldDescriptorImpl desc = null;
		FieldValidator    fieldValidator = null;

// - field #1
		desc     = new XMLFieldDescriptorImpl(String.class, "_description", "description", NodeType.Element);
		desc.setImmutable(true);
		desc.setHandler(new XmlFieldGetterSetter(ThresholdSkillScoreDisplayGeneralComplexType::getDescription, ThresholdSkillScoreDisplayGeneralComplexType::setDescription));

		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		this.addFieldDescriptor(desc);

		// validation for field #1
		fieldValidator = new FieldValidator();
		StringValidator stringValidator = new StringValidator();
		// Whitespace in description is kept as written. No minOccurs or required flag is set, so
		// the element may be absent.
		stringValidator.setWhiteSpace("preserve");
		fieldValidator.setValidator(stringValidator);

		desc.setValidator(fieldValidator);

// - field #2
		desc     = new XMLFieldDescriptorImpl(String.class, "_displayName", "displayName", NodeType.Element);
		desc.setImmutable(true);
		desc.setHandler(new XmlFieldGetterSetter(ThresholdSkillScoreDisplayGeneralComplexType::getDisplayName, ThresholdSkillScoreDisplayGeneralComplexType::setDisplayName));

		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// displayName is mandatory: setRequired here and minOccurs 1 below make a missing or null
		// value fail validation.
		desc.setRequired(true);
		desc.setMultivalued(false);
		this.addFieldDescriptor(desc);

		// validation for field #2
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		stringValidator = new StringValidator();
		stringValidator.setWhiteSpace("preserve");
		fieldValidator.setValidator(stringValidator);

		desc.setValidator(fieldValidator);

// - field #3
		desc     = new XMLFieldDescriptorImpl(String.class, "_levelThresholdIdList", "levelThresholdId", NodeType.Element);
		desc.setImmutable(true);
		// No factory is passed because the items are plain strings. The text of each
		// levelThresholdId element is appended through addLevelThresholdId.
		desc.setHandler(new XmlListFieldHandler<ThresholdSkillScoreDisplayGeneralComplexType, java.lang.String>(ThresholdSkillScoreDisplayGeneralComplexType::getLevelThresholdId, ThresholdSkillScoreDisplayGeneralComplexType::addLevelThresholdId));

		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		this.addFieldDescriptor(desc);

		// validation for field #3
		fieldValidator = new FieldValidator();
		// Zero or more ids are allowed, but each id present must be 1 to 64 characters long. For
		// example, a 65-character id fails validation.
		fieldValidator.setMinOccurs(0);
		stringValidator = new StringValidator();
		stringValidator.setMinLength(1);
		stringValidator.setMaxLength(64);
		stringValidator.setWhiteSpace("preserve");
		fieldValidator.setValidator(stringValidator);

		desc.setValidator(fieldValidator);

// - field #4
		desc     = new XMLFieldDescriptorImpl(String.class, "_rateThresholdIdList", "rateThresholdId", NodeType.Element);
		desc.setImmutable(true);
		// rateThresholdId follows the same pattern as levelThresholdId: an optional list of
		// strings read through its own add method.
		desc.setHandler(new XmlListFieldHandler<ThresholdSkillScoreDisplayGeneralComplexType, java.lang.String>(ThresholdSkillScoreDisplayGeneralComplexType::getRateThresholdId, ThresholdSkillScoreDisplayGeneralComplexType::addRateThresholdId));

		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		this.addFieldDescriptor(desc);

		// validation for field #4
		fieldValidator = new FieldValidator();
		// As for level ids, the list may be empty, but each rate id must be 1 to 64 characters
		// long.
		fieldValidator.setMinOccurs(0);
		stringValidator = new StringValidator();
		stringValidator.setMinLength(1);
		stringValidator.setMaxLength(64);
		stringValidator.setWhiteSpace("preserve");
		fieldValidator.setValidator(stringValidator);

		desc.setValidator(fieldValidator);

// - field #5
		desc     = new XMLFieldDescriptorImpl(String.class, "_maxThresholdIdList", "maxThresholdId", NodeType.Element);
		desc.setImmutable(true);
		// maxThresholdId is a third independent string list, with its own getter and add method on
		// the bean.
		desc.setHandler(new XmlListFieldHandler<ThresholdSkillScoreDisplayGeneralComplexType, java.lang.String>(ThresholdSkillScoreDisplayGeneralComplexType::getMaxThresholdId, ThresholdSkillScoreDisplayGeneralComplexType::addMaxThresholdId));

		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		this.addFieldDescriptor(desc);

		// validation for field #5
		fieldValidator = new FieldValidator();
		// The list may be empty, and each max id must be 1 to 64 characters long.
		fieldValidator.setMinOccurs(0);
		stringValidator = new StringValidator();
		stringValidator.setMinLength(1);
		stringValidator.setMaxLength(64);
		stringValidator.setWhiteSpace("preserve");
		fieldValidator.setValidator(stringValidator);

		desc.setValidator(fieldValidator);

// - field #6
		desc     = new XMLFieldDescriptorImpl(ThresholdSkillScoreAttributeComplexType.class, "_attributeMatching", "attributeMatching", NodeType.Element);
		// A single optional child: the factory creates an attribute object when the element is
		// read.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(ThresholdSkillScoreDisplayGeneralComplexType::getAttributeMatching, ThresholdSkillScoreDisplayGeneralComplexType::setAttributeMatching, ThresholdSkillScoreAttributeComplexType::new));

		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		this.addFieldDescriptor(desc);

		// validation for field #6
		fieldValidator = new FieldValidator();
		// This FieldValidator sets no minOccurs or inner validator, so it adds no occurrence or
		// content rule.
		desc.setValidator(fieldValidator);

// - field #7
		desc     = new XMLFieldDescriptorImpl(ThresholdSkillScoreAttributeComplexType.class, "_attributeMissingObserved", "attributeMissingObserved", NodeType.Element);
		// attributeMissingObserved uses the same type as attributeMatching but a separate accessor
		// pair, so the two elements are held independently.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(ThresholdSkillScoreDisplayGeneralComplexType::getAttributeMissingObserved, ThresholdSkillScoreDisplayGeneralComplexType::setAttributeMissingObserved, ThresholdSkillScoreAttributeComplexType::new));

		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		this.addFieldDescriptor(desc);

		// validation for field #7
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);

// - field #8
		desc     = new XMLFieldDescriptorImpl(ThresholdSkillScoreAttributeComplexType.class, "_attributeMissingForecast", "attributeMissingForecast", NodeType.Element);
		// attributeMissingForecast is a third independent attribute setting, also optional and
		// created through the factory on read.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(ThresholdSkillScoreDisplayGeneralComplexType::getAttributeMissingForecast, ThresholdSkillScoreDisplayGeneralComplexType::setAttributeMissingForecast, ThresholdSkillScoreAttributeComplexType::new));

		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		this.addFieldDescriptor(desc);

		// validation for field #8
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);

// - field #9
		desc     = new XMLFieldDescriptorImpl(EventMatchingCriteriaGroup.class, "_eventMatchingCriteriaGroup", "-error-if-this-is-used-", NodeType.Element);
		// The factory creates the group of event matching criteria, and its setter stores it on
		// the bean.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(ThresholdSkillScoreDisplayGeneralComplexType::getEventMatchingCriteriaGroup, ThresholdSkillScoreDisplayGeneralComplexType::setEventMatchingCriteriaGroup, EventMatchingCriteriaGroup::new));

		// As a container, the group's own fields are read and written as direct children of this
		// element. They are mapped by the descriptor given on the next line.
		desc.setContainer(true);
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.EventMatchingCriteriaGroupDescriptor());
		// Required, together with minOccurs 1 below, so a bean whose group is null fails
		// validation.
		desc.setRequired(true);
		desc.setMultivalued(false);
		this.addFieldDescriptor(desc);

		// validation for field #9
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);

// - field #10
		desc     = new XMLFieldDescriptorImpl(ThresholdSkillScoreParameterPairComplexType.class, "_parameterPairsList", "parameterPairs", NodeType.Element);
		// Each parameterPairs element becomes a new pair object, appended through
		// addParameterPairs.
		desc.setHandler(new XmlListFieldHandler<ThresholdSkillScoreDisplayGeneralComplexType, ThresholdSkillScoreParameterPairComplexType>(ThresholdSkillScoreDisplayGeneralComplexType::getParameterPairs, ThresholdSkillScoreDisplayGeneralComplexType::addParameterPairs, ThresholdSkillScoreParameterPairComplexType::new));

		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(true);
		this.addFieldDescriptor(desc);

		// validation for field #10
		fieldValidator = new FieldValidator();
		// At least one parameter pair must be present for validation to pass. No upper limit is
		// set here.
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
	}

	@Override
	public AccessMode getAccessMode() {
		return null;
	}
	@Override
	public ClassDescriptor getExtends() {
		// No parent class descriptor is reported, so all fields come from the descriptors
		// registered in this class.
		return null;
	}
	@Override
	public FieldDescriptor getIdentity() {
		// identity is never assigned in this class, so this returns null.
		return this.identity;
	}
	@Override
	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayGeneralComplexType.class;
	}
	@Override
	public String getNameSpacePrefix() {
		return this.nsPrefix;
	}
	@Override
	public String getNameSpaceURI() {
		return this.nsURI;
	}
	@Override
	public TypeValidator getValidator() {
		// The descriptor serves as its own type validator, using the field validators attached
		// above.
		return this;
	}
	@Override
	public String getXMLName() {
		return this.xmlName;
	}
}
